/*
 * Draws a block filled with solidColor, with optional horizontal lines along its top and bottom
 * edges; all of these are read from the GapView styleable attributes in the constructor. onMeasure
 * clamps the margins and line heights to the size offered by the parent. onDraw paints the fill
 * first and then each line whose clamped height is above zero. Both lines share one paint, so its
 * color and stroke width are set again before each line is drawn.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.comicsisland.activity.R;

/**
 * 分割线  上下 分割线 颜色和大小都可设置
 */
public class GapView extends View {
    /**
     * 顶部分割线高度
     */
    private int topDriverLineHeight;
    /**
     * 底部分割线高度
     */
    private int bottomDriverLineHeight;
    /**
     * 属性中设置的顶部、底部分割线高度
     */
    private int topDriverLineHeightAttr;
    /**
     * The unclamped heights are kept so that every measure pass clamps from the attribute value,
     * not from a value an earlier pass already clamped.
     */
    private int bottomDriverLineHeightAttr;
    /**
     * 绘制直线画笔
     */
    private Paint driverLinePaint;
    /**
     * 绘制实体方块画笔
     */
    private Paint solidPaint;
    /**
     * 直线左边距
     */
    private int driverLineMarginLeft;
    /**
     * 右边距
     */
    private int driverLineMarginRight;
    /**
     * 实体颜色
     */
    private int solidColor;
    /**
     * 顶部直线颜色
     */
    private int topDriverLineColor;
    /**
     * 底部直线颜色
     */
    private int bottomDriverLineColor;

    public GapView(Context context) {
        this(context, null);
    }

    public GapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GapView);
        // Missing attributes read as 0. That gives a transparent fill and zero-height lines, which
        // onDraw skips.
        solidColor = ta.getColor(R.styleable.GapView_gap_solid_color, 0);
        topDriverLineColor = ta.getColor(R.styleable.GapView_top_driver_line_color, 0);
        bottomDriverLineColor = ta.getColor(R.styleable.GapView_bottom_driver_line_color, 0);
        topDriverLineHeight = ta.getDimensionPixelSize(R.styleable.GapView_top_driver_line_height, 0);
        bottomDriverLineHeight = ta.getDimensionPixelSize(R.styleable.GapView_bottom_driver_line_height, 0);
        topDriverLineHeightAttr = topDriverLineHeight;
        bottomDriverLineHeightAttr = bottomDriverLineHeight;
        driverLineMarginLeft = ta.getDimensionPixelSize(R.styleable.GapView_driver_line_margin_left, 0);
        driverLineMarginRight = ta.getDimensionPixelSize(R.styleable.GapView_driver_line_margin_right, 0);
        ta.recycle();
        solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        // The line paint is created only when a line height is nonzero. onDraw uses it only for a
        // clamped height above zero, which requires a nonzero attribute height, so the paint
        // exists whenever it is used.
        if (topDriverLineHeight != 0 || bottomDriverLineHeight != 0) {
            driverLinePaint = new Paint();
            driverLinePaint.setColor(topDriverLineColor);
            driverLinePaint.setStrokeWidth(topDriverLineHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Clamps margins to the width and line heights to the height given by the parent. A
        // clamped margin replaces the field, so a later larger spec does not restore it; line
        // heights are clamped from their attribute values on each pass. Example:
        // margin 50 with spec width 30 becomes 30.
        driverLineMarginLeft = driverLineMarginLeft > widthSpecSize ? widthSpecSize : driverLineMarginLeft;
        driverLineMarginRight = driverLineMarginRight > widthSpecSize ? widthSpecSize : driverLineMarginRight;
        topDriverLineHeight = topDriverLineHeightAttr > heightSpecSize ? heightSpecSize : topDriverLineHeightAttr;
        bottomDriverLineHeight = bottomDriverLineHeightAttr > heightSpecSize ? heightSpecSize : bottomDriverLineHeightAttr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制内部
        canvas.drawRect(0, 0, getWidth(), getHeight(), solidPaint);
        if (topDriverLineHeight > 0) {
            driverLinePaint.setColor(topDriverLineColor);
            driverLinePaint.setStrokeWidth(topDriverLineHeight);
            // The stroke is centered on its y coordinate, so a line of height 4 sits at y 4 and
            // covers rows 2 to 6. It runs from the left margin to the width minus the right
            // margin.
            canvas.drawLine(driverLineMarginLeft, topDriverLineHeight, getWidth() - driverLineMarginRight, topDriverLineHeight, driverLinePaint);
        }
        if (bottomDriverLineHeight > 0) {
            // Centers the bottom line one line height above the bottom edge. With a view height of
            // 100 and a line height of 4, it is centered on y 96.
            int bottom = getHeight() - bottomDriverLineHeight;
            driverLinePaint.setColor(bottomDriverLineColor);
            driverLinePaint.setStrokeWidth(bottomDriverLineHeight);
            canvas.drawLine(driverLineMarginLeft, bottom, getWidth() - driverLineMarginRight, bottom, driverLinePaint);
        }
    }
}
