/*
 * Lists a folder's entries in the order a reader expects, sorting with a comparator that treats
 * each run of digits as one number and compares other characters without regard to case.
 * listImagePaths narrows that sorted list to the files DownloadFileUtils.isImageFile accepts and
 * returns their absolute paths.
 */
package com.android.comicsisland.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A folder's files in reading order: names compared with their digit runs as numbers, so that
 * "2.jpg" comes before "10.jpg".
 */
public class FileListUtils {

    private static final Comparator<File> NATURAL = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return compareNatural(a.getName(), b.getName());
        }
    };

    /**
     * Walks both names together: where both sides stand on a digit, the whole digit runs are
     * compared as numbers, otherwise single characters are compared after lower-casing. Returns
     * negative, zero or positive like compareTo.
     */
    static int compareNatural(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                // Leading zeros are dropped but one digit is kept (the lookahead needs a following
                // character), so "007" becomes "7" and "000" becomes "0". A shorter run is the
                // smaller number and equal lengths compare digit by digit: "9" < "10" by length,
                // "12" < "19" by compareTo. No number is parsed, so runs of any length work.
                String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
                String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
                int cmp = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
                if (cmp != 0) {
                    return cmp;
                }
            } else {
                int cmp = Character.toLowerCase(ca) - Character.toLowerCase(cb);
                if (cmp != 0) {
                    return cmp;
                }
                i++;
                j++;
            }
        }
        // When either name runs out, the one with more left over sorts later, so "a" comes before
        // "a1"; equal remainders give 0.
        return (a.length() - i) - (b.length() - j);
    }

    /** The folder's entries sorted naturally (empty if it is no folder). */
    public static List<File> listSortedFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // A null or missing folder, a plain file and a listing failure all yield null from
        // listFiles, which becomes an empty list.
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(list, NATURAL);
        return list;
    }

    /** Paths of the folder's image files, sorted naturally. */
    public static ArrayList<String> listImagePaths(File dir) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : listSortedFiles(dir)) {
            if (DownloadFileUtils.isImageFile(file)) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
