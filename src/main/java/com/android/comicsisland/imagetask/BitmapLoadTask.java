/*
 * Decodes a bitmap from the first string parameter off the UI thread and shows it in a weakly held
 * ImageView, with a loading background set before the work starts. decodeBitmap and displayBitmap
 * hold the work, so subclasses can change how the image is decoded or shown.
 */
package com.android.comicsisland.imagetask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.comicsisland.utils.ImageUtils;
import com.peltario.comic.bubble.R;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
	
	private int maxSize;

	/**
	 * The weak reference lets the view be collected if it goes away before decoding ends.
	 */
	private WeakReference<ImageView> imageViewRef;
	
	public BitmapLoadTask(ImageView imageView, int maxSize) {
		this.maxSize = maxSize;
		this.imageViewRef = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// 加载的时候需要一张预加载的图片
		if(imageViewRef != null){
            imageViewRef.get().setBackgroundResource(R.drawable.loading_bookrack);
		}
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return decodeBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		displayBitmap(result);
	}
	
	protected Bitmap decodeBitmap(String... params) {
		// Only params[0] is decoded, and maxSize is passed unchanged to
		// ImageUtils.fetchRegionBitmap.
		return ImageUtils.fetchRegionBitmap(params[0], maxSize);
	}
	
	protected void displayBitmap(Bitmap result) {
		super.onPostExecute(result);
		
		// A null bitmap or a collected view leaves the view as it is, still showing the loading
		// background.
		if (imageViewRef != null && result != null) {
			ImageView view = imageViewRef.get();
			if (view != null) {
				view.setImageBitmap(result);
			}
		}
	}

}
