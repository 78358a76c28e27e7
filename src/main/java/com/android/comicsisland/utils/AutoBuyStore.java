/*
 * Stores a per-book on/off flag for automatically buying the next chapter in the AUTO_BUY_NEXT
 * table, keyed by BIGBOOKID, with OPENAUTO holding 1 or 0. The read method seeds a row with
 * OPENAUTO 0 when none exists. The write method only updates, so a book's flag can be saved only
 * after it has been read once.
 */
package com.android.comicsisland.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.db.DatabaseOperator;

public class AutoBuyStore{
    public DatabaseOperator database;
	public AutoBuyStore(DatabaseOperator db) {
		this.database = db;
	}
	//查询自动购买下一章是否打开
	public boolean isAutoBuyOpen(String bigBookId){
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select OPENAUTO from AUTO_BUY_NEXT where BIGBOOKID=?", new String[]{bigBookId});
    
            if (cursor.getCount() > 0) {
                // If several rows match, any one holding 1 makes the result true.
                while (cursor.moveToNext()) {
                    int auto = cursor.getInt(cursor.getColumnIndex("OPENAUTO"));
                    if (1 == auto) {
                        result = true;
                    }
                }
            }else{
                // The first lookup for a book inserts its default off row, which is the row
                // setAutoBuyOpen later updates.
                ContentValues cv = new ContentValues();
                cv.put("BIGBOOKID", bigBookId);
            	cv.put("OPENAUTO", 0);
            	database.insertRow("AUTO_BUY_NEXT", cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return result;
	}
	
	//保存自动购买下一章信息
	public void setAutoBuyOpen(boolean isOpen,String bigBookId){
	    try {
	        ContentValues cv = new ContentValues();
	        if(isOpen){
	        	cv.put("OPENAUTO", 1);
	        }else{
	        	cv.put("OPENAUTO", 0);
	        }
			// With no matching row nothing changes, because this method never inserts one.
			database.updateRow("AUTO_BUY_NEXT", cv, "BIGBOOKID = ?", new String[]{bigBookId});
        } catch (Exception e) {
            e.printStackTrace();
        } 
	}
}
