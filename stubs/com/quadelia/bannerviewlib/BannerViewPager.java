// Stand-in for com.quadelia.bannerviewlib.BannerViewPager (banner view library): a ViewPager that
// pages on its own (startAutoPlay / startAutoScroll every few seconds, wrapping to the first page)
// and reports taps on the current banner. If the adapter implements BannerCount (a looping adapter),
// positions are reported modulo the real banner count.
package com.quadelia.bannerviewlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

public class BannerViewPager extends ViewPager {

    public interface OnBannerClickListener {
        void onBannerClick(View view, int position);
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(View view, int position);
    }

    /** Implemented by looping adapters: the number of real banners. */
    public interface BannerCount {
        int getBannerCount();
    }

    private static final long INTERVAL = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlay;
    private String tag = "BannerViewPager";
    private OnBannerClickListener bannerClickListener;
    private OnBannerItemClickListener bannerItemClickListener;
    private float downX, downY;
    private final int touchSlop;

    private final Runnable pageTask = new Runnable() {
        @Override
        public void run() {
            if (!autoPlay) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    public String getTAG() {
        return tag;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.bannerItemClickListener = listener;
    }

    public void startAutoPlay() {
        autoPlay = true;
        handler.removeCallbacks(pageTask);
        handler.postDelayed(pageTask, INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(pageTask);
    }

    public void startAutoScroll() {
        startAutoPlay();
    }

    public void stopAutoScroll() {
        stopAutoPlay();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /** Index of the current banner among the real banners. */
    public int getBannerPosition() {
        int position = getCurrentItem();
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof BannerCount) {
            int count = ((BannerCount) adapter).getBannerCount();
            if (count > 0) {
                position = position % count;
            }
        }
        return position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                handler.removeCallbacks(pageTask);
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    int position = getBannerPosition();
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(this, position);
                    }
                    if (bannerItemClickListener != null) {
                        bannerItemClickListener.onBannerItemClick(this, position);
                    }
                }
                if (autoPlay) {
                    handler.postDelayed(pageTask, INTERVAL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (autoPlay) {
                    handler.removeCallbacks(pageTask);
                    handler.postDelayed(pageTask, INTERVAL);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(pageTask);
        super.onDetachedFromWindow();
    }
}
