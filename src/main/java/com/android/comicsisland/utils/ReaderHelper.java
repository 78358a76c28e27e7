package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.PartDiscussInfo;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.download.DownloadService;
import com.comics.hotoon.oversea.R;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.config.app.ComicsReaderConfig;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.setting.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderHelper {

	// ---------------------------------------------------------------
	// 1. 阅读器初始化
	// ---------------------------------------------------------------

	/**
	 * 初始化漫画阅读器
	 *
	 * @param context Context
	 */
	public static void initReader(Context context) {
		ComicsReaderConfig.initComicsReader(context);
	}

	// ---------------------------------------------------------------
	// 2. 内存管理
	// ---------------------------------------------------------------

	/**
	 * 清除阅读器内存缓存
	 */
	public static void clearMemory() {
		try {
			ComicsReaderConfig.clearMemoryCaches();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当系统内存紧张时回收
	 *
	 * @param level 内存回收级别
	 */
	public static void trimMemory(int level) {
		try {
			ComicsReaderConfig.TrimMemory(level);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------
	// 3. 漫画章节业务转换
	// ---------------------------------------------------------------

	/**
	 * 将业务层的 PartInfoBean 与章节元数据打包为 ComicChapterBean
	 *
	 * @param partInfo    章节信息
	 * @param chapterIdx  章节索引（0-based）
	 * @param totalChaps  总章节数
	 * @param imageUrls   该章节的所有图片 URL 列表
	 * @return ComicChapterBean
	 */
	public static ComicChapterBean toComicChapter(
			PartInfoBean partInfo,
			int chapterIdx,
			int totalChaps,
			List<SourceReadBean> imageUrls) {
		ComicChapterBean bean = new ComicChapterBean();
		bean.chapterId = partInfo.getPart_id();
		bean.chapterName = partInfo.getName();
		bean.chapterIndex = chapterIdx;
		bean.totalChapterSize = totalChaps;
		bean.status = partInfo.status;
		bean.urls = imageUrls;
		return bean;
	}

	/**
	 * 将 ComicChapterBean 转为 ChapterBean
	 * <p>
	 * 内部委托给 buildChapter()。
	 *
	 * @param comicChapter  源数据
	 * @param vipSuffix     图片后缀配置（可为 null）
	 * @return ChapterBean，或 null（若输入为 null）
	 */
	public static ChapterBean toChapterBean(
			ComicChapterBean comicChapter,
			SourceConfigBean vipSuffix) {
		if (comicChapter == null) {
			return null;
		}
		return buildChapter(
				comicChapter.chapterId,
				comicChapter.chapterName,
				comicChapter.chapterIndex,
				comicChapter.totalChapterSize,
				comicChapter.status,
				comicChapter.urls,
				vipSuffix);
	}

	// ---------------------------------------------------------------
	// 4. ChapterBean 构建
	// ---------------------------------------------------------------

	/**
	 * 将章节信息构建为 PagerBean 列表并包装为 ChapterBean
	 * <ul>
	 *   <li>status 非空且不为 "0"、后缀非空时，图片加上后缀</li>
	 *   <li>若还有下一章，末尾插入 TYPE_OTHER 页（分隔符）</li>
	 * </ul>
	 *
	 * @param chapterId       章节 ID
	 * @param chapterName     章节名称
	 * @param chapterIndex    章节索引
	 * @param totalChapters   总章节数
	 * @param status          章节状态
	 * @param imageUrls       图片 URL 列表
	 * @param vipSuffix       图片后缀配置
	 * @return ChapterBean
	 */
	public static ChapterBean buildChapter(
			String chapterId,
			String chapterName,
			int chapterIndex,
			int totalChapters,
			String status,
			List<SourceReadBean> imageUrls,
			SourceConfigBean vipSuffix) {
		ChapterBean chapterBean = new ChapterBean();
		chapterBean.chapterId = chapterId;
		chapterBean.chapterName = chapterName;
		chapterBean.chapterIndex = chapterIndex;

		// 构建页面列表
		List<PagerBean> pagerList = new ArrayList<>();
		// imageUrls must not be null; an empty list gives a chapter with no image pages, plus the
		// separator page when this is not the last chapter.
		int size = imageUrls.size();
		for (int i = 0; i < size; i++) {
			SourceReadBean imageBean = imageUrls.get(i);
			int width = NumberUtils.parseInt(imageBean.width);
			int height = NumberUtils.parseInt(imageBean.height);

			String pagerUrl;
			// Direct URLs are used as given; only converted URLs get the suffix inserted, and only
			// when vipSuffix is non-null.
			if (UrlCheckUtil.isDirectUrl(imageBean.imgurl)) {
				pagerUrl = imageBean.imgurl;
			} else {
				pagerUrl = UrlCheckUtil.convertUrl(imageBean.imgurl);
				if (vipSuffix != null) {
					// The suffix is inserted only when the suffix is non-empty and status is
					// non-empty and not "0"; otherwise the converted URL is kept as is.
					pagerUrl = insertSuffixBeforeExtension(pagerUrl, vipSuffix.suffix, status);
				}
			}

			// The page id is the 0-based image position as text, so "0" is the first image; the
			// separator page is not counted in this numbering.
			PagerBean pager = new PagerBean(width, height, pagerUrl, String.valueOf(i));
			pagerList.add(pager);
		}

		// 若不是最后一章，插入分隔页（TYPE_OTHER）
		if (chapterIndex < totalChapters - 1) {
			// The separator page has zero size, an empty URL and an empty page id; callers that
			// read urls or ids must expect this entry.
			PagerBean otherPager = new PagerBean(0, 0, "", "");
			otherPager.pagerType = PagerType.TYPE_OTHER;
			pagerList.add(otherPager);
		}

		chapterBean.pagerList = pagerList;
		// totalPager counts the separator page, so for a chapter with 12 images that is not the
		// last, totalPager is 13.
		chapterBean.totalPager = pagerList.size(); // 包括最后的 TYPE_OTHER 页
		return chapterBean;
	}

	/**
	 * 简洁版章节构建（无后缀、无分隔页），保留原始 URL。
	 *
	 * @param chapterIndex    章节索引
	 * @param imageUrls       图片 URL 列表
	 * @return ChapterBean
	 */
	public static ChapterBean buildChapterFromSource(
			int chapterIndex,
			List<SourceReadBean> imageUrls) {
		ChapterBean chapterBean = new ChapterBean();
		chapterBean.chapterIndex = chapterIndex;

		List<PagerBean> pagerList = new ArrayList<>();
		int size = imageUrls.size();
		for (int i = 0; i < size; i++) {
			SourceReadBean imageBean = imageUrls.get(i);
			int width = NumberUtils.parseInt(imageBean.width);
			int height = NumberUtils.parseInt(imageBean.height);

			PagerBean pager = new PagerBean(width, height, imageBean.imgurl, String.valueOf(i));
			pagerList.add(pager);
		}

		chapterBean.pagerList = pagerList;
		chapterBean.totalPager = pagerList.size();
		return chapterBean;
	}

	// ---------------------------------------------------------------
	// 5. 评论数据构建
	// ---------------------------------------------------------------

	/**
	 * 构建章节评论数据，最多保留前 3 条评论
	 *
	 * @param discussInfo 章节讨论信息
	 * @param itemList    评论列表
	 * @return ChapterDiscussBean
	 */
	public static ChapterDiscussBean buildChapterDiscuss(
			PartDiscussInfo discussInfo,
			List<BlogListBean> itemList) {
		ChapterDiscussBean chapterDiscuss = new ChapterDiscussBean();
		chapterDiscuss.discussInfo = discussInfo;

		if (itemList != null) {
			// The total comes from discussnum, not from itemList, so it can differ from the number
			// of shown items. When itemList is null, neither the total nor the list is set.
			chapterDiscuss.totalCommitSize = discussInfo == null
					? 0
					: NumberUtils.parseInt(discussInfo.discussnum);
			// Only lists with more than 3 items are cut, so a list of exactly 3 is kept whole and
			// showMoreDiscuss stays false.
			chapterDiscuss.showMoreDiscuss = itemList.size() > 3;

			if (chapterDiscuss.showMoreDiscuss) {
				List<BlogListBean> displayList = new ArrayList<>(3);
				for (int i = 0; i < 3; ++i) {
					displayList.add(itemList.get(i));
				}
				chapterDiscuss.discussList = displayList;
			} else {
				// The caller's list is stored itself, not copied, so later changes to it show
				// through in the bean.
				chapterDiscuss.discussList = itemList;
			}
		}
		return chapterDiscuss;
	}

	// ---------------------------------------------------------------
	// 6. VIP 判定与付费逻辑
	// ---------------------------------------------------------------

	/**
	 * 在部件列表中查找并标记已购章节
	 * <ol>
	 *   <li>根据部件 ID 建立快速索引</li>
	 *   <li>将列表中已购的部件标记为 "1"</li>
	 *   <li>返回当前章节部件的引用</li>
	 * </ol>
	 *
	 * @param allParts     全部章节信息
	 * @param boughtIds    已购章节 ID 列表
	 * @param currentId    当前章节 ID
	 * @return 当前章节的 PartInfoBean，或 null
	 */
	public static PartInfoBean findAndMarkBought(
			List<PartInfoBean> allParts,
			List<String> boughtIds,
			String currentId) {
		PartInfoBean resultBean = null;

		// With no bought ids the current part is not looked up either, so null comes back even
		// when currentId is in allParts.
		if (boughtIds == null || boughtIds.size() == 0 ||
				allParts == null || allParts.size() == 0) {
			return resultBean;
		}

		// 建立部件 ID 到列表索引的映射
		Map<String, Integer> idToIndexMap = new HashMap<>(allParts.size());
		for (int i = 0; i < allParts.size(); ++i) {
			// If two parts share an id, the later index wins, so only the last of the duplicates
			// is marked or returned.
			idToIndexMap.put(allParts.get(i).getPart_id(), i);
		}

		// 标记已购的部件
		for (int i = 0; i < boughtIds.size(); ++i) {
			String boughtId = boughtIds.get(i);
			if (idToIndexMap.containsKey(boughtId)) {
				// This writes buy on the caller's PartInfoBean objects. Bought ids not in allParts
				// are skipped.
				allParts.get(idToIndexMap.get(boughtId)).buy = "1";
			}
		}

		// 查找当前章节
		if (idToIndexMap.containsKey(currentId)) {
			resultBean = allParts.get(idToIndexMap.get(currentId));
		}

		return resultBean;
	}

	/**
	 * 检查章节是否已下载到本地
	 *
	 * @param context Context
	 * @param bookId  漫画 ID
	 * @param partId  章节 ID
	 * @return true 如果章节已下载
	 */
	public static boolean isChapterStored(Context context, String bookId, String partId) {
		return com.android.comicsisland.db.DownloadDbQueries.isPartDownloaded(
				com.android.comicsisland.db.DatabaseOperator.getInstance(context),
				bookId,
				partId);
	}

	/**
	 * 判定章节是否可读
	 * <p>
	 * 读取权限按顺序判定：
	 * <ol>
	 *   <li>已下载到本地</li>
	 *   <li>免费章节</li>
	 *   <li>已购章节</li>
	 *   <li>monthtype 为 "0" 且 isLongMember 为 true</li>
	 *   <li>UserStateUtil 判定允许</li>
	 * </ol>
	 *
	 * @param context       Context
	 * @param uid           用户 ID
	 * @param isLongMember  是否长期会员
	 * @param vipExpire     VIP 过期时间
	 * @param bookId        漫画 ID
	 * @param partInfo      章节信息
	 * @return true 如果用户可读该章节
	 */
	public static boolean canReadPart(
			Context context,
			String uid,
			boolean isLongMember,
			String vipExpire,
			String bookId,
			PartInfoBean partInfo) {
		if (partInfo == null) {
			return false;
		}

		boolean canRead = false;

		// 1. 已下载到本地
		canRead = isChapterStored(context, bookId, partInfo.getPart_id());

		// 2. 免费章节
		if (!canRead && partInfo.isFree()) {
			canRead = true;
		}

		// 3. 已购章节
		if (!canRead && TextUtils.equals(partInfo.buy, "1")) {
			canRead = true;
		}

		// 4. monthtype 为 "0" 的会员章节
		if (!canRead && TextUtils.equals(partInfo.monthtype, "0") && isLongMember) {
			canRead = true;
		}

		// 5. 用户状态允许
		if (!canRead && UserStateUtil.isAllowedFor(context, uid, vipExpire)) {
			canRead = true;
		}

		return canRead;
	}

	// ---------------------------------------------------------------
	// 7. 辅助查询与转换
	// ---------------------------------------------------------------

	/**
	 * 根据章节 ID 在列表中查找匹配的 PartInfoBean
	 *
	 * @param partId     章节 ID
	 * @param partList   部件列表
	 * @return 匹配的 PartInfoBean，或 null
	 */
	public static PartInfoBean findPartById(String partId, List<PartInfoBean> partList) {
		if (partList != null) {
			for (PartInfoBean bean : partList) {
				if (TextUtils.equals(bean.getPart_id(), partId)) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 将后缀附加到 ChapterBean 中的所有页面 URL
	 *
	 * @param chapterBean 章节 Bean
	 * @param vipSuffix   图片后缀配置
	 * @return 修改后的 ChapterBean
	 */
	public static ChapterBean appendImageSuffix(ChapterBean chapterBean, SourceConfigBean vipSuffix) {
		if (chapterBean != null && chapterBean.pagerList != null && vipSuffix != null) {
			for (PagerBean pager : chapterBean.pagerList) {
				if (pager != null) {
					// Unlike insertSuffixBeforeExtension, this appends the suffix at the very end
					// of the URL with no status check. Calling it twice appends it twice.
					pager.imgurl += vipSuffix.suffix;
				}
			}
		}
		return chapterBean;
	}

	/**
	 * 将后缀插入到图片 URL 中（扩展名之前）
	 * <p>
	 * 例如：imgurl="img/a.png", suffix="_@2x"
	 * 结果："img/a_@2x.png"
	 * <p>
	 * URL 为空时直接返回后缀。
	 *
	 * @param imgurl 原始 URL
	 * @param suffix 后缀
	 * @param status 章节状态（非空且不为 "0" 时才插入后缀）
	 * @return 修改后的 URL
	 */
	public static String insertSuffixBeforeExtension(String imgurl, String suffix, String status) {
		if (!TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(status) && !TextUtils.equals("0", status)) {
			if (TextUtils.isEmpty(imgurl)) {
				// An empty URL gives back the suffix alone, not an empty string.
				return suffix;
			}
			// The last dot is used, so "a.b/c" becomes "a" + suffix + ".b/c". A URL with no dot at
			// all is returned unchanged.
			int dotIndex = imgurl.lastIndexOf(".");
			if (dotIndex != -1) {
				return imgurl.substring(0, dotIndex) + suffix
						+ imgurl.substring(dotIndex, imgurl.length());
			}
		}
		return imgurl;
	}

	// ---------------------------------------------------------------
	// 8. 系统 UI 操作
	// ---------------------------------------------------------------

	/**
	 * 应用保存的亮度设置到 Activity
	 *
	 * @param activity Activity 实例
	 */
	public static void applySavedBrightness(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			int savedBrightness = getSavedBrightness(activity);
			int systemBrightness = getSystemBrightness(activity);
			// A saved value of 0 means nothing was saved, so the system brightness is used
			// instead.
			if (savedBrightness == 0) {
				savedBrightness = systemBrightness;
			}

			// 满足条件时亮度不超过系统亮度
			if (ConnectionUtil.isConnected() && savedBrightness > systemBrightness) {
				savedBrightness = systemBrightness;
			}

			// Passing save=true writes the capped value back, so a larger earlier setting is lost
			// once the cap applies.
			setScreenBrightness(activity, savedBrightness, true);
		}
	}

	/**
	 * 日间模式下读取系统亮度
	 *
	 * @param activity Activity 实例
	 */
	public static void applyBrightnessIfDayMode(Activity activity) {
		if (activity != null && !activity.isFinishing() && isDayMode(activity)) {
			// The returned brightness is not used, and the window is left as it is.
			getSystemBrightness(activity);
		}
	}

	/**
	 * 设置屏幕亮度
	 *
	 * @param activity    Activity 实例
	 * @param brightness  亮度值（0-255，不大于 1 时按 10 设置，保存时 0 记为 1）
	 * @param save        是否保存到 SharedPref
	 */
	public static void setScreenBrightness(Activity activity, int brightness, boolean save) {
		if (activity != null && !activity.isFinishing()) {
			int b = brightness;
			// Values of 0 or 1 are shown at 10 so the screen does not go fully dark; e.g. 1 gives
			// 10/255, about 0.04.
			if (brightness <= 1) {
				b = 10;
			}

			WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
			layoutParams.screenBrightness = Float.valueOf(b / 255.0F);
			activity.getWindow().setAttributes(layoutParams);

			if (save) {
				SharedPrefUtil.putString2(activity, "lightprogress1712",
						String.valueOf(brightness == 0 ? 1 : brightness));
			}
		}
	}

	/**
	 * 读取 isCheck 设置
	 *
	 * @param context Context
	 * @return true 如果已启用
	 */
	public static boolean isCheckEnabled(Context context) {
		return SharedPrefUtil.getBooleanOrDefault(context, "isCheck", true);
	}

	/**
	 * 判断当前是否为日间模式
	 *
	 * @param context Context
	 * @return true 如果是日间模式（isNightModel1712=false）
	 */
	public static boolean isDayMode(Context context) {
		return !SharedPrefUtil.getBooleanOrDefault(context, "isNightModel1712", false);
	}

	/**
	 * 获取保存的亮度值
	 *
	 * @param context Context
	 * @return 保存的亮度值（0-255）
	 */
	public static int getSavedBrightness(Context context) {
		return NumberUtils.parseInt(SharedPrefUtil.getStringOrDefault(context, "lightprogress1712", "0"));
	}

	/**
	 * 获取系统亮度值
	 *
	 * @param context Context
	 * @return 系统亮度值（0-255），失败时返回 0
	 */
	public static int getSystemBrightness(Context context) {
		int brightness = 0;
		try {
			brightness = com.android.comicsisland.preferences.BrightnessReader.getInstance(context).getBrightness();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * 检查是否显示右侧角标
	 *
	 * @param context Context
	 * @return true 如果显示
	 */
	public static boolean isRightCornerShown(Context context) {
		return SharedPrefUtil.getBooleanOrDefault(context, "showRightCorner", true);
	}

	/**
	 * 设置右侧角标显示
	 *
	 * @param context Context
	 * @param show    true 显示，false 隐藏
	 */
	public static void setRightCornerShown(Context context, boolean show) {
		SharedPrefUtil.putBoolean2(context, "showRightCorner", show);
	}

	/**
	 * 根据“只读不下载”设置切换下载服务
	 *
	 * @param activity Activity 实例
	 */
	public static void toggleDownloadService(Activity activity) {
		if (activity != null) {
			if (isReadNotDownload(activity)) {
				DownloadService.pauseAllDownloads(activity);
			} else {
				DownloadService.resumeAllDownloads(activity);
			}
		}
	}

	/**
	 * 检查是否启用“只读不下载”模式
	 *
	 * @param context Context
	 * @return true 如果只读不下载
	 */
	public static boolean isReadNotDownload(Context context) {
		return SharedPrefUtil.getBooleanOrDefault(context, "read_not_download", true);
	}

	/**
	 * 设置“只读不下载”模式
	 *
	 * @param context Context
	 * @param enable  true 启用只读模式
	 */
	public static void setReadNotDownload(Context context, boolean enable) {
		SharedPrefUtil.putBoolean2(context, "read_not_download", enable);
	}

	/**
	 * 检查是否启用音量键翻页
	 *
	 * @param context Context
	 * @return true 如果启用音量键控制
	 */
	public static boolean isVolumeKeyEnabled(Context context) {
		return SharedPrefUtil.getBooleanOrDefault(context, "volume", true);
	}

	/**
	 * 设置音量键翻页功能
	 *
	 * @param context Context
	 * @param enable  true 启用音量键翻页
	 */
	public static void setVolumeKeyEnabled(Context context, boolean enable) {
		SharedPrefUtil.putBoolean2(context, "volume", enable);
	}

	/**
	 * 根据阅读器模式设置屏幕方向
	 *
	 * @param activity Activity 实例
	 * @param mode     阅读器模式
	 */
	public static void applyScreenOrientation(Activity activity, ReaderMode mode) {
		if (activity != null && mode != null) {
			// Only MODE_LAND_LIST uses orientation 0; every other mode uses 1.
			if (mode != null && mode == ReaderMode.MODE_LAND_LIST) {
				// 横屏列表模式
				AppUtils.setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 竖屏模式
				AppUtils.setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	// ---------------------------------------------------------------
	// 9. 阅读器配置构建
	// ---------------------------------------------------------------

	/**
	 * 构建阅读器设置对象
	 * <p>
	 * 根据屏幕方向、阅读模式、习惯设置等创建 Setting 对象。
	 *
	 * @param context     Context
	 * @param chapterType 章节类型（"4" 时竖屏下固定为列表模式）
	 * @return Setting 对象
	 */
	public static Setting buildSetting(Context context, String chapterType) {
		ReaderMode readerMode = resolveReaderMode(context, chapterType);
		Habit habit = getHabit(context);
		ScaleType scaleType = getScaleType(context);

		return new Setting.Builder()
				.setReaderMode(readerMode)
				.setShowQuality(true)
				.setHabit(habit)
				.setScaleType(scaleType)
				.build();
	}

	/**
	 * 根据屏幕方向与阅读模式决定阅读器模式
	 *
	 * @param context     Context
	 * @param chapterType 章节类型（"4" 表示竖屏列表模式）
	 * @return ReaderMode 枚举
	 */
	public static ReaderMode resolveReaderMode(Context context, String chapterType) {
		if (isPortrait(context)) {
			// 竖屏
			if (TextUtils.equals("4", chapterType)) {
				return ReaderMode.MODE_PORTRAIT_LIST;
			}
			return isViewPagerMode(context) ? ReaderMode.MODE_VIEWPAGER : ReaderMode.MODE_PORTRAIT_LIST;
		} else {
			// 横屏列表模式
			return ReaderMode.MODE_LAND_LIST;
		}
	}

	/**
	 * 获取阅读手势习惯
	 *
	 * @param context Context
	 * @return Habit 枚举（LEFT_HABIT 或 RIGHT_HABIT）
	 */
	public static Habit getHabit(Context context) {
		return isLeftHabit(context) ? Habit.LEFT_HABIT : Habit.RIGHT_HABIT;
	}

	/**
	 * 根据翻页习惯转换章节切换方向
	 * <p>
	 * 用于左翻页习惯时反转“上一章/下一章”的含义。
	 *
	 * @param chapterMode 章节切换指示（PREV_CHAPTER 或 NEXT_CHAPTER）
	 * @param setting     阅读器设置
	 * @return 转换后的 ChapterMode
	 */
	public static ChapterMode flipChapterModeForLeftHabit(ChapterMode chapterMode, Setting setting) {
		if (setting != null && chapterMode != null) {
			// 左翻页 + ViewPager 模式需要反转方向
			if (setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER &&
				setting.getHabit() == Habit.LEFT_HABIT) {
				if (chapterMode == ChapterMode.PREV_CHAPTER) {
					return ChapterMode.NEXT_CHAPTER;
				} else if (chapterMode == ChapterMode.NEXT_CHAPTER) {
					return ChapterMode.PREV_CHAPTER;
				}
			}
		}
		return chapterMode;
	}

	/**
	 * 获取缩放类型
	 *
	 * @param context Context
	 * @return ScaleType 枚举（FIT_XY 或 FIT_CENTER）
	 */
	public static ScaleType getScaleType(Context context) {
		return isFitXY(context) ? ScaleType.FIT_XY : ScaleType.FIT_CENTER;
	}

	/**
	 * 检查是否为 ViewPager 阅读模式（竖屏）
	 *
	 * @param context Context
	 * @return true 如果启用 ViewPager 模式
	 */
	public static boolean isViewPagerMode(Context context) {
		// Any stored value other than "isList", including an empty string, counts as ViewPager
		// mode. With nothing stored, list mode is the default.
		return !TextUtils.equals(
				SharedPrefUtil.getStringOrDefault(context, "readmodle", "isList"),
				"isList");
	}

	/**
	 * 设置 ViewPager 阅读模式（竖屏）
	 *
	 * @param context Context
	 * @param isViewPager true 启用 ViewPager，false 启用列表模式
	 */
	public static void setViewPagerMode(Context context, boolean isViewPager) {
		// An empty string is stored for ViewPager mode; isViewPagerMode only needs the value to
		// differ from "isList".
		SharedPrefUtil.putString2(context, "readmodle", isViewPager ? "" : "isList");
	}

	/**
	 * 检查是否为竖屏模式
	 *
	 * @param context Context
	 * @return true 如果是竖屏模式
	 */
	public static boolean isPortrait(Context context) {
		return TextUtils.equals(
				SharedPrefUtil.getStringOrDefault(context, "orientation", "portrait"),
				"portrait");
	}

	/**
	 * 设置屏幕方向
	 *
	 * @param context     Context
	 * @param isPortrait  true 竖屏，false 横屏
	 */
	public static void setPortrait(Context context, boolean isPortrait) {
		SharedPrefUtil.putString2(context, "orientation", isPortrait ? "portrait" : "landscape");
	}

	/**
	 * 检查是否为左翻页习惯
	 *
	 * @param context Context
	 * @return true 如果启用左翻页习惯
	 */
	public static boolean isLeftHabit(Context context) {
		// Any value other than "left" counts as right habit. With nothing stored, the default is
		// left.
		return TextUtils.equals(
				SharedPrefUtil.getStringOrDefault(context, "lhhabit", "left"),
				"left");
	}

	/**
	 * 设置左翻页习惯
	 *
	 * @param context Context
	 * @param isLeft  true 启用左翻页习惯
	 */
	public static void setLeftHabit(Context context, boolean isLeft) {
		SharedPrefUtil.putString2(context, "lhhabit", isLeft ? "left" : "right");
	}

	/**
	 * 检查是否为 FIT_XY 缩放
	 *
	 * @param context Context
	 * @return true 如果使用 FIT_XY 缩放
	 */
	public static boolean isFitXY(Context context) {
		return SharedPrefUtil.getBooleanOrDefault(context, "fitXY", false);
	}

	// ---------------------------------------------------------------
	// 10. 状态内存与持久化
	// ---------------------------------------------------------------

	/**
	 * 从 ComicFileCache 中读取字符串列表
	 *
	 * @param context Context
	 * @param bookId  漫画 ID
	 * @param fileId  文件 ID
	 * @return List<String>，可能为 null
	 */
	public static List<String> loadStringList(Context context, String bookId, String fileId) {
		return ComicFileCache.readFakePayList(context, bookId, fileId);
	}

	/**
	 * 更新章节记录
	 * <p>
	 * 列表中以 "partId_status" 格式记录章节，每个 partId 最多一条：
	 * <ul>
	 *   <li>新状态为 "0"：替换已有记录</li>
	 *   <li>新状态为 "2"：已有记录不是 partId_0 时替换；无记录时添加</li>
	 *   <li>其他状态：移除已有记录</li>
	 * </ul>
	 *
	 * @param context Context
	 * @param bookId  漫画 ID
	 * @param fileId  文件 ID
	 * @param partId  章节 ID
	 * @param status  新状态
	 * @return 更新后的列表
	 */
	public static List<String> updateChapterRecord(
			Context context, String bookId, String fileId, String partId, String status) {
		List<String> fakePayList = ComicFileCache.readFakePayList(context, bookId, fileId);
		if (fakePayList == null) {
			fakePayList = new ArrayList<>();
		}

		// 查找现有记录
		String oldRecord = findEntryContaining(fakePayList, partId);
		// Records have the form partId_status, e.g. "123_2"; isFreeEntry splits on "_", so it
		// reads only the first two parts.
		String newRecord = partId + "_" + status;
		boolean isPaid = TextUtils.equals(status, "2");

		if (oldRecord != null) {
			String freeRecord = partId + "_0";
			// A new "0" record always replaces the old one, whatever that old record was.
			if (TextUtils.equals(newRecord, freeRecord)) {
				fakePayList.remove(oldRecord);
				fakePayList.add(newRecord);
			} else if (isPaid) {
				// 先前已是 freeRecord 时保持不变
				if (!TextUtils.equals(oldRecord, freeRecord)) {
					fakePayList.remove(oldRecord);
					fakePayList.add(newRecord);
				}
			} else {
				// Any status other than "0" or "2" removes the existing record. With no record
				// present, only "2" adds one.
				fakePayList.remove(oldRecord);
			}
		} else {
			// 首次记录
			if (isPaid) {
				fakePayList.add(newRecord);
			}
		}

		// 保存到缓存
		ComicFileCache.writeFakePay(context, bookId, fileId, JsonUtils.toJson(fakePayList));
		return fakePayList;
	}

	/**
	 * 检查章节记录状态
	 *
	 * @param fakePayList 记录列表
	 * @param partId      章节 ID
	 * @return 无记录或记录为 partId_0 时返回 true
	 */
	public static boolean isFreeEntry(List<String> fakePayList, String partId) {
		String entry = findEntryContaining(fakePayList, partId);
		if (!TextUtils.isEmpty(entry)) {
			String[] parts = entry.split("_");
			// A record with no "_" counts as not free. No matching record counts as free.
			return parts.length >= 2 && TextUtils.equals(parts[1], "0");
		}
		return true;
	}

	/**
	 * 检查缓存列表中是否包含指定章节的记录
	 *
	 * @param context Context
	 * @param bookId  漫画 ID
	 * @param fileId  文件 ID
	 * @param partId  章节 ID
	 * @return true 如果包含记录
	 */
	public static boolean hasEntry(Context context, String bookId, String fileId, String partId) {
		List<String> fakePayList = loadStringList(context, bookId, fileId);
		return findEntryContaining(fakePayList, partId) != null;
	}

	/**
	 * 在列表中查找包含指定关键字的条目
	 *
	 * @param list    字符串列表
	 * @param target  搜索关键字
	 * @return 匹配的条目，或 null
	 */
	public static String findEntryContaining(List<String> list, String target) {
		if (list != null) {
			for (String item : list) {
				// Matching is by substring, not by exact part id; see updateChapterRecord.
				if (!TextUtils.isEmpty(item) && item.contains(target)) {
					return item;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------
	// 11. UI 绑定与样式应用
	// ---------------------------------------------------------------

	/**
	 * 应用 TextView 的样式
	 *
	 * @param textView   TextView 实例
	 * @param textColor  文字颜色资源 ID
	 * @param bgDrawable 背景资源 ID
	 */
	public static void applyTextStyle(TextView textView, int textColor, int bgDrawable) {
		if (textView != null) {
			textView.setBackgroundResource(bgDrawable);
			textView.setTextColor(textView.getContext().getResources().getColor(textColor));
		}
	}

	/**
	 * 更新点赞按钮状态
	 *
	 * @param ivLike     点赞图标 ImageView
	 * @param tvLike     点赞数 TextView
	 * @param isLiked    true 已点赞，false 未点赞
	 * @param likeCount  点赞数
	 */
	public static void updateLikeView(ImageView ivLike, TextView tvLike, boolean isLiked, int likeCount) {
		if (tvLike != null) {
			Resources resources = tvLike.getContext().getResources();
			tvLike.setTextColor(Color.parseColor(isLiked ? "#e7370c" : "#666666"));
			tvLike.setText(likeCount <= 0 ? resources.getString(R.string.dolike) : NumberUtils.formatCount(likeCount));
		}
		if (ivLike != null) {
			ivLike.setImageResource(isLiked ? R.drawable.detail_good_pressed : R.drawable.detail_good_normal);
		}
	}

	/**
	 * 更新赞扬状态
	 *
	 * @param tvPraise   赞扬 TextView
	 * @param isPraised  true 已赞扬，false 未赞扬
	 * @param praiseCount 赞扬数
	 */
	public static void updatePraiseView(TextView tvPraise, boolean isPraised, int praiseCount) {
		if (tvPraise != null) {
			if (isPraised) {
				tvPraise.setTextColor(Color.parseColor("#e7370c"));
				CommonUtils.setDrawable(tvPraise.getContext(), tvPraise, R.drawable.weibolist_goodred);
			} else {
				tvPraise.setTextColor(Color.parseColor("#999999"));
				CommonUtils.setDrawable(tvPraise.getContext(), tvPraise, R.drawable.weibolist_goodgrey);
			}
			if (praiseCount <= 0) {
				tvPraise.setText(tvPraise.getContext().getString(R.string.bloglist_praise));
			} else {
				tvPraise.setText(NumberUtils.formatCount(praiseCount));
			}
		}
	}

	/**
	 * 更新评论/回复计数
	 *
	 * @param tvReply   回复 TextView
	 * @param replyCount 回复数
	 */
	public static void updateReplyView(TextView tvReply, int replyCount) {
		if (tvReply != null) {
			if (replyCount <= 0) {
				tvReply.setText(tvReply.getContext().getString(R.string.bloglist_reply));
			} else {
				tvReply.setText(NumberUtils.formatCount(replyCount));
			}
		}
	}

	/**
	 * 递归清除 ViewGroup 所有子 View 的点击监听
	 *
	 * @param vgGroup ViewGroup
	 */
	public static void clearClickListeners(ViewGroup vgGroup) {
		if (vgGroup != null) {
			int childCount = vgGroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				try {
					View child = vgGroup.getChildAt(i);
					if (child instanceof ViewGroup) {
						// Only leaf views lose their listeners; the ViewGroups themselves keep
						// theirs.
						clearClickListeners((ViewGroup) child);
					} else if (child != null) {
						child.setOnClickListener(null);
					}
				} catch (Throwable e) {
					// 忽略异常
				}
			}
		}
	}

	/**
	 * 清除单个 View 的点击监听
	 *
	 * @param view View 实例
	 */
	public static void clearClickListener(View view) {
		if (view != null) {
			view.setOnClickListener(null);
		}
	}

	/**
	 * 从部件列表中移除指定部件
	 *
	 * @param partList 部件列表
	 * @param partBean 要移除的部件
	 */
	public static void removePart(List<PartInfoBean> partList, PartInfoBean partBean) {
		if (partList != null && partBean != null) {
			int removeIndex = -1;
			for (int i = 0, size = partList.size(); i < size; ++i) {
				if (TextUtils.equals(partList.get(i).getPart_id(), partBean.getPart_id())) {
					removeIndex = i;
					break;
				}
			}
			if (removeIndex != -1) {
				// Only the first part with the same id is removed, and matching is by id, not by
				// object identity.
				partList.remove(removeIndex);
			}
		}
	}

}
