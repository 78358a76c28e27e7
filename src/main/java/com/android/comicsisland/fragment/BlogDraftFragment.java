/*
 * Lists the blog drafts kept in the local BLOG_DRAFT table and lets the user repost or delete each
 * one. loadDrafts reads each row's id and directory, loads the JSON text file they name, wraps
 * each parsed draft in a BlogListAdapter3 and hands the list to the RecyclerView's adapter.
 * Reposting a draft with pictures runs startUpload, then uploadPicture and uploadImage for one
 * picture at a time, and calls publishBlog only after the last picture succeeds; a draft without
 * pictures goes straight to publishBlog. After a successful publish or a delete, deleteDraft
 * removes both the draft's text file and its table row. The upload fields serve one repost at a
 * time, so a second click before the first finishes overwrites them.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogListAdapter3;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.client.auth.ClientInfo;
import com.quadelia.hfrecyleviewlib.j;
import com.quadelia.hfrecyleviewlib.m_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class BlogDraftFragment extends BaseFragment {

    private View footerView;
    private View emptyView;
    private RecyclerView recyclerView;
    private j adapter;
    private ViewGroup rootLayout;

    /**
     * Shows a fixed placeholder while loading and on failure; passed with loadingImageOptions to
     * every BlogListAdapter3 built in loadDrafts.
     */
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions loadingImageOptions;

    private List<BlogListBean> blogs = new ArrayList<>();

    public List<m_2> items = new ArrayList<>();

    /**
     * Sets the size of retryCounts, so it bounds how many picture positions can carry a retry
     * count.
     */
    private static final int MAX_PIC_COUNT = 30;
    /**
     * Recomputed by startUpload for each upload batch and sent as the "key" parameter with every
     * picture.
     */
    private String signKey;
    /**
     * Collects the server's info for each uploaded picture in picurls order, because pictures go
     * up one after another; publishBlog turns it into listblogpic.
     */
    private List<DiscussPicBean> uploadedPics = null;
    /**
     * Failed attempts per picture position, reset to zero by startUpload; a picture gets up to
     * four attempts before the upload is abandoned.
     */
    private int[] retryCounts = new int[MAX_PIC_COUNT];
    /**
     * Number of pictures in currentBlog; the batch is complete when uploadedCount reaches it.
     */
    private int picCount = 0;
    /**
     * Counts successful uploads and doubles as the position of the next picture to send.
     */
    private int uploadedCount = 0;
    public DatabaseOperator dbHelper;
    public BlogListBean currentBlog = null;
    /**
     * Row position of the draft being reposted, saved at click time because the publish callback
     * has no view to read a tag from; -1 until the first repost.
     */
    private int clickedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only once, so recreating the fragment without onDestroy does not register it
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both option sets use RGB_565, which stores 2 bytes per pixel instead of the 4 that
        // ARGB_8888 uses.
        loadingImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.comics.hotoon.oversea.R.drawable.log_icon_normal)
                .showImageOnFail(com.comics.hotoon.oversea.R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Opened here and used by loadDrafts and deleteDraft, so it must be ready before
        // onViewCreated runs.
        dbHelper = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dbHelper.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_topic_blog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindListeners and loadDrafts both use the adapter that initViews creates,
        // and loadDrafts also needs emptyView.
        initViews();
        bindListeners();
        loadDrafts();
    }

    private void initViews() {
        rootLayout = (ViewGroup) getView().findViewById(com.comics.hotoon.oversea.R.id.rootView);
        // Inflated with no parent, so the footer has no layout params until the adapter attaches
        // it.
        footerView = LayoutInflater.from(getActivity()).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf,
                null);
        recyclerView = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.id_stickynavlayout_innerscrollview);
        emptyView = getView().findViewById(com.comics.hotoon.oversea.R.id.mView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new j();

        recyclerView.setAdapter(adapter);

        adapter.h(footerView);
        adapter.g().setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        // Both listeners read the row position from the clicked view's tag, which must therefore
        // be an Integer.
        adapter.b(com.comics.hotoon.oversea.R.id.repost,repostListener);
        adapter.b(com.comics.hotoon.oversea.R.id.delete,deleteListener);
    }

    View.OnClickListener repostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A null wrapper for the tagged position ends the click quietly; any other
                // failure, including a missing or non-Integer tag, lands in the catch below.
                BlogListAdapter3 listAdapter3 = (BlogListAdapter3) adapter.c((Integer) v.getTag());
                if (listAdapter3 == null)
                    return;
                final BlogListBean blog = (BlogListBean) listAdapter3.getData();
                showProgressDialog();
                // Kept for publishBlog's success callback, which removes the row at this position.
                clickedPosition = (Integer)v.getTag();
                if (blog.picurls != null && blog.picurls.size() > 0) {
                    // Only the picture path sets currentBlog, because the upload methods read the
                    // draft from this field instead of taking it as an argument.
                    currentBlog = blog;
                    startUpload();
                } else {
                    // a draft without pictures must not carry pictures of an earlier upload
                    uploadedPics = null;
                    publishBlog(blog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                BlogListAdapter3 listAdapter3 = (BlogListAdapter3) adapter.c((Integer) v.getTag());
                if (listAdapter3 == null)
                    return;
                BlogListBean blog = (BlogListBean) listAdapter3.getData();
                if (blog != null) {
                    // Deleting runs synchronously, so the progress dialog is shown and dismissed
                    // within this one click.
                    showProgressDialog();
                    deleteDraft(blog.id);
                    // The row is dropped from the list only after deleteDraft has cleared the file
                    // and the table row.
                    adapter.e(adapter.d((Integer) v.getTag()));
                    adapter.notifyDataSetChanged();
                    dismissProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void startUpload() {
        // Signs with a digest of the salt followed by the current user's uid, so the key changes
        // with the logged-in user.
        signKey = CommonUtils.digest((ApiConstants.SALT_VALUE + ApiConstants.CURRENT_USER.uid).getBytes());
        // Zero when picurls is null; the repost listener calls this only when the list is
        // non-empty.
        picCount = currentBlog.picurls == null ? 0 : currentBlog.picurls.size();
        uploadedCount = 0;
        uploadedPics = new ArrayList<>();
        for (int i = 0; i < MAX_PIC_COUNT; i++) {
            retryCounts[i] = 0;
        }
        // Starts at position 0; each later picture is started from uploadImage's success callback,
        // never here.
        uploadPicture(uploadedCount);
    }

    private void uploadPicture(int postion) {
        RequestParams params = new RequestParams();
        try {
            String compressPath = currentBlog.picurls.get(postion).smallpictureurl;
            File image = new File(compressPath);
            // Only pictures over 1 MiB (1,048,576 bytes) whose pictype is "0" are decoded and
            // saved again before upload; other pictures are sent from their stored path unchanged.
            if (image.length() > 1024 * 1024 && "0".equals(currentBlog.picurls.get(postion).pictype)) {
                Bitmap bitmap = CommonUtils.decodeFile(compressPath);
                // The new file's path comes from CommonUtils.insertBeforeExtension, given the
                // original path, "_" and the index of the path's last dot.
                compressPath = CommonUtils.insertBeforeExtension(compressPath, "_",
                        compressPath.lastIndexOf("."));
                CommonUtils.saveBitmap(bitmap, compressPath);
                image = new File(compressPath);
            }
            if (currentBlog.picurls.size() > 1) {
                params.put("type", "1"); // 1为多图上传
            } else {
                params.put("type", "3");// 3为单图上传
            }
            params.put("key", signKey);
            params.put("userid", ApiConstants.CURRENT_USER.uid);
            // The form field name carries the position, so the third picture goes up as "image2".
            params.put("image" + postion, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent outside the try, so a failure while building the parameters still issues a request
        // with the parameters set so far.
        uploadImage(ApiConstants.ADD_PIC_URL, params, postion);
    }

    public void uploadImage(String url, RequestParams params, final int position) {
        HttpClient2 httpClient2 = new HttpClient2();
        // Thirty-second timeout for each picture request.
        httpClient2.setTimeout(30000);
        httpClient2.postParams(getActivity(),url, params,
                new ResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String content) {
                        // Counts 0, 1 and 2 each lead to one more attempt, and the fourth failure,
                        // seeing 3, gives up, so a picture is tried four times in all.
                        if (retryCounts[position] > 2) {
                            try {
                                // Wrapped in a catch of Throwable so that a failure to dismiss or
                                // show the toast cannot escape the callback.
                                dismissProgressDialog();
                                ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {
                            retryCounts[position] = retryCounts[position] + 1;
                            uploadPicture(position);
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        try {
                            // Success needs both HTTP status 200 and a "200" code in the response
                            // body; every other outcome goes through the same retry rule as
                            // onFailure.
                            if (arg0 == 200) {
                                if ("200".equals(JsonUtils2.getField(arg1,"code"))) {// 图片上传成功
                                    DiscussPicBean tempPic = new DiscussPicBean();
                                    tempPic = JsonUtils2.parse(JsonUtils2.getField(arg1,"info"), DiscussPicBean.class);
                                    // The pictype is copied from the local picture at this
                                    // position so that publishBlog can send it with the server's
                                    // picture info.
                                    tempPic.pictype = currentBlog.picurls.get(position).pictype;
                                    //对应值赋值
                                    uploadedPics.add(tempPic);
                                    uploadedCount++;
                                    // Example: with three pictures, the success of position 2
                                    // makes uploadedCount 3, equal to picCount, and triggers the
                                    // publish.
                                    if (uploadedCount == picCount) {// 图片全部上传完毕

                                        publishBlog(currentBlog);

                                    } else {
                                        // 继续上传下一张图片
                                        uploadPicture(uploadedCount);
                                    }
                                } else {
                                    if (retryCounts[position] > 2) {
                                        dismissProgressDialog();
                                        ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                                    } else {
                                        retryCounts[position] = retryCounts[position] + 1;
                                        uploadPicture(position);
                                    }
                                }
                            } else {
                                if (retryCounts[position] > 2) {
                                    dismissProgressDialog();
                                    ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                                } else {
                                    retryCounts[position] = retryCounts[position] + 1;
                                    uploadPicture(position);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (retryCounts[position] > 2) {
                                dismissProgressDialog();
                                ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                            } else {
                                retryCounts[position] = retryCounts[position] + 1;
                                uploadPicture(position);
                            }
                        }
                    }
                });
    }

    /**
     * Uses uploadedPics for the picture list, so callers must set it first, either by finishing an
     * upload batch or by clearing it for a draft without pictures.
     */
    public void publishBlog(final BlogListBean blog) {
        try {
            String content = blog.content;
            JSONObject jsonobj = new JSONObject();
            //对应值赋值

            JSONArray blogpicArrary = new JSONArray();

            //图片数组
            if (uploadedPics != null && uploadedPics.size() > 0) {
                // Order follows uploadedPics, which matches the draft's picture order because
                // uploads run one at a time.
                for (int i = 0; i < uploadedPics.size(); i++) {
                    JSONObject blogPic = new JSONObject();
                    blogPic.put("bigpictureurl", uploadedPics.get(i).bigpicture);
                    blogPic.put("smallpictureurl", uploadedPics.get(i).smallpicture);
                    blogPic.put("width", uploadedPics.get(i).width);
                    blogPic.put("height", uploadedPics.get(i).height);
                    blogPic.put("size", uploadedPics.get(i).size);
                    blogPic.put("pictype", uploadedPics.get(i).pictype);
                    blogpicArrary.put(blogPic);
                }
                // listblogpic is left out entirely when no pictures were uploaded, rather than
                // sent as an empty array.
                jsonobj.put("listblogpic", blogpicArrary);
            }

            jsonobj.put("userid", blog.userid);//用户
            jsonobj.put("type", blog.type);//动态类型

            // A null or empty content is sent as an empty string, so the key is always present.
            jsonobj.put("content", TextUtils.isEmpty(content) ? "" : content);
            // havelink is added when non-null; typetagid and score are added only when non-empty.
            if (blog.havelink != null)
                jsonobj.put("havelink", blog.havelink);
            if (!TextUtils.isEmpty(blog.typetagid)) {
                jsonobj.put("typetagid", blog.typetagid);
            }
            if (!TextUtils.isEmpty(blog.score)) {
                jsonobj.put("score", blog.score);
            }

            JSONArray atArrary = new JSONArray();
            //@数组
            if (blog.ats != null && blog.ats.size() > 0) {
                for (int i = 0; i < blog.ats.size(); i++) {
                    JSONObject atObjects = new JSONObject();
                    atObjects.put("userid", blog.ats.get(i).userid);//用户
                    atObjects.put("beginindex", blog.ats.get(i).beginindex);
                    atObjects.put("length", blog.ats.get(i).length);
                    atArrary.put(atObjects);
                }
                jsonobj.put("atlist", atArrary);
            }

            JSONArray topicArrary = new JSONArray();
            //#话题数组
            if (blog.topics != null && blog.topics.size() > 0) {
                for (int i = 0; i < blog.topics.size(); i++) {
                    JSONObject topicObjects = new JSONObject();
                    topicObjects.put("topiccontent", blog.topics.get(i).topiccontent);
                    topicObjects.put("topicid", blog.topics.get(i).topicid);
                    topicObjects.put("beginindex", blog.topics.get(i).beginindex);
                    topicObjects.put("length", blog.topics.get(i).length);
                    topicArrary.put(topicObjects);
                }
                jsonobj.put("topiclist", topicArrary);
            }
            String json = jsonobj.toString();
            String serverUrl = ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH
                    + "?token=" + ClientInfo.getToken(getActivity());
            HttpClient2 httpClient2 = new HttpClient2();
            String secretKey = ClientInfo.getSecretKey(getActivity());
            // The secret key is split in two: for a 32-character secret, characters 0 to 15 form
            // the key and 16 to 31 the IV.
            String key = secretKey.substring(0, 16);
            String iv = secretKey.substring(16);
            String encStr = CryptoUtil.encryptAndEncodeUrl(key, iv, json);
            StringEntity se = new StringEntity(encStr, "UTF-8");
            // This cookie spec keeps the browser-compatible parsing and validation, so a cookie is
            // kept only when it matches the host and path that set it.
            CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec() {
                        public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
                            super.validate(cookie, origin);
                        }
                    };
                }
            };
            // The spec is registered under the name "comics", and the next statement selects the
            // cookie policy by that same name, so the two strings must match.
            httpClient2.getHttpClient().getCookieSpecs()
                    .register("comics", csf);
            httpClient2.getHttpClient().getParams()
                    .setParameter("http.protocol.cookie-policy", "comics");
            // Cookies set by the publish response are kept in this store, built from the
            // activity's context.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    getActivity());
            httpClient2.setCookieStore(myCookieStore);
            httpClient2.postEntity(getActivity(),serverUrl, se, "application/json", new ResponseHandler() {

                @Override
                public void onStart() {
                }


                @Override
                public void onSuccess(String content) {
                    dismissProgressDialog();
                    if ("200".equals(JsonUtils2.getField(content,"code"))) {
                        Toast.makeText(getActivity(),getString(com.comics.hotoon.oversea.R.string.post_success),Toast.LENGTH_LONG).show();
                        // On success the draft is removed from the database and from the list, and
                        // a BlogEvent(6) is posted so that other EventBus subscribers can react.
                        deleteDraft(blog.id);
                        adapter.e(adapter.d(clickedPosition));
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new BlogEvent(6));
                    } else {
                        dismissProgressDialog();
                        ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                        // Both failure paths log the server's code_msg together with the publish
                        // URL through CrashHandler.
                        CrashHandler.logError(getActivity(),"草稿箱发帖失败" + JsonUtils2.getField(content,"code_msg"), "1", ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH);
                    }

                }

                @Override
                public void onFailure(Throwable t, String s) {
                    dismissProgressDialog();
                    ToastUtil.showLong(getActivity(),getString(com.comics.hotoon.oversea.R.string.upload_fail));
                    CrashHandler.logError(getActivity(),"草稿箱发帖失败" + JsonUtils2.getField(s, "code_msg"), "1", ApiConstants.API_BASE_URL + ApiConstants.BLOG_ADD_PATH);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteDraft(String id) {
        // Builds the query by concatenating the id into the SQL, so the id must be the numeric row
        // id that loadDrafts read.
        String sql = "select * from " + "BLOG_DRAFT" + " WHERE ID=" + id;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        String url = "";
        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // The file path is the row's JSONPATH plus the id plus ".txt"; for example,
                // JSONPATH "d/" and id "5" give "d/5.txt".
                url = cursor.getString(cursor.getColumnIndex("JSONPATH"))
                        + id + ".txt";
                CommonUtils.deleteFile(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The row is deleted whether or not the lookup found it or threw, so a draft whose file
        // could not be removed still leaves the table.
        dbHelper.delete("BLOG_DRAFT", "ID = " + id, null);
    }

    /**
     * A public onEventMainThread method gives EventBus 2 a subscriber method to find; its register
     * call throws for a class that has none.
     */
    public void onEventMainThread(String event) {
    }


    private void loadDrafts() {
        Cursor cursor = dbHelper.rawQuery("select * from BLOG_DRAFT", null);

        List<BlogListBean> drafts = new ArrayList<>();
        try {
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                BlogListBean blogListBean = new BlogListBean();
                // Columns are read by position, with column 0 as the integer id and column 1 as
                // the directory for the draft's JSON file.
                String id = String.valueOf(cursor.getInt(0));
                String jsonPath = cursor.getString(1);
                String url = jsonPath + id + ".txt";
                String json = CommonUtils.readFile(url);
                // When CommonUtils.fileExists returns false for the text just read, the text is
                // parsed as a draft; otherwise the row is deleted while the scan continues.
                if (!CommonUtils.fileExists(json)) {
                    blogListBean = JsonUtils2.parse(json, BlogListBean.class);
                    // The id comes from the table row, not from the JSON, so later deletes match
                    // the row.
                    blogListBean.id = id;
                    drafts.add(blogListBean);
                } else
                    dbHelper.delete("BLOG_DRAFT", "ID = " + cursor.getInt(cursor.getColumnIndex("ID")), null);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // This local list, not the public field of the same name, is what reaches the adapter.
        List<m_2> items = new ArrayList<>();
        for (int i = 0; i < drafts.size(); i++) {
            BlogListAdapter3 dataAdapter = new BlogListAdapter3(imageOptions, loadingImageOptions);
            dataAdapter.setData(drafts.get(i));
            items.add(dataAdapter);
        }
        adapter.e(items);
        // The empty view is shown only when no draft could be loaded, and the list is still handed
        // to the adapter in that case.
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        if (items.size() == 0) {
            TextView notRead = (TextView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.notRead);
            notRead.setText("暂无草稿");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Balances the register in onCreate so that EventBus no longer holds this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String note) {
        ArrayList<ExtendInfoBean> infos = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(note)) {
            // The lazy group makes each pair of 《 》 marks its own match, so "《A》《B》" yields two
            // entries instead of one spanning both.
            Pattern pattern = Pattern.compile("《(.*?)》");
            Matcher matcher = pattern.matcher(note);
            while (matcher.find()) {
                // The index comes from indexOf on the matched text, so a repeated title gets the
                // index of its first occurrence; for example, "a《X》b《X》" gives two entries, each
                // with Index "1".
                int index1 = note.indexOf(matcher.group());
                int length = matcher.group().length();
                ExtendInfoBean extendInfoBean = new ExtendInfoBean();
                extendInfoBean.Index = index1 + "";
                // Length counts both brackets, so "《X》" has length 3; Index and Length are stored
                // as decimal strings.
                extendInfoBean.Length = length + "";
                extendInfoBean.name = matcher.group();
                infos.add(extendInfoBean);
            }
        }
        // A null or empty note returns an empty list, never null.
        return infos;
    }
}
