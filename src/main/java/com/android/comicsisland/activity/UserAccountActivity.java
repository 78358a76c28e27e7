/*
 * Shows the signed-in user's balances and VIP status, lets the user pick one of four VIP tiers,
 * and runs code-based redemption of VIP time or comic coupons. onCreate reads the account from the
 * intent, builds the views and may ask the server for the VIP activity config. Each onResume asks
 * for fresh account detail, which returns through onRequestResult or an EventBus event and ends in
 * showAccountInfo. Redemption runs as config request, config handler, code input dialog, exchange
 * request and result handler, and the isVipExchange and isCouponExchange flags decide which
 * exchange the code dialog sends.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.VipTypesAdapter;
import com.android.comicsisland.bean.ChangeComicCouponsConfigBean;
import com.android.comicsisland.bean.ChangeVipConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.PreciseMath;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.ChangeComicCouponsDialog;
import com.android.comicsisland.view.ChangeVipNowDialog;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.view.InPutCodeDialog;
import com.android.comicsisland.view.ToastResultDialog;
import com.android.comicsisland.widget.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the click listener for the buttons it wires up, and onClick tells them apart by
 * view id.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView, rightTextView, daodanView, mhjuanView, openVipView, vipExplainView;
    private RadioButton trigonRadio1, trigonRadio2, trigonRadio3, trigonRadio4;
    private Button continueBuyButton, clickReceiveButton, changeButton;
    private MyGridView orderTypeGrid;
    private VipTypesAdapter orderAdapter;
    private ImageView backView;
    private UserAccountBean userAccount;
    private LinearLayout redemptionLayout;
    private TextView howToGetView;
    /**
     * These codes come back in onRequestResult and choose the handler for each server reply; the
     * user-detail request uses the separate code 10003.
     */
    private final int changeVipRequestCode = 101, changeCouponRequestCode = 102, configRequestCode = 100, checkRequestCode = 103;
    private ToastResultDialog resultDialog;//提示对话框
    private boolean isVipExchange = false;//判断验证码兑换商品类型，true为会员vip兑换
    private boolean isCouponExchange = false;//漫画图书券兑换
    //配置类实体
    private ChangeVipConfigBean vipConfig = null;
    /**
     * Set by handleCouponConfig and read by the code dialog when it runs in coupon mode.
     */
    private ChangeComicCouponsConfigBean couponConfig = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount);
        // Registration lets onEventMainThread receive posted account beans; onDestroy undoes it.
        EventBus.getDefault().register(this);
        userAccount = (UserAccountBean) getIntent().getSerializableExtra("userAccountBean");
        // finish() does not stop onCreate, so the code below still runs with a null account; the
        // later null checks in showAccountInfo and requestUserDetail cover this, but the onClick paths
        // that read userAccount do not.
        if (userAccount == null) {
            finish();
        }
        initViews();
        //调用兑换中心
        if (!isFeatureEnabled("nkqviphd")) {
            isVipExchange = true;
            requestVipConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asking again on each resume refreshes the balances after the user comes back from
        // purchase or recharge screens.
        requestUserDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void requestUserDetail() {
        if (null != userAccount) {
            // Code 10003 sends the reply to parseAccount, and the empty failure callback leaves
            // the displayed values as they were.
            RequestApi.requestUserDetail(this, userAccount.userid, new RequestApi.FailureCallback() {
                @Override
                public void onFailure() {

                }
            }, false, 10003);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted UserAccountBean, so the views can be
     * updated directly.
     */
    public void onEventMainThread(UserAccountBean userAccountBean) {
        if (null != userAccountBean) {
            showAccountInfo(userAccountBean);
        }
    }

    private void initViews() {
        redemptionLayout = (LinearLayout) findViewById(R.id.redemption_center);
        howToGetView = (TextView) findViewById(R.id.how_to_get);
        clickReceiveButton = (Button) findViewById(R.id.click_receive);
        //是否兑换
        if (!isFeatureEnabled("zfpz")) {
            //显示兑换界面
            redemptionLayout.setVisibility(View.VISIBLE);
            howToGetView.setOnClickListener(this);
            clickReceiveButton.setOnClickListener(this);
        }
        // Its visibility is set by handleVipConfig once the VIP config arrives.
        changeButton = (Button) findViewById(R.id.change);
        continueBuyButton = (Button) findViewById(R.id.continue_buy);
        continueBuyButton.setOnClickListener(this);

        rightTextView = (TextView) findViewById(R.id.btnRight_tv);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(getString(R.string.pay_books));
        rightTextView.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.my_useraccount));
        // A long press on the title opens LocalOrderShowActivity.
        titleView.setOnLongClickListener(longClickListener);
        daodanView = (TextView) findViewById(R.id.daodan);
        mhjuanView = (TextView) findViewById(R.id.mhjuan);

        openVipView = (TextView) findViewById(R.id.open_vip);
        trigonRadio1 = (RadioButton) findViewById(R.id.trigon_1);
        trigonRadio2 = (RadioButton) findViewById(R.id.trigon_2);
        trigonRadio3 = (RadioButton) findViewById(R.id.trigon_3);
        trigonRadio4 = (RadioButton) findViewById(R.id.trigon_4);
        vipExplainView = (TextView) findViewById(R.id.vip_explain);
        orderTypeGrid = (MyGridView) findViewById(R.id.orderType);
        orderAdapter = new VipTypesAdapter(screenWidth);
        orderTypeGrid.setAdapter(orderAdapter);

        orderTypeGrid.setOnItemClickListener(new OrderTypeClickListener());
        // Four empty beans give the grid four cells, matching the four trigon radios and positions
        // 0 to 3 in OrderTypeClickListener.
        List<VipBean> strings = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            strings.add(new VipBean());
        }
        orderAdapter.addList(strings);
        // The account passed in the intent fills the screen at once, before the network refresh
        // replaces it.
        showAccountInfo(userAccount);
    }

    /**
     * Shows balance strings as whole numbers scaled by 100 and sets the VIP status line and
     * buy-button text; a null account changes nothing.
     */
    private void showAccountInfo(UserAccountBean userAccount) {
        if (userAccount != null) {
            String usingdeposit = userAccount.usingdeposit;
            String usingpresent = userAccount.usingpresent;
            if (!TextUtils.isEmpty(usingdeposit) && daodanView != null) {
                // Worked example: usingdeposit "1.23" gives about 123.0f. Rounding to zero places
                // before the int cast keeps a float product such as 122.99999 from showing as 122.
                float daodan = Float.parseFloat(usingdeposit) * 100;
                daodanView.setText(String.valueOf((int) PreciseMath.round(daodan, 0)));
            }
            if (!TextUtils.isEmpty(usingpresent) && mhjuanView != null) {
                float mhjuan = Float.parseFloat(usingpresent) * 100;
                mhjuanView.setText(String.valueOf((int) PreciseMath.round(mhjuan, 0)));
            }
            // VIP counts as active only when ismonthly is "1" and days is not "0"; the remaining
            // days then fill the vip_has_days format.
            if (TextUtils.equals(userAccount.ismonthly, "1") && !userAccount.days.equals("0")) {
                if (openVipView != null) {
                    openVipView.setText(String.format(getString(R.string.vip_has_days), userAccount.days));
                    continueBuyButton.setText(getString(R.string.continue_buy));
                }
            } else {
                if (openVipView != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.vip_unopen_status));
                    // The span greys characters 6 to 9 of the vip_unopen_status string.
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 6, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    openVipView.setText(ssb);
                    continueBuyButton.setText(getString(R.string.buy_vip_text));
                }
            }
        }
    }

    @Override
    protected void onRequestResult(String result, int requestCode) {
        super.onRequestResult(result, requestCode);
        // The 10003 branch is checked before the null test, so a null user-detail result never
        // shows the retry toast; parseAccount ignores empty input itself.
        if (requestCode == 10003) {
            parseAccount(result);
        } else if (result == null) {
            showToast("Please try again later.", 0);
        } else if (requestCode == changeVipRequestCode) {
            handleChangeVipResult(result);
        } else if (requestCode == configRequestCode) {
            handleVipConfig(result);
        } else if (requestCode == checkRequestCode) {
            handleCouponConfig(result);
        } else if (requestCode == changeCouponRequestCode) {
            handleCouponResult(result);
        } else {
            // Other codes are read as a check reply. On code "200", info holds present and days;
            // present "-1", "0" and "-2" each show a toast, and any other value counts as a
            // granted amount and opens the result dialog.
            try {
                String state = CommonUtils.getJsonValue(result, "code");
                if ("200".equals(state)) {
                    final String remaincode = CommonUtils.getJsonValue(result, "info");
                    LogUtils2.debug("devtag", "info===============" + remaincode);
                    final String present = CommonUtils.getJsonValue(remaincode, "present");
                    final String days = CommonUtils.getJsonValue(remaincode, "days");
                    switch (present) {
                        case "-1"://已领取
                            ToastUtil.showLong(this, getString(R.string.check_alread));
                            break;
                        case "0"://谢谢惠顾
                            ToastUtil.showLong(this, getString(R.string.check_unluck));
                            break;
                        case "-2"://核对出错
                            // present is "-2" here, so that text is appended to the failure
                            // message.
                            ToastUtil.showLong(this, getString(R.string.check_fail) + present);
                            break;
                        default:
                            final CheckResultDialog checkDialog = new CheckResultDialog(this);
                            checkDialog.setOnCheckClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    checkDialog.dismiss();
                                    new GetDaodanDialog(UserAccountActivity.this, present, days).show();
                                    if (null != mhjuanView) {
                                        // Adds the granted amount to the displayed coupon count
                                        // without waiting for a refresh, e.g. shown "150" plus
                                        // present "20" becomes "170".
                                        String text = (String) mhjuanView.getText();
                                        if (!TextUtils.isEmpty(text)) {
                                            int before = Integer.parseInt(text);
                                            int newcount = Integer.parseInt(present);
                                            mhjuanView.setText(before + newcount + "");
                                        }
                                    }
                                    // The plain string event tells other EventBus subscribers that
                                    // a check succeeded.
                                    EventBus.getDefault().post("check_success");
                                }
                            });
                            checkDialog.show();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached to the title in initViews as a hidden entry to the local order list.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            startActivity(new Intent(UserAccountActivity.this, LocalOrderShowActivity.class));
            return true;
        }
    };

    /**
     * Replaces the cached account and redraws only when the reply has code "200" and its info
     * parses to a bean; any other reply or an exception keeps the previous account on screen.
     */
    public void parseAccount(String result) {
        if (!TextUtils.isEmpty(result)) {
            String resultCode = null;
            try {
                resultCode = JsonUtils2.getValue(result, "code");
                if ("200".equals(resultCode)) {
                    String data = JsonUtils2.getValue(result, "info");
                    if (!TextUtils.isEmpty(data)) {
                        UserAccountBean info = JsonUtils2.parseObject(data, UserAccountBean.class);
                        if (null != info) {
                            userAccount = info;
                            showAccountInfo(userAccount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks only the tapped tier as checked, redraws the grid, checks the matching trigon radio
     * and shows that tier's explanation. A position outside 0 to 3 leaves description empty and so
     * clears the explanation text.
     */
    private class OrderTypeClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<VipBean> orderModel = orderAdapter.getList();
            if (orderModel != null) {
                for (int i = 0; i < orderModel.size(); i++) {
                    if (i == position) {
                        orderModel.get(i).isCheck = true;
                    } else {
                        orderModel.get(i).isCheck = false;
                    }
                }
                orderAdapter.notifyDataSetChanged();
            }
            String description = "";
            switch (position) {
                case 0:
                    trigonRadio1.setChecked(true);
                    description = getString(R.string.vip_explain_1);
                    break;
                case 1:
                    trigonRadio2.setChecked(true);
                    description = getString(R.string.vip_explain_2);
                    break;
                case 2:
                    trigonRadio3.setChecked(true);
                    description = getString(R.string.vip_explain_3);
                    break;
                case 3:
                    trigonRadio4.setChecked(true);
                    description = getString(R.string.vip_explain_4);
                    break;
                default:
                    break;
            }
            vipExplainView.setText(description);
        }
    }

    /**
     * 会员兑换
     *
     * @param result
     */
    private void handleChangeVipResult(String result) {
        try {
            String state = CommonUtils.getJsonValue(result, "code");
            LogUtils2.debug("devtag", "result========vip兑换结果==============" + result);
            if ("200".equals(state)) {
                String newresult = CommonUtils.getJsonValue(result, "info");
                String newcount = CommonUtils.getJsonValue(newresult, "issuccess");
                if (TextUtils.equals(newcount, "1")) {
                    putStringPref("change_vip_success", "success");
                    String days = CommonUtils.getJsonValue(newresult, "days");
                    if (!TextUtils.isEmpty(days)) {
                        if (TextUtils.equals(days, "7")) {
                            new ChangeVipNowDialog(this, 7).show();
                        } else {
                            new ChangeVipNowDialog(this, 30).show();
                        }
                    }
                } else {
                    ToastUtil.showLong(this, getString(R.string.change_fial));
                }
            } else {
                ToastUtil.showLong(this, CommonUtils.getJsonValue(result, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取会员兑换
     *
     * @param result
     */
    private void handleVipConfig(String result) {
        try {
            String data = CommonUtils.getJsonValue(result, "info");
            vipConfig = JsonUtils2.parseObject(data, ChangeVipConfigBean.class);
            if (vipConfig != null) {
                //服务端开关
                if (TextUtils.equals(vipConfig.isshow, "1")) {
                    if ((TextUtils.equals(vipConfig.codetype, "1") || TextUtils.equals(vipConfig.codetype, "2")) && changeButton != null) {
                        changeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取优惠券活动
     *
     * @param result
     */
    private void handleCouponConfig(String result) {
        String data = CommonUtils.getJsonValue(result, "info");
        couponConfig = JsonUtils2.parseObject(data, ChangeComicCouponsConfigBean.class);
        if (couponConfig != null) {
            //显示兑换界面
            redemptionLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(couponConfig.codetype, "0")) {
                // With codetype "0" the request carries an empty code string.
                requestChangeCoupon(couponConfig, null);
            } else if (TextUtils.equals(couponConfig.codetype, "1")) {
                try {
                    showCodeInputDialog(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /***
     * 漫画券兑换
     *
     * @param result
     */
    private void handleCouponResult(String result) {
        try {
            String code = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonValue(result, "info");
                String present = CommonUtils.getJsonValue(info, "present");
                String days = CommonUtils.getJsonValue(info, "days");
                if (TextUtils.isEmpty(present)) {
                    showToast(getString(R.string.redeem_code_error));
                } else {
                    switch (present) {
                        case "-4":
                            showToast(getString(R.string.redeem_code_error));
                            break;
                        case "-2":
                            showToast(getString(R.string.redeem_code_over));
                            break;
                        case "-1":
                            showToast(getString(R.string.redeem_code_error));
                            break;
                        case "0":
                            showToast(getString(R.string.redeem_code_error));
                            break;
                        default:
                            if (isCouponExchange && !TextUtils.equals("success", getStringPref(ApiUrls.CURRENT_USER.uid, null))) {
                                //兑换成功标记
                                putStringPref(ApiUrls.CURRENT_USER.uid, "success");
                                ChangeComicCouponsDialog dialog = new ChangeComicCouponsDialog(this, present, days);
                                dialog.show();
                                EventBus.getDefault().post("check_success");
                            }
                            break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }


    //显示码值输入框
    public void showCodeInputDialog(final ChangeVipConfigBean vipConfigbean) throws Exception {
        final InPutCodeDialog codeDialog = new InPutCodeDialog(this);
        codeDialog.setCanceledOnTouchOutside(true);
        codeDialog.show();
        codeDialog.setChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeStr = codeDialog.getInputString();
                LogUtils2.debug("devtag", "codeStr==================" + codeStr);
                if (TextUtils.isEmpty(codeStr)) {
                    showMessage("请输入兑换码！");
                } else {
                    if (isVipExchange) {//会员
                        requestChangeVip(vipConfigbean, codeStr);
                    } else if (isCouponExchange) {//漫画图书券
                        requestChangeCoupon(couponConfig, codeStr);
                    }
                    codeDialog.dismiss();
                }
            }
        });
    }

    /**
     * 兑换会员
     */
    public void requestChangeVip(ChangeVipConfigBean result, String code) {
        if (CommonUtils.isNetworkAvailable(this) && result != null && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", Integer.parseInt(ApiUrls.CURRENT_USER.uid));
                jsonObject.put("activityid", Integer.parseInt(result.activityid));
                jsonObject.put("code", TextUtils.isEmpty(code) ? "" : code);
                requestWithUserToken(ApiUrls.OBTAIN_MONTH_ORDER_URL, jsonObject.toString(), true, changeVipRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.receive_fail));
        }
    }

    /**
     * 兑换漫画图书券
     */
    public void requestChangeCoupon(ChangeComicCouponsConfigBean result, String code) {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", Integer.parseInt(ApiUrls.CURRENT_USER.uid));
                jsonObject.put("signid", Integer.parseInt(result.id));
                jsonObject.put("code", TextUtils.isEmpty(code) ? "" : code);
                requestWithUserToken(ApiUrls.USER_PRESENT_URL, jsonObject.toString(), true, changeCouponRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.receive_fail));
        }
    }

    //从服务端获取开关活动
    public void requestVipConfig() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", 0);
                requestWithUserToken(ApiUrls.CURRENT_ACTIVITY_URL, jsonObject.toString(), true, configRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //从服务端获取开关活动
    public void requestCouponConfig() {
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", 0);
                requestWithUserToken(ApiUrls.PRESENT_ACTIVITY_URL, jsonObject.toString(), true, checkRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //提示窗口
    private void showToast(String message) {
        resultDialog = new ToastResultDialog(this, message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.continue_buy:
                Intent intentBuyVip = new Intent(this, OrderVipActivity.class);
                // The order screen gets the raw deposit string as "overdaodan" and order flag "1".
                intentBuyVip.putExtra("overdaodan", userAccount.usingdeposit);
                intentBuyVip.putExtra("orderFlag", "1");
                startActivity(intentBuyVip);
                break;
            case R.id.btnRight_tv:
                // A user with no uid is sent to log in before buying books.
                if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, BuyBooksActivity.class));
                }
                break;
            case R.id.recharge:
                RechargeActivity.start5(this, "1");
                break;
            case R.id.vip_books:
                Intent intent = new Intent(this, BooklistDetailActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("keyword", "231");
                intent.putExtra("tittle", getString(R.string.vip_layout));
                intent.putExtra("from", "MoreActivity");
                intent.putExtra("showinfo", userAccount.days);
                startActivity(intent);
                break;
            case R.id.ticketLayout: // 点券
                startActivity(new Intent(this, DaodanActivity.class).putExtra("type", "ticket"));
                break;
            case R.id.daodanLayout: // 蹈蹬粮
                startActivity(new Intent(this, DaodanActivity.class).putExtra("type", "daodan"));
                break;
            case R.id.change://点击兑换按钮，不判断是否兑换成功，每次兑换都要输入兑换码
                try {
                    if (vipConfig != null) {
                        showCodeInputDialog(vipConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.click_receive:
                try {
                    // Either stored flag, VIP success or this uid's coupon success, blocks another
                    // claim. Otherwise VIP mode with a loaded config opens the code dialog at
                    // once. If not, a JSON file under the stored download path plus
                    // "/change/comicCoupons.txt" is read, and only an "activitysetting" of "1"
                    // switches to coupon mode and asks for the coupon config.
                    if (TextUtils.equals("success", getStringPref("change_vip_success", null)) || TextUtils.equals("success", getStringPref(ApiUrls.CURRENT_USER.uid, null))) {
                        showToast(getString(R.string.already_receive_a_gift));
                    } else {
                        if (isVipExchange && vipConfig != null) {
                            showCodeInputDialog(vipConfig);
                        } else {
                            try {
                                final String fileInfoStr = CommonUtils.readFileText(PrefsUtils.getString(this, "DownloadPath", "path", "") + "/change/comicCoupons.txt");
                                String codeType = CommonUtils.getJsonValue(fileInfoStr, "activitysetting");
                                if (!TextUtils.equals("success", getStringPref(ApiUrls.CURRENT_USER.uid, null)) && TextUtils.equals("1", codeType) ) {
                                    isCouponExchange = true;
                                    requestCouponConfig();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so EventBus stops delivering account beans to
        // this screen.
        EventBus.getDefault().unregister(this);
    }
}
