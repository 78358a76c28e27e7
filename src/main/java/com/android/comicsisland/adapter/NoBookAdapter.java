/*
 * Fills an empty-shelf grid with exactly three placeholder cells sized from the screen width. Cell
 * 0 gets the color_mi2 background and cells 1 and 2 get color_mi. No data is held: getItem returns
 * the position itself and getItemId returns 0 for every cell.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;

public class NoBookAdapter extends  BaseListAdapter<Object>{

	private int columnCount = 0;
	private int screenWidth = 0;
	private Context context = null;
	private String manufacturer;
	private String model;

	public NoBookAdapter(Context context,int columns,int width) {
		this.context = context;
		columnCount = columns;
		screenWidth = width;
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getContentView() {
		return R.layout.bookrack_gridview_nobookitem;
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		ImageView image = getView(view, R.id.bookrack_nobook_image);
		// Layout params are applied on each bind. There is no extra title height, so with
		// screenWidth 480 the cell is 126 by 168.
		if (CommonUtils.isSameText(manufacturer, "Xiaomi")
				&& CommonUtils.isSameText(model, "MI PAD")) {
			view.setLayoutParams(new AbsListView.LayoutParams(
					(int) (screenWidth / 4.5), (int) ((screenWidth / 3.75)
					/ 128 * 150)));
		} else {
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth
					* 126 / 480, screenWidth * 168 / 480));
		}

		// Positions run only from 0 to 2 because getCount is fixed at 3, so default is never
		// reached.
		switch (position) {
			case 0:
				view.setBackgroundResource(R.color.color_mi2);
				break;
			case 1:
				view.setBackgroundResource(R.color.color_mi);
				break;
			case 2:
				view.setBackgroundResource(R.color.color_mi);
				break;
			default:
				break;
		}
	}

}
