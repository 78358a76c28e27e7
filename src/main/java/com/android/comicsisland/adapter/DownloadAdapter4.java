/*
 * Shows a list of chapter downloads. Each row has a title, a page progress bar, progress text and
 * a state icon, and the icon's look and click action follow the item's STATUS string, "1" to "7".
 * Icon clicks start the download service with a type extra, then set a new local status and
 * redraw. A finished chapter ("7") first writes or updates its MY_HISTORY row and then opens the
 * reader. updateStatus takes progress for one chapter, rewrites its status and page counts, and
 * redraws that row in place if it is on screen.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.ComicPicReadActivity;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicFileCache;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadAdapter4 extends BaseAdapter {

	private Context context;
	/**
	 * Rows in display order. getView, the click listeners and updateStatus all read and change
	 * these beans in place, so each index must match the row the ListView shows at that position.
	 */
	public List<DownloadBean> downloadList = new ArrayList<>();
	/**
	 * Overwritten by every getView call with the parsed STATUS of the row just drawn, so after a
	 * layout pass it holds the last drawn row's status, not any chosen item's.
	 */
	public int currentStatus;

	/**
	 * Used by updateStatus to find the visible range and the child view of a changed row.
	 */
	public ListView listView;

	/**
	 * Used by the click handlers to read and write MY_HISTORY and COMIC_INFO.
	 */
	public DatabaseOperator dbHelper;

	/**
	 * The shared DatabaseOperator is fetched and opened here, and the queries in the click
	 * handlers rely on that having happened.
	 */
	public DownloadAdapter4(Context context, int index, ListView listView) {
		this.context = context;
		this.listView = listView;
		dbHelper = DatabaseOperator.getInstance(context);
		dbHelper.open();
	}

	/**
	 * After this call the adapter works on the caller's list object itself, so status and page
	 * changes made by the adapter are seen through that list. No redraw is triggered here; the
	 * caller has to request one.
	 */
	public void setData(List<DownloadBean> downloadList) {
		this.downloadList.clear();
		this.downloadList = downloadList;
	}

	@Override
	public int getCount() {
		return downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null instead of throwing, and getView then returns the
		// recycled row without binding it.
		if (position < downloadList.size())
			return downloadList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored as the view tag, so later recycles skip the findViewById lookups.
		// Inflating with a null parent means no layout params from the ListView are applied.
		if (convertView == null) {
			holder = new ViewHolder();
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.download_management_list_style, null);
			holder.titleText = (TextView) rl.findViewById(R.id.port_txt);
			holder.progressText = (TextView) rl.findViewById(R.id.progress);
			holder.stateIcon = (ImageView) rl.findViewById(R.id.download_state);
			holder.progressBar = (ProgressBar) rl.findViewById(R.id.seekBar1);
			rl.setTag(holder);
			convertView = rl;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DownloadBean item = (DownloadBean) getItem(position);
		if (item != null) {
			// A new listener is set on each bind, so it captures the item and position of this
			// bind rather than those of an earlier use of the recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {// 跳转到具体下载的话几漫画
										
										@Override
										public void onClick(View arg0) {
											if (item != null) {
												// Only a finished chapter ("7") opens the reader;
												// for any other status the row click does nothing.
												if (item.getSTATUS().equals("7")) {
													String sql = "select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";// 查询漫画的访问记录
													Cursor cursor = dbHelper.rawQuery(sql, new String[] { item.MID });
													if (cursor != null) {
														int clicpId = 0;
														// When history exists for this comic, the row is
														// updated to point at this chapter, and the resume
														// page depends on whether the stored chapter
														// matches.
														if (cursor.getCount() > 0) {// 存在访问记录
															cursor.moveToFirst();// 最顶部的记录
															ContentValues cv = new ContentValues();
															cv.put("BIGMID", downloadList.get(position).BIGBOOKID);// 大漫画ID
															cv.put("cid", Integer.parseInt(downloadList.get(position).CID));
															cv.put("cname", downloadList.get(position).CNAME);
															cv.put("readtime", CommonUtils.formatDate(new Date()));
															cv.put("cnum", Integer.valueOf(downloadList.get(position).CNUM));// 章节数
															cv.put("UPDATAPARTNAME", downloadList.get(position).UPDATACNAME);// 更新cname
															ApiConstants.STATE_B = 0;
															// If the stored CID differs from this chapter's,
															// reading starts at page 0 and CLICKPID is reset in
															// the row; otherwise the stored CLICKPID is parsed
															// and reused. Example: history CID "12" with
															// CLICKPID "5" and item CID "12" gives clicpId 5,
															// while item CID "13" gives 0.
															if (cursor.getString(cursor.getColumnIndex("CID")) != downloadList.get(position).getCID() && !(cursor.getString(cursor.getColumnIndex("CID"))).equals(downloadList.get(position).getCID())) {
																clicpId = 0;
																cv.put("CLICKPID", clicpId);
															} else {
																clicpId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("CLICKPID")));// 点击到第几页
															}
															// The update is keyed on mid, so every history row
															// for this comic gets the new chapter fields.
															dbHelper.updateRow("MY_HISTORY", cv, "mid=?", new String[] { downloadList.get(position).MID });
															cursor.close();
														} else {// 不存在访问记录
															cursor.close();
															cursor = dbHelper.rawQuery("select * from COMIC_INFO where MID = ?", new String[] { downloadList.get(position).MID });
															String author = "";
															String lastupdate = "";
															if (cursor.getCount() > 0) {
																cursor.moveToFirst();
																author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
																lastupdate = cursor.getString(cursor.getColumnIndex("UPDATEDATE"));
															}
															cursor.close();

															ContentValues cv = new ContentValues();
															cv.put("BIGMID", downloadList.get(position).BIGBOOKID);// 大漫画ID
															cv.put("mid", Integer.parseInt(downloadList.get(position).MID));
															cv.put("mname", item.MNAME);
															cv.put("cid", Integer.parseInt(downloadList.get(position).CID));
															cv.put("cname", item.CNAME);
															cv.put("cnum", Integer.valueOf(item.CNUM));
															cv.put("author", author);
															cv.put("logourl", item.ICON_RUL);
															cv.put("readtime", CommonUtils.formatDate(new Date()));
															cv.put("LASTUPTIME", lastupdate);
															cv.put("processtype", item.PROCESSTYPE);
															cv.put("upflag", 0);
															cv.put("pageurl", "nulll");
															cv.put("UPDATAPARTNAME", item.UPDATACNAME);// 更新
															cv.put("CHAREGTTYPE", item.CHAREGTTYPE);// 是否收费
															clicpId = 0;

															// An empty CUR_UPDATE_CID is stored as 0, because
															// parseInt would throw on it.
															if (CommonUtils.isEmpty(downloadList.get(position).CUR_UPDATE_CID)) {
																cv.put("lastupcid", 0);
															} else {
																cv.put("lastupcid", Integer.parseInt(item.CUR_UPDATE_CID));// 最后一话ID
															}
															dbHelper.insertRow("MY_HISTORY", cv);
														}

														// The reader gets the cached big-book bean, this
														// chapter's CID, the resume page and the downloaded
														// parts read from the file cache for this comic.
														BigBookBean jian = ComicFileCache.readBigBook(context, item.getBIGBOOKID());

														ComicPicReadActivity.start(context, jian, item.getCID(), clicpId, ComicFileCache.readDownloadedParts(context, item.MID));
													}

												}
											}

										}
									});
			holder.titleText.setText(item.getCNAME());

			// PAGESUM must be an integer string and currpage an integer string or empty (counted
			// as 0), or parseInt throws while the row is drawn.
			float status_num = Integer.parseInt(item.PAGESUM);// 总页数
			// Example: currpage "30" and PAGESUM "120" give 30 / 120 * 100 = 25 percent. The
			// values are floats so the division keeps its fraction; int division would give 0.
			float status_max = TextUtils.isEmpty(item.currpage) ? 0 : Integer.parseInt(item.currpage);// 下载了多少页

			// A zero total skips the division, which on floats would give NaN or infinity, and
			// shows an empty bar.
			if (status_num == 0) {
				holder.progressBar.setProgress(0);
			} else {
				holder.progressBar.setProgress((int) (status_max / status_num * 100));
			}
			// Codes from the inline comments: 1 waiting, 2 downloading, 3 and 5 paused, 4 and 6
			// failed, 7 finished. Any other value leaves the icon, text and listeners from the
			// recycled row unchanged.
			currentStatus = Integer.parseInt(item.getSTATUS());
			switch (currentStatus) {
			case 1:// 下载等待

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_ready_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_down);
				holder.progressText.setText(String.format(context.getString(R.string.download_status_wait), item.currpage, item.getPAGESUM()));
				// Tapping a waiting item sends type 3 with this MID and CID to the download
				// service and marks the item "3" locally without waiting for a reply from the
				// service. The row text changes at once, and notifyDataSetChanged redraws it with
				// the new status.
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String mid = item.getMID();
						String cid = item.getCID();
						Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
						intent.setPackage(context.getPackageName());
						intent.putExtra("type", 3);
						intent.putExtra("MID", mid);
						intent.putExtra("CID", cid);
						context.startService(intent);
						
						item.setSTATUS("3");
						holder.stateIcon.setImageResource(R.drawable.down_status_wite);
						holder.progressText.setText(String.format(context.getString(R.string.download_status_pause), item.currpage, item.getPAGESUM()));
						DownloadAdapter4.this.notifyDataSetChanged();
						
						
					}
				});

				break;
			case 2:// 下载中

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_ready_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_down);

				// Sends the same type 3 request as a waiting item, but moves the item to "5", the
				// other paused code, which resumes straight to "2" instead of "1".
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String mid = item.getMID();
						String cid = item.getCID();
						Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
						intent.setPackage(context.getPackageName());
						intent.putExtra("type", 3);
						intent.putExtra("MID", mid);
						intent.putExtra("CID", cid);
						context.startService(intent);
						
						item.setSTATUS("5");
						holder.stateIcon.setImageResource(R.drawable.down_status_wite);
						holder.progressText.setText(String.format(context.getString(R.string.download_status_pause), item.currpage, item.getPAGESUM()));

						DownloadAdapter4.this.notifyDataSetChanged();
					}
				});
				// currpage can be empty before any page arrives, so "0" is shown in its place. The
				// try block keeps a formatting failure from breaking the rest of the bind.
				String num = "0";
				try {
					if (item != null && !TextUtils.isEmpty(item.currpage)) {
						num = item.currpage;
					}
					holder.progressText.setText(String.format(context.getString(R.string.download_status_now), num, item.getPAGESUM()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 3:// 下载暂停

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_ready_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_wite);

				// Resuming needs a network; without one a toast is shown and nothing changes.
				// Otherwise the item is sent as a one-element add_downtask list of MID/CID values
				// with type 6, and its local status becomes "1" (waiting).
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
						} else {
							ArrayList<ContentValues> listtaskMids = new ArrayList<>();
							ContentValues cv = new ContentValues();
							cv.put("MID", item.getMID());
							cv.put("CID", item.getCID());
							listtaskMids.add(cv);
							Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
							intent.setPackage(context.getPackageName());
							intent.putExtra("type", 6);
							intent.putParcelableArrayListExtra("add_downtask", listtaskMids);
							context.startService(intent);
							
							item.setSTATUS("1");
							holder.stateIcon.setImageResource(R.drawable.down_status_down);
							holder.progressText.setText(String.format(context.getString(R.string.download_status_now), item.currpage, item.getPAGESUM()));
							DownloadAdapter4.this.notifyDataSetChanged();
						}
					}
				});

				holder.progressText.setText(String.format(context.getString(R.string.download_status_pause), item.currpage, item.getPAGESUM()));

				break;
			case 4:// 下载失败

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_pause_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_wite);

				// A failed item with status 4 is retried the same way as status 3 and also returns
				// to "1".
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
						} else {
							ArrayList<ContentValues> listtaskMids = new ArrayList<>();
							ContentValues cv = new ContentValues();
							cv.put("MID", item.getMID());
							cv.put("CID", item.getCID());
							listtaskMids.add(cv);
							Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
							intent.setPackage(context.getPackageName());
							intent.putExtra("type", 6);
							intent.putParcelableArrayListExtra("add_downtask", listtaskMids);
							context.startService(intent);
							
							item.setSTATUS("1");
							holder.stateIcon.setImageResource(R.drawable.down_status_down);
							holder.progressText.setText(String.format(context.getString(R.string.download_status_now), item.currpage, item.getPAGESUM()));
							DownloadAdapter4.this.notifyDataSetChanged();
						}
					}
				});

				holder.progressText.setText(String.format(context.getString(R.string.download_status_fail), item.currpage, item.getPAGESUM()));

				break;
			case 5:// 下载暂停

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_pause_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_wite);

				// Uses the same type 6 request as statuses 3 and 4, but moves the item straight to
				// "2" (downloading) instead of "1".
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
						} else {
							ArrayList<ContentValues> listtaskMids = new ArrayList<>();
							ContentValues cv = new ContentValues();
							cv.put("MID", item.getMID());
							cv.put("CID", item.getCID());
							listtaskMids.add(cv);
							Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
							intent.setPackage(context.getPackageName());
							intent.putExtra("type", 6);
							intent.putParcelableArrayListExtra("add_downtask", listtaskMids);
							context.startService(intent);
							
							item.setSTATUS("2");
							holder.stateIcon.setImageResource(R.drawable.down_status_down);
							holder.progressText.setText(String.format(context.getString(R.string.download_status_now), item.currpage, item.getPAGESUM()));
							DownloadAdapter4.this.notifyDataSetChanged();
						}
					}
				});
				holder.progressText.setText(String.format(context.getString(R.string.download_status_pause), item.currpage, item.getPAGESUM()));
				break;
			case 6:// 下载失败

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_pause_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_wite);

				// Failed status 6 behaves like paused status 5: the retried item is marked "2".
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
						} else {
							ArrayList<ContentValues> listtaskMids = new ArrayList<>();
							ContentValues cv = new ContentValues();
							cv.put("MID", item.getMID());
							cv.put("CID", item.getCID());
							listtaskMids.add(cv);
							Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
							intent.setPackage(context.getPackageName());
							intent.putExtra("type", 6);
							intent.putParcelableArrayListExtra("add_downtask", listtaskMids);
							context.startService(intent);
							
							item.setSTATUS("2");
							holder.stateIcon.setImageResource(R.drawable.down_status_down);
							holder.progressText.setText(String.format(context.getString(R.string.download_status_now), item.currpage, item.getPAGESUM()));
							DownloadAdapter4.this.notifyDataSetChanged();
						}
					}
				});

				holder.progressText.setText(String.format(context.getString(R.string.download_status_fail), item.currpage, item.getPAGESUM()));

				break;

			case 7:// 下载成功

				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.down_over_progress_style));
				holder.stateIcon.setImageResource(R.drawable.down_status_pause);

				// Tapping the icon of a finished chapter runs the same history and reader steps as
				// the row click listener.
				holder.stateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String sql = "select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";// 查询漫画的访问记录
						Cursor cursor = dbHelper.rawQuery(sql, new String[] { item.MID });
						if (cursor != null) {
							int clicpId = 0;
							if (cursor.getCount() > 0) {// 存在访问记录
								cursor.moveToFirst();// 最顶部的记录
								ContentValues cv = new ContentValues();
								cv.put("BIGMID", downloadList.get(position).BIGBOOKID);// 大漫画ID
								cv.put("cid", Integer.parseInt(downloadList.get(position).CID));
								cv.put("cname", downloadList.get(position).CNAME);
								cv.put("readtime", CommonUtils.formatDate(new Date()));
								cv.put("cnum", Integer.valueOf(downloadList.get(position).CNUM));// 章节数
								cv.put("UPDATAPARTNAME", downloadList.get(position).UPDATACNAME);// 更新cname
								ApiConstants.STATE_B = 0;
								if (cursor.getString(cursor.getColumnIndex("CID")) != downloadList.get(position).getCID() && !(cursor.getString(cursor.getColumnIndex("CID"))).equals(downloadList.get(position).getCID())) {
									clicpId = 0;
									cv.put("CLICKPID", clicpId);
								} else {
									clicpId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("CLICKPID")));// 点击到第几页
								}
								dbHelper.updateRow("MY_HISTORY", cv, "mid=?", new String[] { downloadList.get(position).MID });
								cursor.close();
							} else {// 不存在访问记录
								cursor.close();
								cursor = dbHelper.rawQuery("select * from COMIC_INFO where MID = ?", new String[] { downloadList.get(position).MID });
								String author = "";
								String lastupdate = "";
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();
									author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
									lastupdate = cursor.getString(cursor.getColumnIndex("UPDATEDATE"));
								}
								cursor.close();

								ContentValues cv = new ContentValues();
								cv.put("BIGMID", downloadList.get(position).BIGBOOKID);// 大漫画ID
								cv.put("mid", Integer.parseInt(downloadList.get(position).MID));
								cv.put("mname", item.MNAME);
								cv.put("cid", Integer.parseInt(downloadList.get(position).CID));
								cv.put("cname", item.CNAME);
								cv.put("cnum", Integer.valueOf(item.CNUM));
								cv.put("author", author);
								cv.put("logourl", item.ICON_RUL);
								cv.put("readtime", CommonUtils.formatDate(new Date()));
								cv.put("LASTUPTIME", lastupdate);
								cv.put("processtype", item.PROCESSTYPE);
								cv.put("upflag", 0);
								cv.put("pageurl", "nulll");
								cv.put("UPDATAPARTNAME", item.UPDATACNAME);// 更新
								cv.put("CHAREGTTYPE", item.CHAREGTTYPE);// 是否收费
								clicpId = 0;

								if (CommonUtils.isEmpty(downloadList.get(position).CUR_UPDATE_CID)) {
									cv.put("lastupcid", 0);
								} else {
									cv.put("lastupcid", Integer.parseInt(item.CUR_UPDATE_CID));// 最后一话ID
								}
								dbHelper.insertRow("MY_HISTORY", cv);
							}

							BigBookBean jian = ComicFileCache.readBigBook(context, item.getBIGBOOKID());

							ComicPicReadActivity.start(context, jian, item.getCID(), clicpId, ComicFileCache.readDownloadedParts(context, item.MID));
						}
					}
				});

				holder.progressText.setText(String.format(context.getString(R.string.download_status_over), item.currpage, item.getPAGESUM()));

				break;

			default:
				break;
			}

		}
		return convertView;
	}

	/**
	 * Finds the row by CID alone, scanning downloadList, and the first match wins. type 0 maps to
	 * "7", 1 to "6", 2 to "2" and 3 to "5"; any other type keeps the status but still stores the
	 * page counts.
	 */
	public void updateStatus(String mid, String cid, int type, int current, int total) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int pos = -1;
		for (int i = 0; i < downloadList.size(); i++) {
			if (cid.equals(downloadList.get(i).getCID())) {
				pos = i;
				break;
			}
		}

		if (pos != -1) {
			switch (type) {
			case 0:
				downloadList.get(pos).STATUS = "7";
				break;
			case 1:
				downloadList.get(pos).STATUS = "6";
				break;
			case 2:
				downloadList.get(pos).STATUS = "2";
				break;
			case 3:
				downloadList.get(pos).STATUS = "5";
				break;
			}
			// Stored as strings because the bean fields hold strings and getView parses them back
			// with Integer.parseInt.
			downloadList.get(pos).currpage = current + "";
			downloadList.get(pos).PAGESUM = total + "";
		}
		// Only a visible row is redrawn, and its child index is pos minus the first visible
		// position: first visible 10 and pos 12 give child 2. Rows off screen pick up the new
		// values at their next bind.
		if (pos >= firstVisiblePosition && pos <= lastVisiblePosition) {
			View view = listView.getChildAt(pos - firstVisiblePosition);

			// Rechecks that pos is still inside the list and still holds this CID before binding
			// in place. The existing child is passed as convertView so its holder is reused
			// instead of inflating a new row, and exceptions such as parse failures are printed
			// rather than thrown.
			if (view != null && pos < downloadList.size() && downloadList.get(pos).getCID().equals(cid)) {
				try {
					getView(pos, view, listView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the four row views found once per inflated row, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		public TextView titleText;
		public TextView progressText;
		public ImageView stateIcon;
		public ProgressBar progressBar;
	}
}
