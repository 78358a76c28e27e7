/*
 * Tracks how long a signed-in user reads, reports that time to a server at intervals, and drives
 * the popups and dialog tied to the hongbao reward flow. For each uid a ReadKeepState is kept as a
 * key in a static map, and its ReadTask is the value. scheduleReadPacket leads to startReadTask,
 * which loads or creates the state and schedules a ReadTask on a shared Timer. Each report's
 * response is handled in onReadTaskResponse, which schedules the next task, so one start keeps a
 * chain of reports going until a "no more" reply, stopTask, pauseTask or stopAllTasks ends it. All
 * state here is static and shared by every caller.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.activity.BindPhoneActivity;
import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.ComicPicReadActivity;
import com.android.comicsisland.activity.HelpActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MoreActivity;
import com.android.comicsisland.activity.SelectSexActivity;
import com.android.comicsisland.activity.SplashLogoActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.activity.WeiboHomeActivity;
import com.android.comicsisland.activity.story.KingReaderActivity;
import com.android.comicsisland.bean.HongBaoResult;
import com.android.comicsisland.bean.InviteIDBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.ReadingPacketBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.ActivityTracker;
import com.android.comicsisland.db.DatabaseOperator;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.peltario.bubble.middleware.App;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ReadPacketUtil {

    /**
     * Used as the Log tag for the scheduling message.
     */
    private static final String logTag = ReadPacketUtil.class.getSimpleName();
    /**
     * Held softly, so scheduleTask checks it and builds a new Timer whenever the reference has
     * been cleared.
     */
    private static SoftReference<Timer> timerRef = new SoftReference<>(new Timer());
    /**
     * A key with a null value means the state is known but has no scheduled task, as after pause,
     * stop or restart. Keys are found by uid through findState, not by a direct map lookup.
     */
    private static Map<ReadKeepState, ReadTask> runningTasks = new HashMap<>(1);
    /**
     * Holds the single hongbao dialog; dismissDialog sets it back to null so the next
     * showHongbaoDialog builds a new one.
     */
    private static SoftReference<AlertDialog> dialogRef;
    /**
     * One popup slot shared by the read-time tip and the red-packet popup; whichever method runs
     * first while it is null decides the layout it holds.
     */
    private static PopupWindow popupWindow;
    /**
     * Time of the last requestHongbao call that passed its throttle, used to drop calls made
     * within one second of it.
     */
    private static long lastHongbaoTime = 0;

    /**
     * Scans the keys in order and returns the first whose uid equals the given one, or null when
     * the map is null, the uid is empty or nothing matches.
     */
    private static ReadKeepState findState(Map<ReadKeepState, ReadTask> tasks, final String uid) {
        if (tasks != null && !TextUtils.isEmpty(uid)) {
            Set<ReadKeepState> tasksKeys = tasks.keySet();
            for (ReadKeepState key : tasksKeys) {
                if (key != null && TextUtils.equals(uid, key.uid)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Defers startReadTask by 1.5 seconds via the activity's decor view, so nothing is scheduled
     * when the activity has no window yet.
     */
    public static void scheduleReadPacket(final Activity activity,
                                          final String zhuishuId,
                                          final String uid,
                                          final String hongbaoId,
                                          final boolean fromDialog) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends, because the activity may have finished
                    // during the 1.5 seconds.
                    if (activity != null && !activity.isFinishing()) {
                        startReadTask(activity, zhuishuId, uid, hongbaoId, fromDialog);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Resumes or starts counting for uid, or shows the red-packet popup instead when the saved
     * state is paused and not due for a reset.
     */
    private static void startReadTask(Context context,
                                      final String zhuishuId,
                                      final String uid,
                                      String hongbaoId,
                                      boolean fromDialog) {
        // Nothing is tracked for an empty uid or while the "hbxs" config value is not "1".
        if (TextUtils.isEmpty(uid) || !isHongbaoEnabled(context)) {
            return;
        }
        // A state already in the map takes priority over the cached record, so time read in this
        // process is not replaced by an older saved copy.
        ReadKeepState readState = findState(runningTasks, uid);
        if (readState == null) {
            readState = ComicFileCache.readReadRecord(context, uid);
        }
        // A value of zero or below falls back to 30 minutes, that is 30 * 60 * 1000 = 1,800,000
        // ms.
        long unitTaskTime = AppConfigManager.getReadPackTime(context);
        if (unitTaskTime <= 0) {
            unitTaskTime = 30 * 60 * 1000L;
        }
        if (readState == null) {
            readState = new ReadKeepState(uid, unitTaskTime);
        }
        // A paused state either gets reset and counts again, or stays paused and returns after
        // offering the popup; only the reset case reaches the scheduling below.
        if (readState.isPause()) {
            if (readState.isNeedReset()) {
                readState.reset();
            } else {
                if (context instanceof Activity) {
                    final ReadKeepState readState0 = readState;
                    dismissReadPopup();
                    // Registers the state with a null task so that restartTask, triggered by the
                    // popup, can find it by uid.
                    runningTasks.put(readState0, null);
                    showRedPacketPopup((Activity) context, zhuishuId, uid, hongbaoId, fromDialog,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Restarting first zeroes the read time and unpauses, then the
                                    // answer page opens; no new task is scheduled from this click.
                                    restartTask(v.getContext(), zhuishuId, uid);
                                    openAnswerPage(v.getContext());
                                }
                            });
                }
                // Also returns when the context is not an Activity, leaving the paused state
                // untouched and unregistered.
                return;
            }
        }
        // Fresh values are applied on every start, so a changed config time takes effect here, and
        // the resume time marks when elapsed reading begins to count.
        readState.setUid(uid);
        readState.setUnitTaskTime(unitTaskTime);
        readState.setLastResumeTime(System.currentTimeMillis());
        // An existing task is reused rather than replaced, so its accumulated readTime carries
        // over.
        ReadTask task = runningTasks.get(readState);
        if (task == null) {
            task = readState.newTimerTask(zhuishuId, hongbaoId, fromDialog);
        }
        // The delay comes from the state; adding it to readTime makes the report carry the time
        // that will have been read when the task fires.
        long delayTime = readState.getDelayTime();
        task.readTime += delayTime;
        scheduleTask(readState, task, delayTime);
    }

    /**
     * Registers the task under its state and hands it to the shared Timer to run once after
     * delayTime ms.
     */
    private static void scheduleTask(ReadKeepState readState, ReadTask task, long delayTime) {
        if (readState != null && task != null) {
            if (timerRef == null || timerRef.get() == null) {
                timerRef = new SoftReference<>(new Timer());
            }
            try {
                Log.e(logTag, "startRunTask --> delayTime=" + delayTime);
                // The map entry is written before scheduling, so if schedule throws, the task
                // stays registered but will not run.
                runningTasks.put(readState, task);
                timerRef.get().schedule(task, delayTime);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Saves the time read so far and cancels the task, keeping the state in the map with no task.
     */
    public static void stopTask(Context context, String uid) {
        ReadKeepState readState = findState(runningTasks, uid);
        saveAndStopTask(context, readState, false);
    }

    /**
     * Adds the time since the last resume to the read time, cancels the task, then removes the
     * entry or keeps it with a null task, and always writes the state to the cache.
     */
    private static void saveAndStopTask(Context context, ReadKeepState readState, boolean remove) {
        if (readState != null && runningTasks != null) {
            long currTime = System.currentTimeMillis();
            // For example, a read time of 600,000 ms with the last resume 300,000 ms ago becomes
            // 900,000 ms, and the resume time moves to now so the same span is not counted twice.
            readState.setReadTime(readState.getReadTime() + (currTime - readState.getLastResumeTime()));
            readState.setLastResumeTime(currTime);
            ReadTask task = runningTasks.get(readState);
            try {
                if (task != null) {
                    task.cancel();
                }
                if (remove) {
                    runningTasks.remove(readState);
                } else {
                    runningTasks.put(readState, null);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                // In a finally block, so the record is written as JSON even when cancelling or
                // updating the map throws.
                ComicFileCache.writeReadRecord(context, readState.uid, JsonUtils.toJson(readState));
            }
        }
    }

    /**
     * Marks the state paused and cancels its task without adding elapsed time or writing the
     * record; the next startReadTask sees the pause flag.
     */
    public static void pauseTask(Context context, String uid) {
        ReadKeepState readState = findState(runningTasks, uid);
        if (readState != null) {
            readState.setPause(true);
            ReadTask task = runningTasks.get(readState);
            try {
                if (task != null) {
                    task.cancel();
                }
                // The state stays registered with no task, which keeps it findable by uid.
                runningTasks.put(readState, null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Zeroes the read time, clears the pause flag and restamps the resume time, then cancels any
     * task; it schedules nothing, so a following startReadTask call is needed to count again.
     */
    public static void restartTask(Context context, String zhuishuId, String uid) {
        ReadKeepState readState = findState(runningTasks, uid);
        if (readState != null && context != null) {
            // Read straight from config here, without the 30-minute fallback that startReadTask
            // applies.
            long unitTaskTime = AppConfigManager.getReadPackTime(context);
            readState.setReadTime(0);
            readState.setPause(false);
            readState.setUnitTaskTime(unitTaskTime);
            readState.setLastResumeTime(System.currentTimeMillis());
            ReadTask task = runningTasks.get(readState);
            if (task != null) {
                task.cancel();
                runningTasks.put(readState, null);
            }
        }
    }

    /**
     * Saves and removes every tracked state, then closes the shared popup.
     */
    public static void stopAllTasks(Context context) {
        if (runningTasks != null) {
            // Copy the keys, since saveAndStopTask removes entries from the map
            Set<ReadKeepState> readStates = new HashSet<>(runningTasks.keySet());
            for (ReadKeepState key : readStates) {
                saveAndStopTask(context, key, true);
            }
        }
        dismissReadPopup();
    }

    /**
     * Runs on the network callback, not the UI thread. It looks the state up by uid, the same key
     * the states are stored by. A "no more"
     * response ends the chain. Any other parsed response schedules the next report.
     */
    private static void onReadTaskResponse(String uid,
                                           String zhuishuId,
                                           String hongbaoId,
                                           boolean fromDialog,
                                           long currTaskTime,
                                           String response) {
        // Both the success and the failure callback come here, so the response may not parse; a
        // null bean schedules nothing and the chain stops.
        ReadingPacketBean bean = JsonUtils.fromJson(response, ReadingPacketBean.class);
        // Returns without scheduling when the uid's state is gone, for example after stopAllTasks
        // removed it.
        final ReadKeepState readState = findState(runningTasks, uid);
        if (readState != null) {
            // The next task keeps the state's start time and begins from its stored read time,
            // which the lines below may overwrite.
            ReadTask nextTask = new ReadTask(uid, zhuishuId, hongbaoId, readState.startTime, readState.getReadTime(), fromDialog);
            if (bean != null) {
                if (bean.isNoMore()) {
                    return;
                }
                // The server detail gives the wait until the next report; its absolute value is
                // used, so a negative detail still yields a positive delay.
                long delayMills = Math.abs(bean.getDetail());
                // For example, with a unit of 1,800,000 ms, a detail of 600,000 ms and a current
                // task time of 1,800,000 ms, the next report carries 1,800,000 - 600,000 +
                // 1,800,000 = 3,000,000 ms.
                nextTask.readTime = readState.getUnitTaskTime() - delayMills + currTaskTime;
                // One extra second is added, so in that example the next report fires after
                // 601,000 ms.
                final long delayTime = delayMills + 1000;
                scheduleTask(readState, nextTask, delayTime);
                // Only an ok response counts another finished unit; the next task is scheduled
                // either way.
                if (bean.isOk()) {
                    readState.setCount(readState.getCount() + 1);
                    // This callback is off the UI thread, so a top activity that implements
                    // ReadStateListener is notified through runOnUiThread.
                    Activity currActivity = ActivityStack.getInstance().currentActivity();
                    if (currActivity != null && !currActivity.isFinishing()
                            && currActivity instanceof ReadStateListener) {
                        currActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Looked up again on the UI thread because the top activity may
                                // have changed before the runnable runs.
                                Activity currActivity = ActivityStack.getInstance().currentActivity();
                                if (currActivity != null && !currActivity.isFinishing()
                                        && currActivity instanceof ReadStateListener) {
                                    ((ReadStateListener) currActivity).onReadStateChanged(readState);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows a full-width tip at the top of the content view with the total time read, then closes
     * it after three seconds.
     */
    public static void showReadTimeTip(Activity activity, String uid) {
        ReadKeepState readState = findState(runningTasks, uid);
        if (readState != null && activity != null) {
            final View rootView = activity.findViewById(android.R.id.content);
            // Built only when no popup is cached; an existing one is reused with whatever layout
            // it was inflated with.
            if (popupWindow == null) {
                int screenWidth = ScreenUtils2.getScreenWidth(activity.getApplicationContext());
                View layout = activity.getLayoutInflater().inflate(R.layout.activity_dialog_readpacket, null);
                PopupWindow popupWindow1 = new PopupWindow(layout, screenWidth, DensityUtils.dp2px(100));
                popupWindow1.setAnimationStyle(R.style.redpacketPopWindowStyle);
                popupWindow1.setBackgroundDrawable(null);
                popupWindow1.setTouchable(true);
                popupWindow1.setOutsideTouchable(false);
                popupWindow = popupWindow1;
            }
            TextView titleTextView = (TextView) popupWindow.getContentView().findViewById(R.id.readPacketPopWindow_title);
            // The time shown is derived from the completed-unit count, not from the raw read time.
            String readTime = formatReadTime(readState.getCount(), readState.getUnitTaskTime());
            titleTextView.setText(String.format(activity.getResources().getString(R.string.read_time_tip), readTime));
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            // Dismisses through dismissReadPopup, which acts only if the popup is still showing.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissReadPopup();
                }
            }, 3000);
        }
    }

    /**
     * Shows a small popup above the bottom-right corner whose body runs the given listener and
     * whose close button restarts counting.
     */
    public static void showRedPacketPopup(Activity activity, final String zhuishuId, final String uid,
                                          final String hongbaoId, final boolean fromDialog,
                                          final View.OnClickListener li) {
        if (activity != null && !activity.isFinishing()) {
            final View rootView = activity.findViewById(android.R.id.content);
            if (popupWindow == null) {
                View layout = activity.getLayoutInflater().inflate(R.layout.layout_reader_readpacket, null);
                // Fixed at 100 by 130 dp, converted to pixels for the current screen.
                PopupWindow popupWindow1 = new PopupWindow(layout, DensityUtils.dp2px(100), DensityUtils.dp2px(130));
                popupWindow1.setAnimationStyle(R.style.redpacketPopWindowStyle);
                popupWindow1.setBackgroundDrawable(null);
                popupWindow1.setTouchable(true);
                popupWindow1.setOutsideTouchable(false);
                popupWindow = popupWindow1;
            }
            // Handlers are set on every call, so the ids and flags of the latest call are the ones
            // used.
            popupWindow.getContentView().findViewById(R.id.readPacketView_redPacketClose)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissReadPopup();
                            // Restart zeroes the time and clears the pause first, so the
                            // startReadTask that follows sees an unpaused state and schedules a
                            // task instead of showing this popup again.
                            restartTask(v.getContext(), zhuishuId, uid);
                            startReadTask(v.getContext(), zhuishuId, uid, hongbaoId, fromDialog);
                        }
                    });
            popupWindow.getContentView().findViewById(R.id.readPacketView_redPacket).
                    setOnClickListener(li);
            // The negative y offset of 56 dp moves it up from the bottom edge.
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.RIGHT,
                    0, -DensityUtils.dp2px(56));
        }
    }

    /**
     * Turns a count of units into minutes, shown as minutes below 60 and otherwise as hours with
     * one decimal.
     */
    private static String formatReadTime(int times, long unitTaskTime) {
        // For example, 3 units of 1,800,000 ms give 5,400,000 / 60 / 1000 = 90 minutes, which
        // reaches 60 and is shown as 1.5 hours.
        int readTime = (int) (times * unitTaskTime / 60L / 1000L);
        return readTime < 60 ? (readTime + "分钟") :
                (NumberUtils.formatDecimal(readTime / 60F, 1) + "小时");
    }

    /**
     * Clears the cached popup only when it is showing, so a popup that exists but is hidden stays
     * cached for reuse.
     */
    public static void dismissReadPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * False when the dialog was never built, has been cleared, or is hidden.
     */
    public static boolean isDialogShowing() {
        return dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing();
    }

    /**
     * Clears the reference only after dismissing a showing dialog.
     */
    public static void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef = null;
        }
    }

    /**
     * Closes both the shared popup and the hongbao dialog.
     */
    public static void dismissAll() {
        dismissReadPopup();
        dismissDialog();
    }

    // Next day at 05:00 GMT
    public static long getTomorrowMillis() {
        // The date parts are read in the default time zone and then applied after the zone is
        // switched to GMT.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // On the last day of a month the month, and in December the year, moves on, and day
        // becomes 0 so that day + 1 below is the first; for example December 31 becomes January 1
        // of the next year.
        if (day + 1 > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            month += 1;
            if (month > Calendar.DECEMBER) {
                month = Calendar.JANUARY;
                year += 1;
            }
            day = 0;
        }
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.set(year, month, day + 1, 5, 0, 0);
        return cal.getTime().getTime();
    }

    /**
     * Closes the popup and opens the answer page in WebViewActivity.
     */
    public static void openAnswerPage(Context context) {
        dismissReadPopup();
        if (context != null) {
            Intent intent = WebViewActivity.newIntent(context, "答题领红包", "https://h5.zhuishushenqi" +
                    ".com/public/reward-manhuadao/main.html?timestamp=%s&platform=android&from=reading&version=4&token=", "");
            // Needed because the context may not be an Activity, and Android requires this flag to
            // start an activity from one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Backed by a flag in ComicFileCache, so it persists between launches.
     */
    public static boolean isTipShown(Context context) {
        return ComicFileCache.isRedPacketShown(context);
    }

    public static void setTipShown(Context context, boolean isShown) {
        ComicFileCache.setRedPacketShown(context, isShown);
    }

    /**
     * Clears the user object, the stored "rotateArgs" value and the USER table, then posts a
     * "logout_success" event on the default EventBus.
     */
    public static void logout(Context context, User user) {
        if (context != null && user != null) {
            user.cleanUser();
            SharedPrefUtil.putString2(context, "rotateArgs", null);
            DatabaseOperator dbOperator = DatabaseOperator.getInstance(context);
            dbOperator.open();
            dbOperator.clearTable("USER");
            user.cleanUser();
            // Subscribers to the default EventBus receive the plain string as the event.
            EventBus.getDefault().post("logout_success");
        }
    }

    /**
     * On an allowed page with hongbao enabled, either asks the springboard API for an invite query
     * and promoter, or for a user without both ids shows a one-time prompt.
     */
    public static void requestInviteReward(final Activity activity) {
        if (activity != null && !activity.isFinishing() && !isExcludedPage(activity)
                && isHongbaoEnabled(activity)) {
            // The application context is captured because the callback may run after the activity
            // is gone.
            final Context appContext = activity.getApplicationContext();
            // Built from a WebView created with the activity, so this runs before the request.
            String userAgent = getUserAgent(activity);
            final String uid = ApiUrls.CURRENT_USER.uid;
            final String zhuishuId = ApiUrls.CURRENT_USER.zhuishuId;
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(zhuishuId)) {
                RequestApi.requestSpringboard(appContext, userAgent, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String str) {
                        // A response that does not parse or is not ok goes to onResponseFail,
                        // which does nothing.
                        InviteIDBean bean = JsonUtils.fromJson(str, InviteIDBean.class);
                        if (bean != null && bean.isOk()) {
                            String query = bean.getQuery();
                            // A promoter in the response wins over the one stored earlier; the
                            // stored one is the fallback.
                            String promoter = SharedPrefUtil.getString2(appContext, "invite_hongbao_id");
                            if (bean.getDoc() != null && !TextUtils.isEmpty(bean.getDoc().getPromoter())) {
                                promoter = bean.getDoc().getPromoter();
                            }
                            // With both a query and a promoter, both are saved and the reward
                            // calls run; otherwise the one-time dialog may show instead.
                            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(promoter)) {
                                // The current user is read again here because it may have changed
                                // since the request was sent.
                                String currUid = ApiUrls.CURRENT_USER.uid;
                                String currZhuishuId = ApiUrls.CURRENT_USER.zhuishuId;
                                if (!TextUtils.isEmpty(query)) {
                                    SharedPrefUtil.putString2(appContext, "springboard_query", query);
                                }
                                if (!TextUtils.isEmpty(promoter)) {
                                    SharedPrefUtil.putString2(appContext, "invite_hongbao_id", promoter);
                                    // Requires a non-empty uid, hongbao enabled and the switch
                                    // preference on, which defaults to true.
                                    if (canShowRedPacket(appContext, currUid)) {
                                        requestHongbao(appContext, currUid, currZhuishuId, promoter, query);
                                        submitInviteCode(appContext, currUid, currZhuishuId, promoter);
                                    }
                                }
                            } else {
                                // The one-time dialog shows only when it has not been shown and no
                                // promoter is stored.
                                final String  promoter0 =SharedPrefUtil.getStringOrDefault(appContext, "invite_hongbao_id","");
                                if(!isTipShown(appContext)&&TextUtils.isEmpty(promoter0)){
                                    setTipShown(appContext, true);
                                    // Shown on the activity resumed when the response arrives,
                                    // which may differ from the one that made the request.
                                    showHongbaoDialog(ActivityTracker.getResumedActivity(), null);
                                }
                            }
                        } else {
                            onResponseFail(null, str);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable error, String msg) {
                    }
                });
            } else if (!isTipShown(activity)) {
                // The flag is set before either branch, so this prompt appears at most once until
                // it is reset.
                setTipShown(activity, true);
                // A uid without the other id means the session lacks it, so the user is logged out
                // and sent to login.
                if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(zhuishuId)) {
                    ToastUtil.showLong(activity, "重新登录后可领取红包哟");
                    logout(activity, ApiUrls.CURRENT_USER);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    showHongbaoDialog(activity, null);
                }
            }
        }
    }

    /**
     * Pages on which requestInviteReward does nothing.
     */
    public static boolean isExcludedPage(Activity activity) {
        return activity instanceof SplashLogoActivity
                || activity instanceof SelectSexActivity
                || activity instanceof HelpActivity
                || activity instanceof LoginActivity
                || activity instanceof BookStoreActivity
                || activity instanceof BookShelfActivity2
                || activity instanceof WeiboHomeActivity
                || activity instanceof MoreActivity
                || activity instanceof ComicPicReadActivity
                || activity instanceof KingReaderActivity
                || activity instanceof BindPhoneActivity;
    }

    /**
     * Returns the default WebView user-agent string, or an empty string if creating the WebView or
     * reading it throws.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            WebView webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            userAgent = settings.getUserAgentString();
        } catch (Throwable ignored) {
        }
        return userAgent;
    }

    /**
     * True for the tab host and the four tab pages, which are also in the excluded list except for
     * TabSelectActivity.
     */
    public static boolean isTabPage(Activity activity) {
        return activity instanceof TabSelectActivity || activity instanceof BookStoreActivity
                || activity instanceof BookShelfActivity2 || activity instanceof WeiboHomeActivity
                || activity instanceof MoreActivity;
    }

    /**
     * False for a null context or empty uid; otherwise requires both the config value and the
     * switch preference.
     */
    public static boolean canShowRedPacket(Context context, String uid) {
        if (context != null && !TextUtils.isEmpty(uid)) {
            // An unset preference counts as on.
            boolean isSwitchOpen = SharedPrefUtil.getBooleanOrDefault(context, ApiUrls.HONGBAO_SWITCH_KEY, true);
            return isHongbaoEnabled(context) && isSwitchOpen;
        } else {
            return false;
        }
    }

    /**
     * The only check is that config key "hbxs" holds exactly "1".
     */
    public static boolean isHongbaoEnabled(Context context) {
        return context != null && "1".equals(ComicConfigUtils.getShowGameRdoValue(context, "hbxs"));
    }

    /**
     * Asks for the hongbao status and shows the dialog or a tip; requestInviteReward passes the
     * springboard query as the phone argument.
     */
    private static void requestHongbao(final Context context, String uid, final String zhuishuId, final String shareId, final String phone) {
        long currTime = System.currentTimeMillis();
        // A call within one second of the last accepted call is dropped, so the two-step flow does
        // not send duplicate requests.
        if (!TextUtils.isEmpty(zhuishuId) && context != null && currTime - lastHongbaoTime > 1000) {
            lastHongbaoTime = currTime;
            RequestApi.requestDatiStatus(context.getApplicationContext(), uid,
                    zhuishuId, shareId, phone, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String json) {
                            HongBaoResult result = JsonUtils.fromJson(json, HongBaoResult.class);
                            Activity activity = ActivityTracker.getResumedActivity();
                            // Acts only when a resumed activity exists and no hongbao dialog is
                            // already open.
                            if (result != null && result.isOk() && activity != null && !activity.isFinishing() && !isDialogShowing()) {
                                if (result.isShowDialog()) {
                                    showHongbaoDialog(activity, phone);
                                } else if (!TextUtils.isEmpty(result.getTips())) {
                                    ToastUtil.showShort(activity, result.getTips());
                                    // After a tip, the stored promoter is cleared so that a later
                                    // springboard response without a promoter can show the
                                    // one-time dialog.
                                    SharedPrefUtil.putString2(activity.getApplicationContext(), "invite_hongbao_id", "");
                                }
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable throwable, String msg) {
                        }
                    });
        }
    }

    /**
     * Shows the hongbao dialog on the activity, building it and its button handlers only when no
     * dialog is cached.
     */
    private static void showHongbaoDialog(final Activity activity, final String phone) {
        if (activity != null && !activity.isFinishing()) {
            // Inflated on every call and set as the content below, even when the cached dialog is
            // reused.
            View view = View.inflate(activity, R.layout.task_center_hongbao, null);
            if (dialogRef == null || dialogRef.get() == null) {
                final TextView answerTextView = (TextView) view.findViewById(R.id.go_answer);
                ImageView imgCancel = (ImageView) view.findViewById(R.id.hongbao_cancel);
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialogRef = new SoftReference<>(dialog);
                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                answerTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        // A non-empty id counts as signed in; otherwise the user is sent to login.
                        if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.zhuishuId)) {
                            // Closing any open WebViewActivity first keeps only one instance of
                            // the answer page.
                            ActivityTracker.finishActivityOfClass(WebViewActivity.class);
                            String inviteId = SharedPrefUtil.getStringOrDefault(context, "invite_hongbao_id", "");
                            String url = "https://h5.zhuishushenqi.com/public/reward-manhuadao/" +
                                    "main.html?timestamp=%s&platform=android&version=4&token=";
                            // The URL with from=appDialog is used only when a promoter id is
                            // stored.
                            if (!TextUtils.isEmpty(inviteId)) {
                                url = "https://h5.zhuishushenqi.com/public/reward-manhuadao/main.html?timestamp=" +
                                        "%s&platform=android&version=4&from=appDialog&token=";
                            }
                            Intent intent = WebViewActivity.newIntent(context, "答题领红包", url, phone);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            dismissDialog();
                        } else {
                            ToastUtil.showShort(context, "登录后，即可参与答题领红包活动，现金等你拿哟！");
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            dismissDialog();
                        }
                    }
                });
            }
            dialogRef.get().setCancelable(false);
            // A transparent background lets the inflated layout draw its own edges.
            dialogRef.get().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogRef.get().show();
            // Set after show so the inflated view replaces the layout the AlertDialog creates when
            // it is first shown.
            dialogRef.get().setContentView(view);
        }
    }

    /**
     * Sends the invite code only when all three values are non-empty; both callbacks ignore the
     * result.
     */
    public static void submitInviteCode(Context context, String uid, String zhuishuId, String inviteCode) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(zhuishuId) && !TextUtils.isEmpty(inviteCode)) {
            RequestApi.bindPromoter(context.getApplicationContext(), uid,
                    zhuishuId, inviteCode, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String str) {
                        }

                        @Override
                        public void onResponseFail(Throwable throwable, String str) {
                        }
                    });
        }
    }

    /**
     * Activities that implement this are told of each ok report, on the UI thread, while they are
     * at the top of the stack.
     */
    public interface ReadStateListener {
        void onReadStateChanged(ReadKeepState state);

    }

    /**
     * A one-shot Timer task that reports the read time; each report's response builds and
     * schedules the next task rather than repeating this one.
     */
    public static class ReadTask extends TimerTask {

        public String uid;
        public String zhuishuId;
        public String hongbaoId;
        public long startTime;
        /**
         * Volatile because startReadTask adds to it on the caller's thread while the Timer thread
         * reads it in run.
         */
        public volatile long readTime;
        public boolean fromDialog;

        public ReadTask(String uid, String zhuishuId, String hongbaoId, long startTime, long readTime, boolean fromDialog) {
            super();
            this.hongbaoId = hongbaoId;
            this.uid = uid;
            this.zhuishuId = zhuishuId;
            this.startTime = startTime;
            this.readTime = readTime;
            this.fromDialog = fromDialog;
        }

        @Override
        public void run() {
            // The start time is sent in whole seconds, dividing the stored milliseconds by 1000.
            RequestApi.reportReadingTime(App.getAppContext(),uid,zhuishuId,hongbaoId,(int) (startTime / 1000),readTime,fromDialog,new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String str) {
                        // The readTime sent in this report is passed on as the current task time
                        // used to compute the next one.
                        onReadTaskResponse(uid,zhuishuId,hongbaoId,fromDialog,readTime,str);
                    }
                    @Override
                    public void onResponseFail(Throwable throwable, String str) {
                        onReadTaskResponse(uid,zhuishuId,hongbaoId,fromDialog,readTime,str);
                    }
                });
        }
    }

}
