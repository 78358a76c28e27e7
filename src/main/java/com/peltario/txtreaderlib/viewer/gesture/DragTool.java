/*
 * Touch tool for the reader view that turns each touch sequence into a committed page drag, a tap
 * on a screen zone, or a long press. onTouchDown records the down point and asks the shared
 * DragHandler whether the touch may drag, arming a long-press timer if so. onTouchMove feeds moves
 * beyond CLICK_SLOP to the handler and, once it reports state 3, captures before and after bitmaps
 * by stepping the viewer one chapter. onTouchUp finishes the handler and, based on its state,
 * restores the position, handles a click, or commits the drag. As a Renderer, draw2 paints the
 * handler's frames from those bitmaps and, at state 1, frees them and may dispatch a page boundary
 * event; setViewer must be called first, because the reader and settings are reached through the
 * viewer.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.graphics.Bitmap;
import android.view.View;

import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.ViewCallback;
import com.peltario.txtreaderlib.viewer.TaskScheduler;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.ViewCanvasHolder;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.PagedReader;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ValueEvent;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.render.Renderer;
import com.peltario.txtreaderlib.util.BitmapUtil;

import java.util.TimerTask;

public class DragTool extends BaseTool implements Renderer {
    public static final String TAG = "Text.DragTool";
    /**
     * The handler draw2 animates; it is non-null only while a drag is committed, and
     * getDragHandler exposes this tool only then.
     */
    private DragHandler pendingDrag;
    private ReaderView viewer;
    /**
     * Bitmap of the current view taken before the viewer is stepped, paired with endSnapshot taken
     * after; both are recycled by releaseSnapshots.
     */
    private Bitmap startSnapshot;
    private Bitmap endSnapshot;
    /**
     * One handler reused for every touch; it is re-initialised on each touch-down.
     */
    private DragHandler dragTool = new DragHandler();
    /**
     * Last accepted move point; -1 means no touch is in progress.
     */
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private float downX = -1.0f;
    private float downY = -1.0f;
    private boolean isDragging = false;
    /**
     * Set when a touch-down dismissed a popup, so the click that follows only refreshes the view
     * and runs no zone action.
     */
    private boolean suspended = false;
    /**
     * 0 while no edge adjustment is running, otherwise the zone code from hitTestZone: 1 adjusts
     * brightness and 3 adjusts text size or scale.
     */
    private int dragMode = 0;
    /**
     * Value recorded by startAdjust that updateAdjust scales from; startProgress plays the same
     * role for engine type 3.
     */
    private int startValue = 0;
    private float startProgress = 0.0f;
    private IntRect hitArea = new IntRect();
    private TimerTask longPressTask = null;
    private final int STATE_IDLE, STATE_ACTIVE, STATE_DONE;
    /**
     * Set by prepareSnapshot: 2 when a previous page exists, 1 when only a next page exists, 0
     * otherwise; draw2 compares it with the drag direction before dispatching a boundary event.
     */
    private int dragDirection;

    public DragTool() {
        STATE_IDLE = 0;
        STATE_ACTIVE = 1;
        STATE_DONE = 2;
        dragDirection = 0;
    }

    @Override
    public boolean onTouchDown(int id, int x, int y) {
        TextViewer reader = getReader();
        if (reader != null) {
            ViewCallback listener = reader.getListener();
            if (listener != null) {
                listener.onUserTouch();
            }
            // The flag is cleared first so only a touch that actually dismisses a popup marks the
            // next click as suspended.
            this.suspended = false;
            if (reader.isPopupShowing()) {
                this.suspended = true;
                reader.dismissPopup();
            }
            // Down and last points start equal; onTouchMove then ignores moves within CLICK_SLOP
            // of lastX and lastY.
            this.lastX = (float) x;
            this.downX = lastX;
            this.downY = (float) y;
            this.lastY = downY;
            this.isDragging = false;
            this.dragMode = 0;
            this.pendingDrag = null;
            this.dragDirection = 0;
            // Engine type 3 and every other type take the same branch.
            switch (reader.getEngineType()) {
                case 3:
                default:
                    IntRect intRect = reader.settings.margins.rect;
                    this.dragTool.init();
                    // Only a touch the handler accepts inside the margin rectangle arms the
                    // long-press timer; otherwise nothing is pending.
                    if (this.dragTool.hitTest(lastX, lastY, intRect.width(), intRect.height())) {
                        this.dragTool.reset();
                        scheduleLongPress();
                    } else {
                        this.pendingDrag = null;
                    }
            }
        }
        return true;

    }

    @Override
    public boolean onTouchMove(int id, int x, int y) {
        TextViewer reader = getReader();
        IntRect margins = reader.settings.margins.rect;
        // Moves of CLICK_SLOP or less from the last accepted point are dropped, so lastX and lastY
        // trail the finger in steps: with a slop of 10, a move from 100 to 105 is ignored and one
        // to 112 is taken.
        if (reader != null && (Math.abs(this.lastX - x) > ReaderConstants.CLICK_SLOP || Math.abs(this.lastY - y) > ReaderConstants.CLICK_SLOP)) {
            this.lastX = (float) x;
            this.lastY = (float) y;
            // The state is read before update, so the snapshots are taken on the first move after
            // the handler has entered state 3.
            int dragState = this.dragTool.getState();
            this.dragTool.update((float) x, (float) y, margins.width(), margins.height());
            switch (dragState) {
                case 3:
                    // Snapshots are captured once per drag; later moves only request a redraw.
                    if (this.pendingDrag == null) {
                        this.prepareSnapshot(this.dragTool.getDirection());
                        this.pendingDrag = this.dragTool;
                    }

                    reader.notifyListener(true, null);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchUp(int id, int x, int y) {
        TextViewer reader = getReader();
        IntRect margins = reader.settings.margins.rect;
        this.lastY = -1.0f;
        this.lastX = -1.0f;
        this.downY = -1.0f;
        this.downX = -1.0f;

        if (dragTool != null) {
            // finish settles the handler's final state from the release point, and that state
            // picks the branch below.
            dragTool.finish(x, y, margins.width(), margins.height());
            int toolState = dragTool.getState();
            switch (toolState) {
                // State 1 restores the reading position and redraws without keeping any drag.
                case 1:
                    reader.restorePosition((IntRect) null);
                    reader.notifyListener(true, null);
                    this.isDragging = false;
                    this.dragMode = 0;
                    this.cancelLongPress();
                    return true;
                // State 4 treats the touch as a tap: it runs the zone click and drops any
                // snapshots and committed handler.
                case 4:
                    this.onClick(x, y);
                    releaseSnapshots();
                    this.isDragging = false;
                    this.dragMode = 0;
                    this.cancelLongPress();
                    return true;
                // State 5 cancels the drag on the reader and then runs the default path, which
                // commits the handler for draw2 and takes snapshots if no move has taken them yet.
                case 5:
                    reader.cancelDrag();
                default:
                    if (pendingDrag == null) {
                        this.prepareSnapshot(dragTool.getDirection());
                        this.pendingDrag = dragTool;
                    }

                    reader.restorePosition((IntRect) null);
                    reader.notifyListener(true, null);
                    break;
            }
        }
        // Every path that reaches here also clears the adjust mode and the long-press timer.
        this.isDragging = false;
        this.dragMode = 0;
        this.cancelLongPress();
        return true;
    }

    private boolean handleZone(float fromX, float fromY, int x, int y) {
        return Math.abs(this.lastX - fromX) <= ReaderConstants.CLICK_SLOP && Math.abs(this.lastY - fromY) <= ReaderConstants.CLICK_SLOP;
    }

    protected void onClick(int x, int y) {
        TextViewer reader = getReader();
        // A zone of 0 on either axis skips the click entirely.
        int zoneX = this.getTextSettings().margins.horizontalZone(x);
        int zoneY = this.getTextSettings().margins.verticalZone(y);
        if (zoneX != 0 && zoneY != 0) {
            if (reader.isClickEnabled()) {
                // A non-zero highlight orientation swaps the axes, so the switch below reads the
                // other zone.
                if (reader.settings.highlight.orientation != 0) {
                    int t = zoneY;
                    zoneY = zoneX;
                    zoneX = t;
                }

                // With engine type 1 and the cursor enabled, zoneY is kept, and it is mirrored
                // when orientation is 0, so 3 becomes 1 and 1 becomes 3; in every other case zoneY
                // takes the value of zoneX.
                switch (reader.getEngineType()) {
                    case 1:
                        if (reader.settings.cursor.enabled) {
                            if (reader.settings.highlight.orientation == 0) {
                                if (zoneY == 3) {
                                    zoneY = 1;
                                } else if (zoneY == 1) {
                                    zoneY = 3;
                                }
                            }
                            break;
                        }
                    default:
                        zoneY = zoneX;
                }

                // A tap that dismissed a popup only refreshes the view.
                if (this.suspended) {
                    this.suspended = false;
                    reader.notifyListener(true, null);
                } else {
                    // A tap on a chapter note marks it clicked and seeks to it, and no zone action
                    // runs.
                    Chapter chapter = reader.findNote(x, y);
                    if (chapter != null) {
                        chapter.clicked = true;
                        reader.notifyListener(true, null);
                        reader.seekChapter(chapter);
                    } else {
                        // Zones 1 and 3 run actions 117 and 116 when the settings report
                        // bookmarked and show the menu otherwise; zone 2 shows the menu only when
                        // not bookmarked and hides it otherwise.
                        switch (zoneY) {
                            case 1:
                                if (reader.settings.isBookmarked()) {
                                    reader.performAction(117);
                                } else {
                                    this.getReader().setMenuVisible(true);
                                }
                                break;
                            case 2:
                                reader.setMenuVisible(!this.getReader().settings.isBookmarked());
                                break;
                            case 3:
                                if (reader.settings.isBookmarked()) {
                                    reader.performAction(116);
                                } else {
                                    this.getReader().setMenuVisible(true);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Engine type 1 looks up the text range under the point, which requires the viewer to be a
     * LayoutReader: a hit adds a note, and a miss runs pending action 131 after installing the
     * event as the engine listener. Engine type 3 adds a note with no event, and other types do
     * nothing.
     */
    public void onLongPress(int x, int y) {
        TextViewer reader = this.getReader();
        if (reader != null) {
            switch (reader.getEngineType()) {
                case 1:
                    RangeNode range = ((LayoutReader) this.viewer).getTextRange(x, y);
                    PayloadEvent event = new PayloadEvent(reader, x, y, range);
                    if (range != null) {
                        reader.addNote(event);
                    } else if (reader.settings.highlight.pendingAction == 131) {
                        reader.engine.setListener(event);
                        reader.performAction(131);
                    }
                    break;
                case 3:
                    reader.addNote((PayloadEvent) null);
                    break;
            }
        }
    }

    /**
     * Records the value an edge drag starts from: brightness in mode 1, where an unset negative
     * value counts as 50; the font scale of a PagedReader for engine type 3; otherwise the text
     * size.
     */
    protected void startAdjust(int x, int y) {
        TextViewer reader = getReader();
        if (dragMode == 1) {
            startValue = reader.settings.pageLayout.brightness;
            if (startValue < 0) {
                startValue = 50;
            }
        } else if (reader.getEngineType() == 3) {
            this.startProgress = ((PagedReader) this.viewer).getFontScale();
        } else {
            startValue = reader.settings.settings.textStyle.textSize;
        }
    }

    protected void updateAdjust(int x, int y) {
        // Acts only while the finger stays in the zone the adjustment started in.
        if (this.hitTestZone(x, y) == this.dragMode) {
            TextViewer reader = getReader();
            int h = reader.settings.margins.getHeight();
            // delta is the upward drag measured as a fraction of twice the margin height, so
            // dragging up by half the height gives 0.25.
            float delta = (this.downY - (float) y) / (float) h / 2.0f;
            int min, max;
            if (dragMode == 1) {
                max = 100;
                min = 2;
            } else {
                min = ViewState.Defaults.MIN_TEXT_SIZE;
                max = ViewState.Defaults.MAX_TEXT_SIZE;
            }

            int value;
            // Each direction is scaled by the range left on that side. For brightness starting at
            // 50 with min 2 and max 100, delta 0.25 gives 50 + 0.25*50 = 62 after truncation, and
            // delta -0.5 gives 50 - 0.5*48 = 26.
            if (delta < 0.0f) {
                value = (int) ((float) startValue + delta * (float) (startValue - min));
            } else {
                value = (int) ((float) startValue + delta * (float) (max - startValue));
            }

            // The clamp also covers a start value that already lies outside [min, max].
            if (value < min) {
                value = min;
            }

            if (value > max) {
                value = max;
            }

            // An event is sent only when the value changes, with code 1 for brightness, 2 for text
            // size and 3 for scale.
            if (dragMode == 1) {
                if (reader.settings.pageLayout.brightness != value) {
                    reader.dispatchValueChanged(new ValueEvent(reader, 1, Integer.valueOf(value)));
                }
            } else {
                switch (reader.getEngineType()) {
                    case 1:
                        if (reader.settings.settings.textStyle.textSize != value) {
                            reader.dispatchValueChanged(new ValueEvent(reader, 2, Integer.valueOf(value)));
                        }
                        break;
                    case 3:
                        if (this.startProgress > 0.0f) {
                            // The engine type 3 scale ignores delta and moves 0.1 per twentieth of
                            // the margin height, clamped to 0.2..5.0. Starting at 1.0, a drag up
                            // by 5/20 of the height gives 1.5, which is sent as 150.
                            int steps = (int) ((this.downY - (float) y) / ((float) this.getReader().settings.margins.rect.height() / 20.0f));
                            float scale = this.startProgress + (float) steps * 0.1f;
                            PicView piccontrol = (PicView) this.viewer;
                            if (scale < 0.2f) {
                                scale = 0.2f;
                            }

                            if (scale > 5.0f) {
                                scale = 5.0f;
                            }

                            if (scale != piccontrol.getFontScale()) {
                                reader.dispatchValueChanged(new ValueEvent(reader, 3, Integer.valueOf((int) (scale * 100.0f))));
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sends a final event with no value. It uses code 1 for brightness, 2 for text size on engine
     * type 1, and otherwise 3, after a redraw request and clearing startProgress so the next
     * adjustment reads the scale again.
     */
    protected void endAdjust(int x, int y) {
        int adjustType = 1;
        TextViewer reader = getReader();
        if (dragMode != 1) {
            if (reader.getEngineType() == 1) {
                adjustType = 2;
            } else {
                this.getReader().notifyListener(false, null);
                this.startProgress = 0.0f;
                adjustType = 3;
            }
        }

        reader.dispatchValueChanged(new ValueEvent(reader, adjustType));
    }

    /**
     * The first call picks the zone and records the start value, and later calls update from it.
     * The method returns false when the point is in no zone, leaving dragMode at 0 so the next
     * call tries again.
     */
    private boolean handleDragStart(int x, int y) {
        if (this.dragMode == 0) {
            this.dragMode = this.hitTestZone(x, y);
            if (this.dragMode == 0) {
                return false;
            }

            this.startAdjust(x, y);
        } else {
            this.updateAdjust(x, y);
        }

        return true;
    }

    // Returns 3 for the right edge zone, 1 for the left edge zone, otherwise 0.
    protected int hitTestZone(int x, int y) {
        TextViewer reader = getReader();
        IntRect margins = reader.settings.margins.rect;
        // Each edge strip is one eighth of the shorter margin side wide and stops the same
        // distance short of the top and bottom; margins of 800x1200 give 100 px strips from
        // top+100 to bottom-100. The right strip is tested first, and hitArea is reused for both.
        int width = Math.min(margins.width(), margins.height()) / 8;
        if (reader.settings.highlight.rightZone) {
            this.hitArea.set(margins.right - width, width + margins.top,
                    margins.right, margins.bottom - width);
            if (this.hitArea.contains(x, y)) {
                return 3;
            }
        }
        if (reader.settings.highlight.leftZone) {
            this.hitArea.set(margins.left, width + margins.top,
                    margins.left + width, margins.bottom - width);
            if (this.hitArea.contains(x, y)) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public Renderer getDragHandler() {
        return this.pendingDrag == null ? null : this;
    }

    @Override
    public void draw2(Renderable target, ReaderView view, IntRect begin, IntRect end) {
        if (this.pendingDrag != null && this.startSnapshot != null && this.endSnapshot != null) {
            TextViewer reader = this.getReader();
            IntRect margins = reader.settings.margins.rect;
            ViewCanvasHolder viewCanvas = (ViewCanvasHolder) target;
            this.pendingDrag.drawTo(viewCanvas.canvas, this.startSnapshot, this.endSnapshot, margins.width(), margins.height());
            // After each frame, state 1 ends the drag, and state 5 only restores the position and
            // redraws, keeping the snapshots for later frames.
            switch (this.pendingDrag.getState()) {
                case 1:
                    // The direction is read before releaseSnapshots releases and clears
                    // pendingDrag.
                    int direction = pendingDrag.getDirection();
                    releaseSnapshots();
                    dragMode = 0;
                    reader.restorePosition((IntRect) null);
                    reader.notifyListener(true, null);

                    // A boundary event goes out only when a backward drag (-1) meets dragDirection
                    // 2 or a forward drag (1) meets dragDirection 1.
                    switch (direction) {
                        case -1:
                            if (this.dragDirection == 2) {
                                reader.dispatchPageBegin(null);
                            }
                            break;
                        case 1:
                            if (this.dragDirection == 1) {
                                reader.dispatchPageEnd(null);
                            }
                            break;
                    }
                    break;
                case 5:
                    reader.restorePosition((IntRect) null);
                    reader.notifyListener(true, null);
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        this.resetState();
    }

    @Override
    public void setViewer(ReaderView viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onCancel() {
        this.resetState();
    }

    /**
     * Shared by detach and cancel; releaseSnapshots also releases and drops any committed handler.
     */
    private void resetState() {
        this.pendingDrag = null;
        this.isDragging = false;
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.downX = -1.0f;
        this.downY = -1.0f;
        this.dragMode = 0;
        this.startProgress = 0.0f;
        this.releaseSnapshots();
    }

    @Override
    public CharSequence getName() {
        return "Text.DragTool";
    }

    /**
     * Captures the current view, steps the viewer one chapter in the drag direction (-1 back, 1
     * forward), and captures again, so the two bitmaps show the view before and after the step;
     * any other direction leaves both null. Nothing happens until the viewer exists and is ready,
     * and the reader must be a ReadPageController.
     */
    private void prepareSnapshot(int direction) {
        if (viewer != null && viewer.isReady()) {
            // releaseSnapshots also clears pendingDrag, which the callers set again right after
            // this returns.
            releaseSnapshots();
            ReadPageController reader = (ReadPageController) this.getReader();
            View currView = reader.getActiveView();
            // A previous page takes priority, so dragDirection is 2 whenever both neighbours
            // exist.
            if (reader.engine.hasPrevPage()) {
                dragDirection = 2;
            } else if (reader.engine.hasNextPage()) {
                dragDirection = 1;
            } else {
                dragDirection = 0;
            }

            switch (direction) {
                case -1:
                    startSnapshot = reader.captureView(currView);
                    viewer.skipToPrevChapter();
                    endSnapshot = reader.captureView(currView);
                    break;
                case 1:
                    startSnapshot = reader.captureView(currView);
                    viewer.skipToNextChapter();
                    endSnapshot = reader.captureView(currView);
                    break;
            }
        }
    }

    private void releaseSnapshots() {
        BitmapUtil.recycle(this.startSnapshot);
        BitmapUtil.recycle(this.endSnapshot);
        // Nulling the fields after recycling lets the null checks in draw2 skip recycled bitmaps.
        this.endSnapshot = null;
        this.startSnapshot = null;
        if (pendingDrag != null) {
            pendingDrag.release();
            pendingDrag = null;
        }
    }

    /**
     * Both accessors return null until setViewer has supplied a viewer.
     */
    final ViewState getTextSettings() {
        return this.viewer == null ? null : this.viewer.getHost().settings;

    }

    final TextViewer getReader() {
        return this.viewer == null ? null : this.viewer.getHost();
    }

    /**
     * A timer is armed only while pending action 131 is set, and any earlier timer is cancelled
     * first, so at most one is live.
     */
    protected void scheduleLongPress() {
        this.cancelLongPress();
        int actionPending = this.getReader().settings.highlight.pendingAction;
        if (actionPending == 131) {
            this.longPressTask = this.getReader().createTimerTask(ReaderConstants.LONG_PRESS_DELAY, 1L, new TaskScheduler() {
                @Override
                public void schedule(TimerTask task) {
                    DragTool.this.cancelLongPress();
                    // The fired task acts only if the handler is still in state 2, so a move or
                    // release that changed the state makes it a no-op; otherwise it drops any
                    // pending drag, activates the handler and reports a long press at the last
                    // point.
                    if (DragTool.this.dragTool != null && DragTool.this.dragTool.getState() == 2) {
                        DragTool.this.pendingDrag = null;
                        DragTool.this.releaseSnapshots();
                        DragTool.this.dragTool.activate();
                        DragTool.this.onLongPress((int) (DragTool.this.lastX + 0.5f), (int) (DragTool.this.lastY + 0.5f));
                    }
                }
            });
        }
    }

    /**
     * Can be called repeatedly; the field is cleared even when no task was set.
     */
    protected void cancelLongPress() {
        if (this.longPressTask != null) {
            this.longPressTask.cancel();
        }
        this.longPressTask = null;
    }

}
