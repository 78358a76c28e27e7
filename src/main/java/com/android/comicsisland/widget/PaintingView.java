/*
 * Lets the user draw over an ImageView into an overlay bitmap (bitmap_temp) the size of that view,
 * in one of three modes. PAINT draws straight segments, ERASE clears the overlay along a smoothed
 * path, and BRUSH stamps a rotated brush bitmap tinted with the color sampled from a snapshot of
 * the image under the finger. setImageView must run first: it takes that snapshot, allocates
 * bitmap_temp and binds totalCanvas to it. onTouchEvent draws PAINT lines at once and otherwise
 * queues brush stamps or extends the erase path, and onDraw shows bitmap_temp and then applies the
 * queued stamps and the path to it. combineImgWithMask flattens the snapshot and the overlay into
 * one bitmap.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

public class PaintingView extends View {
    /**
     * Minimum distance in pixels a BRUSH move must travel from the last stamp before another stamp
     * is queued; the distance is truncated to an integer first, so 14.9 counts as 14 and is
     * skipped.
     */
    private static int MIN_DISTANCE = 15;
    private Path path;// 路径
    private Paint erasePaint;
    private Paint brushPaint;
    private float mBrushRatio = 1.0f;
    private ImageView imgView;
    private Bitmap mBgImage;
    /**
     * Brush stamps queued by onTouchEvent, then drawn and cleared by drawBrush during onDraw.
     */
    private List<Vector2> mPositions = new ArrayList<>(100);

    /**
     * totalCanvas draws into bitmap_temp once setImageView binds it.
     */
    Canvas drawCanvas, totalCanvas;//涂抹画布，总画布
    Bitmap tmpBitmap; //涂抹笔触的但前位置bmp
    private Bitmap bitmap_temp;

    /**
     * Position of the last BRUSH stamp or press point; getAngle reads it as the previous point and
     * then moves it to the new one.
     */
    float startPosX, startPosY;

    private Bitmap mBitmapBrush;

    private Paint mDrawPaint;

    /**
     * Inverse of the ImageView's image matrix, captured in setImageView.
     */
    private Matrix mInvertMatrix;
    private Vector2 mBitmapBrushDimensions;
    private float mX, mY;

    /**
     * Last PAINT point; each move draws a segment from here to the new touch and then advances it.
     */
    float downx = 0;
    float downy = 0;
    float upx = 0;
    float upy = 0;

    /**
     * Cumulative brush rotation: drawBrush post-rotates by the change from prevAngle, so the
     * matrix holds the latest stamp's angle in degrees.
     */
    Matrix matrix = new Matrix();
    int prevAngle = 0;

    // 定义手势枚举类
    public enum ModeEnum {
        /**
         * NONE matches no branch in onTouchEvent or setWidth, so touches and widths are ignored.
         */
        NONE, PAINT, ERASE, BRUSH;
    }

    private ModeEnum mode = ModeEnum.NONE;// 默认模式

    /**
     * Loads the brush bitmap and records its size, then builds the default paints; drawing still
     * needs setImageView to supply the target bitmap.
     */
    public PaintingView(Context context) {
        super(context);
        mBitmapBrush = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush);
        mBitmapBrushDimensions = new Vector2(mBitmapBrush.getWidth(), mBitmapBrush.getHeight(), 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        eraseInit();
        initDrawPaint();
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from layout
     * XML.
     */
    public PaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapBrush = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush);
        mBitmapBrushDimensions = new Vector2(mBitmapBrush.getWidth(), mBitmapBrush.getHeight(), 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        eraseInit();
        initDrawPaint();
    }

    /**
     * Resets the erase path and the pending stamps so a stroke from the previous mode is not
     * carried into the new one.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
        path.reset();
        mPositions.clear();
    }

    public ModeEnum getMode() {
        return mode;
    }

    /**
     * Applies to the current mode only: PAINT and ERASE take a stroke width in pixels, while BRUSH
     * sets mBrushRatio, e.g. width 5 gives 1.0 + 0.5 = 1.5.
     */
    public void setWidth(int width) {
        switch (mode) {
            case PAINT:
                mDrawPaint.setStrokeWidth(width);
                break;
            case ERASE:
                erasePaint.setStrokeWidth(width);
                break;
            case BRUSH:
                mBrushRatio = 1.0f + 0.1f * width;
                break;
        }
    }
    public void setLineColor(int color) {
        mDrawPaint.setColor(color);
    }

    private void initDrawPaint() {
        mDrawPaint = new Paint();
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Stamps every queued position onto totalCanvas, rotating the brush by the change since the
     * previous stamp and tinting it with that position's sampled color. It then empties the queue
     * so each stamp is drawn once.
     */
    private void drawBrush() {
        for (Vector2 pointData : mPositions) {
            int delta = pointData.angle - prevAngle;
            prevAngle = pointData.angle;
            matrix.postRotate(delta);
            // A new rotated copy of the brush bitmap is created for every stored position; each
            // position is drawn once and then dropped.
            tmpBitmap = Bitmap.createBitmap(mBitmapBrush, 0, 0, mBitmapBrush.getWidth(),
                    mBitmapBrush.getHeight(), matrix, true);
            brushPaint.setColorFilter(pointData.color);
            totalCanvas.drawBitmap(tmpBitmap, pointData.x, pointData.y, brushPaint);
        }
        mPositions.clear();
    }

    /**
     * 橡皮擦初始化
     */
    private void eraseInit() {
        brushPaint = new Paint();
        erasePaint = new Paint();
        // Zero alpha with DST_IN scales the destination by the source alpha, so the stroke clears
        // the overlay to transparent where it passes, with soft anti-aliased edges.
        erasePaint.setAlpha(0);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(40);

        path = new Path();// 创建一条默认的路径
        // Unbound canvas; setImageView attaches bitmap_temp to it.
        totalCanvas = new Canvas();
    }


    /**
     * The ImageView must already be laid out, since createBitmap throws for a zero width or
     * height. Re-running eraseInit and initDrawPaint replaces the path, the canvas and the paints,
     * so widths and line color return to their defaults.
     */
    public void setImageView(ImageView imgView) {
        this.imgView = imgView;
        eraseInit();
        initDrawPaint();
        mInvertMatrix = new Matrix();
        Matrix imageMatrix = imgView.getImageMatrix();
        imageMatrix.invert(mInvertMatrix);
        imgView.setDrawingCacheEnabled(true);
        imgView.buildDrawingCache();
        // The cache is view-sized, which lets calculatePositionInBmp use touch coordinates
        // directly; createBitmap takes a bitmap from it before destroyDrawingCache releases the
        // cache.
        mBgImage = imgView.getDrawingCache();
        mBgImage = Bitmap.createBitmap(mBgImage);
        imgView.destroyDrawingCache();
        
        // Frees the overlay from a previous call, discarding everything drawn on it.
        if (bitmap_temp != null) {
            bitmap_temp.recycle();
            bitmap_temp = null;
        }
        //新建一个画布及画布中的Bitmap对象。
        bitmap_temp = Bitmap.createBitmap(imgView.getWidth(), imgView.getHeight(), Bitmap.Config.ARGB_8888);
        totalCanvas.setBitmap(bitmap_temp);
        invalidate();//重画
    }

    /**
     * Shows bitmap_temp first and only afterwards draws the queued stamps and the erase path into
     * it, so those marks reach the screen on the following draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap_temp != null) {
            canvas.drawBitmap(bitmap_temp, 0, 0, null);
        }
        //画笔刷，直接画在总画布totalCanvas上
        drawBrush();

        // The whole erase path is redrawn on every frame until ACTION_UP resets it; clearing
        // pixels that are already clear changes nothing.
        if (path != null) {
            if (mode == ModeEnum.ERASE) {
                totalCanvas.drawPath(path, erasePaint);
            } else if (mode == ModeEnum.PAINT) {
                totalCanvas.drawPath(path, mDrawPaint);
            }
        }
    }

    //c 计算角度
    private int PointToAngle(Point ptOrigin, Point ptClick, double dLength) {
        // Returns the direction from ptOrigin to ptClick in whole degrees, shifted by -90. acos of
        // dx over the length gives 0..180, and the result is negated when dy < 0. Moving right (dx
        // 10, dy 0) gives 0 - 90 = -90, moving down the screen (dx 0, dy 10) gives 90 - 90 = 0,
        // and moving up gives -90 - 90 = -180; identical points give 0.
        float dx = ptClick.x - ptOrigin.x;
        float dy = ptClick.y - ptOrigin.y;

        int dAngle;
        if (dx == 0 && dy == 0) {
            dAngle = 0;
        } else {
            // 180 / (PI / acos) equals acos * 180 / PI, converting radians to degrees; the cast
            // truncates toward zero.
            dAngle = (int) (180.0 / (Math.PI / Math.acos(dx / Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0)))));
            if (dy < 0) {
                dAngle = -dAngle;
            } else if (dy == 0 && dx < 0) {
                dAngle = 180;
            }
            dAngle -= 90;
        }
        return dAngle;

    }


    public void touch_down(float x, float y) {//c 按下
        // Starts the erase path at the press point and keeps that point as the last point for
        // touch_move.
        path.moveTo(x, y);//c 设置path的画笔位置在Point(x, y)
        mX = x;
        mY = y;
    }

    public void touch_move(float x, float y) {//c 移动
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under 4 pixels on both axes are ignored without updating mX and mY, so small
        // jitter adds up until it passes the threshold.
        if (dx >= 4 || dy >= 4) {//c [4,+∞)
            // Curves to the midpoint with the previous touch as control point, giving a smooth
            // line through the samples; e.g. going from (0,0) to (10,0) ends the curve at (5,0).
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);//c 从目前所在位置画一条二阶贝塞尔曲线。。
            mX = x;
            mY = y;
        }
    }

    public void touch_up(float x, float y) {//c 松开
        path.lineTo(x, y);
    }

    //clickPoint点击位置对应图片原始图片的相对点，通过点击事件传递过来---return 对应图片上的像素点
    private int getColorinImg(Bitmap bm, int srcX, int srcY) {
        // Splitting the pixel into channels and rebuilding it with argb gives back the value
        // getPixel returned; srcX and srcY must lie inside the bitmap, which
        // calculatePositionInBmp ensures.
        int color = bm.getPixel(srcX, srcY);
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    //c 从文件压缩一个Bitmap
    private static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * When either side exceeds the request, divides the shorter side by its requested size and
     * rounds: a 4000x3000 image requested at 1000x1000 gives round(3000/1000) = 3, while images
     * within the request keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    private int getAngle(float x, float y) {
        // Angle of travel from the previous stamp position to (x, y). It also moves startPosX and
        // startPosY to (x, y), truncated to whole pixels, so the next distance check measures from
        // this stamp.
        Point endP = new Point();
        endP.x = (int) startPosX;
        endP.y = (int) startPosY;
        Point startP = new Point();
        startP.x = (int) x;
        startP.y = (int) y;
        startPosX = startP.x;
        startPosY = startP.y;
        return PointToAngle(endP, startP, 1);
    }

    /**
     * Returns null until setImageView has run. Otherwise it draws the snapshot stretched to the
     * overlay's size and then the overlay over it with normal alpha blending, so painted and
     * brushed pixels cover the image and erased, transparent ones let it show through.
     */
    public Bitmap combineImgWithMask(){
        if(mBgImage == null || bitmap_temp == null){
            return null;
        }
        Paint paint = new Paint();

        Bitmap combine = Bitmap.createBitmap(bitmap_temp.getWidth(), bitmap_temp.getHeight(), Bitmap.Config.ARGB_8888);// 背景图片
        combine.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(combine);
        int saveFlags = Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // Offscreen layer where the two draws are composited before restoreToCount writes it into
        // combine.
        int layerID = canvas.saveLayer(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight(), null, saveFlags);

        paint.setXfermode(null);
        canvas.drawBitmap(mBgImage, new Rect(0, 0, mBgImage.getWidth(), mBgImage.getHeight()), new RectF(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight()), null);
        canvas.drawBitmap(bitmap_temp, new Rect(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight()), new RectF(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight()), paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerID);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return combine;

    }

    private Point calculatePositionInBmp(MotionEvent event){
        Point point = new Point();
        float[] point_arr = {event.getX(), event.getY()};
        // mBgImage is the view-sized drawing cache, so touch coordinates are used as bitmap
        // pixels, then clamped to 0..width-1 and 0..height-1 so getPixel stays in range.
        Integer x = (int)(point_arr[0]);
        Integer y = (int)(point_arr[1]);
        if(x < 0 ){
            x = 0;
        }else if(x > mBgImage.getWidth() - 1){
            x = mBgImage.getWidth()-1;
        }
        if(y < 0 ){
            y = 0;
        }else if(y > mBgImage.getHeight() - 1){
            y = mBgImage.getHeight()-1;
        }
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if(mode == ModeEnum.ERASE){
                    touch_down(x,y);
                }else if(mode == ModeEnum.BRUSH){
                    // The press point is the reference for the first MIN_DISTANCE check; its stamp
                    // has angle 0 and is centred on the finger by subtracting half the brush size.
                    startPosX = x;
                    startPosY = y;
                    Point point = calculatePositionInBmp(event);
                    int color = getColorinImg(mBgImage,point.x,point.y);
                    mPositions.add(new Vector2(
                            x - mBitmapBrushDimensions.x / 2f,
                            y - mBitmapBrushDimensions.y / 2f,
                            color,0));
                    invalidate();
                }else if(mode == ModeEnum.PAINT){
                    downx = x;
                    downy = y;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                if(mode == ModeEnum.ERASE){
                    touch_move(x, y);
                }else if(mode == ModeEnum.BRUSH){
                    double d = Math.sqrt(Math.pow(startPosX - x,2) + Math.pow(startPosY - y,2));
                    // Leaving the switch here also skips invalidate, so a short move triggers no
                    // redraw; e.g. from (100,100) to (110,110) d is about 14.1, cast to 14, below
                    // 15.
                    if((int)d < MIN_DISTANCE){
                        break;
                    }
                    Point point = calculatePositionInBmp(event);
                    int color = getColorinImg(mBgImage,point.x,point.y);
                    int angle = getAngle(x, y);
                    mPositions.add(new Vector2(
                            x - mBitmapBrushDimensions.x / 2f,
                            y - mBitmapBrushDimensions.y / 2f,
                            color,angle));
                }else if(mode == ModeEnum.PAINT){
                    // PAINT strokes go straight into the overlay without waiting for onDraw.
                    totalCanvas.drawLine(downx, downy, x, y, mDrawPaint);
                    downx=x;
                    downy=y;
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                if(mode == ModeEnum.ERASE){
                    // Ends the erase stroke; the next press starts a new path through touch_down.
                    path.reset();
                }else if(mode == ModeEnum.BRUSH){
                    // Clearing here drops any stamps still waiting for onDraw.
                    mPositions.clear();
                }
                invalidate();
            }
            break;
        }
        return true;
    }

    /**
     * One brush stamp: the top-left drawing position, the rotation in degrees, and a
     * LightingColorFilter that multiplies the brush's RGB by the sampled color and adds nothing,
     * so a white brush pixel takes the sampled color and alpha is untouched.
     * mBitmapBrushDimensions also uses it to hold the brush width and height in x and y.
     */
    private final static class Vector2 {
        public final float x;
        public final float y;
        public final LightingColorFilter color;
        public final int angle;

        public Vector2(final float x, final float y, int line, int degree) {
            this.x = x;
            this.y = y;
            this.color = new LightingColorFilter(line, 0);
            this.angle = degree;
        }
    }
}
