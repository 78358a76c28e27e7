/*
 * Fills rows of the fragment_manhuajuan_recharge layout from MHJUANRechargeBean records, and the
 * type given to the constructor decides how each row reads.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.MHJUANRechargeBean;
import com.comics.hotoon.oversea.R;

public class MhjuanRechargeItem extends BaseListAdapter<MHJUANRechargeBean> {

	/**
	 * Fixed at construction; the value 9 selects the minus-sign layout in initView.
	 */
	private int type;

	public MhjuanRechargeItem(int type) {
		super();
		this.type = type;
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_manhuajuan_recharge;
	}

	@Override
	public void initView(View fillView, int position, ViewGroup parent) {
		TextView mhjuanCount = (TextView) getView(fillView, R.id.mhjuanCount);
		TextView overTime = (TextView) getView(fillView, R.id.overTime);
		TextView creatTime = (TextView) getView(fillView, R.id.creatTime);

		MHJUANRechargeBean order = getItem(position);
		// present is parsed as a float, multiplied by 100 and truncated, so "0.5" shows as "+50"
		// before the mhjuan string. Type 9 shows a minus sign, puts endtime in overTime and hides
		// creatTime. A non-numeric present makes parseFloat throw.
		if(type != 9){
			mhjuanCount.setText("+"+(int)(Float.parseFloat(order.present)*100)+parent.getContext().getString(R.string.mhjuan));
			overTime.setText(order.starttime);
			creatTime.setText(order.endtime);
		}else{
			mhjuanCount.setText("-"+(int)(Float.parseFloat(order.present)*100)+parent.getContext().getString(R.string.mhjuan));
			overTime.setText(order.endtime);
			creatTime.setVisibility(View.GONE);
		}
	}
}
