package com.android.comicsisland.loginandshare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SharePlatform;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's share facade as the screens name it: everything of {@link com.android.comicsisland.share.ShareHelper}
 * (share links built from the config, the share dialog) plus the share platforms, a direct share
 * to a platform through {@link ShareLauncher}, and checks for installed payment/share apps.
 */
public class ShareHelper extends com.android.comicsisland.share.ShareHelper {
    /** Platform idents ShareLauncher knows. */
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_MESSENGER = "Messenger";

    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    /** The platforms offered in the share dialogs. */
    public static List<SharePlatform> getSharePlatforms() {
        List<SharePlatform> platforms = new ArrayList<SharePlatform>();
        platforms.add(new SharePlatform(PLATFORM_FACEBOOK, "Facebook", R.drawable.share_platform_facebook));
        platforms.add(new SharePlatform(PLATFORM_MESSENGER, "Messenger", R.drawable.share_platform_messenger));
        return platforms;
    }

    /** Same as {@link #getSharePlatforms()}. */
    public static List<SharePlatform> getPlatforms() {
        return getSharePlatforms();
    }

    /** Opens the share dialog for a link; requestCode comes back in onActivityResult. */
    public static void share(Activity activity, int requestCode, String title, String imageUrl,
                             String url, String content) {
        showShareDialog(activity, title, content, imageUrl, url, "", requestCode);
    }

    /** Shares a chapter of a comic (see {@link #shareBook}). */
    public static void share(Activity activity, BigBookBean bigBook, PartInfoBean partInfo, String partId) {
        shareBook(activity, bigBook, partInfo, partId);
    }

    /**
     * Shares a link straight to a platform (its ident, e.g. "facebook") with ShareLauncher's
     * share mode; the outcome is shown as a toast.
     */
    public static void share(final Activity activity, String platform, int shareMode, String title,
                             String url, String imageUrl) {
        ShareLauncher.share(activity, platform, title, url, imageUrl, "", shareMode, new ShareActionListener() {
            @Override
            public void onSuccess() {
                showToast(activity, R.string.share_succ, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError() {
                showToast(activity, R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
                showToast(activity, R.string.share_cancel, Toast.LENGTH_SHORT);
            }
        });
    }

    /** Same as {@link #share(Activity, String, int, String, String, String)}. */
    public static void shareContent(Activity activity, String platform, int shareMode, String title,
                                    String url, String imageUrl) {
        share(activity, platform, shareMode, title, url, imageUrl);
    }

    /** A toast of a string resource; Toast.LENGTH_LONG or short for any other duration. */
    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, PACKAGE_ALIPAY);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, PACKAGE_WEIXIN);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, PACKAGE_QQ);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
