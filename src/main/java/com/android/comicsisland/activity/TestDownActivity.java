/*
 * Shows six buttons, each running one storage or download routine for a story book: a single-file
 * chapter download, a batch chapter download, reading a stored chapter, querying raw resource
 * content on a background thread, marking four book ids as auto-buy, and opening the auto-buy
 * settings screen. onCreate opens the shared database before wiring the buttons, so
 * addTestAutoBuyBooks can use it on any tap. The routines use a fixed book id "1234", a fixed book
 * title and chapters numbered 100 to 102, all tied to ApiConstants.CURRENT_USER.uid.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.comicsisland.activity.story.StoryAutobuySettingActivity;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.story.util.CacheFileUtil;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.android.comicsisland.utils.ApiConstants;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;

import java.util.ArrayList;
import java.util.List;

public class TestDownActivity extends BaseActivity{
    private Button singleDownloadButton, batchDownloadButton, readChapterButton, queryResourceButton, autoBuyButton,
            autoBuySettingButton;
    /**
     * Shared database instance from DatabaseOperator.getInstance, opened in onCreate and used only
     * by addTestAutoBuyBooks.
     */
    private DatabaseOperator dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_testdown);
        dbHelper = DatabaseOperator.getInstance(this);
        dbHelper.open();
        singleDownloadButton = (Button) findViewById(R.id.btn1);
        singleDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleDownload();
            }
        });

        batchDownloadButton = (Button) findViewById(R.id.btn2);
        batchDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchDownload();
            }
        });

        readChapterButton = (Button) findViewById(R.id.btn3);
        readChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readChapterTest();
            }
        });

        queryResourceButton = (Button) findViewById(R.id.btn4);
        queryResourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryResourceContent();
            }
        });

        autoBuyButton = (Button) findViewById(R.id.btn5);
        autoBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTestAutoBuyBooks();
            }
        });

        autoBuySettingButton = (Button) findViewById(R.id.btn6);
        autoBuySettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutoBuySetting();
            }
        });

    }

    private void addTestAutoBuyBooks(){
        // ApiConstants.CURRENT_USER must be set before this runs, since its uid is read directly;
        // the four calls mark books "100" to "103" as auto-buy with their titles.
        StoryBookDbOperator.updateAutoBuyState(dbHelper, true, "100", "测试书1", ApiConstants.CURRENT_USER.uid);
        StoryBookDbOperator.updateAutoBuyState(dbHelper, true, "101", "测试书2", ApiConstants.CURRENT_USER.uid);
        StoryBookDbOperator.updateAutoBuyState(dbHelper, true, "102", "测试书3", ApiConstants.CURRENT_USER.uid);
        StoryBookDbOperator.updateAutoBuyState(dbHelper, true, "103", "测试书4", ApiConstants.CURRENT_USER.uid);
    }

    private void openAutoBuySetting() {
        Intent i = new Intent(this, StoryAutobuySettingActivity.class);
        startActivity(i);
    }

    private void queryResourceContent() {
        // The query runs on a new thread so storage or network work stays off the main thread; the
        // result is only logged.
        new Thread() {
            @Override
            public void run() {
                // The chapter number, id and title are filled in, but only the url is passed to
                // queryResourceItemContent.
                ChapterData data = new ChapterData();
                data.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
                data.chapterNo = 100;
                data.chapterId = "111";
                data.chapterTitle = "第100章";
                byte[] buffer = StorageServiceImpl.queryResourceItemContent(data.url, TestDownActivity.this);
                try {
                    // The bytes are decoded as UTF-8; a null buffer makes the String constructor
                    // throw, which the catch prints.
                    Log.e("----res-------", new String(buffer, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void readChapterTest() {
        try {
            // Reads chapter 101 of book "1234" for the current user; any failure, including a null
            // result dereferenced below, is caught and printed.
            ChapterData data3 = StorageServiceImpl.readChapter(ApiConstants.CURRENT_USER.uid,
                    "测试书", "1234", 101);
            Log.e("------test3 id--------", data3.chapterId);
            byte[] buffer = data3.content;
            Log.e("----content-------", new String(buffer, "UTF-8"));
            int total = data3.chapterNo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void batchDownload() {
        // Builds three chapters, 100 to 102, each with its own id and title but the same file url.
        ChapterDownloadUtil util = new ChapterDownloadUtil(this);
        List<ChapterData> list = new ArrayList<ChapterData>();
        ChapterData data = new ChapterData();
        data.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
        data.chapterNo = 100;
        data.chapterId = "111";
        data.chapterTitle = "第100章";
        list.add(data);
        ChapterData data2 = new ChapterData();
        data2.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
        data2.chapterNo = 101;
        data2.chapterId = "222";
        data2.chapterTitle = "第101章";
        list.add(data2);
        ChapterData data3 = new ChapterData();
        data3.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
        data3.chapterNo = 102;
        data3.chapterId = "333";
        data3.chapterTitle = "第102章";
        list.add(data3);
        // The user id, book id, title and chapter list are set before start, which begins the
        // download.
        util.setInital(ApiConstants.CURRENT_USER.uid, "1234", "测试书", list);
        util.start();
    }

    private void singleDownload() {
        // Same flow as the batch download but with two chapters and no chapter titles set.
        CacheFileUtil util = new CacheFileUtil(this);
        List<ChapterData> list = new ArrayList<ChapterData>();
        ChapterData data = new ChapterData();
        data.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
        data.chapterNo = 100;
        data.chapterId = "111";
        list.add(data);
        ChapterData data2 = new ChapterData();
        data2.url = "http://books.host.example/767467/file/U_856107_201606290340369297_2753_2.txt";
        data2.chapterNo = 101;
        data2.chapterId = "222";
        list.add(data2);
        // setInital must come before start so the cache utility knows the user, book and chapters
        // to fetch.
        util.setInital(ApiConstants.CURRENT_USER.uid, "1234", "测试书", list);
        util.start();
    }

}
