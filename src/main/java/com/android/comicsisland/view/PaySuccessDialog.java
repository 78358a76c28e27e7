/*
 * Shows a payment-success dialog that is fully built in the constructor. The constructor inflates
 * the layout, looks up the image and two text views, and sets the content view, all before the
 * dialog is shown. A flag given at construction chooses between the layout's default look and a
 * recharge variant. No click handlers are attached to either text view here.
 */
package com.android.comicsisland.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class PaySuccessDialog extends Dialog{
    private ImageView imageView;
    private TextView back;
    private TextView continueBuy;
    private boolean openVip;
    private Context context;

    /**
     * openVip must be assigned before initView runs, because initView reads it to choose the look.
     */
    public PaySuccessDialog(Context context, boolean openVip) {
        super(context, R.style.CommonDialog);
        this.openVip = openVip;
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
	private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_success, null);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        back = (TextView) view.findViewById(R.id.back);
        continueBuy = (TextView) view.findViewById(R.id.continue_buy);
        // When openVip is false, the recharge image and the back-to-reading and pay-continue texts
        // replace the layout defaults. When it is true, the layout's own image and texts stay
        // unchanged.
        if (!openVip) {
            imageView.setBackgroundResource(R.drawable.recharge_success);
            back.setText(context.getString(R.string.back_continue_read));
            continueBuy.setText(context.getString(R.string.pay_continue));
        }
        super.setContentView(view);
    }

}
