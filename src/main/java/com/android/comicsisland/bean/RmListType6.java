/*
 * Renders a row that holds a horizontal strip of banner covers taken from
 * AdPositionEntity.getBannerList(). Each bind sets up a CoverImageAdapter with the item layout and
 * the inherited imageOptions, plus a horizontal LinearLayoutManager, on the row's nested
 * RecyclerView. A tap on a cover looks up its BookShopBannerBean and posts it as JSON through
 * EventBus in an EventMessage keyed by RecommendFragment's simple class name.
 */
package com.android.comicsisland.bean;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.adapter.CoverImageAdapter;
import com.android.comicsisland.entitys.AdPositionEntity;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import de.greenrobot.event.EventBus;

public class RmListType6 extends RmListBasicType<AdPositionEntity, RmListType6.Viewholder> {

    @Override
    public int getType(AdPositionEntity adPositionEntity) {
        // Fixed view type, the same for every entity this class handles.
        return 105;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview6, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, AdPositionEntity entity, int position) {
        // Each bind starts from a new adapter and layout manager instead of reusing ones from an
        // earlier bind of this holder.
        final CoverImageAdapter adapter = new CoverImageAdapter(R.layout.layout_recommend_typeview6_coverimg);
        adapter.setImageOptions(imageOptions);
        holder.recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The click position goes through getDataPosition before getItem, so the lookup
                // uses the adapter's data index and not the raw position.
                BookShopBannerBean banner = adapter.getItem(adapter.getDataPosition(position));
                // The event carries the banner serialized by JsonUtils2.toJson, addressed by the
                // simple class name of RecommendFragment.
                EventBus.getDefault().post(new EventMessage(RecommendFragment.class.getSimpleName(), JsonUtils2.toJson(banner)));
            }
        });
        // The data is set last, after the listener and the layout manager are in place.
        adapter.setData(entity.getBannerList());
    }

    public static class Viewholder extends RecyclerItemListeners {

        RecyclerView recyclerView;

        /**
         * Builds a holder with no click or long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rmTypeView6_recyclerview);
        }
    }

}
