/*
 * Links chapter and page rows in BOOK_INFO and PAGE_INFO to files under a download root read from
 * preferences (file "DownloadPath", key "path"). insertParts records one BOOK_INFO row per chapter
 * with fresh progress values; the other queries key rows by MID and CID and place a chapter's
 * files at root/MID/CID and a book's text file at root/MID/MID.txt. Reading runs
 * getSourceReadBeans, getPartDirectory, loadPageSources, resolveLocalImageUrl and fileNameFromUrl
 * in turn, turning page rows into URLs that point at a local file when one exists. Each query
 * closes its cursor in finally and prints caught exceptions.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDbQueries {
	
	/**
	 * True when any BOOK_INFO row exists for this MID and CID; STATES is not checked, so a chapter
	 * just recorded by insertParts with STATES 1 already counts.
	 */
	public static boolean isPartDownloaded(DatabaseOperator db, String bigBookId, String cid)
	{
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor =  db.rawQuery("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{bigBookId, cid});
			if(cursor.getCount()>0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	// 书籍没有任何章节记录时删除其 txt 文件
	public static void deleteEmptyBookFile(Context context, DatabaseOperator db, String bigBookId)
	{
		Cursor cursor = null;
		try {
			// Only when no chapter row remains for this MID is root/MID/MID.txt deleted; chapter
			// directories are left alone here.
			cursor =  db.rawQuery("select * from BOOK_INFO where MID = ?", new String[]{bigBookId});
			if(cursor.getCount()<=0){
				CommonUtils.deleteFile(PrefsUtils.getString(context, "DownloadPath", "path", "")+"/"+bigBookId+"/"+ bigBookId + ".txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Never returns null: the list is empty when no row matches and holds the CIDs read so far if
	 * the read fails.
	 */
	public static List<String> getPartIds(DatabaseOperator db, String bigbookid) {
		Cursor cursor = null;
		List<String> values = new ArrayList<String>();
		try {
			cursor = db.rawQuery(" select CID from BOOK_INFO where MID == ?; ", new String[]{bigbookid});
			while(cursor.moveToNext()){
				values.add(cursor.getString(cursor.getColumnIndex("CID")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return values;
		
	}
    // 将书籍的章节信息插入到数据库
	public static void insertParts(DatabaseOperator db, String buyType, String partVersion, String sizeType, String bookId,String bigbookid,
			String booknames, String update_cids, String iconurls, String readtype, String updatetime,String monthtype, int UPDATE_CID, List<PartInfoBean> comicparts) {
		try {
			// Rows are all built before the single insertBookInfos call, so an exception while
			// building, such as a null comicparts, inserts nothing.
			List<ContentValues> listInsertDataBaseValues = new ArrayList<ContentValues>();
			for (int i = 0; i < comicparts.size(); i++) {
				ContentValues values = new ContentValues();
				PartInfoBean mPartInfo = comicparts.get(i);
				values.put("buytype", buyType);
				values.put("price", mPartInfo.currentprice);
				values.put("monthtype", mPartInfo.monthtype);
				values.put("partversion", partVersion);
				values.put("sizetype", sizeType);
				values.put("sourceparturl", mPartInfo.getSourceparturl());
				
				// bigbookid goes to BIGMID while bookId goes to MID, the column every other query
				// here filters on; booknames fills both BIGMNAME and MNAME.
				values.put("BIGMID", bigbookid);
				values.put("BIGMNAME", booknames);
				values.put("UPDATACNAME", update_cids);
				values.put("MID", bookId);
				values.put("CID", mPartInfo.getPart_id());
				values.put("ICONURL", iconurls);
				// 漫画名称
				values.put("MNAME", booknames);
				// 章节名称
				values.put("CNAME", mPartInfo.getName());
				// 章节号
				values.put("PARTNUM", mPartInfo.getPartnumber());
				// 更新到第几话
				values.put("CUR_UPDATE_CID", UPDATE_CID);
				// 默认状态为1
				values.put("STATES", 1);
				// 总字节数
				values.put("CSIZE", mPartInfo.getPartsize());
				// These start at 0 together with STATES 1; getDownloadBeans reads them back as the
				// bean's POS and POSTXT.
				values.put("CURCSIZE", 0);
				values.put("CURCSIZETXT", 0);
				values.put("PROCESSTYPE", readtype);
				// 最后更新章节日期
				values.put("LASTUPTIME", updatetime);
				// The monthtype argument lands in CHAREGTTYPE, while each part's own monthtype
				// fills the monthtype column.
				values.put("CHAREGTTYPE", monthtype);
				listInsertDataBaseValues.add(values);
			}
			db.insertBookInfos(listInsertDataBaseValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Builds root/mid/cid only once a BOOK_INFO row confirms the chapter, e.g. root R, mid 12, cid
     * 5 gives R/12/5; directory existence is not checked. Null on any null or empty argument, no
     * row, or an error.
     */
    public static String getPartDirectory(DatabaseOperator db, Context context, String mid, String cid)
    {
    	String result = null;
    	if(context == null || db == null || TextUtils.isEmpty(mid) || TextUtils.isEmpty(cid)){
    		return result;
    	}
    	Cursor cursor = null;
    	try{
    		cursor = db.rawQuery("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{mid, cid});
    		cursor.moveToFirst();
    		if(cursor.getCount()>0){
    			String downloadRootPath = PrefsUtils.getString(context, "DownloadPath", "path", "");
    			result = downloadRootPath+"/"+mid+"/"+cid;
    		}
    	}
    	catch(Throwable e){
    		e.printStackTrace();
    	}
    	finally{
    		if (cursor != null) {
				cursor.close();
			}
    	}
    	
    	return result;
    }

    /**
     * Pages are loaded only when the directory exists and lists at least one entry; otherwise, or
     * with no matching row, the result is null.
     */
    public static List<SourceReadBean> getSourceReadBeans(
            DatabaseOperator db, Context context, String mid,
            String cid) {
        List<SourceReadBean> datas = null;
        String path = getPartDirectory(db, context, mid, cid);
        
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.listFiles() != null && file.listFiles().length != 0) {
                datas = loadPageSources(db, path, mid, cid);
            }
        }
        return datas;
    }

    /**
     * Pages come back in PID order, url keeping PAGEURL and imgurl pointing at a local copy when
     * present. No rows gives an empty list, since isAfterLast is then true at once; the list stays
     * null only if the query throws, and a later error keeps the pages read so far.
     */
    public static List<SourceReadBean> loadPageSources(DatabaseOperator db, String directory, String mid, String cid){
        Cursor cursor = null;
        List<SourceReadBean> values = null;
        try {
            cursor = db.rawQuery("select PAGEURL,PID,ISCOMPRESSED from PAGE_INFO where MID = ?"
                      + " and CID = ?"
                      + " order by PID", new String[]{mid, cid});
            values = new ArrayList<SourceReadBean>(cursor.getColumnCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                   
                    String url = cursor.getString(cursor.getColumnIndex("PAGEURL"));
                    String isCompress=cursor.getString(cursor.getColumnIndex("ISCOMPRESSED"));
                    SourceReadBean source = new SourceReadBean();
                    source.url = url;
                    source.imgurl = resolveLocalImageUrl(directory, url);
                    //判断图片是否压缩
                    source.isCompressedFile=isCompress;   
                    values.add(source);
                    cursor.moveToNext();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
   }
    
    // 本地已有该图片文件时返回 file:// 地址，否则返回原地址
    public static String resolveLocalImageUrl(String pathPre, String imageUrl) {
        String fileName = fileNameFromUrl(imageUrl);
        fileName = pathPre + "/" + fileName;
        String value=imageUrl;
        try {
            if (new File(fileName).exists()) {
            	value= "file://" + fileName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * The name is the text between the last "/" before the first "?" and that "?"; for "a/b/p1.jpg?x=2" it is
     * "p1.jpg", and with no "/" it starts at index 0.
     */
    public static String fileNameFromUrl(String linkUrl) {
        String value;
        int startIndex = linkUrl.lastIndexOf("/");
        // With a query, the name starts after the last "/" that comes before the first "?".
        int endIndex = linkUrl.indexOf("?");
        if (endIndex != -1) {
            // Searching backward from the "?" ignores slashes inside the query, where startIndex
            // could lie past endIndex: for d/p2.jpg?r=a/b the "?" is at 8 and the slash before it
            // at 1, giving p2.jpg.
            value = linkUrl.substring(linkUrl.lastIndexOf("/", endIndex) + 1, endIndex);
        } else {
            // Everything after the last slash, so img/p7.png yields p7.png and a URL ending in "/"
            // yields an empty name.
            value = linkUrl.substring(startIndex + 1);
        }
        return value;
    }
}
