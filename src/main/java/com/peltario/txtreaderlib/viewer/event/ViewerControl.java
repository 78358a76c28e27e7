/*
 * Control surface for the reading screen: going back, showing, hiding and toggling the menu,
 * closing, refreshing, locking, automatic turning and chapter page and format setters.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

public interface ViewerControl {
    void goBack();

    void hideMenu();

    void onClose();

    void onDestroy2();

    void onRefresh();

    void setAutoTurn(boolean isAutomatic);

    void setFormat(ChapterData chapterData, boolean isAutomatic);

    void setLocked(boolean isLocked);

    void setPage(ChapterData chapterData, boolean isAutomatic);

    void showMenu();

    void toggleMenu();
}
