/*
 * Lays out child tags left to right in rows that wrap at the view's width, like a flow layout.
 * onMeasure pads each child, which must be a TextView, and measures it at its natural size. It
 * then counts how many rows fit the given width to get its own height. onLayout repeats the same
 * wrapping arithmetic on those measured sizes to place each child, so the two passes must keep the
 * same margin rules. The first tag is offset by the side margin, later tags by the tag gap, and
 * each wrapped row restarts at the side margin.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.utils.DensityUtil;
import com.comics.hotoon.oversea.R;

public class TagView extends ViewGroup {

	//view左右边距
	private final static int SIDE_MARGIN = 14;
	//tag左右边距
	private final static int TAG_MARGIN_HOR = 8;
	//tag上下边距
	private final static int TAG_MARGIN_VERTICAL = 10;
	//tag左右padding
	private final static int TAG_PADDING_HOR = 6;
	//tag上下padding
	private final static int TAG_PADDING_VERTICAL = 2;
	
	private Context context;
	public TagView(Context context) {
		super(context);
		this.context = context;
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Places each child so its right edge sits at the running row width and its bottom at row
	 * times (tag height plus vertical margin); it also gives every tag the keyword background.
	 */
	@Override
	protected void onLayout(boolean bl, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		int row = 1;
		int rowWidth = 0;
		//view宽度
		int width = r - l;
		for(int i=0; i<childCount; i++){
			View tag = this.getChildAt(i);
			tag.setBackgroundResource(R.drawable.bg_keyword_selector);
			
			int tagWidth = tag.getMeasuredWidth();
			int tagHeight = tag.getMeasuredHeight();
			if(i == 0){
				rowWidth += tagWidth + DensityUtil.dipToPx(context, SIDE_MARGIN);
			} else {
				rowWidth += tagWidth + DensityUtil.dipToPx(context, TAG_MARGIN_HOR);
			}
			// Wrap example at density 1 with width 300 and 100px tags: 14+100=114, then
			// 114+108=222, then 222+108=330 > 300, so the third tag restarts at 14+100=114 on row
			// 2.
			if (rowWidth > width) {
				rowWidth = tagWidth + DensityUtil.dipToPx(context, SIDE_MARGIN);
				row ++;
			}
			int everyRowHeight = (tagHeight + DensityUtil.dipToPx(context, TAG_MARGIN_VERTICAL)) * row;
			tag.layout(rowWidth - tagWidth, everyRowHeight - tagHeight, rowWidth, everyRowHeight );
		}
	}
	
	/**
	 * 测量子View的宽高，和自身的宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//获取自身的宽度
		int width = MeasureSpec.getSize(widthMeasureSpec);
		//需要测量的子View数量
		int childCount = this.getChildCount();
		//每一行width
		int rowWidth = 0;
		//行数
		int row = 1;
		//高度
		int height = 0;
		for(int i=0; i<childCount; i++){
			//标签
			TextView tag = (TextView) this.getChildAt(i);
			tag.setPadding(DensityUtil.dipToPx(context, TAG_PADDING_HOR),  DensityUtil.dipToPx(context, TAG_PADDING_VERTICAL),
					DensityUtil.dipToPx(context, TAG_PADDING_HOR),  DensityUtil.dipToPx(context, TAG_PADDING_VERTICAL));
			// Zero specs are UNSPECIFIED, so each tag takes its full natural size and is never
			// shrunk to fit the row.
			tag.measure(0, 0);
			int tagWidth = tag.getMeasuredWidth();
			int tagHeight = tag.getMeasuredHeight();
			// Same margin choice as onLayout; if the two differ, measured height and actual
			// placement disagree.
			int bufferWidth = DensityUtil.dipToPx(context, i == 0 ? SIDE_MARGIN : TAG_MARGIN_HOR);
			//计算width
			int newRowWidth = tagWidth + bufferWidth + rowWidth;
			if(newRowWidth > width){//超过父view宽度
				row ++;
				rowWidth = tagWidth + DensityUtil.dipToPx(context, SIDE_MARGIN);
			} else {
				rowWidth = newRowWidth;
			}
			//每行高度
			int everyRowHeight = (tagHeight + DensityUtil.dipToPx(context, TAG_MARGIN_VERTICAL)) * row;
			//总高度
			height = everyRowHeight + DensityUtil.dipToPx(context, TAG_MARGIN_VERTICAL);
		}
        // Every row uses the last tag's height, plus one extra vertical margin at the bottom; with
        // no children the height is 0.
        setMeasuredDimension(width, height);
	}

}
