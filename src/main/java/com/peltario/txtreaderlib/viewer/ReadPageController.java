/*
 * Drives an Android reading screen on top of TextViewer: it binds an Activity, loads settings from
 * a data source, installs gesture tools for each engine type, paints page backgrounds, builds
 * page-turn animations from bitmaps, and routes menu and key commands. attach must come first,
 * because setSource fills settings and most other methods read settings or activity. Before a book
 * or bookmark jump, the current view is captured into cachedBitmap. createRendererFromCache later
 * hands that bitmap to a PageRenderer, which drawRenderer paints until it asks to be recycled.
 * release and destroy undo the receiver, sound player, bitmap and renderer cache that the other
 * methods set up.
 */
package com.peltario.txtreaderlib.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.model.ListItem;
import com.peltario.txtreaderlib.dialog.ColorPickerDialog;
import com.peltario.txtreaderlib.file.FileUtils;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.task.BookLoadTask;
import com.android.comicsisland.utils.AppUtils;
import com.peltario.txtreaderlib.util.BitmapUtil;
import com.peltario.comic.commonlib.util.ToastUtils;
import com.peltario.txtreaderlib.util.UiUtils;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.PendingAction;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.viewer.gesture.DragTool;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.PageRenderer;
import com.peltario.txtreaderlib.viewer.gesture.PicPanTool;
import com.peltario.txtreaderlib.viewer.gesture.SelectionTool;
import com.peltario.txtreaderlib.viewer.gesture.TapTool;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.layout.ColorValue;
import com.peltario.txtreaderlib.viewer.layout.DataSource2;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;
import com.peltario.txtreaderlib.viewer.layout.StyleSet;
import com.peltario.txtreaderlib.viewer.layout.TextStyle;
import com.peltario.txtreaderlib.viewer.layout.ThemeConfig;
import com.peltario.txtreaderlib.viewer.layout.ToolbarItems;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.timer.PeriodicTimer;
import com.peltario.txtreaderlib.widget.ReaderColors;
import com.peltario.txtreaderlib.widget.ThemePageGirdView;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 阅读器Activity, Controller支撑类
 */
