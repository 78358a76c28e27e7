/*
 * Shows novel search results as a paged list. onCreate reads the keyword and passes it to the
 * hosting search screen, and onActivityCreated asks for page 1 unless the keyword is empty. Each
 * request goes through the novel service with a 1-based start index; its callback appends books to
 * BookAdapter, advances page, and sets noMoreData when a page comes back short or empty. onScroll
 * records how far the list is visible, and onScrollStateChanged asks for page + 1 once the last
 * row shows. The page, noMoreData and loading fields are shared by all these steps.
 */
package com.android.comicsisland.bean.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.activity.story.StorySearchResultActivity;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The novels found for a search keyword (the "keyword" of the arguments), 10 per page from the
 * novel service; scrolling to the bottom loads the next page, a tap opens the novel's detail.
 */
public class ResultSearchStoryFragment extends Fragment implements AbsListView.OnScrollListener {

    public static final String TAG = "ResultSearchStoryFragment";
    public static final String KEYWORD_KEY = "keyword";

    /**
     * Books per request; also the size below which a page counts as the last.
     */
    private static final int PAGE_SIZE = 10;

    private String keyword;
    private ListView listView;
    private TextView emptyView;
    private BookAdapter adapter;
    private DisplayImageOptions imageOption;
    /**
     * Last page loaded successfully. Only the success callback advances it, so after a failed
     * request the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * One past the last visible row; it equals the row count when the bottom row shows.
     */
    private int lastVisibleIndex = 0;
    /**
     * Set once a short or empty page arrives and never cleared, so no further pages are requested.
     */
    private boolean noMoreData = false;
    /**
     * True while a request is in flight, so scrolling cannot ask for the same page twice.
     */
    private boolean loading = false;

    /** A new fragment with the given arguments (the extras of the search result screen; may be null). */
    public static ResultSearchStoryFragment getIns(Bundle bundle) {
        // A null bundle leaves the arguments unset, so onCreate finds no keyword and the empty
        // view shows.
        ResultSearchStoryFragment fragment = new ResultSearchStoryFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword must be read here, before onActivityCreated uses it to decide whether to
        // search.
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString(KEYWORD_KEY);
        }
        // The keyword is copied only when the host is the search result screen.
        if (getActivity() instanceof StorySearchResultActivity) {
            ((StorySearchResultActivity) getActivity()).searchKeyword = keyword;
        }
        // Passes the loading_bookrack drawable, exact scaling and RGB_565 to the builder; RGB_565
        // uses two bytes per pixel instead of four.
        imageOption = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_search_story, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (TextView) view.findViewById(R.id.search_story_empty);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);
        // The fragment itself is the scroll listener that drives paging.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added, so the ListView position indexes the adapter's list
                // directly.
                StoryCategoryBookBean book = adapter.getBook(position);
                // A bid of 0 is a plain search word, not a novel.
                if (book.bid != 0) {
                    Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                    // bid is numeric and goes out as a string, so 123 becomes "123".
                    intent.putExtra(StoryDetailActivity.STORY_ID_KEY, String.valueOf(book.bid));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no keyword no request is ever made, and the empty view stays up.
        if (TextUtils.isEmpty(keyword)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        requestSearch(1);
    }

    /** Asks for one page; the start index is 1-based (page 3 starts at 21). */
    private void requestSearch(final int pageNo) {
        // Without a network only a toast shows; loading stays false, so a later scroll can try
        // again.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the call so a scroll during the request does not start a second one.
        loading = true;
        // Page 1 asks from index 1 and page 2 from 11, ten books each.
        GlobalStoryApi.instance().init(getActivity()).getService().searchBooks(keyword, (pageNo - 1) * PAGE_SIZE + 1, PAGE_SIZE, new StoryRemoteCallBack<CateGoryBookBean>() {
            @Override
            public void onSuccess(CateGoryBookBean result) {
                // Cleared before the isAdded check, so a reply that arrives after the fragment is
                // gone still frees the flag.
                loading = false;
                // The fragment may be detached by the time the reply comes back, and its views
                // must not be touched then.
                if (!isAdded()) {
                    return;
                }
                // Advanced only here, so the next page + 1 asks for the page after the one just
                // shown.
                page = pageNo;
                // A null result becomes a null list, which showBooks treats as the end of the
                // results.
                showBooks(result == null ? null : result.data);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                loading = false;
                // An error after some pages leaves the list as it is. Only an empty list shows the
                // empty view, and noMoreData stays false.
                if (isAdded() && adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showBooks(List<StoryCategoryBookBean> books) {
        if (books != null && books.size() > 0) {
            adapter.addBooks(books);
            adapter.notifyDataSetChanged();
            // A short page is the last one.
            if (books.size() < PAGE_SIZE) {
                // With 10 per page, a reply of 7 books ends paging, while a full 10 keeps it
                // going.
                noMoreData = true;
            }
        } else {
            // A null or empty page also ends paging, which covers results whose total is an exact
            // multiple of 10.
            noMoreData = true;
        }
        // Recomputed after every reply, so the empty view hides as soon as any book is present.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows 5 to 14 on screen give 5 + 10 = 15.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Runs on any scroll state change once the last row is visible. For example, with page 2
        // loaded there are 20 rows, so a lastVisibleIndex of 20 asks for page 3.
        if (lastVisibleIndex == adapter.getCount() && !noMoreData && !loading) {
            requestSearch(page + 1);
        }
    }

    /**
     * Holds the loaded books in load order; only addBooks grows the list, and nothing removes from
     * it.
     */
    class BookAdapter extends BaseAdapter {
        private final List<StoryCategoryBookBean> books = new ArrayList<StoryCategoryBookBean>();

        @Override
        public int getCount() {
            return books.size();
        }

        public StoryCategoryBookBean getBook(int position) {
            // Throws IndexOutOfBoundsException for a position outside the loaded books.
            return books.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list only grows at its end, so positions stay
            // stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoryCategoryBookBean book = books.get(position);
            ViewHolder holder;
            // A view is inflated and its holder stored as the tag only when none is given; a
            // recycled view reuses its tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                // Reuses the history list row layout, whose readPart and updataPart views carry
                // the author and summary here.
                convertView = View.inflate(getActivity(), R.layout.history_listview_item, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.imageView);
                holder.bookName = (TextView) convertView.findViewById(R.id.bookName);
                holder.author = (TextView) convertView.findViewById(R.id.readPart);
                holder.summary = (TextView) convertView.findViewById(R.id.updataPart);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(book.bn);
            // Called on every bind, recycled rows included, so each row shows the cover of its
            // current book.
            ImageLoader.getInstance().displayImage(book.fm, holder.cover, imageOption);
            // The history row's delete button has no use in a result list.
            holder.deleteButton.setVisibility(View.GONE);
            holder.author.setText(book.au);
            holder.summary.setText(book.sm);
            return convertView;
        }

        private void addBooks(List<StoryCategoryBookBean> list) {
            // Appends without checking for duplicates, so a book returned on two pages shows
            // twice.
            books.addAll(list);
        }

        /**
         * Keeps a row's views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView cover;
            TextView bookName;
            TextView author;
            TextView summary;
            ImageView deleteButton;
        }
    }
}
