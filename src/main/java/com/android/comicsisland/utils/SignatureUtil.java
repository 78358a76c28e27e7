/*
 * Reads the first signing certificate of a package and compares its hashCode with SIGNATURE_HASH.
 * A missing package, no signatures or any other error gives 0, which fails the match, and the hash
 * is logged under the tag devuser.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 签名校验工具类
 */
public class SignatureUtil {

    public static final int SIGNATURE_HASH = 354735240;

    /**
     * 校验签名
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 签名正确与否
     */
    public static boolean isSignatureMatch(Context context, String packageName) {
        return getSignatureHash(context, packageName) == SIGNATURE_HASH;
    }

    //获取签名的哈希值
    public static int getSignatureHash(Context context, String packageName) {
        int sig = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            sig = packageInfo.signatures[0].hashCode();
        } catch (Exception ignore) {
        }
        LogUtils2.info("devuser","sig=============="+sig);
        return sig;
    }
}
