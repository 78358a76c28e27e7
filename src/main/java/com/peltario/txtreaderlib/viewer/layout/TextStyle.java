/*
 * Mutable pair of a kind code and a width, defaulting to kind 0 and width 300, with shared static
 * preset instances for StyleSet to copy from. isStyled treats kind 0 as unstyled.
 */
package com.peltario.txtreaderlib.viewer.layout;

public class TextStyle
  implements Cloneable
{
  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int KIND_4 = 4;
  public static final int KIND_5 = 5;
  public static final int KIND_6 = 6;
  public static final int KIND_7 = 7;
  public static final int KIND_8 = 8;
  public static final int KIND_9 = 9;
  public static final int KIND_10 = 10;
  public static final int KIND_11 = 11;
  public static final int KIND_12 = 12;
  public static final int KIND_13 = 13;
  public static final int KIND_14 = 14;
  public static final int KIND_15 = 15;
  public static final int DEFAULT_WIDTH = 300;
  /**
   * The presets are public and mutable, and StyleSet copies their values, so writing to a preset's
   * fields changes what every later resetDefaults copies.
   */
  public static final TextStyle DEFAULT_STYLE = new TextStyle();
  public static final TextStyle STYLE_1 = new TextStyle(1);
  public static final TextStyle STYLE_2 = new TextStyle(2);
  public static final TextStyle STYLE_3 = new TextStyle(3);
  public static final TextStyle STYLE_4 = new TextStyle(4);
  public static final TextStyle STYLE_5 = new TextStyle(5);
  public static final TextStyle STYLE_6 = new TextStyle(6);
  public static final TextStyle STYLE_7 = new TextStyle(7);
  public static final TextStyle STYLE_14 = new TextStyle(14);
  public static final TextStyle STYLE_15 = new TextStyle(15);
  public static final TextStyle STYLE_8 = new TextStyle(8);
  public static final TextStyle STYLE_11 = new TextStyle(11);
  public static final TextStyle STYLE_12 = new TextStyle(12);
  public static final TextStyle STYLE_13 = new TextStyle(13);
  public static final TextStyle STYLE_9 = new TextStyle(9);
  public static final TextStyle STYLE_10 = new TextStyle(10);
  public int kind = 0;
  public int width = DEFAULT_WIDTH;

  public TextStyle()
  {
  }

  public TextStyle(int kind)
  {
    this.kind = kind;
  }

  public TextStyle(int kind, int width)
  {
    this.kind = kind;
    this.width = width;
  }

  public TextStyle(TextStyle style)
  {
    // Copies the fields rather than keeping the reference; a null style throws
    // NullPointerException.
    copyFrom(style);
  }

  public void copyFrom(TextStyle style)
  {
    this.kind = style.kind;
    this.width = style.width;
  }

  public void setKindAndWidth(int kind, int width)
  {
    this.kind = kind;
    this.width = width;
  }

  public void reset()
  {
    // Width is left unchanged.
    this.kind = 0;
  }

  public boolean isStyled()
  {
    return this.kind != 0;
  }
}
