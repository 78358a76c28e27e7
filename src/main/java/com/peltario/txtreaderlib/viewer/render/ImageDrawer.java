/*
 * Decodes the image of a picture page into a bitmap and paints the part of it that falls inside
 * the area being redrawn. loadImage first frees any earlier bitmap through recycle2, then decodes
 * and sizes the page layout to the new image. draw2 asks that layout which source rectangle
 * matches the target area and scales it onto the canvas. One bitmap field is shared by these
 * methods, so the drawer holds one image at a time, and draw2 paints nothing until loadImage has
 * succeeded.
 */
package com.peltario.txtreaderlib.viewer.render;

import java.lang.reflect.Field;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.peltario.txtreaderlib.reader.parser.zip.ImageSource;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.ViewCanvasHolder;
import com.peltario.txtreaderlib.viewer.cache.PagedReader;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout;
import com.peltario.txtreaderlib.viewer.layout.ViewState;

/**
 * 图片绘制器
 */
public class ImageDrawer implements ImageRenderer {

	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	private Paint paint = new Paint();

	/**
	 * One options object is reused for every decode, and each call overwrites its fields before
	 * decoding.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public ImageDrawer() {
		super();
		paint.setFilterBitmap(true);
	}

	/**
	 * Returns null on any Exception or Error, such as running out of memory. After an Error it
	 * requests garbage collection before the caller's next try with a larger sample size.
	 */
	private final Bitmap decodeBitmap(ImageSource source, int sampleSize) {
		Bitmap bitmap = null;

		try {
			decodeOptions.inSampleSize = sampleSize; // 采样倍率
			decodeOptions.inInputShareable = true;
			decodeOptions.inPurgeable = true;
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

			// inNativeAlloc is set by reflection. If the field is absent, the stack trace is
			// printed and decoding continues without it.
			try {
				Class<?> optionsClass = BitmapFactory.Options.class;
				Field field = optionsClass.getField("inNativeAlloc");
				field.setBoolean(decodeOptions, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (source.isInMemory()) {
				byte[] buffer = source.getBytes();
				return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, decodeOptions);
			}

			return BitmapFactory.decodeFile(source.getPath(), decodeOptions);
		} catch (Exception e) {
		} catch (Error e) {
			System.gc();
		}

		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();

		return null;
	}

	@Override
	public boolean loadImage(PagedReader reader) {
		if (!(reader instanceof PicView) || !reader.isReady())
			return false;

		recycle2(reader);

		PicView picView = (PicView) reader;
		ImageSource source = picView.getPageTheme().getImageSource();
		// Each retry halves both dimensions again: a 2000x1500 image decodes to 1000x750 at size 2
		// and to 500x375 at size 4.
		Bitmap bitmap = decodeBitmap(source, 1);

		if (bitmap == null) {
			bitmap = decodeBitmap(source, 2);

			if (bitmap == null)
				bitmap = decodeBitmap(source, 4);
		}

		if (bitmap == null)
			return false;

		this.bitmap = bitmap;

		PageLayout layout = picView.getLayout();
		ViewState rootStyle = picView.getHost().settings;
		// The layout uses the decoded size, so resolveBounds later works in decoded pixels, not
		// the file's own size.
		layout.layoutWithMode(rootStyle.getContentRect(false), bitmap.getWidth(), bitmap.getHeight(), layout.mode, layout.align);

		return true;
	}

	@Override
	public boolean recycle2(PagedReader reader) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		return true;
	}

	private Bitmap bitmap;
	private IntRect imageBounds = new IntRect();

	@Override
	public void draw2(Renderable view, ReaderView order, IntRect visual, IntRect invalid) {
		PicView picView = (PicView) order;

		// An invalid rectangle, when given, replaces the visible one so only the damaged area is
		// repainted.
		visual = invalid == null ? visual : invalid;
		ViewCanvasHolder c2d = (ViewCanvasHolder) view;

		if (bitmap != null) {
			PageLayout layout = picView.getLayout();
			// resolveBounds fills imageBounds with the bitmap region for the target; false means
			// no part of the image falls there.
			boolean visible = layout.resolveBounds(visual, imageBounds);

			if (visible) {
				srcRect.set(imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom);
				dstRect.set(visual.left, visual.top, visual.right, visual.bottom);
				c2d.canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}
	}

}
