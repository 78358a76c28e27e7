/*
 * Lets the user crop the image stored at tempPath to one of five fixed aspect ratios, then hands
 * the chosen ratio back to the caller. initViews loads the bitmap into a zoomable TouchImageView,
 * and a ClipView frame is drawn over it. The first layout pass, picking a ratio and rotating all
 * run applyAspect. applyAspect sizes the frame to the view and zooms the image so it covers the
 * frame. Next writes imageView's clipped bitmap over tempPath and returns the incoming data Uri
 * plus the ratio with RESULT_OK.
 */
package com.android.comicsisland.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.ClipView;
import com.android.comicsisland.widget.HorizontalListView;

public class ClipPhoteActivity extends BaseActivity implements View.OnClickListener {

    private TouchImageView imageView;
    private ClipView clipView;
    /**
     * Current working image. Each rotate click replaces it with a rotated copy, and onDestroy
     * recycles it. It is null when loading fails, so applyAspect checks it before reading its
     * size.
     */
    private Bitmap bitmap;
    private HorizontalListView ratioListView;

    RatioAdapter ratioAdapter;
    /**
     * Labels and values are matched by index, and each value is width divided by height, so "16:9"
     * maps to about 1.778. The adapter takes its row count from ratioLabels, so both arrays must
     * stay the same length.
     */
    private String[] ratioLabels = {"1:1", "16:9", "4:3", "9:16", "3:4"};
    private float[] ratioValues = {1f, 16f / 9f, 4f / 3f, 9f / 16f, 3f / 4f};
    int ratioIndex = 1;
    int defaultIndex = 0;
    int zeroIndex = 0;
    int[] ratioIndexes = {defaultIndex, ratioIndex,};
    /**
     * The width-to-height ratio now chosen. It starts at 1 to match entry 0 ("1:1") and is sent
     * back in the "ratio" extra.
     */
    private float ratio = 1f;
    private Uri dataUri;
    /**
     * The same path is the image read at start-up and the file overwritten with the cropped result
     * on Next.
     */
    public String tempPath = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo);
        dataUri = getIntent().getData();
        // initViews must run first because it fills clipView and imageView, which the lines below
        // use.
        initViews();
        ratioListView = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
        ratioAdapter = new RatioAdapter();
        ratioListView.setAdapter(ratioAdapter);
        ratioAdapter.setSelectedIndex(0);
        imageView.setAspect(ratioValues[0]);
        clipView.setRatio(ratioValues[0]);
        // View sizes stay zero until the first layout pass, so the frame and zoom for the default
        // ratio are computed only after that pass. The listener removes itself, so later layout
        // passes do not call applyAspect again.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                applyAspect(ratioValues[0]);
            }
        });
        ratioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ratioAdapter.setSelectedIndex(position);
                // The new ratio must reach imageView, clipView and applyAspect together.
                // invalidate redraws the frame, and notifyDataSetChanged recolors the highlighted
                // label.
                ratio = ratioValues[position];
                imageView.setAspect(ratio);
                clipView.setRatio(ratio);
                applyAspect(ratio);
                clipView.invalidate();
                ratioAdapter.notifyDataSetChanged();
            }
        });
        ratioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pixels of whichever bitmap is current, including a rotated copy.
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void initViews() {
        clipView = (ClipView) findViewById(R.id.clipview);
        imageView = (TouchImageView) findViewById(R.id.imageView);
        bitmap = ImageUtils.loadScaledBitmap(tempPath, this, false);
        // On a load failure the only choice is to dismiss the dialog, which closes the activity
        // without setting a result.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("获取图片失败");
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ClipPhoteActivity.this.finish();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setResult, so the caller receives RESULT_CANCELED, and
        // returning true consumes the key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // 4 is KEYCODE_BACK.
        if ((keyCode) == 4) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // The cropped pixels travel through the file at tempPath, not through the intent,
                // which carries only the original data Uri and the ratio.
                ImageUtils.saveBitmapToFile(cropBitmap(), tempPath);
                Intent intent = new Intent();
                intent.setData(dataUri);
                intent.putExtra("ratio", ratio);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rotate:
                // Each click turns the image a further 90 degrees. The bitmap is replaced by a
                // rotated copy with width and height swapped, and applyAspect runs again because
                // the zoom depends on those dimensions.
                if (null != bitmap && null != imageView) {
                    imageView.setRota(90);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    imageView.setImageBitmap(bitmap);
                    applyAspect(ratio);
                }
                break;
            default:
                break;
        }
    }

    private Bitmap cropBitmap() {
        return imageView.clip();
    }

    // Shrinks one side of the given area so that it matches the requested aspect
    public static Rect computeClipRect(float aspect, int height, int width) {
        // aspect is height over width. Example: with height 1600, width 1080 and aspect 0.5625
        // (16:9), 0.5625 is not above 1.481, so height becomes 1080 × 0.5625 = 607 after
        // truncation, giving 1080 × 607. With aspect 1.778 (9:16) the first branch cuts the width
        // to about 900 instead. Differences up to 0.01 go to the second branch, which keeps the
        // width.
        if (aspect - 1f * height / (float) width > 0.01f) {
            width = (int) (height / aspect);
        } else {
            height = (int) (width * aspect);
        }
        return new Rect(0, 0, width, height);
    }

    /**
     * Compares the image's width-to-height ratio with height/width and builds a rect from it.
     * Example: a 2000 × 1000 image (ratio 2.0) with width 1080 and height 1600 gives 2.0 > 1.48,
     * so the rect is 1600 wide and 800 high. In the other branch the rect height is width and its
     * width is ratio × width.
     */
    public static Rect computeFitRect(int imageWidth, int imageHeight, int width, int height) {
        Rect rect;
        float imageAspect = imageWidth / (float) imageHeight;
        if (imageAspect > (float) height / width) {
            rect = new Rect(0, 0, height, (int) (height / imageAspect));
        } else {
            rect = new Rect(0, 0, (int) (imageAspect * width), width);
        }
        return rect;
    }

    private void applyAspect(float aspect) {
        // max_width holds the view's height and max_height its width, which fits computeClipRect's
        // (aspect, height, width) parameter order.
        int max_width = imageView.getHeight();
        int max_height = imageView.getWidth();
        // 1/aspect turns the width-to-height ratio into the height-to-width ratio that
        // computeClipRect expects. The resulting rect is the frame shared by clipView and
        // imageView.
        Rect position = computeClipRect(1f / aspect, max_width, max_height);
        clipView.setRect(position);
        imageView.setClipRect(position);
        // With no bitmap nothing can be zoomed, so the same dismiss-and-finish dialog as in
        // initViews is shown.
        if (bitmap == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("图片处理失败，请重新选择！");
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ClipPhoteActivity.this.finish();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } else {
            Rect rect;
            int image_width = bitmap.getWidth();
            int image_height = bitmap.getHeight();
            float imageAspect = image_height / (float) image_width;
            float captureAspect = imageAspect;
            // An image smaller than the view in both directions keeps its own size. A larger one
            // is measured as fitted into the view by computeClipRect, using its height-to-width
            // ratio.
            if (image_height < max_width && image_width < max_height) {
                rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
                rect = computeClipRect(captureAspect, max_width, max_height);
            }
            // Zoom so that the image covers the whole clip area
            float captureWidthPrecent = 1.0f * position.width() / rect.width();
            float captureHeightPrecent = 1.0f * position.height() / rect.height();
            // Taking the larger of the two scales makes both sides reach the frame. Example: a
            // 1080 × 1600 view holds a 2000 × 1000 bitmap fitted to 1080 × 540, and the 1:1 frame
            // is 1080 × 1080. The scales are 1.0 and 2.0, so the zoom is 2.
            float precent = captureWidthPrecent > captureHeightPrecent ? captureWidthPrecent : captureHeightPrecent;
            imageView.setZoom(precent);
        }
    }

    /**
     * Supplies the ratio labels to the horizontal list and highlights the row at selectedIndex.
     */
    class RatioAdapter extends BaseAdapter {

        /**
         * 10000 matches no row, so nothing is highlighted until setSelectedIndex is called;
         * onCreate sets it to 0.
         */
        private int selectedIndex = 10000;

        public RatioAdapter() {

        }

        @Override
        public int getCount() {
            return ratioLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHodler;
            // Rows are recycled: a row is inflated only when no old view is passed in, and its
            // TextView is cached in the view's tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_list_plaintext, parent, false);
                viewHodler = new ViewHolder();
                viewHodler.label = (TextView) view.findViewById(R.id.label);
                view.setTag(viewHodler);
            } else {
                viewHodler = (ViewHolder) view.getTag();
            }
            viewHodler.label.setText(ratioLabels[position]);
            // The color is set in both branches because a recycled row may still carry the
            // highlight from another position.
            if (selectedIndex == position) {
                viewHodler.label.setTextColor(Color.rgb(231, 55, 12));
            } else
                viewHodler.label.setTextColor(Color.WHITE);
            return view;
        }

        /**
         * Only stores the index, so callers must call notifyDataSetChanged for the list to
         * repaint.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        private class ViewHolder {
            public TextView label;
        }
    }
}
