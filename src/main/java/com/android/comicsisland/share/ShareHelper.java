/*
 * Builds share titles, links and text for comic books, stories and novels, then opens a share
 * screen with them. The book and novel paths read the config file comicShareCP.txt under the saved
 * download path on each call. From it they take one JSON section (bookdetailshare, novelshare or
 * bookshare) holding a title template, a base URL and a list of query parameter names. That list
 * decides which ids are appended to the URL as a query string, with a fixed fallback key when it
 * is missing or empty. shareStory forwards to shareNovel, and shareBookCover loads and saves the
 * cover before calling buildShareBean.
 */
package com.android.comicsisland.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.activity.ShareDialogNewActivity;
import com.android.comicsisland.activity.ShareForRewardActivity;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.ShareBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.BookTitleFormatter;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class ShareHelper {

    /**
     * @desc:作品分享方法
     */
    public static void shareBookCover(final Activity activity, final BigBookBean bigBook) {
        // A null book gets the same network-error toast as a missing connection, and nothing is
        // shared.
        if (!CommonUtils.isNetworkAvailable(activity) || bigBook == null) {
            ToastUtil.showShortRes(activity, R.string.detail_net_error);
            return;
        }
        // The cover is fetched asynchronously, so this method returns at once and all remaining
        // work happens in the callback after the image has loaded.
        ImageLoader.getInstance().loadImage(bigBook.coverurl,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The activity may have finished while the image was loading, so starting
                        // a screen from it is skipped then; a failed load with no bitmap is
                        // skipped too.
                        if (loadedImage != null && activity != null && !activity.isFinishing()) {
                            // Any failure while saving the bitmap, reading config or starting the
                            // screen is swallowed, so the image callback cannot crash the app.
                            try {
                                // If no SD card is present the path stays empty, but the share
                                // screen is still opened with the icon URL.
                                String shareIconPath = "";
                                if (CommonUtils.isSdCardAvailable()) {
                                    shareIconPath = CommonUtils.saveBitmap(loadedImage, CommonUtils.getSdCardPath()
                                            + "/VisitActivity/share", 30);
                                } else {
                                    ToastUtil.showShort(activity, "sdcard is not available");
                                }

                                // Without a usable bookdetailshare section there is no link to
                                // share, so the flow ends silently after the cover has already
                                // been saved.
                                ShareBean shareBean = buildShareBean(activity, bigBook.bigbook_id);
                                if (shareBean == null) {
                                    return;
                                }

                                String shareTitle = BookTitleFormatter.fillBookTitle(shareBean.shareTitle, bigBook.bigbook_name);
                                String shareContent = bigBook.bigbook_brief;
                                Intent sharebook = new Intent(activity, ShareDialogNewActivity.class);
                                // These extra keys match those set by shareNovel and
                                // showShareDialog, so the dialog gets one set of inputs from every
                                // path.
                                sharebook.putExtra("shareCallNick", "");
                                sharebook.putExtra("shareIconUrl", bigBook.coverurl);
                                sharebook.putExtra("shareIconPath", shareIconPath);
                                sharebook.putExtra("shareTitle", shareTitle);
                                sharebook.putExtra("shareContent", shareContent);
                                sharebook.putExtra("shareUrl", shareBean.shareUrl);
                                activity.startActivity(sharebook);
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    }
                });
    }

    /**
     * Reads the bookdetailshare section and returns a bean with its title template and a URL
     * carrying the book id, or null when the section is empty or reading fails. Only the first
     * configured parameter name is used as the id's key: with parameters ["id","x"] and id 42 the
     * URL becomes shareurl?id=42, and with no list it becomes shareurl?bigBookId=42.
     */
    public static ShareBean buildShareBean(Context context, String bigbookId) {
        ShareBean shareBean = null;
        try {
            // The path is rebuilt from preferences on each call, so a changed download path takes
            // effect on the next share.
            String fileName = PrefsUtils.getString(context, "DownloadPath", "path", "") + "/change/comicShareCP.txt";
            String shareStr = CommonUtils.readFile(fileName);
            String shareStrContext = CommonUtils.getJsonValue(shareStr, "bookdetailshare");
            if (!TextUtils.isEmpty(shareStrContext)) {
                shareBean = new ShareBean();
                shareBean.shareTitle = CommonUtils.getJsonValue(shareStrContext, "sharetitle");
                shareBean.shareUrl = CommonUtils.getJsonValue(shareStrContext, "shareurl");
                String parameters = CommonUtils.getJsonValue(shareStrContext, "parameters");
                List<String> list = JsonUtils2.fromJson(parameters, new TypeToken<List<String>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    String fistParam = list.get(0);
                    StringBuffer stringBuffer = new StringBuffer(fistParam).append("=").append(bigbookId);
                    shareBean.shareUrl = shareBean.shareUrl
                            + "?" + stringBuffer.toString();
                } else {
                    shareBean.shareUrl = shareBean.shareUrl
                            + "?" + "bigBookId=" + bigbookId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading or parsing yields null, the same result as a missing
            // section.
            shareBean = null;
        }
        return shareBean;
    }

    /**
     * @desc:故事分享方法
     */
    public static void shareStory(final Activity activity, final StoryBean story) {
        // As in shareBookCover, a null story is reported with the network-error toast.
        if (!CommonUtils.isNetworkAvailable(activity) || story == null) {
            ToastUtil.showShortRes(activity, R.string.detail_net_error);
            return;
        }
        // Stories have no part, so partId is null; the story's fm and sm fields become the icon
        // URL and the content.
        shareNovel(activity, story.bid, story.bn, null, story.fm, story.sm);
    }

    /**
     * @desc:小说分享方法
     */
    public static void shareNovel(Activity activity, String bookId,
                                  String bookName, String partId, String shareIconUrl, String brief) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            ToastUtil.showShortRes(activity, R.string.detail_net_error);
            return;
        }
        /**** 分享标题、内容、链接 ****/
        String fileName = PrefsUtils.getString(activity, "DownloadPath", "path", "") + "/change/comicShareCP.txt";
        String shareStr = CommonUtils.readFile(fileName);
        String shareStrContext = CommonUtils.getJsonValue(shareStr, "novelshare");
        String shareTitle = CommonUtils.getJsonValue(shareStrContext, "sharetitle");
        String shareUrl = CommonUtils.getJsonValue(shareStrContext, "shareurl");
        String parameters = CommonUtils.getJsonValue(shareStrContext, "parameters");
        // Each recognised name in the list adds name=value& and the trailing & is removed
        // afterwards: with ["bid","vid"], bookId 7 and partId 3 the URL gets ?bid=7&vid=3. A list
        // naming neither leaves the URL without a query, while a missing or empty list falls back
        // to ?bid= with the book id.
        if (!TextUtils.isEmpty(parameters)) {
            List<String> list = JsonUtils2.fromJson(parameters, new TypeToken<List<String>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (list.contains("bid")) {
                    buffer.append("bid=").append(bookId).append("&");
                }
                if (list.contains("vid")) {
                    buffer.append("vid=").append(partId).append("&");
                }
                // A length above 1 means at least one pair was appended, so deleting the last
                // character drops only the final &.
                if (buffer.length() > 1) {
                    shareUrl = shareUrl
                    + "?" + buffer.deleteCharAt(buffer.length() - 1).toString();
                }
            } else {
                shareUrl = shareUrl + "?" + "bid=" + bookId;
            }
        } else {
            shareUrl = shareUrl + "?" + "bid=" + bookId;
        }

        // This fallback title is used only when the config has no title template; the resource
        // string takes the book name as its format argument.
        String defaultTitle = activity.getResources().getString(R.string.sharecomicsStory_title);
        defaultTitle = String.format(defaultTitle, bookName);
        String title = !TextUtils.isEmpty(shareTitle) ? fillTitle(shareTitle, bookName) : defaultTitle;
        String content = brief;

        Intent sharebook = new Intent(activity, ShareDialogNewActivity.class);
        sharebook.putExtra("shareCallNick", "");
        sharebook.putExtra("shareIconUrl", shareIconUrl);
        sharebook.putExtra("shareTitle", title);
        sharebook.putExtra("shareContent", content);
        sharebook.putExtra("shareUrl", shareUrl);
        // Started for a result with request code 1, so the calling activity's onActivityResult
        // sees the dialog's outcome under that code.
        activity.startActivityForResult(sharebook, 1);
    }

    /**
     * Puts the book name into the template's empty 《》 pair, so "Read 《》 now" with "Sky" gives
     * "Read 《Sky》 now". An empty template gives null, while an empty book name or a template
     * without 《》 returns the template unchanged; every empty pair in the template is replaced.
     */
    public static String fillTitle(String shareTitle, String bookName) {
        String title = shareTitle;
        if (TextUtils.isEmpty(shareTitle)) {
            title = null;
        } else {
            if (!TextUtils.isEmpty(bookName)) {
                String newBookName = "\u300A" + bookName + "\u300B";
                title = shareTitle.replace("\u300A\u300B", newBookName);
            }
        }
        return title;
    }

    /**
     * Builds the bookshare link for a comic chapter and hands the result to the loginandshare
     * ShareHelper. bigBook must be non-null, and unlike the other book paths this one makes no
     * network check.
     */
    public static void shareBook(Activity activity, BigBookBean bigBook, PartInfoBean partInfoBean, String partId) {
        String bigbook = bigBook.bigbook_id;
        // A book without source data contributes an empty bookid value.
        String book = bigBook.source == null ? "" : bigBook.source.book_id;
        /**** 分享标题、内容、链接 ****/
        String fileName = PrefsUtils.getString(activity, "DownloadPath", "path", "") + "/change/comicShareCP.txt";
        String shareStr = CommonUtils.readFile(fileName);
        String shareStrContext = CommonUtils.getJsonValue(shareStr, "bookshare");
        String shareTitle = CommonUtils.getJsonValue(shareStrContext, "sharetitle");
        String shareUrl = CommonUtils.getJsonValue(shareStrContext, "shareurl");
        String shareContent = bigBook.bigbook_brief;

        int bookType = 1;

        String parameters = CommonUtils.getJsonValue(shareStrContext, "parameters");
        if (!TextUtils.isEmpty(parameters)) {
            List<String> list = JsonUtils2.fromJson(parameters, new TypeToken<List<String>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (list.contains("bigbookid")) {
                    buffer.append("bigbookid=").append(bigbook).append("&");
                }
                if (list.contains("bookid")) {
                    buffer.append("bookid=").append(book).append("&");
                }
                // The chapter id comes from partInfoBean when it has neither monthtype nor
                // currentprice, otherwise from the partId argument; partInfoBean is only
                // dereferenced when partid is configured.
                if (list.contains("partid")) {
                    String part = "";
                    if (TextUtils.isEmpty(partInfoBean.monthtype)
                            && TextUtils.isEmpty(partInfoBean.currentprice)) {
                        part = partInfoBean.getPart_id();
                    } else {
                        part = partId;
                    }
                    buffer.append("partid=").append(part).append("&");
                }
                // Any appended pair makes the buffer non-empty, so the final & is trimmed the same
                // way as in shareNovel.
                if (buffer.length() > 0) {
                    shareUrl = shareUrl
                            + "?" + buffer.deleteCharAt(buffer.length() - 1).toString();
                }
            } else {
                // A missing or empty parameter list falls back to the bigBookId key that
                // buildShareBean also uses.
                shareUrl = shareUrl + "?" + "bigBookId=" + bigbook;
            }
        } else {
            shareUrl = shareUrl + "?" + "bigBookId=" + bigbook;
        }

        String defaultTitle = activity.getResources().getString(R.string.sharecomicsbookChart_title);
        defaultTitle = String.format(defaultTitle, bigBook.bigbook_name);
        // bookType stays 1 on this path; the chosen title, cover URL, link and brief are passed on
        // in that order.
        com.android.comicsisland.loginandshare.ShareHelper.share(activity, bookType,
                !TextUtils.isEmpty(shareTitle) ? fillTitle(shareTitle, bigBook.bigbook_name) : defaultTitle,
                bigBook.coverurl, shareUrl, shareContent);
    }

    /**
     * @desc: 启动奖励型分享页面
     */
    public static void startShareForReward(Activity activity, int requestCode) {
        // A null activity is ignored, and a failure to start the screen is only printed, so the
        // caller is not told.
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ShareForRewardActivity.class);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享对话框
     */
    public static void showShareDialog(Activity activity, String shareTitle, String shareContent,
                                       String shareIconUrl, String shareUrl, String shareFrom,
                                       int requestCode) {
        // Uses the same extras as the other share paths, with the request code chosen by the
        // caller.
        Intent intent = new Intent(activity, ShareDialogNewActivity.class);
        intent.putExtra("shareCallNick", "");
        intent.putExtra("shareIconUrl", shareIconUrl);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("shareUrl", shareUrl);
        activity.startActivityForResult(intent, requestCode);
    }
}
