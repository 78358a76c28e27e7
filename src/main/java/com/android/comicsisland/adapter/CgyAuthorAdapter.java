/*
 * Binds a list of author entries to rows built from the cgy_authorlist layout through the base
 * class. setAuthors copies incoming authors into the adapter's own list, and the constructor also
 * hands that list to the base list field. initView reads from the same list by position to fill
 * the name, the hot badge and the total-book text. The device manufacturer and model are read once
 * in the constructor and checked on every row bind.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.CgyAuthorModel;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分类作者列表
 */
public class CgyAuthorAdapter extends BaseListAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	private String manufacturer;
	private String deviceModel;

	private ArrayList<CgyAuthorModel> authors = new ArrayList<CgyAuthorModel>();

	@Override
	public Object getItem(int position) {
		return getAuthor(position); // position为需要数据的索引，这样就可以在adapter中直接获得数据集中的数据
	}

	public CgyAuthorAdapter(Context context,DisplayImageOptions options, ImageLoader imageLoader){
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
		manufacturer = android.os.Build.MANUFACTURER;
		deviceModel = android.os.Build.MODEL;
		// list and authors are the same object, and setAuthors only clears and refills it, so the
		// base class keeps seeing the current authors without any reassignment.
		list = authors;
	}
    public void setAuthors(ArrayList<CgyAuthorModel> authors){
    	this.authors.clear();
        this.authors.addAll(authors);
    }
    public CgyAuthorModel getAuthor(int position){
        // Returns null for any position at or past getCount(), e.g. position 5 when 5 authors are
        // held; a negative position throws from ArrayList.get.
        return  position >= getCount() ? null : this.authors.get(position);
    }

	@Override
	public int getContentView() {
		return R.layout.cgy_authorlist;
	}

	@Override
	public void initView(View convertView, int position, ViewGroup parent) {
		// 小米平板单独设置条目高度
		if (CommonUtils.matches(manufacturer, "Xiaomi")
				&& CommonUtils.matches(deviceModel, "MI PAD")) {
			// The height of 100 is in pixels, and only these tablets get explicit layout params;
			// other devices keep the layout's own height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 100));
		}
		TextView lv_authorName = (TextView) getView(convertView,R.id.lv_authorName);
		ImageView lv_ivHotItem = (ImageView) getView(convertView,R.id.lv_ivHotItem);
		TextView lv_TotalBooks = (TextView) getView(convertView,R.id.lv_TotalBooks);
        CgyAuthorModel author = this.authors.get(position);
        lv_authorName.setText(author.name);
        // Only ishot equal to 1 shows the badge; GONE is set otherwise so a reused row does not
        // keep a badge from an earlier author.
        if (author.ishot == 1) {
            lv_ivHotItem.setVisibility(View.VISIBLE);
        } else {
            lv_ivHotItem.setVisibility(View.GONE);
        }
        lv_TotalBooks.setText(String.format(context.getResources().getString(R.string.totalbook), author.totalbigbook));
	}
}
