/*
 * Footer for a list that switches between four display states: hidden, a load-more prompt, a
 * spinner with loading text, and a final text state shown for the BADNETWORK code. init() inflates
 * the layout and then calls setStatus(MORE), so each new footer starts visible with the load-more
 * text. setStatus is the only place curStatus changes, and getStatus returns the last code passed
 * to it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class FooterView extends LinearLayout {

    public static final int HIDE = 0;
    public static final int MORE = 1;
    public static final int LOADING = 2;
    public static final int BADNETWORK = 3;

    /**
     * Holds whatever code was last passed to setStatus. A code outside the four constants is
     * stored too, but the switch then leaves the views as they were.
     */
    private int curStatus;

    private Context mContext;

    private View.OnClickListener clickListener;

    private ProgressBar progressBar;

    private TextView textView;

    private LinearLayout foot_view_layout = null;

    public FooterView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {

        // Attaches the layout to this view, so the findViewById calls below must come after it.
        // setStatus(MORE) must come last because it uses all three found views.
        LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect, this, true);
        progressBar = (ProgressBar) findViewById(R.id.footer_loading);
        textView = (TextView) findViewById(R.id.footview_text);
        foot_view_layout = (LinearLayout) findViewById(R.id.foot_view_layout);
        setStatus(MORE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener in clickListener as well as handing it to the framework.
        super.setOnClickListener(clickListener = l);
    }

    public void setStatus(int status) {
        this.curStatus = status;
        // Each call resets the inner layout to full width and the footheight dimension. This
        // undoes the 0 by 2 size that HIDE applies.
        foot_view_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.footheight)));

        switch (status) {

            case MORE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(mContext.getString(R.string.loading_more));
                setVisibility(View.VISIBLE);
                break;

            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(mContext.getString(R.string.loading));
                setVisibility(View.VISIBLE);
                break;

            case HIDE:
                setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Besides hiding the footer, shrinks the inner layout to zero width and two pixels
                // high.
                foot_view_layout.setLayoutParams(new LayoutParams(0, 2));
                textView.setVisibility(View.GONE);
                break;

            case BADNETWORK:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(mContext.getString(R.string.load_all));
                setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 获得当前状态
     *
     * @return 状态码
     */
    public int getStatus() {
        return curStatus;
    }
}
