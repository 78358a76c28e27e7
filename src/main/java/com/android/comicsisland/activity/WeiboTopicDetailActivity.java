/*
 * Topic detail screen. It reads the topic id, title, type and user id from the launching intent,
 * fills the header and hosts two TopicBlogFragment4 pages, list types 0 and 1, in a ViewPager. The
 * RadioGroup tabs and the pager drive each other: a checked tab sets the pager item, and a
 * selected page checks the matching tab. The host row's label and what its tap does depend on
 * hasHost and isOwner: applying, viewing the application receipt, managing the topic or a compete
 * dialog. The intent field is reused by each navigation.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.TopicBlogFragment4;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.CompeteDialog;
import com.android.comicsisland.view.MarqueeText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题详情页
 */
public class WeiboTopicDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
        , PageChangeListener {
    private Intent intent;
    private ImageView backButton;
    private MarqueeText titleView;
    private TextView postButton;
    private DisplayImageOptions imageOptions;
    private ImageView topicImage;
    private TextView hostNameView;
    private TextView hostVerifyView;
    private TextView hostActionView;
    private TextView briefView;
    private TextView hostStatusView;
    /**
     * Both flags start true and are read by updateHostInfo and onClick; with these defaults the
     * owner branch runs.
     */
    public boolean isOwner = true;
    public boolean hasHost = true;
    /**
     * When true, a tap on the unfold button shows the full brief and sets it false; when false, a
     * tap limits the brief to two lines with an end ellipsis.
     */
    private boolean expanded = true;//是否展开介绍区域
    private TextView unfoldButton;
    private CompeteDialog competeDialog;
    public ViewPager viewPager;
    public ShelfPagerAdapter pagerAdapter;
    /**
     * Index 0 pairs with the recent tab and index 1 with the cream tab, matching onPageSelected
     * and onCheckedChanged.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private RadioGroup tabGroup;
    public RadioButton recentTab;
    public RadioButton creamTab;
    public boolean resumed;
    public boolean checking = false;//防抖动
    private Boolean loading = false;
    public String topicType = "";
    public String topicId = "";
    public String topicTitle = "";
    public String userId;

    /**
     * The only tags selectTab acts on.
     */
    public static final String TAB_RECENT = "recent";
    public static final String TAB_CREAM = "cream";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_topic_detail);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
        topicId = this.getIntent().getStringExtra("topicid");
        topicTitle = this.getIntent().getStringExtra("title");
        // Needs the title extra; every '#' is stripped, so "#cats#" becomes "cats".
        topicTitle = topicTitle.replaceAll("#","");
        // Falls back to "4" when no type extra is given.
        topicType = getIntent().getStringExtra("type") == null ? "4" : getIntent().getStringExtra("type");
        // Must run before initViews, which calls requestTopicDetail and sends userId.
        readIntentData();
        initViews();
        fragments.add(new TopicBlogFragment4().setListType(0));
        fragments.add(new TopicBlogFragment4().setListType(1));
        tabGroup = (RadioGroup) findViewById(R.id.id_stickynavlayout_indicator);
        recentTab = (RadioButton) findViewById(R.id.recent);
        creamTab = (RadioButton) findViewById(R.id.cream);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        pagerAdapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        // Page changes reach onPageSelected through this listener.
        pagerAdapter.setPageListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void readIntentData() {
        userId = getIntent().getStringExtra("userid");
    }

    /**
     * 获取控件对象
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.left_top);
        backButton.setOnClickListener(this);
        titleView = (MarqueeText) findViewById(R.id.center_top);
        titleView.setText(topicTitle);
        postButton = (TextView) findViewById(R.id.post_topic);
        postButton.setOnClickListener(this);
        topicImage = (ImageView) findViewById(R.id.topic_image);
        hostNameView = (TextView) findViewById(R.id.topic_host);
        hostVerifyView = (TextView) findViewById(R.id.topic_host_v);
        hostActionView = (TextView) findViewById(R.id.topic_host_right);
        briefView = (TextView) findViewById(R.id.topic_brief);
        unfoldButton = (TextView) findViewById(R.id.unfold_retract);
        unfoldButton.setOnClickListener(this);
        updateHostInfo();
        requestTopicDetail();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked on focus change, after layout, so the brief has a measured line count; more than
        // two lines shows the unfold button.
        if (briefView.getLineCount() > 2) {
            unfoldButton.setVisibility(View.VISIBLE);
            unfoldButton.setText("展开");
        } else {
            unfoldButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示话题主持人信息
     */
    private void updateHostInfo() {
        // The branches below append to the views, but the final setText replaces whatever was
        // appended to briefView with this text.
        final String topicBrief = getResources().getString(R.string.weibo_topic_brief_signatures_no) + "这里有个不好的地方，比如你设置了最多显示两行，如果内容用一行就可以全部显示了，这时候TextView还是会占用两行的高度空间，如果有大神知道怎么解决这个问题，请指导一下";//获取介绍文本内容
        // Three states: no host shows an apply label, owner shows a manage label, anyone else a
        // compete label; each routes taps to onClick.
        if (!hasHost) {
            hostNameView.append("暂无主持人");
            hostActionView.setText("我要当岛主");
            hostActionView.setOnClickListener(this);
            briefView.append("暂无简介");
        } else if (isOwner) {
            hostNameView.append(ApiConstants.CURRENT_USER.screenname);
            hostVerifyView.setText("COSer");
            hostActionView.setText("管理");
            hostActionView.setOnClickListener(this);
            briefView.append("瑞典诺坎普人听过的歌");
        } else {//可以申请竞选岛主
            hostNameView.append(ApiConstants.CURRENT_USER.screenname);
            hostVerifyView.setText("COSer");
            hostActionView.setText("竞争");
            hostActionView.setOnClickListener(this);
            briefView.append("瑞典诺坎普人听过的歌");
        }
        briefView.setText(topicBrief);
    }

    /**
     * Does nothing when offline. Sends a JSON body with the viewed userId as id and the current
     * user's uid, with the user token, under tag 4.
     */
    private void requestTopicDetail() {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject mObject = new JSONObject();
            try {
                mObject.put("id", userId);
                mObject.put("userid", ApiConstants.CURRENT_USER.uid);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_INFO_PATH, mObject.toString(), true, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResponse(String result, int tag) {
        super.handleResponse(result, tag);
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes and returns false; held-key repeats
        // and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top:
                finish();
                break;
            case R.id.post_topic://去发微博
                openPostBlog();
                break;
            case R.id.topic_host_right:
                if (!hasHost) {//当前无岛主
                    // While the label still shows the apply text from updateHostInfo, a tap opens
                    // ApplyTopicHostActivity; any other label opens the receipt screen.
                    if (TextUtils.equals("我要当岛主", hostActionView.getText().toString())) {
                        intent = new Intent(this, ApplyTopicHostActivity.class);
                        intent.putExtra("topicName", titleView.getText().toString());
                        startActivity(intent);
                    } else {//查看小助手回复
                        intent = new Intent(this, ApplyTopicHostReceiptActivity.class);
                        startActivity(intent);
                    }

                    // Set after either branch, so from the second tap on the no-host button always
                    // opens the receipt screen.
                    hostActionView.setText("已提交申请");
                } else {//当前已有岛主
                    if (isOwner) {//自己是岛主则跳转管理界面
                        intent = new Intent(this, WeiboTopicEditActivity.class);
                        intent.putExtra("topicName", titleView.getText().toString());
                        startActivity(intent);
                    } else {//自己不是，可以申请竞选岛主
                        showCompeteDialog();
                    }
                }
                break;
            case R.id.unfold_retract:
                // Clearing ellipsize and turning single-line off shows the full brief; the label
                // switches to its collapse text.
                if (expanded) {
                    expanded = false;
                    briefView.setEllipsize(null);
                    briefView.setSingleLine(expanded);
                    unfoldButton.setText("收起");
                } else {
                    expanded = true;
                    // Back to two lines with an end ellipsis.
                    briefView.setMaxLines(2);
                    briefView.setEllipsize(TextUtils.TruncateAt.END);
                    unfoldButton.setText("展开");
                }
                break;
        }
    }

    /**
     * 跳转发布微博界面
     */
    private void openPostBlog() {
        intent = new Intent(this, BlogNoticeSendActivity.class);
        intent.putExtra("FromTopic", topicTitle);
        startActivity(intent);
    }

    /**
     * setChecked fires onCheckedChanged, which moves the pager; the isChecked guard stops the tab
     * and pager from calling each other again. Other tags are ignored.
     */
    public void selectTab(String tag) {
        switch (tag) {
            case TAB_CREAM:
                if (!creamTab.isChecked())
                    creamTab.setChecked(true);
                break;
            case TAB_RECENT:
                if (!recentTab.isChecked())
                    recentTab.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 are ignored.
        switch (position) {
            case 0:
                selectTab(TAB_RECENT);
                break;
            case 1:
                selectTab(TAB_CREAM);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Setting the pager item fires onPageSelected and then selectTab, where the
        // already-checked guard ends the round trip.
        switch (checkedId) {
            case R.id.recent:
                viewPager.setCurrentItem(0);
                break;
            case R.id.cream:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * The dialog is kept in a field so both buttons can dismiss it: confirm dismisses and opens
     * the receipt screen, cancel only dismisses.
     */
    private void showCompeteDialog() {
        competeDialog = new CompeteDialog(this, getString(R.string.compete_host_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(WeiboTopicDetailActivity.this, ApplyTopicHostReceiptActivity.class);
                competeDialog.dismiss();
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                competeDialog.dismiss();
            }
        });
        competeDialog.show();
    }
}
