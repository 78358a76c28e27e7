/*
 * Shows PayOrderBean records in rows. Each holder looks up its four text views once, in its
 * constructor. The override a copies userid, internalno, charge and createdtime into those views.
 * The override b builds a holder through createViewHolder, which uses the one-argument
 * constructor.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.PayOrderBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class PayOrderAdapter extends k<PayOrderBean, PayOrderAdapter.ViewHolder> {


    /**
     * layoutResId goes straight to the superclass; nothing else is set up here.
     */
    public PayOrderAdapter(int layoutResId) {
        super(layoutResId);

    }

    /**
     * Each field is set as text exactly as stored, with no formatting of charge or createdtime.
     */
    @Override
    public void a(ViewHolder holder, PayOrderBean order, int position) {
        holder.userIdText.setText(order.userid);
        holder.orderIdText.setText(order.internalno);
        holder.chargeText.setText(order.charge);
        holder.createTimeText.setText(order.createdtime);
    }

    @Override
    public PayOrderAdapter.ViewHolder b(View view) {
        return createViewHolder(view);
    }
    public static class ViewHolder extends c_2 {

        TextView userIdText;
        TextView orderIdText;
        TextView chargeText;
        TextView createTimeText;

        /**
         * Passes null for both listener arguments, so holders built through createViewHolder get
         * no listeners from this class.
         */
        public ViewHolder(View itemView) {
            this(itemView, null, null);
        }

        /**
         * The views are looked up after the superclass constructor runs, so all four fields are
         * set before a binds any order.
         */
        public ViewHolder(View itemView, c_2.e onItemClickListener, c_2.f onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            userIdText = (TextView) itemView.findViewById(R.id.localOrder_iUserId);
            orderIdText = (TextView) itemView.findViewById(R.id.localOrder_iId);
            chargeText = (TextView) itemView.findViewById(R.id.localOrder_icharge);
            createTimeText = (TextView) itemView.findViewById(R.id.localOrder_icreateTime);
        }

    }

    public PayOrderAdapter.ViewHolder createViewHolder(View itemView) {
        return new PayOrderAdapter.ViewHolder(itemView);
    }
}
