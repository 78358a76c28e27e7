/*
 * Shows VIP privilege types as grid cells, each a quarter of the usable width, with a bundled icon
 * and a hard-coded label chosen by position. The cell size comes from the screen width given to
 * the constructor, and drawing never reads the list held by the base adapter.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.VipBean;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;

public class VipTypesAdapter extends BaseListAdapter<VipBean> {
	
	private int width;
	public VipTypesAdapter(int scrWidth) {
		width = scrWidth;
	}
	
	@Override
	public int getContentView() {
		return R.layout.vip_types_item;
	}

	@Override
	public void setLayoutParams(View convertView) {
		// Subtracts 50 dp from the width, divides by four, then adds 25 dp to the height: if 50 dp
		// is 150 pixels, a 1080-pixel width gives cells (1080-150)/4 = 232 wide.
		int itemWidth = (width - DensityUtils.dip2px(convertView.getContext(), 50))/4;
		convertView.setLayoutParams(new LayoutParams(itemWidth, itemWidth+DensityUtils.dip2px(convertView.getContext(), 25)));
	}
	
	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		ImageView main_recommend_image = getView(convertView, R.id.main_recommend_image);
		TextView main_recommend_text = getView(convertView, R.id.main_recommend_text);
		RelativeLayout layout = getView(convertView, R.id.layout);
		
		// Only positions 0 to 3 set an icon and a label; the default case leaves the views as they
		// were.
		switch (position) {
		case 0:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_type_1));
			main_recommend_text.setText("尊贵身份");
			break;
		case 1:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_type_2));
			main_recommend_text.setText("VIP特区");
			break;
		case 2:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_type_3));
			main_recommend_text.setText("高清阅读");
			break;
		case 3:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_type_4));
			main_recommend_text.setText("加速升级");
			break;

		default:
			break;
		}
	}
}
