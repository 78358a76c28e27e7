/*
 * Callback contract for viewer events, with one method per event kind, each taking the event
 * subtype it needs. ListenerDispatcher calls them in registration order. ReaderListenerAdapter
 * supplies empty bodies for every abstract method, while setListener2 already has an empty default
 * and no dispatch method.
 */
package com.peltario.txtreaderlib.viewer.event;

public interface ReaderListener {
    void addBookmark(FlagEvent flagEvent);

    void onAutoScroll(ViewerEvent viewerEvent);

    void onDrag(ViewerEvent viewerEvent);

    void onNavigateFailed(ViewerEvent viewerEvent);

    void onPageBegin(ViewerEvent viewerEvent);

    void onPageEnd(ViewerEvent viewerEvent);

    void onPageFlip(ViewerEvent viewerEvent);

    void onPause(ViewerEvent viewerEvent);

    void onResume(ViewerEvent viewerEvent);

    void onScroll(ViewerEvent viewerEvent);

    void onStart(ViewerEvent viewerEvent);

    void onStop(ViewerEvent viewerEvent);

    void onTap(ViewerEvent viewerEvent);

    void onTextChanged(TextEvent textEvent);

    void onValueChanged(ValueEvent valueEvent);

    /** Layout settings changed; engines relayout the open page. */
    default void setListener2(ViewerEvent viewerEvent) {
    }
}
