/*
 * Drives the profile edit screen, the nickname editor and the profile page through Robolectric
 * against one LocalServer shared by every test in the class. The static block starts that server
 * and publishes its URL as the api.host system property before any test runs. setUp points
 * ApiConstants.API_BASE_URL at the server, stores a key and token through ClientInfo, and fills
 * the shared CURRENT_USER with a known user; tearDown wipes that user and resets the server. Tests
 * that save register a reply for the edit path, click save, wait for the screen to finish, then
 * check the hit count, the in-memory user and the user stored in the database.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.UserDao;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.client.auth.ClientInfo;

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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J26: edit profile (shows the user, saves to userinfoedit), nickname editor, profile page with edit link. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * Created once for the class in the static block, so every test talks to the same URL that
     * api.host was set to.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            // The LocalServer constructor throws a checked exception, which a static initializer
            // cannot declare, so it is wrapped; a failure here fails class initialization and with
            // it every test in the class.
            throw new RuntimeException(e);
        }
        // Set before any activity is built, so code that reads api.host at that point already sees
        // the local server.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // The base URL is only reassigned when it differs, and the assert right after confirms the
        // reassignment took before anything depends on it.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        // A fixed AES key and the token T1 are stored for the application before any activity is
        // created.
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), "0123456789abcdefFEDCBA9876543210");
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), "T1");
        // The baseline user has uid 1234, nickname Neko, gender "2" (shown as gender_girl) and
        // signature hello; its empty picture URL and birthday leave the profile incomplete, which
        // incompleteProfileIsNotSent relies on, so every test that saves fills both first.
        ApiConstants.CURRENT_USER.uid = "1234";
        ApiConstants.CURRENT_USER.screenname = "Neko";
        ApiConstants.CURRENT_USER.gender = "2";
        ApiConstants.CURRENT_USER.signatures = "hello";
        ApiConstants.CURRENT_USER.profileimageurl = "";
        ApiConstants.CURRENT_USER.birthday = "";
    }

    @After
    public void tearDown() {
        // Clearing the shared user keeps a saved nickname such as Tora out of the next test, and
        // reset drops the replies and hits recorded on the shared server.
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    /**
     * The save request runs off the test thread, so this polls for up to 15000 ms until the screen
     * finishes; the message names the likely cause when it never does.
     */
    private static void saveAndAwaitClose(final UserInfoEditActivity edit) throws Exception {
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue("no save request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }, 15000));
    }

    /**
     * Casts the view to TextView, so the id must belong to one.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editScreenShowsTheUserAndSavesTheChanges() throws Exception {
        // With a picture URL and a birthday the profile counts as complete and save sends a
        // request; zhuishuId, islogintype and islogout give the login state that the stored-user
        // checks at the end compare against.
        ApiConstants.CURRENT_USER.profileimageurl = "http://img.example/a.png";
        ApiConstants.CURRENT_USER.birthday = "2000-1-1";
        ApiConstants.CURRENT_USER.zhuishuId = "77";
        ApiConstants.CURRENT_USER.islogintype = "2";
        ApiConstants.CURRENT_USER.islogout = "1";
        // A body with code "200" and empty info is the answer that leads to the edit_success toast
        // checked below.
        SERVER.reply(ApiConstants.USER_INFO_EDIT_PATH, 200, "{\"code\":\"200\",\"info\":\"\"}");
        final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals("1234", text(edit, R.id.tv_uid));
        assertEquals("Neko", text(edit, R.id.tv_nickname));
        assertEquals(edit.getString(R.string.gender_girl), text(edit, R.id.tv_sex));
        assertEquals("hello", text(edit, R.id.tv_signatures));

        // a nickname coming back from the nickname editor replaces the shown one and is saved
        edit.findViewById(R.id.rl_nickname).performClick();
        // Clicking the nickname row starts the editor for a result and passes the current nickname
        // as the "nickname" extra.
        Intent editor = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("Neko", editor.getStringExtra("nickname"));
        // receiveResult delivers RESULT_OK with nickname Tora to the edit screen, as the editor
        // would on returning.
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("nickname", "Tora"));
        assertEquals("Tora", text(edit, R.id.tv_nickname));
        saveAndAwaitClose(edit);
        // Exactly one hit shows the click sent the save only once.
        assertEquals(1, SERVER.hits(ApiConstants.USER_INFO_EDIT_PATH).size());
        assertEquals("Tora", ApiConstants.CURRENT_USER.screenname);
        assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        // the stored user (read at the next start) is still signed in, as the login stored it
        assertEquals("Tora", UserDao.loadUser(DatabaseOperator.getInstance(edit)).screenname);
        assertEquals("2", UserDao.loadUser(DatabaseOperator.getInstance(edit)).islogintype);
    }

    @Test
    public void addressFromItsEditorIsShownAndSaved() throws Exception {
        ApiConstants.CURRENT_USER.profileimageurl = "http://img.example/a.png";
        ApiConstants.CURRENT_USER.birthday = "2000-1-1";
        // fromarea is what tv_country shows; the address editor's "address" result replaces it and
        // the save copies it back into CURRENT_USER.
        ApiConstants.CURRENT_USER.fromarea = "Harbour Town";
        SERVER.reply(ApiConstants.USER_INFO_EDIT_PATH, 200, "{\"code\":\"200\",\"info\":\"\"}");
        final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals("Harbour Town", text(edit, R.id.tv_country));
        edit.findViewById(R.id.rl_address).performClick();
        Intent editor = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("address", "Lisbon"));
        assertEquals("Lisbon", text(edit, R.id.tv_country));
        saveAndAwaitClose(edit);
        assertEquals("Lisbon", ApiConstants.CURRENT_USER.fromarea);
    }

    @Test
    public void profileWithNoGenderIsSavedWithTheGenderShown() throws Exception {
        // An empty gender is shown as gender_boy, and the save still goes out, so the shown
        // default is treated as a chosen value.
        ApiConstants.CURRENT_USER.gender = "";
        ApiConstants.CURRENT_USER.profileimageurl = "http://img.example/a.png";
        ApiConstants.CURRENT_USER.birthday = "2000-1-1";
        SERVER.reply(ApiConstants.USER_INFO_EDIT_PATH, 200, "{\"code\":\"200\",\"info\":\"\"}");
        final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals(edit.getString(R.string.gender_boy), text(edit, R.id.tv_sex));
        saveAndAwaitClose(edit);
        assertEquals(1, SERVER.hits(ApiConstants.USER_INFO_EDIT_PATH).size());
    }

    @Test
    public void logoutButtonOpensTheProfilesSignOutDialog() {
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // The logout button finishes the edit screen and starts the next activity, and building
        // that activity from the started intent brings up the sign-out dialog at once.
        edit.findViewById(R.id.bt_logout).performClick();
        assertTrue(edit.isFinishing());
        Intent next = shadowOf(edit).getNextStartedActivity();
        Robolectric.buildActivity(LogoutActivity.class, next).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void incompleteProfileIsNotSent() {
        // The setUp user has no picture URL or birthday, so save only shows tip_no_finish, the
        // screen stays open and the server gets nothing.
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.tip_no_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(SERVER.hits(ApiConstants.USER_INFO_EDIT_PATH).isEmpty());
    }

    @Test
    public void nicknameEditorRejectsEmptyAndReturnsTheName() {
        ChangeNicknameActivity nick = Robolectric.buildActivity(ChangeNicknameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeNicknameActivity.class)
                        .putExtra("nickname", "Neko")).setup().get();
        // The field starts empty even though the extra carried Neko, so the first OK is refused
        // with the empty-name toast; after "  Tora " is typed, OK returns the trimmed Tora with
        // RESULT_OK and finishes.
        nick.findViewById(R.id.tv_ok).performClick();
        assertEquals("Nicknames can not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("  Tora ");
        nick.findViewById(R.id.tv_ok).performClick();
        ShadowActivity shadow = shadowOf(nick);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Tora", shadow.getResultIntent().getStringExtra("nickname"));
        assertTrue(nick.isFinishing());
    }

    @Test
    public void profilePageShowsTheUserAndOpensTheEditor() {
        // The profile page shows uid, nickname and signature from CURRENT_USER, and its edit link
        // starts UserInfoEditActivity.
        LogoutActivity page = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertEquals("1234", text(page, R.id.userid));
        assertEquals("Neko", text(page, R.id.tv_nickname));
        assertEquals("hello", text(page, R.id.tv_signatures));
        page.findViewById(R.id.tv_edit).performClick();
        assertEquals(UserInfoEditActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
