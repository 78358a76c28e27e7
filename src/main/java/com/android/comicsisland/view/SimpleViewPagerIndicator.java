/*
 * Draws a row of equal-width tab titles with a nine-patch bar under the current tab. setTitles
 * builds one weighted TextView per title, and clicking a title moves the attached ViewPager to
 * that page. The bar's position changes only through scroll, and title colours only through
 * setPresseTextColor. The view registers no pager listener itself, so the caller must forward page
 * scrolls and selection to those methods.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.utils.LogUtils2;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerIndicator extends LinearLayout {

	private String[] mTitles;
	/**
	 * mTabCount is set only by setTitles. The tab width and the bar offset both divide by it.
	 */
	private int mTabCount;

	private float mTranslationX;

	private int mTabWidth;
	private ViewPager viewPager;
	private int normalTextColor = Color.BLACK;
	private int presseTextColor = 0xffe7370c;
	/**
	 * The index that gets the pressed colour when titles are rebuilt; scroll keeps it updated.
	 */
	private int  position =0;
	private List<TextView> textList = new ArrayList<TextView>();
	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}
	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A width of 900 with 3 tabs gives 300 px per tab. Before any titles exist, the tab width is
	 * left unchanged.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mTabCount == 0) {
			return;
		}
		mTabWidth = w / mTabCount;
	}

	public void setTitles(String[] titles) {
		mTitles = titles;
		mTabCount = mTitles.length;
		generateTitleView();
	}
	public void setViewPager(ViewPager viewPager){
		this.viewPager =viewPager;

	}
	/**
	 * Colours the title at the given index with the pressed colour and every other title with the
	 * normal colour. An index outside the list leaves all titles normal. The stored position field
	 * is not updated.
	 */
	public void setPresseTextColor(int position){
		if(textList!=null){
			for(int i =0;i<textList.size();i++){
				TextView textView = textList.get(i);
				if(position == i){

					LogUtils2.debug("tabdebug", "position=======红色============"+i);
					textView.setTextColor(presseTextColor);
				}else {
					LogUtils2.debug("tabdebug", "position=======黑色============"+i);
					textView.setTextColor(normalTextColor);
				}
			}
		}
	}


	/**
	 * Drawn after the children so the bar sits over the titles. It is anchored to the bottom edge
	 * by the bitmap's height and shifted right by mTranslationX. restore undoes the translate for
	 * later drawing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		Bitmap mTriangle = BitmapFactory.decodeResource(getResources(), R.drawable.tab_indicator);
		int height = mTriangle.getHeight();
		canvas.translate(mTranslationX, getHeight() - height);

		// getNinePatchChunk needs the resource to be a compiled nine-patch. The bar is stretched
		// to one tab width at the bitmap's own height.
		NinePatch patch= new NinePatch(mTriangle, mTriangle.getNinePatchChunk(), null);
		patch.draw(canvas, new Rect(0,0,mTabWidth, height));
		canvas.restore();
	}

	/**
	 * offset is the fraction moved toward the next page. The integer division runs first: a width
	 * of 1000 with 3 tabs gives 333, so position 1 with offset 0.5 places the bar at 499.5 px.
	 * With no titles set, this divides by zero.
	 */
	public void scroll(int position, float offset) {

		this.position = position;
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Existing tabs are removed first, so calling setTitles again replaces them. The weight sum
	 * equals the title count and each tab has weight 1, so the tabs share the width equally.
	 */
	private void generateTitleView() {
		if (getChildCount() > 0)
		{	this.removeAllViews();
			textList.clear();
		}
		int count = mTitles.length;

		setWeightSum(count);
		for (int i = 0; i < count; i++)
		{
			TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);
			// The tab at the stored position starts in the pressed colour.
			if(i == position){
				tv.setTextColor(presseTextColor);
			}else {
				tv.setTextColor(normalTextColor);
			}
			LogUtils2.debug("tabdebug", "pager==================="+i);
			tv.setText(mTitles[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(lp);
			// The index is copied into a final variable for the click handler. Clicks do nothing
			// until setViewPager has been called.
			final int pager = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (viewPager!=null){
						viewPager.setCurrentItem(pager);
					}
				}
			});
			addView(tv);
			textList.add(tv);

		}
	}
}
