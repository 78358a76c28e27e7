/*
 * Lets the user write a discussion post about one book, with a star rating, emoticons, topics,
 * @mentions, book titles and up to MAX_PICTURES pictures in a draggable grid, and then sends it.
 * The book's id, name, cover, author, superscript and source screen come from the launching
 * Intent. Picker screens report back through onActivityResult, except the gallery, whose
 * selections arrive as an EventBus event in onEventMainThread. Topics and mentions chosen in
 * pickers are kept in topicList and atList, and parseTopics and parseAts use them to attach ids to
 * offsets in the final text. On send, the text, offsets, pictures and score go into a
 * BlogListBean, which is handed to a service by Intent; EventBus is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookInfoBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.BitmapUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.DragGridView;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.widget.TipTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostBookDiscussActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that onCreate reads; a missing extra leaves the matching field null.
     */
    public static String bookIdKey = "bookid";
    public static String bookNameKey = "bookname";
    public static String coverUrlKey = "coverurl";
    public static String authorKey = "author";
    public static String superscriptKey = "superscript";
    public static String fromKey = "from";

    /**
     * When the "from" extra equals bookDetailSource, the post gets type "2" and is also posted on
     * EventBus before finishing; any other value gives type "4".
     */
    public static String bookDetailSource = "BookDetailActivity";
    public static String storyDetailSource = "StoryDetailActivity";

    /**
     * Request codes routed in onActivityResult; REQUEST_CROP and REQUEST_DIY form a chain that
     * edits one existing picture.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_TOPIC = 2;
    private final int REQUEST_AT = 3;
    private final int REQUEST_CROP = 4;
    private final int REQUEST_DIY = 5;
    private final int REQUEST_BOOK = 6;
    /**
     * Checked in onRequestPermissionsResult so that a granted camera permission goes on to
     * openCamera.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 100;

    /**
     * Parsed into tempUri in onCreate. cropPhoto writes to the same file path without the scheme,
     * and the REQUEST_CROP branch decodes from this URI.
     */
    private static final String TEMP_IMAGE_URI = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

    private EditText contentEdit;
    private DragGridView picGrid;
    private RatingBar ratingBar;
    private TextView titleView;
    private ImageView backView, coverView;
    private TextView sendTextView;
    private PhotoAdapter photoAdapter;
    private DisplayImageOptions imageOptions;
    /**
     * The trailing "add picture" tile, marked by type "2"; every add path keeps it as the last
     * list entry.
     */
    private PhotoItem placeholderItem;
    /**
     * The adapter list is capped at MAX_PICTURES + 1 entries: the pictures plus the placeholder.
     */
    private static final int MAX_PICTURES = 30;
    /**
     * Incremented for each new PhotoItem, so each picture added during this screen's life gets a
     * distinct index.
     */
    private int nextPictureId = 0;
    /**
     * Topics and mentions accumulated from picker results; they are never cleared, so a choice
     * whose text was later deleted simply finds no match when parsed.
     */
    private List<SearchTopicBean> topicList = new ArrayList<>();
    /**
     * Rebuilt from the final text on every send.
     */
    private List<TopicItemBean> topicItems = new ArrayList<>();
    private List<SearchAtBean> atList = new ArrayList<>();
    private List<AtItemBean> atItems = new ArrayList<>();
    /**
     * Filled by loadUserFunctions and sent as havelink "1" or "0".
     */
    private boolean linkAllowed = false;  //是否有贴链接权限

    /**
     * Grid position of the picture being edited; REQUEST_DIY replaces the entry at this position.
     */
    private int selectedPosition;
    private String bookId, bookName, updateText, coverUrl, authorName, fromSource;
    private Uri tempUri;

    private GridView emoticonGrid;
    private KeyboardListenRelativeLayout rootLayout;

    private TipTextView updateTextView;
    private ImageView photoView;
    private ImageView cameraView;
    private ImageView faceView;
    private ImageView topicView;
    private ImageView atView;
    private ImageView bookView;
    private TextView bookNameView;
    /**
     * EmojiAdapter shows these in the grid, and a click inserts emoticons[position], so grid
     * positions index this array directly.
     */
    private String[] emoticons = {
            " ,,Ծ‸Ծ,,  ",
            "╬▔皿▔) ",
            "Σ( ° △ °|||)",
            "（￣工￣lll）",
            " ( ＿ ＿)ノ｜",
            "ˋ▽ˊ　",
            " _(:3 」∠)_  ",
            "（´∀｀*) ",
            "(*′▽`)",
            "╮（╯＿╰）╭",
            "(o>▽<)",
            "(>◇< )",
            "(>▽<)",
            "(;>△<)",
            "( >з<)",
            "(o>ェ<)",
            "(＞д＜)",
            "(>皿<)",
            "(/_＜。)",
            "(ノ_<)",
            "(＞。☆)",
            "(-ω- )",
            "(*ω* )",
            "( ^ω^)",
            "(;ω;)",
            "(。ω。)",
            "(￣ω￣)",
            "(〃ω〃)",
            "(≧ω≦)",
            "( ＞ω＜)",
            "(′ω`)",
            "(/ω＼)",
            "(/ω＼)",
            "(/ω＼)",
            "(ΦωΦ)",
            "(Ｕ△Ｕ●)",
            "(ＵДＵ◎)",
            "(′▽`〃)",
            "(　′ｏ`)",
            "(′ε` )",
            "(′ー`)",
            "( ′θ`)",
            "(*′ノ0`)",
            "( ′ロ` )",
            "(′～`；）",
            "(′︿`)",
            " (｀･д･´) ",
            "(′ｍ`）",
            "(′0ノ`*)",
            "（´∀｀*) ",
            "(●′ω`●) ",
            " (′へ`、 )",
            "(　；′⌒`)"
    };

    /**
     * Reads the extras, builds the views, the cover and the picture grid. The grid starts with
     * only the placeholder, which opens the gallery picker.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_book_discuss);

        bookName = getIntent().getStringExtra(bookNameKey);
        bookId = getIntent().getStringExtra(bookIdKey);
        coverUrl = getIntent().getStringExtra(coverUrlKey);
        updateText = getIntent().getStringExtra(superscriptKey);
        authorName = getIntent().getStringExtra(authorKey);
        fromSource = getIntent().getStringExtra(fromKey);

        logoutIfInvalidUser("BlogNoticeSendActivity");
        tempUri = Uri.parse(TEMP_IMAGE_URI);

        initViews();
        loadUserFunctions();
        EventBus.getDefault().register(this);
        // Loading and failed images both show imgbg, and RGB_565 uses half the memory per pixel of
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Path "", index 100, type "2"; adding it after setAdapter gives a grid of one "add" tile.
        placeholderItem = new PhotoItem("", 100, "2");
        photoAdapter = new PhotoAdapter();
        picGrid.setAdapter(photoAdapter);
        photoAdapter.addItem(placeholderItem);
        picGrid.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Swapping each neighbour in turn moves the item from "from" to "to" and keeps the
                // order of the rest. Writing movedItem at "to" again has the same result. The
                // placeholder always stays last, so a drag that starts on or reaches it is ignored.
                int last = photoAdapter.getList().size() - 1;
                if (from == last || to == last) {
                    return;
                }
                PhotoItem movedItem = photoAdapter.getList().get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(photoAdapter.getList(), i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(photoAdapter.getList(), i, i - 1);
                    }
                }
                photoAdapter.getList().set(to, movedItem);
                photoAdapter.notifyDataSetChanged();
            }
        });

        coverView = (ImageView) findViewById(R.id.comic_cover);
        updateTextView = (TipTextView) findViewById(R.id.text_update);
        imageLoader.displayImage(coverUrl, coverView, imageOptions, null);
        // INVISIBLE rather than GONE keeps the superscript's space in the layout when there is no
        // text.
        if (!TextUtils.isEmpty(updateText)) {
            updateTextView.setVisibility(View.VISIBLE);
            updateTextView.setText(updateText);
        } else {
            updateTextView.setVisibility(View.INVISIBLE);
        }

        bookNameView = (TextView) findViewById(R.id.book_name);
        // The book name is formatted into a string resource, so a null name is shown through that
        // template as "null".
        bookNameView.setText(String.format(getString(R.string.post_book_name), bookName));
    }

    /**
     * Binds the toolbar icons to onClick, sets up the text box, rating bar, title bar and emoticon
     * grid, and hides the grid when the keyboard layout reports state -3.
     */
    private void initViews() {
        photoView = (ImageView) findViewById(R.id.photo);
        cameraView = (ImageView) findViewById(R.id.camera);
        faceView = (ImageView) findViewById(R.id.face);
        topicView = (ImageView) findViewById(R.id.topic);
        atView = (ImageView) findViewById(R.id.at);
        bookView = (ImageView) findViewById(R.id.book);
        photoView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        topicView.setOnClickListener(this);
        atView.setOnClickListener(this);
        bookView.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        // When screenHeight is below 1280, the text box is fixed at 90dp high.
        if (screenHeight < 1280) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(this, 90.0F);
            contentEdit.setLayoutParams(layoutParams);
        }
        picGrid = (DragGridView) findViewById(R.id.topic_small_picture_show);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        // The listener just sets the rating it was given; the value is read only at send time, as
        // getRating() * 2.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                ratingBar.setRating(rating);
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.discuss_send));
        backView = (ImageView) findViewById(R.id.back);
        sendTextView = (TextView) findViewById(R.id.btnRight_tv);
        sendTextView.setVisibility(View.VISIBLE);
        sendTextView.setText(getString(R.string.sendview));
        backView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);

        // Focus matters because emoticon, topic, mention and book insertions all return early when
        // the text box lacks focus.
        if (!TextUtils.isEmpty(bookName)) {
            contentEdit.setFocusable(true);
            contentEdit.requestFocus();
        }

        emoticonGrid = (GridView) findViewById(R.id.gridView);
        emoticonGrid.setAdapter(new EmojiAdapter(emoticons));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

        emoticonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored unless the text box has focus.
                if (contentEdit == null || (contentEdit != null && !contentEdit.hasFocus())) {
                    return;
                }
                // Text is inserted at the selection start, but the caret then goes to the end of
                // the whole text. For example, "abc" with the caret at 1 becomes "aXbc" with the
                // caret at 4.
                int index = contentEdit.getSelectionStart();
                String oldContent = contentEdit.getText().toString();
                String newContent = CommonUtils.insertAt(oldContent, emoticons[position], index);
                contentEdit.setText(newContent);
                contentEdit.setSelection(newContent.length());
            }
        });

        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only state -3 is handled: it hides the emoticon grid if shown. All other states
                // are ignored.
                switch (state) {
                    case -3:
                        if (emoticonGrid != null && emoticonGrid.getVisibility() == View.VISIBLE) {
                            emoticonGrid.setVisibility(View.GONE);
                        }
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Scans RoleLevelSync.roles for the first entry whose userfunctiontype is "4". linkAllowed
     * becomes true only if that entry's own is "1", and the scan stops at that entry either way.
     */
    private void loadUserFunctions() {
        try {
            int count = RoleLevelSync.roles.size();
            for (int i = 0; i < count; i++) {
                if (RoleLevelSync.roles.get(i).userfunctiontype.equals("4")) {
                    if (RoleLevelSync.roles.get(i).own.equals("1")) {
                        linkAllowed = true;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so gallery events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取相册图片 回调方法.
     *
     * @param imgFiles
     */
    public void onEventMainThread(List<String> imgFiles) {
        // Gallery selections arrive as a list of file paths. They are appended as type "0" items
        // between the existing pictures and the placeholder, and the newest extras are trimmed.
        // For example, 28 pictures plus the placeholder and 5 new paths make 34 entries; three
        // removals at count - 2 bring it to 31, keeping only 2 of the new pictures and showing the
        // toast.
        if (imgFiles == null || imgFiles.isEmpty() || photoAdapter == null) {
            return;
        }
        List<PhotoItem> aux_allPath = new ArrayList<>();
        for (int i = 0; i < imgFiles.size(); i++) {
            aux_allPath.add(new PhotoItem(imgFiles.get(i), nextPictureId++, "0"));
        }

        // The placeholder is taken off first so that the new pictures land before it and it is put
        // back last.
        photoAdapter.removeItem(photoAdapter.getCount() - 1);
        photoAdapter.addList(aux_allPath);
        photoAdapter.addItem(placeholderItem);
        boolean trimmedToLimit = false;
        while (photoAdapter != null && photoAdapter.getCount() > MAX_PICTURES + 1) {
            photoAdapter.removeItem(photoAdapter.getCount() - 2);
            trimmedToLimit = true;
        }
        if (trimmedToLimit) {  //弹框提示
            ToastUtil.showLong(this, getString(R.string.upload_photo_over21));
        }
    }

    /**
     * Decodes a scaled bitmap from the chosen picture. On failure it shows a dismiss-only dialog;
     * on success it writes the bitmap to the temp file and opens the clip screen with the original
     * URI, using type as the request code.
     */
    public void cropPhoto(Uri savedImageUri, int type) {
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        Bitmap bitmap = ImageUtils.loadScaledFromUri(savedImageUri, this, true);
        if (bitmap == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("解码图片失败(图片尺寸过大)");
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            ImageUtils.saveBitmapToFile(bitmap, filePath);
            Intent intent = new Intent(PostBookDiscussActivity.this, ClipPhoteActivity.class);
            intent.setData(savedImageUri);
            startActivityForResult(intent, type);
        }
    }

    /**
     * Dispatches picker results. Anything without RESULT_OK or with null data is ignored,
     * including a camera result that returns no Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Without mounted external storage, the result is only logged and dropped.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    // When the camera returns no URI, the "data" extra bitmap is compressed into a
                    // file under external storage, and that file's URI is used instead.
                    Uri savedImageUri = data.getData();
                    if (savedImageUri == null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        savedImageUri = ImageUtils.saveCompressedImage(this, bitmap, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                    }
                    if (photoAdapter != null && savedImageUri != null) {
                        // Inserting at getCount() - 1 puts the type "0" photo just before the
                        // placeholder.
                        photoAdapter.getList().add(photoAdapter.getCount() - 1, new PhotoItem(ImageUtils.getFilePathFromUri(savedImageUri, this), nextPictureId++, "0"));
                        photoAdapter.notifyDataSetChanged();
                    }
                    boolean trimmedToLimit = false;
                    // The photo is inserted before the placeholder, so as in onEventMainThread the
                    // limit is MAX_PICTURES + 1 entries, and the last photo before it is removed while over it.
                    while (photoAdapter != null && photoAdapter.getCount() > MAX_PICTURES + 1) {
                        photoAdapter.removeItem(photoAdapter.getCount() - 2);
                        trimmedToLimit = true;
                    }
                    if (trimmedToLimit) {  //弹框提示
                        ToastUtil.showLong(this, getString(R.string.upload_photo_over21));
                    }
                    break;
                case REQUEST_TOPIC:
                    // A topic id of "-1" is not recorded in topicList, but its text is still
                    // inserted, so on send it gets an empty topicid.
                    String topicId = data.getStringExtra("id");
                    String topicContent = data.getStringExtra("content");
                    if (!topicId.equals("-1")) {
                        topicList.add(new SearchTopicBean(topicId, topicContent));
                    }
                    if (contentEdit == null || !contentEdit.hasFocus()) {
                        return;
                    }
                    // The caret lands right after the inserted topic. For example, "ab" with the
                    // caret at 2 plus "#x#" gives "ab#x#" with the caret at 5.
                    int topicIndex = contentEdit.getSelectionStart();
                    String topicOldContent = contentEdit.getText().toString();
                    String topicNewContent = CommonUtils.insertAt(topicOldContent, topicContent, topicIndex);
                    contentEdit.setText(topicNewContent);
                    contentEdit.setSelection(topicIndex + topicContent.length());
                    break;
                case REQUEST_AT:
                    String atId = data.getStringExtra("id");
                    // The returned screen name gets an "@" prefix. A user id already in atList is
                    // not added again, but the text is inserted again.
                    String atName = "@" + data.getStringExtra("screenname");
                    boolean isSameAt = false;
                    for (int i = 0; i < atList.size(); i++) {
                        if (atId.equals(atList.get(i).id)) {
                            isSameAt = true;
                        }
                    }
                    if (!isSameAt) {
                        atList.add(new SearchAtBean(atId, atName));
                    }
                    if (contentEdit == null || !contentEdit.hasFocus()) {
                        return;
                    }

                    int atIndex = contentEdit.getSelectionStart();
                    String atOldContent = contentEdit.getText().toString();
                    String atNewContent = CommonUtils.insertAt(atOldContent, atName, atIndex);
                    contentEdit.setText(atNewContent);
                    contentEdit.setSelection(atIndex + atName.length());

                    break;
                case REQUEST_CROP:
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    // The clipped image is read from tempUri and added to the device's image
                    // store; the content URI returned is passed to DiyActivity, whose result comes
                    // back as REQUEST_DIY.
                    Bitmap bitmap = BitmapUtils.decodeUri(tempUri, this);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(PostBookDiscussActivity.this, DiyActivity.class);
                    intent.setData(uri);
                    intent.putExtra("from", "camera");
                    startActivityForResult(intent, REQUEST_DIY);
                    break;
                case REQUEST_DIY:
                    // The edited picture replaces the one at selectedPosition with type "1" and a
                    // new index, keeping its place in the grid.
                    savedImageUri = data.getData();
                    if (savedImageUri != null) {
                        photoAdapter.setItemAt(new PhotoItem(savedImageUri.getPath(), nextPictureId++, "1"), selectedPosition);
                    }
                    break;
                case REQUEST_BOOK:
                    String bookTitle = data.getStringExtra("bookname");
                    // Book titles are inserted wrapped in 《 》 with the caret after them; they are
                    // not recorded as topics or mentions.
                    String newBookTitle = "《" + bookTitle + "》";
                    if (contentEdit == null || !contentEdit.hasFocus()) {
                        return;
                    }
                    int index = contentEdit.getSelectionStart();
                    String oldContent = contentEdit.getText().toString();
                    String newContent = CommonUtils.insertAt(oldContent, newBookTitle, index);
                    contentEdit.setText(newContent);
                    contentEdit.setSelection(newBookTitle.length() + index);
                    break;
            }
        }
    }

    /**
     * 监听点击事件.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Routes the toolbar, back and send clicks. The gallery is started without a result code
        // because its selections come back through onEventMainThread.
        Intent intent;
        switch (view.getId()) {
            case R.id.photo:
                intent = new Intent(this, ImgFileListActivity.class);
                startActivity(intent);
                break;
            case R.id.topic:
                intent = new Intent(this, BlogTopicListActivity.class);
                startActivityForResult(intent, REQUEST_TOPIC);
                break;
            case R.id.camera:
                checkCameraPermission();
                break;
            case R.id.face:
                // The keyboard is hidden before the emoticon grid is shown, so the two do not
                // compete for the same space.
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if (emoticonGrid != null && emoticonGrid.getVisibility() == View.GONE) {
                    emoticonGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.at:
                intent = new Intent(this, BlogAtListActivity.class);
                startActivityForResult(intent, REQUEST_AT);
                break;
            case R.id.book:
                intent = new Intent(this, SelectDiscussBookActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, REQUEST_BOOK);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btnRight_tv:
                // Sending needs a logged-in user id; otherwise the login screen opens with a
                // toast.
                if (ApiConstants.CURRENT_USER.uid != null) {
                    // The text is trimmed and must be non-empty and at most 500 characters; both
                    // checks run before the book topic is prefixed.
                    String content = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showLong(this, getString(R.string.content_null));
                        return;
                    }
                    if (content.length() > 500) {
                        ToastUtil.showLong(this, getString(R.string.content_not_over_500));
                        return;
                    }
                    try {

                        int imageCount = 0;
                        if (photoAdapter != null) {
                            // Minus one for the placeholder, so 0 means a text-only post.
                            imageCount = (photoAdapter.getList().size() - 1);
                        }
                        // The book name is prefixed as "#name#" so that it becomes the first topic
                        // of the post.
                        StringBuffer sBuffer = new StringBuffer("#" + bookName + "#" + content);
                        // parseTopics already adds the count of earlier topics to each begin
                        // index, because this loop puts a space after each topic. For example,
                        // "#A#hi#t#" gives topics at 0 and 6 (5 + 1); spaces go in at 3 and then
                        // 9, giving "#A# hi#t# ", where "#t#" starts at 6.
                        topicItems = parseTopics(sBuffer.toString());
                        StringBuffer stringBuffer = new StringBuffer(sBuffer.toString());
                        for (int i = 0; i < topicItems.size(); i++) {
                            int temp1 = Integer.parseInt(topicItems.get(i).beginindex);
                            int temp2 = Integer.parseInt(topicItems.get(i).length);
                            stringBuffer.insert((temp1 + temp2), " ");
                        }
                        String result = stringBuffer.toString();
                        // Mentions are parsed from the spaced text, so their offsets match the
                        // content that is sent.
                        atItems = parseAts(result);
                        BlogListBean blogListBean = new BlogListBean();
                        blogListBean.id = "-1";

                        if (imageCount > 0) {
                            ArrayList<WeiboPicUrlBean> picUrls = new ArrayList<WeiboPicUrlBean>();
                            // Pictures are sent in grid order, after any drags, with each one's
                            // path and type.
                            for (int i = 0; i < imageCount; i++) {
                                picUrls.add(new WeiboPicUrlBean(photoAdapter.getList().get(i).path, photoAdapter.getList().get(i).type));
                            }
                            blogListBean.picurls = picUrls;
                        }
                        ArrayList<AtBean> ats = new ArrayList<AtBean>();
                        for (int i = 0; i < atItems.size(); i++) {
                            ats.add(new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid));
                        }
                        blogListBean.ats = ats;
                        ArrayList<TopicBean> topic = new ArrayList<TopicBean>();
                        for (int i = 0; i < topicItems.size(); i++) {
                            // A null topicid or topiccontent is sent as "".
                            topic.add(new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid, topicItems.get(i).beginindex, topicItems.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent));
                        }
                        blogListBean.topics = topic;
                        blogListBean.content = result;

                        // Creation time is the device's local time in "yyyy-MM-dd HH:mm:ss".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String createTime = sdf.format(new Date());
                        blogListBean.createtime = createTime;
                        if (fromSource.equals(bookDetailSource)) {
                            blogListBean.type = "2";
                        } else {
                            blogListBean.type = "4";
                        }
                        blogListBean.userid = ApiConstants.CURRENT_USER.uid;
                        blogListBean.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl;
                        blogListBean.screenname = ApiConstants.CURRENT_USER.screenname;
                        blogListBean.typetagid = bookId; //typetagid是类型对应的id，即书的id

                        if(ratingBar != null){
                            // Stars are doubled for the score; 3.5 stars becomes "7.0".
                            blogListBean.score = String.valueOf(ratingBar.getRating() * 2);
                        }
                        blogListBean.bookinfo = new BookInfoBean(authorName, bookName, coverUrl, bookId);
                        if (linkAllowed) {
                            blogListBean.havelink = "1";
                        } else {
                            blogListBean.havelink = "0";
                        }
                        // The same service action gets type 23 for text only and 22 when pictures
                        // must be uploaded; setPackage keeps the Intent inside this app.
                        if (imageCount == 0) {
                            //没有图片直接上传文字
                            Intent nointentone = new Intent("com.android.comicsisland.download.DownloadService");
                            nointentone.setPackage(getPackageName());
                            nointentone.putExtra("type", 23);
                            nointentone.putExtra("BlogListBean", blogListBean);
                            startService(nointentone);
                        } else {
                            Intent intentone = new Intent("com.android.comicsisland.download.DownloadService");
                            intentone.setPackage(getPackageName());
                            intentone.putExtra("type", 22);
                            intentone.putExtra("BlogListBean", blogListBean);
                            startService(intentone);
                        }
                        // Only posts from the book detail screen are also broadcast on EventBus;
                        // both paths close the screen.
                        if (fromSource.equals(bookDetailSource)) {
                            EventBus.getDefault().post(blogListBean);
                            finish();
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * No EXTRA_OUTPUT is given, so the capture comes back in the result Intent, handled in the
     * REQUEST_CAMERA branch.
     */
    public void openCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intentCamera, REQUEST_CAMERA);
    }

    /**
     * With the permission already held, the camera opens at once; otherwise the request is made
     * and onRequestPermissionsResult continues.
     */
    public void checkCameraPermission() {
        String[] neededPerms = {android.Manifest.permission.CAMERA};
        if (!PermissionUtils.hasPermission(this, neededPerms[0])) {
            PermissionUtils.requestPermissions(this, neededPerms, REQUEST_CAMERA_PERMISSION);
            return;
        }
        openCamera();
    }

    /**
     * Opens the camera on the first granted CAMERA entry for this request code. Every other
     * outcome, including a different request code, ends at the permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION
                && permissions != null && permissions.length > 0) {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                boolean result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (result && android.Manifest.permission.CAMERA.equals(permissions[i])) {
                    openCamera();
                    return;
                }
            }
        }
        Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
    }

    /*
     * 匹配并解析所有的关键字 创建包含所有topic bean
     */
    private ArrayList<TopicItemBean> parseTopics(String result) {
        // The non-greedy pattern pairs each "#" with the next one. Each begin index is the match
        // position plus the number of earlier matches, to allow for the spaces the send step
        // inserts. topicid is then filled from topicList by comparing the whole match, hashes
        // included, with each recorded content; a later entry with the same content overwrites an
        // earlier one.
        ArrayList<TopicItemBean> topics = new ArrayList<TopicItemBean>();
        Pattern p = Pattern.compile("#(.*?)#");
        Matcher m = p.matcher(result);
        int lastIndex = 0;
        int i = 0;
        TopicItemBean keyWordBean;
        while (m.find()) {
            String topicContent = m.group();
            int index = result.indexOf(topicContent, lastIndex);
            int length = topicContent.length();
            keyWordBean = new TopicItemBean();
            keyWordBean.beginindex = "" + (index + i);
            keyWordBean.length = "" + length;
            keyWordBean.topiccontent = topicContent;
            keyWordBean.topicid = "";
            topics.add(keyWordBean);
            i++;
            // lastIndex is built from the unshifted offset; indexOf resumes from there.
            lastIndex = index + length;
        }
        for (int j = 0; j < topicList.size(); j++) {
            for (int k = 0; k < topics.size(); k++) {
                if (topics.get(k).topiccontent.equals(topicList.get(j).content)) {
                    topics.get(k).topicid = topicList.get(j).id;
                }
            }
        }
        return topics;
    }

    private ArrayList<AtItemBean> parseAts(String mWeiboStr) {
        ArrayList<AtItemBean> ats = new ArrayList<AtItemBean>();
        int alreadyCheckIndex = 0;
        for (int j = 0; j < atList.size(); j++) {
            while (mWeiboStr.indexOf(atList.get(j).screenname, alreadyCheckIndex) != -1) {
                ats.add(buildAtItem(mWeiboStr, alreadyCheckIndex, atList.get(j).screenname, j));
                alreadyCheckIndex = mWeiboStr.indexOf(atList.get(j).screenname, alreadyCheckIndex) + atList.get(j).screenname.length();
            }
            alreadyCheckIndex = 0;
        }
        return ats;
    }

    /**
     * Returns null when the name does not occur at or after start; parseAts calls it only after
     * indexOf has found a match.
     */
    private AtItemBean buildAtItem(String mWeiboStr, int start, String screenname, int j) {
        int i = mWeiboStr.indexOf(screenname, start);
        AtItemBean at = null;
        if (i != -1) {
            at = new AtItemBean();
            at.userid = atList.get(j).id;
            at.beginindex = String.valueOf(i);
            at.length = String.valueOf(atList.get(j).screenname.length());
        }
        return at;
    }


    /**
     * Backs the picture grid; the list it inherits holds the pictures followed by the placeholder.
     */
    class PhotoAdapter extends BaseListAdapter<PhotoItem> {

        /**
         * Does nothing while the inherited list is null.
         */
        public void addItem(PhotoItem item) {
            if (list != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces in place, so the grid order and the placeholder position are unchanged.
         */
        public void setItemAt(PhotoItem item, int position) {
            if (list != null) {
                list.set(position, item);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        /**
         * The placeholder shows a fixed image with no delete button; pictures load from their file
         * path.
         */
        @Override
        public void initView(final View view, final int position, ViewGroup viewGroup) {
            ImageView imageView = (ImageView) getView(view, R.id.simple_image_item);
            final ImageView bt = (ImageView) getView(view, R.id.simple_image_item_delete);
            if (getItem(position).type.equals("2")) {
                bt.setVisibility(View.GONE);
                // 添加图片的占位项
                imageLoader.displayImage("drawable://2131230935", imageView);
            } else {
                bt.setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + getItem(position).path, imageView, imageOptions, null);
            }
            /**
             * 删除按钮  绑定点击事件
             */
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry bound to this row by object, then redraws.
                    list.remove(getItem(position));
                    notifyDataSetChanged();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last position is the placeholder and opens the gallery picker. Any other
                    // tap starts the clip-and-edit chain, remembering the position so the result
                    // can replace it.
                    if (position == (getCount() - 1)) {//添加按钮
                        Intent intent = new Intent();
                        intent.setClass(PostBookDiscussActivity.this, ImgFileListActivity.class);
                        startActivity(intent);
                    } else {
                        String data = getItem(position).path;

                        File file = new File(getItem(position).path);
                        Uri savedImageUri = BitmapUtils.getImageUri(PostBookDiscussActivity.this, file);

                        if (savedImageUri != null) {
                            selectedPosition = position;
                            cropPhoto(savedImageUri, REQUEST_CROP);
                        }
                    }
                }
            });
        }

        @Override
        public void setLayoutParams(View view) {
            // Four square tiles per row after 50dp of margins. At 1080 px wide, with 50dp
            // converting to 150 px, each tile is 232 px.
            int width = (screenWidth - DensityUtils.dip2px(view.getContext(), 50.0F)) / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(width,width));
        }
    }

    /**
     * One grid entry. type is "0" for gallery or camera pictures, "1" for edited ones and "2" for
     * the placeholder, and it is sent with each picture's path.
     */
    class PhotoItem {
        public String path;
        public int index;
        public String type;

        public PhotoItem(String path, int index, String type) {
            this.path = path;
            this.index = index;
            this.type = type;
        }
    }

    /**
     * While the emoticon grid is showing, any key press just hides it and is consumed; otherwise
     * the key is handled by the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (emoticonGrid != null && emoticonGrid.getVisibility() == View.VISIBLE) {
            emoticonGrid.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
