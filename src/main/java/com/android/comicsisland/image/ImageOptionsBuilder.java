/*
 * Produces Universal Image Loader display options: each method sets the same placeholder, cache,
 * scale and bitmap settings on one shared builder, builds a DisplayImageOptions and keeps it as
 * the latest result. Every call resets each setting it touches, so the methods can run in any
 * order and the result depends only on the arguments.
 */
package com.android.comicsisland.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptionsBuilder {
	/**
	 * One builder is reused across calls, and each method overwrites the icons, cache flags, scale
	 * type and bitmap config before calling build.
	 */
	private DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	/**
	 * Holds the options from the most recent build call and is replaced each time.
	 */
	private DisplayImageOptions options;

	/**
	 * cacheOnDisk:true; cacheInMemory:false; scaleType:EXACTLY
	 */
	public DisplayImageOptions buildDiskCacheOptions(int icon) {
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, and drops alpha to save memory.
		options = builder.showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).cacheInMemory(false).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * cacheOnDisk:true; cacheInMemory:true; scaleType:EXACTLY_STRETCHED
	 */
	public DisplayImageOptions buildMemoryCacheOptions(int icon) {
		options = builder.showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Only cacheProcessedImage is used; cacheOriginalImage is ignored.
	 */
	public DisplayImageOptions buildOptionsWithDiskFlag(int icon, boolean cacheOriginalImage, boolean cacheProcessedImage) {
		options = builder.showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).cacheInMemory(false).cacheOnDisc(cacheProcessedImage).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	public DisplayImageOptions buildOptionsWithConfig(int icon, boolean cacheProcessedImage, Bitmap.Config bitmapConfig) {
		// Same as the disk-flag variant, but the caller picks the bitmap config, such as ARGB_8888
		// when transparency matters.
		options = builder.showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).cacheInMemory(false).cacheOnDisc(cacheProcessedImage).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(bitmapConfig).build();
		return options;
	}

	public DisplayImageOptions buildOptionsWithScaleType(int icon, boolean cacheProcessedImage, ImageScaleType scaleType, Bitmap.Config bitmapConfig) {
		options = builder.showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).cacheInMemory(false).cacheOnDisc(cacheProcessedImage).imageScaleType(scaleType).bitmapConfig(bitmapConfig).build();
		return options;
	}

	public DisplayImageOptions buildOptionsWithEmptyUriIcon(int loadingIcon, int uriEmptyIcon, boolean cacheProcessedImage, ImageScaleType scaleType, Bitmap.Config bitmapConfig) {
		// The loading icon also serves as the failure image, and uriEmptyIcon is shown only for an
		// empty URI.
		options = builder.showImageOnLoading(loadingIcon).showImageForEmptyUri(uriEmptyIcon).showImageOnFail(loadingIcon).cacheInMemory(false).cacheOnDisc(cacheProcessedImage).imageScaleType(scaleType).bitmapConfig(bitmapConfig).build();
		return options;
	}
}
