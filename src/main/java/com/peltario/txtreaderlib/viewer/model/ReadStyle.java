/*
 * Plain holder of reader display settings: font name and size, line spacing, top padding and a
 * color name. Each is read and written only through its getter and setter, with no checks and no
 * defaults beyond Java's null and 0.
 */
package com.peltario.txtreaderlib.viewer.model;

public class ReadStyle {

    //所选字体
    private String fontName;
    //字体大小
    private int fontSize;
    //行间距
    private int lineSpacing;
    //上边距
    private int paddingTop;
    /**
     * Color chosen by name; nothing here checks the name.
     */
    private String colorName;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
}
