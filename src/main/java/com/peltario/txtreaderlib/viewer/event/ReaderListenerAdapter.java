/*
 * Gives every abstract ReaderListener method an empty body, so a subclass such as
 * PageTurnController overrides only the events it handles. Any event it does not override is
 * dropped without effect. setListener2 is not overridden here and keeps the interface's empty
 * default.
 */
package com.peltario.txtreaderlib.viewer.event;

public class ReaderListenerAdapter implements ReaderListener {
    @Override
    public void onAutoScroll(ViewerEvent e) {
    }

    @Override
    public void onDrag(ViewerEvent e) {
    }

    @Override
    public void onNavigateFailed(ViewerEvent e) {
    }

    @Override
    public void onPageBegin(ViewerEvent e) {
    }

    @Override
    public void onPageEnd(ViewerEvent e) {
    }

    @Override
    public void onPageFlip(ViewerEvent e) {
    }

    @Override
    public void onPause(ViewerEvent e) {
    }

    @Override
    public void onResume(ViewerEvent e) {
    }

    @Override
    public void onScroll(ViewerEvent e) {
    }

    @Override
    public void onStart(ViewerEvent e) {
    }

    @Override
    public void onStop(ViewerEvent e) {
    }

    @Override
    public void onTap(ViewerEvent e) {
    }

    @Override
    public void onTextChanged(TextEvent e) {
    }

    @Override
    public void addBookmark(FlagEvent e) {
    }

    @Override
    public void onValueChanged(ValueEvent e) {
    }
}
