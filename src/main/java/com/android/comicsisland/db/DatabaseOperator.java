/*
 * Wraps one shared SQLiteDatabase, opened through ComicsDatabaseHelper, behind a lazily created
 * singleton that the app uses to read and write comic chapters (BOOK_INFO, PAGE_INFO), novel
 * chapters (NOVEL_INFO), story parts, collections, comic metadata, adverts and click counts. Only
 * replaceRow(table, values), saveStoryParts, insertRow, insertOrThrow and execSQLQuietly call
 * open() themselves; every other method uses the database field directly, so open() must have run
 * first. Batch methods run their loop inside one transaction that commits only when no exception
 * escapes the loop, and per-row helpers they call may begin nested transactions on the same
 * handle. Most errors are printed and swallowed, so callers see failure only as false, 0 or null,
 * and a full disk shows a toast in open(), insertAll and the two upsert methods.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;

import com.android.comicsisland.bean.Comic_InfoBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseOperator {

	public static final String TAG="DatabaseOperator";
	
	/**
	 * Single shared instance; created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static DatabaseOperator instance = null;

	/**
	 * Used to build the database helper and to load the full-storage message for toasts; only the
	 * Context from the first getInstance call is kept unless setContext replaces it.
	 */
	public Context context=null;
	/**
	 * Handle shared by every method; null until open() succeeds and again after close().
	 */
	private SQLiteDatabase database = null;

	/**
	 * Kept so close() can release it together with the database; open() builds a fresh helper each
	 * time it reopens.
	 */
	private ComicsDatabaseHelper dbHelper = null;


	private DatabaseOperator() {

	}

	private DatabaseOperator(Context context) {
		this.context=context;

	}

	/**
	 * The context argument matters only when the instance is first created; later calls return the
	 * existing instance and ignore it.
	 */
	public static DatabaseOperator getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseOperator.class) {
				instance = new DatabaseOperator(context);
			}
		}
		return instance;
	}

	/**
	 * Reopens only when there is no handle or it was closed, so repeated calls are cheap. On
	 * failure the field stays as it was, which may be null, and nothing is rethrown.
	 */
	public void open() {
		try{
			if (database == null || !database.isOpen()) {

				dbHelper = new ComicsDatabaseHelper(context);
				database = dbHelper.getWritableDatabase();
				Log.v(TAG, "open Database success");
			}
		}catch(SQLiteFullException e){
			e.printStackTrace();
			ToastUtil.showLong(context, context.getString(R.string.full_rom));
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "open Database fail", e);
		}
	}

	/**
	 * Closes both the database and its helper and clears both fields, so the next open() starts
	 * from a new helper; does nothing if the database is not open.
	 */
	public void close() {
		if(database != null && database.isOpen()){
			database.close();
			database = null;
			dbHelper.close();
			dbHelper = null;
		}
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}
	/**
	 * Runs on the current handle without opening it and without catching, so SQL errors reach the
	 * caller.
	 */
	public void execSQL(String sql){
		database.execSQL(sql);
	}

	public boolean checkTable(String tableSql){
		return false;

	}

	/**
	 * The table name is concatenated into the SQL while the id is bound. Returns false for an
	 * empty id, for no matching VID row, or when the query throws; the cursor is closed on every
	 * path.
	 */
	public boolean existsByVid(String id,String table) {
		Cursor  cursor = null;
		if (!TextUtils.isEmpty(id)) {
			try {
				cursor = rawQuery("select * from "+table+" where VID = ?", new String[]{id});
				if (cursor.getCount() > 0) {
					return true;				
				} else{
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * 替换表的一行数据
	 * 
	 * @param table
	 * @param values
	 * @return long (返回  行id )
	 */
	public long replaceRow(String table, ContentValues values) {
		// Opens the database if needed, then runs a single replace (insert, or delete-and-insert
		// on a key conflict) inside its own transaction. rowID stays 0 if replace throws;
		// Android's replace itself returns -1 on error.
		open();
		long rowID = 0;
		try {
			database.beginTransaction();
			rowID = database.replace(table, "id", values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (SQLiteFullException e) {
				e.printStackTrace();

			}catch(Exception e){

			}
		}
		return rowID;
	}//end fun

	/**
	 * 批量替换小说章节数据
	 * 
	 * @param table
	 * @param values
	 * @return long (返回最后一行的行id )
	 */
	public long saveStoryParts(String table,List<StoryPartBean> values) {
		// Opens the database and replaces every part in one transaction, so either all rows commit
		// or none do when any Throwable escapes the loop. Null strings are stored as empty
		// strings. The returned id is that of the last row replaced, or 0 for an empty list or a
		// failure.
		open();
		long rowID = 0;
		try {
			database.beginTransaction();
			ContentValues storyPartValues = null;
			for(StoryPartBean storyPart : values){
				storyPartValues = new ContentValues();
				// bid is kept as text: the chapter queries bind it as text ("bid = ?") and the
				// column declares no type, so an integer would never match.
				storyPartValues.put("bid", String.valueOf(storyPart.getBid()));
				storyPartValues.put("vid", storyPart.getVid());
				storyPartValues.put("vn", storyPart.getVn()==null?"":storyPart.getVn());
				storyPartValues.put("oid", storyPart.getOid());
				storyPartValues.put("ws", storyPart.getWs());
				storyPartValues.put("bs", storyPart.getBs());
				storyPartValues.put("isc", storyPart.getIsc());
				storyPartValues.put("ext", storyPart.getExt()==null?"":storyPart.getExt());
				storyPartValues.put("status", storyPart.getStatus()==null?"":storyPart.getStatus());
				storyPartValues.put("update_user", storyPart.getUpdate_user()==null?"":storyPart.getUpdate_user());
				storyPartValues.put("creation_user", storyPart.getCreation_user()==null?"":storyPart.getCreation_user());
				storyPartValues.put("bvt", storyPart.getBvt()==null?"":storyPart.getBvt());
				storyPartValues.put("fn", storyPart.getFn()==null?"":storyPart.getFn());
				storyPartValues.put("da", storyPart.getDa()==null?"":storyPart.getDa());
				storyPartValues.put("ivippay", storyPart.getIvippay()==null?"":storyPart.getIvippay());
				storyPartValues.put("iamtpay", storyPart.getIamtpay()==null?"":storyPart.getIamtpay());
				rowID = database.replace(table, null, storyPartValues);
			}
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (SQLiteFullException e) {
				e.printStackTrace();

			}catch(Exception e){

			}
		}
		return rowID;
	}//end fun
	
	/**
	 * 插入一行数据
	 * 
	 * @param table
	 * @param values
	 * @return long (返回  行id )
	 */
	public long insertRow(String table, ContentValues values) {
		// Same flow as replaceRow(table, values) but with a plain insert, so a key conflict makes
		// insert fail and return -1 instead of replacing.
		open();
		long rowID = 0;
		try {
			database.beginTransaction();
			rowID = database.insert(table, "id", values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (SQLiteFullException e) {
				e.printStackTrace();

			}catch(Exception e){

			}
		}
		return rowID;
	}//end fun


	/**
	 * 插入一行数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return long (返回  行id )
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		// Direct pass-through with no open() call and no transaction.
		return database.insert(table, nullColumnHack, values);
	}//end fun

	/**
	 * 更新一行数据
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return int (返回  受影响的行数 )
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs){
		// Pass-through; returns the number of rows changed and lets exceptions reach the caller.
		return database.update(table, values, whereClause, whereArgs);
	}//end fun


	/**
	 * 替换表的一行数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return long (返回  行id )
	 */
	public long replaceRow(String table, String nullColumnHack,
			ContentValues values) {
		// Pass-through with no open() call, transaction or exception handling, unlike the
		// two-argument replaceRow.
		return database.replace(table, nullColumnHack, values);
	}//end fun

	/**
	 * Returns the entries whose bigbookid has no MY_COLLECTION row with a matching BIGMID, keeping
	 * the input order. Null or empty input, or an exception during the loop, yields null instead
	 * of a list. Example: inputs with bigbookid 10 and 20 where only 10 is collected give a list
	 * holding just the entry for 20.
	 */
	public List<SyncCollectionBean> getUncollectedSyncs(List<SyncCollectionBean> list){
		List<SyncCollectionBean> result=null;
		if(list!=null&&!list.isEmpty()){
			result=new ArrayList<SyncCollectionBean>();
			try {
				// The transaction wraps only reads here; the finally block ends it on both the
				// return and the exception path.
				database.beginTransaction();
				for(int i=0;i<list.size();i++){
					Cursor cursor = rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{String.valueOf(list.get(i).bigbookid)});
					if(cursor==null||cursor.getCount()<=0){
						result.add(list.get(i));
					}else{
						ContentValues cv =new ContentValues();
						cv.put("READTIME", list.get(i).lastreadtime);
						cv.put("CLICKPID",list.get(i).pageindex);
						cv.put("CID", list.get(i).partid);
					}
					if(cursor!=null){
						cursor.close();
					}
				}
				database.setTransactionSuccessful();
				return result;
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					database.endTransaction();
				} catch (SQLiteFullException e) {
					e.printStackTrace();
				}catch(Exception e){

				}
			}
		}

		return null;
	}

	/**
	 * Same filtering as getUncollectedSyncs for the newer bean type: keeps entries whose bigbookid
	 * is absent from MY_COLLECTION.BIGMID, and returns null for null or empty input or on an
	 * exception.
	 */
	public List<SyncNewCollectionBean> getUncollectedNewSyncs(List<SyncNewCollectionBean> list){
		List<SyncNewCollectionBean> result=null;
		if(list!=null&&!list.isEmpty()){
			result=new ArrayList<SyncNewCollectionBean>();
			try {
				database.beginTransaction();
				for(int i=0;i<list.size();i++){
					Cursor cursor = rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{String.valueOf(list.get(i).bigbookid)});
					if(cursor==null||cursor.getCount()<=0){
						result.add(list.get(i));
					}
					if(cursor!=null){
						cursor.close();
					}
				}
				database.setTransactionSuccessful();
				return result;
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					database.endTransaction();
				} catch (SQLiteFullException e) {
					e.printStackTrace();
				}catch(Exception e){

				}
			}
		}

		return null;
	}
	
	//批量插入
	public boolean insertAll(String table,List<ContentValues> list) {
		boolean result=false;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				database.insertOrThrow(table, null, list.get(i));
			}
			result=true;
			database.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (SQLiteFullException e) {
				e.printStackTrace();
				ToastUtil.showLong(context, context.getString(R.string.full_rom));
			}catch(Exception e){

			}
		}

		return result;
	}//end fun

	/**
	 * 插入一行数据,出错时返回0
	 * 
	 * @param table
	 * @param values
	 * @return long (返回  行id )
	 */
	public long insertOrThrow(String table, ContentValues values) {
		// Unlike the name suggests to callers, the exception is caught here: the method opens the
		// database, inserts one row, and returns its id, or 0 when the insert threw.
		open();
		long rowID = 0;
		try {
			rowID = database.insertOrThrow(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowID;
	}//end fun


	/**
	 * 执行一条SQL语句，不会返回任何数据
	 * 
	 * @param sql
	 */
	public void execSQLQuietly(String sql) {
		// Opens the database if needed and swallows any SQL error, unlike execSQL, which
		// propagates it.
		open();
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end fun

	/**
	 * 删除表的一行数据
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return boolean 是否删除 成功
	 */ 
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// True only if at least one row was removed; zero matches and exceptions both give false.
		boolean rs=false;
		try {
			int result=database.delete(table, whereClause, whereArgs);

			if(result>0){
				rs=true;

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}//end fun

	/**
	 * Each ContentValues must carry MID and CID; the matching BOOK_INFO and PAGE_INFO rows for
	 * every pair are removed in one transaction. delete() catches its own errors, so a failing row
	 * does not stop the loop or the commit.
	 */
	public void deleteBookAndPages(List<ContentValues> list){
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				String[] args = {list.get(i).getAsString("MID"), list.get(i).getAsString("CID")};
				delete("BOOK_INFO", "MID = ? and CID = ?", args);
				delete("PAGE_INFO", "MID = ? and CID = ?", args);
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes NOVEL_INFO rows matched by the MID, CID and PID of each entry, all in one
	 * transaction; errors from single deletes are absorbed inside delete().
	 */
	public void deleteNovels(List<ContentValues> list){
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				delete("NOVEL_INFO", "MID = ? and CID = ? and PID = ?", new String[]{list.get(i).getAsString("MID"), list.get(i).getAsString("CID"), list.get(i).getAsString("PID")});
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the table and sets its sqlite_sequence counter to 0, so an AUTOINCREMENT key starts
	 * again at 1; tables without such a counter just match no row in the update.
	 */
	public void clearTable(String table){
		try{
			String delSql="delete from "+table; //清空表
			String updateSql="update sqlite_sequence set seq=0 where name = '"+table+"'"; //重置自增序号
			database.execSQL(delSql);
			database.execSQL(updateSql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Checks only the first length entries of the list against BOOK_INFO rows for the given MID;
	 * length must not exceed list.size(). Returns true when all are present or length is 0.
	 * Example: parts 5, 6, 7 with length 3 and no row for CID 6 give false. An exception leaves
	 * the result as far as it got.
	 */
	public boolean checkPartsExist(List<PartInfoBean> list,String mid,int length){
		boolean result=true;
		Cursor cursor=null;
		try{
			database.beginTransaction();
			for(int i=0;i<length;i++){
				cursor=rawQuery("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{mid, String.valueOf(list.get(i).getPart_id())});
				if(cursor.getCount()<=0){
					result=false;
				}
				if(cursor!=null){
					cursor.close();
					cursor=null;
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cursor!=null){
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * For each MID/CID entry already in BOOK_INFO, STATES "1" becomes "3" and "2" becomes "5";
	 * other values and missing rows are left alone.
	 */
	public void updateBookStates(List<ContentValues> list){
		Cursor cursor = null;
		String mid,cid,states;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				mid = list.get(i).getAsString("MID");
				cid = list.get(i).getAsString("CID");
				cursor = rawQuery("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{mid, cid});
				// Called before the count check so the STATES read below has a current row when a
				// match exists.
				cursor.moveToFirst();
				if(cursor.getCount()>0){ //要更新的章节记录在本地,则自更新
					states = cursor.getString(cursor.getColumnIndex("STATES"));
					if(states.equals("1")){
						ContentValues cv = new ContentValues();
						cv.put("STATES", "3");
						// Each update runs as a nested transaction inside the one begun above, so
						// it commits with the outer transaction.
						updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
					}else if(states.equals("2")){
						ContentValues cv = new ContentValues();
						cv.put("STATES", "5");
						updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
					}
				}
				if(cursor!=null){
					cursor.close();
					cursor = null;
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * Inserts every entry into BOOK_INFO in one transaction. Row failures are caught inside
	 * insertOrThrow, which returns 0, so result turns false only when an exception escapes the
	 * loop itself.
	 */
	public boolean insertBookInfos(List<ContentValues> list){
		boolean result=true;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				insertOrThrow("BOOK_INFO", list.get(i));
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			result=false;
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same as insertBookInfos but for NOVEL_INFO rows.
	 */
	public boolean insertNovelInfos(List<ContentValues> list){
		boolean result=true;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				insertOrThrow("NOVEL_INFO", list.get(i));
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			result=false;
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * For each MID/CID entry: a missing row is inserted; an existing row with STATES "3" or "4" is
	 * set to "1", with "5" or "6" set to "2"; any other value is kept. Example: an entry whose row
	 * holds "6" ends with "2". Everything runs in one transaction, and result is false only when
	 * an exception escapes the loop.
	 */
	public boolean upsertBookInfos(List<ContentValues> list){
		boolean result=true;
		Cursor cursor=null;
		String mid,cid,states;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				mid = list.get(i).getAsString("MID");
				cid = list.get(i).getAsString("CID");
				cursor=rawQuery("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{mid, cid});
				if(cursor.getCount()<=0){
					insertOrThrow("BOOK_INFO", list.get(i));
				}else{
					cursor.moveToFirst();
					states = cursor.getString(cursor.getColumnIndex("STATES"));
					if(states.equals("3")||states.equals("4")){
						ContentValues cv = new ContentValues();
						cv.put("STATES", "1");
						updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
					}else if(states.equals("5")||states.equals("6")){
						ContentValues cv = new ContentValues();
						cv.put("STATES", "2");
						updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			result=false;
			e.printStackTrace();
		}finally{
			if(database!=null){
				try {
					database.endTransaction();
				} catch (SQLiteFullException e) {
					e.printStackTrace();
					ToastUtil.showLong(context, context.getString(R.string.full_rom));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Keyed by MID, CID and PID: a missing NOVEL_INFO row is inserted, an existing one with STATES
	 * "6" is set to "1", and other states are kept. Returns false only when an exception escapes
	 * the loop.
	 */
	public boolean upsertNovelInfos(List<ContentValues> list){
		boolean result=true;
		Cursor cursor=null;
		String mid,cid,pid,states;
		try{
			database.beginTransaction();
			for(int i=0;i<list.size();i++){
				mid = list.get(i).getAsString("MID");
				cid = list.get(i).getAsString("CID");
				pid = list.get(i).getAsString("PID");
				cursor=rawQuery("select * from NOVEL_INFO where MID = ? and CID = ? and PID = ?", new String[]{mid, cid, pid});
				if(cursor.getCount()<=0){
					insertOrThrow("NOVEL_INFO", list.get(i));
				}else{
					cursor.moveToFirst();
					states = cursor.getString(cursor.getColumnIndex("STATES"));
					if(states.equals("6")){
						ContentValues cv = new ContentValues();
						cv.put("STATES", "1");
						updateInTransaction("NOVEL_INFO", cv, "MID = ? and CID = ? and PID = ?", new String[]{mid, cid, pid});
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			result=false;
			e.printStackTrace();
		}finally{
			if(database!=null){
				try {
					database.endTransaction();
				} catch (SQLiteFullException e) {
					e.printStackTrace();
					ToastUtil.showLong(context, context.getString(R.string.full_rom));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Applies the same state mapping as upsertBookInfos to every BOOK_INFO row whose STATES is not
	 * 7: "3"/"4" become "1" and "5"/"6" become "2".
	 */
	public void restoreBookStates(){
		Cursor cursor = null;
		try{
			database.beginTransaction();
			cursor = rawQuery("select * from BOOK_INFO where STATES <>7", null);
			// The cursor is walked while rows are updated through nested transactions on the same
			// handle; the cursor is closed before the outer transaction ends.
			while(cursor.moveToNext()){
				String mid = cursor.getString(cursor.getColumnIndex("MID"));
				String cid = cursor.getString(cursor.getColumnIndex("CID"));
				String states = cursor.getString(cursor.getColumnIndex("STATES"));
				if(states.equals("3")||states.equals("4")){
					ContentValues cv = new ContentValues();
					cv.put("STATES", "1");
					updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
				}else if(states.equals("5")||states.equals("6")){
					ContentValues cv = new ContentValues();
					cv.put("STATES", "2");
					updateInTransaction("BOOK_INFO", cv, "MID = ? and CID = ?", new String[]{mid, cid});
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在事务中更新表的数据
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return boolean 是否更新 成功
	 */
	public boolean updateRow(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Alias kept so callers can use either name; the work is done by updateInTransaction.
		return updateInTransaction(table, values, whereClause, whereArgs);
	}

	/**
	 * Runs one update in its own transaction and returns true only when at least one row changed.
	 * When a caller already holds a transaction, this one nests inside it and commits with the
	 * outer one.
	 */
	public boolean updateInTransaction(String table, ContentValues values, String whereClause, String[] whereArgs) {
		boolean rs = false;
		try {
			database.beginTransaction();
			int result = database.update(table, values, whereClause, whereArgs);
			if(result > 0){
				rs=true;
			}
			database.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rs;
	}//end fun

	/**
	 * Each ContentValues must hold MID, which is used as the match key and is also written back
	 * with the other columns. Nothing happens for a null or empty list or an empty table name; all
	 * updates share one transaction.
	 */
	public void updateAllByMid(List<ContentValues> values,String table) {
		if (values!=null &&!values.isEmpty()&&!TextUtils.isEmpty(table)) {
			try {
				database.beginTransaction();
				for (int i = 0; i < values.size(); i++) {
					String[] whereArgs={values.get(i).getAsString("MID")};
					database.update(table, values.get(i), "MID=?", whereArgs);
				}
				database.setTransactionSuccessful();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					database.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}//end fun
		
	
	/**
	 * 更新多条数据
	 * @param tableName
	 * @param values
	 */
	public void updateStates(String tableName,List<ContentValues> values){
		// beginTransaction sits outside the try, so if it throws, endTransaction in the finally
		// block is never reached.
		database.beginTransaction();
		try{
			for(int i=0;i<values.size();i++){
				String mid=values.get(i).getAsString("MID");
				String cid=values.get(i).getAsString("CID");
				// getAsInteger returns null for a missing STATES, and unboxing it throws, which
				// aborts the loop and rolls back every earlier row in this batch.
				int states=values.get(i).getAsInteger("STATES");
				database.execSQL("update "+tableName+" set STATES = ? where MID = ? and CID = ?", new Object[]{states, mid, cid});
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 执行一条SQL语句，不会返回任何数据
	 * @param sql
	 * @param bindArgs
	 */
	public void execSQL(String sql,Object[] bindArgs){
		// Runs with bound arguments on the current handle; no open() call and no exception
		// handling.
		database.execSQL(sql, bindArgs);
	}//end fun

	/**
	 * Inserts one PAGE_INFO row per source page, with PID set to the 1-based position as text
	 * (index 0 gives "1") and the same PAGESTATES and PAGESUM on every row. Any failing insert
	 * leaves the loop, rolls back the whole batch, and returns false.
	 */
	public boolean insertPages(List<SourceReadBean> result,String mid,String cid,String pagestates,String pagesum){
		boolean isInsertPageSuccess=true;
		try{
			database.beginTransaction();
			for(int i=0;i<result.size();i++){
				String imgurl= result.get(i).imgurl;
				String pid=""+(i+1);
				Log.d("test", "PID ------------> " + pid);
				ContentValues cv = new ContentValues();
				cv.put("MID", mid);
				cv.put("CID", cid);
				cv.put("PID", pid);
				cv.put("PAGESTATES", pagestates);
				cv.put("PAGESUM", pagesum);
				cv.put("PAGEURL", imgurl);
				cv.put("REFERER", result.get(i).referer);
				cv.put("ISCOMPRESSED",result.get(i).isCompressedFile);
				database.insertOrThrow("PAGE_INFO", null, cv);

			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			isInsertPageSuccess=false;
			e.printStackTrace();
		}finally{
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isInsertPageSuccess;
	}


	/**
	 * 查询表中的一行或多行数据
	 * 
	 * @param table 表名字
	 * @param columns 查找的字段名称
	 * @param selection where 条件字符串
	 * @param selectionArgs  
	 * 如 "column=? and otherColumn=?", 则 selectionArgs Strings 是一个数组
	 * @param groupBy group by 字符串
	 * @param having having 字符串
	 * @param orderBy order by 字符串
	 * @param limit limit 字符串
	 * @return Cursor 对象
	 */
	public Cursor queryRows(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		// The caller owns the returned cursor and must close it.
		return database.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	/**
	 * 查询表中的一行或多行数据
	 * 
	 * @param table 表名字
	 * @param columns 查找的字段名称
	 * @param selection where 条件字符串
	 * @param selectionArgs  
	 * 如 "column=? and otherColumn=?", 则 selectionArgs Strings 是一个数组
	 * @param groupBy group by 字符串
	 * @param having having 字符串
	 * @param orderBy order by 字符串
	 * @return Cursor 对象
	 */
	public Cursor queryRows(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// Same as the eight-argument variant with no DISTINCT and no LIMIT.
		return database.query(false, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, null);

	}//end fun


	/**
	 * 采用原始SQL语句查询返回一个Cursor对象
	 * 
	 * @param sql 原始SQL语句字符串
	 * @param selectionArgs 如 "column=? and otherColumn=?", 则 selectionArgs Strings 是一个数组
	 * @return Cursor 对象，如果数据库未打开，则为null
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// Returns null instead of throwing when open() has not run or close() cleared the handle;
		// the caller closes the cursor.
		if(database!=null){
			return database.rawQuery(sql, selectionArgs);
		}else{
			return null;
		}
	}//end fun


	/**
	 * 根据条件计算表中的行的数量
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return int
	 */
	public int countRows(String table, String whereClause, String[] whereArgs) {

		Cursor cursor = null;

		try {
			// Counts by fetching every matching row and taking the cursor size; returns 0 when the
			// query throws.
			cursor = database.query(table, null, whereClause, whereArgs, null,
					null, null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}//end fun


	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**下载更新标识**/
	public DownloadBean getDownloadInfo(int mid){
		DownloadBean data = null;
		// mid is an int, so it is placed into the SQL as a number.
		String sql = "select * from BOOK_INFO where MID = "+mid;
		Cursor cursor = database.rawQuery(sql, null);
		// Only the first BOOK_INFO row for the MID is read; null is returned when there is none.
		if(cursor.moveToFirst()){
			data = new DownloadBean();
			String updateCid = cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID"));
			String processtype = cursor.getString(cursor.getColumnIndex("PROCESSTYPE"));
			String imgurl = cursor.getString(cursor.getColumnIndex("ICONURL"));
			data.setCUR_UPDATE_CID(updateCid);
			data.setPROCESSTYPE(processtype);
			data.setICON_RUL(imgurl);
		}
		return data;
	}

	/***获取STATES为7的章节**/
	public List<DownloadBean> getDownloadingChapters(int mid){
		// Selects the CID and CNAME of the BOOK_INFO rows for this MID whose STATES equals 7.
		String sql = "select "+"cid"+", "+"cname"+" from "+"BOOK_INFO"+" where "+"MID"+" = "+ mid +" and "+"STATES"+" = "+"7";
		Cursor cursor = database.rawQuery(sql, null);
		List<DownloadBean> result = new ArrayList<DownloadBean>();
		while(cursor.moveToNext()){
			DownloadBean downloadBean = new DownloadBean();
			downloadBean.setCID(cursor.getString(cursor.getColumnIndex("CID")));
			downloadBean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
			result.add(downloadBean);
		}
		cursor.close();
		return result;
	}
	/**插入新的本地的数据**/
	public void insertComic(Comic_InfoBean dataBean){
		// Keys are lower case; SQLite column names are case-insensitive, so they match the
		// upper-case names read in getComic.
		ContentValues cv = new ContentValues();
		cv.put("mid", dataBean.getMid());
		cv.put("brief", dataBean.getBrief());
		cv.put("author", dataBean.getAuthor());
		cv.put("subjectname", dataBean.getSubjectname());
		cv.put("keyword", dataBean.getKeyword());
		cv.put("updatedate", dataBean.getUpdatedate());
		database.insert("COMIC_INFO", null, cv);	
	}

	/**根据mid删除COMIC数据**/
	public void deleteComic(int mid){
		// Removes every COMIC_INFO row for the MID; exceptions reach the caller.
		String sql = "delete from COMIC_INFO where MID = "+mid;
		database.execSQL(sql);

	}
	/**根据mid更新COMIC数据**/
	public void updateComic(Comic_InfoBean dataBean){
		// Rewrites all six columns of the rows whose MID equals the bean's mid, including MID
		// itself.
		ContentValues values = new ContentValues();
		values.put("mid", dataBean.getMid());
		values.put("brief", dataBean.getBrief());
		values.put("author", dataBean.getAuthor());
		values.put("subjectname", dataBean.getSubjectname());
		values.put("keyword", dataBean.getKeyword());
		values.put("updatedate", dataBean.getUpdatedate());
		String[] args = {String.valueOf(dataBean.getMid())};
		database.update("COMIC_INFO", values, "MID=?", args);
	}
	/**根据mid获取Comic的数据**/
	public Comic_InfoBean getComic(int mid){
		// Returns null when no COMIC_INFO row has this MID; otherwise the first row is copied into
		// a new bean.
		Comic_InfoBean result = new Comic_InfoBean();
		String sql = "select * from COMIC_INFO where MID = "+mid;
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			result.setMid(cursor.getInt(cursor.getColumnIndex("MID")));
			result.setBrief(cursor.getString(cursor.getColumnIndex("BRIEF")));
			result.setAuthor(cursor.getString(cursor
					.getColumnIndex("AUTHOR")));
			result.setSubjectname(cursor
					.getString(cursor.getColumnIndex("SUBJECTNAME")));
			result.setKeyword(cursor
					.getString(cursor.getColumnIndex("KEYWORD")));
			result.setUpdatedate(cursor.getString(cursor
					.getColumnIndex("UPDATEDATE")));
			cursor.close();
		}else{
			result = null;
		}
		return result;
	}
	/**获取COMIC_INFO表的所有mid**/
	public List<Integer> getComicIds(){
		// Collects the MID of every COMIC_INFO row in the order the query returns them.
		List<Integer> result = new ArrayList<Integer>();
		String sql = "select "+"MID"+" from COMIC_INFO";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			Integer mid = cursor.getInt(cursor.getColumnIndex("MID"));
			result.add(mid);
		}
		cursor.close();
		return result;
	}
	/**存储广告**/
	public void saveAdverts(List<GetproadBean>list){
		// Syncs ADVERT_INFO with the given list: known ADIDs are updated, new ones are inserted
		// with ISDELETE 0 and a fixed DELETETIME, and stored ADIDs missing from the list get
		// ISONPAUSE 1. Every advert in the list gets ISONPAUSE 0, which resumes one paused
		// earlier. A null list changes nothing.
		Cursor cursor = null;
		if(list!=null){
			List<String> ids = new ArrayList<String>();
			try {
				// Loads the existing ADIDs first so each incoming advert can be routed to update
				// or insert.
				cursor = rawQuery("select * from ADVERT_INFO", null);
				while(cursor.moveToNext()){
					ids.add(cursor.getString(cursor.getColumnIndex("ADID")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("ADID", list.get(i).id);
				cv.put("TITLE", list.get(i).title);
				cv.put("CORNERMARK", list.get(i).cornermark);
				cv.put("IMAGEURL", list.get(i).imageurl);
				cv.put("TARGETMETHOD", list.get(i).targetmethod);
				cv.put("TARGETARGUMENT", list.get(i).targetargument);
				cv.put("STARTTIME", list.get(i).starttime);
				cv.put("ENDTIME", list.get(i).endtime);
				cv.put("ISONPAUSE", 0);
				cv.put("NAME", list.get(i).name);
				cv.put("DESCRIPTION", list.get(i).description);
				if(ids.contains(list.get(i).id)){
					String[] args = {list.get(i).id};
					try {
						database.update("ADVERT_INFO", cv, "ADID=?", args);
					} catch (Exception e) {
					}
				}else{
					cv.put("ISDELETE", 0);
					cv.put("DELETETIME", "2014-07-22 18:30");
					try {
						database.insert("ADVERT_INFO", null, cv);
					} catch (Exception e) {
					}
				}
			}
			// Second pass: an existing ADID is paused only when no entry in the new list has the
			// same id; each update error is ignored.
			for(int i =0;i<ids.size();i++){
				boolean show = false;
				for (int j = 0; j < list.size(); j++) {
					if(ids.get(i)==list.get(j).id||ids.get(i).equals(list.get(j).id)){
						show = true;
					}else{
						continue;
					}
				}
				if(!show){
					ContentValues cv = new ContentValues();
					cv.put("ISONPAUSE", 1);
					String[] args = {ids.get(i)};
					try {
						database.update("ADVERT_INFO", cv, "ADID=?", args);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	/**点击埋点**/
	public void recordClick(String targetid,String type){
		// Counts clicks per target and type. Stored counts are loaded into a map keyed by TARGETID
		// followed by TYPE; a known key has its count parsed, incremented and stored back as text,
		// and an unknown one is inserted with "1". Example: targetid "12", type "3" looks up key
		// "123"; a stored "4" becomes "5".
		Cursor cursor = null;
		Map<String,String> clicksMap = new HashMap<String,String>();
		try {
			cursor=rawQuery("SELECT * FROM CLICKS_INFO", null);
			while(cursor.moveToNext()){
				clicksMap.put(cursor.getString(cursor.getColumnIndex("TARGETID"))+cursor.getString(cursor.getColumnIndex("TYPE")), cursor.getString(cursor.getColumnIndex("CLICKS")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		try {
			if(clicksMap.containsKey(targetid+type)){
				ContentValues cv = new ContentValues();
				cv.put("TARGETID", targetid);
				cv.put("TYPE", type);
				int clicks =Integer.parseInt(clicksMap.get(targetid+type))+1;
				cv.put("CLICKS", String.valueOf(clicks));
				// The match uses TARGETID alone, so every row with that target id gets the new
				// TYPE and CLICKS values.
				database.update("CLICKS_INFO", cv, "TARGETID=?", new String[]{targetid});
				LogUtils2.log("点击统计", "数据库     已有  该id"+targetid+"的统计记录,数量+1,当前点击次数"+clicks);
			}else{
				ContentValues cv = new ContentValues();
				cv.put("TARGETID", targetid);
				cv.put("TYPE", type);
				cv.put("CLICKS", "1");
				database.insert("CLICKS_INFO", null, cv);
				LogUtils2.log("点击统计", "数据库  还没有  该id"+targetid+"的统计记录,新增该id到数据库,当前点击次数 1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**清除Clicks记录**/
	public void clearClicks(){
		// Uses clearTable, so the CLICKS_INFO row counter is also reset to 0.
		clearTable("CLICKS_INFO");
	}
	/**获取收藏列表id**/
	public List<String> getCollectionIds(){
		List<String> ids = new ArrayList<String>();
		// Only rows with FIRST = 1 are included, newest READTIME first; BIGMID is read as an int
		// and returned as text.
		Cursor c = database.rawQuery("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);
		while(c.moveToNext()){
			ids.add(c.getInt(c.getColumnIndex("BIGMID"))+"");
		}
		c.close();
		return ids;
	}
}//end class
