/*
 * Shows the bookshelf grid as two stacked sections: first the CollectionBean list held by
 * BaseListAdapter, then any search results. Position p past the collection maps to search index p
 * - list.size(), and getCount, removeItem and initView all use this offset. Collection entries
 * with MID 0 are ad cells whose AUTHOR text is drawn one character per line. For CNAME "11", such
 * a cell is filled only when its updateNum equals an imageUrl in the first or second ad list, and
 * the matching listener then gets an exposure callback. Other entries show the big name, the logo
 * and an update tip when UPFLAG is positive.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.SearchCollectionBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookshelfCollectionAdapter extends BaseListAdapter<CollectionBean>{
	private int screenWidth = 0;
	private List<SearchCollectionBean> searchResults = null;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private Context context;
	private AdInterface firstAdListener,secondAdListener;
	private List<Object> firstAds,secondAds;
	private String manufacturer;
	private String model;
	
	/**
	 * Takes an adapter position. For example, with 5 collection items and 3 search results,
	 * position 6 removes search index 1. Positions inside the collection give a negative index and
	 * are ignored. Nothing happens when searchResults is null.
	 */
	public void removeItem(int position) {
        if (searchResults != null) {
            int index = position - (list != null ? list.size() : 0);
            if (index >= 0 && index < searchResults.size()) {
                searchResults.remove(index);
                notifyDataSetChanged();
            }
        }
    }

	/**
	 * Keeps the caller's list object itself without refreshing the grid, so removeItem later
	 * changes that same list.
	 */
	public void setSearchResults(List<SearchCollectionBean> searchResults) {
		this.searchResults = searchResults;
	}


	public void setFirstAdListener(AdInterface adListener){
		this.firstAdListener = adListener;
	}

	/**
	 * initView casts each element to AdBean, so only AdBean objects may be put in this list; the
	 * same holds for setSecondAds.
	 */
	public void setFirstAds(List<Object> firstAds){
		this.firstAds = firstAds;
	}

	public void setSecondAdListener(AdInterface adListener){
		this.secondAdListener = adListener;
	}

	public void setSecondAds(List<Object> secondAds){
		this.secondAds = secondAds;
	}

	public BookshelfCollectionAdapter(Context context, int width, ImageLoader loader, DisplayImageOptions options) {
		this.context = context;
		screenWidth =  width;
		imageOptions = options;
		imageLoader = loader;
	}

	@Override
	public int getCount() {
		// A null list on either side counts as empty.
		return (list == null ? 0 : list.size()) + (searchResults == null ? 0 : searchResults.size());
	}
	
	@Override
	public void setLayoutParams(View view) {
		if (CommonUtils.isSameText(manufacturer, "Xiaomi") && CommonUtils.isSameText(model, "MI PAD")) {
			// Floating-point division. For example, with screenWidth 1536 the width is (int)
			// 341.33 = 341 and the height is 1536 / 3.75 / 128 * 150 = 480.
			view.setLayoutParams(new AbsListView.LayoutParams((int) (screenWidth / 4.5), (int) ((screenWidth / 3.75) / 128 * 150)));
		} else {
			// For example, with screenWidth 1080 and dipToPx(40) = 120, the width is (1080 - 120)
			// / 3 = 320 and the height is 320 * 354 / 222 = 510 after truncation.
			int width=(screenWidth-DensityUtils.dipToPx(context, 40))/3;
			int height=width*354/222;
			view.setLayoutParams(new AbsListView.LayoutParams(width,  height));
		}
	}

	@Override
	public int getContentView() {
		return R.layout.bookshelf_collect_item;
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		TextView text = getView(view, R.id.main_recommend_text);
		ImageView image = getView(view, R.id.main_recommend_image);
		TextView bookshelfAd = getView(view, R.id.bookshelf_ad);
		TextView updateTips = getView(view, R.id.updatetips);
		TipTextView superTexts = getView(view, R.id.text_update);
		// Unlike getCount, this dereferences list, so list must be non-null whenever a cell is
		// bound.
		int size = list.size();

		// Search cells are used only when results exist and the position lies past the collection.
		// Any other position reads getItem(position).
		if(searchResults != null && !searchResults.isEmpty() && position >= size) {
			SearchCollectionBean bean = searchResults.get(position - size);
			if (bean != null) {
				bookshelfAd.setVisibility(View.GONE);
				text.setText(bean.name);
				updateTips.setVisibility(View.GONE);
				imageLoader.displayImage("file://" + bean.imagepaht, image, imageOptions, null);
			}
		} else {
			CollectionBean bean = getItem(position);
			// A null bean returns early and leaves the recycled views unchanged.
			if (bean == null) {
				return;
			}
			
			if(!TextUtils.isEmpty(bean.SUPERSCRIPT)){
				superTexts.setVisibility(View.VISIBLE);
				superTexts.setText(bean.SUPERSCRIPT);
			} else {
				superTexts.setVisibility(View.INVISIBLE);
			}

			// MID 0 marks an ad slot rather than a book.
			if (bean.MID==0) {
				bookshelfAd.setVisibility(View.VISIBLE);
				// The ad loops set text and image only for an ad whose imageUrl equals updateNum.
				// If no ad matches, this branch sets nothing but the ad label's visibility.
				if("11".equals(bean.CNAME)) {
					if( null != firstAds && firstAds.size() > 0){
						for(int i = 0 ; i < firstAds.size(); i++){
							AdBean adBean = (AdBean) firstAds.get(i);
							if(TextUtils.equals(bean.updateNum , adBean.imageUrl)){
								text.setText(bean.MNAME);
								String n="";
								// Splits AUTHOR into lines, so "ABC" becomes "A\nB\nC" and an
								// empty AUTHOR gives "". AUTHOR must be non-null.
								for(int k=0;k<getItem(position).AUTHOR.length();k++){
									if(k==getItem(position).AUTHOR.length()-1){
										n=n+getItem(position).AUTHOR.charAt(k);
									}else{
										n=n+getItem(position).AUTHOR.charAt(k)+"\n";
									}
								}
								bookshelfAd.setText(n);
								imageLoader.displayImage(bean.updateNum, image, imageOptions, null);
								if(firstAdListener != null) {
									firstAdListener.onExposured(view, adBean.imageUrl);
								}
							}
						}
					}
					// Both ad lists are scanned. If the same URL appears in each, the cell is
					// filled twice and both listeners get an exposure.
					if( null != secondAds && !secondAds.isEmpty()){
						for(int i = 0 ; i < secondAds.size(); i++){
							AdBean adBean = (AdBean) secondAds.get(i);
							if(TextUtils.equals(bean.updateNum , adBean.imageUrl)){
								text.setText(bean.MNAME);
								String n="";
								for(int k=0;k<getItem(position).AUTHOR.length();k++){
									if(k==getItem(position).AUTHOR.length()-1){
										n=n+getItem(position).AUTHOR.charAt(k);
									}else{
										n=n+getItem(position).AUTHOR.charAt(k)+"\n";
									}
								}
								bookshelfAd.setText(n);
								imageLoader.displayImage(bean.updateNum, image, imageOptions, null);
								if(secondAdListener != null){
									secondAdListener.onExposured(view,adBean.imageUrl);
								}
							}
						}
					}
				}else{
					// Other ad cells hide the update tip and use updateNum as the image URL.
					updateTips.setVisibility(View.GONE);
					String n = "";
					for(int i = 0; i < getItem(position).AUTHOR.length(); i++){
						if(i == getItem(position).AUTHOR.length() - 1){
							n = n + getItem(position).AUTHOR.charAt(i);
						} else {
							n = n + getItem(position).AUTHOR.charAt(i)+"\n";
						}
					}
					bookshelfAd.setText(n);

					// An OutOfMemoryError from starting the load is caught and logged so the grid
					// keeps drawing. The title below is still set.
					try {
						imageLoader.displayImage(getItem(position).updateNum, image, imageOptions, null);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					text.setText(getItem(position).MNAME);
				}
			} else {
				bookshelfAd.setVisibility(View.GONE);
				// A positive UPFLAG shows the update tip. Any other value hides it, which also
				// resets a recycled cell.
				if (getItem(position).UPFLAG > 0) {
					updateTips.setVisibility(View.VISIBLE);
				} else {
					updateTips.setVisibility(View.GONE);
				}
				if (CommonUtils.isSameText(manufacturer, "Xiaomi") && CommonUtils.isSameText(model, "MI PAD")) {
					text.setTextSize(17);
				}

				text.setText(getItem(position).getBIGMNAME());
				try {
					imageLoader.displayImage(getItem(position).getLOGOURL(), image, imageOptions, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

	}
}
