/*
 * Lets the user pick chapters of one comic to download, prices the selection, buys the unpaid
 * chapters and hands them to a download service. The book comes either as a parcel in the intent
 * or is fetched by id (request 10006). Its source then drives the chapter list (10004, with any
 * cached copy shown first), a one-chapter price lookup (10009) and, on confirm, a batch purchase
 * (10010); all of these answer through onRequestSuccess. The selection lives in selectedParts and
 * in each part's isCheck flag. Every change runs refreshPrice, then updateSummary, then
 * updateDownloadButton, which decides hasEnoughBalance for the confirm button. After a successful
 * purchase, or when nothing needs buying, markDownloaded must run before startDownload, because
 * startDownload clears the selection.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.PartAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.BuyPartResultBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.PartPriceBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.db.BookDbQueries;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.w.JsonUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.GifDialogHelper;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.NumberUtils2;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.g;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择下载漫画
 */
public class DownloadComicActivity extends BaseActivity implements com.quadelia.hfrecyleviewlib.c_2.e, View.OnClickListener {
    private static final String TAG = DownloadComicActivity.class.getSimpleName();

    //UI
    private PartAdapter adapter;
    private RecyclerView recyclerView;

    private TextView totalPartView;//总共的章节数
    private TextView selectedNumberView;
    private TextView storageSpaceView;
    private TextView totalPayPriceView;
    private TextView finalPayPriceView;

    private TextView balanceView;
    private TextView vipTipView;
    private TextView balanceWarnView;

    private TextView loginView;
    private TextView downSureView;//下载
    private TextView payLimitView;

    private TextView orderByView;//排序角标
    private TextView selectAllView;
    private Button backButton;

    private MultiStateView stateView;

    //Data
    private List<PartInfoBean> selectedParts = new ArrayList<>();//已选择的章节
    /**
     * Mirrors the select-all button label: true shows the cancel text. startDownload resets it to
     * false.
     */
    private boolean allSelected = false;
    private boolean isAscending = true;//是否正序
    private boolean isMonthly = false;//是否为月付
    /**
     * Set only by applyBigBook, for a book with a price and monthtype "0". Combined with a monthly
     * account, it makes every chapter count as bought and the download free.
     */
    private boolean isVipFree = false;
    private boolean isChargeable;//是否需要付费
    /**
     * Written by updateSummary, which resets it to true, and by updateDownloadButton, which can
     * clear it. The confirm button reads it to choose between purchasing and the recharge or VIP
     * flow.
     */
    private boolean hasEnoughBalance = true;//是否有足够余额
    private long lastRequestTime = 0L;
    private int downloadStatus;

    //Intent
    private String bigBookId, partId;
    /**
     * May be replaced by the parsed detail in onDetailLoaded. While it is null, the book still has
     * to be fetched by bigBookId.
     */
    private BigBookBean bigBook;
    private SourceBean source;
    private BookPartBean bookPart;

    //Model
    private PartPriceBean partPrice;
    /**
     * Null until the account response is parsed. Balance checks then see zero, and requestBuyParts
     * sends nothing while it is null.
     */
    private UserAccountBean userAccount;

