/*
 * Robolectric tests of the "Mine" tab. Each test sets fields of the static
 * `ApiConstants.CURRENT_USER` (or leaves `uid` null for a guest), builds `MoreActivity` through
 * `start()`, clicks a row, and then reads the started screen's class through `next()`. Two more
 * tests drive `ChangePathActivity` directly against the `"DownloadPath"`/`"path"` preference.
 * Because `CURRENT_USER` is static and outlives each test, `tearDown` clears `uid` so that a
 * signed-in test does not turn a later test into a signed-in one.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.comicsisland.activity.story.StoryAutobuySettingActivity;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J03: the "Mine" tab (MoreActivity), started by TabSelectActivity with a plain Intent. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
    }

    @After
    public void tearDown() {
        // Only `uid` is cleared here, so `screenname`, `userno` and `userlevel` keep their last
        // values; tests that need a guest rely on a null `uid` alone.
        ApiConstants.CURRENT_USER.uid = null;
    }

    /**
     * Grants the storage and phone-state permissions on the shadow application before `setup()`
     * runs create, start and resume, so any permission check made while the screen starts sees
     * them as granted.
     */
    private MoreActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
    }

    /**
     * Each call takes the next queued started-activity intent off the shadow application, so calls
     * must match clicks one for one and in order; `assertNotNull` fails the test if a click
     * started nothing.
     */
    private String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void guestSeesLoginHeaderAndAccountRowsAskForLogin() {
        // Set explicitly so that this test's guest case does not depend on test order.
        ApiConstants.CURRENT_USER.uid = null;
        MoreActivity more = start();
        assertEquals(more.getString(R.string.extra_ui_more_login),
                ((TextView) more.findViewById(R.id.extraMore_name)).getText().toString());
        more.findViewById(R.id.extraMore_account).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        // Feedback needs no account.
        more.findViewById(R.id.extraMore_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), next());
    }

    @Test
    public void signedInUserSeesNameAndLevelAndOpensAccount() {
        // The user is filled in before `start()` because the header text is asserted straight
        // after setup, with no further refresh.
        ApiConstants.CURRENT_USER.uid = "1001";
        ApiConstants.CURRENT_USER.screenname = "reader";
        ApiConstants.CURRENT_USER.userno = "A77";
        ApiConstants.CURRENT_USER.userlevel = "3";
        MoreActivity more = start();
        assertEquals("reader", ((TextView) more.findViewById(R.id.extraMore_name)).getText().toString());
        // The info line is the `extra_ui_more_user_info` format filled with the user number then
        // the level, here `"A77"` and `"3"`.
        assertEquals(more.getString(R.string.extra_ui_more_user_info, "A77", "3"),
                ((TextView) more.findViewById(R.id.extraMore_info)).getText().toString());
        more.findViewById(R.id.extraMore_account).performClick();
        // Read directly rather than through `next()`, because the intent itself is needed to build
        // `UserAccountActivity` below.
        Intent account = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAccountActivity.class.getName(), account.getComponent().getClassName());
        // UserAccountActivity finishes at once without the account it refreshes.
        assertEquals(false, Robolectric.buildActivity(UserAccountActivity.class, account).setup().get().isFinishing());
        more.findViewById(R.id.extraMore_level).performClick();
        Intent level = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyGradeActivity.class.getName(), level.getComponent().getClassName());
        // The grade screen is given the signed-in `uid` under the extra key `"user_id"`.
        assertEquals("1001", level.getStringExtra("user_id"));
    }

    @Test
    public void novelAutobuyRowOpensTheNovelsList() {
        ApiConstants.CURRENT_USER.uid = "1001";
        start().findViewById(R.id.extraMore_storyAutobuy).performClick();
        assertEquals(StoryAutobuySettingActivity.class.getName(), next());
    }

    @Test
    public void assetsRowOpensUserAssets() {
        ApiConstants.CURRENT_USER.uid = "1001";
        start().findViewById(R.id.extraMore_assets).performClick();
        assertEquals(UserAssetsActivity.class.getName(), next());
    }

    @Test
    public void shareRowOpensTheShareSheetWithTheAppsLink() {
        // No `uid` is set, so after `tearDown` this runs as a guest; the share row must still open
        // the share sheet and pass a non-null `"shareUrl"`.
        start().findViewById(R.id.extraMore_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareDialogNewActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(share.getStringExtra("shareUrl"));
    }

    @Test
    public void guestOpensTheScreensThatNeedNoAccount() {
        MoreActivity more = start();
        // `rows` and `screens` are parallel arrays: the click on `rows[i]` must start
        // `screens[i]`, so a new entry needs its partner added at the same index.
        int[] rows = {R.id.extraMore_community, R.id.extraMore_communitySearch, R.id.extraMore_videos,
                R.id.extraMore_games, R.id.extraMore_local, R.id.extraMore_folder};
        Class<?>[] screens = {WeiboHomeActivity.class, WeiboSearchNewActivity.class, MineVideosActivity.class,
                GameCenterActivity.class, LocalReadActivity.class, ChangePathActivity.class};
        // A guest is used throughout, so every row in this list must open its screen without
        // redirecting to login.
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
    }

    @Test
    public void anExistingFolderEnteredAsDownloadPathIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        java.io.File oldDir = new java.io.File(app.getCacheDir(), "oldDownloads");
        java.io.File newDir = new java.io.File(app.getCacheDir(), "newDownloads");
        // Both folders are created so that the new path exists on disk when it is entered.
        oldDir.mkdirs();
        newDir.mkdirs();
        // Seeds the saved path with the old folder so that the final assertion can tell a save
        // apart from the initial value.
        PrefsUtils.putString(app, "DownloadPath", "path", oldDir.getPath());
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class).setup().get();
        ((TextView) change.findViewById(R.id.change_path)).setText(newDir.getPath());
        change.findViewById(R.id.enter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains main-looper work queued by the dialog's positive button, so the preference is
        // written before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newDir.getPath(), PrefsUtils.getString(app, "DownloadPath", "path", ""));
    }

    @Test
    public void upOneLevelWithNoDownloadPathSavedSaysItIsTheTop() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty saved path makes "up one level" have no parent to go to; the toast must be
        // `changepath_top` and the path field must stay empty.
        PrefsUtils.putString(app, "DownloadPath", "path", "");
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class).setup().get();
        change.findViewById(R.id.returnto).performClick();
        assertEquals(change.getString(R.string.changepath_top), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) change.findViewById(R.id.change_path)).getText().toString());
    }
}
