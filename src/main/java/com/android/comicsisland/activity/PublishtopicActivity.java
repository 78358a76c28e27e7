/*
 * Screen for posting a discussion about one comic book together with a star rating. It is opened
 * with the book id in the "bigbookid" extra and an optional "from" value. On start it deletes
 * DISCUSS_STAR rows that were not created today. If the current user has a row for this book, it
 * loads that score and locks the rating bar. Submitting checks the rating, title and content,
 * posts a URL-encoded JSON body, and fills resultIntent and listBean with the post's details. On a
 * successful reply with a new id, onResponse stores the rating if rating was still open and raises
 * the user's discussion count. It then returns listBean with code 111 when from is 1, and code 21
 * otherwise.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussStarBean;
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
 * 新建讨论(从漫画详情)
 *
 */

public class PublishtopicActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The book the discussion is about, read from the launching intent; when the extra is missing
     * or empty, no stored rating is looked up.
     */
    private String bigBookId;
    private int requestType;
    /**
     * A value of 1 means the caller gets listBean and result code 111; any other value gives code
     * 21.
     */
    private int fromSource = 0;
    /**
     * Counts rating-change callbacks, so the first change, raised when initViews restores a saved
     * score, does not show the "already rated" toast.
     */
    private int starClickCount = 0;

    private Button publishButton = null;
    private Button cancelButton = null;
    private EditText titleEdit = null;
    private EditText contentEdit = null;
    private RatingBar ratingBar = null;

    /**
     * The score last accepted from the bar, or the score restored from today's DISCUSS_STAR row;
     * while rating is locked, the listener resets the bar to this value.
     */
    private float gradeScore = 0;// 用户评的分数
    /**
     * Becomes false when a rating for this book is found for today or when a post succeeds; while
     * false, the bar cannot keep a new value and a zero rating does not block submit.
     */
    public boolean canRate = true;// 用户是否可以评分

    private Intent resultIntent = null;

    /**
     * Built in submitDiscuss; onResponse adds the server id and subject name before returning it.
     */
    private DiscussBookListBean listBean;
    public DatabaseOperator db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publishtopic);
        db = DatabaseOperator.getInstance(this);
        db.open();

        // Old rows are deleted before the lookup below, so only a rating made today can lock the
        // bar.
        deleteOldStars();
        Intent intent = getIntent();
        bigBookId = intent.getStringExtra("bigbookid");
        fromSource = intent.getIntExtra("from", 0);

        restoreTodayRating(bigBookId);
        initViews();
    }

    /**
     * 清除不是今天的评分记录
     */
    private void deleteOldStars() {
        // Both sides are compared as calendar dates in the device's local time zone, so a row from
        // yesterday is deleted and a row from today is kept.
        db.execSQL("DELETE FROM DISCUSS_STAR WHERE date(CREATETIME) <> date('now','localtime');");
    }

    public void restoreTodayRating(String bigbookid) {
        if (!CommonUtils.isEmpty(bigbookid)) {
            // Looks up the row by book and user with bound parameters; only the first matching row
            // is read.
            String sql = "select * from DISCUSS_STAR where " + "bigbookid" + " = ?" + " and " + "UID" + " = ?";
            Cursor c = db.rawQuery(sql, new String[]{bigbookid, String.valueOf(ApiConstants.CURRENT_USER.uid)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                // A stored score both sets the bar's value and blocks re-rating for the rest of
                // the day.
                gradeScore = c.getFloat(c.getColumnIndex("GRADESCORE"));
                canRate = false;
            }
            c.close();
        }
    }

    private void initViews() {
        publishButton = (Button) findViewById(R.id.btn_publishtopic);
        cancelButton = (Button) findViewById(R.id.btn_canclepub);
        titleEdit = (EditText) findViewById(R.id.editText_publishtopic_title);
        contentEdit = (EditText) findViewById(R.id.editText_publishtopic_content);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_publishtopic);
        // A step size of 1 makes the bar take whole stars only, e.g. 4.0 rather than 3.5.
        ratingBar.setStepSize(1);
        // 根据canRate决定ratingbar的可编辑性
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());
        ratingBar.setOnClickListener(this);
        // This call comes after the listener is attached, so it passes through
        // RatingChangeListener like a user change.
        ratingBar.setRating(gradeScore);
        publishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResponse(String result, int tag) {
        super.onResponse(result, tag);
        if(result == null){
            showToast("Please try again later.", 0);
        }else if("200".equals(CommonUtils.getJsonValue(result, "code"))){
            if (requestType == 1) {
                String info= CommonUtils.getJsonValue(result, "info");
                if(!CommonUtils.isEmpty(info)){
                    String id = CommonUtils.getJsonValue(info,"id");
                    String sujectname = CommonUtils.getJsonValue(info,"subjectName");
                    System.out.println(id);
                    if(!CommonUtils.isEmpty(id)){
                        // The rating is stored locally only if rating was still open; a score
                        // restored at start already has its row.
                        if(canRate){
                            ContentValues values = new ContentValues();
                            values.put("uid", ApiConstants.CURRENT_USER.uid);
                            values.put("bigbookid", bigBookId);
                            values.put("gradescore", gradeScore);
                            // discusstime stores epoch milliseconds. The cleanup in deleteOldStars
                            // compares CREATETIME with date(), so rows depend on CREATETIME being
                            // set as a date string.
                            values.put("discusstime", System.currentTimeMillis());
                            db.insertRow("DISCUSS_STAR", values);
                        }
                        // discusscount is a counter held as text: it is parsed, incremented and
                        // stored back, e.g. "4" becomes "5"; a non-numeric value throws
                        // NumberFormatException. The new value is then written to the current
                        // uid's USER row.
                        ApiConstants.CURRENT_USER.discusscount = Integer.parseInt(ApiConstants.CURRENT_USER.discusscount)+1+"";
                        ContentValues cv = new ContentValues();
                        cv.put("DISCUSSCOUNT", ApiConstants.CURRENT_USER.discusscount);
                        db.updateRow("USER", cv, "UID = "+ApiConstants.CURRENT_USER.uid, null);
                        showTopToast(getString(R.string.discuss_success));
                        contentEdit.setText("");
                        canRate = false;
                        //设置回传数据
                        resultIntent.putExtra("id",id);
                        // listBean and resultIntent are built in submitDiscuss, so this branch
                        // relies on that call having run before the reply arrives.
                        listBean.id = id;
                        listBean.sujectname = sujectname;
                        // When from is 1, the caller gets the whole item under "listBean" with
                        // code 111; otherwise it gets code 21 with only the flat extras.
                        if(fromSource == 1){
                            resultIntent.putExtra("listBean",listBean);
                            setResult(111, resultIntent);
                        }else{
                            setResult(21, resultIntent);
                        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_canclepub:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_publishtopic:
                //提交之前得评分检查一下
                boolean raBoolean;
                // A zero rating blocks submit only while rating is open; when rating is locked,
                // the restored score is used as it is.
                if (canRate && ratingBar.getRating() == 0) {
                    raBoolean = false;
                    showTopToast(getString(R.string.discuss_star_no));
                } else {
                    raBoolean = true;
                }
                if (raBoolean) {
                    String titleStr = titleEdit.getText().toString().trim();
                    String contentStr = contentEdit.getText().toString().trim();

                    // The checks run in order and stop at the first failure: empty title, empty
                    // content, title under 3, content under 10, content over 500, title over 30.
                    // E.g. a 2-character title with 5-character content reports the title error.
                    if (CommonUtils.isEmpty(titleStr)) {
                        showTopToast(getString(R.string.discuss_title_no));
                    } else if(CommonUtils.isEmpty(contentStr)) {
                        showTopToast(getString(R.string.discuss_content_no));
                    } else if(titleStr.length()<3){
                        showTopToast(getString(R.string.discuss_title_limit1));
                    }else if(contentStr.length()<10){
                        showTopToast(getString(R.string.duscuss_content_10));
                    }else if(contentStr.length()>500){
                        showTopToast(getString(R.string.duscuss_content_500));
                    }else if(titleStr.length()>30){
                        showTopToast(getString(R.string.discuss_title_limit2));
                    }else if(contentStr.length()>500){
                        showTopToast(getString(R.string.duscuss_content_500));
                    }else{
                        DiscussStarBean dsbean = new DiscussStarBean();
                        dsbean.uid = ApiConstants.CURRENT_USER.uid;
                        dsbean.bigbookid = bigBookId;
                        // The score sent is read straight from the bar, so it is a whole number of
                        // stars such as 4.0.
                        dsbean.gradescore = ratingBar.getRating();
                        dsbean.title = titleStr;
                        dsbean.content = contentStr;
                        submitDiscuss(dsbean);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 提交讨论和评分
    @SuppressLint("SimpleDateFormat")
    private void submitDiscuss(DiscussStarBean dsbean) {//封住讨论内容的类
        if (CommonUtils.isNetworkAvailable(this)) {
            // Cleared so that parameters from an earlier request on this activity are not sent
            // with this one.
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", dsbean.uid);
                json.put("type", "0");
                json.put("bigbookid", dsbean.bigbookid);
                // gradescore is a float, so it goes into the JSON as a number, while the general
                // post screen sends the text "0".
                json.put("gradescore", dsbean.gradescore);
                json.put("title", dsbean.title);
                json.put("content", dsbean.content);
                json.put("communityid", "2");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestType = 1;
            try {
                // The JSON text is URL-encoded as UTF-8 and posted as the raw body; every Java
                // platform supports UTF-8, so the catch is not expected to run.
                String encode = URLEncoder.encode(json.toString(), "utf-8");
                postRawBody(ApiConstants.API_BASE_URL + ApiConstants.ADD_DISCUSS_PATH, encode, true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The device's local time in yyyy-MM-dd HH:mm:ss form, used as createtime in both
            // resultIntent and listBean.
            String temptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            resultIntent = new Intent();
            resultIntent.putExtra("profileimageurl",ApiConstants.CURRENT_USER.profileimageurl);
            resultIntent.putExtra("content",dsbean.content);
            resultIntent.putExtra("title",dsbean.title);
            resultIntent.putExtra("screenname",ApiConstants.CURRENT_USER.screenname);
            resultIntent.putExtra("replycount","0");
            // The score is passed as text, e.g. 4.0f becomes "4.0".
            resultIntent.putExtra("gradescore",dsbean.gradescore+"");
            resultIntent.putExtra("userid",ApiConstants.CURRENT_USER.uid);
            resultIntent.putExtra("createtime",temptime);
            // listBean holds the same values as the extras, in the form that is returned to the
            // caller when from is 1.
            listBean = new DiscussBookListBean();
            listBean.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl;
            listBean.content = dsbean.content;
            listBean.title = dsbean.title;
            listBean.screenname = ApiConstants.CURRENT_USER.screenname;
            listBean.replycount = "0";
            listBean.gradescore = dsbean.gradescore+"";
            listBean.userid = ApiConstants.CURRENT_USER.uid;
            listBean.createtime = temptime;
        }else{
            showTopToast(getString(R.string.detail_net_error));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the bar in step with canRate. While rating is locked, any change is undone by
     * resetting the bar to gradeScore, and the "already rated" toast appears only from the second
     * callback onward. While rating is open, each new value becomes gradeScore.
     */
    public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener{
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromTouch) {
            if (!canRate) {
                if (starClickCount > 0) {
                    showTopToast(getString(R.string.discuss_star_2));
                }
                ratingBar.setRating(gradeScore);
            } else {
                gradeScore = rating;
            }
            starClickCount++;
        }
    }
}
