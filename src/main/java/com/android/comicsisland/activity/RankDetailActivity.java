/*
 * Shows a user's level page. On each resume it resets the day's experience totals and, when a
 * network is available, requests exp info for the user id passed in the intent. onRequestResult
 * stores the level, task counts and a filtered role list from the reply, then calls updateViews.
 * updateViews draws the level labels and progress bar, records completion dates in per-user
 * preferences, and has bindPrivilegeRows fill the four daily task rows and, under date conditions,
 * the one-time improve and concern rows. Unfinished rows get a button that opens another screen,
 * switches tab or sends a check-in request, whose reply goes to handleCheckInResult, while
 * PrivilegeAdapter shows the kept roles in a grid.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses imageLoader, extraParams, screenWidth, requestWithUserToken, showToast, setUserLevelIcon
 * and the onRequestResult callback, which it inherits through BaseActivity.
 */
public class RankDetailActivity extends BaseActivity{

    private ImageView headImage,levelImage;
    private String headUrl;
    private String userId;
    private TextView todayTotalValueText,todayGetValueText;
    private TextView levelCurrentText,levelNextText,upgradeProgressText,expProgressBar;
    private DisplayImageOptions badgeOptions, headOptions;
    private MyGridView privilegeGrid;
    private List<RoleBean> roleList = new ArrayList<RoleBean>();
    private PrivilegeAdapter privilegeAdapter;
    /**
     * Raw string values copied from the exp-info reply; they stay null until the first successful
     * reply and are parsed to numbers only in updateViews.
     */
    private String expValue, nextLevel, level, nextLevelExp, signTimes, blogTimes
            ,readTimes, shareTimes,fullInfoTask,followTask;
    /**
     * Used as the daily target of one for sign-in, read and share, and as the target of the
     * one-time rows.
     */
    private final int enabledFlag = 1;
    /**
     * Passed by bindPrivilegeRow into the descTerm slot, which is read only for the post, read and
     * share rows, so the zero is never looked up as a string.
     */
    private final int disabledFlag = 0;
    /**
     * Both running totals are added to by every bindPrivilegeRows call and zeroed in onResume, so
     * each reload starts again from zero.
     */
    private int todayTotalValue = 0;
    private int todayGetValue = 0;
    /**
     * Full width of the progress bar, read once from the view and kept, because later passes
     * shrink the view's own width.
     */
    private int progressFullWidth = 0;
    /**
     * Parallel arrays where index i describes one row: 0 sign-in, 1 post, 2 read, 3 share.
     * descTextIds[0] is 0 because the sign-in row hides its term text and never resolves that id.
     */
    private int[] includeIds = {R.id.include_sign_in, R.id.include_post, R.id.include_reader, R.id.include_share,};
    private int[] iconResIds = {R.drawable.sign, R.drawable.post, R.drawable.reader, R.drawable.share};
    private int[] titleResIds = {R.string.sign_in_everyday, R.string.post_everyday,
            R.string.read_everyday, R.string.share_everyday,};
    private int[] descTextIds = {0, R.string.mission_term, R.string.mission_chapter, R.string.mission_term_content};
    private int[] actionTextIds = {R.string.goto_sign_in, R.string.completed, R.string.goto_read, R.string.goto_share};

