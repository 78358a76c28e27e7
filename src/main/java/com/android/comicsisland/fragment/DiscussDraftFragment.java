/*
 * Lists the post drafts saved on the device, each stored as a row in the BLOG_DRAFT table plus a
 * JSON text file, and lets the user delete a draft or send it again. Resending a draft without
 * pictures goes straight to publishDraft. A draft with pictures first passes through startUpload,
 * uploadPic and postFile, which upload its pictures one by one and call publishDraft after the
 * last one succeeds. publishDraft encrypts the post as JSON, sends it, and on success removes the
 * draft's file, its row and its list entry at selectedPos. The fields draft, uploadedPics,
 * picDone, picTotal, retryCounts and selectedPos are shared between the row click handlers and
 * these asynchronous callbacks, so only one send should be in progress at a time.
 */
package com.android.comicsisland.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.CircleDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.client.auth.ClientInfo;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论草稿箱列表
 */
public class DiscussDraftFragment extends BaseFragment {

    /**
     * Created in initList. loadDrafts fills it only when it is non-null, so initList has to run
     * before loadDrafts.
     */
    private DraftAdapter adapter;
    private ListView listView;
    /**
     * retryCounts is indexed by picture position, so it has counters for positions 0 through 20.
     */
    private static final int MAX_PIC_SLOTS = 21; // 重试计数的槽位数
    /**
     * Holds the retries made so far for each picture position and is zeroed by startUpload. A
     * position gives up once its count is already above 2. That allows the first try plus three
     * retries: counts go 0, 1, 2, 3, and the fourth failure stops the upload.
     */
    private int[] retryCounts = new int[MAX_PIC_SLOTS]; // 每张图片的重试次数
    /**
     * Server-side picture records in upload order, which is also picurls order because only one
     * upload runs at a time. startUpload replaces it with a new empty list, and publishDraft turns
     * it into the listblogpic array.
     */
    private List<DiscussPicBean> uploadedPics = null; // 已上传成功的图片信息
    /**
     * Taken from draft.picurls.size() in startUpload. It is zero when picurls is null.
     */
    private int picTotal = 0; // 总图片数
    /**
     * Counts successful uploads and is also the index of the next picture to upload. For three
     * pictures it goes 0, 1, 2, 3, and reaching picTotal triggers publishDraft.
     */
    private int picDone = 0; // 已上传成功的图片数
    /**
     * MD5 hex of ApiConstants.SALT_VALUE followed by the current user's uid. It is recomputed on
     * every startUpload and sent as the "key" form field with each picture.
     */
    private String uidDigest; // 图片上传鉴权用的 key
    /**
     * Set by the resend click only when the draft has pictures. The upload callbacks read
     * draft.picurls from it to find each file and its pictype.
     */
    public BlogListBean draft = null; // 当前正在发送的草稿数据
    /**
     * Obtained and opened in onCreate, before any view exists, so that loadDrafts can query it
     * from onViewCreated.
     */
    public DatabaseOperator db; // 内部数据库操作对象
    /**
     * Position in the adapter of the draft being sent. It is written by the row click and the
     * resend click, and read by publishDraft's success callback to remove that row. It stays -1
     * until a row is tapped.
     */
    private int selectedPos = -1; // 选中的列表位置
    /**
     * Written on the collection background thread from the first comic source, then read by the
     * UI-thread runnable that fills the SYNC_INFO row. It stays null when no source list is
     * parsed.
     */
    private String sourceBookId = null; // 漫画来源ID（收藏时获取）

    // 头像、图片、占位图的 DisplayImageOptions 配置
    private DisplayImageOptions avatarOptions, picOptions, placeholderOptions;

