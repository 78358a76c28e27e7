/*
 * Shows the signed-in user's asset balances and VIP state, and offers a one-time gift from a
 * channel activity. onCreate takes the account bean from the intent, binds the views, renders the
 * bean and requests the activity list. onResume asks for the profile again, and onRequestResult
 * passes the reply to parseAccount, which replaces accountBean and renders it again. The award
 * button posts codeId from the first activity. On success it shows a dialog, stores the device id
 * so later loads hide the activity, and refreshes the profile when the dialog closes. accountBean,
 * codeId and taskAwardDialog are shared across these callbacks.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.bean.ChannelActivitiesBean;
import com.android.comicsisland.bean.SKUBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.PreciseMath;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: UserAssetsActivity.java
 * @ClassAlias: 我的资产
 */
public class UserAssetsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    /**
     * Hold usingdeposit and usingpresent respectively, each shown after updateAccountView scales
     * it by 100.
     */
    private TextView daodanCount;
    private TextView manhuaquanCount;

    /**
     * Shows either the VIP end date or the not-open text with its colored span.
     */
    private TextView vipTimeText;

    private TextView vipPayButton;//会员购买
    private TextView payButton;//购买岛蛋

    private RelativeLayout recordLayout;
    private RelativeLayout manhuaquanLayout;
    private RelativeLayout exchangeLayout;

    /**
     * Starts as the intent extra, which may be null, and is replaced by each successful profile
     * parse; onClick reads ismonthly from it.
     */
    private UserAccountBean accountBean;
    private String presentBalance;

    private RelativeLayout activityLayout;
    private TextView activityNameText;
    private TextView getAwardButton;

    /**
     * Replaced as a whole by each activity-list response; only element 0 is ever read.
     */
    private List<ChannelActivitiesBean> channelActivities = new ArrayList<ChannelActivitiesBean>();
    /**
     * Code of the first activity, sent as "code" by claimGift; it stays null until the activity
     * list has loaded.
     */
    private String codeId;

    /**
     * Created anew for each claim that returns items; kept so onDestroy can dismiss it and
     * onClaimSuccess can attach a dismiss listener.
     */
    private TaskAwardDialog taskAwardDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_assets);

        // A missing extra gives null, and updateAccountView then leaves the layout defaults in
        // place.
        accountBean = (UserAccountBean) getIntent().getSerializableExtra("userAccountBean");

        // Views are bound before the request starts because showChannelActivity writes to
        // activityLayout and activityNameText when the reply comes.
        bindViews();
        requestChannelActivities();
    }

    private void bindViews(){
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        daodanCount = (TextView)findViewById(R.id.daodan_count);
        manhuaquanCount = (TextView)findViewById(R.id.manhuaquan_count);
        vipTimeText = (TextView)findViewById(R.id.viptime_text);
        vipPayButton = (TextView)findViewById(R.id.btn_vip_pay);
        vipPayButton.setOnClickListener(this);
        payButton = (TextView)findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        recordLayout = (RelativeLayout)findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        manhuaquanLayout = (RelativeLayout)findViewById(R.id.manhuaquan_layout);
        manhuaquanLayout.setOnClickListener(this);
        exchangeLayout = (RelativeLayout)findViewById(R.id.exchange_layout);
        exchangeLayout.setOnClickListener(this);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        activityNameText = (TextView) findViewById(R.id.tv_activity_name);
        getAwardButton = (TextView) findViewById(R.id.btn_getaward);
        // The button starts red, clickable and labelled for claiming; onClaimSuccess switches it
        // to grey and not clickable.
        getAwardButton.setBackgroundResource(R.drawable.shape_vip_red_bg);
        getAwardButton.setText("领取奖品");
        getAwardButton.setClickable(true);
        getAwardButton.setOnClickListener(this);

        updateAccountView(accountBean);
    }

    private void updateAccountView(UserAccountBean userAccountBean){
        if(userAccountBean != null){
            // Any failure here, such as a non-numeric balance or a null days, is swallowed and
            // leaves the views partly updated.
            try{
                String deposit = userAccountBean.usingdeposit;
                presentBalance = userAccountBean.usingpresent;
                // balances are shown multiplied by 100
                if(!TextUtils.isEmpty(deposit) && daodanCount != null){
                    // The value is rounded to zero places before the int cast so float error
                    // cannot push it one below; for example "1.5" becomes 150.
                    float balance = Float.parseFloat(deposit);
                    daodanCount.setText(String.valueOf((int)PreciseMath.round(balance * 100, 0)));
                }
                if(!TextUtils.isEmpty(presentBalance) && manhuaquanCount != null){
                    float balance = Float.parseFloat(presentBalance);
                    manhuaquanCount.setText(String.valueOf((int)PreciseMath.round(balance * 100, 0)));
                }
                // Only ismonthly "1" counts as VIP, and days is read as a count of days after
                // today for the end date; any other value, null included, takes the not-open
                // branch.
                if(TextUtils.equals(userAccountBean.ismonthly,"1")){//vip
                    String time = DateUtils.getDateAfterDays(Integer.parseInt(userAccountBean.days));
                    vipTimeText.setText(String.format(getString(R.string.vip_until_time),time));
                    vipPayButton.setText(getString(R.string.continue_pay));
                    vipPayButton.setTextColor(Color.parseColor("#e7370c"));
                    vipPayButton.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                }else{
                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.vip_not_open));
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                    // Colors characters 6 to 8 of vip_not_open, so that string must be at least 9
                    // characters long or setSpan throws and the catch leaves the button unchanged.
                    builder.setSpan(redSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    vipTimeText.setText(builder);
                    vipPayButton.setText(getString(R.string.to_have_vip));
                    vipPayButton.setTextColor(Color.parseColor("#ffffff"));
                    vipPayButton.setBackgroundResource(R.drawable.shape_vip_red_bg);
                }
            }catch (Exception e){}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the activity window.
        if(taskAwardDialog!=null && taskAwardDialog.isShowing()){
            taskAwardDialog.dismiss();
        }
    }

    @Override
    protected void onRequestResult(String response, int statusCode) {
        super.onRequestResult(response, statusCode);
        if (response == null) {
            showToast("Please try again later.", 0);
            return;
        }
        parseAccount(response);
    }

    /**
     * Only code "200" with a non-empty info replaces accountBean and redraws. Any other code, an
     * empty info or a parse error keeps the earlier state. Unlike showChannelActivity, this reads
     * the response as plain JSON with no decryption.
     */
    public void parseAccount(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            String code = JsonUtils2.getValue(s, "code");
            if ("200".equals(code)) {
                String info = JsonUtils2.getValue(s, "info");
                if (!TextUtils.isEmpty(info)) {
                    accountBean = JsonUtils2.fromJson(info, UserAccountBean.class);
                    updateAccountView(accountBean);
                    return;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen resumes, including returns from the recharge or VIP screens,
        // so balances refresh; it is skipped when there is no user or uid.
        if (ApiUrls.CURRENT_USER != null && ApiUrls.CURRENT_USER.uid != null){
            requestUserProfile(ApiUrls.CURRENT_USER.uid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys get the default handling; back finishes the screen and returns true so the
        // event counts as handled.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back finishes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_vip_pay:
                // Non-VIP ("0") launches with false; a null accountBean or any other value
                // launches with true.
                if (accountBean != null && accountBean.ismonthly.equals("0")){
                    OrderVipActivity.launch(this, "1", false);
                } else {
                    OrderVipActivity.launch(this, "1", true);
                }
                break;
            case R.id.btn_pay:
                RechargeActivity.start5(this,"1");
                break;
            case R.id.record_layout:
                startActivity(new Intent(this,PayRecordActivity.class));
                break;
            case R.id.manhuaquan_layout:
                startActivity(new Intent(this,QuanRecordActivity.class));
                break;
            case R.id.exchange_layout:
                startActivity(new Intent(this,ExchangeQuanActivity.class));
                break;
            case R.id.btn_getaward:
                claimGift();
                break;
            default:
                break;
        }
    }

    public void requestChannelActivities() {
        // Without a network no request is sent, and the activity layout keeps its layout
        // visibility.
        if(CommonUtils.isNetworkConnected(this)){
            HashMap<String,String> parameters = new HashMap<String,String>();
            parameters.clear();
            parameters.put("appid", "6");
            ApiClient.getWithParams(this, ApiUrls.ACTIVITY_LIST_URL,parameters, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    showChannelActivity(response);
                }

                @Override
                public void onResponseFail(Throwable throwable, String content) {
                    // A failure is only logged, so the activity stays hidden and codeId stays
                    // unset.
                    throwable.printStackTrace();
                }
            });
        }
    }

    private void showChannelActivity(String response){
        if(TextUtils.isEmpty(response)){
            return;
        }
        try{
            // The reply is decrypted first, and an empty result stops here.
            String decrypt = CryptoUtil.decryptResponse(response,this);
            if(!TextUtils.isEmpty(decrypt)){
                // The activity array is read from the "code" field of the decrypted JSON and
                // parsed as a list of ChannelActivitiesBean.
                String info = JsonUtils2.getValue(decrypt,"code");
                if(!TextUtils.isEmpty(info)){
                    channelActivities = JsonUtils2.fromJsonList(info,new TypeToken<ArrayList<ChannelActivitiesBean>>(){}.getType());
                    if(channelActivities != null && channelActivities.size() > 0){
                        // Only the first activity counts. Its codeid is kept even when the layout
                        // stays hidden.
                        codeId = channelActivities.get(0).codeid;
                        // A null CURRENT_USER or a non-numeric newusertime throws, and the catch
                        // below leaves the layout hidden.
                        String newUserTime = ApiUrls.CURRENT_USER.newusertime;

                        // "-1" means the gift has not been claimed on this device yet
                        String deviceId = PrefsUtils.getString(this,"CHANNEL_ACTIVITY_GIFT","DEVICE_ID","-1");
                        // Shown only when now lies between starttime and endtime (with the "T"
                        // between date and time turned into a space), newUserTime is above zero,
                        // and no device id has yet been stored in place of the "-1" default.
                        if(CommonUtils.isInTimeRange(channelActivities.get(0).starttime.replace("T", " "), channelActivities.get(0).endtime.replace("T", " "))
                                && Integer.parseInt(newUserTime) > 0 && TextUtils.equals(deviceId, "-1")){
                            activityLayout.setVisibility(View.VISIBLE);
                            activityNameText.setText(channelActivities.get(0).activityname);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void claimGift(){
        // With no network the click does nothing and shows no message.
        if(CommonUtils.isNetworkConnected(this)){
            try{
                JSONObject jsArray = new JSONObject();
                // Sends the current uid with codeId; codeId is null if the activity list never
                // loaded.
                jsArray.put("userid",ApiUrls.CURRENT_USER.uid);
                jsArray.put("code",codeId);
                ApiClient.postJson(getApplicationContext(), ApiUrls.EXCHANGE_PRESENT_URL, jsArray, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        onClaimSuccess(response);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String content) {
                        showClaimError(content);
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showClaimError(String content){
        String msg = CommonUtils.getJsonField(content,"code_msg");
        // One specific code_msg text gets its own fixed toast; any other code_msg is shown as the
        // server sent it.
        if(TextUtils.equals(msg,"兑换码已经被领用")){
            ToastUtil.showShort(this,"你已经领过奖品啦");
        }else{
            ToastUtil.showShort(this,CommonUtils.getJsonField(content,"code_msg"));
        }
    }

    private void onClaimSuccess(String response){
        try{
            String code = CommonUtils.getJsonField(response, "code");
            if ("200".equals(code)) {
                // info is parsed as a list of SKUBean, and only the first item sets the dialog
                // text.
                List<SKUBean> skubean = JsonUtils2.fromJsonList(CommonUtils.getJsonField(response, "info"), new com.google.gson.reflect.TypeToken<ArrayList<SKUBean>>() {}.getType());
                if (skubean != null && skubean.size() > 0) {
                    String typeName;
                    // Type "1" gets the day-VIP suffix, "2" and "3" share one suffix, and any
                    // other type gets the third; for example Quantity 7 with Type "1" gives
                    // "7天VIP".
                    if (skubean.get(0).Type.equals("1")) {
                        typeName = "天VIP";
                    } else if (skubean.get(0).Type.equals("2") || skubean.get(0).Type.equals("3")) {
                        typeName = "岛蛋";
                    } else {
                        typeName = "漫画券";
                    }
                    showAwardDialog(skubean.get(0).Quantity + typeName);
                }
                // Writing the device id in place of the "-1" default stops showChannelActivity
                // from showing the activity on later loads. This runs for every code 200, even
                // when the SKU list is empty.
                PrefsUtils.putString(UserAssetsActivity.this, "CHANNEL_ACTIVITY_GIFT", "DEVICE_ID" , DeviceInfo.getDeviceId(this));
                // The listener is set after show(), so the profile refresh happens once the dialog
                // closes and the new balance appears. With no SKU items this claim makes no new
                // dialog, so the listener goes on any dialog kept from an earlier claim, or is
                // skipped.
                if (taskAwardDialog != null) {
                    taskAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (ApiUrls.CURRENT_USER != null && ApiUrls.CURRENT_USER.uid != null) {
                                requestUserProfile(ApiUrls.CURRENT_USER.uid);
                            }
                        }
                    });
                }
                // Greying out and disabling the button blocks a second claim on this screen.
                getAwardButton.setBackgroundResource(R.drawable.shape_vip_grey_bg);
                getAwardButton.setClickable(false);
                getAwardButton.setText("已领取");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showAwardDialog(String content) {
        // Each call replaces the field with a new dialog. Back, a touch outside and its button all
        // dismiss it, and each of these fires the dismiss listener set in onClaimSuccess.
        taskAwardDialog = new TaskAwardDialog(this);
        taskAwardDialog.setTitle(getResources().getString(R.string.activity_finish_title));
        taskAwardDialog.setGift(content);
        taskAwardDialog.setCancelable(true);
        taskAwardDialog.setCanceledOnTouchOutside(true);
        taskAwardDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskAwardDialog.dismiss();
            }
        });
        taskAwardDialog.show();
    }

}
