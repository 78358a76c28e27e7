/*
 * Follows activities through the platform lifecycle callbacks. It holds soft references in
 * creation order, plus one to the most recently resumed activity. Creation appends a reference and
 * destruction removes the matching one, so the last entry belongs to the most recently created
 * activity not yet destroyed. The static helpers search this list by exact class. A resume also
 * triggers an invite-reward request, and destroying a LoginActivity submits the stored invite code
 * with the current user's ids. None of this happens until the instance is registered with the
 * Application.
 */
package com.android.comicsisland.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.SharedPrefUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private SoftReference<Activity> resumedActivityRef;

    public static ActivityTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes InstanceHolder, and so builds the instance, only on the first
     * getInstance call, and that class initialization is thread-safe.
     */
    private static class InstanceHolder {
        public static final ActivityTracker instance = new ActivityTracker();
    }

    private ActivityTracker() {
    }

    /**
     * An entry whose activity has been collected stays in the list with a null referent, and the
     * null checks below skip it.
     */
    private List<SoftReference<Activity>> activityRefs = new ArrayList<SoftReference<Activity>>(4);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRefs.add(new SoftReference<Activity>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume and never cleared on pause or destroy, so getResumedActivity
        // can return an activity that is no longer in front.
        resumedActivityRef = new SoftReference<Activity>(activity);
        ReadPacketUtil.requestInviteReward(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // findReference matches by identity, so only this activity's own entry is removed.
        SoftReference<Activity> activityRef = findReference(activity);
        if (activityRef != null) {
            activityRefs.remove(activityRef);
        }
        if (activity != null) {
            if (activity instanceof LoginActivity) {
                String uid = ApiConstants.CURRENT_USER.uid;
                String zshuid = ApiConstants.CURRENT_USER.zhuishuId;
                // Falls back to an empty string when no invite id is stored, and the value is
                // passed on unchanged.
                String invite_hongbao_id = SharedPrefUtil.getStringOrDefault(activity,
                        "invite_hongbao_id", "");
                ReadPacketUtil.submitInviteCode(activity.getApplicationContext(), uid, zshuid, invite_hongbao_id);
            }
        }

    }

    /**
     * 查询当前页面是否已经打开
     */
    public static boolean isActivityOpen(Class<?> cls) {
        // Uses == on Class, so an instance of a subclass of cls does not count.
        for (SoftReference<Activity> ref : getInstance().activityRefs) {
            if (ref != null && ref.get() != null && ref.get().getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭一个类名的Activity
     */
    public static boolean finishActivityOfClass(Class<?> cls) {

        // Finishes only the first (oldest) matching activity and returns, so later instances of
        // the class stay open. finish only requests closing, and the entry leaves the list once
        // onActivityDestroyed runs.
        for (SoftReference<Activity> ref : getInstance().activityRefs) {
            if (ref != null && ref.get() != null && ref.get().getClass() == cls) {
                ref.get().finish();
                return true;
            }
        }

        return false;
    }

    /**
     * 查找某一个页面的软引用地址
     */
    public static SoftReference<Activity> findReference(Activity activity) {
        SoftReference<Activity> sret=null;
        for (SoftReference<Activity> ref : getInstance().activityRefs) {
            // The identity check alone decides the match, since the same object always has the
            // same class.
            if (ref != null && ref.get() != null && activity == ref.get()
                    && ref.get().getClass() == activity.getClass()) {
                sret=ref;
                break;
            }
        }
        return sret;
    }

    public static Activity getTopActivity() {
        List<SoftReference<Activity>> activityRefs = getInstance().activityRefs;
        if (activityRefs != null && activityRefs.size() > 0) {
            // Looks only at the newest entry and returns null if its soft reference was cleared,
            // without searching further down.
            SoftReference<Activity> ref = activityRefs.get(activityRefs.size() - 1);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

    public static Activity getResumedActivity() {
        SoftReference<Activity> ref = getInstance().resumedActivityRef;
        if (ref != null) {
            return ref.get();
        } else {
            return null;
        }
    }
}
