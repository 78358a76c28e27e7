/*
 * Builds a vertical layout holding a preview swatch and one 0–255 slider per channel. Every slider
 * rewrites its own byte of the shared color field and repaints the swatch. OK hands the current
 * value to the listener. Cancel closes the dialog without reporting anything.
 */
package com.peltario.txtreaderlib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with red, green and blue (and, if asked, alpha) sliders over a preview swatch;
 * OK reports the colour to the listener.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

    private int color;
    private final View preview;

    public ColorPickerDialog(Context context, int initialColor, boolean showAlpha, final OnColorPickListener listener) {
        super(context);
        this.color = initialColor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sixteen density-independent pixels; the swatch height is three times this, 48dp.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        // The shifts select the alpha (24), red (16), green (8) and blue (0) bytes.
        int[] shifts = showAlpha ? new int[]{24, 16, 8, 0} : new int[]{16, 8, 0};
        for (final int shift : shifts) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            // For example, 0xff336699 at shift 8 starts the green slider at 0x66 (102).
            bar.setProgress((color >>> shift) & 0xff);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clears this channel's byte and puts the slider value there. For example,
                    // 0xff336699 with the red slider set to 0x80 becomes 0xff806699.
                    color = (color & ~(0xff << shift)) | (progress << shift);
                    // Moving a colour slider while alpha is zero makes the colour opaque, so the
                    // swatch does not stay invisible. Only the alpha slider can leave alpha at
                    // zero.
                    if (shift != 24 && Color.alpha(color) == 0) {
                        color |= 0xff000000;
                    }
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Reports the colour exactly as the sliders last left it.
                    listener.onColorPicked(color);
                }
            }
        });
        // With no listener, Cancel only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
