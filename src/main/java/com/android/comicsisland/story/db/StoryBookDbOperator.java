/*
 * Stores each user's per-book auto-buy switch in the STORY_AUTO_BUY_NEXT table, keyed by BOOKID
 * and USERID, with OPENAUTO held as 1 or 0. The static helpers share no state: each takes a
 * DatabaseOperator, runs its own query and closes its cursor in finally. updateAutoBuyState writes
 * by updating matching rows or inserting one, while isAutoBuy, hasAutoBuyState and
 * getAutoBuyBookList read the table back. The first three print exceptions, and the list reader
 * ignores them.
 */
package com.android.comicsisland.story.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.db.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

public class StoryBookDbOperator {
    public static boolean isAutoBuy(DatabaseOperator db, String bookId,String userName){
        Cursor cursor = null;
        boolean isAutoBuy = false;
        try {
            // String.valueOf turns a null id or user into the text "null", so the query then
            // matches that literal. Any matching row with OPENAUTO 1 makes the result true, and an
            // error gives false.
            cursor = db.rawQuery("select OPENAUTO from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
                    new String[]{String.valueOf(bookId), String.valueOf(userName)});
            if(cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    if(1==cursor.getInt(cursor.getColumnIndex("OPENAUTO"))){
                        isAutoBuy = true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return isAutoBuy;
    }

    /**
     * 更新数据
     * @param isAutoBuy
     * @param bookId
     */
    public static void updateAutoBuyState(DatabaseOperator db, boolean isAutoBuy, String bookId,String bookName,String userName) {
        Cursor cursor = null;
        try {
            // An empty user or book makes the call do nothing, so a row is written only when both
            // keys are present.
            if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(bookId)){
                return;
            }
            cursor = db.rawQuery("select * from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
                    new String[]{bookId, userName});
            // Matching rows only get OPENAUTO changed; BOOKNAME and USERID are written only when a
            // new row is inserted.
            if(cursor.getCount()>0){        //有记录的时候直接更新
                ContentValues cv = new ContentValues();
                cv.put("OPENAUTO", isAutoBuy ? 1 : 0);
                db.updateRow("STORY_AUTO_BUY_NEXT", cv, "BOOKID = ? and USERID = ?", new String[]{bookId, userName});
            }else{      //没有记录插入一条数据
                ContentValues cv = new ContentValues();
                cv.put("BOOKID", bookId);
                cv.put("OPENAUTO", isAutoBuy ? 1 : 0);
                cv.put("BOOKNAME", bookName);
                cv.put("USERID", userName);
                db.insertRow("STORY_AUTO_BUY_NEXT", cv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }

    }

    /**
     * 判断数据库中有没有此书的记录
     * @param bookId
     */
    public static boolean hasAutoBuyState(DatabaseOperator db,String bookId,String userName){
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
                    new String[]{String.valueOf(bookId), String.valueOf(userName)});
            // True only if at least one row matches; a query error returns false, the same as a
            // missing row.
            if(cursor.getCount()>0){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return false;
    }

    /**获取自动购买书列表*/
    public static List<AutoBuyBookBean> getAutoBuyBookList(DatabaseOperator db, String userName){
        List<AutoBuyBookBean> userList = null;
        if (db != null) {
            // Rows come newest first by CREATEDATE, and OPENAUTO is turned into its decimal text,
            // e.g. "1". A null db returns null, and an exception while reading keeps the items
            // already added.
            Cursor cursor = db.rawQuery("select * from STORY_AUTO_BUY_NEXT where USERID = ? order by CREATEDATE desc",
                    new String[]{String.valueOf(userName)});
            userList = new ArrayList<>(cursor.getCount());
            try {
                cursor.moveToFirst();
                for (int j = 0; j < cursor.getCount(); j++) {
                    AutoBuyBookBean item = new AutoBuyBookBean();
                    item.bigbookid = cursor.getString(cursor.getColumnIndex("BOOKID"));
                    item.bookname = cursor.getString(cursor.getColumnIndex("BOOKNAME"));
                    item.OPENAUTO = cursor.getInt(cursor
                            .getColumnIndex("OPENAUTO")) + "";
                    userList.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return userList;
    }
}
