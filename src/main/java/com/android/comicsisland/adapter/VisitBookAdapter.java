/*
 * Lists VisitBookModel books in an AdapterView using the book_item row layout, reusing rows
 * through a VisitBookViewHolder kept as the view tag. setBooks fills the data and setBookIds marks
 * which bigbook_id values get the hot badge. getView sets the title, author, completion badge,
 * view count, cover and superscript tip. The setters do not notify, so callers refresh afterwards.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VisitBookAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VisitBookModel> books = new ArrayList<VisitBookModel>();
	private ArrayList<String> bookIds;
	private LayoutInflater inflater;
	
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions; 
	
	/**
	 * Each call replaces the earlier ids and keeps only bigbook_id from each model.
	 */
	public void setBookIds(ArrayList<VisitBookModel> mKeywords) {
		bookIds = new ArrayList<String>();
		for (int i=0; i<mKeywords.size(); i++) {
			bookIds.add(mKeywords.get(i).bigbook_id);
		}
	}
	
	/**
	 * Copies the elements into the adapter's own list, so later changes to the argument list do
	 * not reach the adapter.
	 */
	public void setBooks(ArrayList<VisitBookModel> mKeywords) {
		books.clear();
		books.addAll(mKeywords);
	}
	
	public VisitBookAdapter(Context context,DisplayImageOptions imageOptions,ImageLoader imageLoader) {
		inflater = LayoutInflater.from(context);
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
		this.context = context;
	}
	
	public void clear() {
		books.clear();
	}
	
	public int getCount() {
		return books.size();
	}
	
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return (position >= getCount())?null:books.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VisitBookViewHolder holder;
		if (convertView != null && (convertView.getTag() != null)) {
			holder = (VisitBookViewHolder) convertView.getTag();
		} else {
			holder = new VisitBookViewHolder();
			convertView = inflater.inflate(R.layout.book_item, null);
			holder.iconBg = (RelativeLayout)convertView.findViewById(R.id.iconbg);
			holder.icon = (ImageView) convertView.findViewById(R.id.sItemIcon);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.sItemTitle);
			holder.endBadge = (ImageView) convertView.findViewById(R.id.search_end);
			holder.hotBadge = (ImageView) convertView.findViewById(R.id.search_hot);
			holder.authorView = (TextView) convertView.findViewById(R.id.sItemAuthor);
			holder.partView = (TextView) convertView.findViewById(R.id.sItemPart);
			holder.updateTipView = (TipTextView) convertView.findViewById(R.id.text_update);
			convertView.setTag(holder);
		}
		VisitBookModel k = books.get(position);
				
		if (k == null) {
			return convertView;
		}
		
				holder.titleView.setText(k.bigbook_name);
				String totile = k.bigbook_author;
				// "@@" separators in the author become two spaces, e.g. "A@@B" shows as "A  B".
				if(k.bigbook_author != null){
				totile = k.bigbook_author.replaceAll("@@", "  ");
				}
				holder.authorView.setText(context.getString(R.string.detail_author) + totile);

				// "1" hides the end badge and "0" shows it; any other value leaves the reused
				// row's state unchanged.
				if("1".equals(k.progresstype)){
					holder.endBadge.setVisibility(View.GONE);
				}else if("0".equals(k.progresstype)) {
					holder.endBadge.setVisibility(View.VISIBLE);
				}
				
				// The raw view count goes through NumberUtils.formatCount before it is inserted
				// into the totile_read format string.
				holder.partView.setText(String.format(context.getResources().getString(R.string.totile_read),NumberUtils.formatCount(k.bigbookview)));
				
				// The badge is touched only when ids have been set; otherwise a reused row keeps
				// its earlier badge state.
				if(bookIds!=null && bookIds.size() > 0){
					if (bookIds.contains(books.get(position).bigbook_id)) {
						holder.hotBadge.setVisibility(View.VISIBLE);
					} else {
						holder.hotBadge.setVisibility(View.GONE);
					}
				}
				
				if (k.coverurl != null) {
					// An OutOfMemoryError while starting the load is printed, and the row is still
					// returned.
					try {
						imageLoader.displayImage(k.coverurl, holder.icon, imageOptions, null);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

				// INVISIBLE rather than GONE keeps the tip's space, so rows line up the same with
				// or without a superscript.
				if(!TextUtils.isEmpty(k.superscript)){
					holder.updateTipView.setVisibility(View.VISIBLE);
					holder.updateTipView.setText(k.superscript);
				}else {
					holder.updateTipView.setVisibility(View.INVISIBLE);
				}
		return convertView;
	}
	class VisitBookViewHolder {
        RelativeLayout iconBg;
		ImageView icon;
		TextView titleView;
		ImageView endBadge;
		ImageView hotBadge;
		TextView authorView;
		TextView partView;
		TipTextView updateTipView;
	}
}
