/*
 * Records which chapter the user last opened for each source of a book in the MY_HISTORY table.
 * saveHistory chooses between a fresh row and an update. It asks getLatestByBigMid whether the
 * book has any history and getPartValues whether this source has a row, then either calls
 * insertHistory or updates the source's row by MID. The read helpers return null instead of
 * throwing when nothing matches or the query fails.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.utils.CommonUtils;

import java.util.Date;

public class HistoryDao{

	public static long insertValues(DatabaseOperator operator,ContentValues values){
		return operator.insertRow("MY_HISTORY", values);
	}

	public static ContentValues getPartValues(DatabaseOperator operator,String partId){
		Cursor cursor = null;
		try{
			cursor = operator.rawQuery("select * from MY_HISTORY where MID = ?", new String[]{partId});
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				// The keys are lowercase names ('partVersion', 'sourceparturl', 'sizetype') filled
				// from the first row for this MID. Null is returned when no row exists or the
				// query throws.
				ContentValues partValues = new ContentValues();
				partValues.put("partVersion", cursor.getString(cursor.getColumnIndex("PARTVERSION")));
				partValues.put("sourceparturl", cursor.getString(cursor.getColumnIndex("SOURCEPARTURL")));
				partValues.put("sizetype", cursor.getString(cursor.getColumnIndex("SIZETYPE")));
				return partValues;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor !=  null){
				cursor.close();
			}
		}
		return null;
	}

	public static boolean updateByMid(DatabaseOperator operator,ContentValues values,String mid){
		return operator.updateRow("MY_HISTORY", values, "mid=?", new String[]{mid});
	}

	public static HistoryBean getLatestByBigMid(DatabaseOperator operator,String bigmid){
		HistoryBean historyBean = null;
		Cursor cursor = null;
		try{
			// Rows are ordered by the stored READTIME text and only the first row is read. That
			// row is the most recent only insofar as the text written by formatDate sorts in time
			// order.
			cursor = operator.rawQuery("select * from MY_HISTORY where BIGMID = ? order by READTIME desc", new String[]{bigmid});
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				historyBean = new HistoryBean();
				historyBean.MID = cursor.getInt(cursor.getColumnIndex("MID"));
				historyBean.CID = cursor.getInt(cursor.getColumnIndex("CID"));
				historyBean.CLICKPID = cursor.getInt(cursor.getColumnIndex("CLICKPID"));
				historyBean.CNAME = cursor.getString(cursor.getColumnIndex("CNAME"));
				historyBean.CNUM = cursor.getInt(cursor.getColumnIndex("CNUM"));
			}
		}catch(Exception e){
			e.printStackTrace();
			// A partly filled bean is discarded, so callers see either a complete result or null.
			historyBean = null;
		}finally{
			if(cursor !=  null){
				cursor.close();
			}
		}
		return historyBean;
	}

	/**
	 * 插入最后观看记录
	 * @param fromPos 点击分集位置
	 */

	public static long insertHistory(DatabaseOperator operator,BigBookBean bigBookBean , PartInfoBean partinfo,int fromPos){
		// Stays 0, meaning nothing was inserted, when the operator, the book, its source or the
		// chapter is null.
		long id = 0;
		if(operator != null && bigBookBean != null && partinfo != null && bigBookBean.source != null){
			ContentValues values = new ContentValues();
			values.put("viewtype", bigBookBean.source.viewtype);
			values.put("sourceparturl", partinfo.sourceparturl);
			values.put("sizetype", "");
			values.put("UPDATAPARTNAME", bigBookBean.source.updatemessage);
			values.put("bigmid", bigBookBean.bigbook_id);
			values.put("bigmname",bigBookBean.bigbook_name);
			values.put("mid", bigBookBean.source.book_id);
			values.put("mname", bigBookBean.bigbook_name);
			values.put("superscript", bigBookBean.superscript);
			values.put("cid", partinfo.getPart_id());
			values.put("cname", partinfo.getName());
			values.put("cnum", partinfo.getPartnumber());
			values.put("author", bigBookBean.bigbook_author);
			values.put("score", bigBookBean.gradescore);
			values.put("logourl", bigBookBean.coverurl);
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME", bigBookBean.source.updatedate);
			values.put("processtype", bigBookBean.source.progresstype);
			values.put("upflag", 0);
			values.put("pageurl", "nulll");
			values.put("lastupcid", "");
			// clickpid stores fromPos, the list position the chapter was opened from, which
			// getLatestByBigMid later returns as CLICKPID.
			values.put("clickpid", fromPos);
			id = insertValues(operator, values);
		}
		return id;
	}


	public static void saveHistory(DatabaseOperator operator,BigBookBean bigbook , PartInfoBean partInfo,int fromPos){
		// bigbook and bigbook.source must be non-null; nothing in this method checks for null.
		HistoryBean history = getLatestByBigMid(operator, bigbook.bigbook_id);//获得该作品最后一次阅读的数据
		// Inserts when the book has no history at all or the current source has none. For example,
		// if history exists for source A but the user now reads source B, getPartValues for B is
		// null and a new row is added.
		if(history == null || getPartValues(operator, bigbook.source.book_id) == null){
			// 无对作品词条或该来源的观看历史记录
			insertHistory(operator,bigbook,partInfo,fromPos);
		}else{
			// 有观看过作品的历史记录，跟新该来源的阅读纪录
			ContentValues values = new ContentValues();
			values.put("viewtype", bigbook.source.viewtype);
			values.put("sourceparturl", partInfo.getSourceparturl());
			values.put("cid", partInfo.getPart_id());
			values.put("cname", partInfo.getName());
			values.put("UPDATAPARTNAME", bigbook.source.updatemessage);
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("clickpid", fromPos);
			// Only the chapter, source URL, view type, update text, read time and click position
			// change; cnum and the book fields keep the values they were inserted with.
			operator.updateRow("MY_HISTORY", values, "mid=?", new String[]{bigbook.source.book_id});
		}
	}
}
