/*
 * Search landing screen for community posts. onCreate opens the shared DatabaseOperator, wires the
 * views, requests hot search words and then binds click handlers. A hot-word reply (tag -1) fills
 * the CheckTextGroupView and then reloads local history from SEARCH_HISTORY. Typed keywords, hot
 * words and history rows all open ResultSearchCommunityActivity with TAG 0 and the keyword, except
 * hot words with a nonzero bigbookid, which open NewWeiboDetailActivity by id. The keyword field
 * is shared by the search paths and saveSearchKeyword, so it must be set before saving. onResume
 * clears the input and reloads history each time the screen comes back.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.HistorySearchAdapter2;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.HotWordBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.CheckTextGroupView;
import com.android.comicsisland.widget.CheckTextGroupView.CheckText;
import com.android.comicsisland.widget.CheckTextGroupView.CheckTextCheckedChangeListener;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.DividerDecoration;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeiboSearchNewActivity extends BaseActivity implements View.OnClickListener,
        RecyclerItemListeners.OnItemClickListener {
    /**
     * Read by loadSearchHistory, written by saveSearchKeyword and emptied by clearSearchHistory.
     */
    private static final String HISTORY_TABLE = "SEARCH_HISTORY";

    private ImageButton backButton;

    private Button rightButton;

    private EditText searchInput;

    public boolean resumed = true;

    private TextView searchButton;

    /**
     * Last submitted query; set by the keyboard search action and the search button, then read by
     * saveSearchKeyword.
     */
    public String keyword;

    /**
     * 清空搜索历史
     */
    private ImageButton clearHistoryButton;

    private TextView clearInputButton;

    private LinearLayout homeLayout;

    /**
     * Opened in onCreate; every history query, insert and clear goes through this instance.
     */
    public DatabaseOperator dbHelper14;

    private int searchMode;

    private ListView resultList;

    private HistorySearchAdapter2 historyAdapter;

    private CheckTextGroupView checkTextGroup;

    private RecyclerView historyList;

    private View historyGapView;

    private View historyBackgroundView;

    private int hotWordCount = 9;

    /**
     * Hot words from the latest successful reply; the chip listener uses each CheckText index as a
     * position in this list, so indices and positions must stay in step.
     */
    private List<HotWordBean> hotWords;

    private int pageIndex = 1;

    private List<SearchTopicBean> topicList;

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled; every other action returns false and
            // is left to the system.
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchInput.getText().toString();
                // The text is not trimmed here, so input of only spaces passes and is sent as the
                // keyword; truly empty input only shows a toast and leaves the action unconsumed.
                if(TextUtils.isEmpty(keyword)) {
                    Toast.makeText(WeiboSearchNewActivity.this, R.string.input_search,
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // Hides the keyboard before leaving, using the window token of the currently
                    // focused view.
                    InputMethodManager manager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
                    if(manager.isActive()) {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                0);
                    }
                    // Unlike the search button, this path does not call saveSearchKeyword.
                    Intent intent = new Intent();
                    intent.setClass(WeiboSearchNewActivity.this, ResultSearchCommunityActivity.class);
                    intent.putExtra("TAG", 0);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        }

    };

    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed text decides which panel shows: "  " counts as blank, brings back the home
            // layout with hot words and history, and hides the clear button; any other text hides
            // the home layout.
            String input = s.toString().trim();
            if(input.length() == 0) {
                homeLayout.setVisibility(View.VISIBLE);
                clearInputButton.setVisibility(View.GONE);
                return;
            } else {
                clearInputButton.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_weibo);
        // Opened before initViews and the hot-word request, because a hot-word reply calls
        // loadSearchHistory on this instance.
        dbHelper14 = DatabaseOperator.getInstance(this);
        dbHelper14.open();
        initViews();
        // The reply arrives later in handleResponse with tag -1.
        requestHotSearch();
        bindClickListeners();
    }

    private void initViews() {
        checkTextGroup = (CheckTextGroupView) findViewById(R.id.serach_checkTextGroupView);
        historyGapView = findViewById(R.id.rlyt_hotsearchGap);
        historyBackgroundView = findViewById(R.id.rlyt_hotsearchbg);
        historyList = (RecyclerView)findViewById(R.id.support_recyclerview);
        // Row taps come back to this activity's OnItemClick.
        historyAdapter = new HistorySearchAdapter2(R.layout.layout_search_history_item);
        historyAdapter.setOnItemClickListener(this);
        historyList.setAdapter(historyAdapter);
        LinearLayoutManager _manager = new LinearLayoutManager(this);
        // Auto-measure lets the RecyclerView size itself from its rows.
        _manager.setAutoMeasureEnabled(true);
        historyList.setLayoutManager(_manager);
        DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.bg_gray));
        divider.setDividerHeight(1);
        historyList.addItemDecoration(divider);
        
        ((ScrollView)findViewById(R.id.mScrollView)).requestChildFocus(null, null);
        
        
        homeLayout = (LinearLayout)findViewById(R.id.searchhome);
        // Every touch on this area sends a fresh hot-word request; returning false lets the touch
        // continue to other handlers.
        findViewById(R.id.hotsearchbg).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestHotSearch();
                return false;
            }
        });
        searchInput = (EditText)findViewById(R.id.etSearch);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setHint(getString(R.string.search_hint_tip_new));
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(inputWatcher);
        clearInputButton = (TextView)findViewById(R.id.search_input_delete);

        clearHistoryButton = (ImageButton)findViewById(R.id.btn_rubbish);

        searchButton = (TextView)findViewById(R.id.searchbtn);
        rightButton = (Button)findViewById(R.id.rightbtn);
        backButton = (ImageButton)findViewById(R.id.search_back);

    }

    /**
     * Does nothing when offline. Params are cleared first so values from an earlier request are
     * not resent; searchtype 2 is added and tag -1 routes the reply to parseHotWords.
     */
    public void requestHotSearch() {
        if(CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            extraParams.put("searchtype", "2");
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.HOT_SEARCH_PATH, true, -1);
        }
    }

    @Override
    protected void handleResponse(String result, int tag) {
        super.handleResponse(result, tag);
        switch(tag) {
            case -1:
                parseHotWords(result);
                break;
        }
    }

    /**
     * Expects code "200" and an info object holding hotWordsList. Any other code, a parse error or
     * an empty list returns without touching the chips or history.
     */
    private void parseHotWords(String result) {
        if(TextUtils.isEmpty(result)) {
            return;
        }
        try {
            String resultCode = JsonUtils2.getValue(result, "code");
            if("200".equals(resultCode)) {
                String hotWordsArray = CommonUtils.getJsonValue(
                        CommonUtils.getJsonValue(result, "info"), "hotWordsList");
                Type type = new TypeToken<ArrayList<HotWordBean>>() {
                }.getType();
                hotWords = (List<HotWordBean>) JsonUtils.fromJson(hotWordsArray, type);
                if(hotWords == null || hotWords.size() < 1)
                    return;
                showHotWords(hotWords);
                // Here history reloads only after a non-empty hot-word list; onResume also reloads
                // it.
                loadSearchHistory();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one CheckText per non-blank keyword, each keeping its position in hotWords: words
     * ["a", "", "c"] give two chips with indices 0 and 2.
     */
    private void showHotWords(List<HotWordBean> hotWords) {
        List<CheckText> checkTexts = new ArrayList<CheckText>();
        int size = hotWords.size();
        CheckText ct = null;
        for(int i = 0; i < size; i++) {
            String hotText = hotWords.get(i).keyword;
            if(TextUtils.isEmpty(hotText))
                continue;
            ct = new CheckText();
            ct.setText(hotText);
            ct.setIndex(i);
            checkTexts.add(ct);
        }
        // If every keyword is blank, the group and its listener are left as they were.
        if(checkTexts.size() > 0) {
            checkTextGroup.updateCheckTexts(checkTexts);
            checkTextGroup.setListener(new CheckTextCheckedChangeListener() {

                @Override
                public void onCheckedChange(CheckTextGroupView ctg, List<CheckText> textList) {
                    if(textList == null || textList.size() <= 0)
                        return;
                    // Only the first checked chip is used.
                    int index = textList.get(0).getIndex();
                    List<HotWordBean> currentWords = WeiboSearchNewActivity.this.hotWords;
                    // Bounds check against the current list, which a later reply may have replaced
                    // with a shorter one.
                    if(currentWords != null && index >= 0 && index < currentWords.size()) {
                        HotWordBean hotWord = currentWords.get(index);

                        // A missing or "0" bigbookid means a plain keyword search; any other value
                        // opens the post detail by the hot word's id.
                        if(CommonUtils.isEmpty(hotWord.bigbookid)
                                || hotWord.bigbookid.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(WeiboSearchNewActivity.this, ResultSearchCommunityActivity.class);
                            intent.putExtra("TAG", 0);
                            intent.putExtra("keyword", hotWord.keyword);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WeiboSearchNewActivity.this,
                                    NewWeiboDetailActivity.class);
                            intent.putExtra("id", hotWord.id);
                            startActivity(intent);
                        }
                        // Hot-word taps are not saved; this only refreshes the history list.
                        loadSearchHistory();
                    }
                }
            });
        }
    }

    /**
     * Reads at most 30 rows, newest searchtime first, into beans for the adapter. A query error is
     * printed and keeps whatever rows were read, and the cursor is closed in every case. An empty
     * result hides the gap, background and list views.
     */
    private void loadSearchHistory() {
        ArrayList<HistorySearchBean> list = new ArrayList<HistorySearchBean>();
        Cursor cursor = null;
        try {
            cursor = dbHelper14.rawQuery("select keyword,keytype,searchtime from "
                    + HISTORY_TABLE + " order by searchtime desc  limit 30", null);
            while(cursor.moveToNext()) {
                HistorySearchBean bean = new HistorySearchBean();
                bean.keyword = cursor.getString(0);
                bean.searchtime = cursor.getString(1);
                list.add(bean);
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        if(list.size() > 0) {
            historyAdapter.setData(list);
            historyGapView.setVisibility(View.VISIBLE);
            historyBackgroundView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            historyGapView.setVisibility(View.GONE);
            historyBackgroundView.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        clearInputButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        findViewById(R.id.search_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Clears, then reloads, so the empty result hides the history section.
            case R.id.btn_rubbish:
                clearSearchHistory();
                loadSearchHistory();
                break;
            case R.id.search_input_delete:
                // Emptying the text fires inputWatcher, which shows the home layout again.
                searchInput.setText("");
                break;
            // Re-requests hot words.
            case R.id.rightbtn:
                requestHotSearch();
                break;
            case R.id.search_back:
                finish();
                break;
            case R.id.searchbtn:
                // Same empty check as the keyboard action, but this path also stores the keyword,
                // and the next onResume shows it in history.
                keyword = searchInput.getText().toString();
                if(TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, R.string.input_search,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ResultSearchCommunityActivity.class);
                    intent.putExtra("TAG", 0);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                    saveSearchKeyword();
                }
                break;
        }
    }

    /**
     * Inserts the current keyword with a formatted time only when no row has exactly that keyword,
     * so repeating a search keeps its first searchtime and place in the list. Errors are printed,
     * and the cursor is closed in every case.
     */
    private void saveSearchKeyword() {
        Cursor cursor = null;
        try {
            cursor = dbHelper14.rawQuery("select keyword from " + HISTORY_TABLE
                    + " where keyword=?", new String[] {keyword});
            if(cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("keyword", keyword);
                values.put("searchtime", CommonUtils.formatDate(new Date()));
                dbHelper14.insertRow(HISTORY_TABLE, values);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // The adapter position is mapped through getDataPosition before lookup; a null item does
        // nothing, and the tapped keyword is not saved again.
        HistorySearchBean bean = (HistorySearchBean) historyAdapter.getItem(historyAdapter.getDataPosition(pos));
        if(bean != null) {
            Intent intent = new Intent();
            intent.putExtra("TAG", 0);
            intent.setClass(this, ResultSearchCommunityActivity.class);
            intent.putExtra("keyword", bean.keyword);
            startActivity(intent);
        }
    }

    /**
     * Gets the shared instance again if the field is null, then empties the whole table.
     */
    private void clearSearchHistory() {
        if(dbHelper14 == null) {
            dbHelper14 = DatabaseOperator.getInstance(this);
        }
        dbHelper14.clearTable(HISTORY_TABLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Clearing the input fires inputWatcher, so the home layout shows on return; history
        // reloads to include any keyword saved before leaving.
        searchInput.setText("");
        loadSearchHistory();
    }

}
