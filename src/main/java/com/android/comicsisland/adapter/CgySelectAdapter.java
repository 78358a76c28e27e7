/*
 * Supplies grid cells, each a cover image and a title, for selection items held in the adapter's
 * own copy of the list. getView inflates cgy_select_itemgrid for each new cell, sizes it from the
 * screen width passed to the constructor, and caches its views in a SelectItemHolder kept as the
 * view's tag. Reused cells skip straight to binding. Binding loads the cover through the supplied
 * ImageLoader and options, then records the item's id and name on the holder.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.CgySelectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分类精选Adapter
 */
public class CgySelectAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private int columnCount = 0;
	private int screenWidth = 0;
	private String manufacturer;
	private String deviceModel;
	private View.OnClickListener onItemClickListener;
	private ArrayList<CgySelectModel> items = new ArrayList<CgySelectModel>();
	private Context context;
    DisplayImageOptions options;
    ImageLoader imageLoader;

	public CgySelectAdapter(Context context, DisplayImageOptions options, ImageLoader imageLoader,
							int columnCount, int screenWidth){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.options = options;
        this.imageLoader = imageLoader;
        this.columnCount = columnCount;
        this.screenWidth = screenWidth;
        manufacturer = android.os.Build.MANUFACTURER;
        deviceModel = android.os.Build.MODEL;
	}

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Copies the given items into the adapter's list without calling notifyDataSetChanged, so the
	 * caller has to notify for the grid to redraw; a null argument throws from addAll.
	 */
	public void setItems(ArrayList<CgySelectModel> items) {
		this.items.clear();
		this.items.addAll(items);
	}
	
	public void clearItems() {
		this.items.clear();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, while getView reads items directly and so expects an in-range
		// position.
		return position >= getCount() ? null : this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @SuppressWarnings("deprecation")
	private int getDisplayWidth(Activity act) {
		return act.getWindowManager().getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	private int getDisplayHeight(Activity act) {
		return act.getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SelectItemHolder holder;
		// A missing view or one with no tag gets a fresh inflate and holder; any other view is
		// assumed to carry a SelectItemHolder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new SelectItemHolder();
			convertView = inflater.inflate(R.layout.cgy_select_itemgrid, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.gv_ivItem);
			holder.title = (TextView) convertView.findViewById(R.id.select_gridview_book);
			// 小米平板单独设置条目高度和字号
			if (CommonUtils.matches(manufacturer, "Xiaomi")
					&& CommonUtils.matches(deviceModel, "MI PAD")) {
				// Height scales by screenWidth / 2.31 / 208 in double arithmetic; for a 1080-pixel
				// width that factor is about 2.248, giving 280 pixels here and 359 in the other
				// branch.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (125 * (screenWidth / 2.31 / 208))));
				holder.title.setTextSize(17f);
			} else {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (160 * (screenWidth / 2.31 / 208))));
			}
			// Height and text size are set only when the cell is created, so reused cells keep the
			// size they were built with.
			convertView.setTag(holder);
		} else {
			holder = (SelectItemHolder) convertView.getTag();
		}
		CgySelectModel select = items.get(position);
		imageLoader.displayImage(select.coverurl, holder.cover,options,null);
		holder.title.setText(select.name);
		// Id and name are kept on the holder so code that has the cell can read them back through
		// getTag().
		holder.specialId = select.specialid;
		holder.bookName = select.name;
		return convertView;
	}
	
	public class SelectItemHolder {
		public ImageView cover;
		public TextView title;
		public int specialId;
		public String bookName;
	}
}
