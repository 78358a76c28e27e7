/*
 * Keeps the list of game APK download records in memory, mirrors it to a database through
 * dbManager, and starts, resumes, stops and removes their downloads. The constructor passes a
 * StateConverter for the state type to the database layer, reads the saved records, and parses a
 * JSON list from the "idandurl" game file as a fallback source of download URLs. Each download
 * started here gets a DownloadCallback that wraps the caller's callback. On every event it copies
 * the state into the bean, writes the bean back, forwards the event to the caller and, for
 * progress, sends a "gamecenter_apk_download" broadcast.
 */
package com.android.comicsisland.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	/**
	 * In-memory records; never null once the constructor has run, so the accessors below can use
	 * it directly.
	 */
	private List<GameCenterListBean> beans;

	private com.b.a.b_2 dbManager;

	private Context context;

	/**
	 * Passed to httpDownloader.e before each download is started; changing it affects only later
	 * downloads.
	 */
	private int threadCount = 3;

	/**
	 * Fallback id/URL entries read in the constructor; getDownloadUrl consults it only when a bean
	 * has no URL of its own.
	 */
	private List<GameCenterListBean> cachedUrls;
	
	public DownloadManager(Context contexts) {	
		com.b.a.c.b.f.a(com.b.a.e.b_2.b_3.class, new StateConverter());
		this.context = contexts;
		dbManager = com.b.a.b_2
				.a(this.context);
		try {
			beans = dbManager.b(com.b.a.c.c.f
					.a(GameCenterListBean.class));
		} catch (com.b.a.d.b_2 e) {
			com.b.a.g.d_2.b(e.getMessage(), e);
		}
		// A failed read leaves beans null, so an empty list is used instead.
		if (this.beans == null) {
			this.beans = new ArrayList<GameCenterListBean>();
		}
		if (this.cachedUrls == null) {
			this.cachedUrls = new ArrayList<GameCenterListBean>();
		}
		// A null result means there is no file; if parsing throws, cachedUrls stays the empty list
		// set above.
		String idAndUrl = AppUtils.readGameFile("idandurl");
		if (idAndUrl != null) {
			try {
				Type listType = new TypeToken<ArrayList<GameCenterListBean>>() {
				}.getType();
				Gson gson = new Gson();
				cachedUrls = gson.fromJson(idAndUrl, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null both when the id has no stored bean and when the query throws; addDownload
	 * treats either as "create a new record".
	 */
	public GameCenterListBean loadBean(String id) {
		GameCenterListBean po = null;
		try {
			po = dbManager.b(GameCenterListBean.class, id);
		} catch (com.b.a.d.b_2 e) {
			e.printStackTrace();
		}
		return po;
	}

	public int getCount() {
		return this.beans.size();
	}

	/**
	 * Indexes the in-memory list, so an out-of-range location throws IndexOutOfBoundsException.
	 */
	public GameCenterListBean getBean(int location) {
		return this.beans.get(location);
	}

	/**
	 * Linear scan that returns the first record with this id, or null for an empty id or no match.
	 */
	public GameCenterListBean findById(String id) {
		if (beans != null && !TextUtils.isEmpty(id)) {
			for (int i = 0; i < beans.size(); i++) {
				if (beans.get(i).getId().equals(id)){
					return beans.get(i);
				}
			}
		}
		return null;
	}

	public GameCenterListBean addDownload(String id, String apkurl,
			String name, String packagename, String imageurl, String savePath,
			boolean autoResume, boolean autoRename,
			com.b.a.e.a.d_2<File> callback)  {
		// An id that already has a stored bean is returned as it is, and no new download is
		// started for it.
		GameCenterListBean downloadBean = loadBean(id);
		if (downloadBean == null) {
			downloadBean = new GameCenterListBean();
			try {
				GameCenterListBean.Downloadurls downloadurls = new GameCenterListBean.Downloadurls();
				downloadurls.setAndroid(apkurl);
				downloadBean.setId(id);
				downloadBean.setDownloadurls(downloadurls);
				downloadBean.setAutoResume(true);
				downloadBean.setAutoRename(false);
				downloadBean.setPackagename(packagename);
				downloadBean.setName(name);
				downloadBean.setImageurl(imageurl);
				downloadBean.setFileSavePath(savePath);
				downloadBean.setState(com.b.a.e.b_2.b_3.LOADING);
				com.b.a.c_2 httpDownloader = new com.b.a.c_2();
				
				httpDownloader.e(threadCount);
				com.b.a.e.b_2<File> handler = httpDownloader.a(
						downloadurls.getAndroid(), savePath,
						true, false, new DownloadCallback(downloadBean,
								callback));
				downloadBean.setHandler(handler);
				downloadBean.setState(handler.a());
				// The record is added to the list and written with dbManager.d only after the
				// handler is created; if the block throws, the caller still gets the bean but it
				// is neither listed nor stored.
				beans.add(downloadBean);
				dbManager.d(downloadBean);
			} catch (com.b.a.d.b_2 e) {
				e.printStackTrace();
			}
		}
		return downloadBean;
	}

	public void resumeDownload(GameCenterListBean downloadBean,
			com.b.a.e.a.d_2<File> callback) throws com.b.a.d.b_2 {
		// A null URL means none could be found; the user gets a toast and nothing is started or
		// saved.
		String url = getDownloadUrl(downloadBean);
		if (url == null) {
			ToastUtil.showShort(context, "下载地址获取失败，请重新启动程序");
		} else {
			com.b.a.c_2 httpDownloader = new com.b.a.c_2();
			    httpDownloader.e(threadCount);
			com.b.a.e.b_2<File> handler = httpDownloader.a(
					url, downloadBean.getFileSavePath(),
					true, false, new DownloadCallback(
							downloadBean, callback));
			downloadBean.setHandler(handler);
			// If handler.a() is null, the bean is marked WAITING so that it never has a null
			// state.
			if (handler.a() != null) {
				downloadBean.setState(handler.a());
			} else {
				downloadBean.setState(com.b.a.e.b_2.b_3.WAITING);
			}
			dbManager.a(downloadBean);
			com.b.a.g.d_2.a("resumeDownload="
					+ downloadBean.getState());
			// Progress and length are long values cast to int for the broadcast, so values above
			// Integer.MAX_VALUE are not carried intact.
			sendProgressBroadcast(downloadBean.id, (int) downloadBean.getProgress(), (int) downloadBean.getFileLength());
		}
	}
	
	/**
	 * The bean's own URL has priority, then a blank id gives null, then cachedUrls is searched.
	 * Later matches overwrite earlier ones, and a matching entry without a URL returns null at
	 * once. An id found nowhere returns "" rather than null, for example id "7" with no bean URL
	 * and no cache entry for "7".
	 */
	public String getDownloadUrl(GameCenterListBean downloadBean){
		String id = downloadBean.getId();
		String url = "";
		if (downloadBean.getDownloadurls() != null && downloadBean.getDownloadurls().getAndroid() != null){
			url = downloadBean.getDownloadurls().getAndroid();
		} else if ("".equals(id) || id == null) {
			url = null;
		} else {
			if (cachedUrls == null) {
				url = null;
			} else {
				for (int i = 0; i < cachedUrls.size(); i++) {
					if (id.equals(cachedUrls.get(i).getId())) {
						if (cachedUrls.get(i).getDownloadurls() != null&&cachedUrls.get(i).getDownloadurls().getAndroid() != null){
							url = cachedUrls.get(i).getDownloadurls().getAndroid();
						}else {
							return null;
						}
					}
				}
			}
		}
		return url;
	}
	
	/**
	 * Receivers get the extras "id", "progress" and "length" under the action
	 * "gamecenter_apk_download".
	 */
	private void sendProgressBroadcast(String id, int progress, int progress_total) {
		Intent intent = new Intent("gamecenter_apk_download");
		intent.putExtra("id", id);
		intent.putExtra("progress", progress);
		intent.putExtra("length", progress_total);
		context.sendBroadcast(intent);
	}

	public void removeAt(int index) {

		removeDownload(beans.get(index));
	}

	/**
	 * A handler that does not report m() is stopped with k() first. The bean is then dropped from
	 * memory, dbManager.e is called on it, and the remaining list is written back with
	 * dbManager.a.
	 */
	public void removeDownload(GameCenterListBean downloadBean) {
		com.b.a.e.b_2<File> handler = downloadBean
				.getHandler();
		if (handler != null && !handler.m()) {
			handler.k();
		}
		beans.remove(downloadBean);
		try {
			dbManager.e(downloadBean);
			dbManager.a(beans);
		} catch (com.b.a.d.b_2 e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes memory only, with nothing written to the database, and updates every record with
	 * this id, not just the first.
	 */
	public void updateState(String id, com.b.a.e.b_2.b_3 state){
		if (beans != null && !TextUtils.isEmpty(id)) {
			for (int i = 0; i < beans.size(); i++) {
				if (beans.get(i).getId().equals(id)){
					beans.get(i).setState(state);
				}
			}
		}
	}

	/**
	 * A live handler is stopped and its resulting state copied in; without one the bean becomes
	 * CANCELLED. Either way the bean is saved and its current progress broadcast.
	 */
	public void stopDownload(GameCenterListBean downloadBean) {
		com.b.a.e.b_2<File> handler = downloadBean
				.getHandler();
		if (handler != null && !handler.m()) {
			handler.k();
			downloadBean.setState(handler.a()
					);
		} else {
			downloadBean.setState(com.b.a.e.b_2.b_3.CANCELLED);
		}
		try {
			dbManager.a(downloadBean);
		} catch (com.b.a.d.b_2 e) {
			com.b.a.g.d_2.b(e.getMessage(), e);
		}
		com.b.a.g.d_2.a("stopDownload=" + downloadBean.getState());
		sendProgressBroadcast(downloadBean.id, (int) downloadBean.getProgress(), (int) downloadBean.getFileLength());
	}

	/**
	 * Live handlers are stopped, all other records are marked CANCELLED, and the whole list is
	 * written in one call at the end; a database error propagates to the caller.
	 */
	public void pauseAll() throws com.b.a.d.b_2 {
		for (GameCenterListBean downloadBean : this.beans) {
			com.b.a.e.b_2<File> handler = downloadBean
					.getHandler();
			if (handler != null && !handler.m()) {
				handler.k();
			} else {
				downloadBean.setState(com.b.a.e.b_2.b_3.CANCELLED);
			}
		}
		dbManager.a(this.beans);
	}

	/**
	 * Records without a handler keep their stored state; the others take handler.a() before the
	 * list is written.
	 */
	public void saveStates() throws com.b.a.d.b_2 {
		for (GameCenterListBean downloadInfo : beans) {
			com.b.a.e.b_2<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.a());
			}
		}
		dbManager.a(beans);
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	/**
	 * 下载状态改变时,保存callback处理,添加额外处理步骤.
	 */
	public class DownloadCallback extends com.b.a.e.a.d_2<File> {

		/**
		 * The caller's callback; every event is forwarded to it after the bean has been updated,
		 * and null is allowed.
		 */
		private com.b.a.e.a.d_2<File> delegate;

		/**
		 * The record this download updates; it is also used to find list entries with the same id.
		 */
		private GameCenterListBean bean;
		public com.b.a.e.a.d_2<File> getDelegate() {
			return delegate;
		}

		public void setDelegate(com.b.a.e.a.d_2<File> delegate) {
			this.delegate = delegate;
		}

		private DownloadCallback(GameCenterListBean bean,
				com.b.a.e.a.d_2<File> delegate) {
			super();
			this.delegate = delegate;
			this.bean = bean;
		}

		@Override
		public Object b() {
			return delegate == null ? null : delegate.b();
		}

		@Override
		public void a(Object userTag) {
			if (delegate != null) {
				delegate.a(userTag);
			}
		}

		/**
		 * Takes the handler's state, saves the bean, then notifies the delegate, so the delegate
		 * always sees the stored state.
		 */
		@Override
		public void c() {
			com.b.a.e.b_2<File> handler = bean
					.getHandler();
			if (handler != null) {
				bean.setState(handler.a());
			}
			try {
				dbManager.a(bean);
			} catch (com.b.a.d.b_2 e) {
				com.b.a.g.d_2.b(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.c();
			}
		}

		@Override
		public void d() {
			// The bean becomes CANCELLED only when it has a handler; it is saved in either case.
			if (bean.getHandler() != null) {
				bean.setState(com.b.a.e.b_2.b_3.CANCELLED);
			}
			try {
				dbManager.a(bean);
			} catch (com.b.a.d.b_2 e) {
				com.b.a.g.d_2.b(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.d();
			}
		}

		@Override
		public void a(long total, long current, boolean isUploading) {
			com.b.a.e.b_2<File> handler = bean
					.getHandler();
			if (handler != null) {
				bean.setState(handler.a());
			}
			bean.setFileLength(total);
			bean.setProgress(current);
			try {
				dbManager.a(bean);
			} catch (com.b.a.d.b_2 e) {
				com.b.a.g.d_2.b(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.a(total, current, isUploading);
			}
			
			// The bean may be a different object from the list entry with the same id, for example
			// one returned by loadBean, so its progress is copied across to keep getBean and
			// findById current.
			for(int i=0;i<beans.size();i++){
				if(beans.get(i).getId().equals(bean.getId())){
					beans.get(i).setProgress(bean.getProgress());
				}
			}
            sendProgressBroadcast(bean.id, (int) bean.getProgress(), (int) bean.getFileLength());
		}

		@Override
		public void a(com.b.a.e.d_2<File> responseInfo) {
			// The bean is set to SUCCESS before the delegate is called, and installing is tried
			// only after that.
			if (bean.getHandler() != null) {
				bean.setState(com.b.a.e.b_2.b_3.SUCCESS);
			}
			try {
				dbManager.a(bean);
			} catch (com.b.a.d.b_2 e) {
				com.b.a.g.d_2.b(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.a(responseInfo);
			}
			File path = new File("/sdcard/manhuadao/gamecenter/" + "");
			if (!path.exists()) {
				path.mkdirs();
			}
			
			// The file name is taken from the URL, so the file to install is expected under the
			// directory above with that name; an empty name skips the install.
			String url = getDownloadUrl(bean);
			if (url == null) {
				ToastUtil.showShort(context, "下载地址获取失败，请重新启动程序");
			} else {
				if (bean.getId() != null) {
				    String fileName = AppUtils.getFileName(url);
				    if (!TextUtils.isEmpty(fileName)) {
				    	File file = new File(path, fileName);
					    AppUtils.installApk(file, context);
				    }
				}
			}

		}

		@Override
		public void a(com.b.a.d.c_2 error, String msg) {
			com.b.a.e.b_2<File> handler = bean
					.getHandler();
			if (handler != null) {
				bean.setState(handler.a());
			}
			try {
				dbManager.a(bean);
			} catch (com.b.a.d.b_2 e) {
				com.b.a.g.d_2.b(e.getMessage(), e);
			}
			if (delegate != null) {
				delegate.a(error, msg);
			}
			// After the delegate is told, stopDownload saves the bean again and broadcasts its
			// last progress.
			stopDownload(bean);
		}

		
	}

	/**
	 * Stores the state as an integer column. Writing goes through value.a(), reading a cursor maps
	 * the int back through b_3.a, and the string form is parsed by constant name, with null
	 * staying null.
	 */
	private class StateConverter implements com.b.a.c.b.e {

		@Override
		public Object a(Object fieldValue) {
			return stateToValue((com.b.a.e.b_2.b_3) fieldValue);
		}

		@Override
		public Object b(Cursor cursor, int index) {
			return loadFromCursor(cursor, index);
		}

		@Override
		public Object b(String str) {
			return parseState(str);
		}

		public com.b.a.e.b_2.b_3 loadFromCursor(
				Cursor cursor, int index) {
			int value = cursor.getInt(index);
			return com.b.a.e.b_2.b_3.a(value);
		}

		public com.b.a.e.b_2.b_3 parseState(String str) {
			return str == null ? null : com.b.a.e.b_2.b_3
					.valueOf(str);
		}

		public Object stateToValue(
				com.b.a.e.b_2.b_3 value) {
			return value.a();
		}

		@Override
		public com.b.a.c.c.a_2 a() {
			return com.b.a.c.c.a_2.INTEGER;
		}

	}
}
