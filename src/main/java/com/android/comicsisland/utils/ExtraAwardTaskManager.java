/*
 * Mirrors the task centre's reward tasks per user in preferences, so other screens can report one
 * as done. saveTasks turns the beans into TaskRecords with a single status. Later calls load the
 * user's list, find a record by action code or partner task id, and send a done status through
 * RequestApi.submitTaskStatus. The upload methods report only a running record (status 2), and the
 * stored status moves to 4 only when the server answers with code "200". Most public methods are
 * aliases of uploadTask.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward tasks of the task centre, kept per user in preferences so that other screens can
 * report a task done. A task is found by its action code (jsonvalue, e.g. "2008" bind a phone).
 * Status codes as the task centre sends them: 2 started, 4 done, 6 reward taken.
 */
public class ExtraAwardTaskManager {

    public static final int STATUS_STARTED = 2;
    public static final int STATUS_DONE = 4;
    public static final int STATUS_AWARDED = 6;
    /** The new-user task of following someone. */
    private static final String FOLLOW_TASK = "2002";
    /**
     * Each user's list is one JSON array stored under the uid as key; String.valueOf makes a null
     * uid the key "null".
     */
    private static final String PREFS = "extra_award_tasks";

    /** One task as stored. */
    private static class TaskRecord {
        String id;
        String jsonvalue;
        int type;
        String pretaskid;
        String coptaskid;
        int status;
    }