    /**
     * Opens the database and prepares the image options before onCreateView, so both are ready
     * when onViewCreated loads and binds the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DatabaseOperator.getInstance(getActivity());
        db.open();
        // 圆形头像配置
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // 宫格图片配置
        picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // 占位图配置
        placeholderOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discuss_draft, container, false);
    }

    /**
     * getView() is only non-null after onCreateView has returned a view, which is why the list is
     * set up here. initList must come before loadDrafts because loadDrafts fills the adapter that
     * initList creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
        loadDrafts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化列表区
     */
    public void initList() {
        // Looks up the ListView in the layout inflated by onCreateView and attaches a new, empty
        // DraftAdapter to it.
        listView = (ListView) getView().findViewById(R.id.listview);
        adapter = new DraftAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 读取草稿列表
     */
    private void loadDrafts() {
        // Reads every draft row. Column 0 is the numeric ID and column 1 is a directory prefix.
        // The draft file is the prefix + ID + ".txt", so prefix "/x/" with ID 7 gives "/x/7.txt".
        String sql = "select * from BLOG_DRAFT";
        String path;
        BlogListBean data;
        String id;
        Cursor cursor = db.rawQuery(sql, null);
        List<BlogListBean> drafts = new ArrayList<>();
        try {
            cursor.moveToFirst();
            int pos = cursor.getCount();
            // Iterates getCount() times, advancing the cursor by hand at the end of each pass. For
            // an empty table the loop body never runs.
            for (int i = 0; i < pos; i++) {
                data = new BlogListBean();
                id = String.valueOf(cursor.getInt(0));
                path = cursor.getString(1) + id + ".txt";
                path = CommonUtils.resolvePath(path);
                // When CommonUtils.resolvePath yields an empty value, the row is deleted instead
                // of being listed. The cursor is still open while that delete runs.
                if (!CommonUtils.isEmpty(path)) {
                    data = JsonUtils2.parseObject(path, BlogListBean.class);
                    // The parsed JSON is tagged with the row's ID so that deleteDraft and the
                    // resend flow can later find the row and the file again.
                    data.id = id;
                    drafts.add(data);
                } else {
                    db.delete("BLOG_DRAFT", "ID = " + cursor.getInt(cursor.getColumnIndex("ID")), null);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (adapter != null) {
            // addAll appends rather than replacing, so the list is expected to be empty when this
            // runs, as it is on the first onViewCreated.
            adapter.addAll(drafts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除草稿（删除本地 txt 文件和数据库记录）
     *
     * @param id 草稿 ID
     */
    private void deleteDraft(String id) {
        // The id is concatenated into the SQL, so it must be the numeric ID string that loadDrafts
        // stored. The file to remove is JSONPATH + id + ".txt", the same path loadDrafts read.
        String sql = "select * from BLOG_DRAFT WHERE ID=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        String jsonPath;
        try {
            cursor.moveToFirst();
            // A missing row skips the file deletion without an error.
            if (cursor.getCount() > 0) {
                jsonPath = cursor.getString(cursor.getColumnIndex("JSONPATH"));
                CommonUtils.deleteFile(jsonPath + id + ".txt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sits outside the try block, so the table row is removed even if the lookup or the file
        // deletion threw.
        db.delete("BLOG_DRAFT", "ID = " + id, null);
    }

    /**
     * 开始上传草稿中的图片
     */
    public void startUpload() {
        // Recomputes the upload key for the current user and resets all per-send state. Reusing
        // state from an earlier send would misplace indexes or retry counts.
        uidDigest = CommonUtils.md5Hex((ApiConstants.SALT_VALUE + ApiConstants.CURRENT_USER.uid).getBytes());
        picTotal = draft.picurls == null ? 0 : draft.picurls.size();
        uploadedPics = new ArrayList<DiscussPicBean>();
        picDone = 0;
        // Clears all 21 retry counters so that failures from a previous send do not shorten the
        // retries of this one.
        for (int i = 0; i < MAX_PIC_SLOTS; i++) {
            retryCounts[i] = 0;
        }
        // Starts with picture 0. Every later upload is started from postFile's callbacks, so
        // pictures go up strictly one after another and in order.
        uploadPic(picDone);
    }

    /**
     * 逐张上传草稿图片
     *
     * @param i 当前图片索引
     */
    private void uploadPic(final int i) {
        // Builds the multipart form for picture i, using its smallpictureurl as a local file path,
        // and hands it to postFile.
        RequestParams params = new RequestParams();
        File upFile;
        try {
            String filePath = draft.picurls.get(i).smallpictureurl;
            upFile = new File(filePath);
            // A file larger than 1 MiB (1,048,576 bytes) with pictype "0" is decoded and saved
            // again to a new path. The new path comes from CommonUtils.insertAt with "_" at the
            // index of the last dot. That re-saved file is uploaded instead of the original.
            if (upFile.length() > 1024 * 1024 && "0".equals(draft.picurls.get(i).pictype)) {
                Bitmap bm = CommonUtils.loadBitmap(filePath);
                filePath = CommonUtils.insertAt(filePath, "_", filePath.lastIndexOf("."));
                CommonUtils.saveBitmap(bm, filePath);
                upFile = new File(filePath);
            }
            params.put("key", uidDigest);
            params.put("userid", ApiConstants.CURRENT_USER.uid);
            // The form field name carries the index, such as "image0" for the first picture and
            // "image2" for the third.
            params.putFile("image" + i, upFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postFile(ApiConstants.ADD_PIC_URL, params, i);
    }

    /**
     * 发送文件上传请求
     *
     * @param url      上传接口地址
     * @param params   上传参数
     * @param position 图片索引
     */
    public void postFile(String url, RequestParams params, final int position) {
        // Uses a fresh client with a 30-second timeout. Each callback either moves on to the next
        // picture, retries the same index, or stops with a toast.
        HttpClient2 client = new HttpClient2();
        client.setTimeout(30 * 1000);
        client.post(getActivity(), url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Success needs both HTTP status 200 and a JSON "code" of "200". Anything else
                    // counts as a failure of this position.
                    if (statusCode == 200) {
                        String code = JsonUtils2.getJsonString(content, "code");
                        if ("200".equals(code)) {
                            DiscussPicBean picInfo = new DiscussPicBean();
                            String info = JsonUtils2.getJsonString(content, "info");
                            // The "info" object is parsed into the picture record. pictype is
                            // copied from the local draft picture so that publishDraft can send it
                            // with the server's URLs and sizes.
                            picInfo = JsonUtils2.parseObject(info, DiscussPicBean.class);
                            picInfo.pictype = draft.picurls.get(position).pictype;
                            uploadedPics.add(picInfo);
                            picDone++;
                            // picDone is both the count and the next index. With three pictures,
                            // success at 0 uploads 1, success at 1 uploads 2, and success at 2
                            // reaches 3 == picTotal and publishes.
                            if (picDone == picTotal) {
                                // The progress dialog stays up here. publishDraft's callbacks
                                // dismiss it.
                                publishDraft(draft);
                            } else {
                                uploadPic(picDone);
                            }
                        } else {
                            // A count already above 2 means three retries have been used. The
                            // dialog is closed and the send stops without publishing, and the
                            // draft stays in the list.
                            if (retryCounts[position] > 2) {
                                dismissProgressDialog();
                                ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                            } else {
                                retryCounts[position]++;
                                uploadPic(position);
                            }
                        }
                    } else {
                        // A non-200 HTTP status follows the same retry rule as a bad JSON code.
                        if (retryCounts[position] > 2) {
                            dismissProgressDialog();
                            ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                        } else {
                            retryCounts[position]++;
                            uploadPic(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while handling a reply, such as a parse error, also uses up one
                    // retry for this position.
                    if (retryCounts[position] > 2) {
                        dismissProgressDialog();
                        ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                    } else {
                        retryCounts[position]++;
                        uploadPic(position);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The network failure path checks getActivity() before showing the toast, since
                // the fragment may already be detached when the request fails.
                if (retryCounts[position] > 2) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                    }
                } else {
                    retryCounts[position]++;
                    uploadPic(position);
                }
            }
        });
    }

    /**
     * 发送草稿内容到服务器
     *
     * @param blog 草稿数据
     */
    public void publishDraft(final BlogListBean blog) {
        // Builds the post as JSON with optional listblogpic, atlist and topiclist arrays. It
        // encrypts the JSON, sends it with cookies, and cleans up the draft on a "200" reply. Any
        // exception while building or sending is caught here, and then nothing is sent.
        try {
            String tip = blog.content;
            JSONObject allObject = new JSONObject();
            JSONArray PicArray = new JSONArray();
            // 添加图片列表
            if (uploadedPics != null && uploadedPics.size() > 0) {
                for (int i = 0; i < uploadedPics.size(); i++) {
                    JSONObject imagejs = new JSONObject();
                    imagejs.put("bigpictureurl", uploadedPics.get(i).bigpicture);
                    imagejs.put("smallpictureurl", uploadedPics.get(i).smallpicture);
                    imagejs.put("width", uploadedPics.get(i).width);
                    imagejs.put("height", uploadedPics.get(i).height);
                    imagejs.put("size", uploadedPics.get(i).size);
                    imagejs.put("pictype", uploadedPics.get(i).pictype);
                    PicArray.put(imagejs);
                }
                allObject.put("listblogpic", PicArray);
            }
            // 顶层请求字段
            allObject.put("userid", blog.userid);
            allObject.put("type", blog.type);
            // A null or empty content is sent as an empty string.
            allObject.put("content", (TextUtils.isEmpty(tip) ? "" : tip));
            // havelink, typetagid and score are added only when present, so the server sees them
            // missing rather than empty.
            if (blog.havelink != null) {
                allObject.put("havelink", blog.havelink);
            }
            if (!TextUtils.isEmpty(blog.typetagid)) {
                allObject.put("typetagid", blog.typetagid);
            }
            if (!TextUtils.isEmpty(blog.score)) {
                allObject.put("score", blog.score);
            }
            // @列表
            JSONObject sjs = null;
            JSONArray at = new JSONArray();
            // Each @-mention is sent with its user id and its character range in content
            // (beginindex, length). atlist is left out when there are no mentions.
            if (blog.ats != null && blog.ats.size() > 0) {
                for (int i = 0; i < blog.ats.size(); i++) {
                    sjs = new JSONObject();
                    sjs.put("userid", blog.ats.get(i).userid);
                    sjs.put("beginindex", blog.ats.get(i).beginindex);
                    sjs.put("length", blog.ats.get(i).length);
                    at.put(sjs);
                }
                allObject.put("atlist", at);
            }
            // 话题列表
            JSONObject topicjs = null;
            JSONArray topic = new JSONArray();
            // Topics carry their text, id and character range. topiclist is left out when the
            // draft has none.
            if (blog.topics != null && blog.topics.size() > 0) {
                for (int i = 0; i < blog.topics.size(); i++) {
                    topicjs = new JSONObject();
                    topicjs.put("topiccontent", blog.topics.get(i).topiccontent);
                    topicjs.put("topicid", blog.topics.get(i).topicid);
                    topicjs.put("beginindex", blog.topics.get(i).beginindex);
                    topicjs.put("length", blog.topics.get(i).length);
                    topic.put(topicjs);
                }
                allObject.put("topiclist", topic);
            }
            String jsonData = allObject.toString();
            // The login token goes in the query string. The body itself holds only the encrypted
            // JSON.
            String url = ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH + "?token=" + ClientInfo.getToken(getActivity());
            HttpClient2 client = new HttpClient2();
            String note = ClientInfo.getAesKey(getActivity());
            // The client key string is split into its first 16 characters and the rest, and the
            // two parts are passed separately to CryptoUtil.encryptAndEncodeUrl. A key shorter
            // than 16 characters makes substring throw, which the outer catch absorbs without
            // sending.
            String realNote1 = note.substring(0, 16);
            String realNote2 = note.substring(16);
            StringEntity entity = new StringEntity(CryptoUtil.encryptAndEncodeUrl(realNote1, realNote2, jsonData), "UTF-8");
            // Registers a cookie spec named "comics" that creates a BrowserCompatSpec and selects
            // it as the client's cookie policy. Together with the persistent store, this means
            // cookies saved earlier are sent and parsed with browser-compatible rules.
            CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec();
                }
            };
            client.getClient().getCookieSpecs().register("comics", csf);
            client.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
            client.setCookieStore(myCookieStore);
            client.postEntity(getActivity(), url, entity, "application/json", new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String content) {
                    // The dialog is dismissed first, so it closes whether or not the server
                    // accepts the post.
                    dismissProgressDialog();
                    String code = JsonUtils2.getJsonString(content, "code");
                    if ("200".equals(code)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.post_success), Toast.LENGTH_LONG).show();
                        // The draft is deleted by blog.id, but the list row is removed by
                        // selectedPos. Both refer to the same draft only while selectedPos still
                        // holds the position recorded by the resend click.
                        deleteDraft(blog.id);
                        adapter.removeAt(selectedPos);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                        // A rejected post is reported through CrashHandler.logError along with the
                        // server's code_msg and the endpoint URL.
                        CrashHandler.logError(getActivity(), "草稿箱发帖失败" + JsonUtils2.getJsonString(content, "code_msg"), "1", ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    dismissProgressDialog();
                    ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.upload_fail));
                    CrashHandler.logError(getActivity(), "草稿箱发帖失败" + JsonUtils2.getJsonString(content, "code_msg"), "1", ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************解析微博车内容、图片*******************************************************************/
    /**
     * 获取拓展信息
     */
    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String text) {
        // Finds each 《…》 title with a non-greedy match, so "《A》and《B》" yields two entries rather
        // than one span. Index comes from indexOf of the matched text, so a repeated title gets
        // the first occurrence's position each time: "《A》x《A》" gives two entries, both with Index
        // "0" and Length "3".
        ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(text)) {
            Pattern p = Pattern.compile("《(.*?)》");
            Matcher m = p.matcher(text);
            while (m.find()) {
                String extendinfo = m.group();
                int index = text.indexOf(extendinfo);
                int length = extendinfo.length();
                ExtendInfoBean eifo = new ExtendInfoBean();
                eifo.Index = "" + index;
                eifo.Length = "" + length;
                eifo.name = extendinfo;
                list.add(eifo);
            }
        }
        return list;
    }

    /**
     * 构建微博车ATSPAN 跟TOPICAPAN的文本
     */
    private SpannableString buildContent(String text, List<AtBean> ats, List<TopicBean> topics, List<ExtendInfoBean> extendinfo) {
        // Colors @-mentions, topics and 《》 titles in the same blue. Only mentions and topics also
        // get a clickable span. The 80-character limit matches the cut applied in getView.
        SpannableString spanttt = new SpannableString(text);
        if (ats != null) {
            for (int i = 0; i < ats.size(); i++) {
                //如果@的起始下表大于 tip的字数不设置atspan
                if (Integer.parseInt(ats.get(i).beginindex) > 80) {
                    break;
                }
                //如果@的 终点下标大于tip的字数 不设置atspan
                if ((Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length)) > 80) {
                    break;
                }
                // AtSpan handles the tap. The separate ForegroundColorSpan gives the color,
                // because AtSpan's updateDrawState only removes the underline and sets a white
                // background.
                AtSpan atSpan = new AtSpan(ats.get(i));
                spanttt.setSpan(atSpan, Integer.parseInt(ats.get(i).beginindex), (Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#1185fe"));
                spanttt.setSpan(span1, Integer.parseInt(ats.get(i).beginindex), (Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                //如果#的起始下表大于 tip的字数不设置TOPICSPAN
                if (Integer.parseInt(topics.get(i).beginindex) > 80) {
                    break;
                }
                //如果#的 终点下标大于tip的字数 不设置TOPICSPAN
                if ((Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length)) > 80) {
                    break;
                }
                TopicSpan sSpan = new TopicSpan(topics.get(i));
                spanttt.setSpan(sSpan, Integer.parseInt(topics.get(i).beginindex), (Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#1185fe"));
                spanttt.setSpan(span1, Integer.parseInt(topics.get(i).beginindex), (Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Unlike ats and topics, extendinfo is not null-checked. getView always passes the list
        // returned by getExtendInfoBeans, which is never null.
        for (int i = 0; i < extendinfo.size(); i++) {
            //如果《》的起始下表大于 tip的字数不设置染色
            if (Integer.parseInt(extendinfo.get(i).Index) > 80) {
                break;
            }
            //如果《》的 终点下标大于tip的字数 不设置染色
            if ((Integer.parseInt(extendinfo.get(i).Index) + Integer.parseInt(extendinfo.get(i).Length)) > 80) {
                break;
            }
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#1185fe"));
            spanttt.setSpan(span1, Integer.parseInt(extendinfo.get(i).Index), (Integer.parseInt(extendinfo.get(i).Index) + Integer.parseInt(extendinfo.get(i).Length)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanttt;
    }

    /*******************************************九宫格*******************************************/

    class NinePicAdapter extends BaseListAdapter<WeiboPicUrlBean> {
        private String type;

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int getContentView() {
            return R.layout.blog_ninepic_girdview_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            WeiboPicUrlBean bean = getItem(position);
            ImageView image = getView(convertView, com.facebook.R.id.image);
            ImageView mask = getView(convertView, R.id.mark);
            // Each cell is square and one third of the screen width after 20dp of margins. For
            // example, 1080px with 20dp = 60px gives (1080 - 60) / 3 = 340px.
            int size = (screenWidth - DensityUtils.dipToPx(getActivity(), 20)) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            layoutParams.height = size;
            image.setLayoutParams(layoutParams);
            // The marker overlay is shown whenever the URL contains ".gif", in any letter case.
            if (bean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
            if (type.equals("3")) {
                imageLoader.displayImage(bean.smallpictureurl, image, picOptions, null);
            } else {
                imageLoader.displayImage("file://" + bean.smallpictureurl, image, picOptions, null);
            }
        }
    }

    /*******************************************SapnnableString选中事件*******************************************/
    class TopicSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * The topic tapped in the content text. Its topicid is passed as "id" to
         * CircleDetailActivity.
         */
        private TopicBean topicBean;

        public TopicSpan(TopicBean topicBean) {
            this.topicBean = topicBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
            intent.putExtra("id", topicBean.topicid);
            startActivity(intent);
        }

    }

    class AtSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * The mentioned user. Its userid is passed to TalentDetailActivity when the span is
         * tapped.
         */
        private AtBean atBean;

        public AtSpan(AtBean atBean) {
            this.atBean = atBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
            intent.putExtra("userid", atBean.userid);
            startActivity(intent);
        }

    }

    /*******************************************草稿箱适配器*******************************************/
    class DraftAdapter extends BaseAdapter {

        /**
         * Backing list of drafts in display order. The list positions used by removeAt,
         * selectedPos and the click handlers all index into it.
         */
        private List<BlogListBean> items = new ArrayList<BlogListBean>();

        public void clear() {
            items.clear();
        }

        public void removeAt(int i) {
            items.remove(i);
        }

        public void addFirst(BlogListBean blog) {
            items.add(0, blog);
        }

        public void addAll(List<BlogListBean> blogs) {
            items.addAll(blogs);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when a row is removed.
            return position;
        }

        /**
         * Binds one draft row: the user header, the content with spans, and either a picture grid
         * or a comic card picked by the post type. It also wires the delete and resend buttons to
         * this row's position and draft.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            final BlogListBean blog = items.get(position);
            // The ViewHolder caches the view lookups. Recycled rows keep earlier values, so every
            // field that may change has to be set on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.discuss_draft_listview_item, null);
                holder.icon = (CircleImageView) convertView.findViewById(R.id.item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.time = (TextView) convertView.findViewById(R.id.item_time);
                holder.content = (TextView) convertView.findViewById(R.id.item_content);
                holder.favourButton = (ImageView) convertView.findViewById(R.id.favour);
                holder.discussButton = (ImageView) convertView.findViewById(R.id.discuss);
                holder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
                holder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
                holder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
                holder.weiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
                holder.picGrid = (GridView) convertView.findViewById(R.id.mGridView);
                holder.comicLayout = (RelativeLayout) convertView.findViewById(R.id.comic_layout);
                holder.comicImage = (ImageView) convertView.findViewById(R.id.comic_item_img);
                holder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.bookType = (TextView) convertView.findViewById(R.id.book_type);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.book_level);

                holder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //昵称设置
            holder.name.setText(CommonUtils.safeText(blog.screenname));
            //时间设置
            if (!CommonUtils.isEmpty(blog.createtime)) {
                holder.time.setText(CommonUtils.formatTime(blog.createtime));
            }
            // Tapping the row only records its position. Sending is started from the resend
            // button.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPos = position;
                }
            });
            //内容设置
            if (CommonUtils.isEmpty(blog.content)) {
                holder.content.setVisibility(View.GONE);
            } else {
                // Recomputed on each bind so that the title ranges match the current content.
                blog.extendinfo = getExtendInfoBeans(blog.content);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setClickable(true);
                // Content longer than 80 characters is cut to its first 80 characters followed by
                // "…【More】". Span ranges beyond 80 are then dropped in buildContent.
                if (blog.content.length() > 80) {
                    String tip = blog.content.substring(0, 80) + "…" + "【More】";
                    holder.content.setText(buildContent(tip, blog.ats, blog.topics, blog.extendinfo));
                } else {
                    holder.content.setText(buildContent(blog.content, blog.ats, blog.topics, blog.extendinfo));
                }
                // LinkMovementMethod lets the TextView deliver taps to the ClickableSpans. Without
                // it, mentions and topics would not respond.
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            //头像设置
            imageLoader.displayImage(blog.profileimageurl, holder.icon, avatarOptions, null);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                    intent.putExtra("headurl", blog.profileimageurl);
                    intent.putExtra("username", blog.screenname);
                    intent.putExtra("level", blog.userlevel);
                    intent.putExtra("userid", blog.userid);
                    startActivity(intent);
                }
            });
            //删除草稿
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    deleteDraft(blog.id);
                    removeAt(position);
                    notifyDataSetChanged();
                    dismissProgressDialog();
                }
            });
            //从草稿箱重新发送
            holder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the position for publishDraft's success callback. A draft without
                    // pictures is published directly; otherwise it becomes the shared draft and
                    // the upload chain starts.
                    showProgressDialog();
                    selectedPos = position;
                    if (blog.picurls == null || blog.picurls.size() <= 0) {
                        publishDraft(blog);
                    } else {
                        draft = blog;
                        startUpload();
                    }
                }
            });

            // 1表示   带图片的微博，2表示漫画，3表示转发,4表示转发漫画
            int type = 0;
            if (blog.type.equals("1")) {
                type = 1;
            } else if (blog.type.equals("2") && blog.bookinfo != null) {
                type = 2;
            } else if (blog.type.equals("3") && blog.forwardinfo != null) {
                //转发的不是漫画
                if (blog.forwardinfo.type.equals("1") && blog.forwardinfo.type != null) {
                    type = 3;
                } else if (blog.forwardinfo.type.equals("2") && blog.forwardinfo.type != null) {
                    type = 4;
                }
            }

            // For types 1 and 2, beans is filled from the draft itself. For types 3 and 4 it is
            // replaced by the forwarded post, so the comic card and picture list then describe the
            // forwarded item.
            BlogItemBean beans = new BlogItemBean();
            ArrayList<WeiboPicUrlBean> picurls = new ArrayList<>();
            // Hidden by default because rows are recycled. Only forwarded posts with content show
            // it again.
            holder.weiboContent.setVisibility(View.GONE);
            switch (type) {
                //原创图文 跟微博和漫画
                case 1:
                case 2:
                    //话题更新
                    beans.typetagid = blog.typetagid;
                    //微博id
                    beans.id = blog.id;
                    //等级
                    beans.userlevel = blog.userlevel;
                    beans.forwardsourceid = blog.forwardsourceid;
                    //图片
                    if (blog.picurls != null) {
                        picurls.addAll(blog.picurls);
                        beans.picurls = blog.picurls;
                    }
                    //转发的次数
                    beans.forwardcount = blog.forwardcount;
                    //计分
                    beans.score = blog.score;
                    //书籍信息
                    if (blog.bookinfo != null) {
                        beans.bookinfo = blog.bookinfo;
                    }
                    //@车主
                    if (blog.ats != null) {
                        beans.ats = blog.ats;
                    }
                    //好微博
                    beans.goodtype = blog.goodtype;
                    //时间
                    beans.createtime = blog.createtime;
                    //评论
                    beans.replycount = blog.replycount;
                    //赞
                    beans.praisecount = blog.praisecount;
                    //车主的id
                    beans.userid = blog.userid;
                    //#话题#
                    if (blog.topics != null) {
                        beans.topics = blog.topics;
                    }
                    break;
                case 3:
                case 4:
                    if (blog.forwardinfo.picurls != null) {
                        picurls.addAll(blog.forwardinfo.picurls);
                    }
                    beans = blog.forwardinfo;
                    if (beans.content != null) {
                        holder.weiboContent.setVisibility(View.VISIBLE);
                        holder.weiboContent.setText(beans.content);
                    }
                    break;
            }
            //微博图片
            switch (type) {
                case 1:
                case 3:
                    holder.picGrid.setVisibility(View.VISIBLE);
                    holder.comicLayout.setVisibility(View.GONE);
                    if (type == 1) {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    }

                    if (picurls != null && picurls.size() > 0) {
                        // Only the first nine pictures are shown. Grid height depends on the
                        // number of rows: 7 to 9 pictures give three rows, 4 to 6 give two, and 1
                        // to 3 give one, plus 5dp per row. Five pictures give size * 2 + 10dp.
                        while (picurls.size() > 9) {
                            picurls.remove(9);
                        }
                        int len = picurls.size();
                        int size = (screenWidth - DensityUtils.dipToPx(getActivity(), 20)) / 3;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.picGrid.getLayoutParams();
                        if (len > 6) {
                            layoutParams.height = size * 3 + DensityUtils.dipToPx(getActivity(), 15);
                        } else if (len > 3) {
                            layoutParams.height = size * 2 + DensityUtils.dipToPx(getActivity(), 10);
                        } else {
                            layoutParams.height = size + DensityUtils.dipToPx(getActivity(), 5);
                        }
                        holder.picGrid.setLayoutParams(layoutParams);
                        // A new adapter is built for each bind. It gets the outer draft's type, so
                        // forwarded posts (type "3") use remote URLs as given.
                        NinePicAdapter adapter = new NinePicAdapter();
                        holder.picGrid.setAdapter(adapter);
                        adapter.setType(blog.type);
                        adapter.addList(picurls);
                    } else {
                        holder.picGrid.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                case 4:
                    holder.picGrid.setVisibility(View.GONE);
                    holder.comicLayout.setVisibility(View.VISIBLE);
                    if (type == 2) {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    }
                    final String bookId = beans.bookinfo.id;
                    holder.comicLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                            intent.putExtra("bigBookId", bookId);
                            startActivity(intent);
                        }
                    });

                    // Cases 2 and 4 read beans.bookinfo, which is the draft's book for type 2 and
                    // the forwarded book for type 4. The click and collect handlers use the same
                    // book.
                    holder.bookName.setText(beans.bookinfo.bookname);
                    // The rating is set only when a score is present. Otherwise a recycled row
                    // keeps the rating it showed before.
                    if (!TextUtils.isEmpty(beans.score))
                        holder.ratingBar.setRating(Float.parseFloat(beans.score));
                    imageLoader.displayImage(beans.bookinfo.coverurl, holder.comicImage, picOptions, null);
                    holder.collectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCollection(bookId);
                        }
                    });
                    break;
                default:
                    holder.picGrid.setVisibility(View.GONE);
                    holder.comicLayout.setVisibility(View.GONE);
                    break;
            }

            return convertView;
        }

        /**
         * 收藏漫画
         */
        private void addCollection(final String bigBookId) {
            // An empty id returns at once. An id already in MY_COLLECTION only shows a toast.
            // Otherwise a background thread fetches the book's data and inserts it.
            if (TextUtils.isEmpty(bigBookId)) {
                return;
            }
            String sql = "select * from MY_COLLECTION where BIGMID = ?";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{bigBookId});
                if (cursor != null && cursor.getCount() <= 0) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.add_collection_ing));
                    // Both ComicApi calls are made on this thread, off the UI thread. Database
                    // writes made after the insert, and all toasts, are posted back with
                    // runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<BigBookBean> beanList = new ArrayList<>();
                            //获取漫画详情与来源数据
                            String chapten_result = ComicApi.getBigBookChapters(getActivity(), bigBookId);
                            String detail_result = ComicApi.getBigBookDetail(getActivity(), bigBookId);
                            ContentValues bigComicValues = null;
                            //获取漫画详情
                            String info = CommonUtils.getJsonField(chapten_result, "info");
                            String comicsdetail = CommonUtils.getJsonField(info, "comicsdetail");
                            // Only the first entry of comicsdetail is used to fill the
                            // MY_COLLECTION row. cid, cname, cnum and lastselect start at
                            // zero-like values for a book that has not been read.
                            if (comicsdetail != null && !comicsdetail.isEmpty()) {
                                Type listType = new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType();
                                beanList = JsonUtils2.parseList(comicsdetail, listType);
                                if (beanList == null || beanList.size() <= 0) {
                                    // An empty detail list ends the thread quietly: nothing is
                                    // inserted, no toast is shown, and no event is posted.
                                    return;
                                }
                                //更新数据库 详情
                                bigComicValues = new ContentValues();
                                bigComicValues.put("communitysectionid", beanList.get(0).communitysectionid);
                                bigComicValues.put("bigmid", beanList.get(0).bigbook_id);
                                bigComicValues.put("bigmname", beanList.get(0).bigbook_name);
                                bigComicValues.put("lastselect", 0);
                                bigComicValues.put("mname", beanList.get(0).bigbook_name);
                                bigComicValues.put("cid", "0");
                                bigComicValues.put("cname", "0");
                                bigComicValues.put("cnum", 0);
                                bigComicValues.put("author", beanList.get(0).bigbook_author);
                                bigComicValues.put("score", beanList.get(0).gradescore);
                                bigComicValues.put("logourl", beanList.get(0).coverurl);
                                bigComicValues.put("processtype", beanList.get(0).progresstype);
                                bigComicValues.put("readtime", CommonUtils.getCurrentTime());
                                bigComicValues.put("upflag", 0);
                                bigComicValues.put("cate", 1);
                                bigComicValues.put("pageurl", "");
                                bigComicValues.put("first", 1);
                                bigComicValues.put("CLICKPID", 0);

                            }
                            //获取漫画source
                            String sources = CommonUtils.getJsonField(detail_result, "info");
                            String book_source = CommonUtils.getJsonField(sources, "comicssource");
                            List<SourceBean> sourceBeanList = new ArrayList<>();
                            // The length check skips an empty JSON array "[]", which is two
                            // characters long.
                            if (!TextUtils.isEmpty(book_source) && book_source.length() > 2) {
                                Type listType2 = new TypeToken<ArrayList<SourceBean>>() {
                                }.getType();
                                sourceBeanList = JsonUtils2.parseList(book_source, listType2);
                                if (sourceBeanList != null && !sourceBeanList.isEmpty()) {
                                    // Source data is applied only when the detail values exist.
                                    // Otherwise the thread ends here, before any insert.
                                    if (bigComicValues == null) {
                                        return;
                                    }
                                    // The first source's book_id becomes both the row's mid and
                                    // the MID of the SYNC_INFO row written after the insert.
                                    sourceBookId = sourceBeanList.get(0).book_id;
                                    //更新详情的最后章节
                                    bigComicValues.put("UPDATAPARTNAME", sourceBeanList.get(0).updatemessage);
                                    //求出最后章节 mid 为该mid
                                    bigComicValues.put("mid", sourceBookId);
                                    bigComicValues.put("LASTUPTIME", sourceBeanList.get(0).updatedate);
                                    bigComicValues.put("lastupcid", sourceBeanList.get(0).updatemessage);
                                }
                            }
                            // With no detail values, nothing is inserted and no event is posted. A
                            // positive insertRow result is treated as success.
                            if (bigComicValues != null) {
                                if (db.insertRow("MY_COLLECTION", bigComicValues) > 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //更新同步表
                                            ContentValues values = new ContentValues();
                                            // The sync row ties the collected book (BIGMID) to its
                                            // first source (MID) with zeroed reading position
                                            // values.
                                            values.put("BIGMID", bigBookId);
                                            values.put("CID", "0");
                                            values.put("TYPE", 0);
                                            values.put("PAGEINDEX", "0");
                                            values.put("LASTREADTIME", CommonUtils.getCurrentTime());
                                            values.put("MID", sourceBookId);
                                            values.put("CNAME", "");
                                            db.insertRow("SYNC_INFO", values);
                                            //保存到漫画源文件夹下
                                            DownloadHelper.saveBookSources(getActivity(), bigBookId);
                                            //提示已加入书架
                                            ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.add_bookrack));
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.add_shelf_fail));
                                        }
                                    });
                                }
                                // "1" is posted to the EventBus after any insert attempt,
                                // successful or not, and from the background thread.
                                EventBus.getDefault().post("1");
                            }
                        }
                    }).start();
                } else if (cursor != null && cursor.getCount() > 0) {
                    // The book is already in MY_COLLECTION, so only a toast is shown.
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.collection_added));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the cursor here is possible because the background thread never reads
                // it.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Holds the views found once when a row layout is inflated. It is stored as the row's tag
         * and reused when the row is recycled.
         */
        class ViewHolder {
            public CircleImageView icon;
            public TextView name;
            public TextView time;
            public TextView content;
            public ImageView favourButton;
            public ImageView discussButton;
            public TextView favourCount;
            public TextView discussCount;
            public ImageView levelImage;
            public LinearLayout repostLayout;
            public LinearLayout deleteLayout;
            //微博类型
            public RelativeLayout weiboLayout;
            public RelativeLayout comicLayout;
            public GridView picGrid;
            public TextView weiboContent;
            //漫画
            public ImageView comicImage;
            public ImageView collectButton;
            public TextView bookName;
            public TextView bookType;
            public RatingBar ratingBar;
        }
    }
}
