/*
 * Maps one char at a time through ICU's Hant-Hans and Hans-Hant transliterators. Each
 * transliterator is created on first use and then kept in a static field shared under the class
 * lock.
 */
package com.peltario.txtreaderlib.reader.text;

import android.icu.text.Transliterator;

/**
 * Converts single Chinese characters between traditional and simplified forms (ICU transforms).
 * A character without a one-character counterpart is returned unchanged.
 */
public class CharConverter {
    private static Transliterator toSimplified;
    private static Transliterator toTraditional;

    public static synchronized char toSimplified(char c) {
        // ASCII is returned as is without touching ICU.
        if (c < 0x80) {
            return c;
        }
        if (toSimplified == null) {
            toSimplified = Transliterator.getInstance("Hant-Hans");
        }
        return single(toSimplified.transliterate(String.valueOf(c)), c);
    }

    public static synchronized char toTraditional(char c) {
        if (c < 0x80) {
            return c;
        }
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Hans-Hant");
        }
        return single(toTraditional.transliterate(String.valueOf(c)), c);
    }

    /**
     * Only a one-char result is used; an empty or multi-char output falls back to the input char.
     */
    private static char single(String s, char fallback) {
        return s != null && s.length() == 1 ? s.charAt(0) : fallback;
    }
}
