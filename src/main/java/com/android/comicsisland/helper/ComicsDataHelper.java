package com.android.comicsisland.helper;

/**
 * Data holder of the local comic reader (LocalPicReadActivity keeps a field of this type; it
 * reads its pages from the files themselves, so nothing is held here yet).
 */
public class ComicsDataHelper {
}
