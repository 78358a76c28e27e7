/*
 * A horizontal, determinate progress dialog with a maximum of 100, so a progress value reads
 * directly as a percent; back and outside touches cannot dismiss it.
 */
package com.android.comicsisland.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress bar shown while an edited picture is written to a GIF file: 0 to 100 percent, not
 * cancelable, so the export finishes before the screen closes.
 */
public class ExportProgressDialog extends ProgressDialog {

    public ExportProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        setMax(100);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** Percent done, kept within 0..100. */
    public void updateProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 shows 100 and -5 shows 0.
        setProgress(Math.max(0, Math.min(100, progress)));
    }
}
