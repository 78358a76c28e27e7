/*
 * Shows a screen titled with the "topicName" intent extra above a list of six channel rows, and
 * moves the user on to ApplyTopicHostHintActivity when any row is tapped. onCreate builds the
 * image display options and then calls initViews, which binds the title bar, attaches
 * TopicChannelAdapter to the list and installs the row-click listener. Tapping a row forwards the
 * topic name and a customer-service number extra to the hint screen and finishes this activity.
 * The back button and the back key also just finish it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * apply topic host
 */
public class ApplyTopicHostActivity extends BaseActivity {
	private Button backButton;
	private TextView titleView;

	private ListView channelList;
	private TopicChannelAdapter channelAdapter;

	private DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host);

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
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
	 * Binds the title bar and the channel list and sets their listeners.
	 */
	public void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing "topicName" extra gives null here, and that same null is then forwarded to the
		// hint screen.
		titleView.setText(getIntent().getStringExtra("topicName"));

		channelList = (ListView) findViewById(R.id.apply_host_channels);
		channelAdapter = new TopicChannelAdapter();
		channelList.setAdapter(channelAdapter);

		// add listeners
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is not consulted, so all six rows open the same hint screen
				// with the same extras.
				Intent intent = new Intent(ApplyTopicHostActivity.this,
						ApplyTopicHostHintActivity.class);
				intent.putExtra("topicName", getIntent()
						.getStringExtra("topicName"));
				intent.putExtra("custom_service_QQ", "123456789");
				startActivity(intent);
				// Finishing here takes this screen off the back stack, so leaving the hint screen
				// returns to whatever was shown before this one.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling; back finishes the activity and returns
		// true so the event counts as consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/**
	 * Reports a fixed count of six, a null item and id 0 for every position, so the rows' content
	 * comes only from the inflated row layout.
	 */
	class TopicChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 6 ;
		}

		@Override
		public Object getItem(int position) {
			return null ;
		}

		@Override
		public long getItemId(int position) {
			return 0 ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered; the holder is stored as the
			// view's tag and read back on reuse, so each row's child lookups run once.
			if (convertView == null) {
				convertView = View.inflate(ApplyTopicHostActivity.this,
						R.layout.listview_apply_topic_host_channel, null);
				holder = new ChannelViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.item_right_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	class ChannelViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView content;
		private ImageView arrow;
	}
}
