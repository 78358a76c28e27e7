/*
 * Holds what an engine reports for page rendering: a TextStyle2, an Options object, ten
 * per-command item counts, eight named action counts and an animation flag. reset restores the
 * text style, clears isSpaced and zeroes the item counts. It leaves the named counts and the
 * animated flag as they are.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * What an engine reports about its page rendering: the text metrics it lays out with, its
 * options, and per command (7 to 16) the number of items the command steps through (0 when the
 * command does not apply).
 */
public class PageRenderer implements Cloneable {

    public static final class Options implements Cloneable {
        /** Characters are laid out on a fixed grid (TextStyle2.getSpacedSize). */
        public boolean isSpaced;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * Sizes itemCounts, one slot per command from 7 to 16.
     */
    public static final int COMMAND_COUNT = 10;

    public TextStyle2 textStyle = new TextStyle2();
    public Options options = new Options();
    public int[] itemCounts = new int[COMMAND_COUNT];
    /** The actions that commands 17 to 24 run (previous, next, first, last, volume, note,
     * highlight and bookmark); 0 where the engine has none. */
    public int prevCount;
    public int nextCount;
    public int firstCount;
    public int lastCount;
    public int volumeCount;
    public int noteCount;
    public int highlightCount;
    public int bookmarkCount;

    /** Page turns are animated. */
    public boolean animated = true;

    /**
     * isEnabled and isSupported both return the same animated flag, so they cannot disagree.
     */
    public boolean isEnabled() {
        return animated;
    }

    /** The engine must lay out the next page before a page turn is animated. */
    public boolean isSupported() {
        return animated;
    }

    /**
     * The named action counts and animated keep their values across reset.
     */
    public void reset() {
        textStyle.reset();
        options.isSpaced = false;
        clear();
    }

    /**
     * Zeroes only itemCounts; the named counts are untouched.
     */
    public void clear() {
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }
    }
}
