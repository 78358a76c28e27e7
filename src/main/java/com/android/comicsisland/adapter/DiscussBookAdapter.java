/*
 * Binds discussion posts held in a LinkedList to waterfall cells that show a picture, title,
 * avatar and a praise heart with its count. getView reuses a DiscussViewHolder kept as the view
 * tag. It sizes the picture to imageSize wide, with a height scaled from the first picture's
 * recorded size, and passes both image urls to the shared ImageLoader. Taps on the heart area are
 * posted as messages to the Handler given through setHandler. The list-editing methods change
 * items in place and never call notifyDataSetChanged, so callers refresh the view themselves.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class DiscussBookAdapter extends BaseAdapter {
	private int imageSize;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinkedList<DiscussBookListBean> items = new LinkedList<DiscussBookListBean>();
	private Context context;
	private Handler handler;

	/**
	 * Keeps the caller's list reference rather than a copy, so edits made here and through the
	 * caller's list act on the same LinkedList.
	 */
	public DiscussBookAdapter(Context context, int imageSize, ImageLoader imageLoader, DisplayImageOptions options,LinkedList<DiscussBookListBean> items) {
		this.imageLoader = imageLoader;
		this.options = options;
		this.imageSize = imageSize;
		this.items = items;
		this.context = context;
	}
	/**
	 * Must be set before any heart area is tapped, because the click listener sends straight to
	 * this handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void addItemFirst(DiscussBookListBean item) {
		if (items != null) {
			items.add(0, item);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DiscussBookListBean item = items.get(position);
		DiscussViewHolder discussViewHolder = null;
		// A recycled view without a tag is inflated again, so the holder cast below always finds a
		// DiscussViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_waterfall_item, null);
			discussViewHolder = new DiscussViewHolder();
			discussViewHolder.picView = (ImageView) convertView.findViewById(R.id.news_pic);
			discussViewHolder.nameText = (TextView) convertView.findViewById(R.id.book_name);
			discussViewHolder.hotLayout = (LinearLayout) convertView.findViewById(R.id.layout_hot);
			discussViewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.heart_icon);
			discussViewHolder.heartText = (TextView) convertView.findViewById(R.id.heart_text);
			discussViewHolder.avatar = (CircleImageView) convertView.findViewById(com.facebook.R.id.icon);
			convertView.setTag(discussViewHolder);
		}
		discussViewHolder = (DiscussViewHolder) convertView.getTag();
		RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) discussViewHolder.picView
				.getLayoutParams();
		// Starts square; the branches below only replace the height, and when picurls is null or
		// empty the picture stays imageSize by imageSize.
		picParams.width = imageSize;
		picParams.height = imageSize;
		if(item.picurls != null && !item.picurls.isEmpty()) {
			// Width and height arrive as strings and may be null or the text "null"; in those
			// cases, or when either is "0", the ratio falls back to 1:1, so computeHeight is never
			// given a zero source width.
			if (item.picurls.get(0).width != null && item.picurls.get(0).height != null && !item.picurls.get(0).width.equals("null") && !item.picurls.get(0).height.equals("null")) { 
				if (!item.picurls.get(0).width.equals("0") && !item.picurls.get(0).height.equals("0"))
					picParams.height = computeHeight(imageSize, Integer.parseInt(item.picurls.get(0).width), Integer.parseInt(item.picurls.get(0).height));
				else
					picParams.height = computeHeight(imageSize, 1, 1);
			} else {
				picParams.height = computeHeight(imageSize, 1, 1);
			}
		}
		discussViewHolder.picView.setLayoutParams(picParams);
		// With no pictures an empty url is passed instead of reading from a missing list.
		loadImage(discussViewHolder.picView, item.picurls == null || item.picurls.isEmpty() ? "" : item.picurls.get(0).smallpicture);
		loadImage(discussViewHolder.avatar, item.profileimageurl);
		discussViewHolder.nameText.setText(item.title);
		if(item.ispraised.equals("1")){
			discussViewHolder.heartIcon.setBackgroundResource(R.drawable.zan_heart_pressed);
		}else{
			discussViewHolder.heartIcon.setBackgroundResource(R.drawable.zan_heart_normal);
		}
		discussViewHolder.heartText.setText(item.praisenum);
		discussViewHolder.hotLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position and item are the values captured when this row was bound, and the
				// listener is replaced on each bind, so a recycled view always reports its current
				// row.
				Message m = new Message();
				m.what = 1;
				m.arg1 = position;
				m.obj = item;
				handler.sendMessage(m);
			}
		});
		return convertView;
	}

	class DiscussViewHolder {
		ImageView picView;
		TextView nameText;
		LinearLayout hotLayout;
		ImageView heartIcon;
		TextView heartText;
		CircleImageView avatar;
	}

	/**
	 * Scales the source height to dstW, keeping the aspect ratio, with integer division: dstW 300,
	 * srcW 600 and srcH 900 give 300*900/600 = 450.
	 */
	private int computeHeight(int dstW, int srcW, int srcH) {
		return dstW * srcH / srcW;
	}

	private void loadImage(final ImageView image, String url) {
		imageLoader.displayImage(url, image, options,null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items != null && items.size() > position)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItems(List<DiscussBookListBean> item) {
		items.addAll(item);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Each bean is inserted at the head in turn, so the batch ends up reversed: prepending [a, b,
	 * c] to [x] gives [c, b, a, x].
	 */
	public void prependItems(List<DiscussBookListBean> listBean) {
		for (DiscussBookListBean bean : listBean) {
			items.addFirst(bean);
		}
	}

}
