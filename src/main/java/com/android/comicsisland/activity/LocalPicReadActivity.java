package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.helper.ComicsDataHelper;
import com.android.comicsisland.listener.AnimationEndListener;
import com.android.comicsisland.listener.ContextDismissListener;
import com.android.comicsisland.listener.SeekBarChangeListener;
import com.android.comicsisland.listener.reader.ComicsReaderListener;
import com.android.comicsisland.listener.reader.DiscussPagerListener;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageFileUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.ScreenUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.view.InputPasswordDialog;
import com.android.comicsisland.view.MyCustomProgressDialog;
import com.android.comicsisland.view.MyDialog;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives reader callbacks and every navigation and popup click. startReader hands this activity
 * to a DiscussPagerListener built around the manager, so reader events reach these methods through
 * that object.
 */
public class LocalPicReadActivity extends AppCompatActivity implements
		OnClickListener, ComicsReaderListener {

	private final String logTag = LocalPicReadActivity.class.getSimpleName();
	/** 根布局 */
	public RelativeLayout rootLayout;

	/** 提示加载的view */
	private View loadingView;

	/** 加载的进度条 */
	private ProgressBar loadingProgress;

	/**
	 * Comes from the reader manager rather than the layout. It can still be attached to another
	 * parent, which initViews handles before adding it here.
	 */
	public ComicsReaderView readerView;

	/**
	 * Obtained through getInstance with this activity. It is released in finish, so it must not be
	 * used after the activity starts closing.
	 */
	public ComicsReaderManager readerManager;

	public Setting readerSetting;

	public ComicsDataHelper comicsDataHelper;

	/**
	 * Start page handed to startReader, read from the launch bundle. Bundle.getInt gives 0 when
	 * the key is absent, so VIEW launches open at the first page. The value is reused when an
	 * archive finishes extracting.
	 */
	public int pageIndex;

	/**
	 * Page sources for the single chapter. The bundle and file-list paths append to it. Folder and
	 * archive input replace the whole list with the result of listLocalImages.
	 */
	private List<SourceReadBean> pagerList = new ArrayList<>();
	/**
	 * Data string of a VIEW Intent, null for other launches. loadPages rewrites it in place: first
	 * to a path without the scheme, then to a decoded archive path or to the parent folder of an
	 * image.
	 */
	public String dataUri = null;

	/**
	 * Read from the bundle key localRead. The value localRead or compresspages selects the loading
	 * path in loadPages. listLocalImages also sets it to localRead once it lists a folder.
	 */
	public String sourceType = null;

	/** 要打开的图片文件路径集合 */
	public List<String> fileList = null;

	/**
	 * Created lazily by showLoading and set back to null by hideLoading, so each loading round
	 * builds a new dialog that carries that round's message.
	 */
	private MyCustomProgressDialog progressDialog = null;

	public InputPasswordDialog passwordDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. The no-title feature must be requested before setContentView.
		// loadIntentData fills the fields that loadPages branches on. initViews must attach the
		// reader view before loadPages can start the reader.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_comicpicread);
		loadIntentData();
		initViews();
		loadPages();
	}

	public void loadIntentData() {

		Intent intent = getIntent();

		// Only VIEW Intents supply dataUri. Other launches leave it null, so loadPages relies on
		// the bundle or finishes the activity.
		if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {

			String url = intent.getDataString();

			dataUri = url;

		}

		// All launch options sit in a nested bundle under readinfo. Without it, sourceType stays
		// null and only a VIEW URI can load anything.
		Bundle bundle = intent.getBundleExtra("readinfo");
		if (bundle != null) {
			// The mode string is stored under the key localRead. It is then compared with
			// localRead and compresspages, and any other value reads nothing more from the bundle.
			sourceType = bundle.getString("localRead");
			if (TextUtils.equals(sourceType, "localRead")) {
				fileList = bundle.getStringArrayList("fileList");
				pageIndex = bundle.getInt("localpageindex");
			} else if (TextUtils.equals(sourceType, "compresspages")) {
				// This unchecked cast relies on the sender having stored a List of SourceReadBean.
				// A null or empty list leaves pagerList empty, and an empty chapter is still built
				// from it.
				List<SourceReadBean> list = (List<SourceReadBean>) bundle.getSerializable("pageurls");
				if (list != null && !list.isEmpty()) {
					pagerList.addAll(list);
				}
				pageIndex = bundle.getInt("localpageindex");
			}
		}
	}

	public void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.comicPicReader_rootView);
		loadingView = findViewById(R.id.comicRead_loadView);
		loadingProgress = (ProgressBar) loadingView
				.findViewById(R.id.comicRead_progress);
		// Starts in portrait list mode with the quality option hidden. toggleScreenOrientation
		// later changes the mode on this same object.
		readerSetting = new Setting.Builder().setReaderMode(ReaderMode.MODE_PORTRAIT_LIST).setShowQuality(false).build();
		readerManager = ComicsReaderManager.getInstance(this);
		readerView = readerManager.getComicsReaderView();

		// A View can have only one parent, so a reader view still attached elsewhere is removed
		// from that parent first. Index 0 places it beneath the other children of the root, so the
		// bars and loading view draw on top of it.
		if (readerView.getParent() == null) {
			rootLayout.addView(readerView, 0);
		} else {
			ViewGroup viewGroup = (ViewGroup) readerView.getParent();
			viewGroup.removeView(readerView);
			rootLayout.addView(readerView, 0);
		}
	}

	/**
	 * Sources are tried in this order: bundle pages, the explicit file list, then the VIEW URI.
	 * With none of them the activity finishes. Archives may start the reader later, from
	 * CompressResultHandler, instead of here.
	 */
	public void loadPages() {
		if (TextUtils.equals(sourceType, "compresspages")) {
			// Every source becomes a single chapter with index 0.
			ChapterBean chapter = ReaderHelper.buildChapterFromSource(0, pagerList);
			startReader(chapter,pageIndex);
		} else if (TextUtils.equals(sourceType, "localRead")) {
			for (String fileDir : fileList) {
				SourceReadBean sourceReadBean = new SourceReadBean();
				sourceReadBean.imgurl = "file://" + fileDir;
				sourceReadBean.url = sourceReadBean.imgurl;
				pagerList.add(sourceReadBean);
			}
			ChapterBean chapter = ReaderHelper.buildChapterFromSource(0, pagerList);
			startReader(chapter,pageIndex);
		} else if (!TextUtils.isEmpty(dataUri)) {
			if (dataUri.startsWith("file://")) {
				String path = dataUri.toLowerCase();
				dataUri = dataUri.substring(7);
				if (path.endsWith(".zip") || path.endsWith(".rar")) {
					// Percent escapes are decoded only for archive paths, so /sdcard/my%20book.zip
					// becomes /sdcard/my book.zip before the File is built.
					dataUri = URLDecoder.decode(dataUri);
					File file = new File(dataUri);
					String fileName = file.getName();
					if (!TextUtils.isEmpty(fileName)) {
						fileName = fileName.toLowerCase();
						// A record from an earlier extraction is checked first. If it names a
						// target folder, that folder's images are shown at once and nothing is
						// extracted again.
						CompressFileBean before = ArchiveUtils.findCompressBean(file,this);
						if (before != null && !TextUtils.isEmpty(before.path)) {
							pagerList = listLocalImages(new File(before.path));
							startReader(ReaderHelper.buildChapterFromSource(0, pagerList), pageIndex);
						} else if (fileName.endsWith(".zip")) {
							// When isValidArchive returns true the zip goes through the password
							// dialog; when it returns false it is extracted directly with a null
							// password. Each extraction posts its result to a new
							// CompressResultHandler created on this thread.
							if (ZipUtils.isValidArchive(file)) {
								compressWithPassword(new CompressResultHandler(), file, fileName);
							} else {
								showLoading(getString(R.string.compressing_file));
								ArchiveUtils.extractAsync(new CompressResultHandler(),file, LocalReadActivity.COMPRESS_DIR, fileName, null);
							}

						} else if (fileName.endsWith(".rar")) {
							// A rar that isEncryptedArchive reports as encrypted asks for a
							// password. Otherwise it is extracted at once with a null password,
							// under the same progress dialog.
							if (ZipUtils.isEncryptedArchive(file)) {
								compressWithPassword(new CompressResultHandler(), file, fileName);
							} else {
								showLoading(getString(R.string.compressing_file));
								ArchiveUtils.extractAsync(new CompressResultHandler(), file, LocalReadActivity.COMPRESS_DIR,fileName,null);
							}
						}
					}
				} else {
					// Any other file is treated as one page of a folder. Everything from the last
					// slash is cut off, so /sdcard/comic/01.jpg becomes /sdcard/comic, and every
					// image in that folder is shown starting at pageIndex.
					int pathIndex = dataUri.lastIndexOf("/");
					if (pathIndex != -1) {
						dataUri = dataUri.substring(0, pathIndex);
					}
					pagerList = listLocalImages(new File(dataUri));
					startReader(ReaderHelper.buildChapterFromSource(0, pagerList), pageIndex);
				}
			}
		} else {
			finish();
		}
	}

	public List<SourceReadBean> listLocalImages(File compressFile) {
		List<SourceReadBean> sourceReadBeanList = new ArrayList<>();
		if (compressFile.exists()) {
			File[] images = compressFile.listFiles();
			if (images != null) {
				// The mode switches to localRead as soon as the folder can be listed, even when it
				// holds no images.
				sourceType = "localRead";
				for (int index = 0; index < images.length; index++) {
					File image = images[index];
					if (ImageFileUtils.isImageFile(image)) {
						SourceReadBean sourceReadBean = new SourceReadBean();
						sourceReadBean.imgurl = "file://" + image.getAbsolutePath();
						sourceReadBean.url = sourceReadBean.imgurl;
						sourceReadBeanList.add(sourceReadBean);
					}
				}
			}
		}
		return sourceReadBeanList;
	}

	/**
	 * The progress label is one-based, so pagerIndex 4 of 20 shows 5/20. The seek bar and title
	 * change only while the bars are visible and still; initTopNav fills them from the current
	 * page when the bars are next shown.
	 */
	@Override
	public void onPagerChanged(String chapterId, String chapterName,int chapterIndex, String pagerId, int pagerIndex, int totalPager) {
		if (progressText != null) {
			progressText.setText((pagerIndex + 1) + "/" + totalPager);
		}

		if (partNameText != null) {
			partNameText.setText(chapterName);
		}
		if (!isNavAnimating() && isNavVisible()) {
			updatePartSeekBar(pagerIndex, totalPager);
			setBookName(chapterName);
		}
	}

	@Override
	public void onStatusChanged(Status status, String chapterId,String pagerId, int totalPager) {
	}

	/**
	 * Neighbouring chapters are never preloaded and the current one always is, because everything
	 * is in one chapter.
	 */
	@Override
	public boolean canPreloadPrevious(String chapterId,int totalPager) {
		return false;
	}

	@Override
	public boolean canPreloadNext(String chapterId, int totalPager) {
		return false;
	}

	@Override
	public boolean canPreloadCurrent(String chapterId, int totalPager) {
		return true;
	}

	/**
	 * Every page may be shown, whatever its source.
	 */
	@Override
	public boolean canShowPager(String source, int pagerIndex) {
		return true;
	}

	@Override
	public void onReaderEvent(PagerType type, Object data, String chapterName,int pagerIndex, int totalPager) {

	}

	/**
	 * Does nothing when either argument is null. Each call builds a fresh DiscussPagerListener
	 * around the manager and this activity.
	 */
	public void startReader(ChapterBean chapterBean,int paperIndex) {
		if (readerManager != null && chapterBean != null) {
			DiscussPagerListener readerListener = new DiscussPagerListener(getApplicationContext(), readerManager, this);
			readerManager.startReader(readerSetting, chapterBean, readerListener, paperIndex);
		}
	}

	/**
	 * Moves to position 0 of the given chapter. It then calls onPagerChanged itself with the first
	 * page and the list size as the total, so the labels match the new chapter. An empty chapter
	 * skips that update.
	 */
	public void setChapter(ChapterBean chapterBean) {
		if (readerManager != null && chapterBean != null) {
			readerManager.setChapter(chapterBean, 0);
			if (chapterBean.pagerList != null && chapterBean.pagerList.size() > 0) {
				PagerBean firstPager = chapterBean.pagerList.get(0);
				onPagerChanged(firstPager.chapterId, firstPager.chapterName, firstPager.chapterIndex,
						firstPager.pagerid, firstPager.pagerIndex, chapterBean.pagerList.size());
			}
		}
	}

	public void changeChapter(ChapterBean chapterBean, ChapterMode mode) {
		if (readerManager != null && chapterBean != null) {
			readerManager.changeChapter(chapterBean, mode);
		}
	}

	/**
	 * Any open popup or bar is closed first, but the result is ignored, so the page still turns on
	 * the same tap.
	 */
	@Override
	public void onNextPagerTap() {
		dismissPopups();
		if (readerManager != null) {
			readerManager.onNextPager();
		}
	}

	@Override
	public void onPreviousPagerTap() {
		dismissPopups();
		if (readerManager != null) {
			readerManager.onPreviousPager();
		}
	}

	/** 点击屏幕中间时切换导航栏的显示 */
	@Override
	public void onCenterTap() {
		// If the bars are visible and still, dismissPopups already hides them and returns true.
		// This branch therefore runs only when nothing was open and no animation is running, and
		// then it shows the bars.
		if (!dismissPopups() && !isNavAnimating()) {
			if (!isNavVisible()) {
				initTopNav();
			} else {
				hideNavigation(null);
			}
		}
	}

