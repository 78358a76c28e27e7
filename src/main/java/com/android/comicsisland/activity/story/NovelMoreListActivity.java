/*
 * Shows a scrolling list of books, ten per page, taken either from a category (the "cv" extra)
 * through the story service or from a special topic (the "specialId" extra) through RequestApi.
 * Reaching the last row increments page and requests the next page. A failed or offline request
 * decrements page again, so the next scroll retries the same page. The loading flag blocks
 * overlapping requests, and noMoreData is set once a page returns fewer than ten books or none.
 * Tapping a book opens StoryDetailActivity with its bid.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.NovelTopicListBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NovelMoreListActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private TextView titleView;
    private Button backButton;
    private ListView listView;
    private String title;
    private String cv;
    private String specialId;
    /**
     * firstVisibleItem + visibleItemCount from the latest onScroll. It equals the adapter count
     * when the last row is on screen.
     */
    private int lastVisibleIndex = 0;
    private BookAdapter adapter;
    private DisplayImageOptions imageOption;
    /**
     * 1-based page number of the last page requested.
     */
    private int page = 1;
    private boolean noMoreData = false;
    /**
     * True from sending a request until its callback runs.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_list);

        // Book covers use the loading_bookrack placeholder and RGB_565 bitmaps.
        imageOption = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

        // Must run first, because it reads cv and specialId from the Intent, and those choose the
        // source below.
        initViews();

        // A non-empty cv wins. Otherwise the special topic is used, and loadBySpecial does nothing
        // but step page back when specialId is also empty.
        if(!TextUtils.isEmpty(cv)){
            loadByCategory(cv, 1, 10);
        }else{
            loadBySpecial(specialId, 1, 10);
        }
    }

    private void initViews(){
        titleView = (TextView)findViewById(R.id.title);
        backButton = (Button)findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listview);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The bid is passed to the detail screen as a String.
                    String bid = adapter.getBook(position).bid+"";
                    Intent intent = new Intent(NovelMoreListActivity.this, StoryDetailActivity.class);
                    intent.putExtra(StoryDetailActivity.STORY_ID_KEY, bid);
                    startActivity(intent);
                }
            }
        });

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        cv = intent.getStringExtra("cv");
        specialId = intent.getStringExtra("specialId");
        titleView.setText(title);
    }

    /**
     * start is a 1-based item offset and offset is the page size. Offline, no request is sent and
     * page goes back by one. Example: if the first load fails offline, page becomes 0, and the
     * next scroll raises it to 1 and requests from item 1.
     */
    private void loadByCategory(String chId, int start, int offset){
        if (CommonUtils.isNetworkAvailable(this)) {
            loading = true;
            GlobalStoryApi.instance().init(this).getService().getBooksByCategory(chId, 0, start, offset, new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object o) {
                    loading = false;
                    onCategoryLoaded((CateGoryBookBean) o);
                }

                // A null result shows nothing and leaves noMoreData unchanged, so a later scroll
                // asks for the next page.
                public void onCategoryLoaded(CateGoryBookBean cateGoryBookBean) {
                    if(cateGoryBookBean != null){
                        showBooks(cateGoryBookBean.data);
                    }
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    loading = false;
                    page--;
                }
            });
        } else {
            page--;
        }
    }

    /**
     * The page parameter hides the field, so the field is reached as
     * NovelMoreListActivity.this.page.
     */
    private void loadBySpecial(String topicId, int page, int number){
        if(!TextUtils.isEmpty(topicId) && CommonUtils.isNetworkAvailable(this)){
            loading = true;
            RequestApi.requestSpecialList(this, topicId, page, number, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    loading = false;
                    List<StoryCategoryBookBean> books = parseBooks(response);
                    showBooks(books);
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    loading = false;
                    NovelMoreListActivity.this.page--;
                }
            });
        } else {
            NovelMoreListActivity.this.page--;
        }
    }

    /**
     * Returns null unless the "code" value is "200" and "info" parses to a non-empty list. Each
     * NovelTopicListBean is converted with makeCategory, keeping the order.
     */
    public List<StoryCategoryBookBean> parseBooks(String jsonStr) {
        String code = CommonUtils.getJsonValue(jsonStr, "code");
        if ("200".equals(code)) {
            String infoJSON = CommonUtils.getJsonValue(jsonStr, "info");
            Type listType = new TypeToken<List<NovelTopicListBean>>(){}.getType();
            List<NovelTopicListBean> list = JsonUtils.fromJsonList(infoJSON, listType);
            if (list != null && list.size() > 0) {
                List<StoryCategoryBookBean> books = new ArrayList<>(list.size());
                for (int i = 0; i < list.size(); i++) {
                    NovelTopicListBean bean = list.get(i);
                    books.add(bean.makeCategory());
                }

                return books;
            }
        }
        return null;
    }

    /**
     * Adds the books and refreshes the list. A null or empty page, or a page shorter than ten,
     * ends further loading.
     */
    public void showBooks(List<StoryCategoryBookBean> books){
        if(books != null && books.size() >0){
            adapter.addBooks(books);
            adapter.notifyDataSetChanged();
            if(books.size() < 10 && books.size() >0){
                noMoreData = true;
            }
        }else{
            noMoreData = true;
        }
    }


    @Override
    protected void onTagSelected(String parentTag, int position) {
        super.onTagSelected(parentTag, position);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Example: with 20 rows and rows 15–19 visible, lastVisibleIndex is 15 + 5 = 20, so page 3
        // is requested.
        int compareSize = adapter.getCount();
        // More data is requested only when the last visible row is the last adapter row. The check
        // runs on every scroll-state change, so it is skipped while a request is still in flight.
        if(lastVisibleIndex == compareSize && !noMoreData && !loading){
            page++;
            if(!TextUtils.isEmpty(cv)){
                // Category requests take an item offset: page 3 gives (3 − 1) × 10 + 1 = 21.
                // Special-topic requests take the page number as is.
                loadByCategory(cv, (page - 1)*10 + 1, 10);
            }else{
                loadBySpecial(specialId, page, 10);
            }
        }
    }


    /**
     * Holds the books in load order; it only appends and never removes.
     */
    class BookAdapter extends BaseAdapter {
        private List<StoryCategoryBookBean> books;

        public BookAdapter() {
            books = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return books.size();
        }

        public StoryCategoryBookBean getBook(int position) {
            return books.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoryCategoryBookBean book = books.get(position);
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(NovelMoreListActivity.this, R.layout.history_listview_item, null) ;
                holder.cover = (RoundedImageView)convertView.findViewById(R.id.imageView);
                holder.bookName = (TextView)convertView.findViewById(R.id.bookName);
                holder.readPart = (TextView)convertView.findViewById(R.id.readPart);
                holder.updatePart = (TextView)convertView.findViewById(R.id.updataPart);
                holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(book.bn);
            imageLoader.displayImage(book.fm, holder.cover, imageOption, null);
            // The row layout is shared and includes a delete control, which is hidden on this
            // screen.
            holder.deleteButton.setVisibility(View.GONE);
            holder.readPart.setText(book.au);
            holder.updatePart.setText(book.sm);

            return convertView;
        }

        class ViewHolder {
            public ImageView cover;
            public TextView bookName;
            public TextView readPart;
            public TextView updatePart;
            public ImageView deleteButton;
        }

        private void addBooks(List<StoryCategoryBookBean> books) {
            this.books.addAll(books);
        }
    }

}
