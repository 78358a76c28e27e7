package com.android.comicsisland.googlepay;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J41: the Play path of the VIP / recharge screens answers unpaid, in the way those screens handle. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void setupFailsPurchaseEndsUnpaidAndQueriesNeedSetup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BillingHelper helper = new BillingHelper(activity, "KEY");
        final BillingResult[] setup = new BillingResult[1];
        final Object[] purchase = {null, "none"};

        helper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                setup[0] = result;
            }
        });
        helper.launchPurchaseFlow(activity, "vip_month", 10001, new BillingHelper.OnPurchaseFinishedListener() {
            public void onPurchaseFinished(BillingResult result, Purchase info) {
                purchase[0] = result;
                purchase[1] = info;
            }
        }, "vip_month");
        shadowOf(Looper.getMainLooper()).idle();

        // the screens go on only when setup succeeds and read the Purchase only when not a failure
        assertFalse(setup[0].isSuccess());
        assertTrue(((BillingResult) purchase[0]).isFailure());
        assertNull(purchase[1]);
        // once the flow has ended, a late activity result is left to the screen
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, null));
        try {
            helper.queryInventoryAsync(null);
            fail("inventory query without setup");
        } catch (BillingHelper.BillingException expected) {
        }
    }
}
