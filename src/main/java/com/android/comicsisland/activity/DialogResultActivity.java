/*
 * A share-success dialog stretched to the full window. Every tap on its OK button broadcasts
 * "com.action.webviewactivity". The first tap also builds a share-report URL from the "url" extra,
 * the current user id, a value cut from the "rotateArgs" preference and the encrypted current
 * time. It sends that URL with a GET on a background thread and finishes when the request ends;
 * any later tap finishes at once.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.utils.ApiUrls;
import com.encryptDecrypt.LibFuns;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 分享成功弹窗
 */

public class DialogResultActivity extends BaseActivity {

    private Button okButton; //确定按钮
    private String shareUrl;
    /**
     * 0 until the first OK tap, then 1, so the share report is sent at most once per dialog.
     */
    private int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_success);
        // Stretches the dialog window to match the screen in both directions, with its content
        // centered.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        shareUrl = getIntent().getStringExtra("url");
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {

        TextView text1 = (TextView) findViewById(R.id.text_share_1);
        SpannableStringBuilder styles1 = new SpannableStringBuilder(getString(R.string.share_circle_add));
        // Colors characters 9 to 15 of share_circle_add red; the string must be at least 15
        // characters long or setSpan throws IndexOutOfBoundsException.
        styles1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.feedback_red)), 9, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text1.setText(styles1);

        okButton = (Button) findViewById(R.id.btn_share_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.action.webviewactivity");
                sendBroadcast(intent);
                // A second tap finishes immediately, even if the report thread is still running.
                if (clickCount != 0)
                    finish();
                else {
                    clickCount++;
                    String userId = ApiUrls.CURRENT_USER.uid;
                    String args = getStringPref("rotateArgs", "");
                    // The key is everything after the last '&' plus 4 more characters in the
                    // stored "rotateArgs", e.g. "a=1&key=XY" gives "XY". Storing text without that
                    // ending gives an empty key.
                    String createtime = args.substring(Math.min(args.lastIndexOf("&") + 5, args.length()));
                    Long time = System.currentTimeMillis();
                    // The current local time is formatted to the second and passed through
                    // LibFuns.EncryptStr before it goes into the query.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = format.format(new Date(time));
                    String aesDate = LibFuns.EncryptStr(date);

                    System.out.println("DialogResultActivity=========url==============" + shareUrl);
                    // Values are joined without URL encoding; a null user id becomes the text
                    // "null".
                    final String url = shareUrl + "/handler.ashx?action=ActivityShare&userId=" + userId + "&key=" + createtime + "&sharetime=" + aesDate;
                    shareUrl.replace(" ", "%20");
                    // The request runs off the main thread, where Android would throw
                    // NetworkOnMainThreadException. The finally block closes the dialog whether
                    // the request succeeds or fails.
                    new Thread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            try {
                                HttpGet httpRequest = new HttpGet(url);
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                System.out.println("strResult===========" + strResult);
                                int statusCode = httpResponse.getStatusLine().getStatusCode();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                finish();
                            }
                        }
                    }).start();
                }
            }
        });
    }





}
