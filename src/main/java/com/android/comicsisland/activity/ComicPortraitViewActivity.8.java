package com.android.comicsisland.activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import master.flame.danmaku.a.f;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicPortraitViewActivity extends BaseActivity implements EndViewPager.PagerListener,
        AbsListView.OnScrollListener, ReadPortListView.OnTouch {
    
    private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();

    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    
	private EndViewPager pager;// 左右滑动的viewpager
	public PageAdapter pagerAdapter;// viewpager的pageradapter
	private TextView pageIndicator;// 页码标识

	private ReadPortListView portListView;

	private BookDataStore bookData;

	private List<SourceReadBean> pageList;// 待加载图片的集合
	private String comicName;

	public static RelativeLayout rightCornerLayout = null;

	public int pagerPosition;// ViewPager当前页
	private int currentPageIndex;
	public boolean isHorizontalMode;

	public String bookId6, partId, extraInfo;
	private String partName, partVersion, sourcePartUrl, chapterTable;
	public String readMode2 = null;// 阅读模式标示

	private int screenWidth4, screenHeight4;
	public DatabaseOperator dbHelper5;// 数据库操作者

	private String bigBookId;
	private CollectionDialog collectionDialog; // 收藏提示

	public UserAccountBean userAccount;// 用户信息

	public PartInfoBean selectedPart;
	public PartInfoBean currentPart;

	/** 弹幕相关 */
	private f danmakuView;
	private boolean danmuOpen;
	private View danmuView, overlayView;

	public int pageCount;
	public boolean dragging;
	public View loadingView;

	private int danmuOffset;

	private final int modeFlag;

	private boolean isFullscreen = false;
	
	private WebView contentWebView;
	private RelativeLayout rootLayout;
	private boolean isListMode;
	private boolean isRightToLeft;
	
	private int brightnessLevel;
	
	Timer timer;
	
    public boolean handleTapZones(MotionEvent e) {
        boolean handled = false;
        if (pageList != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (screenWidth4 == 0 || screenHeight4 == 0) {
                screenWidth4 = dm.widthPixels;
                screenHeight4 = dm.heightPixels;
            }
            // While the danmu overlay is open, any tap only closes it and restores the corner
            // layout from its preference. It never turns a page as well.
            if (danmuOpen) {
                danmuOpen = !danmuOpen;
                ApiUrls.IS_ENABLED_FLAG = true;
                rootLayout.removeView(overlayView);
                updateDanmuState();
    			if (getBooleanPref("showRightCorner", true)) {
    				rightCornerLayout.setVisibility(View.VISIBLE);
    			} else {
    				rightCornerLayout.setVisibility(View.GONE);
    			}
                setDanmuVisible(false);
                updateBottomLayout();
            } else {
                float x = 0, y = 0;
                // Multi-touch events keep x and y at 0, which falls in the left zone.
                if (e.getPointerCount() == 1) {
                    x = e.getX();
                    y = e.getY();
                }
                if (isRightToLeft) {
                    // 从右向左阅读时ViewPager的下标与页码顺序相反
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || getStringPref("orientation", "") == "portrait"
                            || "portrait".equals(getStringPref("orientation", ""))) {
                        // Tap zones split the screen into thirds across and 3/10, 7/10 down, with
                        // 15 px dead bands at each boundary so a tap on an edge does nothing. Here
                        // the left third, or the top strip of the middle column, moves forward in
                        // the page list because reading runs right to left.
                        if (x < screenWidth4 / 3 - 15
                                || (x < screenWidth4 / 3 * 2 - 15 && y < screenHeight4 / 10 * 3 - 15)) {
                            // On the last page a tap goes to the next chapter through
                            // handleTurnPage instead of moving the pager.
                            if (pagerPosition < pageList.size() - 1) {
                                isHorizontalMode = true;
                                pagerPosition++;
                                if (pager != null)
                                    pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
                            } else {
                                danmuOffset = DANMU_ON;
                                handleTurnPage(danmuOffset);
                            }
                        } else if (x > screenWidth4 / 3 + 15
                                && x < screenWidth4 / 3 * 2 - 15
                                && y > screenHeight4 / 10 * 3 + 15
                                && y < screenHeight4 / 10 * 7 - 15) {
                            
                            isHorizontalMode = false;
                            if (danmuOpen == true) {
                                setDanmuVisible(false);
                                LogUtils2.debug("jdoe", "closeMenu=====onSingleTapUpView============");
                            } else {
                                LogUtils2.debug("jdoe", "openMenu======onSingleTapUpView===========");
                                setDanmuVisible(true);
                            }
                            changPopState(rootLayout);
                            
                        } else if (x > screenWidth4 / 3 * 2 + 15
                                || x > screenWidth4 / 3 + 15
                                && y > screenHeight4 / 10 * 7 + 15) {
                            if (pagerPosition > 0) {
                                isHorizontalMode = true;
                                pagerPosition--;
                                if (pager != null)
                                    pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
                            } else {
                                danmuOffset = DANMU_ALT;
                                handleTurnPage(danmuOffset);
                            }
                        }
                    }
                } else {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || getStringPref("orientation", "") == "portrait"
                            || "portrait".equals(getStringPref("orientation", ""))) {
                        // Left to right reading: the same zones as above, but the left zone goes
                        // back and the right zone goes forward, and pager items match list
                        // positions directly.
                        if (x < screenWidth4 / 3 - 15
                                || (x < screenWidth4 / 3 * 2 - 15 && y < screenHeight4 / 10 * 3 - 15)) {
                            if (pagerPosition > 0) {
                                isHorizontalMode = true;
                                pagerPosition--;
                                if (pager != null)
                                    pager.setCurrentItem(pagerPosition, true);
                            } else {
                                danmuOffset = DANMU_ALT;
                                handleTurnPage(danmuOffset);
                            }
                        } else if (x > screenWidth4 / 3 + 15
                                && x < screenWidth4 / 3 * 2 - 15
                                && y > screenHeight4 / 10 * 3 + 15
                                && y < screenHeight4 / 10 * 7 - 15) {// 中间区域
                            isHorizontalMode = false;
                            if (danmuOpen == true) {
                                setDanmuVisible(false);
                            } else {
                                setDanmuVisible(true);
                            }
                            changPopState(rootLayout);
                        } else if (x > screenWidth4 / 3 * 2 + 15
                                || x > screenWidth4 / 3 + 15
                                && y > screenHeight4 / 10 * 7 + 15) {
                            if (pagerPosition < pageList.size() - 1) {
                                isHorizontalMode = true;
                                pagerPosition++;
                                if (pager != null)
                                    pager.setCurrentItem(pagerPosition, true);
                            } else {
                                danmuOffset = DANMU_ON;
                                handleTurnPage(danmuOffset);
                            }
                        }
                    }
                }
            }
            // The tap counts as handled whenever a page list exists, even if it fell in a dead
            // band.
            handled = true;
        }
        return handled;
    }
    
    public void reversePageOrder() {
        Collections.reverse(pageList);
    }

    public void flipPageOrder() {
        Collections.reverse(pageList);
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The danmaku view is released after the default back handling and cleared so it is not
		// used again.
		if (danmakuView != null) {
			danmakuView.j();
			danmakuView = null;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// When volume keys turn pages (the default), the key-up is consumed so the system
			// volume does not change.
			if (!getBooleanPref("volume", true))
				onKeyUp = super.onKeyUp(keyCode, event);
			else
				onKeyUp = true;
			return onKeyUp;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!getBooleanPref("volume", true))
				onKeyUp = super.onKeyUp(keyCode, event);
			else
				onKeyUp = true;
			return onKeyUp;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// With the volume preference off, returning false leaves the key to the system.
			if (!getBooleanPref("volume", true))
				return false;
			updateBottomLayout();
			if (pagerPosition > 0) {
				if (isListMode== true) {
					if (portListView != null) {
						// List mode scrolls by two thirds of the screen height instead of paging,
						// 350 ms per scroll.
						portListView.smoothScrollBy(-(screenHeight4 / 3 * 2), 350);
					}
				} else {
					isHorizontalMode = true;
					pagerPosition--;
					// The pager item is taken as size - (pagerPosition + 1), the reversed mapping.
					pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
				}
			} else {
				danmuOffset = DANMU_ALT;
				handleTurnPage(danmuOffset);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!getBooleanPref("volume", true))
				return false;
			updateBottomLayout();
			if (pagerPosition < pageList.size() - 1) {
				if (isListMode == true) {
					if (portListView != null) {
						portListView.smoothScrollBy(screenHeight4 / 3 * 2, 350);
					}
				} else {
					isHorizontalMode = true;
					pagerPosition++;
					pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
				}
			} else {
				danmuOffset = DANMU_ON;
				handleTurnPage(danmuOffset);
			}
			break;
		case KeyEvent.KEYCODE_BACK:

			// Books already collected save progress and close. Others get the collection prompt
			// first.
			if (isInCollection(bigBookId)) {
				saveReadProgress();
				finish();
			} else {
				showCollectionDialog();
			}
			break;
		case KeyEvent.KEYCODE_MENU:

			changPopState(rootLayout);
			if (danmuView != null) {
				if (danmuOpen) {
					danmuView.setVisibility(View.VISIBLE);
				} else {
					danmuView.setVisibility(View.GONE);
				}
			}
			if (danmakuView != null) {
				if (danmuOpen) {
					danmakuView.h();
				} else {
					danmakuView.i();
				}
			}
			break;
		}
		return true;
	}
	
	private void showCollectionDialog() {
		// This guard keeps a second dialog from opening while one is showing.
		if (collectionDialog == null || !collectionDialog.isShowing()) {
			// Local and compressed-page reads close without offering to collect.
			if (TextUtils.equals(readMode2, "localRead") || TextUtils.equals(readMode2, "compresspages")) {
				saveReadProgress();
				finish();
			} else {
				collectionDialog = new CollectionDialog(this, getString(R.string.discuss_login_collection_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveReadProgress();
						// 收藏
						collectBook(bigBookId);
						collectionDialog.dismiss();
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						collectionDialog.dismiss();
						saveReadProgress();
						finish();
					}
				});
				collectionDialog.show();
			}
		}
	}
	
	public void saveReadProgress() {
		// The -1 and -2 marks on pagerPosition are stored as page 0.
		if (pagerPosition == -1 || pagerPosition == -2) {
			pagerPosition = 0;
		}
		// "00" is kept as the page URL when the position does not index a loaded page, including
		// an empty or null list.
		String imgurl = "00";
		if (pageList != null && !pageList.isEmpty() && pagerPosition < pageList.size() && pagerPosition >= 0) {
			imgurl = pageList.get(pagerPosition).imgurl;
		}
		ContentValues values = new ContentValues();
		values.put("clickpid", pagerPosition);
		values.put("pageurl", imgurl);
		values.put("partversion", partVersion);
		values.put("sourceparturl", sourcePartUrl);
		// The chapter row is keyed by book id and part id. Sync info and cache clearing follow,
		// and a download service start with type 5 is sent only on wifi.
		dbHelper5.updateRow(chapterTable, values, "mid=? and cid=?", new String[] { bookId6, partId });
		saveSyncInfo(partName, bigBookId, bookId6, CommonUtils.getCurrentTime(), partId, pagerPosition + "");
		imageLoader.clearMemoryCache();
		// 清理章节缓存
		clearList(ApiUrls.PART_INFO_LIST);

		if (AppConstants.networkType.equals("wifi")) {
			try {
				Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
				intent.setPackage(getPackageName());
				intent.putExtra("type", 5);
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any query failure counts as not collected, so the prompt is shown.
	 */
	private boolean isInCollection(String bigBookId) {
		boolean isInCollection = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + "MY_COLLECTION" + " where BIGMID = ?";
			cursor = dbHelper5.rawQuery(sql, new String[] { bigBookId });
			if (cursor.getCount() > 0) {
				isInCollection = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isInCollection;
	}

	public void requestBookInfo(String bigbookid, String url, int request_data) {
		if (CommonUtils.isNetworkAvailable(this)) {
			if (!CommonUtils.isEmpty(bigbookid)) {
				extraParams.clear();
				JSONObject obj = new JSONObject();
				try {
					// Only request code 105 sends app type, channel and version along with the
					// book id.
					if (request_data == 105) {
						obj.put("apptype", "6");
						obj.put("channel", ChannelUtil.getChannel(this));
						obj.put("appversion", AppUtils.getVersionName(this));
					}
					obj.put("bigbookid", bigbookid);
					requestWithUserToken(url, obj.toString(), false, request_data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Brightness is set back to the saved level whenever the window loses focus.
		if(!hasFocus) {
			CommonUtils.setBrightness(ComicPortraitViewActivity.this, brightnessLevel);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful result for request 2 marks both the selected and the current part bought,
		// updates the account from the returned balance, then retries the chapter turn in the last
		// direction in danmuOffset. Any other result refreshes the user profile.
		if (resultCode == RESULT_OK && data != null && requestCode == 2) {
			if (selectedPart != null) {
				selectedPart.buy = "1";
			}
			if (currentPart != null) {
				currentPart.buy = "1";
			}
			BalanceEntity response_data = (BalanceEntity) data
					.getParcelableExtra("DATA");
			if (response_data != null) {
			    isNightModeSupported(response_data.resultJson);
				if (userAccount != null) {
					userAccount.updateSelfBy(response_data);
				}
			}
			handleTurnPage(danmuOffset);
		} else {
			requestUserProfile(ApiUrls.CURRENT_USER.uid);
		}
	}
	
	/**
	 * This marks parts in the shared part list as bought by id. Unknown ids are ignored, and if a
	 * part id appears twice only its last index is marked. With parts [a, b, c] and pids [c, x],
	 * only c changes.
	 */
	public void markPartsBought(List<String> pids) {
		List<PartInfoBean> parts = ApiUrls.PART_INFO_LIST;
		if (pids == null || pids.size() == 0 || parts == null || parts.size() == 0) {
			return;
		}
		
		// Remember all specified parts by it's id and index
		Map<String, Integer> partsMap = new HashMap<String, Integer>(parts.size());
		for (int i = 0; i < parts.size(); i++) {
			partsMap.put(parts.get(i).getPart_id(), i);
		}
		
		for (int i = 0; i < pids.size(); i++) {
			String pid = pids.get(i);
			if (partsMap.containsKey(pid)) {
				parts.get(partsMap.get(pid)).buy = "1";
			}
		}
	}

	private void parseBookPartList(String responseData) {
		try {
			String code = CommonUtils.getJsonValue(responseData, "code");
			if ("200".equals(code)) {
				String jsoninfo = CommonUtils.getJsonValue(responseData, "info");
				if (!TextUtils.isEmpty(jsoninfo)) {
					BookPartBean bookPartBean = JsonUtils2.fromJson(jsoninfo, BookPartBean.class);
					if (bookPartBean != null) {
						List<PartInfoBean> newList = bookPartBean.bookPartList;
						// The shared part list is replaced only by a non-empty list. A bad code,
						// empty info or a parse error leaves it as it was.
						if (newList != null && newList.size() > 0) {
							ApiUrls.PART_INFO_LIST = newList;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideWebView() {
		try {
			// Nothing is reset unless the loading view exists. Loading about:blank before stopping
			// clears the page shown.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				contentWebView.loadUrl("about:blank");
				contentWebView.stopLoading();
				isFullscreen = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each fail type shows its own code on the retry button. Other types leave the text unchanged.
	 * failReason must be non-null when both the error layout and the button are given.
	 */
	public void showLoadError(FailReason failReason, RelativeLayout loadingError, TextView retryBtn, TextView loadingProgress) {
	    if (loadingProgress != null) {
	        loadingProgress.setVisibility(View.GONE);
	    }
	    if (loadingError != null) {
	        loadingError.setVisibility(View.VISIBLE);
	        if (retryBtn != null) {
	            retryBtn.setVisibility(View.VISIBLE);
	            if (failReason.getType() == FailReason.FailType.IO_ERROR) {
	                retryBtn.setText("-101");
	            } else if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
	                retryBtn.setText("-102");
	            } else if (failReason.getType() == FailReason.FailType.NETWORK_DENIED) {
	                retryBtn.setText("-103");
	            } else if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
	                retryBtn.setText("-104");
	            } else if (failReason.getType() == FailReason.FailType.UNKNOWN) {
	                retryBtn.setText("-105");
	            }
	        }
	    }
	}
	
	public void switchErrorLayout(RelativeLayout loadingError, TextView retryBtn,
			TextView loadingProgress) {
		if (loadingError != null) {
			loadingError.setVisibility(View.GONE);
		}
		if (retryBtn != null) {
			retryBtn.setVisibility(View.GONE);
		}
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void leftPager() {
	    if (pagerPosition == pageList.size() - 1 && isRightToLeft) {
	        danmuOffset = DANMU_ON;
	        handleTurnPage(danmuOffset);
	    } else if (pagerPosition == 0 && !isRightToLeft) {
	        danmuOffset = DANMU_ALT;
            handleTurnPage(danmuOffset);
	    }
	}
	
	@Override
	public void rightPager() {
        if (pagerPosition == 0 && isRightToLeft) {
            danmuOffset = DANMU_ALT;
            handleTurnPage(danmuOffset);
        } else if (pagerPosition == pageList.size() - 1 && !isRightToLeft) {
            danmuOffset = DANMU_ON;
            handleTurnPage(danmuOffset);
        }
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is the index of the last visible row. With rows 3 to 4 visible, it is 4. At the top
        // of the list it is forced to 0.
        currentPageIndex = firstVisibleItem + visibleItemCount - 1;
        if (firstVisibleItem == 0 && visibleItemCount != 0) {
            currentPageIndex = 0;
        }

        // While dragging, and while pagerPosition holds -1 or -2, the position is not overwritten
        // from the list.
        if (!dragging) {
            int first = portListView.getFirstVisiblePosition();
            if ((pagerPosition != first) && (pagerPosition != -2)
                    && (pagerPosition != -1)) {
                pagerPosition = first;
                int page = currentPageNumber();
                if (pageIndicator != null) {
                    pageIndicator.setText(page + "/" + ApiUrls.STATE_C);
                }
            }
        }
    }

    /**
     * The page number is clamped to 1..size: positions of 0 or below show 1, and size + 1 shows
     * size. With 8 pages, position 9 shows 8.
     */
    private int currentPageNumber() {
        int page = pagerPosition <= 0 ? 1 : pagerPosition;
        if (page == pageList.size() + 1) {
            page = pageList.size();
        }
        return page;
    }
	
	@Override
	public void onSingleTapUp(MotionEvent e) {
		// Raw Y is used, so zones are measured from the screen top, not the list top.
		float y = 0;
		if (e.getPointerCount() == 1) {
			y = e.getRawY();
		}
		if (y <= screenHeight4 / 3) {
			// In the top third, page 1 goes to the previous chapter. Any other page scrolls up two
			// thirds of the screen.
			if (currentPageNumber() == 1) {
                danmuOffset = DANMU_ALT;
                handleTurnPage(danmuOffset);
            } else {
                if (portListView != null) {
                    portListView.smoothScrollBy(-(screenHeight4 / 3 * 2), 350);
                }
            }
		} else if (y <= screenHeight4 / 3 * 2 && y > (screenWidth4 / 3)) {
			isHorizontalMode = false;
			changPopState(rootLayout);
			if (!danmuOpen) {
				setDanmuVisible(false);
			} else {
				setDanmuVisible(true);
			}
		} else if (y > screenHeight4 / 3 * 2) {
			// At the bottom, past the last row or on a single-page chapter, the next chapter
			// loads. Otherwise the list scrolls down.
			if (currentPageIndex > pageList.size() || (currentPageIndex == 0 && pageList.size() == 1)) {
				danmuOffset = DANMU_ON;
				handleTurnPage(danmuOffset);
			} else {
				if (portListView != null) {
					portListView.smoothScrollBy(screenHeight4 / 3 * 2, 350);
				}
			}
		}
		Log.w(TAG, "5511--> onSingleTapUp() -->pagerPosition=" + pagerPosition);
		pageIndicator.setText(pagerPosition + "/" + pageCount);
	}
	
	@Override
	public void onDoubleTap(MotionEvent arg0) {
	}
	
	private void saveSyncInfo(String cname,final String bigmid,String mid,
			String lastreadTime,String cid,String pageNo) {
		Cursor cursor = null;
		if (!TextUtils.isEmpty(bigmid)) {
			try {
				cursor = dbHelper5.rawQuery("select * from " + "MY_COLLECTION" + " where BIGMID = ? and MID = ?",
						new String[] { bigmid, mid });
				// Only books in the collection with this exact mid get sync info. The finally
				// block still closes the cursor on this return.
				if (cursor.getCount() <= 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// One sync row is kept per big book id: an existing one is updated, otherwise one is
			// inserted.
			boolean addNewFlag = true;
			try {
				cursor = dbHelper5.rawQuery("select * from " + "SYNC_INFO" + " where BIGMID = ?", new String[] { bigmid });
				if (cursor.getCount() > 0)
					addNewFlag = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			try {
				ContentValues syncvalues = new ContentValues();
				if (!addNewFlag) {
					syncvalues.put("BIGMID", bigmid);
					syncvalues.put("LASTREADTIME", lastreadTime);
					syncvalues.put("CID", cid);
					syncvalues.put("PAGEINDEX", pageNo);
					syncvalues.put("MID", mid);
					syncvalues.put("CNAME", cname);
					dbHelper5.updateRow("SYNC_INFO", syncvalues, "BIGMID = ?", new String[] { bigmid });
				} else {
					// TYPE is set only on insert, and book sources are saved only when a new row
					// is made.
					syncvalues.put("TYPE", 0);
					syncvalues.put("BIGMID", bigmid);
					syncvalues.put("LASTREADTIME", lastreadTime);
					syncvalues.put("CID", cid);
					syncvalues.put("PAGEINDEX", pageNo);
					syncvalues.put("MID", mid);
					syncvalues.put("CNAME", cname);
					dbHelper5.insertRow("SYNC_INFO", syncvalues);
					DownloadHelper.saveBookSources(this, bigmid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 }
}
