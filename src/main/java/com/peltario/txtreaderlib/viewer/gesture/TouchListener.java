/*
 * The contract of one gesture tool attached to a ReaderView. It receives single-finger and
 * two-finger touch calls and key events, is activated and reset by its owner, exposes a renderer
 * for an overlay and names itself through getName. onHitClick has an empty default body, so tools
 * need not implement it.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.render.Renderer;

/**
 * A gesture tool of the reader (page turning, dragging, selection ...): gets single-finger and
 * pinch touches and hardware keys while it is the dispatcher's current tool, and may draw an
 * overlay through its renderer.
 */
public interface TouchListener {

    boolean touchDown(int pointerId, int x, int y);

    boolean touchUp(int pointerId, int x, int y);

    boolean touchMove(int pointerId, int x, int y);

    boolean pinchStart(int pointerId1, int x1, int y1, int x2, int y2);

    boolean pinchEnd(int pointerId1, int x1, int y1, int x2, int y2);

    boolean pinchMove(int pointerId1, int x1, int y1, int x2, int y2);

    void reset();

    void setHost(ReaderView host);

    void activate();

    /**
     * May be null: BaseTool returns whatever getDragHandler gives, which defaults to null.
     */
    Renderer getRenderer();

    boolean keyDown(int keyCode);

    boolean keyUp(int keyCode);

    CharSequence getName();

    /** A link or other element of the page was tapped (the view handled it). */
    default void onHitClick() {
    }
}
