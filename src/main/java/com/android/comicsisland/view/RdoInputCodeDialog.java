/*
 * Lets the user enter a verification code to confirm a product purchase tied to a phone number.
 * The constructor stores the product and number, then inflates and fills the layout at once, so
 * the setters work right after construction. The caller wires the cancel, confirm and get-code
 * buttons through three listener setters. It can relabel the get-code button and reads the typed
 * code with getCode.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.bean.ProductInfoBean;
import com.comics.hotoon.oversea.R;

public class RdoInputCodeDialog extends Dialog{
    private EditText input;
    private TextView productName;
    private TextView productPrice;
    private TextView phoneNumber;
    private Button btnGetCode;
    private TextView notice;
    private TextView cancle;
    private TextView ok;
    private ProductInfoBean productInfoBean;
    private String mobile;
    private Context context;
    
    /**
     * Fields are assigned before initView because initView reads them. productInfoBean may be
     * null.
     */
    public RdoInputCodeDialog(Context context, ProductInfoBean productInfoBean, String mobile) {
        super(context, R.style.CommonDialog);
        this.productInfoBean = productInfoBean;
        this.mobile = mobile;
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_code, null);
        input = (EditText) view.findViewById(R.id.input);
        productName = (TextView) view.findViewById(R.id.productName);
        productPrice = (TextView) view.findViewById(R.id.productPrice);
        phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        btnGetCode = (Button) view.findViewById(R.id.getCode);
        notice = (TextView) view.findViewById(R.id.notice);
        cancle = (TextView) view.findViewById(R.id.cancle);
        ok = (TextView) view.findViewById(R.id.ok);
        // With no product, the name, price, phone and notice texts all keep their layout defaults,
        // so mobile is shown only when a product is given. Each string resource is a format
        // pattern whose placeholder is filled by the matching value.
        if (productInfoBean != null) {
            productName.setText(String.format(context.getString(R.string.product_name), productInfoBean.name));
            productPrice.setText(String.format(context.getString(R.string.pay_price), productInfoBean.currentprice));
            phoneNumber.setText(String.format(context.getString(R.string.phone_number), mobile));
            notice.setText(String.format(context.getString(R.string.product_notice), productInfoBean.currentprice));
        }
        super.setContentView(view);
    }

    /**
     * Because initView runs in the constructor, the view references already exist when these
     * setters are called. Nothing else handles cancel, so this listener must dismiss the dialog if
     * that is wanted.
     */
    public void setCancleClickListener(View.OnClickListener listener) {
        if (cancle != null) {
            cancle.setOnClickListener(listener);
        }
    }
    
    public void setOkClickListener(View.OnClickListener listener) {
        if (ok != null) {
            ok.setOnClickListener(listener);
        }
    }
    
    public void setGetCodeClickListener(View.OnClickListener listener) {
        if (btnGetCode != null) {
            btnGetCode.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the get-code button's label with any text, such as a countdown string. The button's
     * enabled state is not changed.
     */
    public void setCodeButtonText(String countdown) {
        if (btnGetCode != null) {
            btnGetCode.setText(countdown);
        }
    }

    /**
     * Returns the field text with surrounding whitespace removed, so " 1234 " becomes "1234". An
     * empty field gives an empty string, not null.
     */
    public String getCode() {
        return input != null ? input.getText().toString().trim() : null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
