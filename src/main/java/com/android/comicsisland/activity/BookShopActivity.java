/*
 * Shows a book-shop screen: a list whose header holds an auto-rotating banner carousel with dot
 * indicators and a subtitle. Data loads in two chained stages. Banners come first, and the shop
 * list is requested only after banners parse to a non-empty list. Each stage fetches from the
 * network when it is available, or else reads a JSON copy from external storage; the shared
 * requestType field tells parseResponse which stage a response belongs to, and successful network
 * responses are saved as those copies. A background thread advances currentPage every five seconds
 * and posts it to a main-thread Handler that moves the pager.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookShopAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.BookShopBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.HorizontalScrollListView;
import com.android.comicsisland.widget.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 书城
 */
public class BookShopActivity extends BaseActivity implements View.OnClickListener {
	private MyViewPager bannerPager;// 广告栏
	private TextView subtitleView;
	private LinearLayout pointLayout;//广告点布局
	private ImageView[] pointViews;//广告点图片
	/**
	 * 1 means a shop-list response and 2 a banner response; it must be set before each request or
	 * cache read because parseResponse branches on it.
	 */
	private int requestType;
    private View headerView;// 上面的图片

	private HorizontalScrollListView listView;// 滚动栏
	private List<BookShopBean> shopList = new ArrayList<BookShopBean>();
	private BookShopAdapter shopAdapter;//漫画广场适配器

	private Button bellButton, centerButton;
	private ImageView toastImage;
	/**
	 * Cleared by onActivityResult after a return from request code 77, so the next onResume skips
	 * showing toastImage; onResume then sets it back to true.
	 */
	private boolean showToast = true;
    private PopupWindow actionPopup;
    /**
     * Loop condition of AutoScrollThread, read on each pass; setStopped is its only writer.
     */
    private boolean stopped = false;

