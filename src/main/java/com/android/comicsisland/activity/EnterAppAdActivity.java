/*
 * Shows a start-up ad for group 68 in a window that closes on an outside touch. Building the views
 * starts the ad request when online, and the type-26 response fills bannerList and loads the first
 * banner's image. Tapping the image hands the first banner to handleBannerClick and closes the
 * window; the cancel button or the background closes it without that.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入app时显示的广告页
 */
public class EnterAppAdActivity extends BaseActivity implements OnClickListener {

    private RoundedImageView adImage;
    private RelativeLayout adLayout;
    private DisplayImageOptions displayOptions;
    private List<BookShopBannerBean> bannerList = new ArrayList<>();

    private static final String MAX_TARGET_METHOD = "99";
    private static final String ENTER_AD_GROUP_ID = "68";

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFinishOnTouchOutside exists from API 11; the strict greater-than check means API 11
        // itself skips it.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            setFinishOnTouchOutside(true);
        }
        setContentView(R.layout.activity_enter_ad);
        initViews();
    }

    private void initViews() {
        // Transparent placeholders while loading and on failure, so nothing visible shows until
        // the ad image arrives.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent).showImageOnFail(R.color.transparent)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        adImage = (RoundedImageView) findViewById(R.id.iv_enter_ad);
        adImage.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        adLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        adLayout.setOnClickListener(this);
        requestAd();
    }

    /**
     * 请求广告数据
     */
    private void requestAd(){
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            extraParams.put("adgroupid",ENTER_AD_GROUP_ID);
            extraParams.put("platformtype",String.valueOf(getAppType()));
            extraParams.put("maxtargetmethod", MAX_TARGET_METHOD);
            sendRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_PROAD_PATH, false, 26);
        }
    }

    @Override
    protected void onRequestResult(String result, int type) {
        LogUtils2.log("result", result);
        super.onRequestResult(result, type);
        if(type == 26){
            showAds(result);
        }
    }

    /**
     * Only a 200 code with info longer than 2 characters is parsed. A two-character "[]" leaves
     * the window open, while a parsed empty list finishes it. Other codes, an empty result or a
     * parse exception also leave it open.
     */
    private void showAds(String newNovel) {
        String info = "";
        if (!TextUtils.isEmpty(newNovel)) {
            try{
                if ("200".equals(CommonUtils.getJsonValue(newNovel, "code"))) {
                    info = CommonUtils.getJsonValue(newNovel, "info");
                    if (info.length() > 2) {
                        List<BookShopBannerBean> list = JsonUtils2.parseList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
                        }.getType());
                        if (list != null && !list.isEmpty()) {
                            adLayout.setVisibility(View.VISIBLE);
                            // Banners are appended, so the click handler uses the first banner
                            // received.
                            bannerList.addAll(list);
                            imageLoader.displayImage(list.get(0).imageurl,adImage, displayOptions,null);
                        }else{
                            finish();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_enter_ad:
                // A tap before any banner has arrived does nothing and keeps the window open.
                if(bannerList != null && !bannerList.isEmpty()){
                    handleBannerClick(this,bannerList.get(0),null);
                    finish();
                }
                break;
            case R.id.iv_cancel:
            case R.id.rl_bg:
                finish();
                break;
        }
    }
}
