/*
 * Lists purchasable VIP durations and keeps a single selection through the beans' isCheak flags in
 * the base adapter's list. Tapping a row checks that bean only and redraws, which swaps the row
 * backgrounds. getSelectedProduct later returns the first checked bean. Each row shows the current
 * price and, when it differs from the source price, the struck-through original price and a
 * prompt.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.ProductInfoBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;

public class ProductInfoAdapter extends BaseListAdapter<ProductInfoBean>{

	@Override
	public int getContentView() {
		return R.layout.item_vip_days;
	}

	public ProductInfoBean getSelectedProduct(){
		if(this.list==null||this.list.isEmpty()){
			return null;
		}
		// Returns the first checked bean, or null when the list is null, empty or has nothing
		// checked.
		for(int i=0;i<this.list.size();i++){
			ProductInfoBean bean=this.list.get(i);
			if(bean.isCheak){
				return bean;
			}
		}
		return null;
	}
	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		RelativeLayout layout=getView(convertView, R.id.layout);
		TextView name=getView(convertView, R.id.textView1);
		TextView prince=getView(convertView, R.id.textView2);
		TextView prince1=getView(convertView, R.id.textView2_1);
		TextView prompt=getView(convertView, R.id.textView3);
		Context context=parent.getContext();
		final int pos=position;
		final ProductInfoBean bean=getItem(position);
		if (bean.isCheak) {
			layout.setBackgroundResource(R.drawable.vip_days_progress);
		}else {
			layout.setBackgroundResource(R.drawable.vip_days_normal);
		}
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing every other flag leaves exactly one bean checked after a tap, so
				// getSelectedProduct has a single answer.
				for (int i = 0; i < list.size(); i++) {
					 if(i==pos){
						 list.get(i).isCheak=true;
					 }else {
						 list.get(i).isCheak=false;
					}
				}
				notifyDataSetChanged();
			}
		});
		name.setText(bean.name);
		// Prices are strings converted with NumberUtils.toFloat and shown with two decimals, so a
		// value that converts to 9.9 is inserted into the buy_vip_price template as "9.90".
		prince.setText(String.format(context.getString(R.string.buy_vip_price), String.format("%.2f", NumberUtils.toFloat(bean.currentprice))));
		if (TextUtils.equals(bean.sourceprice,bean.currentprice)) {
			prince1.setVisibility(View.GONE);
			// INVISIBLE keeps the prompt's space in the layout, while GONE removes the original
			// price entirely.
			prompt.setVisibility(View.INVISIBLE);
		}else {
			prince1.setVisibility(View.VISIBLE);
			prompt.setVisibility(View.VISIBLE);
			prompt.setText(bean.prompt);
			prince1.setText(String.format(context.getString(R.string.buy_vip_price), String.format("%.2f", NumberUtils.toFloat(bean.sourceprice))));
			// setFlags replaces all paint flags with strike-through plus anti-aliasing rather than
			// adding to the existing ones.
			prince1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		}
	}

}
