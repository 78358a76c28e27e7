/*
 * Displays the shelf from the shared AppConstants.collectionBooks list, followed by one extra cell
 * at position list.size(). Tapping that extra cell's image selects the TabSelectActivity.circleTag
 * tab. The constructor points list at the shared list, so getCount and initView read the same
 * data. Book cells mark the entry whose MID equals selectedMid. They show the update count when
 * updateNum parses above zero and FIRST is 1. MID 0 entries within the first
 * AppConstants.bookshelfAds.size() positions are drawn as ad cells.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectionGridAdapter extends BaseListAdapter<CollectionBean> {
	private DisplayImageOptions imageOptions;
	private int itemType = 0;
	private int screenWidth = 0;
	private ImageLoader imageLoader;
	private Context context = null;
	private String manufacturer;
	private String model;
	/**
	 * The MID of the book whose cell shows the mark icon.
	 */
	private int selectedMid = 0;

	public CollectionGridAdapter(Context context,int selectedMid,int type, int screenWidth,
			ImageLoader imageLoader,
			DisplayImageOptions imageOptions) {
		super();
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
		this.context = context;
		this.selectedMid = selectedMid;
		this.itemType = type;
		this.screenWidth = screenWidth;
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		// Shares the list object rather than copying it. getCount's size plus one stays in step
		// with the check in initView only while both refer to this one list.
		list = AppConstants.collectionBooks;
	}

	@Override
	public int getCount() {
		// One extra position for the trailing cell that opens the other tab.
		return AppConstants.collectionBooks.size() + 1;
	}
	
	@Override
	public int getContentView() {
		return R.layout.bookrack_gridview_item;
	}

	@Override
	public void setLayoutParams(View view) {
		if (CommonUtils.isSameText(manufacturer, "Xiaomi")
				&& CommonUtils.isSameText(model, "MI PAD")) {
			view.setLayoutParams(new AbsListView.LayoutParams(
					(int) (screenWidth / 4.5), (int) ((screenWidth / 3.75)
							/ 128 * 150)));
		} else {
			// For example, with screenWidth 1080 the width is 1080 * 126 / 480 = 283 after
			// truncation. The height is 378 plus 25dp in pixels, which leaves room for the title
			// below the cover.
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth
					* 126 / 480, (screenWidth * 168 / 480) + DensityUtils.dipToPx(context, 25)));
		}
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		ImageView mainNewBookImage = getView(view, R.id.bookrack_gridview_img);
		ImageView mainNewBookMark = getView(view, R.id.bookrack_gridview_mark);
		TextView mainNewBookUpdate = getView(view, R.id.bookrack_gridview_update);
		TextView tx_book_name = getView(view, R.id.bookrack_gridview_bookname);
		TextView ad_nobook = getView(view, R.id.bookrack_gridview_ad);
		if (CommonUtils.isSameText(manufacturer, "Xiaomi") && CommonUtils.isSameText(model, "MI PAD")) {
			tx_book_name.setTextSize(17);
		}
		
		//增加添加漫画的图标
		if(position == list.size()){
			tx_book_name.setVisibility(View.GONE);
			mainNewBookUpdate.setVisibility(View.GONE);
			mainNewBookMark.setVisibility(View.GONE);
			ad_nobook.setVisibility(View.GONE);
			// For an empty URI the image loader shows the empty-URI image of the options, or none.
			// This also replaces any cover left in a reused cell.
			imageLoader.displayImage("", mainNewBookImage, imageOptions, null);
			// The recycled view keeps this listener. Book cells clear it again, since a reused
			// cell must not switch tabs.
			mainNewBookImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabSelectActivity.selectTab(TabSelectActivity.circleTag);
				}
			});
		}else{
			tx_book_name.setVisibility(View.VISIBLE);
			// setOnClickListener(null) does not make the view non-clickable again, so clickability
			// is turned off explicitly.
			mainNewBookImage.setOnClickListener(null);
			mainNewBookImage.setClickable(false);
			CollectionBean myBook = list.get(position);
				// An MID 0 entry at or beyond bookshelfAds.size() is drawn by the book branch
				// instead.
				if(position < AppConstants.bookshelfAds.size() && myBook.MID == 0){
					ad_nobook.setVisibility(View.VISIBLE);
					mainNewBookMark.setVisibility(View.GONE);
					mainNewBookUpdate.setVisibility(View.GONE);
					if (!AppConstants.bookshelfAds.isEmpty()) {
						ad_nobook.setText(myBook.AUTHOR);
						imageLoader.displayImage(myBook.updateNum, mainNewBookImage, imageOptions, null);
						tx_book_name.setText(myBook.MNAME);
					}
				}else{
					// A blank logo URL starts no image load.
					if (!TextUtils.isEmpty(myBook.getLOGOURL())) {
						imageLoader.displayImage(myBook.getLOGOURL(), mainNewBookImage, imageOptions, null);
					}
	
					if (selectedMid == myBook.MID) {
						mainNewBookMark.setVisibility(View.VISIBLE);
					} else {
						mainNewBookMark.setVisibility(View.GONE);
					}
					// Integer.parseInt throws on a null or non-numeric updateNum, so book entries
					// must carry a number. For example, "3" with FIRST 1 shows the badge "3",
					// while "0" hides it.
					if (Integer.parseInt(myBook.updateNum) > 0 && myBook.FIRST == 1) {
						mainNewBookUpdate.setVisibility(View.VISIBLE);
						mainNewBookUpdate.setText(myBook.updateNum);
					} else {
						mainNewBookUpdate.setVisibility(View.GONE);
					}
					if(myBook.MNAME != null && !"".equals(myBook.MNAME)){
						tx_book_name.setText(myBook.MNAME);
					}else{
						tx_book_name.setText("");
					}
					ad_nobook.setVisibility(View.GONE);
				}
		}
	}

}
