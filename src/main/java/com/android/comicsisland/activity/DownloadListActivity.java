/*
 * Shows a paged list of games from the server, merged with the download tasks the download manager
 * already tracks, and lets the user start, pause, resume, install or open each game. onCreate sets
 * up image options and the save folder, requests page one, registers a receiver for progress
 * broadcasts and becomes the list's scroll listener. Each response is parsed into beans, merged
 * with the tracked tasks by id and appended to gameList, which the adapter reads directly. An idle
 * scroll that ends on the last row requests the next page, guarded by loadingPage and noMoreData.
 * Progress broadcasts and onResume update visible rows in place by shifting list positions with
 * firstVisibleItem, while getView and the holder redraw rows from each bean's stored progress and
 * state.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.download.DownloadListRefresher;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.service.DownloadGameService;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll listener so that onScroll can record the visible window and
 * onScrollStateChanged can start paging from it.
 */
public class DownloadListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @com.b.a.h.a.d_2(a = R.id.download_list)
    private ListView listView;
    /**
     * Null until the first page with data is merged; onResume and the receiver check it before
     * touching rows, and onDestroy sets it back to null.
     */
    private DownloadAdapter adapter;
    private DownloadManager downloadManager;
    private File saveDir;
    /**
     * Shared scratch value overwritten by onResume for each tracked game and by each click handler
     * before use, so it only ever holds the URL of the game handled last.
     */
    private String apkUrl = "";
    private Button backButton;// 返回按钮
    private DisplayImageOptions imageOptions;// 图片显示配置
    private Context context;// 上下文
    private DownloadReceiver receiver;
    /**
     * One-based page number sent as pageno; raised before each scroll-triggered request and
     * lowered again in onRequestFailed, so a failed page is asked for again on the next scroll.
     */
    private int pageNo = 1;
    /**
     * True from sending a request until its response or failure arrives, which keeps
     * onScrollStateChanged from sending a second request for the same page.
     */
    private boolean loadingPage = false;
    /**
     * Replaced by every parsed response, so it holds only the latest page; onResume looks up fresh
     * server beans in it by id.
     */
    List<GameCenterListBean> serverList = new ArrayList<GameCenterListBean>();// 保存从服务器返回的所有游戏信息
    /**
     * Rows in display order, shared by reference with the adapter; mergeAndShow appends pages,
     * while onResume and updateDownloadProgress change entries in place.
     */
    private List<GameCenterListBean> gameList;
    /**
     * Holds one page's merge result; cleared at the start of every mergeAndShow call, before its
     * contents are appended to gameList.
     */
    List<GameCenterListBean> filteredList = new ArrayList<GameCenterListBean>();// 用于筛选手机已存在的游戏

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);
        com.b.a.d_2.a(this);
        // The application context outlives this activity; it is later used for the download
        // manager, toasts and the APK install call.
        context = getApplicationContext();
        downloadManager = DownloadGameService.getDownloadManager(context);
        initDisplay();
        requestAppList();
        backButton = (Button) findViewById(R.id.back_past_game_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadListActivity.this.finish();
            }
        });
        // 注册广播接收者
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("gamecenter_apk_download");
        registerReceiver(receiver, filter);
        listView.setOnScrollListener(this);
    }

    /**
     * 加载数据
     */
    private void requestAppList() {
        // Without a network nothing is sent and loadingPage stays false, so a later idle scroll at
        // the bottom can try again.
        if (CommonUtils.isNetworkAvailable(DownloadListActivity.this)) {
            // extraParams is inherited and reused for every request, so it is cleared first to
            // drop parameters left from an earlier call.
            extraParams.clear();
            extraParams.put("apptype", "1");
            extraParams.put("pageno", "" + pageNo);
            // Each page asks for up to 50 games.
            extraParams.put("pagesize", "50");
            extraParams.put("sort", "1");
            extraParams.put("grouptype", "1");
            // Set before sending, so that a scroll that ends before the response arrives cannot
            // request the same page twice.
            loadingPage = true;
            sendRequest(ApiUrls.API_BASE_URL + ApiUrls.APPLICATION_LIST_PATH, true, -1);
        }
    }

    private void initDisplay() {
        // Loading and failure both fall back to the same placeholder icon; RGB_565 uses two bytes
        // per pixel instead of the four of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Downloads are written under this folder; the click handler installs from saveDir plus
        // the file name, so this path must match the one passed to addDownload and
        // setFileSavePath.
        saveDir = new File("/sdcard/manhuadao/gamecenter/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    @Override
    protected void handleResponse(String result, int type) {
        // The type argument is ignored: every response is handled as a page of games. loadingPage
        // is cleared before parsing, so an empty or unparsable page still lets a later scroll ask
        // again.
        super.handleResponse(result, type);
        loadingPage = false;
        parseResponse(result, 1);
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        // Undoes the pageNo increase made in onScrollStateChanged, so the next request asks for
        // the same page.
        super.onRequestFailed(t, response, requestCode, url);
        loadingPage = false;
        pageNo--;
    }

    /**
     * 解析后台返回的数据
     */
    private void parseResponse(String result, int type) {
        // info carries the JSON array of games; a length of 2 or less, such as an empty array, is
        // taken as the end of paging.
        String info = CommonUtils.getJsonValue(result, "info");
        try {
            if (info.length() > 2) {
                Type serverListType = new TypeToken<ArrayList<GameCenterListBean>>() {
                }.getType();
                // serverList is replaced with this page's beans and is not merged with earlier
                // pages.
                serverList = new Gson().fromJson(info, serverListType);
                List<GameCenterListBean> gameList = new ArrayList<GameCenterListBean>();
                Type listType = new TypeToken<ArrayList<GameCenterListBean>>() {
                }.getType();
                // A second, separate parse, so the beans in this local list are distinct objects
                // from those in serverList; onResume swaps rows back to those serverList copies.
                gameList = new Gson().fromJson(info, listType);
                // A null or empty parsed list ends paging; any other list is merged into the rows.
                if (gameList == null || gameList.isEmpty()) {// 服务器端没有数据返回
                    if (gameList == null || gameList.size() == 0
                            || gameList.size() < 20) {
                        noMoreData = true;
                    }
                } else {
                    mergeAndShow(gameList);
                }
            } else {
                noMoreData = true;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将服务器返回的数据和已存在的任务合并并显示
     */
    private void mergeAndShow(List<GameCenterListBean> gameList) {
        // For each server game, a task the download manager already tracks under the same id takes
        // the row, so its progress and state survive a reload; games without a task are added as
        // the server sent them.
        filteredList.clear();
        GameCenterListBean bean = null;
        for (int i = 0; i < gameList.size(); i++) {
            bean = downloadManager.findById(gameList.get(i).getId());
            if (bean != null) {
                // A tracked task is dropped and the server bean shown instead when the app is not
                // installed, the task is in SUCCESS and the APK file is gone; for example, a
                // finished download the user deleted shows again as a fresh install row.
                if (!AppUtils.isAppInstalled(this, bean.getPackagename())
                        && bean.getState() == com.b.a.e.b_2.b_3.SUCCESS
                        && !AppUtils.fileExists(AppUtils.getFileName(gameList.get(i).getDownloadurls()
                        .getAndroid().toString().trim()))) {
                    downloadManager.removeDownload(bean);// 如果任务是success状态,但文件已不存在,则删除缓存
                    filteredList.add(gameList.get(i));
                } else {
                    // Otherwise the tracked bean keeps its progress and state, but its display
                    // fields are refreshed from the server copy.
                    bean.setSize(gameList.get(i).getSize());
                    bean.setName(gameList.get(i).getName());
                    bean.setImageurl(gameList.get(i).getImageurl());
                    bean.setPromotionimage(gameList.get(i).getPromotionimage());
                    bean.setDescription(gameList.get(i).getDescription());
                    bean.setPackagename(gameList.get(i).getPackagename());
                    filteredList.add(bean);
                }
            } else {
                filteredList.add(gameList.get(i));
            }
        }
        if (this.gameList == null) {
            this.gameList = new ArrayList<GameCenterListBean>();
        }
        // Pages are appended and never replace earlier ones, so scrolling builds one growing list.
        this.gameList.addAll(filteredList);
        // Only the first merged page creates the adapter; its constructor points gameList at this
        // same list, so later pages only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new DownloadAdapter(DownloadListActivity.this, this.gameList);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            if (gameList != null && !gameList.isEmpty()) {
                GameCenterListBean bean = null;
                for (int i = 0; i < gameList.size(); i++) {
                    bean = downloadManager.findById(gameList.get(i).getId());
                    if (bean != null) {
                        // Task fields are copied into the row bean rather than replacing it, so
                        // the adapter keeps drawing the same object.
                        gameList.get(i).setId(bean.getId());
                        gameList.get(i).setDownloadurls(bean.getDownloadurls());
                        gameList.get(i).setPromotiontype(bean.getPromotiontype());
                        gameList.get(i).setDiscussnum(bean.getDiscussnum());
                        gameList.get(i).setDownloadnum(bean.getDownloadnum());
                        gameList.get(i).setApptype(bean.getApptype());
                        gameList.get(i).setAutoResume(bean.isAutoResume());
                        gameList.get(i).setAutoRename(bean.isAutoRename());
                        gameList.get(i).setFileSavePath(bean.getFileSavePath());
                        gameList.get(i).setProgress(bean.getProgress());
                        gameList.get(i).setFileLength(bean.getFileLength());
                        gameList.get(i).setState(bean.getState());
                        // The file name on disk is derived from the URL the manager holds for the
                        // task, so this value decides which file the checks below test.
                        apkUrl = downloadManager.getDownloadUrl(gameList.get(i));
                        if (apkUrl == null) {
                            finish();
                        }
                        // A finished task has three outcomes: installed gives the open icon, a
                        // missing file removes the task and resets the row, and an existing file
                        // gives the install icon.
                        if (gameList.get(i).getState() == com.b.a.e.b_2.b_3.SUCCESS) {
                            if (AppUtils.isAppInstalled(this, gameList.get(i).getPackagename())) {
                                updateItemStatus(i, R.drawable.game_status_open);
                                gameList.get(i).setState(com.b.a.e.b_2.b_3.SUCCESS);
                            } else if (!AppUtils.fileExists(AppUtils.getFileName(apkUrl))) {
                                downloadManager.removeDownload(bean);// 如果任务是success状态,但文件已不存在,则删除缓存
                                // The row is swapped for the serverList bean with the same id, so
                                // it no longer carries the removed task's progress or state; only
                                // the latest page is in serverList, so rows from earlier pages
                                // keep their bean.
                                if (serverList != null && !serverList.isEmpty()) {
                                    for (int k = 0; k < serverList.size(); k++) {
                                        if (gameList.get(i).getId()
                                                .equals(serverList.get(k).getId())) {
                                            gameList.remove(i);
                                            gameList.add(i, serverList.get(k));
                                            updateItemStatus(i, R.drawable.game_install);
                                        }
                                    }
                                }
                            } else {
                                updateItemStatus(i, R.drawable.game_install);
                                gameList.get(i).setState(com.b.a.e.b_2.b_3.SUCCESS);
                            }

                        } else {
                            // For an unfinished task only a missing file matters: the task is
                            // removed and the row reset as above, while an existing partial file
                            // keeps the copied progress.
                            if (!AppUtils.fileExists(AppUtils.getFileName(apkUrl))) {
                                downloadManager.removeDownload(bean);// 文件已不存在,则删除缓存
                                if (serverList != null && !serverList.isEmpty()) {
                                    for (int k = 0; k < serverList.size(); k++) {
                                        if (gameList.get(i).getId()
                                                .equals(serverList.get(k).getId())) {
                                            gameList.remove(i);
                                            gameList.add(i, serverList.get(k));
                                            updateItemStatus(i, R.drawable.game_install);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // One notify after all rows have been updated redraws every visible row from the
            // changed beans.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新下载项的状态显示
     */
    private void updateItemStatus(int position, int resourceDrawableId) {
        // ListView children cover only the rows on screen, so the adapter position is shifted by
        // firstVisibleItem; position 12 with firstVisibleItem 10 is child 2. An off-screen row
        // gives null and is skipped, leaving getView to draw it later.
        View view = null;
        try {
            view = listView.getChildAt(position - firstVisibleItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.download_progress_tv);
            Button button = (Button) view.findViewById(R.id.download_stop_bt);
            // The size field is shown as megabytes followed by M.
            textView.setText(gameList.get(position).getSize() + "M");
            button.setBackgroundResource(resourceDrawableId);
        }
    }

    /**
     * 更新文件的下载进度更新
     */
    private void updateDownloadProgress(String id, int progress, int length) {
        // No rows yet means there is nothing to update.
        if (gameList == null || gameList.isEmpty()) {
            return;
        }
        for (int i = 0; i < gameList.size(); i++) {
            // Only the first row with a matching id is updated, because the method returns right
            // after it.
            if (id.equals(gameList.get(i).getId())) {
                // Progress is stored in the bean as well, so getView shows the same numbers when
                // the row scrolls back into view.
                gameList.get(i).setProgress(progress);
                gameList.get(i).setFileLength(length);
                View view = null;
                try {
                    view = listView.getChildAt(i - firstVisibleItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (view != null) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_pb);
                    progressBar.setMax(length);
                    progressBar.setProgress(progress);
                    TextView textView = (TextView) view
                            .findViewById(R.id.download_progress_tv);
                    // Byte counts are shown in units of 1024 times 1024 with two decimals;
                    // progress 1572864 of length 5242880 gives 1.50M/5.00M.
                    String progressText = String.format("%.2f", Double.parseDouble(""
                            + progress / (1024d * 1024d)))
                            + "M"
                            + "/"
                            + String.format("%.2f", Double.parseDouble(""
                            + length / (1024d * 1024d)))
                            + "M";
                    textView.setText(progressText);
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops progress broadcasts from reaching a torn-down list.
        unregisterReceiver(receiver);
        // gameList is cleared only when the adapter exists, which is also the only case where
        // gameList has been created.
        if (adapter != null && downloadManager != null) {
            adapter = null;
            gameList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // item显示完就加载更多
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int itemsLastIndex = adapter.getCount() - 1;
            if (lastVisibleIndex == itemsLastIndex && !noMoreData && !loadingPage
                    && CommonUtils.isNetworkAvailable(DownloadListActivity.this)) {
                // pageNo is raised before the request; onRequestFailed lowers it again if the
                // request fails.
                pageNo++;
                com.b.a.g.d_2.a("pageno= " + pageNo);
                requestAppList();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still handed on to the parent
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接收下载进度广播并更新列表
     **/
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing progress and length extras read as 0; updates are skipped until the adapter
            // exists, since there are no rows before the first page.
            String action = intent.getAction();
            String id = intent.getStringExtra("id");
            int progress = intent.getIntExtra("progress", 0);
            int length = intent.getIntExtra("length", 0);
            if ("gamecenter_apk_download".equals(action) && adapter != null
                    && listView != null) {
                updateDownloadProgress(id, progress, length);
            }
        }

    };

    /**
     * Reads the activity's gameList field directly instead of keeping its own list; the
     * constructor points that field at the list it receives.
     */
    private class DownloadAdapter extends BaseAdapter {
        private final Context context;

        private DownloadAdapter(Context context, List<GameCenterListBean> gameList) {
            this.context = context;
            DownloadListActivity.this.gameList = gameList;
        }

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int index) {
            // An index past the end of the list gives null instead of throwing.
            return gameList != null && gameList.size() > index ? gameList.get(index) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGrop) {
            final GameCenterListBean game = gameList.get(position);
            ViewHolder vh = null;
            if (game != null) {
                // A row is inflated and given a new holder only when no recycled view is offered;
                // recycled rows reuse the holder stored in their tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(DownloadListActivity.this).inflate(
                            R.layout.activity_pastgame_item, null);
                    vh = new ViewHolder();
                    com.b.a.d_2.a(vh, convertView);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                imageLoader.displayImage(game.imageurl, vh.icon, imageOptions, null);
                vh.title.setText(game.name);
                // A file length of 0 means no download has begun: the size is shown, the bar
                // hidden and the install icon set. Otherwise the bar and text show the stored
                // progress and bind picks the button from the state.
                if (game.getFileLength() == 0) {
                    vh.progressText.setText(game.size + "M");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                    vh.stopButton.setBackgroundResource(R.drawable.game_install);
                } else {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.progressBar.setMax((int) game.getFileLength());
                    vh.progressBar.setProgress((int) game.getProgress());
                    String progressText = String.format("%.2f", Double.parseDouble(""
                            + game.getProgress() / (1024d * 1024d)))
                            + "M"
                            + "/"
                            + String.format("%.2f", Double.parseDouble(""
                            + game.getFileLength() / (1024d * 1024d)))
                            + "M";
                    vh.progressText.setText(progressText);
                    vh.bind(game);
                }
                // A final copy of the holder for use inside the click listener.
                final ViewHolder vh2 = vh;
                // Each button click records a statistic; a game with zero progress is first added
                // to the download manager, and the switch below then acts on the bean's state.
                vh.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击统计
                        LogUtils2.logEvent("点击统计", "开始统计游戏安装次数");
                        recordClick(game.id, clickTypeSection);
                        if (game.getProgress() == 0) {// 客户端没有该游戏
                            apkUrl = "";
                            if (game.getDownloadurls() != null
                                    && game.getDownloadurls().getAndroid() != null) {
                                apkUrl = game.getDownloadurls().getAndroid();
                            }
                            // The save path is the shared folder plus the file name taken from the
                            // URL; the new task's state and handler are copied into the row bean
                            // so the switch sees them.
                            GameCenterListBean download = downloadManager.addDownload(game.id,
                                    apkUrl, game.name, game.packagename, game.imageurl,
                                    "/sdcard/manhuadao/gamecenter/"
                                            + AppUtils.getFileName(apkUrl), true,
                                    false, null);
                            game.setState(download.getState());
                            game.setHandler(download.getHandler());
                            game.setAutoResume(true);
                            game.setAutoRename(false);
                            vh2.progressBar.setVisibility(View.VISIBLE);
                            vh2.progressBar.setProgress(0);
                            ToastUtil.showToast(context, "已开始下载，请稍后~");// 点击游戏下载toast提示
                        } else {
                            // A game with progress already has a task, so its URL comes from the
                            // download manager for the resume and install branches.
                            apkUrl = downloadManager.getDownloadUrl(game);
                            if (apkUrl == null || "".equals(apkUrl)) {// 本地没有该游戏
                                com.b.a.g.d_2.b("apkUrl = " + apkUrl);
                                DownloadListActivity.this.finish();
                            }
                        }
                        // WAITING moves to LOADING, LOADING stops and becomes CANCELLED, CANCELLED
                        // and FAILURE resume and become LOADING, and SUCCESS opens the app or
                        // installs the APK.
                        com.b.a.e.b_2.b_3 state = game.getState();
                        switch (state) {
                            case WAITING:
                                game.setState(com.b.a.e.b_2.b_3.LOADING);
                                break;
                            case LOADING:
                                downloadManager.stopDownload(game);
                                // 保存取消状态
                                game.setState(com.b.a.e.b_2.b_3.CANCELLED);
                                break;
                            case CANCELLED:
                                try {
                                    // The save path is set again from the same folder and file
                                    // name that addDownload used, so the resumed download
                                    // continues the same file.
                                    game.setFileSavePath("/sdcard/manhuadao/gamecenter/"
                                            + AppUtils.getFileName(apkUrl));
                                    downloadManager.resumeDownload(game,
                                            new DownloadListRefresher());
                                    game.setState(com.b.a.e.b_2.b_3.LOADING);
                                } catch (com.b.a.d.b_2 e) {
                                    com.b.a.g.d_2.b(e.getMessage(), e);
                                }
                                break;
                            case SUCCESS:
                                if (AppUtils.isAppInstalled(DownloadListActivity.this,
                                        game.packagename)) {
                                    AppUtils.openApp(DownloadListActivity.this,
                                            game.packagename);
                                } else {
                                    // Installs from saveDir plus the URL's file name, the same
                                    // file the download wrote.
                                    AppUtils.installApk(new File(saveDir,
                                            AppUtils.getFileName(apkUrl)), context);
                                }
                                break;
                            case FAILURE:
                                try {
                                    game.setFileSavePath("/sdcard/manhuadao/gamecenter/"
                                            + AppUtils.getFileName(apkUrl));
                                    downloadManager.resumeDownload(game,
                                            new DownloadListRefresher());
                                    game.setState(com.b.a.e.b_2.b_3.LOADING);
                                } catch (com.b.a.d.b_2 e) {
                                    com.b.a.g.d_2.b(e.getMessage(), e);
                                }
                                break;
                            default:
                                break;
                        }
                        // Redraws the button for the state the switch just set.
                        vh2.bind(game);
                    }
                });
                // A tap on the row records a statistic and opens the details screen with the
                // game's fields; apkUrl is empty when the bean has no Android URL, and this
                // activity finishes after starting the details screen.
                vh.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击统计
                        LogUtils2.logEvent("点击统计", "开始统计游戏列表点击次数");
                        recordClick(game.id, projectId);
                        apkUrl = "";
                        if (apkUrl == null || "".equals(apkUrl)) {
                            if (game.getDownloadurls() != null
                                    && game.getDownloadurls().getAndroid() != null) {
                                apkUrl = game.getDownloadurls().getAndroid();
                            }
                        }
                        Intent intent = new Intent(context, GameDetailsActivity.class);
                        intent.putExtra("appId", game.id);
                        intent.putExtra("appName", game.name);
                        intent.putExtra("apkUrl", apkUrl);
                        intent.putExtra("size", game.size);
                        intent.putExtra("back", true);
                        intent.putExtra("imageurl", game.imageurl);
                        intent.putExtra("packagename", game.packagename);
                        com.b.a.g.d_2.a("apkUrl  传递给More= " + apkUrl);
                        startActivity(intent);
                        DownloadListActivity.this.finish();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 视图状态管理类
     */
    public class ViewHolder {
        @com.b.a.h.a.d_2(a = R.id.sItemIcon)
        public ImageView icon;// 显示图标
        @com.b.a.h.a.d_2(a = R.id.info_title)
        public TextView title;// 标题
        @com.b.a.h.a.d_2(a = R.id.download_progress_tv)
        public TextView progressText;// 进度文本
        @com.b.a.h.a.d_2(a = R.id.download_pb)
        public ProgressBar progressBar;// 下载进度条
        @com.b.a.h.a.d_2(a = R.id.download_stop_bt)
        public Button stopButton;// 停止按钮
        @com.b.a.h.a.d_2(a = R.id.pastgame_list_layout)
        public LinearLayout layout;// 游戏列表布局
        /**
         * The bean last bound; updateState reads its state, so bind must run before updateState.
         */
        private GameCenterListBean item;

        public void bind(GameCenterListBean list) {
            this.item = list;
            this.updateState();
        }

        public void updateState() {
            // The button starts visible with the stop icon and the switch overrides it; states not
            // listed keep the stop icon.
            this.stopButton.setVisibility(View.VISIBLE);
            this.stopButton.setBackgroundResource(R.drawable.game_status_stop);
            com.b.a.e.b_2.b_3 state = this.item.getState();
            switch (state) {
                case WAITING:
                    stopButton.setBackgroundResource(R.drawable.game_status_stop);
                    break;
                case STARTED:
                    stopButton.setBackgroundResource(R.drawable.game_status_stop);
                    break;
                case LOADING:
                    stopButton.setBackgroundResource(R.drawable.game_status_stop);
                    break;
                case CANCELLED:
                    // CANCELLED and FAILURE both show the resume icon, matching the click handler,
                    // which resumes the download in both states.
                    stopButton.setBackgroundResource(R.drawable.game_status_resume);
                    break;
                case SUCCESS:
                    // A finished download hides the bar and shows the open icon if the package is
                    // installed, otherwise the install icon.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (AppUtils.isAppInstalled(DownloadListActivity.this, this.item.getPackagename())) {
                        stopButton.setBackgroundResource(R.drawable.game_status_open);
                    } else {
                        stopButton.setBackgroundResource(R.drawable.game_install);
                    }
                    break;
                case FAILURE:
                    stopButton.setBackgroundResource(R.drawable.game_status_resume);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set in onScroll; updateItemStatus and updateDownloadProgress subtract it to turn list
     * positions into child indexes.
     */
    private int firstVisibleItem;// 当前第一个可见的index
    private int visibleItemCount;// 当前可见的item个数

    /**
     * Compared with the adapter's last index in onScrollStateChanged to detect that the bottom of
     * the list has been reached.
     */
    private int lastVisibleIndex = 0;
    /**
     * Set when a page comes back empty or short and never cleared in this class, so paging stops
     * for the rest of this activity's life.
     */
    private boolean noMoreData = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // 计算最后一个可见的index
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        this.visibleItemCount = visibleItemCount;
    }
}
