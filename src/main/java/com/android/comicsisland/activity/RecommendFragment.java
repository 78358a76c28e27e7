/*
 * Shows recommended books for one book in two rows, same-subject and popular, each with three
 * covers, names and tag labels. init reads the book's id, name, authors and subject from the
 * fragment arguments, gathers channel and device identifiers, binds the views and, when online,
 * calls requestRecommend. That method posts a URL-encoded JSON body, and the inherited query
 * machinery later calls finishQuery with the reply. finishQuery parses each book list with Gson,
 * stores it in a field and fills the first three slots of its row. onClick reads those same lists
 * to open the tapped book's detail screen, and tapping the disconnect view retries the request.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.fragment.BaseFragment;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment implements View.OnClickListener{

    /**内容总布局*/
    private LinearLayout contentLayout = null;
    /**同类推荐tv*/
    private TextView subjectView = null;
    /**热门推荐tv*/
    private TextView hotbookView = null;
    private ScrollView innerScrollView;

    /**
     * Cover options: a loading placeholder while loading, for an empty URL and on failure, with
     * memory caching only and RGB_565 bitmaps.
     */
    private DisplayImageOptions displayOptions;

    /**同类推荐名称*/
    private TextView subName1 = null, subName2 = null, subName3 = null;
    /**热门推荐名称*/
    private TextView topName1 = null, topName2 = null, topName3 = null;

    private ImageView subImage1 = null, subImage2 = null, subImage3 = null;
    private ImageView topImage1 = null, topImage2 = null, topImage3 = null;

    private TipTextView updateSub1 = null, updateSub2 = null, updateSub3 = null;
    private TipTextView updateTop1 = null, updateTop2 = null, updateTop3 = null;

    /**
     * Request inputs are read once in init; bigBookAuthors stays null when the author argument is
     * absent or empty.
     */
    private String bigBookId = null;
    private String bigBookName = null;
    private String bigBookAuthors[] = null;
    private String subjectName = null;
    private String channelId = null;
    private String deviceId = null;
    private String macAddress = null;


    /**
     * Parsed results in server order. Index i backs the i-th cover of its row, which onClick
     * relies on. finishQuery replaces these list objects rather than filling them in place.
     */
    private ArrayList<RecommendBean> subjectBooks = new ArrayList<RecommendBean>();
    private ArrayList<RecommendBean> authorBooks = new ArrayList<RecommendBean>();
    private ArrayList<RecommendBean> topBooks = new ArrayList<RecommendBean>();

    private Context context = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.newrecommend, container, false);

        init(rootView);

        return rootView;
    }

    private void init(final View rootView)
    {
        // getArguments() must be set before the view is created, since every read below
        // dereferences it.
        context = getActivity();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(true)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        //获取图书信息
        bigBookId = getArguments().getString("bigBookId");
        bigBookName = getArguments().getString("bigbook_name");

        // Authors arrive as one string joined by "@@": "A@@B" becomes ["A", "B"].
        if (getArguments().getString("bigbook_author") != null && !"".equals(getArguments().getString("bigbook_author")))
        {
            bigBookAuthors = getArguments().getString("bigbook_author").split("@@");
        }

        subjectName = getArguments().getString("subject_name");
        // With no subject name, only the same-subject section is hidden; the request below is
        // still made.
        if (CommonUtils.isEmpty(subjectName)) {
            rootView.findViewById(R.id.subject_main_layout).setVisibility(View.GONE);
        }

        channelId = getChannelID();
		// Device info is a JSON string, and the device id and MAC for the request body are pulled
		// from it.
		String manuInfo = getDeviceInfo(context);
		deviceId = CommonUtils.getJsonValue(manuInfo, "device_id");
		macAddress = CommonUtils.getJsonValue(manuInfo, "mac");


        // Views are bound before the request so that finishQuery has views to fill and the offline
        // branch has contentLayout to hide.
        bindViews(rootView);

        if (CommonUtils.isNetworkAvailable(context)) {
            requestRecommend();
        } else {
            // INVISIBLE keeps the layout's space; a later tap on the disconnect view retries and
            // makes it visible again.
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Looks up each text, cover and tag view by id, and registers this fragment as click listener
     * on the disconnect view and the six covers.
     */
    public void bindViews(View rootView){
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout1);
        View disconnectView = rootView.findViewById(R.id.disconnect);
        // Only the disconnect view is null-checked, so the layout may leave it out; every other
        // lookup is used directly.
        if (disconnectView != null) {
            disconnectView.setOnClickListener(this);
        }

        subjectView = (TextView) rootView.findViewById(R.id.subject);
        // The section title is the subject name followed by a fixed suffix string.
        subjectView.setText(subjectName + getResources().getString(R.string.recomm_sub));
        hotbookView = (TextView) rootView.findViewById(R.id.hotbook);
        hotbookView.setText(getResources().getString(R.string.recomm_top));

        subName1 = (TextView) rootView.findViewById(R.id.sub_name_1);
        subName2 = (TextView) rootView.findViewById(R.id.sub_name_2);
        subName3 = (TextView) rootView.findViewById(R.id.sub_name_3);

        topName1 = (TextView) rootView.findViewById(R.id.top_name_1);
        topName2 = (TextView) rootView.findViewById(R.id.top_name_2);
        topName3 = (TextView) rootView.findViewById(R.id.top_name_3);

        innerScrollView = (ScrollView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        subImage1 = (ImageView) rootView.findViewById(R.id.sub_image_1);
        subImage1.setOnClickListener(this);
        subImage2 = (ImageView) rootView.findViewById(R.id.sub_image_2);
        subImage2.setOnClickListener(this);
        subImage3 = (ImageView) rootView.findViewById(R.id.sub_image_3);
        subImage3.setOnClickListener(this);

        topImage1 = (ImageView) rootView.findViewById(R.id.top_image_1);
        topImage1.setOnClickListener(this);
        topImage2 = (ImageView) rootView.findViewById(R.id.top_image_2);
        topImage2.setOnClickListener(this);
        topImage3 = (ImageView) rootView.findViewById(R.id.top_image_3);
        topImage3.setOnClickListener(this);

        updateSub1 = (TipTextView) rootView.findViewById(R.id.text_update_sub_1);
        updateSub2 = (TipTextView) rootView.findViewById(R.id.text_update_sub_2);
        updateSub3 = (TipTextView) rootView.findViewById(R.id.text_update_sub_3);

        updateTop1 = (TipTextView) rootView.findViewById(R.id.text_update_top_1);
        updateTop2 = (TipTextView) rootView.findViewById(R.id.text_update_top_2);
        updateTop3 = (TipTextView) rootView.findViewById(R.id.text_update_top_3);

        // Cover width is 118/480 of the inherited screenWidth, and height keeps a 118:153 ratio,
        // both in integer math. A 720-pixel screen gives w = 720 * 118 / 480 = 177 and h = 177 *
        // 153 / 118 = 229.
        int w =  screenWidth * 118 / 480;
        int h = w * 153 / 118;
        // A single LayoutParams object, taken from the first cover, is set on all six covers, so
        // all six get the same size.
        android.view.ViewGroup.LayoutParams params = subImage1.getLayoutParams();
        params.height = h;
        params.width = w;

        subImage1.setLayoutParams(params);
        subImage2.setLayoutParams(params);
        subImage3.setLayoutParams(params);
        topImage1.setLayoutParams(params);
        topImage2.setLayoutParams(params);
        topImage3.setLayoutParams(params);
    }

    /**
     * Each cover opens the book in its slot only if the matching list holds that many entries. A
     * cover tapped before data arrives, or past the end of a short list, does nothing.
     */
    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.sub_image_1:
                if (subjectBooks.size() >= 1) {
                    openBookDetail(subjectBooks.get(0).getBigbook_id(), subjectBooks.get(0).getBigbook_name());
                    String name = subjectBooks.get(0).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.sub_image_2:
                if (subjectBooks.size() >= 2) {
                    openBookDetail(subjectBooks.get(1).getBigbook_id(), subjectBooks.get(1).getBigbook_name());
                    String name = subjectBooks.get(1).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.sub_image_3:
                if (subjectBooks.size() >= 3) {
                    openBookDetail(subjectBooks.get(2).getBigbook_id(), subjectBooks.get(2).getBigbook_name());
                    String name = subjectBooks.get(2).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            // The author covers follow the same slot rule against authorBooks.
            case R.id.aut_image_1:
                if (authorBooks.size() >= 1) {
                    openBookDetail(authorBooks.get(0).getBigbook_id(), authorBooks.get(0).getBigbook_name());
                    String name = authorBooks.get(0).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.aut_image_2:
                if (authorBooks.size() >= 2) {
                    openBookDetail(authorBooks.get(1).getBigbook_id(), authorBooks.get(1).getBigbook_name());
                    String name = authorBooks.get(1).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.aut_image_3:
                if (authorBooks.size() >= 3) {
                    openBookDetail(authorBooks.get(2).getBigbook_id(), authorBooks.get(2).getBigbook_name());
                    String name = authorBooks.get(2).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.top_image_1:
                if (topBooks.size() >= 1) {
                    openBookDetail(topBooks.get(0).getBigbook_id(), topBooks.get(0).getBigbook_name());
                    String name = topBooks.get(0).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.top_image_2:
                if (topBooks.size() >= 2) {
                    openBookDetail(topBooks.get(1).getBigbook_id(), topBooks.get(1).getBigbook_name());
                    String name = topBooks.get(1).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            case R.id.top_image_3:
                if (topBooks.size() >= 3) {
                    openBookDetail(topBooks.get(2).getBigbook_id(), topBooks.get(2).getBigbook_name());
                    String name = topBooks.get(2).getBigbook_name();
                    Map map = new HashMap();
                    if(name != null && !"".equals(name))
                    {
                        map.put("bookname",name);
                    }

                }
                break;
            // Retries only when online; offline, the tap does nothing.
            case R.id.disconnect:
                if (CommonUtils.isNetworkAvailable(context)) {
                    requestRecommend();
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a body such as
     * {"bookid":["12"],"authorname":["A","B"],"subjectname":["Action"],"channelid":...,"deviceid":...,"mac":...}.
     * Book id, authors and subject are each sent as arrays, and with no authors the author array
     * is empty. The reply is not returned here; it arrives later in finishQuery.
     */
    public void requestRecommend() {

        JSONArray bookidjArray = new JSONArray();
        bookidjArray.put(bigBookId);
        JSONArray authornjArray = new JSONArray();
        if (bigBookAuthors != null && !"".equals(bigBookAuthors))
        {
            for (int i = 0; i < bigBookAuthors.length; i++)
            {
                authornjArray.put(bigBookAuthors[i]);
            }
        }

        JSONArray subjectNameArr = new JSONArray();
        subjectNameArr.put(subjectName);

        JSONObject obj = new JSONObject();
        try {
            obj.put("bookid", bookidjArray);
            obj.put("authorname", authornjArray);
            obj.put("subjectname", subjectNameArr);
            obj.put("channelid", channelId);
            obj.put("deviceid", deviceId);
            obj.put("mac", macAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Network is checked again because this method is public; offline, a toast is shown and
        // nothing is posted.
        if(CommonUtils.isNetworkAvailable(context))
        {
            // Inherited request parameters are cleared so that entries from an earlier request are
            // not carried over.
            reqParam.clear();
            String dParse = null;
            try {
                // The whole JSON text is URL-encoded as UTF-8 and posted to the recommend URL.
                dParse = URLEncoder.encode(obj.toString(),"utf-8");
                exePostQuery(ApiUrls.BASE_URL+ApiUrls.RECOMMEND_URL, dParse, true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
        }else{
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 数据请求完成回调方法
     */
    @Override
    protected void finishQuery(String result,int qcode) {
        super.finishQuery(result, qcode);

        // A null result and a code other than "200" both lead to the same retry message, and
        // neither changes any list or view.
        if (result != null) {
            String codes = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(codes)) {   // 成功

                String sJSONObj = CommonUtils.getJsonValue(result, "info");
                String subjectBigBooksJSArr = CommonUtils.getJsonValue(sJSONObj, "subjectBigBooks");
                String authorBigBooksJSArr = CommonUtils.getJsonValue(sJSONObj, "authorBigBooks");
                String topBigBooksJSArr = CommonUtils.getJsonValue(sJSONObj, "topBigBooks");
                // length() > 2 skips an empty array "[]", so an empty list leaves the earlier
                // books and covers in place.
                if (subjectBigBooksJSArr != null && !"".equals(subjectBigBooksJSArr)&&subjectBigBooksJSArr.length()>2) {
                    /**这里解析同类推荐数据*/

                    Type type = new TypeToken<ArrayList<RecommendBean>>() {}.getType();//用TypeToken表示泛型类型
                    Gson gson = new Gson();
                    // The old list is cleared, then the field is pointed at the new Gson list, so
                    // onClick sees the fresh entries.
                    subjectBooks.clear();
                    subjectBooks = (ArrayList<RecommendBean>) gson.fromJson(subjectBigBooksJSArr, type);
                    int i = 0;
                    RecommendBean bean;
                    // Only entries 0 to 2 have slots; further entries stay in the list but are not
                    // shown. With fewer than three entries, the remaining slots keep whatever they
                    // showed before.
                    for (i = 0; i < subjectBooks.size(); i++) {
                        bean = subjectBooks.get(i);
                        switch (i) {
                            case 0:
                                imageLoader.displayImage(bean.getCoverurl(), subImage1, displayOptions, null);
                                subName1.setText(bean.getBigbook_name());
                                showSuperscript(updateSub1, bean);
                                break;
                            case 1:
                                imageLoader.displayImage(bean.getCoverurl(), subImage2, displayOptions, null);
                                subName2.setText(bean.getBigbook_name());
                                showSuperscript(updateSub2, bean);
                                break;
                            case 2:
                                imageLoader.displayImage(bean.getCoverurl(), subImage3, displayOptions, null);
                                subName3.setText(bean.getBigbook_name());
                                showSuperscript(updateSub3, bean);
                                break;
                        }
                    }

                }
                // Popular books follow the same steps and rules as the same-subject list above.
                if (topBigBooksJSArr!= null && !"".equals(topBigBooksJSArr)&&topBigBooksJSArr.length()>2) {

                    Type type = new TypeToken<ArrayList<RecommendBean>>() {}.getType();//用TypeToken表示泛型类型
                    Gson gson = new Gson();
                    topBooks.clear();
                    topBooks = (ArrayList<RecommendBean>) gson.fromJson(topBigBooksJSArr, type);
                    int i = 0;
                    RecommendBean bean;
                    for (i = 0; i < topBooks.size(); i++) {
                        bean = topBooks.get(i);
                        switch (i) {
                            case 0:
                                imageLoader.displayImage(bean.getCoverurl(), topImage1, displayOptions, null);
                                topName1.setText(bean.getBigbook_name());
                                showSuperscript(updateTop1, bean);
                                break;
                            case 1:
                                imageLoader.displayImage(bean.getCoverurl(), topImage2, displayOptions, null);
                                topName2.setText(bean.getBigbook_name());
                                showSuperscript(updateTop2, bean);
                                break;
                            case 2:
                                imageLoader.displayImage(bean.getCoverurl(), topImage3, displayOptions, null);
                                topName3.setText(bean.getBigbook_name());
                                showSuperscript(updateTop3, bean);
                                break;
                        }
                    }

                }
            } else {
                showMsg("Please try again later.",0);
            }
        } else {
            showMsg("Please try again later.",0);
        }

    }

    /**
     * 服务器返回标识
     * @param updateSub1
     * @param bean
     */
    private void showSuperscript(TipTextView updateSub1, RecommendBean bean) {
        if (!TextUtils.isEmpty(bean.superscript)) {
            updateSub1.setVisibility(View.VISIBLE);
            updateSub1.setText(bean.superscript);
        } else {
            updateSub1.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 打开书籍详情
     */
    public void openBookDetail(final String bigBookId,final String bigBookName) {

        if (bigBookId != null && !"".equals(bigBookId) && bigBookName != null && !"".equals(bigBookName)) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("bigBookId", bigBookId);
            startActivity(intent);
        }
    }
}
