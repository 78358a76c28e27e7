/*
 * Dialog-style list for acting on a post's topics. Intent extras give the post id and a mode,
 * either "2" to remove topics or "3" to pin or unpin them, plus the matching serialized topic
 * list. initTopicList turns those topics into labelled rows. Tapping a row calls
 * RequestApi.updateTopicTag with the mode code, which is "2", "3" or "4". On a body code of "200"
 * the screen shows a toast, posts a BlogEvent over EventBus so other screens can update, and
 * closes. Tapping outside or on cancel just closes.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.w.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WeiboTopicTopActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private String type;
    private TextView cancelView;
    private View emptyView;
    private String blogId;
    /**
     * These hold the topics passed in for mode "2" or "3". They default to empty lists, so a
     * missing extra yields an empty screen rather than a null list.
     */
    private ArrayList<TopicBean> removeTopics = new ArrayList<TopicBean>();
    private ArrayList<TopicBean> topTopics = new ArrayList<TopicBean>();
    /**
     * Row models built from the topics above; the adapter shares this same list instance.
     */
    private List<RecommendTopicBean> recommendTopics = new ArrayList<RecommendTopicBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibo_topic_top);
        setFinishOnTouchOutside(true);
        blogId = getIntent().getStringExtra("blogId");
        type = getIntent().getStringExtra("type");
        // The "type" extra is required, because equals is called on it directly and a missing
        // extra throws here.
        if (type.equals("2") && getIntent().getSerializableExtra("removeTopics") != null) {
            removeTopics = (ArrayList<TopicBean>) getIntent().getSerializableExtra("removeTopics");
        }
        if (type.equals("3") && getIntent().getSerializableExtra("topTopics") != null) {
            topTopics = (ArrayList<TopicBean>) getIntent().getSerializableExtra("topTopics");
        }
        initTopicList();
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
     * 初始化控件信息
     * */
    private void initTopicList() {

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // In remove mode, every row reads "移出话题 " followed by the topic text.
        if (type.equals("2")) {
            for (int i = 0; i < removeTopics.size(); i++) {
                recommendTopics.add(new RecommendTopicBean(removeTopics.get(i).topicid, "移出话题 " + removeTopics.get(i).topiccontent));
            }
        }
        if (type.equals("3")) {
            for (int i = 0; i < topTopics.size(); i++) {
                // In pin mode, each row's prefix depends on isTop: pinned topics offer unpinning
                // and the others offer pinning. isTop is copied into the row so the click handler
                // can choose the request code.
                recommendTopics.add(new RecommendTopicBean(topTopics.get(i).topicid, (topTopics.get(i).isTop ? "Cancel置顶话题 " : "置顶话题 ") + topTopics.get(i).topiccontent,topTopics.get(i).isTop));
            }
        }
        // The list is complete before the adapter is created. It is never modified later, so no
        // change notification is needed.
        adapter = new TopicAdapter(recommendTopics);
        recyclerView.setAdapter(adapter);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.empty_view);
        cancelView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /**
     * The parameter type shadows the field type and holds the code actually sent. With "3", a
     * success shows the pin toast and posts event 12. With any other code, which in practice is
     * "4", it shows the unpin toast and posts event 14.
     */
    private void setTopicTop(final String id, final String type) {
        RequestApi.updateTopicTag(this, id, type, blogId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String suc) {
                try {
                    // The screen closes only when the body's "code" is "200". Other codes, parse
                    // exceptions and transport failures leave it open and say nothing.
                    if (suc != null && TextUtils.equals(JsonUtils2.getJsonValue(suc, "code"), "200")) {
                        if (type.equals("3")) {
                            ToastUtil.showShort(WeiboTopicTopActivity.this, "置顶话题成功");
                            EventBus.getDefault().post(new BlogEvent(blogId, 12, id));
                        } else {
                            ToastUtil.showShort(WeiboTopicTopActivity.this, "Cancel置顶话题成功");
                            EventBus.getDefault().post(new BlogEvent(blogId, 14, id));
                        }
                        finish();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * Sends the fixed code "2" for this topic. On success it shows a toast, posts event 13 with
     * the topic id and closes.
     */
    private void removeTopic(final String id) {
        RequestApi.updateTopicTag(this, id, "2", blogId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String suc) {
                try {
                    if (suc != null && TextUtils.equals(JsonUtils2.getJsonValue(suc, "code"), "200")) {
                        ToastUtil.showShort(WeiboTopicTopActivity.this, "移除话题成功");
                        EventBus.getDefault().post(new BlogEvent(blogId, 13, id));
                        finish();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    class TopicAdapter extends RecyclerView.Adapter {

        private List<RecommendTopicBean> items;

        private TopicAdapter(List<RecommendTopicBean> items) {
            this.items = items;
        }

        /**
         * Called with onCreateViewHolder's viewType in the position slot. There is only one view
         * type, so the argument is unused.
         */
        public TopicViewHolder createHolder(ViewGroup parent, int position) {
            View row = LayoutInflater.from(WeiboTopicTopActivity.this).inflate(R.layout.recycle_topic_top_item, parent, false);
            TopicViewHolder holder = new TopicViewHolder(row);
            holder.textView = (TextView) row.findViewById(R.id.text);
            return holder;
        }

        public void bindHolder(TopicViewHolder holder, int position) {
            final RecommendTopicBean recommendTopic = items.get(position);
            holder.textView.setText(recommendTopic.content);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is chosen by the activity's mode field, so every row in one
                    // screen makes the same kind of request.
                    if (type.equals("2")) {
                        removeTopic(recommendTopic.id);
                    } else if (type.equals("3")){
                        // A pinned row sends "4" and an unpinned row sends "3". For example, a
                        // topic with isTop true sends "4", which setTopicTop treats as unpinning.
                        setTopicTop(recommendTopic.id,recommendTopic.isTop?"4":"3");
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        public class TopicViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public TopicViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TopicViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Both the cancel text and the empty area outside the list simply close the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.empty_view:
                finish();
                break;

            default:
                break;
        }

    }

}
