/*
 * Creates and opens the on-device SQLite database file that holds saved story records. The file
 * has one table, and its column names are public constants so that queries built elsewhere match
 * the schema. onCreate runs the CREATE TABLE statement the first time the database is opened at
 * version 1.
 */
package com.peltario.bubble.middleware.source.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "bubbleStory.db";

    public static final String TABLE_NAME = "STORY_COLLECT";
    public static final String columnId = "id";
    public static final String columnUid = "uid";
    public static final String columnName = "name";
    public static final String columnCoverUrl = "coverurl";
    public static final String columnBrief = "brief";
    public static final String columnAuthorId = "authorid";
    public static final String columnAuthorName = "authorname";
    public static final String columnCategoryId = "categoryid";
    public static final String columnContentIndex = "contentIndex";

    /**
     * Builds the table DDL. Every column except id is declared with no type, which SQLite accepts
     * and stores each value in the type it arrives with. The literal names here must stay equal to
     * the column constants above, because reads and writes go through the constants.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        sb.append("id").append(" PRIMARY KEY NOT NULL").append(", ");
        sb.append("uid").append(" ").append(", ");
        sb.append("categoryid").append(" ").append(", ");
        sb.append("name").append(" ").append(", ");
        sb.append("coverurl").append(" ").append(", ");
        sb.append("brief").append(" ").append(", ");
        sb.append("authorid").append(" ").append(", ");
        sb.append("authorname").append(" ").append(", ");
        // The last column closes the parenthesis and ends the statement instead of taking a
        // trailing comma.
        sb.append("contentIndex").append(" ").append(");");
        return sb.toString();
    }

    public CollectDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
