/*
 * Robolectric tests of the task center screen against a LocalServer that is created for each test.
 * setUp points four full URLs in ApiConstants at the server, then signs in through SealedReply.
 * Replies are sealed with SealedReply.ok, and request bodies are opened with SealedReply.open, so
 * assertions read the JSON the screen actually sent. The tests cover a user not yet signed in
 * today, a VIP task reported after an order result, a stat reply without a code, and the redirect
 * to login when there is no user.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.ExtraTaskAdapter;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** J40: the task center asks whether the user signed in today, signs in if not, and lists the tasks it knows. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // These are complete URLs rather than paths on a base, so each one is pointed at the
        // server separately; the paths match the ones the replies are registered under.
        ApiConstants.IS_SIGNED_URL = server.url() + "/usersign/IsSigned";
        ApiConstants.SIGN_URL = server.url() + "/usersign/Sign";
        ApiConstants.CURRENT_ACTIVITY_URL = server.url() + "/Activity/GetCurrentValidActivity";
        ApiConstants.USER_PRESENT_HISTORY_URL = server.url() + "/User/GetUserPresentHistory";
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notYetSignedTodaySignsInAndListsKnownDayTasks() throws Exception {
        // User 7 is expected as the userid in both the IsSigned and Sign request bodies.
        ApiConstants.CURRENT_USER.uid = "7";
        // issigned "0" with an empty history is the not-signed-today case, which should be
        // followed by a Sign request.
        server.reply("/usersign/IsSigned", 200, SealedReply.ok("{\"issigned\":\"0\",\"signhistory\":[]}"));
        server.reply("/usersign/Sign", 200, SealedReply.ok("{}"));
        // Two day tasks, both with status 2; their jsonvalues 1001 and 9999 decide which one gets
        // listed.
        server.reply("/Activity/GetCurrentValidActivity", 200, SealedReply.ok(
                "{\"daytask\":[{\"id\":\"1\",\"jsonvalue\":\"1001\",\"status\":2},{\"id\":\"2\",\"jsonvalue\":\"9999\",\"status\":2}]}"));
        final TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(app, TaskCenterActivity.class)).setup().get();
        final RecyclerView dayTasks = (RecyclerView) center.findViewById(R.id.signCenter_dayTaskRecyclerView);
        // Both the sign label and the day-task list must become visible; that happens only after
        // the replies have been handled.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return center.findViewById(R.id.task_sign_label).getVisibility() == View.VISIBLE
                        && dayTasks.getVisibility() == View.VISIBLE;
            }
        }, 15000));
        JSONObject asked = new JSONObject(SealedReply.open(app, server.hits("/usersign/IsSigned").get(0).body));
        assertEquals("7", asked.getString("userid"));
        JSONObject signed = new JSONObject(SealedReply.open(app, server.hits("/usersign/Sign").get(0).body));
        assertEquals("7", signed.getString("userid"));
        ExtraTaskAdapter adapter = (ExtraTaskAdapter) dayTasks.getAdapter();
        // Only one of the two day tasks is listed: 1001 stays and 9999 is left out.
        assertEquals(1, adapter.getDataList().size());
        assertEquals("1001", adapter.getDataList().get(0).getJsonvalue());
        // Closing reports the sign-in to the caller.
        center.findViewById(R.id.back).performClick();
        assertTrue(center.isFinishing());
        // The result intent returned to the caller has signSuccess set to true.
        assertTrue(shadowOf(center).getResultIntent().getBooleanExtra("signSuccess", false));
    }

    @Test
    public void aVipBoughtFromItsTaskReportsTheVipTaskDone() throws Exception {
        ApiConstants.CURRENT_USER.uid = "7";
        // Only this test needs the task status URL, so it is set here rather than in setUp.
        ApiConstants.UPDATE_TASK_STATUS_URL = server.url() + "/Activity/UpdateUserTaskStatus";
        server.reply("/Activity/UpdateUserTaskStatus", 200, SealedReply.ok("{}"));
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(app, TaskCenterActivity.class)).setup().get();
        ExtraAwardTaskBean share = JsonUtils.parseObject("{\"id\":\"21\",\"jsonvalue\":\"2001\",\"type\":2,\"status\":2}", ExtraAwardTaskBean.class);
        ExtraAwardTaskBean vip = JsonUtils.parseObject("{\"id\":\"25\",\"jsonvalue\":\"2005\",\"type\":2,\"status\":2}", ExtraAwardTaskBean.class);
        // Both tasks are stored for user 7 before acting on the VIP one, so the report below must
        // pick the right entry.
        ExtraAwardTaskManager.saveTasks(app, "7", Arrays.asList(share, vip));
        center.executeTaskAction(vip);
        Intent order = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(OrderVipActivity.class.getName(), order.getComponent().getClassName());
        // RESULT_OK with no data intent is enough to trigger the status report.
        shadowOf(center).receiveResult(order, Activity.RESULT_OK, null); // the VIP was bought
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hits("/Activity/UpdateUserTaskStatus").isEmpty();
            }
        }, 15000));
        JSONObject sent = new JSONObject(SealedReply.open(app, server.hits("/Activity/UpdateUserTaskStatus").get(0).body));
        // The report carries the VIP task's jsonvalue, 2005, not the share task's 2001.
        assertEquals("2005", sent.getString("jsonvalue"));
    }

    @Test
    public void partnerTaskStatReplyWithoutACodeTakesTheErrorPath() throws Exception {
        ApiConstants.CURRENT_USER.uid = "7";
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(app, TaskCenterActivity.class)).setup().get();
        // The stat host is a fixed address that is not served here: its reply is given in place.
        center.requestSigner = new com.a.a.ApiClient() {
            @Override
            public String sendStat(Integer appId, Integer userId, Integer taskId, String signature, String timestamp, String url) {
                // The canned reply has a url field and no code, which sends the screen down its
                // error path: the url text is shown as a toast.
                return "{\"url\":\"Task closed\"}";
            }
        };
        center.executeTaskAction(JsonUtils.parseObject("{\"id\":\"3\",\"jsonvalue\":\"3001\",\"coptaskid\":3001}",
                ExtraAwardTaskBean.class));
        // The wait is shorter here because the stat call returns at once, with no network
        // involved.
        assertTrue("no error shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Task closed".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // Nothing is started, so the error path does not open any page.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAUserItSendsToLogin() {
        // An empty uid counts as no signed-in user.
        ApiConstants.CURRENT_USER.uid = "";
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(app, TaskCenterActivity.class)).setup().get();
        // Without a user, the screen starts LoginActivity and finishes itself during setup.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(center.isFinishing());
    }
}
