/*
 * Shows updated books as grid cells, each with a cover and a name. setBooks replaces and addBooks
 * appends to one internal list, which getView reads by position. Each new cell is sized from the
 * itemWidth given at construction, and covers load through the ImageLoader passed in.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.UpdateBookBean;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新列表Adapter
 */
public class UpdateBookAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getBooks returns this list itself, so changes a caller makes to it also change what the
	 * adapter shows.
	 */
	private List<UpdateBookBean> books = new ArrayList<UpdateBookBean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOption;
	private int itemWidth;

	public UpdateBookAdapter(Context context, int itemWidth, int type,
			ImageLoader imageLoader, DisplayImageOptions displayOption) {
		super();
		this.itemWidth = itemWidth;
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOption = displayOption;
	}

	/**
	 * Neither setBooks nor addBooks calls notifyDataSetChanged, so the grid picks up the change
	 * only once that is called.
	 */
	public void setBooks(List<UpdateBookBean> bookList) {
		books.clear();
		books.addAll(bookList);
	}
	
	public void addBooks(List<UpdateBookBean> bookList) {
		books.addAll(bookList);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	public List<UpdateBookBean> getBooks() {
		return books;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UpdateBookBean book = books.get(position);
		UpdateBookViewHolder holder = null;
		if (convertView == null) {
			holder = new UpdateBookViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bookupdate_gridview_item, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.bookrack_gridview_img);
			holder.name = (TextView) convertView.findViewById(R.id.book_name);
			holder.updateText = (TipTextView) convertView
					.findViewById(R.id.text_update);
			// Example with itemWidth 480 and dip2px(20) giving 40: height = (480 - 76) * 186 / 404
			// + 40 = 226 and width = (480 - 40 - 36) / 2 = 202, with integer division at each
			// step.
			int height = (itemWidth-itemWidth*76/480) * 186 / 404 + DensityUtils.dip2px(context,20);
			int width = (itemWidth-DensityUtils.dip2px(context,20)-itemWidth*36/480)/2;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					width, height);
			// Layout params are set only on inflation; recycled cells keep the size from their
			// first use.
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (UpdateBookViewHolder) convertView.getTag();
		}
		// Cover and name are set on every bind, so a recycled cell shows its new book.
		loadCover(holder.cover, book.coverurl);
		holder.name.setText(book.bigbook_name);
		return convertView;
	}

	private void loadCover(ImageView view, String url) {
		imageLoader.displayImage(url, view, displayOption, null);
	}

	class UpdateBookViewHolder {
		public ImageView cover;
		public TextView name;
		public TextView updateText;
	}

}
