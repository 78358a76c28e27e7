/*
 * Composes a reply to a blog post from text, emoticons, topics, @-mentions, book titles and up to
 * four pictures, uploading the pictures one at a time before the reply JSON is posted. Picker
 * screens return through onActivityResult, and lists of picture paths arrive over EventBus; both
 * either feed the photo adapter or insert text at the cursor in the edit box. On submit, the text
 * is parsed into topic and @ ranges using the ids remembered from the pickers. Pictures then
 * upload in list order, each success starting the next and the last one calling sendReply. The
 * server's answer comes back through handleResponse; on success it notifies other screens over
 * EventBus, runs the daily level check and closes the screen.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.BitmapUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered on EventBus from onCreate to onDestroy; the fields below carry state from the pickers
 * into the submit, upload and send steps.
 */
public class BlogReplyActivity_old extends BaseActivity implements View.OnClickListener {
    /**
     * Built once when the class loads, from the external storage path. It becomes cameraUri, and
     * startClip writes its scaled bitmap to this same temp.jpg, which the crop result is later
     * decoded from.
     */
    private static final String TEMP_IMAGE_URI = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    /**
     * Also the length of uploadFailures. The adapter is trimmed back to this count after every
     * addition from the EventBus path list or the camera.
     */
    private static final int maxPictures = 4;//最大上传图片文件数量
    private DisplayImageOptions imageOptions;
    private EditText contentEditText;
    private ImageListAdapter photoAdapter;
    private GridView pictureGrid;
    private ImageView backButton;
    private TextView sendButton;
    private String communityId;
    private String communitySectionId;//版块ID
    private String toAllDiscuss;
    private Uri cameraUri;
    /**
     * Set when a thumbnail is tapped and read when the edit screen returns, where the item at this
     * index is replaced.
     */
    private int editingPosition;//要编辑图片在列表中的索引
    //表情
    private GridView faceGrid;
    private KeyboardListenRelativeLayout keyboardLayout;
    //功能
    private ImageView pictureButton, photoButton, faceButton, topicButton, atButton, bookButton;

    /**
     * Emoticon strings for the face grid. The tapped grid position indexes this array directly, so
     * the grid adapter must be built from this same array, as initTopBar does.
     */
    private String[] faceTexts = new String[]{" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭",
            "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)",
            "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)", "(′ε` )", "(′ー`)",
            "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）", "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)"};

    /**
     * Each code is matched in onActivityResult. Crop and diy are chained: a crop result starts the
     * edit screen with requestDiy.
     */
    private final int requestCamera = 0x01; //拍照
    private final int requestTopic = 0x02;  //添加话题
    private final int requestAt = 0x03;  //添加@
    private final int requestCrop = 0x04;  //裁剪
    private final int requestDiy = 0x05; //diy图片
    private final int requestBook = 0x06; //选择书

    /**
     * Read from the launching intent in initBottomBar and copied into the reply JSON; a missing
     * bloguserid becomes an empty string.
     */
    private String blogId, blogType, blogUserId;
    private String typeTagId, typeTagName;
    private String replyContent;//要评论的内容, 不含图片地址
    private String tagId;//标签id
    /**
     * True only when the intent carries a non-empty tag id and name and the type is "1". It adds
     * the Reply@ prefix, an extra @ entry and the tag fields to the request.
     */
    boolean hasTypeTag;

