/*
 * Shows one paid chapter's price beside the user's coins and coupons, and buys the chapter. The
 * static starters check for a signed-in user and launch the sheet for a result. onCreate reads the
 * chapter, applies the orientation the caller had, and decides whether the main button buys or
 * recharges. A buy tap goes to the pay server, whose answer arrives in onRequestSuccess under
 * REQUEST_BUY and ends the sheet with RESULT_OK. A recharge tap opens RechargeActivity, and a good
 * return turns the button back into buy. onClick branches on the notEnough flag, which onCreate
 * sets and a recharge clears.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.db.BookDbQueries;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;

/**
 * Sheet over a reader or a book page that unlocks one paid chapter (extra "vippartreadbean", a
 * VipPartReadBean): it shows the price and the user's coins and coupons, buys the chapter through
 * the pay server (RequestApi.purchaseChapter) and, when bought, returns RESULT_OK with the new
 * balance and the bought chapter as a BalanceEntity in extra "DATA". Not enough coins leads to
 * the recharge screen.
 */
public class BuyPartDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes are kept apart. REQUEST_BUY tags the purchase call so its answer can be
     * told from other network answers, and REQUEST_RECHARGE tags the result of the recharge
     * screen.
     */
    private static final int REQUEST_BUY = 1;
    private static final int REQUEST_RECHARGE = 3;

    private VipPartReadBean partBean;
    private CheckBox autoBuyBox;
    private TextView buyButton;
    /**
     * True when coins plus coupons fall below the price; onClick then opens recharge instead of
     * buying.
     */
    private boolean notEnough;

    /** Opens the sheet over a book page for the chapter; the result comes back with requestCode. */
    public static void start(Activity activity, VipPartReadBean bean, int requestCode) {
        open(activity, bean, requestCode);
    }

    /** Opens the sheet over a reader, in the reader's orientation. */
    public static void start2(Activity activity, VipPartReadBean bean, int requestCode) {
        open(activity, bean, requestCode);
    }

    /**
     * A null activity or bean does nothing. A guest is sent to LoginActivity with startActivity,
     * not for a result, so the caller gets nothing back under requestCode. The caller's own
     * requested orientation travels in ORIENTATION so the sheet does not rotate away from a locked
     * reader.
     */
    private static void open(Activity activity, VipPartReadBean bean, int requestCode) {
        if (activity == null || bean == null) return;
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(activity, BuyPartDialogActivity.class);
        intent.putExtra("vippartreadbean", bean);
        intent.putExtra("ORIENTATION", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -100 is the default when the extra is absent; any value the caller sent is applied,
        // including the unspecified orientation.
        int orientation = getIntent().getIntExtra("ORIENTATION", -100);
        if (orientation != -100) {
            setRequestedOrientation(orientation);
        }
        partBean = (VipPartReadBean) getIntent().getSerializableExtra("vippartreadbean");
        // Without a chapter there is nothing to sell, so the sheet closes before any view is
        // inflated and before any view field is set.
        if (partBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_extra_buy_part);
        // The title is preferred; the part name is used when the title is empty, and an empty
        // string when both are missing.
        String name = !TextUtils.isEmpty(partBean.title) ? partBean.title : partBean.partname;
        ((TextView) findViewById(R.id.extraBuyPart_title)).setText(getString(R.string.extra_ui_buy_title, name == null ? "" : name));
        ((TextView) findViewById(R.id.extraBuyPart_price)).setText(getString(R.string.extra_ui_buy_price, Math.round(parse(partBean.partPrice) * 100)));
        showBalance(partBean.usingdeposit, partBean.usingpresent);
        autoBuyBox = (CheckBox) findViewById(R.id.extraBuyPart_autoBuy);
        autoBuyBox.setChecked(BookDbQueries.isAutoBuyOpen(DatabaseOperator.getInstance(this), partBean.bigbookid));
        buyButton = (TextView) findViewById(R.id.extraBuyPart_buy);
        buyButton.setOnClickListener(this);
        findViewById(R.id.extraBuyPart_cancel).setOnClickListener(this);
        findViewById(R.id.extraBuyPart_root).setOnClickListener(this);
        // the price and the balance come as coins / 100 (as UserAccountActivity and DownloadComicActivity read them)
        notEnough = parse(partBean.usingdeposit) + parse(partBean.usingpresent) < parse(partBean.partPrice);
        if (notEnough) {
            buyButton.setText(R.string.extra_ui_recharge);
        }
    }

    /**
     * Both balances are shown as whole coins, so a deposit of "1.5" becomes 150 and a null value
     * becomes 0.
     */
    private void showBalance(String deposit, String present) {
        ((TextView) findViewById(R.id.extraBuyPart_balance)).setText(
                getString(R.string.extra_ui_buy_balance, Math.round(parse(deposit) * 100), Math.round(parse(present) * 100)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.extraBuyPart_buy) {
            if (notEnough) {
                // The recharge screen is started for a result so that onActivityResult can flip
                // the button after a top-up.
                startActivityForResult(new Intent(this, RechargeActivity.class).putExtra("flag", "buypart"), REQUEST_RECHARGE);
            } else {
                buy();
            }
        } else if (id == R.id.extraBuyPart_cancel || id == R.id.extraBuyPart_root) {
            // A tap outside the card (the root view) counts as cancel and returns RESULT_CANCELED,
            // the same as the cancel button.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void buy() {
        // When offline, only a toast is shown, and the auto-buy choice is not saved.
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The auto-buy choice is written to the local database before the request, so it stays
        // saved even if the purchase then fails.
        BookDbQueries.setAutoBuy(DatabaseOperator.getInstance(this), autoBuyBox.isChecked(), partBean.bigbookid, partBean.bigbookname);
        // The request uses the chapter's book id and part id. Its answer comes back through
        // onRequestSuccess or onRequestFailed tagged REQUEST_BUY.
        RequestApi.purchaseChapter(this, ApiConstants.CURRENT_USER.uid, partBean.bookid, partBean.partid, null, 1,
                autoBuyBox.isChecked(), true, REQUEST_BUY);
    }

    @Override
    protected void onRequestSuccess(String response, int requestCode) {
        super.onRequestSuccess(response, requestCode);
        // Answers to any other request code are left to the base class.
        if (requestCode != REQUEST_BUY) return;
        try {
            JSONObject json = new JSONObject(response);
            // The code is compared as text, so a missing code (optString gives "") counts as a
            // failure. The server's code_msg is shown when it has one, and the sheet stays open
            // for another try.
            if (!"200".equals(json.optString("code"))) {
                String msg = json.optString("code_msg");
                Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.extra_ui_buy_failed) : msg, Toast.LENGTH_SHORT).show();
                return;
            }
            BalanceEntity balance = new BalanceEntity();
            balance.partId = partBean.partid;
            // The bought chapter is recorded both as partId and in boughtPartIds, and the raw
            // answer is kept in resultJson for the caller.
            balance.boughtPartIds.add(partBean.partid);
            balance.resultJson = response;
            // info may arrive as a JSON object or as a string that holds one. Anything else leaves
            // the balance and VIP fields unset, while the purchase still counts as done.
            Object info = json.opt("info");
            JSONObject infoJson = info instanceof JSONObject ? (JSONObject) info
                    : (info instanceof String && ((String) info).startsWith("{") ? new JSONObject((String) info) : null);
            if (infoJson != null) {
                // optString with a null fallback keeps a missing field null rather than "", so the
                // caller can tell an absent value from an empty one.
                balance.usingdeposit = infoJson.optString("usingdeposit", null);
                balance.usingpresent = infoJson.optString("usingpresent", null);
                balance.ismonthly = infoJson.optString("ismonthly", null);
                balance.purchaseInfo = infoJson.toString();
            }
            Intent data = new Intent();
            data.putExtra("DATA", balance);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            // A malformed body or info string lands here: the user sees the failure toast, no
            // result is set and the sheet stays open.
            e.printStackTrace();
            Toast.makeText(this, R.string.extra_ui_buy_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        if (requestCode == REQUEST_BUY) {
            Toast.makeText(this, R.string.extra_ui_buy_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recharge leaves notEnough true, and the button still opens recharge.
        if (requestCode == REQUEST_RECHARGE && resultCode == RESULT_OK) {
            // After a recharge the user buys again; the server checks the new balance.
            notEnough = false;
            buyButton.setText(R.string.extra_ui_buy);
        }
    }

    /**
     * This reads the server's decimal strings leniently: null, empty or unparsable text gives 0.
     */
    private static float parse(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
