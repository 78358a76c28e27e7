/*
 * Lists search keyword results in an AdapterView, one book_item row per SearchKeyWordsBean.
 * setKeywords replaces the list and decides whether the icon background shows, and setBookIds
 * supplies ids whose rows get the hot badge. getView reuses rows through a KeywordViewHolder kept
 * as the view tag. Neither setter notifies, so a refresh must follow them.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SearchKeyWordsBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchKeywordAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<SearchKeyWordsBean> keywords = new ArrayList<SearchKeyWordsBean>();
	
	private ArrayList<String> bookIds;

	private LayoutInflater inflater;

	DisplayImageOptions imageOptions;

	ImageLoader imageLoader;
	
	private boolean hideIconBg = false;

	/**
	 * Keeps only bigbook_id from each model and replaces any earlier set; getView compares each
	 * keyword's id against these.
	 */
	public void setBookIds(ArrayList<VisitBookModel> mKeywords) {
		bookIds = new ArrayList<String>();
		for (int i=0; i<mKeywords.size(); i++) {
			bookIds.add(mKeywords.get(i).bigbook_id);
		}
	}

	public void setKeywords(ArrayList<SearchKeyWordsBean> mKeywords,String order) {
		keywords.clear();
		keywords.addAll(mKeywords);
		// Order "0" hides the icon background on every row; any other value, null included, shows
		// it.
		if(order == "0" || "0".equals(order)){
			hideIconBg = true;
		}else {
			hideIconBg = false;
		}
	}

	public SearchKeywordAdapter(Context context, DisplayImageOptions imageOptions,
			ImageLoader imageLoader) {
		inflater = LayoutInflater.from(context);
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
		this.context = context;
	}

	public void clear() {
		keywords.clear();
	}

	public int getCount() {
		return keywords.size();
	}

	public Object getItem(int position) {

		// Positions at or past the end return null instead of throwing.
		return (position >= getCount())?null:keywords.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		KeywordViewHolder holder;
		// A convert view without a tag is treated as fresh and inflated again.
		if (convertView != null && (convertView.getTag() != null)) {
			holder = (KeywordViewHolder) convertView.getTag();
		} else {
			holder = new KeywordViewHolder();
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

		SearchKeyWordsBean bean = keywords.get(position);

		// Applied before the null-bean return, so even an empty row matches the current order.
		if(hideIconBg){
			holder.iconBg.setVisibility(View.GONE);
		}else {
			holder.iconBg.setVisibility(View.VISIBLE);
		}
		
		if (bean == null) {
			return convertView;
		}

		holder.titleView.setText(bean.name);

			// setCompoundDrawables draws at the drawable's bounds, so they are set to its minimum
			// size first; clearing the drawable when there is no episode keeps reused rows from
			// showing a stale icon.
			if (CommonUtils.isEmpty(bean.updateepisode)) {
				holder.titleView.setCompoundDrawables(null, null, null, null);
			} else {
				Drawable drawable= context.getResources().getDrawable(R.drawable.blue_tv_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.titleView.setCompoundDrawables(null, null, drawable, null);
			}

		// A null author becomes an empty name, and "@@" separators become two spaces, e.g. "A@@B"
		// shows as "A  B".
		String authorName = "";
		if(bean.author == null){
			authorName = "";
		}else {
			authorName = bean.author;
		}
		if(bean.author != null){
			authorName = bean.author.replaceAll("@@", "  ");
		}
		holder.authorView.setText(context.getString(R.string.detail_author) + authorName);

		// lastpartname wins; updateepisode is used only when lastpartname is null.
		String updateName = "";
		if(bean.lastpartname == null){
			updateName = bean.updateepisode;
		}else {
			updateName = bean.lastpartname;
		}

		holder.partView.setText(String.format(context.getResources().getString(R.string.comic_update_to),updateName));

			// With no ids set, the badge is left alone, so a reused row keeps its earlier badge
			// state.
			if(bookIds!=null && bookIds.size() > 0){
				if (bookIds.contains(keywords.get(position).id)) {
					holder.hotBadge.setVisibility(View.VISIBLE);
				} else {
					holder.hotBadge.setVisibility(View.GONE);
				}
			}
		if (bean.coverurl != null) {
			// An OutOfMemoryError while starting the load is printed, and the row is returned
			// without a new cover.
			try {
				imageLoader.displayImage(bean.coverurl, holder.icon, imageOptions, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
	
    class KeywordViewHolder {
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
