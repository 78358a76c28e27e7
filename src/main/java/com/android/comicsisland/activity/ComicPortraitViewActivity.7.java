package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import master.flame.danmaku.a.f;

public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {
    private String currentPartNumber;    // 当前章节号
    private String partTitle;          // 当前章节标题
    private TextView titleView; // 顶部标题
    private EndViewPager pager;
    private RelativeLayout rootLayout;
    public View loadingView;
    private Dialog dialog; // 阅读设置弹窗
    public List<String> localFileList = null; // 本地下载文件
    public SourceConfigBean sourceConfig;           // 当前漫画阅读配置对象
    public UserAccountBean userAccount;           //用户积分信息

    //聊天弹幕
    private boolean danmuOpen;//用判断弹幕状态标记
    private View danmuView;
    private View overlayView; //主界面遮盖
    private f danmakuView;
    private RelativeLayout danmakuContainer;

    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    public static final int DANMU_OFF = 3;
    public static RelativeLayout rightCornerLayout=null;
    public ComicPortraitViewActivity.ImagePagerAdapter pagerAdapter;
    public PartInfoBean currentPart;
    private DisplayImageOptions displayOptions;
    private String updateCName;
    private String buyType;
    public String bookLevel;
    public String partId;
    public String firstPartId;
    public String bookId6;
    private String bigBookId;
    public String comicName;
    private String partName;
    private String coverUrl;
    private String partVersion;
    private List<SourceReadBean> pageList;
    private boolean isRightToLeft;
    private TextView brightnessText;
    private String monthType;
    public String sourceUrl;
    private int pageOffset;
    public String readMode2=null;

    private String sourcePartUrl;
    private String processType;
    private boolean isListMode;
    public PartInfoBean selectedPart;
    private String chargeType;
    private String bookFreeFlag;
    private boolean danmuSupported;
    Timer timer;
    public DatabaseOperator dbHelper5;
    private String chapterTable;
    private PopupWindow popupWindow;
    public int pagerPosition;
    private int danmuOffset;
    public boolean dragging;

    /**
     * 显示阅读设置弹窗(保存设置项到SharedPreferences，点击按钮改变UI并更新SharedPreferences)
     */
    public void showReadSetting() {
        // Opening the settings hides the chat panel and pauses a running danmaku view so it does
        // not draw over the dialog.
        if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
            danmuView.setVisibility(View.GONE);
        }
        if (danmakuView != null) {
            if (danmakuView.b()) {
                danmakuView.i();
            }
        }
        updateBottomLayout();
        danmuOpen = !danmuOpen;
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            rootLayout.removeView(overlayView);
        }
        updateDanmuState();
        boolean showRightCorner = getBooleanPref("showRightCorner", true);
        if(showRightCorner){
            rightCornerLayout.setVisibility(View.VISIBLE);
        }else{
            rightCornerLayout.setVisibility(View.GONE);
        }
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs;
        // listeners below are bound to this dialog's views.
        if (dialog == null || !dialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.read_setting_layout, null);
            dialog = new Dialog(ComicPortraitViewActivity.this, R.style.light_style);
            ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(view, lp1);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            final RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            qualityGroup.setOnCheckedChangeListener(new QualityCheckListener());
            if (sourceConfig != null) {
                String level = sourceConfig.level;
                // An empty level defaults to 2, the middle quality; a non-numeric level throws,
                // and values outside 1 to 3 leave no option checked.
                int quality = !TextUtils.isEmpty(level) ? Integer.parseInt(level) : 2;
                pageOffset = 0;
                switch (quality) {
                case 1:
                    qualityGroup.check(R.id.liuchang);
                    break;
                case 2:
                    qualityGroup.check(R.id.biaoqing);
                    break;
                case 3:
                    qualityGroup.check(R.id.gaoqing);
                    break;
                }
            }

            final TextView distortedList = (TextView) view.findViewById(R.id.turn_list);
            TextView rightToLeft = (TextView) view.findViewById(R.id.turn_left);
            TextView leftToRight = (TextView) view.findViewById(R.id.turn_right);

            TextView tvSetting = (TextView) view.findViewById(R.id.more_setting);
            tvSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ComicPortraitViewActivity.this, ReadMoreSettingActivity.class)
                            .putExtra("bigbookid", bigBookId).putExtra("bigBookName", comicName));
                }
            });

            // Exactly one mode button is highlighted: list mode, or otherwise the current page
            // direction.
            if (isListMode) {// 列表模式
                distortedList.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                distortedList.setTextColor(Color.parseColor("#e7370c"));
            } else {
                if (!isRightToLeft) {
                    rightToLeft.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    rightToLeft.setTextColor(Color.parseColor("#e7370c"));
                } else {
                    leftToRight.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    leftToRight.setTextColor(Color.parseColor("#e7370c"));
                }
            }

            distortedList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isListMode){
                        switchReadMode();
                    }

                }
            });
            // 方向翻页切换
            leftToRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap does nothing when the reader is already in the direction this button
                    // selects; in list mode it only saves the habit and switches back to paged
                    // mode.
                    if(isListMode||!isRightToLeft){
                        if(!isListMode&&!isRightToLeft){
                            dialog.dismiss();
                            final ImageView lefttip=new ImageView(ComicPortraitViewActivity.this);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            lefttip.setLayoutParams(lp3);
                            // The direction flag is flipped before the list is reordered and
                            // rebound, so the adapter and later index mapping agree.
                            isRightToLeft = !isRightToLeft;
                            reversePageOrder();
                            if(ComicPortraitViewActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                lefttip.setBackgroundResource(R.drawable.turnpage_right);
                            }else{
                                lefttip.setBackgroundResource(R.drawable.turnpage_right);
                            }
                            putStringPref("lhhabit", "left");
                            if (brightnessText != null) {
                                brightnessText.setText(getString(R.string.right_hand_model));
                            }
                            pagerAdapter.setData(pageList);
                            pagerAdapter.notifyDataSetChanged();
                            // In the pager's right-to-left order a page index i maps to
                            // size-(i+1); with 10 pages and pagerPosition 2 this lands on item 7,
                            // keeping the same physical page on screen after the list is reversed.
                            pager.setCurrentItem(pageList.size()-(pagerPosition+1));
                            rootLayout.addView(lefttip);
                            lefttip.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    rootLayout.removeView(lefttip);
                                }
                            });
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    rootLayout.removeView(lefttip);

                                }
                            }, 3000);

                        } else {
                            putStringPref("lhhabit", "left");
                            switchReadMode();
                        }
                    }
                }
            });

            rightToLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isListMode||isRightToLeft){
                        if(!isListMode&&isRightToLeft){
                            dialog.dismiss();
                            final ImageView rightshow=new ImageView(ComicPortraitViewActivity.this);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            rightshow.setLayoutParams(lp3);
                            isRightToLeft = !isRightToLeft;
                            if(ComicPortraitViewActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                rightshow.setBackgroundResource(R.drawable.turnpage_left);
                            }else{
                                rightshow.setBackgroundResource(R.drawable.turnpage_left);
                            }
                            flipPageOrder();
                            putStringPref("lhhabit", "right");
                            if (brightnessText != null) {
                                brightnessText.setText(getString(R.string.left_hand_model));
                            }
                            pagerAdapter.setData(pageList);
                            pagerAdapter.notifyDataSetChanged();
                            // After this flip the index is used directly, unlike the mirrored
                            // index in the other direction.
                            pager.setCurrentItem(pagerPosition);
                            rootLayout.addView(rightshow);
                            rightshow.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (rightshow.getParent() != null) {
                                        ((ViewGroup)rightshow.getParent()).removeView(rightshow);
                                    }
                                }
                            });
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    rootLayout.removeView(rightshow);

                                }
                            }, 3000);

                        } else {
                            putStringPref("lhhabit", "right");
                            switchReadMode();
                        }
                    }
                }
            });

        }

    }

    /**
     * 列表阅读模式切换
     */
    public void switchReadMode() {
        // 保存阅读模式
        if (isListMode) {// list:列表模式
            putStringPref("readmodle", "isViewPager");
        } else {
            putStringPref("readmodle", "isList");
        }
        // Each branch restarts this activity with the data its source needs, then finishes this
        // one; the mode saved above is read on the new start.
        if(TextUtils.equals(readMode2, "compresspages")){
            Intent tipIntent = new Intent(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("localRead", "compresspages");
            bundle.putSerializable("pageurls", (Serializable)pageList);
            bundle.putString("partnum", comicName);
            bundle.putInt("localpageindex", pagerPosition);
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("partinfobean", selectedPart);
            tipIntent.putExtra("chargetype", chargeType);
            startActivity(tipIntent);
            finish();
        }else if(TextUtils.equals(readMode2, "localRead")){
            Bundle bundle = new Bundle();
            bundle.putString("partnum", comicName);
            bundle.putString("localRead", "localRead");
            bundle.putInt("localpageindex", pagerPosition);
            ArrayList<String> fileList=new ArrayList<String>();
            // localFileList must be non-null in local reading mode, or addAll throws.
            fileList.addAll(this.localFileList);
            bundle.putStringArrayList("fileList", fileList);
            Intent tipIntent = new Intent();
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("chargetype", chargeType);
            tipIntent.setClass(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            startActivity(tipIntent);
            finish();
        }else{
            Bundle bundle = new Bundle();
            bundle.putSerializable("userAccountBean", userAccount);
            bundle.putString("booklevel", bookLevel);
            bundle.putString("buytype", buyType);
            bundle.putString("monthtype", monthType);
            bundle.putString("msourceparturl", sourceUrl);
            bundle.putString("partversion", partVersion);
            bundle.putString("bigbookid", bigBookId);
            bundle.putString("updatacname", updateCName);
            bundle.putString("sourceparturl", sourcePartUrl);
            bundle.putString("bookid", bookId6);
            bundle.putString("partid", partId);
            bundle.putString("bookname", comicName);
            bundle.putString("partnum", partName);
            bundle.putString("coverurl", coverUrl);
            bundle.putString("partnumber", currentPartNumber);
            bundle.putString("processtype", processType);
            bundle.putInt("pagerPosition", pagerPosition);
            LogUtils2.debug("readerdev","pagerposition==============="+pagerPosition);
            // The read hint flag is cleared before restarting so the hint is not shown again in
            // the new mode.
            PrefsUtils.put(this,"isTip",  ApiUrls.READ_HINT_KEY, false);
            Intent tipIntent = new Intent();
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("ifShowTurnPage", true);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("partinfobean", selectedPart);
            tipIntent.putExtra("chargetype", chargeType);
            tipIntent.setClass(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            startActivity(tipIntent);
            finish();
        }
    }

    /**
     * 保存当前图片
     */
    public void saveCurrentImage() {
        // pagerPosition may be -1 or -2, and both are excluded here; a position past the list end
        // is also skipped, so nothing is saved and no load starts.
        if (pageList != null && !pageList.isEmpty() && pagerPosition < pageList.size() && pagerPosition != -1 && pagerPosition!=-2) {
            String mUrl = pageList.get(pagerPosition).imgurl;
            String refUrl = pageList.get(pagerPosition).referer;
            if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
                int leftPagerCount = pageList.size();
                // When the stored habit is "left" the list is in mirrored order, so the shown page
                // is at size-(pagerPosition+1); with 10 pages and position 0 the image taken is at
                // index 9.
                mUrl = pageList.get(leftPagerCount - (pagerPosition+1)).imgurl;
                refUrl = pageList.get(leftPagerCount - (pagerPosition+1)).referer;
            }
			// The compressed-file flag is read at the unmirrored index, so in "left" habit it
			// comes from a different page than the url and referer when the list has more than one
			// page.
			boolean isCompressedFile = "1".equals(pageList.get(pagerPosition).isCompressedFile);
            ImageLoaderUtil.loadImage(imageLoader, mUrl, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Images are saved to a fixed folder under external storage only after the
                    // load completes; a failed or cancelled load saves nothing.
                    String mSaveImagePath = Environment.getExternalStorageDirectory() + "/manhuadao/saveimage";
                    ImageUtils.saveCompressedImage(ComicPortraitViewActivity.this, loadedImage, mSaveImagePath, true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingEventLog(String imageUri) {
                    CrashHandler.saveErrorLog(ComicPortraitViewActivity.this, "图片文件找不到错误", "3", imageUri, bookId6, comicName, partId,
                            pagerPosition + "");
                }
            }, refUrl,this.getApplicationContext(), isCompressedFile);
        }
    }

    /**
     * 切换章节
     */
    public void switchPart(PartInfoBean selectedPart) {
        // The first test compares references and the second compares contents; either match means
        // the part is already open and nothing reloads. partId must be non-null here or equals
        // throws.
        if (selectedPart == null || partId == selectedPart.getPart_id() || partId.equals(selectedPart.getPart_id())) {
            return;
        }

        danmuOffset = 3;
        String title = "";
        currentPart = selectedPart;
        if (selectedPart != null) {
            title = selectedPart.getName();
        }
        // Parts already stored for this book skip the network and payment checks entirely and load
        // directly.
        if (!isBookInDb(bookId6, selectedPart.getPart_id(), dbHelper5)) {
            if (!CommonUtils.isNetworkAvailable(this)) {// 判断网络
                Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Payment checks apply only when the part has a price, the book is not flagged free
            // and the part is not marked limited; otherwise the part loads at once.
            if (!TextUtils.isEmpty(selectedPart.currentprice)
                    && !TextUtils.equals(bookFreeFlag, "1")
                    && !TextUtils.equals(selectedPart.islimited, "1")) {// 当前价格不为空时
                // Without account data the switch is abandoned: a missing uid opens login with
                // request code 5, otherwise the profile is requested, and the user must pick the
                // part again.
                if (userAccount == null) {// 登录信息为空时，去登录或获取用户信息
                    if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        Intent intent = new Intent(ComicPortraitViewActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        requestUserProfile(ApiUrls.CURRENT_USER.uid);
                    }
                    return;
                } else {

                    // When this check returns true for the book, the part loads at once and the
                    // month-ticket and purchase checks below are skipped.
                    if (UserStateUtil.isUnlockRequired(ComicPortraitViewActivity.this, bigBookId)) {
                        loadPartContent(selectedPart, title);
                        return;
                    }
                }
                // Month-ticket parts open the purchase dialog when the part is unbought (empty or
                // "0") and either the listed check fails or the book level is "9".
                if (TextUtils.equals(selectedPart.monthtype, "1")) {// 月票支持
                    // 未购买的
                    if ((TextUtils.isEmpty(selectedPart.buy) || TextUtils.equals(selectedPart.buy, "0"))
                            && (!ComicConfigUtils.isKqvipddListed(ComicPortraitViewActivity.this) || TextUtils.equals(bookLevel, "9"))) {

                        VipPartReadBean vipPartReadBean1 = new VipPartReadBean(
                                bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice,
                                userAccount.usingdeposit, userAccount.usingpresent, bookId6, selectedPart.getPart_id(), buyType,
                                monthType, selectedPart.sourceprice, false, null,bigBookId,comicName);
                        vipPartReadBean1.chargetype = chargeType;
                        // Request code 2 is passed so the purchase result can be told apart from
                        // the login request above.
                        BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartReadBean1, 2);
                        return;
                    }
                } else {// 月票不支持
                    // Here the purchase dialog opens only for users whose monthly flag is "0" on
                    // parts whose buy flag is exactly "0"; an empty buy flag falls through and the
                    // part loads.
                    if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(selectedPart.buy, "0")
                            && !ComicConfigUtils.isKqvipddListed(ComicPortraitViewActivity.this)) {

                        VipPartReadBean vipPartReadBean1 = new VipPartReadBean(
                                bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice,
                                userAccount.usingdeposit, userAccount.usingpresent, bookId6, selectedPart.getPart_id(), buyType,
                                monthType, selectedPart.sourceprice, true, null,bigBookId,comicName);
                        vipPartReadBean1.chargetype = chargeType;
                        BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartReadBean1, 2);
                        return;
                    }
                }
            }
        }
        loadPartContent(selectedPart, title);

    }


    private void loadPartContent(PartInfoBean partInfoBean, String partTitle2) {
        if (danmuView != null) {
            if (danmuView.getVisibility() == View.VISIBLE) {
                danmuView.setVisibility(View.GONE);
            }
        }
        if (danmakuView != null) {
            if (danmakuView.b()) {
                danmakuView.i();

            }
        }
        dragging = true;
        setProgress(10);
        ContentValues values = new ContentValues();
        // Part_id must parse as an integer; a non-numeric id throws before anything is written.
        values.put("cid", Integer.parseInt(partInfoBean.getPart_id()));
        values.put("cname", partTitle2);
        values.put("readtime", CommonUtils.formatDate(new Date()));
        values.put("cnum", partInfoBean.getPartnumber());
        values.put("partversion", partVersion);
        values.put("sourceparturl", partInfoBean.getSourceparturl());
        String whereClause = "mid=?";
        String[] whereArgs = {bookId6};
        // One row per book (matched by mid) keeps the last read part, so switching overwrites the
        // previous chapter record.
        dbHelper5.updateRow(chapterTable, values, whereClause, whereArgs);
        currentPartNumber = partInfoBean.getPartnumber();
        partTitle = partTitle2;
        partName = partTitle2;
        // danmuOpen is flipped before updateDanmuState, the same order as in showReadSetting, so
        // that call sees the toggled state.
        danmuOpen = !danmuOpen;
        rootLayout.removeView(overlayView);
        titleView.setText(partTitle);
        updateDanmuState();
        boolean showRightCorner = getBooleanPref("showRightCorner", true);
        if(showRightCorner){
            rightCornerLayout.setVisibility(View.VISIBLE);
        }else{
            rightCornerLayout.setVisibility(View.GONE);
        }
        updateBottomLayout();
        // The new part always starts from its first page.
        pagerPosition = 0;
        ApiUrls.IS_ENABLED_FLAG=true;
        sourcePartUrl = partInfoBean.getSourceparturl();
        PartInfoBean part = PartListUtils.findPartByNumber(ApiUrls.PART_INFO_LIST, currentPartNumber);
        if (part != null) {
            // The shared part list gets this part's buy flag so later lookups treat it as bought
            // or unbought consistently.
            part.buy = partInfoBean.buy;
        }
        // Pages are requested only after the title, stored record and position are reset, so
        // loaded pages belong to the new part.
        loadPartPages(bookId6, partInfoBean.getPart_id(), partInfoBean.monthtype, partInfoBean.currentprice, "0");
        if(popupWindow!=null){
            popupWindow.dismiss();
        }

    }

    /**
     * Hiding pauses a running danmaku view and hides the chat panel; showing resumes it only if it
     * was not already running, with the send button icon set by whether danmu is supported.
     */
    public void setDanmuVisible(boolean visible) {
        if (!visible) {
            if (danmakuView != null) {
                if (danmakuView.b()) {
                    danmakuView.i();
                    if (danmuSupported) {
                        setDanmuSendStyle(0, R.drawable.dan_open0);
                    } else {
                        // Without danmu support the whole container is hidden rather than only
                        // showing the closed icon.
                        danmakuContainer.setVisibility(View.GONE);
                    }
                }
            }
            if (danmuView != null) {
                danmuView.setVisibility(View.GONE);
            }
        } else {
            if (danmakuView != null) {
                if (!danmakuView.b()) {
                    if (danmuSupported) {
                        setDanmuSendStyle(1, R.drawable.dan_open1);
                    } else {
                        setDanmuSendStyle(1, R.drawable.dan_close);
                    }
                    danmakuView.h();
                }
            }
            if (danmuView != null) {
                danmuView.setVisibility(View.VISIBLE);
            }

        }
    }

}
