/*
 * Shows a book's chapter list and returns the tapped chapter to the caller. onCreate reads the
 * "bid", "vid" and "oid" extras, then loadChapters → loadBookInfo → showBookInfo → loadParts →
 * fetchParts → onPartsLoaded → updateLoadedState. fetchParts loads blocks of at most 200 chapters
 * by oid, from the remote service (and stores them in the database) or, when offline, from the
 * database. Three triggers share fetchParts: pulling down prepends the block before the first
 * shown oid (INSERT_TOP), the scroll listener appends after the last (APPEND), and the range popup
 * replaces the list (REFRESH). They share bookBean, whose ibvo is treated as the chapter total,
 * the allPartsLoaded flag, and the footer progress bar, which doubles as the loading flag.
 */
package com.android.comicsisland.activity.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.RangeAdapter;
import com.android.comicsisland.adapter.story.StoryPartAdapter;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.q;
import com.peltario.txtreaderlib.util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说目录页
 * 
 */
public class KReaderIndexActivity extends AppCompatActivity implements View.OnClickListener, c_2.e{

	/**
	 * Key under which OnItemClick puts the chosen part in the result Intent.
	 */
	public static final String EXTRA_PART_BEAN = "partBean";

	/**
	 * Sentinel oid: fetchParts then works out the start oid from what partAdapter already holds.
	 */
	private static final int AUTO_OID = -1;
	private String bookId;
	private String volumeId;
	/**
	 * First oid loaded once book info is shown; the "oid" extra defaults to 1.
	 */
	private int startOid;

	private ImageView backButton;
	private TextView titleView;
	private TextView updateInfoView;
	private TextView partDirectorView;

	private TextView moreCategoryView;
	private ProgressBar progressBar;

	private StoryPartAdapter partAdapter;

