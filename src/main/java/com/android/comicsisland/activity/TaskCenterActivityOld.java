/*
 * Drives a task-center screen with a seven-day sign-in strip and two reward task lists, one daily
 * and one for new users. Sign-in runs as a chain of typed requests whose replies all come back
 * through onRequestResult: 10014 draws the strip and picks currentSignDay; 10016 signs today and
 * stores the gift text; 10015 reads the share reward; 10017 confirms a share. The task lists load
 * the task definitions first, then merge per-task statuses by id and cache the merged list per
 * user in ExtraAwardTaskManager. Clicks on a task start it, jump to where it is done, or claim its
 * reward, and the row is updated in place.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.ExtraTaskAdapter;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.AwardTaskStatusInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.ExtraAwardTaskStatusBean;
import com.android.comicsisland.bean.SignHistoryBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ClickThrottle;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.SignBigGiftDialog;
import com.android.comicsisland.view.SignInDialog;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.DividerDecoration;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most sign-in state lives in fields: signHistory, currentSignDay, firstGift, secondGift and
 * giftText. The response handlers write these fields and later dialogs read them, so the order of
 * the request chain matters.
 */
public class TaskCenterActivityOld extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the share opened from a sign-in dialog. A RESULT_OK with this code reports
     * the share to the server as request type 10017.
     */
    private static final int SIGN_SHARE_REQUEST_CODE = 2;
    /**
     * Request code for shares started by tasks 2001 and 1002. A RESULT_OK with this code marks
     * those tasks complete in the local cache.
     */
    private static final int TASK_SHARE_REQUEST_CODE = 3;

    private ImageView backButton,backWhiteButton; //返回按钮
    private TextView titleText;
    private RelativeLayout titleLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Pixel scroll offset above which the floating title bar is shown. It is set once in onCreate.
     */
    private int scrollThreshold;
    /**
     * One entry per day of the strip, with index 0 for day 1. It is replaced whenever a 10014
     * reply is parsed, and the day views are only drawn when it holds at least 7 entries.
     */
    private List<SignHistoryBean> signHistory = new ArrayList<>();
    /**
     * 1-based day (1..7) that the next sign-in will fill. updateSignDays chooses it, and
     * markTodaySigned and the dialogs read it, with day 7 taking the big-gift path.
     */
    private int currentSignDay = 1;
    /**
     * Set to true after a successful sign-in, and returned to the caller under the extra
     * "signSuccess" when a back button closes the screen.
     */
    private boolean signSuccess = false;

    //签到模块
    private ImageView day1Shine,day2Shine,day3Shine,day4Shine,day5Shine,day6Shine,day7Shine;
    private ImageView day1Image,day2Image,day3Image,day4Image,day5Image,day6Image,day7Image;
    private TextView day1Text,day2Text,day3Text,day4Text,day5Text,day6Text,day7Text;
    private TextView signButton;
    /**
     * Text of the first reward from the sign-in reply. It is shown in both sign-in dialogs.
     */
    private String firstGift = "";
    /**
     * Second reward text, filled only when day 7 is signed and the reply holds at least two skus.
     */
    private String secondGift = "";
    /**
     * Share reward text built from the first sku of the 10015 reply. It is used in the share
     * button label and in the share-success dialog.
     */
    private String giftText = "";

    //每日任务和新手任务模块
    private RecyclerView dayTaskRecyclerView,newUserTaskRecyclerView;
    /**
     * Both lists use the same adapter type. Each adapter has a title header as its first row, so
     * data positions and row positions differ by one.
     */
    private ExtraTaskAdapter dayTaskAdapter,newUserTaskAdapter;
    private DisplayImageOptions displayImageOptions;
    /**
     * The dialog fields are kept so that onKeyDown can dismiss whichever one is showing. Each show
     * call replaces the field with a new instance.
     */
    private SignInDialog signInDialog;
    private SignBigGiftDialog signBigGiftDialog;
    private TaskAwardDialog taskAwardDialog;
    /**
     * Shown together with the daily list once daily tasks arrive.
     */
    private View bridgeTaskListGap; //两个列表中间的分割线

    /**
     * Builds the views before any request is sent, because every response handler writes into
     * these views and adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_task_center);

        //判断用户是否登录，未登录直接跳到到登录界面
        if(TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            // finish() only closes the screen later, so the rest of onCreate still runs after the
            // login screen is started.
            startActivity(new Intent(TaskCenterActivityOld.this,LoginActivity.class));
            finish();
        }

        // Image options for this screen: a placeholder drawable shows during loading and on
        // failure, images are cached on disk, and RGB_565 uses half the memory of ARGB_8888.
        displayImageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Converts 50dp to pixels, because the scroll listener compares it with scrollY, which is
        // given in pixels.
        scrollThreshold = DensityUtils.dp2px(50.0F); //设置标题栏浮现的临界值

        // The view setup must come before the two loads. Their callbacks touch signButton, the day
        // views and both adapters.
        initViews(); //初始化页面控件和点击事件
        initSignViews(); //初始化签到模块view
        loadSignCenter();//加载签到模块内容
        loadTaskList(); //加载任务列表

    }


    /**
     * On the first resume after onCreate both lists may still be empty, so refreshTasks sends
     * nothing. On later returns, for example back from recharge, the statuses are fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //列表已有任务时刷新任务状态
        refreshTasks();
    }

    /**
     * Wires the title bar, the scroll listener and both task lists. Each list gets a title header,
     * the shared divider and a linear layout that measures its full height inside the scroll view.
     */
    public void initViews(){
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backWhiteButton = (ImageView) findViewById(R.id.back_white);
        backWhiteButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("");
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);

        //初始化nestedScrollView的滚动监听控制标题栏隐藏和浮现
        nestedScrollView = (NestedScrollView) findViewById(R.id.mNestedScrollView);
        // The title bar is shown only while the content is scrolled more than scrollThreshold
        // pixels. At the top, or at exactly the threshold, it stays hidden.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                if(scrollY > scrollThreshold){
                    titleLayout.setVisibility(View.VISIBLE);
                }else{
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
        //初始化recyclerview
        dayTaskRecyclerView = (RecyclerView) findViewById(R.id.signCenter_dayTaskRecyclerView);
        bridgeTaskListGap = findViewById(R.id.signCenter_bridgeTaskListGap);
        newUserTaskRecyclerView = (RecyclerView) findViewById(R.id.signCenter_newUserTaskRecyclerView);
        // Nested scrolling is turned off so that the outer NestedScrollView scrolls both lists as
        // one page.
        dayTaskRecyclerView.setNestedScrollingEnabled(false);
        newUserTaskRecyclerView.setNestedScrollingEnabled(false);

        //添加每日任务标题
        View titleView1 = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title,null);
        TextView taskListTitle1 = (TextView) titleView1.findViewById(R.id.signCenter_taskListTitle);
        taskListTitle1.setText(R.string.dayTaskTitle);

        // The daily adapter takes newUserTaskListener as its click listener. That listener
        // resolves positions against dayTaskAdapter, so each list's clicks stay with its own data.
        dayTaskAdapter = new ExtraTaskAdapter(R.layout.layout_extra_task_item);
        dayTaskAdapter.addHeaderView(titleView1);
        dayTaskAdapter.setOnItemClickListener(newUserTaskListener);
        dayTaskRecyclerView.setAdapter(dayTaskAdapter);

        //为dayTaskRecyclerView 添加分割线
        DividerDecoration dayTaskDividerDecoration = new DividerDecoration(getResources().getColor(R.color.line_normal_c40));
        dayTaskDividerDecoration.setOrientation(1);
        dayTaskDividerDecoration.setLeftMargin(DensityUtils.dp2px(12.0F));
        dayTaskDividerDecoration.setRightMargin(DensityUtils.dp2px(12.0F));
        dayTaskDividerDecoration.setShowLastDivider(false);
        dayTaskDividerDecoration.setShowFirstDivider(false);
        dayTaskRecyclerView.addItemDecoration(dayTaskDividerDecoration);

        // Auto-measure lets the list grow to the height of its content, because the scroll view,
        // not the list, does the scrolling.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setAutoMeasureEnabled(true);
        dayTaskRecyclerView.setLayoutManager(layoutManager1); //设置每日任务列表layout

        //添加新手任务标题
        View titleView2 = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title,null);
        TextView taskListTitle2 = (TextView) titleView2.findViewById(R.id.signCenter_taskListTitle);
        taskListTitle2.setText(R.string.newUserTaskTitle);

        newUserTaskAdapter = new ExtraTaskAdapter(R.layout.layout_extra_task_item);
        newUserTaskAdapter.addHeaderView(titleView2);
        // dayTaskListener resolves positions and items through newUserTaskAdapter, which is why it
        // is attached to this list.
        newUserTaskAdapter.setOnItemClickListener(dayTaskListener);
        newUserTaskRecyclerView.setAdapter(newUserTaskAdapter);
        newUserTaskRecyclerView.addItemDecoration(dayTaskDividerDecoration);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setAutoMeasureEnabled(true);
        newUserTaskRecyclerView.setLayoutManager(layoutManager2); //设置新手任务列表layout

    }

    /**
     * 初始化签到模块View
     */
    private void initSignViews() {
        // The sign button is clickable until handleSignCenter or markTodaySigned disables it for
        // the day.
        signButton = (TextView) findViewById(R.id.sign_btn);
        signButton.setOnClickListener(this); //签到

        // There are three views per day: a shine overlay shown on the day to sign next, the reward
        // icon, and the day label.
        day1Shine = (ImageView) findViewById(R.id.day1_shine);
        day2Shine = (ImageView) findViewById(R.id.day2_shine);
        day3Shine = (ImageView) findViewById(R.id.day3_shine);
        day4Shine = (ImageView) findViewById(R.id.day4_shine);
        day5Shine = (ImageView) findViewById(R.id.day5_shine);
        day6Shine = (ImageView) findViewById(R.id.day6_shine);
        day7Shine = (ImageView) findViewById(R.id.day7_shine);
        day1Image = (ImageView) findViewById(R.id.day1_image);
        day2Image = (ImageView) findViewById(R.id.day2_image);
        day3Image = (ImageView) findViewById(R.id.day3_image);
        day4Image = (ImageView) findViewById(R.id.day4_image);
        day5Image = (ImageView) findViewById(R.id.day5_image);
        day6Image = (ImageView) findViewById(R.id.day6_image);
        day7Image = (ImageView) findViewById(R.id.day7_image);
        day1Text = (TextView) findViewById(R.id.day1_text);
        day2Text = (TextView) findViewById(R.id.day2_text);
        day3Text = (TextView) findViewById(R.id.day3_text);
        day4Text = (TextView) findViewById(R.id.day4_text);
        day5Text = (TextView) findViewById(R.id.day5_text);
        day6Text = (TextView) findViewById(R.id.day6_text);
        day7Text = (TextView) findViewById(R.id.day7_text);
    }

    /**
     * 加载最新签到信息
     */
    private void loadSignCenter(){
        // Its reply comes back through onRequestResult as type 10014 and is handled by
        // handleSignCenter.
        RequestApi.requestUserTypeWithType(this, false, ApiConstants.CURRENT_USER.uid, "", 10014);
    }

    /**
     * 请求用户中心的任务信息
     */
    public void loadTaskList(){
        // Fetches the task definitions. On success showTasks filters them into the two lists, and
        // a failure leaves both lists as they are.
        RequestApi.requestUserData(this, ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                showTasks(result);
            }

            @Override
            public void onResponseFail(Throwable error, String errorMsg) {

            }
        });
    }

    //刷新每日任务和新手任务列表的状态
    public void refreshTasks(){
        // Both adapters start empty, so this guard skips the status request until showTasks has
        // filled at least one list.
        if(dayTaskAdapter.getDataList().size() > 0 || newUserTaskAdapter.getDataList().size() > 0){
            loadTaskStatus();
        }
    }

    /**
     * Fetches the current status of each task. handleTaskStatus merges it into the listed tasks,
     * and failures are ignored.
     */
    public void loadTaskStatus(){
        RequestApi.requestUserDataAlt(getApplicationContext(), ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                handleTaskStatus(result);
            }

            @Override
            public void onResponseFail(Throwable error, String errorMsg) {

            }
        });
    }

    /**
     * Keeps only the known task codes. Any other jsonvalue is dropped, and each task is added at
     * most once because it can match only one code. A list is set and shown whenever its server
     * array is non-empty, even if no entry passes the filter. A reply without code "200", or with
     * no parseable info, leaves the screen unchanged.
     */
    public void showTasks(String strResult) {
        List<ExtraAwardTaskBean> dayTaskList = new ArrayList<>();
        List<ExtraAwardTaskBean> newUserTaskList = new ArrayList<>();
        // Code and info are both read as JSON string values, so "code" must equal the string
        // "200".
        if ("200".equals(CommonUtils.getJsonValue(strResult, "code"))) {
            String strInfo = CommonUtils.getJsonValue(strResult, "info"); //抽取task信息
            AwardTaskInfoBean awardTaskInfoBean = JsonUtils.fromJson(strInfo, AwardTaskInfoBean.class);
            boolean hasTask = false;
            if(awardTaskInfoBean!=null){
                //解析每日任务列表
                if(awardTaskInfoBean.getDaytask()!=null && awardTaskInfoBean.getDaytask().size()>0){
                    // For example, daily tasks with jsonvalues 1003, 1009 and 1001 produce a list
                    // of 1003 and 1001, kept in server order.
                    for(ExtraAwardTaskBean t : awardTaskInfoBean.getDaytask()){
                        // 每日任务为1001-1005
                        if(TextUtils.equals("1001",t.getJsonvalue())){
                            dayTaskList.add(t);
                        }
                        if(TextUtils.equals("1002",t.getJsonvalue())){
                            dayTaskList.add(t);
                        }
                        if(TextUtils.equals("1003",t.getJsonvalue())){
                            dayTaskList.add(t);
                        }
                        if(TextUtils.equals("1004",t.getJsonvalue())){
                            dayTaskList.add(t);
                        }
                        if(TextUtils.equals("1005",t.getJsonvalue())){
                            dayTaskList.add(t);
                        }
                    }
                    // setData replaces the previous contents, so a second load does not add
                    // duplicates.
                    dayTaskAdapter.setData(dayTaskList);
                    dayTaskRecyclerView.setVisibility(View.VISIBLE);
                    bridgeTaskListGap.setVisibility(View.VISIBLE);
                    hasTask = true;
                }

                //解析新手任务列表
                if(awardTaskInfoBean.getNormaltask()!=null && awardTaskInfoBean.getNormaltask().size()>0){
                    // New-user tasks are filtered the same way, with 2007 and any other code not
                    // listed above dropped.
                    for(ExtraAwardTaskBean t : awardTaskInfoBean.getNormaltask()){
                        // 新手任务为2001-2006及2008
                        if(TextUtils.equals("2001",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2002",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2003",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2004",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2005",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2006",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                        if(TextUtils.equals("2008",t.getJsonvalue())){
                            newUserTaskList.add(t);
                        }
                    }
                    newUserTaskAdapter.setData(newUserTaskList);
                    newUserTaskRecyclerView.setVisibility(View.VISIBLE);
                    hasTask = true;
                }
                //有任务需要刷新其任务状态
                if(hasTask){
                    // The definitions do not carry current progress, so a status request follows
                    // each time a list is filled.
                    loadTaskStatus();
                }
            }
        }
    }

    //刷新列表内容
    public void handleTaskStatus(String strResult){
        // Merges each status array into its list only when both the array and the list are
        // non-empty. It then saves the combined list, daily tasks first, under the current uid.
        // The save runs on every "200" reply, even when no status could be parsed.
        if("200".equals(CommonUtils.getJsonValue(strResult, "code"))) {
            String strInfo = CommonUtils.getJsonValue(strResult, "info"); //抽取task信息
            AwardTaskStatusInfoBean awardTaskStatusInfoBean = JsonUtils.fromJson(strInfo, AwardTaskStatusInfoBean.class);
            if(awardTaskStatusInfoBean!=null){
                //分别解析列表状态，并通知模块adapter刷新数据显示
                if(awardTaskStatusInfoBean.getDaytask()!=null && awardTaskStatusInfoBean.getDaytask().size()>0 && dayTaskAdapter.getDataList().size()>0){
                    // mergeTaskStatus changes the adapter's own list objects in place, so
                    // notifyDataSetChanged is enough to redraw them.
                    mergeTaskStatus(dayTaskAdapter.getDataList(),awardTaskStatusInfoBean.getDaytask());
                    dayTaskAdapter.notifyDataSetChanged();
                }
                if(awardTaskStatusInfoBean.getNormaltask()!=null && awardTaskStatusInfoBean.getNormaltask().size()>0 && newUserTaskAdapter.getDataList().size()>0){
                    mergeTaskStatus(newUserTaskAdapter.getDataList(),awardTaskStatusInfoBean.getNormaltask());
                    newUserTaskAdapter.notifyDataSetChanged();
                }
            }
            List<ExtraAwardTaskBean> allTaskList = new ArrayList<>();
            //将所有的任务缓存起来
            if(dayTaskAdapter.getDataCount()>0){
                allTaskList.addAll(dayTaskAdapter.getDataList());
            }
            if(newUserTaskAdapter.getDataCount()>0){
                allTaskList.addAll(newUserTaskAdapter.getDataList());
            }
            // The cached list is what ExtraAwardTaskManager reads later for hasTask, completeTask
            // and updateTaskStatus.
            ExtraAwardTaskManager.saveTaskList(this,ApiConstants.CURRENT_USER.uid,allTaskList);
        }
    }

    /**
     * 将网络返回的状态值刷新到原有的数据列表
     * @param originList 原有的任务列表
     * @param newList    网络返回的刷新状态的任务列表
     * @return           刷新状态后的任务列表
     */
    public List<ExtraAwardTaskBean> mergeTaskStatus(List<ExtraAwardTaskBean> originList,List<ExtraAwardTaskStatusBean> newList){
       // Matches tasks by id: originList is indexed in a map, then each status entry with a known
       // taskid copies its status and update time onto the matching task. If originList holds a
       // duplicate id, the later index wins. Status entries that are null or have unknown ids are
       // skipped. For example, with originList ids [a, b] and one status entry for b, only
       // originList[1] changes. The same list object is returned, changed in place.
       if(originList!=null && newList!=null){
           // The map is sized to the list so that building it does not trigger a rehash.
           Map<String,Integer> taskMap = new HashMap<>(originList.size());
           for(int i=0;i<originList.size();i++){
               taskMap.put(originList.get(i).getId(),i);
           }
           for(ExtraAwardTaskStatusBean task : newList){
               if(task!=null && taskMap.containsKey(task.getTaskid())){
                   ExtraAwardTaskBean mergeTask = originList.get(taskMap.get(task.getTaskid()));
                   mergeTask.setStatus(task.getStatus());
                   mergeTask.setUpdatetime(task.getUpdatetime());
               }
           }
       }
       return originList;
    }

    /**
     * Routes replies from the sign-in request chain by request type. Types not listed are passed
     * only to the base class.
     */
    @Override
    protected void onRequestResult(String result,int requestType) {
        super.onRequestResult(result,requestType);
        // 10014 is the sign-in center, 10015 the reward skus after signing, 10016 the sign-in
        // itself, and 10017 the share confirmation.
        switch (requestType) {
            case 10014:
                handleSignCenter(result);
                break;

            case 10015:
                handleSignSkus(result);
                break;

            case 10016:
                handleSignReward(result);
                break;

            case 10017:
                handleShareSignResult(result);
                break;
        }
    }

    //分享签到成功后给予提示
    public void handleShareSignResult(String strResult){

        // Only a "200" reply shows the success dialog. Any parse exception is printed and the
        // dialog is skipped.
        try{
            if("200".equals(CommonUtils.getJsonValue(strResult, "code"))){

                showSignSuccessDialog();

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //分享签到成功提示
    public void showSignSuccessDialog(){
        // State 2 and the share-success title; the gift text is the giftText read earlier from the
        // 10015 reply.
        signInDialog = new SignInDialog(this);
        signInDialog.setState(2);
        signInDialog.setTitle(getResources().getString(R.string.sigin_share_suc_title));
        signInDialog.setGift(giftText);
        signInDialog.setBtnText(getResources().getString(R.string.know));
        signInDialog.setCancelable(true);
        signInDialog.setCanceledOnTouchOutside(true);
        signInDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInDialog.dismiss();
            }
        });
        // A dialog shown on a finishing activity would fail to attach to a window, so the show is
        // skipped while the screen is closing.
        if (!isFinishing()) {
            signInDialog.show();
        }
    }

    //第七天签到时特殊的弹窗
    private void showSignGiftDialog(){
        // Used only when currentSignDay is 7. It shows both rewards, and its button opens the
        // sign-in share.
        signBigGiftDialog = new SignBigGiftDialog(this);
        signBigGiftDialog.setGift1(firstGift);
        signBigGiftDialog.setGift2(secondGift);
        // The button label is formatted with giftText, the reward for sharing.
        signBigGiftDialog.setBtnText(String.format(getResources().getString(R.string.share_sign_get_more),giftText));
        signBigGiftDialog.setCancelable(true);
        signBigGiftDialog.setCanceledOnTouchOutside(true);
        signBigGiftDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then opens the share. A RESULT_OK from the share comes back
                // through onActivityResult with SIGN_SHARE_REQUEST_CODE.
                signBigGiftDialog.dismiss();
                shareToPlatform("signshare",SIGN_SHARE_REQUEST_CODE);
            }
        });
        signBigGiftDialog.show();
    }

    //签到领取奖励后新建dialog并填入值
    public void handleSignSkus(String strResult){
        // Handles reply type 10015, sent by reloadSignAndShow. It reads info.skus and builds
        // giftText from the first sku's calcquantity and the name chosen by its skutype. The
        // sign-in dialog is shown after the try block, so it appears even when the reply failed or
        // could not be parsed, with giftText keeping its earlier value.
        try {
            if("200".equals(CommonUtils.getJsonValue(strResult, "code"))){
                String mStrInfo = CommonUtils.getJsonValue(strResult, "info");
                // Reads nested JSON: the "skus" array sits inside the "info" object.
                String mStrSkus = CommonUtils.getJsonValue(mStrInfo, "skus");
                List<SignSkusBean> mSignSkusList = JsonUtils2.fromJson(mStrSkus, new TypeToken<ArrayList<SignSkusBean>>(){}.getType());

                // An empty or missing sku list leaves giftText unchanged.
                if(mSignSkusList!=null && mSignSkusList.size()>0){
                    String giftName = "";
                    if(mSignSkusList.get(0).skutype.equals("1")){
                        giftName = "";
                    }else if(mSignSkusList.get(0).skutype.equals("2")
                            || mSignSkusList.get(0).skutype.equals("3")){
                        giftName = "";
                    }
                    giftText = mSignSkusList.get(0).calcquantity+giftName;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //显示签到成功弹窗
        showSignInDialog(firstGift,giftText);
    }

    /**
     * Days 1 to 6 show the regular dialog, with the first reward and a share button labelled with
     * the share reward. Day 7 uses the big-gift dialog instead, which reads the fields directly.
     */
    public void showSignInDialog(String mfirstGift,String minformText){
        if(currentSignDay != 7){
            signInDialog = new SignInDialog(this);
            signInDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
            signInDialog.setGift(mfirstGift);
            signInDialog.setBtnText(String.format(getResources().getString(R.string.share_sign_get_more),minformText));
            signInDialog.setCancelable(true);
            signInDialog.setCanceledOnTouchOutside(true);
            signInDialog.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signInDialog.dismiss();
                    //第一个框直接分享
                    shareToPlatform("signshare",SIGN_SHARE_REQUEST_CODE);
                }
            });
            signInDialog.show();
        }else{
            // The arguments are not used on this path, because showSignGiftDialog reads firstGift,
            // secondGift and giftText itself.
            showSignGiftDialog();
        }
    }

    //分享至平台
    public void shareToPlatform(String flagParam,int resultCode){
        // Delegates to ShareHelper with the given flag and request code. The result returns
        // through onActivityResult, where only the two share codes are acted on.
        ShareHelper.share(this,flagParam,resultCode,getResources().getString(R.string.sharesoftcontent), "https://m.comics.example/download.html", "http://img.comics.example/book/logo/logo3.jpg");
    }

    /**
     *
     * @param strResult 签到返回结果
     */
    private void handleSignReward(String strResult) {
        // Handles reply type 10016. On "200" it updates the strip, parses the rewards, then asks
        // for the share reward. Otherwise it shows the server's code_msg. Any exception, including
        // from the day lookups in markTodaySigned, is printed and ends the method, skipping the
        // steps that follow.
        try {
            if("200".equals(CommonUtils.getJsonValue(strResult, "code"))){
                //刷新签到状态
                markTodaySigned();
                // Set only after markTodaySigned returns, so an exception there leaves signSuccess
                // false.
                signSuccess = true;
                //解析获得的奖励信息
                String mStrInfo = CommonUtils.getJsonValue(strResult, "info");
                // Here the rewards sit under info.data, not under info.skus as in the 10015 reply.
                String strData = CommonUtils.getJsonValue(mStrInfo, "data");
                List<SignSkusBean> mSignSkusList = JsonUtils2.fromJson(strData, new TypeToken<ArrayList<SignSkusBean>>(){}.getType());
                if(mSignSkusList!=null && mSignSkusList.size()>0){
                    String giftName = "";
                    if(mSignSkusList.get(0).skutype.equals("1")){
                        giftName = "";
                    }else if(mSignSkusList.get(0).skutype.equals("2")
                            || mSignSkusList.get(0).skutype.equals("3")){
                        giftName = "";
                    }
                    firstGift = mSignSkusList.get(0).calcquantity+giftName;
                    // A second reward is read only on day 7. On other days secondGift keeps its
                    // previous value.
                    if(currentSignDay == 7 && mSignSkusList.size()>1){
                        String giftName2 = "";
                        if(mSignSkusList.get(1).skutype.equals("1")){
                            giftName2 = "";
                        }else if(mSignSkusList.get(1).skutype.equals("2")
                                || mSignSkusList.get(1).skutype.equals("3")){
                            giftName2 = "";
                        }
                        secondGift = mSignSkusList.get(1).calcquantity+giftName2;
                    }

                }

                // The dialog is not shown here. It waits for the 10015 reply, or for the failure
                // callback, so that giftText can be filled first.
                reloadSignAndShow();

            }else{
                // The toast text comes straight from the server's code_msg field.
                ToastUtil.showLong(TaskCenterActivityOld.this,CommonUtils.getJsonValue(strResult, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //重新填入签到dialog的信息
    public void reloadSignAndShow(){
        // On success the reply arrives as type 10015 and handleSignSkus shows the dialog. On
        // failure the strip is marked signed again and the dialog opens with whatever giftText
        // already holds.
        RequestApi.requestUserInfo(this, ApiConstants.CURRENT_USER, new RequestApi.FailureCallback() {
            @Override
            public void onFailure() {
                //刷新签到状态
                markTodaySigned();
                showSignInDialog(firstGift,giftText);
            }
        },true,10015);
    }

    /**
     * 请求并显示之前的签到状态(签到页面调用)
     * @param strResult 网络请求返回数据
     */
    private void handleSignCenter(String strResult) {
        // Handles reply type 10014. It sets the button for signed or unsigned, then redraws the
        // seven days from signhistory. Exceptions are printed and leave the views as drawn so far.
        try {
            boolean todaySigned = false;//判断今天是否签到
            // A reply without "200" leaves todaySigned false and changes no views.
            if("200".equals(CommonUtils.getJsonValue(strResult, "code"))){
                //今天是否已完成签到？
                String strInfo = CommonUtils.getJsonValue(strResult, "info");
                // issigned must be the exact string "1" to count as signed.
                if(TextUtils.equals(CommonUtils.getJsonValue(strInfo,"issigned"),"1")){
                    todaySigned = true;
                    signButton.setClickable(false);
                    signButton.setText(getString(R.string.task_center_has_signed));
                    signButton.setBackgroundResource(R.drawable.shape_grey_bg);
                    signButton.setTextColor(Color.parseColor("#999999"));
                }else{
                    // The unsigned branch sets only the look of the button. Clickability keeps
                    // whatever state it already had.
                    signButton.setText(getString(R.string.task_center_no_signed));
                    signButton.setBackgroundResource(R.drawable.shape_yellow_bg);
                    signButton.setTextColor(Color.parseColor("#ffffff"));
                }

                //更新七天签到信息
                String strSignList = CommonUtils.getJsonValue(strInfo, "signhistory");
                // signHistory is replaced even when the parse returns null. markTodaySigned later
                // reads from this field.
                signHistory = JsonUtils2.fromJson(strSignList, new TypeToken<ArrayList<SignHistoryBean>>(){}.getType());
                // Fewer than 7 entries skips the redraw, leaving currentSignDay at its previous
                // value.
                if(signHistory != null && !signHistory.isEmpty() && signHistory.size()>=7){
                    updateSignDays(todaySigned);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the sign button and switches the slot for currentSignDay to its signed icon, hiding
     * its shine. Slot N reads signHistory entry N-1, so signHistory must already hold that entry.
     */
    private void markTodaySigned(){
        //按钮状态变化
        signButton.setClickable(false);
        signButton.setText(getString(R.string.task_center_has_signed));
        signButton.setBackgroundResource(R.drawable.shape_grey_bg);
        signButton.setTextColor(Color.parseColor("#999999"));

        // Any day outside 1..7 changes only the button.
        switch (currentSignDay){
            case 1:
                day1Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(0),day1Image,day1Text);
                break;
            case 2:
                day2Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(1),day2Image,day2Text);
                break;
            case 3:
                day3Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(2),day3Image,day3Text);
                break;
            case 4:
                day4Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(3),day4Image,day4Text);
                break;
            case 5:
                day5Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(4),day5Image,day5Text);
                break;
            case 6:
                day6Shine.setVisibility(View.GONE);
                setDaySigned(signHistory.get(5),day6Image,day6Text);
                break;
            case 7:
                day7Shine.setVisibility(View.GONE);
                // Day 7 is forced to the gift icon type, matching updateSignDays.
                signHistory.get(6).presenttype = "3";
                setDaySigned(signHistory.get(6),day7Image,day7Text);
                break;
            default:
                break;

        }
    }

    /**
     * Only a RESULT_OK reply is handled, and only when it matches one of the two share request
     * codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // The sign-in share is confirmed with the server as type 10017. A task share is
            // recorded only in the local task cache.
            switch (requestCode){
                case SIGN_SHARE_REQUEST_CODE:
                    //分享返回结果处理
                    RequestApi.requestUserFans(this, ApiConstants.CURRENT_USER, null, true, 10017);
                    break;

                case TASK_SHARE_REQUEST_CODE:
                    // No server call is made here; completion is written to the per-user task
                    // cache.
                    clearShareTasks();
                    break;

            }
        }
    }


    /**
     * Marks the two share tasks, 2001 and 1002, complete in the cache for the current uid. Each is
     * changed only if the cache already holds it.
     */
    public void clearShareTasks(){
        //存在分享任务时更新其状态
        if(ExtraAwardTaskManager.hasTask(this,ApiConstants.CURRENT_USER.uid,"2001")){
            ExtraAwardTaskManager.completeTask(this,ApiConstants.CURRENT_USER.uid,"2001");
        }
        if(ExtraAwardTaskManager.hasTask(this,ApiConstants.CURRENT_USER.uid,"1002")){
            ExtraAwardTaskManager.completeTask(this,ApiConstants.CURRENT_USER.uid,"1002");
        }
    }

    // 更新签到状态
    private void updateSignDays(boolean todaySigned) throws Exception {
        // Redraws the seven slots. A day whose skus is null counts as signed. A day with skus is
        // unsigned, and it gets the shine and becomes currentSignDay when today is unsigned and
        // the day before is signed, or for day 1 whenever today is unsigned. For example, with
        // days 1–3 null, day 4 with skus and today unsigned, days 1–3 show signed, day 4 shines
        // and currentSignDay is 4. A later match overwrites an earlier one. When today is already
        // signed, nothing shines and currentSignDay keeps its previous value.
        SignHistoryBean day1Bean = signHistory.get(0);
        SignHistoryBean day2Bean = signHistory.get(1);
        SignHistoryBean day3Bean = signHistory.get(2);
        SignHistoryBean day4Bean = signHistory.get(3);
        SignHistoryBean day5Bean = signHistory.get(4);
        SignHistoryBean day6Bean = signHistory.get(5);
        SignHistoryBean day7Bean = signHistory.get(6);
        // Day 1 has no previous day, so only today's status decides whether it shines.
        if(day1Bean.skus==null){
            setDaySigned(day1Bean,day1Image,day1Text);
        }else{
            if(todaySigned){
                setDayIcon(day1Bean,day1Image);
            }else{
                setDayUnsigned(day1Bean,day1Image,day1Shine,true);
                currentSignDay = 1;
            }
        }


        // Days 2 to 6 repeat one rule, each checking the skus of the day before it.
        if(day2Bean.skus==null){
            setDaySigned(day2Bean,day2Image,day2Text);
        }else{
            if(!todaySigned && day1Bean.skus==null){
                setDayUnsigned(day2Bean,day2Image,day2Shine,true);
                currentSignDay = 2;
            }else{
                setDayIcon(day2Bean,day2Image);
            }
        }


        if(day3Bean.skus==null){
            setDaySigned(day3Bean,day3Image,day3Text);
        }else{
            if(!todaySigned && day2Bean.skus==null){
                setDayUnsigned(day3Bean,day3Image,day3Shine,true);
                currentSignDay = 3;
            }else {
                setDayIcon(day3Bean,day3Image);
            }
        }

        if(day4Bean.skus==null){
            setDaySigned(day4Bean,day4Image,day4Text);
        }else{
            if(!todaySigned && day3Bean.skus==null){
                setDayUnsigned(day4Bean,day4Image,day4Shine,true);
                currentSignDay = 4;
            }else {
                setDayIcon(day4Bean,day4Image);
            }
        }

        if(day5Bean.skus==null){
            setDaySigned(day5Bean,day5Image,day5Text);
        }else{
            if(!todaySigned && day4Bean.skus==null){
                setDayUnsigned(day5Bean,day5Image,day5Shine,true);
                currentSignDay = 5;
            }else {
                setDayIcon(day5Bean,day5Image);
            }
        }

        if(day6Bean.skus==null){
            setDaySigned(day6Bean,day6Image,day6Text);
        }else{
            if(!todaySigned && day5Bean.skus==null){
                setDayUnsigned(day6Bean,day6Image,day6Shine,true);
                currentSignDay = 6;
            }else {
                setDayIcon(day6Bean,day6Image);
            }
        }

        //最后一天特殊处理
        day7Bean.presenttype = "3";
        // Day 7 uses the same rule. Its icon type was forced to "3" just above, so it always draws
        // the gift icons.
        if(day7Bean.skus==null){
            setDaySigned(day7Bean,day7Image,day7Text);
        }else{
            if(!todaySigned && day6Bean.skus==null){
                setDayUnsigned(day7Bean,day7Image,day7Shine,true);
                currentSignDay = 7;
            }else {
                setDayIcon(day7Bean,day7Image);
            }
        }




    }


    //签过的天设置其ico、文字颜色
    private void setDaySigned(SignHistoryBean bean, ImageView image, TextView text){
        // presenttype must be non-null. "1", "2" and "3" choose between three drawables, and any
        // other value leaves the icon as it was. The label turns orange in every case.
        if(bean.presenttype.equals("1")){
            image.setBackgroundResource(R.drawable.quan_has_sign);
        }else if(bean.presenttype.equals("2")){
            image.setBackgroundResource(R.drawable.vip_has_sign);
        }else if(bean.presenttype.equals("3")){
            image.setBackgroundResource(R.drawable.gift_has_sign);
        }
        text.setTextColor(Color.parseColor("#ff9900"));

    }

    //未签过的天设置其ico，需要时显示闪动图
    private void setDayUnsigned(SignHistoryBean bean, ImageView image, ImageView shine,boolean needShine){
        // Same mapping as setDaySigned, but with the not-yet-signed drawables. The shine is shown
        // only when needShine is true and a shine view is given.
        if(bean.presenttype.equals("1")){
            image.setBackgroundResource(R.drawable.quan_no_sign);
        }else if(bean.presenttype.equals("2")){
            image.setBackgroundResource(R.drawable.vip_no_sign);
        }else if(bean.presenttype.equals("3")){
            image.setBackgroundResource(R.drawable.gift_no_sign);
        }
        if(needShine && shine != null){
            shine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the unsigned icon without a shine. Passing a null shine makes the shine step a no-op.
     */
    private void setDayIcon(SignHistoryBean bean, ImageView image){
        setDayUnsigned(bean,image,null,false);
    }

    //点击签到
    private void requestSign() {
        // Its reply arrives as type 10016 and is handled by handleSignReward.
        RequestApi.requestSignWithType(this, false, ApiConstants.CURRENT_USER.uid, 10016, "");
    }


    /**
     * Both back buttons return RESULT_OK with signSuccess so the caller can tell whether a sign-in
     * happened.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Intent intent0 = new Intent();
                intent0.putExtra("signSuccess", signSuccess);
                setResult(RESULT_OK, intent0);
                finish();
                break;
            case R.id.back_white:
                Intent intent = new Intent();
                intent.putExtra("signSuccess", signSuccess);
                setResult(RESULT_OK, intent);
                finish();
                break;
            //签到处理
            case R.id.sign_btn:
                // The button is disabled after signing, which stops repeat requests on the same
                // day.
                requestSign();
                break;
        }
    }

    // 新手任务列表点击事件
    private RecyclerItemListeners.OnItemClickListener dayTaskListener = new RecyclerItemListeners.OnItemClickListener() {
        // Attached to newUserTaskAdapter. The clicked row position is mapped to a data index
        // before the item is looked up.
        @Override
        public void OnItemClick(View childView, int position) {
            //点击后跳转任务或领取奖励
            int adapterPosition = newUserTaskAdapter.getDataPosition(position); //换算为数据列表中的位置
            ExtraAwardTaskBean extraAwardTaskBean = newUserTaskAdapter.getItem(adapterPosition);
            onTaskItemClick(extraAwardTaskBean,adapterPosition);
        }
    };

    // 每日任务列表点击事件
    private RecyclerItemListeners.OnItemClickListener newUserTaskListener = new RecyclerItemListeners.OnItemClickListener() {
        // Attached to dayTaskAdapter, and converts positions the same way through that adapter.
        @Override
        public void OnItemClick(View childView, int position) {
            //点击后跳转任务或领取奖励
            int adapterPosition = dayTaskAdapter.getDataPosition(position); //换算为数据列表中的位置
            ExtraAwardTaskBean extraAwardTaskBean = dayTaskAdapter.getItem(adapterPosition);
            onTaskItemClick(extraAwardTaskBean,adapterPosition);
        }
    };

    //任务列表点击事件处理
    public void onTaskItemClick(ExtraAwardTaskBean mExtraAwardTaskBean,int adapterPosition){
        //点击后跳转任务或领取奖励
        if(ClickThrottle.isFastClick()){
            return;
        } //进行快速点击的限制
        // A null item is ignored. An awarded task does nothing. A finished task asks for
        // STATUS_AWARDED, a started task jumps to where it is done, and any other task asks for
        // STATUS_STARTED. A click that ClickThrottle reports as fast is dropped before any of
        // this.
        if(mExtraAwardTaskBean != null){
            if(!mExtraAwardTaskBean.isGetAward()){//如果奖励未领取
                if(mExtraAwardTaskBean.isFinish()){ //可领取奖励
                    //请求领取任务
                    requestTaskAward(mExtraAwardTaskBean, adapterPosition, ExtraAwardTaskBean.STATUS_AWARDED);
                }else if(mExtraAwardTaskBean.isStart()){
                    jumpToTask(mExtraAwardTaskBean);
                }else{
                    //请求开始任务
                    requestTaskAward(mExtraAwardTaskBean, adapterPosition, ExtraAwardTaskBean.STATUS_STARTED);
                }
            }
        }
    }

    /**
     * 请求服务器执行任务和领取奖励
     * @param mExtraAwardTaskBean 任务实体
     * @param adapterPosition 在列表中的位置（与adapter顺序一致，需要为notifyItemChanged对item进行刷新）
     * @param status 请求设置的任务状态
     */
    public void requestTaskAward(final ExtraAwardTaskBean mExtraAwardTaskBean, final int adapterPosition, final int status){
        // Sends the task's id, pre-task id, jsonvalue, type and the requested status as a string.
        // The parameters are final so the callback can pass them to handleTaskAwardResult.
        // Failures are ignored, leaving the row unchanged.
        RequestApi.submitTaskStatus(this,
                ApiConstants.CURRENT_USER.uid,
                mExtraAwardTaskBean.getId(),
                mExtraAwardTaskBean.getPreTaskId(),
                mExtraAwardTaskBean.getJsonvalue(),
                mExtraAwardTaskBean.getType(),
                String.valueOf(status), new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String result) {
                        handleTaskAwardResult(result,mExtraAwardTaskBean.getId(),adapterPosition,status);
                    }

                    @Override
                    public void onResponseFail(Throwable error, String errorMsg) {

                    }
                });
    }

    //处理领奖成功回执
    public void handleTaskAwardResult(String strResult, String taskId, int adapterPosition, int status){
        // On "200" the cached status is updated first, then the row in whichever list holds taskId
        // at adapterPosition. The daily list is checked first, and the id comparison stops the
        // index from hitting the wrong list. Any other code shows the server's code_msg.
        if("200".equals(CommonUtils.getJsonValue(strResult, "code"))){
            //对本地缓存进行处理，并刷新
            ExtraAwardTaskManager.updateTaskStatus(this,ApiConstants.CURRENT_USER.uid,taskId,status);
            // The bounds check comes first because the data index may be past the end of this list
            // when the task belongs to the other one.
            if(adapterPosition < dayTaskAdapter.getDataCount() && TextUtils.equals(taskId,dayTaskAdapter.getItem(adapterPosition).getId())){
                // Both adapters get a header in initViews, so, for example, data index 2 is
                // redrawn at row 3.
                dayTaskAdapter.getItem(adapterPosition).setStatus(status);
                // 如果dayTaskAdapter设置了title，则需要整体调整position
                dayTaskAdapter.notifyItemChanged(dayTaskAdapter.getHeaderView()==null?adapterPosition:adapterPosition+1);
                // Only a claimed reward shows the dialog. Starting a task updates the row
                // silently.
                if(status == ExtraAwardTaskBean.STATUS_AWARDED){
                    String decodeSkus = ExtraAwardTaskManager.decodeSkus(dayTaskAdapter.getItem(adapterPosition).getSkus(),this);
                    showTaskAwardDialog(decodeSkus);
                }
            }else if(adapterPosition < newUserTaskAdapter.getDataCount() && TextUtils.equals(taskId,newUserTaskAdapter.getItem(adapterPosition).getId())){
                newUserTaskAdapter.getItem(adapterPosition).setStatus(status);
                // 如果newUserTaskAdapter设置了title，则需要整体调整position
                newUserTaskAdapter.notifyItemChanged(newUserTaskAdapter.getHeaderView()==null?adapterPosition:adapterPosition+1);
                if(status == ExtraAwardTaskBean.STATUS_AWARDED){
                    String decodeSkus = ExtraAwardTaskManager.decodeSkus(newUserTaskAdapter.getItem(adapterPosition).getSkus(),this);
                    showTaskAwardDialog(decodeSkus);
                }
            }
        }else{
            // The status is not changed locally when the server refuses it.
            ToastUtil.showLong(TaskCenterActivityOld.this,CommonUtils.getJsonValue(strResult, "code_msg"));
        }

    }

    /**
     * 任务跳转页
     * @param mExtraAwardTaskBean 任务实体
     */
    public void jumpToTask(ExtraAwardTaskBean mExtraAwardTaskBean){
        //按照不同的任务跳转到不同的任务开展处
        String jsonvalue = mExtraAwardTaskBean.getJsonvalue();
        // Maps a task code to where the task is done. Tab targets are reached by posting an
        // EventMessage addressed to TabSelectActivity and closing this screen. Share tasks use
        // TASK_SHARE_REQUEST_CODE. Recharge, VIP and phone binding are opened for a result with
        // codes 4, 3 and 7. Unknown codes do nothing.
        if("2002".equals(jsonvalue)){
            // The event carries TabSelectActivity's simple class name as its target and the tab to
            // select. finish() then reveals that screen.
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_READ));
            finish();
        }else if("2001".equals(jsonvalue)){ //分享
            shareToPlatform("mypageshare", TASK_SHARE_REQUEST_CODE);
        }else if("2003".equals(jsonvalue)){
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_STORE));
            finish();
        }else if("2004".equals(jsonvalue)){
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_STORE));
            finish();
        }else if("2006".equals(jsonvalue)){//充值
            startActivityForResult(new Intent(TaskCenterActivityOld.this, RechargeActivity.class),4);
        }else if("2005".equals(jsonvalue)){
            //购买vip
            Intent intent = new Intent(TaskCenterActivityOld.this, OrderVipActivity.class);
            // orderFlag "1" is passed to OrderVipActivity unchanged.
            intent.putExtra("orderFlag","1");
            startActivityForResult(intent, 3);
        }else if("1001".equals(jsonvalue)){
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_READ));
            finish();
        }else if("1002".equals(jsonvalue)){ //分享
            shareToPlatform("mypageshare", TASK_SHARE_REQUEST_CODE);
        }else if("1003".equals(jsonvalue)){
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_STORE));
            finish();
        }else if("1004".equals(jsonvalue)){
            EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.TAB_STORE));
            finish();
        }else if("1005".equals(jsonvalue)){//充值
            startActivityForResult(new Intent(TaskCenterActivityOld.this, RechargeActivity.class),4);
        }else if("2008".equals(jsonvalue)){ //绑定手机
            startActivityForResult(new Intent(TaskCenterActivityOld.this, BindMobileActivity.class), 7);
        }
    }

    //显示任务完成提示
    public void showTaskAwardDialog(String decodeSkus){
        // Shows the decoded sku text of the claimed task. A new dialog replaces the field each
        // time so that onKeyDown dismisses the latest one.
        taskAwardDialog = new TaskAwardDialog(this);
        taskAwardDialog.setTitle(getResources().getString(R.string.task_finish_title));
        taskAwardDialog.setGift(decodeSkus);
        taskAwardDialog.setCancelable(true);
        taskAwardDialog.setCanceledOnTouchOutside(true);
        taskAwardDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskAwardDialog.dismiss();
            }
        });
        taskAwardDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one open dialog per press, checked in this order: task award, big gift, then
        // sign-in. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(taskAwardDialog!=null && taskAwardDialog.isShowing()){
                taskAwardDialog.dismiss();
                return true;
            }else if(signBigGiftDialog != null && signBigGiftDialog.isShowing()){
                signBigGiftDialog.dismiss();
                return true;
            }else if(signInDialog != null && signInDialog.isShowing()){
                signInDialog.dismiss();
                return true;
            }
        }
        // With no dialog open, back falls through to the default handling. That path sets no
        // result, unlike the on-screen back buttons.
        return super.onKeyDown(keyCode, event);
    }
}