	private DisplayImageOptions bannerOptions;// 广告栏设置
	private DisplayImageOptions listImageOptions;// 列表数据设置
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();//保存点击量的bean
	/**
	 * Raw, ever-growing pager index rather than a banner index; reduce it modulo
	 * bannerViews.size() before indexing banners. Both the scroll thread and onPageSelected write
	 * it.
	 */
	private int currentPage = 0;//当前广告栏展示的页
	private List<View> bannerViews=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshop);
		if(TabSelectActivity.fromSource==1){

		}
		// 广告栏
		bannerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 列表数据
		listImageOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Runs after the option builders because initViews passes listImageOptions into the
		// adapter; in the other order the adapter would receive null.
		initViews();
		// Starts the chain; loadShopList is called only from the banner branch of parseResponse.
		loadBanners();
	}
	/**
	 * @function 获取漫画广告以及点击率
	 */
    private void loadBanners() {
        if (CommonUtils.isNetworkAvailable(this)) {
            // Set before startRequest so the asynchronous response is parsed as banner data.
            requestType = 2;
            extraParams.clear();
            extraParams.put("adgroupid", "7");
            extraParams.put("platformtype",String.valueOf(getAppType()));
            startRequest(ApiUrls.BASE_URL + ApiUrls.BANNER_URL, true, -1);
        } else {//读取本地json缓存
            // Offline path: reads the copy saved by an earlier successful banner request. Passing
            // 2 marks it as cached, so it is not rewritten and an empty list shows no toast.
            String json = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/" + "pointjson" + ".txt");
            requestType = 2;
            parseResponse(json, 2);
        }
    }
	/**
	 * @function 加載漫畫廣場列表
	 */
	private void loadShopList() {
        if (CommonUtils.isNetworkAvailable(this)) {//網絡
            requestType =1;
            extraParams.clear();
            extraParams.put("platformtype",String.valueOf(getAppType()));
            startRequest(ApiUrls.BASE_URL + ApiUrls.BOOKSHOP_URL, true, -1);
        } else {//读取本地json缓存
            String json = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/" + "bookshopjson" + ".txt");
            requestType = 1;
            // With retcode 2 the data is not written back to disk and an empty list stays silent.
            parseResponse(json, 2);//禁止缓存
        }
	}
	@Override
	protected void onRequestSuccess(String response, int retcode) {
		super.onRequestSuccess(response, retcode);
		// Network data uses retcode 1 so a good parse is cached; the branch taken depends on
		// requestType from the request that produced this response.
		parseResponse(response,1);

	}

	// retcode 1: 网络数据, 写入缓存; 2: 本地缓存数据
	private void parseResponse(String response, int retcode) {
        // response数据为null
        if (response == null) {
            // A null body shows the retry toast whether it came from the network or from the cache
            // read.
            showToast("Please try again later.",Toast.LENGTH_SHORT);//请稍后重试！
        }else if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
            if (requestType == 1) {//数据
                String info = CommonUtils.getJsonValue(response, "info");
                List<BookShopBean> bookShopBeans = new ArrayList<BookShopBean>();
                // An info string of two characters or fewer, such as an empty JSON array "[]",
                // counts as no data and is not parsed.
                if (info.length() > 2) {
                    Type type = new TypeToken<ArrayList<BookShopBean>>() {}.getType();
                    bookShopBeans = (ArrayList<BookShopBean>) new Gson().fromJson(info, type);
                    if (bookShopBeans == null||bookShopBeans.isEmpty()) {
                        if (retcode == 1) {
                            showToast("Please try again later.",Toast.LENGTH_SHORT);//请稍后重试！
                        }
                        return;
                    }else{
                        shopList.addAll(bookShopBeans);
                        shopAdapter.setList(shopList);
                        shopAdapter.notifyDataSetChanged();
                        //请求网络成功，缓存该bean对象到SD卡
                        if (retcode == 1) {
                            String catchpath = Environment.getExternalStorageDirectory() + "/VisitActivity/";
                            String catchFile = "bookshopjson";
                            // The whole response, not just info, is stored, so the offline path
                            // can run it back through the same code check.
                            CommonUtils.writeFile(catchpath, catchFile, response);
                        }
                    }
                }else{
                    if (retcode == 1) {
                        showToast("Please try again later.",Toast.LENGTH_SHORT);//请稍后重试！
                    }
                }
            }else if (requestType == 2) {//广告以及点击量
                String info = CommonUtils.getJsonValue(response, "info");
                List<BookShopBannerBean> visitBean = new ArrayList<BookShopBannerBean>();
				if(!TextUtils.isEmpty(info)){
					if (info.length() > 2) {
						Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
						visitBean = (ArrayList<BookShopBannerBean>) new Gson().fromJson(info, type);
						if (visitBean == null||visitBean.isEmpty()) {
							if (retcode == 1) {
								showToast("Please try again later.",Toast.LENGTH_SHORT);//请稍后重试！
							}
							return;
						}else{
							banners.addAll(visitBean);
							// The banner views are built before the shop list is requested, so the
							// header is ready when rows arrive.
							setupBanners();
							loadShopList();
							// 请求网络成功，缓存该bean对象到SD卡
							if (retcode == 1) {
								String catchpath = Environment.getExternalStorageDirectory() + "/VisitActivity/";
								String catchFile = "pointjson";
								CommonUtils.writeFile(catchpath, catchFile, response);
							}
						}
					}
				}
            }
        }else {
            // Any code other than "200", from the network or the cache, shows the retry toast.
            showToast("Please try again later.",Toast.LENGTH_SHORT);//请稍后重试！
        }
	}

	private void initViews() {
		toastImage = (ImageView) findViewById(R.id.image_toast);
		bellButton = (Button) findViewById(R.id.btn_bell);
		bellButton.setOnClickListener(this);
		centerButton = (Button) findViewById(R.id.btn_center);
		centerButton.setOnClickListener(this);
		listView = (HorizontalScrollListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		//head view
		headerView = LayoutInflater.from(this).inflate(R.layout.bookshop_viewpager, null);
		subtitleView = ((TextView) headerView.findViewById(R.id.sub));
		listView.addHeaderView(headerView);
		shopAdapter=new BookShopAdapter(this, screenWidth, screenHeight, imageLoader, listImageOptions);
		listView.setAdapter(shopAdapter);
	}
	/**
	 * 0 shows the hint image; any other value hides it.
	 */
	public void setToastVisible(int i) {
		if (i == 0) {
			toastImage.setVisibility(View.VISIBLE);
		} else {
			toastImage.setVisibility(View.GONE);
		}
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

	private void setupBanners(){
		bannerViews = new ArrayList<View>();
		// Sized from banners, as are bannerViews below, so banners, dots and views share indices.
		pointViews = new ImageView[banners.size()];

        // The pager is 240/800 of the screen height, multiplied first in integer math, and the
        // header adds 10 dp; for example, a screenHeight of 1280 gives a 384 px pager and a 384 px
        // plus 10 dp header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight  * 240 / 800) + DensityUtils.dip2px(this, 10.0F)));

		bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
		bannerPager.getLayoutParams().height = screenHeight * 240 / 800;

        //广告点布局
		pointLayout = (LinearLayout) findViewById(R.id.layout_point);
		//添加广告点,默认选中第1个
		for (int i = 0; i < pointViews.length; i++) {
			pointViews[i] = new ImageView(this);
            pointViews[i].setLayoutParams(new ViewGroup.LayoutParams(20,20));
            //选中第一个
			if(i==0){
                // The first dot starts selected and the subtitle shows the first title, matching
                // the pager's initial position 0.
                subtitleView.setText(banners.get(0).title);
				pointViews[i].setBackgroundResource(R.drawable.point_selected);
			}else{
				pointViews[i].setBackgroundResource(R.drawable.point_normal);
			}
			pointLayout.addView(pointViews[i]);
		}
		for(int i=0;i<banners.size();i++){
			ImageView bannerImageView = new ImageView(this);
			bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(banners.get(i).imageurl, bannerImageView, bannerOptions, null);
			bannerViews.add(bannerImageView);
		}

		bannerPager.setAdapter(new BannerPagerAdapter());
		bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
			public void onSingleTouch() {
                if (banners.size()>0) {
                    // currentPage is the raw pager index, so it is reduced by remainder; for
                    // example, page 7 with 3 banners opens banners.get(1).
                    handleBannerClick(BookShopActivity.this,banners.get(currentPage % bannerViews.size()),null);
                }
			}
		});
		
		bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
		// 开始滚动线程
		autoScrollThread = new AutoScrollThread();
		// Started only after the adapter is set, so the first tick has a pager to move.
		autoScrollThread.start();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a return from CommunityActivity leaves the
		// hint hidden for this one resume.
		if (showToast) {
			toastImage.setVisibility(View.VISIBLE);
		}
		showToast = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bell:
			toastImage.setVisibility(View.GONE);
			// Request code 77 is what onActivityResult checks to recognise this return.
			startActivityForResult(new Intent(this, CommunityActivity.class),77);
			break;
		case R.id.btn_center:
			startActivity(new Intent(BookShopActivity.this,MoreActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 广告位翻页线程
	 */
	private AutoScrollThread autoScrollThread;
    private class AutoScrollThread extends Thread {
        @Override
        public void run() {
            // Each pass waits five seconds and then advances the shared counter; an interrupt is
            // printed and the loop keeps going.
            while (!stopped) {
                try {
                    Thread.sleep(5000);
                    currentPage++;
                    // The page number travels as Message.what so the main-thread Handler, not this
                    // thread, moves the pager.
                    pageHandler.sendEmptyMessage(currentPage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

	/**
	 * 翻页Handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive before setupBanners has assigned the pager.
            if (bannerPager != null) {
                bannerPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };

	class BannerPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// A huge count makes the carousel look endless; instantiateItem maps each position
			// back to a real view by remainder.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View parent, int position) {
            //防止溢出
            position  = position % bannerViews.size();
            // destroyItem removes nothing and one view serves many positions, so addView can throw
            // when the view already has a parent; the exception is ignored and the existing view
            // is returned. Example: position 5 with 3 banners uses view 2.
            try{
                ((ViewPager) parent).addView(bannerViews.get(position));
            }catch(Exception e){}
			return bannerViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}


	}
	class BannerPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The raw position is stored so the scroll thread continues from a manual swipe
			// instead of jumping back.
			currentPage = position;
			position = position % bannerViews.size();

            subtitleView.setText(banners.get(position).title);
			
			for(int i=0;i<bannerViews.size();i++){
				if(i==position){
					pointViews[i].setBackgroundResource(R.drawable.point_selected);
				}else{
					pointViews[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}
		
	}
	private void showActionPopup(){
		// The popup is built once and kept; later calls only show it again under bellButton.
		if(actionPopup==null){
	        View view = getLayoutInflater().inflate(R.layout.pop_action, null);
	        TextView actionText=(TextView) view.findViewById(R.id.action_text);
	        try{
	            SpannableStringBuilder style=new SpannableStringBuilder(getString(R.string.bookract_action));  
	            // Colours characters 8 to 11 of the string resource, because end index 12 is
	            // exclusive; the catch absorbs an out-of-range span if the text is shorter.
	            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.feedback_red)),8,12,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
	            actionText.setText(style);
	        }catch(Exception e){}
	        actionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(actionPopup);
            // A non-null background together with outside touches lets a tap outside the window
            // dismiss it.
            actionPopup.setBackgroundDrawable(new BitmapDrawable());
            actionPopup.setFocusable(true);
            actionPopup.setTouchable(true);
            actionPopup.setOutsideTouchable(true);
            actionPopup.showAsDropDown(bellButton, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(actionPopup.isShowing()){
                        actionPopup.dismiss();
                    }
                    // Returning false leaves the touch unconsumed after the dismiss.
                    return false;
                }
            });
		}else{
			actionPopup.showAsDropDown(bellButton, 0, 0);
		}
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Only the CommunityActivity request clears the flag; resultCode and data are ignored.
		if(requestCode==77){
			showToast = false;
		}
    }
}
