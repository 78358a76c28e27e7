/*
 * Feeds a banner carousel from BookShopBannerBean items, loading each banner's image. Banners
 * whose targetmethod is "11" are ad slots; their targetargument names the source, "gdt|001" or
 * "bd|001". An ad slot is drawn with an ad tag only while that source's list from setBannerData is
 * non-empty. Exposure goes through the AdInterface objects from setAdInterfaces and is capped per
 * source by a counter that setBannerData resets when it gets a new list for that source.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.peltario.comic.compoents.widget.AspectRatioImageView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * banner数据适配器.
 */
public class BookBannerAdapter extends BaseAdapter {

    /**
     * Either interface may be null; exposure is then still counted but not reported.
     */
    private AdInterface gdtAdInterface;
    private AdInterface bdAdInterface;

    private DisplayImageOptions imageOptions;

    /**
     * These lists start empty, so getCount is 0 until setBannerData supplies banners.
     */
    private List<BookShopBannerBean> banners = new ArrayList<>(0);
    private List<Object> gdtAds = new ArrayList<>(0);
    private List<Object> bdAds = new ArrayList<>(0);

    /**
     * Counts ad banners shown so far. setBannerData resets a count when its ad list is replaced.
     */
    int gdtExposeCount = 0;
    int bdExposeCount = 0;

    public BookBannerAdapter(DisplayImageOptions imageOptions) {
        super();
        this.imageOptions = imageOptions;
    }

    @Override
    public int getCount() {
        return banners.size();
    }


    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_banner_item, null);
        }
        //判断是不是广告
        BookShopBannerBean bookBanner = banners.get(position);
        AspectRatioImageView bannerImg = (AspectRatioImageView) convertView.findViewById(R.id.bannerImg);
        TextView bannerAdTag = (TextView) convertView.findViewById(R.id.bannerAdTag);
        ImageView bannerAdLogo = (ImageView) convertView.findViewById(R.id.bannerAdLogo);
        // Tag and logo are hidden on every call, so a recycled ad view does not carry them onto a
        // plain banner.
        bannerAdTag.setVisibility(View.GONE);
        bannerAdLogo.setVisibility(View.GONE);
        // Ad slots with any other targetargument match no case and load no image.
        if ("11".equals(bookBanner.targetmethod)) {
            switch (bookBanner.targetargument) {
                case "gdt|001":
                    // An ad is shown whenever the list holds ads; exposure is reported only while
                    // fewer ads have been exposed than the list holds.
                    if (gdtAds == null || gdtAds.isEmpty()) {
                    } else {
                        bannerAdTag.setVisibility(View.VISIBLE);
                        bannerAdLogo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(bookBanner.imageurl, bannerImg, imageOptions, null);
                        // For example, with two ads in the list, the first two ad-slot draws
                        // report exposure; later draws report nothing until setBannerData replaces
                        // the list.
                        if (gdtExposeCount < gdtAds.size()) {
                            if (gdtAdInterface != null) {
                                gdtAdInterface.onExposured(parent, bookBanner.imageurl);
                            }
                            gdtExposeCount++;
                        }
                    }
                    break;
                case "bd|001":
                    if (bdAds == null || bdAds.isEmpty()) {
                    } else {
                        // This source shows the ad tag but not the logo.
                        bannerAdTag.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(bookBanner.imageurl, bannerImg, imageOptions, null);
                        if (bdExposeCount < bdAds.size()) {
                            if (bdAdInterface != null) {
                                bdAdInterface.onExposured(parent, bookBanner.imageurl);
                            }
                            bdExposeCount++;
                        }
                    }
                    break;
            }
        } else {
            // Plain banners with an empty imageurl load nothing.
            if (!TextUtils.isEmpty(bookBanner.imageurl)) {
                ImageLoader.getInstance().displayImage(bookBanner.imageurl, bannerImg, imageOptions, null);
            }
        }
        return convertView;
    }


    public void setAdInterfaces(AdInterface gdtAdInterface, AdInterface bdAdInterface) {
        this.gdtAdInterface = gdtAdInterface;
        this.bdAdInterface = bdAdInterface;
    }

    public void setBannerData(List<BookShopBannerBean> bookShopBanners, List<Object> gdtBanners, List<Object> bdBanners) {
        // Null or empty arguments leave the matching list and counter as they were, so one source
        // can be refreshed alone. Elements are copied into the adapter's own lists, and
        // notifyDataSetChanged runs in every case.
        if (bookShopBanners != null && bookShopBanners.size() > 0) {
            banners.clear();
            banners.addAll(bookShopBanners);
        }
        if (gdtBanners != null && gdtBanners.size() > 0) {
            gdtAds.clear();
            gdtAds.addAll(gdtBanners);
            gdtExposeCount = 0;
        }
        if (bdBanners != null && bdBanners.size() > 0) {
            bdAds.clear();
            bdAds.addAll(bdBanners);
            bdExposeCount = 0;
        }
        notifyDataSetChanged();
    }
}
