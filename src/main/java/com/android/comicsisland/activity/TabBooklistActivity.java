/*
 * Shows recommended specials in a two-column waterfall list, with a banner header above it.
 * onCreate builds the image options and views, then requests banners. When the banner reply has
 * code 200, loadSpecials runs whether or not any banners came back, so the specials always load
 * second. requestType records which of the two replies onRequestSuccess is handling. With more
 * than one banner, the header holds a pager of practically endless length whose positions wrap
 * modulo the banner count, plus dot indicators and a thread that advances bannerIndex every five
 * seconds through the main-thread handler. With one banner, a single image is shown instead.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BooklistAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TabBooklistActivity extends BaseActivity implements View.OnClickListener, PLA_AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener{
    //加载数据
    private BooklistAdapter adapter;
    //listview
    private MultiColumnListView listView;
    private View headerView;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions bannerImageOptions;

    private ImageView backButton;
    private TextView titleView;
    //广告无图时显示的单张图片
    private ImageView topImage;
    /**
     * Set just before each request so onRequestSuccess can tell the replies apart. The specials
     * request is sent only from the banner handler or by the retry button, and the two are never
     * in flight together from the chain itself.
     */
    private int requestType; // 1-banner；2-推荐专题

    private LinearLayout pointLayout;
    private ImageView[] pointDots; //显示 点的数组
    private MyViewPager bannerPager;

    //广告有图view
    private List<View> bannerViews = null;
    private TextView bannerTitle;
    /**
     * Each banner reply is appended here without clearing the list. setupBanners, the pager
     * adapter and the click handlers all read from it.
     */
    List<BookShopBannerBean> banners = new ArrayList<>();

    //自动轮播
    private boolean destroyed = false;
    /**
     * Current pager position, which can grow past the banner count. It is written by
     * onPageSelected and incremented by the auto-scroll thread. Taking it modulo the banner count
     * gives the banner shown.
     */
    private int bannerIndex = 0;
    private TabBooklistActivity.AutoScrollThread autoScrollThread;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != bannerPager) {
                bannerPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabtopic_booklist);
        // White placeholders, exact scaling and RGB_565 for the banner images. bannerImageOptions,
        // with the loading drawable, goes to the list adapter instead.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.whites).showImageForEmptyUri(R.color.whites)
                .showImageOnFail(R.color.whites).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        bannerImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        // Starts the chain: the banner reply calls loadSpecials.
        loadBanners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.fragment_topic));
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(this);
        headerView = LayoutInflater.from(this).inflate(R.layout.bookshop_viewpager, null);
        headerView.setFocusable(false);

        listView = (MultiColumnListView) findViewById(R.id.staggeredGridView1);
        // The header is added before setAdapter. Its real height is set only in setupBanners,
        // after banners have arrived.
        listView.addHeaderView(headerView);//预先添加头部view,其实是下面的setup方法中重新设置了布局参数
        listView.setOnScrollListener(this);
        bannerTitle = (TextView) headerView.findViewById(R.id.sub);

        // 两列的列宽
        int colWidth = (screenWidth - DensityUtils.dip2px(this,
                36)) / 2;

        // Column width is half of the screen width minus 36dp. For example, 1080 px at density 3
        // gives (1080−108)/2 = 486 px.
        adapter = new BooklistAdapter(this, colWidth, imageLoader, bannerImageOptions);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadBanners() {
        if (NetUtils.isNetworkAvailable(this)) {
            requestType = 1;
            extraParams.clear();
            // Ad group "58" is also the value passed to handleBannerClick when a banner is tapped.
            extraParams.put("adgroupid", "58");
            extraParams.put("platformtype", String.valueOf(getAppType()));
            extraParams.put("maxtargetmethod", "99");
            String url = ApiUrls.BASE_URL + ApiUrls.GET_PROAD_PATH;
            sendRequest(url, true, -1);
        }
    }

    private void loadSpecials() {
        if (NetUtils.isNetworkAvailable(this)) {
            requestType = 2;
            extraParams.clear();
            extraParams.put("retype", "3");
            String url = ApiUrls.BASE_URL + ApiUrls.RECOMMEND_SPECIAL_PATH;
            sendRequest(url, false, -1);
        }
    }

    @Override
    protected void onRequestSuccess(String result, int requestId) {
        super.onRequestSuccess(result, requestId);

        // A null reply only shows a toast. It does not move on to the specials request.
        if (result == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            try {
                if ("200".equals(NetUtils.getJsonString(result, "code"))) {
                    if (requestType == 1) {
                        String info = NetUtils.getJsonString(result, "info");
                        ArrayList<BookShopBannerBean> banners0 = new ArrayList<>();
                        // The length check skips bodies such as "[]" that carry no entries.
                        // setupBanners runs only when at least one banner was parsed, so the
                        // banners.get(0) calls inside it have an element to read.
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
                            banners0 = (ArrayList<BookShopBannerBean>) new Gson()
                                    .fromJson(info, type);
                            if (banners0 != null && !banners0.isEmpty()) {
                                banners.addAll(banners0);
                                setupBanners();
                            }
                        }
                        // Runs even when no banners came back. It does not run when the code is
                        // not "200" or parsing threw.
                        loadSpecials();
                    } else if (requestType == 2) {
                        String info = NetUtils.getJsonString(result, "info");
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            // The list sits in the specials array inside info, and the same length
                            // check drops empty arrays.
                            String specials = NetUtils.getJsonString(info, "specials");
                            if (!TextUtils.isEmpty(specials) && specials.length() > 2) {
                                Type type = new TypeToken<ArrayList<TabBooklistBean>>() {}.getType();
                                ArrayList<TabBooklistBean> list = (ArrayList<TabBooklistBean>) new Gson().fromJson(specials, type);
                                if (list != null && !list.isEmpty() && adapter != null) {
                                    // Clearing before appending makes a retry replace the list
                                    // rather than duplicate it.
                                    adapter.clear();
                                    adapter.appendItems(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged: no error view is shown and the chain stops here.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupBanners() {
        // Header height is screenHeight·240/800 plus 10dp. On a 1920 px screen at density 3 that
        // is 576+30 = 606 px, and the pager or single image inside takes the 576 px.
        headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight * 240 / 800)
                + DensityUtils.dip2px(this, 10)));
        // More than one banner gives the carousel with dots and auto-scroll. Exactly one gives a
        // static image.
        if (banners.size() > 1) {
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);
            //开始设定广告栏部分,先动态建立圆圈
            bannerViews = new ArrayList<View>();
            // One dot per banner. PageChangeListener later indexes this array by banner index.
            pointDots = new ImageView[banners.size()];
            bannerPager.getLayoutParams().height = (screenHeight * 240 / 800);
            pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);//添加底部的指示点的容器
            for (int i = 0; i < pointDots.length; i++) {
                pointDots[i] = new ImageView(this);
                // Dots are 12×12 raw pixels, and the selected one is enlarged to 20×20.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
                params.gravity = Gravity.CENTER;
                params.leftMargin = 8;
                pointDots[i].setLayoutParams(params);
                if (i == 0) {
                    bannerTitle.setText(banners.get(0).title);
                    ViewGroup.LayoutParams params1 = pointDots[i].getLayoutParams();
                    params1.width = 20;
                    params1.height = 20;
                    pointDots[i].setLayoutParams(params1);

                    pointDots[i].setBackgroundResource(R.drawable.dot_selected);
                } else {
                    pointDots[i].setBackgroundResource(R.drawable.dot_normal);
                }

                pointLayout.addView(pointDots[i]);
            }
            //动态向viewpager中添加view
            for (int i = 0; i < banners.size(); i++) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    imageLoader.displayImage(banners.get(i).imageurl, img, imageOptions, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                bannerViews.add(img);

            }
            // The adapter reports Integer.MAX_VALUE pages and reuses the same views for positions
            // that share an index modulo the banner count.
            bannerPager.setAdapter(new BannerPagerAdapter());//这里面是真正设置viewpager 上面的点点是动态的额外设置的
            bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

                @Override
                public void onSingleTouch() {
                    if (banners.size() > 0) {
                        // The tap opens the banner at the current position modulo the view count,
                        // for example position 7 of 3 banners opens banner 1.
                        handleBannerClick(TabBooklistActivity.this, banners.get(bannerIndex % bannerViews.size()), "58");
                    }
                }
            });
            bannerPager.setOnPageChangeListener(new TabBooklistActivity.PageChangeListener());
            // The thread posts the next position every five seconds until destroyed is set.
            autoScrollThread = new TabBooklistActivity.AutoScrollThread();
            autoScrollThread.start();
        } else {
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            topImage.getLayoutParams().height = (screenHeight * 240 / 800);
            // The single banner's title is shown, and the whole title/dot strip is hidden when
            // that title is empty.
            bannerTitle.setText(banners.get(0).title);
            if (TextUtils.isEmpty(banners.get(0).title)) {
                headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
            }
            try {
                imageLoader.displayImage(banners.get(0).imageurl, topImage, imageOptions, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            topImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (banners.size() > 0) {
                        handleBannerClick(TabBooklistActivity.this, banners.get(0), "58");
                    }
                }
            });
        }
        listView.setFocusable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread notices the flag only after its current sleep, so one more message can still
        // be posted.
        destroyed = true; // 结束循环的标志。
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(this);
                break;
            case R.id.repeat:
                // Retry reloads only the specials list, not the banners.
                loadSpecials();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {}

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {}

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    // 适配器
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The huge count lets the pager keep moving forward, and position p shows banner p %
            // n.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Nothing is removed here, so views stay in the container. instantiateItem handles reuse
         * instead.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Several positions share one view, for example positions 1 and 4 with 3 banners. The
            // view is therefore detached from any current parent before it is added again.
            int index = position % bannerViews.size();
            try {
                View view = bannerViews.get(index);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((ViewPager) container).addView(view);
            } catch (Exception e) {
            }
            // The view itself is the page key, which matches the identity test in
            // isViewFromObject.
            return bannerViews.get(index);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeping bannerIndex equal to the selected position lets auto-scroll continue from a
            // page the user swiped to, and lets taps open the right banner.
            bannerIndex = position;
            int index = position % bannerViews.size();
            bannerTitle.setText(banners.get(index).title);
            // Every dot is reset to 12×12 with new params, then only the selected one is enlarged
            // to 20×20, so the previous selection shrinks back.
            for (int i = 0; i < bannerViews.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        12, 12);
                params.leftMargin = 8;
                params.gravity = Gravity.CENTER;
                pointDots[i].setLayoutParams(params);
                if (i == index)
                {
                    ViewGroup.LayoutParams params1 = pointDots[i].getLayoutParams();
                    params1.width = 20;
                    params1.height = 20;
                    pointDots[i].setLayoutParams(params1);
                    pointDots[i].setBackgroundResource(R.drawable.dot_selected);
                } else {
                    pointDots[i].setBackgroundResource(R.drawable.dot_normal);
                }

            }

        }

    }

    private class AutoScrollThread extends Thread {
        @Override
        public void run() {
            while (!destroyed) {
                try {

                    // Sleeps 5 s, then asks the handler to show the next position, whose value is
                    // the incremented bannerIndex.
                    Thread.sleep(5000); //秒数间隔
                    bannerIndex++;
                    handler.sendEmptyMessage(bannerIndex);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps going until destroyed is
                    // set.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens BooklistDetailActivity for the tapped special: type "2", the special id as keyword and
     * its name under "tittle".
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TabBooklistBean bookBean = (TabBooklistBean) adapter.getItem(position);
            //用特殊图书列表分类id打开图书列表
            Intent intent = new Intent(TabBooklistActivity.this, BooklistDetailActivity.class);
            intent.putExtra("type", "2");
            intent.putExtra("keyword", bookBean.specialid);
            intent.putExtra("tittle", bookBean.name);
            startActivity(intent);
        }
    }
}
