/*
 * Pairs an indeterminate ProgressDialog with a running flag. startTask sets the flag and shows the
 * dialog, endTask clears the flag and dismisses the dialog if it is showing, and a user cancel
 * goes through endTask as well. Failures of show or dismiss are swallowed, so the flag still
 * tracks the task after the host window has gone.
 */
package com.peltario.txtreaderlib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog that runs a task: startTask shows it, endTask closes it; cancelling the dialog
 * ends the task.
 */
public class TaskDialog extends ProgressDialog {

    private final Context hostContext;
    private boolean running;

    public TaskDialog(Context context, boolean cancelable) {
        super(context);
        this.hostContext = context;
        init(cancelable);
    }

    public TaskDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        this.hostContext = context;
        init(cancelable);
    }

    private void init(boolean cancelable) {
        setIndeterminate(true);
        setCancelable(cancelable);
        // Touches outside never cancel; when the dialog is cancelable, only the back key cancels
        // it.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Checks the flag so that a cancel arriving after endTask does not end the task a
                // second time.
                if (running) {
                    endTask();
                }
            }
        });
    }

    public Context getHostContext() {
        return hostContext;
    }

    public boolean isRunning() {
        return running;
    }

    public void startTask() {
        running = true;
        try {
            show();
        } catch (RuntimeException ignored) {
            // the host window is gone; the task runs without the dialog
        }
    }

    public void endTask() {
        running = false;
        if (isShowing()) {
            try {
                dismiss();
            } catch (RuntimeException ignored) {
                // the host window is gone
            }
        }
    }
}
