/*
 * Implements the PageProvider callbacks with empty bodies, so text, page and load events are
 * ignored; only a failed data load has an effect, writing an error line to the Android log under
 * logTag.
 */
package com.peltario.txtreaderlib.viewer;

import android.util.Log;

import com.peltario.txtreaderlib.file.book.page.PageProvider;
import com.peltario.txtreaderlib.model.BookInfo;
import com.peltario.txtreaderlib.model.PayInfo;

public class ViewerCallback implements PageProvider
{
    private final static String logTag = "KJViewerCallback";

	@Override
    public void onTextChanged(String text) 
	{
	}
	
	@Override
    public void onPageChanged()
	{
	}

    @Override
    public void onDataLoaded(BookInfo info, PayInfo dataSource)
    {
    }
    
    @Override
    public void onDataLoadFailed(BookInfo info, int errroCode)
    {
        Log.e(logTag, "!!!!!Dataload failed!!!!");
    }
    

    private void onLoadError(BookInfo offendingInfo, int error)
    {
    }

    private void reset()
    {
    }
}
