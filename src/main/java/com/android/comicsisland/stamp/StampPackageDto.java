/*
 * Adds to the saved sticker package record the folder that holds its downloaded images.
 */
package com.android.comicsisland.stamp;

/**
 * A downloaded sticker package as read back from the database: besides the saved record, its
 * images folder (dirPath), cover (its icon) and name (its title).
 */
public class StampPackageDto extends StampPackage {

    public String dirPath;
}
