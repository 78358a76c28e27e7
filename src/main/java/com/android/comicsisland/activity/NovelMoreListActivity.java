/*
 * Shows a paged list of novels for either a category or a special list, chosen from the launching
 * intent, and opens the story detail screen when a row is tapped. initViews must run before the
 * first load because it reads the ids that pick the source. Each load appends its books to
 * BookAdapter through showBooks. Scrolling to the last row while idle asks for the next batch of
 * ten. The fields page, loading and noMoreData are shared between the scroll listener and the load
 * callbacks, so that only one follow-up request runs at a time and paging stops once a short batch
 * arrives.
 */
package com.android.comicsisland.activity;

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

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.bean.NovelTopicListBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多的小说 ListActivity
 */
public class NovelMoreListActivity extends BaseActivity implements  AbsListView.OnScrollListener {
    private ListView listView;
    private TextView titleView;
    private BookAdapter adapter;
    private Button backButton;
    private String categoryId;
    private String specialId;
    private String title;
    /**
     * Index one past the last visible row, refreshed by onScroll; it equals the item count only
     * when the last row is on screen.
     */
    private int scrollBottom = 0;
    /**
     * Batch counter starting at 1; raised before each follow-up request and lowered again when
     * that request fails.
     */
    private int page = 1;
    /**
     * Set once a batch returns fewer than ten books, after which scrolling no longer requests
     * more.
     */
    private boolean noMoreData = false;
    /**
     * True from the moment a follow-up request is started until either of its callbacks clears it.
     */
    private boolean loading = false;
    private DisplayImageOptions imageOptions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_list);
        // RGB_565 decodes covers at two bytes per pixel with no alpha, and EXACTLY scales them to
        // the target view size; the options are built once and reused for every row.
        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

        initViews();

        // A category id takes priority, and the special list is used only when no category id came
        // in the intent. Both first requests use start 1 and size 10.
        if (!TextUtils.isEmpty(categoryId)){

            loadBooksByCategory(categoryId,1,10);
        }else {
            loadSpecialList(specialId,1,10);
        }
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.title);
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) this.findViewById(R.id.listview);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The tapped position indexes the adapter's list directly, and bid is passed
                    // on as a String extra.
                    String bid = adapter.getBook(position).bid + "";
                    Intent intent = new Intent(NovelMoreListActivity.this, StoryDetailActivity.class);
                    intent.putExtra(StoryDetailActivity.STORY_ID_KEY, bid);
                    NovelMoreListActivity.this.startActivity(intent);
                }
            }
        });
        // The extras are read after the listeners are set but before onCreate starts a load,
        // because the load needs categoryId and specialId.
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        categoryId = intent.getStringExtra("cv");
        specialId = intent.getStringExtra("specialId");
        titleView.setText(title);
        AppUtils.recordEvent(this, "54", "44", categoryId, title);
    }

    private void loadBooksByCategory(String categoryId, int page, int size) {
        // Without a network nothing is sent and neither callback runs. The scroll handler checks
        // the network before it sets loading, so loading is not left set by this path.
        if (CommonUtils.isNetworkAvailable(NovelMoreListActivity.this)){
            GlobalStoryApi.instance().init(this).getService().getBooksByCategory(categoryId, 0, page, size, new StoryRemoteCallBack<CateGoryBookBean>() {
                @Override
                public void onSuccess(CateGoryBookBean entity) {
                    loading = false;
                    // A null entity only clears loading; no books are added.
                    if (entity != null) {
                        showBooks(entity.data);
                    }
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    loading = false;
                    // Undoes the increment made in onScrollStateChanged so the next scroll retries
                    // the same batch. The parameter named page shadows this field, hence the
                    // qualified name.
                    NovelMoreListActivity.this.page--;
                }
            });
        }
    }

    private void loadSpecialList(String specialId, int page, int size){
        // With an empty specialId the request is skipped and no callback runs.
        if (!TextUtils.isEmpty(specialId))
       RequestApi.requestSpecialList(NovelMoreListActivity.this, specialId, page, size, new ResponseCallback() {
           @Override
           public void onResponseSuc(String response) {
               loading = false;
               // parseBooks gives null for a non-200 code or an empty info list, which showBooks
               // ignores.
               List<StoryCategoryBookBean> list = parseBooks(response);
               showBooks(list);
           }

           @Override
           public void onResponseFail(Throwable arg0, String response) {
               loading = false;
               NovelMoreListActivity.this.page--;
           }
       });
    }

    /**
     * Reads the code field, and only when it equals 200 parses the info field as a list of
     * NovelTopicListBean and converts each entry through makeCategory, keeping order. Returns null
     * rather than an empty list when the code differs or the list is empty or could not be parsed.
     */
    public List<StoryCategoryBookBean> parseBooks(String result) {
        List<StoryCategoryBookBean> list = null;
        if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
            String bookInfoStr = CommonUtils.getJsonValue(result, "info");
            List<NovelTopicListBean> nvList = JsonUtils.parseList(bookInfoStr, new TypeToken<List<NovelTopicListBean>>() {
            }.getType());
            if (nvList != null && nvList.size() > 0) {
                list = new ArrayList<StoryCategoryBookBean>(nvList.size());
                for (int i = 0; i < nvList.size(); i++) {
                    StoryCategoryBookBean bean = nvList.get(i).makeCategory();
                    list.add(bean);
                }
            }
        }
        return list;
    }


    /**
     * Null and empty lists leave the adapter and noMoreData unchanged, so a later scroll to the
     * bottom can request again.
     */
    public void showBooks(List<StoryCategoryBookBean> books) {
        if (books != null && books.size() > 0) {
            adapter.addBooks(books);
            adapter.notifyDataSetChanged();
            // A batch of 1 to 9 books is taken as the last one, while exactly 10 keeps paging on.
            // For example, 7 books appended to 20 shown gives 27 rows and stops further requests.
            if (books.size() < 10 && books.size() > 0) {
                noMoreData = true;
            }
        }
    }

    @Override
    protected void onResponse(String result, int td) {
        super.onResponse(result,td);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With rows 15 to 24 visible (first 15, count 10) this gives 25, which matches an adapter
        // of 25 items when its last row shows.
        scrollBottom = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemCount = adapter.getCount();
        // No further page is asked for while one is still loading or without a network.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollBottom == itemCount && !noMoreData
                && !loading && CommonUtils.isNetworkAvailable(NovelMoreListActivity.this)) {
            // loading is set before the request, so repeated idle events at the bottom start no
            // second one.
            loading = true;
            page++;
            if (!TextUtils.isEmpty(categoryId)){
                // The second argument is a start position, not the counter. With page raised to 2
                // it is (2-1)*10+1 = 11, and with 3 it is 21, following the first request's 1.
                loadBooksByCategory(categoryId, (page - 1) * 10 + 1, 10);
            }else
                loadSpecialList(specialId,(page - 1) * 10 + 1, 10);
        }
    }

    /**
     * Holds every book appended so far in arrival order. Rows are never removed, so positions stay
     * valid for the click handler.
     */
    class BookAdapter extends BaseAdapter {
        private List<StoryCategoryBookBean> books = new ArrayList<StoryCategoryBookBean>();

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        private void addBooks(List<StoryCategoryBookBean> items) {
            books.addAll(items);
        }

        @Override
        public int getCount() {
            return books.size();
        }

        public StoryCategoryBookBean getBook(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StoryCategoryBookBean book = books.get(position);
            BookViewHolder holder;
            // Row views are recycled. A new view is inflated and its children cached in a
            // BookViewHolder tag only when convertView is null; otherwise the cached holder is
            // reused.
            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = View.inflate(NovelMoreListActivity.this, R.layout.history_listview_item, null);
                holder.cover = (RoundedImageView) convertView.findViewById(R.id.imageView);
                holder.bookName = (TextView) convertView.findViewById(R.id.bookName);
                holder.readPart = (TextView) convertView.findViewById(R.id.readPart);
                holder.updatePart = (TextView) convertView.findViewById(R.id.updataPart);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            // Every shown field is set again on each bind, so a recycled row keeps nothing from
            // its previous book.
            holder.bookName.setText(book.bn);
            imageLoader.displayImage(book.fm, holder.cover, imageOptions, null);
            // The shared row layout has a delete button, which this list always hides.
            holder.deleteButton.setVisibility(View.GONE);
            // In this list readPart shows au and updatePart shows sm.
            holder.readPart.setText(book.au);
            holder.updatePart.setText(book.sm);
            return convertView;
        }

        class BookViewHolder {
            public TextView bookName;
            public ImageView cover;
            public TextView readPart;
            public TextView updatePart;
            public ImageView deleteButton;
        }
    }
}
