/*
 * Asks for a mobile number and is fully inflated and wired in its constructor. The cancel view
 * closes the dialog by itself. The next view does nothing until the caller passes a listener
 * through setNextClickListener, and that listener can read the number with getMobile.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class RdoInputMobileDialog extends Dialog{
    private EditText input;
    private TextView cancle;
    private TextView ok;
    
    public RdoInputMobileDialog(Context context) {
        super(context, R.style.CommonDialog);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_moblie, null);
        input = (EditText) view.findViewById(R.id.input);
        cancle = (TextView) view.findViewById(R.id.cancle);
        // The field named ok holds the layout's next view, which setNextClickListener wires.
        ok = (TextView) view.findViewById(R.id.next);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    public void setNextClickListener(View.OnClickListener listener) {
        if (ok != null) {
            ok.setOnClickListener(listener);
        }
    }

    /**
     * Returns the trimmed field text, so spaces around the number are dropped. An empty field
     * gives an empty string.
     */
    public String getMobile() {
        return input != null ? input.getText().toString().trim() : null;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
