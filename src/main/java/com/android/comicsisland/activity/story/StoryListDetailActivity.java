/*
 * Lists the books of one story group, paged and sortable by newest or hottest. The group id
 * arrives in the launching Intent under categoryExtra. loadCategory fetches the group to set the
 * title and then always starts loadBooks, which requests one page of pageSize books for the
 * current sortOrder. The sort buttons, the scroll listener and the request callbacks share page,
 * allLoaded, loading and requestSeq. Sort changes reset them, reaching the end of the list
 * advances page, and requestSeq lets only the newest request's callback touch the list.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.StoryBookAdapter;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;

import java.util.List;

public class StoryListDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private String categoryId;
    /**
     * Intent key for the group id; StoryListActivity writes a bean's cv value under it and
     * setupRecycler reads it back with getStringExtra.
     */
    public static String categoryExtra = "cv";
    private StoryBookAdapter bookAdapter;
    private ImageView backButton;
    private MultiStateView stateView;
    private TextView titleView;
    /**
     * page is 1-based and is always sent with pageSize 20; a page holding fewer than 20 books
     * marks the end of the list.
     */
    private int pageSize = 20, page = 1;
    private View footerView;
    /**
     * Set once a short page arrives and cleared by either sort button; while it is true the scroll
     * listener requests no further pages.
     */
    private boolean allLoaded = false;
    private int lastVisiblePosition = 0;
    /**
     * 1 matches the hottest button, which starts highlighted, and 0 the newest button.
     */
    private int sortOrder = 1;
    /**
     * True from the start of loadBooks until the latest request's callback runs, so the scroll
     * listener does not ask for another page while one is pending.
     */
    private boolean loading = false;
    /**
     * Incremented by each loadBooks call; each callback compares its own copy with this value so
     * only the newest request's result is applied.
     */
    private int requestSeq = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list_detail);
        initViews();
        setupRecycler();
        loadCategory();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.story_list_back);
        recyclerView = (RecyclerView) findViewById(R.id.story_list_detail_recy);
        titleView = (TextView) findViewById(R.id.list_detail_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stateView = (MultiStateView) findViewById(R.id.story_list_detail_stateView);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.white));
        final TextView newestView = (TextView) findViewById(R.id.tv_newest);
        final TextView hottestView = (TextView) findViewById(R.id.tv_hottest);
        // The initial colours mark hottest as selected, matching sortOrder 1.
        hottestView.setTextColor(getResources().getColor(R.color.gray_333333));
        newestView.setTextColor(getResources().getColor(R.color.gray_999999));
        newestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newestView.setTextColor(getResources().getColor(R.color.gray_333333));
                hottestView.setTextColor(getResources().getColor(R.color.gray_999999));
                sortOrder = 0;
                // Each sort button resets page, allLoaded and lastVisiblePosition before loading,
                // so the new order starts again from page 1 instead of continuing the old page
                // count.
                bookAdapter.e();
                allLoaded = false;
                lastVisiblePosition = 0;
                page = 1;
                loadBooks();
            }
        });
        hottestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hottestView.setTextColor(getResources().getColor(R.color.gray_333333));
                newestView.setTextColor(getResources().getColor(R.color.gray_999999));
                sortOrder = 1;
                bookAdapter.e();
                allLoaded = false;
                lastVisiblePosition = 0;
                page = 1;
                loadBooks();
            }
        });
    }

    private void setupRecycler() {
        // A missing extra leaves categoryId null, and it is passed unchanged to both service
        // calls.
        categoryId = getIntent().getStringExtra(categoryExtra);
        bookAdapter = new StoryBookAdapter(R.layout.story_list_detail_item);
        bookAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                // Concatenating with an empty string turns bid into a String for the story id
                // extra.
                String storyId = bookAdapter.c(bookAdapter.d(position)).bid + "";
                Intent intent = new Intent(StoryListDetailActivity.this, StoryDetailActivity.class);
                intent.putExtra(StoryDetailActivity.STORY_ID_KEY, storyId);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The footer starts hidden; showBooks decides its visibility after each page.
        bookAdapter.h(footerView);
        bookAdapter.g().setVisibility(View.GONE);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadCategory() {
        GlobalStoryApi.instance().init(this).getService().getBookCategory(categoryId, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                StoryCategoryAsBean bean = (StoryCategoryAsBean) result;
                showCategory(bean);
            }

            public void showCategory(StoryCategoryAsBean result) {
                if (result != null) {
                    // A null bean leaves the title as laid out, but the book load below runs
                    // either way.
                    titleView.setText(result.cn);
                }
                loadBooks();
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                showLoadError();
            }
        });
    }

    private void loadBooks() {
        // Example: switching sort while page 2 is still loading; that request holds token 2, the
        // new one takes 3, and the page 2 reply is dropped on arrival because requestSeq is now 3.
        final int requestToken = ++requestSeq;
        loading = true;
        GlobalStoryApi.instance().init(this).getService().getBooksByCategory(categoryId, sortOrder, page, pageSize, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                // A stale reply returns before touching loading, which the newer request has
                // already set to true.
                if (requestToken != requestSeq) {
                    return;
                }
                loading = false;
                showBooks((CateGoryBookBean) result);
            }

            public void showBooks(CateGoryBookBean result) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                List<StoryCategoryBookBean> bookBeens = result.data;
                // Example with pageSize 20: 13 books are added and set allLoaded and the footer
                // shows; exactly 20 are added and the footer stays hidden; an empty or null list
                // adds nothing and leaves allLoaded unchanged but still shows the footer.
                if (bookBeens != null && !bookBeens.isEmpty()) {
                    if (bookBeens.size() < pageSize) {
                        allLoaded = true;
                    }
                    bookAdapter.e(bookBeens);
                }
                if (bookBeens == null || bookBeens.size() == 0 || bookBeens.size() < pageSize) {
                    bookAdapter.g().setVisibility(View.VISIBLE);
                } else {
                    bookAdapter.g().setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                if (requestToken != requestSeq) {
                    return;
                }
                loading = false;
                // Undoes the increment made by the scroll listener so the same page is requested
                // next time; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                showLoadError();
            }
        });
    }

    public void showLoadError() {
        if (recyclerView != null) {
            // The error screen is shown only when b() returns 0, so a failed later page keeps the
            // loaded rows visible.
            if (bookAdapter.b() == 0) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                stateView.findViewById(R.id.repeat).setOnClickListener(retryListener);
                stateView.findViewById(R.id.checkConnected).setOnClickListener(networkListener);
            }
        }
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry starts again from loadCategory, so the title is fetched before the books, and
            // page keeps its current value.
            loadCategory();
        }
    };
    View.OnClickListener networkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(StoryListDetailActivity.this);
        }
    };
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = StoryListDetailActivity.this.recyclerView.getLayoutManager();
            // Recorded on every scroll so that onScrollStateChanged can compare it once motion
            // stops.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load the next page when scrolling stops on the last item
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The last adapter position; with a getItemCount() of 21, the next page is
                // requested only if position 20 was the last visible one when scrolling went idle.
                int totalItemCount = bookAdapter.getItemCount() - 1;
                if (lastVisiblePosition == totalItemCount) {
                    if (!allLoaded && !loading) {
                        // page is raised before the request and lowered again on failure, so a
                        // failed page is asked for again on the next scroll.
                        page++;
                        loadBooks();
                    }
                }
            }
        }
    };
}
