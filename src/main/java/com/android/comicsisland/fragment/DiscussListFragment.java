/*
 * Shows a paged list of community posts in a ListView, fetched as JSON by POST and drawn with one
 * of three row layouts. onActivityCreated wires up the list and asks for the first page. The base
 * class hands the result back through finishQuery or failQuery with request code -1, and
 * parseDiscuss appends the decoded beans to the adapter. When scrolling stops with the last row on
 * screen, the next page is requested. The loading and noMoreData flags stop a second request while
 * one is pending or after the final page.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.NineGridlayout;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DiscussListFragment
 * @Description: 评论列表Fragment
 * 
 */
public class DiscussListFragment extends BaseFragment implements OnClickListener, OnScrollListener {
	/**
	 * Comments load 20 per page. pageNo grows by one each time a page loads, and scrolling to the
	 * bottom requests it until a short page sets noMoreData.
	 */
	private ListView listView = null;
	/**
	 * One past the index of the last visible row, written by onScroll and compared with the
	 * adapter count when scrolling goes idle.
	 */
	private int lastVisible = 0;
	private int pageNo = 1;
	private DiscussAdapter adapter;
	private boolean noMoreData = false; // 没有更多数据
	/**
	 * True from the moment a list request is sent until either result callback sees request code
	 * -1; while it is true, idle scrolls start no new request.
	 */
	private boolean loading = false;

