/*
 * Runs a full-screen image editor where a picture is changed by painting, GPU filters and movable
 * stamps, then saved and returned, or passed on to ViewPic. Each edit mode snapshots the canvas
 * FrameLayout into a bitmap and works on its own layer. On confirm, the result is written back
 * into the base ImageView, so edits stack. Animated stamps are never flattened: they stay as live
 * views in stampViews and make finishing export a GIF, while still stamps are baked into the
 * bitmap. Two inner adapters feed the horizontal lists and the stamp grid, and ToolAdapter reads
 * currentTab to pick its layouts.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.dialog.ExportProgressDialog;
import com.android.comicsisland.filter.FilterFactory;
import com.android.comicsisland.filter.FilterFactory.FilterAdjuster;
import com.android.comicsisland.filter.FilterFactory.FilterConfig;
import com.android.comicsisland.imagetask.GifExportTask;
import com.android.comicsisland.imagetask.GifImageLoader;
import com.android.comicsisland.stamp.StampPackageDao;
import com.android.comicsisland.stamp.StampPackageDto;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.watermark.SingleTouchView;
import com.android.comicsisland.widget.CustomerSeeker;
import com.android.comicsisland.widget.CustomerSeeker.IOnSettedCallBack;
import com.android.comicsisland.widget.GifMovieView;
import com.android.comicsisland.widget.HorizontalListView;
import com.android.comicsisland.widget.PaintingView;
import com.android.comicsisland.widget.PaintingView.ModeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class DiyActivity extends BaseActivity implements OnTouchListener {
	public static final String FROM_DIY = "DIY";
	/**
	 * Holds parallel lists: filters is passed to FilterFactory.createFilter, and names label each
	 * tile in filter mode. Both are indexed by the tapped list position, so their order must match
	 * the nine filter icons set in startFilterMode.
	 */
	private FilterConfig filterConfig = FilterFactory.createFilterList();

	/**
	 * Request code for StampDownloadActivity; onActivityResult reloads the packages when that
	 * screen answers RESULT_REFRESH.
	 */
	private static final int REQUEST_STAMP = 2;

	/**
	 * Width range given to brushSeeker in paint mode; DEFAULT_BRUSH_WIDTH is reapplied whenever a
	 * paint tool is picked.
	 */
	private static final int MAX_BRUSH_WIDTH = 50;
	private static final int DEFAULT_BRUSH_WIDTH = 20;
	private static final int MIN_BRUSH_WIDTH = 2;

	/**
	 * Value 1 serves twice: as the result code checked after a stamp download, and through
	 * editRequestCode as the request code for ViewPic.
	 */
	private static final int RESULT_REFRESH = 1;

	/**
	 * Mode being edited. cancelEdit and applyEdit branch on it, hideToolPanels reads it, and
	 * ToolAdapter uses it to choose item layouts.
	 */
	private EditTab currentTab = EditTab.INITIAL;
	/**
	 * showTab and colour picks reset this to DIYMODESELECTION. The first canvas touch in paint
	 * mode hides the panel and switches it to IMGDOODLE, so later touches leave the panels alone.
	 */
	private TouchMode touchMode = TouchMode.DIYMODESELECTION;

	private LinearLayout paintControlArea;
	private LinearLayout filterArea;
	private LinearLayout stampControlArea;
	private LinearLayout stampGridArea;
	private LinearLayout bottomBarArea;
	// title
	private RelativeLayout titleBar;
	private RelativeLayout subtitleBar;

	/**
	 * Target shape read from the "ratio" extra (1 when absent) and handed to computeClipRect to
	 * size the canvas.
	 */
	private float ratio;

	private ImageView imageView;
	private GridView gridView;
	private GPUImageView gpuImageView;
	private PaintingView paintingView;
	private TextView titleText;
	private HorizontalListView paintColorList;
	private HorizontalListView filterList, packageList;
	private SeekBar filterSeekBar;
	private CustomerSeeker brushSeeker;
	private GPUImageFilter currentFilter;
	private FilterAdjuster filterAdjuster;
	private Button finishButton;
	private ImageButton downloadButton;

	private int editRequestCode = RESULT_REFRESH;

	private StampAdapter packageAdapter, stampAdapter;
	private ToolAdapter toolAdapter;
	/**
	 * Replaced each time paint or filter mode starts. ToolAdapter's count follows toolIcons, and
	 * toolColors is indexed by the same list position.
	 */
	private int[] toolIcons, toolColors;

	/**
	 * Three built-in resource packages at indices 0 to 2, followed by downloaded ones.
	 * StampAdapter helpers index straight into this list.
	 */
	private ArrayList<StampPackage> stampPackages;

	/**
	 * Animated stamp views left live above the canvas after a stamp edit; a non-empty list makes
	 * saveAndFinish take the GIF path.
	 */
	private List<SingleTouchView> stampViews;

	private String fromSource;

	private String picUrl, picReferer;

	/**
	 * Pushes each slider change into the current filter's adjuster and re-renders. Before any
	 * filter is applied the adjuster is null, so only a render is requested.
	 */
	private class FilterSeekListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (filterAdjuster != null) {
				filterAdjuster.adjust(progress);
			}
			gpuImageView.requestRender();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	private Context context;

	private CommonDialog dialog;

	private StampPackageDao stampRepository;

	/**
	 * Canvas snapshot taken when paint mode opens; cancelEdit shows it again, and onDestroy
	 * recycles it.
	 */
	private Bitmap originalBitmap;
	
	private FrameLayout canvasLayout;

	/**
	 * Views are bound first, because readIntentExtras and setupPreview rely on them. One
	 * ToolAdapter instance then serves both the colour list and the filter list. stampViews is
	 * created at the end, before any click can reach collectStamps.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.diy_layout);
		context = this;
		initViews();
		readIntentExtras();
		Uri imageUri = getIntent().getData();
		// For the portrait source, loadImageSync loads picUrl on the calling thread and the canvas
		// keeps its layout size. Otherwise, the top and bottom images are hidden and the canvas is
		// resized to the ratio after layout.
		if (fromSource != null && fromSource.equals("ComicPortraitViewActivity")) {
			imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(picUrl));
		} else {
			findViewById(R.id.image_top).setVisibility(View.GONE);
			findViewById(R.id.image_bottom).setVisibility(View.GONE);
			setupPreview(imageUri);
		}

		toolAdapter = new ToolAdapter();
		paintColorList.setAdapter(toolAdapter);
		filterList.setAdapter(toolAdapter);

		showTab(EditTab.INITIAL);
		stampRepository = new StampPackageDao(this.getApplicationContext());

		bindListeners();
		stampViews = new ArrayList<SingleTouchView>();
	}

	/**
	 * Package arrays are released one by one before the list is cleared. originalBitmap is
	 * recycled only when paint mode has run at least once.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		packageAdapter = null;
		stampAdapter = null;
		toolAdapter = null;
		toolIcons = null;
		toolColors = null;
		filterConfig = null;
		if (stampViews != null) {
			stampViews.clear();
			stampViews = null;
		}
		if (stampPackages != null) {
			int size = stampPackages.size();
			for (int i = 0; i < size; i++) {
				StampPackage pkg = stampPackages.get(i);
				pkg.release();
			}
			stampPackages.clear();
			stampPackages = null;
		}

		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
	}

	private void initViews() {
		paintControlArea = (LinearLayout) findViewById(R.id.paintcontrolarea);
		filterArea = (LinearLayout) findViewById(R.id.filterarea);
		stampControlArea = (LinearLayout) findViewById(R.id.stampcontrolarea);
		stampGridArea = (LinearLayout) findViewById(R.id.stampgridarea);
		bottomBarArea = (LinearLayout) findViewById(R.id.bottombararea);
		titleBar = (RelativeLayout) findViewById(R.id.titlebar);
		subtitleBar = (RelativeLayout) findViewById(R.id.subtitlebar);
		imageView = (ImageView) findViewById(R.id.image);
		filterSeekBar = (SeekBar) findViewById(R.id.filterAdjuster);
		filterSeekBar.setProgress(0);
		filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener());
		brushSeeker = (CustomerSeeker) findViewById(R.id.customerseeker);
		gpuImageView = (GPUImageView) findViewById(R.id.gpuimageview);
		paintingView = (PaintingView) findViewById(R.id.paintingview);
		canvasLayout = (FrameLayout) findViewById(R.id.canvas);
		titleText = (TextView) findViewById(R.id.diyoperationtitle);
		gridView = (GridView) findViewById(R.id.stampgridView);
		paintColorList = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
		filterList = (HorizontalListView) findViewById(R.id.filterScrollview);
		packageList = (HorizontalListView) findViewById(R.id.packagelistview);
		finishButton = (Button) findViewById(R.id.finish_btn);
		downloadButton = (ImageButton) findViewById(R.id.downloadstamp);
	}

	/**
	 * Waits for a layout pass, because the canvas has no size before one. The listener removes
	 * itself at once so it runs a single time per call. Below API 16 (JELLY_BEAN) only the older
	 * removeGlobalOnLayoutListener name exists.
	 */
	private void setupPreview(final Uri imageUri) {
		canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) canvasLayout.getLayoutParams();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					canvasLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					canvasLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				int height = canvasLayout.getHeight();
				int width = canvasLayout.getWidth();
				// The clip rect's width and height become the canvas size. The same params then go
				// to paintingView, so the drawing layer covers exactly the same area.
				Rect rect = ClipPhoteActivity.computeClipRect(ratio, height, width);
				lps.width = rect.width();
				lps.height = rect.height();

				canvasLayout.setLayoutParams(lps);
				canvasLayout.invalidate();
				imageView.setImageURI(imageUri);

				// MeasureSpec.EXACTLY is 1 << 30, the mode in the top two bits. Adding it to a
				// size below 2^30 equals MeasureSpec.makeMeasureSpec(size, EXACTLY); for example,
				// width 720 becomes an exact spec of 720.
				gpuImageView.measure(lps.width + MeasureSpec.EXACTLY, lps.height + MeasureSpec.EXACTLY);
				paintingView.setLayoutParams(lps);
			}
		});
	}

	/**
	 * Marks the result with "from" = FROM_DIY; the caller attaches the saved file as data.
	 */
	private Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("from", FROM_DIY);

		return intent;
	}

	/**
	 * The snapshot leaves out animated stamps, because captureLayout hides them. For the portrait
	 * source, the bitmap is cached on BaseApplication and written as shareDIYPic.jpg at the
	 * external storage root, then ViewPic starts before this screen finishes. Otherwise, any live
	 * animated stamp routes the snapshot and the stamps to the GIF export. With none, a JPEG named
	 * by the current milliseconds is saved in SAVE_DIR and its Uri returned with RESULT_OK.
	 */
	private void saveAndFinish() {
		Bitmap output = captureLayout(canvasLayout);
		if (fromSource != null && fromSource.equals("ComicPortraitViewActivity")) {
			Intent intent = new Intent(context, ViewPic.class);
			((BaseApplication) getApplication()).setCachedBitmap(output);
			ImageUtils.saveBitmapToFile(output, Environment.getExternalStorageDirectory().getPath() + "/shareDIYPic.jpg");
			startActivityForResult(intent, editRequestCode);
			finish();
		} else {
			if (stampViews.size() > 0) { // have gif stamp
				saveGifAndReturn(output, buildResultIntent(), editRequestCode);
			} else {
				Intent intent = buildResultIntent();
				Uri saveUri = ImageUtils.saveBitmapToDir(output, SAVE_DIR, System.currentTimeMillis() + ".jpg");
				intent.setData(saveUri);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	private void confirmExit() {
		showConfirmDialog(getString(R.string.exit_diy));
	}

	/**
	 * In stamp mode, collectStamps removes still stamps without capturing them, so they are
	 * dropped, while animated ones are kept. In paint mode, imageView goes back to the snapshot
	 * from startPaintMode. Filter mode only ever changed gpuImageView, so switching tabs is
	 * enough.
	 */
	private void cancelEdit() {
		if (currentTab == EditTab.STAMPTAG) {
			collectStamps();
		} else if (currentTab == EditTab.PAINTTAG) {
			imageView.setImageBitmap(originalBitmap);
			canvasLayout.invalidate();
		}

		showTab(EditTab.INITIAL);
		currentTab = EditTab.INITIAL;
	}

	private void refreshStamps() {
		int childCount = stampViews.size();
		for (int i = 0; i < childCount; i++) {
			SingleTouchView stampView = stampViews.get(i);
			stampView.refresh();
		}
	}

	/**
	 * Writes the mode's result into imageView so the next mode starts from it.
	 */
	private void applyEdit() {
		// Editing is switched off on every stamp before the snapshot. The capture holds the still
		// stamps but not the animated ones. collectStamps then removes the still stamps now baked
		// into the bitmap, and the animated stamps kept in stampViews are refreshed.
		if (currentTab == EditTab.STAMPTAG) {
			disableStampEditing();
			Bitmap captureBitmap = captureLayout(canvasLayout);	
			collectStamps();
			imageView.setImageBitmap(captureBitmap);
			refreshStamps();
		} else if (currentTab == EditTab.FILTERTAG) {
			try {
				
				// Remeasures the GPU view at its current size before capture, using the same spec
				// arithmetic as in setupPreview.
				gpuImageView.measure(gpuImageView.getWidth() + MeasureSpec.EXACTLY, gpuImageView.getHeight() + MeasureSpec.EXACTLY);
			
				Bitmap cover = gpuImageView.capture();
				imageView.setImageBitmap(cover);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (currentTab == EditTab.PAINTTAG) {
			Bitmap cover = paintingView.combineImgWithMask();
			imageView.setImageBitmap(cover);
			imageView.invalidate();
		}
		showTab(EditTab.INITIAL);
		currentTab = EditTab.INITIAL;
	}

	private void bindListeners() {
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});

		findViewById(R.id.diycancelbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});

		findViewById(R.id.diyokbtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyEdit();
			}
		});

		findViewById(R.id.paint).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPaintMode();
			}
		});

		findViewById(R.id.stamp).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startStampMode();
			}
		});

		findViewById(R.id.filter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startFilterMode();
			}
		});

		// The brush tool hides the width seeker and resets the width to the default.
		findViewById(R.id.brushpaint).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paintingView.setMode(PaintingView.ModeEnum.BRUSH);

				brushSeeker.setVisibility(View.INVISIBLE);
				paintingView.setWidth(DEFAULT_BRUSH_WIDTH);

				updatePaintControls(paintingView.getMode());

			}
		});

		// The line tool shows the seeker at the default width and starts with the first colour.
		// toolColors is only set in startPaintMode, which clicks this button itself when no tool
		// is chosen yet.
		findViewById(R.id.linepaint).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				brushSeeker.setVisibility(View.VISIBLE);
				brushSeeker.setProgress(DEFAULT_BRUSH_WIDTH);
				paintingView.setMode(PaintingView.ModeEnum.PAINT);
				paintingView.setWidth(DEFAULT_BRUSH_WIDTH);
				paintingView.setLineColor(DiyActivity.this.getResources().getColor(toolColors[0]));

				updatePaintControls(paintingView.getMode());
			}
		});

		// The eraser shows the seeker and resets the width, but keeps the current colour.
		findViewById(R.id.erase).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				brushSeeker.setVisibility(View.VISIBLE);

				paintingView.setMode(PaintingView.ModeEnum.ERASE);

				brushSeeker.setProgress(DEFAULT_BRUSH_WIDTH);
				paintingView.setWidth(DEFAULT_BRUSH_WIDTH);

				updatePaintControls(paintingView.getMode());
			}
		});

		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StampDownloadActivity.class);
				startActivityForResult(intent, REQUEST_STAMP);
			}
		});
	}

	/**
	 * A "from" of "ComicPortraitViewActivity" selects the portrait flow in onCreate and
	 * saveAndFinish.
	 */
	private void readIntentExtras() {
		Intent getIntent = getIntent();
		fromSource = getIntent.getStringExtra("from");
		picUrl = getIntent.getStringExtra("picurl");
		picReferer = getIntent.getStringExtra("picReferer");
		ratio = getIntent.getFloatExtra("ratio", 1f);
	}

	/**
	 * Runs on the first canvas touch in paint mode. Filter mode and the initial tab hide nothing,
	 * because INITIAL has no case here.
	 */
	private void hideToolPanels() {
		switch (currentTab) {
		case STAMPTAG:
			stampGridArea.setVisibility(View.INVISIBLE);
			break;
		case PAINTTAG:
			brushSeeker.setVisibility(View.INVISIBLE);
			break;
		case FILTERTAG:
			break;
		}
	}

	/**
	 * Stamps are children of canvasLayout. Raising each one after a layer was brought forward
	 * keeps them drawn above it, and their stacking follows the order of stampViews.
	 */
	private void bringStampsToFront() {
		if (stampViews != null) {
			int size = stampViews.size();
			for (int i = 0; i < size; i++) {
				SingleTouchView stamp = stampViews.get(i);
				stamp.bringToFront();
			}
		}
	}

	/**
	 * Raises the layer that takes input for the tab: imageView for the initial and stamp tabs,
	 * paintingView for paint, and gpuImageView for filter. The touch mode is reset so the next
	 * canvas touch in paint mode hides the panels again. The live animated stamps are lifted above
	 * whatever layer was raised.
	 */
	private void showTab(EditTab tab) {
		touchMode = TouchMode.DIYMODESELECTION;
		switch (tab) {
		case INITIAL:
			bottomBarArea.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			subtitleBar.setVisibility(View.INVISIBLE);
			filterArea.setVisibility(View.INVISIBLE);
			paintControlArea.setVisibility(View.INVISIBLE);
			stampControlArea.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.bringToFront();
			paintingView.setVisibility(View.INVISIBLE);
			gpuImageView.setVisibility(View.INVISIBLE);
			break;
		case STAMPTAG:
			bottomBarArea.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			subtitleBar.setVisibility(View.VISIBLE);
			filterArea.setVisibility(View.INVISIBLE);
			paintControlArea.setVisibility(View.INVISIBLE);
			stampControlArea.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.bringToFront();
			paintingView.setVisibility(View.INVISIBLE);
			gpuImageView.setVisibility(View.INVISIBLE);
			break;
		case PAINTTAG:
			bottomBarArea.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			subtitleBar.setVisibility(View.VISIBLE);
			brushSeeker.setVisibility(View.VISIBLE);
			filterArea.setVisibility(View.INVISIBLE);
			paintControlArea.setVisibility(View.VISIBLE);
			stampControlArea.setVisibility(View.INVISIBLE);
			paintingView.setVisibility(View.VISIBLE);
			paintingView.bringToFront();
			imageView.setVisibility(View.VISIBLE);
			gpuImageView.setVisibility(View.INVISIBLE);
			break;
		case FILTERTAG:
			bottomBarArea.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			subtitleBar.setVisibility(View.VISIBLE);
			filterArea.setVisibility(View.VISIBLE);
			paintControlArea.setVisibility(View.INVISIBLE);
			stampControlArea.setVisibility(View.INVISIBLE);
			gpuImageView.setVisibility(View.VISIBLE);
			gpuImageView.bringToFront();
			paintingView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			break;
		}
		bringStampsToFront();
	}

	/**
	 * A tap on bare canvas switches editing off on all stamps. The touch listener is cleared so
	 * paint-mode touch handling stops. Packages are reloaded from the DAO on every entry, so new
	 * downloads appear.
	 */
	private void startStampMode() {
		titleText.setText("贴纸");
		currentTab = EditTab.STAMPTAG;
		showTab(currentTab);

		canvasLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disableStampEditing();
			}
		});

		canvasLayout.setOnTouchListener(null);

		loadStampPackages();

		bottomBarArea.setVisibility(View.INVISIBLE);
		stampControlArea.setVisibility(View.VISIBLE);
	}

	/**
	 * Example: reopening filter mode while the first filter is still current leaves that instance,
	 * and its slider adjustments, in place. A null argument clears currentFilter and hides the
	 * slider, but the GPU view keeps the filter it has. A new filter gets a fresh adjuster, and
	 * the slider shows only when canAdjust allows it.
	 */
	private void applyFilter(GPUImageFilter instance) {
		// same filter type as the current one, or none given: keep it, or clear it when none is given
		if (currentFilter != null && (instance == null || currentFilter.getClass().equals(instance.getClass()))) {
			if (instance == null) {
				findViewById(R.id.filterAdjuster).setVisibility(View.INVISIBLE);
				this.currentFilter = null;
			}
			return;
		}

		this.currentFilter = instance;
		gpuImageView.setFilter(this.currentFilter);
		filterAdjuster = new FilterAdjuster(this.currentFilter);
		findViewById(R.id.filterAdjuster).setVisibility(filterAdjuster.canAdjust() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The capture happens before showTab, because showTab hides imageView, and a hidden child
	 * would be missing from the snapshot. Filter 0 is applied first, and the nine icons must line
	 * up with filterConfig.
	 */
	private void startFilterMode() {
		titleText.setText("滤镜");
		currentTab = EditTab.FILTERTAG;

		Bitmap bmp = captureLayout(canvasLayout);
		showTab(currentTab);

		gpuImageView = (GPUImageView) findViewById(R.id.gpuimageview);
		gpuImageView.setImage(bmp);
		applyFilter(FilterFactory.createFilter(filterConfig.filters.get(0)));

		canvasLayout.setOnTouchListener(null);
		toolIcons = new int[] { R.drawable.filter_origin, R.drawable.filter_contrast, R.drawable.filter_sepia, R.drawable.filter_grayscale, R.drawable.filter_vignet, R.drawable.filter_crosshatch, R.drawable.filter_kuwahara, R.drawable.filter_bulgedistortion, R.drawable.filter_glasssphere };
		toolAdapter.setSelectedIndex(0);
		// A tap highlights the tile, builds the filter from filterConfig.filters at that position,
		// and re-renders.
		filterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
				toolAdapter.setSelectedIndex(position);
				toolAdapter.notifyDataSetChanged();

				GPUImageFilter filter = FilterFactory.createFilter(filterConfig.filters.get(position));
				applyFilter(filter);
				gpuImageView.requestRender();
			}
		});
		toolAdapter.notifyDataSetChanged();
		bottomBarArea.setVisibility(View.INVISIBLE);

	}

	/**
	 * The canvas is flattened into originalBitmap first, for cancelEdit, and shown in imageView,
	 * which paintingView is given. Canvas touches then come to onTouch, and the five icons pair
	 * with the five colours by index.
	 */
	private void startPaintMode() {
		this.originalBitmap = captureLayout(canvasLayout);
		imageView.setImageBitmap(originalBitmap);
		paintingView.setImageView(imageView);

		titleText.setText("画笔");
		currentTab = EditTab.PAINTTAG;
		showTab(currentTab);

		canvasLayout.setOnTouchListener(this);
		canvasLayout.setOnClickListener(null);
		toolIcons = new int[] { R.drawable.color_lightgreen, R.drawable.color_lightblue, R.drawable.color_pink, R.drawable.color_yellow, R.drawable.color_orange };
		toolColors = new int[] { R.color.paint_light_green, R.color.paint_light_blue, R.color.paint_light_pink, R.color.paint_light_yellow, R.color.paint_light_orange };
		brushSeeker.setMinMax(MIN_BRUSH_WIDTH, MAX_BRUSH_WIDTH);
		brushSeeker.setProgress(DEFAULT_BRUSH_WIDTH);
		brushSeeker.setOnSetted(new IOnSettedCallBack() {
			@Override
			public void onWidthSetted(int p) {
				paintingView.setWidth(p);
			}
		});

		toolAdapter.setSelectedIndex(0);
		// A colour tap resets touchMode so the next canvas touch hides the panels again, then sets
		// the line colour at that index.
		paintColorList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
				touchMode = TouchMode.DIYMODESELECTION;
				toolAdapter.setSelectedIndex(position);
				toolAdapter.notifyDataSetChanged();
				paintingView.setLineColor(DiyActivity.this.getResources().getColor(toolColors[position]));

			}
		});
		toolAdapter.notifyDataSetInvalidated();
		if (paintingView.getMode() == ModeEnum.NONE) { // no tool chosen yet: the line tool, its width and colours shown
			findViewById(R.id.linepaint).performClick();
		}
		updatePaintControls(paintingView.getMode());
		bottomBarArea.setVisibility(View.INVISIBLE);

	}

	/**
	 * The colour strip shows only for the line tool. Brush and erase remove it with GONE, while
	 * NONE keeps its space with INVISIBLE.
	 */
	private void updatePaintControls(ModeEnum mode) {
		switch (mode) {
		case NONE:
			brushSeeker.setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollarea).setVisibility(View.INVISIBLE);
			break;
		case BRUSH:
			brushSeeker.setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollarea).setVisibility(View.GONE);
			break;
		case PAINT:
			brushSeeker.setVisibility(View.VISIBLE);
			findViewById(R.id.scrollarea).setVisibility(View.VISIBLE);
			break;
		case ERASE:
			brushSeeker.setVisibility(View.VISIBLE);
			findViewById(R.id.scrollarea).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Scans canvasLayout's children rather than stampViews, so still stamps that have not been
	 * collected yet are switched off too.
	 */
	private void disableStampEditing() {
		int childCount = canvasLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (canvasLayout.getChildAt(i) instanceof SingleTouchView) {
				((SingleTouchView) canvasLayout.getChildAt(i)).setEditable(false);
			}
		}
	}

	/**
	 * After a removal, both i and childCount step back, so the child that shifts into slot i is
	 * not skipped. Example: with children [image, still, gif], at i=1 the still stamp is removed,
	 * i drops to 0 and then rises to 1, which now holds the gif stamp.
	 */
	private void collectStamps() {
		int childCount = canvasLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = canvasLayout.getChildAt(i);
			if (view instanceof SingleTouchView) {
				if (!((SingleTouchView) view).isGif()) { // 如果不包含动画就移除
					canvasLayout.removeViewAt(i);
					i--;
					childCount--;
				} else {
					stampViews.add((SingleTouchView) view);
				}
			}
		}
	}

	/**
	 * Computed once when the class loads, from the external storage path.
	 */
	private static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/manhuadao/saveimage/";

	/**
	 * The result Uri is set before the export starts. GifExportTask receives the base bitmap, the
	 * live stamps, the target path, this activity, the result intent and the code, and runs under
	 * a progress dialog.
	 */
	private void saveGifAndReturn(Bitmap base, Intent result, int resultCode) {
		File dir = new File(SAVE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String destFileName = SAVE_DIR + System.currentTimeMillis() + ".gif";

		result.setData(Uri.parse("file://" + destFileName));

		ExportProgressDialog progress = new ExportProgressDialog(this);
		progress.setMessage("文件生成中");
		GifExportTask export = new GifExportTask(progress, base, stampViews, destFileName, this, result, resultCode);
		export.execute();
	}

	/**
	 * Only ACTION_DOWN acts. Returning true consumes every event that reaches canvasLayout while
	 * it is the listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchMode == TouchMode.DIYMODESELECTION) {
				hideToolPanels();
				touchMode = TouchMode.IMGDOODLE;
			}
			break;
		}

		return true;
	}

	/**
	 * Animated stamps are hidden for the snapshot, and every other child gets a drawing cache.
	 * Bitmap.createBitmap copies the cache, because the cache is destroyed right after. The second
	 * pass restores visibility and turns the caches off, relying on the child count being
	 * unchanged in between.
	 */
	private Bitmap captureLayout(FrameLayout layout) {
		int childCount = layout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			if ((layout.getChildAt(i) instanceof SingleTouchView) && (((SingleTouchView) layout.getChildAt(i)).isGif())) {
				layout.getChildAt(i).setVisibility(View.INVISIBLE);
			} else {
				layout.getChildAt(i).setDrawingCacheEnabled(true);
			}
		}
		layout.setDrawingCacheEnabled(true);
		Bitmap original = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false);
		layout.destroyDrawingCache();

		for (int i = 0; i < childCount; i++) {
			if (layout.getChildAt(i) instanceof SingleTouchView && ((SingleTouchView) layout.getChildAt(i)).isGif()) {
				layout.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				layout.getChildAt(i).setDrawingCacheEnabled(false);
			}
		}
		return original;

	}

	/**
	 * Rebuilds the package list from scratch. The three built-in packages store a drawable id as a
	 * string in coverPath, which StampAdapter parses back with Integer.parseInt. A new package
	 * adapter is made each time, and the first package is selected and shown.
	 */
	private void loadStampPackages() {
		StampPackageDto[] repositoryDbs = stampRepository.getAllPackages();
		if (stampPackages != null) {
			stampPackages.clear();
		}
		stampPackages = new ArrayList<StampPackage>();

		int size = repositoryDbs.length;
		StampPackage pkg1 = new StampPackage(true, String.valueOf(R.drawable.egttxl), "恶搞贴图");
		pkg1.resIds = new int[] { R.drawable.egttxl01, R.drawable.egttxl02, R.drawable.egttxl03, R.drawable.egttxl04, R.drawable.egttxl05, R.drawable.egttxl06, R.drawable.egttxl07, R.drawable.egttxl08, R.drawable.egttxl09, R.drawable.egttxl10, R.drawable.egttxl11, R.drawable.egttxl12, R.drawable.egttxl13, R.drawable.egttxl14, R.drawable.egttxl15, R.drawable.egttxl16, R.drawable.egttxl17, R.drawable.egttxl18, R.drawable.egttxl19, R.drawable.egttxl20,
				R.drawable.egttxl21, R.drawable.egttxl22, R.drawable.egttxl23 };

		stampPackages.add(pkg1);

		StampPackage pkg2 = new StampPackage(true, String.valueOf(R.drawable.mmdxl), "萌萌哒");

		pkg2.resIds = new int[] { R.drawable.mmdxl01, R.drawable.mmdxl02, R.drawable.mmdxl03, R.drawable.mmdxl04, R.drawable.mmdxl05, R.drawable.mmdxl06, R.drawable.mmdxl07, R.drawable.mmdxl08, R.drawable.mmdxl09, R.drawable.mmdxl10, R.drawable.mmdxl11, R.drawable.mmdxl12, R.drawable.mmdxl13, R.drawable.mmdxl14, R.drawable.mmdxl15, R.drawable.mmdxl16, R.drawable.mmdxl17, R.drawable.mmdxl18, };
		stampPackages.add(pkg2);

		StampPackage pkg3 = new StampPackage(true, String.valueOf(R.drawable.gifshow), "动画表情");

		pkg3.resIds = new int[] { R.drawable.gif01, R.drawable.gif02, R.drawable.gif03, R.drawable.gif04, R.drawable.gif05, R.drawable.gif06, R.drawable.gif07, R.drawable.gif08, R.drawable.gif09, R.drawable.gif10, R.drawable.gif11, };
		stampPackages.add(pkg3);

		// Each stored package uses its cover path and the files found in its directory. A missing
		// directory yields null filePaths, which getCount counts as zero stamps.
		for (int i = 0; i < size; i++) {
			StampPackageDto sp = repositoryDbs[i];
			String previewPath = sp.coverPath;
			StampPackage pkg = new StampPackage(false, previewPath, sp.name);

			pkg.filePaths = listFilePaths(sp.dirPath);
			stampPackages.add(pkg);
		}

		packageAdapter = new StampAdapter(true, stampPackages.toArray());
		packageList.setAdapter(packageAdapter);
		packageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				packageAdapter.setSelectedIndex(position);
				showStampPackage(position);
				packageAdapter.notifyDataSetChanged();
			}
		});

		packageAdapter.setSelectedIndex(0);
		showStampPackage(0);
		packageAdapter.notifyDataSetChanged();
	}

	/**
	 * Fixed at 200, the same size passed to GifImageLoader for previews.
	 */
	public int getPreviewSize() {
		return 200;
	}

	/**
	 * The first call builds the grid adapter and its tap handler; later calls reuse it and only
	 * swap the items and the package index. A tapped stamp becomes a new SingleTouchView on top of
	 * the canvas. It joins stampViews only later, through collectStamps.
	 */
	private void showStampPackage(int position) {
		if (stampAdapter == null) {
			stampAdapter = new StampAdapter(false, stampPackages.toArray());
			stampAdapter.setPackageIndex(position);
			if (stampGridArea.getVisibility() == View.INVISIBLE) {
				stampGridArea.setVisibility(View.VISIBLE);
			}
			gridView.setAdapter(stampAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					stampAdapter.setSelectedIndex(position);
					stampGridArea.setVisibility(View.INVISIBLE);
					stampAdapter.notifyDataSetChanged();
					SingleTouchView stamp = new SingleTouchView(context);

					// A resource id of -1 means a downloaded package, so the animated stamp loads
					// from its file path instead.
					if (stampAdapter.isGifItem(position)) {

						int resourceId = stampAdapter.getResourceId(position);
						if (resourceId != -1) {
							stamp.setGif(resourceId);
						} else {
							stamp.setGif(stampAdapter.getStampPath(position));
						}
					} else {
						// decodeBitmap returns null when BitmapFactory cannot decode the source.
						Bitmap bitmap = stampAdapter.decodeBitmap(position);
						stamp.setImageBitamp(bitmap);
					}
					canvasLayout.addView(stamp);
				}
			});
		} else {
			stampAdapter.setItems(stampPackages.toArray());
			stampAdapter.setPackageIndex(position);
			stampAdapter.notifyDataSetChanged();
			if (stampGridArea.getVisibility() == View.INVISIBLE) {
				stampGridArea.setVisibility(View.VISIBLE);
			}
		}

		((TextView) findViewById(R.id.stamppackagetitle)).setText(stampPackages.get(position).name);
	}

	/**
	 * Returns null when listFiles does, for a missing path, a non-directory or an I/O error.
	 * Subdirectories are skipped, and files keep the order listFiles returns, which is
	 * unspecified.
	 */
	private String[] listFilePaths(String filePath) {
		File dirFile = new File(filePath);
		File[] files = dirFile.listFiles();
		List<String> appDirList = new ArrayList<String>();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			if (file.isFile()) {
				appDirList.add(filePath + File.separator + file.getName());
			}
		}
		String[] res = new String[appDirList.size()];
		res = appDirList.toArray(res);
		return res;
	}

	/**
	 * Has two roles. In package-list mode, a position is a package and its cover is used. In grid
	 * mode, a position is a stamp inside the package at packageIndex. Every helper looks packages
	 * up in stampPackages and uses items only for the count, so both must hold the same packages
	 * in the same order.
	 */
	class StampAdapter extends BaseAdapter {

		private int packageIndex = 0;
		private int selectedIndex = -1;
		private int gridItemLayout = R.layout.gridview_item_for_stamp;
		private int packageItemLayout = R.layout.gridview_item_for_stamp;
		GifImageLoader loader;

		private boolean isPackageList;
		private Object[] items;

		public StampAdapter(boolean isPackageList, Object[] items) {
			this.isPackageList = isPackageList;
			this.items = items;
			this.loader = new GifImageLoader();
		}

		public void setItems(Object[] items) {
			this.items = items;
		}

		/**
		 * In grid mode, counts the resIds or filePaths of the selected package, treating null
		 * arrays as empty.
		 */
		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else if (isPackageList) {
				return items.length;
			} else {
				StampPackage pkg = (StampPackage) items[packageIndex];
				int count = 0;
				if (pkg.isResource) {
					count = pkg.resIds == null ? 0 : pkg.resIds.length;
				} else {
					count = pkg.filePaths == null ? 0 : pkg.filePaths.length;
				}
				return count;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Animated items clear any drawable and load a movie; still items clear any movie and load
		 * an image. A recycled view must be reset either way. The cover shows only at
		 * selectedIndex, which starts at -1 so nothing is selected at first.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StampViewHolder holder;
			if (convertView == null) {
				if (isPackageList) {
					convertView = getLayoutInflater().inflate(packageItemLayout, parent, false);
				} else {
					convertView = getLayoutInflater().inflate(gridItemLayout, parent, false);
				}

				holder = new StampViewHolder();
				holder.preview = (GifMovieView) convertView.findViewById(R.id.image);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);

				convertView.setTag(holder);
			} else {
				holder = (StampViewHolder) convertView.getTag();
			}

			if (isGifItem(position)) {
				holder.preview.setImageDrawable(null);
				loadMovie(position, holder.preview);
			} else {
				holder.preview.setMovie(null);
				loadPreview(position, holder.preview);
			}

			int visibility = holder.cover.getVisibility();
			if (selectedIndex == position) {
				if (visibility != View.VISIBLE) {
					holder.cover.setVisibility(View.VISIBLE);
				}
			} else {
				if (visibility != View.INVISIBLE) {
					holder.cover.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		public void setPackageIndex(int index) {
			this.packageIndex = index;
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
		}

		private void loadPreview(int position, GifMovieView image) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);
			if (pkg.isResource) {
				// In list mode, a built-in package's cover is its drawable id parsed from
				// coverPath.
				int res = isPackageList ? Integer.parseInt(pkg.coverPath) : pkg.resIds[position];
				loader.loadGifResource(context, res, image, 200, 200);
			} else {
				String previewPath = isPackageList ? pkg.coverPath : pkg.filePaths[position];
				loader.loadGifPath(context, previewPath, image, 200, 200);
			}
		}

		private void loadMovie(int position, GifMovieView image) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);
			if (pkg.isResource) {
				int res = isPackageList ? Integer.parseInt(pkg.coverPath) : pkg.resIds[position];
				image.setMovieResource(res);
			} else {
				String previewPath = isPackageList ? pkg.coverPath : pkg.filePaths[position];
				image.setMoviePath(previewPath);
			}
		}

		/**
		 * For resources, getValue with resolve true fills value.string with the resource's file
		 * path, and ".gif" anywhere in it marks the item animated. Downloaded items are tested on
		 * their own path.
		 */
		public boolean isGifItem(int position) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);
			boolean contains = false;
			if (pkg.isResource) {
				int res = isPackageList ? Integer.parseInt(pkg.coverPath) : pkg.resIds[position];
				TypedValue value = new TypedValue();
				DiyActivity.this.getResources().getValue(res, value, true);

				contains = value.string.toString().indexOf(".gif") != -1;
			} else {
				String previewPath = isPackageList ? pkg.coverPath : pkg.filePaths[position];
				contains = previewPath.indexOf(".gif") != -1;
			}
			return contains;
		}

		/**
		 * Returns -1 for downloaded packages, so callers can tell them from resource packages
		 * before asking for a path.
		 */
		public int getResourceId(int position) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);

			if (pkg.isResource) {
				return isPackageList ? Integer.parseInt(pkg.coverPath) : pkg.resIds[position];
			} else {
				return -1;
			}
		}

		public String getStampPath(int position) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);
			if (pkg.isResource) {
				return "";
			} else {
				return isPackageList ? pkg.coverPath : pkg.filePaths[position];
			}
		}

		public Bitmap decodeBitmap(int position) {
			int finalIndex;
			if (isPackageList) {
				finalIndex = position;
			} else {
				finalIndex = packageIndex;
			}

			StampPackage pkg = stampPackages.get(finalIndex);
			Bitmap bitmap = null;
			if (pkg.isResource) {
				int res = isPackageList ? Integer.parseInt(pkg.coverPath) : pkg.resIds[position];
				bitmap = BitmapFactory.decodeResource(getResources(), res);
			} else {
				String path = isPackageList ? pkg.coverPath : pkg.filePaths[position];
				bitmap = BitmapFactory.decodeFile(path);
			}
			return bitmap;
		}

		private class StampViewHolder {
			public GifMovieView preview;
			public ImageView cover;
		}
	}

	/**
	 * Shared by the colour and filter lists. Count and icons come from toolIcons, and the item
	 * layout follows currentTab. The initial selectedIndex of 10000 matches none of the five
	 * colour or nine filter positions, so no cover shows until setSelectedIndex is called.
	 */
	class ToolAdapter extends BaseAdapter {

		private int selectedIndex = 10000;

		@Override
		public int getCount() {
			return DiyActivity.this.toolIcons == null ? 0 : DiyActivity.this.toolIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view built for another tab is thrown away. For example, a paint item
			// reaching the filter list would lack markName, which the filter branch sets below.
			if (convertView != null && ((ToolViewHolder) convertView.getTag()).tab != currentTab) {
				convertView = null;
			}

			ToolViewHolder holder;
			if (convertView == null) {
				int layout = R.layout.item_list_horizontal;
				switch (currentTab) {
				case STAMPTAG:
					layout = R.layout.gridview_item_for_stamp;
					break;
				case PAINTTAG:
					layout = R.layout.item_list_horizontal_paint;
					break;
				case FILTERTAG:
					layout = R.layout.item_list_horizontal_filter;
					break;
				}
				convertView = getLayoutInflater().inflate(layout, parent, false);

				holder = new ToolViewHolder();
				holder.tab = currentTab;
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				if (currentTab == EditTab.FILTERTAG) {
					holder.markName = (TextView) convertView.findViewById(R.id.markname);
				}

				convertView.setTag(holder);
			} else {
				holder = (ToolViewHolder) convertView.getTag();
			}

			holder.image.setBackgroundResource(toolIcons[position]);
			holder.image.invalidate();
			// Filter labels come from filterConfig.names at the same position as the icon.
			if (currentTab == EditTab.FILTERTAG) {
				holder.markName.setText(filterConfig.names.get(position));
			}

			if (selectedIndex == position) {
				holder.cover.setVisibility(View.VISIBLE);
			} else {
				holder.cover.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		private class ToolViewHolder {
			EditTab tab;
			public ImageView image;
			public ImageView cover;
			public TextView markName;
		}

	}

	/**
	 * isResource decides which array holds the stamps. resIds is used for built-in packages, with
	 * coverPath holding a drawable id as text. filePaths is used for downloaded packages, with
	 * coverPath holding a file path.
	 */
	class StampPackage {
		public String[] filePaths;
		public int[] resIds;
		public boolean isResource;
		public String coverPath;
		public String name;

		public StampPackage(boolean isResource, String coverPath, String name) {
			this.isResource = isResource;
			this.coverPath = coverPath;
			this.name = name;
		}

		/**
		 * Only drops the array references; the cover and the name stay set.
		 */
		public void release() {
			if (filePaths != null) {
				filePaths = null;
			}
			if (resIds != null) {
				resIds = null;
			}
		}
	}

	private enum EditTab {
		INITIAL, FILTERTAG, PAINTTAG, STAMPTAG
	}

	private enum TouchMode {
		DIYMODESELECTION, IMGDOODLE
	}

	/**
	 * A stamp download answering RESULT_REFRESH rebuilds the package list. Any other request that
	 * returns result code 2 closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_STAMP) {
			if (resultCode == RESULT_REFRESH) {
				loadStampPackages();
			}
		} else if (resultCode == 2) {
			finish();
		}
	}

	/**
	 * The dialog is kept in a field so its own confirm handler can dismiss it before finishing the
	 * activity.
	 */
	private void showConfirmDialog(String confirmString) {
		dialog = new CommonDialog(this, confirmString, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Only the first, non-repeated Back press opens the exit dialog, and it returns false. Repeats
	 * and other keys go to the base class. Any exception is printed and also yields false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol = false;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				showConfirmDialog(getString(R.string.exit_diy));
			} else {
				bol = super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bol;
	}

}