	private NestedRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private StoryBean bookBean;
	/**
	 * Set once a block comes back shorter than 200 or the last shown oid reaches bookBean.ibvo; it
	 * stops further APPEND loads. It is cleared by any REFRESH load or any load from oid 1.
	 */
	private boolean allPartsLoaded = false;
	private DatabaseOperator dbHelper;
	/**
	 * Collected copy of the book from the local database. It is shown when offline and overwritten
	 * when the remote copy has a larger ibvo.
	 */
	private StoryBean collectedBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kreader_index);

		dbHelper = DatabaseOperator.getInstance(this);
		// Opened before any load, because offline reads and the inserts of received chapters both
		// go through dbHelper.
		dbHelper.open();

		bookId = getIntent().getStringExtra("bid");
		volumeId = getIntent().getStringExtra("vid");
		startOid = getIntent().getIntExtra("oid", 1);

		initViews();
		// The argument is not used further; loading starts from startOid once showBookInfo runs.
		loadChapters(startOid);
	}

	public void initViews() {
		// The footer's progress bar and text act as the list's loading indicator and status line
		// (see showLoading and hideLoading).
		View footView = LayoutInflater.from(KReaderIndexActivity.this).inflate(R.layout.sort_list_footer_view, null);
		moreCategoryView = (TextView) footView.findViewById(R.id.tvMoreCategory);
		progressBar = (ProgressBar) footView.findViewById(R.id.progBar);

		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.title_activity_comic_chapterlist));
		updateInfoView = (TextView) findViewById(R.id.kReaderIndex_updateInfo);
		partDirectorView = (TextView) findViewById(R.id.kReaderIndex_partDirector);

		backButton.setOnClickListener(this);
		partDirectorView.setOnClickListener(this);

        refreshLayout = (NestedRefreshLayout)findViewById(R.id.kReaderIndex_refreshLayout);
        recyclerView = (RecyclerView)findViewById(R.id.support_recyclerview);

		partAdapter = new StoryPartAdapter(R.layout.layout_kreader_index_part);
		partAdapter.setMaxTextWidth(ScreenUtils2.getScreenWidth((Context) this));
		partAdapter.h(footView);
		partAdapter.a(this);

        recyclerView.setAdapter(partAdapter);
        recyclerView.addItemDecoration(new com.quadelia.hfrecyleviewlib.i(1, Color.GRAY));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // scrollListener is a field initialised at construction, so it is already non-null when it
        // is attached here.
        recyclerView.addOnScrollListener(scrollListener);
		// Pull-down handler: loads the block just before the first shown chapter, or ends the
		// refresh at once when offline or already at oid 1.
		refreshLayout.setOnRefreshListener(new NestedRefreshLayout.a_2() {

			@Override
			public void a() {
				if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
					// With an empty list, or with a first shown chapter at oid 1, there is nothing
					// earlier to load.
					int firstOid = partAdapter.b() == 0 ? 1 : partAdapter.c(0).getOid();
					if (firstOid == 1) {
						refreshLayout.a(false);
					} else {
						firstOid = firstOid - 200 == 0 ? 1 : firstOid;
						fetchParts(bookId, firstOid, DataState.INSERT_TOP);
					}
				} else {
					refreshLayout.a(false);
				}
			}
		});
		// Read before loadChapters runs, because loadBookInfo needs it for the offline fallback.
		collectedBook = StoryCollectDbOperator.getStoryCollect(dbHelper, bookId);
	}

	public void loadChapters(int oid) {
		partAdapter.setSelectedVid(volumeId);
		// Book info is fetched only once; later calls reuse bookBean.
		if (bookBean == null) {
			loadBookInfo(bookId);
		} else {
			showBookInfo(bookBean);
		}
	}
	
	public void loadBookInfo(String bookId) {
		if (!TextUtils.isEmpty(bookId)) {
			// Offline with no collected copy, only a toast is shown and no chapters are loaded. An
			// empty bookId does nothing at all.
			if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
				if (collectedBook != null) {
					showBookInfo(collectedBook);
				} else {
					ToastUtil.showLong(this, getResources().getString(
							R.string.net_not_connect));
				}
			} else {
				GlobalStoryApi.instance().getService().asyncStoryInfo(bookId, new StoryRemoteCallBack() {

					@Override
					public void onSuccess(Object o) {
						onInfoLoaded((StoryBean) o);
					}

					public void onInfoLoaded(StoryBean bean) {
						showBookInfo(bean);
					}

					@Override
					public void onError(StoryRemoteResult.Error error) {

					}
				});
			}
		}
	}

	public void showBookInfo(StoryBean book) {
		if (null != book) {
			// bookBean must be set before loadParts, because fetchParts reads bookBean.ibvo to
			// size each block.
			bookBean = book;
			partAdapter.setStory(book);
			updateInfoView.setText(String.format(getResources().getString(R.string.totalCountChapter), String.valueOf(book.ibvo)));

			loadParts(String.valueOf(book.bid), startOid);

			// The collected record is rewritten for the current user only when the remote book
			// reports a larger ibvo than the stored one.
			if (collectedBook != null && collectedBook.ibvo < book.ibvo) {
				collectedBook.updateSelf(book);
				GlobalStoryApi.instance().init(KReaderIndexActivity.this).getLocalService().updateCollectStroy(ApiUrls.CURRENT_USER.uid, collectedBook);
			}
		}
	}

	/**
	 * 
	 * @param oid -1 自动从上次已加载的oid后面，即oid-1是已加载的，oid是将被加载的
     */
	public void loadParts(String bookId, int oid) {
		fetchParts(bookId, oid, DataState.REFRESH);
	}

	/**
	 * Works out the start oid and block size for the given state, then loads that range from the
	 * database (offline) or from the remote service (online). Either path ends in onPartsLoaded or
	 * finishLoading.
	 */
	public void fetchParts(String bookId, int oid, final DataState state) {
		if (!TextUtils.isEmpty(bookId)) {
			if (oid == AUTO_OID) {
				// Example: if the last shown oid is 400, an APPEND starts at 401.
				oid = (state == DataState.REFRESH || partAdapter.b() == 0) ? 1
						: partAdapter.c(partAdapter.b() - 1).getOid() + 1;
			}

			boolean auto = false;
			// A REFRESH replaces the list, so what follows it is loaded anew.
			if (oid == 1 || state == DataState.REFRESH) {
				allPartsLoaded = false;
			}
			// APPEND and REFRESH read forward from oid. INSERT_TOP reads backward, ending just
			// before oid.
			auto = (state == DataState.APPEND || state == DataState.REFRESH);
			int size = 0;
			if (auto) {
				// Forward size is what remains up to ibvo, capped at 200. With ibvo 450, oid 401
				// gives 50, while oid 201 gives 250, which is capped to 200.
				size = bookBean.ibvo - (oid - 1);
				size = size >= 200 ? 200 : size;
			} else {
				// Backward block. With a first shown oid of 401, size is 200 and oid becomes 201,
				// which loads 201–400. With 150, size is 149 and oid becomes 1.
				size = oid >= 200 ? 200 : oid - 1;
				oid = oid - size;
			}

			if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
				// Offline, the same oid/size window is read from chapters stored by earlier online
				// loads.
				List<StoryPartBean> listCollectChapters = StoryCollectDbOperator.getStoryChaptersListByOID(dbHelper, bookId, oid, size);
				if (null != listCollectChapters && listCollectChapters.size() > 0) {
					onPartsLoaded(listCollectChapters, state);

					// onPartsLoaded may just have set allPartsLoaded; the footer then states that
					// there is no network.
					if (allPartsLoaded) {
						hideLoading(R.string.net_not_connect);
					}
				} else {
					// With nothing stored, the load states are still ended so the refresh and
					// scroll handling are released.
					finishLoading(state);
				}
			} else {
				// The spinner is shown only when more chapters are expected and it isn't already
				// showing.
				if (!allPartsLoaded  && !isLoading()) {
					showLoading(R.string.loading);
				}

				GlobalStoryApi.instance().getService().getBookVolumes(bookId, oid, size, new StoryRemoteCallBack() {

					@Override
					public void onSuccess(Object o) {
						onPartsReceived((List) o);
					}

					public void onPartsReceived(List<StoryPartBean> parts) {
						// Stored before display, so a later offline fetchParts can serve the same
						// range.
						StoryCollectDbOperator.insertStoryChapters(dbHelper, parts);
						onPartsLoaded(parts, state);
					}

					@Override
					public void onError(StoryRemoteResult.Error error) {
						// On failure the list is left as it is; only the pending load states are
						// ended.
						finishLoading(state);
					}
				});
			}
		}
	}

	/**
	 * Ends a load: scrollListener.d() is always called, and refreshLayout.a() only for INSERT_TOP,
	 * the one state started by the pull-down handler.
	 */
	public void finishLoading(DataState state) {
		if (scrollListener != null) {
			scrollListener.d();
		}
		if (state == DataState.INSERT_TOP && refreshLayout != null) {
			refreshLayout.a();
		}
	}

	public void onPartsLoaded(List<StoryPartBean> parts, DataState dataState) {
		// A null list is ignored completely, including finishLoading.
		if (parts != null) {
			finishLoading(dataState);

			if (partAdapter != null) {
				// INSERT_TOP, REFRESH and APPEND hand the block to partAdapter through a(0, …),
				// d(…) and e(…) respectively.
				if (dataState == DataState.INSERT_TOP) {
					partAdapter.a(0, parts);
				} else if (dataState == DataState.REFRESH) {
					partAdapter.d(parts);
				} else if (dataState == DataState.APPEND) {
					partAdapter.e(parts);
				}
				// For APPEND, a short block alone marks the end. For a full block, and for the
				// other states, updateLoadedState also compares the last shown oid with ibvo.
				if (!allPartsLoaded && dataState == DataState.APPEND) {
					allPartsLoaded = parts.size() < 200;
					if (!allPartsLoaded) {
						updateLoadedState(parts);
					}
				} else if (!allPartsLoaded) {
					updateLoadedState(parts);
				}
			}
		}
	}

	public void updateLoadedState(List<StoryPartBean> parts) {
        if (partAdapter.b() > 0) {
            // Example: with ibvo 450, a full block ending at oid 400 keeps loading, while a block
            // ending at 450 marks everything loaded. Needs bookBean to be non-null.
            allPartsLoaded = (parts.size() < 200) || (partAdapter.c(partAdapter.b() - 1).getOid() >= bookBean.ibvo);
            if (allPartsLoaded) {
                hideLoading(R.string.load_all_part);
            }
        }
    }

    @Override
	public void onClick(View v) {
		// ClickGuard.isFastClick() returning true skips the click entirely.
		if(ClickGuard.isFastClick())return;
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Replaces the default exit animation with a left-to-right slide.
			overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
			break;
		case R.id.kReaderIndex_partDirector:
			showPartDirectory();
			break;
		}
	}
	
	/**
	 * Created on the first opening of the range popup and reused afterwards.
	 */
	private RangeAdapter rangeAdapter;
	private PopupWindow popupWindow;
	public void showPartDirectory() {
		if (null != bookBean) {
			// Needs book info and a non-zero partAdapter.b(); otherwise a loading toast is shown
			// instead.
			if (null != partAdapter && partAdapter.b() != 0) {
				if (null == popupWindow) {
					View view = View.inflate(this, R.layout.popup_part_list, null);
					RecyclerView partRecycler = (RecyclerView) view.findViewById(R.id.partRecycle);
					popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rangeAdapter = new RangeAdapter(R.layout.layout_popup_rangeitem);
					partRecycler.setAdapter(rangeAdapter);
					partRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
				}
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.isOutsideTouchable();
				popupWindow.update();

				popupWindow.showAsDropDown(partDirectorView);
				// A fresh item listener is set on every opening. It scrolls to a range already in
				// the list, or reloads the list from that range.
				rangeAdapter.a(new c_2.e() {
					@Override
					public void OnItemClick(View view, int position) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						if (rangeAdapter == null || partAdapter == null) {
							return;
						}
						RangeAdapter.RangeItem range = rangeAdapter.c(position);
						// Only if range.start lies between the oids of the first and last shown
						// parts is the matching row searched for. Any other range triggers a
						// REFRESH from range.start, which replaces the list.
						if (partAdapter.b() > 0 && range.start >= partAdapter.c(0).getOid() && range.start <= partAdapter.c(partAdapter.b() - 1).getOid()) {
							int positionTemp = -1;
							for (int i = 0; i < partAdapter.b(); i++) {
								StoryPartBean part = partAdapter.c(i);
								if (null != part && part.getOid() == range.start) {
									positionTemp = i;
									break;
								}
							}
							if (positionTemp >= 0) {
                                recyclerView.scrollToPosition(partAdapter.f() != null ? positionTemp + 1 : positionTemp);
							}
						} else {
							fetchParts(bookId, range.start, DataState.REFRESH);
						}
					}
				});
				// Ranges are rebuilt from ibvo on every opening, so they follow the latest book
				// info.
				rangeAdapter.d(buildRanges(200, bookBean.ibvo));
			} else {
				ToastUtil.showLong(KReaderIndexActivity.this, getResources().getString(
						R.string.loading));
			}
		}
	}

	// pageSize: 每页数量,total:总集数
	public List<RangeAdapter.RangeItem> buildRanges(int pageSize, int total) {
		// Ceiling division. For pageSize 200 and total 450 this gives 3 ranges: 1–200, 201–400 and
		// 401–450.
		int size = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
		List<RangeAdapter.RangeItem> list = new ArrayList<RangeAdapter.RangeItem>(size);

		if (total == 0) {//没有集数
			return list;
		}

		for (int i = 0; i < size; i++) {
			RangeAdapter.RangeItem range = new RangeAdapter.RangeItem();
			range.start = (pageSize * i + 1);
			range.end = (i < size - 1 ? pageSize * (i + 1) : total);
			range.label = range.start +" - "+ range.end;
			list.add(range);
		}

		return list;
	}

	/**
	 * Loading state is read from the footer spinner's visibility rather than kept in a separate
	 * flag.
	 */
	public boolean isLoading() {
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}

	public void showLoading(int stringResId) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (moreCategoryView != null) {
			moreCategoryView.setText(getResources().getString(stringResId));
		}
	}

	public void hideLoading(int stringResId) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (moreCategoryView != null) {
			moreCategoryView.setText(getResources().getString(stringResId));
		}
	}

	@Override
	public void OnItemClick(View view, int position) {
		// The part is sent back under EXTRA_PART_BEAN with RESULT_OK, and the screen then closes.
		StoryPartBean part = partAdapter.c(partAdapter.d(position)).clone();

		Intent intent = new Intent();
		intent.putExtra(
				KReaderIndexActivity.EXTRA_PART_BEAN, part);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.alpha_1_to_0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open range popup first and leaves the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * a() loads the next block after the last shown oid (AUTO_OID with APPEND) until
     * allPartsLoaded is set. After that it only hides a spinner that is still visible and shows
     * the all-loaded text.
     */
    q scrollListener = new q() {

        @Override
        public void b() {

        }

        @Override
        public void a() {
			if (!allPartsLoaded) {
				fetchParts(bookId, AUTO_OID, DataState.APPEND);
			} else if (isLoading()) {
				hideLoading(R.string.load_all_part);
			}
        }
    };

}
