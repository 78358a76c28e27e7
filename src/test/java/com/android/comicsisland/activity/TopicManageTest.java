/*
 * Robolectric tests cover three topic management screens: applying as a topic guardian, applying
 * to host through a channel list, and editing a topic with an icon picked from the gallery. A
 * LocalServer, created once in a static initializer, is shared by all tests and exported as the
 * api.host system property. setUp signs in as uid 1234 and points ADD_PIC_URL at the server's
 * upload path, and tearDown clears the user and resets the server. Tests register canned replies
 * by path and poll with LocalServer.await for up to 15 seconds for views, finishing or upload
 * hits.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.concurrent.Callable;

/** J37: apply as topic guardian (rules, form sent), apply to host (channel list to hint), edit a topic (icon from the gallery, uploaded). */
@RunWith(RobolectricTestRunner.class)
public class TopicManageTest {
    static final LocalServer SERVER;

    static {
        try {
            // Created once for the class and only reset between tests.
            SERVER = new LocalServer();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a failed start is wrapped
            // and every test in the class errors.
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    /**
     * Used both to build ADD_PIC_URL and to register and count upload requests on the server.
     */
    static final String UPLOAD_PATH = "/App.FileUpload/api/Uploadapi/AddPic";

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is a mutable static, reassigned only when it differs and then checked by
        // the assertion below.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        ApiConstants.CURRENT_USER.uid = "1234";
        // The upload URL is a complete URL rather than a path on API_BASE_URL, so it is pointed at
        // the server separately.
        ApiConstants.ADD_PIC_URL = SERVER.url() + UPLOAD_PATH;
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    @Test
    public void applyingAsGuardianShowsTheRulesAndSendsTheForm() throws Exception {
        // The role reply supplies the two strings the screen shows: the requirement and the role.
        SERVER.reply(ApiConstants.TOPIC_ROLE_PATH, 200, EncryptedApi.reply("{\"adminrequirement\":\"Lv5\",\"adminrole\":\"pin posts\"}"));
        SERVER.reply(ApiConstants.TOPIC_ADMIN_ADD_PATH, 200, EncryptedApi.reply("{}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicApplyManagerActivity.class)
                .putExtra("roletype", "2").putExtra("topicName", "Cats");
        final TopicApplyManagerActivity apply = Robolectric.buildActivity(TopicApplyManagerActivity.class, intent).setup().get();
        final TextView rules = (TextView) apply.findViewById(R.id.condition_text);
        assertTrue("rules not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Lv5".equals(rules.getText().toString());
            }
        }, 15000));
        assertEquals("pin posts", ((TextView) apply.findViewById(R.id.power_text)).getText().toString());

        // With the form empty the click sends nothing; the check runs right away, with no waiting.
        apply.findViewById(R.id.btnRight_tv).performClick();
        assertTrue(SERVER.hits(ApiConstants.TOPIC_ADMIN_ADD_PATH).isEmpty());
        ((EditText) apply.findViewById(R.id.qq_edit)).setText("12345");
        ((EditText) apply.findViewById(R.id.time_edit)).setText("3");
        apply.findViewById(R.id.btnRight_tv).performClick();
        assertTrue("application not sent", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        }, 15000));
        // The body carries topicname and roletype from the intent, the typed number as qqnum, and
        // the signed-in userid.
        JSONObject body = EncryptedApi.body(apply, SERVER.hits(ApiConstants.TOPIC_ADMIN_ADD_PATH).get(0).body);
        assertEquals("Cats", body.getString("topicname"));
        assertEquals("2", body.getString("roletype"));
        assertEquals("12345", body.getString("qqnum"));
        assertEquals("1234", body.getString("userid"));
    }

    @Test
    public void applyingPicksAChannelAndGoesToTheHint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyTopicHostActivity.class)
                .putExtra("topicName", "Cats");
        ApplyTopicHostActivity apply = Robolectric.buildActivity(ApplyTopicHostActivity.class, intent).setup().get();
        assertEquals("Cats", ((TextView) apply.findViewById(R.id.tv_title)).getText().toString());
        ListView channels = (ListView) apply.findViewById(R.id.apply_host_channels);
        // The host screen lists six channels.
        assertEquals(6, channels.getAdapter().getCount());

        // Picking the channel at position 2 opens the hint screen with the topic name and a
        // service number made only of digits, and the host screen finishes.
        channels.performItemClick(null, 2, 0);
        Intent hint = shadowOf(apply).getNextStartedActivity();
        assertEquals(ApplyTopicHostHintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("Cats", hint.getStringExtra("topicName"));
        assertTrue(hint.getStringExtra("custom_service_QQ").matches("[0-9]+"));
        assertTrue(apply.isFinishing());
    }

    @Test
    public void editingShowsTheTopicAndUploadsTheIconPickedFromTheGallery() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTopicEditActivity.class)
                .putExtra("topicName", "Cats");
        WeiboTopicEditActivity edit = Robolectric.buildActivity(WeiboTopicEditActivity.class, intent).setup().get();
        // The current topic name is shown as the hint of the name box, not as its text.
        assertEquals("Cats", ((EditText) edit.findViewById(R.id.edit_topic_name)).getHint().toString());

        edit.findViewById(R.id.upload_image).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.dialog_picture).performClick();
        // Choosing a picture starts ACTION_PICK on external images for a result and closes the
        // chooser dialog.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertTrue(!choose.isShowing());

        // the gallery answers with a picture of its own; the editor uploads it and closes its loading
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "icon.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Adds an image row to the media store so the result below can point at a real URI.
        Uri picked = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        OutputStream out = edit.getContentResolver().openOutputStream(picked);
        // A few bytes are written so the picked URI has content the editor can read.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        // Registered just before the result is delivered; code 200 with a smallpicture URL is the
        // success answer.
        SERVER.reply(UPLOAD_PATH, 200, "{\"code\":\"200\",\"info\":{\"smallpicture\":\"http://127.0.0.1/icon.png\"}}");
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue("picture not uploaded", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the upload request has arrived and the latest dialog, the loading one,
                // has closed.
                return !SERVER.hits(UPLOAD_PATH).isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 15000));
    }
}
