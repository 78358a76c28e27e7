/*
 * Reads and writes rows of the MY_COLLECTION table through a DatabaseOperator. Each row is one
 * source (MID) of a grouped book (BIGMID). insertCollection adds the first row when a book is
 * collected. saveOrUpdateCollection later moves the FIRST marker to whichever source is being
 * read, and adds a row for that source if it has none. The delete, update and lookup helpers key
 * on either MID or BIGMID; SQLite treats column names case-insensitively, so the lowercase and
 * uppercase spellings here address the same columns.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionDao {

	public static boolean deleteByMid(DatabaseOperator operator,String mid){
		// Removes the rows matching one source id; rows for other sources of the same book are
		// kept.
		return operator.delete("MY_COLLECTION", "MID=?", new String[] { mid });
	}

	public static boolean deleteByBigMid(DatabaseOperator operator,String bigmid){
		return operator.delete("MY_COLLECTION", "BIGMID=?", new String[] { bigmid });
	}

	public static long insertCollection(DatabaseOperator operator,BigBookBean bigBookBean , SourceBean sourceBean) {
		// Stays -1 when any argument is null or the insert throws, so callers can treat -1 as
		// nothing written.
		long id = -1;
		try{
			if(operator != null && bigBookBean != null && sourceBean != null){
				ContentValues values = new ContentValues();
				values.put("communitysectionid", bigBookBean.communitysectionid);
				values.put("UPDATAPARTNAME", sourceBean.updatemessage);
				values.put("bigmid", bigBookBean.bigbook_id);
				values.put("bigmname",bigBookBean.bigbook_name);
				values.put("lastselect", 0);
				values.put("mid", sourceBean.book_id);
				values.put("mname", bigBookBean.bigbook_name);
				values.put("superscript", bigBookBean.superscript);
				// No chapter has been read yet, so cid, cname and cnum hold 0 placeholders until
				// saveOrUpdateCollection fills in the chapter being read.
				values.put("cid", "0");
				values.put("cname", "0");
				values.put("cnum", 0);
				values.put("author", bigBookBean.bigbook_author);
				values.put("score", bigBookBean.gradescore);
				values.put("logourl", bigBookBean.coverurl);
				values.put("processtype", "0");
				values.put("readtime", CommonUtils.formatDate(new Date()));
				values.put("LASTUPTIME", sourceBean.updatedate);
				values.put("upflag", 0);
				values.put("cate", 1);
				values.put("pageurl", "null");
				// lastupcid takes the source's total chapter count, the same meaning
				// saveOrUpdateCollection gives it through the size of the chapter list.
				values.put("lastupcid", sourceBean.totalpart);
				values.put("first", 1);
				id = operator.insertRow("MY_COLLECTION", values);
			}
		}catch(Exception e){
			// 插入失败时返回 -1
		}
		return id;
	}

	public static void saveOrUpdateCollection(DatabaseOperator operator, BigBookBean bigbook, SourceBean source, PartInfoBean newPart, BookPartBean partBean) {
		Cursor cursor=null;
		Cursor c=null;
		try {
			// Nothing happens unless the book is already collected. A null bigbook, source,
			// newPart or partBean raises an exception here or further down; it is caught and
			// printed, and any updates already made stay in place.
			cursor = operator.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bigbook.bigbook_id});
			if (cursor.getCount() > 0) {
				ContentValues bigbookValues = new ContentValues();
				// FIRST is first cleared on every source row of the book and then set on the
				// current source, so only the current source's rows keep FIRST=1. Running the two
				// updates in the other order would clear the marker that was just set.
				bigbookValues.put("FIRST", 0);
				operator.updateRow("MY_COLLECTION", bigbookValues, "bigmid=?", new String[]{bigbook.bigbook_id});

				ContentValues values = new ContentValues();
				values.put("UPDATAPARTNAME", source.updatemessage);
				values.put("FIRST", 1);
				values.put("cname", newPart.getName());
				values.put("cid", newPart.getPart_id());
				values.put("cnum", newPart.getPartnumber());
				// lastupcid records how many chapters the source's part list holds; a list of 120
				// parts stores 120.
				values.put("lastupcid", partBean.bookPartList.size());
				values.put("readtime", CommonUtils.formatDate(new Date()));
				operator.updateRow("MY_COLLECTION", values, "mid=?", new String[]{source.book_id});

				// This check runs after the update. If the current source has no row yet, the
				// update matched nothing, so a full row is inserted for it with lastselect=1 and
				// first=1.
				c = operator.rawQuery("select * from MY_COLLECTION where MID = ?", new String[]{source.book_id});
				if (c.getCount() <= 0) {
					ContentValues cv = new ContentValues();
					cv.put("UPDATAPARTNAME", source.updatemessage);
					cv.put("bigmid", bigbook.bigbook_id);
					cv.put("bigmname", bigbook.bigbook_name);
					cv.put("mid", source.book_id);
					cv.put("lastselect", 1);
					cv.put("mname", bigbook.bigbook_name);
					cv.put("superscript", bigbook.superscript);
					cv.put("cid", newPart.getPart_id());
					cv.put("cname", newPart.getName());
					cv.put("cnum", newPart.getPartnumber());
					cv.put("author", bigbook.bigbook_author);
					cv.put("score", bigbook.gradescore);
					cv.put("logourl", bigbook.coverurl);
					cv.put("processtype", source.progresstype);
					cv.put("readtime", CommonUtils.formatDate(new Date()));
					cv.put("LASTUPTIME", source.updatedate);
					cv.put("upflag", 0);
					cv.put("cate", 1);
					cv.put("pageurl", "null");
					cv.put("lastupcid", partBean.bookPartList.size());
					cv.put("first", 1);
					operator.insertRow("MY_COLLECTION", cv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (c != null) {
				c.close();
			}
		}
	}

	public static boolean updateByBigMid(DatabaseOperator db,ContentValues values,String bigmid){
		return db.updateRow("MY_COLLECTION", values, "BIGMID=?", new String[]{bigmid});
	}

	public static boolean updateByMid(DatabaseOperator db,ContentValues values,String mid){
		return db.updateRow("MY_COLLECTION", values, "MID=?", new String[]{mid});
	}

	/**
	 * Returns false for an empty id, a null operator or a query failure, and true when at least
	 * one source row belongs to the book.
	 */
	public static boolean existsByBigMid(DatabaseOperator db,String bigmid){
		boolean flag = false;
		Cursor c = null;
		if(!TextUtils.isEmpty(bigmid)){
			if(db != null){
				try{
					c = db.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bigmid});
					if(c.getCount() > 0){
						flag = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(c != null){
						c.close();
					}
				}
			}
		}
		return flag;
	}

	public static List<String> getMidsByBigMid(DatabaseOperator db,String bigmid){
		List<String> midsList = new ArrayList<>();
		Cursor cursor = null;
		if(db != null && !TextUtils.isEmpty(bigmid)){
			try{
				cursor = db.rawQuery("select MID from MY_COLLECTION where BIGMID = ?", new String[]{bigmid});
				while(cursor.moveToNext()){
					// The result is an empty list, never null, when nothing matches or an input is
					// missing; duplicate MIDs are kept as stored.
					midsList.add(cursor.getString(cursor.getColumnIndex("MID")));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return midsList;
	}

}
