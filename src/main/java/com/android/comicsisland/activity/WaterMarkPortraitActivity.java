/*
 * Lets the user place one watermark sticker over a picture and merge the two into a bitmap.
 * onCreate reads the picture URL from the intent and shows that picture as the background inside
 * the canvas FrameLayout. It also fills a horizontal list from markResIds through MarkAdapter.
 * Tapping a list item marks it selected and adds a SingleTouchView with that drawable to the
 * canvas; tapping the canvas, or merging, first turns editing off through hideEditHandles. Merging
 * captures the canvas with captureView, stores one capture on BaseApplication, writes another to
 * external storage, and then opens ViewPic for a result that can also close this screen.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.watermark.SingleTouchView;
import com.android.comicsisland.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WaterMarkPortraitActivity extends Activity {

	private String picUrl;
	private String picReferer;
	private Context context;
	private FrameLayout canvas;
	/**
	 * Drawable ids of the selectable watermarks, filled in onCreate; MarkAdapter and the item
	 * click both index this array by list position.
	 */
	private int[] markResIds;
	/**
	 * Labels shown under each list item, read by the same position as markResIds, so this array
	 * needs at least as many entries as markResIds.
	 */
	private String[] markNames={"","","","","","","","","",};
	/**
	 * Request code sent with the ViewPic launch; onActivityResult does not check it.
	 */
	private int requestCode=1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watermark_add);
		context = this;
		canvas = (FrameLayout) findViewById(R.id.canvas);
		loadIntentData();

		// 加载背景图
		ImageView backgroundImage = (ImageView) findViewById(R.id.image);
		if (picUrl != null) {
			// loadImageSync blocks until the loader returns the image, so the background is set
			// before onCreate goes on. Without a picurl extra the background stays as the layout
			// defines it.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(picUrl);
			backgroundImage.setImageBitmap(bitmap);
		}

		// 清除编辑状态
		canvas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an empty part of the canvas turns off editing on every watermark view.
				hideEditHandles();
			}
		});
		// 合并
		View hebingButton = findViewById(R.id.hebing_btn);
		hebingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 清除编辑状态
				hideEditHandles();

				// Editing is turned off before either capture below, so edit handles are not drawn
				// into the merged bitmap.
				Intent intent = new Intent(context, ViewPic.class);

				BaseApplication baseApplication = ((BaseApplication) getApplication());
				// The canvas is captured twice, once for the bitmap kept on BaseApplication and
				// once for the file, and each call rebuilds the drawing cache.
				baseApplication.setCachedBitmap(captureView(canvas));
				
				String filePath = Environment.getExternalStorageDirectory().getPath() + "";
				
				ImageUtils.saveBitmapToFile(captureView(canvas), filePath);
				
				startActivityForResult(intent, requestCode);
			}
		});

		// 水印图片
		markResIds = new int[] { R.drawable.watermark_anger,
				R.drawable.watermark_circle, R.drawable.watermark_crown,
				R.drawable.watermark_mengmengda, R.drawable.watermark_pignose,
				R.drawable.watermark_shit, R.drawable.watermark_star,
				R.drawable.watermark_sunshine, R.drawable.watermark_tooth };

		HorizontalListView listview = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
		final MarkAdapter adapter = new MarkAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Storing the position and refreshing the list moves the cover overlay to the
				// tapped item.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				// 删除之前的已经添加的所有控件
				for (int index = 3; index < canvas.getChildCount(); index++) {
					SingleTouchView editable = (SingleTouchView) canvas
							.getChildAt(index);
					canvas.removeView(editable);
				}

				// 添加水印图片控件
				SingleTouchView item = new SingleTouchView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				item.setLayoutParams(params);
				item.setImageDrawable(getResources().getDrawable(
						markResIds[position]));
				// The new view is appended last, so it draws above the background, at wrap-content
				// size.
				canvas.addView(item);
			}
		});

		View backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 清除水印图片编辑状态
	 */
	private void hideEditHandles() {
		// Uses the same index rule as the item click: every child from index 3 on is cast to
		// SingleTouchView, so any other view type at those indexes would fail the cast.
		for (int index = 3; index < canvas.getChildCount(); index++) {
			SingleTouchView editable = (SingleTouchView) canvas
					.getChildAt(index);
			editable.setEditable(false);
		}
	}

	/**
	 * Renders the view into a bitmap. It measures the view with no size limit, builds the drawing
	 * cache, and makes a bitmap from it with createBitmap before destroyDrawingCache runs, so the
	 * result is taken before the cache is released.
	 */
	private Bitmap captureView(View view) {
		view.setDrawingCacheEnabled(true);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		picUrl = intent.getStringExtra("picurl");
		picReferer = intent.getStringExtra("picReferer");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from ViewPic closes this screen too, whatever the request code.
		if (resultCode == 2) {
			finish();
		}
	}

	/**
	 * 水印图片加载适配器
	 * 
	 */
	class MarkAdapter extends BaseAdapter {

		/**
		 * Starts at 10000, above every index of the nine marks, so no cover shows until an item is
		 * tapped.
		 */
		private int selectedPosition = 10000;

		@Override
		public int getCount() {
			return markResIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Both the item and the id are just the position; callers map it to markResIds
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its three views are looked up only once; a recycled row
			// gets them back from its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_list_horizontal, parent, false);
				holder = new ViewHolder();
				holder.markName = (TextView) convertView
						.findViewById(R.id.markname);
				holder.markImage = (ImageView) convertView
						.findViewById(R.id.image);
				holder.coverImage = (ImageView) convertView
						.findViewById(R.id.cover);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.markImage.setImageDrawable(getResources().getDrawable(
					markResIds[position]));
			holder.markName.setText(markNames[position]);
			// The cover is set to INVISIBLE rather than GONE, so a row keeps its layout space when
			// the selection moves.
			if (selectedPosition == position) {
				holder.coverImage.setVisibility(View.VISIBLE);
			} else {
				holder.coverImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView markName;
			public ImageView markImage;
			public ImageView coverImage;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}
	}
}
