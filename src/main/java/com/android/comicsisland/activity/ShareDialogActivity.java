/*
 * Shows a share sheet with a horizontal platform list, a cancel area and an optional save-to-local
 * item. onCreate builds the image options, reads the from and count extras and the stored picture
 * URL, builds the views, and sets result code 2 up front. The platform adapter is created only
 * after the first layout, because it needs the popup's measured width. Item taps go to
 * shareToPlatform, which picks the text and picture to share based on the calling screen's name. A
 * bitmap from the ViewPic caller comes from BaseApplication's cache, and onDestroy clears that
 * cache.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * @description: 分享对话框的activity
 */
public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout popupLayout;
	private HorizontalListView shareList;
	private SharePlatformAdapter shareAdapter;
	/**
	 * Holds the count extra. It is used as the share text for callers not matched by name.
	 */
	private String shareCount = "";
	
	/**
	 * Updated only when a share_<platform> string resource exists for the tapped platform.
	 */
	private int selectedIndex = 0;
	private String fromActivity = null;
	private final int statusSuccess = 0;
	private final int statusFailed = 1;
	private final int statusCancelled = 2;
	private DisplayImageOptions imageOptions;
	private String pictureUrl = "";
	private boolean fromBookDetail = false;
	private String diyPicPath = Environment.getExternalStorageDirectory().getPath() + "/shareDIYPic.jpg";

	// 点击空白处或取消时关闭
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Code 0 shows the success toast and code 2 the cancel toast; code 1 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(ShareDialogActivity.this, getString(R.string.share_succ), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(ShareDialogActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_new);
		// 图片加载配置
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow).showImageOnFail(R.drawable.shdow)
				.showImageForEmptyUri(R.drawable.shdow).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ALPHA_8).imageScaleType(ImageScaleType.EXACTLY).build();
		Intent intent = getIntent();
		fromActivity = intent.getStringExtra("from");
		shareCount = intent.getStringExtra("count");
		pictureUrl = getStringPref("sharerenrenpicurl", "");
		initViews();
		// Set before any action, so every way of closing returns 2 to the caller unless something
		// sets another result.
		setResult(2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	public void initViews() {

		findViewById(R.id.empty_view).setOnClickListener(closeListener);
		findViewById(R.id.tv_cancel).setOnClickListener(closeListener);
		
		LinearLayout local = (LinearLayout) findViewById(R.id.ll_save_local);
		local.setVisibility(View.VISIBLE);
		local.setOnClickListener(this);

		popupLayout = (LinearLayout) findViewById(R.id.popup_report_share);
		shareList = (HorizontalListView) findViewById(R.id.share);
		// The popup's width is 0 before layout, so the adapter waits for it. The listener removes
		// itself, so the adapter is built only once.
		popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				shareAdapter = new SharePlatformAdapter(ShareHelper.getPlatforms(), popupLayout.getWidth());
				shareList.setAdapter(shareAdapter);
			}
		});

		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int position, long l) {
				// The list position is mapped through the adapter to the platform identifier that
				// shareToPlatform dispatches on.
				final String scPlatform = shareAdapter.getPlatform(position).getPlatformIdent();
				ShareDialogActivity.this.shareToPlatform(position, fromActivity,scPlatform);
			}
		});

		// 从这些页面进入时不显示保存到本地
		if (fromActivity.equals("MoreActivity") || fromActivity.equals("BookDetailActivity")) {
			local.setVisibility(View.GONE);
		}

		// 如果是查看图片view
		if (fromActivity.equals("ViewPic")) {
			// For ViewPic, the bitmap to save is taken from the application cache; onDestroy
			// clears that cache.
			BaseApplication app = (BaseApplication) getApplication();
			picBitmap = app.getCachedBitmap();
		}
	}

	private Bitmap picBitmap;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_save_local:
			Toast.makeText(ShareDialogActivity.this, getString(R.string.save_to_photo), Toast.LENGTH_SHORT).show();
			final String picUrl = getIntent().getStringExtra("picurl");
			final String picReferer = getIntent().getStringExtra("picReferer");
			// ViewPic saves the cached bitmap at once. Other callers load picurl and insert the
			// image only when the load completes, and load failures are silent. In both cases the
			// sheet finishes right after starting.
			if (fromActivity.equals("ViewPic")) {
				MediaStore.Images.Media.insertImage(getContentResolver(), picBitmap,"ComicIsland" , "测试");
			} else {
				imageLoader.loadImage(picUrl, imageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						MediaStore.Images.Media.insertImage(ShareDialogActivity.this.getContentResolver(),loadedImage, "ComicIsland", "测试");
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
					public void onLoadingEventLog(String imageUri) {}
				});
			}
			finish();
			break;
		}
	}

	/*
	 * 分享接口
	 */
	public void shareToPlatform(final int position, String from, final String platformName) {
		// getIdentifier returns 0 when no string resource named share_<platformName> exists, and
		// then selectedIndex keeps its old value.
		int resId = getResources().getIdentifier("share_" + platformName, "string", getAppPackageName());
		if (resId != 0) {
			selectedIndex = position;
		}
		// MoreActivity shares with no text or picture. The comic viewers, topic detail and book
		// detail use the stored sharecontent and sharepicurl, and book detail also sets
		// fromBookDetail. ViewPic goes to sharePicture, and any other caller shares shareCount
		// with no picture.
		if (from == "MoreActivity" || from.equals("MoreActivity")) {
			this.shareText(null, null, platformName);
		} else if (from == "ComicLandscapeViewActivity" || from.equals("ComicLandscapeViewActivity")|| from == "ComicPortraitViewActivity" || from.equals("ComicPortraitViewActivity")) {
			shareText(getStringPref("sharecontent", ""),getStringPref("sharepicurl", ""), platformName);
		} else if (from == "TopicDetailActivity" || from.equals("TopicDetailActivity")) {
			shareText(getStringPref("sharecontent", ""),getStringPref("sharepicurl", ""), platformName);
		} else if (from == "BookDetailActivity" || from.equals("BookDetailActivity")) {
			shareText(getStringPref("sharecontent", ""),getStringPref("sharepicurl", ""), platformName);
			fromBookDetail = true;
		} else if (from.equals("ViewPic")) {
			String shareContent = getStringPref("sharecontent", "");
			sharePicture(shareContent, platformName);
		} else {
			shareText(shareCount, null, platformName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. It closes the sheet and returns true to consume the
		// event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	public void sharePicture(String sharecontent, String platform) {
		if (fromActivity == "WebViewActivity" || "WebViewActivity".equals(fromActivity)) {
			String shareUrl = "http://www.comicshare.example/s/znq?" + sharecontent;
		}
		getString(R.string.app_name);
	}

	/*
	 * 文字分享
	 */
	public void shareText(String percentString, String picurl,String platformName) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		// The cached bitmap is cleared on every destroy, whichever screen opened the sheet, and
		// before the superclass teardown.
		BaseApplication app = (BaseApplication) getApplication();
		if (app != null) {
			app.clearCachedBitmap();
		}
		super.onDestroy();
	}
}
