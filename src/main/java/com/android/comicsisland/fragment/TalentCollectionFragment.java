/*
 * Shows the books a viewed user has collected, as a tab inside TalentDetailActivity.
 * onActivityCreated takes the host activity, opens the DatabaseOperator, builds the list in
 * initViews and then sends the collection request with request code 10. finishQuery sends code 10
 * to parseCollections, which appends the parsed books to the adapter; when the adapter is still
 * empty, the list is hidden and an empty-state layout is added to the root view. The host's
 * targetUserId and currentUserId decide what is requested and whether each row shows a collect
 * button. Tapping a row opens BookDetailActivity for that book.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TalentCollectionFragment extends BaseFragment implements View.OnClickListener{
    private ListView listView;
    private View emptyView;
    private CollectionAdapter adapter;
    private DatabaseOperator syncManager;
    private DisplayImageOptions coverOptions;
    /**
     * Image options for every row's cover in CollectionAdapter, built once in onCreate so all rows
     * share them.
     */
    private DisplayImageOptions imageOptions;
    private ViewGroup rootLayout;
    /**
     * Host activity, cast in onActivityCreated; the adapter and loadCollections read its
     * targetUserId and currentUserId.
     */
    private TalentDetailActivity talentActivity;
    /**
     * Holds the most recently inflated empty-state layout from showEmptyView.
     */
    private View emptyLayout;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
        coverOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.collection_default, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_discuss,container,false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be TalentDetailActivity; any other host throws
        // ClassCastException here.
        talentActivity= (TalentDetailActivity) getActivity();
        syncManager= DatabaseOperator.getInstance(talentActivity);
        syncManager.open();
        // initViews must run before loadCollections, because the result path writes into the
        // adapter and hides listView, and both are created there.
        initViews();
        String uid=null;
        if(talentActivity!=null){
            uid=talentActivity.targetUserId;
        }
        loadCollections();
    }

    private void initViews() {
        rootLayout = (ViewGroup)getView().findViewById(R.id.rootView);
        listView = (ListView)getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        adapter = new CollectionAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new CollectionItemClickListener());
        emptyView=getView().findViewById(R.id.view);
        // The header view is hidden only when a logged-in user is viewing their own page; an empty
        // current uid always leaves it visible.
        if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(talentActivity.targetUserId))
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late result adds no empty view.
        if(activity!=null){
            emptyLayout = View.inflate(activity, R.layout.bookshelf_update_empty, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyLayout.setLayoutParams(layoutParams);
            // The inflated layout's text view is looked up by the id `com.facebook.R.id.text` and
            // shows the "no collections" string.
            TextView textView = (TextView) emptyLayout.findViewById(com.facebook.R.id.text);
            textView.setText(getString(R.string.talent_no_collect));
            rootLayout.removeView(emptyLayout);
            rootLayout.addView(emptyLayout);
        }
    }

    private void loadCollections(){
        // With no network or no target user id, no request is sent, so finishQuery never runs and
        // neither the list nor the empty view changes.
        if(CommonUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(talentActivity.targetUserId)) {
            reqParam.clear();
            reqParam.put("userid",talentActivity.targetUserId);
            // The viewer's id is added only when it is known, so a logged-out viewer sends just
            // "userid".
            if(!TextUtils.isEmpty(talentActivity.currentUserId))
                reqParam.put("myuserid",talentActivity.currentUserId);
            // Request code 10 must match the case in finishQuery that parses this response.
            exeGetQueryAddToken(ApiConstants.API_BASE_URL + ApiConstants.COLLECT_LIST_BIGBOOK_PATH, true, 10);
        }
    }

    @Override
    protected void finishQuery(String url, int requestCode) {
        super.finishQuery(url, requestCode);
        switch (requestCode){
            case 10:
                parseCollections(url);
                // A count of 0 covers a non-200 code, a parse failure and an empty "info" list
                // alike; all of them end in the empty view.
                if (this.adapter == null || this.adapter.getCount() <= 0) {
                    this.listView.setVisibility(View.GONE);
                    showEmptyView();
                }
                break;
        }
    }

    private void parseCollections(String url){
        String code = CommonUtils.getJsonValue(url, "code");
        // Only the string code "200" is parsed; any other code leaves the adapter untouched.
        if(TextUtils.equals("200", code)){
            try{
                List<SyncNewCollectionBean> list = new ArrayList<SyncNewCollectionBean>();
                String info = CommonUtils.getJsonValue(url, "info");
                TypeToken<ArrayList<SyncNewCollectionBean>> typeToken = new TypeToken<ArrayList<SyncNewCollectionBean>>() {};
                list = JsonUtils2.parseList(info, typeToken.getType());
                // A null or empty parse result adds nothing; exceptions from parsing are printed
                // and swallowed, leaving the adapter as it was.
                if(list!=null && !list.isEmpty()){
                    adapter.addList(list);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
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
    public void onClick(View v) {
        switch (v.getId()){
            // The only id handled is the "check connection" control, which opens the system
            // network settings.
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
        }
    }

    /**
     * Fills the shared history row layout; readPart shows the author line and updataPart shows the
     * latest chapter name, formatted into the updata_partnum string.
     */
    class CollectionAdapter extends BaseListAdapter<SyncNewCollectionBean>{
        @Override
        public int getContentView() {
            return R.layout.history_listview_item;
        }

        @Override
        public void initView(View v, int position, ViewGroup parent) {
            TextView bookName = getView(v, R.id.bookName);
            TextView author = getView(v, R.id.readPart);
            TextView partnum = getView(v, R.id.updataPart);
            ImageView imageView = getView(v, R.id.imageView);
            TipTextView readState = getView(v, R.id.text_update);
            ImageView collectionImage = getView(v,R.id.delete);
            final SyncNewCollectionBean bean = getItem(position);
            if (bean != null) {
                bookName.setText(bean.name);
                String auth = parent.getContext().getString(R.string.detail_author) + bean.author;
                author.setText(auth);
                String partNumber = String.format(parent.getContext().getString(R.string.updata_partnum), bean.lastpartname);
                partnum.setText(partNumber);
                imageLoader.displayImage(bean.coverurl, imageView, imageOptions, null);
                // The loading_bookrack background sits behind the cover and shows while the image
                // loads or if it never arrives.
                imageView.setBackgroundResource(com.peltario.comic.bubble.R.drawable.loading_bookrack);
                // When the viewer is the list owner, the collect button is made INVISIBLE, so it
                // keeps its space in the row; otherwise each bind attaches a new listener that
                // captures this row's bean.
                if(!TextUtils.isEmpty(talentActivity.currentUserId) && talentActivity.currentUserId.equals(talentActivity.targetUserId))
                    collectionImage.setVisibility(View.INVISIBLE);
                else{
                    collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.but_collect_));
                    collectionImage.setVisibility(View.VISIBLE);
                    collectionImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A book without a bigbookid cannot be collected, so the click does
                            // nothing.
                            if(bean.bigbookid!=null)
                                collectBook(bean.bigbookid);
                        }
                    });
                }
            }
        }
    }

    class CollectionItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item is read by the clicked position; a null item passes a null
            // "bigBookId" extra to BookDetailActivity.
            if (adapter != null) {
                Intent detailIntent = new Intent(parent.getContext(), BookDetailActivity.class);
                SyncNewCollectionBean temp = adapter.getItem(position);
                String bigbookId = temp == null ? null : temp.bigbookid;
                detailIntent.putExtra("bigBookId", bigbookId);
                startActivity(detailIntent);
            }
        }
    }
}
