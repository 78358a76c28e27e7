/*
 * Shows a grid of episode numbers for one video and starts playback when one is tapped. The
 * arguments read in onActivityCreated give the video id, page and level. requestEpisodes sends the
 * page request, and finishQuery appends the returned episodes to PartAdapter. A tap checks the
 * connection first and asks for confirmation on a network other than Wi-Fi. playEpisode then
 * records the episode in the history of the host AnimeDetailActivity, posts "videohistory" on
 * EventBus, and opens either the in-app player or an external viewer, chosen by level.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.AnimeViewActivity;
import com.android.comicsisland.bean.VideoEpisodeBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPartFragment extends BaseFragment {
	private GridView partGrid;
	private String videoId;
	private String pageNo;
	private PartAdapter adapter;
	/**
	 * Kept as a string and parsed in playEpisode to choose the player.
	 */
	private String level;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.video_part_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		partGrid = (GridView) getView().findViewById(R.id.mGridView);
		adapter = new PartAdapter();
		partGrid.setAdapter(adapter);
		// On Wi-Fi the episode plays at once, and on any other active network the user is asked
		// first. With no network at all the episode is still passed to playEpisode.
		partGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				if (CommonUtils.isWifiConnected(getActivity())) {
					playEpisode(position);
				} else {
					if (CommonUtils.isNetworkAvailable(getActivity())) {
						AlertDialog.Builder build = new AlertDialog.Builder(
								getActivity());
						build.setMessage(getResources().getString(R.string.videonet));
						build.setTitle(getResources().getString(com.peltario.advert.R.string.app_name));
						build.setPositiveButton(getResources().getString(R.string.continue_go),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										playEpisode(position);
									}
								});
						build.setNegativeButton(getResources().getString(R.string.continue_not),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						build.create().show();
					} else {
						playEpisode(position);
					}
				}
			}
		});
		// The request runs only when arguments exist. The key is spelled "vedioid", the same as
		// the request field.
		Bundle args = getArguments();
		if (args != null) {
			videoId = args.getString("vedioid");
			pageNo = args.getString("pageno");
			level=args.getString("level");
			requestEpisodes();
		}

	}


	/**
	 * Saves the history and notifies VideoHistoryFragment before launching, so the history list
	 * reloads even when the launch itself fails.
	 */
	private void playEpisode(int position) {
		VideoEpisodeBean episode = adapter.getEpisode(position);
		AnimeDetailActivity activity = (AnimeDetailActivity)getActivity();
		if(activity != null){
			activity.saveHistory(episode.number);
			EventBus.getDefault().post("videohistory");
		}
		
		
		// A missing or non-numeric level makes parseInt throw, and the empty catch then leaves no
		// player started.
		try {
			// level 小于50时用内置播放器播放，否则交给外部应用打开h5地址
			if(Integer.parseInt(level)<50){
				Intent intent = new Intent(getActivity(), AnimeViewActivity.class);
				// playurl is preferred, and the h5 address is used only when playurl is empty.
				intent.putExtra("playUrl", CommonUtils.isEmpty(adapter.getEpisode(position).playurl)?adapter.getEpisode(position).playurlh5:adapter.getEpisode(position).playurl);
				startActivity(intent);
			}else{
				Intent intentDown = new Intent();  
		        intentDown.setAction(Intent.ACTION_VIEW);  
		        Uri content_url = Uri.parse(adapter.getEpisode(position).playurlh5);
		        intentDown.setData(content_url);  
		        startActivity(intentDown);  
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The page number comes from the arguments, and the page size is fixed at "25". Without a
	 * network or a video id, a toast is shown and no request is made.
	 */
	private void requestEpisodes() {
		if (CommonUtils.isNetworkAvailable(getActivity())&&!TextUtils.isEmpty(videoId)) {
			reqParam.clear();
			JSONObject detailReq = new JSONObject();
			try {
				detailReq.put("vedioid", videoId);
				detailReq.put("pageno", pageNo);
				detailReq.put("pagesize", "25");
				// finishQuery does not check the -1 method value, so it handles every reply the
				// same way.
				exePostQureyForEncrypt(ApiConstants.API_BASE_URL
						+ ApiConstants.VIDEO_EPISODE_LIST_PATH, detailReq
						.toString(), false, -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void finishQuery(String responseCodeStr, int method) {
		super.finishQuery(responseCodeStr, method);
		// A null reply shows a retry message and stops there.
		if (null == responseCodeStr) {
			showMsg("Please try again later.", Toast.LENGTH_SHORT);
			return;
		}
		try {
			String code = CommonUtils.getJsonValue(responseCodeStr, "code");		
			if ("200".equals(code)) {
				String response = CommonUtils.getJsonValue(responseCodeStr, "info");
				// An info string of five characters or fewer, such as "[]" (length 2), counts as
				// no episodes.
				if (!CommonUtils.isEmpty(response) && response.length() > 5) {
					List<VideoEpisodeBean> episodes = JsonUtils2.fromJson(response,
							new TypeToken<ArrayList<VideoEpisodeBean>>() {
							}.getType());
					if (episodes != null && !episodes.isEmpty()) {
						// Episodes are appended rather than replaced, so a later reply adds to the
						// grid.
						adapter.addEpisodes(episodes);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
			else
			{
				Toast.makeText(getActivity(), R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the episodes in the order received. Only addEpisodes notifies the grid itself; the
	 * other mutators leave that to the caller.
	 */
	class PartAdapter extends BaseAdapter {

		private List<VideoEpisodeBean> episodes = new ArrayList<VideoEpisodeBean>();

		@Override
		public Object getItem(int position) {
			return getEpisode(position);
		}
		public void addEpisodes(List<VideoEpisodeBean> list) {
			episodes.addAll(list);
			notifyDataSetChanged();
		}

		public void clearEpisodes() {
			episodes.clear();
		}

		public void removeEpisode(int position) {
			episodes.remove(position);
		}

		public void addEpisodeAtTop(VideoEpisodeBean episode) {
			episodes.add(0, episode);
		}

		@Override
		public int getCount() {
			return episodes.size();
		}

		/**
		 * Bounds-checked lookup that returns null instead of throwing for a position outside the
		 * list.
		 */
		public VideoEpisodeBean getEpisode(int position) {
			if (position >= 0 && position < episodes.size())
				return episodes.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells through the ViewHolder tag, so the number TextView is looked up
		 * only once per cell.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			VideoEpisodeBean episode = episodes.get(position);
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = View.inflate(getActivity(),
						R.layout.video_part_grid_item, null);
				holder.numberView = (TextView) contentView
						.findViewById(R.id.ivAppIcon);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			try {
					holder.numberView.setText(episode.number);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return contentView;
		}

		class ViewHolder {
			public TextView numberView;
		}
	}
}
