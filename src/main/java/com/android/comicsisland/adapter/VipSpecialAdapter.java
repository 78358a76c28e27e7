/*
 * Shows a fixed grid of four VIP perks, each with a bundled image and a hard-coded label chosen by
 * position. The bound list plays no part in what is drawn: getCount always reports four, and
 * initView switches only on position.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VipBean;
import com.comics.hotoon.oversea.R;

public class VipSpecialAdapter extends BaseListAdapter<VipBean> {
	
	private int width;
	
	public VipSpecialAdapter(int scrWidth) {
		width = scrWidth;
	}

	public VipSpecialAdapter() {
		
	}
	
	public void refresh(String productId) {
		notifyDataSetChanged();
	}
	
	@Override
	public int getContentView() {
		return R.layout.vip_special_item;
	}

	@Override
	public int getCount() {
		// Fixed at four to match the four cases in initView, whatever list the base adapter holds.
		return 4;
	}
	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		ImageView main_recommend_image = getView(convertView, com.facebook.R.id.image);
		TextView main_recommend_text = getView(convertView, com.google.android.gms.R.id.text1);
		
		// Positions 0 to 3 each pick their own drawable and label; no other position occurs while
		// getCount is four.
		switch (position) {
		case 0:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_special_1));
			main_recommend_text.setText("VIP书籍免费看");
			break;
		case 1:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_special_2));
			main_recommend_text.setText("付费章节8折购买");
			break;
		case 2:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_special_3));
			main_recommend_text.setText("等级加速");
			break;
		case 3:
			main_recommend_image.setImageDrawable(parent.getResources().getDrawable(R.drawable.vip_special_4));
			main_recommend_text.setText("头像尊贵标识");
			break;

		default:
			break;
		}
	}
}
