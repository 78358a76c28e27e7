/*
 * Holds an animation mode code from 0 to 5 with two int parameters, which the setters write
 * together and the predicates read. Each setter writes all three fields, so no earlier parameter
 * survives a mode change. PageState keeps two of these and copies one into the other on commit.
 */
package com.peltario.txtreaderlib.viewer.layout;

public final class ScrollState implements Cloneable {

    public static final byte STATE_NONE = 0;
    public static final byte STATE_FIRST = 1;
    public static final byte STATE_SECOND = 2;
    public static final byte STATE_THIRD = 3;
    public static final byte STATE_FOURTH = 4;
    public static final byte STATE_FIFTH = 5;

    /**
     * The setters only store the STATE_ values 0 to 5, though the public field can be assigned
     * anything.
     */
    public int mode;
    public int primary;
    public int secondary;

    public ScrollState() {
        setInitial();
    }

    /**
     * Copy constructor: starts from the other state's mode and both parameters.
     */
    public ScrollState(ScrollState other) {
        copyFrom(other);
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

    public void copyFrom(ScrollState other) {
        mode = other.mode;
        primary = other.primary;
        secondary = other.secondary;
    }

    public void reset() {
        mode = STATE_NONE;
        primary = 0;
        secondary = 0;
    }

    public void setFourWayDefault() {
        // Default for mode 4: primary 3 and secondary 2.
        setMode4(3, 2);
    }

    public void setMode4(int primary, int secondary) {
        mode = STATE_FOURTH;
        this.primary = primary;
        this.secondary = secondary;
    }

    public void setInitial() {
        // The no-argument constructor calls this, so a new instance starts in mode 1 with 1, 1,
        // not in mode 0.
        setMode1(1, 1);
    }

    public void setMode1(int primary, int secondary) {
        mode = STATE_FIRST;
        this.primary = primary;
        this.secondary = secondary;
    }

    public void setModeTwoDefault() {
        setModeTwo(30);
    }

    public void setModeTwo(int primary) {
        // Modes 2, 3 and 5 always zero secondary; mode 5 also zeroes primary.
        mode = STATE_SECOND;
        this.primary = primary;
        this.secondary = 0;
    }

    public void setModeThreeDefault() {
        setModeThree(200);
    }

    public void setModeThree(int primary) {
        mode = STATE_THIRD;
        this.primary = primary;
        this.secondary = 0;
    }

    public void setModeFive() {
        mode = STATE_FIFTH;
        primary = 0;
        secondary = 0;
    }

    public boolean isActive() {
        // Modes 1 to 4 count as active. Mode 5 does not, even though it is not idle either.
        return mode != STATE_NONE && mode != STATE_FIFTH;
    }

    public boolean isFixed() {
        return mode == STATE_FOURTH || mode == STATE_FIRST;
    }

    public boolean isIdle() {
        return mode == STATE_NONE;
    }

    public boolean isFinished() {
        // True for modes 1 and 5, the two modes in which PageState reports its pixel offset.
        return mode == STATE_FIRST || mode == STATE_FIFTH;
    }

    public boolean isModeFour() {
        return mode == STATE_FOURTH;
    }

    public boolean isModeOne() {
        return mode == STATE_FIRST;
    }

    public boolean isModeTwo() {
        return mode == STATE_SECOND;
    }

    public boolean isModeThree() {
        return mode == STATE_THIRD;
    }

    public boolean isModeFive() {
        return mode == STATE_FIFTH;
    }
}
