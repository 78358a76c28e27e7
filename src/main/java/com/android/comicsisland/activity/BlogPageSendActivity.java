/*
 * Presents a compose screen that closes when touched outside, where the user writes a post of at
 * most 300 characters for the group whose id arrives in the "partId" extra. A TextWatcher keeps
 * the counter and the 300-character cap in step with the EditText, and a grid of text faces
 * inserts faces at the cursor. The face grid and the soft keyboard take turns: opening the grid
 * hides the keyboard, and a keyboard state change or a key press hides the grid again. On send,
 * the post is checked, packed into a BlogListBean and handed to a service in this package, after
 * which the screen closes.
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
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlogPageSendActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Holds the latest length seen by the watcher; the counter text and the cursor position after
     * truncation both read it.
     */
    int textLength;
    String pageTitle;

    private KeyboardListenRelativeLayout rootLayout;
    private EditText contentEdit;
    private TextView sendButton;
    private TextView countText;
    private View emptyView;
    private GridView faceGrid;

    private ImageView faceButton;
    private DisplayImageOptions displayOptions;// 头像显示格式
    private String partId;//小组id

    private final int columnCount = 3;

    /**
     * Each grid cell shows the entry at its position, and a tap inserts that same entry, so order
     * matters; some faces appear more than once and show up as repeated cells.
     */
    private String[] faceTexts = {" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）",
            " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ",
            "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)",
            "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)",
            "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)",
            "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)",
            "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(Ｕ"
            + "Д" + "Ｕ◎)",
            "(′▽`〃)", "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)",
            "( ′ロ` )", "(′～`；）", "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)",
            "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)" };
    /**
     * Only onTextChanged does work; the two other callbacks are empty because the interface
     * requires them.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            String content = contentEdit.getText().toString();
            try {

                textLength = content.length();
                // When the text grows past 300, for example by pasting or by a face that takes 298
                // characters to 303, it is cut back to its first 300 characters.
                if (content.length() > 300) {
                    String contentLocation = getResources().getString(
                            R.string.content_not_over_300);
                    ToastUtil.showShort(getApplicationContext(),
                            contentLocation);
                    // setText fires this watcher again with the 300-character text, which sets
                    // textLength to 300 before the next line runs, so the cursor lands at the end
                    // of the trimmed text.
                    contentEdit.setText(content.substring(0, 300));
                    contentEdit.setSelection(textLength);

                }
                // Shows the count as, for example, "120/300"; after a truncation the re-entrant
                // call has already set it to 300.
                countText.setText(textLength + "/300");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_page_discuss);

        // Tapping outside the window finishes the activity, in the same way as a tap on the empty
        // view.
        setFinishOnTouchOutside(true);
        AppUtils.hideSiblingViews(this);

        displayOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1,false,false);

        partId = getIntent().getStringExtra("partId");
        // finish() only schedules the close, so initViews still runs for a missing or empty id.
        if(TextUtils.isEmpty(partId)){
            finish();
        }
        initViews();
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        contentEdit.addTextChangedListener(textWatcher);
        sendButton = (TextView) findViewById(R.id.topic_show_tv);
        sendButton.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.text_count);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        faceButton = (ImageView) findViewById(R.id.blog_face_btn);
        faceButton.setOnClickListener(this);

         /*添加表情gridview*/
        faceGrid = (GridView) findViewById(R.id.gridView);
        faceGrid.setAdapter(new EmojiAdapter(faceTexts));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Faces are inserted only while the EditText has focus, because the selection
                // start gives the insert position.
                if (contentEdit == null || !contentEdit.hasFocus())
                    return;
                int curPosition = contentEdit.getSelectionStart();
                // 在光标位置插入表情
                String sr = CommonUtils.insertEmoticon(contentEdit.getText().toString(), faceTexts[position], curPosition);
                contentEdit.setText(sr);
                // Within the limit the cursor jumps to the end of the whole text, not to the end
                // of the inserted face; a longer result is left to the watcher, which trims it and
                // places the cursor.
                if (sr.length() <= 300)
                    contentEdit.setSelection(sr.length());
            }
        });

        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // Only state -3 is handled: a visible face grid is hidden, and every other
                    // state is ignored.
                    case -3:
                        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
                            faceGrid.setVisibility(View.GONE);
                        } else
                            break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the keyboard is opened for the EditText so typing can
        // start at once.
        if (contentEdit != null) {
            KeyboardUtils.showKeyboard(contentEdit, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap on the blank area closes the keyboard before finishing, so it does not stay
            // open over the previous screen.
            case R.id.empty_view:
                KeyboardUtils.closeKeyboard(this);
                finish();
                break;

            case R.id.topic_show_tv:
                // The checks run in this order, and the first failure shows its message and stops
                // the send: not logged in (opens login), no network, empty text, over 300
                // characters.
                if(ApiUrls.CURRENT_USER.uid == null){
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!CommonUtils.isNetworkConnected(this)){
                    ToastUtil.showShort(this,getString(R.string.net_not_connect));
                    break;
                }
                // The text is trimmed first, so a post of only spaces counts as empty.
                String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtil.showLong(this,getString(R.string.reply_null));
                    break;
                }
                if (content.length() > 300) {
                    ToastUtil.showLong(this,getString(R.string.content_not_over_300));
                    break;
                }
                try{
                    BlogListBean blog = new BlogListBean();
                    // The bean is filled on the device with id "-1", type "5", the local time as
                    // "yyyy-MM-dd HH:mm:ss", the current user's fields and the group id as
                    // typetagid.
                    blog.id = "-1";
                    blog.content = content;
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeTemp = formatter.format(new Date());
                    blog.createtime = timeTemp;
                    blog.type = "5";
                    blog.userid = ApiUrls.CURRENT_USER.uid;
                    blog.profileimageurl = ApiUrls.CURRENT_USER.profileimageurl;
                    blog.screenname = ApiUrls.CURRENT_USER.screenname;
                    blog.typetagid = partId;
                    // The intent is sent to this app's own package, and the extra type 23 tells
                    // the service what to do with the bean.
                    Intent NoticeService = new Intent("com.android.comicsisland.download.DownloadService");
                    NoticeService.setPackage(getPackageName());
                    NoticeService.putExtra("type", 23);
                    NoticeService.putExtra("BlogListBean",blog);
                    startService(NoticeService);
                    KeyboardUtils.closeKeyboard(this);
                    // The screen closes only after the service has been started; if building the
                    // request throws, the error is printed and the screen stays open with the
                    // text.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.blog_face_btn:
                // The keyboard is hidden before the grid is shown, so the two do not cover each
                // other; a second tap leaves an open grid as it is.
                KeyboardUtils.hideKeyboard(contentEdit, this);

                if (faceGrid != null && faceGrid.getVisibility() == View.GONE) {
                    faceGrid.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * While the face grid is visible, any key, the back key included, only hides the grid and is
     * consumed; otherwise the key is passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

}
