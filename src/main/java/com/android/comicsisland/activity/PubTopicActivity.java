/*
 * Screen for posting a new general discussion topic: the user enters a title and body, the code
 * checks their lengths, and sends them as a URL-encoded JSON body to the add-discussion endpoint.
 * submitDiscuss sets requestType to 1 and fills resultIntent with the post details known locally.
 * onResponse, which BaseActivity calls with the server reply, reads both of those fields, so it
 * acts only on the reply to that request. On a successful reply that carries a new id, it raises
 * the current user's discussion count in memory and in the local USER table, adds the id to
 * resultIntent and finishes with result code 25. The cancel button and the back key both finish
 * with RESULT_CANCELED.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建讨论
 */

public class PubTopicActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set to 1 by submitDiscuss; onResponse handles a successful reply only while it is 1.
     */
    private int requestType;
    private ImageView publishButton = null;
    private ImageView cancelButton = null;
    private EditText titleEdit = null;
    private EditText contentEdit = null;

    /**
     * Built in submitDiscuss before the reply arrives, and returned to the caller on success with
     * the server id added.
     */
    private Intent resultIntent = null;

    public DatabaseOperator db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pubtopic);
        // Opened here so that onResponse can write the updated discussion count to the USER table.
        db = DatabaseOperator.getInstance(this);
        db.open();

        initViews();
    }

    /**
     * 布局初始化
     */
    private void initViews() {
        publishButton = (ImageView) findViewById(R.id.btn_publish_topic);
        cancelButton = (ImageView) findViewById(R.id.btn_cancle_publish);

        titleEdit = (EditText) findViewById(R.id.editText_publish_topic_title);
        contentEdit = (EditText) findViewById(R.id.editText_publish_topic_content);

        publishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle_publish:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_publish_topic:
                String titleStr = titleEdit.getText().toString().trim();
                String contentStr = contentEdit.getText().toString().trim();

                // The checks run in order, and the first failure shows its toast and stops the
                // submit; e.g. a 2-character title fails the 3-character minimum before the
                // content length is looked at. Lengths are measured after trim, so leading and
                // trailing spaces do not count.
                if (CommonUtils.isEmpty(titleStr)) {
                    showTopToast(getString(R.string.discuss_title_no));
                } else if(CommonUtils.isEmpty(contentStr)) {
                    showTopToast(getString(R.string.discuss_content_no));
                } else if(titleStr.length()<3){
                    showTopToast(getString(R.string.discuss_title_limit1));
                }else if(titleStr.length()>30){
                    showTopToast(getString(R.string.discuss_title_limit2));
                }else if(contentStr.length()<10){
                    showTopToast(getString(R.string.duscuss_content_10));
                }else{
                    DiscussDetialBean dsbean = new DiscussDetialBean();
                    // submitDiscuss reads only the title and content from this bean; the userid it
                    // sends is read again from the current user.
                    dsbean.id = ApiConstants.CURRENT_USER.uid;
                    dsbean.title = titleStr;
                    dsbean.content = contentStr;
                    submitDiscuss(dsbean);
                }
                break;
        }
    }

    @Override
    protected void onResponse(String result, int tag) {
        super.onResponse(result, tag);
        // A null result shows a generic retry toast; a reply whose code is not "200" shows the
        // server's code_msg instead.
        if(result == null){
            showToast("Please try again later.", 0);
        }else if("200".equals(CommonUtils.getJsonValue(result, "code"))){
            if (requestType == 1) {
                String info= CommonUtils.getJsonValue(result, "info");
                if(!CommonUtils.isEmpty(info)){
                    // The id is read from the nested info JSON; if it is empty, the post is
                    // reported as failed and the screen stays open.
                    String id = CommonUtils.getJsonValue(info, "id");
                    System.out.println(id);
                    if(!CommonUtils.isEmpty(id)){
                        // discusscount is held as a string, so it is parsed, incremented and
                        // turned back into text; e.g. "4" becomes "5". A non-numeric value would
                        // throw NumberFormatException here.
                        ApiConstants.CURRENT_USER.discusscount = Integer.parseInt(ApiConstants.CURRENT_USER.discusscount)+1+"";
                        ContentValues cv = new ContentValues();
                        cv.put("DISCUSSCOUNT", ApiConstants.CURRENT_USER.discusscount);
                        // The where clause is built by joining the uid into the text, so the count
                        // just updated in memory is written to that user's row.
                        db.updateRow("USER", cv, "UID = "+ApiConstants.CURRENT_USER.uid, null);
                        showTopToast(getString(R.string.discuss_success));
                        //设置回传数据
                        resultIntent.putExtra("id",id);
                        // Result code 25 tells the caller that a topic was created; resultIntent
                        // carries the fields set in submitDiscuss plus the new id.
                        setResult(25, resultIntent);
                        finish();
                    }else{
                        showTopToast(getString(R.string.discuss_fail));
                    }
                }
            }
        }else{
            showTopToast(CommonUtils.getJsonValue(result, "code_msg"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            // The back key finishes cancelled, the same as the cancel
            // button.
            case KeyEvent.KEYCODE_BACK:
            {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SimpleDateFormat")
    private void submitDiscuss(DiscussDetialBean dsbean) {
        System.out.println("点击了提交！！");
        if (CommonUtils.isNetworkAvailable(this)) {

            // Cleared so that parameters left over from an earlier request on this activity are
            // not sent with this one.
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                // These are the fixed values for a general topic: type "0", bigbookid "0",
                // gradescore "0" and community 1. The book-linked screen sends a real book id, a
                // real score and community "2" instead.
                json.put("type", "0");
                json.put("userid", ApiConstants.CURRENT_USER.uid);
                json.put("bigbookid", "0");
                json.put("gradescore", "0");
                json.put("title", dsbean.title);
                json.put("content", dsbean.content);
                json.put("communityid", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestType = 1;
            try {
                // The whole JSON text is URL-encoded as UTF-8 and posted as the raw body; every
                // Java platform supports UTF-8, so the catch is not expected to run.
                String encode = URLEncoder.encode(json.toString(), "utf-8");
                postRawBody(ApiConstants.API_BASE_URL + ApiConstants.ADD_DISCUSS_PATH, encode, true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The create time is the device's local time at submit, in yyyy-MM-dd HH:mm:ss form,
            // because the reply is not read for a server time.
            String temptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            // resultIntent is built only after the network check has passed and the request is
            // queued; replycount starts at "0" because the post is new.
            resultIntent = new Intent();
            resultIntent.putExtra("profileimageurl",ApiConstants.CURRENT_USER.profileimageurl);
            resultIntent.putExtra("content",dsbean.content);
            resultIntent.putExtra("title",dsbean.title);
            resultIntent.putExtra("screenname",ApiConstants.CURRENT_USER.screenname);
            resultIntent.putExtra("replycount","0");
            resultIntent.putExtra("userid",ApiConstants.CURRENT_USER.uid);
            resultIntent.putExtra("createtime",temptime);
            System.out.println(temptime);
        }else{
            // When offline, no request is sent and requestType and resultIntent are left
            // unchanged.
            showTopToast(getString(R.string.detail_net_error));
        }
    }
}
