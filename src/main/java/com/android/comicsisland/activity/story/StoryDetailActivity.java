/*
 * Shows one story's detail screen: it loads the story by the id passed in the intent, fills a
 * collapsing header (cover, blurred background, author, read count, VIP label), and hosts intro,
 * parts and comment fragments in a ViewPager linked to a TabLayout. Story data arrives
 * asynchronously in loadStory; bindStoryInfo then stores it in the shared story field, and
 * refreshFragments hands it to every fragment and requests the user profile. Profile and VIP
 * config responses come back through onRequestFinished, keyed by request id, and drive the VIP
 * label. The parts fragment reports its list through onPartsChanged, and both collecting and
 * start-reading wait for that list. Collection state lives in the local story service, keyed by
 * the current uid and story id, and is re-read on every onResume.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.FeedBackActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.PostBookDiscussActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.StoryPagerAdapter;
import com.android.comicsisland.bean.ConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipConfigBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.fragment.BaseQueryFragment2;
import com.android.comicsisland.storypart.CommentFragment;
import com.android.comicsisland.storypart.IntroFragment;
import com.android.comicsisland.storypart.StoryPartFragment;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FastBlur;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.DrawableCenterTextView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 故事详情页
 */
public class StoryDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener, StoryPartFragment.PartsListener {
    /**
     * Value of the "TAG" intent extra that makes initViews open the comments tab and show the
     * discuss button.
     */
    public static final String TAG_DISCUSS = "discuss";
    /**
     * Intent extra key that loadStory reads the story id from; it is not final, so it can be
     * reassigned.
     */
    public static String STORY_ID_KEY = "story_id";

    /**
     * Replaced by the intent extra on the first loadStory call; if that extra is missing it
     * becomes null, and onResume then skips its collection checks.
     */
    public String storyId = "40115";

    /**
     * Null until the remote load succeeds; onOffsetChanged, collecting, discussing and reading all
     * do nothing, or show a loading toast, while it is null.
     */
    public StoryBean story;
    /**
     * Time of the last accepted start-reading tap; startReading drops taps that come within 500 ms
     * of it.
     */
    private long lastReadClickTime;

    private AppBarLayout appBarLayout;
    private ImageView shareView;
    private ImageView feedBackView;
    private ImageView discussView;
    private CollapsingToolbarLayout collapsingToolbar;

    public ImageView bgImage;
    public ImageView coverImage;
    public DrawableCenterTextView collectionView;
    public DrawableCenterTextView startReadView;
    public RatingBar ratingBar;
    public TextView readCountView;
    public TextView openVipView;
    public TextView bookNameView;
    public TextView authorView;

    /**
     * Kept after the first successful parse so updateVipView can reuse it instead of requesting
     * the config again.
     */
    private VipConfigBean vipConfig;

    /**
     * Order matters: index 0 intro, 1 parts, 2 comments; refreshFragments casts index 1 to
     * StoryPartFragment, and the tab code treats index 2 as comments.
     */
    private List<BaseQueryFragment2<StoryBean>> fragments = new ArrayList<>(3);
    /**
     * Tab titles in the same order as fragments.
     */
    private String[] titles = {"简介", "目录", "评论"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private View topView;
    private TextView titleView;

    private String tag;
    /**
     * Set only by parseUserAccount on a code "200" response; openVip, updateVipPrice and the
     * reader all read it, and it stays null until then.
     */
    public UserAccountBean userAccount;

    /**
     * Holds the first part only when the head of a reported list has oid 1; otherwise it keeps its
     * previous value, which may be null.
     */
    private StoryPartBean firstPart;
    /**
     * Latest list from the parts fragment; while it is null or empty, collecting and reading are
     * refused.
     */
    List<StoryPartBean> parts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed or skipped load leaves story null, so each resume retries until one succeeds.
        if (story == null) {
            loadStory();
        }
        //刷新是否是收藏和阅读
        if (!TextUtils.isEmpty(storyId)) {
            // The false flag makes this a display-only refresh of the button; nothing is written
            // to the local store.
            updateCollectionState(GlobalStoryApi.instance().getLocalService().isStoryCollectied(ApiUrls.CURRENT_USER.uid, storyId), false);
            updateReadButton();
        }
    }

