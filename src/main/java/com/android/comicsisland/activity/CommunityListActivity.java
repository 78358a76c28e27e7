/*
 * Lists recommended topics read from TalentDetailViewBuilder.DataHolder under the key "topicList"
 * rather than from the intent. The list is built with a white inflated view added as the adapter's
 * header. Tapping a row opens CommunityBlogActivity for that topic, passing its id as "topicid"
 * and its name as "title".
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.adapter.RecommendTopicAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CommunityListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<RecommendTopicBean> topicList;
    private RecommendTopicAdapter topicAdapter;
    private DisplayImageOptions imageOptions;

    private View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);
        // The caller must store the list under "topicList" before starting this activity. The cast
        // is unchecked.
        topicList = (List<RecommendTopicBean>) TalentDetailViewBuilder.DataHolder.getInstance().retrieve("topicList");
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
        initViews();
    }

    private void initViews() {

        TextView titleView = findViewById(R.id.title);
        // Empty when there is no "title" extra. Otherwise it is the extra followed by the
        // topic-list suffix string.
        titleView.setText(TextUtils.isEmpty(this.getIntent().getStringExtra("title")) ? "" : this.getIntent().getStringExtra("title") + getString(R.string.topic_list_title));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityListActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // Inflated without a parent and later passed to addHeaderView, so it sits above the topic
        // rows.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        topicAdapter = new RecommendTopicAdapter(R.layout.weibo_topiclist_item, imageOptions);
        topicAdapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View itemView, int position) {
                // The position is mapped through getHeaderItem before getItem. A null item is
                // ignored.
                if (topicAdapter.getItem(topicAdapter.getHeaderItem(position)) != null) {
                    String topicId = ((RecommendTopicBean) topicAdapter.getItem(topicAdapter.getHeaderItem(position))).id;
                    String title = ((RecommendTopicBean) topicAdapter.getItem(topicAdapter.getHeaderItem(position))).content;
                    Intent intent = new Intent(CommunityListActivity.this, CommunityBlogActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("topicid", topicId);
                    CommunityListActivity.this.startActivity(intent);
                }
            }
        });
        // The data and header view are set before the adapter is attached to the RecyclerView.
        topicAdapter.setData(topicList);
        topicAdapter.addHeaderView(footerView);
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


    }

}
