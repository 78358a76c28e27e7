/*
 * Shows a story search screen made of three parts: a group of hot-book tags fetched page by page
 * from the remote story service, a search-history list read from the local SEARCH_HISTORY table,
 * and live suggestions requested as the user types. The IME search action, the search button, a
 * suggestion row, a history row and a tag without a book id all call openSearchResult, which
 * starts StorySearchResultActivity with a "keyword" extra. A tag with a book id opens
 * StoryDetailActivity instead. The shared searchEnabled flag is cleared when a suggestion is
 * picked and set again in onResume. The history list is reloaded after each successful hot-book
 * fetch and on every resume.
 */
package com.android.comicsisland.activity.story;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.HistorySearchAdapter2;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.CheckTextGroupView;
import com.android.comicsisland.widget.CheckTextGroupView.CheckText;
import com.quadelia.hfrecyleviewlib.DividerDecoration;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StorySearchActivity extends BaseActivity implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {
    /**
     * Every SQL statement in this class uses this table, reading and writing its keyword and
     * searchtime columns.
     */
    private static final String HISTORY_TABLE = "SEARCH_HISTORY";

    private CheckTextGroupView checkTextGroup;
    private View historyGap;
    private View historyBackground;
    private RecyclerView historyRecycler;

    private ImageButton backButton;
    private ImageButton clearButton;
    private EditText searchInput;
    private TextView deleteButton;

    private Button searchButton;
    private Button nextPageButton;

    private ListView suggestList;
    private SearchSuggestAdapter suggestAdapter;
    private LinearLayout homeLayout;

    private HistorySearchAdapter2 historyAdapter;

    /**
     * When false, text changes hide the suggestion list instead of requesting suggestions. The
     * suggestion click handler clears it and onResume sets it again.
     */
    public boolean searchEnabled = true;
    /**
     * Replaced on each successful suggestion response by the same list handed to the adapter, so a
     * clicked row position indexes the matching word.
     */
    public List<String> suggestWords;
    public String keyword;
    public DatabaseOperator dbManager;

    /**
     * The next-page button moves this by pageSize, not by one, and loadHotBooks wraps it to 1 once
     * totalCount <= pageIndex. Example with totalCount 25: 1, then 11, then 21, then 31, which
     * resets to 1. On the first load totalCount is 0, so 1 is kept.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalCount;
    /**
     * Replaced by each hot-book response. Tag indices point into this list, so the tag listener
     * reads it when a tag is clicked, not when the tags are built.
     */
    private List<StoryCategoryBookBean> categoryBooks = new ArrayList<>();

    /**
     * Reacts only to the IME search action. Empty input shows a toast and returns false, so the
     * action is not consumed. Otherwise it hides the keyboard and opens the results.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(StorySearchActivity.this, R.string.input_search,
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    openSearchResult(keyword);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        dbManager = DatabaseOperator.getInstance(this);
        // The database is opened before any history query can run; loadSearchHistory is reached
        // only from the hot-book callback and onResume.
        dbManager.open();
        initViews();
        // Runs after initViews because its success callback writes into the tag group and the
        // history views.
        loadHotBooks();

        // Must follow initViews, which is where the button and list fields are assigned; before
        // that they are null.
        bindListeners();

        // 上报统计事件
        AppUtils.trackEvent2(this, "61");
    }

    /*
     * 添加点击事件监听
     */
    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        findViewById(R.id.search_back).setOnClickListener(this);

        // Suggestion clicks are the only path in this class that write to the history table. The
        // keyword is stored with the current formatted date and then searched.
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyword = suggestWords.get(position);
                if (!TextUtils.isEmpty(keyword)) {
                    // Cleared so that later text changes on this screen hide suggestions rather
                    // than fetch them, until onResume sets the flag again.
                    searchEnabled = false;
                    Cursor cursor = null;
                    try {
                        cursor = dbManager.rawQuery(
                                "select keyword from " + HISTORY_TABLE + " where keyword=?", new String[]{keyword});
                        // A keyword that is already stored is not inserted again, so its
                        // searchtime and its place in the history order stay unchanged.
                        if(cursor.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("keyword", keyword);
                            values.put("searchtime", CommonUtils.formatDate(new Date()));
                            dbManager.insertRow(HISTORY_TABLE, values);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor != null)
                            cursor.close();
                    }
                    openSearchResult(keyword);

                    suggestList.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initViews() {
        checkTextGroup = (CheckTextGroupView) findViewById(R.id.serach_checkTextGroupView);
        historyGap = findViewById(R.id.rlyt_hotsearchGap);
        historyBackground = findViewById(R.id.rlyt_hotsearchbg);
        historyRecycler = (RecyclerView) findViewById(R.id.support_recyclerview);

        // Clicks on history rows come back to this activity's OnItemClick.
        historyAdapter = new HistorySearchAdapter2(R.layout.layout_search_history_item);
        historyAdapter.setOnItemClickListener(this);
        historyRecycler.setAdapter(historyAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Lets the history list measure to its full content height inside the surrounding scroll
        // view.
        layoutManager.setAutoMeasureEnabled(true);
        historyRecycler.setLayoutManager(layoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration(getResources().getColor(R.color.bg_gray));
        dividerDecoration.setDividerHeight(1);
        historyRecycler.addItemDecoration(dividerDecoration);

        ScrollView scrollView = (ScrollView) findViewById(R.id.mScrollView);
        homeLayout = (LinearLayout) findViewById(R.id.searchhome);
        // Every touch event on the hot-search background, whether down, move or up, starts another
        // fetch. It returns false so the touch is not consumed.
        findViewById(R.id.hotsearchbg).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                loadHotBooks();
                return false;
            }
        });
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setHint("小说名 | 作者");
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Asks for suggestions on each change while enabled. Empty trimmed text brings back
            // the home layout and hides the delete button and the suggestion list. Any other text
            // shows the delete button and hides the home layout.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (searchEnabled) {
                    String word = s.toString().trim();
                    requestSuggestions(word);
                } else suggestList.setVisibility(View.GONE);

                if (s.toString().trim().length() == 0) {
                    homeLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    suggestList.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    homeLayout.setVisibility(View.GONE);
                }

            }

        });
        // Assigned after the text watcher is installed. The watcher first runs on a later edit,
        // such as the setText in onResume, by which time this field is set.
        deleteButton = (TextView) findViewById(R.id.search_input_delete);
        clearButton = (ImageButton) findViewById(R.id.btn_rubbish);
        searchButton = (Button) findViewById(R.id.searchbtn);
        nextPageButton = (Button) findViewById(R.id.rightbtn);

        ((RelativeLayout) findViewById(R.id.listLayout))
                .setOnTouchListener(new View.OnTouchListener() {
                    // Touching the list area hides the keyboard. It returns false so the touch
                    // still reaches the views inside.
                    public boolean onTouch(View v, MotionEvent event) {
                        KeyboardUtils.hideSoftInput(searchInput, StorySearchActivity.this);
                        return false;
                    }
                });

        suggestList = (ListView) findViewById(R.id.associatesearchlist);
        backButton = (ImageButton) findViewById(R.id.search_back);

        try {
            scrollView.requestChildFocus(null, null);
        } catch (Exception ex) {

        }
    }

    /**
     * With no network it only shows a toast. Otherwise it fetches one page of hot books, stores
     * the total and the list, rebuilds the tags and then reloads history. On error it only shows a
     * toast, and history is not reloaded from here.
     */
    private void loadHotBooks() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortRes(this, R.string.detail_net_error);
        } else {
            if(totalCount <= pageIndex) {
                pageIndex = 1;
            }
            GlobalStoryApi.instance().init(this).getService().getBooksByCategory("mhdss", 1, pageIndex, pageSize, new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object o) {
                    CateGoryBookBean cateGoryBookBean = (CateGoryBookBean) o;
                    totalCount = cateGoryBookBean.totalcount;
                    categoryBooks = cateGoryBookBean.data;
                    setHotTags(categoryBooks);

                    loadSearchHistory();
                }
                @Override
                public void onError(StoryRemoteResult.Error error) {
                    ToastUtil.showShort(StorySearchActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * Books with an empty name are skipped, but each tag keeps its original loop index so it maps
     * back to its position in categoryBooks. Example: [A, "", C] gives tag A with index 0 and tag
     * C with index 2. An empty result leaves the group's visibility as it was, and each call
     * replaces the listener.
     */
    private void setHotTags(List<StoryCategoryBookBean> books) {
        List<CheckText> list = new ArrayList<>();
        for (int i = 0, size = books.size(); i < size; i++) {
            String bn = books.get(i).bn;
            if(TextUtils.isEmpty(bn))
                continue;
            CheckText tv = new CheckText();
            tv.setText(bn);
            tv.setIndex(i);
            list.add(tv);
        }
        if (list.size() > 0) {
            checkTextGroup.setVisibility(View.VISIBLE);
            checkTextGroup.updateCheckTexts(list);
            checkTextGroup.setListener(new CheckTextGroupView.CheckTextCheckedChangeListener() {
                @Override
                public void onCheckedChange(CheckTextGroupView view, List<CheckText> checkTexts) {
                    if (checkTexts != null && checkTexts.size() > 0) {
                        // Only the first checked tag is acted on.
                        int checkedIndex = checkTexts.get(0).getIndex();
                        // Bounds are checked against the current categoryBooks, which a later page
                        // fetch may have replaced.
                        if (categoryBooks != null && checkedIndex >= 0 && checkedIndex < categoryBooks.size()) {
                            StoryCategoryBookBean cateGoryBookBean = categoryBooks.get(checkedIndex);
                            if(cateGoryBookBean.bid == 0) {
                                //tag无bid为搜索类型
                                openSearchResult(cateGoryBookBean.bn);
                            } else {
                                // Otherwise the tag names a book, and its numeric bid is passed as
                                // a string id.
                                Intent intent = new Intent(StorySearchActivity.this, StoryDetailActivity.class);
                                intent.putExtra(StoryDetailActivity.STORY_ID_KEY, String.valueOf(cateGoryBookBean.bid));
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the 30 newest rows, sorted by the searchtime text in descending order. An empty result
     * hides the whole history section without refreshing the adapter, so old rows stay in the
     * adapter but are not shown.
     */
    private void loadSearchHistory() {
        ArrayList<HistorySearchBean> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sql = "select keyword,searchtime from " + HISTORY_TABLE + " order by searchtime desc  limit 30";
            cursor = dbManager.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                HistorySearchBean bean = new HistorySearchBean();
                bean.keyword = cursor.getString(0);
                bean.searchtime = cursor.getString(1);

                list.add(bean);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        if(list.size() > 0) {
            historyAdapter.refreshData(list);

            historyGap.setVisibility(View.VISIBLE);
            historyBackground.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.VISIBLE);
        } else {
            historyGap.setVisibility(View.GONE);
            historyBackground.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        }
    }
    /**
     * The network check comes before the empty check, so clearing the input while offline shows
     * the network toast instead of just hiding the list.
     */
    public void requestSuggestions(String keyword) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortRes(this, R.string.detail_net_error);
        } else {
            if (TextUtils.isEmpty(keyword)) {
                suggestList.setVisibility(View.GONE);
                return;
            }
            GlobalStoryApi.instance().init(this).getService().getBooksByThink(keyword, 1, 10, new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object o) {
                    List<String> books = (List<String>) o;
                    suggestWords = books;
                    suggestList.setVisibility(View.VISIBLE);
                    homeLayout.setVisibility(View.GONE);
                    // A new adapter is built for each response. It shares the list with
                    // suggestWords, which keeps row positions and click lookups in step.
                    suggestAdapter = new SearchSuggestAdapter(books);
                    suggestList.setCacheColorHint(Color.TRANSPARENT);
                    suggestList.setAdapter(suggestAdapter);
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    ToastUtil.showLong(getApplicationContext(), error.msg);
                }
            });
        }
    }

    /**
     * Shows each suggested word with the same story icon and text color, and with the bookshelf
     * label hidden.
     */
    public class SearchSuggestAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<String>();
        private LayoutInflater inflater;

        public SearchSuggestAdapter(List<String> words) {
            items = words;
            inflater = LayoutInflater.from(getApplicationContext());
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchItemHolder holder;
            // Reuses recycled rows through the holder stored in the view tag, so each row is
            // inflated only once.
            if (convertView == null) {
                holder = new SearchItemHolder();
                convertView = inflater.inflate(R.layout.historysearchlist_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.seaech_associate_icon);
                holder.keywordView = (TextView) convertView.findViewById(R.id.hissearchkey);
                holder.inBookshelfView = (TextView) convertView.findViewById(R.id.already_in_bookshelf);
                convertView.setTag(holder);
            } else {
                holder = (SearchItemHolder) convertView.getTag();
            }
                holder.icon.setImageResource(R.drawable.search_story_icon);
                holder.keywordView.setText(items.get(position));
                // INVISIBLE keeps the label's space, so the row height and alignment stay the
                // same.
                holder.inBookshelfView.setVisibility(View.INVISIBLE);
                holder.keywordView.setTextColor(getResources().getColor(R.color.text));
            return convertView;
        }

    }

    public final class SearchItemHolder {
        public ImageView icon;
        public TextView keywordView;
        public TextView inBookshelfView;
    }

    @Override
    public void OnItemClick(View itemView, int position) {
        // Converts the clicked adapter position with getDataPosition before fetching the bean. A
        // null bean is ignored.
        HistorySearchBean item = (HistorySearchBean) historyAdapter.getItemData(historyAdapter.getDataPosition(position));
        if(item != null)
            openSearchResult(item.keyword);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_rubbish:
                // Reloading right after clearing finds no rows, which hides the history section.
                clearSearchHistory();
                loadSearchHistory();
                break;
            case R.id.rightbtn:
                // Together with the wrap in loadHotBooks, this cycles through the hot-book pages.
                pageIndex = pageIndex + pageSize;
                loadHotBooks();
                break;
            case R.id.search_back:
                finish();
                break;
            case R.id.search_input_delete:
                // The text watcher sees the empty text and restores the home layout.
                searchInput.setText("");
                break;
            case R.id.searchbtn:
                // Unlike a suggestion click, this path does not write the keyword to history.
                keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, R.string.input_search,
                            Toast.LENGTH_SHORT).show();
                } else {
                    openSearchResult(keyword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * StorySearchResultActivity passes its extras, including this "keyword", on to its result
     * fragment.
     */
    private void openSearchResult(String keyword) {
        Intent intent = new Intent(this, StorySearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }

    /**
     * Fetches the instance again only if the field is null; it does not call open on it.
     */
    private void clearSearchHistory() {
        if(dbManager == null)
            dbManager = DatabaseOperator.getInstance(this);
        dbManager.clearTable(HISTORY_TABLE);
    }

    /**
     * searchEnabled is set before the text is cleared, so the watcher's pass over the empty text
     * goes through requestSuggestions and restores the home layout. History is reloaded on every
     * resume, including the first one right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        searchEnabled = true;
        searchInput.setText("");
        loadSearchHistory();
    }
}
