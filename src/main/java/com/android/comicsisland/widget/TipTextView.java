/*
 * Draws a corner ribbon: a filled diagonal band across the top-left corner, with at most the first
 * four characters of the text centered along a diagonal line inside it. Colors and text size come
 * from the TipTextView styleable attributes, which only the two-argument constructor reads. onDraw
 * builds new Paint and Path objects on each pass and does not call super, so the usual TextView
 * text is not drawn.
 */
package com.android.comicsisland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class TipTextView extends TextView {
	private Paint mPaint;
	private Path mPath;
	private String text;
	private int color;
	private int textground;
	private float size;

	/**
	 * Sets the band's fill color, not the text color; it shows on the next draw.
	 */
	public void setColor(int color) {
		this.textground = color;
	}

	public TipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs
				.getAttributeValue("http://schemas.android.com/apk/res/android",
						"text");

		TypedArray typearr = context.obtainStyledAttributes(attrs,
				R.styleable.TipTextView);

		// Indices 0, 1 and 2 are text color, band color and text size in pixels, defaulting to
		// black, black and 12.
		color = typearr.getColor(0, Color.BLACK);
		textground = typearr.getColor(1, Color.BLACK);
		size = typearr.getDimension(2, 12f);

		typearr.recycle();
	}

	public TipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TipTextView(Context context) {
		super(context);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		text = this.getText().toString();

		if (text.length() >= 4) {
			text = text.substring(0, 4);
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔抗锯齿
		mPaint.setColor(textground);
		mPaint.setStyle(Paint.Style.FILL);// 填充

		// Integer division comes before scaling: width 100 gives 100/3=33, times 1.5 = 49.5.
		float left = getWidth() / 3 * 1.5F;
		float right = getWidth();// 与上轴平行
		float top = getHeight() / 3 * 1.5F;
		float bottom = getHeight();
		mPath = new Path();// 声明轨迹类
		mPath.moveTo(0, top)// 路径开始为左边界的高度1/2处
				;
		mPath.lineTo(0, bottom);// 左边平行的轴 ;
		mPath.lineTo(right, 0);// 延长线与轴相等 ;
		mPath.lineTo(left, 0);// 过度到左边的一半值 ;
		mPath.lineTo(0, top);// 导向左边的高度值1/2处 ;
		canvas.drawPath(mPath, mPaint);
		mPaint = new Paint();// 文字
		mPaint.setAntiAlias(true);// 设置画笔抗锯齿
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);// text
		mPaint.setSubpixelText(true);// text
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);// 居中
		mPath = new Path();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// The text path runs from (0,x) to (x,0); x is the midpoint of the band's edges shifted by
		// half the text height, e.g. height 100, top 49.5, text height 14 gives (100+49.5+14)/2 =
		// 81.75.
		float x = (bottom + top + (float) Math
				.ceil(fm.descent - fm.ascent)) / 2;// 文字路径在两轴上的截距
		mPath.moveTo(0, x);
		mPath.lineTo(x, 0);// 斜线在两轴上的截距相等
		canvas.drawTextOnPath(text, mPath, 0, 0, mPaint);// 一段文字(沿着线path走);
	}

}