    /**
     * 初始化页面控件
     */
    public void initViews() {
        shareView = (ImageView) findViewById(R.id.stroyDetail_share);
        feedBackView = (ImageView) findViewById(R.id.stroyDetail_feedBack);
        discussView = (ImageView) findViewById(R.id.stroyDetail_discuss);

        topView = findViewById(R.id.id_stickynavlayout_topview);
        titleView = (TextView) findViewById(R.id.stroyDetail_title);

        tabLayout = (TabLayout) findViewById(R.id.stroyDetail_tabBar);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.stroyDetail_toolbarLayout);

        appBarLayout = (AppBarLayout) findViewById(R.id.stroyDetail_appBarlayout);

        collectionView = (DrawableCenterTextView) findViewById(R.id.stroyDetail_collection);
        startReadView = (DrawableCenterTextView) findViewById(R.id.stroyDetail_startRead);

        readCountView = (TextView) findViewById(R.id.storyDetail_smailHeadViewReadCount);
        openVipView = (TextView) findViewById(R.id.storyDetail_smailHeadViewOpenVip);
        authorView = (TextView) findViewById(R.id.storyDetail_smailHeadViewAuthor);
        bookNameView = (TextView) findViewById(R.id.storyDetail_smailHeadViewBookName);
        bgImage = (ImageView) findViewById(R.id.storyDetail_smailHeadViewImgBg);
        ratingBar = (RatingBar) findViewById(R.id.storyDetail_smailHeadViewStar);
        coverImage = (ImageView) findViewById(R.id.storyDetail_smailHeadViewCover);


