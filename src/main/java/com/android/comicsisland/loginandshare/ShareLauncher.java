/*
 * Serves as the entry point for sharing. It packs the title, URL, image and subtitle into a
 * ShareBean2, sets its type from the platform name, and hands it to ShareManager, which starts
 * ShareFBActivity. The caller's ShareActionListener is wrapped in a ShareResultListener that
 * removes itself from the manager before forwarding, so each outcome is delivered at most once.
 */
package com.android.comicsisland.loginandshare;

import android.content.Context;

public class ShareLauncher {

    public static final int MODE_FACEBOOK = 1;
    public static final int MODE_MESSENGER = 2;
    public static final int MODE_MESSENGER_LOCAL = 3;

    public static final int PLATFORM_FACEBOOK = 1;
    public static final int PLATFORM_MESSENGER = 2;

    public static void share(Context mContext, String platform, String shareTitle, String shareUrl, String shareImg, String shareSub, int shareMode, final ShareActionListener mListener) {
    	 ShareBean2 shareObject = new ShareBean2();
         shareObject.setUrl(shareUrl);
         shareObject.setTitle(shareTitle);
         shareObject.setImageUrl(shareImg);
         shareObject.setSubtitle(shareSub);
         // Only these two modes branch, and MODE_MESSENGER_LOCAL or any other value returns
         // without effect.
         if (shareMode == MODE_FACEBOOK) {
             shareWithPlatform(mContext, platform, shareObject, mListener);
         } else if (shareMode == MODE_MESSENGER) {
             shareByOther(mContext, platform, shareObject, mListener);
         }
    }

    private static void shareWithPlatform(Context mContext, String platform, ShareBean2 shareObject, final ShareActionListener mListener) {
        // The match is case-sensitive, so any other platform string leaves the type at 0, which
        // ShareFBActivity does not act on.
        if (platform.equals("Messenger")) {
            shareObject.setType(PLATFORM_MESSENGER);
        } else if (platform.equals("facebook")) {
            shareObject.setType(PLATFORM_FACEBOOK);
        }
        launchShare(shareObject, mContext, mListener);
    }


    private static void shareByOther(Context mContext, String platform, ShareBean2 shareObject, final ShareActionListener mListener) {
    }


    private static void launchShare(ShareBean2 shareBean, Context mContext, final ShareActionListener mListener) {
        final ShareManager manager = ShareManager.getInstance();
        // The listener is set just after the launch. Any earlier pending listener is replaced, so
        // only the latest share is reported.
        manager.startShare(mContext, shareBean);
        manager.setListener(new ShareResultListener() {
            @Override
            public void onSuccess() {
                manager.clearListener();
                if (null != mListener) {
                    mListener.onSuccess();
                }
            }

            @Override
            public void onError() {
                manager.clearListener();
                if (null != mListener) {
                    mListener.onError();
                }
            }

            @Override
            public void onCancel() {
                manager.clearListener();
                if (null != mListener) {
                    mListener.onCancel();
                }
            }
        });
    }

    private static void launchShareWithListener(ShareBean2 shareBean2, Context activity, ShareStateListener listener) {
    }

}
