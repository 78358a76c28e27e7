/*
 * Shows the detail page of one video, whose id arrives as the "videoid" intent extra, and plays
 * its episodes. onCreate opens the database and requests the video info, and onRequestResult
 * routes each reply by its type code (116 info, 117 episode list, 118 single episode to play) to a
 * handler. The info reply fills the header and then picks the episode view: a grid fed by one list
 * request, or 25-episode tabs over a ViewPager of VideoPartFragment pages. Watch history,
 * collection state and a cached copy of the info live in the VIDEO_HISTORY, VIDEO_COLLECTION and
 * VIDEO_INFO tables, which onResume rereads to refresh the collect icon and the play label.
 * Scrolling past a fixed offset switches the title bar between two styles.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.VideoEpisodeBean;
import com.android.comicsisland.bean.VideoInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.VideoPartFragment;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.InnerViewPager;
import com.android.comicsisland.widget.ObservableScrollView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clicks and to the scroll view's scroll changes; both listeners are registered
 * in initViews, so that must run before any click or scroll can arrive.
 */
public class AnimeDetailActivity extends BaseActivity implements View.OnClickListener,
        ObservableScrollView.ScrollViewListener {

    private Button backButton;
    private ImageView collectButton;
    // 头部
    private RelativeLayout titleLayout;
    private TextView titleText;
    // 信息
    private ImageView coverImage;
    private TextView nameText;
    private TextView type1Text;
    private TextView type2Text;
    private TextView type3Text;
    private TextView updateText;
    private TextView playCountText;
    private TextView briefText;
    private Button unfoldButton;
    private RelativeLayout comicLayout;
    private TextView comicUpdateText;
    // 开始播放
    private RelativeLayout playLayout;
    private TextView playText;
    // 分集
    private ObservableScrollView scrollView;
    private GridView gridView;
    private EpisodeGridAdapter episodeAdapter;
    private LinearLayout viewPagerLayout;
    private InnerViewPager viewPager;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScrollView;
    private DatabaseOperator dbManager;
    /**
     * Read by toggleBrief to decide which way to switch: true leads to showing the full brief,
     * false back to two ellipsized lines.
     */
    private boolean briefExpanded = true;
    /**
     * Scroll offset in pixels, converted from 62dp in onCreate, at which onScrollChanged switches
     * the title bar style.
     */
    private int scrollThreshold = 0;
    /**
     * Whether the scroll position is below scrollThreshold; shared by onScrollChanged and
     * updateCollectIcon so the uncollected heart matches the current header style.
     */
    private boolean atTop = true;
    /**
     * Width in pixels of each episode tab, converted from 65dp in onCreate and used by setupTabs.
     */
    private int partTabWidth = 0;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab labels such as "1-25", one per block of 25 episodes; filled by setupEpisodes and read by
     * setupTabs and setupPager, which must therefore run after it.
     */
    private ArrayList<String> partLabels = new ArrayList<String>();
    /**
     * Index of the highlighted tab; it starts at 0, so setupTabs marks the first tab selected, and
     * scrollTabTo updates it on each page change.
     */
    private int selectedPart = 0;
    /**
     * Mirrors whether VIDEO_COLLECTION has a row for videoId; reloaded in onResume and flipped by
     * the collect button.
     */
    private boolean collected = false;
    public String videoId;
    public VideoInfoBean videoInfo;
    public DisplayImageOptions imageOptions;
    /**
     * Level string from the video info reply; both playback methods compare it with 50 to choose
     * where the episode opens.
     */
    private String level = "";
    /**
     * Part id last saved to VIDEO_HISTORY for this video, or "0" when there is none; it drives the
     * play label and which episode the play button asks for.
     */
    private String historyPart = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anime_detail);

        // The shared operator is opened here because onResume queries it right after onCreate
        // returns.
        dbManager = DatabaseOperator.getInstance(this);
        dbManager.open();
        // 配置封面图显示选项
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        partTabWidth = DensityUtils.dip2px(this, 65.0F);
        scrollThreshold = DensityUtils.dip2px(this, 62.0F);

        // The id may be absent; every request method then skips the network call and shows the
        // network error toast instead.
        videoId = getIntent().getStringExtra("videoid");
        // initViews must come first, because the reply to requestVideoInfo writes into the views
        // it looks up.
        initViews();
        requestVideoInfo();
    }

    /**
     * Looks up every view and wires the static listeners; the brief text gets its click listener
     * later, in bindVideoInfo, once its text is set.
     */
    private void initViews() {
        collectButton = (ImageView) findViewById(R.id.collet_btn);
        collectButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.back_detail);
        backButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_text);

        coverImage = (ImageView) findViewById(R.id.cover);
        nameText = (TextView) findViewById(R.id.name);
        type1Text = (TextView) findViewById(R.id.type1);
        type2Text = (TextView) findViewById(R.id.type2);
        type3Text = (TextView) findViewById(R.id.type3);
        updateText = (TextView) findViewById(R.id.update_text);
        playCountText = (TextView) findViewById(R.id.play_count);
        briefText = (TextView) findViewById(R.id.briefup);
        unfoldButton = (Button) findViewById(R.id.unfoldbtn);
        unfoldButton.setOnClickListener(this);
        comicLayout = (RelativeLayout) findViewById(R.id.comic_layout);
        comicUpdateText = (TextView) findViewById(R.id.comic_update);

        playLayout = (RelativeLayout) findViewById(R.id.play_layout);
        playText = (TextView) findViewById(R.id.play_text);
        playLayout.setOnClickListener(this);

        scrollView = (ObservableScrollView) findViewById(R.id.mScrollView);
        scrollView.setScrollViewListener(this);

        gridView = (GridView) findViewById(R.id.mGridView);
        episodeAdapter = new EpisodeGridAdapter();
        gridView.setAdapter(episodeAdapter);

        viewPagerLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
        viewPager = (InnerViewPager) findViewById(R.id.mViewPager);
        tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
    }

    /**
     * A collected heart looks the same in both header styles; an uncollected one uses the same
     * variant that applyHeaderStyle sets for the current value of atTop.
     */
    private void updateCollectIcon() {
        if (collectButton != null) {
            if (collected) {
                collectButton.setImageResource(R.drawable.heart_collected);
            } else {
                if (atTop)
                    collectButton.setImageResource(R.drawable.heart_uncollected);
                else
                    collectButton.setImageResource(R.drawable.heart_uncollected2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so a collection change made on another screen shows up on
        // returning here.
        boolean exists = dbManager.existsByVid(videoId, "VIDEO_COLLECTION");
        if (exists) {
            collected = true;
        } else {
            collected = false;
        }
        updateCollectIcon();

        // Without a history row historyPart resets to "0", which updatePlayLabel turns into the
        // plain play text.
        historyPart = dbManager.existsByVid(videoId, "VIDEO_HISTORY") ? queryHistoryPart(videoId) : "0";
        updatePlayLabel();
    }

    /**
     * Returns the PARTID of the first matching VIDEO_HISTORY row, or "0" when no row exists or the
     * query throws; vid is escaped with sqlEscapeString before it is put into the SQL text, and
     * the cursor is closed on every path.
     */
    private String queryHistoryPart(String vid) {
        String result = "0";
        Cursor cursor = null;
        try {
            String sql = "SELECT PARTID FROM VIDEO_HISTORY WHERE VID = " + DatabaseUtils.sqlEscapeString(vid);
            cursor = dbManager.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                result = cursor.getString(cursor.getColumnIndex("PARTID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * For a saved part the label is the continue text, then " | ", then the part, with only the
     * first "|" tinted. Example: part "7" shows the continue text followed by " | 7", and just the
     * bar takes the gold color.
     */
    private void updatePlayLabel() {
        if (historyPart.equals("0")) {
            playText.setText(getString(R.string.anime_play));
        } else {
            SpannableStringBuilder builder =
                    new SpannableStringBuilder(getString(R.string.anime_continue_play)
                            + " | " + historyPart);
            int start = (getString(R.string.anime_continue_play) + " | " + historyPart).indexOf("|");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#c99638")), start, start + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            playText.setText(builder);
        }
    }

    /**
     * updateepisode is the episode count from the info reply; the tab branch only builds labels,
     * while the grid branch also starts the episode list request.
     */
    private void setupEpisodes(int updateepisode) {
        // 超过 25 集时按每 25 集一组分页显示，否则直接用网格显示
        if (updateepisode > 25) {
            viewPagerLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // Example: 60 episodes give num 2 and r 10, so the labels are "1-25", "26-50" and
            // "51-60"; exactly 50 gives only the first two, because r is 0.
            int num = updateepisode / 25;

            int r = updateepisode % 25;
            for (int i = 0; i < num; i++) {
                partLabels.add(25 * i + 1 + "-" + 25 * (i + 1));
            }
            // A partial last block ends at the episode count itself, not at the next multiple of
            // 25.
            if (r != 0) {
                partLabels.add(25 * num + 1 + "-" + updateepisode);
            }
        } else {
            viewPagerLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                    // On a connection that is up but not Wi-Fi, the user must confirm before
                    // playing; on Wi-Fi, or with no connection at all, the episode plays at once.
                    if ((!CommonUtils.isWifi(AnimeDetailActivity.this))
                            && CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                AnimeDetailActivity.this);
                        dialog.setMessage(getResources().getString(R.string.videonet));
                        dialog.setTitle(getResources().getString(R.string.app_name));
                        dialog.setPositiveButton(getResources().getString(R.string.continue_go),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        playEpisode(position);
                                    }
                                });
                        dialog.setNegativeButton(getResources().getString(R.string.continue_not),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.create().show();
                    } else {
                        playEpisode(position);
                    }
                }
            });
            // One request for page 1 with 25 items covers every episode here, since this branch
            // only runs for 25 or fewer.
            requestEpisodes();
        }
    }

    /**
     * Writes the episode's number as the history part and posts "videohistory" on EventBus before
     * opening it; the built-in player gets playurl, falling back to playurlh5 when playurl is
     * blank.
     */
    private void playEpisode(int position) {
        final VideoEpisodeBean episode = (VideoEpisodeBean)episodeAdapter.getItem(position);
        saveHistory(episode.number);

        EventBus.getDefault().post("videohistory");
        // The empty catch drops any failure from parsing level or starting the activity, and the
        // history written above stays in place.
        try {
            // level 低于 50 时用内置播放页，否则交给外部应用打开 h5 地址
            if (Integer.parseInt(level) < 50) {
                Intent intent = new Intent(this, AnimeViewActivity.class);
                intent.putExtra("playUrl", CommonUtils.isBlank(episode.playurl)
                        ? episode.playurlh5 : episode.playurl);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(episode.playurlh5);
                intent.setData(uri);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    // 分集
    private void requestEpisodes() {
        // Asks for the first page of up to 25 episodes; the reply returns through onRequestResult
        // as type 117. extraParams is cleared before each of the three requests in this class.
        if (CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)
                && !TextUtils.isEmpty(videoId)) {
            extraParams.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("vedioid", videoId);
                object.put("pageno", 1);
                object.put("pagesize", "25");
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.VIDEO_EPISODE_LIST_PATH,
                        object.toString(), false, 117);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AnimeDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    // 详细信息
    private void requestVideoInfo() {
        // The only request started from onCreate; the header and both episode views are built from
        // its reply, type 116.
        if (CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)
                && !TextUtils.isEmpty(videoId)) {
            extraParams.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("vedioid", videoId);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.VIDEO_INFO_PATH,
                        object.toString(), true, 116);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AnimeDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    // 开始播放
    private void requestPlayEpisode(String pageNo) {
        // Asks for a single episode: page pageNo with a page size of 1, so handlePlayEpisodes
        // receives a list with at most that one item.
        if (CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)
                && !TextUtils.isEmpty(videoId)) {
            extraParams.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("vedioid", videoId);
                object.put("pageno", pageNo);
                object.put("pagesize", "1");
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.VIDEO_EPISODE_LIST_PATH,
                        object.toString(), false, 118);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AnimeDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestResult(String data, int type) {
        super.onRequestResult(data, type);
        // A null reply shows the retry toast and still reaches the switch; each handler checks for
        // empty data and then does nothing.
        if (data == null) {
            showToast("Please try again later.", 0);
        }
        switch (type) {
            // 动漫详细信息
            case 116:
                handleVideoInfo(data);
                break;
            // 动漫分集
            case 117:
                handleEpisodes(data);
                break;
            // 动漫开始播放
            case 118:
                handlePlayEpisodes(data);
                break;
            default:
                break;
        }
    }

    /**
     * Only a reply whose code is "200" is used. videoInfo is kept for saveHistory and the collect
     * button, which copy it into VIDEO_INFO, and level is kept for playback. The three setup calls
     * must stay in this order, because setupEpisodes fills partLabels, which setupTabs and
     * setupPager read.
     */
    private void handleVideoInfo(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                if("200".equals(JsonUtils2.getString(data, "code"))) {
                    videoInfo = JsonUtils2.parseObject(CommonUtils.getJsonField(data, "info"), VideoInfoBean.class);
                    level = videoInfo.level;
                    bindVideoInfo(videoInfo);

                    // A count that fails to parse, or any other exception, ends in the empty
                    // catch, so the episode area is left unbuilt.
                    setupEpisodes(Integer.parseInt(videoInfo.updateepisode));
                    setupTabs();
                    setupPager();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends the parsed episodes to the grid adapter; non-"200" or empty replies are ignored.
     */
    private void handleEpisodes(String data) {
        try {
            if (!TextUtils.isEmpty(data) && "200".equals(JsonUtils2.getString(data, "code"))) {
                final String episodeinfo = CommonUtils.getJsonField(data, "info");
                // Requiring more than five characters skips an info field that is blank or too
                // short to hold an episode, such as the two-character empty array "[]".
                if (!CommonUtils.isBlank(episodeinfo)
                        && episodeinfo.length() > 5) {
                    List<VideoEpisodeBean> episodes =
                            JsonUtils2.parseList(episodeinfo,
                                    new TypeToken<ArrayList<VideoEpisodeBean>>() {
                                    }.getType());
                    if (episodes != null && !episodes.isEmpty()) {
                        episodeAdapter.addEpisodes(episodes);
                        episodeAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the one episode returned for the play button, behind the same mobile-data confirmation
     * as the grid. episodes is final so the dialog's button listener can capture it.
     */
    private void handlePlayEpisodes(String data) {
        final List<VideoEpisodeBean> episodes;
        try {
            if (!TextUtils.isEmpty(data)) {
                if ("200".equals(JsonUtils2.getString(data, "code"))) {
                    final String episodeinfo = CommonUtils.getJsonField(data, "info");
                    if (!CommonUtils.isBlank(episodeinfo)
                            && episodeinfo.length() > 5) {
                        episodes =
                                JsonUtils2.parseList(episodeinfo,
                                        new TypeToken<ArrayList<VideoEpisodeBean>>() {
                                        }.getType());
                        if (episodes != null && !episodes.isEmpty()) {
                            if ((!CommonUtils.isWifi(AnimeDetailActivity.this))
                                    && CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        AnimeDetailActivity.this);
                                dialog.setMessage(getResources().getString(R.string.videonet));
                                dialog.setTitle(getResources().getString(R.string.app_name));
                                dialog.setPositiveButton(getResources().getString(R.string.continue_go),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                playFirstEpisode(episodes);
                                            }
                                        });
                                dialog.setNegativeButton(getResources().getString(R.string.continue_not),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.create().show();
                            } else {
                                playFirstEpisode(episodes);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes no history, because the play button's click handling does that itself. Unlike
     * playEpisode, an empty level is not parsed and sends the h5 URL to an outside viewer.
     */
    private void playFirstEpisode(List<VideoEpisodeBean> episodes) {
        EventBus.getDefault().post("videohistory");
        if (!TextUtils.isEmpty(level) && Integer.parseInt(level) < 50) {
            Intent intent = new Intent(this, AnimeViewActivity.class);
            intent.putExtra("playUrl", CommonUtils.isBlank(episodes.get(0).playurl) ? episodes.get(0).playurlh5 : episodes.get(0).playurl);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(episodes.get(0).playurlh5);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * subjects is a comma-separated list; each of its first three entries shows the text before
     * its first "/". Example: "A/x,B/y" shows "A" in type1 and "B" in type2 and leaves type3 as
     * the layout has it.
     */
    private void bindVideoInfo(final VideoInfoBean videoInfo) {
        titleText.setText(videoInfo.name);
        nameText.setText(videoInfo.name);
        // 封面图
        imageLoader.displayImage(videoInfo.coverurl, coverImage, imageOptions, null);
        // 类型
        if (!CommonUtils.isBlank(videoInfo.subjects)) {
            String[] strs = videoInfo.subjects.split(",");
            if (strs.length > 0 && !CommonUtils.isBlank(strs[0])) {
                type1Text.setVisibility(View.VISIBLE);
                int subposition = strs[0].indexOf("/");
                type1Text.setText(strs[0].substring(0, subposition));
            }
            if (strs.length > 1 && !CommonUtils.isBlank(strs[1])) {
                type2Text.setVisibility(View.VISIBLE);
                int subposition = strs[1].indexOf("/");
                type2Text.setText(strs[1].substring(0, subposition));
            }
            if (strs.length > 2 && !CommonUtils.isBlank(strs[2])) {
                type3Text.setVisibility(View.VISIBLE);
                int subposition = strs[2].indexOf("/");
                type3Text.setText(strs[2].substring(0, subposition));
            }
        }
        playCountText.setText(NumberUtils.formatCount(videoInfo.playcount));
        briefText.setText(videoInfo.brief);
        // The brief becomes tappable only once it has text; onClick sends it to toggleBrief, like
        // the unfold button.
        briefText.setOnClickListener(this);
        // progresstype "0" selects the video_over_to text and any other value selects
        // video_update_to; both fill in updateinfo.
        if (videoInfo.progresstype.equals("0")) {
            updateText.setText(String.format(getString(R.string.video_over_to, videoInfo.updateinfo)));
        } else {
            updateText.setText(String.format(getString(R.string.video_update_to, videoInfo.updateinfo)));
        }

        // The linked comic row appears only when bigbookid is set; tapping it opens
        // BookDetailActivity with that id.
        if (!CommonUtils.isBlank(videoInfo.bigbookid)) {
            comicLayout.setVisibility(View.VISIBLE);
            comicUpdateText.setText(String.format(getString(R.string.comic_update_to, videoInfo.booklastpartname)));
            comicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AnimeDetailActivity.this,
                            BookDetailActivity.class);
                    intent.putExtra("bigBookId", videoInfo.bigbookid);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Backs the grid used for 25 or fewer episodes; it keeps episodes in arrival order and draws
     * each as its number text.
     */
    class EpisodeGridAdapter extends BaseAdapter {

        private List<VideoEpisodeBean> episodes;

        public EpisodeGridAdapter() {
            episodes = new ArrayList<VideoEpisodeBean>();
        }

        /**
         * Appends and refreshes the grid itself, so callers need no separate notify.
         */
        public void addEpisodes(List<VideoEpisodeBean> array) {
            this.episodes.addAll(array);
            notifyDataSetChanged();
        }

        public void clearEpisodes() {
            this.episodes.clear();
        }

        public void removeEpisode(int position) {
            episodes.remove(position);
        }

        /**
         * Inserts at the front, unlike addEpisodes, which appends at the end.
         */
        public void addEpisode(VideoEpisodeBean episode) {
            episodes.add(0, episode);
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < episodes.size()) {
                return episodes.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through a ViewHolder tag, so the title view is looked up only when a
         * cell is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            VideoEpisodeBean itembean = episodes.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AnimeDetailActivity.this, R.layout.video_part_grid_item,
                        null);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.ivAppIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            try {
                viewHolder.titleView.setText(itembean.number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
        }
    }

    /**
     * Keeps the tab strip in step with swipes: each selected page calls scrollTabTo, which
     * highlights and centers the matching tab.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            AnimeDetailActivity.this.viewPager.setCurrentItem(position);
            scrollTabTo(position);
        }
    };

    /**
     * Stores the index, scrolls the strip so the tab's center lines up with the screen center, and
     * leaves only that tab selected. Example: a tab at left 650 and 130 px wide on a 720 px screen
     * gives 650 + 65 - 360 = 355.
     */
    private void scrollTabTo(int position) {
        selectedPart = position;
        // position must name an existing tab; setupTabs builds exactly one tab per pager page, in
        // the same order.
        View v = tabContainer.getChildAt(position);
        int tabWidth = v.getMeasuredWidth();
        int scrollX = v.getLeft() + tabWidth / 2 - screenWidth / 2 ;
        tabScrollView.smoothScrollTo(scrollX, 0);
        for (int i = 0; i < tabContainer.getChildCount(); i ++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Serves a fixed list of fragments as pager pages; the one-argument constructor leaves that
     * list null until setFragments is called.
     */
    public class PartPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments;

        public PartPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public PartPagerAdapter(FragmentManager fm,
                                ArrayList<Fragment> list) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = list;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, which
         * setFragments relies on to show a new list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The old fragments are removed and the removal is executed at once before swapping lists;
         * otherwise FragmentPagerAdapter would find the old fragment under the same position tag
         * and reattach it instead of calling getItem.
         */
        public void setFragments(ArrayList<Fragment> list) {
            if (fragments != null) {
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                for (Fragment f : fragments) {
                    transaction.remove(f);
                }
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = list;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Creates one VideoPartFragment per tab label, passing the video id, a 1-based page number as
     * a string and level, so tab i loads page i + 1. In the grid case partLabels is empty and the
     * adapter has no pages.
     */
    private void setupPager() {
        fragments.clear();
        int count = partLabels.size();
        for (int i = 0; i < count; i ++) {
            Bundle bundle = new Bundle();
            bundle.putString("vedioid", videoId);
            bundle.putString("pageno", "" + (i + 1));
            bundle.putString("level", level);
            VideoPartFragment fragment
                    = new VideoPartFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        PartPagerAdapter pagerAdapter
                = new PartPagerAdapter(
                AnimeDetailActivity.this.getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Inflates one fixed-width tab per label, in the same order as the pager pages. A tap finds
     * its own index by walking the children, selects only itself and moves the pager there; the
     * page listener then recenters the strip.
     */
    private void setupTabs() {
        tabContainer.removeAllViews();
        int count = partLabels.size();
        for (int i = 0; i < count; i ++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(partTabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.video_part_tab_item, null);
            TextView textView = (TextView) v.findViewById(R.id.textView);
            textView.setText(partLabels.get(i));
            if (selectedPart == i) {
                v.setSelected(true);
            }
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int j = 0; j < tabContainer.getChildCount(); j ++) {
                        View item = tabContainer.getChildAt(j);
                        if (item != v) {
                            item.setSelected(false);
                        } else {
                            item.setSelected(true);
                            viewPager.setCurrentItem(j);
                        }
                    }
                }
            });
            tabContainer.addView(v, i, params);
        }
    }

    /**
     * The style switches only when the threshold is crossed. Example: with a threshold of 124, a
     * scroll from y 100 to 130 calls applyHeaderStyle(1) once, and nothing more happens until y
     * drops below 124 again.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y < scrollThreshold) {
            if (!atTop) {
                applyHeaderStyle(0);
            }
            atTop = true;
        } else {
            if (atTop) {
                applyHeaderStyle(1);
            }
            atTop = false;
        }
    }

    /**
     * Style 0 gives a clear background and title text with zero alpha; style 1 gives the search_bg
     * background and dark title text. A collected heart is left as it is, since it has one look in
     * both styles.
     */
    private void applyHeaderStyle(int style) {
        if (style == 0) {
            titleLayout.setBackgroundColor(0x00000000);
            backButton.setBackgroundResource(R.drawable.back_invert_color);
            titleText.setTextColor(0x00000000);
            if (!collected)
                collectButton.setImageResource(R.drawable.heart_uncollected);
        } else {
            titleLayout.setBackgroundResource(R.drawable.search_bg);
            backButton.setBackgroundResource(R.drawable.back_normal);
            titleText.setTextColor(Color.parseColor("#353535"));
            if (!collected)
                collectButton.setImageResource(R.drawable.heart_uncollected2);
        }
    }

    /**
     * Each call flips briefExpanded and switches between the full text with the up arrow and at
     * most two ellipsized lines with the down arrow.
     */
    private void toggleBrief() {
        if (briefExpanded) {
            briefExpanded = false;
            briefText.setEllipsize(null);
            // Receives the flag just set to false, which lifts the single-line limit so the full
            // text shows.
            briefText.setSingleLine(briefExpanded);
            unfoldButton.setBackgroundResource(R.drawable.desc_up);
        } else {
            briefExpanded = true;
            briefText.setMaxLines(2);
            briefText.setEllipsize(TextUtils.TruncateAt.END);
            unfoldButton.setBackgroundResource(R.drawable.desc_down);
        }
    }

    /**
     * Uses REPLACE INTO with both values escaped by sqlEscapeString; nothing is written when
     * videoId or partId is empty. The existence check that follows is only logged.
     */
    public void saveHistory(String partId) {
        if(!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(partId)) {
            // The video's info row is written along with the history, because collection removal
            // in onClick keeps VIDEO_INFO while a history row exists.
            saveVideoInfo(videoInfo);
            String sql = "replace into VIDEO_HISTORY (VID, PARTID) values ("
                    + DatabaseUtils.sqlEscapeString(videoId) + ","
                    + DatabaseUtils.sqlEscapeString(partId) + ");";
            dbManager.execSQLQuietly(sql);
            LogUtils2.log("devuser", "success==================" +
                    dbManager.existsByVid(videoId, "VIDEO_HISTORY"));
        }
    }

    /**
     * Copies the info bean's fields into a VIDEO_INFO row whose vid is videoId. It is called both
     * when collecting and when saving history, and does nothing before the info reply has arrived.
     */
    public void saveVideoInfo(VideoInfoBean videoInfo) {
        if(videoInfo != null) {
            ContentValues values = new ContentValues();
            values.put("vid", videoId);
            values.put("name", videoInfo.name);
            values.put("sourceurl", videoInfo.sourceurl);
            values.put("totalepisode", videoInfo.totalepisode);
            values.put("level", videoInfo.level);
            values.put("updatedetail", videoInfo.updatedetail);
            values.put("updateepisode", videoInfo.updateepisode);
            values.put("updateinfo", videoInfo.updateinfo);
            values.put("updatetime", videoInfo.updatetime);
            values.put("coververtical", videoInfo.coververtical);
            values.put("coverhorizontal", videoInfo.coverhorizontal);
            values.put("coverurl", videoInfo.coverurl);
            values.put("playcount", videoInfo.playcount);
            values.put("areatype", videoInfo.areatype);
            values.put("videotype", videoInfo.videotype);
            values.put("languagetype", videoInfo.languagetype);
            values.put("progresstype", videoInfo.progresstype);
            values.put("brief", videoInfo.brief);
            values.put("age", videoInfo.age);
            values.put("booklastpartname", videoInfo.booklastpartname);
            values.put("bigbookid", videoInfo.bigbookid);
            values.put("subjects", videoInfo.subjects);
            dbManager.insertRow("VIDEO_INFO", values);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_detail:
                finish();
                break;
            case R.id.collet_btn:
                // Nothing changes until both the id and the info reply exist, but the icon is
                // refreshed either way.
                if(!TextUtils.isEmpty(videoId) && videoInfo != null) {
                    if (collected) {
                        ToastUtil.showLong(AnimeDetailActivity.this, getString(R.string.anime_remove_collect));
                        dbManager.delete("VIDEO_COLLECTION","VID = ?",new String[]{videoId});
                        // When uncollecting, this deletes VIDEO_INFO only if no history row exists
                        // for the video. Keep the two tables' rules in step when changing either.
                        if(!dbManager.existsByVid(videoId, "VIDEO_HISTORY")) {
                            dbManager.delete("VIDEO_INFO","VID = ?",new String[]{videoId});
                        }
                        collected = false;
                    } else {
                        ToastUtil.showLong(AnimeDetailActivity.this, getString(R.string.anime_add_collect));
                        saveVideoInfo(videoInfo);
                        ContentValues values = new ContentValues();
                        values.put("vid", videoId);
                        long rowId = dbManager.insertRow("VIDEO_COLLECTION", values);
                        // collected becomes true only when insertRow returns a positive row id;
                        // otherwise it stays false and the icon keeps the uncollected look.
                        if (rowId > 0) collected = true;
                    }
                    EventBus.getDefault().post("videocollection");
                }
                updateCollectIcon();
                break;
            case R.id.play_layout:
                // historyPart is sent as the page number with a page size of 1, so page N returns
                // exactly episode N. Example: a saved part "7" asks for page 7 and plays the 7th
                // episode. "0" means there is no history, and then page 1 is asked for.
                requestPlayEpisode(historyPart.equals("0") ? "1" : historyPart);
                // With no history, part "1" is recorded right away, so the next onResume shows the
                // continue label for part 1.
                if (historyPart.equals("0"))
                    saveHistory("1");
                break;
            // The brief text and the unfold button share the same toggle.
            case R.id.briefup:
            case R.id.unfoldbtn:
                toggleBrief();
                break;
            default:
                break;
        }
    }
}
