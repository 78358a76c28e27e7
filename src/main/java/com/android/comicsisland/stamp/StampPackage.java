/*
 * A plain field holder used in two ways. The first five fields mirror a STAMP_PACKAGE_LOCAL row,
 * and the rest describe a package shown in the DIY editor.
 */
package com.android.comicsisland.stamp;

/**
 * A sticker package. As a saved download (table STAMP_PACKAGE_LOCAL) it has its server id,
 * title, version, the folder of its images (localPath) and its icon; in the DIY editor it is
 * either built in (isResource: the drawables resIds) or downloaded (the image files filePaths),
 * with a cover and a name.
 */
public class StampPackage {

    public int stampId;
    public String title;
    public String version;
    public String localPath;
    public String smallIconPath;

    public boolean isResource;
    public String coverPath;
    public String name;
    public int[] resIds;
    public String[] filePaths;

    public StampPackage() {
    }

    /**
     * Used for editor packages; the row fields keep their defaults, for example a stampId of 0.
     */
    public StampPackage(boolean isResource, String coverPath, String name) {
        this.isResource = isResource;
        this.coverPath = coverPath;
        this.name = name;
    }

    /** Drops the lists of images once the editor closes. */
    public void release() {
        // Only the image lists are cleared, and the package itself can still be used.
        resIds = null;
        filePaths = null;
    }
}
