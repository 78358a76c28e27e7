/*
 * Lets a logged-in user write a post with a title, content, emoticons and up to six local
 * pictures, then hands it off for posting. onCreate builds the views, registers with EventBus so
 * picture paths picked in ImgFileListActivity arrive in onEventMainThread, and reads the intent
 * extras; camera shots come back through onActivityResult, and both routes trim the grid to
 * MAX_PICS. The send button builds a DiscussBookListBean, starts the download service with type 22
 * (pictures) or 23 (text only), then finishes. A second chain, entered through submitTopic,
 * uploads pictures one by one through uploadPic and uploadPicWithRetry, sharing uploadedCount,
 * uploadedPics, retryCounts and picCount, then sends the post from postDiscussWithPics, with the
 * reply handled in onRequestSuccess or onRequestFailed.
 */
package com.android.comicsisland.activity;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知发布界面
 */
public class NoticeSendActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText contentEdit;
    private GridView emojiGrid;
    private KeyboardListenRelativeLayout rootLayout;
    private ImageView backButton;
    private TextView showButton;
    /**
     * These are filled from the launching intent's extras in readExtras. toAllDiscuss only matters
     * as empty or not: when it is non-empty, the send path forces the community and section to "1"
     * and opens CommunityComicActivity afterwards.
     */
    private String communityId;
    private String bigBookId;
    private String communitySectionId;
    private String toAllDiscuss;
    /**
     * Emoticons shown by the emoji grid; the clicked grid position indexes this array directly, so
     * the order here must match what EmojiAdapter receives, which is this same array.
     */
    private String[] emojiTexts = {" ,,\u053e\u2038\u053e,,  ", "\u256c\u2594\u76bf\u2594) ", "\u03a3( \u00b0 \u25b3 \u00b0|||)",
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
    /**
     * Cap on the picture grid; after a batch from the picker or a camera shot, items beyond this
     * are dropped from the end. retryCounts and the reset loop in onClick are sized to six by hand
     * to match.
     */
    private static final int MAX_PICS = 6;
    /**
     * Request code for the camera intent, matched in onActivityResult to tell its result apart.
     */
    private int requestCodePhoto = 1;
    private GridView picGrid;
    private PicGridAdapter picAdapter;
    /**
     * Increasing counter stamped on each PicItem; it is never reset or reused, so after deleting
     * one of three items the next new item still gets 3.
     */
    private int picIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtopic_pullpicture);
        initViews();
        // Registration is paired with the unregister in onDestroy; without it, picture lists
        // posted by the picker would never reach onEventMainThread.
        EventBus.getDefault().register(this);
        // The thumbnail options are built before the adapter is attached, so
        // PicGridAdapter.initView never binds with null options.
        imageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1,false,false);
        // The adapter must exist before readExtras runs, since that method may add a picture
        // passed in the launching intent's data.
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);
        readExtras();
    }
    private Button picButton;
    private Button photoButton;
    private DisplayImageOptions imageOptions;
    private Uri imageUri;
    /**
     * 获取跳转该界面时传递过来的数值
     */
    private void readExtras() {
        // The picture buttons are looked up here rather than in initViews. For DIY posts both are
        // hidden, so the gallery and the camera are unavailable, yet an image passed as intent
        // data is still added below.
        picButton = (Button) this.findViewById(R.id.topic_picture_bt);
        photoButton = (Button) this.findViewById(R.id.topic_photo_bt);

        Intent intent = getIntent();
        String str = intent.getStringExtra("from");
        // fromDiy later selects TYPE_DIY for the bean and turns off compression of large files in
        // uploadPic.
        if ("DIY".equals(str)) {
            fromDiy = true;
            picButton.setVisibility(View.GONE);
            photoButton.setVisibility(View.GONE);
        }
        imageUri = intent.getData();
        if (imageUri != null) {
            picAdapter.addItem(new PicItem(imageUri.getPath(),picIndex++));
        }
        communityId = intent.getStringExtra("communityid");
        communitySectionId = intent.getStringExtra("communitysectionid");
        toAllDiscuss = intent.getStringExtra("toalldiscuss");
        bigBookId = intent.getStringExtra("bigbookid");
        //未登录直接跳转登录
        if (ApiUrls.CURRENT_USER.uid == null) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化组件状态
     */
    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.topic_title_et);
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        picGrid = (GridView) findViewById(R.id.topic_small_picture_show);
        backButton = (ImageView) findViewById(R.id.topic_back);
        showButton = (TextView) findViewById(R.id.topic_show_tv);
        backButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        emojiGrid = (GridView) findViewById(R.id.gridView);
        emojiGrid.setAdapter(new EmojiAdapter(emojiTexts));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        // The emoticon goes at the cursor of whichever field has focus, then the cursor jumps to
        // the end of the whole text. For example, with "ab|cd" and emoticon X, the result is
        // "abXcd" with the cursor at 5. If neither field has focus, the click does nothing.
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                //将表情放入编辑框
                if(titleEdit!= null && titleEdit.hasFocus()) {
                    int index = titleEdit.getSelectionStart();
                    String text = CommonUtils.insertAt(titleEdit.getText().toString(), emojiTexts[position], index);
                    titleEdit.setText(text);
                    titleEdit.setSelection(text.length());
                } else if(contentEdit != null &&contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String text = CommonUtils.insertAt(contentEdit.getText().toString(), emojiTexts[position], index);
                    contentEdit.setText(text);
                    contentEdit.setSelection(text.length());
                }
            }
        });
        //键盘显示隐藏监听
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only state -3 is acted on: it closes the emoji grid if it is open, and every
                // other state leaves the grid alone.
                switch (state) {
                    case -3:
                        //隐藏时收起表情控件
                        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
                            emojiGrid.setVisibility(View.GONE);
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
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus picks this subscriber by parameter type, so any List<String> posted while this
     * screen is registered is treated as file paths. A null or empty list is ignored. Otherwise
     * all paths are added and the excess is cut from the end; for example, 4 present plus 5 picked
     * gives 9, the last 3 are removed, and the toast shows.
     */
    public void onEventMainThread(List<String> selected) {
        if (selected != null && !selected.isEmpty() && picAdapter != null) {
            List<PicItem> list = new ArrayList<PicItem>();
            for (int i = 0; i < selected.size(); i++) {
                list.add(new PicItem(selected.get(i),picIndex++));
            }
            picAdapter.addList(list);
            boolean over = false;
            while (picAdapter != null && picAdapter.getCount() > MAX_PICS) {
                picAdapter.removeItem(picAdapter.getCount() - 1);
                over = true;
            }
            if (over) {
                ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_photo_over6));
            }
        }
    }


    /**
     * The picker is started without asking for a result; its selection comes back through EventBus
     * to onEventMainThread.
     */
    public void choose(View view) {
        Intent intent = new Intent();
        intent.setClass(this,ImgFileListActivity.class);
        startActivity(intent);
    }
    /**
     * No output file is given, so the camera replies with either a URI in data or a bitmap under
     * the "data" extra, and onActivityResult handles both.
     */
    public void photo(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, requestCodePhoto);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode , data);
        // Cancelled or data-less results are ignored. The camera branch also needs mounted
        // external storage, because a returned bitmap is saved there.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == requestCodePhoto) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.i("TestFile",
                            "SD card is not avaiable/writeable right now.");
                    return;
                }
                Uri uri = data.getData();
                // With no URI, the thumbnail bitmap is written under manhuadao/saveimage in
                // external storage, and the URI of the saved file takes its place.
                if (uri == null) {
                    //没有返回uri时，保存返回的图片
                    Bundle extras = data.getExtras();
                    Bitmap photo = (Bitmap) extras.get("data");
                    uri = ImageUtils.saveCompressedImage(this, photo, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                }
                // If no path can be resolved, nothing is added, but the trim below still runs.
                String path = ImageUtils.getFilePathFromUri(uri, this);
                if(picAdapter != null && path != null) {
                    picAdapter.addItem(new PicItem(path, picIndex++));
                }
                boolean over = false;
                while (picAdapter != null && picAdapter.getCount() > MAX_PICS) {
                    picAdapter.removeItem(picAdapter.getCount() - 1);
                    over = true;
                }
                if (over) {
                    ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_photo_over6));
                }
            }
        }
    }
    /**
     * Values for the bean's discusstype: DIY posts get "2" and all others get "0".
     */
    private static final String TYPE_NORMAL = "0";
    private static final String TYPE_DIY = "2";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_back:
                finish();
                break;
            // The keyboard is hidden first so the emoji grid takes its place; the grid is only
            // made visible when it is currently gone.
            case R.id.face:
                //点击表情控件时收起键盘
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if(emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.topic_show_tv:
                //未登录直接跳转登录
                if (ApiUrls.CURRENT_USER.uid == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    break;
                }
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                // Sending is refused only when title, content and pictures are all empty; any one
                // of them is enough to go on.
                if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && (picAdapter == null || picAdapter.getList().isEmpty())) {
                    ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.content_null));
                    break;
                }
                try {
                    String url = null;
                    if(picAdapter != null && !picAdapter.getList().isEmpty()) {
                        url = ApiUrls.ADD_PIC_URL;
                    }else{
                        url = ApiUrls.API_BASE_URL + ApiUrls.ADD_DISCUSS_V2_PATH;
                    }
                    // Reset of the shared upload state that uploadPicWithRetry reads. The loop
                    // bound of 6 matches the length of retryCounts.
                    uploadedCount= 0;
                    uploadedPics.clear();
                    for (int i = 0; i < 6; i++) {
                        retryCounts[i] = 0;
                    }
                    picCount = picAdapter == null ? 0 : picAdapter.getList().size();
                    final DiscussBookListBean bean = new DiscussBookListBean();
                    bean.id = "-1";
                    bean.profileimageurl = ApiUrls.CURRENT_USER.profileimageurl;
                    bean.title = title;
                    bean.content = content;
                    bean.screenname = ApiUrls.CURRENT_USER.screenname;
                    bean.userid = ApiUrls.CURRENT_USER.uid;
                    // The creation time is formatted locally as "yyyy-MM-dd HH:mm:ss" at the
                    // moment of sending.
                    bean.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    if (picCount > 0) {
                        ArrayList<PicUrlBean> urls = new ArrayList<PicUrlBean>();
                        for (int i = 0; i < picCount; i++) {
                            // Each PicUrlBean gets the local file path for both of its arguments.
                            urls.add(new PicUrlBean(picAdapter.getList().get(i).path,picAdapter.getList().get(i).path));
                        }
                        bean.picurls = urls;
                    }
                    // Posting to all discussions overrides the passed community and section with
                    // "1" and "1".
                    if (!TextUtils.isEmpty(toAllDiscuss)){
                        bean.communityid = "1";
                        bean.communitysectionid = "1";
                    }else {
                        bean.communityid = communityId;
                        bean.communitysectionid = communitySectionId;
                    }
                    if (fromDiy) {
                        bean.discusstype = TYPE_DIY;
                    } else {
                        bean.discusstype = TYPE_NORMAL;
                    }
                    // Type 23 carries a text-only bean and type 22 a bean with pictures.
                    // setPackage makes the action resolve only within this app's package.
                    if(picCount == 0) {
                        Intent it = new Intent("com.android.comicsisland.download.DownloadService");
                        it.setPackage(getPackageName());
                        it.putExtra("type", 23);
                        it.putExtra("DiscussBookListBean", bean);
                        startService(it);
                    } else {
                        Intent it = new Intent("com.android.comicsisland.download.DownloadService");
                        it.setPackage(getPackageName());
                        it.putExtra("type", 22);
                        it.putExtra("DiscussBookListBean", bean);
                        startService(it);
                    }
                    // When toAllDiscuss is set, CommunityComicActivity opens; otherwise the bean
                    // goes out on EventBus. Either way, this screen finishes right after the
                    // service is started.
                    if (!TextUtils.isEmpty(toAllDiscuss)){
                        startActivity(new Intent(this, CommunityComicActivity.class));
                        finish();
                    }else{
                        //返回之后需要刷新评论列表
                        EventBus.getDefault().post(bean);
                        LogUtils2.debug("devuser", "communityid===========" + communityId);
                        LogUtils2.debug("devuser","toalldiscuss===========" + toAllDiscuss);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * The title and content are URL-encoded as UTF-8, and a failed encoding leaves them raw. With
     * pictures, it computes sign and starts the sequential upload at index 0, reading paths from
     * picAdapter rather than from uploadedPic. It relies on picCount, uploadedCount, uploadedPics
     * and retryCounts having been set beforehand, as onClick does. Without pictures, it posts the
     * JSON to url, and the reply arrives in onRequestSuccess.
     */
    public void submitTopic(List<PicItem> uploadedPic, String url,String title, String content) throws Exception {
        try {
            if(!TextUtils.isEmpty(title)) {
                title = URLEncoder.encode(title, "utf-8");
            }
            if(!TextUtils.isEmpty(content)) {
                content = URLEncoder.encode(content, "utf-8");
            }
        }catch(Exception e) {

        }
        if (uploadedPic != null && !uploadedPic.isEmpty()) {
            //有图片时先生成上传签名，再逐张上传图片
            sign = CommonUtils.hashBytes((ApiUrls.UPLOAD_KEY_PREFIX + ApiUrls.CURRENT_USER.uid).getBytes());
            uploadPic(0);
        } else {
            //没有图片时直接网络请求
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", "" + ApiUrls.CURRENT_USER.uid);
            jsonObject.put("bigbookid", TextUtils.isEmpty(bigBookId) ? "" : bigBookId);
            jsonObject.put("communityid", communityId);
            if (!TextUtils.isEmpty(communitySectionId)) {
                jsonObject.put("communitysectionid", communitySectionId);
            }
            jsonObject.put("content", TextUtils.isEmpty(content)?"":content);
            jsonObject.put("title", TextUtils.isEmpty(title)?"":title);
            jsonObject.put("adopted", "1");
            jsonObject.put("discusstype", "0");
            postJsonRequest(url, jsonObject, true, -1);
        }

    }

    /**
     * Grid adapter over PicItem; list, imageLoader and screenWidth come from BaseListAdapter.
     * Thumbnails load from the local file path, and each cell's delete icon removes its item.
     */
    class PicGridAdapter extends BaseListAdapter<PicItem>{

        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        @Override
        public void initView(final View convertView, final int position, ViewGroup parent) {
            ImageView iv = (ImageView)getView(convertView, R.id.simple_image_item);
            ImageView delete = (ImageView)getView(convertView, R.id.simple_image_item_delete);
            imageLoader.displayImage("file://" + getItem(position).path,iv,imageOptions,null);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItem(position) is looked up at click time, so the item currently at that
                    // cell's position is removed, and notifyDataSetChanged rebinds the remaining
                    // cells.
                    list.remove(getItem(position));
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void setLayoutParams(final View convertView) {
            // Cells are square, a quarter of the screen width less 50dp. For example, a 1080px
            // screen at density 3 gives (1080 - 150) / 4 = 232px.
            int settingsHeight = DensityUtils.dpToPx(convertView.getContext(), 50.0F);
            int itemWidth = (screenWidth - settingsHeight) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        /**
         * No cap is applied here; callers trim to MAX_PICS themselves. When the backing list is
         * null, the item is silently dropped.
         */
        public void addItem(PicItem item) {
            if(list != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * One picture in the grid: path is an absolute file path used for both the thumbnail and the
     * upload, and index is the picIndex value at the time it was added.
     */
    class PicItem{
        public String path;
        public int index;
        public PicItem(String path,int index) {
            this.path = path;
            this.index = index;
        }
    }
    /**
     * Upload state for the second chain. picCount is the total to send, and uploadedCount is both
     * the success count and the index of the next picture, since uploads run strictly in order.
     * uploadedPics holds the server results in upload order, and retryCounts has one slot per grid
     * position.
     */
    String sign;
    private boolean fromDiy = false;
    private int picCount = 0;
    private int uploadedCount = 0;
    private List<DiscussPicBean> uploadedPics = new ArrayList<DiscussPicBean>();
    private int retryCounts[] = new int[]{0,0,0,0,0,0};

    /**
     * 上传单张图片
     * @param index 被上传的图片索引
     */
    private void uploadPic(final int index) {
        showProgress();

        RequestParams params = new RequestParams();
        try {
            String path = picAdapter.getList().get(index).path;
            File uploadFile = new File(path);
            //大于1M的图片立即压缩
            long size = uploadFile.length();
            if(size > 1024*1024 && !fromDiy) {
                Bitmap bitmap = CommonUtils.decodeScaledBitmap(path);
                int end = path.lastIndexOf(".");
                CommonUtils.saveBitmap(bitmap, CommonUtils.insertAt(path,"_",end));
                uploadFile = new File(CommonUtils.insertAt(path,"_",end));
            }
            params.put("key", sign);
            params.put("userid", ApiUrls.CURRENT_USER.uid);
            params.putFile("image" + index,uploadFile);
        } catch (Exception e) {
           e.printStackTrace();
        }
        uploadPicWithRetry(this, ApiUrls.ADD_PIC_URL, params, index);

    }

    /**
     * 上传图片
     */
    public void uploadPicFile(final Context context, final String url,
                              final RequestParams params) {
        HttpClient2 mHttpClient = new HttpClient2();
        mHttpClient.postParams(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (statusCode == 200) {
                    if(SUCCESS_CODE.equals(JsonUtils2.getString(response, "code"))) {
                        ToastUtil.showLong(context, getString(R.string.upload_success));
                        EventBus.getDefault().post("4");
                        //隐藏进度条
                        hideProgress();
                        if (!TextUtils.isEmpty(toAllDiscuss)){
                            startActivity(new Intent(NoticeSendActivity.this, CommunityComicActivity.class));
                        }
                        finish();

                    } else {
                        //隐藏进度条
                        hideProgress();
                        ToastUtil.showLong(context, getString(R.string.upload_fail));
                    }
                } else {
                    //隐藏进度条
                    ToastUtil.showLong(context, getString(R.string.upload_fail));
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
                //隐藏进度条
                hideProgress();
            }
        });
    }

    /**
     * Every failure path bumps retryCounts[index] and calls uploadPic(index) again until the count
     * exceeds 2, so a picture gets at most four attempts: counts 0→1→2→3, and at 3 it stops with a
     * toast. On success, the parsed result is appended; once uploadedCount reaches picCount the
     * post is sent, otherwise the next index is uploaded.
     */
    public void uploadPicWithRetry(final Context context, final String url,
                                   final RequestParams params, final int index) {
        HttpClient2 mHttpClient = new HttpClient2();
        mHttpClient.postParams(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                hideProgress();
                if (statusCode == 200) {
                    try {
                        if(SUCCESS_CODE.equals(JsonUtils2.getString(response, "code"))) {
                            DiscussPicBean bean = new DiscussPicBean();
                            // The "info" object of the reply holds the server-side picture data
                            // that postDiscussWithPics later copies into listdiscusspic.
                            bean = JsonUtils2.parseObject(JsonUtils2.getString(response, "info"), DiscussPicBean.class);
                            uploadedPics.add(bean);
                            uploadedCount++;
                            if(uploadedCount == picCount) {
                                postDiscussWithPics();
                            } else {
                                uploadPic(uploadedCount);
                            }
                        }else {
                            if(retryCounts[index] > 2) {
                                ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
                            } else {
                                retryCounts[index]++;
                                uploadPic(index);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(retryCounts[index] > 2) {
                            ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
                        } else {
                            retryCounts[index]++;
                            uploadPic(index);
                        }
                    }
                } else {
                    try {
                        if(retryCounts[index] > 2) {
                            ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
                        } else {
                            retryCounts[index]++;
                            uploadPic(index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(retryCounts[index] > 2) {
                            ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
                        } else {
                            retryCounts[index]++;
                            uploadPic(index);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideProgress();
               if(retryCounts[index] > 2) {
                   //隐藏进度条
                   hideProgress();
                   ToastUtil.showLong(NoticeSendActivity.this, getString(R.string.upload_fail));
               } else {
                   retryCounts[index]++;
                   uploadPic(index);
               }
            }
        });
    }

    /**
     * 上传评论
     */
    private void postDiscussWithPics() {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for(int i = 0; i< uploadedPics.size();i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("bigpicture",uploadedPics.get(i).bigpicture);
                json.put("width",uploadedPics.get(i).width);
                json.put("height",uploadedPics.get(i).height);
                json.put("size",uploadedPics.get(i).size);
                json.put("smallpicture",uploadedPics.get(i).smallpicture);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            String title = titleEdit.getText().toString().trim();
            String content = contentEdit.getText().toString().trim();
            jsonObject.put("userid", "" + ApiUrls.CURRENT_USER.uid);
            jsonObject.put("bigbookid", TextUtils.isEmpty(bigBookId)?"":bigBookId);
            jsonObject.put("communityid", communityId);
            if (!TextUtils.isEmpty(communitySectionId)){
                jsonObject.put("communitysectionid", communitySectionId);
            }
            jsonObject.put("content", TextUtils.isEmpty(content)?"":content);
            jsonObject.put("title", TextUtils.isEmpty(title)?"":title);
            jsonObject.put("adopted", "1");
            jsonObject.put("discusstype", "0");
            jsonObject.put("listdiscusspic",array);
        }catch(Exception e) {

        }
        this.requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.ADD_DISCUSS_V2_PATH, jsonObject.toString(), true, -1);
    }
    @Override
    protected void onRequestSuccess(String response, int operationCode) {
        super.onRequestSuccess(response, operationCode);
        hideProgress();
        if(response == null) {
            ToastUtil.showLong(this, getString(R.string.upload_fail));
        } else if(SUCCESS_CODE.equals(JsonUtils2.getString(response, "code"))) {
            ToastUtil.showLong(this, getString(R.string.upload_success));
            EventBus.getDefault().post("4");
            if (!TextUtils.isEmpty(toAllDiscuss)){
                startActivity(new Intent(NoticeSendActivity.this, CommunityComicActivity.class));
            }
            finish();
        } else {
            ToastUtil.showLong(this, getString(R.string.upload_fail));
        }
    }

    @Override
    protected void onRequestFailed(Throwable error, String content, int operationCode, String requestContent) {
        hideProgress();
        ToastUtil.showLong(this, getString(R.string.upload_fail));
    }

    /**
     * Compared as a string against the "code" field of the JSON reply, not against the HTTP
     * status.
     */
    private static final String SUCCESS_CODE = "200";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
            emojiGrid.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
