package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.BrightnessReader;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import master.flame.danmaku.a.f;

/**
 * 竖屏视图
 */
public class ComicPortraitViewActivity extends BaseActivity
        implements AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {
    public static final int FINISHED_WRITE_SD = 1;
    public static final int MESSAGE_SECOND = 2;
    public static final int MESSAGE_THIRD = 3;
    public static RelativeLayout rightCornerLayout = null;//右下
    public String firstPartId;
    public View loadingView;// 加载视图
    public ProgressBar loadingProgressBar;
    public String sourceUrl;
    public String bookId6;
    public String partId;
    public String comicName;
    public DatabaseOperator dbHelper5;
    public ComicPortraitViewActivity.PageAdapter pagerAdapter;//适配器
    private String buyType;//获取收费类型
    private String monthType;//是否为包月书籍
    private String partPrice;
    private EndViewPager pager;
    private String partName;//章节序号
    private String coverUrl;//封面
    private String currentPartNumber;//当前章节
    private String processType;
    private RelativeLayout rootLayout;//根布局
    private RelativeLayout landscapeLayout;//横屏模式
    private RelativeLayout bottomBarLayout;
    private RelativeLayout headLayout;//头部布局
    private ImageView saveButton;
    private ImageView circleButton;//社区按钮
    private TextView brightnessText;
    private SeekBar progressSeekBar;//进度
    private TextView pageIndicator;//页码
    private ReadPortListView portListView;//漫画列表
    private BookDataStore bookData;
    private String bigBookId;//大章对象ID
    private String chargeType;//收费类型
    private String updateCName;//更新章节名
    private View danmuView;
    private BigBookBean bigBook;
    private int currentChapterIndex;
    private int danmuOffset;
    private ImageView backButton;//返回按钮
    private Button bookNameButton;
    private f danmakuView;//弹幕控件
    public String bookLevel;
    public PartInfoBean selectedPart;
    public UserAccountBean userAccount;
    public String readMode2 = null;
    public List<String> localFileList = null;
    private List<SourceReadBean> pageList;//漫画数据
    private String partVersion;//章节版本
    private String sourcePartUrl;//获取章信息
    private boolean checkBrightness;//亮度按钮 false 表示未选中
    public int pagerPosition;
    private View overlayView;
    private boolean danmuOpen;
    private String partTitle;//章节名称
    private boolean isRightToLeft;//是否从右往左
    private boolean isListMode;//是否列表布局
    private String lastUrl;
    private boolean danmuSupported;
    Timer timer;
    private SeekBar.OnSeekBarChangeListener seekBarListener;//seekBar监听

    /**
     * 初始化阅读菜单
     */
    private void initReadMenu() {
        // Removing first lets the addView at the end of this method run on every call. A view that
        // already has a parent throws when it is added again. On the first call overlayView is
        // still null.
        rootLayout.removeView(overlayView);//移除已添加的菜单，避免重复添加
        // The menu is inflated and its listeners are wired only once. Later calls reuse the same
        // overlayView and only refresh the page state below.
        if (overlayView == null) {
            rootLayout.removeView(overlayView);
            // The bottom-right corner view follows the "showRightCorner" preference, which
            // defaults to shown.
            if (getBooleanPref("showRightCorner", true)) {
                rightCornerLayout.setVisibility(View.VISIBLE);
            } else {
                rightCornerLayout.setVisibility(View.GONE);
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            overlayView = inflater.inflate(R.layout.readmenu_porbottom, null);
            headLayout = (RelativeLayout) overlayView.findViewById(R.id.headlayout);
            // This is a translucent black header with alpha 205 of 255, so the page stays faintly
            // visible behind it.
            headLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            progressSeekBar = (SeekBar) overlayView.findViewById(R.id.seekBar);
            // 投诉
            ImageView read_feedback = (ImageView) overlayView.findViewById(R.id.read_feedback);
            read_feedback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComicPortraitViewActivity.this, FeedBackActivity.class);
                    intent.putExtra("from", "read");
                    intent.putExtra("bookid", bookId6);
                    intent.putExtra("bookname", comicName);
                    intent.putExtra("partnum", partName);
                    startActivity(intent);
                }
            });
            //上一话
            TextView last_part = (TextView) overlayView.findViewById(R.id.last_part);
            last_part.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous chapter passes 2 to handleTurnPage and next chapter passes 1. The
                    // value is also kept in danmuOffset.
                    danmuOffset = 2;
                    handleTurnPage(danmuOffset);
                }
            });
            //下一话
            TextView next_part = (TextView) overlayView.findViewById(R.id.next_part);
            next_part.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    danmuOffset = 1;
                    handleTurnPage(danmuOffset);
                }
            });
            //预读
            ImageView yudu = (ImageView) overlayView.findViewById(R.id.yudu);
            yudu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This finds the current chapter in the shared chapter list. If partId appears
                    // more than once, the last match wins. If it is not found, the index stays -1.
                    int PartIndex = -1;
                    for (int i = 0; i < ApiUrls.PART_INFO_LIST.size(); i++) {
                        if (partId.equals(ApiUrls.PART_INFO_LIST.get(i).getPart_id())) {
                            PartIndex = i;
                        }
                    }
                    // An index of -1 means the chapter is not in the list, so the empty-preread
                    // toast is shown instead of querying the database.
                    if (PartIndex >= 0 && PartIndex <= ApiUrls.PART_INFO_LIST.size() - 1) {
                        // This asks the database whether the chapters from this index on are
                        // already stored. If they are, there is nothing left to preread.
                        boolean isPrested = dbHelper5.checkPartsExist(ApiUrls.PART_INFO_LIST, bookId6, PartIndex);
                        if (isPrested) {
                            showTopToast(getString(R.string.prested_read_all));
                        } else {
                            showPrestDialog();
                        }
                    } else {
                        showTopToast(getString(R.string.empty_prest_read));
                    }
                }
            });
            //章节
            View indexlayout = overlayView.findViewById(R.id.indexlayout);
            indexlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(ComicPortraitViewActivity.this, ComicChapterListActivity.class);
                    intent1.putExtra("TAG", 1);
                    intent1.putExtra("bigBookId", bigBookId);
                    intent1.putExtra("DATA", bigBook);
                    // The chapter list and the download screen both use request code 1, so their
                    // results arrive through the same path.
                    startActivityForResult(intent1, 1);
                    overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                }
            });
            //下载
            RelativeLayout downloadlayout = (RelativeLayout) overlayView.findViewById(R.id.downloadlayout);
            downloadlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloading needs a network connection. Without one, only a toast is shown.
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        Toast.makeText(ComicPortraitViewActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        SourceBean sourceBean = new SourceBean();
                        sourceBean.book_id = bookId6;
                        sourceBean.updatemessage = updateCName;
                        Intent intent = new Intent(ComicPortraitViewActivity.this, DownloadComicActivity.class);
                        intent.putExtra("bigBookBean", bigBook);
                        intent.putExtra("sourceBean", sourceBean);
                        intent.putExtra("userAccountBean", userAccount);
                        intent.putExtra("chargetype", chargeType);
                        intent.putExtra("partid", partId);
                        intent.putExtra("bigbook_id", bigBookId);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                    }
                }
            });

            //横屏
            landscapeLayout = (RelativeLayout) overlayView.findViewById(R.id.landscapelayout);
            landscapeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到横屏
                    putStringPref("orientation", "landscape");
                    // This writes back the current read mode, defaulting to "isList", so the
                    // landscape screen always finds a stored value.
                    putStringPref("readmodle", getStringPref("readmodle", "isList"));
                    // 判断是否是本地阅读
                    if (TextUtils.equals(readMode2, "compresspages")) {
                        Intent intent = new Intent(ComicPortraitViewActivity.this, ComicLandscapeViewActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("fristPartId", firstPartId);
                        bundle.putString("localRead", "compresspages");
                        // The page list is passed whole, so the landscape screen does not reload
                        // it. Its elements must be serializable.
                        bundle.putSerializable("pageurls", (Serializable) pageList);
                        bundle.putString("partnum", comicName);
                        // The current page index is passed so reading resumes at the same page.
                        bundle.putInt("localpageindex", pagerPosition);
                        bundle.putParcelable("bigBookBean", bigBook);
                        intent.putExtra("readImageQuality", currentChapterIndex);
                        intent.putExtra("chargetype", chargeType);
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("isOpenDanMu", danmuSupported);
                        intent.putExtra("partinfobean", selectedPart);
                        startActivity(intent);
                        // Each branch that starts the landscape screen finishes this one, so
                        // portrait and landscape readers never stack up.
                        finish();
                    } else if (TextUtils.equals(readMode2, "localRead")) {
                        // With no local files, nothing happens and the portrait reader stays open.
                        if (null != localFileList && !localFileList.isEmpty()) {
                            File file = new File(localFileList.get(0));
                            ArrayList<String> singleFileList = new ArrayList<String>();
                            // The copy gives the reader its own list, so changes there do not
                            // touch localFileList.
                            singleFileList.addAll(localFileList);
                            // 初始化本地书籍信息
                            putStringPref("fristPartId", firstPartId);
                            openLocalBookReader(singleFileList, file, bigBook);
                            finish();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("booklevel", bookLevel);
                        bundle.putString("buytype", buyType);
                        bundle.putString("monthtype", monthType);
                        bundle.putSerializable("userAccountBean", userAccount);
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
                        bundle.putParcelable("bigBookBean", bigBook);
                        // This clears the "isTip" reading-hint flag before the landscape screen
                        // opens.
                        PrefsUtils.putValue(ComicPortraitViewActivity.this, "isTip", ApiUrls.READ_HINT_KEY, false);
                        Intent intent = new Intent();
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("fristPartId", firstPartId);
                        intent.putExtra("isOpenDanMu", danmuSupported);
                        intent.putExtra("partinfobean", selectedPart);
                        intent.putExtra("readImageQuality", currentChapterIndex);
                        intent.putExtra("chargetype", chargeType);
                        // The landscape screen gets the same chapter, price and account fields
                        // that loaded this one, so it can repeat the online request.
                        intent.setClass(ComicPortraitViewActivity.this, ComicLandscapeViewActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });

            //分享
            ImageView read_share = (ImageView) overlayView.findViewById(R.id.read_share);
            read_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        // The toast is drawn at a fixed position, 100 pixels from the reference
                        // edge.
                        ToastUtil.showLongAtPosition(ComicPortraitViewActivity.this,
                                getString(R.string.detail_net_error),
                                2, 0,
                                100);
                    } else {
                        shareBook();
                    }
                }
            });

            //设置
            RelativeLayout settinglayout = (RelativeLayout) overlayView.findViewById(R.id.settinglayout);
            settinglayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReadSetting();
                }
            });

            //帮助
            ImageView read_help = (ImageView) overlayView.findViewById(R.id.read_help);
            read_help.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Help, brightness, save and layout switching all start with the same steps.
                    // They hide the danmu panel, pause running danmaku, toggle danmuOpen, remove
                    // the menu and restore the corner view.
                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    // Opening this menu flips danmuOpen, and closing it through one of these
                    // buttons flips it back.
                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    //帮助页面
                    final ImageView overlay = new ImageView(ComicPortraitViewActivity.this);
                    overlay.setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // The help image depends on the layout. List mode has one image. Paged mode
                    // picks by reading direction and by whether the requested orientation is
                    // portrait.
                    if (isListMode) {
                        overlay.setBackgroundResource(R.drawable.listview);
                    } else if (isRightToLeft) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay.setBackgroundResource(R.drawable.leftview);
                        } else {
                            overlay.setBackgroundResource(R.drawable.lleftview);
                        }
                    } else {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay.setBackgroundResource(R.drawable.rightview);
                        } else {
                            overlay.setBackgroundResource(R.drawable.leftview);
                        }
                    }
                    // The help image covers the whole screen until it is tapped. The tap removes
                    // it.
                    rootLayout.addView(overlay);
                    overlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootLayout.removeView(overlay);
                        }
                    });
                }
            });

            //亮度调节
            bottomBarLayout = (RelativeLayout) overlayView.findViewById(R.id.lightlayout);
            bottomBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }

                    final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The brightness dialog is built fresh on each tap, so its controls always
                    // reflect the current preferences.
                    View viewLight = factory.inflate(R.layout.lightbar, null);
                    final Dialog dialog = new Dialog(ComicPortraitViewActivity.this, R.style.light_style);
                    dialog.addContentView(viewLight, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    // Touching outside the dialog dismisses it. Any brightness already applied
                    // stays.
                    dialog.setCanceledOnTouchOutside(true);//点击dialog外部，取消dialog
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获取dialog的布局
                    // The width is forced to match the parent after the content is added, so the
                    // bar spans the screen at the bottom.
                    params.width = LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(params);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);//与底部对齐
                    dialog.show();
                    final SeekBar seekbar = (SeekBar) viewLight.findViewById(R.id.dialog_seekbar);
                    final TextView lightText = (TextView) viewLight.findViewById(R.id.light);
                    final TextView nightText = (TextView) viewLight.findViewById(R.id.night);

                    // 是否勾选
                    if (checkBrightness && !getBooleanPref("isNightModel1712", false)) {
                        lightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        lightText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        lightText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    if (getBooleanPref("isNightModel1712", false)) {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        nightText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        nightText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    lightText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Tapping "light" while it is checked and night mode is off unchecks
                            // it and falls back to the slider value. Any other tap checks it,
                            // clears night mode and applies the brightness read from
                            // BrightnessReader.
                            if (getBooleanPref("isCheck", true) && !getBooleanPref("isNightModel1712", false)) {
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                lightText.setTextColor(Color.parseColor("#80ffffff"));
                                checkBrightness = false;
                                putBooleanPref("isCheck", checkBrightness);
                                int currentbright = seekbar.getProgress();
                                setScreenBrightness(currentbright, false);
                            } else {
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                lightText.setTextColor(Color.parseColor("#e7370c"));
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                checkBrightness = true;
                                putBooleanPref("isCheck", checkBrightness);
                                putBooleanPref("isNightModel1712", false);
                                BrightnessReader brightReader = BrightnessReader.getInstance(ComicPortraitViewActivity.this);
                                // When BrightnessReader returns null, the option is still marked
                                // as checked, but the screen brightness is left unchanged.
                                if (brightReader != null) {
                                    int lbrightness = brightReader.getBrightness();// 获取屏亮度
                                    setScreenBrightness(lbrightness, false);
                                }

                            }
                        }
                    });

                    nightText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Night mode toggles. Either way the slider value is reapplied, with
                            // the night flag set to match.
                            if (getBooleanPref("isNightModel1712", false)) {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", false);
                                setScreenBrightness(seekbar.getProgress(), false);
                            } else {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                nightText.setTextColor(Color.parseColor("#e7370c"));
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                lightText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", true);
                                setScreenBrightness(seekbar.getProgress(), true);
                            }
                        }
                    });

                    // The slider range is 0 to 255, the same range as the stored "lightprogress"
                    // value.
                    seekbar.setMax(255);
                    RelativeLayout lightbarbg = (RelativeLayout) viewLight.findViewById(R.id.lightbarbg);
                    lightbarbg.setBackgroundColor(Color.argb(205, 0, 0, 0));
                    String lightprogress = getStringPref("lightprogress", "");
                    // An empty or non-numeric "lightprogress" gives 255, which is full brightness.
                    // For example, "" gives 255 and "120" gives 120.
                    int progress = NumberUtils.parseInt(lightprogress, 255);
                    // 保存的亮度为0时，改用30
                    if (progress == 0) {
                        progress = 30;
                    }
                    // The listener is attached only after this call, so setting the initial
                    // progress does not uncheck "light" or change brightness.
                    seekbar.setProgress(progress);
                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Any slider movement unchecks the "light" option and saves that
                            // choice. Brightness changes only when the user drags the slider.
                            lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                            lightText.setTextColor(Color.parseColor("#80ffffff"));
                            checkBrightness = false;
                            putBooleanPref("isCheck", false);

                            if (fromUser) {
                                setScreenBrightness(seekBar.getProgress(), false);
                            }
                        }
                    });

                }
            });

            //保存
            saveButton = (ImageView) overlayView.findViewById(R.id.save);
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    // Pages are shown one-based, so position 0 appears as page 1.
                    String msaveimg = String.format(getString(R.string.read_saveimg),
                            comicName, partTitle, String.valueOf(pagerPosition + 1));
                    Toast.makeText(ComicPortraitViewActivity.this, msaveimg,
                            Toast.LENGTH_SHORT).show();
                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);

                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }

                    rootLayout.removeView(overlayView);
                    // The menu is removed before saving the image.
                    saveCurrentImage();
                }
            });

            //社区按钮
            circleButton = (ImageView) overlayView.findViewById(R.id.circle);
            // The community button is always hidden here. When reached, it opens only if lastUrl
            // is non-empty and the network is available.
            circleButton.setVisibility(View.GONE);
            circleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        ToastUtil.showLongAtPosition(ComicPortraitViewActivity.this, getString(R.string.detail_net_error),
                                2, 0, 100);
                    } else {
                        if (!CommonUtils.isEmpty(lastUrl)) {
                            Intent intent = new Intent(ComicPortraitViewActivity.this, CommunityComicActivity.class);
                            intent.putExtra("communityid", "2");
                            intent.putExtra("communitysectionid", lastUrl);
                            intent.putExtra("title", comicName);
                            startActivity(intent);
                        }
                    }
                }
            });

            //版式（左右手模式切换）
            brightnessText = (TextView) overlayView.findViewById(R.id.left_model);
            // The left/right-hand switch has no meaning in list mode, so it is hidden there. Its
            // label still follows isRightToLeft.
            if (isListMode) {
                brightnessText.setVisibility(View.GONE);
            }
            if (isRightToLeft) {
                brightnessText.setText(getString(R.string.right_hand_model));
            } else {
                brightnessText.setText(getString(R.string.left_hand_model));
            }
            brightnessText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    updateBottomLayout();

                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    final ImageView overlay1 = new ImageView(ComicPortraitViewActivity.this);
                    overlay1.setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Switching direction reorders pageList in place and then rebinds the adapter.
                    // The current item is recomputed because the same page now sits at a mirrored
                    // index.
                    if (isRightToLeft) {
                        isRightToLeft = false;
                        showCustomToast(getString(R.string.read_right), Gravity.TOP, 0, 50,
                                (int) getResources().getDimension(R.dimen.read_left_toast));
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay1.setBackgroundResource(R.drawable.rightview);
                        } else {
                            overlay1.setBackgroundResource(R.drawable.leftview);
                        }
                        // When leaving right-to-left, the list is put back in its forward order,
                        // and pagerPosition is used unchanged as the item.
                        flipPageOrder();
                        // "lhhabit" stores the direction as "right" or "left", so the reader
                        // reopens the same way.
                        putStringPref("lhhabit", "right");
                        brightnessText.setText(getString(R.string.left_hand_model));
                        pagerAdapter.setData(pageList);
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem(pagerPosition);
                    } else {
                        isRightToLeft = true;
                        showCustomToast(getString(R.string.read_left), Gravity.TOP, 0, 50,
                                (int) getResources().getDimension(R.dimen.read_left_toast));
                        // When entering right-to-left, the list is reversed before rebinding. The
                        // same page then sits at size - (position + 1). For example, with 20
                        // pages, position 3 becomes item 16.
                        reversePageOrder();
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay1.setBackgroundResource(R.drawable.leftview);
                        } else {
                            overlay1.setBackgroundResource(R.drawable.lleftview);
                        }
                        putStringPref("lhhabit", "left");
                        brightnessText.setText(getString(R.string.right_hand_model));
                        pagerAdapter.setData(pageList);
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem(pageList.size() - (pagerPosition + 1));
                    }
                    rootLayout.addView(overlay1);
                    overlay1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootLayout.removeView(overlay1);
                        }
                    });

                }
            });

            Animation footerAnimation = AnimationUtils.loadAnimation(ComicPortraitViewActivity.this,
                    R.anim.bottom_in);
            overlayView.setAnimation(footerAnimation);
            //返回
            backButton = (ImageView) overlayView.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving a book that is in the collection saves progress and closes.
                    // Otherwise the collection dialog is shown, and the reader stays open.
                    boolean dis = isInCollection(bigBookId);
                    if (dis) {
                        saveReadProgress();
                        finish();
                    } else {
                        showCollectionDialog();
                    }
                }
            });

            //漫画名称
            bookNameButton = (Button) overlayView.findViewById(R.id.bookname);
            bookNameButton.setText(partTitle);
            Animation headAnimation = AnimationUtils.loadAnimation(ComicPortraitViewActivity.this,
                    R.anim.head_in);
            overlayView.setAnimation(headAnimation);

        }
        // Everything from here runs on every call, so the title, page counter and slider always
        // match the current page, even when the menu is reused.
        bookNameButton.setText(partTitle);
        // ApiUrls.STATE_C holds the total page count as text. With position 4 and a count of "20",
        // the counter reads "5/20".
        pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
        // STATE_C must be an integer string. Integer.valueOf throws on anything else, including
        // null or "".
        progressSeekBar.setMax(Integer.valueOf(ApiUrls.STATE_C));
        // Slider progress is one-based, the same as the counter, so the last page reaches the
        // maximum.
        progressSeekBar.setProgress(pagerPosition + 1);
        // The listener is set again on every call, so the current seekBarListener is the one in
        // use.
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // This flag is cleared while the menu is shown.
        ApiUrls.IS_ENABLED_FLAG = false;
        // 底部菜单
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayView.setLayoutParams(params);
        overlayView.setVisibility(View.VISIBLE);
        // The corner view is hidden while the menu is open. Each close path restores it from the
        // preference.
        rightCornerLayout.setVisibility(View.GONE);
        // Adding here is why the menu is removed at the top of this method and in every close
        // path.
        rootLayout.addView(overlayView, params);

    }
}
