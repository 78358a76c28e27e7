/*
 * Lets a logged-in user write, rate and send a discussion post about one comic, or edit their
 * earlier post about it. onCreate reads the book's details from the launching Intent and asks the
 * server for the user's earlier post on that book; if one comes back, showOwnDiscuss fills in the
 * text and rating and switches the page into update mode through isUpdate, score and content.
 * While writing, the emoticon grid and the topic, @ and book pickers insert text at the cursor;
 * picked topics and @ users are also remembered in topics and atS. On send, onClick validates the
 * text and rating, uses those lists to compute topic and @ character offsets, packs everything
 * into a BlogListBean and hands it to a service. The camera methods only open the system camera
 * and ask for permission; the send flow does not use them.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookInfoBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发表漫画讨论
 */
public class PostComicDiscussActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;

    private ImageView face;
    private ImageView topic;
    private ImageView book;

    private EditText contentET;

    /** 拍照、话题、@、书籍等页面的请求码 */
    private final int REQUEST_CAMERA = 1, REQUEST_TOPIC = 2, REQUEST_AT = 3, REQUEST_BOLD = 4, REQUEST_CODE = 5, REQUEST_BOOK = 6;

    private GridView gridView;


    /**
     * Emoticon strings shown by the grid's EmojiAdapter; a tapped cell's position indexes straight
     * into this array, so its order must match what the grid displays.
     */
    private String[] chs = new String[]{" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　",
            " _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭",
            "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)",
            "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)",
            "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)"
            , "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)",
            "(′▽`〃)", "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)",
            "( ′ロ` )", "(′～`；）", "(′︿`)", " (｀･д･´) ",
            "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ",
            " (′へ`、 )", "(　；′⌒`)"};

    private TextView topicCount;
    private TextView btnRight;

    private KeyboardListenRelativeLayout root;

    private RatingBar ratingBar;
    private TextView grade_tv;

    private Uri cameraImageUri; // 照片 Uri
    /**
     * A file URI for temp.jpg at the root of external storage; onCreate parses it into
     * cameraImageUri.
     */
    private static final String TEMP_IMAGE_URI
            = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    /**
     * Request code passed to PermissionUtils.requestPermissions; onRequestPermissionsResult only
     * opens the camera for results carrying this code.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;

    /** 这几个参数由上一步页面获得的 */
    private String coverUrlStr;
    private String typeIdStr;
    private String booknameStr;
    /**
     * The book id from EXTRA_BOOK_ID; it keys the earlier-post lookup, and on send it becomes both
     * the post's typetagid and the id inside its BookInfoBean.
     */
    private String high14Idstr;
    private String authorStr;
    private String superscript;
    private DisplayImageOptions options;
    /**
     * Where the screen was opened from, read from EXTRA_FROM and compared with
     * BOOK_DETAIL_ACTIVITY_NAME after a send.
     */
    private String from;
    //各种跳转页面的定义key
    public static String EXTRA_BOOK_NAME = "bookname", EXTRA_BOOK_ID = "bookid",
            EXTRA_COVER_URL = "coverurl", EXTRA_AUTHOR = "author";
    /**
     * Intent extra keys a caller uses to pass the book's cover badge and the name of the calling
     * screen.
     */
    public static String EXTRA_SUPERSCRIPT = "superscript", EXTRA_FROM = "from";
    //从书籍详情页跳转过来的标识
    public static String BOOK_DETAIL_ACTIVITY_NAME = "BookDetailActivity";

    private static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * 话题列表
     */
    private List<SearchTopicBean> topics = new ArrayList<>();

    /**
     * 上传的话题列表
     */
    private List<TopicItemBean> topicItems = new ArrayList<>();

    /**
     * @列表
     */
    private List<SearchAtBean> atS = new ArrayList<>();

    /**
     * 上传的@列表
     */
    private List<AtItemBean> atItems = new ArrayList<>();


    /**
     * Set by checkIfhave from the user's role list and sent as "1" or "0" in the post's havelink
     * field.
     */
    private boolean havelink = false;

    /**
     * Becomes true once showOwnDiscuss finds an earlier post; on send it skips adding the
     * book-name topic prefix and selects parseTopicsForUpdate.
     */
    private boolean isUpdate = false;
    /**
     * The earlier post's score as a string, on the doubled scale used on send (stars × 2);
     * sameScore compares the current rating against it.
     */
    private String score = "";
    /**
     * The earlier post's text, kept so a send that changes neither text nor rating can be refused.
     */
    private String content = "";

    /**
     * Order matters: the book extras must be read before IdeasHadContent, which needs high14Idstr,
     * and initView must run before it, because its async reply writes into btnRight, ratingBar and
     * contentET.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comic_discuss);
        booknameStr = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        high14Idstr = getIntent().getStringExtra(EXTRA_BOOK_ID);
        coverUrlStr = getIntent().getStringExtra(EXTRA_COVER_URL);
        superscript = getIntent().getStringExtra(EXTRA_SUPERSCRIPT);
        authorStr = getIntent().getStringExtra(EXTRA_AUTHOR);
        from = getIntent().getStringExtra(EXTRA_FROM);
        logoutIfInvalidUser("PostComicDiscussActivity");

        cameraImageUri = Uri.parse(TEMP_IMAGE_URI);
        initView();
        IdeasHadContent();
        checkIfhave();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * Looks up the views and wires their listeners; called once from onCreate, and every field it
     * sets is used later by onClick, the text watcher and onActivityResult.
     */
    private void initView() {

        face = (ImageView) findViewById(R.id.face);
        topic = (ImageView) findViewById(R.id.topic);
        book = (ImageView) findViewById(R.id.book);

        face.setOnClickListener(this);
        topic.setOnClickListener(this);
        book.setOnClickListener(this);

        topicCount = (TextView) findViewById(R.id.text_count);

        grade_tv = (TextView) findViewById(R.id.grade_text);

        contentET = (EditText) findViewById(R.id.topic_content_et);
        contentET.addTextChangedListener(textWatcher);

        // When screenHeight is below 1280, the edit box height is fixed at 90dp so the layout fits
        // smaller screens.
        if (screenHeight < 1280) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentET.getLayoutParams();
            params.height = DensityUtils.dip2px(this, 90.0F);
            contentET.setLayoutParams(params);
        }

        ratingBar = (RatingBar) findViewById(R.id.ratingbar);

        //RatingBar的状态改变的监听回调本质是按星星的个数的改变而改变的
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            // The label tracks whole-star ratings only; the float is turned into a string, so 3.0
            // becomes "3.0" and matches a case, while 0.0 or a half step like 3.5 becomes "3.5"
            // and falls to the default "tap to rate".
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                //根据rating的改变而改变显示的文字
                ratingBar.setRating(rating);
                switch (String.valueOf(rating)) {
                    case "1.0":
                        grade_tv.setText("");
                        break;
                    case "2.0":
                        grade_tv.setText("");
                        break;
                    case "3.0":
                        grade_tv.setText("");
                        break;
                    case "4.0":
                        grade_tv.setText("");
                        break;
                    case "5.0":
                        grade_tv.setText("");
                        break;

                    default:
                        grade_tv.setText("tap to rate");
                        break;
                }
            }
        });


        back = (ImageView) findViewById(R.id.back);

        btnRight = (TextView) findViewById(R.id.btnRight_tv);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(getString(R.string.sendview));
        back.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // Focus is requested only when a book name was passed in; the emoticon and picker
        // insertions below only act while the edit box has focus.
        if (!TextUtils.isEmpty(booknameStr)) {
            contentET.setFocusable(true);
            contentET.requestFocus();
        }
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new EmojiAdapter(chs));

        root = (KeyboardListenRelativeLayout) findViewById(R.id.root);

        // A tapped emoticon is inserted at the cursor, not appended.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //表情
                if (contentET != null && contentET.hasFocus()) {
                    // getSelectionStart gives the cursor index; with text "abc" and the cursor at
                    // 1, inserting "X" gives "aXbc".
                    int start = contentET.getSelectionStart();
                    String s = CommonUtils.insertString(contentET.getText().toString(), chs[position], start);
                    contentET.setText(s);
                    // The cursor goes to the end of the whole text, not to just after the
                    // emoticon, and only while the text is within 500; longer text is cut to 500
                    // by the text watcher when setText runs.
                    if (s.length() <= 500) {
                        contentET.setSelection(s.length());
                    }
                }
            }
        });

        // Hides the emoticon grid when the keyboard reports state -3; other states are ignored,
        // and the grid is shown again only by the face button.
        root.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -3:
                        //键盘收起时隐藏表情面板
                        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                            gridView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * 检测是否有以前想法的内容
     */
    private void IdeasHadContent() {
        // Nothing is fetched without a book id and a logged-in user, so the page stays in new-post
        // mode.
        if (high14Idstr == null || ApiUrls.CURRENT_USER.uid == null) return;
        // The request is asynchronous; a failure is ignored, so the page just stays in new-post
        // mode.
        RequestApi.requestFollowInfo(PostComicDiscussActivity.this, high14Idstr, ApiUrls.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                showOwnDiscuss(response);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }

    /**
     * 以前的内容展示
     *
     * @param response
     */
    private void showOwnDiscuss(String response) {
        try {
            // Only a reply whose "code" field is the string "200" is used; a missing field or bad
            // JSON throws, and the catch below swallows it.
            if (response != null && JsonUtils2.getString(response, "code").equals("200")) {
                String info = JsonUtils2.getString(response, "info");
                // An info value of two characters or fewer, such as "{}" or "[]", counts as having
                // no earlier post.
                if (!TextUtils.isEmpty(info) && info.length() > 2) {
                    btnRight.setText("Update");
                    // score and content are also the fields that onClick compares against, so they
                    // must be set before the user can send.
                    score = JsonUtils2.getString(info, "score");
                    content = JsonUtils2.getString(info, "content");
                    isUpdate = true;
                    // The stored score is on a doubled scale, so "7.0" becomes 3.5 stars; a score
                    // that is not a number throws here and lands in the catch.
                    ratingBar.setRating(Float.valueOf(score) / 2);
                    contentET.setText(content);
                    // The cursor is placed at the end only when the text fits, matching the
                    // 500-character limit kept by the text watcher.
                    if (content.length() <= 500) {
                        contentET.setSelection(content.length());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the first role whose userfunctiontype is "4" and sets havelink only if that role's own
     * is "1"; later roles are never checked. Any exception, such as a null roles list, leaves
     * havelink false.
     */
    private void checkIfhave() {
        try {
            int count = RoleLevelSync.roles.size();
            for (int i = 0; i < count; i++) {
                if (RoleLevelSync.roles.get(i).userfunctiontype.equals("4")) {
                    if (RoleLevelSync.roles.get(i).own.equals("1")) {
                        havelink = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 话题、@、书籍
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early on cancel or missing data, so a picker closed without a choice changes
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {

            // A topic picker result adds an entry to topics, which later lets parseTopics attach
            // an id to a matching #...# span in the text.
            case REQUEST_TOPIC:
                String id = data.getStringExtra("id");
                String content = data.getStringExtra("content");
                // An id of "-1" still inserts the text but adds no entry, so that topic is sent
                // with an empty topicid; a missing "id" extra would throw here.
                if (!id.equals("-1")) {
                    topics.add(new SearchTopicBean(id, content));
                }
                // Text is inserted only if the edit box has focus; otherwise the pick is recorded
                // but the text is left as it was.
                if (contentET != null && contentET.hasFocus()) {
                    int start = contentET.getSelectionStart();
                    String s = contentET.getText().toString();
                    s = CommonUtils.insertString(s, content, start);
                    contentET.setText(s);
                    // The cursor is set just after the inserted text only when that index is
                    // within 500; past that the watcher has already cut the text to 500.
                    if (start + content.length() <= 500) {
                        contentET.setSelection(start + content.length());
                    }
                }
                break;
            case REQUEST_AT:
                // An @ pick is stored as "@" plus the screen name, the same string parseAts later
                // searches for in the text.
                String ids = data.getStringExtra("id");
                String idScreenName = "@" + data.getStringExtra("screenname");
                // Entries are deduplicated by id, so picking the same user twice inserts the name
                // twice but keeps one entry; parseAts still finds both occurrences.
                boolean existed = false;
                for (int i = 0; i < atS.size(); i++) {
                    if (ids.equals(atS.get(i).id)) {
                        existed = true;
                    }
                }
                if (!existed) {
                    atS.add(new SearchAtBean(ids, idScreenName));
                }
                if (contentET != null && contentET.hasFocus()) {
                    int start = contentET.getSelectionStart();
                    String s = contentET.getText().toString();
                    s = CommonUtils.insertString(s, idScreenName, start);
                    contentET.setText(s);
                    if (start + idScreenName.length() <= 500) {
                        contentET.setSelection(start + idScreenName.length());
                    }
                }
                break;
            case REQUEST_BOOK:
                // A picked book is inserted as its name inside 《》 and adds nothing to topics or
                // atS.
                String booknameid = "《" + data.getStringExtra("bookname") + "》";
                if (contentET != null && contentET.hasFocus()) {
                    int start = contentET.getSelectionStart();
                    String s = contentET.getText().toString();
                    s = CommonUtils.insertString(s, booknameid, start);
                    contentET.setText(s);
                    if (booknameid.length() + start <= 500) {
                        contentET.setSelection(booknameid.length() + start);
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the back, emoticon, book, topic and send views all come here; any other view
        // does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.face:
                // The keyboard is hidden before the grid is shown, so the grid takes the space the
                // keyboard used.
                KeyboardUtils.hideKeyboard(contentET, this);
                if (gridView != null && gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.book:
                Intent intentbook = new Intent(this, SelectDiscussBookActivity.class);
                intentbook.putExtra("from", 1);
                startActivityForResult(intentbook, REQUEST_BOOK);
                break;
            case R.id.topic:
                Intent topic_i = new Intent(this, BlogTopicListActivity.class);
                startActivityForResult(topic_i, REQUEST_TOPIC);
                break;
            // Send: checks the login first, then the text, then the rating, and hands the post to
            // a service only when every check passes.
            case R.id.btnRight_tv:
                //没有登陆就跳转到登陆页面

                if (ApiUrls.CURRENT_USER.uid == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {

                    // Length checks use the trimmed text, so leading and trailing spaces count
                    // neither toward the 15 minimum nor the 500 maximum.
                    String topic_content = contentET.getText().toString().trim();
                    if (TextUtils.isEmpty(topic_content)) {
                        ToastUtil.showLong(this, getString(R.string.content_null));
                        return;
                    }
                    if (topic_content.length() < 15) {
                        ToastUtil.showLong(this, getString(R.string.comic_discuss_not_less_15));
                        return;
                    }
                    if (topic_content.length() > 500) {
                        ToastUtil.showLong(this, getString(R.string.content_not_over_500));
                        return;
                    }
                    // In update mode, a post whose doubled rating equals the stored score and
                    // whose text equals the stored content is refused; for example 3.5 stars gives
                    // 7.0, which matches a stored "7.0".
                    if (isUpdate && sameScore(ratingBar.getRating() * 2) && topic_content.equals(content)) {
                        ToastUtil.showLong(PostComicDiscussActivity.this, "please refresh after modifying the rate or comment");
                        return;
                    }
                    // A rating of 0 is refused only after the update check, so both messages
                    // cannot appear for one click.
                    if ((ratingBar.getRating() == 0)) {
                        ToastUtil.showLong(PostComicDiscussActivity.this, "please rate the comic");
                        return;
                    }
                    try {
                        // A new post is prefixed with the book name as a topic, e.g. "#Name#" +
                        // text; an update keeps the text as typed, which already holds the prefix
                        // saved with it.
                        if (!isUpdate) {
                            topic_content = "#" + booknameStr + "#" + topic_content;
                        }
                        if (isUpdate) {
                            topicItems = parseTopicsForUpdate(topic_content);
                        } else {
                            // For a new post, parseTopics returns offsets that already count the
                            // spaces added next, so the offsets match the final text.
                            topicItems = parseTopics(topic_content);
                            // A space is inserted after each topic span in order; for "#A#hi#B#"
                            // the recorded begin indexes are 0 and 6, giving inserts at 3 and then
                            // 9, and "#A# hi#B# " where "#B#" now sits at index 6.
                            StringBuffer sb = new StringBuffer(topic_content);
                            for (int i = 0; i < topicItems.size(); i++) {
                                int beginindex = Integer.parseInt(topicItems.get(i).beginindex);
                                int length = Integer.parseInt(topicItems.get(i).length);
                                sb = sb.insert(beginindex + length, " ");
                            }
                            topic_content = sb.toString();
                        }
                        // @ offsets are found only after the spaces are added, so they index into
                        // the text actually sent.
                        atItems = parseAts(topic_content);
                        // The service intent is limited to this app's package by setPackage below
                        // and carries a "type" extra of 23 with the bean.
                        Intent commentIntent = new Intent("com.android.comicsisland.download.DownloadService");
                        BlogListBean bean = new BlogListBean();
                        // The bean gets id "-1" and type "2", and the time it was built, formatted
                        // as "yyyy-MM-dd HH:mm:ss".
                        bean.id = "-1";
                        ArrayList<AtBean> atList = new ArrayList<>();
                        for (int i = 0; i < atItems.size(); i++) {
                            atList.add(new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid));
                        }
                        bean.ats = atList;
                        ArrayList<TopicBean> beanList = new ArrayList<>();
                        for (int i = 0; i < topicItems.size(); i++) {
                            // A null topic id or text becomes "" before it is copied into a
                            // TopicBean.
                            beanList.add(new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid,
                                    topicItems.get(i).beginindex, topicItems.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent));
                        }
                        bean.topics = beanList;
                        bean.content = topic_content;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        bean.createtime = sdf.format(new Date());
                        bean.type = "2";
                        bean.userid = ApiUrls.CURRENT_USER.uid;
                        bean.profileimageurl = ApiUrls.CURRENT_USER.profileimageurl;
                        bean.screenname = ApiUrls.CURRENT_USER.screenname;
                        bean.typetagid = high14Idstr;
                        if (ratingBar != null) {
                            // The score is sent as the star rating doubled, as a float string: 4
                            // stars gives "8.0".
                            bean.score = String.valueOf(ratingBar.getRating() * 2);
                        }
                        bean.bookinfo = new BookInfoBean(authorStr, booknameStr, coverUrlStr, high14Idstr);
                        // Besides the text, topics and ats, the bean carries the current user's
                        // id, avatar and screen name, the book info passed in at start and the
                        // havelink flag.
                        bean.havelink = havelink ? "1" : "0";
                        commentIntent.setPackage(getPackageName());
                        commentIntent.putExtra("type", 23);
                        commentIntent.putExtra("BlogListBean", bean);
                        // The post is handed to the service without waiting for a reply, and the
                        // screen closes either way; a null from would throw here and be caught
                        // below, leaving the screen open.
                        startService(commentIntent);

                        if (from.equals(BOOK_DETAIL_ACTIVITY_NAME)) {
                            finish();
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares a doubled rating with the stored score; an empty or non-numeric score returns
     * false, so the unchanged-post check never blocks in that case.
     */
    private boolean sameScore(float value) {
        try {
            return value == Float.parseFloat(score);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开相机拍照
     */
    public void openCamera() {
        // Starts the system camera with no output URI extra; onActivityResult handles no
        // REQUEST_CAMERA result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 选择相机时申请拍照权限
     */
    public void requestCameraPermission() {
        // Opens the camera at once if the permission is already held; otherwise asks for it, and
        // the camera opens from onRequestPermissionsResult.
        String[] mPermission = {Manifest.permission.CAMERA};
        if (!PermissionUtils.hasPermission(this, mPermission[0])) {//未授权时申请权限
            PermissionUtils.requestPermissions(this, mPermission, CAMERA_PERMISSION_REQUEST);
        } else {
            openCamera();
        }
    }

    /**
     * The camera opens only for this screen's request code and a granted CAMERA entry; every other
     * case, including other request codes, shows the permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermission = false;
        if (requestCode == CAMERA_PERMISSION_REQUEST && permissions != null && permissions.length > 0) {
            for (int j = 0; j < permissions.length; j++) {
                // grantResults is read at the same index as permissions, so the two arrays are
                // expected to be the same length.
                if (grantResults[j] == PackageManager.PERMISSION_GRANTED && Manifest.permission.CAMERA.equals(permissions[j])) {
                    isPermission = true;
                    openCamera();
                    break;
                }
            }
        }
        // Also true for an empty permissions array, which shows the toast without opening the
        // camera.
        if (!isPermission) {
            Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析话题
     */
    private ArrayList<TopicItemBean> parseTopics(String content) {
        // Each non-overlapping #...# span, matched lazily, becomes one item with its begin index,
        // length and text; ids come only from the topics list.
        ArrayList<TopicItemBean> topics = new ArrayList<>();
        Pattern pattern = Pattern.compile("#(.*?)#");
        Matcher matcher = pattern.matcher(content);

        // offset is where the next indexOf search starts; end counts the spans found so far and is
        // added to each begin index for the spaces onClick inserts after earlier spans.
        int offset = 0;
        int end = 0;
        while (matcher.find()) {
            String t = matcher.group();
            // Searching from offset finds the same occurrence the matcher found, even when an
            // identical span appears earlier in the text.
            int beginIndex = content.indexOf(t, offset);
            int length = t.length();

            TopicItemBean topic = new TopicItemBean();
            // Example: in "#A#hi#B#" the second span is found at 5 and recorded as 5 + 1 = 6,
            // because one space will be added after "#A#".
            topic.beginindex = "" + (beginIndex + end);
            topic.length = "" + length;
            topic.topiccontent = t;
            topic.topicid = "";
            topics.add(topic);
            end++;
            // offset is taken from the unshifted index, so it stays aligned with the content being
            // searched.
            offset = beginIndex + length;
        }

        // A picked topic whose stored text equals a span gives that span its id; if several picked
        // entries match, the last one in the list wins.
        for (int j = 0; j < this.topics.size(); j++) {
            for (int k = 0; k < topics.size(); k++) {
                if (topics.get(k).topiccontent.equals(this.topics.get(j).content)) {
                    topics.get(k).topicid = this.topics.get(j).id;
                }
            }
        }
        return topics;
    }

    /**
     * 解析话题
     */
    private ArrayList<TopicItemBean> parseTopicsForUpdate(String content) {
        // Does the same as parseTopics without the space shift, since in update mode onClick adds
        // no spaces.
        ArrayList<TopicItemBean> topics = new ArrayList<>();
        Pattern pattern = Pattern.compile("#(.*?)#");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            String t = matcher.group();
            // The search always starts at index 0 of the text, with no running offset.
            int beginIndex = content.indexOf(t);
            int length = t.length();

            TopicItemBean topic = new TopicItemBean();
            topic.beginindex = "" + (beginIndex);
            topic.length = "" + length;
            topic.topiccontent = t;
            topic.topicid = "";
            topics.add(topic);
        }

        for (int j = 0; j < this.topics.size(); j++) {
            for (int k = 0; k < topics.size(); k++) {
                if (topics.get(k).topiccontent.equals(this.topics.get(j).content)) {
                    topics.get(k).topicid = this.topics.get(j).id;
                }
            }
        }
        return topics;
    }

    /**
     * 解析@
     */
    private ArrayList<AtItemBean> parseAts(String content) {

        // One item is made for every occurrence of every picked screen name, grouped by picked
        // user, not sorted by position.
        ArrayList<AtItemBean> ats = new ArrayList<>();

        // Each picked user is scanned from the start of the text, so one name inside another, like
        // "@ab" and "@abc", matches both.
        for (int i = 0; i < atS.size(); i++) {

            //从0开始寻找 @
            int offset = 0;

            // The loop ends when indexOf gives -1; offset always moves past the match just found,
            // so each loop ends.
            while (content.indexOf(atS.get(i).screenname, offset) != -1) {

                // parseAtLocation repeats the same indexOf from the same offset, so it finds the
                // match the loop condition saw and never returns null here.
                AtItemBean at = parseAtLocation(content, offset, atS.get(i).screenname, i);

                ats.add(at);

                // Example: with "@x" in "@x hi @x", the matches are at 0 and 6, and offset moves
                // to 2 and then to 8.
                offset = content.indexOf(atS.get(i).screenname, offset) + atS.get(i).screenname.length();
            }
        }
        return ats;
    }

    /**
     * Builds one @ item for the match of item at or after offset, copying the user id and length
     * from atS at index; returns null if there is no match.
     */
    private AtItemBean parseAtLocation(String content, int offset, String item, int index) {
        int begin = content.indexOf(item, offset);
        AtItemBean at = null;
        if (begin != -1) {
            at = new AtItemBean();
            at.userid = atS.get(index).id;
            at.beginindex = String.valueOf(begin);
            at.length = String.valueOf(atS.get(index).screenname.length());
        }
        return at;
    }

    /**
     * Keeps the text within 500 characters and updates the counter after every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //判断微博内容是否超过最大字数
            try {
                // Reads the whole field rather than the changed part, so pasted, picked or typed
                // text is counted the same way.
                String mTopicContent = contentET.getText().toString();
                contentLength = mTopicContent.length();
                if (mTopicContent.length() > 500) {
                    ToastUtil.showShort(PostComicDiscussActivity.this, getString(R.string.content_not_over_500));
                    // Cutting the text to 500 calls this watcher again, and that call sets the
                    // counter to 500/500.
                    contentET.setText(mTopicContent.substring(0, 500));
                    contentET.setSelection(contentLength);
                }

                // The counter shows the length before any cut; a paste that reaches 520 shows
                // 520/500 until the next call sets it to 500/500.
                topicCount.setText(contentLength + "/500");
            } catch (Exception e) {
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * The length last seen by the text watcher.
     */
    int contentLength;


    /**
     * While the emoticon grid is shown, any key press, including Back, only hides the grid and is
     * consumed; otherwise the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
