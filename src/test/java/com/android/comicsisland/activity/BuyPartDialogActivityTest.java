/*
 * Tests the chapter purchase sheet. open() builds a VipPartReadBean and starts
 * BuyPartDialogActivity through start(), as the reader does, and captures the for-result Intent.
 * setUp points CHAPTER_PURCHASE_URL at a LocalServer path and sets CURRENT_USER.uid, and tearDown
 * restores the URL and clears the uid. With enough coins, the order carries the user, book,
 * chapter and auto-buy flag, and the sheet finishes with RESULT_OK and a BalanceEntity. With too
 * few coins, the sheet goes to recharge without ordering, and a failed order leaves the sheet
 * open.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.db.BookDbQueries;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** J12: buying a locked chapter (BuyPartDialogActivity, as the reader opens it) against a pay server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BuyPartDialogActivityTest {
    /**
     * The path is appended to the server URL to form the whole purchase URL, and the same path
     * selects the recorded hits.
     */
    private static final String ORDER = "/userorder/CreateUserOrder";

    private LocalServer server;
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedUrl = ApiConstants.CHAPTER_PURCHASE_URL;
        // This field holds a full URL rather than a base, so the path is joined to it here.
        ApiConstants.CHAPTER_PURCHASE_URL = server.url() + ORDER;
        // This uid is sent as userid in the order body, which the first test checks against
        // "1001".
        ApiConstants.CURRENT_USER.uid = "1001";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.CHAPTER_PURCHASE_URL = savedUrl;
        // Cleared so later tests start with no signed-in user id.
        ApiConstants.CURRENT_USER.uid = null;
        server.stop();
    }

    /**
     * Opens the sheet through BuyPartDialogActivity.start, as ComicPicReadActivity.showBuyDialog does; the
     * price and the balance are given as the server sends them, coins / 100.
     */
    private BuyPartDialogActivity open(String price, String deposit) {
        // Price and deposit are given as the server sends them (coins / 100), so "0.30" shows as
        // 30; "77" and "909" reach the order as bookid and chapterid, and "5001" and "Sky Harbor"
        // go into the auto-buy list.
        VipPartReadBean bean = new VipPartReadBean("1", new ArrayList<PartInfoBean>(), "Chapter 9", null, price,
                deposit, "0", "77", "909", "1", "0", price, false, null, "5001", "Sky Harbor");
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BuyPartDialogActivity.start(reader, bean, 2);
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        // The request code echoes the third argument of start().
        assertEquals(2, started.requestCode);
        return Robolectric.buildActivity(BuyPartDialogActivity.class, started.intent).setup().get();
    }

    @Test
    public void buyingWithEnoughCoinsOrdersTheChapterAndReturnsTheNewBalance() throws Exception {
        // usingdeposit "20" from the reply comes back as the balance in the result Intent.
        server.reply(ORDER, 200, EncryptedApi.reply("{\"usingdeposit\":\"20\",\"usingpresent\":\"0\",\"ismonthly\":\"0\"}"));
        // A price of 30 against a balance of 50 coins is affordable, so tapping buy sends an
        // order.
        final BuyPartDialogActivity sheet = open("0.30", "0.50");
        assertTrue(((TextView) sheet.findViewById(R.id.extraBuyPart_price)).getText().toString().contains("30"));
        ((CheckBox) sheet.findViewById(R.id.extraBuyPart_autoBuy)).setChecked(true);
        sheet.findViewById(R.id.extraBuyPart_buy).performClick();
        // The sheet finishes only after the order reply is handled, so waiting for isFinishing
        // also waits for the request.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.isFinishing();
            }
        }, 15000));
        JSONObject sent = EncryptedApi.body(sheet, server.hits(ORDER).get(0).body);
        assertEquals("1001", sent.getString("userid"));
        assertEquals("77", sent.getString("bookid"));
        assertEquals("909", sent.getString("chapterid"));
        assertEquals(1, sent.getInt("autopurchase"));
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The DATA extra carries the purchased chapter id and the new balance.
        BalanceEntity balance = shadowOf(sheet).getResultIntent().getParcelableExtra("DATA");
        assertEquals("909", balance.partId);
        assertEquals("20", balance.usingdeposit);
        // the auto-buy settings screen (Mine) lists what the sheet switched on
        AutoBuyBookBean listed = BookDbQueries.getAutoBuyList(DatabaseOperator.getInstance(sheet)).get(0);
        assertEquals("Sky Harbor", listed.bookname);
        assertEquals("1", listed.OPENAUTO);
    }

    @Test
    public void tooFewCoinsLeadsToRechargeAndAFailedOrderKeepsTheSheet() throws Exception {
        // A balance of 10 coins against a price of 30 sends the user to RechargeActivity instead
        // of ordering.
        BuyPartDialogActivity poor = open("0.30", "0.10");
        poor.findViewById(R.id.extraBuyPart_buy).performClick();
        Intent next = shadowOf(poor).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        // No hit shows that the recharge path never contacted the order endpoint.
        assertEquals(0, server.hits(ORDER).size());

        // A plain JSON error, not wrapped by EncryptedApi.reply, with code "500".
        server.reply(ORDER, 200, "{\"code\":\"500\",\"code_msg\":\"no\"}");
        final BuyPartDialogActivity sheet = open("0.30", "0.50");
        sheet.findViewById(R.id.extraBuyPart_buy).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(ORDER).size() > 0;
            }
        }, 15000));
        // The result is ignored: this gives the sheet up to 1500 ms to finish, and the next line
        // requires that it did not.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.isFinishing();
            }
        }, 1500);
        assertTrue(!sheet.isFinishing());
    }
}
