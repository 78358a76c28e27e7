/*
 * Shows one of two lists for a user profile and opens a book detail page when a row is tapped. It
 * shows the user's works when the "type" extra is 1 and their collected comics when it is 2. Both
 * lists are read from the TalentDetailViewBuilder.DataHolder singleton under the keys "workslist"
 * and "collectList", not from the intent, so whoever starts this screen must store them first. The
 * "title" extra gets a suffix that matches the list type, and both adapters use one footer view
 * with a white background.
 */
package com.android.comicsisland.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.comicsisland.adapter.CollectComicAdapter;
import com.android.comicsisland.adapter.WorksListAdapter;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.List;

public class CollectListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CollectComicAdapter collectAdapter;
    private WorksListAdapter worksAdapter;
    /**
     * Unchecked casts of values from the shared holder; only the list that matches listType is
     * used.
     */
    List<UserTalentInfoBean.CollectComiclistBean> collectList;
    List<UserTalentInfoBean.WorksListBean> worksList;
    private int listType;
    private View footerView;
    private TextView titleView;

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_collect_list);
        collectList = (List<UserTalentInfoBean.CollectComiclistBean>) TalentDetailViewBuilder.DataHolder.getInstance().retrieve("collectList");
        worksList = (List<UserTalentInfoBean.WorksListBean>) TalentDetailViewBuilder.DataHolder.getInstance().retrieve("workslist");
        listType = getIntent().getIntExtra("type", 0);
        initViews();
    }

    private void initViews() {
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                CollectListActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // For any other type, or an empty title, the layout's own title text stays.
            if (listType == 1) {
                titleView.setText(title + getString(R.string.works_list_title));
            } else if (listType == 2) {
                titleView.setText(title + getString(R.string.collect_list_title));
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyView_collect_list);
        // For a type other than 1 or 2 no adapter is set, and the list stays empty.
        if (listType == 1) {
            worksAdapter = new WorksListAdapter(R.layout.category_right_item);
            worksAdapter.addFooterView(footerView);
            worksAdapter.setData(worksList);
            worksAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    // position counts adapter rows, so getDataPosition maps it to a data index
                    // before getItem. The numeric book id is turned into a string and passed with
                    // the source value "13".
                    UserTalentInfoBean.WorksListBean bean = (UserTalentInfoBean.WorksListBean) worksAdapter.getItem(worksAdapter.getDataPosition(position));
                    String bigbookId = String.valueOf(bean.bigbook_id);
                    BookDetailActivity.startDetailFromSource(CollectListActivity.this, "13", bigbookId);
                }
            });
            recyclerView.setAdapter(worksAdapter);
        } else if (listType == 2) {
            collectAdapter = new CollectComicAdapter(R.layout.category_right_item);
            collectAdapter.addFooterView(footerView);
            collectAdapter.setData(collectList);
            collectAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    // Same mapping as the works list, but collected beans name the id field
                    // bigbookid.
                    UserTalentInfoBean.CollectComiclistBean bean = (UserTalentInfoBean.CollectComiclistBean) collectAdapter.getItem(collectAdapter.getDataPosition(position));
                    String bigbookId = String.valueOf(bean.bigbookid);
                    BookDetailActivity.startDetailFromSource(CollectListActivity.this, "13", bigbookId);
                }
            });
            recyclerView.setAdapter(collectAdapter);
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
