/*
 * Checks that the level screen asks the account service about the user named in its Intent and
 * renders the reply. setUp starts a fresh LocalServer for each test, points
 * USER_ACCOUNT_INFO_ALT_URL at it and signs in with SealedReply. SealedReply.ok wraps the stubbed
 * reply, and SealedReply.open unwraps the recorded request so its fields can be read.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J40: the level page shows the given user's level, the next one (capped at 20) and the experience progress. */
@RunWith(RobolectricTestRunner.class)
public class MyGradeActivityTest {
    private static final String ACCOUNT = "/UserAccount/GetUserAccountInfo";
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Only this one URL is redirected, so the screen's account request is the one recorded
        // under ACCOUNT.
        ApiConstants.USER_ACCOUNT_INFO_ALT_URL = server.url() + ACCOUNT;
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsLevelAndProgressOfTheGivenUser() throws Exception {
        // nextlevel is 21, beyond the cap of 20, so the next-level label is expected to read LvMAX
        // instead of Lv21.
        server.reply(ACCOUNT, 200, SealedReply.ok("{\"level\":\"20\",\"nextlevel\":\"21\",\"expvalue\":\"50\",\"nextlevelexp\":\"200\","
                + "\"IsVip\":\"true\",\"expconfiglist\":[]}"));
        Intent intent = new Intent(app, MyGradeActivity.class).putExtra("user_id", "7");
        MyGradeActivity grade = Robolectric.buildActivity(MyGradeActivity.class, intent).setup().get();
        final TextView current = (TextView) grade.findViewById(R.id.tv_current_grade);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Lv20".equals(current.getText().toString());
            }
        }, 15000));
        // The "user_id" extra is the string "7", but the request body carries it as the number 7.
        assertEquals(7, new JSONObject(SealedReply.open(app, server.hits(ACCOUNT).get(0).body)).getInt("userid"));
        assertEquals("LvMAX", ((TextView) grade.findViewById(R.id.tv_next_grade)).getText().toString());
        assertEquals("50/200", ((TextView) grade.findViewById(R.id.tv_expvalue)).getText().toString());
        // The progress is the experience share in percent: 50 of 200 gives 50 * 100 / 200 = 25.
        assertEquals(25, ((ProgressBar) grade.findViewById(R.id.pb_process)).getProgress());
        // IsVip is "true" in the reply, so the VIP label reads "renew".
        assertEquals("renew", ((TextView) grade.findViewById(R.id.tv_openvip)).getText().toString());

        grade.findViewById(R.id.tv_goto_taskcenter).performClick();
        assertEquals(TaskCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