// =============================== 事件处理 =====================================

	/** 调节屏幕亮度 */
	private PopupWindow light_settingWindow = null;

	/** 帮助窗口 */
	private PopupWindow help_window = null;

	/** 横屏 底部导航菜单栏 */
	private View bottomNavLand;

	/** 竖屏 顶部导航菜单栏 */
	private View topNavView;

	/** 竖屏 底部导航菜单栏 */
	private View bottomNavPortrait;

	/** 当前需要展示的底部导航菜单 */
	private View bottomNavView;

	/** 底部的提示条 */
	private View bottomTipLayout;

	/** 电量显示 */
	private TextView batteryText;

	/** 阅读进度显示 */
	private TextView progressText;

	/** 当前阅读的章节显示 */
	private TextView partNameText;

	/** 顶部书籍名字显示 */
	private TextView bookNameText;

	/** 当前章节阅读进度条 */
	private SeekBar partSeekBar;

	/** 电量广播接收器 */
	private BroadcastReceiver batteryReceiver;

	private MyDialog confirmDialog;

	/** 阅读设置窗口 */
	private PopupWindow settingWindow;

	/**
	 * Shared by the portrait and landscape seek bars. Only the finger-up callback is overridden,
	 * so dragging moves the reader once, on release, not at every step.
	 */
	SeekBarChangeListener seekBarListener = new SeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (readerManager != null) {
				// The seek bar's progress, converted to a zero-based page position, is passed once
				// the user lifts the finger. Progress is set as the one-based page number in
				// updatePartSeekBar.
				readerManager.setCurrentPager(Math.max(seekBar.getProgress() - 1, 0));
			}
		}
	};

	/** 初始化底部状态栏 */
	public void initBottomTip() {
		((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomLay))
				.inflate();
		// Until this runs, the three tip labels stay null, and onPagerChanged and the battery
		// receiver skip them.
		bottomTipLayout = findViewById(R.id.comicRead_bottomTipLay);
		batteryText = (TextView) findViewById(R.id.comicRead_bottomLay_powerInfo);
		progressText = (TextView) findViewById(R.id.comicRead_bottomLay_progress);
		partNameText = (TextView) findViewById(R.id.comicRead_bottomLay_partName);
		// The receiver registered here is removed in onDestroy.
		registerBatteryReceiver();
	}

	// ============================== 导航栏处理 ============================

	/** 初始化顶部和底部的导航菜单栏 */
	public void initTopNav() {

		// Each stub is inflated only while its field is null. A ViewStub removes itself when
		// inflated, so a second inflate would fail.
		if (topNavView == null) {
			((ViewStub) findViewById(R.id.viewStub_comicPicReader_topNav)).inflate();
			topNavView = findViewById(R.id.comicRead_topNav);
			bookNameText = (TextView) topNavView.findViewById(R.id.comicRead_topNav_bookName);
			topNavView.findViewById(R.id.comicRead_topNav_Back).setOnClickListener(this);
			topNavView.findViewById(R.id.comicRead_topNav_share).setOnClickListener(this);
			topNavView.findViewById(R.id.comicRead_topNav_feedBack).setOnClickListener(this);
			topNavView.findViewById(R.id.comicRead_topNav_readHelp).setOnClickListener(this);
		}

		// The current orientation chooses the bottom bar. partSeekBar and bottomNavView are
		// re-pointed on every call so they follow rotation, and the listener is set again each
		// time.
		if (AppUtils.isLandscape(this)) {
			if (bottomNavLand == null) {
				((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomLandNav)).inflate();
				bottomNavLand = findViewById(R.id.comicRead_land_bottomNav);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNav_lastPart).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNav_nextPart).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNavTab_index).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNavTab_download).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNavTab_light).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNavTab_screen).setOnClickListener(this);
				bottomNavLand.findViewById(R.id.comicRead_land_bottomNavTab_setting).setOnClickListener(this);
			}
			partSeekBar = (SeekBar) bottomNavLand.findViewById(R.id.comicRead_land_bottomNav_seekBarPart);
			partSeekBar.setOnSeekBarChangeListener(seekBarListener);
			bottomNavView = bottomNavLand;
		} else {
			if (bottomNavPortrait == null) {
				((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomNav)).inflate();
				bottomNavPortrait = findViewById(R.id.comicRead_bottomNav);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNav_lastPart).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNav_nextPart).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNavTab_index).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNavTab_download).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNavTab_light).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNavTab_screen).setOnClickListener(this);
				bottomNavPortrait.findViewById(R.id.comicRead_bottomNavTab_setting).setOnClickListener(this);
			}
			partSeekBar = (SeekBar) bottomNavPortrait.findViewById(R.id.comicRead_bottomNav_seekBarPart);
			partSeekBar.setOnSeekBarChangeListener(seekBarListener);
			bottomNavView = bottomNavPortrait;
		}

		// The labels are refreshed here because onPagerChanged leaves the seek bar and title alone
		// while the bars are hidden.
		if (readerManager != null && readerManager.getCurrentPagerBean() != null) {
			PagerBean displayPager = readerManager.getCurrentPagerBean();
			setBookName(displayPager.chapterName);
			updatePartSeekBar(displayPager.pagerIndex, displayPager.totalPager);
		}

		// Both bars become visible before they animate so the slide-in can be seen. fillAfter
		// keeps them at their final position.
		topNavView.setVisibility(View.VISIBLE);
		bottomNavView.setVisibility(View.VISIBLE);

		TranslateAnimation topAnimation = (TranslateAnimation) AnimationUtils
				.loadAnimation(getApplicationContext(),
						R.anim.translate_show_topnav);
		// Uses the same 300 ms as the hide animation, so the in and out windows that
		// isNavAnimating checks are equal.
		topAnimation.setDuration(300);
		topAnimation.setFillAfter(true);
		topNavView.startAnimation(topAnimation);

		AnimationSet bottomAnimation = (AnimationSet) AnimationUtils
				.loadAnimation(getApplicationContext(),
						R.anim.translate_bottom_to_top);
		bottomAnimation.setDuration(300);
		bottomAnimation.setFillAfter(true);

		bottomNavView.startAnimation(bottomAnimation);
	}

	/**
	 * The maximum is the page count and the progress is the one-based page: index 0 of 12 sets 1
	 * of 12. The seek listener subtracts one again, and clamps a dragged progress of 0 to the
	 * first page.
	 */
	public void updatePartSeekBar(int currentPartIndex, int partSum) {
		if (partSeekBar != null) {
			partSeekBar.setMax(partSum);
			partSeekBar.setProgress(currentPartIndex + 1);
		}
	}

	public void setBookName(String bName) {
		// A null or empty name leaves the previous title in place.
		if (bookNameText != null && !TextUtils.isEmpty(bName)) {
			bookNameText.setText(bName);
		}
	}

	/**
	 * 隐藏导航栏(包括顶部和底部)
	 *
	 * @param listener
	 *            动画完后的回调函数
	 */
	public void hideNavigation(AnimationEndListener listener) {
		// Each bar becomes GONE only in its animation-end callback, so isNavVisible stays true
		// until the slide-out finishes. Setting the animation to null there makes isNavAnimating
		// read false afterwards.
		if (topNavView != null) {
			TranslateAnimation animation = (TranslateAnimation) AnimationUtils
					.loadAnimation(this, R.anim.translate_hide_topnav);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationEndListener() {

				@Override
				public void onAnimationFinished(Animation animation) {
					if (topNavView != null) {
						topNavView.setAnimation(null);
						topNavView.setVisibility(View.GONE);
					}
				}
			});
			topNavView.startAnimation(animation);
		}

		if (bottomNavView != null) {
			AnimationSet animation = (AnimationSet) AnimationUtils
					.loadAnimation(this, R.anim.translate_top_to_bottom);
			animation.setDuration(300);
			animation.setFillAfter(true);
			// The caller's listener is handed only to the bottom bar's AnimationEndListener. When
			// there is no bottom bar, the listener is not used at all.
			animation.setAnimationListener(new AnimationEndListener(listener) {

				@Override
				public void onAnimationFinished(Animation animation) {
					if (bottomNavView != null) {
						bottomNavView.setAnimation(null);
						bottomNavView.setVisibility(View.GONE);
					}
				}
			});
			bottomNavView.startAnimation(animation);
		}

	}

	/**
	 * True while either bar has an animation that has started and not ended. Both bars must have
	 * an animation attached; once the end callbacks clear them, this returns false.
	 */
	public boolean isNavAnimating() {
		if (topNavView != null && bottomNavView != null) {
			Animation topAnim = topNavView.getAnimation();
			Animation bottomAnim = bottomNavView.getAnimation();
			if (topAnim != null && bottomAnim != null) {
				return (topAnim.hasStarted() && !topAnim.hasEnded())
						|| (bottomAnim.hasStarted() && !bottomAnim.hasEnded());

			}
		}
		return false;
	}

	/**
	 * Both bars must exist and be VISIBLE. A bar still sliding out counts as visible.
	 */
	public boolean isNavVisible() {
		return topNavView != null && bottomNavView != null
				&& topNavView.getVisibility() == View.VISIBLE
				&& bottomNavView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 主要处理导航栏上点击的一些事件
	 */
	@Override
	public void onClick(View v) {

		// One switch serves the portrait and landscape ids of each button, plus the more-settings
		// button inside the settings popup. Ids without a case fall to default and do nothing.
		switch (v.getId()) {

			case R.id.comicRead_topNav_Back:
				goBack();
				break;

			case R.id.comicRead_topNav_share:
				shareBook();
				break;

			case R.id.comicRead_topNav_feedBack:
				openFeedBack();
				break;

			case R.id.comicRead_topNav_readHelp:
				showHelp();
				break;

			case R.id.comicRead_bottomNav_lastPart:
			case R.id.comicRead_land_bottomNav_lastPart:
				goLastPart();
				break;

			case R.id.comicRead_bottomNav_nextPart:
			case R.id.comicRead_land_bottomNav_nextPart:
				goNextPart();
				break;

			case R.id.comicRead_land_bottomNavTab_index:
			case R.id.comicRead_bottomNavTab_index:
				openChapterIndex();
				break;

			case R.id.comicRead_land_bottomNavTab_download:
			case R.id.comicRead_bottomNavTab_download:
				openDownload();
				break;

			case R.id.comicRead_land_bottomNavTab_light:
			case R.id.comicRead_bottomNavTab_light:
				showLightSetting();
				break;

			case R.id.comicRead_land_bottomNavTab_setting:
			case R.id.comicRead_bottomNavTab_setting:
				showReadSetting();
				break;

			case R.id.comicRead_land_bottomNavTab_screen:
			case R.id.comicRead_bottomNavTab_screen:
				toggleScreenOrientation();
				break;

			case R.id.comicRead_moreSetting:
				openMoreSetting();
				break;

			default:
				break;
		}

	}

	/** 打开下一章节 */
	public void goNextPart() {
		// Passes the current page's chapter id and index with REFRESH. Without a current page
		// nothing happens.
		if (readerManager != null) {
			PagerBean current = readerManager.getCurrentPagerBean();
			if (current != null) {
				onNextPartLoad(current.chapterId, current.chapterIndex, DataState.REFRESH);
			}
		}
	}

	/** 打开上一章节 */
	public void goLastPart() {
		if (readerManager != null) {
			PagerBean current = readerManager.getCurrentPagerBean();
			if (current != null) {
				onLastPartLoad(current.chapterId, current.chapterIndex, DataState.REFRESH);
			}
		}
	}

	public void onNextPartLoad(String chapterId, int chapterIndex, DataState dataState){
		dismissPopups();
	}

	public void onLastPartLoad(String chapterId,int chapterIndex,DataState dataState){
		dismissPopups();
	}

	/** 打开意见反馈页面 */
	public void openFeedBack() {
		// The feedback screen opens from the hide-animation callback and only if the activity is
		// not finishing. The book fields are sent as empty strings, with from set to read.
		hideNavigation(new AnimationEndListener() {

			@Override
			public void onAnimationFinished(Animation animation) {
				if (!isFinishing() && readerManager != null) {
					Intent intent = new Intent(LocalPicReadActivity.this,
							FeedBackActivity.class);
					intent.putExtra("from", "read");
					intent.putExtra("bookid", "");
					intent.putExtra("bookname", "");
					intent.putExtra("partnum", "");
					startActivity(intent);
				}
			}
		});
	}

	public void openChapterIndex() {
		hideNavigation(new AnimationEndListener() {

			@Override
			public void onAnimationFinished(Animation animation) {
				if (!isFinishing() && readerManager == null) {
				}
			}
		});
	}

	public void openDownload() {
		// Without a network connection it shows a toast and returns before hiding the bars.
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		hideNavigation(new AnimationEndListener() {

			@Override
			public void onAnimationFinished(Animation animation) {
				if (!isFinishing() && readerManager == null) {

				}
			}
		});
	}

	/** 弹出灯光设置面板 */
	public void showLightSetting() {
		// The bars are always hidden here. The popup is built once, as wide as the screen, with
		// the height taken from a dimension resource.
		hideNavigation(null);

		if (light_settingWindow == null) {
			int screenWidth = ScreenUtils.getScreenWidth(this);
			int windowHeight = getResources().getDimensionPixelSize(
					R.dimen.comicread_lightSettingwindowHeight);

			View view = getLayoutInflater().inflate(
					R.layout.layout_comicread_lightsetting, null);
			light_settingWindow = new PopupWindow(view, screenWidth,
					windowHeight);
			light_settingWindow.setBackgroundDrawable(null);
			light_settingWindow.setTouchable(true);
			light_settingWindow.setOutsideTouchable(false);
			light_settingWindow
					.setAnimationStyle(R.style.bottomReverseTopAnimation);
		}
		// Listeners are attached again on each opening. The y offset is the screen height minus
		// the popup height: a 1920 px screen and a 400 px popup pass 1520 with CENTER gravity.
		if (!light_settingWindow.isShowing()) {
			int screenHeight = ScreenUtils.getScreenHeight(this);

			View view = light_settingWindow.getContentView();
			view.findViewById(R.id.comicRead_systemLight).setOnClickListener(
					this);
			view.findViewById(R.id.comicRead_nightLight).setOnClickListener(
					this);
			SeekBar lightSeekBar = (SeekBar) view
					.findViewById(R.id.comicRead_lightSeekBar);
			lightSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});

			light_settingWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, screenHeight - light_settingWindow.getHeight());
		}
	}

	public void showReadSetting() {
		// Unlike the brightness popup, this hides the bars only when they are visible.
		if (isNavVisible()) {
			hideNavigation(null);
		}

		if (settingWindow == null) {
			int screenWidth = ScreenUtils.getScreenWidth(this);
			int windowHeight = getResources().getDimensionPixelSize(
					R.dimen.comicread_settingwindowHeight);

			View view = getLayoutInflater().inflate(
					R.layout.layout_comicread_setting, null);
			settingWindow = new PopupWindow(view, screenWidth, windowHeight);
			settingWindow.setBackgroundDrawable(null);
			settingWindow.setTouchable(true);
			settingWindow.setOutsideTouchable(false);
			settingWindow.setAnimationStyle(R.style.bottomReverseTopAnimation);
		}
		// Same y offset rule as the brightness popup. The click listeners are set on each opening.
		if (!settingWindow.isShowing()) {
			int screenHeight = ScreenUtils.getScreenHeight(this);

			View view = settingWindow.getContentView();
			view.findViewById(R.id.comicRead_moreSetting).setOnClickListener(
					this);
			view.findViewById(R.id.comicRead_listSlideMode).setOnClickListener(
					this);
			view.findViewById(R.id.comicRead_pageRightSlideMode)
					.setOnClickListener(this);
			view.findViewById(R.id.comicRead_pageLeftSlideMode)
					.setOnClickListener(this);
			view.findViewById(R.id.comicRead_highImgSource).setOnClickListener(
					this);
			view.findViewById(R.id.comicRead_standardImgSource)
					.setOnClickListener(this);
			view.findViewById(R.id.comicRead_lowImgSource).setOnClickListener(
					this);

			settingWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, screenHeight - settingWindow.getHeight());
		}
	}


	public void openMoreSetting() {
		// The dismiss listener is set just before dismiss so that it runs for this close only.
		// dismissPopups clears it before its own dismiss, so a close by tap or Back does not run
		// it.
		if (settingWindow != null && settingWindow.isShowing()) {
			settingWindow
					.setOnDismissListener(new ContextDismissListener(getApplicationContext()) {

						@Override
						public void onDismiss(Context context) {
						}
					});
			settingWindow.dismiss();
		}
	}

	/** 切换屏幕方向 */
	public void toggleScreenOrientation() {
		hideNavigation(new AnimationEndListener() {

			@Override
			public void onAnimationFinished(Animation animation) {
				// Runs after the bars finish hiding. The current orientation decides the
				// direction: landscape is locked to portrait with MODE_PORTRAIT_LIST, and portrait
				// to landscape with MODE_LAND_LIST.
				if (readerSetting != null) {
					if (AppUtils.isLandscape(LocalPicReadActivity.this)) {
						// 从横屏锁定为竖屏
						AppUtils.setOrientation(LocalPicReadActivity.this,
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						readerSetting.setReaderMode(ReaderMode.MODE_PORTRAIT_LIST);
					} else {
						// 从竖屏锁定为横屏
						AppUtils.setOrientation(LocalPicReadActivity.this,
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						readerSetting.setReaderMode(ReaderMode.MODE_LAND_LIST);
					}
				}
			}
		});
	}

	public void goBack() {
		// Goes through the overridden finish, so the reader manager is released.
		finish();
	}

	public void shareBook() {
		hideNavigation(null);
	}

	// ========================= 加载显示 ==============================

	/** 显示加载动画 */
	public void showLoadingView() {
		// Progress starts at 10 so the bar is not empty while loading.
		if (isNavVisible()) {
			hideNavigation(null);
		}
		loadingProgress.setProgress(10);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载动画
	 *
	 * @param success
	 *            指示是否是成功加载的动画
	 */
	public void hideLoadingView(boolean success) {
		// Returns early when the activity is finishing or the view is already hidden, so repeated
		// calls do nothing. On failure it shows a toast but leaves the loading view on screen.
		if (isFinishing() || loadingView == null
				|| loadingView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (!success) {
			ToastUtil.showShortRes(this, R.string.connect_error);
			return;
		}
		if (loadingProgress != null) {
			// Progress goes to 90 now and to 100 when the fade starts after a 1000 ms offset. The
			// fade lasts 500 ms and the view then becomes GONE, so it disappears about 1.5 s after
			// a successful call.
			loadingProgress.setProgress(90);
		}
		AnimationSet loadAnimation = (AnimationSet) AnimationUtils
				.loadAnimation(this, R.anim.alpha_1_to_0);
		loadAnimation.setDuration(500);
		loadAnimation.setFillAfter(true);
		loadAnimation.setStartOffset(1000);
		loadAnimation.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationStarted(Animation animation) {
				if (loadingProgress != null) {
					loadingProgress.setProgress(100);
				}
			}

			@Override
			public void onAnimationFinished(Animation animation) {
				if (loadingView != null) {
					loadingView.setAnimation(null);
					loadingView.setVisibility(View.GONE);
				}
			}

		});
		loadingView.startAnimation(loadAnimation);
	}

	public void showHelp() {
		hideNavigation(null);
		// A full-screen image popup built once. A tap on the image closes it, and dismissPopups
		// closes it before anything else.
		if (help_window == null) {
			int width = ScreenUtils.getScreenWidth(this);
			int height = ScreenUtils.getScreenHeight(this);
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.listview);

			help_window = new PopupWindow(imageView, width, height);
			help_window.setBackgroundDrawable(null);
			help_window.setTouchable(true);
			help_window.setOutsideTouchable(false);
		}
		if (!help_window.isShowing()) {
			help_window.getContentView().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							help_window.dismiss();
						}
					});
			help_window.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * A non-empty password starts extraction into COMPRESS_DIR under a progress dialog, and
	 * resultHandler gets the result. An empty entry only shows a toast; the dialog is already
	 * dismissed, so no extraction starts.
	 */
	public void compressWithPassword(final Handler resultHandler,final File file,final String fileName){
		if(confirmDialog == null){
			passwordDialog = new InputPasswordDialog(this);
			passwordDialog.setCompressClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					passwordDialog.dismiss();
					String password = passwordDialog.getPassWorld();
					if (!TextUtils.isEmpty(password)) {
						showLoading(getString(R.string.compressing_file));
						ArchiveUtils.extractAsync(resultHandler, file, LocalReadActivity.COMPRESS_DIR,fileName, password);
					} else {
						ToastUtil.showShort(LocalPicReadActivity.this,getString(R.string.password_not_null));
					}
				}
			});
		}
		passwordDialog.show();
	}

	protected void showLoading(String msg) {
		// The message is applied only when the dialog is created. Because hideLoading nulls the
		// field, each loading round gets a new dialog. show() sits in a try because showing a
		// dialog while the window is going away can throw.
		if (progressDialog == null) {
			progressDialog = MyCustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		if (!isFinishing()) {
			try {
				progressDialog.show();
			}catch (Throwable e){e.printStackTrace();}
		}
	}


	@SuppressLint("HandlerLeak")
	class CompressResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 4:
					hideLoading();
					ToastUtil.showLong(LocalPicReadActivity.this, getString(R.string.compress_fail));
					break;

				case 5:
					hideLoading();

					CompressFileBean compressFileBean = (CompressFileBean) msg.obj;
					String path = compressFileBean.path;
					// The record joins the archive's absolute path and the extracted folder with
					// ###, for example /sdcard/a.zip###<folder>. It is appended to filepath.txt
					// under COMPRESS_PATH_DIR.
					String record = compressFileBean.file.getAbsolutePath()+ "###" + path;
					ArchiveUtils.appendRecord(LocalReadActivity.COMPRESS_PATH_DIR, "filepath.txt", record);

					// The extracted folder is then read like any local folder and opened at the
					// start page from the launch bundle.
					pagerList = listLocalImages(new File(compressFileBean.path));
					startReader(ReaderHelper.buildChapterFromSource(0, pagerList), pageIndex);
					break;

				default:
					break;
			}
		}
	}

	protected void hideLoading() {
		// The field is nulled only after a successful dismiss. That forces the next showLoading to
		// build a new dialog.
		if (progressDialog != null && !isFinishing()) {
			try{
				progressDialog.dismiss();
				progressDialog = null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/** 注册一个电量广播接收器 */
	public void registerBatteryReceiver() {
		// Registered at most once, guarded by the null field. ACTION_BATTERY_CHANGED is a sticky
		// broadcast, so the current level arrives right after registering.
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					int newLevel = 0;
					int scale = 0;
					if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						newLevel = intent.getIntExtra("level", 0);
						scale = intent.getIntExtra("scale", 100);
						if (batteryText != null) {
							Log.i(ComicNewPortraitViewActivity.class
									.getSimpleName(), "level=" + newLevel);
							// Integer division rounds down: level 45 with scale 50 gives 90%. A
							// missing scale extra defaults to 100, so the level is then shown as
							// is.
							int percent = newLevel * 100 / scale;
							batteryText.setText(context
									.getString(R.string.read_battery)
									+ percent + "%");
						}
					}
				}
			};
			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/** 取消注册电量广播接收器 */
	public void unregisterBatteryReceiver() {
		// Exceptions from unregistering are swallowed, for example when the receiver was never
		// registered with the system.
		try {
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes at most one thing per call, in this order: help, brightness, settings, then the bars.
	 * It returns false only when nothing was open or the bars are mid-animation. Callers use the
	 * result to decide whether a tap or key was consumed.
	 */
	public boolean dismissPopups() {
		boolean handled = true;
		if (help_window != null && help_window.isShowing()) {
			help_window.dismiss();
		} else if (light_settingWindow != null
				&& light_settingWindow.isShowing()) {
			light_settingWindow.dismiss();
		} else if (settingWindow != null && settingWindow.isShowing()) {
			// Clearing the listener keeps the one set by openMoreSetting from running on this
			// close.
			settingWindow.setOnDismissListener(null);
			settingWindow.dismiss();
		} else if (isNavVisible() && !isNavAnimating()) {
			hideNavigation(null);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes one popup or the bars. When nothing is open, default handling runs, which
		// finishes the activity through the overridden finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && dismissPopups()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onChapterChanged(String chapterId, String chapterName,
			int chapterIndex) {

	}

	@Override
	public void onChapterEmpty(String chapterId) {

	}

	@Override
	public void onPageLoaded(String chapterId, String pagerId) {

	}

	@Override
	public void onBlogLoaded(String chapterId, BlogListBean blogListBean) {

	}

	@Override
	public void onRequestFinished(String chapterId) {

	}

	@Override
	public ChapterDiscussBean getChapterDiscuss(String chapterId) {
		return null;
	}

	@Override
	public boolean onLoadFlag(String chapterId, boolean hasData) {
		return false;
	}

	@Override
	public boolean onBlogChecked(String chapterId, BlogListBean blogListBean) {
		return false;
	}

	@Override
	public boolean onBlogRejected(String chapterId, BlogListBean blogListBean) {
		return false;
	}

	@Override
	public void finish() {
		// Every close through finish releases the manager, including goBack, the no-data case in
		// loadPages and the default Back handling.
		if (readerManager != null) {
			readerManager.release();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver that initBottomTip registered. Errors are swallowed inside, so this
		// is a no-op when the receiver was never registered.
		unregisterBatteryReceiver();
		super.onDestroy();
	}
}
