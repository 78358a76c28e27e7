/*
 * One flag choosing plain text over a web view, with a reset to false and a copy via clone.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * Reader-wide view choices: whether documents that have a web view (engine type 2) are shown as
 * plain text instead.
 */
public final class AppState implements Cloneable {
    public boolean textViewPreferred;

    public void reset() {
        textViewPreferred = false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
