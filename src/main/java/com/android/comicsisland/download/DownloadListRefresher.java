/*
 * Refreshes one download row's displayed state whenever any of its five overridden callbacks
 * fires, whatever the callback's arguments.
 */
package com.android.comicsisland.download;

import com.android.comicsisland.activity.DownloadListActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载管理界面的更新回调,负责刷新状态
 */
public class DownloadListRefresher extends com.b.a.e.a.d_2<File> {
	
	@SuppressWarnings("unchecked")
	private void refreshList() {
		if (this.b != null) {
			// Field b is read as a weak reference to a row holder, so a released row yields null
			// and the update is skipped.
			DownloadListActivity.ViewHolder viewHolder = ((WeakReference<DownloadListActivity.ViewHolder>) this.b).get();
			if (viewHolder != null) {
				viewHolder.updateState();
			}
		}
	}
	
	@Override
	public void c() {
		refreshList();
	}

	@Override
	public void a(long total, long count, boolean isDownloading) {
		refreshList();
	}

	@Override
	public void a(com.b.a.e.d_2<File> responseInfo) {
		refreshList();
	}

	@Override
	public void a(com.b.a.d.c_2 error, String msg) {
		refreshList();		
	}

	@Override
	public void d() {
		refreshList();		
	}
}
