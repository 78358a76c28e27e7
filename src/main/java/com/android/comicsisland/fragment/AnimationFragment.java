/*
 * Shows a video home screen as one list: a banner pager and an entry header sit above the
 * recommended video rows. Loading runs in a fixed order: firstResumeVisible builds the views,
 * loadAnimeData requests banners with code 100, and both finishQuery and failQuery pass that code
 * on to afterBanners, which requests the video list with code 101 only while the adapter is still
 * empty. The state view switches between loading, content and error pages, and the error page is
 * only shown while the list holds no videos. A header row shows the newest watch-history entry
 * from the local database on each visible resume, and the user can dismiss it until a different
 * entry appears.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimationSectionActivity;
import com.android.comicsisland.activity.AnimationSectionDetailActivity;
import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.MineVideosActivity;
import com.android.comicsisland.adapter.VideoListAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.VedioHomeListBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.bannerviewlib.BannerViewPager;
import com.quadelia.bannerviewlib.CircleIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class AnimationFragment extends BaseQueryFragment implements View.OnClickListener, BannerViewPager.OnBannerClickListener {

    /**
     * Request codes handed to the base query methods and returned as the type argument of
     * finishQuery and failQuery, which is how the two responses are told apart.
     */
    private final int bannerRequestCode = 100;
    private final int videoRequestCode = 101;
    BannerViewPager bannerViewPager;
    CircleIndicator bannerIndicator;
    com.android.comicsisland.adapter.BannerAdapter bannerAdapter;
    private DisplayImageOptions imageOptions;
    private MultiStateView stateView;
    private ListView listView;
    private VideoListAdapter animeAdapter;
    private View headerView, bannerView;
    private RelativeLayout classifyLayout, rankLayout, mineLayout, historyLayout;
    private TextView historyText;
    private ImageView historyCancel;
    private DatabaseOperator database;
    /**
     * Cleared when the user taps the history cancel button; while false, loadWatchHistory re-shows
     * the row only when the newest entry's text differs from lastHistory.
     */
    private boolean historyVisible = true;
    /**
     * Text of the history entry read last time, compared against the next read to detect a new
     * entry.
     */
    private String lastHistory = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registIntoPageTagAction(34539);
        // If opening the database throws, the error is only logged; loadWatchHistory then fails
        // inside its own try block and the history row keeps its layout default.
        try {
            database = DatabaseOperator.getInstance(getActivity());
            database.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_animation, container, false);
    }

    /**
     * Needs getView(), so it can only run after onCreateView; firstResumeVisible calls it before
     * any load that touches stateView or the header views.
     */
    private void initViews() {
        // Options for the banner images: cached on disk but not in memory, downsampled by powers
        // of two and decoded as RGB_565, which uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false).
                imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        stateView = (MultiStateView) getView().findViewById(R.id.animator_stateview);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_anime_header, null);
        // The entry header stays hidden until parseVideoList has placed at least one video.
        headerView.setVisibility(View.GONE);
        bannerView = getActivity().getLayoutInflater().inflate(R.layout.layout_banner, null);
        bannerViewPager = (BannerViewPager) bannerView.findViewById(R.id.bannerViewPager);
        bannerIndicator = (CircleIndicator) bannerView.findViewById(R.id.bannerIndicator);
        bannerViewPager.setTAG(AnimationFragment.class.getSimpleName());
        listView = (ListView) getView().findViewById(R.id.animator_listView);
        // Headers are added before setAdapter, which older ListView versions require, and in this
        // order so the banner sits above the entry header.
        listView.addHeaderView(bannerView);
        listView.addHeaderView(headerView);
        animeAdapter = new VideoListAdapter(getActivity());
        listView.setAdapter(animeAdapter);
        classifyLayout = (RelativeLayout) headerView.findViewById(R.id.classify);
        rankLayout = (RelativeLayout) headerView.findViewById(R.id.rank);
        mineLayout = (RelativeLayout) headerView.findViewById(R.id.mine);
        classifyLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        historyLayout = (RelativeLayout) headerView.findViewById(R.id.anime_history_layout);
        historyText = (TextView) headerView.findViewById(R.id.history_text);
        historyCancel = (ImageView) headerView.findViewById(R.id.history_cancel);
        historyCancel.setOnClickListener(this);
    }

    @Override
    public void firstResumeVisible() {
        // Views must exist before the loads, because loadWatchHistory and loadAnimeData write to
        // the header and state view.
        initViews();
        loadWatchHistory();
        loadAnimeData();
    }

    @Override
    public void resumeVisible() {
        loadWatchHistory();
        if (bannerViewPager != null) {
            bannerViewPager.startAutoPlay();
        }
        refresh();
    }

    @Override
    public void pauseVisible() {
        // Auto-play stops while the fragment is hidden; resumeVisible starts it again.
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoPlay();
        }
    }

    @Override
    public void onBannerClick(View view, int adCircleIndex) {
        // A tap whose index has no banner in the adapter is ignored.
        if (bannerAdapter != null && bannerAdapter.getBanner(adCircleIndex)!= null) {
            toTargetActivity(getActivity(), bannerAdapter.getBanner(adCircleIndex), "112");
        }
    }

    private void showBanners(List<BookShopBannerBean> bannerList) {
        // Skipped once the fragment is detached. Each non-empty list builds a new adapter and
        // replaces the old one; an empty or null list hides the banner area.
        if (getActivity() != null) {
            if (bannerList != null && bannerList.size() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerAdapter = new com.android.comicsisland.adapter.BannerAdapter(imageOptions, bannerList);
                bannerViewPager.setAdapter(bannerAdapter);
                bannerIndicator.setViewPager(bannerViewPager);
                bannerViewPager.setOnBannerClickListener(this);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    private void loadAnimeData() {
        // No request is sent while a load is already showing or the device is offline;
        // showErrorState runs instead and changes the page only when the video list is empty.
        if (stateView.isLoadingView() || !CommonUtils.isNetworkConnected(getActivity())) {
            showErrorState();
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // reqParam is shared with the base class, so it is cleared first to keep earlier
        // parameters out of this request.
        reqParam.clear();
        reqParam.put("adgroupid", "112");  //这个是固定id
        reqParam.put("platformtype", String.valueOf(platformType()));
        reqParam.put("maxtargetmethod", "99");
        exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, false, bannerRequestCode);
    }

    /**
     * Offline, nothing is sent and the state view keeps its current page.
     */
    private void loadRecommendList() {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            exeGetQueryAddToken(ApiConstants.API_BASE_URL + ApiConstants.VIDEO_HOME_PATH, false, videoRequestCode);
        }
    }

    @Override
    protected void failQuery(Throwable error, String code, int type, String responseString) {
        super.failQuery(error, code, type, responseString);
        // A failed banner (100) request still moves on to the video list. Failures with type -1
        // or a failed video (101) request switch to the error page.
        if (type == bannerRequestCode) {
            afterBanners();
        } else if (type == -1 || type == videoRequestCode) {
            showErrorState();
        }
    }

    @Override
    protected void finishQuery(String t, int type) {
        super.finishQuery(t, type);
        if (type == bannerRequestCode) {
            parseBanners(t);
            afterBanners();
        } else if (type == videoRequestCode) {
            parseVideoList(t);
        }
    }

    /**
     * Example: on a resume where 20 videos are already listed, a banner reload ends here by
     * switching to the content page without another video request.
     */
    private void afterBanners() {
        if (animeAdapter.getCount() == 0) {
            loadRecommendList();
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    /**
     * Only code "200" with an info string longer than 2 characters, so not "[]", and a non-empty
     * parsed list reaches the content page; every other path, including a null info that throws,
     * ends in showErrorState.
     */
    private void parseVideoList(String t) {
        try {
            String code = CommonUtils.getJsonString(t, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonString(t, "info");
                if (info.length() > 2) {
                    List<VedioHomeListBean> videoList = JsonUtils2.parseList(info, new TypeToken<ArrayList<VedioHomeListBean>>() {
                    }.getType());
                    if (videoList == null || videoList.isEmpty()) {
                        showErrorState();
                        return;
                    }
                    headerView.setVisibility(View.VISIBLE);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    // Items are appended, which does not duplicate rows because refresh and
                    // afterBanners only request the list while the adapter is empty.
                    animeAdapter.addItems(videoList);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showErrorState();
    }

    /**
     * An info value that is empty or "[]" returns without touching the banner area, so earlier
     * banners stay as they were; parse errors are only logged.
     */
    private void parseBanners(String t) {
        try {
            String code = CommonUtils.getJsonString(t, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonString(t, "info");
                if (TextUtils.isEmpty(info) || info.length() <= 2) {
                    return;
                }
                List<BookShopBannerBean> bannerList = JsonUtils2.parseList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
                }.getType());
                showBanners(bannerList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classify:
                startActivity(new Intent(getActivity(), AnimationSectionActivity.class).putExtra("title", "动画"));
                break;
            case R.id.rank:
                startActivity(new Intent(getActivity(), AnimationSectionDetailActivity.class).putExtra("flag", "1").putExtra("id", "817").putExtra("name", "人气排行"));
                break;
            case R.id.mine:
                startActivity(new Intent(getActivity(), MineVideosActivity.class));
                break;
            // Hides the row and clears historyVisible so the next resume does not show the same
            // entry again.
            case R.id.history_cancel:
                historyVisible = false;
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Joins VIDEO_INFO to VIDEO_HISTORY on VID, newest CREATEDATE first, and uses only the first
     * row. Example: the user dismisses "| A 3"; a resume reading "| A 3" again leaves the row
     * hidden, while "| A 4" differs from lastHistory and shows it again.
     */
    private void loadWatchHistory() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT VIDEO_INFO.VID, VIDEO_INFO.NAME, VIDEO_INFO.COVERURL, VIDEO_INFO.UPDATEINFO, VIDEO_HISTORY.PARTID FROM VIDEO_INFO, VIDEO_HISTORY WHERE VIDEO_INFO.VID = VIDEO_HISTORY.VID " +
                    "order by VIDEO_HISTORY.CREATEDATE DESC", null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                String partId = cursor.getString(cursor.getColumnIndex("PARTID"));
                final String vid = cursor.getString(cursor.getColumnIndex("VID"));
                String text = "| " + name + " " + partId;
                if (historyVisible || !lastHistory.equals(text)) {
                    historyLayout.setVisibility(View.VISIBLE);
                    // The listener is set again each time the row is shown, so a tap opens the
                    // video id of the newest entry.
                    historyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), AnimeDetailActivity.class).putExtra("videoid", vid));
                        }
                    });
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
                    // Span covers index 0 to 1, the leading "|" of the text, drawing it grey.
                    builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    historyText.setText(builder);
                }
                // Stored even when the row stays hidden, so the next comparison is against the
                // newest entry.
                lastHistory = text;
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With no banners shown, the whole chain restarts from the banner request; with banners
     * present, only an empty video list is fetched again. Because an empty banner response leaves
     * bannerAdapter null, each refresh then restarts from the banner request.
     */
    public void refresh() {
        if (bannerAdapter == null || bannerAdapter.getBannerCount() == 0) {
            loadAnimeData();
        } else if (animeAdapter != null && animeAdapter.getCount() == 0) {
            loadRecommendList();
        }
    }

    /**
     * Attached to the error page's retry button by showErrorState.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * Attached to the error page's connection button; opens the device's network settings.
     */
    View.OnClickListener checkNetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(getActivity());
        }
    };

    /**
     * Once videos are listed, failures keep the content page. Listeners are attached each time the
     * error page is shown.
     */
    public void showErrorState() {
        if (animeAdapter != null && animeAdapter.getCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryClickListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkNetClickListener);
        }
    }

    @Override
    public void onDestroy() {
        // Removes this fragment as the banner click listener before it is destroyed.
        if (bannerViewPager != null) {
            bannerViewPager.setOnBannerClickListener(null);
        }
        super.onDestroy();
    }
}
