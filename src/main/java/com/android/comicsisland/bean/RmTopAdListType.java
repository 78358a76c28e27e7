/*
 * Binds an ad position entity into a row that holds its own horizontal RecyclerView. Each bind
 * builds a new RecommendTopAdAdapter, fills it with the entity's banner list and the inherited
 * display options, and attaches it to the nested list with a new horizontal LinearLayoutManager. A
 * tile click turns the adapter position back into its BookShopBannerBean, serializes it with
 * JsonUtils2 and posts an EventMessage tagged with RecommendFragment's simple class name, so the
 * row itself opens nothing.
 */
package com.android.comicsisland.bean;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.adapter.RecommendTopAdAdapter;
import com.android.comicsisland.entitys.AdPositionEntity;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import de.greenrobot.event.EventBus;

/**
 * Row of small advert tiles (icon and name, four per screen width) scrolling sideways. As with
 * the carousel row, a tapped tile is posted on EventBus as a JSON banner addressed to the
 * recommend page, which opens it.
 */
public class RmTopAdListType extends RmListBasicType<AdPositionEntity, RmTopAdListType.Viewholder> {

    @Override
    public int getType(AdPositionEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 111;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview_topad, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, AdPositionEntity entity, int position) {
        // Because the adapter is new on each bind, a recycled holder shows only the current
        // entity's banners and keeps no listener from an earlier bind. The cost is a new adapter
        // and layout manager on every bind.
        final RecommendTopAdAdapter adapter = new RecommendTopAdAdapter();
        adapter.setDisplayOptions(imageOptions);
        adapter.addBanners(entity.getBannerList());
        adapter.setOnItemClickListener(new RecommendTopAdAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This position is the tile's place inside the nested list and shadows the row's
                // position. The adapter is captured as final, so the click reads the same banners
                // the row was bound with.
                BookShopBannerBean banner = adapter.getBanner(position);
                // The simple class name is the address the EventMessage carries, so renaming
                // RecommendFragment changes where the banner goes.
                EventBus.getDefault().post(new EventMessage(RecommendFragment.class.getSimpleName(), JsonUtils2.toJson(banner)));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
    }

    public static class Viewholder extends RecyclerItemListeners {

        RecyclerView recyclerView;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rmTopAd_recyclerview);
        }
    }
}
