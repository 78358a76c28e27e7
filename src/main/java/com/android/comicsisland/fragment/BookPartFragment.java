/*
 * Shows a book's chapter list inside the book detail screen and opens the chapter the user taps.
 * Loading goes from the bound big book to its first source, then to the chapter list; each step
 * uses the network when it is up and a file cache when it is not, and the results pass through
 * finishQuery by request id. The sort order is stored per source book, and a jump popup is offered
 * for long lists. Opening a chapter checks whether it is stored locally, readable or must be
 * bought, then writes reading history and collection rows before starting the reader. The chapter
 * is kept as pending so that a successful purchase result can open it again.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BuyPartDialogActivity;
import com.android.comicsisland.activity.ComicPicReadActivity;
import com.android.comicsisland.activity.EndPageActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MiGuWebViewActivity;
import com.android.comicsisland.adapter.PartListAdapter;
import com.android.comicsisland.adapter.PopupPartAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.GifDialogHelper;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ListUtil;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.MiguDialog;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPartFragment extends BaseQueryFragment2<BigBookBean> implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {
    /**
     * Filled by bindBigBook or by parseSourceList; when null, loading must first resolve a source
     * from the big book.
     */
    public SourceBean source;//书籍来源
    public BookPartBean bookPart;//书籍章节集合
    public PartListAdapter partAdapter;//书籍章节adapter
    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;//书籍章节展示列表
    private TextView updateInfoView;//连载信息
    private TextView sortView;//排序按钮
    private TextView directorView;//目录按钮
    /**
     * Overwritten in initViews from the stored per-book flag, so this default only holds until the
     * views exist.
     */
    private boolean descending = true;//排序方式
    private PopupWindow partPopup;
    private PopupPartAdapter popupAdapter;
    public BigBookBean bigBook;//大书籍信息
    /**
     * Chapter the user last tried to open; retryPendingPart reopens it after a purchase, and
     * readPart clears it once the reader starts.
     */
    private PartInfoBean pendingPart;
    private DatabaseOperator dbHelper;
    private Dialog dialog;
    private long lastClickTime = 0;
    /**
     * Raw adapter position of the last tap, before getRealPosition maps it.
     */
    private int clickedPosition;//记录上一次点击的位置
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_book_part, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showParts and saveHistory both query dbHelper, so they depend on this open having run
        // first.
        dbHelper = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dbHelper.open();
    }


    @Override
    public void bindBigBook(BigBookBean bigBook) {
        // A null argument is ignored and the previous book and source are kept.
        if (bigBook != null) {
            this.bigBook = bigBook;
            // The source may still be null here; loadPartList then falls back to loadCachedSource
            // to find one.
            this.source = bigBook.source;
        }
    }

    @Override
    public boolean hasBigBook() {
        return bigBook != null;
    }

    @Override
    public void firstResumeVisible() {
        // Views and the adapter are built before refreshPart, because showParts does nothing while
        // partAdapter is null.
        initViews();
        refreshPart();
    }

    public void refreshPart() {
        // Reuses an already parsed chapter list instead of loading it again.
        if (bookPart != null) {
            showParts(bookPart);
            return;
        }
        loadPartList();
    }

    public void loadPartList() {
        // With a known source the chapters load directly; otherwise the source list is resolved
        // first and parseSourceList then calls loadPart.
        if (source != null) {
            loadPart(source.book_id);
        } else {
            loadCachedSource();
        }
    }

    @Override
    public void resumeVisible() {
    }

    @Override
    public void pauseVisible() {
    }

    public void initViews() {
        sortView = (TextView) getView().findViewById(R.id.partSort);
        directorView = (TextView) getView().findViewById(R.id.partDirector);
        sortView.setOnClickListener(this);
        directorView.setOnClickListener(this);
        updateInfoView = (TextView) getView().findViewById(R.id.updatainfo);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        partAdapter = new PartListAdapter(R.layout.detail_part_list_item, bigBook);
        partAdapter.setScreenWidth(ScreenUtils2.getScreenWidth(getActivity()));
        recyclerView.setAdapter(partAdapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        partAdapter.setOnItemClickListener(this);
        // A config check gives the order to use when the user's stored flag is true; a false or
        // missing flag always gives ascending order.
        boolean isDesc = ComicConfigUtils.isNotInShowGameList(getActivity(), "mhzjdxxs");
        // The key is "isDasc" followed by the source book id, or the bare prefix when no source is
        // known yet; onClick writes the same key.
        boolean isDasc = getLocalBoolean("isDasc" + ((source != null) ? source.book_id : ""), false);
        if (isDasc) {
            this.descending = isDesc;
        } else {
            this.descending = false;
        }
        // Label and icon must match the order chosen above before any data arrives.
        updateSortButton(descending);
        if (bigBook != null)
            if (TextUtils.equals(bigBook.progresstype, "0")) {
                updateInfoView.setText(getString(R.string.book_updata_end));
            } else {
                if (TextUtils.isEmpty(bigBook.updatedetail)) {
                    updateInfoView.setText(getString(R.string.bookdetial_update));
                } else {
                    try {
                        String contend = String.format(getString(R.string.updata_week), bigBook.updatedetail);
                        SpannableStringBuilder builder = new SpannableStringBuilder(contend);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#e7370c"));
                        builder.setSpan(span, contend.indexOf("|") + 1, contend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        updateInfoView.setText("ongoing | " + bigBook.updatedetail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The adapter maps the raw list position to an index in its data, and that index is used
        // for getItem.
        final int realPosition = partAdapter.getRealPosition(position);
        clickedPosition = position;//记录点击的位置
        // Taps are ignored until the chapter list, the big book and the source are all loaded.
        if (bookPart != null && bigBook != null && source != null && bookPart.bookPartList != null)
            if (TextUtils.equals(bookPart.viewtype, "3")) {
                // Viewtype "3" does not open a chapter; it opens the source URL in the web view
                // instead.
                startActivity(new Intent(getActivity(), MiGuWebViewActivity.class).putExtra("loadurl", source == null ? null : source.sourceurl).putExtra("readtype", 1));
            } else if (TextUtils.equals(bookPart.viewtype, "3") || TextUtils.equals(bookPart.viewtype, "2") ||
                    TextUtils.equals(bookPart.viewtype, "4") || TextUtils.equals(bookPart.viewtype, "5")) {
                final MiguDialog migu = new MiguDialog(getActivity(), R.drawable.toast_bg_1, getString(R.string.migu_toast_1), getString(R.string.migu_toast_2));
                migu.show();
                // A Handler made on the main thread posts to the main looper, so the dialog is
                // dismissed and the chapter opened on the UI thread 3000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        migu.dismiss();
                        openPart(partAdapter.getItem(realPosition));
                    }
                }, 3000);
            } else {
                openPart(partAdapter.getItem(realPosition));
            }
    }

    public void loadPart(String bookId) {
        // Online, a book id of "0" only shows the sold-out toast; offline, the cached response is
        // fed back through finishQuery.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (TextUtils.equals("0", bookId)) {
                if (getActivity() != null)
                    ToastUtil.showLong(getActivity(), getActivity().getResources().getString(R.string.comicSoldOut));
            } else {
                fetchPartInfo(bookId);
            }
        } else {
            String partText = ComicFileCache.readPartInfoText(getActivity(), bookId);
            if (!TextUtils.isEmpty(partText)) {
                // Uses id 10005 so the cached text is parsed and shown without being written to
                // the cache again; the cached text is the full response, so it still needs code
                // "200".
                finishQuery(partText, 10005);
            }
        }
    }

    public void fetchPartInfo(String bookId) {
        // The callback does the same work as request id 10004 in finishQuery: parse "info", show
        // the chapters, then cache the raw response under the source book id.
        RequestApi.requestBookStatusAsync(getActivity(), ApiConstants.CURRENT_USER.uid,
                bookId, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        try {
                            String info = JsonUtils2.getString(response, "info");
                            parseBookPart(info);
                            showParts(bookPart);
                            ComicFileCache.writePartInfoText(getActivity(), source.book_id, response);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onResponseFail(Throwable t, String res) {

                    }
                });
    }

    private void loadCachedSource() {
        // Without a big book there is no id to look up, so nothing loads.
        if (bigBook != null) {
            String bookSource = ComicFileCache.readCachedBigBook(getActivity(), bigBook.bigbook_id);
            // The cached copy is handled first so the list can appear at once, then the network
            // request still runs.
            if (!TextUtils.isEmpty(bookSource))
                finishQuery(bookSource, 10013);
            // Its result arrives as 10012, which only parses sources when none was set yet, so a
            // source found from the cache is kept.
            RequestApi.requestBigBookShareEncrypted(this, bigBook.bigbook_id, false, 10012);
        }
    }


    @Override
    protected void finishQuery(String response, int requestId) {
        // The base class gets every response first; an empty response then stops here.
        super.finishQuery(response, requestId);
        if (TextUtils.isEmpty(response)) return;
        try {
            String code = JsonUtils2.getString(response, "code");
            // Any code other than "200" shows the server's code_msg as a toast and changes
            // nothing.
            if ("200".equals(code)) {
                switch (requestId) {
                    case 10004:
                        String partinfo = JsonUtils2.getString(response, "info");
                        parseBookPart(partinfo);
                        showParts(bookPart);
                        // Caches the whole response, not just "info", so the offline path can
                        // check the code again.
                        ComicFileCache.writePartInfoText(getActivity(), source.book_id, response);
                        break;
                    case 10005:
                        String partcache = JsonUtils2.getString(response, "info");
                        parseBookPart(partcache);
                        showParts(bookPart);
                        break;
                    case 10013:
                        ToastUtil.showShort(getActivity(), "BOOK_SOURCE_CACHE");
                        String sourcecache = JsonUtils2.getString(response, "info");
                        parseSourceList(sourcecache);
                        break;
                    case 10012:
                        String sourceInfo = JsonUtils2.getString(response, "info");
                        if (source == null)
                            parseSourceList(sourceInfo);
                        // Caching happens even when the source was already set from the cache.
                        ComicFileCache.writePartText(getActivity(), bigBook.bigbook_id, response);
                        break;

                    default:
                        break;
                }
            } else {
                String msg = JsonUtils2.getString(response, "code_msg");
                ToastUtil.showLong(getActivity(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBookPart(String partinfo) {
        try {
            if (!TextUtils.isEmpty(partinfo)) {
                // A failed or empty parse leaves the previous bookPart in place.
                BookPartBean bookPart = JsonUtils2.parseBean(partinfo, BookPartBean.class);
                if (bookPart != null) {
                    // Stamps the current display order on the bean so it carries the order it was
                    // parsed under.
                    bookPart.isDesc = descending;
                    this.bookPart = bookPart;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showParts(BookPartBean bookPart) {
        if (bookPart == null || bookPart.bookPartList == null)
            return;
        List<PartInfoBean> partList = bookPart.bookPartList;
        if (partAdapter != null) {
            // Collections.reverse works in place, so the list held by bookPart is reversed as
            // well, not a copy of it.
            if (!descending) {
                Collections.reverse(partList);
            }
            // The latest history row for this big book gives the chapter to highlight and scroll
            // to.
            HistoryBean latestHistory = HistoryDao.getLatestByBigMid(dbHelper, bigBook.bigbook_id);
            int scrollId = -1;
            if (latestHistory != null) {
                String currentPartId = String.valueOf(latestHistory.CID);
                partAdapter.setCurrentPartId(currentPartId);
                scrollId = ListUtil.indexOfItem(partList, currentPartId);
                // An index below 3 scrolls to the top, and one within the last three scrolls to
                // the end; with 50 chapters, index 2 gives 0, index 48 gives 49 and index 20 stays
                // 20.
                if (scrollId < 3) {
                    scrollId = 0;
                } else {
                    if (partList.size() >= 3 && scrollId >= partList.size() - 3) {
                        scrollId = partList.size() - 1;
                    }
                }
            }
            partAdapter.setData(partList);
            // Stays -1 only when there is no history, and then the list keeps its current scroll
            // position.
            if (scrollId != -1) {
                recyclerView.scrollToPosition(scrollId);
            }
            if (directorView != null) {
                // The jump popup button shows only for lists of more than 100 chapters; with
                // exactly 100 it stays hidden.
                directorView.setVisibility((partList.size() > 100) ? View.VISIBLE : View.GONE );
            }
        }
    }

    private void parseSourceList(String s) {
        try {
            if (TextUtils.isEmpty(s)) return;
            String source = JsonUtils2.getString(s, "comicssource");
            // Gson needs the TypeToken subclass to keep the generic list type at runtime.
            List<SourceBean> sources = JsonUtils2.parseType(source, new TypeToken<ArrayList<SourceBean>>() {
            }.getType());
            if (sources == null || sources.isEmpty()) return;
            // Only the first source is used, and its chapters load right away through loadPart.
            this.source = sources.get(0);
            loadPart(this.source.book_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.partSort:
                if (partAdapter != null) {
                    // Reverses the adapter's data in place rather than reloading it, then flips
                    // the flag and saves it under the per-book key that initViews reads.
                    Collections.reverse(partAdapter.data);
                    partAdapter.notifyDataSetChanged();
                    descending = !descending;
                    updateSortButton(descending);
                    setLocalBoolean("isDasc" + ((source != null) ? source.book_id : ""), descending);
                }
                break;
            case R.id.partDirector:
                // The popup uses bookPart's list; when nothing has loaded yet, showPartPopup shows
                // the no-chapters toast.
                List<PartInfoBean> partList = (bookPart != null) ? bookPart.bookPartList : null;
                showPartPopup(partList);
                break;
            default:
                break;
        }
    }

    public void showPartPopup(List<PartInfoBean> partList) {
        if (partList == null || partList.isEmpty()) {
            ToastUtil.showShort(getActivity(), getString(R.string.no_part));
            return;
        }
        // The popup and its adapter are built once; the chapter list is bound only then, so later
        // calls reuse the list from the first call.
        if (partPopup == null) {
            View view = View.inflate(getActivity(), R.layout.popup_part_list, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getActivity(), 45)));
            RecyclerView popupList = (RecyclerView) view.findViewById(R.id.partRecycle);
            partPopup = new PopupWindow(view, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            popupAdapter = new PopupPartAdapter(R.layout.popup_part_item);
            popupList.setAdapter(popupAdapter);
            popupList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            popupAdapter.setPartList(partList);
            popupAdapter.setOnItemClickListener(new PopupItemClickListener());
        }
        // A background drawable plus outside-touchable lets a touch outside the popup dismiss it.
        partPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        partPopup.setFocusable(true);
        partPopup.setOutsideTouchable(true);
        partPopup.isOutsideTouchable();
        partPopup.update();
        // Anchored below the directory button, the same view whose visibility showParts controls.
        partPopup.showAsDropDown(directorView);
    }

    private void updateSortButton(boolean descending) {
        if (sortView == null) return;
        Drawable drawable;
        String text;
        if (descending) {
            // Descending order shows the overview_daoxu icon with the orderby_asc text; ascending
            // shows overview_shunxu with orderby.
            drawable = getResources().getDrawable(R.drawable.overview_daoxu);
            text = getString(R.string.orderby_asc);
        } else {
            text = getString(R.string.orderby);
            drawable = getResources().getDrawable(R.drawable.overview_shunxu);
        }
        sortView.setText(text);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon gets no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        sortView.setCompoundDrawables(null, null, drawable, null);
        sortView.setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(), 4));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the purchase dialog started in openPart; an OK result with data marks
        // bought chapters and opens the pending chapter again.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {
            BalanceEntity result = data.getParcelableExtra("DATA");
            if (result != null && getActivity() != null) {
                PartInfoBean buyPart = markBoughtParts(result.boughtPartIds, result.partId);
                // Keeps the earlier pending chapter when the bought part id is not in the current
                // list.
                pendingPart = (buyPart == null) ? pendingPart : buyPart;
                // The fragment is only used inside BookDetailActivity; the cast updates that
                // activity's shared account balance.
                BookDetailActivity detail = (BookDetailActivity) getActivity();
                if (detail.userAccount != null) {
                    detail.userAccount.updateSelfBy(result);
                }
            }
            // Runs even when the result had no BalanceEntity, so a pending chapter is still
            // retried.
            retryPendingPart();
        } else {
            // Any other request code, including login (5), fetches the chapter info again whenever
            // a source is known, so buy states from the server come back.
            if (requestCode != 2 && source != null
                    || requestCode == 5
                    && source != null) {
                fetchPartInfo(source.book_id);
            }
            // Code 1123 with OK reloads the chapters, or the source first when none is known.
            if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
                loadPartList();
                if (partAdapter != null) {
                    partAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a part id to position table, marks each bought id found in it as buy "1", and returns
     * the adapter item for currentPart, or null when ids is empty or currentPart is not listed.
     */
    public PartInfoBean markBoughtParts(List<String> ids, String currentPart) {
        PartInfoBean current = null;
        if (ids != null && ids.size() != 0) {
            List<PartInfoBean> currentData = partAdapter.getData();
            // When two items share a part id, the later position wins in the table.
            Map<String, Integer> indexTable = new HashMap<>(currentData.size());
            for (int i = 0; i < currentData.size(); i++) {
                indexTable.put(currentData.get(i).getPart_id(), i);
            }
            int startUpdate = 0;
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                if (indexTable.containsKey(id)) {
                    int indexInCurrentData = indexTable.get(id);
                    (currentData.get(indexInCurrentData)).buy = "1";
                    // startUpdate ends as the largest matched position; with matches at 4 and 9 it
                    // is 9.
                    startUpdate = (indexInCurrentData > startUpdate) ? indexInCurrentData : startUpdate;
                }
            }
            partAdapter.notifyItemRangeChanged(startUpdate, ids.size());
            if (indexTable.containsKey(currentPart)) {
                int indexInCurrentData = indexTable.get(currentPart);
                current = currentData.get(indexInCurrentData);
            }
        }
        return current;
    }

    public void retryPendingPart() {
        // Does nothing when no chapter is pending, as after readPart has started the reader.
        if (pendingPart != null) {
            openPart(pendingPart);
        }
    }

    public void openPart(PartInfoBean partInfo) {
        if (partInfo == null | getActivity() == null) return;
        boolean isFree = partInfo.isFree();
        if (isFree) {
        }
        // Set before any check, so a purchase or login flow that returns can still find this
        // chapter.
        pendingPart = partInfo;
        // A chapter stored on the device skips the permission checks, and the mobile-data prompt
        // in confirmNetworkAndRead as well.
        boolean isLocalPart = ReaderHelper.isChapterStored(getActivity(), source.book_id, partInfo.getPart_id());
        if (isLocalPart) {
            saveHistory(partInfo, source, isLocalPart);
        } else {
            BookDetailActivity detailActivity = (BookDetailActivity) getActivity();
            UserAccountBean userAccountBean = detailActivity.userAccount;
            boolean isMonthly = userAccountBean != null && TextUtils.equals(userAccountBean.ismonthly, "1");
            // Monthly members and chapters that canReadPart allows go straight to saving history
            // and reading.
            if (ReaderHelper.canReadPart(getActivity(), ApiConstants.CURRENT_USER.uid, isMonthly, bigBook.bigbook_id, source.book_id, partInfo)) {
                saveHistory(partInfo, source, isLocalPart);
            } else {
                // Blocked chapters check in order: not logged in goes to login (code 5), no
                // network shows an error, an account not loaded yet requests the profile; only
                // then is the purchase dialog opened.
                if (userAccountBean == null && TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    ToastUtil.showShort(getActivity(), getString(R.string.login_seeMoreComic));
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5);
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    ToastUtil.showShortRes(getActivity(), R.string.detail_net_error);
                    return;
                }
                if (userAccountBean == null) {
                    ToastUtil.showShortRes(getActivity(), R.string.waitloaingUserinfo);
                    detailActivity.requestUserProfile(ApiConstants.CURRENT_USER.uid);
                    return;
                }
                // Packs the book, chapter, price and balance data the purchase dialog needs; its
                // result comes back with request code 2.
                VipPartReadBean bean = new VipPartReadBean(bigBook.booklevel, bookPart.bookPartList,
                        partInfo.getName(), null, partInfo.currentprice,
                        userAccountBean.usingdeposit, userAccountBean.usingpresent,
                        source.book_id, partInfo.getPart_id(), bigBook.buytype,
                        bigBook.monthtype, partInfo.sourceprice, true, null,
                        bigBook.bigbook_id, bigBook.bigbook_name);
                bean.chargetype = bigBook.chargetype;
                BuyPartDialogActivity.start2(getActivity(), bean, 2);
            }
        }
    }

    private void saveHistory(PartInfoBean bookBuy, SourceBean sourceBean, boolean isLocalPart) {
        // Read before any write, so hb is the history as it was before this visit; readPart
        // compares with it to resume the page.
        HistoryBean hb = HistoryDao.getLatestByBigMid(dbHelper, bigBook.bigbook_id);
        // An existing row for both the big book and this source is updated by mid; otherwise a
        // full new history row is inserted.
        if (hb != null && HistoryDao.getPartValues(dbHelper, sourceBean.book_id) != null) {
            ContentValues values = new ContentValues();
            values.put("viewtype", bookPart.viewtype);
            values.put("sourceparturl", bookBuy.getSourceparturl());
            values.put("cid", bookBuy.getPart_id());
            values.put("cname", bookBuy.getName());
            values.put("UPDATAPARTNAME", sourceBean.updatemessage);
            values.put("readtime", CommonUtils.formatDate(new Date()));
            // clickpid is reset to 0 unless the source book id equals the chapter id, in which
            // case it is set to STATE_B.
            if (!TextUtils.equals(sourceBean.book_id, bookBuy.getPart_id())) {
                values.put("clickpid", 0);
            } else {
                values.put("clickpid", ApiConstants.STATE_B);
            }
            dbHelper.update("MY_HISTORY", values, "mid=?", new String[]{sourceBean.book_id});
        } else {
            ContentValues datas = new ContentValues();
            datas.put("viewtype", bookPart.viewtype);
            datas.put("sourceparturl", bookBuy.getSourceparturl());
            datas.put("sizetype", bookPart.sizetype);
            datas.put("UPDATAPARTNAME", sourceBean.updatemessage);
            datas.put("bigmid", bigBook.bigbook_id);
            datas.put("bigmname", bigBook.bigbook_name);
            datas.put("mid", sourceBean.book_id);
            datas.put("mname", bigBook.bigbook_name);
            datas.put("superscript", bigBook.superscript);
            datas.put("cid", bookBuy.getPart_id());
            datas.put("cname", bookBuy.getName());
            datas.put("cnum", bookBuy.getPartnumber());
            datas.put("author", bigBook.bigbook_author);
            datas.put("score", bigBook.gradescore);
            datas.put("logourl", bigBook.coverurl);
            datas.put("readtime", CommonUtils.formatDate(new Date()));
            datas.put("LASTUPTIME", sourceBean.updatedate);
            datas.put("processtype", bigBook.progresstype);
            datas.put("upflag", 0);
            datas.put("pageurl", "nulll");
            datas.put("lastupcid", bookPart.bookPartList.size());
            datas.put("CHAREGTTYPE", bigBook.chargetype);
            dbHelper.insertRow("MY_HISTORY", datas);
        }
        Cursor cur = null;
        Cursor c = null;
        try {
            c = dbHelper.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bigBook.bigbook_id});
            // Only books already in the collection are touched; an uncollected book gets no
            // collection row here.
            if (c.getCount() > 0) {// 如果已有收藏此书，则更新数据库信息

                ContentValues initialValues0 = new ContentValues();
                // Clears FIRST on every row of this big book, then the next update sets it on this
                // source's row only.
                initialValues0.put("FIRST", 0);
                dbHelper.update("MY_COLLECTION",
                        initialValues0, "bigmid=?",
                        new String[]{(bigBook.bigbook_id)});

                ContentValues initialValues = new ContentValues();
                initialValues.put("UPDATAPARTNAME", sourceBean.updatemessage);
                initialValues.put("FIRST", 1);
                initialValues.put("cname", bookBuy.getName());
                initialValues.put("cid", bookBuy.getPart_id());
                initialValues.put("cnum", bookBuy.getPartnumber());
                initialValues.put("lastupcid", bookPart.bookPartList.size());
                initialValues.put("readtime", CommonUtils.formatDate(new Date()));
                dbHelper.update("MY_COLLECTION", initialValues, "mid=?", new String[]{(sourceBean.book_id)});
                cur = dbHelper.rawQuery("select * from MY_COLLECTION where MID = ?", new String[]{sourceBean.book_id});
                // A collected book read from a source it has no row for gets a new row that is
                // marked first.
                if (cur.getCount() <= 0) {
                    ContentValues cate = new ContentValues();
                    cate.put("UPDATAPARTNAME", sourceBean.updatemessage);
                    cate.put("bigmid", bigBook.bigbook_id);
                    cate.put("bigmname", bigBook.bigbook_name);
                    cate.put("mid", sourceBean.book_id);
                    cate.put("lastselect", 1);
                    cate.put("mname", bigBook.bigbook_name);
                    cate.put("superscript", bigBook.superscript);
                    cate.put("cid", bookBuy.getPart_id());
                    cate.put("cname", bookBuy.getName());
                    cate.put("cnum", bookBuy.getPartnumber());
                    cate.put("author", bigBook.bigbook_author);
                    cate.put("score", bigBook.gradescore);
                    cate.put("logourl", bigBook.coverurl);
                    cate.put("processtype", bigBook.progresstype);
                    cate.put("readtime", CommonUtils.formatDate(new Date()));
                    cate.put("LASTUPTIME", sourceBean.updatedate);
                    cate.put("upflag", 0);
                    cate.put("cate", 1);
                    cate.put("pageurl", "null");
                    cate.put("lastupcid", bookPart.bookPartList.size());
                    cate.put("first", 1);
                    dbHelper.insertRow("MY_COLLECTION",
                            cate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed here even when a query throws, and the read goes on after
            // the finally block.
            if (c != null) {
                c.close();
            }
            if (cur != null) {
                cur.close();
            }

        }
        confirmNetworkAndRead(hb, bookBuy, isLocalPart);
    }

    public void confirmNetworkAndRead(final HistoryBean hb, final PartInfoBean bookBuy, boolean isLocalPart) {
        // The prompt shows only on a non-Wi-Fi connection for chapters not stored locally; with no
        // network at all the reader opens without asking.
        if (!CommonUtils.isWifi(getActivity())
                && CommonUtils.isNetworkAvailable(getActivity())
                && !isLocalPart) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(
                    R.string.readnet));
            builder.setTitle(getResources().getString(
                    com.peltario.advert.R.string.app_name));
            builder.setPositiveButton(
                    getResources().getString(
                            R.string.continue_go),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            readPart(hb, bookBuy);
                        }
                    });

            builder.setNegativeButton(
                    getResources().getString(
                            R.string.continue_not),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog, and the chapter stays pending.
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            readPart(hb, bookBuy);
        }
    }

    private void readPart(HistoryBean hb, PartInfoBean bookBuy) {
        // The saved page (CLICKPID) is used only when reopening the chapter that was last read;
        // any other chapter starts at 0.
        int clickPid = (hb != null && TextUtils.equals(bookBuy.getPart_id(), String.valueOf(hb.CID)))
                ? hb.CLICKPID : 0;
        // Hands the full chapter list to the reader along with the chosen chapter id.
        ComicPicReadActivity.start(getActivity(), bigBook, bookBuy.getPart_id(), clickPid, bookPart.bookPartList);
        pendingPart = null;
    }

    /**
     * Passes the chapter name, chapter id and big book as extras to the end page.
     */
    public void openEndPage(String partName, String partId, BigBookBean bigBookBean) {
        Intent intent = new Intent(getActivity(), EndPageActivity.class);
        intent.putExtra("partName", partName);
        intent.putExtra("partId", partId);
        intent.putExtra("bigBookBean", bigBookBean);
        startActivity(intent);
    }

    /**
     * Maps a popup entry to a list position, taking into account the current sort order.
     */
    class PopupItemClickListener implements RecyclerItemListeners.OnItemClickListener {

        @Override
        public void OnItemClick(View view, int position) {
            if (popupAdapter == null || partAdapter == null || layoutManager == null) return;
            PopupPartAdapter.PopupPartHolder item = popupAdapter.getItem(position);
            int partsCount = partAdapter.getDataCount();
            // Entries whose position is not below the chapter count are ignored, but the popup is
            // still dismissed.
            if (item != null && item.position < partsCount) {
                if (descending) {
                    // In descending order the position counts from the end; with 200 chapters,
                    // entry position 101 scrolls to 99, and results of 0 or below or of 200 or
                    // more are skipped.
                    int scrollPos = partsCount - item.position;
                    if (scrollPos > 0 && scrollPos < partsCount) {
                        layoutManager.scrollToPosition(scrollPos);
                    }
                } else {
                    // In ascending order the entry position is one-based; entry 101 scrolls to
                    // index 100.
                    layoutManager.scrollToPosition(item.position - 1);
                }
            }
            if (partPopup != null) {
                partPopup.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears listeners and releases adapters before the base class is destroyed, so no
        // callback reaches this fragment afterwards.
        if (partAdapter != null) {
            partAdapter.setOnItemClickListener(null);
            partAdapter.setOnItemChildClickListener(null);
            partAdapter.release();
        }
        if (popupAdapter != null) {
            popupAdapter.setOnItemClickListener(null);
            popupAdapter.setOnItemChildClickListener(null);
            popupAdapter.release();
        }
        if(partPopup != null){
            partPopup.dismiss();
        }

        if (sortView != null) {
            sortView.setOnClickListener(null);
        }
        if (directorView != null) {
            directorView.setOnClickListener(null);
        }
        GifDialogHelper.dismissIfShowing(dialog);
        super.onDestroy();
    }
}
