/*
 * Runs the compose screen for replying to a blog post, which closes when touched outside. The user
 * can type up to 140 characters, insert text faces from a grid, and add @-mentions picked in
 * BlogAtListActivity. Intent extras fill the post ids and an optional tag reply. On send, the
 * content is scanned for #topic# spans and stored mentions, and their offsets are packed with the
 * post ids into a JSON body sent with the user token. The request is answered in onRequestResult
 * with request id -1, where code 200 posts two EventBus events and closes the screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blog回复界面
 */
public class BlogReplyActivity extends BaseActivity implements View.OnClickListener {

    private KeyboardListenRelativeLayout rootLayout;//整个界面布局
    private GridView faceGrid;//表情gridview
    private ImageView faceButton,atButton;
    private TextView topicShowView,textCountView;//发送按钮、字数提示
    private EditText contentEdit;//输入内容
    private DisplayImageOptions imageOptions;

    /**
     * These hold the intent extras and the final reply text; replyContent is overwritten on each
     * send and may gain the tag prefix before it is posted.
     */
    private String blogId,type,typeTagId,typeTagName,blogUserId,replyContent,tagId;
    /**
     * True only when typetagid and typetagname are both non-empty and type is "1". It switches on
     * the "Reply@name:" hint, the content prefix, the extra mention entry and the tag fields in
     * the request body.
     */
    boolean isTagReply;
    private View emptyView;//负责点击事件

    /**
     * Items shown by EmojiAdapter in the face grid; the grid's click position indexes this array
     * directly, so order and grid items must stay aligned.
     */
    private String[] faces = {
            " ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）",
            " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ",
            "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)",
            "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)",
            "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)",
            "(￣ω￣)","(〃ω〃)","(≧ω≦)","( ＞ω＜)","(′ω`)","(/ω＼)","(/ω＼)",
            "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)",
            "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）",
            "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)",
            "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )","(　；′⌒`)"};

    String text;
    /**
     * Set by the text watcher to the current content length and used for the counter and the
     * cursor after truncation.
     */
    int textLength;

    /**
     * topic内容列表
     */
    private List<SearchTopicBean> searchTopics = new ArrayList<SearchTopicBean>();

    private final int defaultCount = 3;

    private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();

    /**
     * One entry per distinct user id picked from the mention list, holding the screen name with
     * its leading '@'; parseAtItems searches the reply text for each of these names.
     */
    private List<SearchAtBean> searchAts = new ArrayList<SearchAtBean>();

