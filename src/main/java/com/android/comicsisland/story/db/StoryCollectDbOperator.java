/*
 * Static helpers that read and write three SQLite tables through a DatabaseOperator. STORY_COLLECT
 * holds collected stories keyed by BID, TABLE_STORY_CHAPTER holds chapter rows per book, and
 * STORY_URLS holds a reading position per file path. Reads build beans from cursors by column
 * name, parsing numeric columns from their string form, and writes go through ContentValues. Ids
 * placed inside SQL string literals have single quotes doubled first. Query methods catch and log
 * their own failures and return null, false or a list instead of throwing; the plain insert and
 * delete helpers have no catch of their own.
 */
package com.android.comicsisland.story.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DbSchema;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.PageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields and every member is static, so no state carries between calls; each call works
 * only on the DatabaseOperator passed in.
 */
public class StoryCollectDbOperator {
	
	/**
	 * Returns the first STORY_COLLECT row for bid as a StoryBean, or null when no row matches or
	 * the query fails. If a parse throws after the bean exists, the bean is still returned with
	 * only the fields set before the failure. READTIME is not read here, unlike
	 * getStoryCollectList.
	 */
	public static StoryBean getStoryCollect(DatabaseOperator db, String bid) {
		StoryBean bean = null;
		Cursor cursor = null;
		// quotes are doubled so the id can sit inside a SQL string literal
		String escapedBid = bid != null ? bid.replace("'", "''") : bid;
		// A null bid is concatenated as the text null, so the query then only matches a BID stored
		// as that four-letter string.
		String sql = "select * from STORY_COLLECT where BID = '" + escapedBid + "'";
		try {
			cursor = db.rawQuery(sql, null);
			// Only the first row is read, so duplicate BID rows beyond it are ignored.
			if (cursor.getCount()>0) {
				bean = new StoryBean();
				cursor.moveToFirst();
				bean.bid = cursor.getString(cursor.getColumnIndex("BID"));
				bean.bn = cursor.getString(cursor.getColumnIndex("BN"));
				bean.au = cursor.getString(cursor.getColumnIndex("AU"));
				bean.es = cursor.getString(cursor.getColumnIndex("ES"));
				// Numeric columns are read as strings and parsed, so "12" gives 12 while a null or
				// empty value throws NumberFormatException, which the catch below absorbs.
				bean.ws = Integer.parseInt(cursor.getString(cursor.getColumnIndex("WS")));
				bean.bs = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BS")));
				bean.fm = cursor.getString(cursor.getColumnIndex("FM"));
				bean.chid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("CHID")));
				bean.chn = cursor.getString(cursor.getColumnIndex("CHN"));
				bean.bt = cursor.getString(cursor.getColumnIndex("BT"));
				// Flags are stored as "1" or "0" by the insert and update helpers; any other text
				// reads as false, and a null value throws and ends the read.
				bean.isc = cursor.getString(cursor.getColumnIndex("ISC")).equals("1")?true:false;
				bean.isor = cursor.getString(cursor.getColumnIndex("ISOR")).equals("1")?true:false;
				bean.vlut = cursor.getString(cursor.getColumnIndex("VLUT"));
				bean.sm = cursor.getString(cursor.getColumnIndex("SM"));
				bean.bton = cursor.getString(cursor.getColumnIndex("BTON"));
				bean.lvct = Integer.parseInt(cursor.getString(cursor.getColumnIndex("LVCT")));
				bean.ivippay = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IVIPPAY")));
				bean.iamtpay = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IAMTPAY")));
				bean.uat = cursor.getString(cursor.getColumnIndex("UAT"));
				bean.ut = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UT")));
				bean.dpot = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DPOT")));
				bean.ibvo = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IBVO")));
				bean.dput = cursor.getString(cursor.getColumnIndex("DPUT"));
				bean.max_order_filename = cursor.getString(cursor.getColumnIndex("MAX_ORDER_FILENAME"));
				bean.read_vid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("READ_VID")));
				bean.read_vn = cursor.getString(cursor.getColumnIndex("READ_VN"));
				bean.read_oid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("READ_OID")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after a caught failure.
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}
	
	/**
	 * Writes a complete STORY_COLLECT row for the bean; a null bean writes nothing. Null strings
	 * are stored as "" so later reads get empty text instead of null, and no check for an existing
	 * BID row is made here.
	 */
	public static void insertStoryCollect(DatabaseOperator db, StoryBean bean) {
		if(bean != null){
			ContentValues cvs = new ContentValues();
			// BID is the only string column not defaulted, so a null bid is stored as null.
			cvs.put("BID", bean.bid);
			cvs.put("BN", bean.bn == null?"":bean.bn);
			cvs.put("AU", bean.au == null?"":bean.au);
			cvs.put("ES", bean.es == null?"":bean.es);
			cvs.put("WS", bean.ws);
			cvs.put("BS", bean.bs);
			cvs.put("FM", bean.fm == null?"":bean.fm);
			cvs.put("CHID", bean.chid);
			cvs.put("CHN", bean.chn == null?"":bean.chn);
			cvs.put("BT", bean.bt == null?"":bean.bt);
			// Booleans are stored as "1" or "0", the form the readers compare against with
			// equals("1").
			cvs.put("ISC", bean.isc?"1":"0");
			cvs.put("ISOR", bean.isor?"1":"0");
			cvs.put("VLUT", bean.vlut == null?"":bean.vlut);
			cvs.put("SM", bean.sm == null?"":bean.sm);
			cvs.put("BTON", bean.bton == null?"":bean.bton);
			cvs.put("LVCT", bean.lvct);
			cvs.put("IVIPPAY", bean.ivippay);
			cvs.put("IAMTPAY", bean.iamtpay);
			cvs.put("UAT", bean.uat == null?"":bean.uat);
			cvs.put("UT", bean.ut);
			cvs.put("DPOT", bean.dpot);
			cvs.put("IBVO", bean.ibvo);
			cvs.put("DPUT", bean.dput == null?"":bean.dput);
			cvs.put("MAX_ORDER_FILENAME", bean.max_order_filename == null?"":bean.max_order_filename);
			cvs.put("READ_VID", bean.read_vid);
			cvs.put("READ_VN", bean.read_vn == null?"":bean.read_vn);
			cvs.put("READ_OID", bean.read_oid);
			// READTIME is stamped with the current time; getStoryCollectList sorts on this column
			// in descending order.
			cvs.put("READTIME", DateUtils.format(System.currentTimeMillis()));
			db.insertRow("STORY_COLLECT", cvs);
		}
	}
	
	/**
	 * Builds the same columns as insertStoryCollect and hands them to updateCollectData, which
	 * writes only when a row for bean.bid already exists, so a story that was never inserted is
	 * silently left out.
	 */
	public static void updateStoryCollect(DatabaseOperator db, StoryBean bean) {
		if(bean != null) {
			ContentValues cvs = new ContentValues();
			cvs.put("BID", bean.bid);
			cvs.put("BN", bean.bn == null?"":bean.bn);
			cvs.put("AU", bean.au == null?"":bean.au);
			cvs.put("ES", bean.es == null?"":bean.es);
			cvs.put("WS", bean.ws);
			cvs.put("BS", bean.bs);
			cvs.put("FM", bean.fm == null?"":bean.fm);
			cvs.put("CHID", bean.chid);
			cvs.put("CHN", bean.chn == null?"":bean.chn);
			cvs.put("BT", bean.bt == null?"":bean.bt);
			cvs.put("ISC", bean.isc?"1":"0");
			cvs.put("ISOR", bean.isor?"1":"0");
			cvs.put("VLUT", bean.vlut == null?"":bean.vlut);
			cvs.put("SM", bean.sm == null?"":bean.sm);
			cvs.put("BTON", bean.bton == null?"":bean.bton);
			cvs.put("LVCT", bean.lvct);
			cvs.put("IVIPPAY", bean.ivippay);
			cvs.put("IAMTPAY", bean.iamtpay);
			cvs.put("UAT", bean.uat == null?"":bean.uat);
			cvs.put("UT", bean.ut);
			cvs.put("DPOT", bean.dpot);
			cvs.put("IBVO", bean.ibvo);
			cvs.put("DPUT", bean.dput == null?"":bean.dput);
			cvs.put("MAX_ORDER_FILENAME", bean.max_order_filename == null?"":bean.max_order_filename);
			cvs.put("READ_VID", bean.read_vid);
			cvs.put("READ_VN", bean.read_vn == null?"":bean.read_vn);
			cvs.put("READ_OID", bean.read_oid);
			// Refreshing READTIME on each update moves the story in the readtime-ordered list from
			// getStoryCollectList.
			cvs.put("READTIME", DateUtils.format(System.currentTimeMillis()));
			updateCollectData(db, bean.bid, cvs);
		}
	}
	
	/**
	 * True when at least one STORY_COLLECT row has this BID; any failure in the query gives false.
	 */
	public static boolean hasCollect(DatabaseOperator db, String bid) {
		boolean state = false;
		Cursor cursor = null;
		String escapedBid = bid != null ? bid.replace("'", "''") : bid;
		String selectSQL = "select * from STORY_COLLECT where BID = '" + escapedBid + "'";
		try {
			cursor = db.rawQuery(selectSQL, null);
			if (cursor.getCount() > 0) {
				state = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return state;
		
	}
	
	/**
	 * Returns every collected story ordered by READTIME newest first, or an empty list when the
	 * table is empty or the query fails. SQLite column names are case-insensitive, so readtime in
	 * the query matches READTIME.
	 */
	public static List<StoryBean> getStoryCollectList(DatabaseOperator db) {
		Cursor cursor = null;
		List<StoryBean> storyBeans = new ArrayList<StoryBean>();
		String selectSQL = "select * from STORY_COLLECT order by readtime desc";
		try {
			cursor = db.rawQuery(selectSQL, null);
			if (cursor.getCount() > 0) {
				StoryBean bean = null;
				// moveToNext starts from before the first row, so each row is visited once. If one
				// row fails to parse, the loop stops and the beans already added are still
				// returned.
				while (cursor.moveToNext()) {
				    bean = new StoryBean();
					bean.bid = cursor.getString(cursor.getColumnIndex("BID"));
					bean.bn = cursor.getString(cursor.getColumnIndex("BN"));
					bean.au = cursor.getString(cursor.getColumnIndex("AU"));
					bean.es = cursor.getString(cursor.getColumnIndex("ES"));
					bean.ws = Integer.parseInt(cursor.getString(cursor.getColumnIndex("WS")));
					bean.bs = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BS")));
					bean.fm = cursor.getString(cursor.getColumnIndex("FM"));
					bean.chid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("CHID")));
					bean.chn = cursor.getString(cursor.getColumnIndex("CHN"));
					bean.bt = cursor.getString(cursor.getColumnIndex("BT"));
					bean.isc = cursor.getString(cursor.getColumnIndex("ISC")).equals("1")?true:false;
					bean.isor = cursor.getString(cursor.getColumnIndex("ISOR")).equals("1")?true:false;
					bean.vlut = cursor.getString(cursor.getColumnIndex("VLUT"));
					bean.sm = cursor.getString(cursor.getColumnIndex("SM"));
					bean.bton = cursor.getString(cursor.getColumnIndex("BTON"));
					bean.lvct = Integer.parseInt(cursor.getString(cursor.getColumnIndex("LVCT")));
					bean.ivippay = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IVIPPAY")));
					bean.iamtpay = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IAMTPAY")));
					bean.uat = cursor.getString(cursor.getColumnIndex("UAT"));
					bean.ut = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UT")));
					bean.dpot = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DPOT")));
					bean.ibvo = Integer.parseInt(cursor.getString(cursor.getColumnIndex("IBVO")));
					bean.dput = cursor.getString(cursor.getColumnIndex("DPUT"));
					bean.max_order_filename = cursor.getString(cursor.getColumnIndex("MAX_ORDER_FILENAME"));
					bean.read_vid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("READ_VID")));
					bean.read_vn = cursor.getString(cursor.getColumnIndex("READ_VN"));
					bean.read_oid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("READ_OID")));
					// Only this reader fills readTime on the bean.
					bean.readTime = cursor.getString(cursor.getColumnIndex("READTIME"));
					storyBeans.add(bean);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return storyBeans;
	}
	
	/**
	 * Removes the collect row by bound argument, so no quote escaping is needed; chapter rows for
	 * the same book in TABLE_STORY_CHAPTER stay until deleteChaptersByBid is called.
	 */
	public static void deleteCollectData(DatabaseOperator db, String bid) {
		String whereClause = "BID=?";
		String[] values = new String[] {bid};
		db.delete("STORY_COLLECT", whereClause, values);
	}
	
	/**
	 * Updates the STORY_COLLECT row for bid with cvs only if one already exists; when none exists
	 * nothing is inserted. The same escaped id is used in the existence query and in the update's
	 * where clause.
	 */
	public static void updateCollectData(DatabaseOperator db, String bid, ContentValues cvs) {
		Cursor cursor = null;
		String escapedBid = bid != null ? bid.replace("'", "''") : bid;
		String sql = "select * from STORY_COLLECT where BID = '" + escapedBid + "'";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount()>0) {
				db.updateRow("STORY_COLLECT", cvs, "BID = '" + escapedBid + "'", null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Returns all chapter rows of a book sorted by vid ascending. bid, vid, oid, ws and isc are
	 * parsed as Integer and bs as Long, so a non-numeric value ends the loop and the rows read so
	 * far are returned.
	 */
	public static List<StoryPartBean> getStoryChaptersList(DatabaseOperator db, String bookId) {
		Cursor cursor = null;
		List<StoryPartBean> partLists = new ArrayList<StoryPartBean>();
		String escapedBookId = bookId != null ? bookId.replace("'", "''") : bookId;
		String selectSQL = "select * from TABLE_STORY_CHAPTER where bid = '" + escapedBookId + "'"
		+" order by vid asc";
		try {
			cursor = db.rawQuery(selectSQL, null);
			if (cursor.getCount() > 0) {
				StoryPartBean bean = null;
				while (cursor.moveToNext()) {
					bean = new StoryPartBean();
					bean.setBid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("bid"))));
				    bean.setVid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("vid"))));
				    bean.setVn(cursor.getString(cursor.getColumnIndex("vn")));
				    bean.setOid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("oid"))));
				    bean.setWs(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ws"))));
				    bean.setBs(Long.valueOf(cursor.getString(cursor.getColumnIndex("bs"))));
				    bean.setIsc(Integer.valueOf(cursor.getString(cursor.getColumnIndex("isc"))));
				    bean.setExt(cursor.getString(cursor.getColumnIndex("ext")));
				    bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				    bean.setUpdate_user(cursor.getString(cursor.getColumnIndex("update_user")));
				    bean.setCreation_user(cursor.getString(cursor.getColumnIndex("creation_user")));
				    bean.setBvt(cursor.getString(cursor.getColumnIndex("bvt")));
				    bean.setFn(cursor.getString(cursor.getColumnIndex("fn")));
				    bean.setDa(cursor.getString(cursor.getColumnIndex("da")));
				    bean.setIvippay(cursor.getString(cursor.getColumnIndex("ivippay")));
				    bean.setIamtpay(cursor.getString(cursor.getColumnIndex("iamtpay")));
					partLists.add(bean);
				}
			}
		} catch (Exception e) {
			LogUtils2.error("11", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return partLists;
	}
	
	/**
	 * Hands the whole list to DatabaseOperator.saveStoryParts along with the chapter table name.
	 */
	public static void insertStoryChapters(DatabaseOperator db, List<StoryPartBean> storyPartBeans) {
		db.saveStoryParts("TABLE_STORY_CHAPTER", storyPartBeans);
	}
	
	/**
	 * Removes every chapter row of the book.
	 */
	public static void deleteChaptersByBid(DatabaseOperator db, String bid) {
		String whereClause = "bid=?";
		db.delete("TABLE_STORY_CHAPTER", whereClause, new String[] {bid});
	}
	
	/**
	 * Deletes chapters whose vid lies in [start, start + limit); start 100 with limit 50 removes
	 * vid 100 through 149. start must be a decimal integer string, because Integer.valueOf throws
	 * on anything else before any delete runs.
	 */
	public static void deleteChaptersByBid(DatabaseOperator db, String bid,String start ,int limit) {
		String escapedBid = bid != null ? bid.replace("'", "''") : bid;
		String whereClause = " bid = '" + escapedBid + "'" + " and " + 
		"vid >=" + start + " and vid < " + Integer.toString(Integer.valueOf(start) + limit);
		db.delete("TABLE_STORY_CHAPTER", whereClause, null);
	}
	
	
	/**
	 * Returns chapters whose vid lies in [start, start + limit), sorted by vid and capped at limit
	 * rows. The window is on vid values, not row positions: start 0 with limit 20 selects vid 0
	 * through 19, and gaps in vid give fewer than 20 rows.
	 */
	public static List<StoryPartBean> getStoryChaptersList(DatabaseOperator db, String bookId, int start, int limit) {
		Cursor cursor = null;
		List<StoryPartBean> partBeans = new ArrayList<StoryPartBean>();
		// Despite its name, this is the exclusive upper bound of the vid range, not a row offset.
		String offset = Integer.toString(start + limit); 
		String selectSQL = "select * from TABLE_STORY_CHAPTER where bid = ? and " + 
		"vid >=" + start + " and vid < " + offset
		+" order by vid asc limit " + limit;
		try {
			// bookId is bound as a query argument, so it needs no quote escaping here.
			cursor = db.rawQuery(selectSQL, new String[] {bookId});
			// Logs the row count at error level on every call.
			Log.e("storydb", " getStoryChaptersList bookId = " + bookId + " size == " + cursor.getCount());
			if (cursor.getCount() > 0) {
				StoryPartBean bean = null;
				while (cursor.moveToNext()) {
					bean = new StoryPartBean();
					bean.setBid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("bid"))));
					bean.setVid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("vid"))));
					bean.setVn(cursor.getString(cursor.getColumnIndex("vn")));
					bean.setOid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("oid"))));
					bean.setWs(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ws"))));
					bean.setBs(Long.valueOf(cursor.getString(cursor.getColumnIndex("bs"))));
					bean.setIsc(Integer.valueOf(cursor.getString(cursor.getColumnIndex("isc"))));
					bean.setExt(cursor.getString(cursor.getColumnIndex("ext")));
					bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					bean.setUpdate_user(cursor.getString(cursor.getColumnIndex("update_user")));
					bean.setCreation_user(cursor.getString(cursor.getColumnIndex("creation_user")));
					bean.setBvt(cursor.getString(cursor.getColumnIndex("bvt")));
					bean.setFn(cursor.getString(cursor.getColumnIndex("fn")));
					bean.setDa(cursor.getString(cursor.getColumnIndex("da")));
					bean.setIvippay(cursor.getString(cursor.getColumnIndex("ivippay")));
					bean.setIamtpay(cursor.getString(cursor.getColumnIndex("iamtpay")));
					partBeans.add(bean);
				}
			}
		} catch (Exception e) {
			LogUtils2.error("11", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return partBeans;
	}
	
	/**
	 * Same window as the vid-based overload but applied to oid, still sorted by vid and with no
	 * limit clause; start 1 with limit 10 selects oid 1 through 10.
	 */
	public static List<StoryPartBean> getStoryChaptersListByOID(DatabaseOperator db, String bookId, int start, int limit) {
		Cursor cursor = null;
		List<StoryPartBean> partBeans = new ArrayList<StoryPartBean>();
		String offset = Integer.toString(start + limit); 
		String selectSQL = "select * from TABLE_STORY_CHAPTER where bid = ? and " + 
		"oid >=" + start + " and oid < " + offset
		+" order by vid asc";
		try {
			cursor = db.rawQuery(selectSQL, new String[] {bookId});
			Log.e("storydb", " ---getStoryChaptersListByOID bookId = " + bookId + " size == " + cursor.getCount());
			if (cursor.getCount() > 0) {
				StoryPartBean bean = null;
				while (cursor.moveToNext()) {
					bean = new StoryPartBean();
					bean.setBid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("bid"))));
					bean.setVid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("vid"))));
					bean.setVn(cursor.getString(cursor.getColumnIndex("vn")));
					bean.setOid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("oid"))));
					bean.setWs(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ws"))));
					bean.setBs(Long.valueOf(cursor.getString(cursor.getColumnIndex("bs"))));
					bean.setIsc(Integer.valueOf(cursor.getString(cursor.getColumnIndex("isc"))));
					bean.setExt(cursor.getString(cursor.getColumnIndex("ext")));
					bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					bean.setUpdate_user(cursor.getString(cursor.getColumnIndex("update_user")));
					bean.setCreation_user(cursor.getString(cursor.getColumnIndex("creation_user")));
					bean.setBvt(cursor.getString(cursor.getColumnIndex("bvt")));
					bean.setFn(cursor.getString(cursor.getColumnIndex("fn")));
					bean.setDa(cursor.getString(cursor.getColumnIndex("da")));
					bean.setIvippay(cursor.getString(cursor.getColumnIndex("ivippay")));
					bean.setIamtpay(cursor.getString(cursor.getColumnIndex("iamtpay")));
					partBeans.add(bean);
				}
			}
		} catch (Exception e) {
			LogUtils2.error("11", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return partBeans;
	}
	
	
	
    /**
     * Looks up the saved reading position for a file path; a null path becomes the literal text
     * null in the where clause.
     */
    public static BookUrl getBookUrlByFullPath(DatabaseOperator db, String fullPath) {
    	if (fullPath != null) {
    		fullPath = fullPath.replace("'", "''");
        }
        String where = "FULLPATH='" + fullPath+"'";
        return getBookUrlByWhere(db, where);
    }
    
    /**
     * Returns the first STORY_URLS row matching the where text as a BookUrl, or null when db is
     * null or closed, no row matches, or reading fails.
     */
    private static BookUrl getBookUrlByWhere(DatabaseOperator db, String where) {
        BookUrl ret = null;
        try {
            if (db == null || !db.isOpen()) {
                return ret;
            }
            Cursor cursor = db.queryRows("STORY_URLS", DbSchema.URL_COLUMNS, where, null, null, null, null);
            // After moveToFirst, isAfterLast is true only for an empty result, which leaves ret
            // null.
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
               
				ret = new BookUrl();
				// The BOOKID column fills the end field, the same pairing saveBookUrl uses when
				// writing.
				ret.end = cursor.getLong(cursor.getColumnIndex("BOOKID"));
				ret.url = cursor.getString(cursor.getColumnIndex("FULLPATH"));
				ret.lastReadDate = cursor.getString(cursor.getColumnIndex("LASTREADDATE"));
				ret.content = new PageContent();
				ret.content.chapterOffset = cursor.getLong(cursor.getColumnIndex("LASTREADPOS"));
				// The stored text is appended to a freshly created PageContent, so it becomes that
				// content's whole text.
				ret.content.appendSequence(cursor.getString(cursor.getColumnIndex("LASTREADCONTENT")));
				ret.content.percent = cursor.getFloat(cursor.getColumnIndex("READPERCENT"));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return ret;
    }
	
	/**
	 * Returns false when bookUrl is null or the database is closed; otherwise returns true after
	 * delegating to insertOrUpdateBoolUrl, even if that write fails inside its own catch.
	 * bookUrl.content and its text must be non-null because both are dereferenced.
	 */
	public static boolean saveBookUrl(DatabaseOperator db, BookUrl bookUrl) {
        boolean ret = false;
        if (bookUrl == null||!db.isOpen()) {
            ret = false;
        } else {
        	ContentValues values = new ContentValues();
        	values.put("FULLPATH", bookUrl.url);
			values.put("BOOKID", bookUrl.end);
			values.put("LASTREADDATE", bookUrl.lastReadDate);
			values.put("LASTREADPOS", bookUrl.content.chapterOffset);
			// The content text is stored through toString, the same column that getBookUrlByWhere
			// appends back into a new PageContent.
			values.put("LASTREADCONTENT", bookUrl.content.text.toString());
			values.put("READPERCENT", bookUrl.content.percent);
       
            insertOrUpdateBoolUrl(db, bookUrl.url, values);
            ret = true;
            
        }
        
        return ret;
    }
	
	/**
	 * Updates the STORY_URLS row whose FULLPATH equals bookID, or inserts cv as a new row when
	 * none exists. Callers pass the file path in bookID, and it is matched against FULLPATH, not
	 * the BOOKID column.
	 */
	public static void insertOrUpdateBoolUrl(DatabaseOperator db, String bookID, ContentValues cv) {
		Cursor cursor = null;
		String escapedPath = bookID != null ? bookID.replace("'", "''") : bookID;
		String sql = "select * from STORY_URLS where FULLPATH = '" + escapedPath + "'";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount()>0) {
				db.updateRow("STORY_URLS", cv, "FULLPATH = '" + escapedPath + "'", null);
			} else {
				db.insertRow("STORY_URLS", cv);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Deletes by the BOOKID column, which saveBookUrl fills from bookUrl.end, and returns whatever
	 * DatabaseOperator.delete reports.
	 */
	public static boolean deleteBookUrl(DatabaseOperator db, String bookID) {
        return db.delete("STORY_URLS", "BOOKID=?", new String[]{ bookID });
    }
	
	
}