    private static List<TaskRecord> load(Context context, String uid) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(uid), null);
        List<TaskRecord> tasks = json == null ? null
                : JsonUtils2.<List<TaskRecord>>fromJson(json, new TypeToken<List<TaskRecord>>() {
        }.getType());
        // An absent entry or a null parse result becomes a new empty list, so callers can iterate
        // and store without null checks.
        return tasks == null ? new ArrayList<TaskRecord>() : tasks;
    }

    private static void store(Context context, String uid, List<TaskRecord> tasks) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Replaces the user's whole list; apply() writes asynchronously.
        prefs.edit().putString(String.valueOf(uid), new Gson().toJson(tasks)).apply();
    }

    private static TaskRecord find(List<TaskRecord> tasks, String code) {
        for (TaskRecord task : tasks) {
            // Matches the code against either jsonvalue or coptaskid; if several records match,
            // the first in stored order wins.
            if (TextUtils.equals(task.jsonvalue, code) || TextUtils.equals(task.coptaskid, code)) {
                return task;
            }
        }
        return null;
    }

    /** Keeps the task centre's list (replacing the stored one). */
    public static void saveTasks(Context context, String uid, List<ExtraAwardTaskBean> beans) {
        List<TaskRecord> tasks = new ArrayList<TaskRecord>();
        if (beans != null) {
            for (ExtraAwardTaskBean bean : beans) {
                TaskRecord task = new TaskRecord();
                task.id = bean.getId();
                task.jsonvalue = bean.getJsonvalue();
                task.type = bean.getType();
                task.pretaskid = bean.getPreTaskId();
                // Kept as text so find can compare it with the same code string as jsonvalue.
                task.coptaskid = String.valueOf(bean.getCoptaskid());
                // Precedence: awarded beats done, which beats started, so a bean both finished and
                // awarded is stored as 6; none of the three gives 0.
                task.status = bean.isGetAward() ? STATUS_AWARDED : bean.isFinish() ? STATUS_DONE
                        : bean.isStart() ? STATUS_STARTED : 0;
                tasks.add(task);
            }
        }
        // The old list is discarded; null beans store an empty list.
        store(context, uid, tasks);
    }

    public static void saveTaskList(Context context, String uid, List<ExtraAwardTaskBean> beans) {
        saveTasks(context, uid, beans);
    }

    /** Records a task's new status, by task id. */
    public static void updateTaskStatus(Context context, String uid, String taskId, int status) {
        List<TaskRecord> tasks = load(context, uid);
        // Every record with this id is changed; with no match, the list is written back unchanged.
        for (TaskRecord task : tasks) {
            if (TextUtils.equals(task.id, taskId)) {
                task.status = status;
            }
        }
        store(context, uid, tasks);
    }

    /** Whether the user has started the task with this code and not yet done it. */
    public static boolean isTaskRunning(Context context, String uid, String code) {
        // An empty uid never counts as running, so nothing is reported for it.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        TaskRecord task = find(load(context, uid), code);
        // Only 2 counts: a task that is done (4), rewarded (6) or not started (0) is not reported.
        return task != null && task.status == STATUS_STARTED;
    }

    public static boolean hasTask(Context context, String uid, String code) {
        return isTaskRunning(context, uid, code);
    }

    /**
     * Reports the started task with this code as done to the server and, when it accepts, stores
     * the new status. A task that is not running is left alone.
     */
    public static void uploadTask(Context context, String uid, String code) {
        if (isTaskRunning(context, uid, code)) {
            submitDone(context, uid, code, null);
        }
    }

    public static void completeTask(Context context, String uid, String code) {
        uploadTask(context, uid, code);
    }

    public static void removeTask(Context context, String uid, String code) {
        uploadTask(context, uid, code);
    }

    /** Reports a task of a partner (named by its code or partner task id) as done. */
    public static void notifyTaskComplete(Context context, String uid, String code) {
        uploadTask(context, uid, code);
    }

    /** Reports the follow task done, after the user followed someone. */
    public static void uploadPendingTasks(Context context, String uid) {
        uploadTask(context, uid, FOLLOW_TASK);
    }

    public static void completeFollowTask(Context context, String uid) {
        uploadPendingTasks(context, uid);
    }

    /** Reports the task with this code as done whatever its stored state; the answer goes to callback. */
    public static void uploadRunningTask(Context context, String uid, String code, ResponseCallback callback) {
        // Skips the running check, but submitDone still needs a stored record: with an unknown
        // code nothing is sent and the callback is never called.
        submitDone(context, uid, code, callback);
    }

    private static void submitDone(final Context context, final String uid, String code, final ResponseCallback callback) {
        final TaskRecord task = find(load(context, uid), code);
        if (task == null) {
            return;
        }
        // Sends the stored id, pre-task id, action code and type, with status 4 as text.
        RequestApi.submitTaskStatus(context, uid, task.id, task.pretaskid, task.jsonvalue, task.type,
                String.valueOf(STATUS_DONE), new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        // Only an answer whose code field is "200" updates storage. Other answers
                        // still reach the callback, and the record stays at 2, so a later upload
                        // sends it again.
                        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                            // updateTaskStatus reloads the list instead of reusing the one read
                            // before the request, so changes stored in the meantime are kept.
                            updateTaskStatus(context, uid, task.id, STATUS_DONE);
                        }
                        if (callback != null) {
                            callback.onResponseSuc(response);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String response) {
                        // A failure leaves storage untouched, so the task stays running and can be
                        // reported again.
                        if (callback != null) {
                            callback.onResponseFail(e, response);
                        }
                    }
                });
    }

    /** A task's rewards for the finish dialog: their quantities joined by ", ". */
    public static String joinSkuDescriptions(List<?> skus, Context context) {
        StringBuilder sb = new StringBuilder();
        if (skus != null) {
            Gson gson = new Gson();
            // Each reward adds its calcquantity: read directly from a SignSkusBean, otherwise
            // taken from the object's Gson JSON tree. For example, quantities "10", empty and "5"
            // give "10, 5".
            for (Object sku : skus) {
                String quantity;
                if (sku instanceof SignSkusBean) {
                    quantity = ((SignSkusBean) sku).calcquantity;
                } else {
                    JsonElement tree = gson.toJsonTree(sku);
                    JsonElement value = tree.isJsonObject() ? tree.getAsJsonObject().get("calcquantity") : null;
                    quantity = value == null || value.isJsonNull() ? null : value.getAsString();
                }
                if (TextUtils.isEmpty(quantity)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(quantity);
            }
        }
        return sb.toString();
    }

    public static String decodeSkus(List<?> skus, Context context) {
        return joinSkuDescriptions(skus, context);
    }
}
