/*
 * Static lookups and writes over the app's local SQLite tables through DatabaseOperator: reading
 * history (MY_HISTORY), the collection (MY_COLLECTION), chapter download rows (BOOK_INFO) and
 * per-book auto-buy switches (AUTO_BUY_NEXT_V2). Each method opens its own cursor and closes it in
 * finally, so no cursor outlives a call. Exceptions caught here are printed and replaced by a
 * default result (-1, false, or the rows read so far), so callers cannot tell an error from an
 * empty answer. setAutoBuy writes OPENAUTO as 1 or 0, and isAutoBuyOpen treats only 1 as on.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.bean.DownloadBean;

import java.util.ArrayList;
import java.util.List;

public class BookDbQueries {

	/**
	 * Takes CID from the first row of the READTIME-descending query, so the newest reading wins;
	 * -1 when db is null, no row matches or the read throws.
	 */
	public static int getLastReadCid(DatabaseOperator db, String bkid)
    {
    	Cursor cursor = null;
    	int result=-1;
    	try {
	    	if(db != null){
	    		cursor = db.rawQuery("select * from MY_HISTORY where BIGMID = ? order by READTIME desc", new String[]{bkid});
	    		if(cursor.getCount()>0){
	    			cursor.moveToFirst();
	    			result = cursor.getInt(cursor.getColumnIndex("CID"));
	    		}
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    	} finally {
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	return result;
    }

    /**
     * True as soon as any MY_COLLECTION row matches; a null db or empty id answers false without
     * querying.
     */
    public static boolean isCollected(DatabaseOperator db, String bkid)
    {
    	Cursor cursor = null;
    	if(db == null || TextUtils.isEmpty(bkid)){
    		return false;
    	}
    	
    	boolean result = false;
    	try {
	    	cursor = db.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bkid});
			if(cursor.getCount()>0){
				result = true;
			}
    	}catch (Exception e){
    		e.printStackTrace();
    	} finally {
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	return result;
    }  
    
    /**
     * Returns chapter rows whose MID equals bigMid, skipping STATES 7, in ascending PARTNUM order;
     * null for a null db or empty id. If a row read throws, the catch returns the beans built so
     * far and finally still closes the cursor.
     */
    public static List<DownloadBean> getDownloadBeans(DatabaseOperator db, String bigMid)
    {
    	if(db == null || TextUtils.isEmpty(bigMid)){
			return null;
		}
    	List<DownloadBean> values = null;
    	Cursor cursor = db.rawQuery("select * from BOOK_INFO where MID = ? and STATES <> 7 order by PARTNUM asc", new String[]{bigMid});
    	values = new ArrayList<DownloadBean>(cursor.getCount());
    	try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				DownloadBean bean = new DownloadBean();
				bean.setBIGBOOKID(cursor.getString(cursor.getColumnIndex("BIGMID")));
				bean.setMID(cursor.getString(cursor.getColumnIndex("MID")));
				bean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				bean.setCID(cursor.getString(cursor.getColumnIndex("CID")));
				bean.setCSIZE(cursor.getString(cursor.getColumnIndex("CSIZE")));
				bean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
				bean.setSTATUS(cursor.getString(cursor.getColumnIndex("STATES")));
				bean.setPOS(cursor.getString(cursor.getColumnIndex("CURCSIZE")));
				bean.setPOSTXT(cursor.getString(cursor.getColumnIndex("CURCSIZETXT")));
				bean.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
				bean.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
				bean.setCNUM(cursor.getInt(cursor.getColumnIndex("PARTNUM")));
				// The integer columns become decimal strings on the bean, so a CURRPAGE of 12 is
				// stored as "12".
				bean.currpage=""+cursor.getInt(cursor.getColumnIndex("CURRPAGE"));
				bean.PAGESUM=""+cursor.getInt(cursor.getColumnIndex("TOTALPAGE"));
				values.add(bean);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			return values;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	return values;
    }
    
 // 查看此书是否打开了自动购买下一话的开关
	public static boolean isAutoBuyOpen(DatabaseOperator db, String bigbookid) {
		// A null db fails inside the try, so it yields false just like a missing row.
		Cursor cursor = null;
		boolean isopen = false;
		try {
			cursor = db.rawQuery(
					"select OPENAUTO from AUTO_BUY_NEXT_V2 where BIGBOOKID=?",
					new String[]{bigbookid});
			if (cursor.getCount() > 0) {
				// Starting before the first row, moveToNext visits every matching row; any row
				// with OPENAUTO 1 turns the answer on, and any other value counts as off.
				while (cursor.moveToNext()) {
					if (1 == cursor
							.getInt(cursor
									.getColumnIndex("OPENAUTO")))
						isopen = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isopen;
	}
	
	/**
	 * Upsert keyed by BIGBOOKID: with an existing row only OPENAUTO is rewritten and bookname is
	 * ignored; otherwise one row stores id, switch and name, so a second call for the same id
	 * updates instead of adding a row.
	 */
	public static void setAutoBuy(DatabaseOperator db, boolean isOpen, String bigbookid,
			String bookname) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from AUTO_BUY_NEXT_V2 where BIGBOOKID=?",
					new String[]{bigbookid});
			if (cursor.getCount() > 0) {
				// 更新是否自动购买下一话
				ContentValues cv = new ContentValues();
				cv.put("OPENAUTO",
						isOpen ? 1 : 0);
				db.updateRow("AUTO_BUY_NEXT_V2", cv,
						"BIGBOOKID = ?", new String[]{bigbookid});
			} else {
				// 添加新纪录
				ContentValues cv = new ContentValues();
				cv.put("BIGBOOKID",
						bigbookid);
				cv.put("OPENAUTO",
						isOpen ? 1 : 0);
				cv.put("BOOKNAME", bookname);
				db.insertRow("AUTO_BUY_NEXT_V2", cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * True whenever a row exists, whatever its OPENAUTO value, so a switched-off book still
	 * counts; the returns inside try still run finally.
	 */
	public static boolean hasAutoBuy(DatabaseOperator db, String bigbookid) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from AUTO_BUY_NEXT_V2 where BIGBOOKID=?",
					new String[]{bigbookid});
			if (cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * All rows, newest CREATEDATE first, with OPENAUTO as "1" or "0"; null for a null db, and the
	 * beans read so far if a row fails.
	 */
	public static List<AutoBuyBookBean> getAutoBuyList(DatabaseOperator db)
    {
    	if(db == null){
			return null;
		}
    	List<AutoBuyBookBean> values = null;
    	Cursor cursor = db.rawQuery("select * from AUTO_BUY_NEXT_V2 order by CREATEDATE desc", null);
    	values = new ArrayList<AutoBuyBookBean>(cursor.getCount());
    	try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				AutoBuyBookBean bean = new AutoBuyBookBean();
				bean.bigbookid = cursor.getString(cursor.getColumnIndex("BIGBOOKID"));
				bean.bookname = cursor.getString(cursor.getColumnIndex("BOOKNAME"));
				bean.OPENAUTO = "" + cursor.getInt(cursor.getColumnIndex("OPENAUTO"));
				values.add(bean);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			return values;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	return values;
    }
}
