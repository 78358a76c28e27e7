/*
 * Process-wide holder for the database objects. The first getInstance opens the database named
 * after the app package through DevOpenHelper and keeps one DaoMaster and one session for later
 * callers.
 */
package com.android.comicsisland.rongcloud;

import android.content.Context;

public class DatabaseManager {
    private static DatabaseManager instance = null;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Only the first call's context is used, and later calls return the same manager whatever
     * context they pass.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null)
                    instance = new DatabaseManager(context);
            }
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                // 初始化数据库信息
                DaoMaster.OpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, context.getPackageName(),null);
                // getWritableDatabase runs onCreate or onUpgrade here, and with DevOpenHelper an
                // upgrade drops the user table.
                daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
            }
            daoSession = daoMaster.createSession();

        }
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    /**
     * Replaces only the master; the existing session stays tied to the old one.
     */
    public void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
