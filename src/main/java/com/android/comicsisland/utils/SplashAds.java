/*
 * Decides on each splash launch whether to show an advert, using daily counters in shared
 * preferences, and wraps the advert SDK's load, show and click calls. The configured ratio's
 * integer part sets how many plain splashes come first, and its decimal part sets how many adverts
 * follow before the cycle restarts.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

import com.peltario.advert.AdListener;
import com.peltario.advert.AdvertManager;
import com.peltario.advert.callback.ResultCallback;
import com.peltario.advert.model.AdBean;
import com.peltario.advert.model.AdParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SplashAds {

    private static final String adUrl = "http://203.0.113.10:2233/ads_k.zs";

    private static int maxSplashPerDay = 1;
    private static int maxAdPerDay = 1;

    /**
     * 检查开屏页是否展示广告
     *
     * @param context 执行该方法的context
     * @return true:展示广告 false:显示默认开屏页
     */
    public static boolean shouldShowSplash(Context context) {
        String ratio = String.valueOf(AppConfigManager.getSplashRatio(context));
        double result = NumberUtils2.parseFloatScaled(ratio, 1);
        // A ratio of 100 or more turns splash adverts off.
        if (result >= 100) {
            return false;
        }

            // 3.2 gives 3 plain splashes, then 2 adverts; 3.0 gives an advert count of 0, which is
            // raised to 1.
            String[] ratios = String.valueOf(result).split("\\.");
            maxSplashPerDay = NumberUtils2.parseInt(ratios[0]);
            if (ratios.length > 1) {
                maxAdPerDay = NumberUtils2.parseInt(ratios[1]);
                maxAdPerDay = maxAdPerDay <= 0 ? 1 : maxAdPerDay;
            }

            int splashSize = 0; // 开屏页总展示次数
            int splashAdSize = 0; // 开屏页广告展示次数

            String today = todayDate();
            // With no stored day, the default is today, so the counters are read as stored; a
            // different stored day zeroes both.
            String splashConfigDay = SharedPrefUtil.getStringOrDefault(context, "splashConfigDay", today);
            boolean isSameDay = TextUtils.equals(today, splashConfigDay); // 是否同一天
            if (!isSameDay) {
                SharedPrefUtil.putInt2(context, "adCount", 0);
                SharedPrefUtil.putInt2(context, "splashSize", 0);
            }
            if (isSameDay) {
                splashSize = SharedPrefUtil.getIntOrDefault(context, "splashSize", 0);
            }
            if (isSameDay) {
                splashAdSize = SharedPrefUtil.getIntOrDefault(context, "adCount", 0);
            }

            // 优先满足splashSize
            if (splashSize < maxSplashPerDay) {
                // 判断是否需要重置
                if (splashAdSize >= maxAdPerDay) {// 只有广告值可能超出
                    // Clears an advert count at or above a lowered limit, so the next advert run
                    // starts from zero.
                    SharedPrefUtil.putInt2(context, "adCount", 0);
                }
                splashSize++;
                SharedPrefUtil.putInt2(context, "splashSize", splashSize);
            } else {
                // Example with 2.1: two calls return false, the third returns true, and the fourth
                // resets splashSize to 1 and returns false, so two plain launches, then one
                // advert, repeat.
                if (splashAdSize < maxAdPerDay) {
                    splashAdSize++;
                    SharedPrefUtil.putInt2(context, "adCount", splashAdSize);
                    return true;
                } else {
                    if (splashSize >= maxSplashPerDay) {
                        SharedPrefUtil.putInt2(context, "splashSize", 1);
                        SharedPrefUtil.putInt2(context, "adCount", 0);
                    }
                }
            }
        return false;
    }

    private static String todayDate() {
        // A local-date string; comparing it with the stored day is what detects a new day.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
    }

    /**
     * 加载开屏页广告
     */
    public static void loadSplashAds(Context context, ResultCallback<List<AdBean>> callback) {
        int category = 1;
        AdvertManager.loadAds("DkAdvert", adUrl, AdParams.create(context, "demo_app", String.valueOf(category)), callback);
    }

    /**
     * 展示广告
     */
    public static void showAd(AdBean ad, AdListener listener, boolean trackAvailability, ResultCallback<Boolean> callback) {
        AdvertManager.showAd(ad, listener, trackAvailability, callback);
    }


    public static void clickAd(Context context, AdBean ad) {
        AdvertManager.clickAd(context, ad);
    }
}
