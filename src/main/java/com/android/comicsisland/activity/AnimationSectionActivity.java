/*
 * Shows a three-column grid of banner entries fetched once from the server, and opens a tapped
 * entry through the inherited handleBannerClick. onCreate reads the "title" extra and calls
 * initViews. initViews wires the offline panel's retry and network-settings links, attaches the
 * adapter and calls loadBanners. loadBanners sends request mark 26 only while the list is empty,
 * or shows the offline panel when there is no network. onRequestSuccess parses the "info" array
 * into the activity's banners list and hands that same list to SectionAdapter, so the adapter and
 * the click handler read one shared list.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnimationSectionActivity extends BaseActivity {

    private DisplayImageOptions imageOptions;

    private ViewGroup notConnectView;
    private GridView gridView;
    private SectionAdapter adapter;
    private TextView titleView;

    private String title;

    /**
     * Backing list for the grid, shared by reference with the adapter after the first successful
     * load; because loadBanners only requests while it is empty, it also acts as the "already
     * loaded" marker.
     */
    private ArrayList<BookShopBannerBean> banners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_section);
        // Built once and reused for every cell in getView, with loading_land as the placeholder
        // image.
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_land);
        title = getIntent().getStringExtra("title");
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.result_title);
        titleView.setText(title);
        notConnectView = (ViewGroup) findViewById(R.id.notConnect);
        ((Button) findViewById(R.id.repeat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanners();
            }
        });
        TextView textView = (TextView) findViewById(R.id.checkConnected);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.check_connected));
        // Colors the characters at indices 5 to 8 (the end index 9 is exclusive), so the
        // check_connected string must be at least 9 characters long or setSpan throws;
        // EXCLUSIVE_INCLUSIVE extends the color to text inserted at the span's end.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(stringBuilder);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSettingsUtils.openNetworkSettings(AnimationSectionActivity.this);
            }
        });
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new SectionAdapter();
        gridView.setAdapter(adapter);
        loadBanners();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter, which reads this same list, so the size
                // check only guards against a stale position.
                if (banners != null && banners.size() > position) {
                    BookShopBannerBean banner = banners.get(position);
                    handleBannerClick(AnimationSectionActivity.this, banner, null);
                }
            }
        });
    }

    private void loadBanners() {
        // Skips the request once banners are loaded, so pressing retry after a success cannot
        // append the same entries a second time.
        if (banners.size() == 0) {
            if (CommonUtils.isNetworkAvailable(AnimationSectionActivity.this)) {
                // extraParams is an inherited map reused by every request; clearing it first keeps
                // parameters from an earlier request out of this one.
                extraParams.clear();
                extraParams.put("adgroupid", "111");
                extraParams.put("maxtargetmethod", "99");
                extraParams.put("platformtype", String.valueOf(getAppType()));
                // Mark 26 is how onRequestSuccess recognises this response in its switch.
                sendRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_PROAD_PATH, false, 26);
            } else {
                if (notConnectView != null)
                    notConnectView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRequestFailed(Throwable cause, String url, int mark, String errorMsg) {
        super.onRequestFailed(cause, url, mark, errorMsg);
        // Only mark 2 shows the offline panel here; failures with any other mark, including this
        // screen's mark 26, leave the panel as it is.
        if (mark == 2) {
            if (notConnectView != null) {
                notConnectView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRequestSuccess(String result, int mark) {
        super.onRequestSuccess(result, mark);
        // Any response, even an error code or a null body, hides the offline panel before parsing.
        if (notConnectView != null)
            notConnectView.setVisibility(View.GONE);
        if (result == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }
        String code = CommonUtils.getJsonValue(result, "code");
        // Comparing from the literal side means a null code falls to the else branch and shows the
        // toast instead of throwing.
        if ("200".equals(code)) {
            switch (mark) {
                case 26:
                    String info = CommonUtils.getJsonValue(result, "info");
                    // The length test skips an empty JSON array such as "[]" as well as blank
                    // values.
                    if (!TextUtils.isEmpty(info) && info.length() > 2) {
                        Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {
                        }.getType();
                        // This local list shadows the field; this.banners below is the field the
                        // adapter reads.
                        List<BookShopBannerBean> banners = JsonUtils2.fromJson(info, type);
                        if (banners != null && !banners.isEmpty()) {
                            this.banners.addAll(banners);
                            // Passes the field itself, so the adapter and the activity share one
                            // list and later additions reach the grid once notifyDataSetChanged
                            // runs.
                            adapter.setBanners(this.banners);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } else {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        // Finishes on the back view's id; every other id is ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, but false is returned for every key, so the event is always
        // reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Reads whatever list setBanners handed it; getItem returns null, so callers index the
     * activity's list by position instead.
     */
    class SectionAdapter extends BaseAdapter {

        private ArrayList<BookShopBannerBean> banners = new ArrayList<>();

        public void setBanners(ArrayList<BookShopBannerBean> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Looked up before the recycling branch; getCount keeps position inside the list.
            BookShopBannerBean banner = banners.get(position);
            SectionItemHolder holder;
            if (convertView == null) {
                holder = new SectionItemHolder();
                convertView = View.inflate(AnimationSectionActivity.this, R.layout.item_animation_section, null);
                holder.coverView = (RoundedImageView) convertView.findViewById(R.id.iv_cover);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_name);
                ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
                // Splits the screen width, minus 48dp, into three equal cells. For example, on a
                // 1080 px screen at density 3, 48dp is 144 px, so (1080 − 144) / 3 = 312 px;
                // screenWidth is inherited.
                params.width = (screenWidth - DensityUtils.dipToPx(AnimationSectionActivity.this, 48)) / 3;
                // Cover cells are square.
                params.height = params.width;
                holder.coverView.setLayoutParams(params);
                // Sizing runs only when a view is inflated; recycled views keep their size and
                // holder through the tag.
                convertView.setTag(holder);
            } else {
                holder = (SectionItemHolder) convertView.getTag();
            }
            // Called on every bind, so a recycled cell always swaps to the current banner's image
            // and text.
            imageLoader.displayImage(banner.imageurl, holder.coverView, imageOptions, null);
            holder.descriptionView.setText(banner.description);
            return convertView;
        }
    }

    class SectionItemHolder {
        public RoundedImageView coverView;
        public TextView descriptionView;
    }
}
