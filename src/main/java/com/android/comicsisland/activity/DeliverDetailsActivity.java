/*
 * Loads the delivery records for one book, named by the "bigbookid" extra, with a single GET at
 * creation and lists each one as name, part and date. The response's info.toudi JSON array is
 * parsed with Gson into DeliverBean objects and appended to the adapter. A title button opens
 * DeliverMethodActivity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DeliverBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投递详情列表Activity
 *
 */

public class DeliverDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backButton;
	private Button deliverMethodButton;
	private ListView listView;
	private DeliverListAdapter adapter;
	/**
	 * Replaced in initViews by the intent extra, which is null if the extra is missing.
	 */
	private String bigBookId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_details);
		initViews();
		loadData();
	}

	private void initViews() {
		bigBookId=getIntent().getStringExtra("bigbookid");
		backButton=(Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		deliverMethodButton=(Button) findViewById(R.id.deliver_method);
		deliverMethodButton.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.deliver_listview);
		adapter=new DeliverListAdapter();
		listView.setAdapter(adapter);
	}

	private void loadData() {
		// When offline no request is sent, so the list stays empty and no message is shown.
		if(CommonUtils.isNetworkAvailable(this)){
			extraParams.clear();
			putExtraParam("bigbookid", bigBookId);
			sendGetRequest(ApiUrls.API_BASE_URL+ApiUrls.TOUDI_LIST_PATH, true, this, -1);
		}
	}
	
    /**
     * Reformats a value in yyyy-MM-dd HH:mm:ss form into its yyyy-MM-dd part. If parsing fails,
     * including on null input, the exception is swallowed and the input is returned unchanged.
     */
    private String formatDate(String dateAndTime) {
    	try {
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	Date strtodate = formatter.parse(dateAndTime);
        	formatter = new SimpleDateFormat("yyyy-MM-dd");
        	dateAndTime= formatter.format(strtodate);
		} catch (Exception e) {
		}
    	return dateAndTime;    	
	}
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestResult(String json, int code) {
		super.onRequestResult(json, code);
		try {
			if (json == null)
				showToast("Please try again later.", 0);
			// A response whose "code" is not the string "200" shows the retry toast instead of a
			// list.
			if("200".equals(CommonUtils.getJsonString(json, "code"))){
				String info=CommonUtils.getJsonString(json, "info");
				String toudi=CommonUtils.getJsonString(info, "toudi");
				// Length greater than 2 skips the empty array "[]" as well as missing values
				// before Gson runs.
				if(toudi!=null&&toudi.length()>2){
					// The TypeToken keeps the generic element type, so Gson builds DeliverBean
					// objects rather than maps.
					Type listType = new TypeToken<ArrayList<DeliverBean>>() {}.getType();
					Gson gson = new Gson();
					ArrayList<DeliverBean> list = gson.fromJson(toudi, listType); 
					if(list!=null&&!list.isEmpty()){
						if(adapter!=null){
							// Items are appended, not replaced; loadData runs only from onCreate,
							// so the list holds one response.
							adapter.addItems(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}else {
				showToast("Please try again later.", 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.deliver_method:
			startActivity(new Intent(this,DeliverMethodActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Caches a row's three TextViews so recycled rows skip the findViewById lookups.
	 */
	static class DeliverItemHolder {
		TextView nameView, partView, timeView;
	}

	class DeliverListAdapter extends BaseAdapter {
		private List<DeliverBean> items = new ArrayList<DeliverBean>();


		public void addItems(List<DeliverBean> list) {
			this.items.addAll(list);
		}


		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeliverBean data = items.get(position);
			DeliverItemHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused.
			if (convertView == null) {
				holder = new DeliverItemHolder();
				convertView = LayoutInflater.from(DeliverDetailsActivity.this).inflate(R.layout.deliverdetail_listview_item, null);       
				holder.nameView = (TextView) convertView.findViewById(R.id.source_name);
				holder.partView = (TextView) convertView.findViewById(R.id.source_updatepart);
				holder.timeView = (TextView) convertView.findViewById(R.id.source_updatetime);
				convertView.setTag(holder);
			} else {
				holder = (DeliverItemHolder) convertView.getTag();
			}
			holder.nameView.setText(data.name);
			// The part line is the localized deliver_message1 prefix followed by the part name.
			holder.partView.setText(getString(R.string.deliver_message1)+data.partname);
			holder.timeView.setText(formatDate(data.createtime));
			return convertView;
		}
	}
	
}
