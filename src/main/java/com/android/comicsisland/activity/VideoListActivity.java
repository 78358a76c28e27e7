/*
 * Shows a scrolling list of video albums fetched from remote list endpoints, with a search box
 * that switches the list to keyword results. onCreate picks a category from the launching intent
 * and requests the default list. Typing in the box resets paging and sends a search, and scrolling
 * to the end asks for the next page of whichever list is active. Each request gets a new number in
 * lastRequest, and onRequestResult and onRequestFailed act only on the reply to the latest one.
 * Tapping a row opens VideoViewActivity with that album's last tvId.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.IqiyiAlbumBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button and the scroll listener that drives paging for
 * its own list.
 */
public class VideoListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private EditText searchInput;
    private ImageView backButton;
    private ListView listView;
    private AlbumAdapter adapter;
    private String category;
    private DisplayImageOptions imageOptions;

    /**
     * pageNo starts at 1 and goes into the next album or search request; lastVisibleIndex is kept
     * by onScroll; the two touch values are used only by dispatchTouchEvent.
     */
    private int pageNo = 1, lastVisibleIndex = 0, touchDownY, touchMoveY;
    /**
     * Once true, reaching the end of the list sends no more page requests until a new search
     * resets it.
     */
    private boolean noMoreData = false;
    /**
     * True only while a page requested by scrolling is awaited; it blocks a second page request
     * and tells onRequestFailed to roll pageNo back.
     */
    private boolean loading = false;
    private String keyword = "";
    /**
     * Makes the next accepted reply replace the rows instead of appending them; it is cleared
     * after that reply is applied.
     */
    private boolean isRefresh = false;
    /**
     * Picks what scroll paging repeats: requestVideos while true, searchVideos with keyword once
     * the user has typed.
     */
    private boolean isDefaultList = true;
    private int lastRequest = 0;       //最近一次请求的编号，作为请求码传回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iqiyi_video_list);
        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        initViews();
        // Any value other than "album", including a missing extra that becomes "top", takes the
        // top-list branch of requestVideos.
        category = getIntent().getStringExtra("targetargument") == null ? "top" : getIntent().getStringExtra("targetargument");
        requestVideos();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.input);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    IqiyiAlbumBean bean = adapter.getItem(position);
                    Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                    // Uses the last entry of tvIds, turned into a String by concatenation.
                    intent.putExtra("tvId", bean.tvIds.get(bean.tvIds.size() - 1) + "");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit resets paging to page 1 and marks the next reply as a replacement,
                // but an empty box sends no request, so the rows on screen stay.
                if (s != null) {
                    isRefresh = true;
                    isDefaultList = false;
                    noMoreData = false;
                    pageNo = 1;
                    if (!CommonUtils.isEmpty(s.toString())) {
                        keyword = s.toString();
                        searchVideos(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
        // A first Back press closes the screen and consumes the key; repeats and other keys go to
        // the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The album branch is paged 20 at a time; the top branch asks for 50 rows once and sets
     * noMoreData so scrolling never asks for more. Without a network nothing is sent and no state
     * changes.
     */
    public void requestVideos() {
        if (CommonUtils.isNetworkAvailable(VideoListActivity.this)) {
            extraParams.clear();
            if (category.equals("album")) {
                extraParams.put("apiKey", "YOUR_IQIYI_API_KEY");
                extraParams.put("categoryId", "4");
                extraParams.put("pageNo", pageNo + "");
                extraParams.put("pageSize", "20");
                sendRequest(ApiUrls.IQIYI_ALBUM_LIST_URL, true, ++lastRequest);
            } else {
                extraParams.put("apiKey", "YOUR_IQIYI_API_KEY");
                extraParams.put("topType", "4");
                extraParams.put("categoryId", "4");
                extraParams.put("limit", "50");
                noMoreData = true;
                sendRequest(ApiUrls.IQIYI_TOP_LIST_URL, true, ++lastRequest);
            }
        }
    }

    public void searchVideos(String name) {
        if (CommonUtils.isNetworkAvailable(VideoListActivity.this)) {
            extraParams.clear();
            extraParams.put("apiKey", "YOUR_IQIYI_API_KEY");
            extraParams.put("keyWord", name);
            extraParams.put("pageNo", pageNo + "");
            extraParams.put("pageSize", "20");
            // The request code numbers the request; onRequestResult shows only the reply to the
            // latest one, so a reply to an earlier keyword is not mixed into the list.
            sendRequest(ApiUrls.IQIYI_SEARCH_LIST_URL, true, ++lastRequest);
        }
    }

    @Override
    protected void onRequestResult(String s, int type) {
        super.onRequestResult(s, type);
        // Older replies are dropped: typing "ab" sends request 2, then "abc" sends 3, so when 2
        // arrives after 3 it is ignored.
        if (type != lastRequest) {
            return;
        }
        loading = false;
        // A null reply only shows a toast, and the rows stay as they were.
        if (s == null) {
            showToast("Please try again later." , 0);
        } else {
            try {
                String code = CommonUtils.getJsonValue(s, "code");
                // Only this code updates the rows; any other code leaves the list unchanged, with
                // loading already cleared.
                if ("A00000".equals(code)) {
                    String list = CommonUtils.getJsonValue(s, "data");
                    List<IqiyiAlbumBean> datas = JsonUtils2.fromJson(list, new TypeToken<ArrayList<IqiyiAlbumBean>>() {}.getType());
                    if (adapter != null) {
                        // A refresh replaces the rows and scrolls to the top; a later page is
                        // appended below the current rows.
                        if (isRefresh) {
                            adapter.setList(datas);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        } else {
                            adapter.addList(datas);
                        }
                        isRefresh = false;
                    }
                    // A page shorter than the page size is taken as the last one: 13 rows means no
                    // further request is sent.
                    if (datas == null || datas.size() < 20) {
                        noMoreData = true;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Failures of superseded requests are ignored, the same way as their replies.
        if (requestCode != lastRequest) {
            return;
        }
        // Only a failed scroll page steps pageNo back, so the next scroll to the end asks for the
        // same page again.
        if (loading) {
            loading = false;
            pageNo--;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A vertical drag of more than 20 pixels from the touch-down point hides the keyboard; the
        // event is always passed on to the base class.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = (int) event.getY();
                if (Math.abs(touchMoveY - touchDownY) > 20) {
                    KeyboardUtils.hideKeyboard(searchInput, VideoListActivity.this);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // With 20 rows, first visible row 14 and 6 rows visible, onScroll stored 20, which
            // equals this count, so page 2 is requested.
            int itemsLastIndex = adapter.getCount(); //数据集的条目数
            // Not while a page is still loading or without a network, so no page is skipped.
            if (lastVisibleIndex == itemsLastIndex && !noMoreData && !loading
                    && CommonUtils.isNetworkAvailable(VideoListActivity.this)) { //滑动到最后一项
                loading = true;
                pageNo++;
                if (isDefaultList)
                    requestVideos();
                else
                    searchVideos(keyword);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index one past the last visible row, compared with the row count when scrolling stops.
        lastVisibleIndex = firstVisibleItem + visibleItemCount; //计算可见区域末尾的位置
    }


    /**
     * Binds each IqiyiAlbumBean to the iqiyi_videolist_item layout, loading the cover with the
     * activity's image options.
     */
    class AlbumAdapter extends BaseListAdapter<IqiyiAlbumBean> {

        @Override
        public int getContentView() {
            return R.layout.iqiyi_videolist_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            try {
                TextView albumName = (TextView) getView(convertView, R.id.albumName);
                ImageView albumImage = (ImageView) getView(convertView, R.id.albumImage);
                TextView albumType = (TextView) getView(convertView, R.id.albumType);
                TextView albumTime = (TextView) getView(convertView, R.id.albumTime);
                TextView playCnt = (TextView) getView(convertView, R.id.playCnt);
                IqiyiAlbumBean bean = getItem(position);
                imageLoader.displayImage(bean.picUrl, albumImage, imageOptions, null);
                albumName.setText(bean.albumName);
                albumType.setText(bean.albumType);
                playCnt.setText(bean.playcnt);
                String total_time = bean.timeLength;
                // timeLength is a count of seconds: "95" becomes 95000 ms and is shown as "01:35".
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                long totalTime = Integer.parseInt(total_time) * 1000;
                albumTime.setText(format.format(Long.valueOf(totalTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
