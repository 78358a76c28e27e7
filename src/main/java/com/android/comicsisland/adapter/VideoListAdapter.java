/*
 * Builds the video home list from two kinds of sections: a titled section whose videos fill a
 * nested grid with its own VideoGridAdapter, and an ad row showing one banner. getItemViewType
 * picks the kind for each item, and getView inflates or reuses the matching holder. It then binds
 * either the title, the "more" link to AnimationSectionDetailActivity and the grid list, or the
 * banner's size, image and click. addItems appends and refreshes at once.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimationSectionDetailActivity;
import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.VedioHomeListBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.widget.MyGridView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int coverHeight;
	public VideoListAdapter(Context context2) {
		// Ad rows are sized to the screen width at 210 per 720 plus 10 dp: on a 720-pixel screen
		// that is 210 pixels plus 10 dp.
		coverHeight = ScreenUtils2.getScreenWidth(context2)*210/720+DensityUtils.dip2px(context2, 10);
		context = context2;
		inflater = LayoutInflater.from(context2);
		displayOptions=new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.whites,true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
	}
	/**
	 * Field initializers run before the constructor body despite their position, so items already
	 * exists when the constructor runs, and displayOptions, which has no initializer, keeps the
	 * value set there.
	 */
	private List<VedioHomeListBean> items = new ArrayList<VedioHomeListBean>();
	private DisplayImageOptions displayOptions;
	public void addItems(List<VedioHomeListBean> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		VedioHomeListBean item = (VedioHomeListBean) getItem(position);
		if (item != null) {
			// A section with a video list is type 0 even if it also has ads; type 1 needs only
			// adpositionlist; a null item, or one with neither list, also falls back to 0.
			if (item.vediolist != null) {
				return 0;
			} else if (item.adpositionlist != null) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle views per type, so the tag cast in getView always
		// meets the holder class that was stored.
		return 2;
	}
	/**
	 * The height follows a 674 by 170 banner across the screen width less 24 dp: on a 720-pixel
	 * screen where 24 dp is 48 pixels, (720-48)*170/674 = 169.
	 */
	public int getBannerHeight(String width,String height) {
		return (ScreenUtils2.getScreenWidth(context)-DensityUtils.dip2px(context, 24))*170/674;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemType = getItemViewType(position);

		VideoViewHolder holder = null;
		AdViewHolder adHolder = null;
		if (convertView == null) {
			switch (itemType) {
			case 0:
				holder = new VideoViewHolder();
				convertView = inflater.inflate(R.layout.vedio_list_item_vedio, parent, false);
				holder.title=(TextView) convertView.findViewById(R.id.titelname);
				holder.moreButton = convertView.findViewById(R.id.more);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holder);
				break;
			case 1:
				adHolder = new AdViewHolder();
				convertView = inflater.inflate(R.layout.vedio_list_item_ad, parent, false);
				adHolder.adRoot = (RelativeLayout) convertView.findViewById(R.id.root);
				adHolder.adImage=(ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(adHolder);
				break;
			default:
				break;
			}
		} else {
			switch (itemType) {
			case 0:
				holder = (VideoViewHolder) convertView.getTag();
				break;
			case 1:
				adHolder = (AdViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		final VedioHomeListBean item = (VedioHomeListBean) getItem(position);
		if (item != null) {
			switch (itemType) {
			case 0:
				holder.title.setText(item.name);
				holder.moreButton.setOnClickListener(new OnClickListener() {
		 
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, AnimationSectionDetailActivity.class).putExtra("flag", "1").putExtra("id", item.id).putExtra("name", item.name));
					}
				});
				// The inner adapter is created when the holder has none or when the section's
				// specialviewtype differs from the one it was built with. Otherwise sections only
				// swap in their list.
				if (holder.gridAdapter==null || !String.valueOf(item.specialviewtype).equals(holder.gridViewType)) {
					holder.gridAdapter=new VideoGridAdapter(parent.getContext(), item.specialviewtype);
					holder.gridViewType=String.valueOf(item.specialviewtype);
				}
				// The holder's adapter is attached to this grid on every bind, including right
				// after it is rebuilt; setList then swaps in this section's videos, and
				// notifyDataSetChanged redraws them.
				holder.gridView.setAdapter(holder.gridAdapter);
				holder.gridAdapter.setList(item.vediolist);
				holder.gridAdapter.notifyDataSetChanged();
				break;
			case 1:
				final BookShopBannerBean adBean;
				if (item.adpositionlist==null || item.adpositionlist.isEmpty()) {
					adBean = null;
				}else {
					// Only the first entry of adpositionlist is shown.
					adBean=item.adpositionlist.get(0);
				}
				if (adBean!=null) {
					// The row root gets coverHeight, while the image inside gets the banner height
					// with 20 dp above and 10 dp below.
					LayoutParams adParams=new LayoutParams(LayoutParams.MATCH_PARENT,coverHeight);
					adHolder.adRoot.setLayoutParams(adParams);
					ImageLoader.getInstance().displayImage(adBean.imageurl, adHolder.adImage, displayOptions,null);
					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							getBannerHeight(adBean.width, adBean.height));
					imageParams.setMargins(0, DensityUtils.dip2px(context,20), 0, DensityUtils.dip2px(context,10));
					adHolder.adImage.setLayoutParams(imageParams);
					// The context must be a BaseActivity, since the click casts it to call
					// handleBannerClick.
					adHolder.adImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((BaseActivity)context).handleBannerClick(context, adBean,"9");
						}
					});
				}
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	class VideoViewHolder{
		public TextView title;
		public View moreButton;
		public MyGridView gridView;
		/**
		 * Built for the type stored in gridViewType and kept across binds, so sections of the same
		 * type reuse it.
		 */
		public VideoGridAdapter gridAdapter;
		public String gridViewType;
	}
	class AdViewHolder{
		public RelativeLayout adRoot;
		public ImageView adImage;
	}
	
}
