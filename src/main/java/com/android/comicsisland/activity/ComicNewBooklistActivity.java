/*
 * Loads the featured book lists from the server once on start and shows them in a grid.
 * loadSpecials sets the loading state and sends the request, and onRequestSuccess reads
 * info.specials into the adapter. An offline start, a failed request or a non-200 answer shows the
 * error view, whose retry button calls loadSpecials again. A tapped list opens
 * BooklistDetailActivity with its special id.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured book lists of the store ("Collections"): the recommended specials (GET
 * recommendspecial_sb, retype 3); a list opens its comics in BooklistDetailActivity.
 */
public class ComicNewBooklistActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Tags the only request this screen sends, so its answer can be picked out in
     * onRequestSuccess.
     */
    private static final int REQUEST_SPECIALS = 1;

    private MultiStateView stateView;
    private BooklistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_booklist_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        stateView = (MultiStateView) findViewById(R.id.extraList_state);
        GridView grid = (GridView) findViewById(R.id.extraList_grid);
        adapter = new BooklistAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        loadSpecials();
    }

    private void loadSpecials() {
        // When offline, no request is made and the error view appears straight away.
        if (!CommonUtils.isNetworkConnected(this)) {
            showError();
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // extraParams is cleared before retype is put in, so every retry sends the same single
        // parameter.
        extraParams.clear();
        extraParams.put("retype", "3");
        sendRequest(ApiConstants.API_BASE_URL + ApiConstants.RECOMMEND_SPECIAL_PATH, false, REQUEST_SPECIALS);
    }

    private void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        // The retry and settings buttons are looked up inside the state view and wired each time
        // the error shows; both lead back into onClick.
        stateView.findViewById(R.id.repeat).setOnClickListener(this);
        stateView.findViewById(R.id.netError_toSetting).setOnClickListener(this);
    }

    @Override
    protected void onRequestSuccess(String response, int requestCode) {
        super.onRequestSuccess(response, requestCode);
        if (requestCode != REQUEST_SPECIALS) return;
        // The code is read as a string and must equal "200"; a missing body or any other code
        // shows the error view.
        if (response == null || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
            showError();
            return;
        }
        String info = CommonUtils.getJsonValue(response, "info");
        // specials sits inside info, so each level is read only if the one before gave text. A
        // missing level gives a null list and the EMPTY state.
        String specials = TextUtils.isEmpty(info) ? null : CommonUtils.getJsonValue(info, "specials");
        List<TabBooklistBean> list = TextUtils.isEmpty(specials) ? null
                : JsonUtils2.parseList(specials, new TypeToken<ArrayList<TabBooklistBean>>() {
                }.getType());
        if (list == null || list.isEmpty()) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            adapter.setList(list);
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Any failed request shows the error view; REQUEST_SPECIALS is the only request sent here.
        showError();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.extraList_back) {
            finish();
        } else if (id == R.id.repeat) {
            loadSpecials();
        } else if (id == R.id.netError_toSetting) {
            // Opens the system wireless settings. Coming back does not reload the lists; the user
            // has to tap retry.
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TabBooklistBean bean = adapter.getItem(position);
        if (bean == null) return;
        Intent intent = new Intent(this, BooklistDetailActivity.class);
        // The list is passed by its specialid under "keyword", with type "2", and its name goes
        // under the key "tittle".
        intent.putExtra("type", "2");
        intent.putExtra("keyword", bean.specialid);
        intent.putExtra("tittle", bean.name);
        startActivity(intent);
    }

    private class BooklistAdapter extends BaseListAdapter<TabBooklistBean> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_booklist;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            TabBooklistBean bean = getItem(position);
            ImageView cover = getView(convertView, R.id.extraBooklist_cover);
            TextView name = getView(convertView, R.id.extraBooklist_name);
            TextView count = getView(convertView, R.id.extraBooklist_count);
            name.setText(bean.name);
            // A null collectcount shows as 0. The cover loads by URL through the shared
            // imageLoader.
            count.setText(getString(R.string.extra_ui_booklist_count, bean.collectcount == null ? "0" : bean.collectcount));
            imageLoader.displayImage(bean.coverurl, cover);
        }
    }
}
