/*
 * Grid adapter over a list of RecommendBean. Each cell is inflated once, sized from the screen
 * width and kept with a ViewHolder in its tag. Devices that report the Xiaomi "MI PAD"
 * manufacturer and model get their own size formula and a 17sp title. Every bind loads the cover
 * URL and sets the big-book name. getItem always returns null, so item data is reachable only
 * through the list given to the constructor.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class InterestRecommendAdapter extends BaseAdapter {
	private DisplayImageOptions imageOptions;
	private int columnCount = 0;
	private int screenWidth = 0;
	private ImageLoader imageLoader;
	private Context context = null;
	private int layoutType = 0;
	private ArrayList<RecommendBean> recommends = null;
	private String manufacturer;
	private String model;

	public InterestRecommendAdapter(Context context,int columns,int width,ImageLoader loader,
									DisplayImageOptions options,ArrayList<RecommendBean> recommedsdatas) {
		imageOptions = options;
		imageLoader = loader;
		this.context = context;
		columnCount = columns;
		screenWidth = width;
		recommends = recommedsdatas;
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
	}
	
	@Override
	public int getCount() {
		// recommends must be non-null from construction on.
		return recommends.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bookrack_interest_gridviewitem, null);
			holder.image = (ImageView) convertView.findViewById(R.id.interest_recommend_image);
			holder.text = (TextView) convertView.findViewById(R.id.interest_recommend_text);
			// Size and text size are set only at inflation, because recycled cells already carry
			// them.
			if (CommonUtils.isSameText(manufacturer, "Xiaomi")
					&& CommonUtils.isSameText(model, "MI PAD")) {
				// For example, with screenWidth 1536 the cell is 341 wide and 1536 / 3.75 / 128 *
				// 150 = 480 high.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) (screenWidth / 4.5), (int) ((screenWidth / 3.75)
						/ 128 * 150)));
				holder.text.setTextSize(17);
			} else {
				// For example, with screenWidth 480 the width is 126 and the height is 168 plus
				// 25dp in pixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth
						* 126 / 480, (screenWidth * 168 / 480) + DensityUtils.dipToPx(context, 25)));
			}

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Cover and title are set on every bind, which replaces what a recycled cell showed for
		// its previous position.
		imageLoader.displayImage(recommends.get(position).getCoverurl(), holder.image, imageOptions,null);
		holder.text.setText(recommends.get(position).getBigbook_name());
		return convertView;
	}

	class ViewHolder {
		private ImageView image = null;
		private TextView text = null;
	}

}
