/*
 * Runs a per-chapter download queue kept in the BOOK_INFO and PAGE_INFO tables, with states stored
 * as the string codes below. Entry points store or reload chapters, ask first on a mobile
 * connection, and pass each one to addDownloadTask. addDownloadTask drops a chapter already keyed
 * by mid+cid in urlTasks and otherwise submits a UrlTask to a single-thread executor. UrlTask
 * fetches and stores the page list for a waiting chapter, then calls downloadBook, which downloads
 * each pending page, updates both tables and notifies the listener. Pause and delete calls share
 * currentMid, currentCid and stopFlag with that loop to stop the running chapter between pages,
 * and resetExecutor discards queued tasks.
 */
package com.android.comicsisland.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.advert.R;
import com.peltario.txtreaderlib.util.NetStateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

	/**
	 * Some SQL here splices these codes in unquoted, e.g. "STATES <>7", and pauseAll writes
	 * "STATES = 1" literally, so they must stay numeric text.
	 */
	public static final String STATE_WAITING = "1";
	public static final String STATE_LOADING = "2";
	public static final String STATE_PAUSED = "3";
	public static final String STATE_ERROR = "4";  // 获取read源错误
	public static final String STATE_STOPPED = "5";
	public static final String STATE_FAILED = "6";
	public static final String STATE_FINISHED = "7";

	public static String filePath;
	public static String cachePath;
	/**
	 * These name the chapter the worker thread is on; pause and delete methods compare against
	 * them to decide whether to raise stopFlag.
	 */
	public String currentMid;
	public String currentCid;
	
	/**
	 * Read by downloadBook before each page and cleared by the loop that acts on it, so a flag
	 * raised while no chapter is looping stops the next chapter that starts downloading pages.
	 */
	private boolean stopFlag = false;
	private static DownloadManager2 instance = null;
	public com.android.comicsisland.listener.DownloadListener2 listener = null;
	/**
	 * One worker thread, so chapters run one after another in submission order; resetExecutor
	 * replaces it.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * A key stays here from submission until UrlTask.run ends, or until pauseBook or resetExecutor
	 * removes it; while present, the same chapter cannot be submitted again.
	 */
	private DelimitedIdSet urlTasks = new DelimitedIdSet();
	public DatabaseOperator database = null;
	public Context context;
	private Handler handler;
	
	/**
	 * The first context passed in is kept for the life of the instance; later calls return the
	 * existing instance and ignore their argument.
	 */
	public static DownloadManager2 getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadManager2.class) {
				instance = new DownloadManager2(context);
			}
		}
		return instance;
	}

	/**
	 * The argument must implement DownloadListener2 or the cast throws ClassCastException; only
	 * one listener is held, so each call replaces the previous one.
	 */
	public void setListener(Object obj) {
		this.listener = (com.android.comicsisland.listener.DownloadListener2) obj;
	}

	/**
	 * Clears whatever listener is set; the argument is not compared with it.
	 */
	public void clearListener(Object obj) {
		this.listener = null;
	}

	public void setFilePath(String str) {
		filePath = getStoragePath() + str;
	}

	public void setStopFlag(boolean flag){
		this.stopFlag = flag;
	}

	private DownloadManager2(Context context) {
		this.context = context;
		this.database = DatabaseOperator.getInstance(context);
		this.database.open();
		// The no-argument Handler binds to the looper of the thread that first calls getInstance;
		// showCompleteToast posts its toasts through it.
		handler = new Handler();
	}

	public String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}


	/**
	 * 先判断网络情况，再决定是否下载
	 */
	public void startAllDownloads() {
		try {
			// With prompting on, only a network type other than "notavailable" and "wifi" asks the
			// user; with no network the chapters are still queued.
			if(NetworkUtils.shouldPromptOnMobile(context)){
				if(AppConstants.networkType.equals("notavailable")){
					queueUnfinishedBooks();
				}else if(AppConstants.networkType.equals("wifi")){
					queueUnfinishedBooks();
				}else{
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(context.getString(R.string.app_name));
						builder
								.setMessage(context.getString(com.comics.hotoon.oversea.R.string.down_notinwifi));
						builder.setPositiveButton(context.getString(com.comics.hotoon.oversea.R.string.continue_go),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										queueUnfinishedBooks();
										dialog.cancel();
									}
								});
						builder.setNegativeButton(context.getString(com.comics.hotoon.oversea.R.string.continue_not),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.getWindow().setType(
								2003);
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				queueUnfinishedBooks();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError error) {
		}
	}

	public void queueUnfinishedBooks() {
		Cursor cursor = null;
		try {
			this.database.open();
			// restoreBookStates runs first; then every row not in state 7 goes to addDownloadTask
			// in cursor order, paused and failed ones included, and UrlTask.run skips those that
			// are neither waiting nor loading.
			this.database.restoreBookStates();
			String sql = "select * from BOOK_INFO where STATES <>" + STATE_FINISHED;
			cursor = this.database.rawQuery(sql,(String[]) null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// returns at once.
			cursor.moveToFirst();
			while (true) {
				if (cursor.isAfterLast()) {
					// This return still runs the finally block, which closes the cursor.
					return;
				}
				addDownloadTask(cursor.getString(cursor
						.getColumnIndex("MID")), cursor.getString(cursor
						.getColumnIndex("CID")),cursor.getString(cursor
								.getColumnIndex("PARTVERSION")), cursor.getString(cursor
								.getColumnIndex("SOURCEPARTURL")));
				cursor.moveToNext();
			}
		} catch (Exception e) {
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	public void downloadWithPrompt(final List<ContentValues> infos, final Context context) {

		// 不可联网
		if (!NetStateUtils.isConnected(context)) {
			ToastUtil.showLongRes(context, com.comics.hotoon.oversea.R.string.net_error);
			return;
		}

		if(NetworkUtils.shouldPromptOnMobile(context)){
			boolean flag = NetStateUtils.isWifi(context);

			// 连接WiFi当不需要提示
			if (flag) {
				queueDownloads(infos);
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle(context.getString(R.string.app_name));
			builder
					.setMessage(context.getString(com.comics.hotoon.oversea.R.string.down_notinwifi));
			// Not cancelable, so the dialog ends only through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(com.comics.hotoon.oversea.R.string.continue_go),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							queueDownloads(infos);
							dialog.cancel();
						}
					});
			builder.setNegativeButton(context.getString(com.comics.hotoon.oversea.R.string.continue_not),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Declining passes infos to updateBookStates instead of
							// queueDownloads, so no task is submitted.
							dialog.cancel();
							database.updateBookStates(infos);
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			try {
				// A failure to show is ignored, which leaves nothing queued.
				alertDialog.show();
			} catch (Throwable ignored) {

			}
		}else{
			queueDownloads(infos);
		}
	}

	public void queueDownloads(final List<ContentValues> infos) {
		this.database.open();
		// 插入
		Boolean upsertBookInfos = this.database.upsertBookInfos(infos);
		// If upsertBookInfos returns false, no entry of infos is queued. The loop reads the
		// lowercase keys partversion and sourceparturl, unlike MID and CID.
		if (!upsertBookInfos) {
			return;
		}

		for (int i = 0; i < infos.size(); i++) {
			addDownloadTask(infos.get(i).getAsString("MID"), infos.get(i).getAsString("CID"),
					infos.get(i).getAsString("partversion"),infos.get(i).getAsString("sourceparturl"));
		}
	}

	public void addDownloadTask(String mid, String cid, String partVersion, String sourceUrl) {
		
		UrlTask urlTask = new UrlTask(mid, cid, partVersion, sourceUrl);
		// 如果url任务中，指定章节没有此url任务
		if (!this.urlTasks.contains(mid + cid,"url")) {
			LogUtils2.log("SingleUrl", "不存在该任务，添加");
			this.urlTasks.add(mid + cid,"url");
			this.executor.execute(urlTask);
		} else {
			LogUtils2.log("SingleUrl", "已存在该任务");
		}

	}
	
	public void removeBooks(final List<ContentValues> infos) {
		for (int i = 0; i < infos.size(); i++) {
			// The stop flag is raised if any entry matches the running chapter; queued tasks stay
			// in urlTasks and in the executor.
			if(!TextUtils.isEmpty(currentMid) && !TextUtils.isEmpty(currentCid)){
				if(currentMid.equals(infos.get(i).getAsString("MID"))&& currentCid.equals(infos.get(i).getAsString("CID"))){
					this.stopFlag = true;
				}
			}
		}
		
		this.database.updateBookStates(infos);
	}
	/**
	 * stopFlag is set only if this chapter is the one running. Waiting chapters become paused (3)
	 * and loading ones stopped (5).
	 */
	public void pauseBook(String mid,String cid) {
			if (mid != null && mid.equals(currentMid) && cid != null && cid.equals(currentCid)) {
				this.stopFlag = true;
			}
			// 删除记录
			this.urlTasks.remove(mid + cid,"url");
			String sql = "select * from BOOK_INFO where MID = ? and CID = ?";
			Cursor cursor = this.database.rawQuery(sql, new String[] { mid, cid });
		try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); ++i) {
			     String states = cursor.getString(cursor.getColumnIndex("STATES"));
				 if(states.equals(STATE_WAITING)){
					ContentValues cv = new ContentValues();
					cv.put("STATES", STATE_PAUSED);
					// Each iteration updates every row for mid and cid, not just the row under the
					// cursor.
					this.database.updateRow("BOOK_INFO", cv, "MID = ? and CID = ?", new String[] { mid, cid });
				  }else if (states.equals(STATE_LOADING)){
					ContentValues cv = new ContentValues();
					cv.put("STATES", STATE_STOPPED);
					this.database.updateRow("BOOK_INFO", cv, "MID = ? and CID = ?", new String[] { mid, cid });
				  }
				  cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void pauseAll(){
			// Only waiting rows become paused in the database; the running chapter is stopped
			// through stopFlag, and resetExecutor discards every queued task.
			this.stopFlag = true;
			// 停止等待的
			ContentValues cv = new ContentValues();
			cv.put("STATES", STATE_PAUSED);
		    this.database.updateRow("BOOK_INFO", cv, "STATES = 1", null);
			resetExecutor();
	}
	
	public void resetExecutor() {
		LogUtils2.log("test", "清空下载列队,重置线程池");
		try {
			if (this.executor.isShutdown()) {
			} else {
				// shutdownNow interrupts the running task and drops queued ones; urlTasks is
				// emptied to match so those chapters can be queued again. An executor that is
				// already shut down is left as it is.
				this.executor.shutdownNow();
				this.urlTasks.clear();
				this.executor = Executors.newSingleThreadExecutor();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteBooks(final List<String> infos) {
		for (int i = 0; i < infos.size(); i++) {
			// 删除缓存文件
			String mid = infos.get(i);
			// Rows and the mid directory are removed on the calling thread; stopFlag is not
			// raised, so the running task only receives the interrupt from resetExecutor.
			this.database.delete("BOOK_INFO", "MID = ?", new String[] { mid });
			this.database.delete("PAGE_INFO", "MID = ?", new String[] { mid });
			String downLoadPath = PrefsUtils.getString(context, "DownloadPath", "path","");
			File file = new File(downLoadPath + "/" + mid + "/");
			PrefsUtils.deleteFile(file);//同步删除文件下面的文件夹
		}
		resetExecutor();
	}

	public void deleteBook(final String mid) {
		this.database.delete("BOOK_INFO", "MID = ?", new String[] { mid });
		this.database.delete("PAGE_INFO", "MID = ?", new String[] { mid });
		String downLoadPath = PrefsUtils.getString(context, "DownloadPath", "path","");
		// Unlike deleteBooks, the directory is removed on a new thread and neither the executor
		// nor stopFlag is touched, so a running task for this mid keeps going.
		final File file = new File(downLoadPath + "/" + mid + "/");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PrefsUtils.deleteFile(file);//同步删除文件夹
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
	
	public void deleteChapterFiles(final List<ContentValues> infos) {
		for (int i = 0; i < infos.size(); i++) {
			// 如果删除的是当前章节
			if(!TextUtils.isEmpty(currentMid) && !TextUtils.isEmpty(currentCid)){
				if(currentMid.equals(infos.get(i).getAsString("MID"))&& currentCid.equals(infos.get(i).getAsString("CID"))){
					this.stopFlag = true;
				}
			 }
		}
		// Rows go first on the calling thread; each mid/cid directory is then removed on a
		// background thread, which reads the DownloadPath preference again for every entry.
		this.database.deleteBookAndPages(infos);
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {// 删除缓存文件
					for(int i = 0;i<infos.size();i++){
					    String downLoadPath = PrefsUtils.getString(context, "DownloadPath", "path","");
					    PrefsUtils.deleteFile(new File(downLoadPath + "/" + infos.get(i).getAsString("MID") + "/"+infos.get(i).getAsString("CID") + "/"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void deleteChapter(final String mid, final String cid) {
		// Same as deleteChapterFiles for one chapter, without raising stopFlag.
		this.database.delete("BOOK_INFO", "MID = ? and CID = ?",
				new String[] { mid, cid });
		this.database.delete("PAGE_INFO", "MID = ? and CID = ?",
				new String[] { mid, cid });
		String downLoadPath = PrefsUtils.getString(context, "DownloadPath", "path","");
		final File file = new File(downLoadPath + "/" + mid + "/" + cid + "/");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {// 删除缓存文件
					PrefsUtils.deleteFile(file);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}


	/**
	 * Runs on the executor thread and turns one BOOK_INFO row into downloaded pages; its finally
	 * block removes the urlTasks key on every exit.
	 */
	class UrlTask implements Runnable {
		private String mid = null;
		private String cid = null;
		private String partVersion = null;
		private String sourceUrl = null;

		UrlTask(String mid, String cid,String partVersion,String sourceUrl) {
			this.mid = mid;
			this.cid = cid;
			this.partVersion = partVersion;
			this.sourceUrl = sourceUrl;
		}

		@Override
		public void run() {
			Cursor cursor = null;
			// The chapter counts as running while its page list is fetched, so pauseBook stops it.
			currentMid = mid;
			currentCid = cid;
			try {
				database.open();
				String sql = "select * from BOOK_INFO where MID = ? and CID = ?";
				cursor = database.rawQuery(sql, new String[] { mid, cid });
				cursor.moveToFirst();
				// A row deleted after queuing ends the task here with no state change.
				if (cursor.getCount() <= 0) {
					return;
				}

				// 计算状态处于等待状态时，则需要先联网，获取网址列表
				if (cursor.getString(cursor.getColumnIndex("STATES")).equals(STATE_WAITING)) {
					String rinfo = DownloadHelper.fetchChapterContent(context, mid,cid,partVersion,sourceUrl,cursor.getString(cursor.getColumnIndex("BUYTYPE"))
							,cursor.getString(cursor.getColumnIndex("MONTHTYPE")),cursor.getString(cursor.getColumnIndex("PRICE")));

					// A null or one-character reply counts as a fetch error, state 4.
					if(rinfo == null||rinfo.length()<=1){
						updateBookState(mid, cid, STATE_ERROR, 0, 0);
						return;
					}

					String rescode = CommonUtils.getJsonString(rinfo, "code");
					// Only a code of "200" with a non-empty info is parsed; every other reply ends
					// in state 4.
					if("200".equals(rescode)) {
						String readinfo = CommonUtils.getJsonString(rinfo, "info");
						if(!TextUtils.isEmpty(readinfo)){
							ComicReadBean comicReadBean = JsonUtils2.parseObject(readinfo, ComicReadBean.class);
							if (comicReadBean == null
									|| comicReadBean.pages == null
									|| comicReadBean.pages.isEmpty()) {
								updateBookState(mid, cid, STATE_ERROR, 0, 0);
							} else {// info有值
								if (comicReadBean != null
										&& comicReadBean.pages != null
										&& !comicReadBean.pages.isEmpty()) {// read有值

									List<SourceReadBean> pages = comicReadBean.pages;

									for (int i = 0, len = pages.size(); i < len; i++) {
										// Each page takes the chapter's encryptiontype as its
										// isCompressedFile value before it is inserted.
										pages.get(i).isCompressedFile = comicReadBean.encryptiontype;
									}
									if (pages == null || pages.isEmpty()) {// 数据为空
										updateBookState(mid, cid, STATE_ERROR, 0, 0);
									} else {
										// 插入页面数据
										Boolean insertPages = database.insertPages(pages, mid, cid, STATE_LOADING,"" + pages.size());
										if (insertPages) {// 设置loading状态
											ContentValues cv = new ContentValues();
											cv.put("STATES", STATE_LOADING);
											// TOTALPAGE and CURRPAGE are reset to the new count
											// and 0, so progress starts over.
											cv.put("TOTALPAGE", pages.size());
											cv.put("CURRPAGE", 0);
											database.updateRow("BOOK_INFO", cv, "MID = ? and CID = ?", new String[] { mid, cid });
										} else {
											updateBookState(mid, cid, STATE_ERROR, 0, 0);
											return;
										}
										downloadBook(mid, cid);
									}

								} else {
									updateBookState(mid, cid, STATE_ERROR, 0,	0);
								}

							}
						}else{
							updateBookState(mid, cid, STATE_ERROR, 0,0);
						}
					} else {
						updateBookState(mid, cid, STATE_ERROR, 0, 0);
					}
					// 计算状态处于下载当中
				} else if (cursor.getString(cursor
						.getColumnIndex("STATES")).equals(STATE_LOADING)) {
					downloadBook(mid, cid);
				} else {
					LogUtils2.log("test", "UrlTask,CID : " + cid + "暂停，urlTask 不请求网路");
				}
			}catch(Exception e){
				e.printStackTrace();
				try{
					updateBookState(mid, cid, STATE_ERROR, 0, 0);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}catch(OutOfMemoryError m){
				try{
					updateBookState(mid, cid, STATE_ERROR, 0, 0);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}finally {
				LogUtils2.log("test", "UrlTask,删除记录：url" + mid + cid);
				if (cursor != null) {
					cursor.close();
				}
				// 删除记录
				urlTasks.remove(mid + cid, "url");
			}
		}
	}

	/**
	 * 逐页下载章节，更新数据库状态并通知监听器，全部完成时显示toast
	 */
	private void downloadBook(String bid, String cid) {
		currentMid = bid;
		currentCid = cid;
		try {
			// The list is empty when the row is not loading or every page is finished, and the
			// else branch then handles the chapter.
			List<ContentValues> infos = loadPendingPages(bid, cid);
			if (infos.size() > 0) {// 加载不完整数据

				// Pages finished in an earlier run are counted so progress resumes; e.g. 20 pages
				// with 8 done gives 12 entries in infos and successCount starting at 8.
				int finishedCount = database.countRows("PAGE_INFO","PAGESTATES = " + STATE_FINISHED + " and MID = ? and CID = ?", new String[] { bid, cid });
				// The total comes from the first pending page, so every page row of the chapter is
				// expected to carry the same sumPage.
				int totalSize = infos.get(0).getAsInteger("sumPage");// read总数
				int successCount = finishedCount;
				int failed = 0;
				boolean finished = false;
				int status = 2;// 未开始下载既处于loading状态
				String readState = STATE_LOADING;

				for (int i = 0, len = infos.size(); i < len; i++) {

					// Checked only before each page, so a stop takes effect after the current
					// page. The flag is cleared, and the listener gets status 3 with the count so
					// far.
					if (stopFlag) {//暂停或停止
						stopFlag = false;
						if (listener != null) {
							listener.onStateChanged(3, bid, cid, totalSize,successCount);
						}
						return;
					}

					boolean downloaded = downloadPage(bid, cid, infos.get(i).getAsString("pid"), successCount, infos, i);

					if (downloaded) {
						successCount++;
					} else {
						failed++;
					}

					// 标记当前chapter状态
					finished = totalSize == successCount + failed;
					if (finished) {// read数等同
						// Failed (6) only if no page succeeded in this run or an earlier one; a
						// single success makes the chapter finished (7) even with failed pages.
						if (failed >= totalSize) {
							status = 1;
							readState = STATE_FAILED;
						} else {
							status = 0;
							readState = STATE_FINISHED;
							Cursor cursor = null;
							boolean allComplete = false;
							try {
								String sql = "select * from BOOK_INFO where  MID = ? and CID = ?";
								cursor = this.database.rawQuery(sql, new String[] { bid, cid });
								cursor.moveToFirst();
								String bigName = cursor.getString(cursor.getColumnIndex("BIGMNAME"));
								String cName = cursor.getString(cursor.getColumnIndex("CNAME"));
								int allFinishedCount = database.countRows("BOOK_INFO","STATES = " + STATE_FINISHED, null);
								int allCount = database.countRows("BOOK_INFO",	null, null);
								// allFinishedCount is read before this row is set to 7, hence the
								// +1: with 5 rows and 4 already finished, this chapter completes
								// the list.
								if (allCount == allFinishedCount + 1) {
									allComplete = true;
								}
								showCompleteToast(bigName, cName, allComplete);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						}
					}

					// 更新数据库
					ContentValues cv = new ContentValues();
					// STATES is written only once the chapter is decided; page progress is stored
					// by downloadPage.
					if (status != 2) {// 完成或失败时写入状态
						cv.put("STATES", readState);
					}

					database.updateRow("BOOK_INFO", cv, "MID = ? and CID = ?", new String[] { bid, cid });// 更新数据库状态

					if (listener != null) {
						// The status sent is 2 while pages remain, 0 when finished and 1 when
						// failed, with the running success count.
						listener.onStateChanged(status, bid, cid, totalSize,successCount);
					}
				}
			} else {
				// With no pending pages the chapter is marked finished, with CURCSIZE set to 100
				// and CURCSIZETXT copied from CSIZE.
				String sql = "update BOOK_INFO SET STATES=?,CURCSIZE=100,CURCSIZETXT=CSIZE where MID= ? and CID=?";
				Cursor ff = database.rawQuery(sql, new String[] {STATE_FINISHED, bid, cid });
				if (ff.getCount() > 0) {
					if (listener != null) {
						listener.onStateChanged(0, bid, cid, ff.getInt(ff.getColumnIndex("TOTALPAGE")), ff.getInt(ff.getColumnIndex("CURRPAGE")));
					}
				}
				ff.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the chapter is marked failed (6) with its stored page counts, if its
			// row still exists.
			Cursor stateCursor = database.rawQuery("select * from BOOK_INFO where MID=? and CID=? ",new String[] { bid, cid });
			if (stateCursor.getCount() > 0 && stateCursor.moveToFirst()) {
				updateBookState(bid, cid, STATE_FAILED,stateCursor.getInt(stateCursor.getColumnIndex("TOTALPAGE")),stateCursor.getInt(stateCursor.getColumnIndex("CURRPAGE")));
			}
			stateCursor.close();
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * 更新数据库状态, PAGE_INFO,BOOK_INFO，
	 * 
	 * @param mid
	 * @param cid
	 * @param pid
	 */
	private boolean downloadPage(String mid, String cid, String pid, int successCount, List<ContentValues> infos, int i) {
		// Only a saved page sets its row to 7 and CURRPAGE to successCount + 1, so CURRPAGE counts
		// successes, not attempts; a failed page keeps its state and is listed again by the next
		// loadPendingPages.
		String pageUrl = infos.get(i).getAsString("pageUrl");
		String referer = infos.get(i).getAsString("referer");
		boolean download = DownloadHelper.downloadComicPage(context, mid, cid,  pid, pageUrl,referer,PrefsUtils.getString(context, "DownloadPath", "path",""));

		if (download) {
			// 1.标记page为完成状态
			ContentValues cv = new ContentValues();
			cv.put("PAGESTATES", STATE_FINISHED);
			this.database.updateRow("PAGE_INFO", cv, "MID = ? and CID = ? and PID = ?", new String[] { mid, cid, pid });

			ContentValues cv1 = new ContentValues();
			cv1.put("CURRPAGE", successCount + 1);
			this.database.updateRow("BOOK_INFO", cv1, "MID = ? and CID = ?", new String[] { mid, cid });
			return true;
		} else {// 1. download faild
			return false;
		}
	}

	/**
	 * 获取chapter总页数，网址，未下载pid，isCompressed
	 * 
	 * @param bid
	 * @param cid
	 */
	private List<ContentValues> loadPendingPages(String bid, String cid) {
		Cursor curCursor = null;
		Cursor c = null;
		List<ContentValues> infos = new ArrayList<ContentValues>();
		try {
			String str = "select * from BOOK_INFO where STATES =" + STATE_LOADING + " and MID = ? and CID = ?";
			c = this.database.rawQuery(str, new String[] { bid, cid });
			// Pages are listed only while the chapter row is loading. Errors, a non-numeric
			// PAGESUM among them, are printed and return the list as built so far.
			if (c.getCount() > 0) {
				String sql = "select * from PAGE_INFO where PAGESTATES <>? and MID=? and CID=? ";
				curCursor = this.database.rawQuery(sql, new String[] { STATE_FINISHED, bid, cid });
				while (curCursor.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("sumPage", Integer.parseInt(curCursor.getString(curCursor.getColumnIndex("PAGESUM"))));
					values.put("pageUrl", curCursor.getString(curCursor.getColumnIndex("PAGEURL")));
					values.put("pid", curCursor.getString(curCursor.getColumnIndex("PID")));
					values.put("referer", curCursor.getString(curCursor.getColumnIndex("REFERER")));
					values.put("isCompressed", curCursor.getString(curCursor.getColumnIndex("ISCOMPRESSED")));
					infos.add(values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (curCursor != null) {
				curCursor.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return infos;
	}

	/**
	 * 百分百下载完整时的提示
	 * 
	 * @param bigName
	 * @param cName
	 * @param allComplete
	 */
	private void showCompleteToast(final String bigName,final String cName,final boolean allComplete) {
		SharedPreferences prefs = context.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
		// With the showDowntoast preference on, which is the default, each finished chapter gets
		// its own toast; with it off, a toast appears only when allComplete is true.
		if (prefs.getBoolean("showDowntoast", true)) {
			// This runs on the worker thread, so the toast is posted to handler.
			handler.post(new Runnable() {
					    @Override
						public void run() {
							Toast.makeText(context,context.getString(com.comics.hotoon.oversea.R.string.down_complate_toast, bigName, cName), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			if(allComplete){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,context.getString(com.comics.hotoon.oversea.R.string.down_all_complate), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * 更新BOOK状态
	 */
	private void updateBookState(String bookMid,String bookCid,
			String state, int totalPage, int currPage) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("STATES", state);
			this.database.updateRow("BOOK_INFO", cv, "MID = ?"
					+ " and CID = ?", new String[] { bookMid, bookCid });
			
			if (this.listener != null) {
				// The listener status is 0 only for state 7 and 1 for every other state, e.g.
				// error 4 and failed 6 both report 1.
				this.listener.onStateChanged(STATE_FINISHED.equals(state) ? 0 : 1, bookMid, bookCid, totalPage, currPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
