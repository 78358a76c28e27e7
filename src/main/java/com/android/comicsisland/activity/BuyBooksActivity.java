/*
 * Shows the current user's purchased books as a paged list. requestBooks sends the user id, a page
 * size of 20 and the page index, and onResponse appends each page to the adapter, marking the end
 * when a page comes back short. The scroll listener records the last visible row and asks for the
 * next page once scrolling stops at the bottom. loadingPage and reachedEnd gate those requests,
 * and a failed request rolls pageIndex back so the same page is asked for again.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BuyBooksBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BuyBooksActivity extends BaseActivity implements View.OnClickListener,
    AbsListView.OnScrollListener {
  private ListView bookListView;
  private DisplayImageOptions imageOptions;
  private TextView titleView;
  private BuyBookAdapter adapter;
  private final int startIndex = 0;
  /**
   * A page shorter than this marks the end: 20 items keep paging, while 7 set reachedEnd.
   */
  private final int pageSize = 20;
  /**
   * Incremented before each next-page request and decremented in onRequestFailed. So a failed page
   * 1 returns pageIndex to 0, and the next bottom scroll asks for page 1 again.
   */
  private int pageIndex = startIndex;
  private int lastVisibleIndex = 0;
  private boolean reachedEnd = false;
  /**
   * True from sending a request until its response or failure arrives; onScrollStateChanged won't
   * request while it is set.
   */
  private boolean loadingPage = false;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_books);
    // Uses the loading_bookrack placeholder, exact scaling and RGB_565, which takes 2 bytes per
    // pixel instead of 4 for ARGB_8888.
    imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(
        R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,
        Bitmap.Config.RGB_565);
    initViews();
    requestBooks();
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.title);
    titleView.setText(getString(R.string.pay_books));
    bookListView = (ListView) findViewById(R.id.listView);
    bookListView.setDivider(null);
    adapter = new BuyBookAdapter();
    bookListView.setAdapter(adapter);
    bookListView.setOnScrollListener(this);
    bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Opens the detail screen for the tapped book, passing its id as bigBookId.
        BuyBooksBean bean = adapter.getItem(position);
        Intent intent = new Intent(BuyBooksActivity.this,
            BookDetailActivity.class);
        intent.putExtra("bigBookId", bean.id);
        startActivity(intent);
      }

    });
  }

  /**
   * Without a network the request is skipped silently. parseInt throws if the user id is not
   * numeric, which is logged.
   */
  private void requestBooks() {
    if (!CommonUtils.isNetworkAvailable(this))
      return;
    JSONObject requestJson = new JSONObject();
    try {
      requestJson.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
      requestJson.put("pagesize", pageSize);
      requestJson.put("pageindex", pageIndex);
      loadingPage = true;
      requestWithUserToken(ApiConstants.PURCHASE_ORDER_BOOKS_URL, requestJson.toString(), true, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResponse(String json, int eventType) {
    super.onResponse(json, eventType);
    // Cleared before parsing, so a non-200 code or a parse error still lets the next scroll
    // request a page. Every request here uses event type 0, so the type is not checked.
    loadingPage = false;
    try {
      String code = CommonUtils.getJsonValue(json, "code");
      if ("200".equals(code)) {
        String infoJson = CommonUtils.getJsonValue(json, "info");
        List<BuyBooksBean> list = JsonUtils2.fromJson(infoJson, new TypeToken<ArrayList<BuyBooksBean>>() {}.getType());
        // A null or empty list adds nothing and leaves reachedEnd as it was.
        if(list != null && !list.isEmpty()){
          if(adapter != null){
            adapter.addList(list);
          }
          if(list.size() < pageSize){
            reachedEnd = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
    super.onRequestFailed(t, response, requestCode, url);
    loadingPage = false;
    pageIndex--;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Back closes the screen; other keys go to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    // Only the back control is handled; other ids do nothing.
    switch (v.getId()) {
    case R.id.back:
      finish();
      break;
    }
  }

  /**
   * Asks for the next page when the last visible row index equals the last item index. Example:
   * 20 items shown through row 19 gives index 19, which matches the last item. Only the idle
   * state asks, so one scroll to the bottom requests one page.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    int itemsLastIndex = adapter.getCount() - 1;
    if(scrollState == SCROLL_STATE_IDLE && !reachedEnd && itemsLastIndex == lastVisibleIndex
        && !loadingPage && CommonUtils.isNetworkAvailable(this)){
      pageIndex++;
      requestBooks();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Index of the last row on screen: a first visible row of 5 with 15 rows visible gives 19.
    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
  }
  /**
   * Binds each purchased book into the history row layout. It hides the row's delete icon,
   * prefixes the author and last part name with labels, and loads the cover with the activity's
   * imageOptions.
   */
  class BuyBookAdapter extends BaseListAdapter<BuyBooksBean> {
    @Override
    public int getContentView() {
      return R.layout.history_listview_item;
    }

    @Override
    public void initView(View view, int position, ViewGroup parent) {
      BuyBooksBean bean = getItem(position);
      TextView bookNameTv = getView(view, R.id.bookName);
      TextView authorTv = getView(view, R.id.readPart);
      TextView partNameTv = getView(view, R.id.updataPart);
      ImageView coverIv = getView(view, R.id.imageView);
      ImageView actView = getView(view, R.id.delete);
      actView.setVisibility(View.GONE);

      bookNameTv.setText(bean.name);
      authorTv.setText(getString(R.string.detail_author) + bean.author);
      partNameTv.setText(getString(R.string.detial_updata) + bean.lastpartname);
      imageLoader.displayImage(bean.coverurl, coverIv, imageOptions, null);
    }
  }
}
