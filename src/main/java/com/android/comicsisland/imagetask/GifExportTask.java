/*
 * Draws a list of animated overlay views onto copies of a base bitmap, frame by frame, and encodes
 * the frames into a GIF file while a progress dialog shows the percentage. onPreExecute shows the
 * dialog. doInBackground writes the file through writeGifFile and reports progress with
 * publishProgress. onPostExecute dismisses the dialog, sets the host activity's result with
 * resultIntent and finishes it, and the writeFailed flag set in the background step picks the
 * result code.
 */
package com.android.comicsisland.imagetask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.android.comicsisland.dialog.ExportProgressDialog;
import com.android.comicsisland.utils.GifEncoder;
import com.android.comicsisland.watermark.SingleTouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 导出GIF任务
 */
public class GifExportTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * Progress checkpoints in percent: 0 when encoding starts, 5 once frame counts and delays are
     * read, 90 before the encoder finishes, and 100 at the end.
     */
    private static int progressStart = 0;

    private static int progressInit = 5;

    private static int progressEncode = 90;

    private static int progressDone = 100;

    private Bitmap frameBitmap;

    private List<SingleTouchView> touchViews;

    private String outputPath;

    private Activity hostActivity;

    private Intent resultIntent;

    private int requestCode;

    private ExportProgressDialog progressDialog;//此类应该是编辑完图片的保存进度条

    private boolean writeFailed;

    public GifExportTask(ExportProgressDialog progressDialog,Bitmap frameBitmap,
            List<SingleTouchView> touchViews, String outputPath,
            Activity hostActivity, Intent resultIntent, int requestCode) {
        this.frameBitmap = frameBitmap;
        this.touchViews = touchViews;
        this.outputPath = outputPath;
        this.hostActivity = hostActivity;
        this.resultIntent = resultIntent;
        this.requestCode = requestCode;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {//显示进度窗口
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Integer... arg0) {
        writeGifFile();//该方法同步
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {//更新进度条
        super.onProgressUpdate(new Integer[] {  });
        int progress = values[0];
        progressDialog.updateProgress(progress);
    }

    @Override
    protected void onPostExecute(Integer result) {
        progressDialog.dismiss();
        // Clearing the field releases the dialog once the task is done.
        progressDialog = null;
        // The host activity finishes with RESULT_CANCELED if the output file could not be opened.
        hostActivity.setResult(writeFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                resultIntent);
        hostActivity.finish();
    }

    /**
     * 生成GIF文件
     */
    private void writeGifFile() {//该方法同步
        File gifFile = new File(outputPath);//输出路径
        // Any earlier file at the path is removed, so the GIF is always written from scratch.
        if (gifFile.exists()) {
            gifFile.delete();
        }
        FileOutputStream fos;
        try {
            gifFile.createNewFile();
            fos = new FileOutputStream(gifFile);
        } catch (Exception e) {
            e.printStackTrace();
            writeFailed = true;
            // Returning here skips all encoding; the flag is read only after the background step
            // ends.
            return;
        }
        GifEncoder encoder = new GifEncoder();

        encoder.start(fos);

        publishProgress(progressStart);//更新进度

        // Both start at 65535 and shrink to the smallest frame count and delay among the views;
        // e.g. views with 12 and 8 frames give an 8-frame GIF.
        int delay = 65535;
        int frameCount = 65535;
        int touchViewCount = touchViews.size();
        //初始化此模板接口的循环次数，最小循环时间
        for (SingleTouchView view : touchViews) {
            view.initDecode();
            frameCount = Math.min(frameCount, view.getFrameCount());
            delay = Math.min(delay, view.getDelay());
        }
        encoder.setDelay(delay);//每帧播放时间
        encoder.setRepeat(0);//图形拓展接口的循环次数

        publishProgress(progressInit);//更新进度
        //计算每一帧的进度增量
        int part = (progressEncode - progressStart)
                / (frameCount * touchViewCount);
        int progress = progressInit;
        for (int i = 0; i < frameCount; i++) {
            // Each frame starts from a fresh mutable ARGB_8888 copy of the base bitmap, so
            // overlays from the previous frame never carry over.
            Bitmap output = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(output);

            for (int j = 0; j < touchViewCount; j++) {
                // Views are drawn in list order, so later views paint over earlier ones.
                touchViews.get(j).drawNextFrameToCanvas(canvas);
                progress += part;
                publishProgress(progress);//更新进度

            }

            // Frames are scaled to two thirds of the base size with filtering, and integer
            // division rounds down; e.g. a 600x900 base gives 400x600 frames.
            Bitmap result = Bitmap.createScaledBitmap(output,
                    output.getWidth() * 2 / 3, output.getHeight() * 2 / 3, true);
            encoder.addFrame(result);//传递像素数据类

            // The scaled copy is recycled right after it is passed to the encoder.
            result.recycle();

        }

        publishProgress(progressEncode);//更新进度
        encoder.finish();//将数据写入到文件
        // The stream is closed only after finish, and a failure to close is printed without
        // setting writeFailed.
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        publishProgress(progressDone);

    }
}
