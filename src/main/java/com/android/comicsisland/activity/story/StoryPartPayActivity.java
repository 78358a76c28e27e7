/*
 * Shows a bottom payment panel for a paid story chapter, lets the user pick how many chapters to
 * buy, and returns the bought chapters to the caller as an activity result. Callers enter through
 * start, which passes the pay bean and the caller's orientation; onCreate then reads the bean,
 * works out the auto-buy decision and builds the views. Each pick, account refresh or panel
 * opening sends a price pre-calculation request, and its reply either finishes at once, buys
 * straight away, or fills in prices and balances. Server replies come back through
 * onRequestSuccess keyed by request tag, and every exit goes through closePanel, which finishes
 * after any slide-out animation.
 */
package com.android.comicsisland.activity.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.StoryPayItemAdapter;
import com.android.comicsisland.bean.PayConfigBean;
import com.android.comicsisland.bean.ResponseResult;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPartPriceBean;
import com.android.comicsisland.bean.story.StoryPayItemBean;
import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.bean.story.StoryPayStateBean;
import com.android.comicsisland.bean.story.StoryPreCalInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.json.JsonFieldUtils;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.android.comicsisland.utils.ChannelUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StoryPartPayActivity extends BaseActivity implements OnClickListener {

    public static final int REQUEST_CODE = 200;

    private ImageView cancelButton;
    private TextView titleText, explainTextView;
    private CheckBox autoBuyCheckBox;
    private TextView buyExplainButton, priceText, balanceText, noBalanceText, buyButton, buyVipButton;
    private TextView discountPriceText, buyLimitTipText;
    private RelativeLayout rootView;
    private MyGridView gridView;

    /**
     * supportAwardCoin lets the present balance cover what the deposit can't and hides the limit
     * tip; supportAuto is copied from the bean and lets a free pre-calculation reply finish at
     * once.
     */
    private boolean supportAwardCoin = false, supportAuto;
    /**
     * isMonthly starts from the bean and is overwritten by each pre-calculation and account reply;
     * it decides the discount display and which page the buttons open.
     */
    private boolean isMonthly, autoBuy = false, isVipPart, isLandscape;
    private View explainView, overlayView;
    /**
     * Raw monthly flag from the bean, later replaced by the string form of the pre-calculation
     * reply's flag; isMonthly is true only when this is "1".
     */
    private String monthlyState = "";

    /**
     * Set by showPriceInfo from the latest price reply, and read by onClick to decide what the two
     * buttons open. It starts true, so a tap before any reply tries to buy the checked item.
     */
    private boolean balanceEnough = true;//是否余额足够
    /**
     * Latest successful pre-calculation reply; buyWithBalance checks it so free chapters finish
     * without a purchase call.
     */
    private StoryPreCalInfoBean preCalInfo;
    private StoryPartPayBean payBean;
    private StoryPayItemAdapter adapter;
    private DatabaseOperator dbHelper;

    /**
     * 打开付费章节
     *
     * @param activity    启动activity
     * @param partPayBean 付费章节bean
     */
    public static void start(Activity activity, StoryPartPayBean partPayBean, int requestCode) {
        // Ignores rapid repeat taps and missing arguments; with no network it only shows a toast
        // and opens nothing.
        if (ChannelUtils.isFastDoubleClick() || activity == null || partPayBean == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastUtil.showLong(activity, activity.getResources().getString(R.string.detail_net_error));
        } else {
            Intent intent = new Intent(activity, StoryPartPayActivity.class);
            intent.putExtra("partPayBean", partPayBean);
            // The caller's requested orientation is passed on so readIntent can choose a grid of
            // four or two columns.
            intent.putExtra("ORIENTATION",
                    activity.getRequestedOrientation());
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.alpha_1_to_1, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_part_pay);
        // The database must be open before readIntent, because the auto-buy state is read from it
        // there.
        dbHelper = DatabaseOperator.getInstance(this);
        dbHelper.open();
        // Hides every sibling of the content view inside its parent, so only this layout shows in
        // the window.
        hideOtherWindowViews();
        // readIntent must run before initViews, which reads payBean, isVipPart, supportAwardCoin
        // and autoBuy.
        readIntent();
        initViews();
    }

    public void hideOtherWindowViews() {

        View localView = findViewById(android.R.id.content);

        if (localView != null && localView.getParent() != null) {

            ViewGroup localRelativeLayout = (ViewGroup) localView.getParent();

            int len = localRelativeLayout.getChildCount();

            for (int i = 0; i < len; i++) {

                View childAt = localRelativeLayout.getChildAt(i);

                if (childAt.getId() != android.R.id.content) {
                    childAt.setVisibility(View.GONE);
                }

            }
        }
    }

    @SuppressWarnings("deprecation")
    private void readIntent() {

        Intent intent = getIntent();

        // Only the requested landscape value counts as landscape; a missing extra or any other
        // value gives the portrait layout.
        isLandscape = intent.getIntExtra("ORIENTATION", Configuration.ORIENTATION_PORTRAIT) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        payBean = intent.getParcelableExtra("partPayBean");
        if (payBean != null) {

            monthlyState = payBean.ismonthly;
            isMonthly = TextUtils.equals(payBean.ismonthly, "1");
            isVipPart = payBean.partBean != null && payBean.partBean.isVipFree();
            supportAwardCoin = payBean.partBean != null && payBean.partBean.isSupportAwardCoin();
            this.supportAuto = payBean.isSupportAuto;


            // Auto-buy is decided in steps: the stored per-book flag, then free or
            // monthly-VIP-free chapters, then users who are not new are forced on, and finally
            // everything is gated by isSupportAuto. Example: stored false, paid chapter, user not
            // new gives true, and isSupportAuto false then makes it false.
            autoBuy = StoryBookDbOperator.isAutoBuy(dbHelper, payBean.bid, ApiUrls.CURRENT_USER.uid);

            if (!autoBuy) {
                autoBuy = payBean.partBean != null && (payBean.partBean.isFree() || (isMonthly && payBean.partBean.isVipFree()));
            }

            // For users who are not new this makes the final result equal to isSupportAuto,
            // whatever the earlier steps found.
            autoBuy = UserStateUtil.isNewUser() ? autoBuy : true;
            /*是否支持自动购买*/
            autoBuy = payBean.isSupportAuto && autoBuy;
        }

    }


    @SuppressWarnings("deprecation")
    private void initViews() {

        rootView = (RelativeLayout) findViewById(R.id.storyPay_rootview);
        overlayView = findViewById(R.id.view_overlay);
        titleText = (TextView) findViewById(R.id.storyPay_title);
        cancelButton = (ImageView) findViewById(R.id.storyPay_cancle);
        autoBuyCheckBox = (CheckBox) findViewById(R.id.storyPay_checkBox);
        buyExplainButton = (TextView) findViewById(R.id.storyPay_buyexplain);
        priceText = (TextView) findViewById(R.id.storyPay_price);
        balanceText = (TextView) findViewById(R.id.storyPay_balance);
        noBalanceText = (TextView) findViewById(R.id.storyPay_nobalance);
        buyButton = (TextView) findViewById(R.id.storyPay_buy);
        buyVipButton = (TextView) findViewById(R.id.storyPay_buyvip);
        discountPriceText = (TextView) findViewById(R.id.storyPay_discountprice);
        buyLimitTipText = (TextView) findViewById(R.id.storyPay_buy_limitTip);
        gridView = (MyGridView) findViewById(R.id.storyPay_myGridview);

        cancelButton.setOnClickListener(this);
        buyExplainButton.setOnClickListener(this);
        buyVipButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        titleText.setText(getResources().getString(
                isVipPart ? R.string.buy_vip_part
                        : R.string.buy_pay_part));
        buyLimitTipText.setVisibility(supportAwardCoin ? View.GONE
                : View.VISIBLE);
        // The checkbox shows only the stored flag, not the derived autoBuy, and its state is what
        // purchasePart and finishWithResult save back.
        autoBuyCheckBox.setChecked(StoryBookDbOperator.isAutoBuy(dbHelper, payBean.bid, ApiUrls.CURRENT_USER.uid));

        gridView.setAdapter(adapter = new StoryPayItemAdapter(payBean));
		// Four columns in landscape, two otherwise, matching the orientation read from the intent.
		gridView.setNumColumns(isLandscape ? 4 : 2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                StoryPayItemBean itemBean = adapter.getItem(position);

                // Disabled or missing items are ignored, so the current selection and price stay
                // as they are.
                if (itemBean == null || !itemBean.enable) {
                    return;
                }

                List<StoryPayItemBean> list = adapter.list;

                if (list == null || list.isEmpty()) {
                    return;
                }

                // Keeps exactly one item checked, the tapped one; getCheckedPosition later reads
                // this flag to find the item to buy.
                for (int i = 0; i < list.size(); i++) {

                    StoryPayItemBean them = list.get(i);

                    if (i == position) {
                        them.checked = true;
                    } else {
                        them.checked = false;
                    }
                }

                adapter.notifyDataSetChanged();

                // Every new selection asks the server for a fresh price; showPriceInfo then
                // redraws the panel from the reply.
                preCalculate(itemBean);
            }
        });
        overlayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closePanel();
            }
        });

        // With auto-buy the panel stays hidden while the first item is priced; the reply may
        // finish, buy or still reveal the panel if the balance is short.
        if (autoBuy) {

            rootView.setVisibility(View.GONE);

            StoryPayItemBean itemBean = adapter.getItem(0);

            preCalculate(itemBean);

        } else {

            // Without auto-buy the panel slides in, and pricing starts only when the animation
            // ends.
            rootView.setVisibility(View.VISIBLE);

            showPayPanel();
        }

    }

    /**
     * Sends a price pre-calculation for the chosen chapter count under tag 10009, answered in
     * handlePreCalResponse. partSize must hold a whole number, or Integer.parseInt throws
     * NumberFormatException out of this method.
     */
    public void preCalculate(StoryPayItemBean itemBean) {

        if (itemBean == null || payBean == null || payBean.partBean == null) {
            return;
        }

	    // The chapter's vid and oid identify the starting chapter, and the parsed partSize is the
	    // number of chapters to price.
	    RequestApi.requestChapterPurchase(this, ApiUrls.CURRENT_USER.uid, payBean.bid,
			    String.valueOf(payBean.partBean.getVid()),
			    String.valueOf(payBean.partBean.getOid()), Integer.parseInt(itemBean.partSize), true, 10009);

    }

    /**
     * Sends the real purchase under tag 10010, answered in handlePayStateResponse; partSize must
     * parse as an integer, as in preCalculate.
     */
    private void purchasePart(StoryPayItemBean itemBean) {

        if (itemBean == null || payBean == null || payBean.partBean == null) {
            return;
        }

        // The auto-buy choice sent to the server is read from the checkbox at the moment of
        // purchase.
        final boolean isAuto = autoBuyCheckBox != null && autoBuyCheckBox.isChecked();

	    RequestApi.purchaseChapter(this, ApiUrls.CURRENT_USER.uid, payBean.bid, String.valueOf(payBean.partBean.getVid()), String.valueOf(payBean.partBean.getOid()), Integer.parseInt(itemBean.partSize), isAuto,true, 10010);
    }

    private void requestPurchaseConfig() {
        // Requests app settings under tag 10011; handlePayConfigResponse fills the explanation
        // text from the purchase config entry.
        RequestApi.requestAppSetttings(this, false, 10011);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.storyPay_cancle:
                closePanel();
                break;
            case R.id.storyPay_buyexplain:
                showExplain();
                break;
            case R.id.storyPay_buy:
                // When the balance is short, VIP chapters for non-monthly users open the VIP order
                // page and all other cases open recharge, matching the labels set in
                // showPriceInfo.
                if (balanceEnough) {
                    buyWithBalance();
                } else {
                    if (isVipPart && !isMonthly) {
                        openVipOrder();
                    } else {
                        openRecharge();
                    }
                }
                break;
            case R.id.storyPay_buyvip:
                // Mirror of the buy button: when the balance is short and the chapter is VIP for a
                // non-monthly user this button recharges, otherwise it opens the VIP order page.
                if (balanceEnough) {
                    openVipOrder();
                } else {
                    if (isVipPart && !isMonthly) {
                        openRecharge();
                    } else {
                        openVipOrder();
                    }
                }
                break;
        }
    }


    @SuppressWarnings("deprecation")
    private void showExplain() {

        // The explanation view is inflated once and cached; the config request is sent only on
        // that first inflation.
        if (explainView == null) {

            explainView = View.inflate(this, R.layout.activity_product_explain,
                    null);

            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, rootView.getHeight());
                explainView.setLayoutParams(params);
            }

            ImageView back = (ImageView) explainView
                    .findViewById(R.id.exlpain_back);

            ImageView cancel = (ImageView) explainView
                    .findViewById(R.id.explain_cancle);

            explainTextView = (TextView) explainView.findViewById(R.id.explain_text);

            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Back and cancel only detach the view; it stays cached for the next time it
                    // is shown.
                    rootView.removeView(explainView);
                }
            });

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rootView.removeView(explainView);
                }
            });

            requestPurchaseConfig();
        }

        // Re-adds the cached view only when it isn't attached, so repeated taps never add it
        // twice.
        if (explainView.getParent() == null) {
            rootView.addView(explainView);
        }

    }


    /**
     * 从底部弹出面板
     */
    public void showPayPanel() {

        // The loaded animation is cast to AnimationSet, so the translate_bottom_to_top resource
        // must hold a set.
        AnimationSet translateAnimation = (AnimationSet) AnimationUtils
                .loadAnimation(this, R.anim.translate_bottom_to_top);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // When the bean asks for a balance check, the account is reloaded first and its
                // reply prices the checked item; otherwise the first item is priced at once.
                if (payBean.verifyBalance) {
                    reloadAccount();
                } else {
                    StoryPayItemBean itemBean = adapter.getItem(0);
                    preCalculate(itemBean);
                }

            }
        });

        rootView.startAnimation(translateAnimation);

    }

    /**
     * 隐藏/关闭付费面板
     */
    public void closePanel() {

        // Callers must set any result before calling this, because finish runs right away when the
        // panel is hidden and after the slide-out otherwise.
        if (rootView.getVisibility() == View.VISIBLE) {

            AnimationSet translateAnimation = (AnimationSet) AnimationUtils
                    .loadAnimation(this, R.anim.translate_top_to_bottom);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(0, R.anim.alpha_1_to_0);
                }
            });

            rootView.startAnimation(translateAnimation);

        } else {
            finish();
            overridePendingTransition(0, R.anim.alpha_1_to_0);
        }

    }

    @Override
    protected void onRequestFailed(Throwable e, String content, int errorCode, String message) {
        // Failures are left to the base class; the panel stays open with its last state.
        super.onRequestFailed(e, content, errorCode, message);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onRequestSuccess(String obj, final int url_tag) {
        super.onRequestSuccess(obj, url_tag);

        // A null body is ignored. Tags 10009, 10010 and 10011 are the ones this class sends;
        // 10000000 is handled as the account profile reply.
        if (obj != null) {
            switch (url_tag) {
                case 10009: {

                    handlePreCalResponse(obj);

                    break;
                }
                case 10010:
                    handlePayStateResponse(obj);
                    break;
                case 10011:
                    handlePayConfigResponse(obj);
                    break;
                case 10000000:
                    handleAccountResponse(obj);
                    break;

                default:
                    break;
            }
        }

    }

    private void handlePreCalResponse(String obj) {
        try {
            // Only code "200" is parsed; any other code shows the server's code_msg as a toast,
            // and parsing errors are printed and swallowed.
            String code = JsonFieldUtils.getJsonField(obj, "code");
            if ("200".equals(code)) {

                ResponseResult responseResult = JsonUtils.parseObject(obj, ResponseResult.class);

                preCalInfo = JsonUtils.parseObject(responseResult.getInfo(), StoryPreCalInfoBean.class);

                if (preCalInfo != null) {

                    // Free chapters return at once, with the balances unchanged, when either
                    // auto-buy or support for it is on; otherwise the server's monthly flag
                    // replaces the local one before prices are drawn.
                    if (preCalInfo.isFree() && (autoBuy || supportAuto)) {
                        finishWithResult(preCalInfo.getHost(), preCalInfo.getBookid(),
                                payBean.amount, payBean.present, preCalInfo
                                        .getIsmonthly(), preCalInfo
                                        .getChapters());
                    } else {

                        monthlyState = String.valueOf(preCalInfo.getIsmonthly());
                        isMonthly = TextUtils.equals(monthlyState, "1");

                        showPriceInfo(preCalInfo, payBean);
                    }
                }
            } else {
                ToastUtil.showLong(this, JsonFieldUtils.getJsonField(obj, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePayStateResponse(String obj) {
        try {
            String code = JsonFieldUtils.getJsonField(obj, "code");
            if ("200".equals(code)) {
                String info = JsonFieldUtils.getJsonField(obj, "info");

                if (!TextUtils.isEmpty(info)) {

                    StoryPayStateBean stateBean = JsonUtils.parseObject(info,
                            StoryPayStateBean.class);

                    if (stateBean != null) {

                        // Server status strings map to local codes: "1" success, "0" failure, "2"
                        // not enough balance, "3" a failure reported like "0". Any other string
                        // leaves -1 and nothing happens, and a null status makes the String switch
                        // throw, which the catch below swallows.
                        int status = -1;

                        String state = stateBean.status;
                        final int success = 1;
                        final int pay_expense = 3;
                        final int pay_noexpense = 2;
                        final int pay_fail = 0;
                        switch (state) {
                            case "1":
                                status = success;
                                break;
                            case "0":
                                status = pay_fail;
                                break;
                            case "2":
                                status = pay_noexpense;
                                break;
                            case "3":
                                status = pay_expense;
                                break;
                        }
                        {
                            switch (status) {
                                case success:
                                    ToastUtil.showLong(this, getString(R.string.buy_success_read));
                                    // On success the result carries the server's remaining deposit
                                    // and present amounts and the bought chapter details.
                                    finishWithResult(stateBean.host,
                                            stateBean.bookid, stateBean.usingamount,
                                            stateBean.present, stateBean.ismonthly,
                                            stateBean.details);
                                    break;
                                case pay_fail:
                                    ToastUtil.showLong(this, getString(R.string.pay_fail) + "status=" + state);
                                    // Every failure returns RESULT_CANCELED and closes; only
                                    // failure codes "0" and "3" append the raw status to the
                                    // toast.
                                    setResult(RESULT_CANCELED);
                                    closePanel();
                                    break;
                                case pay_noexpense:
                                    ToastUtil.showLong(this, getString(R.string.money_unenough));
                                    setResult(RESULT_CANCELED);
                                    closePanel();
                                    break;
                                case pay_expense:
                                    ToastUtil.showLong(this, getString(R.string.pay_fail) + "status=" + state);
                                    setResult(RESULT_CANCELED);
                                    closePanel();
                                    break;
                            }
                        }
                    }

                }

            } else {
                ToastUtil.showLong(this, JsonFieldUtils.getJsonField(obj, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePayConfigResponse(String obj) {
        try {
            String code = JsonFieldUtils.getJsonField(obj, "code");
            if ("200".equals(code)) {

                String info = JsonFieldUtils.getJsonField(obj, "info");

                Type type = new TypeToken<ArrayList<PayConfigBean>>() {
                }.getType();

                List<PayConfigBean> arrayList = JsonUtils2.parseList(info, type);

                if (arrayList != null && !arrayList.isEmpty()) {

                    // Only entries keyed "PurchaseConfig" are used, and only after showExplain has
                    // created the explanation view.
                    for (PayConfigBean configBean : arrayList) {

                        if ("PurchaseConfig".equals(configBean.key)) {

                            if (explainTextView != null) {

                                Type type2 = new TypeToken<List<String>>() {
                                }.getType();

                                // The entry's content is a JSON object whose "data" field holds a
                                // list of strings.
                                String content = JsonUtils2.getString(configBean.content,
                                        "data");

                                List<String> itemText = JsonUtils.parseList(content,
                                        type2);

                                if (itemText != null && itemText.size() > 0) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < itemText.size(); i++) {
                                        // Lines are numbered from one, so ["a", "b"] becomes "1 :
                                        // a", a line break, "2 : b", and a final line break.
                                        stringBuilder.append((i + 1) + " : ").append(itemText.get(i)).append("\n");
                                    }
                                    explainTextView.setText(stringBuilder.toString());
                                }
                            }
                        }
                    }
                }

            } else {
                ToastUtil.showLong(this, JsonFieldUtils.getJsonField(obj, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAccountResponse(String obj) {
        try {
            String code = JsonFieldUtils.getJsonField(obj, "code");
            // Non-200 account replies are dropped silently, leaving the old balances in place.
            if ("200".equals(code)) {

                String info = JsonFieldUtils.getJsonField(obj, "info");

                UserAccountBean accountBean = JsonUtils2.parseObject(info, UserAccountBean.class);

                if (accountBean != null) {

                    // The fresh balances replace the bean's values, which showPriceInfo reads for
                    // the balance check.
                    payBean.amount = accountBean.usingdeposit;
                    payBean.present = accountBean.usingpresent;
                    isMonthly = TextUtils.equals(accountBean.ismonthly, "1");
                    // Pricing the checked item again redraws the panel with the new balances,
                    // which finishes the flow after a VIP order or recharge.
                    preCalculate(adapter.getItem(adapter.getCheckedPosition()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void showPriceInfo(StoryPreCalInfoBean preCalInfo, StoryPartPayBean payBean) {

        if (preCalInfo != null && payBean != null) {

            int totalAmount = 0;
            if (!TextUtils.isEmpty(preCalInfo.getAmount())) {
                // Amounts arrive as decimal strings and are scaled by 100 and rounded, so "1.5"
                // becomes 150; an empty string gives 0.
                totalAmount = NumberUtils2.roundToInt(NumberUtils2.parseFloat(preCalInfo.getAmount()) * 100);
            }
            // originPrice is the undiscounted amount and totalPrice is the calculated amount
            // actually charged; the balance check below uses totalPrice.
            final int originPrice = totalAmount;

            int totalFee = 0;
            if (!TextUtils.isEmpty(preCalInfo.getCalculatedamount())) {
                totalFee = NumberUtils2.roundToInt(NumberUtils2.parseFloat(preCalInfo.getCalculatedamount()) * 100);
            }

            final float vipDiscount = NumberUtils2.parseFloat(preCalInfo.getVipdiscount());

            final int totalPrice = totalFee;

            priceText.setText(String.format(
                    getString(R.string.part_price), String.valueOf(originPrice)));

            // Strikethrough is set first and cleared below unless a VIP discount actually applies.
            priceText.getPaint().setFlags(
                    Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

            // A discount is shown only for monthly users with a rate strictly between 0 and 1.
            // Example: 0.8 shows as "8.0" through vipDiscount * 10.
            boolean flag = this.isMonthly && vipDiscount > 0f && vipDiscount < 1f;

            if (flag) {
                discountPriceText.setVisibility(View.VISIBLE);
                // With a discount, a positive charge shows the discounted price; a zero charge on
                // a zero original price drops the strikethrough and the discount line; a zero
                // charge on a positive price shows the VIP free text.
                if (totalPrice > 0) {
                    discountPriceText.setText(String.format(
                            getString(R.string.part_discount_price), String.valueOf(totalPrice), String.valueOf(vipDiscount * 10)));
                } else if (originPrice <= 0) {
                    priceText.getPaint().setFlags(0);
                    discountPriceText.setVisibility(View.GONE);
                } else {
                    discountPriceText.setText(getString(R.string.vip_freePay));
                }
            } else {
                discountPriceText.setVisibility(View.GONE);
                priceText.getPaint().setFlags(0);
            }

            // The deposit and present balances use the same times-100 rounding, so they compare
            // directly with totalPrice.
            int depositMoney = 0;
            if (!TextUtils.isEmpty(payBean.amount)) {
                depositMoney = NumberUtils2.roundToInt(NumberUtils2.parseFloat(payBean.amount) * 100);
            }
            final int usingmanhuadou = depositMoney;

            int present = 0;
            if (!TextUtils.isEmpty(payBean.present)) {
                present = NumberUtils2.roundToInt(NumberUtils2.parseFloat(payBean.present) * 100);
            }
            final int usingmanhuajuan = present;

            // The balance is short when the deposit is below the charge and, unless present coins
            // are allowed, also when the two together are below it. Example: deposit 50, present
            // 80, charge 100 is enough with award coins (130) but short without them.
            if (usingmanhuadou < totalPrice
                    && (!supportAwardCoin || ((usingmanhuadou + usingmanhuajuan) < totalPrice))) {
                balanceEnough = false;
                showNoBalance();
                // A short balance always reveals the panel, even in the auto-buy flow where it
                // started hidden.
                rootView.setVisibility(View.VISIBLE);
                balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), String.valueOf(usingmanhuadou), String.valueOf(usingmanhuajuan)));
                // The buy label matches what onClick opens: the not-buyable VIP text for VIP
                // chapters of non-monthly users, recharge otherwise.
                if (isVipPart && !isMonthly) {
                    buyButton.setText(getString(R.string.vip_not_buy));
                } else {
                    buyButton.setText(getString(R.string.recharge));
                }

            } else {
                balanceEnough = true;
                // In auto-buy the purchase starts at once and the method returns before the VIP
                // button is set up, since the panel stays hidden.
                if (autoBuy) {
                    buyWithBalance();
                    return;
                } else {
                    noBalanceText.setVisibility(View.INVISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                    // Whenever present coins are allowed the buy tip is shown; the balance line
                    // has the same form in every branch.
                    if (supportAwardCoin && usingmanhuajuan >= totalPrice) {
                        {
                            showBuyTip();
                            buyButton.setText(getString(R.string.vip_buy));
                            balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), String.valueOf(usingmanhuadou), String.valueOf(usingmanhuajuan)));
                        }
                    } else {
                        buyButton.setText(getString(R.string.vip_buy));
                        if (supportAwardCoin) {
                            showBuyTip();
                            balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), String.valueOf(usingmanhuadou)
                                    , String.valueOf(usingmanhuajuan)));
                        } else {
                            balanceText.setText(String.format(
                                    getString(R.string.balance_daodan_manhuajuan), String.valueOf(usingmanhuadou), String.valueOf(usingmanhuajuan)));
                        }
                    }
                }
            }


            // The VIP button is hidden for monthly users; for others it shows the discount rate on
            // normal chapters, and on VIP chapters either the free-read text or recharge,
            // depending on the balance.
            if (!isMonthly) {
                buyVipButton.setVisibility(View.VISIBLE);
                if (!isVipPart) {
                    buyVipButton.setText(String.format(
                            getString(R.string.buy_vip_discount_n), String.valueOf((vipDiscount * 10))));
                } else {
                    if (balanceEnough) {
                        buyVipButton.setText(getString(R.string.buy_vip_free_book));
                    } else {
                        buyVipButton.setText(getString(R.string.recharge));
                    }
                }
            } else {
                buyVipButton.setVisibility(View.GONE);
            }
        }

    }


    public void showBuyTip() {
        // The neutral grey tip reuses the no-balance label, so its warning icon is cleared here.
        noBalanceText.setText(R.string.buy_tip);
        noBalanceText.setTextColor(Color.parseColor("#666666"));
        noBalanceText.setCompoundDrawablesWithIntrinsicBounds(null,
                null, null, null);
        noBalanceText.setVisibility(View.VISIBLE);
    }

    /**
     * Red warning text with an icon; any error while loading the drawable is swallowed and the
     * label keeps whatever it already shows.
     */
    public void showNoBalance() {
        try {
            noBalanceText.setVisibility(View.VISIBLE);
            noBalanceText.setText(R.string.no_balance);
            noBalanceText.setTextColor(Color.parseColor("#e7370c"));
            noBalanceText.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.warn),
                    null, null, null);
        } catch (Throwable e) {
        }
    }

    public void buyWithBalance() {

        // Free chapters from the last pre-calculation finish with the current balances; otherwise
        // the checked grid item is bought, and nothing happens if none is found.
        if (preCalInfo != null && preCalInfo.isFree()) {
            finishWithResult(preCalInfo.getHost(), preCalInfo.getBookid(),
                    payBean.amount, payBean.present, preCalInfo.getIsmonthly(), preCalInfo
                            .getChapters());
        } else if (adapter != null) {

            StoryPayItemBean item = adapter.getItem(adapter.getCheckedPosition());

            if (item != null) {

                purchasePart(item);
            }
        }

    }

    /**
     * 打开升级VIP
     */
    public void openVipOrder() {
        // Request code 3 is matched in onActivityResult, which reloads the account when the VIP
        // order returns OK.
        Intent intent = new Intent(this, OrderVipActivity.class);
        intent.putExtra("orderFlag", "2");
        startActivityForResult(intent, 3);
    }

    /**
     * 充值
     */
    public void openRecharge() {
        // Request code 4 is matched in onActivityResult, which reloads the account when recharge
        // returns OK.
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("rechargeFlag", "3");
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results from any child page leave the panel open as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 3:
            case 4:
                // After a successful VIP order or recharge the account is reloaded, which leads to
                // a fresh price check with the new balances.
                reloadAccount();
                break;
            default:
                // Any other OK result is passed straight back to this activity's caller before
                // closing.
                setResult(resultCode, data);
                closePanel();
                break;
        }

    }

    private void reloadAccount() {
        String uid = ApiUrls.CURRENT_USER.uid;
        requestUserProfile(uid);
    }

    public void updateAutoBuy(boolean checked) {

        // Without a logged-in uid the auto-buy choice is not saved.
        if (payBean == null || TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            return;
        }
        StoryBookDbOperator.updateAutoBuyState(dbHelper, checked, payBean.bid, payBean.bn, ApiUrls.CURRENT_USER.uid);

    }

    /**
     * 购买成功之后，更新本地数据库，给前一个界面返回信息
     *
     * @param host         服务域名
     * @param bookID       书籍ID
     * @param usingManHuaDou 扣除的阅读券
     * @param usingmanhuajuan 扣除的漫画券
     * @param monthlyFlag  是否是包月
     * @param chapters     购买章节
     */
    public void finishWithResult(String host, String bookID, String usingManHuaDou, String usingmanhuajuan, String monthlyFlag, List<StoryPartPriceBean> chapters) {

        // A null chapter list returns RESULT_CANCELED with an empty intent; either way the panel
        // then closes.
        if (chapters == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {

            // The checkbox state is saved for this book and user before returning, so later
            // readIntent calls see it.
            updateAutoBuy(autoBuyCheckBox.isChecked());

            // 根据host拼接章节真实地址
            for (StoryPartPriceBean chapter : chapters) {
                if (chapter == null) {
                    continue;
                }
                // The bean's relative file name is changed in place into an absolute address built
                // from the scheme, the host, the book id, a file folder and the old name; null
                // entries are skipped.
                chapter.file = "http://" + host + "/" + bookID + "/file/" + chapter.file;
            }

            Intent intent = new Intent();

            StoryPayResultBean resultBean = new StoryPayResultBean();
            resultBean.bid = bookID;
            resultBean.amount = usingManHuaDou;
            resultBean.present = usingmanhuajuan;
            resultBean.ismonthly = monthlyFlag;
            resultBean.parts = chapters;

            // The caller reads the result bean from the "DATA" extra.
            intent.putExtra("DATA", resultBean);

            setResult(Activity.RESULT_OK, intent);
        }
        closePanel();
    }


}
