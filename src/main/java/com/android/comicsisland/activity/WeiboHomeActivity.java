/*
 * Runs the forum home screen, where a three-page ViewPager is kept in step with a three-button
 * RadioGroup. Checking a button moves the pager, and a page selected through the adapter's page
 * listener checks the matching button through selectTab. Event bus messages aimed at this activity
 * pick a tab by tag. While the activity is resumed, a task on the main-thread handler requests the
 * notice list every 30 seconds, and onResponse turns the counts into the ring badge. Vertical
 * drags hide or show the search bar when the user's role list enables search, and the discuss and
 * ring buttons send guests to login first.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.NoticeListBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.TopicListFragment2;
import com.android.comicsisland.fragment.WeiboAttentionFragment;
import com.android.comicsisland.fragment.WeiboAttentionFragment2;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛的总界面
 */
public class WeiboHomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        PageChangeListener {
    public RadioButton userRadio,bookrackRadio,groundRadio;
    private TextView ringCountView;
    private ImageView discussButton,ringButton;
    private ImageView uploadButton;
    //刷新使用
    private Runnable refreshTask;
    /**
     * List order is the page order: index 0 pairs with bookrackRadio and attentionTag, 1 with
     * groundRadio and groundTag, 2 with userRadio and bigVTag, as used by onCheckedChanged and
     * onPageSelected.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private RadioGroup group;
    /**
     * Time of the last accepted tap on the discuss button, used to drop taps that come less than
     * 1000 ms after it.
     */
    private long lastClickTime = 0;
    private Handler handler = new Handler();
    /**
     * Recomputed from the role list on every onResume; when false, dispatchTouchEvent leaves the
     * search bar alone.
     */
    private boolean searchBoxVisible = false;
    /**
     * The badge shows the sum of serverUnreadCount and localUnreadCount, capped in display at
     * "99+".
     */
    private int serverUnreadCount = 0;
    private int localUnreadCount = 0;
    private RelativeLayout searchLayoutBg, searchLayout;
    /**
     * Tag strings matched by selectTab and by onEventMainThread against EventMessage.tag.
     */
    public static String attentionTag="weibo_attention",bigVTag="weibo_big_v",groundTag="weibo_ground";
    private String tabType;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weibo_home);
        showLevelDialog(34527);
        // Registration is undone in onDestroy; onEventMainThread is the greenrobot handler that
        // receives posted EventMessage objects on the main thread.
        EventBus.getDefault().register(this);
        discussButton=(ImageView) findViewById(R.id.home_discuss);
        uploadButton=(ImageView)findViewById(R.id.btnUpload);
        discussButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                // Debounce example: a tap at 5000 ms is accepted, one at 5600 ms is ignored, and
                // one at 6000 ms is accepted again.
                if (curTime - lastClickTime >= 1000) {
                    lastClickTime = curTime;
                    Intent intent = new Intent(WeiboHomeActivity.this, BlogNoticeSendActivity.class);
                    // An empty user id counts as logged out, so login opens with request code 20
                    // instead of the post screen.
                    if (NetUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(WeiboHomeActivity.this,
                                LoginActivity.class), 20);
                        Toast.makeText(WeiboHomeActivity.this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
        ringButton=  (ImageView)findViewById(R.id.ring);
        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same logged-out check as the discuss button; the notice screen opens only for a
                // logged-in user.
                if(NetUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
                    startActivityForResult(new Intent(WeiboHomeActivity.this,LoginActivity.class),20);
                    Toast.makeText(WeiboHomeActivity.this, getString(R.string.login_home_ring), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(WeiboHomeActivity.this,CommunityRingActivity.class));
            }
        });
        ringCountView =(TextView)findViewById(R.id.ring_count);
        // The badge stays hidden until a notice response reports a positive total.
        ringCountView.setVisibility(View.GONE);
        fragments.add(new WeiboAttentionFragment());
        fragments.add(new WeiboAttentionFragment2());
        fragments.add(new TopicListFragment2());
        group = (RadioGroup) findViewById(R.id.main_radiogroup);
        userRadio= (RadioButton) findViewById(R.id.bar_user);
        bookrackRadio = (RadioButton) findViewById(R.id.bar_bookrack);
        groundRadio = (RadioButton) findViewById(R.id.bar_ground);
        searchLayoutBg = (RelativeLayout) findViewById(R.id.search_layout_bg);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start3(WeiboHomeActivity.this, "2");
            }
        });

        group.setOnCheckedChangeListener(this);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        ShelfPagerAdapter adapter  = new ShelfPagerAdapter(getSupportFragmentManager(),viewPager, fragments);
        // Registering this activity as page listener is what routes swipes to onPageSelected,
        // which keeps the radio buttons in step with the pager.
        adapter.setPageListener(this);
        viewPager.setAdapter(adapter);
        if(!NetUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
            tabType="attention";
        }else{
            tabType="topic";
        }
        // The change listener was set earlier, so this call already runs onCheckedChanged, moving
        // the pager to page 1 and sending one tracking event.
        groundRadio.setChecked(true);//点击直接到主题广场界面
        getClicksInfo();

        // The status bar spacer view is shown only on API 21 and above and hidden on older
        // versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.weibo_status_bar_view).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.weibo_status_bar_view).setVisibility(View.GONE);
        }


    }

    public void onEventMainThread(EventMessage ev){
        // Only messages whose target equals this class's simple name are handled; any tag other
        // than the attention and ground tags, null included, selects the big-V tab.
        if(ev!=null && WeiboHomeActivity.class.getSimpleName().equals(ev.target)){
            if(attentionTag.equals(ev.tag)){
                selectTab(attentionTag);
            }else if(groundTag.equals(ev.tag)){
                selectTab(groundTag);
            }else{
                selectTab(bigVTag);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState){

    }

    private void getClicksInfo(){

    }
    private void startPolling(){
        if(refreshTask==null){
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The request is sent only with network access and a non-null user id;
                    // otherwise this round is skipped but the task still reschedules itself.
                    if(NetUtils.isNetworkAvailable(WeiboHomeActivity.this) && ApiUrls.CURRENT_USER.uid!=null){
                        // Clearing the shared parameter map first keeps parameters from earlier
                        // requests out of this one; tag 107 routes the reply to onResponse.
                        extraParams.clear();
                        putExtraParam("userid",ApiUrls.CURRENT_USER.uid);
                        sendGetRequest(ApiUrls.API_BASE_URL + ApiUrls.NOTICE_LIST_PATH,false, WeiboHomeActivity.this, 107);
                    }
                    // The task reposts itself every 30000 ms unconditionally, so polling continues
                    // until stopPolling removes it.
                    handler.postDelayed(this, 30000);
                }
            };
        }
        // post runs the first poll on the next loop pass instead of waiting 30 seconds.
        handler.post(refreshTask);
    }
    private void stopPolling(){
        if(refreshTask!=null){
            // Removes the pending repost; refreshTask is kept, so a later startPolling reuses it.
            handler.removeCallbacks(refreshTask);
        }
    }
    @Override
    protected void onResponse(String resultStr, int tag) {
        super.onResponse(resultStr, tag);
        if(resultStr!=null){
            switch (tag){
                case 107:
                    try{
                        String code = NetUtils.getJsonValue(resultStr, "code");
                        // Only a "200" code updates the counts; a parse failure or non-numeric
                        // field throws from Integer.valueOf into the catch, leaving the badge as
                        // it was.
                        if("200".equals(code)){
                            int comNoticeCount = 0,followerCount = 0;
                            NoticeListBean notices;
                            NoticeListBean mNotices = new NoticeListBean();
                            String info = JsonUtils2.getValue(resultStr, "info");
                            notices = JsonUtils2.parseObject(info, NoticeListBean.class);
                            int noticenum = Integer.valueOf(notices.noticenum).intValue();
                            int praisenum = Integer.valueOf(notices.praisenum).intValue();
                            int atnum = Integer.valueOf(notices.atnum).intValue();
                            int replynum = Integer.valueOf(notices.replynum).intValue();

                            // Example: noticenum 3, praisenum 10, atnum 0, replynum 2 give 15;
                            // with follownum 90 the total is 105, shown as "99+"; a total of 5
                            // shows "5", and 0 hides the badge.
                            comNoticeCount = noticenum + praisenum + atnum + replynum;
                            int follownum = Integer.valueOf(notices.follownum).intValue();

                            followerCount = follownum;
                            serverUnreadCount = comNoticeCount + followerCount;
                            if(localUnreadCount + serverUnreadCount > 99){
                                ringCountView.setVisibility(View.VISIBLE);
                                ringCountView.setText("99+");
                            }else if(localUnreadCount + serverUnreadCount > 0){
                                ringCountView.setVisibility(View.VISIBLE);
                                ringCountView.setText(String.valueOf(localUnreadCount + serverUnreadCount));
                            }else{
                                ringCountView.setVisibility(View.GONE);
                            }
                        }
                    }catch (Exception e){

                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Index string sent with the tracking event; it stays "0" for an id that matches no
        // button.
        String index="0";

        if(i==R.id.bar_bookrack){
            index="0";
            viewPager.setCurrentItem(0);
        }
        else if(i==R.id.bar_ground){
            index="1";
            viewPager.setCurrentItem(1);
        }
        else if(i==R.id.bar_user){
            index="2";
            viewPager.setCurrentItem(2);
        }
        AppUtils.trackEvent(WeiboHomeActivity.this,"60", null, index);
    }

    //选中与标签对应的单选按钮
    public void selectTab(String tag){
        // The == check short-circuits for the shared constants; otherwise equals compares
        // contents, so tag must not be null. The isChecked guards skip setChecked when the
        // matching button is already checked.
        if(tag == attentionTag || tag.equals(attentionTag)){
            if(!bookrackRadio.isChecked()){
                bookrackRadio.setChecked(true);
            }
        }else if(tag == bigVTag || tag.equals(bigVTag)){
            if(!userRadio.isChecked()){
                userRadio.setChecked(true);
            }
        }else if(tag == groundTag || tag.equals(groundTag)){
            if(!groundRadio.isChecked()){
                groundRadio.setChecked(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As a tab of the main screen (a parent), the first back press is reported as unhandled by
        // returning false, which skips the default key handling; repeated key events, and Back on
        // the screen opened by itself, fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null
                && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Shifting by one maps page 0, 1 and 2 to cases 1, 2 and 3; any other index is ignored.
        switch (i+1){
            case 1:
                selectTab(attentionTag);
                break;
            case 2:
                selectTab(groundTag);
                break;
            case 3:
                selectTab(bigVTag);
                break;
            default:
                break;
        }
    }
    @Override
    public void onPageScrollStateChanged(int i) {
    }
    @Override
    protected void onPause(){
        super.onPause();
        stopPolling();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Rechecked on each resume because the role list is read fresh from RoleLevelSync every
        // time.
        searchBoxVisible = checkSearchEnabled();
        LogUtils2.debug("是否显示Search框", "" + searchBoxVisible);
        // Polling runs only between onResume and onPause, so no notice requests are sent while the
        // screen is in the background.
        startPolling();
    }
    /**
     * Y of the last ACTION_DOWN and of the latest ACTION_MOVE, compared to detect swipe direction.
     */
    float touchDownY = 0, touchMoveY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (searchBoxVisible) {
                // Example with the 30-pixel threshold: down at 500 and move to 460 gives 40,
                // hiding the bar; move to 540 gives -40, showing it; moves within 30 pixels change
                // nothing. Every event is still passed to super, so child views receive it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = event.getY();
                        // 按下的y>滑动时的y 说明上滑，隐藏查询框
                        if (touchDownY - touchMoveY > 30) {
                            searchLayoutBg.setVisibility(View.GONE);
                        }
                        // 按下的y<滑动时的y 说明下滑，显示查询框
                        else if (touchDownY - touchMoveY < -30) {
                            searchLayoutBg.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                return super.dispatchTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return super.dispatchTouchEvent(event);
        }

    }

    //根据用户功能列表判断是否显示搜索框
    private boolean checkSearchEnabled() {
        try {
            // Null or empty roles mean search stays off.
            if (RoleLevelSync.roles == null || RoleLevelSync.roles.size() == 0) {
                return false;
            }
            for (int i = 0, len = RoleLevelSync.roles.size(); i < len; i++) {
                // The first role whose userfunctiontype is "1" decides the result: own "1" enables
                // search, any other value disables it, and later roles are not examined; no such
                // role, or an exception such as a null field, yields false.
                if (RoleLevelSync.roles.get(i).userfunctiontype.equals("1")) {
                    if (RoleLevelSync.roles.get(i).own.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public WeiboDetailBean toWeiboDetail(BlogListBean b) {
        // Copies each listed field from the list bean into a new detail bean by plain assignment,
        // so any object-typed field is shared between the two beans, not duplicated.
        WeiboDetailBean bean = new WeiboDetailBean();
        bean.id = b.id;
        bean.typetagid = b.typetagid;
        bean.forwardinfo = b.forwardinfo;
        bean.isfollow =b.isfollow;
        bean.userlevel = b.userlevel;
        bean.picurls = b.picurls;
        bean.forwardcount = b.forwardcount;
        bean.score = b.score;
        bean.ats = b.ats;
        bean.toptype = b.toptype;
        bean.goodtype = b.goodtype;
        bean.ispraised = b.ispraised;
        bean.content = b.content;
        bean.createtime = b.createtime;
        bean.replycount = b.replycount;
        bean.type = b.type;
        bean.praisecount =b.praisecount;
        bean.userid = b.userid;
        bean.topics = b.topics;
        bean.screenname = b.screenname;
        bean.profileimageurl = b.profileimageurl;
        bean.bookinfo = b.bookinfo;
        bean.forwardsourceid = b.forwardsourceid;
        bean.usertype = b.usertype;
        bean.extendinfo = b.extendinfo;
        return bean;
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions thrown by the default back handling are caught and ignored, so such a
            // press simply has no effect.
            super.onBackPressed();
        }catch (Exception e){}
    }
}
