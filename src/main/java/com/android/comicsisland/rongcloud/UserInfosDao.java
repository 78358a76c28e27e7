/*
 * Maps UserInfos objects to rows of the USER_INFOS SQLite table for greenDAO and back. Writes go
 * through bindValues, which fills statement slots 1 to 5 in column order. After an insert,
 * updateKeyAfterInsert stores the new row id on the entity. Reads go through readKey and the two
 * readEntity methods, which read the same five columns starting at a cursor offset. The column
 * indexes in Properties, the CREATE TABLE column order and the bind and cursor positions must all
 * stay in the same order.
 */
package com.android.comicsisland.rongcloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the USER_INFOS table that holds {@link UserInfos} rows: the Long key is the row id,
 * then the user id, name, portrait uri and token, all text.
 */
public class UserInfosDao extends AbstractDao<UserInfos, Long> {

    public static final String TABLENAME = "USER_INFOS";

    /**
     * Columns of the table; read by greenDAO's DaoConfig through reflection.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property; it maps to SQLite's "_id", so an entity
         * with a null key gets a generated row id on insert.
         */
        public final static Property Key = new Property(0, Long.class, "key", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(3, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
    }

    public UserInfosDao(DaoConfig config) {
        super(config);
    }

    public UserInfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'USER_INFOS' (...)",
     * so calling it on an existing table does nothing instead of failing.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFOS' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'USER_ID' TEXT," +
                "'NAME' TEXT," +
                "'PORTRAIT_URI' TEXT," +
                "'TOKEN' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFOS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfos entity) {
        // Null fields are skipped rather than bound, so without clearing, a reused statement would
        // keep the previous entity's value in that slot and write it into this row.
        stmt.clearBindings();
        Long key = entity.getKey();
        // A null key is left unbound, so the statement inserts NULL into the INTEGER PRIMARY KEY
        // and SQLite picks the id; updateKeyAfterInsert then copies it back.
        if (key != null) {
            stmt.bindLong(1, key);
        }
        bindText(stmt, 2, entity.getUserId());
        bindText(stmt, 3, entity.getName());
        bindText(stmt, 4, entity.getPortraitUri());
        bindText(stmt, 5, entity.getToken());
    }

    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column read, at the given offset; a NULL there yields null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserInfos readEntity(Cursor cursor, int offset) {
        // The offsets offset to offset+4 follow the Properties ordinals 0 to 4; a NULL column
        // becomes a null field instead of 0 or an empty string.
        return new UserInfos(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, UserInfos entity, int offset) {
        entity.setKey(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPortraitUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(UserInfos entity, long rowId) {
        // Called after an insert with the id SQLite assigned, so the entity and the greenDAO
        // identity scope agree on the key.
        entity.setKey(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserInfos entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
