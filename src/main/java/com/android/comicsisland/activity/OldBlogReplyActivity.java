/*
 * Collects a reply to a blog post in a window sized to its content, with an optional kaomoji
 * panel, and posts it to the blog reply endpoint for the signed-in user. Extras read in onCreate
 * (blog id, reply type, and an optional tag id and name) decide whether the reply goes out as
 * plain text or prefixed with a mention of the tagged user. The send button calls sendReply, which
 * issues a request with code -1, and onResponse routes that code to handleReplyResult. On success,
 * handleReplyResult returns the composed text to the caller and closes. A key press while the
 * panel is open only hides the panel.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版 Reply activity
 */
public class OldBlogReplyActivity extends BaseActivity implements View.OnClickListener{
    private EditText inputEdit;
    private GridView emojiGrid;
    private KeyboardListenRelativeLayout rootLayout;
    private ImageView sendButton;
    private String blogId;
    private String replyType;
    private String typeTagId;
    private String typeTagName;
    private String blogUserId;


    //for emoji.
    private String[] emojis = new String[]{" ,,\u053e\u2038\u053e,,  ", "\u256c\u2594\u76bf\u2594) ", "\u03a3( \u00b0 \u25b3 \u00b0|||)",
            "\uff08\uffe3\u5de5\uffe3lll\uff09", " ( \uff3f \uff3f)\u30ce\uff5c", "\u02cb\u25bd\u02ca\u3000",
            " _(:3 \u300d\u2220)_  ", "\uff08\u00b4\u2200\uff40*) ", "(*\u2032\u25bd`)",
            "\u256e\uff08\u256f\uff3f\u2570\uff09\u256d", "(o>\u25bd<)", "(>\u25c7< )", "(>\u25bd<)", "(;>\u25b3<)",
            "( >\u0437<)", "(o>\u30a7<)", "(\uff1e\u0434\uff1c)", "(>\u76bf<)", "(/_\uff1c\u3002)", "(\u30ce_<)",
            "(\uff1e\u3002\u2606)", "(-\u03c9- )", "(*\u03c9* )", "( ^\u03c9^)", "(;\u03c9;)", "(\u3002\u03c9\u3002)",
            "(\uffe3\u03c9\uffe3)", "(\u3003\u03c9\u3003)", "(\u2267\u03c9\u2266)", "( \uff1e\u03c9\uff1c)",
            "(\u2032\u03c9`)", "(/\u03c9\uff3c)", "(/\u03c9\uff3c)", "(/\u03c9\uff3c)", "(\u03a6\u03c9\u03a6)",
            "(\uff35\u25b3\uff35\u25cf)", "(\uff35\u0414\uff35\u25ce)", "(\u2032\u25bd`\u3003)",
            "(\u3000\u2032\uff4f`)", "(\u2032\u03b5` )", "(\u2032\u30fc`)", "( \u2032\u03b8`)", "(*\u2032\u30ce0`)",
            "( \u2032\u30ed` )", "(\u2032\uff5e`\uff1b\uff09", "(\u2032\ufe3f`)", " (\uff40\uff65\u0434\uff65\u00b4) ",
            "(\u2032\uff4d`\uff09", "(\u20320\u30ce`*)", "\uff08\u00b4\u2200\uff40*) ", "(\u25cf\u2032\u03c9`\u25cf) ",
            " (\u2032\u3078`\u3001 )", "(\u3000\uff1b\u2032\u2312`)"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // Sizes the window to full width and only as tall as its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        blogId = getIntent().getStringExtra("blogid");
        replyType = getIntent().getStringExtra("type");
        typeTagId = getIntent().getStringExtra("typetagid");
        typeTagName = getIntent().getStringExtra("typetagname");
        // A missing blog user id becomes an empty string, so the request body always carries a
        // bloguserid value.
        blogUserId =  getIntent().getStringExtra("bloguserid")==null?"":getIntent().getStringExtra("bloguserid");
        LogUtils2.log("typetagname",typeTagName);
        initViews();
    }

