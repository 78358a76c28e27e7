/*
 * Builds the theme panel as a row of two equal-width controls. One is a day/night label that sends
 * command 144. The other is an auto-buy checkbox that stores its state and sends command 174. Both
 * send nothing until setKJViewer supplies a viewer. setAutoBuy lets outside code set the box
 * without sending the command.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.peltario.txtreaderlib.viewer.ReadPageController;

/**
 * Theme panel of the reader: day/night switch (144) and the auto-buy option of paid chapters.
 */
public class KReaderSetThemeView extends MenuPanel {

    private ReadPageController viewer;
    private final CheckBox autoBuyBox;
    private boolean autoBuy;

    public KReaderSetThemeView(Context context) {
        super(context);
        // it opens over the bottom menu, whose buttons showed through the see-through panel
        setBackgroundColor(0xff202020);
        android.widget.TextView dayNight = new android.widget.TextView(context);
        dayNight.setText("\u263e/\u2600");
        dayNight.setTextColor(0xffffffff);
        dayNight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setKJViewer are ignored.
                if (viewer != null) {
                    viewer.handleCommand(144);
                }
            }
        });
        // Width 0 with weight 1 on both controls splits the row evenly.
        addView(dayNight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        autoBuyBox = new CheckBox(context);
        autoBuyBox.setTextColor(0xffffffff);
        autoBuyBox.setText("auto");
        // the theme's box outline is near black, unseen on the dark panel
        android.support.v4.widget.CompoundButtonCompat.setButtonTintList(autoBuyBox, android.content.res.ColorStateList.valueOf(0xffffffff));
        autoBuyBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is updated before command 174 is sent, so isAutoBuy already gives the
                // new state while the command runs.
                autoBuy = autoBuyBox.isChecked();
                if (viewer != null) {
                    viewer.handleCommand(174);
                }
            }
        });
        addView(autoBuyBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setKJViewer(ReadPageController viewer) {
        this.viewer = viewer;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
        // setChecked does not fire the OnClickListener, so syncing the box from outside does not
        // send command 174.
        autoBuyBox.setChecked(autoBuy);
    }
}
