/*
 * Shows promotional banners in a RecyclerView, each item a quarter of the screen wide with an
 * image and a name. Item clicks are routed through the adapter itself: each bound item view is
 * tagged with its position, and onClick passes that tag to the registered OnItemClickListener.
 * Banners are appended with addBanners, and the adapter does not notify the view itself.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ScreenUtils2;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopAdAdapter extends RecyclerView.Adapter implements View.OnClickListener {
  
  /**
   * Created empty in the constructor and only appended to.
   */
  private List<BookShopBannerBean> banners;
  private int itemWidth;
  private DisplayImageOptions displayOptions;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((TopAdViewHolder) holder, position);
  }

  /**
   * Creation and binding go through public methods typed to TopAdViewHolder. The cast in
   * onBindViewHolder assumes every holder came from createHolder.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public RecommendTopAdAdapter() {
    banners = new ArrayList<>();
  }

  public TopAdViewHolder createHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    // Recomputed for every new holder and shared by all binds; for example, a 1080 px screen gives
    // 270 px per item.
    itemWidth = ScreenUtils2.getScreenWidth(context) /4;
    View v = LayoutInflater.from(context).inflate(R.layout.layout_recommend_topad_typeview,
        parent, false);
    v.setOnClickListener(this);
    return new TopAdViewHolder(v);
  }

  public void bindHolder(TopAdViewHolder holder, int position) {
    BookShopBannerBean info = banners.get(position);
    // The tag is read back as an int in onClick, so it must be set on every bind to stay correct
    // after recycling.
    holder.itemView.setTag(position);
    // The cast requires the container's layout params to be LinearLayout params.
    ViewGroup.LayoutParams params = holder.container.getLayoutParams();
    ((LinearLayout.LayoutParams) params).width = itemWidth;
    ((LinearLayout.LayoutParams) params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
    holder.container.setLayoutParams(params);
    if (!TextUtils.isEmpty(info.imageurl)) {
      ImageLoader.getInstance().displayImage(info.imageurl, holder.image, displayOptions, null);
    } else {
      // Items without an image URL show a bundled drawable instead.
      holder.image.setImageResource(R.drawable.update);
    }
    holder.name.setText(info.name);
  }

  public BookShopBannerBean getBanner(int position) {
    return banners.get(position);
  }

  @Override public int getItemCount() {
    return banners == null ? 0 : banners.size();
  }

  /**
   * Each position is its own view type, so RecyclerView only reuses a holder for the same position
   * and createHolder runs once per position.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }

  public void setDisplayOptions(DisplayImageOptions options) {
    this.displayOptions = options;
  }
  private OnItemClickListener onItemClickListener = null;

  @Override public void onClick(View v) {
    if (onItemClickListener != null) {
      onItemClickListener.onItemClick(v, (int) v.getTag());
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
  
  /**
   * A null list is ignored. Callers must notify the RecyclerView afterwards.
   */
  public void addBanners(List<BookShopBannerBean> list) {
    if (list != null) {
      banners.addAll(list);
    }
  }
  
  class TopAdViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView name;
    View container;

    public TopAdViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.adImg);
      name = (TextView) itemView.findViewById(R.id.adName);
      container = itemView.findViewById(R.id.adView);
    }
  }
}
