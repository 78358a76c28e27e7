/*
 * Turns a push payload (a numeric route code held as a string, an argument and a title) into an
 * Intent for the screen the code names. It also keeps one lazily created shared instance that
 * stores a single PushInfo. buildIntent parses the code, switches on it, and in many branches
 * targets an app activity with FLAG_ACTIVITY_NEW_TASK and the from_push extra set to true. Some
 * codes split the argument on '|' into ids and section codes, and several codes route users whose
 * current uid is empty to the login screen. The result is null for a null context or code, a
 * non-numeric or unlisted code, an argument that fails a branch's checks, or any exception. A few
 * branches also act right away: starting an activity, clearing the activity stack, or writing to
 * the clipboard and showing a toast.
 */
package com.android.comicsisland.firebase;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.comicsisland.activity.AnimationSectionActivity;
import com.android.comicsisland.activity.AnimationSectionDetailActivity;
import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BooklistDetailActivity;
import com.android.comicsisland.activity.CircleDetailActivity;
import com.android.comicsisland.activity.CommunityActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CommunityComicActivity;
import com.android.comicsisland.activity.ExchangeQuanActivity;
import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.PayRecordActivity;
import com.android.comicsisland.activity.SubjectComicListActivity;
import com.android.comicsisland.activity.TabNovelActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.TabTopicActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.TaskCenterActivity;
import com.android.comicsisland.activity.ThemeComicListActivity;
import com.android.comicsisland.activity.TopicDetailActivity;
import com.android.comicsisland.activity.UpdateActivity;
import com.android.comicsisland.activity.VideoListActivity;
import com.android.comicsisland.activity.VipSpecialActivity;
import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.activity.story.NovelMoreListActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.advert.R;
import com.peltario.bubble.middleware.activity.BubbleReaderActivity;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.BubbleStoryMainActivity;

/**
 * 推送路由器
 */
public class PushRouter {

    /**
     * Extra keys for the three PushInfo values; buildIntent itself takes these values as
     * parameters and does not read these keys.
     */
    public static final String targetMethodKey = "targetmethod";
    public static final String targetArgumentKey = "targetargument";
    public static final String titleKey = "title";

    /**
     * Key of the boolean extra that many branches set to true, so the target screen can tell it
     * was opened from a push.
     */
    public static final String fromPushKey = "from_push";
    public static final String pushBundleKey = "push_bundle";

    /**
     * Created on the first getInstance call and shared after that; the field is public, so it can
     * also be replaced directly.
     */
    public static PushRouter instance;

    /**
     * The last payload passed to setPushInfo; each buildIntent call sets it back to null.
     */
    private PushInfo pushInfo;

    /**
     * Lazy creation with a plain null check and no locking.
     */
    public static PushRouter getInstance() {
        if (instance == null) {
            instance = new PushRouter();
        }
        return instance;
    }

    public void setPushInfo(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }

