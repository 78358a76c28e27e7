/*
 * Feeds a grid with banner entries, each shown as a cover image loaded through the given
 * ImageLoader and a title. replaceBanners copies the entries into the adapter's own list, and
 * getView reads that list by position, so the caller must call notifyDataSetChanged after
 * replacing or clearing. Cell sizes are derived from the display width passed to the constructor
 * and are applied only when a cell is first inflated.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookShopGridAdapter extends BaseAdapter {
  private Context context;

  private int displayHeight = 0;
  private int displayWidth = 0;
  DisplayImageOptions displayOptions;
  ImageLoader imageLoader;
  private LayoutInflater inflater;
  private View.OnClickListener itemClickListener;
  private String deviceManufacturer;// 设备生产商
  private String deviceModel;// 设备型号
  /**
   * Owned by the adapter. replaceBanners copies into it, so later changes to the caller's list are
   * not seen here.
   */
  private ArrayList<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();

  public BookShopGridAdapter(Context context,
      DisplayImageOptions displayOptions, ImageLoader imageLoader,
      int displayHeight, int displayWidth) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.displayOptions = displayOptions;
    this.imageLoader = imageLoader;
    this.displayHeight = displayHeight;
    this.displayWidth = displayWidth;
  }

  public void setOnItemClickListener(View.OnClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * The argument must not be null, since ArrayList.addAll throws on null. The grid is not notified
   * here.
   */
  public void replaceBanners(ArrayList<BookShopBannerBean> list) {
    banners.clear();
    banners.addAll(list);
  }

  public void clear() {
    banners.clear();
  }

  @Override
  public int getCount() {
    return banners.size();
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end return null instead of throwing. A negative position still
    // throws from ArrayList.get.
    if (position >= getCount()) {
      return null;
    }
    return banners.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @SuppressWarnings("unused")
  private int getScreenWidth(Activity activity) {
    return activity.getWindowManager().getDefaultDisplay()
        .getWidth();
  }

  @SuppressWarnings("unused")
  private int getScreenHeight(Activity activity) {
    return activity.getWindowManager().getDefaultDisplay()
        .getHeight();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GridViewHolder holder;
    // A view without a holder tag counts as unusable and a fresh one is inflated. So the sizing
    // below runs once per new cell, not on every bind.
    if (convertView != null && convertView.getTag() != null) {
      holder = (GridViewHolder) convertView.getTag();
    } else {
      holder = new GridViewHolder();
      // With a null root, the layout's own layout_ size attributes are dropped, which is why
      // explicit AbsListView params are set next.
      convertView = inflater.inflate(R.layout.cgy_select_itemgrid_circle,
          null);
      holder.cover = (ImageView) convertView.findViewById(R.id.gv_ivItem);
      holder.title = (TextView) convertView
          .findViewById(R.id.select_gridview_book);
      if (CommonUtils.isEqual(deviceManufacturer, "Xiaomi")
          && CommonUtils.isEqual(deviceModel, "MI PAD")) {
        convertView.setLayoutParams(new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayWidth / 2.31 / 208 * 125)));
        holder.title.setTextSize(17);
      } else {
        // For example, a 1080 px wide display gives 1080 / 2.31 / 208 * 160 ≈ 359.6, truncated to
        // 359 px. The other branch gives 280 px.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayWidth / 2.31 / 208 * 160)));
      }
      ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
      // Three square covers share the width left after a fixed 102 dp margin. With 1080 px and a
      // 306 px margin this is (1080 - 306) / 3 = 258 px.
      params.width = (this.displayWidth - DensityUtils.dip2px(context, 102)) / 3;
      params.height = params.width;
      holder.cover.setLayoutParams(params);

      convertView.setTag(holder);
    }

    // The position must be below getCount. Unlike getItem, this indexes directly and throws when
    // out of range.
    BookShopBannerBean info = this.banners.get(position);
    imageLoader.displayImage(info.imageurl,
        holder.cover, displayOptions, null);
    holder.title.setText(info.title);

    return convertView;
  }

  public class GridViewHolder {
    public ImageView cover;
    public TextView title;
  }
}
