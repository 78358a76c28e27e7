/*
 * Asks the user to confirm a local chapter unlock and reports the choice as the activity result.
 * start passes the title and price as string extras and waits on requestCode.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * The reader's local unlock sheet (books read with "isSupportFakePay"): the chapter's title and
 * price (in cents); "unlock" returns RESULT_OK (with an empty intent) and the reader marks the
 * chapter unlocked on this device; no payment is made. Cancel closes with no result.
 */
public class ComicFakePayDialogActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Activity activity, String title, String priceCents, int requestCode) {
        Intent intent = new Intent(activity, ComicFakePayDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("price", priceCents);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        String title = getIntent().getStringExtra("title");
        String price = getIntent().getStringExtra("price");
        TextView titleView = (TextView) findViewById(R.id.extraDialog_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(getString(R.string.extra_ui_fake_pay_price, cents(price)));
        TextView ok = (TextView) findViewById(R.id.extraDialog_ok);
        ok.setText(R.string.extra_ui_fake_pay_unlock);
        ok.setOnClickListener(this);
        findViewById(R.id.extraDialog_cancel).setOnClickListener(this);
        // A tap outside does not close the sheet, so a stray touch cannot dismiss it without a
        // result.
        setFinishOnTouchOutside(false);
    }

    /**
     * Turns a whole number of cents into an amount with two decimals: "250" gives "2.50", "5"
     * gives "0.05", and null or empty gives "0.00". Text that is not an integer is shown as it
     * came.
     */
    private static String cents(String price) {
        try {
            int value = TextUtils.isEmpty(price) ? 0 : Integer.parseInt(price);
            return String.format(java.util.Locale.US, "%d.%02d", value / 100, value % 100);
        } catch (NumberFormatException e) {
            return price;
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than OK, in practice the cancel button, returns RESULT_CANCELED.
        if (v.getId() == R.id.extraDialog_ok) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
