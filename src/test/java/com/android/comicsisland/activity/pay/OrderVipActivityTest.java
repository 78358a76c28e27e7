/*
 * Robolectric tests of the VIP and recharge screens against a LocalServer created for each test.
 * setUp points the products, config and deposit-order URLs at it, signs in through SealedReply
 * with uid "7", and queues one channel holding one product plus an empty config. Requests are
 * sealed; SealedReply.open turns a recorded body back into JSON so the ismonthly and userid fields
 * can be checked. The VIP test then clicks the product's price and checks that no order request
 * was sent and that back finishes with RESULT_CANCELED.
 */
package com.android.comicsisland.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import java.util.concurrent.TimeUnit;

/** J41: the VIP and recharge screens list the pay server's products; a Google Play purchase comes back unpaid and creates no order. */
@RunWith(RobolectricTestRunner.class)
public class OrderVipActivityTest {
    /**
     * Server paths, used both to build the URLs in setUp and to look up recorded hits.
     */
    private static final String PRODUCTS = "/product/GetProducts";
    private static final String ORDER = "/UserDeposit/CreateUserDepositOrder";
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // These URLs are static, so each test points them at its own server before any activity is
        // built.
        ApiConstants.PRODUCTS_URL = server.url() + PRODUCTS;
        ApiConstants.CONFIG_URL = server.url() + "/config/GetConfig";
        ApiConstants.CREATE_DEPOSIT_ORDER_URL = server.url() + ORDER;
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
        ApiConstants.CURRENT_USER.uid = "7";
        // One channel with one product, "VIP 1 month" (id p1), so awaitProducts waits for exactly
        // one row.
        server.reply(PRODUCTS, 200, SealedReply.ok("[{\"channel\":{\"Id\":\"16\",\"Type\":\"12\"},\"products\":[{\"Id\":\"p1\","
                + "\"PointId\":\"1\",\"Name\":\"VIP 1 month\",\"StoreKey\":\"vip_month\",\"Price\":\"4.99\",\"Discount\":\"0\",\"SKUs\":[]}]}]"));
        server.reply("/config/GetConfig", 200, SealedReply.ok("{}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 15 seconds for the list to show exactly one product and returns its adapter.
     */
    private ListAdapter awaitProducts(Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }, 15000));
        return list.getAdapter();
    }

    @Test
    public void vipProductsAreListedAndGooglePlayLeavesThemUnpaid() throws Exception {
        // orderFlag "2" opens the VIP screen, whose product request must carry ismonthly "1".
        Intent intent = new Intent(app, OrderVipActivity.class).putExtra("orderFlag", "2");
        OrderVipActivity vip = Robolectric.buildActivity(OrderVipActivity.class, intent).setup().get();
        ListAdapter products = awaitProducts(vip);
        // Only the first products request is opened and checked.
        JSONObject asked = new JSONObject(SealedReply.open(app, server.hits(PRODUCTS).get(0).body));
        assertEquals("1", asked.getString("ismonthly"));
        assertEquals("7", asked.getString("userid"));
        // The row is inflated straight from the adapter with a throwaway FrameLayout parent,
        // outside the list's layout.
        View row = products.getView(0, null, new FrameLayout(vip));
        assertEquals("VIP 1 month", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        row.findViewById(R.id.price).performClick();
        // Two seconds of main-looper time pass before the order endpoint is checked, and by then
        // it must have no hits.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(server.hits(ORDER).isEmpty());
        vip.findViewById(R.id.back).performClick();
        assertTrue(vip.isFinishing());
        // Back leaves the screen with RESULT_CANCELED, as no purchase completed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
    }

    @Test
    public void rechargeAsksForCoinProducts() throws Exception {
        // A plain Activity serves as the caller so the intent start5 starts can be captured and
        // used to build RechargeActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeActivity.start5(caller, "1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        // Only the request is waited for here; the recharge rows are not checked.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hits(PRODUCTS).isEmpty();
            }
        }, 15000));
        JSONObject asked = new JSONObject(SealedReply.open(app, server.hits(PRODUCTS).get(0).body));
        // Recharge asks for coin products, so ismonthly must be "0" where the VIP screen sends
        // "1".
        assertEquals("0", asked.getString("ismonthly"));
        assertEquals("7", asked.getString("userid"));
    }
}
