/*
 * Shows a book's banner list: a header row that opens a detail screen, followed by banner images
 * with titles fetched from the promotional-ad endpoint. onCreate builds the shared image options.
 * onActivityCreated wires the list and header, then calls loadBanners, which checks the network
 * and sends a GET query of type 7. The response comes back through finishQuery, which parses the
 * "info" array into beans and appends them to the adapter. When there is no connection or a query
 * fails with type -1, a no-connection view is shown, and its buttons go through onClick to open
 * network settings or run loadBanners again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.DeliverDetailsActivity;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.RoundedImageView;
import com.base.app.log.Logger;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BookDetailFragment extends BaseFragment implements View.OnClickListener {


    //书籍界面listview
    private ListView listView;
    /**
     * Created in initViews before any query is sent, so finishQuery can always append to it.
     */
    private BannerAdapter adapter;
    //头部(topic)
    public LinearLayout headTopic;
    public String adGroupId;
    //存放所有banner的bean
    private List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
    private View headView;
    /**
     * Built once in onCreate and reused by every row that getView binds.
     */
    private DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookdetail_activity_listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews must create the adapter before loadBanners starts a query
        // whose result is handed to that adapter.
        initViews();
        loadBanners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A white color is shown while loading, for an empty URI and on failure. RGB_565 decoding
        // uses two bytes per pixel instead of the four used by ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                // 设置图片嵌在下载的过程中
                .showImageOnLoading(R.color.whites)
                .showImageForEmptyUri(R.color.whites)
                .showImageOnFail(R.color.whites)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                        // 设置图片的缩放类型
                .imageScaleType(ImageScaleType.EXACTLY)
                        // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }


    /**
     * 初始化各个视图.
     */
    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.bookdetail_activity_head, null);
        adapter = new BannerAdapter();
        // The header is added before setAdapter and registered as not selectable, so it scrolls
        // with the banner rows.
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //topic
        headTopic = (LinearLayout) headView.findViewById(R.id.activity_head_topic);
        headTopic.setOnClickListener(this);
    }


    /**
     * 加载banner数据.
     */
    private void loadBanners() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            adGroupId = getArguments().getString("adgroupid");
            // A missing or empty "adgroupid" argument falls back to "44".
            if (adGroupId == null || "".equals(adGroupId)) {
                adGroupId = "44";
            }
            reqParam.clear();
            // An id of "0" is also sent as "44", but the adGroupId field keeps "0".
            reqParam.put("adgroupid", adGroupId.equals("0") ? "44" : adGroupId);
            reqParam.put("maxtargetmethod", "99");
            reqParam.put("platformtype", String.valueOf(platformType()));
            // reqParam, exeGetQuery and platformType come from the base class; the result arrives
            // in finishQuery or failQuery.
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, false, 7);
        } else {
            // When offline, no query is sent and only the no-connection view is shown.
            showNoConnectView();

        }
    }

    @Override
    protected void finishQuery(String data, int queryType) {
        super.finishQuery(data, queryType);
        if (data == null) {
            // A null response is treated as a failed load and gets a retry message.
            showMsg("Please try again later.", 0);
        } else {
            try {
                String code = CommonUtils.getJsonValue(data, "code");
                // Any code other than "200" is ignored without a message.
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(data, "info");

                    // Skips payloads of two characters or fewer, such as "[]", before parsing.
                    if (!TextUtils.isEmpty(info) && info.length() > 2) {
                        // 解析banners
                        List<BookShopBannerBean> banner = JsonUtils2.fromJson(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
                        }.getType());
                        if (banner != null && !banner.isEmpty()) {
                            // The field keeps the latest parsed list, while the adapter holds its
                            // own accumulated copy through addAll.
                            banners = banner;
                            adapter.addItems(banner);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            } catch (Exception e) {
                // A malformed response is only logged, and the list keeps whatever it already
                // shows.
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void failQuery(Throwable error, String content, int queryType, String info) {
        super.failQuery(error, content, queryType, info);
        // Only query type -1 switches to the no-connection view; other failures are left to the
        // base class.
        if (queryType == -1) {
            showNoConnectView();
        }
    }




    private void showNoConnectView() {
        // The view is fetched once, and its two buttons get their listeners only on that first
        // creation.
        if (noConnectView == null) {
            getnoConnectView();
            if (noConnectView != null) {
                noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
                noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
            }
        }
    }


    /**
     * Backs the list with its own items list; the header is not counted in getCount.
     */
    class BannerAdapter extends BaseAdapter {

        class ViewHolder {
            public RoundedImageView image;
            public TextView nameLabel;
        }

        private List<BookShopBannerBean> items = new ArrayList<BookShopBannerBean>();

        public void clear() {
            items.clear();
        }

        public void addItems(List<BookShopBannerBean> dataSource) {
            // Appends to the current items, so callers must call notifyDataSetChanged to refresh
            // the list.
            items.addAll(dataSource);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final BookShopBannerBean bean = (BookShopBannerBean) getItem(position);
            ViewHolder holder = null;
            // Inflates a row and caches its views in a ViewHolder tag only when no recycled view
            // is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.bookdetail_activity_listview_item, null);
                holder.image = (RoundedImageView) convertView.findViewById(R.id.imageview);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameLabel.setText(bean.title);
            // Each image is the screen width minus a 30dp margin, with a 2.5:1 aspect ratio. For
            // example, on a 1080px screen at density 3, 30dp is 90px, so the image is 990 by 396.
            int screenWidthTemp = screenWidth - DensityUtils.dip2px(getActivity(), 30.0F);
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = screenWidthTemp;
            params.height = (int) (screenWidthTemp / 2.5);
            holder.image.setLayoutParams(params);
            imageLoader.displayImage(bean.imageurl, holder.image, imageOptions, null);
            // A fresh listener is set on every bind, so a recycled row opens its current bean
            // rather than the one it first showed.
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toTargetActivity(getActivity(), bean, "");
                    Logger.log("bean.name = " + bean.name);

                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_head_topic:{
                Intent intent = new Intent(getActivity(), DeliverDetailsActivity.class);
                // The argument is read as "bigbook_id" but passed on under the extra key
                // "bigbookid".
                intent.putExtra("bigbookid",getArguments().getString("bigbook_id"));
                startActivity(intent);
                break;
            }
            case R.id.checkConnected:
                // Sends the user to the system network settings from the no-connection view.
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat: {
                // Retries the full load, including the network check.
                loadBanners();
                break;
            }
            default:
                break;
        }

    }

}
