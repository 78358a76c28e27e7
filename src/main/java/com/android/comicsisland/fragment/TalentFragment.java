/*
 * Shows a list of talent rows and reacts to query results by adding or removing a no-connection
 * view inside rootView. The adapter always reports 20 rows built from listview_talent without
 * binding any data. Tapping a row opens TalentDetailActivity with no extras. A failed query with
 * id -1 adds the no-connection view, any finished query removes it, and its checkConnected button
 * opens the network settings.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.TalentBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class TalentFragment extends BaseFragment implements View.OnClickListener{

	private ViewGroup rootView;
	private ListView listView;
	private TalentListAdapter adapter;
	private DisplayImageOptions displayOptions;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		return inflate.inflate(R.layout.fragment_talent, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		rootView = (ViewGroup) getView().findViewById(R.id.rootView);
		listView = (ListView) getView().findViewById(R.id.listView);
		adapter = new TalentListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);		
		listView.setOnItemClickListener(new TalentItemClickListener());	
	}

	class TalentItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			LogUtils2.logDebug("talent_debug", "click position=======" +position);
			// The position is only logged; the detail screen receives no id.
			startActivity(new Intent(getActivity(), TalentDetailActivity.class));
		}
		
	}
	
	class TalentListAdapter extends BaseListAdapter<TalentBean>{

		@Override
		public int getCount() {
			// The row count is fixed at 20 and does not depend on the adapter's list.
			return 20;
		}

		@Override
		public int getContentView() {
			return R.layout.listview_talent;
		}

		@Override
		public void initView(View convertView, int position, ViewGroup parent) {
			// Views are looked up but nothing is assigned, so every row shows the layout as
			// inflated.
			TextView itemName = (TextView) getView(convertView, R.id.item_name);
			TextView itemContent = (TextView) getView(convertView, R.id.item_content);
			ImageView itemStar = (ImageView) getView(convertView, R.id.item_icon);			
			ImageView ivV = (ImageView) getView(convertView, R.id.item_icon_v);			
			ImageView ivAdd = (ImageView) getView(convertView, R.id.item_add);
		}
	}
	
	private void showNoConnectView() {
		// The no-connection view is created and its buttons wired only once; later calls reuse it.
		if(noConnectView==null){
            getnoConnectView();
            if (noConnectView != null) {
                noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
                noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
            }	
		}
	}

    @Override
    protected void failQuery(Throwable error, String msg, int i, String ret) {
        super.failQuery(error, msg, i, ret);
        switch (i){
            case -1:
                showNoConnectView();
                // Removing before adding keeps the view from being added while it still has a
                // parent, which addView rejects, and places it as the last child, drawn on top.
                if(rootView!=null && noConnectView!=null){
                    rootView.removeView(noConnectView);
                    rootView.addView(noConnectView);
                }
                break;
        }
    }

    @Override
	protected void finishQuery(final String ret, final int id) {
		super.finishQuery(ret, id);
		// Any finished query, whatever its id, clears the no-connection view.
		if(rootView != null){
			rootView.removeView(noConnectView);
		}
	}

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only checkConnected acts; other ids wired to this listener, such as the repeat button,
		// fall to the default case.
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		default:
			break;
		}
	}


}
