/*
 * Shows a VIP renewal prompt with a days value formatted into its message text. The view is built
 * in the constructor, and the dialog handles both of its clicks itself. The close icon only
 * dismisses. The buy button opens the VIP order screen through OrderVipActivity.launch and then
 * dismisses.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.comics.hotoon.oversea.R;

public class RenewVipDialog extends Dialog implements View.OnClickListener{

    private ImageView cancle;
    private TextView orderPay;
    private TextView textDays;
    private String days;
    private Context context;
    
    /**
     * days is a String placed as-is into the format pattern, so whatever text is passed appears
     * unchanged.
     */
    public RenewVipDialog(Context context, String days) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.days = days;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vip_renew, null);
        cancle = (ImageView) view.findViewById(R.id.cancle);
        orderPay = (TextView) view.findViewById(R.id.buy);
        textDays = (TextView) view.findViewById(R.id.days);
        textDays.setText(String.format(context.getString(R.string.vip_over_toast), days));
        cancle.setOnClickListener(this);
        orderPay.setOnClickListener(this);
        super.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both views, so it dispatches on view id; clicks from any other id
        // are ignored.
        switch (v.getId()) {
            case R.id.cancle:
                dismiss();
                break;
            case R.id.buy:
            	// The order screen is started with the arguments "1" and false, and the dialog
            	// closes afterwards.
            	OrderVipActivity.launch(context, "1", false);
                dismiss();
                break;
        }
    }

}