    private void sendReply(String blogId, String type, String text) {
        // Without a network the method returns with no message to the user.
        if (CommonUtils.isNetworkAvailable(OldBlogReplyActivity.this)) {
            // extraParams comes from the base class and is emptied before each reply request is
            // built.
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("blogid", blogId);
                jsonObject.put("userid", ApiUrls.CURRENT_USER.uid);
                jsonObject.put("type", type);
                jsonObject.put("bloguserid", blogUserId);
                // The mention form is used only when tag id and tag name are both present and type
                // is "1"; any other case sends the text unchanged. For tag name abc and text hi,
                // the content becomes Reply@abc:hi.
                if (!TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && type.equals("1")) {
                    jsonObject.put("typetagid", typeTagId);
                    jsonObject.put("typetagname", typeTagName);
                    jsonObject.put("content","Reply@"  + typeTagName + ":" + text);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("userid", typeTagId);
                    // The mention record uses the index of the at-sign in the content as begin index
                    // and a length of the name length plus one. For a name "abc", length is "4". The
                    // result intent in handleReplyResult uses the same values.
                    jsonObject1.put("beginindex", String.valueOf("Reply".length()));
                    jsonObject1.put("length", String.valueOf(typeTagName.length() + 1));
                    jsonArray.put(jsonObject1);
                    jsonObject.put("atlist", jsonArray);
                } else {
                    jsonObject.put("content", text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The -1 code comes back in onResponse and selects handleReplyResult.
                requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.BLOG_REPLY_ADD_PATH, jsonObject.toString(), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResponse(String result, int td) {
        super.onResponse(result, td);
        switch (td) {
            case -1:
                handleReplyResult(result);
                break;
        }
    }

    /**
     * Acts only when result is non-null and its code is 200. In any other case the window stays
     * open, so the user can edit and resend. Any exception while reading the result is printed and
     * ignored.
     */
    private void handleReplyResult(String result) {
        LogUtils2.log("replylog","Reply结果==============="+result);
        try {
            if (result != null) {
                if ((JsonUtils2.getString(result, "code")).equals("200")) {
                    ToastUtil.showLong(OldBlogReplyActivity.this, getString(R.string.reply_success1));
                    // The text is read again from the input field and trimmed, rather than taken
                    // from the request that was sent.
                    String content = inputEdit.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("isDiscuss",true);
                    // Only the tag name is checked here, so the mention form is returned whenever
                    // a name was passed in. The content is the reply string, an at-sign, the name,
                    // a colon and the text. The single AtBean gets the name length plus one ("4"
                    // for abc), the length of the reply string and the tag id.
                    if (!TextUtils.isEmpty(typeTagName)){
                        ArrayList<AtBean> ats = new ArrayList<AtBean>();
                        ats.add(new AtBean(String.valueOf(typeTagName.length()+1),String.valueOf(getResources().getString(R.string.reply).length()),typeTagId));
                        StringBuilder builder = new StringBuilder();
                        builder.append(getResources().getString(R.string.reply)).append("@").append(typeTagName).append(":").append(content);
                        intent.putExtra("content", builder.toString());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ats", ats);
                        intent.putExtras(bundle);
                    }else {
                        intent.putExtra("content", content);
                    }
                    // The caller receives RESULT_OK together with isDiscuss and content.
                    OldBlogReplyActivity.this.setResult(RESULT_OK, intent);
                    OldBlogReplyActivity.this.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading indicator and leaves the typed text in place.
     */
    protected void onReplyFailed(Throwable error, String content, int td) {
        dismissLoading();
    }

    //点击屏幕其他区域时，关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the touch as consumed once the activity is closing.
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initViews() {
        inputEdit = (EditText) findViewById(R.id.input);
        if (!CommonUtils.isEmpty(typeTagName)){
            // The hint has no at-sign: for tag name abc it reads Replyabc:.
            inputEdit.setHint("Reply"+typeTagName+":");
        }
        sendButton = (ImageView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        emojiGrid = (GridView) findViewById(R.id.gridView);
        emojiGrid.setAdapter(new EmojiAdapter(emojis));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Emoji clicks are ignored unless the input has focus.
                if (inputEdit != null && inputEdit.hasFocus()) {
                    // 尝试添加表情
                    int index = inputEdit.getSelectionStart();
                    // The text built by insertText from the current text, the chosen string and
                    // the cursor start index replaces the field. The cursor then moves to the end
                    // of the whole text, not just after the inserted string.
                    String result = CommonUtils.insertText(inputEdit.getText().toString(), emojis[position], index);
                    inputEdit.setText(result);
                    inputEdit.setSelection(result.length());
                }
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -3:
                        // 状态为 -3 时隐藏表情面板
                        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
                            emojiGrid.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Any key, not only back, first hides an open panel and is consumed; the key reaches the
        // default handling only when the panel is hidden.
        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
            emojiGrid.setVisibility(View.GONE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.face:
                KeyboardUtils.hideSoftInput(inputEdit,this);
                if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send:
                String content = inputEdit.getText().toString().trim();
                // Login is checked before content, so a signed-out user is sent to LoginActivity
                // even with text typed.
                if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                    this.startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isEmpty(content)) {
                    sendReply(blogId, replyType, content);
                } else {
                    ToastUtil.showShort(OldBlogReplyActivity.this, getString(R.string.reply_null));
                }
                break;
        }

    }
}
