/*
 * Shows the comics updated on the date passed in the arguments, loaded from GlobalStoryApi 20 at a
 * time. onActivityCreated builds the list and starts the first load. Pulling the header reloads
 * page 1, and pulling the footer loads the next page. refreshType and page are shared by the
 * callbacks and say whether results replace or extend the list and which pull indicator to
 * complete. A page of fewer than 20 items shows the footer and sets refreshView.finish; an empty
 * first result gets one automatic retry before the empty view is shown.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ListView listView;
    private UpdateAdapter adapter;
    private PullToRefreshView refreshView;
    private View footerView;
    public DatabaseOperator requestService;
    private DisplayImageOptions imageOptions;
    /**
     * Tracks whether footerView is attached, so it is added and removed at most once each time and
     * never added twice.
     */
    private boolean footerAdded=false;
    /**
     * Decides in the callbacks whether results clear the list first (2) or are appended with a
     * scroll (3), and which pull indicator is completed.
     */
    private int refreshType = 1;//1刚开页面，2第一页刷新，3滑动刷新
    /**
     * Starts at 1. A footer pull increments it before the request, and a header pull resets it to
     * 1.
     */
    private int page=1;
    /**
     * Read from the "date" argument and sent with every page request.
     */
    private String date;
    private ViewGroup rootView;
    private View emptyView;
    private Button actionButton=null;
    /**
     * Allows exactly one automatic reload after the first null result on an empty list; the second
     * one shows the empty view.
     */
    private boolean retried = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGB_565 uses two bytes per pixel instead of four, which halves memory for the wide
        // covers. Empty or failed URLs show the loading_land drawable.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.loading_land)
                .showImageOnFail(R.drawable.loading_land)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.ground_topic_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = (ViewGroup) getView().findViewById(com.comics.hotoon.oversea.R.id.rootView);
        listView = (ListView) getView().findViewById(com.comics.hotoon.oversea.R.id.listview);
        footerView = LayoutInflater.from(getActivity()).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_update, null);
        // The footer is attached before setAdapter, as older ListView versions require, and then
        // hidden until the end of the data is reached.
        listView.addFooterView(footerView,null,false);
        footerView.setVisibility(View.GONE);
        footerAdded=true;
        refreshView = (PullToRefreshView) getView().findViewById(com.comics.hotoon.oversea.R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setLastUpdated(new Date().toLocaleString());
        adapter = new UpdateAdapter();
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        // Without arguments, date stays null and no load starts.
        if(bundle!=null){
            date = bundle.getString("date");
            refreshType=1;
            page=1;
            loadUpdates();
        }
    }

    /**
     * Requests page "page" of 20 items for "date". Success and failure both complete the indicator
     * that matches refreshType, so a pull never stays spinning.
     */
    private void loadUpdates() {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            reqParam.clear();
            if (CommonUtils.isNetworkConnected(getActivity())) {
                GlobalStoryApi.instance()
                        .init(getActivity())
                        .getService()
                        .getUpdateTopicList(page, 20, date, new StoryRemoteCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                onTopicsLoaded((List<VisitBookModel>) data);
                            }
                            public void onTopicsLoaded(List<VisitBookModel> x) {
                                // A null result on an empty list first retries once as a header
                                // refresh of page 1. The second time it ends paging, hides the
                                // list and shows the empty view.
                                if (x == null && adapter.getCount() == 0) {
                                    if (retried) {
                                        refreshView.finish = true;
                                        if (refreshType == 2) {
                                            refreshView.onHeaderRefreshComplete();
                                        }
                                        listView.setVisibility(View.GONE);
                                        showEmptyView();

                                        // After the empty view appears, the state is reset to a
                                        // page 1 header refresh so that a later pull starts over.
                                        refreshType = 2;
                                        page = 1;
                                    } else {
                                        retried = true;
                                        refreshType = 2;
                                        page = 1;
                                        loadUpdates();
                                    }
                                    return;
                                }
                                if (x != null && !x.isEmpty()) {

                                    // A header refresh clears the old rows just before appendItems
                                    // notifies, so the list is redrawn once with only the new
                                    // page.
                                    if (refreshType == 2) {
                                        adapter.clearItems();
                                        refreshView.onHeaderRefreshComplete();
                                    } else if (refreshType == 3) {
                                        refreshView.onFooterRefreshComplete();
                                    }
                                    adapter.appendItems(x);//adapter中的更新
                                    if (refreshType == 3) {
                                        // Scrolls to the new rows after a footer load. For
                                        // example, 20 rows plus 20 new gives a count of 40, and 40
                                        // - 20 + 1 selects position 21.
                                        listView.setSelection(adapter.getCount() - x.size() + 1);
                                    }
                                } else {
                                    if (refreshType == 2) {
                                        refreshView.onHeaderRefreshComplete();
                                    } else if (refreshType == 3) {
                                        refreshView.onFooterRefreshComplete();
                                    }
                                }
                                // A page of fewer than 20 items means the data has ended. For
                                // example, 13 items show the footer and set finish to true.
                                if (x == null || x.size() == 0 || x.size() < 20) {
                                    if (!footerAdded) {
                                        footerAdded = true;
                                        listView.addFooterView(footerView, null, false);
                                    }
                                    footerView.setVisibility(View.VISIBLE);
                                    refreshView.finish = true;
                                } else {
                                    // A full page of 20 hides and detaches the footer and clears
                                    // finish, so the next footer pull can load more.
                                    footerView.setVisibility(View.GONE);
                                    if (footerAdded) {
                                        footerAdded = false;
                                        listView.removeFooterView(footerView);
                                    }
                                    refreshView.finish = false;
                                }
                            }

                            @Override
                            public void onError(StoryRemoteResult.Error error) {
                                //加载失败
                                if (!footerAdded) {
                                    footerAdded = true;
                                    listView.addFooterView(footerView, null, false);
                                }
                                refreshView.finish = true;
                                if (refreshType == 2) {
                                    refreshView.onHeaderRefreshComplete();
                                } else if (refreshType == 3) {
                                    refreshView.onFooterRefreshComplete();
                                }
                            }
                        });
            }
        } else {
            // When offline, shows a toast and ends the active pull without making a request.
            Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            refreshView.finish = true;
            if (refreshType == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshType == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }


    /**
     * Inflates the empty layout at full size and adds it over the root view. It is called only
     * when the list is hidden after the retry.
     */
    private void showEmptyView() {
        emptyView = View.inflate(getActivity(), com.comics.hotoon.oversea.R.layout.bookshelf_update_empty, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);

        rootView.removeView(emptyView);
        rootView.addView(emptyView);
    }

    /**
     * Maps the English genre names to their label drawables; every other value gets label_qita. It
     * runs inside getView's try block, so an exception here is printed and stops that row's
     * binding.
     */
    private void setLabelBackground(String label, TextView textView) {
        switch (label) {
            case "Fantasy":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_kehuan);
                break;
            case "Romance":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_lianai);
                break;
            case "Action":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_rexue);
                break;
            case "Horror":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_kongbu);
                break;
            case "Comedy":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_gaoxiao);
                break;
            case "Drama":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_tuili);
                break;
            case "BL":
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_danmei);
                break;
            default:
                textView.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.label_qita);
        }

    }


    /**
     * Holds the row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView type;
        public TextView author;
        public TextView update;
        public TextView hot;
        public TextView discuss;
    }

    /**
     * Holds the rows in a plain list. appendItems is the only method here that notifies the list.
     */
    class UpdateAdapter extends BaseAdapter {
        private List<VisitBookModel> items = new ArrayList<VisitBookModel>();

        public void appendItems(List<VisitBookModel> items) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        /**
         * Does not notify, so it relies on appendItems being called right after in the same
         * update.
         */
        public void clearItems() {
            this.items.clear();
        }

        public void removeItem(int position) {
            this.items.remove(position);
        }

        public void addItemToTop(VisitBookModel item) {
            this.items.add(0, item);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for out-of-range positions instead of throwing.
            if (position < 0 || position >= this.items.size()) {
                return null;
            }
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VisitBookModel item = items.get(position);
            ViewHolder viewHolder;
            // Inflates and tags a new row only when there is no recycled view; otherwise it reuses
            // the tagged holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), com.comics.hotoon.oversea.R.layout.bookshelf_update_listview_item, null);
                viewHolder.cover = (ImageView) convertView.findViewById(com.comics.hotoon.oversea.R.id.bookcover);
                viewHolder.name = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.bookname);
                viewHolder.type = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.booktype);
                viewHolder.author = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.bookauthor);
                viewHolder.update = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.book_update);
                viewHolder.hot = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.bookhot);
                viewHolder.discuss = (TextView) convertView.findViewById(com.comics.hotoon.oversea.R.id.bookdiscuss);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // All listeners are set again on every bind, so a recycled row always acts on the
                // item it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseAnalyticsHelper.getInstance(getActivity()).logEvent("Featured_Daily_Item", "点击今日更新Daily里漫画列表进入漫画详情页事件");
                        BookDetailActivity.startDetailWithPos(getActivity(), "12", item.bigbook_id, "0", "46", "41");
                    }
                });
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.cover.getLayoutParams();
                // Sets the cover height to 388/750 of the screen width. For example, a width of
                // 1080 gives 1080 * 388 / 750 = 558 pixels after integer division.
                lp.height = screenWidth * 388 / 750;
                viewHolder.cover.setLayoutParams(lp);
                // Uses bigcoverurl when it is not empty and otherwise falls back to coverurl.
                imageLoader.displayImage(CommonUtils.isEmpty(item.bigcoverurl) ? item.coverurl : item.bigcoverurl, viewHolder.cover, imageOptions, null);
                viewHolder.name.setText(item.bigbook_name);
                viewHolder.type.setText(item.subject_name);
                viewHolder.type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ResultSearchActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("tittle", item.subject_name);
                        intent.putExtra("keyword", item.subjectid);
                        intent.putExtra("selector", "subject");
                        intent.putExtra("nosearchall", "nosearchall");
                        startActivity(intent);
                    }
                });
                setLabelBackground(item.subject_name, viewHolder.type);
                viewHolder.author.setText(item.bigbook_author);
                viewHolder.author.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the author page only when authoruserid is not empty and is not
                        // "0".
                        if (!CommonUtils.isEmpty(item.authoruserid) && !item.authoruserid.equals("0")) {
                            Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                            intent.putExtra("userid", item.authoruserid);
                            startActivity(intent);
                        }
                    }
                });
                viewHolder.update.setText(item.lastpartname);
                viewHolder.hot.setText(NumberUtils.formatCount(item.bigbookview));
                viewHolder.discuss.setText(NumberUtils.formatCount(item.discusscount));
                // Builds the detail intent directly, with TAG "2", a fresh event id, the device
                // id, and the user id, or an empty string when no user is signed in.
                viewHolder.discuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        intent.putExtra("bigBookId", item.bigbook_id);
                        intent.putExtra("TAG", "2");
                        intent.putExtra("funType", "46");
                        intent.putExtra("eventId", AppUtils.getEventId());
                        intent.putExtra("posId", "41");
                        intent.putExtra("sourceType", "12");
                        intent.putExtra("deviceId", DeviceUtils.getDeviceId(getActivity()));
                        intent.putExtra("userId", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) ? "" : ApiConstants.CURRENT_USER.uid);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Moves to the next page before loading; the footer callbacks then append the result and
        // scroll to it.
        refreshType = 3;
        page=page+1;
        loadUpdates();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = 2;
        page = 1;
        // Clears finish so that footer paging can resume after a refresh, then reloads from page
        // 1.
        refreshView.finish = false;
        loadUpdates();
    }
}
