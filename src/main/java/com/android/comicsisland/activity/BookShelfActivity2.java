/*
 * Builds a bookshelf screen whose three pages (collection, downloads, history) sit in a ViewPager
 * that is kept in step with a RadioGroup, each side selecting the other. On creation it opens the
 * database, collects book ids with their last update times from local tables and posts them to the
 * update endpoint. The callbacks write the returned times back with updateAllByMid. Book-info
 * updates also start a background thread that fetches detail text and writes it under the download
 * path. Token-request responses are routed by method code: 1 parses version info, any other code
 * is treated as a check-in result that may open dialogs.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.bean.UpdataComicBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.BookShelfController;
import com.android.comicsisland.fragment.BookshelfCollectionFragment;
import com.android.comicsisland.fragment.DownloadShelfFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.listener.PageVisibilityListener;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfActivity2 extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the preferences name when showAppAd stores its run date.
     */
    public static final String PACKAGE_NAME = "com.android.comicsisland";
    public ImageView editorButton,changeButton,searchButton;
    /**
     * Set through setPresenter and cleared through clearPresenter; HistoryUpdateCallback refreshes
     * it only while it is non-null.
     */
    public PageVisibilityListener presenter;
    private DatabaseOperator databaseHelper;



    private RadioGroup tabGroup;
    private RadioButton collectionRadio;
    private RadioButton downloadRadio;
    private RadioButton historyRadio;

    /**
     * Keys that selectTab matches with equals; a string equal to none of the three leaves the
     * checked button as it is.
     */
    public static String collectionTab = "collection";
    public static String downloadTab = "download";
    public static String historyTab = "history";
    public static final int DEFAULT_PAGE = 0;
    public ViewPager viewPager;
    /**
     * List position is page position: 0 collection, 1 download, 2 the page that onCheckedChanged
     * and onPageSelected treat as history.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf2);
        setPageCode(34524);
        // Pairs with the unregister in onDestroy; the handler for posted strings is
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // The order of these adds fixes the page indexes used by both tab listeners, and the list
        // must be filled before initViews hands it to the adapter.
        fragments.add(new BookshelfCollectionFragment());
        fragments.add(new DownloadShelfFragment());
        fragments.add(new BookShelfController());
        databaseHelper = DatabaseOperator.getInstance(this);
        // The database is opened before syncHistoryUpdates() and requestBookUpdates() run their queries
        // below.
        databaseHelper.open();
        // initViews must run before selectTab, which reads the radio button fields it assigns.
        initViews();
        syncHistoryUpdates();
        requestBookUpdates();
        // Checking the collection button fires onCheckedChanged, which moves the pager to page 0;
        // if the button is already checked nothing happens.
        selectTab(collectionTab);
        // The status-bar placeholder view is shown only on API 21 and above and removed from
        // layout below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.bookself2_status_bar_view).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.bookself2_status_bar_view).setVisibility(View.GONE);
        }
    }

    /**
     * The body is empty and super is not called, so nothing is added to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus delivers String events to this method on the main thread; the empty body ignores
     * them.
     */
    public void onEventMainThread(String event) {
    }


    /**
     * Acts only when the response has code "200": the info object is parsed into versionInfo and
     * checkVersion(1) runs. Any parse error is printed and the version check is skipped.
     */
    private void parseVersionInfo(String response){
        try {
            if (response != null && "200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(response, "info");
                versionInfo = CommonUtils.fromJson(info, VersionInfoBean.class);
                checkVersion(1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initViews(){
        editorButton = (ImageView) findViewById(R.id.bookShelfEditor);
        changeButton = (ImageView) findViewById(R.id.bookShelf_change);
        searchButton = (ImageView) findViewById(R.id.bookShelfSearch);
        // The search icon opens SearchActivity through start3 with the argument "0".
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start3(BookShelfActivity2.this, "0");
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        collectionRadio = (RadioButton) findViewById(R.id.btnCollection);
        downloadRadio = (RadioButton) findViewById(R.id.btnDown);
        historyRadio = (RadioButton) findViewById(R.id.btnHistory);
        tabGroup.setOnCheckedChangeListener(this);
        // The adapter is not kept in a field; it receives the pager, the fragment list and
        // pageChangeListener. That field is set by its initializer before onCreate runs, so it is
        // non-null here.
        new ShelfPagerAdapter(getSupportFragmentManager(),viewPager,fragments).setPageListener(pageChangeListener);
    }
    /**
     * Maps each radio id to a page index; an id outside the three cases leaves the pager
     * unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int tabId) {
        switch (tabId) {
            case R.id.btnCollection:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnDown:
                viewPager.setCurrentItem(1);
                break;
            case R.id.btnHistory:
                viewPager.setCurrentItem(2);
                break;
        }
    }
    /**
     * The isChecked guards stop the loop between the two listeners: a tab click moves the pager,
     * onPageSelected calls back here, and the already checked button is not set again.
     */
    public void selectTab(String currentFragment) {
        if (downloadTab.equals(currentFragment)) {
            if (!downloadRadio.isChecked()) {
                downloadRadio.setChecked(true);
            }
        } else if (collectionTab.equals(currentFragment)) {
            if (!collectionRadio.isChecked()) {
                collectionRadio.setChecked(true);
            }
        } else if (historyTab.equals(currentFragment)) {
            if (!historyRadio.isChecked()) {
                historyRadio.setChecked(true);
            }
        }
    }
    /**
     * Only onPageSelected acts, turning positions 0 to 2 back into tab keys; any other position is
     * ignored.
     */
    PageChangeListener pageChangeListener = new PageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int mode) {
        }
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    selectTab(collectionTab);
                    break;
                case 1:
                    selectTab(downloadTab);
                    break;
                case 2:
                    selectTab(historyTab);
                    break;
            }
        }
    };
    /**
     * A first back press (repeat count 0) returns false without reaching super.onKeyDown. Only
     * auto-repeated back presses and every other key fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //屏蔽返回键
                if (event.getRepeatCount() == 0) {
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs only with a network connection. Each distinct (mid, lastuptime) pair in BOOK_INFO
     * becomes one {updatetime, bookid} object; rows (A, t1), (A, t1), (A, t2) give two objects. If
     * the query fails partway, the objects gathered so far are still posted. The reply goes to
     * BookInfoCallback.
     */
    public void requestBookUpdates() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONArray array = new JSONArray();
            Cursor cursor = null;
            try {
                cursor = databaseHelper.rawQuery("select DISTINCT mid,lastuptime from BOOK_INFO", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        JSONObject object = new JSONObject();
                        object.put("updatetime", cursor.getString(1));
                        object.put("bookid", cursor.getString(0));
                        array.put(object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // An empty array means no books are stored, so no request is sent.
            if (array.length()>0) {
                try {
                    HttpClient2.post(ApiConstants.API_BASE_URL + ApiConstants.COMICS_UPDATE_INFO_SB_PATH,array.toString(), new BookInfoCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike requestBookUpdates(), this does not check the network first. A failing post is only
     * printed.
     */
    public void syncHistoryUpdates() {
        Cursor cursor = null;
        JSONArray array = new JSONArray();
        try {
            // UNION drops duplicate pairs across both tables, so a book in history and collection
            // with the same lastuptime is sent once.
            String sql = "select mid,lastuptime from MY_HISTORY union select mid,lastuptime from MY_COLLECTION";
            cursor = databaseHelper.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject object = new JSONObject();
                    object.put("updatetime", cursor.getString(1));
                    object.put("bookid", cursor.getString(0));
                    array.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // As in requestBookUpdates, an empty table pair sends nothing; the reply goes to
        // HistoryUpdateCallback.
        if (array.length() > 0) {
            try {
                HttpClient2.post(ApiConstants.API_BASE_URL + ApiConstants.COMICS_UPDATE_INFO_SB_PATH, array.toString(), new HistoryUpdateCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the app-version request with method code 1, which handleResponse routes to
     * parseVersionInfo. Without a network connection nothing is sent.
     */
    public void refreshCollection() {
        if (CommonUtils.isNetworkAvailable(BookShelfActivity2.this)) {
            extraParams.clear();
            try {
                sendRequestWithToken(ApiConstants.API_BASE_URL + ApiConstants.APP_VERSION_PATH, false, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the history and collection reply. Exceptions are dropped without logging, and unlike
     * BookInfoCallback it does not check isFinishing.
     */
    public class HistoryUpdateCallback implements HttpClient2.HttpCallback {

        @Override
        public void onResponse(String s) {
            try {
                String code = JsonUtils2.getString(s, "code");

                if ("200".equals(code)) {

                    String info = JsonUtils2.getString(s, "info");
                    String booksJson = JsonUtils2.getString(info, "books");
                    // The books array sits inside the info object, so it is extracted in two steps
                    // before Gson turns it into a list of UpdataComicBean.
                    List<UpdataComicBean> books = JsonUtils2.fromJson(booksJson, new TypeToken<List<UpdataComicBean>>() {
                    }.getType());
                    List<ContentValues> needUpdateDB = new ArrayList<ContentValues>();
                    if (books != null) {
                        for (int i = 0; i < books.size(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", books.get(i).bookid);
                            values.put("LASTUPTIME", books.get(i).updatetime);
                            values.put("PROCESSTYPE", books.get(i).progresstype);
                            values.put("SCORE", books.get(i).gradescore);
                            values.put("UPDATAPARTNAME", books.get(i).lastpartname);
                            // UPFLAG is set to "1" on every returned book along with its progress
                            // type, score and latest part name.
                            values.put("UPFLAG", "1");
                            needUpdateDB.add(values);
                        }
                        // The same values go to both tables because the request was built from
                        // both; each row is matched by MID.
                        databaseHelper.updateAllByMid(needUpdateDB, "MY_HISTORY");
                        databaseHelper.updateAllByMid(needUpdateDB, "MY_COLLECTION");
                        if (presenter != null) {
                            presenter.refresh();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public class BookInfoCallback implements HttpClient2.HttpCallback {

        @Override
        public void onResponse(String s) {
            try {
                // Once the activity is finishing, the reply is ignored and no database or file
                // work starts.
                if(!isFinishing()){
                    String code = JsonUtils2.getString(s, "code");
                    if ("200".equals(code)) {

                        String info = JsonUtils2.getString(s, "info");

                        String booksJson = JsonUtils2.getString(info, "books");

                        List<UpdataComicBean> books = JsonUtils2.fromJson(booksJson, new TypeToken<List<UpdataComicBean>>(){}.getType());


                        if (books != null) {
                            List<ContentValues> needUpdateDB = new ArrayList<ContentValues>();
                            List<String> updateBookIds = new ArrayList<String>();
                            List<String> bigBookIds = new ArrayList<String>();
                            for (int i = 0; i < books.size(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("MID", books.get(i).bookid);
                                // Only MID and LASTUPTIME are written to BOOK_INFO, unlike the
                                // wider field set in HistoryUpdateCallback.
                                values.put("LASTUPTIME", books.get(i).updatetime);
                                needUpdateDB.add(values);
                                updateBookIds.add(books.get(i).bookid);
                            }
                            databaseHelper.updateAllByMid(needUpdateDB, "BOOK_INFO");
                            // Scans all of BOOK_INFO and keeps the BIGMID of each row whose MID
                            // was returned. With rows (X, A), (Y, B), (Z, C) and returned ids A
                            // and B, bigBookIds becomes [X, Y]. A MID stored on several rows adds
                            // its BIGMID once per row.
                            Cursor cursor = databaseHelper.rawQuery("select BIGMID, MID" +
                                    " from BOOK_INFO", null);
                            while (cursor.moveToNext()){
                                String bookId = cursor.getString(cursor.getColumnIndex("MID"));
                                if(updateBookIds.contains(bookId)) {
                                    bigBookIds.add(cursor.getString(cursor.getColumnIndex("BIGMID")));
                                }
                            }
                            cursor.close();
                            // Both lists are built fresh in this callback and are not changed
                            // after being handed to the worker thread.
                            copyDownloadedFiles(bigBookIds, updateBookIds);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * super runs first. A null result shows a toast and stops. Method 1 is the version check; any
     * other code is handled as a check-in result.
     */
    @Override
    protected void handleResponse(String result, int mothed) {
        super.handleResponse(result, mothed);
        if(result == null){
            showToast("Please try again later.", 0);
            return;
        }else if (mothed == 1) {//appVersion
            parseVersionInfo(result);
        } else {//签到
            try {
                if ("200".equals(CommonUtils.getJsonValue(result, "code"))){
                    String info = CommonUtils.getJsonValue(result, "info");
                    LogUtils2.debug("devuser", "info===签到============" + info);
                    // If present is missing and null, the String switch throws, and the catch
                    // below prints it.
                    final String present = CommonUtils.getJsonValue(info, "present");
                    final String days = CommonUtils.getJsonValue(info, "days");
                    // The current date is stored under "login_check" for every code-200 reply,
                    // before present is inspected.
                    putStringPref("login_check", CommonUtils.getCurrentDate());
                    // The values "0", "-1" and "-2" show nothing; any other value opens
                    // CheckResultDialog, whose button dismisses it and opens GetDaodanDialog with
                    // present and days.
                    switch (present){
                        case "0":
                            break;
                        case "-1":
                            break;
                        case "-2":
                            break;
                        default:
                            final CheckResultDialog dialog = new CheckResultDialog(this);
                            dialog.setOnCheckClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    GetDaodanDialog getDaodanDialog = new GetDaodanDialog(BookShelfActivity2.this,present,days);
                                    getDaodanDialog.show();
                                }
                            });
                            dialog.show();
                            break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Records today's date under "adExeTime" in the PACKAGE_NAME preferences, then starts
     * EnterAppAdActivity.
     */
    private void showAppAd() {
        String exeTime = CommonUtils.getCurrentDate();
        PrefsUtils.putString(this, PACKAGE_NAME, "adExeTime", exeTime);
        Intent intent = new Intent(BookShelfActivity2.this, EnterAppAdActivity.class);
        startActivity(intent);
    }

    /**
     * The cast throws ClassCastException for an object that is not a PageVisibilityListener; null
     * is accepted.
     */
    public void setPresenter(Object p) {
        this.presenter = (PageVisibilityListener) p;
    }

    public void clearPresenter() {
        this.presenter = null;
    }
    /**
     * Network fetches and file writes run on a new thread, away from the UI thread. Big-book
     * details come first, then book details; an empty result is skipped. With DownloadPath
     * "/sd/dl" and big id "7", writeFile gets "/sd/dl/7big", then "7p", then the text. With book
     * id "9" it gets "/sd/dl/9", then "9", then the text.
     */
    private void copyDownloadedFiles(final List<String> bigBookIds,final List<String> bookIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bigBookIds.size(); i++) {
                    String bigBookDetail = ComicApi.getBigBookDetail(BookShelfActivity2.this, bigBookIds.get(i));
                    if (!TextUtils.isEmpty(bigBookDetail)){
                        String filePath = PrefsUtils.getString(BookShelfActivity2.this, "DownloadPath", "path", "") + "/" + bigBookIds.get(i) + "big";
                        CommonUtils.writeFile(filePath,bigBookIds.get(i)+"p",bigBookDetail);
                    }
                }
                for (int i = 0; i < bookIds.size(); i++) {
                    String bigBookDetail = ComicApi.getBookDetail(BookShelfActivity2.this, bookIds.get(i));
                    if (!TextUtils.isEmpty(bigBookDetail)){
                        String filePath = PrefsUtils.getString(BookShelfActivity2.this, "DownloadPath", "path", "") + "/" + bookIds.get(i);
                        CommonUtils.writeFile(filePath, bookIds.get(i), bigBookDetail);
                    }
                }
            }
        }).start();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Only the cleanBook id opens BookDownActivity; any other view id does nothing.
        switch (v.getId()){
            case R.id.cleanBook:
                Intent bookDownIntent = new Intent(BookShelfActivity2.this,BookDownActivity.class);
                startActivity(bookDownIntent);
                break;
            default:
        }
    }
    @Override
    public void onBackPressed() {
        // Any exception thrown by the default back handling is caught and ignored.
        try {
            super.onBackPressed();
        }catch (Exception e){

        }
    }
}
