/*
 * Lays out bookshelf grid cells whose adapter positions cover the inherited collection list first,
 * then any search records set through setSearchResults. initView picks a branch by position:
 * search records load a local image file, collection entries with MID 0 are promotions, and other
 * entries are regular comics with update markers. Promotions whose CNAME is "11" are matched by
 * URL against two ad lists. Each match fills the cell and reports an exposure to that list's
 * listener. Cell size comes from the screen width given to the constructor.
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

public class BookshelfGridAdapter extends BaseListAdapter<CollectionBean> {
	private int screenWidth = 0;
	private DisplayImageOptions displayOptions;
	private List<SearchCollectionBean> searchResults = null;
	private List<Object> firstAds = null;
	private List<Object> secondAds = null;
	private ImageLoader imageLoader;
	private Context context;
	private AdInterface firstAdListener;
    private AdInterface secondAdListener;
    private String deviceManufacturer;// 设备生产商
	private String deviceModel;// 设备型号
	public BookshelfGridAdapter(Context context,int width, ImageLoader imageLoader,
			DisplayImageOptions displayOptions) {
		this.context = context;
		this.screenWidth = width;
		this.displayOptions = displayOptions;
		this.imageLoader = imageLoader;
	}
    
    /**
     * Takes an adapter position, not a search-list index: with 5 collection entries, position 7
     * removes searchResults element 2. Positions inside the collection part or past the end are
     * ignored. The removal changes the same list object passed to setSearchResults, since only its
     * reference is stored.
     */
    public void removeSearchResult(int position) {
		if (null != searchResults) {
			int index = position - (list != null ? list.size() : 0);
			if (index >= 0 && index < searchResults.size()) {
				searchResults.remove(index);
				notifyDataSetChanged();
			}
		}
	}
    
	/**
	 * Stores the reference without copying or notifying, so the caller's list and this adapter
	 * share state.
	 */
	public void setSearchResults(List<SearchCollectionBean> searchResults) {
		this.searchResults = searchResults;
	}

	public void setFirstAdListener(AdInterface listener) {
		this.firstAdListener = listener;
	}

	/**
	 * Elements are cast to AdBean in initView, so every element must be an AdBean.
	 */
	public void setFirstAds(List<Object> firstAds) {
		this.firstAds = firstAds;
	}
	public void setSecondAdListener(AdInterface listener) {
		this.secondAdListener = listener;
	}
	public void setSecondAds(List<Object> secondAds) {
		this.secondAds = secondAds;
	}
	/**
	 * Collection entries come first and search records after them, which matches the index
	 * arithmetic in initView and removeSearchResult.
	 */
	@Override
	public int getCount() {
		return (list == null ? 0 : list.size())
				+ (searchResults != null ? searchResults.size() : 0);
	}

	@Override
	public void setLayoutParams(View v) {
		if (CommonUtils.isEqual(deviceManufacturer, "Xiaomi") && CommonUtils.isEqual(deviceModel, "MI PAD")) {
			// On this branch a 1080 px screen gives 1080 / 4.5 = 240 px wide and 1080 / 3.75 / 128
			// * 150 = 337.5, truncated to 337 px high.
			v.setLayoutParams(new AbsListView.LayoutParams((int) (screenWidth / 4.5),
					(int) (screenWidth / 3.75 / 128 * 150)));
		} else {
			// Integer math multiplies before dividing to keep precision. For a 1080 px screen the
			// width is 1080 * 126 / 480 = 283 px and the height is 1080 * 168 / 480 = 378 px plus
			// 25 dp.
			v.setLayoutParams(new AbsListView.LayoutParams(
					screenWidth * 126 / 480,
					screenWidth * 168 / 480+DensityUtils.dip2px(context, 25)));
		}
	}

	@Override
	public int getContentView() {
		return R.layout.bookshelf_gridviewitem;
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		TextView textName = getView(view, R.id.main_recommend_text);
		ImageView bgImg = getView(view, R.id.main_recommend_image);
		TextView bookshelf_ad = getView(view, R.id.bookshelf_ad);
		ImageView updateTips = getView(view, R.id.updatetips);
		TipTextView textUpdate = getView(view, R.id.text_update);

		// list is dereferenced here, so it must be non-null whenever a cell is bound.
		int listSize = list.size();
		// An empty or null search list sends every position to the collection branch.
		if (null != searchResults && !searchResults.isEmpty() && position >= listSize) {
			// 搜索记录
			int index = position - listSize;
			SearchCollectionBean bean = searchResults.get(index);
			if (null != bean) {
				bookshelf_ad.setVisibility(View.GONE);
				textName.setText(bean.name);
				updateTips.setVisibility(View.GONE);
				// 加载本地存储的搜索记录图片
				imageLoader.displayImage("file://" + bean.imagepaht, bgImg, displayOptions, null);
			}
		} else {
			// 收藏记录
			if (null != getItem(position)) {
				if (!TextUtils.isEmpty(getItem(position).SUPERSCRIPT)) {
					textUpdate.setVisibility(View.VISIBLE);
					textUpdate.setText(getItem(position).SUPERSCRIPT);
				} else {
					// INVISIBLE rather than GONE keeps the badge's space, so cells stay aligned.
					textUpdate.setVisibility(View.INVISIBLE);
				}
				if (getItem(position).MID == 0) {
					bookshelf_ad.setVisibility(View.VISIBLE);
				    // In this branch updateNum serves as the entry's image URL. It is compared
				    // with each ad's imageUrl to find the ad it stands for.
				    if ("11".equals(getItem(position).CNAME)) {
						// 推广
	                    if (firstAds != null && firstAds.size() > 0) {
	                      for (int k = 0; k < firstAds.size(); k++) {
	                        final AdBean ad = (AdBean) firstAds.get(k);
	                        if (TextUtils.equals(getItem(position).updateNum, ad.imageUrl)) {
	                          textName.setText(getItem(position).MNAME);
	                          bookshelf_ad.setText(getItem(position).AUTHOR);
	                          imageLoader.displayImage(getItem(position).updateNum, bgImg, displayOptions, null);
	                          if (null != firstAdListener) {
	                              firstAdListener.onExposured(view, ad.imageUrl);
	                            }
	                        }
	                      }
	                    }
	                    // The second list is checked even after a match in the first, so a URL
	                    // present in both lists fires both listeners.
	                    if (secondAds != null && !secondAds.isEmpty()) {
	                      for (int k = 0; k < secondAds.size(); k++) {
	                        final AdBean ad = (AdBean) secondAds.get(k);
	                        if (TextUtils.equals(getItem(position).updateNum, ad.imageUrl)) {
	                          textName.setText(getItem(position).MNAME);
	                          bookshelf_ad.setText(getItem(position).AUTHOR);
	                          imageLoader.displayImage(getItem(position).updateNum, bgImg, displayOptions, null);
	                          if (null != secondAdListener) {
	                              secondAdListener.onExposured(view, ad.imageUrl);
	                            }
	                        }
	                      }
	                    }
					} else {
						updateTips.setVisibility(View.GONE);// 收藏列表中的推广无更新提示
						bookshelf_ad.setText(getItem(position).AUTHOR);
						// An OutOfMemoryError while starting the image load is printed and
						// swallowed, so the name below is still set.
						try {
							imageLoader.displayImage(getItem(position).updateNum,
									bgImg, displayOptions, null);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						textName.setText(getItem(position).MNAME);
					}
				} else {
					bookshelf_ad.setVisibility(View.GONE);
					// A positive UPFLAG shows the update marker. Zero or negative hides it, which
					// also clears a marker left on a recycled cell.
					if (getItem(position).UPFLAG > 0) {
						updateTips.setVisibility(View.VISIBLE);
					} else {
						updateTips.setVisibility(View.GONE);
					}
					// Same device check as setLayoutParams, here enlarging the title text.
					if(CommonUtils.isEqual(deviceManufacturer, "Xiaomi") && CommonUtils.isEqual(deviceModel, "MI PAD")) {
						textName.setTextSize(17);
					}
					textName.setText(getItem(position).getBIGMNAME());
					try {
						imageLoader.displayImage(getItem(position).getLOGOURL(),
								bgImg, displayOptions, null);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
}
