/*
 * Binds a list of SharePlatform entries to share-item rows, each showing the platform's icon as a
 * background and its name. The width given at construction is split so that up to five items fit
 * across one row. Row views are reused through a ShareViewHolder stored in each view's tag.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示分享平台的适配器
 */
public class SharePlatformAdapter extends BaseAdapter{

	private List<SharePlatform> platforms = new ArrayList<SharePlatform>(0);
	private int totalWidth;
	
	/**
	 * The list is kept by reference, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public SharePlatformAdapter(List<SharePlatform> platforms, int totalWidth) {
		this.platforms = platforms;
		this.totalWidth = totalWidth;
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return platforms.get(position);
	}
	
	public SharePlatform getPlatform(int position){
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_share, null);
			holder = new ShareViewHolder();
			holder.container = convertView.findViewById(R.id.view);
			//设置单个item的宽度，每行最多按5个计算
			int len = getCount()<5?getCount():5;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
			params.width = (totalWidth - DensityUtils.dip2px(parent.getContext(), 15.0F))/len;
			holder.container.setLayoutParams(params);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_platform);
			holder.label = (TextView) convertView.findViewById(R.id.tv_platform);
			convertView.setTag(holder);
		}else {
			holder = (ShareViewHolder) convertView.getTag();
		}
		
		SharePlatform item = platforms.get(position);
		holder.icon.setBackgroundResource(item.getIcon());
		holder.label.setText(item.getPlatformName());
		
		return convertView;
	}
	
	public static class ShareViewHolder{
		public View container;
		public ImageView icon;
		public TextView label;
	}

}