    /**
     * Digest of the salt and the user id, recomputed at the start of each upload run and sent with
     * every picture.
     */
    String uploadKey;
    /**
     * Used as the PhotoItem position for every new item, whether it comes from the EventBus list,
     * the camera or the edit screen.
     */
    private int nextPosition = 0;//下一个的索引,递增不能重复
    /**
     * Set from the adapter size on submit; the upload chain ends when uploadedCount reaches it.
     */
    private int pendingCount = 0; //待上传 图片数量
    /**
     * Also serves as the index of the next picture to upload, since uploads go strictly in list
     * order.
     */
    private int uploadedCount = 0;//已上传成功图片数量
    private List<DiscussPicBean> uploadedPictures = null; //上传成功的图片集
    /**
     * Retry counts per list index. A picture is retried while its count is 0, 1 or 2, so it gets
     * four attempts before the run stops with an upload-failure toast.
     */
    private int[] uploadFailures = new int[4];//每张图片的上传失败次数,超过两次则不再上传
    /**
     * Filled from topic picker results. parseTopics copies an id onto each parsed #...# whose text
     * equals a choice's content.
     */
    private List<SearchTopicBean> topicChoices = new ArrayList<SearchTopicBean>();//被选择的话题
    private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>(); //话题集合
    /**
     * Holds at most one entry per user id; parseAtUsers searches the reply text for each entry's
     * name.
     */
    private List<SearchAtBean> atChoices = new ArrayList<SearchAtBean>();//被选择的@
    private List<AtItemBean> atItems = new ArrayList<AtItemBean>(); //@用户集合
    boolean hasReply = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_reply);
        // initTopBar looks up pictureGrid and the edit box, so it must run before the adapter is
        // attached below.
        initTopBar();
        // Lets onEventMainThread receive picture path lists; undone in onDestroy.
        EventBus.getDefault().register(this);//需要注册
        imageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1, false, false);

        photoAdapter = new ImageListAdapter();
        pictureGrid.setAdapter(photoAdapter);

        // Points at the same temp.jpg that startClip writes; the crop result is decoded from here.
        cameraUri = Uri.parse(TEMP_IMAGE_URI);

        // Wires the tool buttons and reads the intent extras, including the blog ids that
        // sendReply uses.
        initBottomBar();
    }

    /**
     * 初始化底部工具栏
     */
    private void initBottomBar() {
        pictureButton = (ImageView) findViewById(R.id.blog_picture_bt);
        photoButton = (ImageView) findViewById(R.id.blog_photo_bt);
        faceButton = (ImageView) findViewById(R.id.blog_face_btn);
        topicButton = (ImageView) findViewById(R.id.blog_topic_btn);
        atButton = (ImageView) findViewById(R.id.blog_at_btn);
        bookButton = (ImageView) findViewById(R.id.blog_book_btn);

        atButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);

        //只看第一个功能类型为5的权限,拥有时才显示选图按钮
        try {
            // Only the first role with function type "5" decides, and later type-5 entries are
            // ignored. If no such role exists, the button is hidden. If the scan throws, the
            // layout's own visibility stays.
            int count = RoleLevelSync.roles.size();
            boolean album = false;
            for (int i = 0; i < count; i++) {
                if (RoleLevelSync.roles.get(i).userfunctiontype.equals("5")) {
                    if (RoleLevelSync.roles.get(i).own.equals("1")) {
                        album = true;
                    }
                    break;
                }
            }
            pictureButton.setVisibility((album) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        blogId = getIntent().getStringExtra("blogid");
        blogType = getIntent().getStringExtra("type");
        typeTagId = getIntent().getStringExtra("typetagid");
        typeTagName = getIntent().getStringExtra("typetagname");
        blogUserId = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");
        hasTypeTag = !TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && blogType.equals("1");
        hasReply = getIntent().getBooleanExtra("hasReply", false);
        tagId = getIntent().getStringExtra("tagid");
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        contentEditText = (EditText) findViewById(R.id.topic_content_et);
        pictureGrid = (GridView) findViewById(R.id.topic_small_picture_show);

        backButton = (ImageView) findViewById(R.id.topic_back);
        sendButton = (TextView) findViewById(R.id.topic_show_tv);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        //表情
        faceGrid = (GridView) findViewById(R.id.gridView);
        // The adapter is given the same array that the click handler below indexes.
        faceGrid.setAdapter(new EmojiAdapter(faceTexts));
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Acts only while the edit box has focus. The emoticon goes in at the cursor, and
                // the cursor then moves to the end of the whole text, not just after the insert.
                // Example: text "ab", cursor 1, inserting "X" gives "aXb" with the cursor at 3.
                if (contentEditText != null && contentEditText.hasFocus()) {
                    int index = contentEditText.getSelectionStart();// 获取光标所在位置
                    String text = contentEditText.getText().toString();// 原内容
                    String faceText = faceTexts[position];
                    String resultText = CommonUtils.insertAt(text, faceText, index);
                    contentEditText.setText(resultText);
                    contentEditText.setSelection(resultText.length());
                }
            }
        });
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // Only state -3 is acted on, closing the emoticon panel; every other state is
                    // ignored.
                    case -3:
                        //隐藏表情面板
                        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
                            faceGrid.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop arriving once the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 添加图片信息列表
     *
     * @param picPaths 图片路径集合
     */
    public void onEventMainThread(List<String> picPaths) {
        // Paths arrive on the main thread via EventBus. New items are appended, then the list is
        // cut from the end back to four, so the newest paths are dropped first. Example: 3
        // pictures shown and 3 paths posted gives 6, two are removed, and the over-limit toast
        // shows once.
        if (picPaths != null && !picPaths.isEmpty()) {
            if (photoAdapter == null)
                return;
            List<PhotoItem> items = new ArrayList<PhotoItem>();
            for (int i = 0; i < picPaths.size(); i++) {
                PhotoItem item = new PhotoItem(picPaths.get(i), nextPosition++, "0");
                items.add(item);
            }
            photoAdapter.addList(items);
            boolean overMax = false;
            while (photoAdapter != null && photoAdapter.getCount() > maxPictures) {
                overMax = true;
                photoAdapter.removeItem(photoAdapter.getCount() - 1);
            }
            if (overMax) {
                ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_photo_over4));
            }
        }
    }

    /**
     * 图片动态添加 gridview的item
     */
    class ImageListAdapter extends BaseListAdapter<PhotoItem> {
        /**
         * The list here is the upload queue. The upload chain reads path and picType from
         * getList() by index, so list order is upload order.
         */
        @Override
        public List<PhotoItem> getList() {
            return list;
        }

        public void addItem(PhotoItem item) {
            if (list != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }

        public void insertItem(PhotoItem item, int position) {
            if (list != null) {
                list.add(position, item);
                notifyDataSetChanged();
            }
        }

        /**
         * Used after an edit to swap the picture at editingPosition for the edited file.
         */
        public void replaceItem(PhotoItem item, int position) {
            if (list != null) {
                list.remove(position);
                list.add(position, item);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        @Override
        public void initView(View view, final int position, ViewGroup parent) {
            ImageView imageView = (ImageView) getView(view, R.id.simple_image_item);
            ImageView deleteImageView = (ImageView) getView(view, R.id.simple_image_item_delete);

            // Thumbnails load from the local file path with the screen's display options.
            imageLoader.displayImage("file://" + getItem(position).path, imageView, imageOptions, null);
            // Delete removes this row's item and later items shift down. The next upload run sizes
            // itself from the shortened list.
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //删除
                    list.remove(getItem(position));
                    notifyDataSetChanged();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //DIY
                    String filePath = getItem(position).path;
                    // Tapping a picture starts the crop-then-edit chain. editingPosition is stored
                    // only when a Uri could be made for the file, and the edited result later
                    // replaces this slot.
                    Uri cameraUri = BitmapUtils.getImageUri(BlogReplyActivity_old.this, new File(getItem(position).path));
                    if (cameraUri != null) {
                        editingPosition = position;
                        startClip(cameraUri, requestCrop);
                    }
                }
            });
        }

        @Override
        public void setLayoutParams(View view) {
            // Four square cells fit the screen width less 50 dp. Example: 1080 px wide at density
            // 3 gives (1080 - 150) / 4 = 232 px per side.
            int s = (screenWidth - DensityUtils.dip2px(view.getContext(), 50.0F)) / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(s, s));
        }
    }

    /**
     * 裁剪选中图片
     *
     * @param orginUri    原图片地址
     * @param requestCode 请求码
     */
    public void startClip(Uri orginUri, int requestCode) {
        //大图过载处理
        String clipFileName = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        // The picture is decoded at reduced size. A null result shows a dialog and nothing is
        // started. Otherwise the scaled bitmap is written to temp.jpg, where the crop result is
        // read from, and the clip screen gets the original Uri.
        Bitmap bitmap = ImageUtils.loadScaledFromUri(orginUri, this, true);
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
            ImageUtils.saveBitmapToFile(bitmap, clipFileName);
            Intent cut = new Intent(this, ClipPhoteActivity.class);
            cut.setData(orginUri);
            startActivityForResult(cut, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or data-less results are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case requestCamera:
                    // Without mounted external storage, the camera result is dropped.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile",
                                "SD card is not avaiable/writeable right now.");
                        break;
                    }

                    boolean overMax = false;
                    // When the camera returns no Uri, the small bitmap in the "data" extra is
                    // saved under a folder on external storage, and that file's Uri is used
                    // instead.
                    Uri picUri = data.getData();
                    if (picUri == null)
                        picUri = ImageUtils.saveCompressedImage(this, (Bitmap) data.getExtras().get("data"), Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                    if (photoAdapter != null && picUri != null) {
                        PhotoItem item = new PhotoItem(ImageUtils.getFilePathFromUri(picUri, this), nextPosition++, "0");
                        photoAdapter.addItem(item);
                    }
                    // Same trimming as the EventBus path: anything past four is removed from the
                    // end, with one toast.
                    while (photoAdapter != null && photoAdapter.getCount() > maxPictures) {
                        overMax = true;
                        photoAdapter.removeItem(photoAdapter.getCount() - 1);
                    }
                    if (overMax) {
                        ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_photo_over4));
                    }
                    break;
                case requestTopic:
                    String topicID = data.getStringExtra("id");
                    String topicContent = data.getStringExtra("content");
                    // A returned id of "-1" is not remembered, so its text is still inserted but
                    // gets no topic id at send time.
                    if (!topicID.equals("-1")) {
                        topicChoices.add(new SearchTopicBean(topicID, topicContent));//把话题的id和对应名字写入集合里
                    }
                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int index = contentEditText.getSelectionStart();// 获取光标所在位置
                        String text = contentEditText.getText().toString();// 原内容
                        String resultText = CommonUtils.insertAt(text, topicContent, index);
                        contentEditText.setText(resultText);
                        // The cursor lands just after the inserted text; insertion happens only
                        // while the edit box has focus.
                        contentEditText.setSelection(index + topicContent.length());
                    }
                    break;
                case requestAt:
                    // The name is given a leading @. The loop below keeps one choice per id even
                    // when the same user is picked again, but the text is inserted every time.
                    String id = data.getStringExtra("id");
                    String content = "@" + data.getStringExtra("screenname");
                    boolean exist = false;
                    for (int i = 0; i < atChoices.size(); i++) {
                        if (id.equals(atChoices.get(i).id)) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        atChoices.add(new SearchAtBean(id, content));//将@的ID和用户名存入集合内
                    }
                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int index = contentEditText.getSelectionStart();// 获取光标所在位置
                        String text = contentEditText.getText().toString();// 原内容
                        String resultText = CommonUtils.insertAt(text, content, index);
                        contentEditText.setText(resultText);
                        contentEditText.setSelection(index + content.length());
                    }
                    break;
                case requestDiy:
                    //图片的diy
                    Uri diyUri = data.getData();
                    if (diyUri != null) {
                        // Edited pictures are marked "1", so uploadPhotoAt skips the 1 MB
                        // pre-compression for them. Each replaces the item that was tapped.
                        PhotoItem item1 = new PhotoItem(diyUri.getPath(), nextPosition++, "1");
                        photoAdapter.replaceItem(item1, editingPosition);
                    }
                    break;
                case requestCrop:
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile",
                                "SD card is not avaiable/writeable right now.");
                        break;
                    }

                    // The clipped picture is decoded from temp.jpg and added to the system image
                    // store. The Uri of that entry goes to the edit screen, whose result comes
                    // back as requestDiy.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(cameraUri, this);
                    String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);//插入系统相冊
                    Uri newUri = Uri.parse(imagePath);
                    Intent intent5 = new Intent(this, DiyActivity.class);
                    intent5.putExtra("communityid", communityId);
                    if (!TextUtils.isEmpty(communitySectionId)) {
                        intent5.putExtra("communitysectionid", communitySectionId);
                    }
                    intent5.putExtra("toalldiscuss", toAllDiscuss);
                    intent5.setData(newUri);
                    intent5.putExtra("from", "camera");
                    startActivityForResult(intent5, requestDiy);
                    break;
                case requestBook:
                    // The book name is wrapped in 《》 and inserted at the cursor, like topics and
                    // mentions.
                    String bookName = data.getStringExtra("bookname");
                    bookName = "《" + bookName + "》";
                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int index = contentEditText.getSelectionStart();// 获取光标所在位置
                        String text = contentEditText.getText().toString();// 原内容
                        String resultText = CommonUtils.insertAt(text, bookName, index);
                        contentEditText.setText(resultText);
                        contentEditText.setSelection(index + bookName.length());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.topic_back:  //返回
                finish();
                break;
            // A null user id sends the user to log in instead of submitting.
            case R.id.topic_show_tv:  //提交
                //提交评论
                if ((ApiConstants.CURRENT_USER.uid == null)) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(BlogReplyActivity_old.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    replyContent = contentEditText.getText().toString().trim();
                    // The empty and 500-character checks see the trimmed text before any tag
                    // prefix is added.
                    if (TextUtils.isEmpty(replyContent)) {
                        ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.reply_null));
                    } else if (replyContent.length() > 500) {
                        ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.content_not_over_500));
                    } else {
                        showLoadingDialog();
                        // The prefix is added before parsing, so topic and @ start indexes include
                        // it. Example: tag name "abc" and text "hi" gives "Reply@abc:hi".
                        if (hasTypeTag)
                            replyContent = "Reply@" + typeTagName + ":" + replyContent;
                        if (hasReply) {
                        }
                        topicItems = parseTopics(replyContent);//处理内容中含#符号的部分
                        atItems = parseAtUsers(replyContent);//处理内容中含@符号的部分

                        if (hasTypeTag) {
                            // Extra entry for the type tag: its id, the string "5" and the name
                            // length plus one, e.g. "4" for "abc".
                            AtItemBean tagItem = new AtItemBean(typeTagId, "5", String.valueOf(typeTagName.length() + 1));
                            atItems.add(tagItem);
                        }

                        // pendingCount comes from the current list. With zero pictures, uploading
                        // is skipped and the reply is posted at once.
                        pendingCount = 0;
                        if (photoAdapter != null)
                            pendingCount = photoAdapter.getList().size();

                        if (pendingCount != 0) {
                            //先上传图片
                            startPictureUpload();
                        } else {
                            //直接发布回复
                            sendReply(replyContent);
                        }
                    }
                }
                break;
            case R.id.blog_picture_bt:
                //选择图片
                intent = new Intent();
                intent.setClass(this, ImgFileListActivity.class);
                startActivity(intent);
                break;
            case R.id.blog_photo_bt:
                //拍照
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, requestCamera);
                break;
            case R.id.blog_topic_btn:
                //添加话题
                intent = new Intent(this, BlogTopicListActivity.class);
                startActivityForResult(intent, requestTopic);
                break;
            case R.id.blog_at_btn:
                //添加@
                intent = new Intent(this, BlogAtListActivity.class);
                startActivityForResult(intent, requestAt);
                break;
            case R.id.blog_face_btn:

                // The keyboard is hidden before the emoticon panel is shown. The panel closes on a
                // key press or keyboard state -3.
                KeyboardUtils.hideKeyboard(contentEditText, this);
                //显示
                if (faceGrid != null && faceGrid.getVisibility() == View.GONE) {
                    faceGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.blog_book_btn:
                //选择作品
                Intent intent1 = new Intent(BlogReplyActivity_old.this, SelectDiscussBookActivity.class);
                // Passes extra "from" 1 to the book picker; the chosen name comes back as
                // "bookname".
                intent1.putExtra("from", 1);
                startActivityForResult(intent1, requestBook);
                break;

        }
    }


    /**
     * Starts a fresh run: a new key, zero successes, an empty result list and zeroed retry counts,
     * then uploads index 0. Calling it again restarts from the first picture.
     */
    public void startPictureUpload() {
        uploadKey = CommonUtils.digest((ApiConstants.SALT_VALUE + ApiConstants.CURRENT_USER.uid).getBytes());
        //上传图片
        uploadedCount = 0;
        uploadedPictures = new ArrayList<DiscussPicBean>();
        for (int i = 0; i < maxPictures; i++) {
            uploadFailures[i] = 0;
        }
        uploadPhotoAt(uploadedCount);
    }

    /**
     * Builds the multipart request for one list index and sends it. Any exception while building
     * is printed, and the request is still sent with whatever params were set.
     */
    private void uploadPhotoAt(final int index) {
        RequestParams params = new RequestParams();
        try {
            String filePath = photoAdapter.getList().get(index).path;

            // Original pictures over 1048576 bytes are recompressed to a sibling file with "_"
            // placed at the last dot's index, e.g. /x/a.jpg becomes /x/a_.jpg. Edited ("1")
            // pictures are sent as they are.
            File file = new File(filePath);
            //大于1M的原图先压缩一次再上传
            if (file.length() > 1048576L && "0".equals(photoAdapter.getList().get(index).picType)) {
                Bitmap bm = CommonUtils.loadCompressedBitmap(filePath);
                int pos = filePath.lastIndexOf(".");

                String newFilePath = CommonUtils.insertAt(filePath, "_", pos);
                CommonUtils.saveBitmap(bm, newFilePath);
                file = new File(newFilePath);

            }
            params.put("key", uploadKey);
            params.put("userid", ApiConstants.CURRENT_USER.uid);
            // The file field name carries the index, e.g. image0 for the first picture.
            params.putFile("image" + index, file);

        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadImage(ApiConstants.ADD_PIC_URL, params, index);
    }


    /**
     * 上传图片
     *
     * @param url    上传地址
     * @param params 请求参数
     * @param index  图片索引
     */
    public void uploadImage(String url, RequestParams params,
                            final int index) {
        // Each call builds its own client with a 30 s timeout. The callback keeps index, so
        // retries and results map back to the right list entry.
        HttpClient2 httpClient = new HttpClient2();
        httpClient.setTimeout(30000);
        httpClient.post(this, url, params, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    // Success needs both HTTP 200 and a JSON code of "200". Every other outcome,
                    // including a parse exception or onFailure, goes through the same retry rule.
                    if (statusCode == 200) {
                        String code = JsonUtils2.getValue(response, "code");
                        if ("200".equals(code)) {
                            DiscussPicBean bean = new DiscussPicBean();
                            String info = JsonUtils2.getValue(response, "info");
                            bean = JsonUtils2.parse(info, DiscussPicBean.class);
                            //直接获取类型
                            bean.pictype = photoAdapter.getList().get(index).picType;
                            uploadedPictures.add(bean);
                            uploadedCount++;
                            // When the count reaches pendingCount, the reply is sent; otherwise
                            // uploadedCount doubles as the next index. Example with 3 pictures:
                            // successes at 0, 1 and 2 bring the count to 3, and sendReply runs.
                            if (uploadedCount == pendingCount) {
                                //上传完成
                                sendReply(replyContent);

                            } else
                                //上传下一张图片
                                uploadPhotoAt(uploadedCount);

                        } else {
                            //上传失败后重新上传
                            if (uploadFailures[index] > 2) {
                                // After the fourth failure the run stops: a toast shows, the
                                // dialog closes and nothing is posted.
                                ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_fail));
                                dismissLoadingDialog();
                            } else {
                                uploadFailures[index]++;
                                uploadPhotoAt(index);
                            }
                        }
                    } else {
                        //上传失败后重新上传
                        if (uploadFailures[index] > 2) {
                            ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_fail));
                            dismissLoadingDialog();
                        } else {
                            uploadFailures[index]++;
                            uploadPhotoAt(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //上传失败后重新上传
                    if (uploadFailures[index] > 2) {
                        ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_fail));
                        dismissLoadingDialog();
                    } else {
                        uploadFailures[index]++;
                        uploadPhotoAt(index);
                    }
                }
            }


            // Network-level failures count against the same per-index limit as bad responses.
            @Override
            public void onFailure(Throwable error, String content) {
                //上传失败后重新上传
                if (uploadFailures[index] > 2) {
                    ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.upload_fail));
                    dismissLoadingDialog();
                } else {
                    uploadFailures[index]++;
                    uploadPhotoAt(index);
                }
            }
        });
    }

    /**
     * Builds and posts the reply JSON. Without a network connection it only closes the loading dialog and shows a message. The picture,
     * @ and topic arrays are added only when they are not empty.
     */
    private void sendReply(String content) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.net_error));
            return;
        }
        extraParams.clear();
        JSONObject jsonObject = new JSONObject();
        try {
            // Base fields come from the intent; content is the text passed in, which carries the
            // tag prefix when there is one.
            jsonObject.put("blogid", blogId);
            jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
            jsonObject.put("type", blogType);
            jsonObject.put("bloguserid", blogUserId);
            jsonObject.put("content", content);

            //有图片的时候才用到
            JSONArray listblogpic = new JSONArray();
            // uploadedPictures stays null until an upload run starts, so a text-only reply sends
            // no picture array.
            if (uploadedPictures != null && uploadedPictures.size() > 0) {
                for (int i = 0; i < uploadedPictures.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("bigpictureurl", uploadedPictures.get(i).bigpicture);
                    object.put("smallpictureurl", uploadedPictures.get(i).smallpicture);
                    object.put("width", uploadedPictures.get(i).width);
                    object.put("height", uploadedPictures.get(i).height);
                    object.put("size", uploadedPictures.get(i).size);
                    object.put("pictype", uploadedPictures.get(i).pictype);
                    listblogpic.put(object);
                }
                jsonObject.put("listblogpic", listblogpic);
            }

            //at
            JSONArray atlist = new JSONArray();

            if (atItems != null && atItems.size() > 0) {
                for (int i = 0; i < atItems.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("userid", atItems.get(i).userid);
                    object.put("beginindex", atItems.get(i).beginindex);
                    object.put("length", atItems.get(i).length);
                    atlist.put(object);
                }
                jsonObject.put("atlist", atlist);
            }
            //topicItem
            JSONArray topiclist = new JSONArray();
            if (topicItems != null && topicItems.size() > 0) {
                for (int i = 0; i < topicItems.size(); i++) {
                    // Topics without an id are skipped, and ids are sent as numbers. The topic
                    // array is still added, possibly empty, whenever any #...# was parsed.
                    if (TextUtils.isEmpty(topicItems.get(i).topicid))
                        continue;
                    JSONObject object = new JSONObject();
                    object.put("topiccontent", topicItems.get(i).topiccontent);
                    object.put("topicid", Integer.parseInt(topicItems.get(i).topicid));//转数字
                    object.put("beginindex", topicItems.get(i).beginindex);
                    object.put("length", topicItems.get(i).length);
                    topiclist.put(object);
                }
                jsonObject.put("topiclist", topiclist);
            }

            // Tag fields are sent only with a type tag, and tagid only when the intent carried
            // one.
            if (hasTypeTag) {
                jsonObject.put("typetagid", typeTagId);
                jsonObject.put("typetagname", typeTagName);
                if (tagId != null)
                    jsonObject.put("tagid", tagId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String input = ApiConstants.API_BASE_URL + ApiConstants.BLOG_REPLY_ADD_PATH;
            requestWithUserToken(input, jsonObject.toString(), true, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void handleResponse(String result, int extraCode) {
        super.handleResponse(result, extraCode);
        // The loading dialog closes for every answer, so a failed reply leaves the screen open and
        // editable.
        dismissLoadingDialog();
        switch (extraCode) {
            case -1:
                // extraCode -1 matches the code passed by the reply request in
                // sendReply.
                handleReplyResponse(result);
                break;
            default:
                break;
        }
    }

    private void handleReplyResponse(String result) {
        LogUtils2.debug("reply_debug", "Reply结果===============" + result);
        if (null != result) {
            try {
                String code = JsonUtils2.getValue(result, "code");
                // Only code "200" counts as success; other codes and parse errors leave the screen
                // open with no message.
                if ("200".equals(code)) {
                    ToastUtil.showLong(BlogReplyActivity_old.this, getString(R.string.reply_success1));
                    // Two events tell other screens the blog gained a reply: a message with the
                    // blog id and type 4, and the plain string "refresh_replylist".
                    EventBus.getDefault().post(new EventMessage(blogId, 4, ""));
                    EventBus.getDefault().post("refresh_replylist");
                    //检查用户升级
                    int postCount = (int) PrefsUtils.getLong(this, "post_count", ApiConstants.CURRENT_USER.uid, 0L);
                    if (CommonUtils.isToday(PrefsUtils.getString(this, "post_date", ApiConstants.CURRENT_USER.uid, ""))) {
                        if (postCount < 2) {
                            RoleLevelSync.checkUpgrade(this);
                            postCount++;
                        }
                    } else {
                        RoleLevelSync.checkUpgrade(this);
                        postCount = 1;//次日发帖重新设置为第一次
                    }
                    PrefsUtils.putLong(this, "post_count", ApiConstants.CURRENT_USER.uid, postCount);
                    PrefsUtils.putString(this, "post_date", ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentDate());
                    // The screen closes only after the counters and date are saved.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private ArrayList<TopicItemBean> parseTopics(String input) {
        ArrayList<TopicItemBean> topicList = new ArrayList<TopicItemBean>();
        // Non-greedy, so each # closes at the next #, and the matched text keeps both # signs.
        // Example: "a #x# b #y#" gives "#x#" at 2 and "#y#" at 8, each of length 3.
        Pattern regex = Pattern.compile("#(.*?)#");
        Matcher matcher = regex.matcher(input);
        while (matcher.find()) {
            String topicContent = matcher.group();

            // The start comes from indexOf on the whole input, i.e. where that text first appears.
            int start = input.indexOf(topicContent);
            int length = topicContent.length();
            TopicItemBean item = new TopicItemBean();
            item.beginindex = start + "";
            item.length = length + "";
            item.topiccontent = topicContent;
            item.topicid = "";  //id暂时默认为空
            topicList.add(item);
        }
        // An id is copied only on an exact text match with a picker choice. Unmatched topics keep
        // the empty id and are dropped in sendReply.
        for (int i = 0; i < topicChoices.size(); i++) {
            for (int j = 0; j < topicList.size(); j++) {
                if (topicList.get(j).topiccontent.equals(topicChoices.get(i).content)) {
                    topicList.get(j).topicid = topicChoices.get(i).id;//找到对应集合item 然后匹配  话题id
                }
            }
        }
        return topicList;
    }

    private ArrayList<AtItemBean> parseAtUsers(String input) {
        ArrayList<AtItemBean> at = new ArrayList<AtItemBean>();
        for (int i = 0; i < atChoices.size(); i++) {
            int start = 0;
            while (input.indexOf(atChoices.get(i).screenname, start) != -1) {
                at.add(buildAtItem(input, start, atChoices.get(i).screenname, i));
                // Moves past the match just found, so the next search cannot return it again.
                start = input.indexOf(atChoices.get(i).screenname, start);
                start += atChoices.get(i).screenname.length();
            }
        }
        return at;
    }

    /**
     * Searches for the name again from pos. The caller only calls it after finding a match, so
     * start is not -1 there. The user id comes from the choice at index id.
     */
    private AtItemBean buildAtItem(String input, int pos, String name, int id) {
        AtItemBean item = null;
        int start = input.indexOf(name, pos);
        if (start != -1) {
            item = new AtItemBean();
            item.userid = atChoices.get(id).id;
            item.beginindex = String.valueOf(start);
            item.length = String.valueOf(atChoices.get(id).screenname.length());
        }
        return item;
    }

    /**
     * 图片数据对象
     */
    class PhotoItem {
        /**
         * path is a local file path. picType is "0" for pictures as picked or shot and "1" after
         * editing, and it is sent as pictype.
         */
        public String path;
        public int position;
        public String picType;

        public PhotoItem(String path, int position, String picType) {
            this.path = path;
            this.position = position;
            this.picType = picType;
        }
    }

    /**
     * While the emoticon panel is visible, any key (not only back) closes it and is consumed;
     * otherwise the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果表情面板正在显示，则优先隐藏表情面板
        boolean handled = false;
        //显示
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

}
