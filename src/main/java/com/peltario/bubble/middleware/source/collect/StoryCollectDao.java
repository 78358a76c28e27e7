/*
 * Reads and writes saved story rows in the table defined by CollectDbHelper. Each statement is
 * built with SqlBuilder, and cursor rows are mapped to BubbleHistoryBean objects. saveCollect
 * looks the id up first, then either inserts a full row or updates the existing one. Each method
 * opens the database through the helper and closes it before returning, so no connection is held
 * between calls.
 */
package com.peltario.bubble.middleware.source.collect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltario.bubble.middleware.model.BubbleHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class StoryCollectDao {

    private static StoryCollectDao instance;
    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static StoryCollectDao getInstance(Context context) {
        if (instance == null) {
            instance = new StoryCollectDao(context);
        }
        return instance;
    }

    private CollectDbHelper dbHelper;

    public StoryCollectDao(Context context) {
        // Creating the helper does not open the database yet; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new CollectDbHelper(context);
    }

    private void execSql(String sql) {
        // A null statement is ignored. Otherwise the writable database is opened for this one
        // statement and closed afterwards.
        if (sql != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        }
    }

    public BubbleHistoryBean findCollect(String uid, String id) {
        BubbleHistoryBean bean = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects all columns of the rows whose id matches, e.g. id 42 gives select * from
        // STORY_COLLECT where id='42'.
        String sql = SqlBuilder.from(CollectDbHelper.TABLE_NAME)
                .whereEquals(CollectDbHelper.columnId, id)
                .toSelectSql();
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is read. With no rows the result stays null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            bean = new BubbleHistoryBean();
            bean.id = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnId));
            bean.name = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnName));
            bean.coverurl = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnCoverUrl));
            bean.brief = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnBrief));
            bean.authorid = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnAuthorId));
            bean.authorname = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnAuthorName));
            bean.categoryid = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnCategoryId));
            // contentIndex is read as an int. Each column index is looked up by its constant name,
            // so the constants must match the schema.
            bean.contentIndex = cursor.getInt(cursor.getColumnIndex(CollectDbHelper.columnContentIndex));
            cursor.close();
        }
        db.close();
        return bean;
    }

    public List<BubbleHistoryBean> listCollects(String uid) {
        List<BubbleHistoryBean> beans = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no where clause, order or limit, so every row in the table is returned in
        // SQLite's default order.
        String sql = SqlBuilder.from(CollectDbHelper.TABLE_NAME).toSelectSql();
        Cursor cursor = db.rawQuery(sql, null);
        // The list is null only when the cursor is null. An empty table gives an empty list.
        if (cursor != null) {
            beans = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                BubbleHistoryBean bean = new BubbleHistoryBean();
                bean.id = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnId));
                bean.name = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnName));
                bean.coverurl = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnCoverUrl));
                bean.brief = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnBrief));
                bean.authorid = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnAuthorId));
                bean.authorname = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnAuthorName));
                bean.categoryid = cursor.getString(cursor.getColumnIndex(CollectDbHelper.columnCategoryId));
                bean.contentIndex = cursor.getInt(cursor.getColumnIndex(CollectDbHelper.columnContentIndex));
                beans.add(bean);
            }
            cursor.close();
        }
        db.close();
        return beans;
    }

    public void saveCollect(String uid, BubbleHistoryBean bean) {
        // The columns common to insert and update are set first. id and uid are added only for
        // insert, because update uses them in its where clause instead.
        SqlBuilder builder = SqlBuilder.from(CollectDbHelper.TABLE_NAME)
                .setValue(CollectDbHelper.columnName, bean.name)
                .setValue(CollectDbHelper.columnCoverUrl, bean.coverurl)
                .setValue(CollectDbHelper.columnBrief, bean.brief)
                .setValue(CollectDbHelper.columnAuthorId, bean.authorid)
                .setValue(CollectDbHelper.columnAuthorName, bean.authorname)
                .setValue(CollectDbHelper.columnCategoryId, bean.categoryid)
                .setValue(CollectDbHelper.columnContentIndex, bean.contentIndex);
        String sql;
        // insert when not stored yet, otherwise update the stored row
        BubbleHistoryBean local = findCollect(uid, bean.id);
        if (local == null) {
            sql = builder.setValue(CollectDbHelper.columnId, bean.id)
                    .setValue(CollectDbHelper.columnUid, uid)
                    .toInsertSql();
        } else {
            // The update matches both id and uid, e.g. update STORY_COLLECT set name='x', ...
            // where id='7' and uid='u1'.
            sql = builder.whereEquals(CollectDbHelper.columnId, bean.id)
                    .whereEquals(CollectDbHelper.columnUid, uid)
                    .toUpdateSql();
        }
        execSql(sql);
    }

    public void deleteCollects(String uid) {
        // A null uid gives the condition uid='' because quote turns null into an empty literal.
        String sql = SqlBuilder.from(CollectDbHelper.TABLE_NAME)
                .whereEquals(CollectDbHelper.columnUid, uid)
                .toDeleteSql();
        execSql(sql);
    }

}
