/*
 * Drives a task centre screen that pairs a seven-day sign-in strip with three task lists (daily,
 * activity and new-user), each shown through its own ExtraTaskAdapter with a title header. On
 * create it asks for the sign-in history, which comes back through onRequestResult as method
 * 10014, and for the task list, whose reply fills the adapters and then triggers a status request
 * that is merged into the same bean objects and saved through ExtraAwardTaskManager. Signing in
 * follows a chain of request codes: 10014 may call requestSignIn (10016), whose reply marks
 * today's slot and asks for the reward (10015), which shows the award dialog. A share result adds
 * code 10017. Task taps move a task from not started to started, run its action, or claim its
 * award, and the reply updates the matching row. The gift strings, signHistory and currentSignDay
 * are shared fields that the sign-in replies fill before the dialogs read them.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.ApiClient;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.ExtraTaskAdapter;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.AwardTaskStatusInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.ExtraAwardTaskStatusBean;
import com.android.comicsisland.bean.SignHistoryBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ClickThrottle;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.SignBigGiftDialog;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult has cases for SHARE and ORDER
     * only, so a recharge result reaches no case there.
     */
    private static final int REQUEST_CODE_SHARE = 2;
    private static final int REQUEST_CODE_ORDER = 3;
    private static final int REQUEST_CODE_RECHARGE = 4;

    /**
     * Slot N of the sign-in strip (image and label) is drawn from signHistory entry N-1, so day1
     * pairs with index 0 and day7 with index 6.
     */
    private ImageView day1Image, day2Image, day3Image, day4Image, day5Image, day6Image, day7Image;
    private ImageView signLabelImage;
    private TextView day1Text,day2Text, day3Text, day4Text, day5Text, day6Text, day7Text;
    private TextView goShareText;
    private RelativeLayout shareRewardView;
    private TextView shareRuleTitle;
    /**
     * Filled in onResume from the downloaded config file. When empty, the whole share block is
     * hidden instead of showing blank text.
     */
    private String shareTips;

    private RecyclerView dayTaskRecyclerView;
    private RecyclerView newUserTaskRecyclerView;
    private RecyclerView activityTaskRecyclerView;
    private ExtraTaskAdapter dayTaskAdapter;
    private ExtraTaskAdapter newUserTaskAdapter;
    private ExtraTaskAdapter activityTaskAdapter;
    /**
     * Used in the 3001 task branch, where its sendStat call returns the reply string directly on a
     * worker thread.
     */
    ApiClient requestSigner;
    private RelativeLayout titleLayout;
    /**
     * Vertical scroll offset above which the compact title bar is shown. It is computed once in
     * onCreate and compared against scrollY in the scroll listener.
     */
    private int scrollThreshold;

    /**
     * Replaced by each 10014 reply. updateSignHistoryViews runs only when it holds at least seven
     * entries, and refreshCurrentSignDay reads entry currentSignDay-1.
     */
    private List<SignHistoryBean> signHistory = new ArrayList<>();
    /**
     * Day slot 1 to 7 that today's sign-in belongs to. updateSignHistoryViews moves it when today
     * is not yet signed, and the value 7 switches to the big gift dialog and to reading a second
     * gift.
     */
    private int currentSignDay = 1;

    /**
     * Each dialog is kept in a field so that onKeyDown can close whichever one is showing when
     * back is pressed.
     */
    private TaskAwardDialog finishDialog;
    private TaskAwardDialog awardDialog;
    private SignBigGiftDialog bigGiftDialog;

    /**
     * Written by handleSignSkuDetailsResponse from the first sku of the sign reply. The second
     * gift is written only on day 7 when the reply has at least two skus, and the share gift is
     * written by handleSignSkusResponse.
     */
    private String dayGift = ""; //每日礼物
    private String secondDayGift = "";//第七天的第二个礼物
    private String awardGift = "";//签到分享时的礼物

    /**
     * Set to true by a successful 10016 reply and handed back to the caller as the "signSuccess"
     * extra when the user leaves through a back button.
     */
    private boolean signSuccess = false;//当日已签到
    private RelativeLayout notReadMessageLayout;
    private TextView notReadMessageCount;
    private ExtraAwardTaskBean pendingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_task_center);

        // Without a uid the login screen is opened and this screen is finished.
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivity(new Intent(TaskCenterActivity.this, LoginActivity.class));
            finish();
        }
        // The vertical scroll offset beyond which the title bar appears, derived from the value
        // 50.0F.
        scrollThreshold = com.quadelia.hfrecyleviewlib.a.a_2.a(50.0F);
        requestSigner = new ApiClient();
        // Views and adapters are set up before either request goes out, because both replies write
        // straight into them.
        initViews();
        initSignDayViews();

        // Both requests are issued together. The sign-in data returns through onRequestResult with
        // code 10014, and the task list returns through its own callback.
        requestSignHistory();
        requestTaskList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the adapters are still empty, so nothing is sent; parseTaskList asks
        // for statuses itself. On a later resume, such as after returning from a task's screen,
        // the shown rows get fresh statuses.
        refreshTaskStatusIfNeeded();
        requestAwardCount(ApiConstants.CURRENT_USER.uid);
        // Reads a text file under the path stored as "DownloadPath" and takes
        // freeparams.sharetips. A missing file or key gives an empty string and hides the share
        // view.
        String content = CommonUtils.readTextFile(PrefsUtils.getString(TaskCenterActivity.this,"DownloadPath", "path","")+"/change/comicShareCP.txt");
        String jsonFree = CommonUtils.getJsonValue(content, "freeparams");
        shareTips = CommonUtils.getJsonValue(jsonFree, "sharetips");
        if (TextUtils.isEmpty(shareTips)){
            findViewById(R.id.task_share_view).setVisibility(View.GONE);
        }else {
            findViewById(R.id.task_share_view).setVisibility(View.VISIBLE);
            shareRuleTitle.setText(shareTips);
        }
    }



    /**
     * Asks for page 1 of the share list, 20 per page, only to read its award count for the badge.
     * Without a uid the badge is hidden, and a failure just prints the stack trace.
     */
    private void requestAwardCount(String uid) {
        if (TextUtils.isEmpty(uid)) {
            notReadMessageLayout.setVisibility(View.GONE);
        } else {
            RequestApi.requestShareList(TaskCenterActivity.this, uid, 1, 20, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    parseAwardCount(response);
                }

                @Override
                public void onResponseFail(Throwable e, String response) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Reads info.awardcount from the reply. A missing or non-numeric count makes parseInt throw,
     * which is caught, so the badge keeps its previous state.
     */
    private void parseAwardCount(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                String info = JsonUtils2.getJsonString(response, "info");
                if (!TextUtils.isEmpty(info)) {
                    showAwardBadge(Integer.parseInt(JsonUtils2.getJsonString(info, "awardcount")));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the badge text. For example, 150 shows "99+", 5 shows "5", and 0 or a negative count
     * hides the badge.
     */
    private void showAwardBadge(int count) {
        if (count > 99) {
            notReadMessageLayout.setVisibility(View.VISIBLE);
            notReadMessageCount.setText("99+");
        } else if (count > 0) {
            notReadMessageLayout.setVisibility(View.VISIBLE);
            notReadMessageCount.setText(count + "");
        } else {
            notReadMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires click handling, the scroll-driven title bar and the three task lists. It must run
     * before any reply arrives, because the replies use the adapters created here.
     */
    public void initViews() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_white)).setOnClickListener(this);
        signLabelImage = (ImageView) findViewById(R.id.task_sign_label);
        findViewById(R.id.sign_btn).setOnClickListener(this); //签到

        goShareText = (TextView) findViewById(R.id.taskCenter_goShare);
        goShareText.setOnClickListener(this);

        shareRewardView = (RelativeLayout) findViewById(R.id.share_reward_view);
        shareRewardView.setOnClickListener(this);

        shareRuleTitle = (TextView) findViewById(R.id.share_rule_tv_title);
        shareRuleTitle.setOnClickListener(this);

        notReadMessageLayout = (RelativeLayout) findViewById(R.id.rl_notread_message_numbers);
        notReadMessageCount = (TextView) findViewById(R.id.tv_notread_message_numbers);

        ((TextView) findViewById(R.id.title)).setText("");
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.mNestedScrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: a scrollY of one pixel over the threshold shows the bar, and scrolling
                // back to or below it hides the bar again.
                if (scrollY > scrollThreshold) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });

        dayTaskRecyclerView = (RecyclerView) findViewById(R.id.signCenter_dayTaskRecyclerView);
        activityTaskRecyclerView = (RecyclerView) findViewById(R.id.signCenter_activityTaskRecyclerView);
        newUserTaskRecyclerView = (RecyclerView) findViewById(R.id.signCenter_newUserTaskRecyclerView);
        // Nested scrolling is turned off on all three lists so that the outer NestedScrollView
        // scrolls the page as one piece instead of each list scrolling by itself.
        dayTaskRecyclerView.setNestedScrollingEnabled(false);
        activityTaskRecyclerView.setNestedScrollingEnabled(false);
        newUserTaskRecyclerView.setNestedScrollingEnabled(false);

        // A single decoration instance, configured once here, is added to all three lists.
        com.quadelia.hfrecyleviewlib.i dayItemDecoration = new com.quadelia.hfrecyleviewlib.i(getResources().getColor(R.color.line_normal_c40));
        dayItemDecoration.c(1);
        dayItemDecoration.a(com.quadelia.hfrecyleviewlib.a.a_2.a(12.0F));
        dayItemDecoration.b(com.quadelia.hfrecyleviewlib.a.a_2.a(12.0F));
        dayItemDecoration.b(false);
        dayItemDecoration.a(false);
        dayTaskRecyclerView.addItemDecoration(dayItemDecoration);
        LinearLayoutManager dayManager = new LinearLayoutManager(this);
        // Auto-measure lets each list take the full height of its rows inside the scroll view
        // rather than a fixed viewport.
        dayManager.setAutoMeasureEnabled(true);
        dayTaskRecyclerView.setLayoutManager(dayManager);
        // Each list gets its own inflated header with a title. Because the header occupies adapter
        // position 0, the click listeners convert positions with toDataPosition before reading
        // items.
        View dayHeader = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        TextView dayTitle = (TextView) dayHeader.findViewById(R.id.signCenter_taskListTitle);
        dayTitle.setText(R.string.dayTaskTitle);
        dayTaskAdapter = new ExtraTaskAdapter(R.layout.layout_extra_task_item);
        dayTaskAdapter.addHeaderView(dayHeader);
        // The listener fields are instance initialisers, so they are already assigned when
        // onCreate reaches this line.
        dayTaskAdapter.setOnItemClickListener(dayClickListener);
        dayTaskRecyclerView.setAdapter(dayTaskAdapter);


        View activityHeader = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        TextView activityTitle = (TextView) activityHeader.findViewById(R.id.signCenter_taskListTitle);
        activityTitle.setText(R.string.activityTaskTitle);
        activityTaskAdapter = new ExtraTaskAdapter(R.layout.layout_extra_task_item);
        activityTaskAdapter.addHeaderView(activityHeader);
        activityTaskAdapter.setOnItemClickListener(activityClickListener);
        activityTaskRecyclerView.setAdapter(activityTaskAdapter);

        // The activity list uses the same decoration object and the same kind of auto-measuring
        // layout manager as the daily list.
        activityTaskRecyclerView.addItemDecoration(dayItemDecoration);
        LinearLayoutManager activityManager = new LinearLayoutManager(this);
        activityManager.setAutoMeasureEnabled(true);
        activityTaskRecyclerView.setLayoutManager(activityManager);


        View newUserHeader = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        TextView newUserTitle = (TextView) newUserHeader.findViewById(R.id.signCenter_taskListTitle);
        newUserTitle.setText(R.string.newUserTaskTitle);
        newUserTaskAdapter = new ExtraTaskAdapter(R.layout.layout_extra_task_item);
        newUserTaskAdapter.addHeaderView(newUserHeader);
        newUserTaskAdapter.setOnItemClickListener(newUserClickListener);
        newUserTaskRecyclerView.setAdapter(newUserTaskAdapter);

        // The new-user list is configured the same way as the other two: shared decoration and an
        // auto-measuring vertical layout manager.
        newUserTaskRecyclerView.addItemDecoration(dayItemDecoration);
        LinearLayoutManager newUserManager = new LinearLayoutManager(this);
        newUserManager.setAutoMeasureEnabled(true);
        newUserTaskRecyclerView.setLayoutManager(newUserManager);
    }

    /**
     * Only looks up the fourteen slot views. Their icons and colours are set later by
     * updateSignHistoryViews and refreshCurrentSignDay.
     */
    private void initSignDayViews() {
        day1Image = (ImageView) findViewById(R.id.task_day1_img);
        day2Image = (ImageView) findViewById(R.id.task_day2_img);
        day3Image = (ImageView) findViewById(R.id.task_day3_img);
        day4Image = (ImageView) findViewById(R.id.task_day4_img);
        day5Image = (ImageView) findViewById(R.id.task_day5_img);
        day6Image = (ImageView) findViewById(R.id.task_day6_img);
        day7Image = (ImageView) findViewById(R.id.task_day7_img);

        day1Text = (TextView) findViewById(R.id.task_day1_text);
        day2Text = (TextView) findViewById(R.id.task_day2_text);
        day3Text = (TextView) findViewById(R.id.task_day3_text);
        day4Text = (TextView) findViewById(R.id.task_day4_text);
        day5Text = (TextView) findViewById(R.id.task_day5_text);
        day6Text = (TextView) findViewById(R.id.task_day6_text);
        day7Text = (TextView) findViewById(R.id.task_day7_text);
    }

    private void requestSignHistory() {
        // The reply is routed by onRequestResult to handleSignInfoResponse under method code
        // 10014.
        RequestApi.requestUserTypeWithType(TaskCenterActivity.this, false, ApiConstants.CURRENT_USER.uid, "", 10014);//获取签到信息
    }

    public void requestTaskList() {
        // A failed request is ignored, which leaves all three adapters empty, so
        // refreshTaskStatusIfNeeded will send no status request.
        RequestApi.requestUserData(TaskCenterActivity.this, ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                parseTaskList(response);
            }

            @Override
            public void onResponseFail(Throwable e, String response) {

            }
        });
    }

    public void refreshTaskStatusIfNeeded() {
        // Statuses are only merged into rows that already exist, so the request is skipped until
        // at least one list has data.
        if (dayTaskAdapter.getDataList().size() > 0 || activityTaskAdapter.getDataList().size() > 0 || newUserTaskAdapter.getDataList().size() > 0) {
            requestTaskStatus();
        }
    }

    public void requestTaskStatus() {
        // Uses the application context. A failed request is ignored, and the rows keep their last
        // status.
        RequestApi.requestUserDataAlt(getApplicationContext(), ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                handleTaskStatusResponse(response);
            }

            @Override
            public void onResponseFail(Throwable e, String response) {

            }
        });
    }

    /**
     * 解析返回的任务列表数据
     */
    public void parseTaskList(String jsonStr) {
        // Keeps only tasks whose jsonvalue is in a fixed set per section and drops the rest. For
        // example, a daytask list with 1001 and 1006 shows only the 1001 task. Any non-200 reply
        // leaves every list untouched.
        List<ExtraAwardTaskBean> day = null;
        List<ExtraAwardTaskBean> comic = null;
        List<ExtraAwardTaskBean> user = null;
        boolean hasTasks = false;
        if ("200".equals(CommonUtils.getJsonValue(jsonStr, "code"))) {
            AwardTaskInfoBean bean = JsonUtils.parseObject(CommonUtils.getJsonValue(jsonStr, "info"), AwardTaskInfoBean.class);
            if (bean != null) {
                if (bean.getDaytask() != null && bean.getDaytask().size() > 0) {
                    day = new ArrayList<ExtraAwardTaskBean>();
                    for (ExtraAwardTaskBean extraAwardTaskBean : bean.getDaytask()) {
                        // The daily section accepts 1001 to 1005. The values are distinct, so
                        // separate ifs still add each bean at most once.
                        if (TextUtils.equals("1001", extraAwardTaskBean.getJsonvalue())) {
                            day.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("1002", extraAwardTaskBean.getJsonvalue())) {
                            day.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("1003", extraAwardTaskBean.getJsonvalue())) {
                            day.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("1004", extraAwardTaskBean.getJsonvalue())) {
                            day.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("1005", extraAwardTaskBean.getJsonvalue())) {
                            day.add(extraAwardTaskBean);
                        }
                    }
                    // If the section had tasks but none matched, an empty list is set and the view
                    // is still made visible.
                    dayTaskAdapter.setData(day);
                    dayTaskRecyclerView.setVisibility(View.VISIBLE);
                    hasTasks = true;
                }
                if (bean.getActivitytask() != null && bean.getActivitytask().size() > 0) {
                    comic = new ArrayList<ExtraAwardTaskBean>();
                    for (ExtraAwardTaskBean extraAwardTaskBean : bean.getActivitytask()) {
                        // The activity section accepts 3001, 3002 and 3003.
                        if (TextUtils.equals("3001", extraAwardTaskBean.getJsonvalue())) {
                            comic.add(extraAwardTaskBean);
                        } else if (TextUtils.equals("3002", extraAwardTaskBean.getJsonvalue())) {
                            comic.add(extraAwardTaskBean);
                        }else if (TextUtils.equals("3003", extraAwardTaskBean.getJsonvalue())) {
                            comic.add(extraAwardTaskBean);
                        }
                    }
                    // Links 3003 to 3002 before the list goes to the adapter, so the first draw
                    // already shows 3003 as enabled or disabled from 3002's finish state.
                    linkPreTaskStatus(comic);
                    activityTaskAdapter.setData(comic);
                    activityTaskRecyclerView.setVisibility(View.VISIBLE);
                    hasTasks = true;
                }
                if (bean.getNormaltask() != null && bean.getNormaltask().size() > 0) {
                    user = new ArrayList<ExtraAwardTaskBean>();
                    for (ExtraAwardTaskBean extraAwardTaskBean : bean.getNormaltask()) {
                        // The new-user section accepts 2001 to 2006, 2008 and 2009. Any other
                        // value, 2007 included, is dropped.
                        if (TextUtils.equals("2001", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2002", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2003", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2004", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2005", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2006", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2008", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                        if (TextUtils.equals("2009", extraAwardTaskBean.getJsonvalue())) {
                            user.add(extraAwardTaskBean);
                        }
                    }
                    newUserTaskAdapter.setData(user);
                    newUserTaskRecyclerView.setVisibility(View.VISIBLE);
                    hasTasks = true;
                }
                // Statuses are requested only once at least one section was filled, so the merge
                // has rows to update.
                if (hasTasks) {
                    requestTaskStatus();
                }
            }
        }
    }

    /**
     * Copies server statuses onto the shown beans section by section and redraws each changed
     * list. Then, on any 200 reply, it saves the combined task list for the current uid.
     */
    public void handleTaskStatusResponse(String response) {
        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
            AwardTaskStatusInfoBean bean = JsonUtils.parseObject(CommonUtils.getJsonValue(response, "info"), AwardTaskStatusInfoBean.class);
            if (bean != null) {
                if (bean.getDaytask() != null && bean.getDaytask().size() > 0) {
                    if (dayTaskAdapter.getDataList().size() > 0) {
                        mergeTaskStatus(dayTaskAdapter.getDataList(), bean.getDaytask());
                        dayTaskAdapter.notifyDataSetChanged();
                    }
                }
                if (bean.getActivitytask() != null && bean.getActivitytask().size() > 0) {

                    if (activityTaskAdapter.getDataList().size() > 0) {
                        mergeTaskStatus(activityTaskAdapter.getDataList(), bean.getActivitytask());
                        // A merged status can newly mark 3002 as finished, so the 3003 link is
                        // recomputed before the list redraws.
                        linkPreTaskStatus(activityTaskAdapter.getDataList());
                        activityTaskAdapter.notifyDataSetChanged();
                    }
                }
                if (bean.getNormaltask() != null && bean.getNormaltask().size() > 0) {
                    if (newUserTaskAdapter.getDataList().size() > 0) {
                        mergeTaskStatus(newUserTaskAdapter.getDataList(), bean.getNormaltask());
                        newUserTaskAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The saved list is in the order daily, activity, new-user. It is written even when
            // the info block parsed to null, and then it holds only the already shown rows.
            List<ExtraAwardTaskBean> dataList = new ArrayList<>();
            if(dayTaskAdapter.getDataCount() > 0) {
                dataList.addAll(dayTaskAdapter.getDataList());
            }
            if(activityTaskAdapter.getDataCount() > 0){
                dataList.addAll(activityTaskAdapter.getDataList());
            }
            if(newUserTaskAdapter.getDataCount() > 0){
                dataList.addAll(newUserTaskAdapter.getDataList());
            }
            ExtraAwardTaskManager.saveTasks(this, ApiConstants.CURRENT_USER.uid, dataList);
        }
    }


    /**
     * Builds a map from task id to index, then copies status and update time from each status
     * entry onto the task with the same id. Null entries and unknown task ids are skipped.
     * Duplicate task ids map to the last index, and if several entries share a taskid the last one
     * wins. The list passed in is changed in place and returned.
     */
    public List<ExtraAwardTaskBean> mergeTaskStatus(List<ExtraAwardTaskBean> tasks, List<ExtraAwardTaskStatusBean> statusList) {
        if (tasks != null && statusList != null) {
            Map<String, Integer> indexMap = new HashMap<>(tasks.size());
            for (int i = 0; i < tasks.size(); i++) {
                indexMap.put(tasks.get(i).getId(), i);
            }
            for (ExtraAwardTaskStatusBean status : statusList) {
                if (status != null) {
                    if (indexMap.containsKey(status.getTaskid())) {
                        ExtraAwardTaskBean task = tasks.get(indexMap.get(status.getTaskid()));
                        task.setStatus(status.getStatus());
                        task.setUpdatetime(status.getUpdatetime());
                    }
                }
            }
        }
        return tasks;
    }

    // 3003任务以3002任务为前置任务，前置任务完成后才可点击
    public void linkPreTaskStatus(List<ExtraAwardTaskBean> tasks) {
        // An empty or null list is left untouched.
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        ExtraAwardTaskBean currentTask = null;
        ExtraAwardTaskBean preTask = null;
        // If several tasks carry 3002 or 3003, the last of each is the one linked.
        for (int i = 0; i < tasks.size(); i++) {
            ExtraAwardTaskBean task = tasks.get(i);
            if ("3002".equals(task.getJsonvalue())) {
                preTask = task;
            }
            if ("3003".equals(task.getJsonvalue())) {
                currentTask = task;
            }
        }
        // When either task is missing, nothing changes. Otherwise 3003 records 3002's id, which
        // requestTaskStatusUpdate sends as the pre-task id, and is enabled exactly when 3002 is
        // finished.
        if (currentTask != null && preTask != null) {
            currentTask.setPreTaskId(preTask.getId());
            currentTask.setEnable(preTask.isFinish());
        }
    }

    @Override
    protected void onRequestResult(String response, int method) {
        super.onRequestResult(response, method);
        switch (method) {
            case 10014:
                handleSignInfoResponse(response);//签到信息
                break;
            case 10015:
                handleSignSkusResponse(response);//签到
                break;
            case 10016:
                handleSignSkuDetailsResponse(response);//签到
                break;
            case 10017:
                handleSignShareResponse(response);//签到分享
                break;
        }
    }

    /**
     * Any code other than 200 does nothing. Parsing errors are caught and printed.
     */
    public void handleSignShareResponse(String response) {
        try {
            if (!"200".equals(CommonUtils.getJsonValue(response, "code")))
                return;
            showSignSuccessDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到分享成功提示
     */
    public void showSignSuccessDialog() {
        // The dialog shows awardGift, which is whatever the last 10015 reply stored. The
        // isFinishing check keeps it from opening on a screen that is closing.
        awardDialog = new TaskAwardDialog(TaskCenterActivity.this);
        awardDialog.setTitle(getResources().getString(R.string.sigin_share_suc_title));
        awardDialog.setGift(awardGift);
        awardDialog.setCancelable(true);
        awardDialog.setCanceledOnTouchOutside(true);
        awardDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awardDialog.dismiss();
            }
        });
        if (!isFinishing()){
            awardDialog.show();
        }

    }

    /**
     * 第七天签到大礼包提示
     */
    private void showSignBigGiftDialog() {
        // Used only for day 7. The second gift stays empty when the sign reply carried a single
        // sku.
        bigGiftDialog = new SignBigGiftDialog(TaskCenterActivity.this);
        bigGiftDialog.setGift1(dayGift);
        bigGiftDialog.setGift2(secondDayGift);
        bigGiftDialog.setCancelable(true);
        bigGiftDialog.setCanceledOnTouchOutside(true);
        bigGiftDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigGiftDialog.dismiss();
            }
        });
        bigGiftDialog.show();
    }

    /**
     * Reads info.skus and stores the first sku's quantity plus unit as awardGift. A failed parse
     * or a null skutype throws, which is caught and leaves awardGift unchanged.
     */
    public void handleSignSkusResponse(String response) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(response, "info");
                String skus = CommonUtils.getJsonValue(info, "skus");

                //获取签到的礼物
                List<SignSkusBean> skusList = JsonUtils2.parseJsonList(skus, new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                if (skusList != null && skusList.size() > 0) {

                    String giftUnit = "";
                    if (skusList.get(0).skutype.equals("1")) {
                        giftUnit = "";
                    } else if (skusList.get(0).skutype.equals("2") || skusList.get(0).skutype.equals("3")) {
                        giftUnit = "";
                    }
                    awardGift = skusList.get(0).calcquantity + giftUnit;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign dialog is shown even after a non-200 reply or a caught error, using whatever
        // gift strings are already stored.
        showSignAwardDialog(dayGift, awardGift);
    }

    /**
     * The parameters shadow the gift fields. On day 7 they are ignored, and the big gift dialog
     * reads dayGift and secondDayGift from the fields.
     */
    public void showSignAwardDialog(String dayGift, String awardGift){
        if (currentSignDay != 7) {
            awardDialog = new TaskAwardDialog(TaskCenterActivity.this);
            awardDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
            awardDialog.setGift(dayGift);
            awardDialog.setCancelable(true);
            awardDialog.setCanceledOnTouchOutside(true);
            awardDialog.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awardDialog.dismiss();
                }
            });

            if (!isFinishing()){
                awardDialog.show();
            }

        } else {
            showSignBigGiftDialog();
        }
    }

    /**
     * Hands ShareHelper the given share type and platform code together with a fixed title
     * resource, a page link and an image link.
     */
    public void shareTask(String TYPE,int platType) {
        String url = "https://m.comics.example/download.html";
        String shareCartoon = "http://img.comics.example/book/logo/logo3.jpg";
        String shareTitle = getResources().getString(R.string.sharesoftcontent);
        ShareHelper.shareContent(this, TYPE, platType, shareTitle, url, shareCartoon);
    }

    /**
     * 签到七天礼物一些状态处理,调分享接口
     */
    private void handleSignSkuDetailsResponse(String response) {
        // On a 200 reply it marks the day as signed, reads the gifts from info.data, redraws
        // today's slot and then asks for the reward. Any other code shows the server's code_msg as
        // a toast.
        try {
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                signSuccess = true;
                //获取签到的礼物
                List<SignSkusBean> skuslist = JsonUtils2.parseJsonList(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "data"), new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                if (skuslist != null && skuslist.size() > 0) {
                    String giftUnit = "";
                    if (skuslist.get(0).skutype.equals("1")) {
                        giftUnit = "";
                    } else if (skuslist.get(0).skutype.equals("2") || skuslist.get(0).skutype.equals("3")) {
                        giftUnit = "";
                    }
                    // Example: a first sku with calcquantity "5" gives dayGift "5" plus its unit.
                    dayGift = skuslist.get(0).calcquantity + giftUnit;
                    // The second sku is read only on day 7, which is the slot that shows two
                    // gifts.
                    if (currentSignDay == 7 && skuslist.size() > 1) {
                        String giftUnit2 = "";
                        if (skuslist.get(1).skutype.equals("1")) {
                            giftUnit2 = "";
                        } else if (skuslist.get(1).skutype.equals("2") || skuslist.get(1).skutype.equals("3")) {
                            giftUnit2 = "";
                        }
                        secondDayGift = skuslist.get(1).calcquantity + giftUnit2;
                    }
                }
                // Relies on currentSignDay and signHistory having been set by
                // updateSignHistoryViews from the 10014 reply.
                refreshCurrentSignDay();
                requestSignReward();
            } else {
                ToastUtil.showLong(TaskCenterActivity.this, CommonUtils.getJsonValue(response, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user-info request under code 10015, whose reply ends in handleSignSkusResponse and
     * the award dialog. If that request fails, the callback redraws today's slot and shows the
     * dialog directly with the gifts already stored.
     */
    public void requestSignReward() {
        RequestApi.requestUserInfo(TaskCenterActivity.this, ApiConstants.CURRENT_USER, new RequestApi.FailureCallback() {
            @Override
            public void onFailure() {
                refreshCurrentSignDay();
                showSignAwardDialog(dayGift, awardGift);
            }
        },true, 10015);
    }

    /**
     * 签到后返回的信息的一些处理
     */
    private void handleSignInfoResponse(String response) {
        // A 200 reply with issigned "1" shows the signed label. Any other value hides it and signs
        // in at once through requestSignIn.
        boolean todaySign = true;//今天是否签到
        try {
            if (!"200".equals(CommonUtils.getJsonValue(response, "code")))
                return;
            String issigned = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "issigned");//1为已签到
            if (TextUtils.equals(issigned, "1")) {
                signLabelImage.setVisibility(View.VISIBLE);
                todaySign = true;
            } else {
                signLabelImage.setVisibility(View.GONE);
                todaySign = false;
                requestSignIn();
            }
            // The history is parsed after the sign request has been sent. A list with fewer than
            // seven entries returns early and leaves the strip as it was.
            signHistory = JsonUtils2.parseJsonList(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "signhistory"), new TypeToken<ArrayList<SignHistoryBean>>() {
            }.getType());
            if (signHistory == null || signHistory.isEmpty() || signHistory.size() < 7)
                return;
            updateSignHistoryViews(todaySign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the signed label and marks the slot for currentSignDay as checked. Day 7 is forced to
     * the gift icon, matching updateSignHistoryViews. A value outside 1 to 7 only shows the label.
     */
    private void refreshCurrentSignDay() {
        signLabelImage.setVisibility(View.VISIBLE);
        switch (currentSignDay) {
            case 1:
                setSignDayChecked(signHistory.get(0), day1Image, day1Text);
                break;
            case 2:
                setSignDayChecked(signHistory.get(1), day2Image, day2Text);
                break;
            case 3:
                setSignDayChecked(signHistory.get(2), day3Image, day3Text);
                break;
            case 4:
                setSignDayChecked(signHistory.get(3), day4Image, day4Text);
                break;
            case 5:
                setSignDayChecked(signHistory.get(4), day5Image, day5Text);
                break;
            case 6:
                setSignDayChecked(signHistory.get(5), day6Image, day6Text);
                break;
            case 7:
                signHistory.get(6).presenttype = "3";
                setSignDayChecked(signHistory.get(6), day7Image, day7Text);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A finished share asks for the share reward under code 10017, which leads to
            // handleSignShareResponse.
            case REQUEST_CODE_SHARE:
                RequestApi.requestUserFans(TaskCenterActivity.this, ApiConstants.CURRENT_USER, null, true, 10017);
                break;
            case REQUEST_CODE_ORDER:
                // Returning from the VIP order screen reports task 2005 for the current uid.
                ExtraAwardTaskManager.uploadTask(this, ApiConstants.CURRENT_USER.uid, "2005");
                break;
        }
    }

    /**
     * Reports the share as task 2001 while ExtraAwardTaskManager says that task is running, and as
     * daily task 1002 otherwise.
     */
    public void handleShareAward() {
        if (ExtraAwardTaskManager.isTaskRunning(this, ApiConstants.CURRENT_USER.uid, "2001")) {
            ExtraAwardTaskManager.uploadTask(this, ApiConstants.CURRENT_USER.uid, "2001");
        } else {
            ExtraAwardTaskManager.uploadTask(this, ApiConstants.CURRENT_USER.uid, "1002");
        }
    }

    /**
     * 签到显示
     *
     * @param todaySign 当日是否已签到
     */
    private void updateSignHistoryViews(boolean todaySign) throws Exception {
        // A slot whose skus is null is drawn as signed. A slot with skus is drawn as unsigned, and
        // when today is not signed it becomes currentSignDay if it is day 1 or follows a signed
        // slot. Later slots override earlier ones. Example: with days 1 to 3 signed and today
        // unsigned, days 1 to 3 are checked, day 4 sets currentSignDay to 4, and days 5 to 7 stay
        // unchecked. When today is signed, currentSignDay keeps its previous value.
        SignHistoryBean history1 = signHistory.get(0);
        SignHistoryBean history2 = signHistory.get(1);
        SignHistoryBean history3 = signHistory.get(2);
        SignHistoryBean history4 = signHistory.get(3);
        SignHistoryBean history5 = signHistory.get(4);
        SignHistoryBean history6 = signHistory.get(5);
        SignHistoryBean history7 = signHistory.get(6);
        if (history1.skus == null) {
            setSignDayChecked(history1, day1Image, day1Text);
        } else if (todaySign) {
            setSignDayUnchecked(history1, day1Image);
        } else {
            setSignDayUnchecked(history1, day1Image);
            currentSignDay = 1;
        }
        if (history2.skus == null) {
            setSignDayChecked(history2, day2Image, day2Text);
        } else if (!todaySign && history1.skus == null) {
            setSignDayUnchecked(history2, day2Image);
            currentSignDay = 2;
        } else {
            setSignDayUnchecked(history2, day2Image);
        }
        if (history3.skus == null) {
            setSignDayChecked(history3, day3Image, day3Text);
        } else if (!todaySign && history2.skus == null) {
            setSignDayUnchecked(history3, day3Image);
            currentSignDay = 3;
        } else {
            setSignDayUnchecked(history3, day3Image);
        }
        if (history4.skus == null) {
            setSignDayChecked(history4, day4Image, day4Text);
        } else if (!todaySign && history3.skus == null) {
            setSignDayUnchecked(history4, day4Image);
            currentSignDay = 4;
        } else {
            setSignDayUnchecked(history4, day4Image);
        }
        if (history5.skus == null) {
            setSignDayChecked(history5, day5Image, day5Text);
        } else if (!todaySign && history4.skus == null) {
            setSignDayUnchecked(history5, day5Image);
            currentSignDay = 5;
        } else {
            setSignDayUnchecked(history5, day5Image);
        }
        if (history6.skus == null) {
            setSignDayChecked(history6, day6Image, day6Text);
        } else if (!todaySign && history5.skus == null) {
            setSignDayUnchecked(history6, day6Image);
            currentSignDay = 6;
        } else {
            setSignDayUnchecked(history6, day6Image);
        }
        // Day 7 always uses the gift icon, whatever presenttype the server sent.
        history7.presenttype = "3";
        if (history7.skus == null) {
            setSignDayChecked(history7, day7Image, day7Text);
        } else if (!todaySign && history6.skus == null) {
            setSignDayUnchecked(history7, day7Image);
            currentSignDay = 7;
        } else {
            setSignDayUnchecked(history7, day7Image);
        }

    }

    /**
     * Picks the selected icon for presenttype 1, 2 or 3, and any other value keeps the current
     * image. The label always turns orange. A null presenttype throws NullPointerException from
     * the string switch.
     */
    private void setSignDayChecked(SignHistoryBean signHistory,ImageView dayImage,TextView dayText) {
        switch (signHistory.presenttype) {
            case "1":
                dayImage.setImageResource(R.drawable.taskcenter_ticket_selected);
                break;
            case "2":
                dayImage.setImageResource(R.drawable.taskcenter_vip_selected);
                break;
            case "3":
                dayImage.setImageResource(R.drawable.taskcenter_gift_selected);
                break;
        }
        dayText.setTextColor(Color.parseColor("#ff9900"));
    }

    /**
     * Mirrors setSignDayChecked with the normal icons, but it does not change the label colour.
     */
    private void setSignDayUnchecked(SignHistoryBean signHistory,ImageView dayImage) {
        switch (signHistory.presenttype) {
            case "1":
                dayImage.setImageResource(R.drawable.taskcenter_ticket_normal);
                break;
            case "2":
                dayImage.setImageResource(R.drawable.taskcenter_vip_normal);
                break;
            case "3":
                dayImage.setImageResource(R.drawable.taskcenter_gift_normal);
                break;
        }
    }

    private void requestSignIn() {
        // Called by the sign button and automatically from handleSignInfoResponse. The reply comes
        // back as code 10016 and goes to handleSignSkuDetailsResponse.
        RequestApi.requestSignWithType(TaskCenterActivity.this, false, ApiConstants.CURRENT_USER.uid, 10016, "");//签到
    }

    @Override
    public void onClick(View view) {
        // Both back buttons return RESULT_OK with the signSuccess flag, so the caller learns
        // whether today was signed.
        switch (view.getId()) {
            case R.id.sign_btn:
                requestSignIn();
                break;
            case R.id.back:
            case R.id.back_white:
                Intent intent = new Intent();
                intent.putExtra("signSuccess",signSuccess);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.taskCenter_goShare:
                startActivity(new Intent(TaskCenterActivity.this, TaskCenterShareActivity.class));
                break;
            case R.id.share_reward_view:
                startActivity(new Intent(TaskCenterActivity.this, RecallFriendsActivity.class));
                break;
            case R.id.share_rule_tv_title:
                Intent intentWebView = new Intent(this, WebViewActivity.class);
                intentWebView.putExtra("title", "");
                intentWebView.putExtra("contenturl", "https://m.comics.example/h5/share-rules.html");
                startActivity(intentWebView);
                break;
        }
    }

    /**
     * The incoming position counts the header row, so it is converted to a data index before
     * getItem. onTaskItemClick and handleTaskUpdateResponse use that data index.
     */
    private com.quadelia.hfrecyleviewlib.c_2.e newUserClickListener = new com.quadelia.hfrecyleviewlib.c_2.e() {
        @Override
        public void OnItemClick(View root, int position) {
            position = newUserTaskAdapter.toDataPosition(position);
            ExtraAwardTaskBean bean = newUserTaskAdapter.getItem(position);
            onTaskItemClick(bean, position);
        }
    };

    private com.quadelia.hfrecyleviewlib.c_2.e dayClickListener = new com.quadelia.hfrecyleviewlib.c_2.e() {
        @Override
        public void OnItemClick(View root, int position) {
            position = dayTaskAdapter.toDataPosition(position);
            ExtraAwardTaskBean bean = dayTaskAdapter.getItem(position);
            onTaskItemClick(bean, position);
        }
    };

    /**
     * Activity tasks are also gated by isEnable, which linkPreTaskStatus sets on 3003 from its
     * prerequisite.
     */
    private com.quadelia.hfrecyleviewlib.c_2.e activityClickListener = new com.quadelia.hfrecyleviewlib.c_2.e() {
        @Override
        public void OnItemClick(View root, int position) {
            position = activityTaskAdapter.toDataPosition(position);
            ExtraAwardTaskBean bean = activityTaskAdapter.getItem(position);
            if(bean != null && bean.isEnable()) {
                onTaskItemClick(bean, position);
            }
        }
    };

    /**
     * Rapid repeat taps, null beans and tasks already awarded are ignored. A finished task asks
     * for the award. A started task runs its action. Any other task is first reported as started,
     * so it usually takes one tap to start a task and another to run it.
     */
    public void onTaskItemClick(ExtraAwardTaskBean bean, int position) {
        if(ClickThrottle.isRapidClick()) {
            return;
        }
        if(bean == null || bean.isGetAward()) {
            return;
        }
        if(bean.isFinish()) {
            requestTaskStatusUpdate(bean, position, ExtraAwardTaskBean.STATUS_AWARDED);
        } else {
            if(bean.isStart()) {
                executeTaskAction(bean);
            }else {
                requestTaskStatusUpdate(bean, position, ExtraAwardTaskBean.STATUS_STARTED);
            }
        }
    }

    public void requestTaskStatusUpdate(final ExtraAwardTaskBean bean, final int position, final int status) {
        // Sends the task id, its pre-task id, jsonvalue, type and the new status as a string. A
        // failed request is ignored, and the row keeps its old state.
        RequestApi.submitTaskStatus(this, ApiConstants.CURRENT_USER.uid, bean.getId(), bean.getPreTaskId(), bean.getJsonvalue(), bean.getType(), String.valueOf(status), new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                handleTaskUpdateResponse(response, bean, position, status);
            }

            @Override
            public void onResponseFail(Throwable e, String response) {

            }
        });
    }

    /**
     * On code -101 it reloads all statuses. On 200 it stores the new status, then updates the row
     * at the data position in whichever list holds this bean's id there, checking daily, then
     * activity, then new-user. Any other code shows code_msg as a toast.
     */
    public void handleTaskUpdateResponse(String response, ExtraAwardTaskBean bean, int position, int status) {
        String code = CommonUtils.getJsonValue(response,"code");
        if ("-101".equals(code)) {
            refreshTaskStatusIfNeeded();
        } else if("200".equals(code)) {
            ExtraAwardTaskManager.updateTaskStatus(this, ApiConstants.CURRENT_USER.uid, bean.getId(), status);
            if (position < dayTaskAdapter.getDataCount()  && TextUtils.equals(bean.getId(), dayTaskAdapter.getItem(position).getId())) {
                dayTaskAdapter.getItem(position).setStatus(status);
                // One is added to the data position because the header occupies the first adapter
                // position.
                dayTaskAdapter.notifyItemChanged(dayTaskAdapter.getHeaderView() == null?position:position + 1);
                if(status == ExtraAwardTaskBean.STATUS_AWARDED) {
                    String expva =  dayTaskAdapter.getItem(position).getExpva();
                    List skusList = dayTaskAdapter.getItem(position).getSkus();
                    // An award dialog appears only when the task has skus. Its text is the joined
                    // sku descriptions, followed by ", " and expva when expva is not empty.
                    if(TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this));
                    }
                    if(!TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this) + ", " + expva);
                    }
                }
            } else if (position < activityTaskAdapter.getDataCount() && TextUtils.equals(bean.getId(), activityTaskAdapter.getItem(position).getId())) {
                activityTaskAdapter.getItem(position).setStatus(status);
                activityTaskAdapter.notifyItemChanged(activityTaskAdapter.getHeaderView() == null?position:position + 1);
                if(status == ExtraAwardTaskBean.STATUS_AWARDED) {
                    String expva =  activityTaskAdapter.getItem(position).getExpva();
                    List skusList =  activityTaskAdapter.getItem(position).getSkus();
                    if(TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this));
                    }
                    if(!TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this) + ", " + expva);
                    }
                }
            } else if (position < newUserTaskAdapter.getDataCount() && TextUtils.equals(bean.getId(), newUserTaskAdapter.getItem(position).getId())) {
                newUserTaskAdapter.getItem(position).setStatus(status);
                newUserTaskAdapter.notifyItemChanged(newUserTaskAdapter.getHeaderView() == null?position:position + 1);
                if(status == ExtraAwardTaskBean.STATUS_AWARDED) {
                    String expva =  newUserTaskAdapter.getItem(position).getExpva();
                    List skusList =  newUserTaskAdapter.getItem(position).getSkus();
                    if(TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this));
                    }
                    if(!TextUtils.isEmpty(expva) && !skusList.isEmpty()) {
                        showTaskFinishDialog(ExtraAwardTaskManager.joinSkuDescriptions(skusList, this) + ", " + expva);
                    }
                }
            }
        }else {
            ToastUtil.showLong(TaskCenterActivity.this, CommonUtils.getJsonValue(response, "code_msg"));
        }
    }

    /**
     * Performs the action behind a task's jsonvalue. Several values open the main tab screen with
     * a tab picked and close this screen, 2005 waits for an order result, and the 3xxx values deal
     * with an external app. Values without a branch do nothing.
     */
    public void executeTaskAction(final ExtraAwardTaskBean bean) {
        String jsonValue = bean.getJsonvalue();
        if ("2002".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.circleTag);
            // This screen is closed after jumping to the tab, so finishing the task will not bring
            // the user back here.
            finish();
        } else if ("2001".equals(jsonValue)) {
            shareTask("mypageshare",3);
        } else if ("2003".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
            finish();
        } else if ("2004".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
            finish();
        } else if ("2006".equals(jsonValue)) {
            Intent intent = new Intent(TaskCenterActivity.this, RechargeActivity.class);
            intent.putExtra("rechargeFlag", "1");
            // Recharge is started for a result, but REQUEST_CODE_RECHARGE has no case in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_RECHARGE);
        } else if ("2005".equals(jsonValue)) {
            Intent intent = new Intent(TaskCenterActivity.this, OrderVipActivity.class);
            intent.putExtra("orderFlag", "1");
            // Returning with RESULT_OK and REQUEST_CODE_ORDER makes onActivityResult report task
            // 2005.
            startActivityForResult(intent, REQUEST_CODE_ORDER);
        }else if ("2009".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, WechatActivity.class));
        }else if ("1001".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.circleTag);
            finish();
        }else if ("1002".equals(jsonValue)) {
            shareTask("mypageshare",3);
        } else if ("1003".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
            finish();
        } else if ("1004".equals(jsonValue)) {
            startActivity(new Intent(TaskCenterActivity.this, TabSelectActivity.class));
            TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
            finish();
        } else if ("1005".equals(jsonValue)) {
            Intent intent = new Intent(TaskCenterActivity.this, RechargeActivity.class);
            intent.putExtra("rechargeFlag", "1");
            startActivityForResult(intent, REQUEST_CODE_RECHARGE);
        }else if ("2008".equals(jsonValue)) {
            // Started with the literal request code 7, which onActivityResult does not match.
            startActivityForResult(new Intent(TaskCenterActivity.this, BindMobileActivity.class), 7);//绑定手机
        }else if ("3001".equals(jsonValue)) {
            ToastUtil.showShort(this, "");
            // sendStat returns the reply synchronously, so the request runs on its own thread. The
            // signature is the MD5 of a fixed prefix, the partner task id, a millisecond timestamp
            // and the uid, concatenated in that order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String stringBuffer = "323" +
                            bean.getCoptaskid() +
                            timestamp +
                            ApiConstants.CURRENT_USER.uid +
                            "";
                    String signature = Md5Utils.md5(stringBuffer);
                    String url = "http://203.0.113.10/notification/Task/Notify";
                    String response = requestSigner.sendStat(Integer.valueOf(323), Integer.valueOf(Integer.parseInt(ApiConstants.CURRENT_USER.uid)), Integer.valueOf(bean.getCoptaskid()), signature, timestamp, url);
                    String code = JsonUtils2.getJsonString(response, "code");
                    // On success the "url" field is the page to open. On failure the same field is
                    // passed on as the message to show.
                    String errorMsg = JsonUtils2.getJsonString(response, "url");
                    if ("200".equals(code)) {
                        ExtraAwardTaskManager.uploadTask(TaskCenterActivity.this, ApiConstants.CURRENT_USER.uid, "3001");
                        Intent intent = new Intent(TaskCenterActivity.this, WebViewActivity.class);
                        intent.putExtra("contenturl", errorMsg);
                        startActivity(intent);
                    } else {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("value", errorMsg);
                        msg.setData(b);
                        // Failures are sent to messageHandler so that the toast is shown from the
                        // handler's thread and not from this worker.
                        messageHandler.sendMessage(msg);
                    }
                }
            }).start();
        }else if ("3002".equals(jsonValue)) {
            // Starts the download service with the app name, download link and a flag marking it
            // as a third-party package. The partner task is then reported as complete with its id.
            Intent in = new Intent(this,NotificationService2.class);
            in.putExtra("appName", "");
            in.putExtra("downUrl", "http://download.partner.example/4.5.1/chanel_10049.apk");
            in.putExtra("isThirdApk", true);
            startService(in);
            ToastUtil.showLong(this, "已开始下载，请稍后~");
            ExtraAwardTaskManager.notifyTaskComplete(TaskCenterActivity.this, ApiConstants.CURRENT_USER.uid, String.valueOf(bean.getCoptaskid()));
        }else if ("3003".equals(jsonValue)) {
            // The deep link is opened only when the package check passes. The running task is then
            // reported, with success and failure both handled by handleTaskRecordResponse.
            // Otherwise the user is asked to install the app first.
            if (AppUtils.isPackageAvailable(this, "")) {
                Uri launchUri = Uri.parse("partnerapp://moblink/main");
                Intent i = new Intent(Intent.ACTION_VIEW, launchUri);
                startActivity(i);
                ExtraAwardTaskManager.uploadRunningTask(TaskCenterActivity.this, ApiConstants.CURRENT_USER.uid, "3003", new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        handleTaskRecordResponse(response);
                    }

                    @Override
                    public void onResponseFail(Throwable e, String response) {
                        handleTaskRecordResponse(response);
                    }
                });
            }else {
                Toast.makeText(this, "请先下载安装星河视频应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Code -101 reloads all task statuses, -400 shows the server's code_msg, and any other code is
     * ignored.
     */
    public void handleTaskRecordResponse(String response) {
        String code = CommonUtils.getJsonValue(response,"code");
        if ("-101".equals(code)) {
            refreshTaskStatusIfNeeded();
        }else if ("-400".equals(code)) {
            Toast.makeText(TaskCenterActivity.this, CommonUtils.getJsonValue(response, "code_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created together with the activity, so it is bound to that thread's looper. It shows the
     * worker thread's error text from the "value" entry of the message bundle.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String errorMsg = b.getString("value");
            ToastUtil.showShort(TaskCenterActivity.this,errorMsg);
        }
    };

    public void showTaskFinishDialog(String gift) {
        // Stored in finishDialog so that the back key can close it. Unlike the sign dialogs, it is
        // shown without an isFinishing check.
        finishDialog = new TaskAwardDialog(TaskCenterActivity.this);
        finishDialog.setTitle(getResources().getString(R.string.task_finish_title));
        finishDialog.setGift(gift);
        finishDialog.setCancelable(true);
        finishDialog.setCanceledOnTouchOutside(true);
        finishDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
            }
        });
        finishDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean super_result = true;// 父方法执行返回值
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (finishDialog != null && finishDialog.isShowing()) {
                finishDialog.dismiss();
                return super_result;
            }
            if (bigGiftDialog != null && bigGiftDialog.isShowing()) {
                bigGiftDialog.dismiss();
                return super_result;
            }
            if (awardDialog != null && awardDialog.isShowing()) {
                awardDialog.dismiss();
                return super_result;
            }
        }
        super_result = super.onKeyDown(keyCode, event);
        return super_result;
    }
}
