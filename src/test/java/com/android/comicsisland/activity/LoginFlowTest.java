/*
 * Robolectric tests for the login screen and the flows around it. These cover account login and
 * its input checks, the no-network and social sign-in failures, the links to register,
 * forgotten-password and code login, the SMS code login, registration, and phone binding. Some
 * tests call LoginManager2.handleLogin directly to check what happens after a login reply: the
 * stored user row, the header on the mine screen, and the collection and collected-post sync. One
 * static LocalServer serves every test. setUp clears the user, aligns API_BASE_URL, signs in with
 * EncryptedApi and builds a fresh LoginActivity, and tearDown resets the server. Replies are
 * queued either as plain JSON or wrapped with EncryptedApi.reply, and request bodies are read back
 * with EncryptedApi.body.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.UserDao;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** J25: log in with an account (first request), input rules, Facebook sign-in failing, links. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Shared by all tests and started when the class loads, so api.host is set before any activity
     * exists.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            // Static initializers cannot throw checked exceptions, so a failure to start is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    /**
     * Rebuilt in setUp for every test, so typed text and started intents never carry over between
     * cases.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            // the sandbox's URL table was initialised by an earlier test class
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        // Fails fast if the base URL still points elsewhere, instead of a later await timing out.
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        // Runs before the screen is built; the login request is later expected to carry token=T1
        // in its query.
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Only the server is reset here; the user is cleared at the start of the next setUp.
        SERVER.reset();
    }

    /**
     * Fills the account and password fields without clicking, so each test chooses when to submit.
     */
    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.edit_postbox)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
    }

    @Test
    public void accountLoginSendsTheLoginRequest() throws Exception {
        // A plain reply with code "822", which the screen is expected to report as a wrong account
        // or password.
        SERVER.reply(ApiConstants.USER_LOGIN_V2_PATH, 200, "{\"code\":\"822\"}");
        type("tester01", "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("no login request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.USER_LOGIN_V2_PATH).isEmpty();
            }
        }, 15000));
        LocalServer.Hit hit = SERVER.hits(ApiConstants.USER_LOGIN_V2_PATH).get(0);
        // The token leads the query, followed by further parameters.
        assertTrue(hit.query.startsWith("token=T1&"));
        JSONObject body = EncryptedApi.body(login, hit.body);
        assertEquals("tester01", body.getString("email"));
        // optString yields "" when the key is missing, and the whole decoded body is the failure
        // message, so a renamed field is easy to see.
        assertEquals(body.toString(), "secret1", body.optString("password"));
        // the server refuses the account: the user is told and stays on the screen
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountLoginKeepsTheUserIdAndTheZhuishuIdOfTheReply() throws Exception {
        // The login reply carries uid "1234" and zhuishuid "77"; the user-info reply is also
        // queued for the request that follows login.
        SERVER.reply(ApiConstants.USER_LOGIN_V2_PATH, 200, EncryptedApi.reply("{\"uid\":\"1234\",\"zhuishuid\":\"77\"}"));
        SERVER.reply(ApiConstants.USER_INFO_PATH, 200, EncryptedApi.reply("{\"id\":\"1234\",\"newusertime\":\"9\"}"));
        type("tester01", "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The saved user row gets a uid only once the login reply has been handled, so that is
        // what is polled.
        final DatabaseOperator db = DatabaseOperator.getInstance(login);
        assertTrue("no user row", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return UserDao.loadUser(db).uid != null;
            }
        }, 15000));
        assertEquals("77", UserDao.loadUser(db).zhuishuId);
        // The rotateArgs preference is built from the uid, so it must start with userid=1234&.
        assertTrue(login.getStringPref("rotateArgs", "").startsWith("userid=1234&"));
    }

    @Test
    public void theMineHeaderShowsTheUserOnceTheProfileIsIn() throws Exception {
        SERVER.reply(ApiConstants.USER_INFO_PATH, 200, EncryptedApi.reply("{\"id\":\"1234\",\"screenname\":\"Ada\",\"newusertime\":\"9\"}"));
        // The mine screen is already showing before the login, so its header has to update from
        // the later profile reply and cannot rely on being created afterwards.
        MoreActivity mine = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The login reply is handed straight to handleLogin, so no login request is sent; only the
        // user-info request goes to the server.
        new LoginManager2(login, DatabaseOperator.getInstance(login), null).handleLogin("{\"uid\":\"1234\"}", "ada@mail.test");
        final TextView name = (TextView) mine.findViewById(R.id.extraMore_name);
        // The header's current text is the failure message, so a timeout shows what the header
        // held.
        assertTrue(name.getText().toString(), LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ada".equals(name.getText().toString());
            }
        }, 15000));
    }

    @Test
    public void aCollectionWithoutDetailsDoesNotStopTheSyncOfTheNextOnes() throws Exception {
        // Three collected books, which the sync walks in this order.
        SERVER.reply(ApiConstants.COLLECT_LIST_BIGBOOK_PATH, 200,
                "{\"code\":\"200\",\"info\":[{\"bigbookid\":\"2001\"},{\"bigbookid\":\"2002\"},{\"bigbookid\":\"2003\"}]}");
        // 2001 has a source but no details, 2002 neither, 2003 both
        SERVER.reply(ApiConstants.COMICS_DETAIL_V2_PATH, 200, EncryptedApi.reply("{\"comicsdetail\":[]}"));
        SERVER.reply(ApiConstants.COMICS_DETAIL_V2_PATH, 200, EncryptedApi.reply("{\"comicsdetail\":[]}"));
        SERVER.reply(ApiConstants.COMICS_DETAIL_V2_PATH, 200,
                EncryptedApi.reply("{\"comicsdetail\":[{\"bigbook_id\":\"2003\",\"bigbook_name\":\"Tide Clock\",\"progresstype\":\"0\"}]}"));
        // Source replies in the same order: a source for 2001, none for 2002, and one with an
        // update message for 2003.
        SERVER.reply(ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 200, EncryptedApi.reply("{\"comicssource\":[{\"book_id\":\"2001\"}]}"));
        SERVER.reply(ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 200, EncryptedApi.reply("{\"comicssource\":[]}"));
        SERVER.reply(ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 200,
                EncryptedApi.reply("{\"comicssource\":[{\"book_id\":\"2003\",\"updatemessage\":\"Chapter 2\",\"updatedate\":\"2026-12-08\"}]}"));
        final DatabaseOperator db = DatabaseOperator.getInstance(login);
        new LoginManager2(login, db, null).handleLogin("{\"uid\":\"1234\"}", "ada@mail.test");
        // Polls MY_COLLECTION until 2003 is stored with its name; the cursor is closed on every
        // poll, including a false one.
        assertTrue("the third collection was not synced", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = db.rawQuery("select BIGMNAME from MY_COLLECTION where BIGMID = ?", new String[] {"2003"});
                try {
                    return c.moveToFirst() && "Tide Clock".equals(c.getString(0));
                } finally {
                    c.close();
                }
            }
        }, 15000));
        // Exactly three detail requests, one per book: the two books lacking data neither stopped
        // the loop nor caused a retry.
        assertEquals(3, SERVER.hits(ApiConstants.COMICS_DETAIL_V2_PATH).size());
    }

    @Test
    public void aSignInWithNoCollectedPostsReplacesTheCollectListKeptFromTheLastUser() throws Exception {
        // The collected-post list of an earlier user is written to external storage before the
        // sign-in, holding blog 77.
        final String dir = Environment.getExternalStorageDirectory() + "/VisitActivity/";
        CommonUtils.saveToFile(dir, "BlogCollectjson", "{\"code\":\"200\",\"info\":{\"blogs\":[77]}}");
        SERVER.reply(ApiConstants.USER_INFO_PATH, 200, EncryptedApi.reply("{\"id\":\"1234\",\"newusertime\":\"9\"}"));
        // The new user's collect list is empty, so the stored file must be overwritten and cannot
        // be kept because nothing new came.
        SERVER.reply(ApiConstants.COLLECT_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"blogs\":[]}}");
        new LoginManager2(login, DatabaseOperator.getInstance(login), null).handleLogin("{\"uid\":\"1234\"}", "ben@mail.test");
        assertTrue("the last user's collected posts are still kept", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The read uses the file name with .txt appended, the name the earlier save is
                // expected to have written.
                return !CommonUtils.readFile(dir + "BlogCollectjson.txt").contains("77");
            }
        }, 15000));
        DatabaseOperator.getInstance(login).clearTable("USER"); // the signed-in row, as the next case starts signed out
    }

    @Test
    public void tooShortAccountOrPasswordIsRejectedWithoutARequest() throws Exception {
        // "abc" has 3 characters, under the minimum of 6, so the check fails before any request.
        type("abc", "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("6-20 characters or numbers, please check it", ShadowToast.getTextOfLatestToast());
        // This time the password, "12345" with 5 characters, is too short.
        type("tester01", "12345");
        login.findViewById(R.id.btn_login).performClick();
        // One toast for each rejected click.
        assertEquals(2, ShadowToast.shownToastCount());
        // A fixed 300 ms pause so that a login request sent late would still be recorded before
        // the next check.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 300);
        assertTrue(SERVER.hits(ApiConstants.USER_LOGIN_V2_PATH).isEmpty());
    }

    @Test
    public void accountLoginWithoutANetworkSaysSoAndClosesItsLoadingDialog() {
        // With no active network the check fails during the click, so the toast and dialog are
        // checked without any await.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("tester@mail.example", "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading dialog: it must have been created and then dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse("loading dialog left open", loading.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignInFailsAndTheScreenStays() {
        // No await: the sign-in failure is reported within the click.
        login.findViewById(R.id.login_facebook).performClick();
        assertEquals(login.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse("loading dialog left open", loading.isShowing());
        assertFalse(login.isFinishing());
        // Nothing is started, so the failure leaves the user on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksOpenRegisterAndForgetPassword() {
        login.findViewById(R.id.tv_register).performClick();
        // Register is opened for a result, so it is read with getNextStartedActivityForResult.
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        login.findViewById(R.id.miss_pass).performClick();
        next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login.getString(R.string.login_account_hint),
                ((EditText) login.findViewById(R.id.edit_postbox)).getHint().toString());
        // The phone-and-code login opens and checks for an empty phone number.
        login.findViewById(R.id.free_pwd_login).performClick();
        next = shadowOf(login).getNextStartedActivityForResult().intent;
        // The intent captured from the login screen builds the next screen, so it receives exactly
        // the extras the login screen set.
        FreePasswordLoginActivity free = Robolectric.buildActivity(FreePasswordLoginActivity.class, next).setup().get();
        free.findViewById(R.id.free_login).performClick();
        // The empty-phone check fires during the click; the expected text is compared in its
        // escaped form.
        assertEquals("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsPathAsksForACodeThenLogsInWithIt() throws Exception {
        // The phone check says the number exists, the code request succeeds, and the login reply
        // is refused with "822", so the test ends at the request.
        SERVER.reply(ApiConstants.USER_PHONE_CHECK_PATH, 200, "{\"code\":\"200\",\"info\":{\"isexist\":true}}");
        SERVER.reply(ApiConstants.GET_VCODE_PATH, 200, "{\"code\":\"200\",\"info\":\"\"}");
        SERVER.reply(ApiConstants.USER_LOGIN_V2_PATH, 200, "{\"code\":\"822\"}");
        login.findViewById(R.id.miss_pass).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        EditText phone = (EditText) forget.findViewById(R.id.edit_phone);
        // Ten digits: rejected with a toast and no code request.
        phone.setText("1380013800");
        forget.findViewById(R.id.get_forget_phone_code).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // Eleven digits are accepted and the code request is sent.
        phone.setText("13800138000");
        forget.findViewById(R.id.get_forget_phone_code).performClick();
        assertTrue("no code request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.GET_VCODE_PATH).isEmpty();
            }
        }, 15000));
        // The code request's body carries the phone number that was accepted.
        JSONObject asked = EncryptedApi.body(forget, SERVER.hits(ApiConstants.GET_VCODE_PATH).get(0).body);
        assertEquals("13800138000", asked.getString("phonenumber"));

        ((EditText) forget.findViewById(R.id.edit_code)).setText("4321");
        // With the code typed, the next step sends a login request, not a password reset, carrying
        // the code and the phone.
        forget.findViewById(R.id.forget_next).performClick();
        assertTrue("no login request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.USER_LOGIN_V2_PATH).isEmpty();
            }
        }, 15000));
        JSONObject body = EncryptedApi.body(forget, SERVER.hits(ApiConstants.USER_LOGIN_V2_PATH).get(0).body);
        assertEquals(body.toString(), "4321", body.optString("vcode"));
        assertEquals("13800138000", body.optString("phonenumber"));
    }

    @Test
    public void registerChecksThePasswordTwiceThenSendsTheAccount() throws Exception {
        // Registration uses BASE_URL, not API_BASE_URL, so only this test points it at the server,
        // and finally restores it so later tests see the original value.
        String base = ApiConstants.BASE_URL;
        ApiConstants.BASE_URL = SERVER.url();
        try {
            register();
        } finally {
            ApiConstants.BASE_URL = base;
        }
    }

    private void register() throws Exception {
        // Code "820" is expected to be shown as an address already in use.
        SERVER.reply(ApiConstants.REGISTER, 200, "{\"code\":\"820\"}");
        login.findViewById(R.id.tv_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.edit_postbox)).setText("neko@mail.example");
        ((EditText) register.findViewById(R.id.edit_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.edit_password_again)).setText("secret2");
        // The passwords differ, so the toast appears during the click and no request is sent.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.twi_password_differ), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.edit_password_again)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue("no register request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.REGISTER).isEmpty();
            }
        }, 15000));
        // Exactly one request: the mismatched attempt sent nothing.
        assertEquals(1, SERVER.hits(ApiConstants.REGISTER).size());
        JSONObject body = EncryptedApi.body(register, SERVER.hits(ApiConstants.REGISTER).get(0).body);
        assertEquals("neko@mail.example", body.getString("email"));
        assertEquals("secret1", body.getString("password"));
        assertEquals("neko", body.getString("screen_name"));
        // the address is taken already: the user is told and stays
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return register.getString(R.string.postbox_already_exist).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindMobileScreenShowsItsGetCodeControl() {
        // Built without extras or replies; only the initial label is checked.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        assertEquals(bind.getString(R.string.free_login_get_code),
                ((TextView) bind.findViewById(R.id.tv_request_code)).getText().toString());
    }

    @Test
    public void bindPhoneGetsACodeThenSendsItWithTheMessageNumber() throws Exception {
        // Cleared in finally because tearDown only resets the server.
        ApiConstants.CURRENT_USER.uid = "1234";
        try {
            // The phone-validation path is given as a literal; it is answered with an empty
            // wrapped reply.
            SERVER.reply("/comic_v2/validuserphone", 200, EncryptedApi.reply("{}"));
            // The code reply carries message number "M9", which the bind request must send back.
            SERVER.reply(ApiConstants.GET_VCODE_ALT_PATH, 200, EncryptedApi.reply("{\"msgno\":\"M9\"}"));
            Intent intent = new Intent(login, BindPhoneActivity.class).putExtra("logintoken", "LT");
            BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
            ((EditText) bind.findViewById(R.id.et_phone_number)).setText("13800138000");
            bind.findViewById(R.id.tv_getcode).performClick();
            assertTrue("no code request", LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !SERVER.hits(ApiConstants.GET_VCODE_ALT_PATH).isEmpty();
                }
            }, 15000));
            // The validation request carries the current uid.
            assertEquals("1234", EncryptedApi.body(bind, SERVER.hits("/comic_v2/validuserphone").get(0).body).getString("userid"));
            // let the code reply (with its message number) reach the screen
            final BindPhoneActivity screen = bind;
            assertTrue(LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    // ReflectionHelpers reads the private msgNo field; it is no longer null once
                    // the code reply has been handled.
                    return ReflectionHelpers.getField(screen, "msgNo") != null;
                }
            }, 15000));

            ((EditText) bind.findViewById(R.id.et_code)).setText("432");
            bind.findViewById(R.id.btn_verify_phonenumber).performClick();
            // A three-digit code is rejected with a toast during the click, before any bind
            // request.
            assertEquals("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e", ShadowToast.getTextOfLatestToast());
            ((EditText) bind.findViewById(R.id.et_code)).setText("4321");
            bind.findViewById(R.id.btn_verify_phonenumber).performClick();
            // Four digits pass, and the bind request goes to the user-info edit path.
            assertTrue("no bind request", LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !SERVER.hits(ApiConstants.USER_INFO_EDIT_PATH).isEmpty();
                }
            }, 15000));
            // The bind body combines the typed phone and code, "M9" from the code reply, and "LT"
            // from the logintoken extra.
            JSONObject body = EncryptedApi.body(bind, SERVER.hits(ApiConstants.USER_INFO_EDIT_PATH).get(0).body);
            assertEquals("13800138000", body.getString("phonenumber"));
            assertEquals("4321", body.getString("vcode"));
            assertEquals("M9", body.getString("msgno"));
            assertEquals("LT", body.getString("logintoken"));
        } finally {
            ApiConstants.CURRENT_USER.cleanUser();
        }
    }
}
