/*
 * Shows a list screen topped by a header inflated from a layout, and closes when its back button
 * is tapped.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener {
	private View headerView;
	private ListView listView;
	private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_detail);
		initViews();
	}


	private void initViews() {
		headerView = View.inflate(this, R.layout.listview_head_circledetail, null);
		// The header is inflated without a parent, so it gets list layout params here, filling the
		// width and wrapping its height.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		backButton = (Button) findViewById(R.id.back_discuss_detail_bt);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		// Added as non-selectable, so taps on the header do not reach an item click listener.
		listView.addHeaderView(headerView, null, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_discuss_detail_bt:
			finish();
			break;
		default:
			break;
		}
	}
}
