/*
 * Declares reader settings on top of the base reader view: page point and offset, font scale and
 * zoom state, the theme by index or object, night mode and a stopped state.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;
import com.peltario.txtreaderlib.viewer.geom.FloatPoint;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;

public interface PagedReader extends ReaderView {

    void setPoint(IntPoint pageRange);

    void setOffset(FloatPoint size);

    void setFontScale(float scale);

    float getFontScale();

    boolean isZoomed();

    int getThemeIndex();

    void setThemeIndex(int pageIndex);

    boolean isNightMode();

    BookTheme getPageTheme();

    boolean isStopped();
}
