/*
 * Feeds a banner pager with one image view per banner, taken from the adapter's own copy of the
 * list given at construction. instantiateItem builds and adds a full-size image view and returns
 * that view as the page key; isViewFromObject compares by identity, and destroyItem removes the
 * view again. getBanner maps an index reported by the pager back to its bean.
 */
package com.android.comicsisland.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.bannerviewlib.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a banner pager: one picture per banner; the pager reports clicks by banner index,
 * which getBanner turns back into the banner.
 */
public class BannerAdapter extends PagerAdapter implements BannerViewPager.BannerCount {

    private final DisplayImageOptions options;
    private final List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();

    public BannerAdapter(DisplayImageOptions options, List<BookShopBannerBean> banners) {
        this.options = options;
        // The banners are copied, so later changes to the caller's list do not change the page
        // count; a null list gives zero pages.
        if (banners != null) {
            this.banners.addAll(banners);
        }
    }

    public BookShopBannerBean getBanner(int position) {
        // Out-of-range indexes return null rather than throwing.
        if (position < 0 || position >= banners.size()) {
            return null;
        }
        return banners.get(position);
    }

    @Override
    public int getBannerCount() {
        return banners.size();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        BookShopBannerBean banner = banners.get(position);
        // A null entry still yields a page, left without a picture.
        if (banner != null) {
            ImageLoader.getInstance().displayImage(banner.imageurl, imageView, options);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