    /**
     * Maps one payload to an Intent, or returns null. A non-null result is not started here; in
     * branches without FLAG_ACTIVITY_NEW_TASK the caller must start it from an Activity context.
     */
    public Intent buildIntent(Context ctx, String targetMethod, String targetArgument, String title) {
        // Clearing this first means getPushInfo returns null after any call, whatever the outcome,
        // until setPushInfo runs again.
        pushInfo = null;
        Intent t = null;
        if (ctx == null || targetMethod == null) {
            return t;
        }
        try {
            // Parsing sits inside the try, so "4" selects case 4, while "abc" or " 4" throws
            // NumberFormatException and the catch returns null. Codes 6, 7, 11, 13, 18, 23, 31,
            // 32, 39 and any value outside 1 to 43 match no case and leave t null.
            switch (Integer.parseInt(targetMethod)) {
                case 1:
                    // Opens targetArgument as a URI with any app that handles ACTION_VIEW.
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
                    t = new Intent();
                    t.setAction(Intent.ACTION_VIEW);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.setData(Uri.parse(targetArgument));
                    break;
                case 2:
                    // Theme list: type "1" with selector "subject". The title goes under the key
                    // "tittle", spelled as the receiving screen reads it.
                    t = new Intent(ctx, ThemeComicListActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("type", "1");
                    t.putExtra("tittle", title);
                    t.putExtra("keyword", targetArgument);
                    t.putExtra("selector", "subject");
                    t.putExtra(fromPushKey, true);
                    break;
                case 3:
                    // Same keyword and "tittle" extras as case 2, but type "2" and a different
                    // activity, with no selector.
                    t = new Intent(ctx, SubjectComicListActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("type", "2");
                    t.putExtra("keyword", targetArgument);
                    t.putExtra("tittle", title);
                    t.putExtra(fromPushKey, true);
                    break;
                case 4:
                    // targetArgument is passed as the book id with no empty check; case 35 builds
                    // the same intent.
                    t = new Intent(ctx, BookDetailActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("bigBookId", targetArgument);
                    t.putExtra(fromPushKey, true);
                    break;
                case 5:
                    t = new Intent(ctx, WebViewActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("contenturl", targetArgument);
                    t.putExtra("url", targetArgument);
                    t.putExtra(fromPushKey, true);
                    ctx.startActivity(t);
                    break;
                case 8:
                    // The '|' is escaped because split takes a regex. A null argument throws
                    // NullPointerException here and ends in the catch. Trailing empty parts are
                    // dropped, so "123|" gives one element and is treated as the section code
                    // "123", which matches nothing and leaves t null.
                    String[] arr8 = targetArgument.split("\\|");
                    // A single part is a section code. Only "1", "2" and "6" produce an intent;
                    // "6" reuses the comic community screen with communityid "6" and a fixed
                    // title.
                    if (arr8.length == 1) {//专区
                        if (arr8[0] == null) {
                            return null;
                        }
                        if (arr8[0].equals("1")) {//漫画 专区
                            t = new Intent(ctx, CommunityComicActivity.class);
                        } else if (arr8[0].equals("2")) {//圈子 专区
                            t = new Intent(ctx, CommunityActivity.class);
                        } else if (arr8[0].equals("6")) {//书单 专区
                            t = new Intent(ctx, CommunityComicActivity.class);
                            t.putExtra("communityid", "6");
                            t.putExtra("title", "漫画书单区");
                        }
                    } else if (arr8.length == 2) {//话题
                        if (arr8[1] == null || arr8[0] == null) {
                            return null;
                        }
                        if (arr8[1].equals("1") || arr8[1].equals("2") || arr8[1].equals("6")) {//漫画 圈子 书单
                            t = new Intent(ctx, CircleDetailActivity.class).putExtra("id", arr8[0]);
                        } else if (arr8[1].equals("3")) {//酷图
                            t = new Intent(ctx, WallpaperDetailActivity.class);
                            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            t.putExtra("id", arr8[0]);
                            t.putExtra("from", 0);
                            t.putExtra(fromPushKey, true);
                        } else if (arr8[1].equals("4")) {//他们
                            t = new Intent(ctx, WallpaperDetailActivity.class);
                            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            t.putExtra("id", arr8[0]);
                            t.putExtra("from", 1);
                            t.putExtra(fromPushKey, true);
                            ctx.startActivity(t);
                        }
                    }
                    break;
                case 9:
                    // Expects "id|kind", where kind "3" is a book list and "2" is a topic. A
                    // leading empty part is kept by split, so "|3" has length 2 and an empty id,
                    // which selects the list or tab fallbacks below.
                    String[] arr9 = targetArgument.split("\\|");
                    if (arr9.length == 2) {
                        if (arr9[1].equals("3")) {//书单
                            if (!CommonUtils.isEmpty(arr9[0])) {
                                t = new Intent(ctx, BooklistDetailActivity.class).putExtra("keyword_push", arr9[0]).putExtra("tittle_push", title).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                // Closes every activity on the app's stack while the intent is
                                // being built, so this happens even if the caller never starts the
                                // returned intent.
                                ActivityStack.getInstance().finishAllActivities();
                                t = new Intent(ctx, TabSelectActivity.class).putExtra("tag", "2").putExtra("flag", 4).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        } else if (arr9[1].equals("2")) {//话题
                            if (!CommonUtils.isEmpty(arr9[0])) {
                                t = new Intent(ctx, TopicDetailActivity.class).putExtra("keyword_push", arr9[0]).putExtra("tittle_push", title).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                t = new Intent(ctx, TabTopicActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                    }
                    break;
                case 10:
                    // The argument goes unchecked as the app id extra.
                    t = new Intent(ctx, GameDetailsActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("appId", targetArgument);
                    t.putExtra(fromPushKey, true);
                    break;
                case 12:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        // Expects "id|sectionId|communityId". For example, "|2|2" has an empty id,
                        // so it opens the community list with communityid "2" and sortId "6", and
                        // "|5|7" opens communityid "7" with section "5". Non-empty ids: "55|3|3"
                        // goes to the wallpaper detail with from 0, "55|4|4" with from 1, and
                        // "55|1|1" to the circle detail with communityid "1". Any other part count
                        // leaves t null.
                        String[] arr12 = targetArgument.split("\\|");
                        if (arr12.length == 3) {//圈子
                            if (CommonUtils.isEmpty(arr12[0])) {
                                if (arr12[1].equals("2") && arr12[2].equals("2")) {//圈子
                                    t = new Intent(ctx, CommunityComicActivity.class).putExtra("communityid", "2").putExtra("sortId", "6").putExtra("communitysectionid", "2");
                                } else if (arr12[1].equals("6") && arr12[2].equals("6")) {//书单
                                    t = new Intent(ctx, CommunityComicActivity.class).putExtra("communityid", "6").putExtra("sortId", "6").putExtra("communitysectionid", "6");
                                } else {
                                    t = new Intent(ctx, CommunityComicActivity.class).putExtra("communityid", arr12[2]).putExtra("communitysectionid", arr12[1]);
                                }
                            } else if (arr12[1].equals("3") && arr12[2].equals("3")) {//酷图
                                t = new Intent(ctx, WallpaperDetailActivity.class).putExtra("communityid", "3").putExtra("id", arr12[0]).putExtra("from", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                            } else if (arr12[1].equals("4") && arr12[2].equals("4")) {//他们
                                t = new Intent(ctx, WallpaperDetailActivity.class).putExtra("communityid", "4").putExtra("id", arr12[0]).putExtra("from", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                            } else {//漫画
                                t = new Intent(ctx, CircleDetailActivity.class).putExtra("id", arr12[0]).putExtra("communityid", arr12[2]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                            }
                        }
                    }
                    break;
                case 14:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        // The branches from here to case 22 return null for an empty argument and
                        // otherwise pass it whole as one id or name extra.
                        t = new Intent(ctx, NewWeiboDetailActivity.class).putExtra("blogid_push", targetArgument).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    }
                    break;
                case 15:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        // Expects "topicId|title"; for example, "88|Weekly" gives topicid "88",
                        // title "Weekly" and type "4". Other part counts leave t null.
                        String[] arr15 = targetArgument.split("\\|");
                        if (arr15.length == 2) {
                            t = new Intent(ctx, CommunityBlogActivity.class).putExtra("topicid", arr15[0]).putExtra("type", "4").putExtra("title", arr15[1]).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                    break;
                case 16:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        t = new Intent(ctx, TalentDetailActivity.class).putExtra("userid", targetArgument).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 17:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        t = new Intent(ctx, VideoListActivity.class).putExtra("targetargument", targetArgument).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 19:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        t = new Intent(ctx, AnimeDetailActivity.class).putExtra("videoid", targetArgument).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 20:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        // Cases 20 and 21 open the same screen and differ by flag "2" or "1"; case
                        // 21 also passes the push title as "name".
                        t = new Intent(ctx, AnimationSectionDetailActivity.class).putExtra("flag", "2").putExtra("id", targetArgument).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 21:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        t = new Intent(ctx, AnimationSectionDetailActivity.class).putExtra("flag", "1").putExtra("id", targetArgument).putExtra("name", title).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 22:
                    if (!CommonUtils.isEmpty(targetArgument)) {
                        // Here the argument is passed as the screen title, not as an id.
                        t = new Intent(ctx, AnimationSectionActivity.class).putExtra("title", targetArgument).putExtra(fromPushKey, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 24:
                    // Before returning, copies the app_name string to the clipboard and shows a
                    // toast. Both happen even if the intent is never started.
                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(ctx.getString(R.string.app_name));
                    ToastUtil.showShort(ctx, ctx.getString(com.comics.hotoon.oversea.R.string.to_wechat_toast));
                    t = new Intent();
                    // A launcher intent for a fixed package and activity name outside this app,
                    // built with no check that the package is installed.
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    t.setAction(Intent.ACTION_MAIN);
                    t.addCategory(Intent.CATEGORY_LAUNCHER);
                    t.setComponent(cn);
                    break;
                case 25:
                    t = new Intent(ctx, StoryDetailActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra(fromPushKey, true);
                    // The story id goes under the key constant defined by the target activity, not
                    // a literal string.
                    t.putExtra(StoryDetailActivity.STORY_ID_KEY, targetArgument);
                    break;
                case 26:
                    t = new Intent(ctx, NovelMoreListActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("title", title);
                    t.putExtra("specialId", targetArgument);
                    t.putExtra(fromPushKey, true);
                    break;
                case 27:
                    t = new Intent(ctx, BubbleReaderActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // In cases 27 to 30 the uid extra is added only when the current user's uid is
                    // non-empty, so the target must cope with it missing.
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    }
                    t.putExtra(fromPushKey, true);
                    t.putExtra("reactnovelid", targetArgument);
                    break;
                case 28:
                    t = new Intent(ctx, BubbleSectionDetailActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("categoryid", targetArgument);
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    }
                    t.putExtra("title", title);
                    t.putExtra(fromPushKey, true);
                    break;
                // Codes 29 and 30 fall through to the same intent and carry no argument.
                case 29:
                case 30:
                    t = new Intent(ctx, BubbleStoryMainActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    }
                    t.putExtra(fromPushKey, true);
                    break;
                case 33:
                    // Codes 33 and 43 build identical intents and ignore the argument and title.
                    t = new Intent(ctx, TabNovelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    break;
                case 34:
                    t = new Intent(ctx, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    break;
                case 35:
                    // Same intent as case 4.
                    t = new Intent(ctx, BookDetailActivity.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("bigBookId", targetArgument);
                    t.putExtra(fromPushKey, true);
                    break;
                case 36:
                    // Codes 36, 38, 40 and 41 require a non-empty current uid and send anyone else
                    // to LoginActivity. The original target is not carried along, so after login
                    // the user is not taken there.
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t = new Intent(ctx, RechargeActivity.class);
                        // Only this branch adds rechargeFlag "4", and it adds no task flag or
                        // from_push extra.
                        t.putExtra("rechargeFlag", "4");
                    } else {
                        t = new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    }
                    break;
                case 37:
                    // Opens the main tab screen with no extras, not even from_push.
                    t = new Intent(ctx, TabSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 38:
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t = new Intent(ctx, TaskCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    } else {
                        t = new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case 40:
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t = new Intent(ctx, PayRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    } else {
                        t = new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    }
                    break;
                case 41:
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        t = new Intent(ctx, ExchangeQuanActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    } else {
                        t = new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    }
                    break;
                case 42:
                    t = new Intent(ctx, VipSpecialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    break;
                case 43:
                    t = new Intent(ctx, TabNovelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(fromPushKey, true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }
}
