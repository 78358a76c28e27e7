/*
 * Shows a dialog with the gif layout, centered and sized to its content, and dismisses it either
 * at once or after a one-second delay.
 */
package com.android.comicsisland.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.comics.hotoon.oversea.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 操作一个显示gif的dialog的工具类
 */
public class GifDialogHelper {
    /**
     * 为dialog设置一个居中的的gif，且居中显示
     * @param dialog
     */
    public static void showGifDialog(final Dialog dialog) {
        dialog.setContentView(R.layout.layout_gif_dialog);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Clearing the window background leaves only the layout's own content visible.
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lpluma = window.getAttributes();
        lpluma.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lpluma.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lpluma);
        dialog.show();
    }
    /**
     * 延迟dismiss
     */
    public static void dismissLater(final Dialog dialog){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                dismissIfShowing(dialog);
            }
        };
        Timer timer = new Timer();
        // Runs dismissIfShowing once, 1000 ms later, on the new Timer's own thread.
        timer.schedule(timerTask, 1000);
    }

    /**
     * 如果在显示中，dismiss这个dialog(一般情况做法)
     * @param dialog
     */
    public static void dismissIfShowing(Dialog dialog){
        // Null-safe, and a no-op once the dialog is gone, so the delayed call may follow a manual
        // dismiss.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
