/*
 * Robolectric tests for the assets screen, bought books, the spend and top-up records, the account
 * screen and gift-code exchange, each run against its own LocalServer. setUp starts a fresh
 * server, points the account and exchange URL constants at it, signs in through SealedReply and
 * sets uid "7". Tests that reach other endpoints set those URL constants themselves. Replies are
 * wrapped with SealedReply.ok and request bodies read back with SealedReply.open. Several tests
 * queue more than one reply on a path and rely on them being served in the order queued.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.fragment.DaodanListFragment;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.view.ExchangeDialog;
import com.comics.hotoon.oversea.R;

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

import java.util.concurrent.Callable;

/** J42: the assets screen shows the account the pay server reports; a gift code is sent for redemption and its answer told. */
@RunWith(RobolectricTestRunner.class)
public class UserAssetsActivityTest {
    /**
     * Paths are appended to the server URL in setUp, and the same strings are used to queue
     * replies and read hits.
     */
    private static final String ACCOUNT = "/UserAccount/GetUserAccountInfo";
    private static final String EXCHANGE = "/Activity/ExchangePresent";
    /**
     * A new server for each test, stopped in tearDown, so no reply or hit survives between tests.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        ApiConstants.USER_ACCOUNT_INFO_ALT_URL = server.url() + ACCOUNT;
        ApiConstants.EXCHANGE_PRESENT_URL = server.url() + EXCHANGE;
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
        ApiConstants.CURRENT_USER.uid = "7";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheBalancesAndOffersVipToANonMember() throws Exception {
        // The screen is expected to show usingdeposit "1.23" as "123" and usingpresent "0.5" as
        // "50", each scaled by 100.
        server.reply(ACCOUNT, 200, SealedReply.ok("{\"userid\":\"7\",\"usingdeposit\":\"1.23\",\"usingpresent\":\"0.5\",\"ismonthly\":\"0\"}"));
        final UserAssetsActivity assets = Robolectric.buildActivity(UserAssetsActivity.class,
                new Intent(app, UserAssetsActivity.class)).setup().get();
        final TextView coins = (TextView) assets.findViewById(R.id.daodan_count);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "123".equals(coins.getText().toString());
            }
        }, 15000));
        // The request body is opened with SealedReply.open and must carry userid "7" from setUp.
        assertEquals("7", new JSONObject(SealedReply.open(app, server.hits(ACCOUNT).get(0).body)).getString("userid"));
        assertEquals("50", ((TextView) assets.findViewById(R.id.manhuaquan_count)).getText().toString());

        assets.findViewById(R.id.btn_vip_pay).performClick();
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderVipActivity.class.getName(), vip.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so a missing extra fails just like a true one;
        // ismonthly "0" must give isVip false.
        assertFalse(vip.getBooleanExtra("isVip", true));
        assets.findViewById(R.id.exchange_layout).performClick();
        assertEquals(ExchangeQuanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boughtBooksListTheirAuthorAndLastChapter() throws Exception {
        // setUp does not set this URL, so the test points it at the server itself.
        ApiConstants.PURCHASE_ORDER_BOOKS_URL = server.url() + "/Order/GetPurchaseOrderBooks";
        // Author and last chapter are expected as "Author: Mira Holt" and "Updated: Chapter 2".
        server.reply("/Order/GetPurchaseOrderBooks", 200, SealedReply.ok("[{\"id\":\"1001\",\"name\":\"Sea Lantern\",\"author\":\"Mira Holt\",\"lastpartname\":\"Chapter 2\"}]"));
        final BuyBooksActivity books = Robolectric.buildActivity(BuyBooksActivity.class).setup().get();
        final android.widget.ListView list = (android.widget.ListView) books.findViewById(R.id.listView);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }, 15000));
        // A null convertView makes the adapter build a fresh row to read.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Author: Mira Holt", ((TextView) row.findViewById(R.id.readPart)).getText().toString());
        assertEquals("Updated: Chapter 2", ((TextView) row.findViewById(R.id.updataPart)).getText().toString());
    }

    @Test
    public void aNextPageOfBoughtBooksThatFailedIsAskedForAgain() throws Exception {
        final String path = "/Order/GetPurchaseOrderBooks";
        ApiConstants.PURCHASE_ORDER_BOOKS_URL = server.url() + path;
        // A full first page of 20 books, ids 1000 to 1019.
        StringBuilder full = new StringBuilder("[");
        for (int i = 0; i < 20; i++) {
            full.append(i == 0 ? "" : ",").append("{\"id\":\"").append(1000 + i).append("\",\"name\":\"Book\"}");
        }
        server.reply(path, 200, SealedReply.ok(full.append("]").toString()));
        // Queued in order: the full page, then a failed next page, then a one-book retry.
        server.reply(path, 500, "");
        server.reply(path, 200, SealedReply.ok("[{\"id\":\"2000\",\"name\":\"Last Book\"}]"));
        final BuyBooksActivity books = Robolectric.buildActivity(BuyBooksActivity.class).setup().get();
        final android.widget.ListView list = (android.widget.ListView) books.findViewById(R.id.listView);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 20;
            }
        }, 15000));
        // The list rests at its end again and again while the next page fails and is then answered.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll rests the list at its end (0 + 20 == 20) and goes idle again until the
                // retried page adds row 21.
                books.onScroll(list, 0, 20, 20);
                books.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                return list.getAdapter().getCount() == 21;
            }
        }, 15000));
        // Exactly three requests: the first page, the failed next page and its retry, so the
        // repeated idle calls sent nothing extra while a request was pending.
        assertEquals(3, server.hits(path).size());
        // Both the failed request and its retry ask for pageindex 1; the failure did not advance
        // the index.
        assertEquals(1, new JSONObject(SealedReply.open(app, server.hits(path).get(1).body)).getInt("pageindex"));
        assertEquals(1, new JSONObject(SealedReply.open(app, server.hits(path).get(2).body)).getInt("pageindex"));
    }

    @Test
    public void theSpendListWithARecordOpenedAsksItsNextPageAtItsEnd() throws Exception {
        final String path = "/User/GetUserDepositConsumption";
        ApiConstants.DEPOSIT_CONSUMPTION_URL = server.url() + path;
        // The top-up history URL is set too, though no reply is queued for it.
        ApiConstants.DEPOSIT_HISTORY_URL = server.url() + "/UserDeposit/GetUserDepositHistory";
        StringBuilder full = new StringBuilder("[");
        // Twenty records, each with one line, make a full page.
        for (int i = 0; i < 20; i++) {
            full.append(i == 0 ? "" : ",").append("{\"productname\":\"Chapter ").append(i + 1)
                    .append("\",\"lines\":[{\"bookname\":\"Sea Lantern\",\"chaptername\":\"Chapter ").append(i + 1).append("\"}]}");
        }
        server.reply(path, 200, SealedReply.ok(full.append("]").toString()));
        server.reply(path, 200, SealedReply.ok("[{\"productname\":\"Chapter 21\"}]"));
        DaodanActivity log = Robolectric.buildActivity(DaodanActivity.class,
                new Intent(app, DaodanActivity.class).putExtra("type", "daodan")).setup().get();
        // Fragment index 1 of the support fragment manager is taken as the spend list.
        final DaodanListFragment spend = (DaodanListFragment) log.getSupportFragmentManager().getFragments().get(1);
        final android.widget.ExpandableListView list = (android.widget.ExpandableListView) spend.getView().findViewById(R.id.expendList);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 20;
            }
        }, 15000));
        // Expanding record 0 adds its one line as a row, so the flat row count is 20 + 1 = 21
        // while the group count stays 20.
        list.expandGroup(0);
        // at the end of 20 records and the opened one's line: 21 rows, which the group count never matched
        spend.onScroll(list, list.getCount() - 5, 5, list.getCount());
        // With 21 rows the scroll shows rows 16 to 20 of 21, reaching the end; the next page
        // (pageindex 1) must bring the group count to 21.
        spend.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 21;
            }
        }, 15000));
        assertEquals(1, new JSONObject(SealedReply.open(app, server.hits(path).get(1).body)).getInt("pageindex"));
    }

    @Test
    public void anEmptyTopUpHistorySaysThereAreNoRecords() throws Exception {
        ApiConstants.DEPOSIT_HISTORY_URL = server.url() + "/UserDeposit/GetUserDepositHistory";
        // An empty array must leave the screen saying "No records yet".
        server.reply("/UserDeposit/GetUserDepositHistory", 200, SealedReply.ok("[]"));
        final PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Looked up on each poll with a null check, since the view may not be present
                // until the reply has been handled.
                TextView empty = (TextView) records.findViewById(R.id.notRead);
                return empty != null && "No records yet".equals(empty.getText().toString());
            }
        }, 15000));
    }

    @Test
    public void aFullSpendPageWithNothingToShowGoesOnToTheNextPage() throws Exception {
        ApiConstants.ORDER_HISTORY_URL = server.url() + "/UserOrder/GetUserOrderHistory";
        // Twenty records with status "1" fill a page yet are expected to show nothing.
        StringBuilder hidden = new StringBuilder("[");
        for (int i = 0; i < 20; i++) {
            hidden.append(i == 0 ? "" : ",").append("{\"status\":\"1\"}");
        }
        server.reply("/UserOrder/GetUserOrderHistory", 200, SealedReply.ok(hidden.append("]").toString()));
        // The second page holds one record with status "3" that is expected to be listed.
        server.reply("/UserOrder/GetUserOrderHistory", 200, SealedReply.ok("[{\"status\":\"3\",\"ismonthly\":\"0\","
                + "\"lines\":[{\"bookname\":\"Sea Lantern\",\"chaptername\":\"Chapter 2\"}],"
                + "\"present\":\"0.1\",\"deposit\":\"0\",\"paymenttime\":\"2026-12-08 10:00:00\"}]"));
        final PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        // Fragment 1 of the activity holds the spend list.
        final android.widget.ListView list = (android.widget.ListView) records.fragments.get(1).getView().findViewById(R.id.listView);
        assertTrue("the spend record on page 2 is not listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may still be null before the first page is handled, hence the check.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }, 15000));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void myAccountShowsTopUpAndOpensTheCouponHistoryWithItsColumns() throws Exception {
        com.android.comicsisland.bean.UserAccountBean account = new com.android.comicsisland.bean.UserAccountBean();
        account.userid = "7";
        UserAccountActivity screen = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(app, UserAccountActivity.class).putExtra("userAccountBean", account)).setup().get();
        // Runs pending main-looper work so layout is done before visibility is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the VIP tiles no longer push the account's rows off the screen
        assertTrue(screen.findViewById(R.id.recharge).getGlobalVisibleRect(new android.graphics.Rect()));
        TextView coupons = (TextView) screen.findViewById(R.id.ticketLayout);
        assertEquals("Coupons", coupons.getText().toString());
        coupons.performClick();
        // The coupon history is built from the intent the click started, since Robolectric does
        // not start it.
        DaodanActivity log = Robolectric.buildActivity(DaodanActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        log.findViewById(R.id.tab_overTime).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pages 0 and 2 are both expected to have a first row with their own column header.
        assertEquals("Expires", header(log, 0, R.id.outTime));
        assertEquals("Coupons expired", header(log, 2, R.id.overTime));
    }

    /**
     * Reads the text of view id in row 0 of the ListView in the fragment at index page; the list
     * needs at least one item.
     */
    private static String header(DaodanActivity log, int page, int id) {
        android.widget.ListView list = (android.widget.ListView) log.getSupportFragmentManager().getFragments().get(page)
                .getView().findViewById(R.id.listView);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aGiftCodeIsRedeemedOrItsErrorTold() throws Exception {
        // Queued in order: a plain, unsealed error with code -103, then a sealed success granting
        // 3 coupons.
        server.reply(EXCHANGE, 200, "{\"code\":\"-103\",\"code_msg\":\"bad\"}");
        server.reply(EXCHANGE, 200, SealedReply.ok("[{\"Name\":\"3 coupons\",\"Type\":\"4\",\"Quantity\":\"3\"}]"));
        ExchangeQuanActivity exchange = Robolectric.buildActivity(ExchangeQuanActivity.class,
                new Intent(app, ExchangeQuanActivity.class)).setup().get();
        // Clicked with the field empty; the single hit asserted below shows that nothing is sent
        // in that case.
        exchange.findViewById(R.id.btn_exchange).performClick();
        ((EditText) exchange.findViewById(R.id.mEditText)).setText("  GIFT42 ");
        // The text is padded with spaces, and the code sent is expected as "GIFT42" with the
        // spaces trimmed.
        exchange.findViewById(R.id.btn_exchange).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The -103 reply must be told as this toast text.
                return "兑换码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // One hit only: the empty-field click sent no request.
        assertEquals(1, server.hits(EXCHANGE).size());
        JSONObject sent = new JSONObject(SealedReply.open(app, server.hits(EXCHANGE).get(0).body));
        assertEquals("GIFT42", sent.getString("code"));
        assertEquals("7", sent.getString("userid"));

        // The same code is sent again; the queued success must show an ExchangeDialog.
        exchange.findViewById(R.id.btn_exchange).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof ExchangeDialog && d.isShowing();
            }
        }, 15000));
    }
}
