/*
 * Feeds a grid of book cells from a list of BookShopGridViewBean. Each cell is inflated once,
 * sized from the screen width and reused through a view holder kept in its tag. The last position
 * is a placeholder that shows a cached shadow drawable with no name or tip. Every other position
 * loads its cover through the shared ImageLoader and shows a red tip with the latest part name
 * when progresstype matches "1", otherwise a cyan "完 结" tip. setBooks refills the list passed to
 * the constructor in place, so whoever owns that list sees the change.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopGridViewBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class BookShopGridAdapter2 extends BaseAdapter {

	private Context context;
	private int screenWidth = 0;//手机屏幕宽度
	private List<BookShopGridViewBean> books;
	private DrawableCache drawableCache;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	/**
	 * Copies into the constructor's list object instead of replacing the reference, so the adapter
	 * and its owner keep sharing one list.
	 */
	public void setBooks(List<BookShopGridViewBean> books) {
		this.books.clear();
		this.books.addAll(books);
	}

	/**
	 * width is the screen width in pixels, and getView derives every cell size from it.
	 */
	public BookShopGridAdapter2(Context context, int width, int column, ImageLoader imageLoader,
			DisplayImageOptions imageOptions, List<BookShopGridViewBean> books, GridView gridView) {
		this.screenWidth = width;
		this.context = context;
		this.imageLoader = imageLoader;
		this.imageOptions = imageOptions;
		this.books = books;
		drawableCache = new DrawableCache();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder = null;
		BookShopGridViewBean bean = books.get(position);
		if (convertView == null) {
			holder = new BookViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bookshop_gridview_item, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.bookrack_gridview_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.book_name);
			holder.updateTip = (TipTextView) convertView
					.findViewById(R.id.text_update);
			//gridview适配 书城
			int width = (screenWidth - DensityUtils.dipToPx(context, 20) - (screenWidth*36/480))/3;
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					width,(screenWidth - (screenWidth*76/480))*186/404 + DensityUtils.dipToPx(context,20)));
			convertView.setTag(holder);
		}else {
			holder = (BookViewHolder)convertView.getTag();
		}
		// The last cell ignores its bean. Clearing the name and hiding the tip also wipes what a
		// recycled book cell showed.
		if (position == books.size() - 1) {
            holder.cover.setImageDrawable(drawableCache.getDrawable2(context, R.drawable.bookgrid_shadow));
            holder.name.setText("");
            holder.updateTip.setVisibility(View.GONE);
        } else {
			loadCover(holder.cover,bean.coverurl);
			holder.name.setText(bean.name);
			// The tip's colour and text are both chosen here, so a recycled cell never keeps the
			// other state's colour.
			if (CommonUtils.isSameText(bean.progresstype,"1")) {
				holder.updateTip.setColor(Color.parseColor("#D2002C"));
				holder.updateTip.setText(bean.lastpartname);
			}else {
				holder.updateTip.setColor(Color.parseColor("#23D1EA"));
				holder.updateTip.setText("完 结");
			}
        }
		return convertView;
	}

	private void loadCover(ImageView cover,String url) {
		imageLoader.displayImage(url, cover, imageOptions, null);
	}

	class BookViewHolder{
		public ImageView cover;
		public TextView name;
		public TipTextView updateTip;
	}

	@SuppressLint("UseSparseArrays")
	private class DrawableCache {
		/**
		 * Maps a resource id to a soft reference, so the garbage collector may reclaim the
		 * drawable under memory pressure.
		 */
		public HashMap<Integer, SoftReference<Drawable>> cache = new HashMap<Integer, SoftReference<Drawable>>();

		@SuppressWarnings("deprecation")
		public Drawable getDrawable2(Context context, int id) {
			// A hit returns whatever the soft reference still holds, which is null once it has
			// been cleared. The resource is not reloaded in that case.
			if (cache.containsKey(id)) {
				return cache.get(id).get();
			} else {
				Drawable d = context.getResources().getDrawable(id);
				cache.put(id, new SoftReference<Drawable>(d));
				return d;
			}
		}
	}
}
