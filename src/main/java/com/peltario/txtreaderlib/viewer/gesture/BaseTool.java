/*
 * Turns the dispatcher's raw touch calls into simpler hooks for tools bound to one ReaderView.
 * setHost stores the view as reader and hands it to setViewer, and touchDown, touchMove and
 * touchUp reach the onTouch hooks only while a reader is attached. A pinch sets the cancelled flag
 * and calls onCancel. activate runs initialize and reset runs release and then onDetach, and both
 * clear the flag, so each new activation starts uncancelled. Subclasses override the hooks and
 * getDragHandler rather than the TouchListener methods.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;

/**
 * Base of the tools that work on one engine: keeps the engine (reader) and passes the touches to
 * onTouchDown/onTouchMove/onTouchUp until a pinch cancels the gesture; initialize runs when the
 * tool is made current and release when it is reset.
 */
public abstract class BaseTool extends TouchListenerAdapter {
    protected ReaderView reader;
    protected boolean cancelled;
    /** Line and character index filled by the engine's hit tests. */
    protected int[] hitIndex = new int[2];

    /**
     * The reader field is set before setViewer runs, so an override of setViewer already sees it;
     * a null host detaches the tool and makes every touch call return false.
     */
    @Override
    public void setHost(ReaderView host) {
        this.reader = host;
        setViewer(host);
    }

    /** The engine the tool now works on (null when detached). */
    public void setViewer(ReaderView viewer) {
    }

    /** What draws the tool's own picture over the page, if anything. */
    public com.peltario.txtreaderlib.viewer.render.Renderer getDragHandler() {
        return null;
    }

    /**
     * A tool draws its overlay through getDragHandler, which gives null by default, so a tool that
     * does not override it draws nothing.
     */
    @Override
    public com.peltario.txtreaderlib.viewer.render.Renderer getRenderer() {
        return getDragHandler();
    }

    /** The tool stops being used. */
    public void onDetach() {
    }

    /** A second finger cancelled the gesture. */
    public void onCancel() {
    }

    public boolean onTouchDown(int id, int x, int y) {
        return false;
    }

    public boolean onTouchMove(int id, int x, int y) {
        return false;
    }

    public boolean onTouchUp(int id, int x, int y) {
        return false;
    }

    public void initialize() {
        cancelled = false;
    }

    public void release() {
        cancelled = false;
    }

    @Override
    public boolean touchDown(int pointerId, int x, int y) {
        // The && short-circuits: with no reader the hook is never called and the touch counts as
        // unhandled.
        return reader != null && onTouchDown(pointerId, x, y);
    }

    @Override
    public boolean touchMove(int pointerId, int x, int y) {
        return reader != null && onTouchMove(pointerId, x, y);
    }

    @Override
    public boolean touchUp(int pointerId, int x, int y) {
        return reader != null && onTouchUp(pointerId, x, y);
    }

    @Override
    public boolean pinchStart(int pointerId1, int x1, int y1, int x2, int y2) {
        // Returning false leaves the pinch unclaimed; only the flag and the onCancel hook record
        // it.
        cancelled = true;
        onCancel();
        return false;
    }

    @Override
    public void activate() {
        initialize();
    }

    @Override
    public void reset() {
        // release runs before onDetach, so the state is already cleared when the detach hook runs.
        release();
        onDetach();
    }
}
