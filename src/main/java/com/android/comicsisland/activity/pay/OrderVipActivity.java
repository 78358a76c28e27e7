/*
 * Lets a signed-in user buy a VIP membership by fetching pay config and monthly products from the
 * server, grouping the products into per-channel lists, and showing channel tabs above the
 * selected channel's products. Tapping a price routes by the item's channelType: store billing for
 * "16", a phone-number and carrier check for "4" or "5", a confirm dialog and exchange request for
 * "9", and a deposit-order request for any other channel. Each server call passes a request code
 * to requestWithUserToken, and onResponse uses that code to pick the handler. selectItem holds the
 * tapped product and is read later by the billing callbacks and the SMS path. On a confirmed
 * purchase the activity finishes with RESULT_OK, and when closed with no confirmed status it
 * finishes with RESULT_CANCELED.
 */
package com.android.comicsisland.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.RdoPayWebActivity;
import com.android.comicsisland.activity.SMSActivity;
import com.android.comicsisland.activity.TextTipDialogActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.KeyValue;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.ProductSkuBean;
import com.android.comicsisland.bean.ProductsBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.googlepay.BillingHelper;
import com.android.comicsisland.googlepay.BillingResult;
import com.android.comicsisland.googlepay.IabBroadcastReceiver;
import com.android.comicsisland.googlepay.Inventory;
import com.android.comicsisland.googlepay.Purchase;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the back and cancel buttons, and BillingBroadcastListener so a
 * purchases-updated broadcast triggers a new inventory query.
 */
public class OrderVipActivity extends BaseActivity implements View.OnClickListener,IabBroadcastReceiver.BillingBroadcastListener{
	private TextView titleText;
	private ImageView mBack;
	private RecyclerView mRecyclerView;
	private MyListView mListView;
	private PayTypeAdapter mPayTypeAdapter;
	private ProductAdapter mProductAdapter;
	private ProductItem selectItem;
	/**
	 * Request codes given to requestWithUserToken; onResponse switches on them to choose the
	 * handler, and config uses the literal 118 while status polling uses GET_ORDER_STATUS.
	 */
	private final int LIST_PRODUCT = 100, PAY = 101, GOOGLE_PAY= 103, MONTHLY_PURCHASE = 102;
	
