/*
 * Collects feedback text and an optional contact, and posts them as JSON together with the book or
 * chapter they concern and details of the app and device. onCreate chooses which extras name the
 * book by the from value, and shows an about line when a name exists. send checks the text and the
 * network, builds the body and posts it under REQUEST_SEND. The answer either closes the screen or
 * keeps it open for another try.
 */
package com.android.comicsisland.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;

/**
 * Sends the user's feedback (POST /comic/addfeedback). From a reader ("from" = "read") it is
 * about a chapter: extras "bookid", "bookname", "partnum"; from a detail page ("from" =
 * "detail") about a book: "bigbookid", "bigbookname". The app's version, channel and device go
 * with it.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SEND = 1;

    private EditText contentEdit;
    private EditText contactEdit;
    private String from;
    private String bookId;
    private String bookName;
    /**
     * Stays null when feedback comes from a detail page, so the about line and the request carry
     * an empty part.
     */
    private String partName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_feedback);
        from = getIntent().getStringExtra("from");
        // Only "detail" reads the bigbook extras; "read", null or any other value reads the
        // chapter extras.
        if ("detail".equals(from)) {
            bookId = getIntent().getStringExtra("bigbookid");
            bookName = getIntent().getStringExtra("bigbookname");
        } else {
            bookId = getIntent().getStringExtra("bookid");
            bookName = getIntent().getStringExtra("bookname");
            partName = getIntent().getStringExtra("partnum");
        }
        // The about line stays hidden when no book name was given; a missing part name shows as
        // empty.
        if (!TextUtils.isEmpty(bookName)) {
            TextView about = (TextView) findViewById(R.id.extraFeedback_about);
            about.setVisibility(View.VISIBLE);
            about.setText(getString(R.string.extra_ui_feedback_about, bookName, partName == null ? "" : partName));
        }
        contentEdit = (EditText) findViewById(R.id.extraFeedback_content);
        contactEdit = (EditText) findViewById(R.id.extraFeedback_contact);
        findViewById(R.id.extraFeedback_back).setOnClickListener(this);
        findViewById(R.id.extraFeedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraFeedback_back) {
            finish();
        } else if (v.getId() == R.id.extraFeedback_send) {
            send();
        }
    }

    private void send() {
        // Text made only of spaces counts as empty and is not sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.extra_ui_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Every string field is sent, with null ones sent as "", so the body always has the
            // same keys; the contact may be empty.
            json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
            json.put("content", content);
            json.put("contact", contactEdit.getText().toString().trim());
            json.put("from", from == null ? "" : from);
            json.put("bookid", bookId == null ? "" : bookId);
            json.put("bookname", bookName == null ? "" : bookName);
            json.put("partname", partName == null ? "" : partName);
            json.put("appversion", AppUtils.getVersionName(this));
            json.put("channel", ChannelUtil.getChannel(this));
            json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("systemversion", Build.VERSION.RELEASE);
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.ADD_FEEDBACK_PATH, json, true, REQUEST_SEND);
        } catch (Exception e) {
            // A JSONException while building the body is only logged: no request goes out and the
            // user sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestSuccess(String response, int requestCode) {
        super.onRequestSuccess(response, requestCode);
        if (requestCode != REQUEST_SEND) return;
        // Success needs code "200", and then the screen closes. On any other code the typed text
        // stays in place so it can be sent again.
        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
            Toast.makeText(this, R.string.extra_ui_feedback_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.extra_ui_feedback_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Only the send request shows the failure toast, and the typed text is kept.
        if (requestCode == REQUEST_SEND) {
            Toast.makeText(this, R.string.extra_ui_feedback_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
