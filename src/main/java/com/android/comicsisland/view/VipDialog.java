/*
 * Abstract base that fixes the calls the reader makes on a paid-chapter offer, whichever subclass
 * is shown. It adds no state or behaviour and passes the theme straight to Dialog. Subclasses
 * implement every setter and report through getType which kind of offer they display.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the dialogs that offer a paid chapter (VipWaitDialog): what the reader tells such a
 * dialog (count-down, order and notice texts, the buy and "more" actions, whether coupons may
 * pay) and what it asks back (getType: the kind of offer shown).
 */
public abstract class VipDialog extends Dialog {

    public VipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Time left before the chapter opens for free. */
    public abstract void setTimer(String timer);

    public abstract void setOrderInfo(String order);

    public abstract void setNotice(String msg);

    public abstract void setMoreClickListener(View.OnClickListener listener);

    public abstract void setOnBuyClickListener(View.OnClickListener listener);

    public abstract boolean getType();

    public abstract void setAllowUsePresenter(boolean allowUsePresenter);
}