public class ReadPageController extends TextViewer {
	/// Activity
	private Activity activity = null;
	/// 事件回调
	private ReaderView callback = null;
	/// 背景对象
	private ColorValue backgroundStyle = null;
	/// 页预览样式
	private TextStyle secondaryPageStyle, tertiaryPageStyle;
	/// 翻页音效
	private MediaPlayer pageTurnPlayer = null;
	/// 上一页背景
	public Bitmap cachedBitmap;
	boolean dirty;
	// 电池电量监听
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Converts the raw level to a percentage of scale; for example level 45 with scale
				// 50 gives 45 * 100 / 50 = 90, which is then narrowed to a byte for setFontStyle.
				// When the extras are missing, the defaults give 0 * 100 / 100 = 0.
				level = level * 100 / scale;
				setFontStyle((byte) level);
			}
		}
		
	};

	/**
	 * Only stored and returned by the accessors at the end of this class; nothing else here reads
	 * it.
	 */
	private PendingAction pageListener;

	/**
	 * The callback is kept for key handling, open-status reports and menu rebuilds; every use
	 * checks it for null first.
	 */
	public ReadPageController(ReaderView callback) {
		super();
		this.callback = callback;
	}
	
	/**
	 * Activity onCreate
	 */
	public void attach(Activity a) {
		// The order matters: setSource must fill settings before updateScreenTimeout reads its
		// orientation and screen-timeout mode.
		this.activity = a;
		setSource(ReaderFacade.getInstance());
		updateScreenTimeout();
	}
	
	/**
	 * Registers the battery receiver only once an Activity is attached; release later unregisters
	 * it and clears the field.
	 */
	public void iterateListeners() {
		if (activity != null) {
			activity.registerReceiver(batteryReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}
	
	/**
	 * 初始化 ReaderController
	 */
	@Override
	public boolean setSource(DataSource2 dataSource) {
		// With a non-null source, the settings object comes from source.close() and the catalog
		// from isOpen(); with null, the base class is given the ReaderFacade singleton instead.
		if (dataSource != null) {
			// 初始化阅读器
			source = dataSource;
			source.removeSettings(source.close());
			settings = source.close();
			catalog = source.isOpen();
		}
		else {
			super.setSource(ReaderFacade.getInstance());
		}
		// Both branches end here, so settings must be non-null by this point for the auto-scroll
		// flag to be read.
		setAutoScroll(settings.pageLayout.autoScroll);
		return true;
	}

	@Override
	public void release(boolean leaving) {
		// Each step runs in a fixed order: busy state, loader, battery receiver, sound player,
		// then the source. Any exception is swallowed, so a failure in one step skips the steps
		// after it without reaching the caller.
		releaseBusy(true);
		try {
			if (loader != null) { loader.stop(); loader = null; }
			if (batteryReceiver != null) {
				try {
					// If unregistering throws, for example because the receiver was never
					// registered, the field keeps its value and the remaining steps still run.
					activity.unregisterReceiver(batteryReceiver);
					batteryReceiver = null;
				}
				catch (Throwable ignore) {
				}
			}
			if (pageTurnPlayer != null) {
				pageTurnPlayer.stop();
				pageTurnPlayer.release();
				pageTurnPlayer = null;
			}
			// The source is closed only when no load is in progress; otherwise it is left open.
			if (isLoading() == false)
				super.closeSource(leaving);
		}
		catch (Exception ignore) {
		}
	}

	@Override
	public void destroy() {
		// Clears the base state first, then temporary files, the page snapshot and the shared
		// static renderer cache.
		super.destroy();
		FileUtils.deleteTempFiles();
		// 回收图片
		recycleBitmap();
		// 回收缓存
		PageRenderer.clearCache();
	}
	
	public void updateScreenTimeout() {
		DeviceUtil.setOrientationMode(activity, settings.pageLayout.orientation);
		// 设置屏幕保存时间
		if (settings.pageLayout.screenTimeout == 2) {
			DeviceUtil.setScreenPolicy(activity, settings.pageLayout.screenTimeout, 300000);
		}
		else if (settings.pageLayout.screenTimeout == 3) {
			DeviceUtil.setScreenPolicy(activity, settings.pageLayout.screenTimeout, 1800000);
		}
		else {
			DeviceUtil.setScreenPolicy(activity, settings.pageLayout.screenTimeout, 0);
		}
		// After the device policy changes, the attached view, if any, is asked to refresh.
		if (getListener() != null)
			getListener().refresh();
	}
	
	@Override
	public void startBookLoad(String fileName, boolean check, int loadMode) {
		super.startBookLoad(fileName, check, loadMode);
	}
	
	@Override
	public boolean openBookInternal(String pos, ReadPosition mode, int bookType) {
		// 回收内存
		recycleBitmap();
		// When an engine already exists, the page on screen is captured first so that a later
		// renderer can animate from it. The method returns true no matter what the load task does.
		if (hasEngine())
			cachedBitmap = captureView(getActiveView());
		
		BookLoadTask.startLoad(activity, this, pos, mode, bookType);
		
		return true;
	}

	/**
	 * Recycles only a live bitmap, then always clears the field so later null checks see no
	 * snapshot.
	 */
	private final void recycleBitmap() {
		// 回收内存
		if (cachedBitmap != null && cachedBitmap.isRecycled() == false)
			cachedBitmap.recycle();
		cachedBitmap = null;
	}
	
	/**
	 * 建立阅读引擎并安装手势工具
	 */
	@Override
	public com.peltario.txtreaderlib.viewer.cache.ReaderView createEngine(int type) {
		// Type 1 gets tap, drag and selection tools, and type 3 gets picture-pan and drag tools.
		// In both cases index 0 is selected first, then the tool saved by name in settings
		// replaces it when found. Other types keep whatever the base class set up. Errors,
		// including out-of-memory, are printed and the engine is still returned.
		com.peltario.txtreaderlib.viewer.cache.ReaderView engine = super.createEngine(type);
		try {
			if (engine != null) {
				GestureDispatcher eventDispatcher = engine.getEventDispatcher();
				TouchListener[] touchListeners;
				TouchListener touchListener;
				
				switch (type) {
				case 1:
					touchListeners = new TouchListener[] {
						new TapTool(), new DragTool(), new SelectionTool()
					};
					eventDispatcher.setToolsAndSelect(touchListeners, 0);
					touchListener = eventDispatcher.findTool(settings.pageLayout.textToolId);
					if (touchListener != null)
						eventDispatcher.setCurrentTool(touchListener);
					break;
					
				case 3:
					touchListeners = new TouchListener[] {
						new PicPanTool(), new DragTool()
					};
					engine.getEventDispatcher().setToolsAndSelect(touchListeners, 0);
					touchListener = eventDispatcher.findTool(settings.pageLayout.picToolId);
					if (touchListener != null)
						eventDispatcher.setCurrentTool(touchListener);
					break;
				}
			}
		}
		catch (java.lang.Error e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return engine;
	}

	/**
	 * Passing the view that is already attached does nothing; otherwise the old view is detached
	 * before the new one is attached. The result is always true.
	 */
	public boolean switchView(ViewCallback c) {
		ViewCallback old = getListener();
		if (old != c) {
			if (old != null)
				old.attachController(this, false);
			if (c != null)
				c.attachController(this, true);
		}
		return true;
	}

	/**
	 * The listener is cast to View, so whatever is attached through switchView has to be a View
	 * subclass.
	 */
	public View getActiveView() {
		ViewCallback x = getListener();
		return x == null ? null : (View)x;
	}
	
	public void notifyOpenFileStatus(boolean readbookfilestatus){	
		if(null != callback){
			callback.setOpenFileStatus(readbookfilestatus);
		}
	}
	
	@SuppressLint("NewApi")
	public void applyBackground(View view, boolean clear) {
		if (view == null || activity == null) return;
		ColorValue pageBg;
		if (clear)
			backgroundStyle = null;
		if (getEngineType() != 3) {
			pageBg = settings.settings.background;
		}
		else {
			pageBg = settings.portraitSettings.background;
		}
		
		/// 如果更换颜色或背景则刷新
		if (backgroundStyle == null || backgroundStyle.differsFrom(pageBg)) {
			try {
				// 刷新背景颜色对象
				backgroundStyle = (ColorValue)pageBg.clone();
				ReaderColors.darkColor = activity.getResources().getColor(R.color.reading_dark_color);
				boolean isBackgroundDiv = false;
				int resId = backgroundStyle.getResourceId();
				// A positive resource id wins over a file name and is drawn as a scaled drawable;
				// the API-level branch chooses setBackground or the older setBackgroundDrawable.
				if (resId != -1 && resId > 0) {
					// resource ID
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackground(BitmapUtil.getScaledDrawable(activity, resId));
					}
					else {
						view.setBackgroundDrawable(BitmapUtil.getScaledDrawable(activity, resId));
					}
					isBackgroundDiv = true;
				}
				else if (backgroundStyle.getResourceName() != null) {
					// 自定义背景，通过文件加载
					Bitmap bitmap = BitmapUtil.decodeBitmapFromFile(backgroundStyle.resourceRef);
					// When fitting returns a different bitmap, the decoded original is recycled
					// and the fitted one is shown; when it returns null or the same bitmap, the
					// original is shown.
					if (bitmap != null) {
						Bitmap bitmap2 = BitmapUtil.fitBitmapToScreen(activity, bitmap);
						if (bitmap2 != null && bitmap != bitmap2) {
							bitmap.recycle();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								Drawable d = new BitmapDrawable(activity.getResources(), bitmap2);
								view.setBackground(d);
							}
							else {
								Drawable d = new BitmapDrawable(bitmap2);
								view.setBackgroundDrawable(d);
							}
						}
						else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
								view.setBackground(d);
							}
							else {
								Drawable d = new BitmapDrawable(bitmap);
								view.setBackgroundDrawable(d);
							}
						}
						isBackgroundDiv = true;
					}
					else {
						// 加载图片失败，改用内置主题
						settings.settings.applyTheme(9);
						backgroundStyle = (ColorValue)settings.settings.background.clone();
					}
				}
				
				// Reached when no resource id applied or the file failed to decode; highlight 0
				// means a solid colour, any other value means a gradient.
				if (isBackgroundDiv == false) {
					if (backgroundStyle.highlight == 0) {
						view.setBackgroundColor(backgroundStyle.color);
					}
					else {
						/// 加载渐变背景
						int r = Color.red(backgroundStyle.color);
						int g = Color.green(backgroundStyle.color);
						int b = Color.blue(backgroundStyle.color);
						int[] col = new int[] {};
						
						int[] value = new int[col.length];
						
						// Each entry acts as a 0–255 brightness factor applied to the base
						// colour's channels; for example, 128 with red 200 gives 128 * 200 / 255 =
						// 100.
						for (int i = 0; i < value.length; i++) {
							value[i] = Color.rgb(col[i] * r / 255, col[i] * g / 255, col[i] * b / 255);
						}
						
						// highlight is 1-based against the eight orientations below, so 1 selects
						// BL_TR and 8 selects RIGHT_LEFT.
						GradientDrawable bgSt = new GradientDrawable(gradientOrientations[backgroundStyle.highlight - 1],
								value);
						bgSt.setDither(true);
						view.setBackgroundDrawable(bgSt);
					}
				}
			}
			catch (Throwable ignore) {
				ignore.printStackTrace();
			}
		} // endif backgroundStyle
	}
	
	/* 渐变方向 */
	private static final GradientDrawable.Orientation[] gradientOrientations = new GradientDrawable.Orientation[] {
		GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.BR_TL,
		GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.TR_BL,
		GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.TOP_BOTTOM,
		GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.RIGHT_LEFT
	};
	
	/**
	 * Any text selection is cleared before the capture, so the snapshot holds only the page
	 * content.
	 */
	public Bitmap captureView(View view) {
		resetSelection();// 清除选取
		return PageRenderer.capture(view);
	}

	/**
	 * 获取页面样式对象
	 */
	public TextStyle getPageStyle(int kind) {
		// Kinds 105/117 resolve to the left style and 106/116 to the right style. Type 3 uses the
		// alt variants, and type 1 with page options enabled uses a lazily created TextStyle. Kind
		// 120 depends on orientation, and any unknown kind returns null, so callers must handle
		// null.
		TextStyle style;
		final StyleSet styleSet = settings.textStyle;
		int engineType;
		switch (kind) {
		case 105:
		case 117:
			engineType = this.getEngineType();
			if (engineType == 3) {
				style = styleSet.leftAltStyle;
				break;
			}
			if (engineType == 1 && settings.pageOptions.enabled) {
				if (secondaryPageStyle == null) {
					secondaryPageStyle = new TextStyle();
				}
				// The reused objects are updated on every call, with kind 4 on the left and kind 3
				// on the right, and the width copied from the matching regular style so that later
				// width changes are picked up.
				secondaryPageStyle.setKindAndWidth(4, styleSet.leftStyle.width);
				style = secondaryPageStyle;
				break;
			}
			style = styleSet.leftStyle;
			break;
		case 106:
		case 116:
			engineType = this.getEngineType();
			if (engineType == 3) {
				style = styleSet.rightAltStyle;
				break;
			}
			if (engineType == 1 && settings.pageOptions.enabled) {
				if (tertiaryPageStyle == null) {
					tertiaryPageStyle = new TextStyle();
				}
				tertiaryPageStyle.setKindAndWidth(3, styleSet.rightStyle.width);
				style = tertiaryPageStyle;
				break;
			}
			style = styleSet.rightStyle;
			break;
		case 109:
			style = styleSet.centerStyle;
			break;
		case 120:
			if (settings.isPortrait())
				style = styleSet.titleStyle;
			else
				style = styleSet.subtitleStyle;
			break;
		case 123:
			style = styleSet.topStyle;
			break;
		case 124:
			style = styleSet.topAltStyle;
			break;
		default:
			style = null;
			break;
		}
		
		return style;
	}

	/**
	 * 创建页翻
	 */
	public PageRenderer createRendererFromCache(Bitmap background, TextStyle kind) {
		// Ownership of the snapshot moves to the renderer: the field is cleared first, so
		// recycleBitmap can no longer recycle a bitmap the renderer is using. Without a live
		// snapshot, the result is null.
		PageRenderer renderer = null;
		if (cachedBitmap != null && cachedBitmap.isRecycled() == false) {
			Bitmap bmp = cachedBitmap;
			cachedBitmap = null;
			renderer = createRenderer(bmp, background, kind);
		}
		return renderer;
	}

	/**
	 * Both bitmaps are required. If either is missing, every non-null live bitmap passed in is
	 * recycled here, garbage collection is requested and the result is null, so the caller owns
	 * neither bitmap afterwards.
	 */
	public PageRenderer createRenderer(Bitmap first, Bitmap second, TextStyle kind) {
		PageRenderer renderer = null;
		
		if (second != null && first != null) {
			// 创建新的renderer
			renderer = new PageRenderer(this, activity, first, second, kind,
					settings.settings.background);
		}
		else {
			if (null != first && first.isRecycled() == false)
				first.recycle();
			if (null != second && second.isRecycled() == false)
				second.recycle();

			System.gc();
		}
		return renderer;
	}

	/**
	 * 绘制页翻动画
	 */
	public void drawRenderer(View view, Canvas canvas, PageRenderer renderer) {
		if (renderer != null) {
			// The recycle flag is read before drawing, so the frame drawn now still uses a
			// renderer that has not been recycled.
			boolean isRecycle = renderer.needsRecycle();
			try {
				renderer.draw(canvas);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// 捕获OutOfMemoryError等错误
			catch (Error err) {
				err.printStackTrace();
			}
			// A finished renderer is recycled and redrawn only when canGoBack() holds; an
			// unfinished one always invalidates, which keeps the animation running frame by frame.
			if (isRecycle) {
				renderer.recycle();
				if (canGoBack()) {
					view.invalidate();
				}
			}else {
				view.invalidate();
			}
		}
	}
	
	@Override
	public void addNote(PayloadEvent e) {
		// Only a type 1 engine with a RangeNode payload gets the floating toolbar; every other
		// event goes to the base class.
		if (getEngineType() == 1
				&& e != null && e.data != null && e.data instanceof RangeNode) {
			// The same string ids serve as labels and as view ids, so a click is matched by
			// comparing v.getId() with each entry.
			int[] ids = new int[] { R.string.txt_set_theme_bkg_color, R.string.anno_menu_share,
					R.string.anno_menu_copy, R.string.shelf_delete };
			
			final RangeNode range = (RangeNode)e.data;
			
			UiUtils.showFloatingToolbar(getActivity(), ids, ids, e.endPos, 2,
					e.data, new FloatingTextToolbar.OnToolbarClickListener() {
				
				@Override
				public void onClick(View v, Object args) {
					int c = v.getId();
					if (ids[0] == c) {
						// 显示颜色选择对话框
						UiUtils.showColorPicker(v.getContext(),
								range.state == 0 ? 
										ReadPageController.this.settings.settings.layout.textColor : range.state, 
										R.string.txt_set_theme_bkg_color, true,
												new ColorPickerDialog.OnColorPickListener() {
							@Override
							public void onColorPicked(int color) {
								// Assumes the type 1 engine is a ReaderController2. The colour is
								// applied only if the range is still in the engine's span set,
								// since it may have been removed while the picker was open.
								ReaderController2 engine = (ReaderController2)ReadPageController.this.engine;
								SpanSet bookPageStyle = engine.getPageStyle();
								if (bookPageStyle != null
										&& bookPageStyle.contains(range)) {
									range.state = color;
									engine.refresh();
									notifyListener(true, null);
								}
							}
						});
						
					}
					// 分享
					else if (ids[1] == c) {
						AppUtils.shareText(v.getContext(), range.label);
					}
					// 拷贝
					else if (ids[2] == c) {
						AppUtils.copyToClipboard(v.getContext(), range.label);
					}
					// 删除
					else if (ids[3] == c) {
						// 删除条目
						ReaderController2 engine = (ReaderController2)ReadPageController.this.engine;
						SpanSet style = engine.getPageStyle();
						// Removal, refresh and listener notification happen only when the span set
						// still contains this range.
						if (style != null && style.contains(range)) {
							style.remove(range);
							// 刷新视图
							engine.refresh();
							notifyListener(true, null);
						}
						
					}
				}
			});
		}
		else {
			super.addNote(e);
		}
	}

	public void onMenuAction(int action) {
		// The engine is refreshed before any menu action, and the reading state is saved after
		// every action.
		if (hasEngine()) {
			refreshEngine();
		}
		switch (action) {
		// Action 13 only turns auto-scroll off, and only in portrait; every other action shows the
		// toolbar items filtered for it.
		case 13:
			if (settings.isPortrait()) {
				setAutoScroll(false);
			}
			break;
		default:
			final int[] ids = getToolbarItems(action);
			UiUtils.showMenuItems(activity, this, ids);
			break;
		}
		saveReadingState(true);
	}
	
	/**
	 * 菜单切换
	 */
	private int[] getToolbarItems(int action) {
		// Action 11 picks group C or A, and action 12 picks group D or B, depending on whether the
		// engine reports support. Any other action yields null.
		int[] ids = null;
		switch (action) {
		case 11:
			if (engine != null && engine.isSupported()) {
				ids = ToolbarItems.TOP_GROUP_C;
			}
			else {
				ids = ToolbarItems.TOP_GROUP_A;
			}
			break;
		case 12:
			if (engine != null && engine.isSupported()) {
				ids = ToolbarItems.TOP_GROUP_D;
			}
			else {
				ids = ToolbarItems.TOP_GROUP_B;
			}
			break;
		}
		
		if (ids != null) {
			// Filtering keeps the order; for example, a five-item group where canHandle rejects
			// two gives a three-item array. If nothing survives, null is returned instead of an
			// empty array.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < ids.length; i++) {
				if (canHandle(ids[i])) {
					list.add(ids[i]);
				}
			}
			
			if (list.size() > 0) {
				ids = new int[list.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = list.get(i);
				}
				return ids;
			}
		}
		return null;
	}

	/**
	 * @return 当前工具是否为拖拽工具
	 */
	public boolean isDragToolActive() {
		if (hasEngine()) {
			// The renderer's name is compared without case against the drag tool's name.
			final String toolName = (String)getRenderer().getName();
			if ("Text.DragTool".equalsIgnoreCase(toolName)) {
				return true;
			}
		}
		return false;
	}

	/** 处理按钮命令 */
	@Override
	public boolean performAction(int command) {
		boolean handled = true;
		// Short-circuit chain: the callback, the listener and the engine are asked in turn, and
		// the first one that consumes the command ends the dispatch with true. The empty statement
		// leaves the switch to run only when none of them consumes it.
		if ((callback != null && callback.handleKeyEvent(command))
				|| (listener != null && listener.isKeyConsumed(command))
				|| (hasEngine() && engine.performAction(command))
				);
		else {
			switch (command) {
			case 100:
			case 103:
			case 107:
			case 109:
			case 110:
			case 111:
			case 112:
			case 118:
			case 119:
			case 125:
			case 126:
			case 129:
			case 130:
			case 134:
			case 137:
			case 141:
			case 142:
			case 143:
			case 145:
			case 146:
			case 147:
			case 148:
			case 151:
			case 152:
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
			case 158:
			case 159:
			case 160:
			case 161:
			case 174:
			case 176:
			case 197:
				// These codes count as handled here and trigger nothing further.
				break;
			case 101:
				startSearch();
				break;
			case 102:
				finishActivity();
				break;
			case 104:
				addBookmark();
				break;
			/* 切换自动滚屏 */
			case 120:
				// Turns auto-scroll on outside portrait and off in portrait.
				setAutoScroll(!settings.isPortrait() ? true : false);
				break;
			case 123:
				goToPrevBookmark();
				break;
			case 124:
				goToNextBookmark();
				break;
			case 128:
				// Reuses menu action 13, which also refreshes the engine and saves the reading
				// state.
				onMenuAction(13);
				break;
			case 133:
				resetMenu();
				break;
			case 136:
				applyReadingMode();
				break;
			case 139:
				openEpub();
				break;
			case 140:
				openEpub2();
				break;
			case 144:
				toggleNightMode();
				break;
			case 173:
				readBookInfo();
				break;
			default:
				handled = false;
			}
		}
		
		return handled;
	}

	private void readBookInfo() {
		ReaderController2 reader = (ReaderController2)engine;
		KocReader engine = (KocReader)reader.getChapterCatalog();
		PageLayout rec = engine.getPageLayout();
		if(null != rec){
			String filePath = rec.path;
			String fileName = rec.name;
		}
	}


	/**
	 * 重置菜单
	 */
	public void resetMenu() {
		// Refreshes the engine, then switches auto-scroll on.
		refreshEngine();
		this.setAutoScroll(true);
	}
	
	public boolean isDayMode() {
		// Missing settings count as day mode; themeMode 0 is day and any other value is night.
		return settings == null || settings.pageLayout.themeMode == 0;
	}
	
	/**
	 * Going to night stores a clone of the active theme in savedTheme and targets
	 * landscapeSettings. Going back targets savedTheme and also runs restoreDayMode. Both
	 * directions copy the current page margin into the target so it survives the switch, install a
	 * clone of the target, redraw, rebuild the menu and persist the settings.
	 */
	public void toggleNightMode() {
		if (settings != null) {
			ThemeConfig to;
			// 切换为夜晚模式，存储日间模式的设置
			if (isDayMode()) {
				to = settings.landscapeSettings;
				to.pageMargin = settings.settings.pageMargin;
				settings.pageLayout.themeMode = 1;
				settings.savedTheme = (ThemeConfig)settings.settings.clone();
				
				ThemePageGirdView.themeTimestamp = to.timestamp;
			}
			else {
				to = settings.savedTheme;
				to.pageMargin = settings.settings.pageMargin;
				settings.pageLayout.themeMode = 0;
				
				ThemePageGirdView.themeTimestamp = to.timestamp;
				restoreDayMode();
			}
			
			// A selectedIndex of 0 leaves brightness unchanged; a positive one is applied to the
			// screen and stored.
			if (to != null && settings != null) {
				if (to.selectedIndex > 0) {
					setBrightness(to.selectedIndex);
				}
				settings.setSettings((ThemeConfig)to.clone(), false);
				// 刷新界面
				dispatchPageFlip(null);
				
				// 重置菜单
				if (callback != null) {
					callback.buildMenuItems();
				}
				ReaderFacade.peekInstance().saveSettings(settings);
			}
		}
	}

	/**
	 * 恢复日间模式
	 */
	public void restoreDayMode() {
		// Reapplies the system brightness and installs a clone of savedTheme, then persists.
		// Settings.System.getInt throws when the value is absent, and that exception, like any
		// other, is swallowed after printing.
		try {
			// 恢复系统亮度
			int liang = Settings.System.getInt(AppContext.getAppContext()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			DeviceUtil.setScreenBrightness(AppContext.getActivity(), liang);
			ThemeConfig to = settings.savedTheme;
			to.pageMargin = settings.settings.pageMargin;
			settings.pageLayout.themeMode = 0;
			
			ThemePageGirdView.themeTimestamp = to.timestamp;
			
			if (to != null && settings != null) {
				if (to.selectedIndex > 0) {
					// Unlike toggleNightMode, the saved brightness is only stored in settings
					// here; the screen keeps the system value set above.
					settings.pageLayout.brightness = to.selectedIndex;
				}
				
				settings.setSettings((ThemeConfig)to.clone(), false);
				ReaderFacade.peekInstance().saveSettings(settings);
			}
			
		}
		catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

	public void openEpub() {
		try {
			// Only a type 2 engine showing EPUB switches over. It reopens with "2" appended to the
			// primary path, so "book" becomes "book2", and uses flag 109.
			if (getEngineType() == 2
					&& isFormat("EPUB")) {
				PathPair pair = PathPair.parse((String)engine.getTitle());
				if (pair != null && pair.hasPrimaryPath()) {
					openBookWithFlag(
							PathPair.join(pair.primaryPath + "2", pair.secondaryPath),
							109);
				}
			}
		}
		catch (java.lang.Exception e) {
			e.printStackTrace();
		}
		catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}

	public void openEpub2() {
		try {
			// Reverses openEpub for a type 1 engine showing EPUB2 by dropping the last character
			// of the primary path, so "book2" becomes "book".
			if (getEngineType() == 1
					&& isFormat("EPUB2")) {
				PathPair pair = PathPair.parse((String)engine.getTitle());
				if (pair != null && pair.hasPrimaryPath()) {
					openBookWithFlag(
							PathPair.join(pair.primaryPath.substring(0, pair.primaryPath.length() - 1),
									pair.secondaryPath), 109);
				}
			}
		}
		catch (java.lang.Exception e) {
			e.printStackTrace();
		}
		catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换阅读模式
	 */
	public void applyReadingMode() {
		// Toggles between tool index 0 and index 1: when the drag tool is active, index 0 (tap or
		// picture pan) is chosen, otherwise index 1 (drag). The new tool's name is saved under
		// picToolId for type 3 and textToolId otherwise, which is where createEngine looks it up.
		int eType = getEngineType();
		switch (eType) {
		case 1:
		case 3:
		case 4:
			getActiveView();
			int lastIdx = 1;
			if (isDragToolActive()) {
				lastIdx = 0;
			}
			final GestureDispatcher eventDispatcher = engine.getEventDispatcher();
			eventDispatcher.setCurrentTool(eventDispatcher.getTool(lastIdx));
			// 记录到配置
			if (eType == 3) {
				settings.pageLayout.picToolId = (String)getRenderer().getName();
			}
			else {
				settings.pageLayout.textToolId = (String)getRenderer().getName();
			}
			if (callback != null) {
				callback.buildMenuItems();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 翻页模式改变
	 */
	public void applyPageTurnMode(int action) {
		// Actions 102 and 103 select tool index 0 and every other action selects index 1. Nothing
		// happens unless engine, dispatcher, settings and renderer are all present.
		if (engine != null && engine.getEventDispatcher() != null
				&& settings != null && getRenderer() != null) {
			int lastIdx = 1;
			switch (action) {
			case 102:
				lastIdx = 0;
				break;
			case 103:
				lastIdx = 0;
				break;
			}
			final int eType = getEngineType();
			final GestureDispatcher eventDispatcher = engine.getEventDispatcher();
			eventDispatcher.setCurrentTool(eventDispatcher.getTool(lastIdx));
			if (eType == 3) {
				settings.pageLayout.picToolId = (String)getRenderer().getName();
			}
			else {
				settings.pageLayout.textToolId = (String)getRenderer().getName();
			}
			if (callback != null) {
				callback.buildMenuItems();
			}
		}
		else {
			return;
		}
	}

	/**
	 * Requires attach to have set the Activity.
	 */
	public void finishActivity() {
		this.activity.finish();
	}

	/**
	 * 上一个书签
	 */
	@Override
	public boolean goToPrevBookmark() {
		// The page on screen is snapshotted before the jump so the transition can animate from it;
		// without an engine the result is false.
		if (hasEngine()) {
			// 更新上一页截图
			recycleBitmap();
			cachedBitmap = captureView(getActiveView());
			return super.goToPrevBookmark();
		}
		return false;
	}

	/**
	 * 下一个书签
	 */
	@Override
	public boolean goToNextBookmark() {
		if (hasEngine()) {
			// 更新上一页截图
			recycleBitmap();
			cachedBitmap = captureView(getActiveView());
			super.goToNextBookmark();
		}
		return false;
	}

	/**
	 * 文本搜索
	 */
	public void startSearch() {
		// Asks the attached Activity to open its search UI; without one nothing happens.
		Activity activityPointer = this.getActivity();
		if (activityPointer != null) {
			activityPointer.onSearchRequested();
		}
	}

	/**
	 * 添加书签
	 */
	public void addBookmark() {
		// The bookmark is stamped with the current time. Flushing and the toast happen only when
		// the engine accepts it.
		if (hasEngine()) {
			PageContent p = engine.getBookmark();
			p.timestamp = System.currentTimeMillis();
			if (engine.addBookmark(p)) {
				engine.flushBookmarks();
				ToastUtils.showToast(activity, R.string.tips_add_bookmark_succeed);
			}
		}
	}

	/**
	 * The grid item's tag must be a ThemeConfig. A default resource theme with bubbleStyle 0
	 * enters night mode and saves a clone of the current theme for restoring later. Any other
	 * choice returns to day mode, and the menu is rebuilt only when the mode actually changes. A
	 * clone of the chosen theme is then installed and the page redrawn.
	 */
	public void applyThemeItem(ThemePageGirdView gridView, int position) {
		// 点击按钮切换主题
		ListItem listItem = gridView.getDataModel().get(position);
		ThemeConfig to = (ThemeConfig)listItem.tag;
		if (to != null && settings != null) {
			
			if (listItem.bubbleStyle == 0 && to.background.useResource) {
				if (ThemeConfig.isDefaultTheme(to.background.getResourceId())) {
					settings.pageLayout.themeMode = 1;
					
					settings.savedTheme = (ThemeConfig)settings.settings.clone();
					
					if (callback != null) {
						callback.buildMenuItems();
					}
				}
				else {// 设置日间
					if (settings.pageLayout.themeMode != 0) {
						settings.pageLayout.themeMode = 0;
						if (callback != null) {
							callback.buildMenuItems();
						}
					}
				}
				
			}
			else {
				if (settings.pageLayout.themeMode != 0) {
					settings.pageLayout.themeMode = 0;
					if (callback != null) {
						callback.buildMenuItems();
					}
				}
			}
			
			settings.setSettings((ThemeConfig)to.clone(), false);
			dispatchPageFlip(null);
		}
	}

	/**
	 * 根据当前引擎类型决定功能是否可以执行
	 */
	@Override
	public boolean canHandle(int action) {
		// Decides per action and engine type whether an action is offered. For example, 139 is
		// offered only for a type 2 EPUB, 110 and 138 only with a network connection, and unlisted
		// actions fall back to the base class. getToolbarItems uses this result to filter menus.
		final int eType = getEngineType();
		boolean handled = true;
		switch (action) {
		case 103:
		case 133:
		case 134:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 197:
			break;
		case 110:
		case 138:
			handled = DeviceUtil.isNetworkConnected((Context) getActivity());
			break;
		case 112:
			if (eType == 3) {
				handled = false;
			}
			break;
		case 135:
		case 137:
			if (eType != 3) {
				handled = false;
			}
			break;
		case 136:
			handled = eType == 1 || eType == 3;
			break;
		case 139:
			handled = eType == 2 && isFormat("EPUB");
			break;
		case 140:
			handled = eType == 1 && isFormat("EPUB2");
			break;
		case 142:
			handled = eType == 1 || eType == 2;
			break;
		case 174:
			handled = eType == 3 || eType == 2;
			break;
		default:
			handled = super.canHandle(action);
			break;
		}
		return handled;
		
	}

	/**
	 * 处理Activity返回结果
	 */
	public boolean onActivityResultHandled(int requestCode, int resultCode, Intent intent) {
		// Request 107 pushes the current settings back into the source, reapplies the screen
		// policy and redraws; the catalog is refreshed only when the result code is also 107. The
		// listed codes count as handled without doing anything, and any other code returns false.
		boolean handled = true;
		switch (requestCode) {
		case 107:
			source.removeSettings(settings);
			// 更新信息
			updateScreenTimeout();
			// 刷新页面
			dispatchPageFlip(null);
			if (resultCode == 107) {
				refreshCatalog();
			}
			break;
		case 109:
		case 111:
		case 112:
		case 130:
		case 142:
		case 152:
		case 172:
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * The extras bundle is optional; the result comes back through onActivityResultHandled with
	 * the same request code.
	 */
	protected void startActivityFor(int requestCode, Class<?> clazz, Bundle args) {
		Intent intent = new Intent(activity, clazz);
		if (null != intent) {
			if (null != args) {
				intent.putExtras(args);
			}
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public ReaderView getCallback() {
		return callback;
	}

	@Override
	public TimerTask createTimerTask(long initialDelay, long period, TaskScheduler scheduler) {
		// The timer is started here, so the caller receives a task that is already running with
		// the given delay and period.
		PeriodicTimer task = new PeriodicTimer(this, scheduler);
		task.start(initialDelay, period);
		return task;
	}

	/** 设置亮度 */
	public void setBrightness(int level) {
		// Stores the level in settings and applies it to the window at once.
		settings.pageLayout.brightness = level;
		DeviceUtil.setScreenBrightness(getActivity(), level);
	}

	/** 播放翻页音效 */
	@Override
	public void onReady() {
		// Plays the page-turn sound only when the text style's modified flag is set, on a new
		// thread each time. The player is created once and reused. Stopping and then preparing
		// returns a MediaPlayer to a startable state, so each call restarts the sound from the
		// beginning.
		if (settings.textStyle.modified) {

			new Thread() {
				@Override
				public void run() {
					try {
						if (pageTurnPlayer == null)
							pageTurnPlayer = MediaPlayer.create(getActivity(),
									R.raw.page);
						if (pageTurnPlayer != null) {
							// 播放音乐
							pageTurnPlayer.stop();
							pageTurnPlayer.prepare();
							pageTurnPlayer.start();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}.start();
		}
	}
	
	public void syncTouchPoints() {
		// Only a ReaderController2 layout is updated. The first computation uses the line count
		// and the second the line positions, and their y values become the layout's top of the
		// first line and bottom of the last line.
		if (engine instanceof ReaderController2) {
			PageLayout2 rec = ((ReaderController2)engine).getLayout();
			if (rec != null) {
				rec.computePosition(downTouch, rec.lines.size(), settings);
				rec.computeLinesPosition(upTouch, true, settings);
				rec.firstLineTop = downTouch.y;
				rec.lastLineBottom = upTouch.y;
			}
		}
	}
	/**
	 * Reused scratch points that syncTouchPoints overwrites on every call.
	 */
	IntPoint downTouch = new IntPoint();
	IntPoint upTouch = new IntPoint();
	
	@Override
	public void startBookLoadNotify() {
	}
	
	/**
	 * Plain accessors for the stored pending action.
	 */
	public PendingAction getPageListener() {
		return pageListener;
	}
	
	public void setPageListener(PendingAction pageListener) {
		this.pageListener = pageListener;
	}

}
