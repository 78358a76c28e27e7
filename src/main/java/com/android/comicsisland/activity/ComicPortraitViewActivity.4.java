package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.view.VipPartPresentDialog;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

// Reader activity that shows the pages of a comic part either as a vertical list or in a pager.
public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener,
		EndViewPager.PagerListener, ReadPortListView.OnTouch {

	public static final int DANMU_ON = 1;
	public static final int DANMU_ALT = 2;
	public static final int DANMU_OFF = 3;

	private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();
	
	public static RelativeLayout rightCornerLayout = null;
	
	public PartInfoBean currentPart;
	
	public PartInfoBean selectedPart;
	
	private ReadPortListView portListView; // 竖向列表(ListView)
	
	private BookDataStore bookData;
	
	public DatabaseOperator dbHelper5;	// 数据库
	
	public UserAccountBean userAccount; // 用户信息
	
	private int readCount; // 阅读章节数
	
	private TextView pageIndicator; // 页数和总页数文本
	
	private TextView titleView;
	
	private EndViewPager pager; // 页面滑动ViewPager
	public int pageCount;
	private int screenWidth4;
	
	private boolean isRightToLeft;
	
	public boolean dragging;
	
	TimerTask timerTask;
	
	private View overlayView;

	private RelativeLayout rootLayout;
	
	private List<SourceReadBean> pageList;
	
	private String partTitle; // 部分标题
	
	public PageAdapter pagerAdapter; // 滑动页面适配器
	
	private String currentPartNumber;  // 当前部分顺序号
	
	public String comicName; // 书名
	
	public String bookId6;
	
	public String partId;
	
	private String partName;
	
	private String subjectName;
	
	private String bigBookName;
	
	private String monthType;
	private String buyType;
	
	private String bigBookId;
	private String bigBookBrief;
	public String bookLevel;
	
	public String sourceUrl;
	
	private boolean isListMode;  // 是否列表模式
	
	private boolean danmuOpen;
	

	private boolean bookFreeFlag = false;
	
	private String sourcePartUrl;
	
	private String authorName2;
	
	private String chargeType;
	
	private String bookAuthor, communitySectionId, bigBookId2, gradeScore, coverUrl, superscript;
	
	private String partVersion;	
	
	public int pagerPosition; // ViewPager滑动的位置
	
	private String isFullscreen;
	private String readPartName;

	public boolean isLoaded = false;
	
	public ComicReadBean comicReadInfo = null;
	
	public String readMode2 = null;
	
	private String basePath = null;
	
	private final int presetValue;
	
	private DisplayImageOptions imageOptions;
	
	private String chapterTable;

	@Override
	protected void finishQuery(String result, int requestCode) {
		super.finishQuery(result, requestCode);
		ApiUrls.STATE_B = 0;
		// Requests dispatch on requestCode; STATE_B is reset to 0 first, for every response,
		// before any parsing.
		if (requestCode == 10004) {
			parseBookPartList(result);
		}
		else if (requestCode == 10000000) {
			parseUserResponse(result);
		}
		else if (requestCode == 13) {
			parseBannerResponse(result);
		}
		else if (requestCode == 23) {
			parseDetailResponse(result);
		}
		else if (requestCode == 1) {
			loadDanmuList(result);
		}
		else if (requestCode != 106 || !"200".equals(CommonUtils.getJsonString(result, "code"))) {
			// a successful response to request 106 needs no further handling
			if (result != null) {
				try {
					String code = CommonUtils.getJsonString(result, "code");
					if ("200".equals(code)) {
						if (requestCode == 103) {
							// Detail is read from info.comicsdetail; a string of two characters or
							// fewer (such as "[]") is treated as having no entries.
							String strInfo = CommonUtils.getJsonString(CommonUtils.getJsonString(result, "info"), "comicsdetail");
							ArrayList<BigBookBean> list = new ArrayList<BigBookBean>();
							if (strInfo != null && strInfo.length() > 2) {
								Type type3 = new TypeToken<ArrayList<BigBookBean>>() {
								}.getType();
								Gson gson3 = new Gson();
								list = gson3.fromJson(strInfo, type3);
								// Only the first entry is used; its fields feed the bookrack row
								// that saveToBookrack writes later.
								if (list != null && list.size() > 0) {
									bookLevel = list.get(0).booklevel;
									bigBookId2 = list.get(0).bigbook_id;
									bigBookBrief = list.get(0).bigbook_brief;
									coverUrl = list.get(0).coverurl;
									bigBookName = list.get(0).bigbook_name;
									superscript = list.get(0).superscript;
									gradeScore = list.get(0).gradescore;
									bookAuthor = list.get(0).bigbook_author;
									communitySectionId = list.get(0).communitysectionid;
								} else {
									showToast("Please try again later.", 0);
								}
							}
							// The 105 source request is sent whether or not the list above had
							// entries, so bigBookId2 may still hold an earlier value here.
							requestBookInfo(bigBookId2, ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_SOURCE_V3_PATH, 105);
						} else if (requestCode == 105) {
							String strInfo = CommonUtils.getJsonString(CommonUtils.getJsonString(result, "info"), "comicssource");
							ArrayList<SourceBean> list = new ArrayList<SourceBean>();
							// A non-empty source list is stored in the bookrack; an empty or
							// missing one only shows a toast.
							if (!TextUtils.isEmpty(strInfo) && strInfo.length() > 2) {
								Type type2 = new TypeToken<ArrayList<SourceBean>>() {
								}.getType();
								Gson gson2 = new Gson();
								list = gson2.fromJson(strInfo, type2);
								saveToBookrack(list);
							} else {
								showToast("Please try again later.", 0);
							}
						}
						else
						{
							// Any other successful request code is treated as a page-list response
							// for the current part.
							String info = CommonUtils.getJsonString(result, "info");
							if (TextUtils.isEmpty(info)) {
								return;
							}
							comicReadInfo = JsonUtils2.parseObject(info, ComicReadBean.class);
							// Without at least one page there is nothing to show, so the reader
							// stops here.
							if(comicReadInfo == null || comicReadInfo.pages == null || comicReadInfo.pages.isEmpty()) {
								showMessage(getString(com.android.comicsisland.activity.R.string.connect_error));
								return;
							}
							
							// iscomplete "0" marks a part that is charged, and it sets
							// bookFreeFlag.
							bookFreeFlag = TextUtils.equals(comicReadInfo.iscomplete, "0") ? true : false;
							// isLoaded is set by readNextPart when the next part has not been
							// bought. Clearing it here makes the purchase screen open once per
							// such load.
							if(isLoaded && TextUtils.equals(comicReadInfo.iscomplete, "0") && ComicConfigUtils.isKqvipddListed(this)) {
								isLoaded = false;
								if (ApiUrls.PART_INFO_LIST != null) {
									for(PartInfoBean b : ApiUrls.PART_INFO_LIST) {
										if(TextUtils.equals(b.getPart_id(), partId)) {
											selectedPart = b;
											break;
										}
									}
								}
								// selectedPart is dereferenced here, so it must already be set,
								// either by the loop above or by an earlier readPart.
								VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice, userAccount.usingdeposit, userAccount.usingpresent,
										bookId6, selectedPart.getPart_id(), buyType, monthType, selectedPart.sourceprice, true, comicReadInfo.waitsecond, bigBookId, comicName);
								readBean.chargetype = chargeType;
								BuyPartDialogActivity.start2(this, readBean, 2);
								bookFreeFlag = false;
							}
							else {
								if (!TextUtils.isEmpty(comicReadInfo.givepartnum) && ComicConfigUtils.isKqvipddListed(this)) {
									final VipPartPresentDialog presentDialog = new VipPartPresentDialog(this);
									presentDialog
											.setButton(getString(com.android.comicsisland.activity.R.string.read_right_now_2));
									presentDialog.setPartNum(comicReadInfo.givepartnum);
									presentDialog.setOnCheckClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											presentDialog.dismiss();
										}
									});
									presentDialog.show();
								}
								Log.w(TAG, "1868 finishQuery->pagerPosition="+pagerPosition);
								// pageList is the list the adapters were built on, so it is
								// cleared and refilled in place rather than replaced.
								pageList.clear();
								pageList.addAll(comicReadInfo.pages);
								if(pageList != null && !pageList.isEmpty()){
									pageCount = pageList.size();
								}
								// Every page inherits the part's encryption type.
								for (int i = 0; i < pageCount; i++) {
									pageList.get(i).isCompressedFile = comicReadInfo.encryptiontype;
								}
								ApiUrls.STATE_C = pageList.size();
								if (pageList.size() > 0) {
									ApiUrls.PENDING_VALUE = pageList.get(0).imgurl;
									
									int pageNum = currentPageNumber();
									
									String totalPageStr = "";
									// The server's totalpage wins over the number of pages
									// received when it is present and not "0". For example, 12
									// pages received with totalpage "20" give a count of 20.
									if (selectedPart == null) {
										for (PartInfoBean info2 : ApiUrls.PART_INFO_LIST) {
											if (TextUtils.equals(info2.getPart_id(), partId) && !TextUtils.equals("0", info2.getTotalpage())) {
												totalPageStr = info2.getTotalpage();
												break;
											}
										}
									} else {
										if (!selectedPart.getTotalpage().equals("0")) {
											totalPageStr = selectedPart.getTotalpage();
										}
									}
									
									
									if (!TextUtils.isEmpty(totalPageStr)) {
										ApiUrls.STATE_C = Integer.parseInt(totalPageStr);
										pageCount = ApiUrls.STATE_C;
									}
									
									// pagerPosition -1 means "open at the last page", so the
									// indicator shows total/total. It shows an empty first half
									// when no totalpage was found.
									if(pagerPosition == -1) {
										pageIndicator.setText(totalPageStr + "/" + ApiUrls.STATE_C);
									} else {
										pageIndicator.setText(pageNum + "/" + ApiUrls.STATE_C);
									}
		
									showPages();
								}
								else {
									Toast.makeText(this, com.android.comicsisland.activity.R.string.detail_net_error, 0).show();
								}
							}
						}
					}
					else {
						showToast(CommonUtils.getJsonString(result, "code_msg"), 0);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					showToast("Please try again later.", 0);
				}
			}
			else {
				showToast("Please try again later.", 0);
			}
		}
	}

	private void saveToBookrack(ArrayList<SourceBean> list) {
		if (list != null && list.size() > 0) {
			ContentValues values = null;
			SourceBean bean = list.get(0);
			values = new ContentValues();
			values.put("communitysectionid", communitySectionId);
			values.put("UPDATAPARTNAME", bean.updatemessage);
			values.put("bigmid", bigBookId2);
			values.put("bigmname", bigBookName);
			values.put("lastselect", 0);
			values.put("mid", bean.book_id);
			values.put("mname", bigBookName);
			values.put("superscript", superscript);
			values.put("cid", "0");
			values.put("cname", "0");
			values.put("cnum", 0);
			values.put("author", bookAuthor);
			values.put("score", gradeScore);
			values.put("logourl", coverUrl);
			values.put("processtype", "0");
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME", bean.updatedate);
			values.put("upflag", 0);
			values.put("cate", 1);
			values.put("pageurl", "null");
			values.put("lastupcid", bean.totalpart);
			values.put("first", 1);
			dbHelper5.insertRow("MY_COLLECTION", values);
			Toast.makeText(this,R.string.add_bookrack, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post("read_collection");
			LogUtils2.debug("reader_debug", "event=======post================");
		}
	}
	
	/**
	 * pagerPosition sentinels: -1 opens at the last page, while 0 and -2 open at the start. Any
	 * other value is a page index.
	 */
	public void showPages(){
		if(pagerPosition==0){
			loadDanmu(pagerPosition);
		}
		if (isListMode && portListView != null) {
			if (bookData == null) {
				Log.w(TAG, "1964--> setPortraitRead() -->pagerPosition="+pagerPosition);
				bookData = new BookDataStore(this, pageList, imageLoader, imageOptions, screenHeight, screenWidth4,
						portListView);
				portListView.setAdapter(bookData);
				if (pagerPosition != -1) {
					if (pagerPosition==0||pagerPosition==-2) {
						// At the start the list selects index 1, not 0, but only when there are at
						// least two pages.
						if (pageList.size() > 1) {
							portListView.setSelection(1);
						}
					} else {
						// An index past the end is ignored, and the list keeps its current
						// position.
						if (pageList.size() > pagerPosition) {
							portListView.setSelection(pagerPosition);
						}
					}
				} else {
					// For "last page", the list position becomes the page count, and the indicator
					// shows it against pageCount.
					pagerPosition = pageList.size();
					pageIndicator.setText(pagerPosition + "/" + pageCount);
					portListView.setSelection(pagerPosition);
				}
				// Listeners are attached only when the adapter is first created. Later loads just
				// swap in the data.
				portListView.setOnScrollListener(this);
				portListView.setOnTouch(this);
			} else {
				Log.w(TAG, "1999--> setPortraitRead() -->pagerPosition="+pagerPosition);
				bookData.setList(pageList);
				bookData.notifyDataSetChanged();
				// 列表滑动到相应位置
				if (pagerPosition != -1) {
					if (pagerPosition == 0 || pagerPosition == -2) {
						// -2 is normalised to 0 here so that later scroll handling sees a real
						// index.
						pagerPosition = 0;
						if (pageList.size() > 1) {
							portListView.setSelection(1);
						}
					} else {
						if (pageList.size() > pagerPosition) {
							portListView.setSelection(pagerPosition);
						}
					}
				} else {
					pagerPosition = pageList.size();
					pageIndicator.setText(pagerPosition + "/" + pageCount);
					portListView.setSelection(pagerPosition);
				}
			}
			dragging = false;
		}
		else if (pager != null) {
			int selectPostion = 0;
			if (isRightToLeft) {
				// Right-to-left reading reverses pageList in place, so indices are mirrored. With
				// 10 pages, position 2 becomes item 10 - (2 + 1) = 7.
				reversePageOrder();
				if (pagerPosition != -1) {
					if (pagerPosition == -2) {
						pagerPosition = 0;
					}
					selectPostion = pageList.size() - (pagerPosition + 1);
				} else {
					// After reversing, the last page sits at item 0, while pagerPosition still
					// records the last logical index.
					pagerPosition = pageList.size() - 1;
					selectPostion = 0;
				}
			}
			else {
				if (pagerPosition != -1) {
					if (pagerPosition == -2) {
						pagerPosition = 0;
					}
					selectPostion = pagerPosition;
				} else {
					pagerPosition = pageList.size() - 1;
					selectPostion = pageList.size() - 1;
				}
			}
			pageIndicator.setText(selectPostion + "/" + pageList.size());
			pager.setVisibility(View.VISIBLE);
			// Old page views are dropped before the adapter gets the new data, so no page from the
			// previous part stays attached.
			pager.removeAllViews();
			if (pagerAdapter == null) {
				pagerAdapter = new PageAdapter(pageList);
				pager.setAdapter(pagerAdapter);
			}
			Log.w(TAG, "2051--> setPortraitRead() selectPostion="+selectPostion);
			pagerAdapter.updateData(pageList);

			final int selectPos = selectPostion;
			// setCurrentItem is deferred until the pager has laid out, so the jump lands on the
			// new adapter contents. The listener removes itself to run only once, and the removal
			// call changed name at API 16.
			pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Log.w(TAG, "addOnGlobalLayoutListener selectPostion="+selectPos);
					if (Build.VERSION.SDK_INT >= 16) {
						pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					pager.setCurrentItem(selectPos, false);
				}
			});
		}
		titleView.setText(partTitle);
	}
	
	private void loadCollectionRecord() {
		Cursor cursor = null;
		try {
			// Only the first matching collection row is read. When none matches, readCount and
			// readPartName keep their previous values.
			cursor = dbHelper5.rawQuery("select * from MY_COLLECTION where MID = ?", new String[] { bookId6 });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
				readPartName = cursor.getString(cursor.getColumnIndex("READPART"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void readNextPart() {
		if (ApiUrls.PART_INFO_LIST != null && ApiUrls.PART_INFO_LIST.size() > 0) {
			if (TextUtils.isEmpty(currentPartNumber)) {
				Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// When this is the last part, reading either ends or, for charged content, asks for
			// the next part through getNextPart.
			PartInfoBean lastPartInfo = PartListUtils.getLastPart(ApiUrls.PART_INFO_LIST);
			if (!currentPartNumber.equals(lastPartInfo.getPartnumber())) {
				if (comicReadInfo == null || !TextUtils.equals(comicReadInfo.iscomplete, "0")) {
					// findPartIndex returning exactly the list size means "past the end" and leads
					// to the end page. Any other out-of-range value does nothing.
					final int nextIndex = findPartIndex(currentPartNumber, 1);
					if (nextIndex >= 0 && nextIndex < ApiUrls.PART_INFO_LIST.size()) {
						readPart(ApiUrls.PART_INFO_LIST.get(nextIndex), -2);
					} else if (nextIndex == ApiUrls.PART_INFO_LIST.size()) {
						Intent endPage = new Intent(this, EndPageActivity.class);
						endPage.putExtra("DATA", bigBookId);
						endPage.putExtra("AUTHOR", authorName2);
						endPage.putExtra("SUBJECT_NAME", subjectName);
						startActivity(endPage);
						finish();
					}
				}
				else {
					// When the current part is charged and has not been bought, isLoaded is set so
					// that the response in finishQuery opens the purchase screen.
					if(selectedPart != null && !TextUtils.equals("1", selectedPart.buy)){
						isLoaded = true;
					} else {
						isLoaded = false;
					}
					final PartInfoBean nextPart = PartListUtils.getNextPart(ApiUrls.PART_INFO_LIST, currentPartNumber);
					readPart(nextPart, pagerPosition);
				}
			}
			else {
				if(TextUtils.equals(readMode2, "localRead")) {
					Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (comicReadInfo == null || !TextUtils.equals(comicReadInfo.iscomplete, "0")) {
						Intent endPage = new Intent(this, EndPageActivity.class);
						endPage.putExtra("DATA", bigBookId);
						endPage.putExtra("AUTHOR", authorName2);
						endPage.putExtra("SUBJECT_NAME", subjectName);
						startActivity(endPage);
						finish();
					}
					else {
						if(selectedPart != null && !TextUtils.equals("1", selectedPart.buy)){
							isLoaded = true;
						}else{
							isLoaded = false;
						}
						final PartInfoBean nextPart = PartListUtils.getNextPart(ApiUrls.PART_INFO_LIST, currentPartNumber);
						readPart(nextPart, pagerPosition);
					}
				}
			}
		}
		else {
			// With no part list at all, local reading only shows a toast, while online reading
			// goes straight to the end page.
			if(TextUtils.equals(readMode2, "localRead")) {
				Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent endPage = new Intent(this, EndPageActivity.class);
				endPage.putExtra("DATA", bigBookId);
				endPage.putExtra("AUTHOR", authorName2);
				endPage.putExtra("SUBJECT_NAME", subjectName);
				startActivity(endPage);
				finish();
			}
		}
	}

	private void readPart(PartInfoBean partInfo, int pageNumber) {
		if (partInfo != null) {
			// The source is opened and selectedPart is replaced before any checks. A return below
			// leaves selectedPart pointing at the new part without its pages loaded.
			openPartSource(basePath, partInfo.sourceparturl, comicName, partInfo.getName());
			LogUtils2.debug("reader_debug", "partName============="+partInfo.getName());
			selectedPart = partInfo;
			currentPart = selectedPart;
			// Parts already in the local database skip the network and payment checks entirely.
			if (!isBookInDb(bookId6, partInfo.getPart_id(), dbHelper5)) {
				if (!CommonUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// 不免费，且不是限免
				if (!TextUtils.isEmpty(partInfo.currentprice) && !TextUtils.equals(isFullscreen,"1") && !TextUtils.equals(partInfo.islimited, "1")) {
					// 章节收费
					if (userAccount == null) {
						// Without an account, the user either logs in (result code 5) or has their
						// profile fetched. In both cases the part is not opened now.
						if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
							Intent intent = new Intent(this, LoginActivity.class);
							startActivityForResult(intent, 5);
							return;
						}
						requestUserProfile(ApiUrls.CURRENT_USER.uid);
						return;
					} 
					if(UserStateUtil.hasFreeAccess(this, bigBookId)){
						switchToPart(partInfo,pageNumber);
						return;
					}
					if (TextUtils.equals(partInfo.monthtype, "1")) {
						// Month-type parts that have not been bought open the purchase screen when
						// the book is not listed, or when bookLevel is "9".
						if ((TextUtils.isEmpty(partInfo.buy) || TextUtils.equals(partInfo.buy, "0"))
								&& (!ComicConfigUtils.isKqvipddListed(this) || TextUtils.equals(bookLevel, "9"))) {
							VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, partInfo.getName(), null, partInfo.currentprice, userAccount.usingdeposit, userAccount.usingpresent,
									bookId6, partInfo.getPart_id(), buyType, monthType, partInfo.sourceprice, false, null, bigBookId, comicName);
							readBean.chargetype = chargeType;
							BuyPartDialogActivity.start2(this, readBean, 2);
							return;
						}
					} else if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(partInfo.buy, "0") && !ComicConfigUtils.isKqvipddListed(this)) {
						// 未包月且未购买本章节时弹出购买框
						VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, partInfo.getName(), null, partInfo.currentprice, userAccount.usingdeposit,
								userAccount.usingpresent, bookId6, partInfo.getPart_id(), buyType, monthType, partInfo.sourceprice, true,
								null, bigBookId, comicName);
						readBean.chargetype = chargeType;
						BuyPartDialogActivity.start2(this, readBean, 2);
						return;
					}
				}
			}
			switchToPart(partInfo,pageNumber);
		}
	}
	
	/**
	 * This records the part as read, updates the reader state and requests the part's pages.
	 */
	private void switchToPart(PartInfoBean partInfo, int pageNumber){ 
		ContentValues values3 = new ContentValues();
		// The part id must be numeric, because parseInt throws on anything else and that aborts
		// the switch.
		values3.put("cid", Integer.parseInt(partInfo.getPart_id()));
		values3.put("cname", partInfo.getName());
		values3.put("readtime", CommonUtils.formatDate(new Date()));
		values3.put("cnum", partInfo.getPartnumber());
		dbHelper5.updateRow("MY_COLLECTION", values3, "mid=?",
				new String[] { bookId6 });
		// The same values are reused, so these two columns are added only after the MY_COLLECTION
		// update. Adding them earlier would also write them into that table.
		values3.put("partversion", partVersion);
		values3.put("sourceparturl", partInfo.getSourceparturl());
		dbHelper5.updateRow(chapterTable, values3, "mid=?", new String[] { bookId6 });
		currentPartNumber = partInfo.getPartnumber();
		partTitle = partInfo.getName();
		
		partName = partInfo.getName();
		sourceUrl = partInfo.getMsourceparturl();
		sourcePartUrl = partInfo.getSourceparturl();
		// The danmu flag is flipped before updateDanmuState, and the overlay view is removed from
		// the root layout first.
		danmuOpen = !danmuOpen;
		rootLayout.removeView(overlayView);
		updateDanmuState();
		if (getBooleanPref("showRightCorner", true)) {
			rightCornerLayout.setVisibility(View.VISIBLE);
		}
		else {
			rightCornerLayout.setVisibility(View.GONE);
		}
		
		// pagerPosition must be set before the page request, because showPages reads it when the
		// response arrives.
		pagerPosition = pageNumber;
		ApiUrls.IS_ENABLED_FLAG = true;
		
		sourcePartUrl = partInfo.getSourceparturl();
		loadPartPages(bookId6, partInfo.getPart_id(), partInfo.monthtype, partInfo.currentprice, "0");
	}

}
