/*
 * Reads and writes STAMP_PACKAGE_LOCAL rows through the shared DatabaseOperator. The constructor
 * opens the database, and each method then issues one query or change. Reading returns
 * StampPackageDto objects whose editor fields are copied from the stored columns.
 */
package com.android.comicsisland.stamp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.db.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded sticker packages (table STAMP_PACKAGE_LOCAL: STAMPID, VERSION, TITLE,
 * LOCALPATH, SMALLICONPATH).
 */
public class StampPackageDao {

    private static final String TABLE = "STAMP_PACKAGE_LOCAL";

    private final DatabaseOperator db;

    public StampPackageDao(Context context) {
        db = DatabaseOperator.getInstance(context);
        // Opened once here; the methods below assume the database stays open.
        db.open();
    }

    /** Every saved package, as DIY packages (dirPath, coverPath and name filled in). */
    public StampPackageDto[] getAllPackages() {
        List<StampPackageDto> list = new ArrayList<StampPackageDto>();
        Cursor cursor = null;
        try {
            // The selected column order fixes the cursor indexes 0 to 4 used below.
            cursor = db.rawQuery("select STAMPID, VERSION, TITLE, LOCALPATH, SMALLICONPATH from " + TABLE, null);
            while (cursor != null && cursor.moveToNext()) {
                StampPackageDto pkg = new StampPackageDto();
                pkg.stampId = cursor.getInt(0);
                pkg.version = cursor.getString(1);
                pkg.title = cursor.getString(2);
                pkg.localPath = cursor.getString(3);
                pkg.smallIconPath = cursor.getString(4);
                // The folder path, icon path and title are copied into dirPath, coverPath and
                // name, so the editor can use the rows directly.
                pkg.dirPath = pkg.localPath;
                pkg.coverPath = pkg.smallIconPath;
                pkg.name = pkg.title;
                list.add(pkg);
            }
        } catch (Exception e) {
            // An error ends the read early, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is never null; with no rows or a failed query it is an empty array.
        return list.toArray(new StampPackageDto[list.size()]);
    }

    /** Saves the package, replacing a record with the same id. */
    public void upsert(StampPackage pkg) {
        ContentValues values = new ContentValues();
        values.put("STAMPID", pkg.stampId);
        values.put("VERSION", pkg.version);
        values.put("TITLE", pkg.title);
        values.put("LOCALPATH", pkg.localPath);
        values.put("SMALLICONPATH", pkg.smallIconPath);
        db.replaceRow(TABLE, values);
    }

    public void deleteById(int stampId) {
        // The id is passed as a bound argument; deleting an id that does not exist changes no
        // rows.
        db.delete(TABLE, "STAMPID = ?", new String[]{String.valueOf(stampId)});
    }
}
