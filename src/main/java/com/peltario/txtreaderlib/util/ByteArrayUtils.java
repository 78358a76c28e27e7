/*
 * Overloaded emptiness checks. Java picks the overload from the argument's static type, so a
 * String goes to isEmpty(String) while anything typed Object goes through the instanceof chain.
 * toPixels converts dp with the system display density.
 */
package com.peltario.txtreaderlib.util;

import android.content.res.Resources;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

import java.util.Collection;
import java.util.Map;

/**
 * Null/empty checks for the reader's texts, arrays, lists and chapters, and dp to pixels.
 */
public class ByteArrayUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Any other object: empty when null, or when it is an empty text/array/collection. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof byte[]) {
            return ((byte[]) o).length == 0;
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        // Anything else, including a Map or a primitive array other than byte[], reaches here and
        // counts as non-empty.
        return false;
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    /** A chapter that is missing or has no identity. */
    public static boolean isEmptyChapter(ChapterData chapter) {
        // A chapter counts as identified when it has a chapterId or an index of 0 or more; only
        // lacking both makes it empty.
        return chapter == null || (chapter.chapterId == null && chapter.index < 0);
    }

    /** A chapter that is missing or holds no text yet. */
    public static boolean isEmptyData(ChapterData chapter) {
        return chapter == null || !chapter.isLoaded();
    }

    public static boolean isValid(Object o) {
        // The parameter is typed Object, so this always uses the instanceof checks above.
        return !isEmpty(o);
    }

    public static int toPixels(float dp) {
        // Adding 0.5 before the cast rounds: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