	/**
	 * Prefix for the return URL of channel "14" orders; its scheme and host are the ones
	 * getClicksInfo accepts, so a reopened activity can tell which product was ordered.
	 */
	private final String AUTO_PAY_URI = "comicislandautopay://manhuadao/info?";
	private final String ALI_AUTO = "14";
	/**
	 * Carrier lookup result written by isNightModeSupported and read by checkCarrierAndPay; it
	 * stays null or stale when the lookup fails.
	 */
	private PhoneNumberInfoBean phoneInfo;
	/**
	 * Taken from an incoming deep link; removeExcludedProduct filters only when both values are
	 * non-empty.
	 */
	private String channelId,productId;
	/**
	 * Sent as the status field of every order status query made by reportClickStat.
	 */
	private final  String ORDER_DEPOSIT_STATUS = "2";
	private final int GET_ORDER_STATUS = 106;
	/**
	 * Counts order status responses for the whole life of the activity and is only ever
	 * incremented; past 10, polling stops and a failure toast is shown.
	 */
	private int repeatSendCount = 0;
	/**
	 * Set on each non-billing price tap and sent as the payType extra by openRdoPayPage.
	 */
	private String payType = "";
	/**
	 * The same list object is handed to mPayTypeAdapter, so adding to it and notifying refreshes
	 * the tabs.
	 */
	private List<ChannelTab> channelTabList = new ArrayList<>();
	private List<ProductItem> alipayList = new ArrayList<>();
	private List<ProductItem> wechatList = new ArrayList<>();
	private List<ProductItem> smsList = new ArrayList<>();//短信和大短信合并后的产品
	private List<ProductItem> daodanList = new ArrayList<>();
	private List<ProductItem> qqList = new ArrayList<>();
	private List<ProductItem> mobileList = new ArrayList<>();
	/**
	 * Kept apart from smsList because checkCarrierAndPay checks membership here to decide between
	 * channel "5" and "4".
	 */
	private List<ProductItem> bigMobileList = new ArrayList<>();
	private List<ProductItem> googlePayList = new ArrayList<>();//Google支付
	/**
	 * Orders already handled; used to drop a repeated order response and to find an order id again
	 * while polling.
	 */
	private List<PayOrderBean> payOrderList = new ArrayList<>();//生成的支付订单
	/**
	 * Number used for SMS orders, set by checkPhoneAndPay or by the number posted back on
	 * EventBus.
	 */
	private String phoneNumber="";
	/**
	 * Filled only from an RDOConfig entry with status 1; while it is empty, no province matches
	 * and SMS orders use channel "4".
	 */
	private String[] provinces = {};
	/**
	 * Set only when an order status reaches "3"; back and cancel turn it into the result code.
	 */
	private boolean paySuccess = false;
	/**
	 * Channel type of the one tab kept in handleProductList; selecting it shows googlePayList.
	 */
	private final String VIP_PAY = "12";
	/**
	 * Channel id of store-billed products; a price tap on such an item launches the purchase flow
	 * instead of creating a deposit order.
	 */
	private final String GOOGLE_PAY_TYPE = "16";
	private static final int GOOGLE_PAY_REQUEST_CODE = 1001;
	/**
	 * Preference key holding the last purchased store sku, so a later inventory query can find it
	 * and consume it.
	 */
	private String SHARED_LAST_SKU_KEY = "last_vip_sku";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Guarded because greenrobot EventBus rejects registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Reports the entry point using the "flag" extra that launch stores.
		AppUtils.trackEvent(this, "19", null, getIntent().getStringExtra("flag"));
		getClicksInfo();
		initViews();
		requestPayConfig();
		loadProducts();
		setupBilling();
	}
	
	/**
	 * Reads channelId and productId only from an ACTION_VIEW intent whose URI has the scheme and
	 * host that buildAutoPayUri writes; any other intent leaves both null.
	 */
	public void getClicksInfo() {
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if(null != intent.getData()) {
				Uri uri = intent.getData();
				if (TextUtils.equals("comicislandautopay", uri.getScheme()) && TextUtils.equals("manhuadao", uri.getHost())) {
					// The params value is split on "_" by KeyValue.from, which matches the
					// "channelid_X_productid_Y" form built in buildAutoPayUri.
					KeyValue<String, String> params = KeyValue.from(uri.getQueryParameter("params"), "_");
					channelId = params.get("channelid");
					productId = params.get("productid");
				}
			}
		}
	}
	
	public void initViews(){
		titleText = (TextView)findViewById(R.id.title);
		// The "isVip" extra from launch picks the renew title over the open title.
		if(getIntent().getBooleanExtra("isVip", false)){
			titleText.setText(getString(R.string.continue_vip));
		}else{
			titleText.setText(getString(R.string.open_vip));
		}
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		LinearLayoutManager linearLayoutmanager = new LinearLayoutManager(this);
		// The pay channel tabs scroll sideways, one ChannelTab per item.
		linearLayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutmanager);
		mPayTypeAdapter = new PayTypeAdapter(channelTabList);
		mRecyclerView.setAdapter(mPayTypeAdapter);
		
		mListView = (MyListView) findViewById(R.id.listView);
		mListView.setDivider(null);
		mProductAdapter = new ProductAdapter();
		mListView.setAdapter(mProductAdapter);
	}
	
	/**
	 * Asks for monthly products with the current uid; offline it does nothing and the lists stay
	 * empty.
	 */
	private void loadProducts(){
		if(CommonUtils.isNetworkAvailable(this)){
			JSONObject json = buildBaseParams();
			try {
				json.put("ismonthly", "1");
				json.put("userid", ApiConstants.CURRENT_USER.uid);
				requestWithUserToken(ApiConstants.PRODUCTS_URL, json.toString(),true, LIST_PRODUCT);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Skips the config request offline or with no uid, leaving provinces empty.
	 */
	private void requestPayConfig() {
		if (!CommonUtils.isNetworkAvailable(this) || ApiConstants.CURRENT_USER.uid == null) return;
		JSONObject json = buildBaseParams();
		try {
			requestWithUserToken(ApiConstants.CONFIG_URL, json.toString(), true, 118);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResponse(String response, int requestCode) {
		super.onResponse(response, requestCode);
		// Status replies skip the code check below because handleOrderStatus must count every
		// reply, failed ones included, to bound its polling.
		if(requestCode==GET_ORDER_STATUS){//获取充值状态
			handleOrderStatus(response);
		}else{
			try{
				if(!TextUtils.isEmpty(response)){
					// Every other branch needs code "200" and a non-empty info; otherwise the
					// server's code_msg is shown.
					if("200".equals(JsonUtils2.getString(response, "code")) && !TextUtils.isEmpty(JsonUtils2.getString(response, "info"))){
	    				switch (requestCode) {
						case LIST_PRODUCT:
							handleProductList(JsonUtils2.getString(response, "info"));
							break;
						case PAY:
							handlePayOrder(JsonUtils2.getString(response, "info"));
							break;
						case MONTHLY_PURCHASE:
							handleDaodanStatus(JsonUtils2.getString(response, "info"));
							break;
						// The server accepted the store purchase sent by requestGooglePay, so the
						// activity ends with RESULT_OK.
						case GOOGLE_PAY:
							ToastUtil.showLong(this, "谷歌支付成功");
							setResult(RESULT_OK);
							finish();
							break;
						case 118:
							parsePayConfig(JsonUtils2.getString(response, "info"));
							break;
						default:
							break;
						}
					}else{
						ToastUtil.showShort(this, JsonUtils2.getString(response, "code_msg"));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//vip兑换状态
	private void handleDaodanStatus(String response){
		try{
			String status = JsonUtils2.getString(response, "status");
			if (status.equals("1")) {
				ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_success), ToastUtil.POSITION_CENTER, 0, 0);
				// Runs the same award-task upload as the deposit success path.
				resetAutoPayRecord();
				setResult(RESULT_OK);
				finish();
			}else if(status.equals("0")){
				ToastUtil.showShortAtPosition(this, getString(R.string.pay_not_enough_daodan), ToastUtil.POSITION_CENTER, 0, 0);
			}else{
				ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Scans the config entries for the RDOConfig key, parses its content into RdoConfig and copies
	 * provinces only when status is 1.
	 */
	private void parsePayConfig(String info) {
		try {
			List<VipDiscountBean> list = JsonUtils2.parseList(info, new TypeToken<ArrayList<VipDiscountBean>>() {}.getType());
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).key.equals("RDOConfig")) {
					RdoConfig rdoConfig = JsonUtils2.parseObject(list.get(i).content, RdoConfig.class);
					if (rdoConfig.status == 1) {
						provinces = rdoConfig.provinces;
					}
				} else if (list.get(i).key.equals("EasyPayConfig")) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson target for the RDOConfig content; status 1 enables the province list used for the
	 * channel "5" choice.
	 */
	class RdoConfig{
		public int status;
		public String[] provinces;
	}

	// 支付结果
	private void handleOrderStatus(String response) {
		try {
			// Counted before parsing, so malformed and non-200 replies also use up the 10 allowed
			// replies.
			repeatSendCount = repeatSendCount + 1;
			if ("200".equals(JsonUtils2.getString(response, "code"))) {
				final String jsonInfo = JsonUtils2.getString(response, "info");
				if(!TextUtils.isEmpty(jsonInfo)){
					final String orderId = JsonUtils2.getString(jsonInfo, "id");
					String status = JsonUtils2.getString(jsonInfo, "status");
					// Status "3" is the only value treated as paid: it sets paySuccess, posts
					// "pay_success" on EventBus and finishes with RESULT_OK.
					if (TextUtils.equals(status, "3")) {
						paySuccess = true;
						resetAutoPayRecord();
						ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_success), ToastUtil.POSITION_CENTER, 0, 0);
						EventBus.getDefault().post("pay_success");
						setResult(RESULT_OK);
						finish();
					} else if (TextUtils.equals(status, "0") && repeatSendCount <= 10) {//延迟发送请求
						// The re-query waits 500 ms and is sent only for an order id found in
						// payOrderList, so an id that was never recorded ends polling.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (payOrderList != null && !payOrderList.isEmpty()) {
									for (PayOrderBean order : payOrderList) {
										if (TextUtils.equals(orderId, order.id)) {
											reportClickStat(ApiConstants.CURRENT_USER.uid, order.id);
										}
									}
								}
							}
						}, 500);
					} else if (repeatSendCount > 10) {
						ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
					}
				}
			}else{
				if(repeatSendCount>10){
					ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(repeatSendCount>10){
				ToastUtil.showShortAtPosition(this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
			}
		}
	}

	/**
	 * Uploads award task "2005" only when ExtraAwardTaskManager reports it running for the current
	 * uid; called from both success paths.
	 */
	public void resetAutoPayRecord() {
		if (ExtraAwardTaskManager.isTaskRunning(OrderVipActivity.this, ApiConstants.CURRENT_USER.uid, "2005")) {
			ExtraAwardTaskManager.uploadTask(OrderVipActivity.this, ApiConstants.CURRENT_USER.uid, "2005");
		}
	}
	
	/**
	 * Parses a created order, drops it if its id is already in payOrderList, dispatches on its
	 * channelid, and then records it.
	 */
	private void  handlePayOrder(String info) throws Exception{
		if(!TextUtils.isEmpty(info)){
			PayOrderBean bean = JsonUtils2.parseObject(info, PayOrderBean.class);
			if(bean!=null){
				// The loop does not break, so it checks the whole list even after a match.
				boolean isContains = false;
				for(PayOrderBean orderBean : payOrderList){
					if(TextUtils.equals(orderBean.id, bean.id)){
						isContains = true;
					}
				}
				if(!isContains){
					String channelId= bean.channelid;
					switch (channelId) {
					case "14":
						// Channel "14" orders carry a URI in request that is opened with
						// ACTION_VIEW, and this activity then finishes.
						openPayUrl(bean);
						break;
					case "5":
						startPayByType("rdo", bean);
						break;
					case "1":
						AppUtils.trackEvent(this, "20", null, "1");
						startPayByType("alipay", bean);
						break;
					case "2":
						AppUtils.trackEvent(this, "20", null, "0");
						startPayByType("weixin", bean);
						break;
					case "10":
						AppUtils.trackEvent(this, "20", null, "2");
						startPayByType("qpay", bean);
						break;
					case "4":
						AppUtils.trackEvent(this, "20", null, "3");
						startPayByType("sms", bean);
						break;
					default:
						break;
					}
					// Recorded after dispatch, including for channel "14", because finish() does
					// not stop this method.
					payOrderList.add(bean);
				}
			}
		}
	}

	/**
	 * Hands bean.request to whatever handles ACTION_VIEW for that URI, then closes this screen.
	 */
	public void openPayUrl(PayOrderBean bean) {
		String data = bean.request;
		Uri uri = Uri.parse(data);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		finish();
	}

	// 这里不再启动任何支付渠道
	private void startPayByType(String channelId, PayOrderBean bean){
		switch (channelId) {
		case "alipay":
		case "weixin":
		case "rdo":
		case "qpay":
		default:
			return;
		}
	}
	
	public void hasRealtimeClick(String name, String type){
		AppUtils.trackEvent(this, "21", null, name, type);
	}

	public void openRdoPayPage(PayOrderBean bean) {
		if (bean != null) {
			Intent intent = new Intent(this, RdoPayWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TAG", bean.url);
			intent.putExtra("DATA", bean.request);
			intent.putExtra("orderNo", bean.id);
			intent.putExtra("payType", payType);
			startActivity(intent);
		}
	}

	/**
	 * Sends one status query for an order; the GET_ORDER_STATUS reply returns to
	 * handleOrderStatus, which may call back here, forming the polling loop; missing network, uid
	 * or order id sends nothing.
	 */
	private void reportClickStat(String userId, String depositId) {
		if(!CommonUtils.isNetworkAvailable(this) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(depositId)) return;
		JSONObject json = buildBaseParams();
		try {
			json.put("userid", userId);
			json.put("depositid", depositId);
			json.put("status", ORDER_DEPOSIT_STATUS);
			requestWithUserToken(ApiConstants.DEPOSIT_ORDER_STATUS_URL, json.toString(), true, GET_ORDER_STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Builds the tab list and fills each per-channel product list from the product response;
	 * because the lists only grow through addAll, it depends on the product request being made
	 * once per activity.
	 */
	private void handleProductList(String info) throws Exception{
		if(!TextUtils.isEmpty(info)){
			List<ProductSkuBean> beans = JsonUtils2.parseList(info, new TypeToken<ArrayList<ProductSkuBean>>() {}.getType());
			if(beans!=null && !beans.isEmpty()){
				List<ChannelTab> channelList = new ArrayList<>();//渠道分类标签
				for(int i=0;i<beans.size();i++){
					// One tab per distinct channel.Type, and only the VIP_PAY type is kept, so at
					// most one tab is added.
					ChannelTab channelType = new ChannelTab(beans.get(i).channel.Type);
					boolean typeContains = false;
					for (int j = 0; j < channelList.size(); j++) {
						if (channelList.get(j).channelType.equals(channelType.channelType)) {
							typeContains = true;
							break;
						}
					}
					if (!typeContains) {
						if(channelType.channelType.equals(VIP_PAY)){
							channelList.add(channelType);
						}
					}
					List<ProductsBean> products = beans.get(i).products;
					// agreementproduct is optional; when present, its channelid becomes the
					// channelType of its items, and the deep-link product is removed from its
					// list.
					String agreementId = beans.get(i).agreementproduct == null ? null : beans.get(i).agreementproduct.channelid;
					List<ProductsBean> agreementProducts = removeExcludedProduct(beans.get(i).agreementproduct == null ? null : beans.get(i).agreementproduct.productinfo, agreementId, channelId, productId);
					switch (beans.get(i).channel.Id) {//渠道id
						case "1"://支付宝
							//该产品是否免密支付
							alipayList.addAll(buildProductItemsByFormat(agreementProducts, agreementId, false));
							alipayList.addAll(buildProductItems(products, "1"));
							break;
						case "4"://短信
							mobileList.addAll(buildProductItems(products,"4"));
							break;
						case "5"://大短信
							bigMobileList.addAll(buildProductItems(products,"5"));
							break;
						case "2"://微信
							wechatList.addAll(buildProductItems(products,"2"));
							break;
						case "10"://qq
							qqList.addAll(buildProductItems(products,"10"));
							break;
						case "9"://岛蛋
							daodanList.addAll(buildProductItems(products,"9"));
							break;
						case GOOGLE_PAY_TYPE:
							googlePayList.addAll(buildProductItems(products,GOOGLE_PAY_TYPE));
							break;
					}
				}
				channelList.get(0).selected = true;
				channelTabList.addAll(channelList);
				mPayTypeAdapter.notifyDataSetChanged();

				//合并短信和大短信产品，并去掉重复的大短信产品
				smsList.addAll(mobileList);
				smsList.addAll(bigMobileList);

				int removedCount = 0;
				for(int i=0;i<mobileList.size();i++){
					for (int j = 0; j < bigMobileList.size(); j++) {
						ProductItem bean = bigMobileList.get(j);
						if (mobileList.get(i).productId.equals(bean.productId)) {
							// Example: mobile [A,B] and big [B,C] give smsList [A,B,B,C]; the
							// match of mobile B with big index 0 removes index 2+0-0=2, leaving
							// [A,B,C].
							smsList.remove(mobileList.size()+j-removedCount);
							removedCount++;
						}
					}
				}

				// Only VIP_PAY tabs are kept, so the VIP_PAY case is the one that applies and
				// googlePayList is shown first.
				String channelType = channelList.isEmpty()?"":channelList.get(0).channelType;
				switch (channelType) {//默认第一个
				case "1":
					mProductAdapter.setList(alipayList);
					break;
				case "4":
					mProductAdapter.setList(smsList);
					break;
				case "2":
					mProductAdapter.setList(wechatList);
					break;
				case "7":
					mProductAdapter.setList(qqList);
					break;
				case "6":
					mProductAdapter.setList(daodanList);
					break;
				case VIP_PAY:
					mProductAdapter.setList(googlePayList);
					break;
				}
				mProductAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Turns server products into display items for one channel: SKU types "2" and "3" add to the
	 * bonus count, type "4" sets the coupon text, and prices are formatted as whole units times
	 * 100 for channel "9" or as a float with a currency suffix otherwise.
	 */
	private List<ProductItem> buildProductItems(List<ProductsBean> productList, String channelType) {
		List<ProductItem> productItems = new ArrayList<>();
		for(int j=0;j<productList.size();j++){
			final ProductItem item = new ProductItem();
			item.productId = productList.get(j).Id;
			item.channelType = channelType;
			item.pointId = productList.get(j).PointId;
			item.name = productList.get(j).Name;
			item.storeKey = productList.get(j).StoreKey;
			String extraTitle = "";
			int bonus = 0;
			// Example: SKUs type 2 qty 50, type 3 qty 20 and type 4 qty 3 give bonusText "70岛蛋"
			// and extraText "3漫画券"; with several type 4 SKUs the last one wins.
			for(int m=0;m<productList.get(j).SKUs.size();m++){
				if(productList.get(j).SKUs.get(m).Type.equals("2") || productList.get(j).SKUs.get(m).Type.equals("3")){
					bonus += Integer.parseInt(productList.get(j).SKUs.get(m).Quantity);
				}else if(productList.get(j).SKUs.get(m).Type.equals("4")){
					extraTitle = Integer.parseInt(productList.get(j).SKUs.get(m).Quantity)+"漫画券";
				}
			}
			// With a coupon but no bonus, the coupon text goes into bonusText and extraText stays
			// null.
			if(bonus != 0 && !TextUtils.isEmpty(extraTitle)){
				item.bonusText = bonus+"岛蛋";
				item.extraText = extraTitle;
			}else if(bonus != 0){
				item.bonusText = bonus+"岛蛋";
			}else if(!TextUtils.isEmpty(extraTitle)){
				item.bonusText = extraTitle;
			}
			if(channelType.equals("9")){
				// The float is cast to int before multiplying, so Price "6.9" with Discount "1.0"
				// gives "600岛蛋" and "500岛蛋".
				item.originalPrice = ((int)Float.parseFloat(productList.get(j).Price))*100+"岛蛋";
				item.price = ((int)Float.parseFloat(productList.get(j).Price)-(int)Float.parseFloat(productList.get(j).Discount))*100+"岛蛋";
			}else{
				item.originalPrice = Float.parseFloat(productList.get(j).Price)+"美元";
				// The subtraction runs before the concatenation, so Price "6.0" and Discount "1.0"
				// give "5.0美元", and equal strings later hide the struck-through original price.
				item.price = Float.parseFloat(productList.get(j).Price)-Float.parseFloat(productList.get(j).Discount)+"美元";
			}
			productItems.add(item);
		}
		return productItems;
	}

	/**
	 * Same conversion as buildProductItems but for agreement products: every item is marked
	 * autoBuy, storeKey is not set, and isPoundFormat picks the format instead of the channel id.
	 */
	private List<ProductItem> buildProductItemsByFormat(List<ProductsBean> productList, String channelType, boolean isPoundFormat) {
		List<ProductItem> productItems = new ArrayList<>();
		// A missing or empty agreement list yields an empty list, so addAll adds nothing for beans
		// without agreementproduct.
		if(productList == null || productList.size() == 0) return productItems;
		for(int j=0; j < productList.size(); j++){
			ProductsBean productsBean = productList.get(j);
			final ProductItem item = new ProductItem();
			item.productId = productsBean.Id;
			item.channelType = channelType;
			item.pointId = productsBean.PointId;
			item.name = productsBean.Name;
			item.autoBuy = true;
			String extraTitle = "";
			int bonus = 0;
			for(int m = 0; m < productList.get(j).SKUs.size(); m++){
				if(productList.get(j).SKUs.get(m).Type.equals("2") || productList.get(j).SKUs.get(m).Type.equals("3")){
					bonus += Integer.parseInt(productList.get(j).SKUs.get(m).Quantity);
				}else if(productList.get(j).SKUs.get(m).Type.equals("4")){
					extraTitle = Integer.parseInt(productList.get(j).SKUs.get(m).Quantity) + "漫画券";
				}
			}
			if(bonus != 0 && !TextUtils.isEmpty(extraTitle)){
				item.bonusText = bonus + "岛蛋";
				item.extraText = extraTitle;
			}else if(bonus != 0){
				item.bonusText = bonus + "岛蛋";
			}else if(!TextUtils.isEmpty(extraTitle)){
				item.bonusText = extraTitle;
			}
			if(isPoundFormat){
				item.originalPrice = ((int)Float.parseFloat(productList.get(j).Price)) * 100 + "岛蛋";
				item.price = ((int)Float.parseFloat(productList.get(j).Price) - (int)Float.parseFloat(productList.get(j).Discount)) * 100 + "岛蛋";
			}else{
				item.originalPrice = Float.parseFloat(productList.get(j).Price) + "美元";
				item.price = Float.parseFloat(productList.get(j).Price) - Float.parseFloat(productList.get(j).Discount) + "美元";
			}
			productItems.add(item);
		}
		return productItems;
	}

	private String buildAutoPayUri(String channelId, String channelProduct) {
		String productUri = null;
		if (TextUtils.equals(ALI_AUTO, channelId)) {
			productUri = AUTO_PAY_URI + "params=channelid_" + channelId + "_productid_" + channelProduct;
		}
		return productUri;
	}

	/**
	 * Removes, in place, the agreement product named by the deep link, and only when the
	 * agreement's channel id equals the deep link's channel id; with no deep link the list is
	 * returned untouched.
	 */
	private List<ProductsBean> removeExcludedProduct(List<ProductsBean> list, String agreeId, String excludeAgreeId, String excludeProductId) {
		if(TextUtils.isEmpty(excludeAgreeId) || TextUtils.isEmpty(excludeProductId)) return list;
		if(list == null) return list;
		Iterator<ProductsBean> iterator = list.iterator();
		while (iterator.hasNext()) {
			ProductsBean productsBean = iterator.next();
			if (TextUtils.equals(agreeId, excludeAgreeId) && TextUtils.equals(productsBean.Id, excludeProductId)) {
				iterator.remove();
			}
		}
		return list;
	}

	/**
	 * One payment tab; selected picks the highlighted background and is set for exactly one tab by
	 * a click.
	 */
	class ChannelTab{
		public String channelType;
		public boolean selected = false;//默认未选中
		public ChannelTab(String channelType) {
			super();
			this.channelType = channelType;
		}
	}
	
	/**
	 * Display model built from ProductsBean; channelType decides the pay route when its price is
	 * tapped.
	 */
	class ProductItem{
		public String productId;
		public String channelType;
		public String pointId;
		public String name;
		public String bonusText;
		public String extraText;// 免费漫画券
		public String originalPrice;
		public String price;
		/**
		 * True only for agreement products; shows the auto-buy tip and its help icon.
		 */
		public boolean autoBuy;
		/**
		 * Store sku, set only by buildProductItems and used as the billing sku for channel "16"
		 * items.
		 */
		public String storeKey;
	}
	
	/**
	 * Shows the tabs from the shared channelTabList; a click selects that tab and swaps the
	 * product list.
	 */
	class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeHolder> {
		private List<ChannelTab> channelTabList;
		public PayTypeAdapter(List<ChannelTab> channelTabList) {
			super();
			this.channelTabList = channelTabList;
		}
		@Override
		public PayTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(OrderVipActivity.this).inflate(R.layout.item_pay_type, parent, false);
			PayTypeHolder viewHolder = new PayTypeHolder(view);
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.label = (TextView) view.findViewById(R.id.text);
			viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);
			return viewHolder;
		}

		public class PayTypeHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView label;
			RelativeLayout layout;
			public PayTypeHolder(View itemView) {
				super(itemView);
			}
		}
		@Override
		public void onBindViewHolder(PayTypeHolder holder, final int position) {
			final ChannelTab channelTab= channelTabList.get(position);
			switch (channelTab.channelType) {
			case "1":
				holder.label.setText(getString(R.string.pay_type_zfb));
				holder.icon.setBackgroundResource(R.drawable.pay_type_zhifubao);
				break;
			case "4":
				holder.label.setText(getString(R.string.pay_type_message));
				holder.icon.setBackgroundResource(R.drawable.pay_type_message);
				break;
			case "2":
				holder.label.setText(getString(R.string.pay_type_wechat));
				holder.icon.setBackgroundResource(R.drawable.pay_type_wechat);
				break;
			case "6":
				holder.label.setText(getString(R.string.pay_type_daodan));
				holder.icon.setBackgroundResource(R.drawable.pay_type_daodan);
				break;
			case "7":
				holder.label.setText(getString(R.string.pay_type_qq));
				holder.icon.setBackgroundResource(R.drawable.pay_type_qq);
				break;
			}

			if(channelTab.selected){
				holder.layout.setBackgroundResource(R.drawable.vip_days_progress);
			}else{
				holder.layout.setBackgroundResource(R.drawable.vip_days_normal);
			}
			
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks only the clicked position selected so a single tab is highlighted
					// after both adapters refresh.
					for(int i=0;i<channelTabList.size();i++){
						if(i == position){
							channelTabList.get(i).selected = true;
						}else{
							channelTabList.get(i).selected = false;
						}
					}
					switch (channelTab.channelType) {
					case "1":
						mProductAdapter.setList(alipayList);
						break;
					case "4":
						mProductAdapter.setList(smsList);
						break;
					case "2":
						mProductAdapter.setList(wechatList);
						break;
					case "6":
						mProductAdapter.setList(daodanList);
						break;
					case "7":
						mProductAdapter.setList(qqList);
						break;
					case VIP_PAY:
						mProductAdapter.setList(googlePayList);
					}
					mProductAdapter.notifyDataSetChanged();
					mPayTypeAdapter.notifyDataSetChanged();
				}
			});
		}
		@Override
		public int getItemCount() {
			return channelTabList==null ? 0 : channelTabList.size();
		}
	}
	
	/**
	 * Renders one product row and starts the pay route for its channel when the price view is
	 * tapped.
	 */
	class ProductAdapter extends BaseListAdapter<ProductItem>{
		@Override
		public int getContentView() {
			return R.layout.item_recharge_vip;
		}
		@Override
		public void initView(View view, final int position, ViewGroup parent) {
			TextView name = (TextView) getView(view, R.id.text1);
			TextView autoBuyView = (TextView) getView(view, R.id.vipBuyTip);
			ImageView autoBuyHelp = (ImageView) getView(view, R.id.vipBuyTipHelp);
			TextView bonus = (TextView) getView(view, R.id.text2);
			TextView originalPrice = (TextView) getView(view, R.id.text3);
			TextView mPrice = (TextView) getView(view, R.id.price);
			try{
				final ProductItem item = getItem(position);
				name.setText(item.name);
				// The tip and help icon appear together and only for autoBuy items; the listener
				// is set only for those rows.
				autoBuyView.setVisibility(item.autoBuy ? View.VISIBLE : View.GONE);
				autoBuyHelp.setVisibility(item.autoBuy ? View.VISIBLE : View.GONE);
				if (item.autoBuy){
					autoBuyView.setText(autoBuyView.getContext().getResources().getString(R.string.auto_buy_monthVip));
					autoBuyHelp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Context context = view.getContext();
							String fullText = context.getResources().getString(R.string.auto_buy_monthVipTitle);
							String helpText = context.getResources().getString(R.string.auto_buy_monthVipInfo);
							TextTipDialogActivity.startTipDialog(context, fullText, helpText);
						}
					});
				}
				// Builds the gift text from whichever of bonusText and extraText are present, and
				// clears it when both are empty, because the row view may be reused.
				if(!TextUtils.isEmpty(item.bonusText) && !TextUtils.isEmpty(item.extraText)){//双重赠送
					bonus.setText("| 赠"+item.bonusText+","+item.extraText);
				}else if(!TextUtils.isEmpty(item.bonusText)){//岛蛋
					bonus.setText("| 赠"+item.bonusText);
				}else if(!TextUtils.isEmpty(item.extraText)){//免费券
					bonus.setText("| 赠"+item.extraText);
				}else{
					bonus.setText("");
				}
				// Example: Discount "0" makes price equal originalPrice, so no struck-through
				// price is shown.
				if(item.originalPrice.equals(item.price)){
					originalPrice.setVisibility(View.GONE);
				}else{
					originalPrice.setVisibility(View.VISIBLE);
					originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
					originalPrice.setText(item.originalPrice);
				}
				mPrice.setText(item.price);
				mPrice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Store-billed items bypass the deposit flow; selectItem is set first
						// because the billing callbacks and onActivityResult read it.
						if(item.channelType.equals(GOOGLE_PAY_TYPE)){
							String sku = item.storeKey;
							selectItem = item;
							try {
								// storeKey serves both as the sku and as the payload; a launch
								// exception is ignored and nothing else happens.
								billingHelper.launchPurchaseFlow(OrderVipActivity.this, sku, GOOGLE_PAY_REQUEST_CODE, purchaseListener, sku);
							}catch (Exception e){
							}
							return;
						}
						if(item.channelType.equals("1")){
							payType = "alipay";
						}else if (ALI_AUTO.equals(item.channelType)) {
							payType = "alipay";
							if (!ShareHelper.isAlipayInstalled(getApplicationContext())) {
								ToastUtil.showLongRes(getApplicationContext(), R.string.install_alipay);
								return;
							}
						}else if(item.channelType.equals("2")){
							payType = "weixin";
							if(!ShareHelper.isWeixinInstalled(getApplicationContext())){
								ToastUtil.showLongRes(getApplicationContext(), R.string.install_weixin);
								return;
							}
						}else if(item.channelType.equals("4")){
							payType = "sms";
						}else if(item.channelType.equals("5")){
							payType = "rdo";
						}else if(item.channelType.equals("10")){
							payType = "qpay";
							if(!ShareHelper.isQQInstalled(getApplicationContext())){
								ToastUtil.showLongRes(getApplicationContext(), R.string.install_qqpay);
								return;
							}
						}
						selectItem = item;
						// Channels "4" and "5" both start with the phone check, and
						// checkCarrierAndPay makes the final choice between them.
						if(item.channelType.equals("4") || item.channelType.equals("5")){
							checkPhoneAndPay();
						}else if(item.channelType.equals("9")){
							 // Channel "9" spends the in-app balance only after the user confirms;
							 // the dialog is kept in a field so its listener can dismiss it.
							 confirmDialog = new CommonDialog(OrderVipActivity.this, getString(R.string.daodan_pay_sure), new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										purchaseDaodan(item.productId);
										confirmDialog.dismiss();
									}
								});
							confirmDialog.show();
						} else {
							// 构造免密支付的uri
							String channelProduct = buildAutoPayUri(item.channelType, item.productId);
							requestPay(item.channelType, item.productId, DeviceInfo.getPhoneNumber(OrderVipActivity.this), channelProduct);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	private CommonDialog confirmDialog;
	
/**
* 岛蛋兑换VIP
*/
	private void purchaseDaodan(String productId) {
		if(CommonUtils.isNetworkAvailable(this)){
		    JSONObject json = buildBaseParams();
		    try {
		        json.put("userid", ApiConstants.CURRENT_USER.uid);
		        json.put("productid", productId);
		        requestWithUserToken(ApiConstants.EXCHANGE_MONTHLY_ORDER_URL, json.toString(), true, MONTHLY_PURCHASE);
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
	}
	
	 /**
	  * With no stored device number, opens SMSActivity to get one; a PhoneNumberBean posted on
	  * EventBus then resumes the flow in onEventMainThread, and otherwise the carrier lookup
	  * starts at once.
	  */
	 public void checkPhoneAndPay(){
		  String phoneNumber = DeviceInfo.getPhoneNumber(OrderVipActivity.this);
		  if (TextUtils.isEmpty(phoneNumber)) {
		      Intent smsIntent = new Intent(OrderVipActivity.this, SMSActivity.class);
		      startActivity(smsIntent);
		  } else {
			  this.phoneNumber = phoneNumber;
		      isNightModeSupported(phoneNumber); 
		 }
	 }
	 // 获取输入的手机号
    public void onEventMainThread(PhoneNumberBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.phoneNumber) && "sms_input_phone_number".equals(bean.flag)) {
        	this.phoneNumber = bean.phoneNumber;
        	isNightModeSupported(bean.phoneNumber);
		}
	}
	 
	 /**
	  * Looks up the number's carrier and province over HTTP and then calls checkCarrierAndPay; if
	  * the reply is empty or unparsable, it falls back to a channel "4" order.
	  */
	 public void isNightModeSupported(String phone){
		 if (!TextUtils.isEmpty(phone)){
            if(CommonUtils.isNetworkAvailable(this)){
				String url = ApiConstants.MOBILE_SEGMENT_URL+"?tel="+phone;
				HttpClient2.get(url, new HttpClient2.HttpCallback(){
					@Override
					public void onResult(String m) {
						if(!TextUtils.isEmpty(m)){
							try {
								// Skips any text before the first "{"; a reply with no "{" makes
								// indexOf return -1, substring throws, and the catch orders on
								// channel "4".
								String jsonString = m.substring(m.indexOf("{"));
								phoneInfo = JsonUtils2.parseObject(jsonString, PhoneNumberInfoBean.class);
								// The results are handed to the UI thread before selectItem is
								// read and the request is sent.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										checkCarrierAndPay();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										requestPay("4", selectItem.productId, phoneNumber, null);
									}
								});
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									requestPay("4", selectItem.productId, phoneNumber, null);
								}
							});
						}
					}
              });
            }else{
                ToastUtil.showLongAtPosition(this, getString(R.string.netWrong), ToastUtil.POSITION_CENTER, 0, 0);
            }
		 }
	}
	 
	 /**
	  * A number whose carrier name equals the china_mobile string, in a configured province,
	  * buying a product that is also in bigMobileList, orders on channel "5"; every other case
	  * orders on channel "4".
	  */
	 public void checkCarrierAndPay(){
		 //移动号码在配置的省份内且产品支持大短信时走大短信支付，否则走短信
		if(phoneInfo!=null && TextUtils.equals(phoneInfo.catName, getString(R.string.china_mobile))) {//移动号码
			boolean isContantProvince = false;
            for(int m=0;m<provinces.length;m++){
				if(phoneInfo.province.equals(provinces[m])){
					isContantProvince = true;
					break;
				}
			}
			boolean isContantProduct = false;
			// Example: provinces ["A"], phoneInfo.province "A" and a selected id present in
			// bigMobileList send channel "5"; an empty provinces array never enters this block.
			if(isContantProvince){//大短信
				for(int l=0;l<bigMobileList.size();l++){
					if(selectItem.productId.equals(bigMobileList.get(l).productId)){
						isContantProduct = true;
						requestPay("5", selectItem.productId, phoneNumber, null);//大短信支付
						break;
					}
				}
			}
			if(!isContantProduct){//否则走短信
				requestPay("4", selectItem.productId, phoneNumber, null);
			}
		}else{
			requestPay("4", selectItem.productId, phoneNumber, null);
		}
	 }
	 
	/**
	 * Creates a deposit order; the PAY reply goes to handlePayOrder, and offline nothing is sent.
	 */
	private void requestPay(String type, String productId, String phoneNumber, String returnurl){
		if(CommonUtils.isNetworkAvailable(this) && ApiConstants.CURRENT_USER!=null){
			JSONObject json = buildBaseParams();
			try {
				json.put("userid", ApiConstants.CURRENT_USER.uid);
				json.put("channelid", type);
				json.put("productid", productId);
				// org.json drops a key whose value is put as null, so a null returnurl is left out
				// of the body.
				json.put("returnurl", returnurl);
				if(!TextUtils.isEmpty(phoneNumber))json.put("mobile", phoneNumber);
				json.put("userip", DeviceInfo.getIpAddress2(this));
				requestWithUserToken(ApiConstants.CREATE_DEPOSIT_ORDER_URL, json.toString(), true, PAY);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
		case R.id.back:
			if (paySuccess) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Every key but back goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (paySuccess) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		// The result tells the caller whether the payment succeeded.
		return true;
	}

	/**
	 * Starts the screen with the tracking flag read in onCreate and the isVip extra that picks the
	 * title.
	 */
	public static void launch(Context context, String payFlag, boolean isContinueVip) {
		Intent intent = new Intent(context, OrderVipActivity.class);
		intent.putExtra("flag", payFlag);
		intent.putExtra("isVip", isContinueVip);
		context.startActivity(intent);
	}

	//Google支付
    private BillingHelper billingHelper;
	/**
	 * Registered only after billing setup succeeds; its broadcasts reach onBroadcastReceived.
	 */
	private IabBroadcastReceiver purchaseReceiver;

	/**
	 * After a successful purchase, stores the sku so a later inventory query can find it, then
	 * consumes the purchase when its sku matches the tapped item.
	 */
	BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if (billingHelper == null) {
				return;
			}
			if (!result.isFailure()) {
				SharedPrefUtil.putString2(OrderVipActivity.this, SHARED_LAST_SKU_KEY, selectItem.storeKey);
				if(info.getSku().equals(selectItem.storeKey)){
					try {
						billingHelper.consumeAsync(info, consumeListener);
					} catch (BillingHelper.BillingException e) {
					}
				}
			}
		}
	};

	/**
	 * Only reports failure; success needs no action here because the server is informed through
	 * onActivityResult.
	 */
	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			if (billingHelper == null){
				return;
			}
			if (!result.isSuccess()) {
				ToastUtil.showShort(OrderVipActivity.this, "商品不能再次購買: " + result);
			}
		}
	};

	/**
	 * Consumes the last stored sku if the inventory still lists it as owned, so a purchase that
	 * was never consumed can be consumed on a later run.
	 */
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onInventoryQueried(BillingResult result, Inventory inventory) {
			if (billingHelper == null) {
				return;
			}
			String sku = SharedPrefUtil.getString2(OrderVipActivity.this, SHARED_LAST_SKU_KEY);
			if (!TextUtils.isEmpty(sku)) {
				if (inventory.getPurchase(sku) != null) {
					try {
						billingHelper.consumeAsync(inventory.getPurchase(sku), consumeListener);
					} catch (BillingHelper.BillingException e) {
					}
				}
			}
		}
	};


	/**
	 * Starts billing setup; on success it registers for purchases-updated broadcasts and queries
	 * inventory once.
	 */
	private void setupBilling() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		billingHelper.enableDebugLogging(true);
		billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (result.isSuccess() && billingHelper != null) {
					purchaseReceiver = new IabBroadcastReceiver(OrderVipActivity.this);
					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					registerReceiver(purchaseReceiver, broadcastFilter);
					try {
						billingHelper.queryInventoryAsync(inventoryListener);
					} catch (BillingHelper.BillingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onBroadcastReceived() {
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (BillingHelper.BillingException e) {
		}
	}

	boolean consumePurchase(Purchase info) {
		info.getDeveloperPayload();
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (billingHelper == null) {
			return;
		}
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		if(requestCode == GOOGLE_PAY_REQUEST_CODE && data != null){
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String purchaseSign = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Uses the product id of the item saved in selectItem when the price was tapped.
			String productId = selectItem.productId;
			requestGooglePay(productId,purchaseData,purchaseSign);
		}
		// A null data intent shows the hint to update the store framework.
		if(data == null){
			ToastUtil.showLong(this, "无法唤起谷歌钱包,您可以升级最新的谷歌框架并重新尝试。");
		}
	}

	/**
	 * Registers a store purchase as a deposit order on channel "16", the GOOGLE_PAY_TYPE value;
	 * the GOOGLE_PAY reply finishes the screen with RESULT_OK.
	 */
	private void requestGooglePay(String productid,String purchaseData, String signature){
		if(CommonUtils.isNetworkAvailable(this) && ApiConstants.CURRENT_USER!=null){
			JSONObject json = buildBaseParams();
			try {
				json.put("userid", ApiConstants.CURRENT_USER.uid);
				json.put("channelid", "16");
				json.put("productid", productid);
				if(!TextUtils.isEmpty(DeviceInfo.getPhoneNumber(this))){
					json.put("mobile", DeviceInfo.getPhoneNumber(this));
				}
				json.put("userip", DeviceInfo.getIpAddress2(this));
				json.put("ggpurchaseinfo", purchaseData);
				json.put("ggsignature", signature);
				requestWithUserToken(ApiConstants.CREATE_DEPOSIT_ORDER_URL, json.toString(), true, GOOGLE_PAY);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
