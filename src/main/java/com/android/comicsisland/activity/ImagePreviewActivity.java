/*
 * Shows a post's pictures full screen in a swipeable pager and loads more pictures when paging
 * runs past the last one. onCreate reads the post id, start position, reply page number and the
 * picture list from the intent, and finishes at once if the list is missing or empty. EndViewPager
 * reports paging through leftPager and rightPager, which move the pageIndex counter. Once
 * pageIndex exceeds the list size, the list is cleared and the next reply page is requested with
 * action 20. handleResponse then sends the reply to addReplyPictures, which appends each reply's
 * pictures and rebuilds the adapter at position 0.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.EndViewPager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreviewActivity extends BaseActivity implements EndViewPager.PagerListener{
	private EndViewPager viewPager;
	private ImageView previewView;
	private DisplayImageOptions imageOptions;
	/**
	 * Shared by reference with each PictureAdapter, so clearing or extending it here changes what
	 * the adapter shows once it is notified.
	 */
	private ArrayList<WeiboPicUrlBean> pictureUrls = new ArrayList<WeiboPicUrlBean>();
	private int currentPosition; 
    /**
     * Page number sent as "pageno" in the reply request; rightPager advances it by one before each
     * load.
     */
    private int pageNo;
    private int blogId;
    /**
     * Counts paging steps within the current list, starting at 1; rightPager compares it with the
     * list size to decide when to fetch more.
     */
    private int pageIndex=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack).showImageForEmptyUri(R.drawable.loading_bookrack).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		blogId=getIntent().getIntExtra("blogId", 0);
		currentPosition = getIntent().getIntExtra("position", 0); 
		pageNo=getIntent().getIntExtra("commentPagerNum", 0);
		// The list travels as a Serializable inside a Bundle stored under the "bundle" extra.
		pictureUrls = (ArrayList<WeiboPicUrlBean>) getIntent().getBundleExtra("bundle").getSerializable("picurls");
		if(pictureUrls==null||pictureUrls.isEmpty()){
			finish();
			return;
		}
		initViews();
	}
	private void initViews(){
		viewPager = (EndViewPager) findViewById(R.id.viewpager);
		PictureAdapter adapter = new PictureAdapter(pictureUrls);
		viewPager.setEndPager(this);
		viewPager.setAdapter(adapter);
		// Opens on the picture that was tapped, passed in as "position".
		viewPager.setCurrentItem(currentPosition);
	}
	class PictureAdapter extends PagerAdapter{
		/**
		 * While this is positive, each getItemPosition call returns POSITION_NONE and counts it
		 * down, which makes the pager rebuild pages.
		 */
		private int resetCount = 0;
		private ArrayList<WeiboPicUrlBean> pictureUrls = new ArrayList<WeiboPicUrlBean>();
		public PictureAdapter(ArrayList<WeiboPicUrlBean> urls){
			// Keeps the caller's list itself rather than the empty list set in the field
			// initializer.
			pictureUrls = urls;
		}
		@Override
		public int getCount() {
			return pictureUrls.size();
		}
		@Override
		public boolean isViewFromObject(View arg0,Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);//移出某个view
		}
		@Override
		public int getItemPosition(Object object) {
			 if (this.resetCount > 0) {
		            this.resetCount -= 1;
		            return PagerAdapter.POSITION_NONE;
		        } else {
		            return super.getItemPosition(object);
		        }
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page holds both a zoomable image view and a GIF view, and exactly one is made
			// visible according to the URL.
			View view = getLayoutInflater().inflate(R.layout.item_image_preview, container, false);
			final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imageView);
			final GifImageView imageGif = (GifImageView) view.findViewById(R.id.image_gif);
			final String url = pictureUrls.get(position).bigpictureurl;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// A URL containing ".gif" anywhere, in any case, takes the animated path; any other
			// URL goes straight to the image loader.
			if(url.toLowerCase().indexOf(".gif")!=-1){
				imageGif.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				// The GIF bytes are downloaded and played off the UI thread; if decoding yields
				// zero width or height, or any step throws, the page falls back to the image
				// loader on the UI thread.
				Thread t = new Thread(new Runnable() {
				    @Override
				    public void run() {
				    	try{
				    		byte[] data = PrefsUtils.downloadBytes(url);
				    		imageGif.setBytes(data);
				    		imageGif.playGif();
				    		if(imageGif.getGifWidth() == 0 || imageGif.getGifHeight() == 0){
				    			//run your code in UI thread
							    runOnUiThread(new Runnable() {
							        @Override
							        public void run() {
										imageView.setVisibility(View.VISIBLE);
										imageLoader.displayImage(url, imageView,imageOptions,null);
							        }
							    });
				    		}
				    	} catch (Exception e) {
						    runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
									imageView.setVisibility(View.VISIBLE);
									imageLoader.displayImage(url, imageView,imageOptions,null);
						        }
						    });
						}
				    }
				});
				t.start();
			}else{
				imageView.setVisibility(View.VISIBLE);
				imageGif.setVisibility(View.GONE);
				imageLoader.displayImage(url, imageView,imageOptions,null);
			}
			container.addView(view);
			return view;
		}
	}
	/**
	 * Requests 20 replies of the post at pageNo as action 20, or shows a network error toast when
	 * offline.
	 */
	private void loadNextPage(){
		if(CommonUtils.isNetworkAvailable(this)){
			JSONObject object = new JSONObject();
			// Cleared before the request so that no extra parameters from an earlier call are
			// sent.
			extraParams.clear();
			try {
				object.put("blogid", blogId);
				object.put("type", "0");
				object.put("pageno", pageNo);
				object.put("pagesize", "20");
				requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.BLOG_REPLY_LIST_PATH, object.toString(),true,20);
				LogUtils2.log("getNextPagePictures", object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void handleResponse(String response, int action) {
		super.handleResponse(response, action);
		if(action==20)addReplyPictures(response);
	}
	private void addReplyPictures(String response){
		if(response!=null){
			try {
				String code = JsonUtils2.getString(response, "code");
				if("200".equals(code)){
					String info = JsonUtils2.getString(response, "info");
					List<WeiboListBean> weiboListBeans = new ArrayList<WeiboListBean>();
					// The "info" array is parsed into reply beans, and every non-empty picurls
					// list is appended to pictureUrls in reply order.
					weiboListBeans = JsonUtils2.parseList(info,new TypeToken<ArrayList<WeiboListBean>>(){}.getType());
					if(weiboListBeans!=null){
						int wbsize = weiboListBeans.size();
						ArrayList<WeiboPicUrlBean> picurls = new ArrayList<WeiboPicUrlBean>();
						for(int i=0;i<wbsize;i++){
							picurls = weiboListBeans.get(i).picurls;
							if(picurls!=null&&!picurls.isEmpty())pictureUrls.addAll(picurls);
						}
						PictureAdapter adapter = null;
						try{
							// Setting a new adapter shows the extended list from its first
							// picture.
							adapter = new PictureAdapter(pictureUrls);
							viewPager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							viewPager.setCurrentItem(0);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// A null parse result removes the adapter, leaving the pager empty, and
						// tells the user nothing more came back.
						viewPager.setAdapter(null);
						ToastUtil.show(this, "no more information");
					}
				}else{
					ToastUtil.show(this, JsonUtils2.getString(response, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void leftPager() {
		// Lowers pageIndex but never below 0.
		if(pageIndex>0)pageIndex--;
	}
	@Override
	public void rightPager() {
		// pageIndex goes up only while the list has pictures; count is just logged. With 3
		// pictures, pageIndex moves 1→2→3→4, and the step to 4 starts the next load.
		int count = pictureUrls.size()>0&&!pictureUrls.isEmpty()?++pageIndex:0;
		LogUtils2.log("count", count+"");
		LogUtils2.log("picurls", pictureUrls.size()+"");
		if(pageIndex>pictureUrls.size()){
			ToastUtil.show(getApplicationContext(), "最后一张图片");
			// The counter restarts at 1 for the list that the load will bring in.
			pageIndex = 1;
			pictureUrls.clear();
			// The current adapter shares this list, so it must be told the list was emptied before
			// any new data arrives.
			if(viewPager.getAdapter()!=null)viewPager.getAdapter().notifyDataSetChanged();
			pageNo+=1;
			loadNextPage();
		}
	}
}
