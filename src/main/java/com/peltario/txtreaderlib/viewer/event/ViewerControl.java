package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

/**
 * Control surface for the viewer: menus, locking, page and format updates, and lifecycle.
 */
public interface ViewerControl {
    void getClicksInfo();

    void hideMenu();

    void onClose();

    void onDestroy2();

    void onRefresh();

    void setAutoTurn(boolean z);

    void setFormat(ChapterData chapterData, boolean z);

    void setLocked(boolean z);

    void setPage(ChapterData chapterData, boolean z);

    void showMenu();

    void toggleMenu();
}
