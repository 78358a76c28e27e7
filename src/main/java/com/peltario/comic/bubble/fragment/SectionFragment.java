/*
 * Shows a grid of section banners and opens BubbleSectionDetailActivity for the tapped one. The
 * presenter is created in onActivityCreated with this fragment as its view. The grid and its
 * adapter are built only on first visibility, and from then on onVisible asks the presenter for
 * banners whenever the adapter is empty. Results come back through onBannersLoaded, which fills
 * the adapter and redraws the grid.
 */
package com.peltario.comic.bubble.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peltario.bubble.middleware.BubbleManager;
import com.peltario.bubble.middleware.contract.SectionContract;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.bubble.middleware.presenter.SectionPresenter;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.adapter.BannerGridAdapter;
import com.peltario.comic.commonlib.util.NetworkUtils;
import com.peltario.comic.commonlib.util.ToastUtils;
import com.peltario.comic.compoents.LazyFragment;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

public class SectionFragment extends LazyFragment<String> implements SectionContract.View {
    private GridView gridView;
    private BannerGridAdapter adapter;
    private SectionPresenter presenter;
    private String uid;

    /**
     * Needs the fragment's view, so it is called from onFirstVisible; each call builds a fresh
     * adapter and click listener.
     */
    public void initGridView() {
        gridView = (GridView) getView().findViewById(R.id.bubbleSection_gridView);
        adapter = new BannerGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline taps only show a toast. Online, an action event is posted, and the
                // banner's targetargument and title are passed as categoryid and title along with
                // the uid.
                if (NetworkUtils.isConnected(getActivity())) {
                    BubbleManager.getEventBus().post(new BubbleActionEvent(105));
                    Intent intent = new Intent(getActivity(), BubbleSectionDetailActivity.class);
                    intent.putExtra("categoryid", adapter.getBanner(position).targetargument);
                    intent.putExtra("uid",uid);
                    intent.putExtra("title",adapter.getBanner(position).title);
                    getActivity().startActivity(intent);
                }else{
                    ToastUtils.show(getActivity(),R.string.net_not_connect);
                }

            }
        });
    }

    @Override
    public void onBannersLoaded(List<BookShopBannerBean> list) {
        // Results are dropped when the fragment has no activity or the activity is finishing.
        if (getActivity() != null) {
            if (getActivity().isFinishing()) {
                return;
            }
        }else{
            return;
        }
        adapter.setBanners(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Errors leave the grid as it is; if no banners were loaded, the adapter stays empty and the
     * next onVisible asks for them again.
     */
    @Override
    public void onError(RemoteResult.Error error) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bubble_section, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new SectionPresenter(BubbleManager.getDataSource(), this);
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
        initGridView();
        // Builds the grid first, so onVisible finds an empty adapter and issues the first load.
        onVisible();

    }

    @Override
    public void onVisible() {
        // Before onFirstVisible the adapter is null and nothing is requested; once banners are
        // shown, becoming visible again does not reload them.
        if (adapter != null && adapter.getCount() == 0) {
            presenter.loadBanners("145","1");
        }
    }

    @Override
    public void onInvisible() {

    }

    /**
     * onActivityCreated builds its own presenter, so a presenter set before that call is
     * overwritten.
     */
    public void setPresenter(SectionPresenter presenter) {
        this.presenter = presenter;
    }

}
