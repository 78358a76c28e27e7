/*
 * Loads, scales, saves and composes bitmaps for the app. Most decode helpers make two passes: a
 * bounds-only decode fills BitmapFactory.Options.outWidth and outHeight, one of the sample-size
 * calculators turns those into inSampleSize, and a second decode reads the pixels. Save helpers
 * write JPEG or raw GIF bytes, then register the file with MediaStore and broadcast a media-scan
 * request so it shows up in the gallery. composeShareImage lays out the base image, QR codes from
 * createQrCodeBitmap and text views inside a RelativeLayout, renders them with captureView and
 * writes the result through compressBitmapToFile. Every method is static, and the only fields are
 * constants.
 */
package com.android.comicsisland.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.ShareErweimaBean;
import com.android.comicsisland.bean.ShareTextBean;
import com.comics.hotoon.oversea.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class ImageUtils {

	/**
	 * Sentinel for computeSampleRatio, meaning "no limit" for either the target side or the pixel
	 * budget.
	 */
	public static final int UNLIMITED = -1;

	/**
	 * OOM重试时的缩放因子
	 */
	public static final int OOM_RETRY_DIVISOR = 400;

	/**
	 * 默认按照640进行缩放
	 */
	private static final int DEFAULT_SCREEN_SIZE = 640;

	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
		// getByteCount is not available below API 12, so the size there is rowBytes times height;
		// for example, 100×50 ARGB_8888 gives 400 × 50 = 20000 bytes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
		return bitmap.getByteCount();
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @param key
	 */
	public static void downloadFile(String url, String key) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// key is used as the destination file path, and an existing file there is truncated.
			// Bytes are then copied one at a time from the URL stream until read returns -1.
			fos = new FileOutputStream(key);
			is = new URL(url).openStream();
			int ch = 0;
			while ((ch = is.read()) != -1) {
				fos.write(ch);
			}
		} catch (IOException e) {
			// IO errors are only printed, so the caller gets no signal and whatever was written
			// stays on disk.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 缩放
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		// A null source yields null, not an exception.
		if (null == bitmap) {
			return null;
		}
		Bitmap scaled = null;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Each axis is scaled on its own to reach exactly w×h, so the aspect ratio is not
			// kept; for example, 200×100 to 100×100 gives sx 0.5 and sy 1.0.
			matrix.postScale(((float) w) / width, ((float) h) / height);
			scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
			// On any exception or OutOfMemoryError the method returns null.
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		return scaled;
	}

	
	/**
	 * 根据宽高计算是否需要采样
	 * 
	 * @param path
	 * @param reqwidth
	 * @param reqheight
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqwidth, int reqheight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// First pass reads only the dimensions and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		float scaleX = opt.outWidth;
		float scaleY = opt.outHeight;
		// Per-axis ratios are rounded up, and the larger one wins so that both sides fit. Example:
		// 1000×600 with a request of 300×300 gives sampleX ceil(3.33)=4 and sampleY ceil(2)=2, so
		// inSampleSize is 4.
		int sampleX = (int) Math.ceil(scaleX / reqwidth);
		int sampleY = (int) Math.ceil(scaleY / reqheight);
		opt.inSampleSize = 1;
		if (sampleX > 1 || sampleY > 1) {
			if (sampleX > sampleY) {
				opt.inSampleSize = sampleX;
			} else {
				opt.inSampleSize = sampleY;
			}
		}
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/*
	 * 保存图片到指定的路径
	 */
	public static Uri saveBitmapToDir(Bitmap bitmap, String path, String name) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// path and name are joined with no separator, so path must already end with one.
		return saveBitmapToFile(bitmap, path + name);
	}

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 * @param name
	 * @return 返回图片的Uri
	 */
	public static Uri saveBitmapToFile(Bitmap bitmap, String name) {
		File file = new File(name);
		if (file.exists()) {
			// An existing file is removed first, so the new file replaces it.
			file.delete();
		}
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (out != null) {
			// The bitmap is always written as JPEG at quality 100, whatever extension name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The returned URI is built from name alone, whether or not the write succeeded.
		return Uri.parse("file://" + name);
	}

	/**
	 * 将Bitmap存储到sdcard上并提供Gallery程序立即可见
	 * 
	 * @param cxt
	 * @param bitmap
	 * @param dir
	 *            图片存放的目录
	 * @param name
	 *            图片的名称，必须包括后缀jpg或gif
	 * @return 返回图片的Uri
	 */
	public static Uri saveImageToGallery(Context cxt, Bitmap bitmap, String dir, String name, byte[] gifBytes) {
		File dirFile = new File(dir);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(dirFile, name);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Raw GIF bytes are written only when name ends in ".gif" and gifBytes is non-null.
			// Otherwise bitmap is compressed as JPEG, so it must then be non-null.
			if (name.endsWith(".gif") && gifBytes != null) {
				fos.write(gifBytes);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Registers the saved file with MediaStore. Failures here are printed and do not stop
			// the scan broadcast.
			MediaStore.Images.Media.insertImage(cxt.getContentResolver(), file.getAbsolutePath(), name, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks the media scanner to index the file so gallery apps see it. dir and name are joined
		// with "/".
		Uri uri = Uri.parse("file://" + dir + "/" + name);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		cxt.sendBroadcast(intent);
		return uri;
	}

	/**
	 * 根据uri 读取Bitmap
	 **/
	public static Bitmap decodeBitmapFromUri(Context cxt, Uri uri) {
		Bitmap bitmap = null;
		try {
			// If the URI cannot be opened, the exception is printed and null is returned;
			// undecodable data also yields null.
			bitmap = BitmapFactory.decodeStream(cxt.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 压缩图片并存储
	 * 
	 * @param cxt
	 * @param bitmap
	 * @param dir
	 * @return 图片的Uri
	 */
	public static Uri saveCompressedImage(Context cxt, Bitmap bitmap, String dir, boolean isGif) {
		File dirFile = new File(dir);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The file name comes from the current millisecond, so two calls in the same millisecond
		// target the same file.
		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(dirFile, filename);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			int compression = 100;
			// GIF sources are stored as JPEG at quality 30, everything else at 100.
			if (isGif) {
				compression = 30;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, compression, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			MediaStore.Images.Media.insertImage(cxt.getContentResolver(), file.getAbsolutePath(), filename, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse("file://" + dir + "/" + filename);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		cxt.sendBroadcast(intent);
		return uri;
	}

	/**
	 * 加载图片
	 * 
	 * @param cxt
	 * @param resId
	 * @return
	 */
	public static Bitmap decodeRawResource(Context cxt, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// Get decoded bitmap
		return BitmapFactory.decodeStream(cxt.getResources().openRawResource(resId), null, opts);
	}

	/**
	 * 不加载到内存，仅仅获得图片的宽与高
	 * 
	 * @param imgPath
	 * @return
	 */
	public static BitmapFactory.Options getBitmapBounds(String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the out* fields are filled; callers read outWidth and outHeight from the returned
		// options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		return options;
	}

	/**
	 * 按照指定options在指定路径读取图片
	 * 
	 * @param path
	 * @param options
	 * @return
	 */
	public static Bitmap decodeFileWithOptions(String path, BitmapFactory.Options options, int maxSizeWidth, int maxSizeHeight) throws FileNotFoundException {
		File file = new File(path);
		if (!file.exists()) {
			// A missing file is reported by throwing, not by returning null.
			throw new FileNotFoundException();
		}
		FileInputStream ins = new FileInputStream(file);

		if (options != null) {
			// options must already hold bounds, for example from getBitmapBounds. The target is
			// the smaller max dimension and the pixel budget is their product; for example,
			// 720×1280 gives target 720 and maxPixels 921600.
			options.inSampleSize = computeSampleSize(options, maxSizeWidth > maxSizeHeight ? maxSizeHeight : maxSizeWidth, maxSizeWidth * maxSizeHeight);

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
		}
		// With null options the file is decoded at full size with default settings.
		Bitmap bm = BitmapFactory.decodeStream(ins, null, options);
		try {
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 从Uri中获取文件路径。 当Uri为ContentUri[ content://com.*.*]形式时， 则从数据库中查询；
	 * 当Uri为file://形式或没有scheme时， 则Uri.getPath()
	 * 
	 * @param uri
	 * @return
	 */
	public static String getFilePathFromUri(Uri uri, Context contxt) {
		String path = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			// A URI with no scheme or with file: yields its path directly. content: queries the
			// DATA column of the first row. Any other scheme returns null.
			if (scheme == null) {
				path = uri.getPath();
			} else if ("file".equals(scheme)) {
				path = uri.getPath();
			} else if ("content".equals(scheme)) {
				String[] proj = { MediaStore.Images.ImageColumns.DATA };
				Cursor cursor = contxt.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (idx > -1) {
							path = cursor.getString(idx);
						}
					}
					// The cursor is closed whether or not a row or column was found.
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * 从Uri中读取图片
	 * 
	 * @param uri
	 * @return
	 */
	public static Bitmap loadScaledFromUri(Uri uri, Activity ac, boolean isGif) {
		String path = getFilePathFromUri(uri, ac.getApplicationContext());
		// Returns null when no file path can be resolved from the URI.
		if (path == null) {
			return null;
		}
		return loadScaledBitmap(path, ac, isGif);
	}

	/**
	 * 读取图片，自动缩放
	 * 
	 * @param path
	 * @param ac
	 * @return
	 */
	public static Bitmap loadScaledBitmap(String path, Activity ac, boolean isGif) {
		Bitmap bm = null;
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		int sampleSize = 1;

		// File size in KB, found by shifting right by 10; the OOM retry below uses it.
		int sizeInKB = (int) (file.length() >> 10);

		// Only GIF sources get a computed sample size here; other images are first tried at full
		// resolution.
		if (isGif) {
			// 获得可缩小因子并载入图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics dm = new DisplayMetrics();
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Each desired side is the screen side, but never less than DEFAULT_SCREEN_SIZE (640).
			sampleSize = computePowerOfTwoSampleSize(options, dm.widthPixels > DEFAULT_SCREEN_SIZE ? dm.widthPixels :DEFAULT_SCREEN_SIZE, dm.heightPixels > DEFAULT_SCREEN_SIZE ? dm.heightPixels : DEFAULT_SCREEN_SIZE );
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError ex) {
			Log.d("IMGProcess", "!!!!!!OOM when using inSampleSize:" + sampleSize);
			// 重试：按文件大小估算缩放因子
			int tmpProp = sizeInKB / OOM_RETRY_DIVISOR;
			if (tmpProp % 2 > 0) {
				tmpProp++;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = tmpProp;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = false;
			Log.d("IMGProcess", "scale again inSampleSize:" + sampleSize);

			try {
				bm = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError ex1) {
				bm = null;
				Log.d("IMGProcess", "!!!OOM again");
			}
		}
		return bm;
	}

	/**
	 * 根据分辨率生成一个Sample
	 * 
	 * @param ac
	 * @param path
	 * @return
	 */
	private static int computeScreenSampleSize(Activity ac, String path) {
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;

		int inSampleSize = 1;

		// 先不设置内存大小，只设置分辨率
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(path, opt);
		int w = bm.getWidth();
		int h = bm.getHeight();
		float widthRatio = sw / w;
		return inSampleSize;
	}

	/**
	 * 创建一个Rect实例
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private static Rect createRect(int width, int height) {
		return new Rect(0, 0, width, height);
	}

	/**
	 * 根据options和目标大小，返回一个合适的inSampleSize
	 * 
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int target, int maxPixels) {
		// Ratios up to 8 are rounded up to a power of two (3→4, 5→8), and larger ones up to a
		// multiple of 8 (9→16, 17→24). Example: a 2000×3000 image with target 720 and maxPixels
		// 921600 gets a ratio of 3 from computeSampleRatio, which becomes 4 here.
		int sampleSize = computeSampleRatio(options, target, maxPixels);

		if (sampleSize <= 8) {
			int roundedSize = 1;

			while (roundedSize < sampleSize) {
				roundedSize <<= 1;
			}

			return roundedSize;
		} else {
			return (sampleSize + 7) / 8 * 8;
		}
	}

	/**
	 * initialSize is the smallest ratio that meets the pixel budget, ceil(sqrt(w*h/maxPixels)).
	 * sampleSize is the smaller per-axis ratio against target, floored. The larger of the two is
	 * returned, except that 1 is returned when both limits are UNLIMITED. Example: 2000×3000 with
	 * budget 921600 gives initialSize ceil(2.55)=3 and sampleSize min(2,4)=2, so the result is 3.
	 */
	private static int computeSampleRatio(BitmapFactory.Options options, int target, int maxPixels) {
		int initialSize;

		double width = options.outWidth;
		double height = options.outHeight;

		if (maxPixels == UNLIMITED) {
			initialSize = 1;
		} else {
			initialSize = (int) Math.ceil(Math.sqrt(width * height / maxPixels));
		}

		int sampleSize;

		if (target == UNLIMITED) {
			sampleSize = 128;
		} else {
			// Flooring returns 0 when the image is smaller than target. The initialSize check
			// below then lifts the result to at least 1 whenever maxPixels is set or UNLIMITED.
			sampleSize = (int) Math.min(Math.floor(width / target), Math.floor(height / target));
		}

		if (sampleSize < initialSize) {
			return initialSize;
		}

		if (maxPixels == UNLIMITED && target == UNLIMITED) {
			return 1;
		} else if (target == UNLIMITED) {
			return initialSize;
		} else {
			return sampleSize;
		}
	}

	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param opts
	 *            Options holding the actual width and height of the bitmap
	 * @param desiredWidth
	 *            Desired width of the bitmap
	 * @param desiredHeight
	 *            Desired height of the bitmap
	 */
	public static int computePowerOfTwoSampleSize(BitmapFactory.Options opts, int desiredWidth, int desiredHeight) {
		// Raw height and width of image
		int actualHeight = opts.outHeight;
		int actualWidth = opts.outWidth;

		int inSampleSize = 1;
		if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
			// Doubles only while both scaled sides still exceed their desired sizes, so it stops
			// as soon as either side fits. Example: 4000×3000 with desired 1080×1920 gives 1→2,
			// then 3000/2=1500 is not above 1920, so the result is 2.
			while ((actualHeight / inSampleSize) > desiredHeight && (actualWidth / inSampleSize) > desiredWidth) {
				inSampleSize <<= 1;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeResourceScaled(Resources res, int id, int desiredWidth, int desiredHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opt);
		// Bounds pass first, then a decode with the power-of-two sample size.
		opt.inSampleSize = computePowerOfTwoSampleSize(opt, desiredWidth, desiredHeight);
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(res, id, opt);
		return bm;
	}

	public static Bitmap decodeFileScaled(String fileName, int desiredWidth, int desiredHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		// Same two-pass decode as decodeResourceScaled, but from a file path.
		opt.inSampleSize = computePowerOfTwoSampleSize(opt, desiredWidth, desiredHeight);
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(fileName, opt);
		return bm;
	}

	/**
	 * 获取区域图片
	 **/
	public static Bitmap fetchRegionBitmap(String imgUrl, int blockSize) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			HttpGet get = new HttpGet(imgUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			// BufferedHttpEntity holds the body in memory, so the stream can be rewound after the
			// bounds pass.
			HttpEntity http = response.getEntity();
			is = new BufferedHttpEntity(http).getContent();
		} catch (Exception e) {
			e.printStackTrace();
			// Any request failure returns null.
			return bitmap;
		}

		try {
			// 获取图片基本信息
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// The bounds pass consumes the stream; the reset below rewinds it for the region
			// decoder.
			BitmapFactory.decodeStream(is, null, opt);
			int requiredWith = opt.outWidth;
			opt.inDither = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inJustDecodeBounds = false;
			if (is.markSupported()) {
				is.reset();
			}
			// 切割图片
			bitmap = BitmapRegionDecoder.newInstance(is, false).decodeRegion(new Rect(0, 0, requiredWith / 2, requiredWith / 2), opt);

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}


	public static void composeShareImage(Context context, View contentView,
			Bitmap bitmap, List<ShareTextBean> textBeans, List<ShareErweimaBean> twoDimensionBeans, String out) throws Throwable {
	    // Does nothing unless context, contentView and bitmap are all non-null. Both lists must be
	    // non-null, because size() is called on them.
	    if(context != null && contentView != null && bitmap != null) {
	    	int height = bitmap.getHeight();
		    int width = bitmap.getWidth();
	        // contentView must contain a RelativeLayout with id image_contanier; every layer is
	        // added to it.
	        RelativeLayout imageContainer = (RelativeLayout) contentView.findViewById(R.id.image_contanier);
	        
	        ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			// The base image view is sized exactly to the bitmap, and that size is also the
			// capture size below.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			imageContainer.addView(imageView, params);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			imageView.setLayoutParams(lp);
	        
	        if (twoDimensionBeans.size() > 0) {
				for (ShareErweimaBean twoDimensionBean : twoDimensionBeans) {
					// Each QR code is generated at the bean's width, placed by left and top
					// margins from the container's top-left corner, and its view sized to the
					// bean's width×height.
					Bitmap bm = createQrCodeBitmap(twoDimensionBean.getErweimaUrl(),twoDimensionBean.getWidth());
					ImageView iv = new ImageView(context);
					RelativeLayout.LayoutParams twoDimentionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					twoDimentionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					twoDimentionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					twoDimentionParams.leftMargin = twoDimensionBean.getX();
					twoDimentionParams.topMargin = twoDimensionBean.getY();
					imageContainer.addView(iv, twoDimentionParams);
					iv.setImageBitmap(bm);
					ViewGroup.LayoutParams ivlp = iv.getLayoutParams();
					ivlp.width = twoDimensionBean.getWidth();
					ivlp.height = twoDimensionBean.getHeight();
					iv.setLayoutParams(ivlp);
				}
			}
	        
	        if (textBeans.size() > 0) {
				for (ShareTextBean shareTextBean : textBeans) {
					TextView tv = new TextView(context);
					RelativeLayout.LayoutParams twoDimentionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					twoDimentionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					twoDimentionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					twoDimentionParams.leftMargin = shareTextBean.getX();
					twoDimentionParams.topMargin = shareTextBean.getY();
					imageContainer.addView(tv, twoDimentionParams);
					// The text size is the converted bean size doubled. Color.parseColor throws
					// IllegalArgumentException for an unparseable color string.
					tv.setTextSize(DensityUtils.convertSize(context, shareTextBean.getSize()) * 2);
					tv.setTextColor(Color.parseColor(shareTextBean.getColor()));
					tv.setGravity(Gravity.CENTER);
					tv.setLineSpacing(1 * shareTextBean.getLineSpacing(),1);
					ViewGroup.LayoutParams lp2 = tv.getLayoutParams();
					lp2.width = shareTextBean.getWidth();
					tv.setLayoutParams(lp2);
					// Each '%' in the content becomes a line break. The width is fixed from the
					// bean and the height wraps.
					tv.setText(shareTextBean.getContent().replaceAll("%", "\n"));
					if (shareTextBean.getBold()) {
						tv.getPaint().setFakeBoldText(true);
					}
				}
			}

	        // Renders the whole content view at the base bitmap's size.
	        Bitmap captureBitmap = captureView(contentView, width, height);

	        
	        File dirFile = new File(ApiConstants.MHD_SHARE_DIR);
	        if(!dirFile.isDirectory()){
                // mkdir creates only the last directory level.
                dirFile.mkdir();                
            }
	        String[] array = out.split("/");
	        // Only the last '/'-separated segment of out is kept and ".jpg" is appended; for
	        // example, "a/b/cover" becomes "cover.jpg".
	        out = array[array.length -1];
	        File outFile = new File(dirFile, out + ".jpg");
	        
	        compressBitmapToFile(context, outFile, captureBitmap, 100);
	    }
	}

	/**
	 * 
	 * @param str
	 * @param size
	 * @return Bitmap
	 */
	public static Bitmap createQrCodeBitmap(String str, int size) throws Throwable{
		
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
	
		MultiFormatWriter writer = new MultiFormatWriter();
	
		// ZXing returns a matrix at least size×size, including its quiet zone.
		BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, size, size); 
		// Trims the quiet zone so the drawn code fills its view.
		matrix = cropMatrix(matrix);
		
		int m = matrix.getWidth();
		
		int n = matrix.getHeight();
	
		int[] array = new int[m*n];
	    
		for (int i = 0; i < n; i ++) {
		    for (int j = 0; j < m; j ++) {
		        if (matrix.get(j, i)) {
		        	// Set modules become opaque black. Unset pixels stay 0, which in ARGB_8888 is
		        	// fully transparent.
		        	array[i * m + j] = 0xff000000;
		        }
		    }
		}
		
		Bitmap bitmap = Bitmap.createBitmap(m, n, Bitmap.Config.ARGB_8888);
	    
		// Stride equals width m because array holds rows packed back to back.
		bitmap.setPixels(array, 0, m, 0, 0, m, n);
	    
		return bitmap;
	}
	
	private static BitMatrix cropMatrix(BitMatrix original) {
        // The enclosing rectangle of set modules is {left, top, width, height}. It is copied to
        // the origin with two extra rows and columns read past its right and bottom edges.
        int[] enclosingRectangle = original.getEnclosingRectangle();
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2] + 2;
        int height = enclosingRectangle[3] + 2;
        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (original.get(left + x, top + y)) {
                    newMatrix.set(x, y);
                }
            }
        }
        return newMatrix;
    }

	public static  Bitmap captureView(View view, int width, int height) {//将View中的内容转换成bitmap
        Bitmap bitmap = null;
        if (view != null) {
            // Clears focus and pressed state so they are not drawn into the capture.
            view.clearFocus();
            view.setPressed(false);

            // The view's cache settings are saved here and restored only after a cache bitmap was
            // obtained.
            boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent for the duration of this operation
            int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

            // A non-zero cache background means an existing cache was drawn over that color, so it
            // is dropped to force a rebuild on a transparent background.
            if (color != 0) {
            	view.destroyDrawingCache();
            }
            float alpha = view.getAlpha();
            view.setAlpha(1.0f);
            
            // Measures and lays out at exactly width×height, so the capture size does not depend
            // on the view's current layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            
            view.layout(0, 0, width, height);
            
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap != null) {
                // Copies the cache because destroyDrawingCache below frees it.
                bitmap = Bitmap.createBitmap(cacheBitmap);
                view.setAlpha(alpha);
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing(willNotCache);
                view.setDrawingCacheBackgroundColor(color);
            }
        }
        // Returns null when the view is null or no drawing cache could be built.
        return bitmap;
    }
	
	private static Bitmap captureViewOnScreen(Activity context, View w,int newW,int newH) { 
		
		 
		
		// 获取屏幕 

		DisplayMetrics dm = new DisplayMetrics();

		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels; 

		int height = dm.heightPixels;

		 

		// Lays out at screen width with height capped at the screen height, then re-lays out at
		// the measured size before drawing.
		w.layout(0 , 0 , width, height);

		w.measure( View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
		View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));

		w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());

		 

		int w1 = w.getWidth();

		int h1 = w.getHeight();

		 

		Bitmap bmp = Bitmap.createBitmap(w1, h1,Bitmap.Config.ARGB_8888);

		 

		Canvas canvas = new Canvas(bmp);

		// 设置白色的底 

		canvas.drawColor(Color.WHITE);

		 

		w.layout(0, 0, w1, h1);

		w.draw(canvas);
		
		if (width - newW >= 0){
			// Crops a horizontally centered newW×newH region from the top; for example, screen
			// 1080 and newW 720 start at x 180. newH must not exceed the rendered height.
			bmp = Bitmap.createBitmap(bmp,(width - newW)/2,0,newW, newH);
		}
		
		return bmp; 
	
	}  
	/**
	 * @param context
	 * @param bitmap
	 * @param out
	 * @param imgQuality
	 * @return void
	 * @throws IOException
	 */
	public static void compressBitmapToFile(Context context, File out, Bitmap bitmap, int imgQuality) throws IOException{
		// Does nothing if bitmap, out or context is null.
		if (    
		bitmap != null
		&& out != null
		&& context != null) {
			FileOutputStream fileOutputStream = new FileOutputStream(out);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole JPEG is encoded in memory first and then written in a single write.
			bitmap.compress(Bitmap.CompressFormat.JPEG, imgQuality, baos);
			fileOutputStream.write(baos.toByteArray());
			fileOutputStream.close();
		}
	}
	
}
