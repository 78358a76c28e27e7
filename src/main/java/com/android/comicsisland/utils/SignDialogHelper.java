/*
 * Decides whether to show a sign-in guide dialog for the current user and reports back through one
 * static SignCallback when the flow ends. checkAndShowSign filters out users and cached results,
 * then asks the server. cacheSignResult parses the reply and caches it per user key as today's UTC
 * date or "0", then either calls showGuideDialog or notifies at once. Each path ends in
 * notifyListener, directly or when the guide dialog is dismissed. The cache, flag and listener are
 * static, so they last for the process, not for an instance.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.activity.TaskCenterActivity;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.view.SignGuideDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 签到弹窗助手类
 */
public class SignDialogHelper {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    // 保存用户签到日期
    private static Map<String, String> signedCache = new HashMap<>(1);
    /**
     * Set true when a guide dialog is shown and false on its dismissal, so a second guide is not
     * shown while one is open.
     */
    private static boolean isDialogShowing;
    private static SignDialogHelper instance = null;

    /**
     * All state lives in static fields, so every instance returned here shares it.
     */
    public static SignDialogHelper getInstance() {
        if (instance == null) {
            synchronized (SignDialogHelper.class) {
                instance = new SignDialogHelper();
            }
        }
        return instance;
    }

    private SignDialogHelper() {
    }

    public void setListener(SignCallback signCallback) {
        listener = signCallback;
    }

    /**
     * Clears the listener whatever callback is passed.
     */
    public void removeListener(SignCallback signCallback) {
        listener = null;
    }

    public static SignCallback listener;

    public static void notifyListener() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * 签到并弹签到提示框
     *
     * @param key 当前用户
     */

    public static void checkAndShowSign(final Activity activity, final String key) {

        SharedPrefUtil.putString2(activity, "signDialogShowTime0802", System.currentTimeMillis() + "");
        // Only callers with a key for whom UserStateUtil.isNewUser is true go on; everyone else
        // finishes at once.
        if (TextUtils.isEmpty(key) || !UserStateUtil.isNewUser()) {
            notifyListener();
            return;
        }
        String lastSignDate = signedCache.get(key);
        // "0" means the server already reported this user as not signed during this process, so no
        // new request is made and the guide is not shown again.
        if (TextUtils.equals("0", lastSignDate)) {
            notifyListener();
            return;
        }

        String today = SignDialogHelper.formatDate(DATE_PATTERN);
        // A cached date equal to today's UTC date means the user signed today; a date from an
        // earlier day falls through to a new request.
        if (TextUtils.equals(today, lastSignDate)) {
            notifyListener();
        } else {
            if (CommonUtils.isNetworkConnected(activity) && !TextUtils.isEmpty(key)) {
                RequestApi.requestUserTypeAsync(activity.getApplicationContext(), key, "3", new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String info) {
                        cacheSignResult(key, info);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String strMsg) {
                        notifyListener();
                    }
                });
            } else {
                notifyListener();
            }
        }
    }

    public static void cacheSignResult(String key, String info) {
        if (key == null || info == null) {
            notifyListener();
            return;
        }
        boolean signed = parseSignedResponse(info);
        // 保存用户签到日期
        signedCache.put(key, signed ? SignDialogHelper.formatDate(DATE_PATTERN) : "0");
        // The guide is skipped while ReadPacketUtil reports its own dialog showing, so it does not
        // open on top of that one.
        if (!signed && !ReadPacketUtil.isDialogShowing()) {
            showGuideDialog();
        } else {
            notifyListener();
        }
    }

    public static void showGuideDialog(){
        // 获取当前Activity对象
        Activity activity = ActivityStack.getInstance().currentActivity();
        // With no live activity the dialog cannot be shown, so the flow finishes here.
        if(activity == null || activity.isFinishing()){
            notifyListener();
            return;
        }
        final SignGuideDialog dialog = new SignGuideDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //点击前往签到去做任务
        dialog.setGuideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Context context = v.getContext();
                Intent intent = new Intent(context, TaskCenterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // If a guide is already open, this new dialog is never shown and its dismiss listener
        // never fires, so the open dialog's dismissal is what calls notifyListener.
        if (!isDialogShowing) {
            dialog.show();
            isDialogShowing = true;
        }

        // These listeners are attached after show; the flag was already set above, and the dismiss
        // listener still catches the later dismissal and ends the flow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                isDialogShowing = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogShowing = false;
                notifyListener();
            }
        });
    }

    private static boolean parseSignedResponse(String info) {
        boolean signedInfo = false;
        try {
            String code = CommonUtils.getJsonString(info, "code");
            // Signed only when code is "200" and info.issigned is "1"; any other reply or a parse
            // error counts as not signed.
            if ("200".equals(code)) {
                String infoString = CommonUtils.getJsonString(info, "info");
                String signed = CommonUtils.getJsonString(infoString, "issigned");
                if (TextUtils.equals(signed, "1")) {
                    signedInfo = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signedInfo;
    }

    /**
     * 日期转换
     */

    public static String formatDate(String date_pattern) {
        String currentDate = "00:00:00";
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat(date_pattern, Locale.getDefault());
            // Dates are taken in GMT+0, so "today" changes at UTC midnight, not local midnight. An
            // invalid pattern is logged and "00:00:00" is returned.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            Date date = new Date(System.currentTimeMillis());
            sdf.format(date);
            currentDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    public interface SignCallback {
        void onFinished();
    }

}