    /**
     * These three names both filter the server's role list and pick each grid cell's icon.
     */
    private static final String ROLE_NAME_FIRST = "自定义头像";
    private static final String ROLE_NAME_SECOND = "回帖带图";
    private static final String ROLE_NAME_THIRD = "高清漫画";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_detail);
        // Both option sets use a local drawable as the image shown while loading or on failure.
        headOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.log_icon_normal);
        badgeOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.lv2_on);
        // Must run before initViews, which displays headUrl straight away.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        userId = i.getStringExtra("userid");
        headUrl = i.getStringExtra("headurl");
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.head);
        imageLoader.displayImage(headUrl, headImage, headOptions, null);
        levelImage = (ImageView) findViewById(R.id.level);
        upgradeProgressText = (TextView) findViewById(R.id.upgrade_progress);
        expProgressBar = (TextView) findViewById(R.id.empirical_value_progress_bar);
        levelCurrentText = (TextView) findViewById(R.id.level_current);
        levelNextText = (TextView) findViewById(R.id.level_next);
        privilegeGrid = (MyGridView) findViewById(R.id.gv_privilege);
        privilegeAdapter = new PrivilegeAdapter();
        privilegeGrid.setAdapter(privilegeAdapter);
        privilegeGrid.setFocusable(false);
        //今日总获得经验
        todayTotalValueText = (TextView) findViewById(R.id.today_total_empirical_value);
        todayGetValueText = (TextView)findViewById(R.id.today_get_empirical_value);
    }

    /**
     * Checks in the logged-in user from ApiConstants.CURRENT_USER, not the userId this screen was
     * opened with. With no uid it opens the login screen instead, and with no network it does
     * nothing.
     */
    private void requestCheckIn() {
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            Intent i = new Intent(RankDetailActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            if (CommonUtils.isNetworkAvailable(RankDetailActivity.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
                // The trailing 1 is the result code onRequestResult receives for this reply, which
                // routes it to handleCheckInResult.
                requestWithUserToken(ApiConstants.USER_SIGNIN_PRESENT_URL,
                        jsonObject.toString(), true, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }
    }

    /**
     * Asks for the exp info of the intent's userId, sent as a string, with result code 0. Without
     * a network nothing is sent and the screen keeps its current values.
     */
    public void requestExpInfo(){
        if (CommonUtils.isNetworkAvailable(RankDetailActivity.this)) {
            extraParams.clear();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid",userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.EXP_INFO_PATH,
                        jsonObject.toString(), false, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestResult(String content, int result) {
        super.onRequestResult(content, result);
        // An empty reply shows the retry toast whichever request it answers.
        if (TextUtils.isEmpty(content)) {
            String toast = "Please try again later.";
            showToast(toast, 0);
        } else {
            try {
                // Result code 0 is the exp-info reply from requestExpInfo, and 1 is the check-in
                // reply from requestCheckIn.
                if (result == 0) {
                    String code = CommonUtils.getJsonValue(content, "code");
                    // The code is compared as a string, so only the exact text 200 counts as
                    // success.
                    if ("200".equals(code)) {
                        String info = CommonUtils.getJsonValue(content, "info");
                        if (!CommonUtils.isEmpty(info)) {
                            level = CommonUtils.getJsonValue(info, "level");
                            String expTimes = CommonUtils.getJsonValue(info, "exptimes");
                            if (!CommonUtils.isEmpty(expTimes)) {
                                signTimes = CommonUtils.getJsonValue(expTimes, "signtimes");
                                blogTimes = CommonUtils.getJsonValue(expTimes, "blogtimes");
                                readTimes = CommonUtils.getJsonValue(expTimes, "readtimes");
                                shareTimes = CommonUtils.getJsonValue(expTimes,"sharetimes");
                                fullInfoTask = CommonUtils.getJsonValue(expTimes,"fullinfotask");
                                followTask = CommonUtils.getJsonValue(expTimes,"followtask");
                            }
                            String roleListJson = CommonUtils.getJsonValue(info, "rolelist");
                            if (!CommonUtils.isEmpty(roleListJson)) {
                                // roleList holds the full parsed list, but the adapter gets only
                                // roles whose name matches one of the three constants, kept in
                                // server order, duplicates included.
                                roleList = JsonUtils2.fromJson(roleListJson,
                                        new TypeToken<ArrayList<RoleBean>>() {
                                        }.getType());
                                int listSize = roleList.size();
                                List<RoleBean> roleBeans = new ArrayList<RoleBean>();
                                for (int i =0; i < listSize; i++){
                                    RoleBean roleBean = roleList.get(i);
                                    if (ROLE_NAME_FIRST.equals(roleBean.name)){
                                        roleBeans.add(roleBean);
                                    } else if (ROLE_NAME_SECOND.equals(roleBean.name)){
                                        roleBeans.add(roleBean);
                                    } else if (ROLE_NAME_THIRD.equals(roleBean.name)){
                                        roleBeans.add(roleBean);
                                    }
                                }
                                privilegeAdapter.setItems(roleBeans);
                                // If level is empty or not numeric, parseInt throws, the outer
                                // catch swallows it, and the remaining fields and updateViews are
                                // skipped for this reply.
                                privilegeAdapter.setViewMode(Integer.parseInt(level));
                                privilegeAdapter.notifyDataSetChanged();
                            }
                            // These are read after the role list, so a failure there leaves them
                            // at their previous values.
                            nextLevelExp = CommonUtils.getJsonValue(info, "nextlevelexp");
                            nextLevel = CommonUtils.getJsonValue(info, "nextlevel");
                            expValue = CommonUtils.getJsonValue(info, "expvalue");
                            updateViews();
                        }
                    } else {
                        String toast = "Please try again later.";
                        showToast(toast, 0);
                    }
                } else if (1 == result) {
                    handleCheckInResult(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only acts on code 200. A present of 0, -1 or -2 shows a long toast, and -2 also appends the
     * value. Any other value, such as a reward amount, shows CheckResultDialog. Clicking it closes
     * the dialog, opens GetDaodanDialog with present and days, and posts "check_success" on the
     * default EventBus.
     */
    private void handleCheckInResult(String content) {
        String code = CommonUtils.getJsonValue(content, "code");
        if ("200".equals(code)) {
            final String info = CommonUtils.getJsonValue(content, "info");
            final String present = CommonUtils.getJsonValue(info, "present");
            final String days = CommonUtils.getJsonValue(info, "days");
            // A switch on a String compares with equals, so the number the server sends must match
            // these texts exactly.
            switch (present) {
                case "0":
                    ToastUtil.showLong(RankDetailActivity.this, getString(R.string.check_unluck));
                    break;
                case "-1":
                    ToastUtil.showLong(RankDetailActivity.this, getString(R.string.check_alread));
                    break;
                case "-2":
                    ToastUtil.showLong(RankDetailActivity.this, getString(R.string.check_fail) + present);
                    break;
                default:
                    final CheckResultDialog resultDialog = new CheckResultDialog(RankDetailActivity.this);
                    resultDialog.setOnCheckClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultDialog.dismiss();
                            GetDaodanDialog getDaodanDialog = new GetDaodanDialog(RankDetailActivity.this,present,days);
                            getDaodanDialog.show();
                            EventBus.getDefault().post("check_success");
                        }
                    });
                    resultDialog.show();
                    break;
            }
        }
    }

    /**
     * Binds rows whose data sits at the same index of every array, and all arrays must be at least
     * as long as includeId. Each row adds addNumber*contentNumber to today's gained value and
     * addNumber*descEveryday to today's possible total. For example, post with blogTimes 1 gives
     * contentNumber 1, descEveryday 2 and addNumber 2, so it adds 2 gained and 4 possible.
     */
    private void bindPrivilegeRows(int[] includeId, int[] iconResId,
                              int[] titleResId, int[] contentNumber,
                              int[] descEveryday, int[] descTerm,
                              int[] addNumber, int[] actionText) {
        int includeNumber = includeId.length;
        for (int i = 0; i < includeNumber; i++) {
            final View row = findViewById(includeId[i]);
            todayGetValue += addNumber[i] * contentNumber[i];
            todayTotalValue += addNumber[i] * descEveryday[i];
            ImageView imageView = (ImageView) row.findViewById(R.id._view_IV);
            TextView view1 = (TextView) row.findViewById(R.id.empirical_value_count_left);
            TextView view2 = (TextView) row.findViewById(R.id.empirical_value_count);
            TextView view3 = (TextView) row.findViewById(R.id.total_empirical_value_count_left);
            TextView view4 = (TextView) row.findViewById(R.id.total_empirical_value_count);
            TextView view5 = (TextView) row.findViewById(R.id.total_empirical_value_count_right);
            TextView view6 = (TextView) row.findViewById(R.id.add_empirical_value);
            final TextView viewB = (TextView) row.findViewById(R.id._tv_btn);
            // The improve row is hidden when its gained value is 20, meaning contentNumber 1 with
            // reward 20. Its 20 is then taken back off both totals, so a finished one-time task
            // adds nothing to today's figures.
            if (includeId[i] == R.id.include_improve) {
                if (addNumber[i] * contentNumber[i] == 20) {
                    row.setVisibility(View.GONE);
                    todayGetValue -= addNumber[i] * contentNumber[i];
                    todayTotalValue -= addNumber[i] * descEveryday[i];
                    if (CommonUtils.isToday(
                            PrefsUtils.getString(RankDetailActivity.this, "isImprove_time", ApiConstants.CURRENT_USER.uid, ""))) {
                        PrefsUtils.putString(RankDetailActivity.this, "isImprove_time", ApiConstants.CURRENT_USER.uid
                                , CommonUtils.getCurrentDate());
                    }
                } else {
                    row.setVisibility(View.VISIBLE);
                }

            }
            // Same rule for the concern row with its reward of 5: when done it is hidden and its 5
            // is removed from both totals.
            if (includeId[i] == R.id.include_concern) {
                if (addNumber[i] * contentNumber[i] == 5) {
                    row.setVisibility(View.GONE);
                    todayGetValue -= addNumber[i] * contentNumber[i];
                    todayTotalValue -= addNumber[i] * descEveryday[i];
                    if (CommonUtils.isToday(
                            PrefsUtils.getString(RankDetailActivity.this, "isConcern_time", ApiConstants.CURRENT_USER.uid, ""))) {
                        PrefsUtils.putString(RankDetailActivity.this, "isConcern_time",
                                ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
                    }
                } else {
                    row.setVisibility(View.VISIBLE);
                }

            }

            /* Bind data */
            imageView.setImageResource(iconResId[i]);
            view1.setText(getString(titleResId[i]));
            // Only post, read and share show a done/target count with a term text. Sign-in and the
            // one-time rows hide those four views and show just the title and reward.
            if (includeId[i] == R.id.include_post
                    || includeId[i] == R.id.include_reader
                    || includeId[i] == R.id.include_share) {
                view2.setText(contentNumber[i] + "");
                view4.setText(descEveryday[i] + "");
                view5.setText(getString(descTerm[i]));
            } else {
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
            }
            // Reward shown is the full value for the row: sign-in 5*1=5, post 2*2=4, read 2*1=2,
            // share 5*1=5, improve 20, concern 5.
            view6.setText(addNumber[i]*descEveryday[i] + "");

            // A count below the target means the task is unfinished, so the button gets the action
            // text and a click handler. Otherwise it is styled as completed and this pass sets no
            // handler.
            if (contentNumber[i] < descEveryday[i]) {
                viewB.setBackgroundResource(R.drawable.integral_normal);
                viewB.setText(getString(actionText[i]));
                viewB.setTextColor(0xffe7370c);
                viewB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // row.getId() is the include id the row was found by, so each button knows
                        // which task it belongs to.
                        switch (row.getId()) {
                            case R.id.include_concern:
                                TabSelectActivity.selectTab(TabSelectActivity.circleTag);
                                RankDetailActivity.this.finish();
                                break;
                            case R.id.include_improve:
                                Intent i = new Intent(RankDetailActivity.this, LogoutActivity.class);
                                startActivity(i);
                                RankDetailActivity.this.finish();
                                break;
                            case R.id.include_sign_in:
                                // The sign-in button switches to its completed look at once,
                                // before the check-in reply arrives.
                                viewB.setBackgroundResource(R.drawable.integral_selected);
                                viewB.setText(getString(R.string.completed));
                                viewB.setTextColor(0xffffffff);
                                requestCheckIn();
                                break;
                            case R.id.include_reader:
                            // Read and share both switch to the bookshop tab, post "animator" on
                            // the EventBus and close this screen.
                            case R.id.include_share:
                                TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
                                EventBus.getDefault().post("animator");
                                RankDetailActivity.this.finish();
                                break;
                            case R.id.include_post:
                                // This screen is not finished here, so returning from the post
                                // screen triggers onResume and reloads the counts.
                                startActivity(new Intent(RankDetailActivity.this, BlogNoticeSendActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                viewB.setBackgroundResource(R.drawable.integral_selected);
                viewB.setText(getString(R.string.completed));
                viewB.setTextColor(0xffffffff);
            }
        }

        // Written after every call, so after updateViews' last call the labels hold the sum of all
        // rows bound since onResume.
        todayGetValueText.setText(todayGetValue + "");
        todayTotalValueText.setText(todayTotalValue + "");

    }

    /**
     * Closes the screen whatever view is passed in.
     */
    public void onClick(View v) {
        finish();
    }

    private void updateViews() {
        if (!TextUtils.isEmpty(expValue) && !TextUtils.isEmpty(nextLevelExp)) {
            upgradeProgressText.setText(getString(R.string.upgrade_progress) + expValue
                    + "/" + nextLevelExp);
            // Ratio of current to next-level experience. Example: 150 and 600 give 0.25, so the
            // bar is drawn at a quarter width. A next-level value of 0 gives Infinity, or NaN when
            // both are 0. Neither is below 1, so both take the full-bar branch, and non-numeric
            // text throws to onRequestResult's catch.
            double progressIndex = Integer.parseInt(expValue) / (Integer.parseInt(nextLevelExp) * 1.0);
            if (progressIndex < 1) {
                expProgressBar.setBackgroundResource(R.drawable.shape_level_progress_bar);
                ViewGroup.LayoutParams progressParams =
                        expProgressBar.getLayoutParams();
                // The bar's width is the ratio times its full width, taken the first time it is
                // laid out. At 0.25 a 400px bar becomes 100px. If the view has not been laid out
                // yet, getWidth is 0 and the bar is set to zero width.
                if (progressFullWidth == 0) {
                    progressFullWidth = expProgressBar.getWidth();
                }
                progressParams.width = (int) (progressIndex * progressFullWidth);
                expProgressBar.setLayoutParams(progressParams);
            } else {
                // At or past the threshold only the background changes to the full-bar shape, and
                // the width is left as it is.
                expProgressBar.setBackgroundResource(R.drawable.shape_level_progress_total_bar);
            }
        }
        if (!TextUtils.isEmpty(this.level)) {
            levelCurrentText.setText(getString(R.string.lv) + level + " ");
            // The next label shows MAX when nextLevel is missing or the level is 10. Otherwise it
            // shows level plus one, so level 3 shows the lv text followed by 4. nextLevel's own
            // value is only checked for emptiness.
            if (TextUtils.isEmpty(nextLevel) || "10".equals(level)) {
                levelNextText.setText(getString(R.string.lv) + "MAX" + " ");
            } else {
                levelNextText.setText(getString(R.string.lv) + (Integer.parseInt(level) + 1) + " ");
            }
        }
        // Called even when level is empty, with whatever level holds.
        setUserLevelIcon(levelImage, level);
        //获取每项次数,控制当前是否完成
        int signTimesNumber = parseCappedInt(signTimes, 0, 1);
        int blogTimesNumber = parseCappedInt(blogTimes, 0, 2);
        int readTimesNumber = parseCappedInt(readTimes, 0, 1);
        int shareTimesNumber = parseCappedInt(shareTimes,0,1);
        // When a task is done and the stored date is not today, today's date is saved under a key
        // per logged-in user, so it is written at most once a day.
        if (signTimesNumber == 1 && !CommonUtils.isToday(
                PrefsUtils.getString(RankDetailActivity.this, "sign_in_date", ApiConstants.CURRENT_USER.uid, "")))
        {
            PrefsUtils.putString(RankDetailActivity.this, "sign_in_date",
                    ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
        }

        if (readTimesNumber == 1 && !CommonUtils.isToday(
                PrefsUtils.getString(RankDetailActivity.this, "read_date", ApiConstants.CURRENT_USER.uid, "")))
        {
            PrefsUtils.putString(RankDetailActivity.this, "read_date",
                    ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
        }

        if (shareTimesNumber == 1 && !CommonUtils.isToday(
                PrefsUtils.getString(RankDetailActivity.this, "share_date", ApiConstants.CURRENT_USER.uid, "")))
        {
            PrefsUtils.putString(RankDetailActivity.this, "share_date",
                    ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
        }
        // Done counts, daily targets and reward per completion for sign-in, post, read and share.
        // The day's full total is 5+4+2+5=16.
        int[] allSigns = {signTimesNumber, blogTimesNumber, readTimesNumber,shareTimesNumber};
        int[] allEverydays = {enabledFlag, 2, enabledFlag,enabledFlag};
        int[] allTotals = {5, 2, 2, 5};
        bindPrivilegeRows(includeIds, iconResIds, titleResIds, allSigns,
                allEverydays, descTextIds, allTotals, actionTextIds);

        int improve = parseCappedInt(fullInfoTask, 0, 1);
        int concern = parseCappedInt(followTask, 0, 1);

        // The first time the improve task shows as done, its date and a status flag are stored.
        // Once the flag is true this block never runs again, so the stored date stays the day
        // completion was first seen.
        if (improve == 1 && !PrefsUtils.getBoolean(RankDetailActivity.this, "isImprove_status",ApiConstants.CURRENT_USER.uid,false)){
            PrefsUtils.putString(RankDetailActivity.this, "isImprove_time",ApiConstants.CURRENT_USER.uid , CommonUtils.getCurrentDate());
            PrefsUtils.putBoolean(RankDetailActivity.this, "isImprove_status",ApiConstants.CURRENT_USER.uid , true);
        }
        if (concern == 1 && !PrefsUtils.getBoolean(RankDetailActivity.this, "isConcern_status",ApiConstants.CURRENT_USER.uid,false)){
            PrefsUtils.putString(RankDetailActivity.this, "isConcern_time", ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
            PrefsUtils.putBoolean(RankDetailActivity.this, "isConcern_status",ApiConstants.CURRENT_USER.uid,true);
        }

        // The improve row is bound while the task is undone, or on the day completion was first
        // seen, when bindPrivilegeRows hides it. On later days it is not bound at all.
        if (improve == 0 ||CommonUtils.isToday(PrefsUtils.getString(RankDetailActivity.this, "isImprove_time", ApiConstants.CURRENT_USER.uid, ""))) {
            bindPrivilegeRow(R.id.include_improve, R.drawable.edit_data, R.string.improve_once,
                    R.string.goto_improve, disabledFlag, improve, enabledFlag, 20);
        }
        // Same rule for the concern task, using its own stored date.
        if (concern == 0 ||CommonUtils.isToday(PrefsUtils.getString(RankDetailActivity.this, "isConcern_time", ApiConstants.CURRENT_USER.uid, "")))
        {
            bindPrivilegeRow(R.id.include_concern, R.drawable.attention, R.string.concern_once,
                    R.string.goto_concern, disabledFlag, concern, enabledFlag, 5);
        }

    }


    /**
     * Wraps one row's values in single-element arrays for bindPrivilegeRows. extraNumber goes into
     * the descTerm slot, which these rows never read.
     */
    private void bindPrivilegeRow(int includeId, int iconResId, int titleResId, int actionText,
                                  int extraNumber, int contentNumber, int descEveryday, int addNumber) {
        int[] allIncludeIds = {includeId};
        int[] allIconResIds = {iconResId};
        int[] allTitleResIds = {titleResId};
        int[] allExtraNumber = {extraNumber};
        int[] allActionText = {actionText};

        int[] allContentNumber = {contentNumber};
        int[] allDescEveryday = {descEveryday};
        int[] allAddNumber = {addNumber};

        bindPrivilegeRows(allIncludeIds, allIconResIds, allTitleResIds,
                allContentNumber, allDescEveryday, allExtraNumber, allAddNumber, allActionText);
    }

    /**
     * Returns defaultValue for null or empty text, otherwise the smaller of the parsed value and
     * the cap. For example, "3" with cap 2 gives 2, and "-1" gives -1. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    private int parseCappedInt(String parseStr, int defaultValue, int cappedValue) {
        if (!TextUtils.isEmpty(parseStr)) {
            if (Integer.parseInt(parseStr) < cappedValue)
                return Integer.parseInt(parseStr);
            else
                return cappedValue;
        } else {
            return defaultValue;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        todayTotalValue = 0;
        todayGetValue = 0;
        requestExpInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Back closes the screen; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Returning true marks the key as handled once the screen is finishing.
        return true;
    }


    /**
     * Holds one grid cell's views, stored as the cell's tag so a recycled cell skips the lookups.
     */
    public class PrivilegeViewHolder {

        public ImageView image,newSign;
        public LinearLayout shade;
        public TextView levelText, nameText;
    }


    /**
     * Shows the filtered role list. getCount and getItem read the list directly, and a null list
     * counts as empty.
     */
    class PrivilegeAdapter extends BaseAdapter {
        private int viewMode, itemCount;
        private List<RoleBean> items = new ArrayList<RoleBean>();

        public void setViewMode(int viewmode) {
            this.viewMode = viewmode;
        }

        public void setItems(List<RoleBean> listItems) {
            items = listItems;
            itemCount = items.size();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return position >= getCount() ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RoleBean item = items.get(position);
            PrivilegeViewHolder pHolder;
            if (convertView == null) {
                pHolder = new PrivilegeViewHolder();
                convertView = View
                        .inflate(RankDetailActivity.this, R.layout.cgy_rank_circle, null);
                pHolder.image = (ImageView) convertView
                        .findViewById(R.id.privilege_image);
                pHolder.shade = (LinearLayout) convertView
                        .findViewById(R.id.privilege_lay_shade);
                pHolder.levelText = (TextView) convertView
                        .findViewById(R.id.privilege_lv_text);
                pHolder.newSign = (ImageView) convertView.findViewById(R.id.new_sign);
                pHolder.nameText = (TextView) convertView
                        .findViewById(R.id.privilege_gridview_name);
                convertView.setTag(pHolder);
            } else {
                pHolder = (PrivilegeViewHolder) convertView.getTag();
            }

            ViewGroup.LayoutParams imageLayoutParams = pHolder.image.getLayoutParams();
            // Each cell image is a square a third of the screen width minus 60dp, giving three per
            // row. For example, 1080px with 60dp as 180px gives (1080-180)/3 = 300px.
            imageLayoutParams.width = (screenWidth - DensityUtils.dip2px(RankDetailActivity.this, 60.0F)) / 3;
            imageLayoutParams.height = (screenWidth - DensityUtils.dip2px(RankDetailActivity.this, 60.0F)) / 3;
            pHolder.image.setLayoutParams(imageLayoutParams);

            // The role list was filtered to these three names, so one branch always sets the icon,
            // even on a recycled cell.
            if (ROLE_NAME_FIRST.equals(item.name)) {
                pHolder.image.setImageResource(R.drawable.lv2_on);
            } else if (ROLE_NAME_SECOND.equals(item.name)) {
                pHolder.image.setImageResource(R.drawable.lv3_on);
            } else if (ROLE_NAME_THIRD.equals(item.name)) {
                pHolder.image.setImageResource(R.drawable.lv4_on);
            }

            // A role with own equal to "0" is shaded and labelled with the level it needs. Any
            // other value, null included, shows it without shading.
            if ("0".equals(item.own)) {
                pHolder.shade.setVisibility(View.VISIBLE);
                pHolder.levelText.setVisibility(View.VISIBLE);
                pHolder.levelText.setText("LV" + item.level + " ");
            } else {
                pHolder.shade.setVisibility(View.GONE);
                pHolder.levelText.setVisibility(View.GONE);
            }
            pHolder.nameText.setText(item.name);
            return convertView;
        }


    }
}
