/*
 * Opens a screen with one image view, gathers device info, runs a connection check and prints the
 * info. On each resume it feeds a fixed URL through DomainManager.resolveUrlWithDefault
 * repeatedly, logging each new result. requestBookDetail sends bigBookId with the user token as
 * request type 103; onRequestSuccess parses the comicsdetail array into BigBookBean objects and
 * posts the first one as JSON in an EventMessage addressed to BookOverviewFragment's simple name
 * through EventBus.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.BookOverviewFragment;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ConnectionUtil;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.DomainManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity{
    private ImageView testImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test);
        testImage = (ImageView) this.findViewById(R.id.testActivityImage);
        URI imageURI = URI.create("http://img.my.csdn.net/uploads/201407/26/1406383299_1976.jpg");
        String newHost = imageURI.toString().replace(imageURI.getHost(),"192.168.26.173");
        String str = DeviceUtils.getDeviceInfo(this);
        ConnectionUtil.checkConnection();
        System.out.print(str);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resolveAllDomains();
    }

    public void resolveAllDomains(){
        boolean isEnd = false;
        String url = "http://api.host.example/comic_v2/comicsread?token=YOUR_TOKEN&apptype=6&channel=samplechannel&appversion=4.2.10";
        // Each non-empty result becomes the input of the next call, and the loop ends at the first
        // empty or null result; for example URL A giving B, then B giving nothing, logs B once and
        // stops.
        while (!isEnd){
            String newUrl = DomainManager.resolveUrlWithDefault(url);
            if (!TextUtils.isEmpty(newUrl)){
                Log.i(TestActivity.class.getSimpleName(),"newUrl=" + newUrl);
                url = newUrl;
            }else {
                isEnd = true;
            }
        }

    }
    /**
     * Sent as the bigbookid parameter; as a field it holds null until some code assigns it.
     */
    String bigBookId;
    public void requestBookDetail(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bigbookid", bigBookId);
            // The type 103 is passed back with the response so the success handler can tell which
            // request it answers.
            requestWithUserToken(ApiConstants.API_BASE_URL
                            + ApiConstants.COMICS_DETAIL_V2_PATH,
                    jsonObject.toString(), true, 103);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onRequestFailed(Throwable throwable, String json, int requestType, String path) {
        super.onRequestFailed(throwable, json, requestType, path);
    }
    @Override
    protected void onRequestSuccess(String json, int requestType){
        super.onRequestSuccess(json,requestType);
        // The request type is not checked, so any successful response with code 200 and a
        // comicsdetail array is handled the same way.
        String code = CommonUtils.getJsonValue(json, "code");
        if ("200".equals(code)){
            String info = CommonUtils.getJsonValue(json, "info");
            String freeparams = CommonUtils.getJsonValue(info, "comicsdetail");
            if (freeparams!=null){
                ArrayList<BigBookBean> bookList = new ArrayList<BigBookBean>();
                // Values of two characters or fewer, such as "[]", are skipped before Gson runs.
                if (freeparams!=null && freeparams.length()>2){
                    Type typeArray = new TypeToken<ArrayList<BigBookBean>>() {
                    }.getType();

                    Gson gsonArray = new Gson();
                    bookList = gsonArray.fromJson(freeparams, typeArray);
                    if (bookList!=null && bookList.size() > 0) {
                        // Only the first book of the array is posted; the rest are dropped.
                        final BigBookBean book = bookList.get(0);
                        if (book!=null){
                            EventMessage emb = new EventMessage(BookOverviewFragment.class.getSimpleName(),JsonUtils2.toJson(book));
                            EventBus.getDefault().post(emb);
                        }
                    }
                }
            }
        }
    }
}