    private List<AtItemBean> atItems = new ArrayList<AtItemBean>();
    /**
     * 图片列表
     */
    private List<DiscussPicBean> pics = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_blog_reply);
        // initViews must run before readExtras, because readExtras sets the hint on contentEdit,
        // which initViews assigns.
        setFinishOnTouchOutside(true);
        initViews();
        imageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1, false, false);
        readExtras();
    }

    private void readExtras(){
        faceButton =  (ImageView) findViewById(R.id.blog_face_btn);
        atButton = (ImageView) findViewById(R.id.blog_at_btn);
        atButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);

        blogId = getIntent().getStringExtra("blogid");
        type = getIntent().getStringExtra("type");
        typeTagId = getIntent().getStringExtra("typetagid");
        typeTagName  = getIntent().getStringExtra("typetagname");
        // A missing bloguserid becomes "" so the request body still carries the key;
        // JSONObject.put with a null value would drop it.
        blogUserId  = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");

        // The ternary has the lowest precedence, so this is (both tag fields non-empty) &&
        // type.equals("1"), and type is only read when both tag fields are present.
        isTagReply = !(TextUtils.isEmpty(typeTagId) || TextUtils.isEmpty(typeTagName)) && type.equals("1") ? true : false;
        tagId = getIntent().getStringExtra("tagid");

        if (isTagReply){
            // Only a hint; the same "Reply@name:" prefix is added to the real content at send time
            // in onClick.
            contentEdit.setHint("Reply@" + typeTagName + ":");
        }
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        contentEdit.addTextChangedListener(textWatcher);

        topicShowView = (TextView) findViewById(R.id.topic_show_tv);
        topicShowView.setOnClickListener(this);
        textCountView = (TextView) findViewById(R.id.text_count);

        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        faceGrid = (GridView) findViewById(R.id.gridView);
        faceGrid.setAdapter(new EmojiAdapter(faces));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Faces are inserted only while the editor has focus. The new text from
                // CommonUtils.insertText replaces the whole content, so the text watcher runs
                // again and trims anything past 140.
                if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    Editable editable = contentEdit.getText();
                    String content = editable.toString();
                    String result = CommonUtils.insertText(content, faces[position], index);
                    contentEdit.setText(result);
                    // When the result is longer than 140, the watcher has already cut the text and
                    // placed the cursor, so this skips setSelection to avoid an index past the
                    // end.
                    if (result.length() <= 140) {
                        contentEdit.setSelection(result.length());
                    }
                }
            }
        });

        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {


            @Override
            public void onKeyboardStateChanged(int state) {
                // Only the hidden-keyboard state is handled: it collapses the face grid, so the
                // grid never stays open without the keyboard. Other states are ignored.
                switch (state) {
                    case -3://键盘隐藏
                        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
                            faceGrid.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the editor rather than s, so the check sees the full current content.
            String text = contentEdit.getText().toString();
            try {

                textLength = text.length();
                if (text.length() > 140) {
                    ToastUtil.showShort(BlogReplyActivity.this, getString(R.string.discuss_140));
                    // setText re-enters onTextChanged with exactly 140 characters, which sets
                    // textLength to 140. For example, after typing the 141st character, the nested
                    // call stores 140, and the outer setSelection(textLength) then uses 140, which
                    // is in range. The counter ends at "140/140". Any exception from this is
                    // swallowed by the catch.
                    contentEdit.setText(text.substring(0, 140));
                    contentEdit.setSelection(textLength);
                }

                textCountView.setText(textLength + "/" + "140");
            } catch (Exception e) {

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void afterTextChanged(Editable s) {


        }

    };


    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);

        // Cancelled or empty results are ignored.
        if (arg1 == RESULT_OK && data != null) {
            // Request code 3 matches the one used when the mention list is opened from the @
            // button.
            switch (arg0) {

                case 3:
                {
                    String id = data.getStringExtra("id");
                    String at_screenName = data.getStringExtra("screenname");
                    at_screenName = "@" + at_screenName;
                    String at_userId = id;
                    boolean isHaveAtInfo = false;
                    // Checks the chosen id against the stored mentions, so a user picked twice is
                    // stored once. The mention text is still inserted each time.
                    for (int i = 0; i < searchAts.size(); i++) {
                        if (at_userId.equals(searchAts.get(i).id)) {
                            isHaveAtInfo = true;
                        }
                    }
                    if (!isHaveAtInfo) {
                        SearchAtBean bean = new SearchAtBean(at_userId,at_screenName);
                        searchAts.add(bean);
                    }
                    if (contentEdit != null && contentEdit.hasFocus()) {

                        String content = null;
                        int index = contentEdit.getSelectionStart();
                        content = contentEdit.getText().toString();

                        content = CommonUtils.insertText(content, at_screenName, index);
                        contentEdit.setText(content);
                        // Puts the cursor right after the inserted mention; for example, index 10
                        // and "@Ann" give selection 14. It is skipped when that would pass 140,
                        // since the watcher may have trimmed the text.
                        if (index + at_screenName.length() <= 140) {
                            contentEdit.setSelection(index + at_screenName.length());
                        }
                    }

                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentEdit != null) {
            // Runs on every resume, including the return from the mention list, so the keyboard
            // reopens.
            KeyboardUtils.showKeyboard(contentEdit, this);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.topic_show_tv://发送回复
                // With no logged-in user id, the login screen opens and nothing is sent.
                if (ApiConstants.CURRENT_USER.uid == null) {
                    startActivity(new Intent(this,LoginActivity.class));
                    Toast.makeText(this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                } else {
                    if(CommonUtils.isNetworkConnected(BlogReplyActivity.this)){
                        replyContent = contentEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(replyContent)) {
                            ToastUtil.showLong(this, getString(R.string.reply_null));
                        } else if (replyContent.length() > 500) {
                            ToastUtil.showLong(this,getString(R.string.content_not_over_500));
                        } else {
                            // The loading dialog is dismissed in onRequestResult.
                            showLoadingDialog();
                            if (isTagReply){
                                // The prefix is added before parsing, so the topic and mention
                                // offsets count from the start of the string actually sent.
                                replyContent = "Reply" + "@" + typeTagName + ":" + replyContent;
                            }
                            topicItems = parseTopics(replyContent);
                            atItems = parseAtItems(replyContent);
                            if (isTagReply){
                                // Marks the tag name as a mention: it begins at index 5, the '@'
                                // after "Reply", with the name's length plus one. For example,
                                // typeTagName "Kai" gives "Reply@Kai:hi", begin 5 and length 4,
                                // covering "@Kai".
                                AtItemBean atItemBean = new AtItemBean(typeTagId,String.valueOf("Reply".length()),String.valueOf(typeTagName.length()+1));
                                atItems.add(atItemBean);
                            }
                            sendReply(replyContent);
                        }
                    }else{
                        ToastUtil.showShort(this,getString(R.string.net_not_connect));
                    }
                }

                break;
            case R.id.blog_face_btn://插入表情
                // The keyboard is hidden before the grid is shown so the two don't stack.
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if (faceGrid != null && faceGrid.getVisibility() == View.GONE) {
                    faceGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.blog_at_btn:
                Intent mIntent = new Intent(this, BlogAtListActivity.class);
                startActivityForResult(mIntent, 3);
                break;
            // A tap on the blank area closes the keyboard and the screen; it then falls through to
            // default, which only breaks.
            case R.id.empty_view:
                KeyboardUtils.closeKeyboard(this);
                finish();
            default:
                break;
        }
    }

    /**
     * 网络请求
     */
    private void sendReply(String content) {
        // Sends nothing when offline. This check repeats the one in onClick, so the loading dialog
        // shown there is only dismissed by a result.
        if (CommonUtils.isNetworkConnected(this)) {
            // Clears the inherited extraParams so values from an earlier request are not carried
            // into this one.
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("blogid", blogId);
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                jsonObject.put("type", type);
                jsonObject.put("bloguserid", blogUserId);

                jsonObject.put("content", content);
                JSONArray picArray = new JSONArray();
                if (pics != null && pics.size() > 0) {
                    for (int i = 0; i < pics.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("bigpictureurl", pics.get(i).bigpicture);
                        object.put("smallpictureurl", pics.get(i).smallpicture);
                        object.put("width", pics.get(i).width);
                        object.put("height", pics.get(i).height);
                        object.put("size", pics.get(i).size);
                        object.put("pictype", pics.get(i).pictype);
                        picArray.put(object);
                    }
                    jsonObject.put("listblogpic", picArray);
                }
                JSONArray atArray = new JSONArray();
                // atlist is added only when there is at least one mention, including the tag
                // mention for tag replies.
                if (atItems != null && atItems.size() > 0) {
                    for (int i = 0; i < atItems.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("userid", atItems.get(i).userid);
                        object.put("beginindex", atItems.get(i).beginindex);
                        object.put("length", atItems.get(i).length);
                        atArray.put(object);
                    }
                    jsonObject.put("atlist", atArray);
                }
                JSONArray topicArray = new JSONArray();
                if (topicItems != null && topicItems.size() > 0) {
                    for (int i = 0; i < topicItems.size(); i++) {
                        // Topics with no matched id are left out, and topiclist is added only if
                        // at least one topic remains. A non-numeric topicid makes parseInt throw
                        // into the catch below, and the partly built body is still sent.
                        if (TextUtils.isEmpty(topicItems.get(i).topicid)) {
                            continue;
                        }
                        JSONObject object = new JSONObject();
                        object.put("topiccontent", topicItems.get(i).topiccontent);
                        object.put("topicid", Integer.parseInt(topicItems.get(i).topicid));
                        object.put("beginindex", topicItems.get(i).beginindex);
                        object.put("length", topicItems.get(i).length);
                        topicArray.put(object);
                    }
                    if (topicArray.length() > 0) {
                        jsonObject.put("topiclist", topicArray);
                    }
                }

                if (isTagReply){
                    jsonObject.put("typetagid", typeTagId);
                    jsonObject.put("typetagname", typeTagName);
                    // tagid is added only when the extra was supplied; typetagid and typetagname
                    // always go with a tag reply.
                    if (tagId != null){
                        jsonObject.put("tagid", tagId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Request id -1 is the case that onRequestResult handles.
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_REPLY_ADD_PATH, jsonObject.toString(), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestResult(String result, int id) {
        super.onRequestResult(result, id);
        // The dialog is dismissed for every result, including a null result, which otherwise does
        // nothing.
        dismissLoadingDialog();
        switch (id) {
            case -1:
                if (result != null) {
                    try {
                        String code = JsonUtils2.getJsonValue(result,"code");

                        // On success, the blog id with the value 4 is posted as both an
                        // EventMessage and a BlogEvent, then the keyboard closes and the screen
                        // finishes. Failures keep the screen open: 400 shows the server's code_msg
                        // when present, 900 asks for new content, and anything else shows a
                        // generic message.
                        if ("200".equals(code)) {
                            ToastUtil.showLong(this,getString(R.string.reply_success1));
                            EventBus.getDefault().post(new EventMessage(blogId, 4, ""));
                            EventBus.getDefault().post(new com.android.comicsisland.entitys.BlogEvent(blogId, 4, ""));
                            KeyboardUtils.closeKeyboard(this);
                            finish();
                        }else if("400".equals(code)){
                            String codeMsg = JsonUtils2.getJsonValue(result,"code_msg");
                            if(!TextUtils.isEmpty(codeMsg)){
                                ToastUtil.showLong(this,codeMsg);
                            }else {
                                ToastUtil.showLong(this, "reply failed");
                            }
                        } else if("900".equals(code)){
                            ToastUtil.showLong(this, "improper content, please modify it and post again");
                        } else{
                            ToastUtil.showLong(this, "reply failed");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 检查是否含有topic
     */
    private ArrayList<TopicItemBean> parseTopics(String textString) {
        ArrayList<TopicItemBean> topicDatas = new ArrayList<TopicItemBean>();
        // The non-greedy pattern pairs each '#' with the next one. For example, "a #x# b #y#"
        // gives "#x#" at 2 and "#y#" at 8, each with length 3, and both '#' count toward the
        // length.
        String reg = "#(.*?)#";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(textString);
        while (matcher.find()) {
            String text = matcher.group();
            // The begin index is the first occurrence of the matched text in the whole string.
            int selectionStart = textString.indexOf(text);
            int length = text.length();
            TopicItemBean item = new TopicItemBean();
            item.beginindex = "" + selectionStart;
            item.length = "" + length;
            item.topiccontent = text;
            item.topicid = "";
            topicDatas.add(item);
        }
        // Topic ids are filled by exact equality against the full matched text, including its '#'
        // marks. Unmatched topics keep "" and are skipped by sendReply.
        for (int i = 0; i < searchTopics.size(); i++) {
            for (int j = 0; j < topicDatas.size(); j++) {
                if (topicDatas.get(j).topiccontent.equals(searchTopics.get(i).content)) {
                    topicDatas.get(j).topicid = searchTopics.get(i).id;
                }
            }
        }
        return topicDatas;
    }

    /**
     * @人存在
     */
    private ArrayList<AtItemBean> parseAtItems(String blogConten) {
        ArrayList<AtItemBean> atDatas = new ArrayList<AtItemBean>();
        // Items are grouped by stored mention, not by position in the text. For each name, every
        // occurrence is recorded, moving past each match. For example, "@Ann hi @Ann" gives begins
        // 0 and 8, each with length 4.
        for (int i = 0; i < searchAts.size(); i++) {
            int selectionStart = 0;
            while (true) {
                if (blogConten.indexOf(searchAts.get(i).screenname, selectionStart) != -1) {
                    AtItemBean atItemBean = buildAtItem(blogConten, selectionStart ,searchAts.get(i).screenname , i);
                    atDatas.add(atItemBean);
                    // Skips to just after the current match so the next search finds the next
                    // occurrence and the loop ends.
                    selectionStart = blogConten.indexOf(searchAts.get(i).screenname, selectionStart);
                    selectionStart += searchAts.get(i).screenname.length();
                } else {
                    break;
                }
            }
        }
        return atDatas;
    }

    private AtItemBean buildAtItem(String blogConten, int selectionStart,String screenName,int index) {
        AtItemBean atItemBean = null;
        // This repeats the caller's search from the same start, so it finds the same position;
        // null is returned only when there is no match, which the caller has already ruled out.
        int atStart = blogConten.indexOf(screenName, selectionStart);
        if (atStart != -1) {
            atItemBean = new AtItemBean();
            atItemBean.userid = searchAts.get(index).id;
            atItemBean.beginindex = String.valueOf(atStart);
            atItemBean.length = String.valueOf(searchAts.get(index).screenname.length());
        }
        return atItemBean;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the face grid is open, any key, including back, only closes the grid and is
        // consumed; otherwise the key goes to the default handling.
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
