/*
 * Shows the comics of one special in a two-page ViewPager, with the first page asking for the
 * popularity sort and the second for the latest sort, under a radio group and a sliding bar that
 * follow the current page. Intent extras read in onCreate supply the special keyword, the title
 * and the tracking values. Checking a radio moves the pager, and selecting a page checks the
 * matching radio; checkedId keeps this round trip from repeating a move. The retry button in the
 * error view calls loadData, which posts one list request. A good reply is handed to every
 * fragment, and any failure shows the error state.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.fragment.LazyLoadFragment;
import com.android.comicsisland.fragment.SubjectComicListFragment;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题漫画列表->最热/最新
 */
public class SubjectComicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sort values sent to the server: "4" gives the hottest list, and "0" is the default, which is
     * the latest.
     */
    private static final String POPULARITY_SORT = "4";
    private static final String LATEST_SORT = "0";
    private static final String DEFAULT_SORT = LATEST_SORT;

    private RadioGroup selectGroup;// 就是那个按钮group
    private TextView checkRadioBackground;// 下面滑动条
    private TextView titleView;
    private ViewPager viewPager;
    private Button backButton;
    private ImageView searchButton;// 搜索按钮
    private MultiStateView stateView;
    private FragmentListAdapter<List<VisitBookModel>> pagerAdapter;

    private String keyword;
    public String title;
    /**
     * Last radio id acted on. It starts at 0, and resource ids are nonzero, so the first check
     * made in initViews always passes the guard in the listener.
     */
    private int checkedId;
    private String funType;
    private String posId;

    /**
     * Page order equals radio child order: index 0 is the popularity page and index 1 is the
     * latest page. onRequestSuccess walks this list by the same indexes.
     */
    private List<LazyLoadFragment<List<VisitBookModel>>> fragments = new ArrayList<LazyLoadFragment<List<VisitBookModel>>>(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_comiclist);
        // The extras must be read first, because initViews puts keyword into the fragment
        // arguments and title into the header.
        readExtras();
        initViews();
    }

    private void initViews() {
        //添加到viewpager中
        Map<String, String> map;
        // 4是最热 0是就是默认，就是最新。
        map = new HashMap<String, String>(2);
        // Each page gets a new map, so putting the second page's sort does not change the first
        // page's arguments.
        map.put("special", keyword);
        map.put("sort", POPULARITY_SORT);
        fragments.add(SubjectComicListFragment.newInstance6(map));

        map = new HashMap<String, String>(2);
        map.put("special", keyword);
        map.put("sort", DEFAULT_SORT);
        fragments.add(SubjectComicListFragment.newInstance6(map));

        backButton = (Button) findViewById(R.id.themeComicList_back);
        titleView = (TextView) findViewById(R.id.themeComicList_title);
        searchButton = (ImageView) findViewById(R.id.themeComicList_search);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.themeComicList_viewPager);
        stateView = (MultiStateView) findViewById(R.id.themeComicList_stateview);

        // There are only two pages, so a limit of 2 keeps both fragments attached while either one
        // is shown. That way both can receive the list in onRequestSuccess.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new FragmentListAdapter<List<VisitBookModel>>(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);


        checkRadioBackground = (TextView) findViewById(R.id.themeComicList_checkRadioBg);
        selectGroup = (RadioGroup) findViewById(R.id.themeComicList_SelectGroup);
        selectGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The listener is registered before this check, so the check runs it: checkedId is set and
        // the pager moves to this radio's index, which is the first page.
        selectGroup.check(R.id.themeComicList_Select_Comoon);
        checkRadioBackground.setVisibility(View.VISIBLE);

        titleView.setText(title);

        // Initial visit event with "0" as the page marker. onPageSelected later sends the page
        // index as a string in the same slot.
        AppUtils.trackEvent(this, funType, posId, "0", keyword, title);
    }

    public void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            // The title extra is read under the key "tittle", so callers must use that spelling.
            // Without an intent all four fields stay null.
            title = intent.getStringExtra("tittle");
            funType = intent.getStringExtra("funType");
            posId = intent.getStringExtra("posId");
        }
    }


    /**
     * Returns early while a load is already showing, so repeated retry taps do not stack requests.
     * Without a network it goes straight to the error view.
     */
    public void loadData() {
        if (stateView.isLoadingView()) {
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        if (NetUtils.isNetworkAvailable(this)) {
            //获取动漫封面等数据
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("special", keyword);
                // Asks for the first page of 10 comics in the default (latest) sort. If a put
                // throws, the object built so far is still sent.
                jsonObject.put("sort", "0");//默认
                jsonObject.put("pageno", "1");
                jsonObject.put("pagesize", "10");
                jsonObject.put("apptype",6);
                jsonObject.put("channel", ChannelUtils.getChannel(this));
                jsonObject.put("appversionno", AppUtils.getAppVersion(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = ApiUrls.BASE_URL + ApiUrls.COMIC_LIST_PATH;
            requestWithUserToken(url, jsonObject.toString(), false, -1);
        } else{
            showErrorState();
        }
    }


    @Override
    protected void onRequestFailed(Throwable throwable, String s, int requestId, String content) {
        super.onRequestFailed(throwable, s, requestId, content);
        showErrorState();
    }

    @Override
    protected void onRequestSuccess(String s, int requestId) {
        super.onRequestSuccess(s, requestId);
        try {
            // Success needs code "200" and a non-empty info.comicsList. Every other case,
            // including a parse exception, falls through to showErrorState below.
            if ("200".equals(NetUtils.getJsonString(s, "code"))) {
                String info = NetUtils.getJsonString(s, "info");
                Type type = new TypeToken<ArrayList<VisitBookModel>>() {}.getType();
                List<VisitBookModel> mList = JsonUtils.parseList(NetUtils.getJsonString(info, "comicsList"), type);
                if (mList != null && mList.size() > 0) {
                    // Every fragment gets the same list, and only the fragment at the current page
                    // is told it is the visible one.
                    int position = viewPager.getCurrentItem();
                    checkRadioBackground.setVisibility(View.VISIBLE);
                    selectGroup.setVisibility(View.VISIBLE);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).requirementInitFinished(mList, position == i);
                    }
                    // Returning here is what skips the error state after a good reply.
                    return;
                }
            }
        } catch (Exception e) {
        }
        //有问题 显示错误页面
        showErrorState();
    }

    public void showErrorState() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        // The error layout's buttons are routed to onClick: retry calls loadData, and the other
        // opens the network settings.
        stateView.findViewById(R.id.netError_repeat).setOnClickListener(this);
        stateView.findViewById(R.id.netError_toSetting).setOnClickListener(this);
    }

    //中间按钮的选择监听
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            if (id != checkedId) {
                checkedId = id;
                // The radio's position among the group's children is used as the page index, so
                // the radio order in the layout must match the fragment order.
                int index = RadioGroupUtils.indexOfChildId(radioGroup, id);
                viewPager.setCurrentItem(index);
            }
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Converts the swipe fraction into pixels. Two slots are W/2 apart, so with a screen
            // width of 1080 and an offset of 0.5 the bar moves 270 px.
            moveIndicator(position, (int) (screenWidth*positionOffset/2));
        }

        @Override
        public void onPageSelected(int position) {
            AppUtils.trackEvent(SubjectComicListActivity.this, funType, posId, position + "", keyword, title);

            // Keeps the radios in step when the user swipes. The check listener then sees a new id
            // and calls setCurrentItem with the page already shown.
            selectGroup.check(RadioGroupUtils.getChildIdAt(selectGroup, position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.themeComicList_back:
                finish();
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.themeComicList_search:
                startActivity(new Intent(this, SearchActivity.class));
                overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            case R.id.netError_repeat:
                loadData();
                break;
            case R.id.netError_toSetting:
                NetworkSettingsUtils.openNetworkSettings(this);
        }
    }

    public void moveIndicator(int position, int offset) {
        // 更换栏
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkRadioBackground.getLayoutParams();
        // Centers the bar under slot p, whose center lies at (2p+1)·W/4. With W=1080 and a bar 100
        // px wide, page 0 gives 270−50=220 and page 1 gives 810−50=760. The two differ by W/2, the
        // same range that onPageScrolled adds. Before the bar is measured its width reads 0.
        params.leftMargin = ((position * 2) + 1) * (screenWidth / 4)
                - checkRadioBackground.getMeasuredWidth() / 2 + offset;
        checkRadioBackground.setLayoutParams(params);
    }
}
