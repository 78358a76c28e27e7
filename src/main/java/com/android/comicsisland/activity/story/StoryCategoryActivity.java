/*
 * Shows story categories in a left list and the books of the selected category in a right list,
 * loading more books as the user scrolls. loadCategories fetches the categories, marks the first
 * one as selected and starts loadBooks for it. A tap on another category resets the paging fields
 * (page, hasLoadedAll, lastVisiblePosition) and loads again. The scroll listener calls loadBooks
 * when the last row is reached. The loading flag stops overlapping requests. Each request
 * remembers its category id, and results for a category that is no longer selected are dropped.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.CategoryLeftAdapter2;
import com.android.comicsisland.adapter.story.StoryCategoryBookAdapter;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.AnalyticsUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.ArrayList;
import java.util.List;

public class StoryCategoryActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private RecyclerView leftRecyclerView,rightRecyclerView;
	private MultiStateView stateView;
	private CategoryLeftAdapter2 leftAdapter;
    private StoryCategoryBookAdapter rightAdapter;
    /**
     * Passed to the service as the start position: 1 for the first request, then one past the
     * number of books already shown.
     */
    private int page = 1;	//加载的数据位置
    private String categoryId = "";
    /**
     * Set once a response is empty or the shown count reaches the server's total; it stops further
     * scroll-triggered loads until the category changes.
     */
    private boolean hasLoadedAll = false;
    private int lastVisiblePosition = 0;
    private View footerView;
    /**
     * True while a book request is in flight; the scroll listener will not start another request
     * while it is set.
     */
    private boolean loading = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_story_category);

		GlobalStoryApi.instance().init(this);
		initViews();
        loadCategories();
	}
    
	/**
	 * 初始化分类界面的视图和列表
	 */
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
        // Footer shown at the end of the book list once everything in the category has been
        // loaded; it starts hidden.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
		stateView = (MultiStateView) findViewById(R.id.recycle_stateview);
        leftRecyclerView = (RecyclerView) findViewById(R.id.left_recyclerview);
        leftAdapter = new CategoryLeftAdapter2(R.layout.category_left_item);
        leftAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener(){
            @Override
            public void OnItemClick(View viewHolder, int position) {
                // A tap on the category that is already selected does nothing, so the loaded books
                // and scroll position are kept.
                if(!categoryId.equals(String.valueOf(((CategoryLeftBean) leftAdapter.getItemData(position)).id))) {
                    for (int i = 0; i < leftAdapter.getDataCount(); i++) {
                        ((CategoryLeftBean) leftAdapter.getItemData(i)).selected = "0";
                    }
                    ((CategoryLeftBean) leftAdapter.getItemData(position)).selected = "1";
                    leftAdapter.notifyDataSetChanged();
                    // The paging state is reset before loadBooks, so the new request starts at
                    // position 1 with an empty list.
                    rightAdapter.clearData();
                    page = 1;
                    categoryId = ((CategoryLeftBean) leftAdapter.getItemData(position)).id;
                    hasLoadedAll = false;
                    lastVisiblePosition = 0;
                    loadBooks();
                    rightRecyclerView.scrollToPosition(0);
                    AnalyticsUtils.onEvent(StoryCategoryActivity.this, "50", "44",((CategoryLeftBean) leftAdapter.getItemData(position)).id, ((CategoryLeftBean) leftAdapter.getItemData(position)).name);
                }
            }
        });
        leftRecyclerView.setAdapter(leftAdapter);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        rightRecyclerView = (RecyclerView) findViewById(R.id.right_recyclerview);
        rightAdapter = new StoryCategoryBookAdapter(R.layout.story_category_right_item, this);
        rightAdapter.setFooterView(footerView);
        rightAdapter.getFooterView().setVisibility(View.GONE);
        rightAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener(){

			@Override
			public void OnItemClick(View viewHolder, int position) {
				// Converts the adapter position to an index into the book data, then opens the
				// detail screen with the book's id.
				int valuePos = rightAdapter.getDataPosition(position);
				if(rightAdapter.getItemData(valuePos)!=null){
					String bookId = ""+rightAdapter.getItemData(valuePos).bid;
					Intent it = new Intent(StoryCategoryActivity.this, StoryDetailActivity.class);
					it.putExtra("story_id", bookId);
					startActivity(it);
				}
			}});
        rightRecyclerView.setAdapter(rightAdapter);
        rightRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        rightRecyclerView.addOnScrollListener(scrollListener);
        rightRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rightRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Runs only when no load is already showing and the network is available; otherwise shows a
     * toast and the error view.
     */
    private void loadCategories() {
		if(!stateView.isLoadingView() && CommonUtils.isNetworkAvailable(this)){
			stateView.setViewState(MultiStateView.ViewState.LOADING);
	        GlobalStoryApi.instance().getService().getGroupCategory("mhdfl", null, new StoryRemoteCallBack() {
	            @Override
	            public void onSuccess(Object o) {
	                List<StoryCategoryAsBean> categories = (List<StoryCategoryAsBean>) o;
	                handleCategories(categories);
	            }

	            public void handleCategories(List<StoryCategoryAsBean> categories) {
	                stateView.setViewState(MultiStateView.ViewState.CONTENT);
	                List<CategoryLeftBean> leftBeans = new ArrayList<CategoryLeftBean>();
	                for (int i = 0; i < categories.size(); i++) {
	                    StoryCategoryAsBean bean = categories.get(i);
	                    // The first category becomes the current one and is marked selected, so
	                    // the first book request is for it.
	                    if (i == 0) {
	                        categoryId = bean.cv;
	                        leftBeans.add(new CategoryLeftBean(bean.cv, bean.cn, "1"));
	                    } else {
	                        leftBeans.add(new CategoryLeftBean(bean.cv, bean.cn));
	                    }
	                }
	                leftAdapter.setData(leftBeans);
	                loadBooks();
	                AnalyticsUtils.onEvent(StoryCategoryActivity.this, "50", "44",((CategoryLeftBean) leftAdapter.getItemData(0)).id, ((CategoryLeftBean) leftAdapter.getItemData(0)).name);
	            }

	            @Override
	            public void onError(StoryRemoteResult.Error e) {
	                // 给错误页面上的重新加载按钮绑定监听
	            	showErrorView();
	            }
	        });
		}else{
			ToastUtil.showShort(this, getString(R.string.net_not_connect));
			showErrorView();
		}
    }

    /**
     * The retry and network-settings buttons are wired up only while no books are shown, since
     * only then does the error view replace the content.
     */
    public void showErrorView(){
    	stateView.setViewState(MultiStateView.ViewState.ERROR);
    	if(rightAdapter!=null){
    		if(rightAdapter.getDataCount()==0){
    			stateView.findViewById(R.id.repeat).setOnClickListener(retryListener);
    			stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectedListener);
    		}
    	}
    }
    View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Starts again from the categories, which in turn reload the first category's
				// books.
				loadCategories();
		}
	};
	View.OnClickListener checkConnectedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NetworkSettingsUtils.openNetworkSettings(StoryCategoryActivity.this);
		}
	};

	private void loadBooks() {
        loading = true;
        // Captured so a response can be matched to the category it was requested for. For example,
        // if category A's response arrives after the user has switched to B, it is dropped and no
        // books from A are added to B's list.
        final String requestCategoryId = categoryId;
        GlobalStoryApi.instance().getService().getBooksByCategory(categoryId, 1, page, 20,  new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (!requestCategoryId.equals(categoryId)) {
                    return;
                }
                CateGoryBookBean books = (CateGoryBookBean) o;
                handleBooks(books);
            }

            public void handleBooks(CateGoryBookBean categoryBooks) {
                loading = false;
                List<StoryCategoryBookBean> books = categoryBooks.data;
                int totalcount = categoryBooks.totalcount;
                if(books !=null && !books.isEmpty()){
                    rightAdapter.appendData(books);
                }
                // Everything counts as loaded when a response is empty or the shown count equals
                // totalcount. For example, with totalcount 45, loads of 20, 20 and 5 reach 45 and
                // the footer is shown.
                if(books==null||books.size()==0 ||rightAdapter.getDataCount()==totalcount){
                    rightAdapter.getFooterView().setVisibility(View.VISIBLE);
                    hasLoadedAll = true;
                }else{
                	rightAdapter.getFooterView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(StoryRemoteResult.Error e) {
                // Stale errors are ignored; for the current category the flag is cleared so
                // scrolling can retry.
                if (!requestCategoryId.equals(categoryId)) {
                    return;
                }
                loading = false;
            }
        });
    }
	
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    	
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			RecyclerView.LayoutManager manager = rightRecyclerView.getLayoutManager();
	        // Tracks the last visible row on every scroll, so onScrollStateChanged can tell
	        // whether the end of the list is on screen.
	        lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}
		
    	@Override
        public void onScrollStateChanged(RecyclerView view, final int scrollState) {
    		super.onScrollStateChanged(view, scrollState);
    		if (!loading) {
    			int lastDataIndex = rightAdapter.getItemCount()
    	                - 1;
    			// Loads more only when the last adapter position is visible and the category is
    			// not exhausted. For example, with 20 books shown the next request passes page 21.
    			if (lastVisiblePosition == lastDataIndex && !hasLoadedAll) {
    				int bookCount = rightAdapter.getDataCount();
    				page = bookCount + 1;
    				loadBooks();
    			}
    		}
        }
    };
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Only the back control is handled; it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
