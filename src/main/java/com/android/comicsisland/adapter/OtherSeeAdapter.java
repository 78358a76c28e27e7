/*
 * Shows a grid of RecommendBean covers and titles. The given ArrayList is stored as the
 * BaseListAdapter list through a raw cast, and every read casts elements back to RecommendBean.
 * Cells are sized from the screen width plus 25dp of title space. Devices that report the Xiaomi
 * "MI PAD" manufacturer and model get their own size formula and a 17sp title.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OtherSeeAdapter extends BaseListAdapter<Object>{
	private int columnCount = 0;
	private int screenWidth = 0;
	private Context context = null;
	private ImageLoader imageLoader;
	private String manufacturer;
	private String model;

	@Override
	public Object getItem(int position) {
		// Goes through getRecommend, so a null list yields null here instead of an exception.
		return getRecommend(position);
	}
	
	public OtherSeeAdapter(Context context,int columns,int width,ImageLoader loader,
			DisplayImageOptions options, ArrayList<RecommendBean> recommedsdatas) {
		this.imageLoader = loader;
		this.context = context;
		columnCount = columns;
		screenWidth = width;
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		// The raw cast is needed because the inherited list holds Object, and it keeps the
		// caller's list object itself.
		list = (ArrayList) recommedsdatas;
	}
	
	@Override
	public int getContentView() {
		return R.layout.bookrack_othersee_gridviewitem;
	}
	
	public RecommendBean getRecommend(int position) {
		if(list == null)
			return null;
		
		// An index outside the list throws IndexOutOfBoundsException.
		return (RecommendBean) list.get(position);
	}

	@Override
	public void setLayoutParams(View view) {
		if (CommonUtils.isSameText(manufacturer, "Xiaomi")
				&& CommonUtils.isSameText(model, "MI PAD")) {
			view.setLayoutParams(new AbsListView.LayoutParams(
					(int) (screenWidth / 4.5), (int) ((screenWidth / 3.75)
							/ 128 * 150)));
		} else {
			// For example, with screenWidth 480 the cell is 126 wide and 168 plus 25dp in pixels
			// high.
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth
					* 126 / 480, (screenWidth * 168 / 480) + DensityUtils.dipToPx(context, 25)));
		}	
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		TextView text = getView(view, R.id.main_recommend_text);
		ImageView image = getView(view, R.id.main_recommend_image);
		if (CommonUtils.isSameText(manufacturer, "Xiaomi") && CommonUtils.isSameText(model, "MI PAD")) {
			text.setTextSize(17);
		}
		// Reads list directly, unlike getRecommend, so list must be non-null when cells are bound.
		RecommendBean bean = (RecommendBean) list.get(position);
		text.setText(bean.getBigbook_name());
		// With null options the image loader uses its configured default display options.
		imageLoader.displayImage(bean.getCoverurl(), image, (DisplayImageOptions) null);
	}
}
