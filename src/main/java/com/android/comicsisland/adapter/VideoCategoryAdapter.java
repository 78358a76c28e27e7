/*
 * Shows video categories as fixed-size grid cells with a cover and a name; a tap opens
 * AnimeDetailActivity for that entry's id. The screen width is read once in the constructor and
 * drives the cell size. Covers load through the ImageLoader and options passed in.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.bean.VideoCategoryBean;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoCategoryAdapter extends BaseListAdapter<VideoCategoryBean> {
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int screenWidth;
	public VideoCategoryAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context=context;
		this.options=options;
		this.imageLoader=imageLoader;
		screenWidth = ScreenUtils2.getScreenWidth(context);
	}
	@Override
	public int getContentView() {
		return R.layout.listview_item_video_collection_empty;
	}

	@Override
	public void setLayoutParams(View convertView) {
		// Cells scale with the screen width at 126 by 168 against a 480-pixel design, plus 25 dp
		// of height: on a 480-pixel screen a cell is 126 wide and 168 pixels plus 25 dp tall.
		LayoutParams params=new LayoutParams(screenWidth*126/480, screenWidth*168/480+DensityUtils.dip2px(context, 25));
		convertView.setLayoutParams(params);
	}
	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		final VideoCategoryBean item = getItem(position);
		TextView text = getView(convertView, R.id.main_recommend_text);
		ImageView image = getView(convertView, R.id.main_recommend_image);
		text.setText(item.name);
		try {
			imageLoader.displayImage(item.coverurl, image, options,null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, AnimeDetailActivity.class).putExtra("videoid", item.id));
			}
		});
	}

}