    //cache
    private List<PartInfoBean> allParts = new ArrayList<>();
    /**
     * Shared by every download, collection and book query in this screen.
     */
    public DatabaseOperator downloadDb;
    private Dialog loadingDialog2;
    /**
     * partVersion and sizeType come from the intent's BookPartBean or from the chapter list
     * response. markDownloaded stores them with the inserted chapter rows.
     */
    private String partVersion;
    private String sizeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_comic);
        // Opened before readIntentExtras, whose cleanup call already queries it.
        downloadDb = DatabaseOperator.getInstance(this);
        downloadDb.open();
        bindViews();//初始化控件
        readIntentExtras();// 接收传递过来的intent数据

        // Runs after readIntentExtras so the label reflects the stored order, and after bindViews
        // because it writes to orderByView.
        updateOrderIcon(isAscending);//设置排序方式

        //刷新用户信息
        requestUserProfile(ApiUrls.CURRENT_USER.uid);
    }

    ///////////////////////////////////////
    //controller life sycle
    ///////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds the adapter through loadBookInfo. Later resumes only refetch the
        // chapter list, so bought and downloaded flags stay current after returning from another
        // screen.
        if (adapter == null) {
            loadBookInfo();//获取数据
        } else {
            requestPartList();
        }
    }

    private void bindViews() {
        totalPartView = (TextView) findViewById(R.id.downloadComic_totalPart);
        selectedNumberView = (TextView) findViewById(R.id.downloadComic_selectedNumber);
        storageSpaceView = (TextView) findViewById(R.id.downloadComic_storageSpace);
        totalPayPriceView = (TextView) findViewById(R.id.downloadComic_totalPayPrice);
        finalPayPriceView = (TextView) findViewById(R.id.downloadComic_finalTotalPayPrice);

        balanceView = (TextView) findViewById(R.id.downloadComic_balance);
        vipTipView = (TextView) findViewById(R.id.downloadComic_vipUserTip);
        balanceWarnView = (TextView) findViewById(R.id.downloadComic_balanceWarnTip);

        loginView = (TextView) findViewById(R.id.downloadComic_login);
        loginView.setOnClickListener(this);

        payLimitView = (TextView) findViewById(R.id.downloadComic_payLimitTip);
        orderByView = (TextView) findViewById(R.id.downloadComic_orderBy);
        orderByView.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.downloadComic_back);
        backButton.setOnClickListener(this);

        selectAllView = (TextView) findViewById(R.id.downloadComic_allOrNot);
        selectAllView.setOnClickListener(this);

        downSureView = (TextView) findViewById(R.id.downloadComic_downSure);
        downSureView.setOnClickListener(this);

        stateView = (MultiStateView) findViewById(R.id.recycle_stateview);
        recyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);
    }

    /**
     * get intent extras :
     * <p/>
     * 获取传递过来的参数
     */
    private void readIntentExtras() {
        // Ascending order is used only when the stored isDasc preference (default true) is true
        // and ComicConfigUtils.isNotInShowGameList also returns true. If either is false, the list
        // is shown in descending order.
        boolean isShowGame = ComicConfigUtils.isNotInShowGameList(this, "");
        boolean isDasc = getBooleanPref("isDasc", true);//正序
        this.isAscending = (!isDasc) ? false : isShowGame;

        //read intent
        Intent intent = getIntent();
        partId = intent.getStringExtra("partid");
        bigBookId = intent.getStringExtra("bigbook_id");
        bookPart = (BookPartBean) intent.getParcelableExtra("bookPartBean");
        bigBook = (BigBookBean) intent.getParcelableExtra("bigBookBean");
        // The source comes from the book itself, with a separately passed sourceBean extra as
        // fallback. With no bigBook, source stays null until onSourceLoaded fills it.
        if (bigBook != null) {
            source = bigBook.source;
            if (source == null) source = (SourceBean) intent.getParcelableExtra("sourceBean");
        }
        // Runs the empty-book-file cleanup for this book id up front, before showPartList reads
        // downloaded part ids from the same database.
        if (source != null) {
            DownloadDbQueries.deleteEmptyBookFile(this, downloadDb, source.book_id);
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        //选择TA
        PartInfoBean selectedPart = adapter.c(adapter.d(position));
        // Downloaded chapters cannot be toggled. A chapter with a positive price needs a login
        // first: for example, price 0.5 with an empty uid opens the login screen and leaves the
        // selection unchanged.
        if (null != selectedPart && !selectedPart.isDown) {
            double price = getPartPrice(selectedPart);
            if (price > 0 && TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                //未登录
                startLogin();
                return;
            }
            // The flag is flipped before updateSelection so that the list and selectedParts agree.
            // updateSelection then adds or removes the part and reprices.
            selectedPart.isCheck = !selectedPart.isCheck;
            adapter.notifyDataSetChanged();
            updateSelection(selectedPart, price, selectedPart.isCheck);
        }
    }

    ///////////////////////////////////////
    //data
    ///////////////////////////////////////
    public void loadBookInfo() {
        // A parceled book is applied at once. Otherwise the id is sent for details, and the same
        // two steps run in onDetailLoaded. With neither a book nor an id, nothing loads.
        if (bigBook != null) {// 需要根据这个参数判断开关和月付类型
            applyBigBook(bigBook);
            setupPartList(bigBook);
        } else if (!TextUtils.isEmpty(bigBookId)){
            //通过获取正式ID获取
            requestBookDetail(bigBookId);
        }
    }

    public void loadPartsData() {
        // Chapters passed in the intent take priority and are shown without any network call.
        if (bookPart != null && bookPart.bookPartList != null) {
            partVersion = bookPart.partVersion;
            sizeType = bookPart.sizetype;
            showPartList(bookPart.bookPartList);
        } else if (source != null) {
            // A cached chapter list is shown immediately, then requestPartList refreshes it. The
            // fresh answer passes through onPartListLoaded again and replaces the cached display.
            String data = ComicFileCache.getCachedPartList(this.getApplicationContext(), source.book_id);
            if (!CommonUtils.isEmpty(data)) onPartListLoaded(data);
            //网络获取
            requestPartList();
        }
    }

    /**
     * 请求PartList
     */
    public void requestPartList() {
        // Skipped silently when offline or before a source is known. The response returns under
        // request code 10004.
        if (CommonUtils.isNetworkConnected(this)&&source!=null) {
            RequestApi.requestBookStatus(this, ApiUrls.CURRENT_USER.uid, source.book_id, false, 10004);
        }
    }

    @Override
    protected void onRequestFailed(Throwable ex, String url, int what, String requestUrl) {
        // Every failed request, whatever its code, ends in showLoadError.
        super.onRequestFailed(ex, url, what, requestUrl);
        //show error;
        showLoadError();
    }

    @Override
    protected void onRequestSuccess(String content, int requestCode) {
        super.onRequestSuccess(content, requestCode);
     // The codes match those passed by this class's request methods: 10010 purchase, 10006 detail,
     // 10009 price and 10004 chapter list; 10000000 carries the account. Any other code is handled
     // as a load error.
     switch (requestCode)
     {
         case 10000000:
             onBalanceLoaded(content);
             break;
         case 10010:
             onBuyResult(content);
             break;
         case 10006:
             onDetailLoaded(content);
             break;
         case 10009:
             onPartPriceLoaded(content);
             break;
         case 10004:
             onPartListLoaded(content);
             break;
         default:
             showLoadError();
             break;
     }
    }

    /**
     * 目录加载 成功
     */
    public void onPartListLoaded(String content) {
        // parts stays null on empty content, a non-200 code or any parse exception, and that case
        // falls through to showLoadError.
        List<PartInfoBean> parts = null;
        try {
            if (!CommonUtils.isEmpty(content)){
                String code = CommonUtils.getJsonValue(content, "code");
                if ("200".equals(code)) {//
                    String info = CommonUtils.getJsonValue(content, "info");
                    partVersion = CommonUtils.getJsonValue(info, "partVersion");
                    sizeType = CommonUtils.getJsonValue(info, "sizetype");
                    String bookPartList = CommonUtils.getJsonValue(info, "bookPartList");
                    java.lang.reflect.Type listBookType = new TypeToken<ArrayList<PartInfoBean>>() {}.getType();
                    parts = JsonUtils2.parseList(bookPartList, listBookType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // allParts now refers to the same list object as parts, so the in-place reverse below also
        // reverses allParts. Existing selections are copied onto the fresh objects before display.
        if (parts != null && parts.size() > 0) {
            allParts = parts;
            if (selectedParts.size()>0)mergeCheckedState(selectedParts,parts);
            // The list is reversed in place only when descending order is active, so the displayed
            // order matches the sort toggle.
            if (!isAscending) Collections.reverse(parts);
            showPartList(parts);
        } else {
            showLoadError();
        }
    }

    /**
     * 漫画详情加载完成
     *
     * @param content
     */
    private void onDetailLoaded(String content) {
        try {
            String code = JsonUtils2.getString(content, "code");
            if ("200".equals(code)) {
                String info = JsonUtils2.getString(content, "info");
                String bigbook = CommonUtils.getJsonValue(info, "comicsdetail");
                java.lang.reflect.Type listBookType = new TypeToken<ArrayList<BigBookBean>>() {}.getType();
                List<BigBookBean> mBooks = JsonUtils2.parseList(bigbook, listBookType);
                // Only the first comicsdetail entry is used. The first comicssource is read before
                // applyBigBook and setupPartList, because loadPartsData, called from
                // setupPartList, needs source.
                if (mBooks != null && !mBooks.isEmpty()) {
                    //获取BigBook实体类
                    bigBook = mBooks.get(0);
                    //获取SourceBooks
                    onSourceLoaded(info);
                    applyBigBook(bigBook);
                    //显示章节目录
                    setupPartList(bigBook);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析漫画来源
     *
     * @param info
     */
    private void onSourceLoaded(String info) {
        // Keeps the previous source if the comicssource list is missing, empty or cannot be
        // parsed.
        try {
            if (!TextUtils.isEmpty(info)) {
                String sources = JsonUtils2.getString(info, "comicssource");
                java.lang.reflect.Type listType = new TypeToken<ArrayList<SourceBean>>() {
                }.getType();
                List<SourceBean> mSources = JsonUtils2.parseList(sources, listType);
                if (mSources != null && !mSources.isEmpty()) {
                    source = mSources.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyBigBook(BigBookBean bigBook) {
        if (bigBook != null) {
            this.bigBookId = bigBook.bigbook_id;
            // Any chargetype other than "1", including null, counts as chargeable.
            isChargeable = !"1".equals(bigBook.chargetype);//是否免费 0 付费 ; 1 免费
            // isVipFree is only ever set to true here and is not reset. It stays on once a book
            // with a price and monthtype "0" has been applied.
            if (bigBook.currentprice != null && "0".equals(bigBook.monthtype)) {//是否是季VIP 0 季 ; 1 月
                isVipFree = true;//季VIP
            }
            updatePayLimitTip();
        }
    }

    public void setupPartList(BigBookBean mBook) {//显示章节列表
        // Runs once: the adapter null check stops later calls from replacing the adapter, the
        // layout, the decoration or the data.
        if (mBook != null && adapter == null) {
            // Three-column grid. The recycler gets half of the computed spacing as left and right
            // padding, and an item decoration built from the same spacing.
            adapter = new PartAdapter(R.layout.layout_download_comic_item, mBook.monthtype, mBook.bigbook_id, partId);
            adapter.a(this);
            recyclerView.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            int space = com.quadelia.hfrecyleviewlib.a.a_2.a(16.0F);//recycleItem space=16dp
            recyclerView.setPadding(space / 2, 0, space / 2, 0);
            recyclerView.addItemDecoration(new g(space));
            // Chapter data is loaded only after the adapter exists, because showPartList hands the
            // list to it.
            loadPartsData();
        }
    }

    /**
     * 购买结果
     *
     * @param content
     */
    private void onBuyResult(String content) {
        try {
            // Status "1" is success. "2" shows the money_unenough text and requests the user
            // profile again. "0" and "3" show the failure text with the status appended. Any other
            // status does nothing, and a non-200 code shows code_msg.
            String code = JsonUtils.getString(content, "code");
            if ("200".equals(code)) {
                String packBuyResult = JsonUtils.getString(content,"info");
                if (!TextUtils.isEmpty(packBuyResult)) {
                    BuyPartResultBean result = (BuyPartResultBean) JsonUtils.parseObject(packBuyResult,BuyPartResultBean.class);
                    if (result != null) {//
                        String status = result.status;
                        switch (status) {
                            case "1":
                                // On success, the pending award tasks under ids 2003 and 1003 are
                                // removed. The local account then takes the amounts returned by
                                // the purchase, so later price checks use them without a new
                                // request.
                                clearVipBuyFlags();
                                //处理用户余额
                                userAccount.usingdeposit = result.usingamount;
                                userAccount.usingpresent = result.present;
                                userAccount.ismonthly = result.ismonthly;

                                //业务处理
                                markDownloaded();
                                // Order matters: markDownloaded has already inserted and queued
                                // selectedParts, then the management screen opens, and only then
                                // does startDownload clear the selection.
                                openDownloadManagement();
                                startDownload();
                                break;
                            case "0":
                                ToastUtil.showToast(DownloadComicActivity.this,
                                        getString(R.string.pay_fail) + "status=" + status);
                                break;
                            case "2":
                                ToastUtil.showToast(DownloadComicActivity.this,
                                        getString(R.string.money_unenough));
                                requestUserProfile(ApiUrls.CURRENT_USER.uid);
                                break;
                            case "3":
                                ToastUtil.showToast(DownloadComicActivity.this,
                                        getString(R.string.pay_fail) + "status=" + status);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                String msg = JsonUtils.getString(content, "code_msg");
                ToastUtil.showToast(DownloadComicActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearVipBuyFlags() {//清理VIP购买状态
        // Each task is removed only if ExtraAwardTaskManager reports it present for the current
        // uid.
        if (ExtraAwardTaskManager.hasTask(this, ApiUrls.CURRENT_USER.uid, "2003")) {
            ExtraAwardTaskManager.removeTask(this, ApiUrls.CURRENT_USER.uid, "2003");
        }
        if (ExtraAwardTaskManager.hasTask(this, ApiUrls.CURRENT_USER.uid, "1003")) {
            ExtraAwardTaskManager.removeTask(this, ApiUrls.CURRENT_USER.uid, "1003");
        }
    }

    /**
     * 获取到用户金额
     *
     * @param content
     */
    public void onBalanceLoaded(String content) {
        if (!TextUtils.isEmpty(content)) {//处理个人账户信息
            try {
                String code = JsonUtils2.getString(content, "code");
                if ("200".equals(code)) {
                    String info = JsonUtils2.getString(content, "info");
                    if (!TextUtils.isEmpty(info)) {
                        userAccount = JsonUtils2.parseObject(info, UserAccountBean.class);
                        //初始化金额信息
                        StringBuilder account = new StringBuilder();
                        if (!TextUtils.isEmpty(userAccount.usingdeposit)) {
                            // Amounts become whole hundredths by multiplying by 100 and
                            // truncating: usingdeposit "1.5" gives 150Coins, and usingpresent
                            // "0.25" gives +25Points.
                            int balance = (int) (NumberUtils2.toFloat(userAccount.usingdeposit) * 100);
                            account.append(balance + "Coins");
                        }
                        if (!TextUtils.isEmpty(userAccount.usingpresent)) {
                            int present = (int) (NumberUtils2.toFloat(userAccount.usingpresent) * 100);
                            account.append("+" + present + "Points");
                        }
                        if (account != null) {
                            balanceView.setText(account);
                        }
                        // isMonthly is re-read from the account on each response. The limit tip
                        // and the price summary are then recomputed with it.
                        isMonthly = userAccount.ismonthly.equals("1") ?
                                true : false;
                        updatePayLimitTip();
                        refreshPrice(selectedParts);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 合并新旧Part的选择状态和数据
     *
     * @param oldParts 已经选择的Part
     * @param newParts 更新下来的Parts
     */
    public void mergeCheckedState(List<PartInfoBean> oldParts, List<PartInfoBean> newParts) {
        // Parts are matched by part id. An old part with no match keeps its state and stays in the
        // old list unchanged.
        if (oldParts == null || newParts == null) return;
        Map<String, Integer> indexMap = new HashMap<>();//合并下载记录和章节数据
        // If the new list contains duplicate ids, the later index wins.
        for (int i = 0; i < newParts.size(); i++) {
            indexMap.put(newParts.get(i).getPart_id(), i);
        }
        for (int j = 0; j < oldParts.size(); j++) {
            PartInfoBean oldPart = oldParts.get(j);
            if (indexMap.containsKey(oldPart.getPart_id())) {
                PartInfoBean newPart = newParts.get(indexMap.get(oldPart.getPart_id()));
                // The new object inherits the checked flag, and the selected object is then passed
                // through updateBy with the new one. selectedParts therefore keeps holding its own
                // objects.
                newPart.isCheck = oldPart.isCheck;//设置原先选择为ture
                oldPart.updateBy(newPart);
            }
        }
    }

    /**
     * display part list
     * 显示列表
     */
    public void showPartList(List<PartInfoBean> parts) {
        if (parts != null && parts.size() > 0) {
            // While partPrice is unknown, a single price lookup is sent with only the first
            // chapter. Once an answer has been stored, later calls skip it.
            if (null == partPrice) {
                requestPartPrice(parts.subList(0, 1));
            }
            //Set DownLoaded State
            List<String> downs = null;
            if (source != null && !TextUtils.isEmpty(source.book_id)) {
                downs = DownloadDbQueries.getPartIds(this.downloadDb, source.book_id);
            }
            // Downloaded ids are put in a map used as a set, and each shown chapter gets isDown
            // true when its id is present. With no downloaded ids, existing isDown values are left
            // as they are.
            if (downs != null && downs.size() > 0) {
                Map<String, String> downMap = new HashMap<>();
                for (String d : downs) {
                    downMap.put(d, d);
                }
                for (int i = 0; i < parts.size(); i++) {
                    parts.get(i).isDown = downMap.containsKey(parts.get(i).getPart_id());
                }
            }
            //显示列表
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            // The header shows the size of this list; for example, 120 chapters fill
            // download_all_part with "120".
            totalPartView.setText(String.format(getString(R.string.download_all_part), String.valueOf(parts.size())));
            selectAllView.setVisibility(View.VISIBLE);
            adapter.d(parts);
            //滚动到指定章节
            scrollToPart(this.partId, parts);
        }
    }

    /**
     * 通过selectPart的ID找到Index
     *
     * @param partId selectPart.partId
     * @param parts
     */
    private void scrollToPart(String partId, List<PartInfoBean> parts) {
        // Scrolls to the first chapter whose id equals the intent's partid. With no partid or no
        // match, no scroll happens.
        if (null == parts || TextUtils.isEmpty(partId)) return;
        final int totalSize = parts.size();
        for (int i = 0; i < totalSize; i++) {
            boolean equal = TextUtils.equals(parts.get(i).getPart_id(), partId);
            if (equal) {//address item
                this.recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /***
     * request book detail by id
     * <p>
     * 根据Id请求获取响应bookDetail
     */
    public void requestBookDetail(String bookId) {
        // A logged-out user is sent as an empty uid. The detail answer returns as request 10006.
        String userId = TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? "" : ApiUrls.CURRENT_USER.uid;
        RequestApi.reportBookSource(DownloadComicActivity.this, bookId, "",
                "", DeviceUtils.getScreenSize(this), userId, false, 10006);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadComic_allOrNot://全选
                // Select-all toggles. For a logged-out user selecting all, if any chapter that is
                // not downloaded is also not bought, the toggle is undone and login opens instead.
                allSelected = !allSelected;
                final List<PartInfoBean> parts = adapter.c();
                if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) && allSelected) {
                    boolean login = false;
                    for (int i = 0; i < parts.size(); i++) {
                        PartInfoBean part = parts.get(i);
                        if (!part.isDown) {
                            login = !isPartBought(part);
                            if (login) {
                                break;
                            }
                        }
                    }
                    if (login) {
                        allSelected = !allSelected;
                        startLogin();
                        break;
                    }
                }

                // selectedParts is rebuilt from scratch. It holds every undownloaded chapter when
                // selecting and is empty when deselecting, while downloaded chapters keep their
                // flags.
                selectedParts.clear();
                for (int j = 0; j < parts.size(); j++) {
                    PartInfoBean part = parts.get(j);
                    if (!part.isDown) {//如果该章节已下载,则不能修改选择状态
                        part.isCheck = allSelected;
                        if (part.isCheck) {
                            selectedParts.add(part);
                        }
                    }
                }
                selectAllView.setText(allSelected ? getString(R.string.cancle) : getString(R.string.selectall));
                adapter.notifyDataSetChanged();
                refreshPrice(selectedParts);
                break;
            case R.id.downloadComic_back:
                finish();
                break;
            case R.id.downloadComic_downSure://下载
                // Checks run in order: network, non-empty selection, storage write permission,
                // then balance. Only when all pass does a purchase or download start. With too
                // little balance, isVipFree without a monthly account leads to VIP ordering;
                // otherwise it leads to recharge.
                if (!CommonUtils.isNetworkConnected(DownloadComicActivity.this)) {
                    Toast.makeText(DownloadComicActivity.this, getString(R.string.net_not_connect), Toast.LENGTH_SHORT).show();
                } else if (selectedParts.isEmpty()) {
                    Toast.makeText(DownloadComicActivity.this, getString(R.string.select_down_null), Toast.LENGTH_SHORT).show();
                } else if (ActivityCompat.checkSelfPermission(DownloadComicActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//存储SD卡权限判断
                    Toast.makeText(DownloadComicActivity.this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
                } else if (!hasEnoughBalance) {
                    if (isVipFree && !isMonthly) {
                        startVipOrder();//vip流程(非月VIP)
                    } else {
                        startRecharge();//充值流程
                    }
                } else {
                    // Only chapters that isPartBought rejects go into the purchase. If every
                    // selected chapter is free or already bought, the download starts at once
                    // without a buy request.
                    List<PartInfoBean> buyParts = new ArrayList<>();
                    for (PartInfoBean selectedPart : selectedParts) {
                        if (!isPartBought(selectedPart)) {
                            buyParts.add(selectedPart);//缓存非购买的Part
                        }
                    }
                    //加入收藏
                    uploadCollectStatus(bigBook.bigbook_id, "1");
                    // The book is added to the local collection table, after the remote collect
                    // upload, before either download path runs.
                    CollectionDao.insertCollection(downloadDb, bigBook, this.source);
                    if (buyParts.size() == 0) {
                        markDownloaded();
                        openDownloadManagement();
                        startDownload();
                    } else {
                        requestBuyParts(buyParts);
                    }
                }
                break;
            case R.id.downloadComic_login:
                startLogin();
                break;
            case R.id.downloadComic_orderBy://排序
                // The toggle flips the order flag, saves "sequence" or "reverse" under part_order,
                // and reverses the list returned by adapter.c() in place. Nothing is refetched.
                if (adapter != null) {
                    isAscending = !isAscending;
                    updateOrderIcon(isAscending);
                    String direction = isAscending ? "sequence" : "reverse";
                    putStringPref("part_order", direction);
                    List<PartInfoBean> list = adapter.c();
                    Collections.reverse(list);//逆转列表
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.downloadComic_orderVip:
                // Recharge is chosen only for isVipFree, a non-monthly account, a non-empty
                // selection and too little balance. Every other case goes to VIP ordering.
                if (isVipFree && !isMonthly && selectedParts.size() > 0 && !hasEnoughBalance) {
                    startRecharge();
                } else {
                    startVipOrder();//vip流程
                }
                break;
        }
    }

    /**
     * vip流程
     */
    public void startVipOrder() {
        // Both purchase flows need a uid; without one, the login screen opens instead. Request
        // codes 3 and 4 are read back in onActivityResult.
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            startLogin();
        } else {
            Intent order = new Intent(this, OrderVipActivity.class);
            startActivityForResult(order, 3);
        }
    }

    /**
     * 充值
     */
    public void startRecharge() {
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            startLogin();
        } else {
            Intent rechargeIntent = new Intent(this, RechargeActivity.class);
            startActivityForResult(rechargeIntent, 4);
        }
    }

    /**
     * startLogin :
     * <p/>
     * 进行登录
     */
    public void startLogin() {
        // Request code 5 has no branch of its own in onActivityResult, so returning from login
        // only reaches the final profile request there.
        Intent login = new Intent(this, LoginActivity.class);
        startActivityForResult(login, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After VIP ordering (3) or recharge (4), a returned BalanceEntity updates the local
        // account and returns early, skipping the profile request at the end. Without that extra,
        // or without a loaded account, control falls through.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 3 || requestCode == 4) {
                BalanceEntity balanceEntity = data.getParcelableExtra("DATA");
                if (balanceEntity != null && userAccount != null) {
                    //更新金额
                    userAccount.updateSelfBy(balanceEntity);
                    return;//不分析其它数据
                }
            }
        }
        // An OK result with code 1123 refetches the chapter list and re-applies the current
        // selection to allParts, so checked flags survive the refresh.
        if (requestCode == 1123 && resultCode == RESULT_OK) {
            requestPartList();
            if (allParts != null && allParts.size() > 0) {
                //合并已选择和未选择
                mergeCheckedState(selectedParts, allParts);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();//更新显示效果
            }
        }
        // Every path that did not return early, including a cancelled result, ends by requesting
        // the user profile again.
        requestUserProfile(ApiUrls.CURRENT_USER.uid);
    }


    /**
     * 打开当前漫画下载列表
     */
    public void openDownloadManagement() {
        // Nothing opens unless both source and bigBook are known. MID carries the source book id,
        // and BIGBOOKID carries the book id.
        if (source != null && bigBook != null) {
            Intent downIntent = new Intent(DownloadComicActivity.this, DownloadManagementActivity.class);
            downIntent.putExtra("MID", source.book_id);//程序正式ID编号
            downIntent.putExtra("NAME", bigBook.bigbook_name);
            downIntent.putExtra("BIGBOOKID", bigBook.bigbook_id);
            startActivityForResult(downIntent, 1);
        }
    }

    /**
     * 设置排序方式
     *
     * @param isAsc true 正序
     */
    public void updateOrderIcon(boolean isAsc) {
        //更新顺序方式和图标
        String text;
        Drawable drawable;

        // Text and drawable are picked per direction. The drawable gets explicit bounds because
        // setCompoundDrawables uses the bounds already set on it.
        if (isAsc) {
            drawable = getResources().getDrawable(R.drawable.daoxu);
            text = getString(R.string.orderby_asc);
        } else {
            text = getString(R.string.orderby);
            drawable = getResources().getDrawable(R.drawable.shunxu);
        }
        orderByView.setText(text);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        orderByView.setCompoundDrawables(null, null, drawable, null);
        orderByView.setCompoundDrawablePadding(DensityUtils.dip2px(this, 4.0F));
    }

    /**
     * 更新选择情况
     *
     * @param part     Part
     * @param price    原价
     * @param selected 是否Add
     */
    public void updateSelection(PartInfoBean part, double price, boolean selected) {
        // selectedParts keeps click order. Removal is delegated to ReaderHelper.removePart.
        if (selected) {// 当是选择的时候
            this.selectedParts.add(part);
        } else {
            ReaderHelper.removePart(selectedParts, part);
        }
        refreshPrice(selectedParts);//更新标签显示
    }

    /**
     * refresh pay price view
     *
     * @param selected partlist
     */
    public void refreshPrice(List<PartInfoBean> selected) {//刷新价格
        double discount = 0;
        // A null list leaves the summary untouched. An empty list counts as all free, so the
        // summary shows 0 chapters, 0 price and 0 size.
        if (null != selected) {
            double nodiscount = 0;
            int totalSize = 0;
            boolean selectedAllFree = isAllFree(selected);
            // All free: only sizes are summed, and both prices stay 0.
            if (selectedAllFree) {
                for (PartInfoBean p : selected) {
                    // The running total is cast to int after every addition, so sizes add up in
                    // whole units: 1.6 then 1.7 gives 1, then 2.
                    totalSize = (int) (NumberUtils.parseSize(p.getPartsize()) + totalSize);
                }
            } else if (partPrice == null && selected.size() > 0) {
                requestPartPrice(selected.subList(0, 1));
                return;
            } else {
                // Each price counts fully in nodiscount and scaled by totaldiscount in discount.
                // For example, two chapters at 0.5 with totaldiscount 0.8 give nodiscount 1.0 and
                // discount 0.8.
                float totaldiscount = NumberUtils2.toFloat(partPrice.totaldiscount);
                for (PartInfoBean p : selected) {
                    double price = getPartPrice(p);
                    nodiscount += price;
                    discount += (price * totaldiscount);
                    totalSize = (int) (NumberUtils.parseSize(p.getPartsize()) + totalSize);
                }
            }

            // Prices become integers in hundredths, the unit used by updateSummary and the balance
            // check: 0.8 and 1.0 become 80 and 100.
            int discount2 =NumberUtils2.toInt(discount * 100);
            int nodiscount2 = NumberUtils2.toInt(nodiscount * 100);
            updateSummary(selected.size(), nodiscount2, discount2, totalSize);
        }
    }

    /**
     * 是否全部为免费
     *
     * @param part
     * @return
     */
    public boolean isAllFree(List<PartInfoBean> part) {
        // Returns false at the first chapter with a positive price, and false for a null list. An
        // empty list returns true.
        if (part != null) {
            Iterator<PartInfoBean> iterator = part.iterator();
            while (iterator.hasNext()) {
                PartInfoBean p = iterator.next();
                double price = getPartPrice(p);
                if (price > 0) {
                    return false;
                }
            }
        }else {
            return  false;
        }
        return true;
    }

    /**
     * 获得PartPrice
     *
     * @param part
     * @return
     */
    public double getPartPrice(PartInfoBean part) {
        if (part != null) {
            // A chapter costs 0.0 when it has no currentprice, islimited is "1", buy is "1", or
            // the user is logged in and UserStateUtil.isUnlockRequired returns true for this book.
            // Otherwise the parsed currentprice is returned in full.
            double p = NumberUtils2.toDouble(part.currentprice);

            if (!TextUtils.isEmpty(part.currentprice)) {//非免费章节
                if (TextUtils.equals(part.islimited, "1")) {//1 免费 0 收费
                    return (0);
                } else {
                    if (TextUtils.equals(part.buy, "1")) {//条件1:购买
                        return 0.0;
                    } else {
                        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            return (p);
                        } else {//已登录
                            boolean bought = UserStateUtil.isUnlockRequired(getApplicationContext(), bigBookId);
                            if (bought) {//条件2::购买了整本书,免费
                                return 0.0;
                            } else {
                                //关闭Vip或者是月Vip,都为全价
                                return isVipFree ? (p) : p;
                            }
                        }
                    }
                }
            } else {
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * 判断payPrice的状态 或者 平台提供价格状态
     *
     * @param part Part
     * @return boolean
     */
    public boolean isPartBought(PartInfoBean part) {
        // isLimitFree is true when the chapter has a price. The chapter needs no purchase when it
        // has no price, islimited or buy is "1", UserStateUtil.isAllowedFor passes for this user
        // and book, or the book is isVipFree and the account is monthly.
        boolean isLimitFree = !TextUtils.isEmpty(part.currentprice);//是否有价格
        if (!isLimitFree
                || TextUtils.equals(part.islimited, "1")  //条件1:限时免费
                || TextUtils.equals(part.buy, "1")//条件2:已经购买
                || UserStateUtil.isAllowedFor(getApplicationContext(), ApiUrls.CURRENT_USER.uid, bigBookId)  //条件3:已经登录&&购买了整本
                || (isVipFree && isMonthly)//条件4:季VIP&&当前用户为月VIP
            ) {
            return true;
        }
        return false;
    }

    /////////////////////////////////////////////
    //showSummary
    //////////////////////////////////////
    private void updateSummary(int length, int nodiscount, int discount, float totalSize) {
        // Every call resets the views and sets hasEnoughBalance to true before choosing a branch.
        // Only updateDownloadButton can clear the flag again, so the confirm button always acts on
        // the latest summary.
        loginView.setVisibility(View.GONE);
        vipTipView.setVisibility(View.GONE);
        totalPayPriceView.getPaint().setFlags(0);
        finalPayPriceView.setVisibility(View.GONE);
        hasEnoughBalance = true;

        selectedNumberView.setText(String.format(getString(R.string.download_has_selected_count), String.valueOf(length)));
        totalPayPriceView.setText(String.format(getString(R.string.download_daodan), String.valueOf(nodiscount)));
        storageSpaceView.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
        //计算已使用空间大小和可用空间(精确到MB)
        storageSpaceView.setText("Used：" + NumberUtils.format(totalSize, 2) + " MB  Available：" + AppUtils.formatSize(AppUtils.getAvailableExternalSize()));


        // A logged-out user with something to pay sees the login link. Without price info and with
        // nothing to pay, the link shows only when logged out. With price info and a book, VIP
        // tips may appear. If price info exists but bigBook is null, no branch updates the button.
        if (discount > 0 && TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            loginView.setVisibility(View.VISIBLE);
            updateDownloadButton(nodiscount, discount);
        } else if (partPrice == null && discount == 0) {
            loginView.setVisibility(TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? View.VISIBLE : View.GONE);
            updateDownloadButton(nodiscount, discount);
        } else if (partPrice != null && bigBook != null) {
            float discountDouble = NumberUtils2.toFloat(partPrice.totaldiscount);
            double vipdiscountDouble = NumberUtils2.toDouble(partPrice.vipdiscount);
            String tips = partPrice.discounttips;
            // Tips are considered only when the user does not own the whole book and the book
            // itself has a price.
            if (!UserStateUtil.isAllowedFor(this, ApiUrls.CURRENT_USER.uid, bigBook.bigbook_id) && !TextUtils.isEmpty(bigBook.currentprice)) {
                // VIP提示信息
                if (TextUtils.equals(bigBook.monthtype, "1")) {
                    // The VIP discount is shown multiplied by ten: vipdiscount 0.8 gives "8.0" in
                    // vip_buy_tip. That text is used only when totaldiscount is not positive;
                    // otherwise the server's discounttips is shown.
                    double p = 10 * vipdiscountDouble;
                    String tipdiscountstr = String.valueOf(p);
                    if (null != userAccount) {
                        boolean ismy = TextUtils.equals(userAccount.ismonthly, "1");
                        // The tip needs a totaldiscount strictly between 0 and 1, or a monthly
                        // user with a vipdiscount in that range. With nothing to pay, the tip
                        // stays hidden, but the button is still updated.
                        if ((discountDouble > 0 && discountDouble < 1) || (ismy && vipdiscountDouble > 0 && vipdiscountDouble < 1)) {
                            if (nodiscount > 0) {
                                vipTipView.setText(discountDouble <= 0 ? String.format(getString(R.string.vip_buy_tip), tipdiscountstr) : tips);
                                vipTipView.setVisibility(View.VISIBLE);
                            }
                            updateDownloadButton(nodiscount, discount);
                            return;
                        }
                    }
                } else {
                    boolean ismy1 = false;
                    if (userAccount != null && TextUtils.equals(userAccount.ismonthly, "1")) {
                        ismy1 = true;
                    }
                    // For other month types, a monthly user sees vip_download_alreay. Other users
                    // see discounttips only when totaldiscount lies strictly between 0 and 1.
                    if ((discountDouble > 0 && discountDouble < 1) || (ismy1)) {//非vip折扣显示
                        if (nodiscount > 0) {
                            vipTipView.setText(ismy1 ? getString(R.string.vip_download_alreay) : tips);
                            vipTipView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                updateDownloadButton(nodiscount, discount);
            } else {
                updateDownloadButton(nodiscount, discount);
            }
        }
    }

    public void updateDownloadButton(int originalPrice, int payPrice) {//update
        // With no selection, the button is greyed and the balance warning hidden, whatever the
        // prices are.
        if (selectedParts.size() <= 0) {
            downSureView.setBackgroundResource(R.drawable.shape_download_sure_grey_bg);
            downSureView.setText(getString(R.string.download_no_select));
            balanceWarnView.setVisibility(View.GONE);
        } else {
            downSureView.setBackgroundResource(R.drawable.shape_download_sure_bg);
            // Nothing to pay, or isVipFree with a monthly account, counts as free. In the latter
            // case, a positive original price is struck through.
            if (payPrice == 0 || (isVipFree && isMonthly)) {//全部免费
                downSureView.setText(getString(R.string.download_not_pay));
                balanceWarnView.setVisibility(View.GONE);
                totalPayPriceView.getPaint().setFlags(0);
                if (originalPrice > 0 && isVipFree && isMonthly) {
                    totalPayPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
            } else {
                // A lower pay price strikes through the original and shows the final price, for
                // example 100 struck through with 80 shown.
                if (payPrice < originalPrice) {//有折扣
                    totalPayPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    finalPayPriceView.setText(String.format(getString(R.string.download_daodan), String.valueOf(payPrice)));
                    finalPayPriceView.setVisibility(View.VISIBLE);
                } else {
                    totalPayPriceView.getPaint().setFlags(0);
                    finalPayPriceView.setVisibility(View.GONE);
                }
                int balance = 0;
                int totalBalance = 0;
                if (userAccount != null && !TextUtils.isEmpty(userAccount.usingdeposit)) {
                    balance = (int) (NumberUtils2.toFloat(userAccount.usingdeposit) * 100);
                }
                if (userAccount != null && !TextUtils.isEmpty(userAccount.usingpresent)) {
                    totalBalance += (int) (NumberUtils2.toFloat(userAccount.usingpresent) * 100);
                }
                totalBalance += balance;
                // The deposit alone must cover the price; present points also count, but only for
                // chargeable books. With price 40, deposit 30 and points 20, a chargeable book
                // passes with 50, while a non-chargeable one fails because 30 < 40.
                if (balance < payPrice && (!isChargeable || totalBalance < payPrice)) {
                    hasEnoughBalance = false;
                    showNoBalanceTip();
                    // The warning line is hidden for logged-out users, though hasEnoughBalance
                    // stays false and the button still routes to VIP or recharge.
                    if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {//如果没有登录，则隐藏提示
                        balanceWarnView.setVisibility(View.GONE);
                    } else {
                        balanceWarnView.setVisibility(View.VISIBLE);
                    }
                    if (isVipFree && !isMonthly) {//季VIP状态
                        downSureView.setText(getString(R.string.vip_becomefree_download));
                        downSureView.setVisibility(View.VISIBLE);
                    } else {
                        downSureView.setText(getString(R.string.recharge));
                    }
                } else {
                    downSureView.setText(getString(R.string.download_pay_and_down));
                    // With enough balance, a chargeable book shows the purchase hint; otherwise
                    // the warning line is hidden.
                    if (isChargeable) {//是收费章节，显示收费流程提示
                        showBuyTip();
                    } else {
                        balanceWarnView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showBuyTip() {//提示收费
        // Shares balanceWarnView with showNoBalanceTip: here it gets grey text and no icon, and it
        // is cleared back on every restyle.
        if (balanceWarnView != null) {
            balanceWarnView.setText(R.string.buy_tip);
            balanceWarnView.setTextColor(Color.parseColor("#666666"));
            balanceWarnView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            balanceWarnView.setVisibility(View.VISIBLE);
        }
    }

    public void showNoBalanceTip() {//提示余额不足
        // Red text with a leading warn icon on the same view the purchase hint uses; any failure
        // while styling is ignored.
        if (balanceWarnView != null) {
            try {
                balanceWarnView.setVisibility(View.VISIBLE);
                balanceWarnView.setText(R.string.no_balance);
                balanceWarnView.setTextColor(Color.parseColor("#ff3333"));
                balanceWarnView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.warn), null, null, null);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * request price by parts
     *
     * @param parts list
     */
    public void requestPartPrice(List<PartInfoBean> parts) {
        // Sends the given chapters for price info under request 10009. Without a source, nothing
        // is sent and partPrice stays null.
        if (source != null) {
            RequestApi.requestBatchPartInfo(this, ApiUrls.CURRENT_USER.uid, source.book_id,parts, false, 10009);
        }
    }

    /**
     * Price result
     *
     * @param content json from net
     */
    private void onPartPriceLoaded(String content) {
        try {
            String code = JsonUtils.getString(content, "code");
            if ("200".equals(code)) {
                String info = JsonUtils.getString(content, "info");
                PartPriceBean bean = JsonUtils2.parseObject(info, PartPriceBean.class);
                // A parsed answer replaces partPrice, and prices are recomputed for the current
                // selection. A null bean only hides the final price.
                if (bean != null) {
                    partPrice = bean;
                    refreshPrice(selectedParts);
                } else {
                    finalPayPriceView.setVisibility(View.GONE);
                }
            } else {
                String msg = JsonUtils.getString(content, "code_msg");
                ToastUtil.showToast(DownloadComicActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载结算结束后，标识为已下载
     */
    private void markDownloaded() {//标识为已下载
        // Needs both bigBook and source; otherwise nothing is stored or queued, while the callers
        // still go on to startDownload.
        if (bigBook != null && source != null) {
            final String mid = source.book_id;
            final String bigid=bigBook.bigbook_id;
            addToBookshelf(bigid, false);//添加至书架

            setDownloadedParts(CollectionDao.getMidsByBigMid(downloadDb, bigid));
            // selectedParts is sorted by chapter number so that rows are inserted and tasks queued
            // in ascending chapter order.
            Collections.sort(selectedParts, new PartNumberComparator());
            //Insert into parts db 插入数据库
            DownloadDbQueries.insertParts(downloadDb, bigBook.buytype, partVersion,sizeType,source.book_id, bigBook.bigbook_id,
                    bigBook.bigbook_name, source.updatemessage, bigBook.coverurl, bigBook.progresstype,
                    source.updatedate, bigBook.chargetype, adapter.c().size(), selectedParts);
            // Each task pairs the source book id (MID) with one chapter id (CID).
            List<ContentValues> downtasks = new ArrayList<>();
            for (int i = 0; i < selectedParts.size(); i++) {
                PartInfoBean part = selectedParts.get(i);
                ContentValues t = new ContentValues();
                t.put("MID", mid);
                t.put("CID", part.getPart_id());
                downtasks.add(t);
            }
            //下载保存到SD卡上
            Intent intentService = new Intent("com.android.comicsisland.download.DownloadService");
            intentService.putExtra("type", 6);
            intentService.setPackage(getPackageName());
            intentService.putParcelableArrayListExtra("add_downtask", (ArrayList) downtasks);
            startService(intentService);

            //漫画保存在本地上
            final String dpath = PrefsUtils.getString(this,
                    "DownloadPath", "path", "")
                    + "/"
                    + bigid + "";//正式ID
            // Book files are written on a new thread rather than the UI thread. The chapters
            // response goes to <bigid>s and the detail to <bigid>p under DownloadPath/<bigid>, and
            // the source detail goes to <mid> under DownloadPath/<mid>. The downbook event with
            // the source id is posted after all three writes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //详情
                    CommonUtils.writeFile(dpath,bigid+"s", ComicApi.getBigBookChapters(DownloadComicActivity.this,bigid));
                    String bigbookresponse = ComicApi.getBigBookDetail(DownloadComicActivity.this,bigid);
                    CommonUtils.writeFile(dpath,bigid+"p", bigbookresponse);
                    //请求书籍详情和章节
                    String comicspath = PrefsUtils.getString(DownloadComicActivity.this, "DownloadPath", "path", "")+ "/" + mid;
                    CommonUtils.writeFile(comicspath, mid, ComicApi.getBookDetail(DownloadComicActivity.this,mid));
                    EventBus.getDefault().post(new EventMessage(mid,"downbook"));
                }
            }).start();

        }
    }

    public static class PartNumberComparator implements Comparator<PartInfoBean> {
        @Override
        public int compare(PartInfoBean lhs, PartInfoBean rhs) {
            return compareInt(lhs, rhs);
        }

        public int compareInt(PartInfoBean lhs, PartInfoBean rhs) {
            // Part numbers must be integer strings; otherwise Integer.parseInt throws
            // NumberFormatException out of the sort in markDownloaded. The subtraction orders
            // ascending: 3 against 10 gives -7, so 3 sorts first.
            int lhsPartNumber = Integer.parseInt(lhs.getPartnumber());
            int rhsPartNumber = Integer.parseInt(rhs.getPartnumber());
            return lhsPartNumber - rhsPartNumber;
        }

    }

    /**
     * 开始下载
     */
    public void startDownload() {//开始下载
        // Resets select-all, clears the selection, and turns each checked chapter into unchecked
        // and downloaded. Any of them not yet counted as bought gets buy "1" locally, so
        // getPartPrice returns 0 for it afterwards. Must run after markDownloaded, which still
        // needs selectedParts.
        allSelected = false;
        selectAllView.setText(getString(R.string.selectall));
        selectedParts.clear();
        for (PartInfoBean part : adapter.c()) {
            if (part.isCheck) {
                part.isCheck = false;
                part.isDown = true;
                if (!isPartBought(part)) {//标记为已购买
                    part.buy = "1";
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Repricing the now empty list resets the summary counts to zero.
        refreshPrice(selectedParts);
    }

    /**
     * 上传购买信息
     * @param parts  available list
     */
    private void requestBuyParts(List<PartInfoBean> parts) {
        // Without source, bigBook or a loaded account, no purchase request is sent. Otherwise the
        // auto-buy setting is written back with its current value before the 10010 purchase
        // request.
        if (source != null && bigBook != null && userAccount != null) {
            BookDbQueries.setAutoBuy(this.downloadDb, BookDbQueries.isAutoBuyOpen(this.downloadDb, bigBookId), bigBookId, bigBook.bigbook_name);
            RequestApi.requestBatchPurchase(this, ApiUrls.CURRENT_USER.uid, userAccount.ismonthly, source.book_id, bigBook.chargetype,
                    false, parts, true, 10010);
        }
    }

    /**
     * 未付费且已登录时显示限购提示
     */
    public void updatePayLimitTip() {
        // The tip gets the height from 20.0F only for a non-chargeable book and a logged-in user,
        // and the height from 0.0F otherwise. It is called again after the account loads, so it
        // follows login changes.
        if (!isChargeable && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) && payLimitView != null) {
            payLimitView.getLayoutParams().height = com.quadelia.hfrecyleviewlib.a.a_2.a(20.0F);
            payLimitView.requestLayout();
        } else {
            payLimitView.getLayoutParams().height = com.quadelia.hfrecyleviewlib.a.a_2.a(0.0F);
            payLimitView.requestLayout();
        }
    }

    /**
     * 显示加载失败，点击重试
     */
    public void showLoadError() {
        // The error state is shown only once the adapter exists and adapter.b() is 0, so failures
        // before setupPartList show nothing. Both buttons are rewired on each call.
        if (adapter != null && adapter.b() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(R.id.repeat).setOnClickListener(retryListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectionListener);
        }
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry repeats whichever stage is missing: book details when no book is known,
            // otherwise the chapter list.
            if (bigBook == null) {
                loadBookInfo();
            } else {
                loadPartsData();
            }
        }
    };

    View.OnClickListener checkConnectionListener = new View.OnClickListener() {//查看网络设置口
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(DownloadComicActivity.this);//跳转网路设置界面
        }
    };
    public void setDownloadedParts(List<String> downloadMids) {//设置已下载的部分
        if (downloadMids != null) {
            for (String id : downloadMids) {
            }
        }
    }

    @Override
    public void onPause() {
           super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed on destroy if it is still showing.
        GifDialogHelper.dismissIfShowing(loadingDialog2);
    }

}
