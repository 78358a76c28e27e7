/*
 * Lists the history records kept for a uid in a two-column grid and opens the reader when one is
 * tapped. The uid arrives through setData, views are found in onViewCreated, and the presenter,
 * adapter and grid are built in onActivityCreated. refreshList pulls the list from the presenter
 * each time the fragment becomes visible and after a result for REQUEST_CODE, then shows either
 * the grid or the empty view. The presenter is given no view, so nothing is pushed back to this
 * fragment; every update is a direct pull.
 */
package com.peltario.comic.bubble.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadelia.hfrecyleviewlib.HFSpanSizeLookup;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners.OnItemClickListener;
import com.quadelia.hfrecyleviewlib.SpaceItemDecoration;
import com.quadelia.hfrecyleviewlib.util.DensityUtils;
import com.peltario.bubble.middleware.BubbleManager;
import com.peltario.bubble.middleware.activity.BubbleReaderActivity;
import com.peltario.bubble.middleware.contract.BubbleContract;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.presenter.BubblePresenter;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.adapter.HistoryAdapter;
import com.peltario.comic.commonlib.util.NetworkUtils;
import com.peltario.comic.commonlib.util.ToastUtils;
import com.peltario.comic.compoents.LazyFragment;

import java.util.List;

/**
 * Description : 历史记录
 */
public class HistoryFragment extends LazyFragment<String> implements OnItemClickListener {
    private  RecyclerView recyclerView;
    private View emptyView;
    private TextView tipView;
    private HistoryAdapter adapter;
    private BubbleContract.Presenter presenter;
    /**
     * Key for every presenter call and handed to the reader; stays null until setData runs.
     */
    private String uid;
    /**
     * The request code whose result makes onActivityResult reload the history; it is public and
     * not final, so the value checked there can be changed from outside.
     */
    public static int REQUEST_CODE = 0x01;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bubble_history, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.support_recyclerview);
        emptyView = view.findViewById(R.id.bubble_read_history_empty_view);
        // The tip lives inside the empty view, so it is looked up there, and its text is set once
        // here rather than on each refresh.
        tipView = emptyView.findViewById(R.id.bubbleEmpty_tip);
        tipView.setText(view.getContext().getResources().getString(R.string.not_history));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built without a view, so the fragment receives no callbacks and reads history through
        // calls such as getHistoryList.
        presenter = new BubblePresenter(BubbleManager.getDataSource(), null);
        adapter = new HistoryAdapter(R.layout.fragment_bubble_history_gridflow_item);
        adapter.setOnItemClickListener(this);
        // Two columns; the span lookup is given both the adapter and this layout manager so it can
        // size each position against the two spans.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        HFSpanSizeLookup spanSizeLookup = new HFSpanSizeLookup();
        spanSizeLookup.setAdapter(adapter);
        spanSizeLookup.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        // 12 dp converted to pixels: the decoration spaces the items with it, and the list gets
        // half of it as left and right padding. At a density of 3, space is 36 px and each side is
        // padded by 18 px.
        int space = DensityUtils.dp2px(12.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        recyclerView.setPadding(space / 2,0,space / 2,0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the data source before redrawing, so progress saved while the reader was
        // open shows up; other request codes are ignored.
        if (requestCode == REQUEST_CODE) {
            presenter.reloadHistory(uid);
            refreshList();
        }
    }

    @Override
    public void OnItemClick(View v, int pos) {
        // Offline taps only show a toast; online, an action event is posted before the record is
        // looked up.
        if (NetworkUtils.isConnected(getActivity())) {
            BubbleManager.getEventBus().post(new BubbleActionEvent(102));
            // The click position is mapped through getRealPosition before the lookup; a null item
            // opens nothing.
            BubbleHistoryBean bubbleHistoryBean = (BubbleHistoryBean) adapter.getItem(adapter.getRealPosition(pos));
            if(bubbleHistoryBean != null){
                Intent intent = new Intent(getActivity(), BubbleReaderActivity.class);
                intent.putExtra("reactnovelid", bubbleHistoryBean.id);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        }else{
            ToastUtils.show(getActivity(),R.string.net_not_connect);
        }
    }

    @Override
    public void setData(String s) {
        uid = s;
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }

    @Override
    public void onFirstVisible() {
        refreshList();
    }

    @Override
    public void onVisible() {
        refreshList();
    }

    @Override
    public void onInvisible() {

    }

    /**
     * presenter and adapter stay null until onActivityCreated, so a call before then does nothing.
     * A null or empty list hides the grid and shows the empty view without clearing the adapter,
     * so earlier rows stay in it.
     */
    public void refreshList() {
        if (presenter != null && adapter != null) {
            List<BubbleHistoryBean> list = presenter.getHistoryList(uid);
            if (list != null && list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.refreshData(list);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }


    }
}
