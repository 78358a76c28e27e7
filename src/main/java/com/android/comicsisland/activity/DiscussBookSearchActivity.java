/*
 * Passes the book name from the launching Intent to ResultSearchNewActivity and finishes, while
 * onCreate still goes on to set up its own book search list. searchBooks sends the keyword with a
 * zero-based pageIndex and 20 results per page. onRequestResult reads the total count and the
 * items, replacing the list when loading marks a fresh query and appending otherwise. Typing
 * non-empty text starts a fresh query from page 0. Stopping the scroll on the last row asks for
 * the next page while fewer than totalCount rows are shown, and tapping a row opens
 * BookDetailActivity and closes this screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DiscussBookSearchActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {

    private DisplayImageOptions coverOptions, emptyOptions;
    private ImageView backView, emptyView;
    private TextView titleView;
    private EditText searchInput;
    private Button searchButton;
    private BookSearchAdapter adapter;
    private ListView listView;
    /**
     * Zero-based page index sent as pindex; reset to 0 for each new query and raised by one per
     * paging request.
     */
    private int pageIndex = 0;
    private int lastVisibleItem = 0;
    private String keyword;
    /**
     * Total number of matches reported by the server, used to decide whether another page exists.
     */
    private int totalCount = 0;
    /**
     * True while a fresh query is pending, which makes the next non-empty result replace the list
     * instead of being appended.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_book_search);
        // The keyboard starts hidden, and the window resizes instead of panning when the keyboard
        // opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        coverOptions = new ImageOptionsBuilder()
                .buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        emptyOptions = new ImageOptionsBuilder()
                .buildOptionsWithDiskFlag(R.drawable.search_empty_bg, true, false);
        keyword = getIntent().getStringExtra("bookName");
        // A non-null name shorter than two characters makes the substring call below throw, so
        // callers must pass at least the two wrapping characters.
        if (keyword != null) {
            // Drop the first and last character around the book name
            keyword = keyword.substring(1, keyword.length() - 1);
        }
        // Hand the keyword to ResultSearchNewActivity and close this screen
        Intent intent = new Intent(this, ResultSearchNewActivity.class);
        // May be null when the launching Intent carries no bookName extra.
        intent.putExtra("keyword", keyword);
        startActivity(intent);
        this.finish();
        // finish() only schedules the close, so the views are still bound here and the first
        // search request is still sent for the keyword.
        initViews();
        searchBooks(keyword);
    }

    private void initViews() {
        emptyView = (ImageView) findViewById(R.id.emptyView);
        searchInput = (EditText) findViewById(R.id.search);
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field sends no request, so the list keeps its last results.
                if (!TextUtils.isEmpty(s)) {
                    // Marks a fresh query from page 0 so that the result replaces the list; the
                    // field keyword is stored for later paging requests.
                    loading = true;
                    pageIndex = 0;
                    String keyword = s.toString();
                    searchBooks(keyword);
                    DiscussBookSearchActivity.this.keyword = keyword;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        searchButton = (Button) findViewById(R.id.searchbtn);
        searchButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.discuss_select_book));
        // The second setText wins, so the title shows the search_title string.
        titleView.setText(getString(R.string.search_title));

        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens the chosen book's detail screen by its id and closes this search screen.
                HistorySearchBean item = adapter.getItem(position);
                Intent intent = new Intent(DiscussBookSearchActivity.this, BookDetailActivity.class);
                intent.putExtra("bigBookId", item.id);
                startActivity(intent);
                DiscussBookSearchActivity.this.finish();
            }
        });
        adapter = new BookSearchAdapter();
        listView.setAdapter(adapter);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; repeated events from a held key go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void searchBooks(String name) {
        // When offline, nothing is sent and no message is shown, so the loading flag keeps its
        // value until a later result arrives.
        if (CommonUtils.isNetworkAvailable(this)) {
            String channelId = getChannelId();
            extraParams.clear();
            putExtraParam("name", name);
            putExtraParam("type", "2");
            // The page index is sent as text, for example pindex "1" for the second page of 20.
            putExtraParam("pindex", pageIndex + "");
            putExtraParam("psize", "20");
            putExtraParam("version", "2");
            putExtraParam("channelid", channelId);
            // Sent with request method code 1; the reply arrives in onRequestResult.
            sendRequest(ApiUrls.API_BASE_URL + ApiUrls.SEARCH_BOOK_AUTHOR_V2_PATH,
                    true, 1);
        }
    }

    @Override
    protected void onRequestResult(String json, int method) {
        super.onRequestResult(json, method);

        if (json != null) {
            try {
                if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
                    String infoStr = CommonUtils.getJsonValue(json, "info");
                    String str = CommonUtils.getJsonValue(infoStr, "data");
                    // The count is nested as info, then data, then totalcount; a missing or
                    // non-numeric value throws inside the try, so the items are not applied.
                    totalCount = Integer.parseInt(CommonUtils.getJsonValue(str, "totalcount"));
                    List<HistorySearchBean> items;
                    String listJson = CommonUtils.getJsonValue(str, "items");
                    items = JsonUtils2.fromJson(listJson, new TypeToken<ArrayList<HistorySearchBean>>() {
                    }.getType());
                    if (items != null && !items.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            // A fresh query replaces the rows, while a paging result is appended;
                            // the flag is cleared either way.
                            if (loading) {
                                adapter.cleanList();
                                adapter.addList(items);
                            } else {
                                adapter.addList(items);
                            }
                            loading = false;
                        }
                    } else if (loading && adapter != null) {
                        adapter.cleanList();
                        loading = false;
                    }
                } else {
                    showMessage(CommonUtils.getJsonValue(json, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parsing exception: whenever the adapter holds no rows, the list is
            // hidden and the empty image is shown with emptyOptions.
            if (adapter != null && adapter.getCount() <= 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                imageLoader.displayImage("", emptyView, emptyOptions, null);
            }

        } else {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.click_view_close_keyboard:
                KeyboardUtils.hideKeyboard(searchInput, this);
                break;
        }
    }

    /**
     * Binds search results to rows through BaseListAdapter, which supplies the layout lookup,
     * getView child access and getItem.
     */
    class BookSearchAdapter extends BaseListAdapter<HistorySearchBean> {

        @Override
        public int getContentView() {
            return R.layout.select_book_listview_item;
        }

        @Override
        public void initView(View view, int i, ViewGroup parent) {
            ImageView imageView = (ImageView) getView(view, R.id.imageView);
            TipTextView updateText = (TipTextView) getView(view, R.id.text_update);
            TextView textBookName = (TextView) getView(view, R.id.bookName);
            TextView textAuthor = (TextView) getView(view, R.id.author);
            TextView updataPart = (TextView) getView(view, R.id.updataPart);
            ImageView imageAdd = (ImageView) getView(view, R.id.add);
            // The add button in the shared row layout is always hidden on this screen.
            imageAdd.setVisibility(View.GONE);
            HistorySearchBean item = getItem(i);
            imageLoader.displayImage(item.coverurl, imageView, coverOptions, null);
            if (!TextUtils.isEmpty(item.superscript)) {
                updateText.setVisibility(View.VISIBLE);
                updateText.setText(item.superscript);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
                // superscript line up.
                updateText.setVisibility(View.INVISIBLE);
            }
            textBookName.setText(item.name);
            textAuthor.setText(item.author);
            // The read count is formatted by NumberUtils and inserted into the totile_read string
            // template.
            String totleRead = String.format(
                    getString(R.string.totile_read),
                    NumberUtils.formatCount(item.bigbookview)
            );
            updataPart.setText(totleRead);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            int count = adapter.getCount();
            // Example: 20 rows, firstVisibleItem 14 and visibleItemCount 6 give 20, equal to the
            // count; with totalCount 45 pageIndex becomes 1 and the next 20 are requested.
            if (lastVisibleItem == count && count < totalCount) {
                pageIndex++;
                searchBooks(keyword);

            }
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // Starting a touch scroll hides the soft keyboard.
            KeyboardUtils.hideKeyboard(searchInput, this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Unlike a list with a footer, this sum is one past the last visible index, so it equals
        // the row count only when the last row is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }
}
