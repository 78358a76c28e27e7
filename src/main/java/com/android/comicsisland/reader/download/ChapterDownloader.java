/*
 * A task dialog that downloads a book's chapters through ChapterDownloadUtil and ends itself when
 * the download completes, fails or stops. Callers set the book id, book name, save path and
 * chapter list, then call startTask. Completion shows a message on the host context. Every end
 * callback calls endTask, which detaches this listener and drops the util.
 */
package com.android.comicsisland.reader.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.net.ApiError;
import com.peltario.txtreaderlib.net.ResponseListener;
import com.peltario.txtreaderlib.util.MessageUtils;
import com.peltario.txtreaderlib.widget.TaskDialog;

import java.util.List;

public class ChapterDownloader extends TaskDialog implements ResponseListener {
	ChapterDownloadUtil downloadUtil;
	String bookId,bookName,savePath;
	List<ChapterData> chapters;
	public ChapterDownloader(Context context) {
		super(context, false);
		initDownloader(context);
	}
	
	public ChapterDownloader(Context context,int theme) {
		super(context,theme,false);
		initDownloader(context);
	}
	
	public void initDownloader(Context context){
		downloadUtil = new ChapterDownloadUtil(context.getApplicationContext());
	}
	
	@Override
	public void startTask() {
		// nothing is started unless every parameter has been set
		if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName) || TextUtils.isEmpty(savePath) || 
				chapters == null || chapters.size() == 0)
			return;
		// super.startTask runs before the util is given its settings and started, and any
		// Throwable from these steps is swallowed.
		try{
			super.startTask();
			downloadUtil.setInital(savePath, bookId, bookName, chapters);
			downloadUtil.setCompleteListener(this);
			downloadUtil.start();
		}catch(Throwable ignored){}
	}

	@Override
	public void endTask() {
		super.endTask();
		// Detaching first keeps later callbacks from the util away from this dialog; after this,
		// downloadUtil is null, so the instance cannot be started again.
		downloadUtil.setCompleteListener(null);
		downloadUtil = null;
	}

	@Override
	public void onComplete(Object obj) {
		// The message is shown only while a host context exists, but endTask runs either way.
		if (getHostContext() != null) {
			Context context = getHostContext();
			MessageUtils.show(context,context.getResources().getString(R.string.stroydownloaded));
		}
			this.endTask();
	}

	@Override
	public void onError(ApiError apiError) {
		this.endTask();
	}

	@Override
	public void onProgress(Object obj) {
	}

	@Override
	public void onStopped(int percent) {
		this.endTask();
	}

	@Override
	public void onChaptersLoaded(Object obj) {
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Sets the save path used by startTask, not a user id.
	 */
	public void setUserId(String savePath) {
		this.savePath = savePath;
	}

	public void setChapters(List<ChapterData> chapters) {
		this.chapters = chapters;
	}
	
}
