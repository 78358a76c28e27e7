/*
 * Tracks a page's scroll animation through two ScrollState objects: dragState holds a staged mode
 * and animState the mode in force, and commit copies the first into the second. The mode setters
 * switch animState and clear offset and hasPending together. The queries map animState's mode to
 * scroll kinds as listed in the comment above isRunning, and offset is only reported in modes 1
 * and 5.
 */
package com.peltario.txtreaderlib.viewer.layout;

public class PageState implements Cloneable {

    public ScrollState dragState;
    public ScrollState animState;
    public int offset;
    public boolean hasPending;
    public boolean active;
    public boolean flagged;
    public boolean visible;
    public boolean changed;

    /**
     * Both ScrollState objects must exist before reset runs, because reset calls animState.reset.
     */
    public PageState() {
        dragState = new ScrollState();
        animState = new ScrollState();
        // After construction animState is in mode 0, while dragState keeps mode 1 with 1, 1 from
        // its own constructor.
        reset();
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void reset() {
        active = true;
        setFlagged(false);
        changed = false;
        animState.reset();
        hasPending = false;
        visible = true;
        offset = 0;
    }

    public void copyFrom(PageState ps) {
        dragState.copyFrom(ps.dragState);
        animState.copyFrom(ps.animState);
        offset = ps.offset;
        hasPending = ps.hasPending;
        active = ps.active;
        flagged = ps.flagged;
        visible = ps.visible;
        changed = ps.changed;
    }

    public void resetAnim() {
        animState.reset();
        offset = 0;
        hasPending = false;
    }

    public void startDefault() {
        setTwo(1, 1);
    }

    /**
     * Neither argument is read; every call puts animState in mode 4 with primary 3 and secondary
     * 2. The same holds for setOne and setThirty (mode 1 with 1, 1) and setTwoHundred (mode 3 with
     * 200).
     */
    public void setTwo(int primary, int secondary) {
        animState.setFourWayDefault();
        offset = 0;
        hasPending = false;
    }

    public void setDefaultOne() {
        setOne(1, 1);
    }

    public void setOne(int primary, int secondary) {
        animState.setInitial();
        offset = 0;
        hasPending = false;
    }

    public void setThirtyDefault() {
        setThirty(30);
    }

    public void setThirty(int primary) {
        animState.setInitial();
        offset = 0;
        hasPending = false;
    }

    public void setTwoHundredDefault() {
        setTwoHundred(200);
    }

    public void setTwoHundred(int primary) {
        animState.setModeThreeDefault();
        offset = 0;
        hasPending = false;
    }

    public void setFive() {
        animState.setModeFive();
        offset = 0;
        hasPending = false;
    }

    public void setPending(boolean pending) {
        hasPending = pending;
    }

    public void setFlagged(boolean f) {
        flagged = f;
    }

    /**
     * True for modes 1 to 4; false for mode 0 and for sliding mode 5.
     */
    public boolean isActive() {
        return animState.isActive();
    }

    public boolean isIdle() {
        return animState.isIdle();
    }

    public boolean isModeFour() {
        return animState.isModeFour();
    }

    public boolean isModeOneOrFive() {
        return animState.isFinished();
    }

    public boolean isFixed() {
        return animState.isFixed();
    }

    public boolean isModeOne() {
        return animState.isModeOne();
    }

    public boolean isModeTwo() {
        return animState.isModeTwo();
    }

    public boolean isModeThree() {
        return animState.isModeThree();
    }

    public boolean isModeFive() {
        return animState.isModeFive();
    }

    /**
     * offset is reported only in modes 1 and 5; in any other mode callers get 0 even when offset
     * holds a value.
     */
    public int getActiveOffset() {
        return (isModeOne() || isModeFive()) ? offset : 0;
    }

    /**
     * A pending flag counts only while the mode is 1 to 4.
     */
    public boolean isPendingActive() {
        if (!isActive()) {
            return false;
        }
        return hasPending;
    }

    public void resetState() {
        resetAnim();
    }

    /**
     * A sliding mode 5 keeps its offset across the commit; any other current mode has it zeroed
     * before dragState's mode is copied in.
     */
    public void commit() {
        if (!animState.isModeFive()) {
            offset = 0;
        }
        animState.copyFrom(dragState);
        hasPending = false;
    }

    public boolean isFlagged() {
        return flagged;
    }

    // Auto-scroll kinds by animState mode: 4 page flip (the default), 2 relayout, 3 line by line,
    // 1 smooth pixel scroll, 5 sliding; 0 is stopped.

    public boolean isRunning() {
        // Same test as isActive. isPageMode and isOverlapping both test mode 4, and isSmoothScroll
        // and isScrolling both test mode 1.
        return isActive();
    }

    public boolean isPageMode() {
        return animState.isModeFour();
    }

    public boolean isOverlapping() {
        return animState.isModeFour();
    }

    public boolean isRelayoutMode() {
        return animState.isModeTwo();
    }

    public boolean isLineScrollMode() {
        return animState.isModeThree();
    }

    public boolean isSmoothScroll() {
        return animState.isModeOne();
    }

    public boolean isScrolling() {
        return animState.isModeOne();
    }

    public boolean isSliding() {
        return animState.isModeFive();
    }

    /** The pixel-offset modes (smooth scroll and sliding). */
    public boolean isContinuous() {
        return animState.isFinished();
    }

    /** The pixel offset the text is drawn up by. */
    public int getBaseline() {
        return getActiveOffset();
    }

    public boolean hasScrollOffset() {
        // Unlike getActiveOffset, this reads the raw offset whatever the mode.
        return offset != 0;
    }

    public boolean isEnabled() {
        return active;
    }

    public void setEnabled(boolean enabled) {
        active = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void resetMode() {
        resetState();
    }

    public void stop() {
        resetAnim();
    }
}
