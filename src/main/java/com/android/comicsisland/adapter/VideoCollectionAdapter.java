/*
 * Binds collected videos into rows that show the name, the read part, the update info and a cover
 * loaded through the supplied ImageLoader and options. The row's views come from the base
 * adapter's getView lookup, and a null item leaves them untouched.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VideoInfoBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoCollectionAdapter extends BaseListAdapter<VideoInfoBean>{
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	public VideoCollectionAdapter(DisplayImageOptions options, ImageLoader imageLoader, Context context) {
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
	}
	@Override
	public int getContentView() {
		return R.layout.video_collection_listview_item;
	}

	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		TextView bookName=getView(convertView, R.id.bookName);
		TextView readPart=getView(convertView, R.id.readPart);
		TextView updataPart=getView(convertView, R.id.updataPart);
		ImageView bookPicView=getView(convertView, R.id.imageView);
		VideoInfoBean item=getItem(position);
		if (item!=null) {
			bookName.setText(item.name);
			// An empty or null readpart shows the video_not_read text; otherwise the part is
			// inserted into the read_partnum template.
			if (TextUtils.isEmpty(item.readpart)) {
				readPart.setText(context.getString(R.string.video_not_read));
			}else {
				readPart.setText(String.format(context.getString(R.string.read_partnum), item.readpart));
			}
			updataPart.setText(String.format(context.getString(R.string.video_updata), item.updateinfo));
			imageLoader.displayImage(item.coverurl,bookPicView, options,null);
		}
	}

}