	// 图片显示选项
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both option sets are built once here, so getView reuses them for every row instead of
		// building new ones per bind.
		avatarOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_publish_discuss, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// initViews must come first: the result of loadDiscuss is appended to the adapter that
		// initViews creates.
		loadDiscuss();
	}

	private void initViews() {
		listView = (ListView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
		adapter = new DiscussAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new DiscussItemClickListener());
		listView.setOnScrollListener(this);
	}

	/**
	 * Requests page pageNo; every body field is fixed except pageno and userid, which falls back
	 * to an empty string when the current user has no uid. With no network nothing is sent and
	 * loading stays false, so a later idle scroll at the bottom can try again.
	 */
	private void loadDiscuss() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("communityid", "2");
				jsonObject.put("pageno", pageNo);
				jsonObject.put("pagesize", "20");
				jsonObject.put("sort", "1");
				jsonObject.put("isgood", "0");
				jsonObject.put("type", "2");
				jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// reqParam is base-class state shared between requests, so it is emptied before this
			// send.
			reqParam.clear();
			// Set before the call so an idle scroll while the request is pending cannot send the
			// same page twice.
			loading = true;
			// The final -1 is the request code that failQuery and finishQuery match to recognise
			// this list request.
			exePostQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_DISCUSS_LIST_V2_PATH, jsonObject, false, -1);
		}
	}

	@Override
	protected void failQuery(Throwable error, String content, int requestCode, String url) {
		super.failQuery(error, content, requestCode, url);
		// Only the list request clears loading; other request codes handled by the base class
		// leave it untouched.
		if (requestCode == -1) {
			loading = false;
		}
	}

	@Override
	protected void finishQuery(String strJson, int requestCode) {
		super.finishQuery(strJson, requestCode);
		if (requestCode == -1) {
			loading = false;
		}
		// With no body, nothing is appended and pageNo is unchanged, so the next idle scroll at
		// the bottom asks for the same page again.
		if (strJson == null) {
			showMsg("Please try again later.", 0);
		} else {
			try {
				String code = CommonUtils.getJsonValue(strJson, "code");
				// Only code "200" is parsed; any other code shows the server's code_msg as a toast
				// and leaves the list as it is.
				if ("200".equals(code)) {
					// 正常数据
					String info = CommonUtils.getJsonValue(strJson, "info");
					switch (requestCode) {
					case -1: // 获取评论列表
						parseDiscuss(info);
						break;
					default:
						break;
					}
				} else {
					ToastUtil.showToast(getActivity(), CommonUtils.getJsonValue(strJson, "code_msg"));
				}

			} catch (Exception e) {
				// Any parsing exception is printed and swallowed, so the rows already shown stay
				// in place.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects info to be a JSON array of DiscussBookListBean. The length test skips null, empty
	 * and "[]" input entirely, so noMoreData is not set in those cases. Example: 20 beans are
	 * appended, pageNo goes from 1 to 2, and noMoreData stays false; 7 beans are appended, pageNo
	 * goes up, and noMoreData becomes true.
	 */
	private void parseDiscuss(String strJson) {
		if (!TextUtils.isEmpty(strJson) && strJson.length() > 2) {
			Type listType = new TypeToken<ArrayList<DiscussBookListBean>>() {
			}.getType();
			List<DiscussBookListBean> discuss = JsonUtils2.fromJson(strJson, listType);
			if (discuss != null && !discuss.isEmpty() && adapter != null) {
				adapter.addItems(discuss);
				adapter.notifyDataSetChanged();
				// pageNo advances only when rows were actually added, keeping it in step with what
				// the adapter holds.
				pageNo++;
			}
			// 20 matches the pagesize sent in loadDiscuss; a shorter page means the server has
			// nothing after it.
			if (discuss == null || discuss.isEmpty() || discuss.size() < 20) {
				noMoreData = true;
			}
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps every loaded page in items in arrival order, so a list position is also the index into
	 * items.
	 */
	class DiscussAdapter extends BaseAdapter {

		List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

		/**
		 * Appends without de-duplicating; a page that arrives twice would show its rows twice. The
		 * notify here makes the call in parseDiscuss a repeat.
		 */
		public void addItems(List<DiscussBookListBean> list) {
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (items != null && !items.isEmpty()) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null && position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 条目类型取自 discusstype, 为空时为 0
		@Override
		public int getItemViewType(int position) {
			DiscussBookListBean itemBean = (DiscussBookListBean) getItem(position);
			return TextUtils.isEmpty(itemBean.discusstype) ? 0 : Integer.parseInt(itemBean.discusstype);
		}

		@Override
		public int getViewTypeCount() {
			// Three layouts: book (0), diy (1) and discuss (2).
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type is worked out once so the inflate, reuse and bind switches all pick the same
			// holder class. A recycled convertView comes from the pool of the same type, so its
			// tag has the matching holder class.
			int type = getItemViewType(position);
			final DiscussBookListBean data = (DiscussBookListBean) getItem(position);
			BookViewHolder holder1 = null;
			DiyViewHolder holder2 = null;
			DiscussViewHolder holder3 = null;
			// A fresh row inflates its type's layout and stores the found child views in a holder
			// set as the tag, so later binds skip findViewById.
			if (convertView == null) {
				switch (type) {
				case 0:
					holder1 = new BookViewHolder();
					convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_book, null);
					holder1.avatar = (ImageView) convertView.findViewById(R.id.head);
					holder1.nameText = (TextView) convertView.findViewById(R.id.name);
					holder1.timeText = (TextView) convertView.findViewById(com.facebook.R.id.time);
					holder1.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
					holder1.contentText = (TextView) convertView.findViewById(R.id.item_content);
					holder1.coverImage = (ImageView) convertView.findViewById(R.id.comic_item_img);
					holder1.bookName = (TextView) convertView.findViewById(R.id.book_name);
					holder1.bookType = (TextView) convertView.findViewById(R.id.book_type);
					holder1.bookLevel = (TextView) convertView.findViewById(R.id.book_level);
					holder1.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
					holder1.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
					holder1.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
					holder1.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
					holder1.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
					convertView.setTag(holder1);
					break;
				case 1:
					holder2 = new DiyViewHolder();
					convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_diy, null);
					holder2.avatar = (ImageView) convertView.findViewById(R.id.head);
					holder2.nameText = (TextView) convertView.findViewById(R.id.name);
					holder2.timeText = (TextView) convertView.findViewById(com.facebook.R.id.time);
					holder2.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
					holder2.contentText = (TextView) convertView.findViewById(R.id.item_content);
					holder2.coverImage = (ImageView) convertView.findViewById(R.id.comic_item_img);
					holder2.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
					holder2.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
					holder2.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
					holder2.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
					convertView.setTag(holder2);
					break;
				case 2:
					holder3 = new DiscussViewHolder();
					convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_discuss, null);
					holder3.avatar = (ImageView) convertView.findViewById(R.id.head);
					holder3.nameText = (TextView) convertView.findViewById(R.id.name);
					holder3.timeText = (TextView) convertView.findViewById(com.facebook.R.id.time);
					holder3.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
					holder3.contentText = (TextView) convertView.findViewById(R.id.item_content);
					holder3.imagesLayout = (NineGridlayout) convertView.findViewById(R.id.imagesLayout);
					holder3.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
					holder3.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
					holder3.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
					holder3.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
					convertView.setTag(holder3);
					break;
				}
			} else {
				switch (type) {
				case 0:
					holder1 = (BookViewHolder) convertView.getTag();
					break;
				case 1:
					holder2 = (DiyViewHolder) convertView.getTag();
					break;
				case 2:
					holder3 = (DiscussViewHolder) convertView.getTag();
					
					List<String> list = new ArrayList<String>();
					list.add("http://b.hiphotos.baidu.com/image/pic/item/314e251f95cad1c8f610af2f7d3e6709c93d510a.jpg");
					list.add("http://d.hiphotos.baidu.com/image/pic/item/3bf33a87e950352a7581ba015143fbf2b3118bd3.jpg");
					list.add("http://f.hiphotos.baidu.com/image/pic/item/b151f8198618367ae7ec84df2c738bd4b31ce54f.jpg");
					list.add("http://g.hiphotos.baidu.com/image/pic/item/7af40ad162d9f2d3894757f7abec8a136327cc50.jpg");
					list.add("http://g.hiphotos.baidu.com/image/pic/item/a6efce1b9d16fdfa116c3cecb68f8c5494ee7bb4.jpg");
					holder3.imagesLayout.setImagesData(list);
					break;
				}
			}
			// All three types bind avatar, name, time, level and counts the same way. Type 0 loads
			// coverurl, type 1 loads the big picture of the first picurls entry, and type 2 passes
			// every small picture to the grid.
			switch (type) {
			case 0:
				imageLoader.displayImage(data.profileimageurl, holder1.avatar, avatarOptions, null);
				holder1.nameText.setText(data.screenname);
				holder1.timeText.setText(CommonUtils.formatTime(data.createtime));
				setLevelIcon(holder1.levelIcon, data.userlevel);
				holder1.contentText.setText(data.content);
				imageLoader.displayImage(data.coverurl, holder1.coverImage, avatarOptions, null);
				holder1.favourCount.setText(data.praisenum);
				holder1.discussCount.setText(data.replycount);
				// A new listener is set on each bind, replacing whatever the recycled row held
				// from its previous position.
				holder1.collectButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				holder1.favourLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				holder1.discussLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				break;
			case 1:
				imageLoader.displayImage(data.profileimageurl, holder2.avatar, avatarOptions, null);
				holder2.nameText.setText(data.screenname);
				holder2.timeText.setText(CommonUtils.formatTime(data.createtime));
				setLevelIcon(holder2.levelIcon, data.userlevel);
				holder2.contentText.setText(data.content);
				// When picurls is null or empty no image is requested, so a recycled row keeps the
				// image from its earlier use.
				if (data.picurls != null && !data.picurls.isEmpty()) {
					imageLoader.displayImage(data.picurls.get(0).bigpicture, holder2.coverImage, avatarOptions, null);
				}
				holder2.favourCount.setText(data.praisenum);
				holder2.discussCount.setText(data.replycount);

				holder2.favourLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				holder2.discussLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				break;
			case 2:
				imageLoader.displayImage(data.profileimageurl, holder3.avatar, avatarOptions, null);
				holder3.nameText.setText(data.screenname);
				holder3.timeText.setText(CommonUtils.formatTime(data.createtime));
				setLevelIcon(holder3.levelIcon, data.userlevel);
				holder3.contentText.setText(data.content);
				holder3.favourCount.setText(data.praisenum);
				holder3.discussCount.setText(data.replycount);
				// Small picture URLs are passed in picurls order; the grid is not updated when the
				// list is empty.
				if (data.picurls != null && !data.picurls.isEmpty()) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < data.picurls.size(); i++) {
						list.add(data.picurls.get(i).smallpicture);
					}
					holder3.imagesLayout.setImagesData(list);
				}

				holder3.favourLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				holder3.discussLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				break;
			}
			return convertView;
		}

		/**
		 * Holds the child views of a type 0 row; it is the only layout with book fields and a
		 * collect button.
		 */
		class BookViewHolder {
			public ImageView avatar;
			public TextView nameText;
			public TextView timeText;
			public ImageView levelIcon;
			public TextView contentText;
			public ImageView coverImage;
			public TextView bookName;
			public TextView bookType;
			public TextView bookLevel;
			public ImageView collectButton;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public TextView favourCount;
			public TextView discussCount;
		}

		class DiyViewHolder {
			public ImageView avatar;
			public TextView nameText;
			public TextView timeText;
			public ImageView levelIcon;
			public TextView contentText;
			public ImageView coverImage;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public TextView favourCount;
			public TextView discussCount;
		}

		/**
		 * Holds the child views of a type 2 row; it shows a NineGridlayout of images instead of a
		 * single cover.
		 */
		class DiscussViewHolder {
			public ImageView avatar;
			public TextView nameText;
			public TextView timeText;
			public ImageView levelIcon;
			public TextView contentText;
			public NineGridlayout imagesLayout;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public TextView favourCount;
			public TextView discussCount;
		}
	}

	/**
	 * A row tap only logs the tapped position.
	 */
	class DiscussItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			LogUtils2.debug("dev_user", "click position=======" + position);

		}
	}

	/**
	 * Maps "1" to "9" to the matching level background and "10" to the manager background; any
	 * other value leaves the background unchanged. level must not be null, because a switch on a
	 * null String throws NullPointerException.
	 */
	public void setLevelIcon(ImageView image, String level) {
		switch (level) {
		case "1":
			image.setBackgroundResource(R.drawable.level1);
			break;
		case "2":
			image.setBackgroundResource(R.drawable.level2);
			break;
		case "3":
			image.setBackgroundResource(R.drawable.level3);
			break;
		case "4":
			image.setBackgroundResource(R.drawable.level4);
			break;
		case "5":
			image.setBackgroundResource(R.drawable.level5);
			break;
		case "6":
			image.setBackgroundResource(R.drawable.level6);
			break;
		case "7":
			image.setBackgroundResource(R.drawable.level7);
			break;
		case "8":
			image.setBackgroundResource(R.drawable.level8);
			break;
		case "9":
			image.setBackgroundResource(R.drawable.level9);
			break;
		case "10":
			image.setBackgroundResource(R.drawable.manager);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			int itemsLastIndex = adapter.getCount(); // 数据集条目数
		if (lastVisible == itemsLastIndex) {
			if (!noMoreData && !loading) {
				loadDiscuss();
			}
		}
		break;
	}

}

@Override
public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	// This sum equals the adapter count exactly when the bottom row is on screen.
	lastVisible = firstVisibleItem + visibleItemCount; // 计算最后可见条目的索引
}
}
