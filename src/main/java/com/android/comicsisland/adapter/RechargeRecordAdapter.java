/*
 * Fills the time, amount and product texts of item_recharge_record from one DaodanRechargeBean per
 * row, through BaseListAdapter's getContentView and initView hooks.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.DaodanRechargeBean;
import com.comics.hotoon.oversea.R;

/**
 * Rows of the coin recharge history: when, the coins (and coupons) it gave, and what was bought.
 */
public class RechargeRecordAdapter extends BaseListAdapter<DaodanRechargeBean> {

    public RechargeRecordAdapter() {
        super();
    }

    @Override
    public int getContentView() {
        return R.layout.item_recharge_record;
    }

    @Override
    public void initView(View view, int position, ViewGroup parent) {
        TextView time = getView(view, R.id.recharge_record_time);
        TextView amount = getView(view, R.id.recharge_record_amount);
        TextView product = getView(view, R.id.recharge_record_product);
        Context context = parent.getContext();
        DaodanRechargeBean record = getItem(position);
        time.setText(record.paymenttime);
        // A deposit of "100" reads "+100" followed by the daodan string. A null or empty deposit
        // shows "+0".
        StringBuilder text = new StringBuilder("+").append(TextUtils.isEmpty(record.deposit) ? "0" : record.deposit)
                .append(context.getString(R.string.daodan));
        // present is converted by ConsumeRecordAdapter.toCoupons. Only a positive result is shown:
        // 20 adds " +20" followed by the mhjuan string, while 0 adds nothing.
        int coupons = ConsumeRecordAdapter.toCoupons(record.present);
        if (coupons > 0) {
            text.append(" +").append(coupons).append(context.getString(R.string.mhjuan));
        }
        amount.setText(text);
        product.setText(record.productname);
    }
}
