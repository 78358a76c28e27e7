/*
 * Binds one section's videos into grid cells with a cover, a name, a brief and a counter line. All
 * cells share a cover size computed once from the screen width. The caller's viewType decides
 * whether the counter shows the play count with an icon or the latest episode. Covers go through
 * the global ImageLoader with options built here, and a tap opens AnimeDetailActivity with the
 * video id.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.bean.VedioHomeListBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VideoGridAdapter extends BaseListAdapter<VedioHomeListBean.VedioListBean> {
	private String viewType;
	private DisplayImageOptions displayOptions;
	private int screenWidth;
	private int itemWidth;
	private int itemHeight;
	public VideoGridAdapter(Context context,String viewType) {
		this.viewType=viewType;
		screenWidth = ScreenUtils2.getScreenWidth(context);
		// Subtracts 68 pixels before halving into two columns, and the height follows a 326 by 200
		// ratio: a 720-pixel screen gives (720-68)/2 = 326 wide and 326*200/326 = 200 tall.
		itemWidth=(screenWidth-68)/2;
		itemHeight = itemWidth*200/326;
		displayOptions=new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.whites,true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
	}
	@Override
	public int getContentView() {
		return R.layout.vedio_gridview_item;
	}

	/**
	 * Left empty: no size is set on the cell root; only the cover is sized, in initView.
	 */
	@Override
	public void setLayoutParams(View convertView) {
		
	}
	@Override
	public void initView(View convertView, int position,final ViewGroup parent) {
		ImageView vediocover=getView(convertView, R.id.vediocover);
		TextView vedioname=getView(convertView, R.id.vedioname);
		TextView vediobrief=getView(convertView,R.id.vediobrief);
		TextView totalepart=getView(convertView, R.id.totalepart);
		String imgurl;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vediocover.getLayoutParams();
		// Reuses the cover's existing params when present so their other RelativeLayout rules are
		// kept; new params are made only when there are none.
		if (params != null) {
			params.width=itemWidth;
			params.height=itemHeight;
			vediocover.setLayoutParams(params);
		} else {
			params = new RelativeLayout.LayoutParams( itemWidth, itemHeight);
			vediocover.setLayoutParams(params);
		}
		final VedioHomeListBean.VedioListBean bean = getItem(position);
		if (bean!=null) {
			vedioname.setText(bean.name);
			vediobrief.setText(bean.brief);
			// Prefers the horizontal cover and falls back to coverurl when it is null or empty.
			if (TextUtils.isEmpty(bean.coverhorizontal)) {
				imgurl = bean.coverurl;
			}else {
				imgurl = bean.coverhorizontal;
			}
			ImageLoader.getInstance().displayImage(imgurl, vediocover,displayOptions,null);
			// Only the exact string "1" selects play-count mode; any other value, including null,
			// shows the update text.
			if (TextUtils.equals(viewType, "1")) {
				totalepart.setText(NumberUtils.formatCount(bean.playcount));
				Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.video_icon);
				// setCompoundDrawables uses the bounds the drawable already has, so they are set
				// to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置显示区域
				totalepart.setCompoundDrawables(drawable, null, null, null);
				totalepart.setCompoundDrawablePadding(DensityUtils.dip2px(parent.getContext(), 5));
			}else {
				totalepart.setText(String.format(parent.getContext().getString(R.string.video_updata_part), bean.updateepisode));
				totalepart.setCompoundDrawables(null, null, null, null);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					parent.getContext().startActivity(new Intent(parent.getContext(), AnimeDetailActivity.class).putExtra("videoid", bean.id));
				}
			});
		}
	}

}
