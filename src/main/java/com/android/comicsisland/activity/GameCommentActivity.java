/*
 * Lets a logged-in user post a text comment on the game whose id arrives as the "appId" extra. The
 * comment button checks login and content, builds a JSON discussion body and sends it with
 * requestWithUserToken, and the reply comes back in onRequestResult. A "200" reply posts the
 * string "4" on the default EventBus and closes the screen. The activity stays registered on that
 * bus from onCreate until onDestroy.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCommentActivity extends BaseActivity implements View.OnClickListener{
    private Button mCommentBackButton;
    private TextView mCommentButton;
    private EditText mCommentEditText;
    private Context mContext;
    /**
     * Read once in initViews; it may be null or empty, and goes into the request unchanged as
     * communityvalue.
     */
    private String appId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_comment);
        EventBus.getDefault().register(this);
        initViews();
    }
    private void initViews() {
        mContext = this;
        mCommentBackButton = (Button) findViewById(R.id.back_game_comment_bt);
        mCommentButton = (TextView) findViewById(R.id.comment_game_comment);
        mCommentEditText = (EditText) findViewById(R.id.comment_game_edit);
        mCommentBackButton.setOnClickListener(this);
        mCommentButton.setOnClickListener(this);

        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        if ("".equals(appId)) {
            {}
        } else if (appId == null) {
            {}
        }

    }
    @Override
    public void onClick(View v) {
        JSONObject obj = null;
        switch (v.getId()) {
            case R.id.comment_game_comment:
                // A null uid means no user is logged in: the login screen opens, and the typed
                // comment stays in the field.
                if (ApiConstants.CURRENT_USER.uid == null) {
                    startActivity(new Intent (this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show(); ;
                    return;
                }
                // The text is trimmed first, so a comment of only spaces counts as empty.
                String content = mCommentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showLong(this, getString(R.string.content_null));
                    return;
                }

                String communityvalue = appId;
                // Every game comment sends communityid "5" and adopted "1"; if appId is null,
                // JSONObject.put removes the communityvalue key rather than sending a null.
                try {
                    obj = new JSONObject();
                    obj.put("userid", ApiConstants.CURRENT_USER.uid + "");
                    obj.put("communityid", "5");
                    obj.put("content", TextUtils.isEmpty(content) ? "" : content);
                    obj.put("title", "");
                    obj.put("adopted", "1");
                    obj.put("communityvalue", communityvalue);
                    // Request id -1 is passed along, and the reply arrives later in
                    // onRequestResult.
                    requestWithUserToken(ApiConstants.API_BASE_URL
                            + ApiConstants.ADD_DISCUSS_V2_PATH, obj.toString(), true, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning keeps the screen open until the reply comes; only the back button
                // falls through to finish.
                return;
            default:
                break;
        }
        finish();

    }
    /**
     * Gives the class the onEvent-style method that greenrobot EventBus requires before register
     * can succeed.
     */
    public void onEventMainThread(List<String> info) {
    }
    @Override
    protected void onRequestResult(String bResponse, int id) {
        super.onRequestResult(bResponse, id);
        // A null reply keeps the screen open with the text intact so the user can retry; any
        // non-null reply closes it.
        if (bResponse == null) {
            ToastUtil.showLong(this, getString(R.string.upload_fail));
        } else {
            String code = JsonUtils2.getString(bResponse, "code");
            if ("200".equals(code)){
                ToastUtil.showLong(this, getString(R.string.upload_success));
                // The posted "4" reaches the other subscribers to String events on the default
                // bus.
                EventBus.getDefault().post("4");
                finish();
            }
            else
            {
                ToastUtil.showLong(this, getString(R.string.upload_fail));
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus drops its reference to the finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
