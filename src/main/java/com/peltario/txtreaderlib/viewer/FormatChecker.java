/*
 * Decides whether chapter data may be opened: empty data never, format types 2 and 3 only while
 * expireDate lies in the future, and every other type always.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.DateUtil;

public class FormatChecker {
    public static boolean canOpen(Context context, ChapterData chapterData) {
        if (ByteArrayUtils.isEmpty(chapterData)) {
            return false;
        }
        return canOpen(chapterData);
    }

    /**
     * Skips the emptiness check, so callers must pass non-null data because formatType is read
     * directly.
     */
    public static boolean canOpen(ChapterData chapterData) {
        switch (chapterData.formatType) {
            case 2:
                return DateUtil.isFutureDate(chapterData.expireDate);
            case 3:
                return DateUtil.isFutureDate(chapterData.expireDate);
            default:
                return true;
        }
    }

}