        Toolbar toolbar = (Toolbar) findViewById(R.id.stroyDetail_toolbar);
        //设置主标题
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        shareView.setOnClickListener(this);
        feedBackView.setOnClickListener(this);
        discussView.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);

        collectionView.setOnClickListener(this);
        openVipView.setOnClickListener(this);

        // Adds the three fragments in the fixed order the rest of the class relies on.
        fragments.add(new IntroFragment());
        fragments.add(new StoryPartFragment());
        fragments.add(new CommentFragment());

        viewPager.setAdapter(new StoryPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Setting the limit to the fragment count (3) keeps all pages retained, so the parts
        // fragment can report its list even while another tab is shown.
        viewPager.setOffscreenPageLimit(fragments.size());


        // Links the two views both ways: swiping pages moves the tab, and tapping a tab moves the
        // page through onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);

        tag = getIntent().getStringExtra("TAG");

        if (TextUtils.equals(tag, TAG_DISCUSS)) {    //从评论入口打开时显示评论页
            viewPager.setCurrentItem(2);
            discussView.setVisibility(View.VISIBLE);
        } else {
            // Any other entry, including a missing tag, starts on the parts tab.
            viewPager.setCurrentItem(1);
        }
    }


    public void loadStory() {
        // The id is read before the network check, so onResume's collection checks use the intent
        // id even when offline.
        storyId = getIntent().getStringExtra(STORY_ID_KEY);
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showLong(this, getResources().getString(R.string.net_not_connect));
            return;
        }
        GlobalStoryApi.instance().getService().asyncStoryInfo(storyId, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                StoryBean bean = (StoryBean) result;
                // The callback can arrive after the screen closes; the check keeps a finishing
                // activity's views from being touched.
                if (!StoryDetailActivity.this.isFinishing()) {
                    // Order: the hook runs first, binding sets the story field next, and then the
                    // fragments receive the story.
                    onStoryInfoLoaded(bean);
                    bindStoryInfo(bean);
                    refreshFragments(bean);
                }
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {

            }
        });
    }

    /**
     * Does nothing here; it is called with each loaded story before the story is bound to the
     * views.
     */
    public void onStoryInfoLoaded(StoryBean story) {

    }

    public void refreshFragments(StoryBean story) {
        // Requests the user profile on every load; the account response later drives the VIP
        // label.
        requestUserProfile(ApiUrls.CURRENT_USER.uid);
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setStory(story);
        }
        // Only the visible fragment is re-run directly, and only when its view exists and it has
        // already loaded once; setFirstLoad(false) comes before firstResumeVisible.
        final int position = viewPager.getCurrentItem();
        BaseQueryFragment2<StoryBean> fragment = fragments.get(position);
        if (fragment.isViewCreated() && fragment.isDataLoaded()) {
            fragment.setFirstLoad(false);
            fragment.firstResumeVisible();
        }

        // When another tab is visible, the retained parts fragment is refreshed so parts and
        // firstPart follow the new story; a parts fragment that has never loaded is left alone.
        if (!(fragment instanceof StoryPartFragment)) {
            StoryPartFragment partFragment = (StoryPartFragment) fragments.get(1);
            if (partFragment.isDataLoaded()) {
                partFragment.refreshParts(); //当前不是目录页时，刷新目录
            }
        }
    }

    /**
     * 绑定Story到页面上
     * param: story
     */
    private void bindStoryInfo(StoryBean story) {

        // Set here, before the fragments get the story, so that click handlers and onOffsetChanged
        // stop returning early.
        this.story = story;
        // The rating is fixed at 4.5 and does not depend on the story.
        ratingBar.setRating(4.5f);

        // lvct is formatted by NumberUtils and then inserted into the read-count resource string.
        String readCountTextFormat = NumberUtils.formatNumber(story.lvct);
        readCountView.setText(String.format(getString(R.string.totile_read), readCountTextFormat));
        String authorText = String.format(getString(R.string.bookdetial_author), story.au, story.bt);
        // 设置布局文件-作者
        authorView.setText(authorText);
        //设置布局文件-bookName
        bookNameView.setText(story.bn);

        // Options use the bookrack placeholder, power-of-two sampling and RGB_565 decoding.
        DisplayImageOptions options = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, false, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);
        // fm is used as the cover image URI; the completion listener reuses the decoded cover.
        ImageLoader.getInstance().displayImage(story.fm, coverImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                try { // 用封面生成模糊背景
                    // Blurs the cover with radius 100 and uses the result both as the header
                    // background and as the collapsed toolbar's scrim, so both show the same
                    // image; any failure leaves the default background.
                    loadedImage = FastBlur.blur(loadedImage, 100);
                    if (loadedImage != null) {
                        bgImage.setImageBitmap(loadedImage);
                        collapsingToolbar.setContentScrim(new BitmapDrawable(view.getContext().getResources(), loadedImage));
                    }
                } catch (Throwable e) {
                }
            }
        }, null);
    }


    /**
     * 根据不同的状态设置会员价格（折扣）
     */
    public void updateVipView(UserAccountBean accountBean) {
        // Does nothing until a story is bound; free stories hide the label, and paid ones either
        // use the cached config or request it, and that response reaches updateVipPrice through
        // parseVipConfig.
        if (story != null && openVipView != null) {
            if (story.isFree()) {
                openVipView.setVisibility(View.GONE);
            } else if (vipConfig != null) {  //根据打折信息配置vip状态
                updateVipPrice(accountBean, vipConfig);
            } else {
                requestVipConfig();
            }
        }
    }

    public void requestVipConfig() {
        // Request id 10008 matches the case in onRequestFinished that parses the VIP config.
        RequestApi.requestAppConfig(this, false, 10008);
    }


    public void updateVipPrice(UserAccountBean accountBean, VipConfigBean vipConfig) {
        if (vipConfig != null) {
            // Caches the config so later updateVipView calls skip the request.
            this.vipConfig = vipConfig;
            double vipDiscount = vipConfig.getVipDiscount();
            // Discount shown as a tenths value, e.g. 0.8 becomes "8.0".
            String disCount = String.valueOf(vipDiscount * 10);

            // An account whose ismonthly is "1" gets the label as plain text: transparent
            // background, no drawables, 1 dp left padding.
            if (accountBean != null && TextUtils.equals(accountBean.ismonthly, "1")) {
                openVipView.setVisibility(View.VISIBLE);
                if (!story.isVipFree()) {
                    // The discount text is set only for a discount strictly between 0 and 1;
                    // otherwise the label keeps its previous text.
                    if (vipDiscount > 0 && vipDiscount < 1) {
                        String buyVipDiscountText = String.format(getString(R.string.vip_buy_tip), disCount);
                        openVipView.setText(buyVipDiscountText);
                    }
                } else {
                    openVipView.setText(getString(R.string.vip_buy_alreay));
                }
                openVipView.setBackgroundResource(android.R.color.transparent);
                Drawable left = null;
                // Passing null for all four sides removes every compound drawable.
                openVipView.setCompoundDrawables(left, left, left, left);
                ViewGroup.LayoutParams layoutParams = openVipView.getLayoutParams();
                openVipView.setPadding(DensityUtils.dpToPx(this, 1.0F), 0, 0, 0);
                openVipView.setLayoutParams(layoutParams);
            } else {
                // A missing account (userAccount still null) also takes this branch.
                if (!story.isVipFree()) {
                    if (vipDiscount > 0 && vipDiscount < 1) {
                        String notBuyVipDiscountText = String.format(getString(R.string.vip_not_buy_tip), disCount);
                        openVipView.setText(notBuyVipDiscountText);
                    }
                } else {
                    openVipView.setText(getString(R.string.vip_not_buy));
                }
                openVipView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null config hides the label.
            openVipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id to the matching action.
        switch (v.getId()) {
            case R.id.stroyDetail_share:
                ShareHelper.shareStory(this, story);
                break;
            case R.id.stroyDetail_feedBack:
                openFeedback();
                break;
            case R.id.stroyDetail_collection:
                onCollectionClick();
                break;
            case R.id.stroyDetail_discuss:
                openDiscuss();
                break;
            case R.id.storyDetail_smailHeadViewOpenVip:
                openVip();
                break;
            case R.id.stroyDetail_startRead:
                startReading();
                break;
            case R.id.stroyDetail_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * title滑动时候的变化
     *
     * @param appBarLayout
     * @param verticalOffset
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Header changes need both the measured top view and a loaded story for its title.
        if (topView == null || story == null) {
            return;
        }
        // Whether the title is currently shown; this lets the header change only when its state
        // flips, not on every scroll frame.
        boolean titleViewExits = !TextUtils.isEmpty(titleView.getText().toString());
        // Example: with topView 400 px tall the threshold is -200, so an offset of -250 shows the
        // title with the "up" icons and no backgrounds (-1).
        if (verticalOffset <= -topView.getHeight() / 2) {//当滑出屏幕的显示title
            if (!titleViewExits) {
                updateTitleAndButtons(story.bn, R.drawable.bookdetial_share_no_bg_up, -1, R.drawable.detial_feedback_no_bg_up, -1);
            }
        } else {
            if (titleViewExits) {
                updateTitleAndButtons("", R.drawable.bookdetial_share_no_bg, R.drawable.shap_bookdetial_share_bg, R.drawable.detial_feedback_no_bg, R.drawable.shap_bookdetial_share_bg);
            }
        }
    }

    /**
     * 标题/title显示时候的状态
     * param: title 标题; shareIcon 分享按钮的图片  image for share icon;
     * shareBg 分享上的背景 bg for share icon; feedbackIcon; feedbackBg; icon and bg for feedback icon
     */
    public void updateTitleAndButtons(String title, int shareIcon, int shareBg, int feedbackIcon, int feedbackBg) {
        titleView.setText(title);
        shareView.setImageResource(shareIcon);
        feedBackView.setImageResource(feedbackIcon);

        // -1 is the sentinel for "no background" and clears the current one.
        if (shareBg != -1) {
            shareView.setBackgroundResource(shareBg);
        } else {
            shareView.setBackgroundDrawable(null);
        }
        if (feedbackBg != -1) {
            feedBackView.setBackgroundResource(feedbackBg);
        } else {
            feedBackView.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        // Bounds the index before switching pages; the discuss button shows only on the comments
        // tab (index 2).
        if (viewPager != null && index < viewPager.getChildCount()) {
            viewPager.setCurrentItem(index);
            discussView.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onRequestFinished(String jsonStr, int id) {
        super.onRequestFinished(jsonStr, id);
        // Null responses are ignored; 10008 is the VIP config request and 10000000 is handled as
        // the account response.
        if (jsonStr != null) {
            switch (id) {
                case 10008:
                    parseVipConfig(jsonStr);
                    break;
                case 10000000:
                    parseUserAccount(jsonStr);
                    break;
                default:
                    break;
            }
        }
    }

    private void parseUserAccount(String jsonStr) {
        try {
            String code = com.android.comicsisland.json.JsonFieldUtils.getJsonField(jsonStr, "code");
            // Only code "200" is accepted; the "info" field is parsed, and a non-null account
            // refreshes the VIP label.
            if ("200".equals(code)) {
                UserAccountBean bean = JsonUtils2.parseObject(com.android.comicsisland.json.JsonFieldUtils.getJsonField(jsonStr, "info"), UserAccountBean.class);
                if (bean != null) {
                    this.userAccount = bean;
                    updateVipView(userAccount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseVipConfig(String jsonStr) {
        try {
            String code = CommonUtils.getJsonField(jsonStr, "code");
            if ("200".equals(code)) {
                // 获取VIP折扣配置
                String configInfo = CommonUtils.getJsonField(jsonStr, "info");
                // The config is a list of key/content entries; an empty or null list changes
                // nothing.
                List<ConfigBean> configDatas = JsonUtils.parseList(configInfo, new TypeToken<List<ConfigBean>>() {
                }.getType());
                if (configDatas != null && configDatas.size() > 0) {
                    ConfigBean filterData = null;
                    for (ConfigBean data : configDatas) {
                        // The first entry with this key wins, and its content is parsed as the VIP
                        // config.
                        if ("vipbuymutilchapters".equals(data.getKey())) { //找到约定好的key
                            filterData = data;
                            break;
                        }
                    }
                    if (filterData != null) {
                        VipConfigBean vipConfig = JsonUtils.parseObject(filterData.getContent(), VipConfigBean.class);
                        // Uses whatever account is stored now; if the account has not arrived yet,
                        // the non-member texts are shown.
                        updateVipPrice(userAccount, vipConfig);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 点击收藏按钮：未登录时拉起登录页，否则切换收藏状态
     */
    public void onCollectionClick() {
        // With no uid, login opens with request code 5; onActivityResult then re-requests the
        // profile.
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
            ToastUtil.showShortRes(this, R.string.login_collection);
        } else {
            if(!TextUtils.isEmpty(storyId) && story != null){
                // Toggles from the stored state, not from the button text.
                boolean isCollected = GlobalStoryApi.instance().getLocalService().isStoryCollectied(ApiUrls.CURRENT_USER.uid, storyId);
                updateCollectionState(!isCollected, true);
            }else{
                ToastUtil.showShortRes(this, R.string.loading);
            }
        }
    }

    /**
     * isCollected is the target state; shouldDispatch false only redraws the button, and true also
     * writes to the local store.
     */
    public void updateCollectionState(boolean isCollected, boolean shouldDispatch) {
        if (collectionView != null) {
            if (isCollected) {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_collection);
                // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
                // first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionView.setCompoundDrawables(drawable, null, null, null);
                collectionView.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 7.0F));
                collectionView.setText(getString(R.string.collection_ed));
                if (shouldDispatch) {
                    // Saving needs the parts loaded and a first part; the reading position is set
                    // to that part before the story is stored.
                    if(parts!=null && parts.size() >0){
                        if (firstPart != null) {
                            story.read_vid = firstPart.getVid();
                            story.read_vn = firstPart.getVn();
                            story.read_oid = firstPart.getOid();
                            GlobalStoryApi.instance().getLocalService().collectStroy(ApiUrls.CURRENT_USER.uid,story);
                        }
                    }else{
                        ToastUtil.showShort(this, getString(R.string.toast_storydetail_is_loading));
                    }
                }
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_uncollection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionView.setCompoundDrawables(drawable, null, null, null);
                collectionView.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 7.0F));
                collectionView.setText(getString(R.string.tab_collection));
                if (shouldDispatch) {
                    // Removing a collection deletes the stored record, its bookmark, and the
                    // cached chapter files found by uid and book name.
                    GlobalStoryApi.instance().getLocalService().deleteCollectStory(storyId);

                    GlobalStoryApi.instance().getLocalService().deleteFileLastBookmark(storyId);

                    if(story!=null){
                        File fullChapterKocFile = new File(StorageServiceImpl.getFullChapterKocFilePath(ApiUrls.CURRENT_USER.uid, story.bn));
                        File singleBookChapterDir = new File(StorageServiceImpl.getSingleChapterKocDirectory(ApiUrls.CURRENT_USER.uid,story.bn));
                        File noExcistFullChapterKocFile = new File(StorageServiceImpl.getFullChapterKocFilePath("1234",story.bn));
                        File noExcistSingleChapterKoCDir = new File(StorageServiceImpl.getSingleChapterKocDirectory("1234",story.bn));
                        PrefsUtils.deleteFileOrDir(fullChapterKocFile);
                        PrefsUtils.deleteFileOrDir(singleBookChapterDir);
                        PrefsUtils.deleteFileOrDir(noExcistFullChapterKocFile);
                        PrefsUtils.deleteFileOrDir(noExcistSingleChapterKoCDir);
                    }
                    // The stored record is gone, so the read button goes back to its start-reading
                    // text.
                    updateReadButton();
                }
            }
        }
    }

    public void updateReadButton() {
        // Looks up the stored collection record for the current user and this story.
        StoryBean stroyInfo = GlobalStoryApi.instance().getLocalService().queryCollectStroy(ApiUrls.CURRENT_USER.uid,storyId);
        boolean isCollection = stroyInfo != null && !TextUtils.isEmpty(String.valueOf(stroyInfo.read_vid));
        if (startReadView != null) {
            startReadView.setText(getResources().getString(isCollection ? R.string.umeng_read : R.string.start_read));
        }
        // When the stored record's ibvo is lower than the loaded story's, the record is updated
        // from the loaded story and written back.
        if (isCollection && story != null && stroyInfo.ibvo < story.ibvo) {
            stroyInfo.updateSelf(story);
            GlobalStoryApi.instance().init(this).getLocalService().updateCollectStroy(ApiUrls.CURRENT_USER.uid, stroyInfo);
        }
    }

    /**
     * 跳转到--意见反馈页
     */
    public void openFeedback() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("from", "detail");
        // Empty strings are sent when the story has not loaded yet.
        intent.putExtra("bigbookid", story == null ? "" : story.bid);
        intent.putExtra("bigbookname", story == null ? "" : story.bn);
        startActivity(intent);
    }

    /**
     * 跳转到--发布评论页
     */

    public void openDiscuss() {
        // Order of checks: network first, then login (code 5), then a loaded story; with no story
        // the tap does nothing.
        if (!CommonUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.netWrong));
        } else if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
            ToastUtil.showShortRes(this, R.string.login_home_ring);
        } else {
            if (story != null) {
                Intent intent = new Intent(StoryDetailActivity.this, PostBookDiscussActivity.class);
                intent.putExtra(PostBookDiscussActivity.bookNameKey, story.bn);
                intent.putExtra(PostBookDiscussActivity.bookIdKey, story.bid);
                intent.putExtra(PostBookDiscussActivity.coverUrlKey, story.fm);
                intent.putExtra(PostBookDiscussActivity.fromKey, PostBookDiscussActivity.storyDetailSource);
                startActivityForResult(intent, REQUEST_POST_DISCUSS);
            }
        }
    }

    public void openVip() {
        // With an account, only a value other than "1" for ismonthly opens the order page, passing
        // usingdeposit and orderFlag "3"; a value of "1" does nothing.
        if (userAccount != null) {
            if (!TextUtils.equals(userAccount.ismonthly, "1")) {
                Intent intent = new Intent(this, OrderVipActivity.class);
                intent.putExtra("overdaodan", userAccount.usingdeposit);
                intent.putExtra("orderFlag", "3");
                startActivityForResult(intent, 3);
            }
        } else {
            // With no account yet, this logs in or re-requests the profile; the tap itself does
            // nothing more until the profile arrives.
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                startActivityForResult(new Intent(this, LoginActivity.class), 5);
            } else {
                requestUserProfile(ApiUrls.CURRENT_USER.uid);
            }
        }
    }

    /**
     * 开始阅读
     * 跳转到-Story阅读页
     */
    public void startReading() {
        // Reading needs the story, a first part and a non-empty parts list.
        if(story==null || firstPart == null || parts==null || parts.size()==0){
            ToastUtil.showLong(this, getResources().getString(R.string.loading));
            return;
        }
        long now = System.currentTimeMillis();
        // Example: an accepted tap at t=1000 followed by one at t=1300 gives 300 < 500, so the
        // second is dropped; only accepted taps update the timestamp.
        if (now - lastReadClickTime < 500) {
            return;
        }
        lastReadClickTime = now;
        StoryBean bookInfo = GlobalStoryApi.instance().getLocalService().queryCollectStroy(ApiUrls.CURRENT_USER.uid,storyId);
        // A stored collection position is preferred; otherwise reading starts at the first part.
        int readVid = bookInfo != null ? bookInfo.read_vid : firstPart.getVid();
        int readOid = bookInfo != null ? bookInfo.read_oid : firstPart.getOid();

        StoryReadBean storyReadBean = new StoryReadBean();
        storyReadBean.bid = storyId;
        storyReadBean.bn = story.bn;
        storyReadBean.cid = String.valueOf(readVid);
        storyReadBean.oid = readOid;
        storyReadBean.story = story.clone();
        // Reads this story's part list from the local database, given readOid and 100.
        storyReadBean.partList = StoryCollectDbOperator.getStoryChaptersListByOID(GlobalStoryApi.instance().getDbo(),storyId,readOid,100);
        storyReadBean.userAccount = userAccount;
        Intent intent = new Intent(StoryDetailActivity.this, KingReaderActivity.class);
        intent.putExtra("storyReadBean", storyReadBean);
        // Request code 6; like every result, it triggers a profile refresh in onActivityResult.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onPartsChanged(List<StoryPartBean> parts) {
        this.parts = parts;
        if (parts != null && parts.size() > 0) {
            StoryPartBean first = parts.get(0);
            // Only a list that starts at oid 1 updates firstPart; other lists change parts but
            // leave firstPart as it was.
            if(first.getOid() == 1){
                this.firstPart = first;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible fragment receives the result; the others never see it.
        if (fragments != null && viewPager.getCurrentItem() < fragments.size()) {
            ((Fragment) fragments.get(viewPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        }
        // The profile is re-requested after every returning screen, so login or VIP changes reach
        // userAccount and the VIP label.
        requestUserProfile(ApiUrls.CURRENT_USER.uid);
    }


    /**
     * Request code for the discussion page; its result is routed like the others in
     * onActivityResult.
     */
    public static final int REQUEST_POST_DISCUSS = 1;

}
