/*
 * Runs a recharge screen where the user picks a payment channel tab and a product, then pays
 * either through Google Play in-app billing or through a deposit order created on the server.
 * onCreate fires two server requests, a config fetch and a product list, and starts billing setup;
 * every server reply comes back through onRequestResult, which routes it by its request tag. The
 * product list is split into one list per channel id, and the tab adapter swaps which list the
 * product adapter shows. Channels "4" and "5" first resolve a phone number, from the device or
 * from SMSActivity over EventBus, and its carrier before choosing the order channel. Google
 * purchases are consumed through BillingHelper, and the purchase receipt is posted to the server
 * from onActivityResult; the screen finishes with RESULT_OK once payment is confirmed.
 */
package com.android.comicsisland.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.RdoPayWebActivity;
import com.android.comicsisland.activity.SMSActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.ProductSkuBean;
import com.android.comicsisland.bean.ProductsBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.googlepay.BillingHelper;
import com.android.comicsisland.googlepay.BillingHelper.BillingException;
import com.android.comicsisland.googlepay.BillingHelper.ConsumeListener;
import com.android.comicsisland.googlepay.BillingHelper.InventoryListener;
import com.android.comicsisland.googlepay.BillingHelper.PurchaseListener;
import com.android.comicsisland.googlepay.BillingResult;
import com.android.comicsisland.googlepay.Inventory;
import com.android.comicsisland.googlepay.IabBroadcastReceiver;
import com.android.comicsisland.googlepay.IabBroadcastReceiver.BillingBroadcastListener;
import com.android.comicsisland.googlepay.Purchase;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.HttpClient2.HttpCallback;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the back and cancel views, and BillingBroadcastListener callbacks that
 * re-query the Google Play inventory.
 */
public class RechargeActivity extends BaseActivity implements OnClickListener,BillingBroadcastListener{

	private ImageView backButton;
	private String taskId;
	private RecyclerView channelList; //支付渠道列表
	private PayTypeAdapter payTypeAdapter;
	private ProductAdapter productAdapter;
	/**
	 * Request code passed to the billing purchase flow; onActivityResult matches it to pick up the
	 * purchase receipt.
	 */
	private static final int GOOGLE_PAY_REQUEST_CODE = 1001;

	private BillingHelper billingHelper;
	private IabBroadcastReceiver billingReceiver;
	/**
	 * Tags passed to requestWithUserToken; onRequestResult switches on them to dispatch each
	 * reply, and the config request uses the literal 118 instead of a named field.
	 */
	private final int productListRequest = 100;
	private final int payOrderRequest = 101;
	private final int googlePayRequest = 103;
	private final int orderStatusRequest = 106;
	/**
	 * Counts order-status replies received by checkOrderStatus; after the tenth, polling stops and
	 * a failure toast is shown.
	 */
	private int queryCount = 0;
	/**
	 * Set from the tapped product's channel tag before an order is created, and forwarded to
	 * RdoPayWebActivity.
	 */
	private String payType = "";
	private List<PayChannel> payTypes = new ArrayList<PayChannel>();//支付方式列表
	/**
	 * One list per channel id, filled by handleProductList; PayTypeAdapter chooses which of them
	 * the product list shows.
	 */
	private List<ProductItem> alipayProducts = new ArrayList<ProductItem>(); //支付宝
	private List<ProductItem> weixinProducts = new ArrayList<ProductItem>(); //微信
	/**
	 * Built from smsProducts followed by rdoProducts, with rdo entries whose productId already
	 * appears among the SMS products dropped.
	 */
	private List<ProductItem> mixedProducts = new ArrayList<ProductItem>(); //短信+rdo
	private List<ProductItem> smsProducts = new ArrayList<ProductItem>(); //短信
	private List<ProductItem> rdoProducts = new ArrayList<ProductItem>(); //rdo
	private List<ProductItem> qpayProducts = new ArrayList<ProductItem>(); //QQ钱包
	private List<ProductItem> googlePayProducts = new ArrayList<ProductItem>(); //google pay
	/**
	 * Orders already handled by handlePayOrderResponse, keyed by id; a reply for an id in this
	 * list is ignored, and the status poll only reports orders found here.
	 */
	private List<PayOrderBean> payOrders = new ArrayList<PayOrderBean>();
	private String phoneNumber = "";
	/**
	 * Provinces where channel "5" may be used; it stays empty unless the config reply holds an
	 * enabled RDOConfig entry, and then selectChannelByCarrier always falls back to channel "4".
	 */
	private String[] rdoProvinces = new String[0];
	private String[] spareStrings1 = new String[0];
	private String[] spareStrings2 = new String[0];
	private String[] spareStrings3 = new String[0];
	/**
	 * Becomes true only when a polled order reaches status "3"; the back and cancel paths use it
	 * to pick RESULT_OK over RESULT_CANCELED.
	 */
	private boolean paySucceeded = false;

	/**
	 * Tab ids compared with channel Type values and product channel tags: only tabs with id "12"
	 * are kept, and products tagged "16" go through Google Play.
	 */
	private final String smsTabKey = "12";
	private final String googlePayTabKey = "16";

	/**
	 * Product of the last price tap; the purchase listener, the carrier lookup and
	 * onActivityResult all read it, so it must be set before any of them run.
	 */
	private ProductItem selectedProduct;
	/**
	 * Shared-preference key holding the SKU of the last successful Google purchase, read by
	 * inventoryListener to consume it again.
	 */
	private String lastSkuPrefKey = "last_daoan_sku"; //上次购买的sku

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Guarded so a repeated onCreate does not register the same subscriber with EventBus
		// twice; the matching unregister is in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// The "flag" extra set by start5 is reported with the event "22".
		AppUtils.trackEvent(RechargeActivity.this, "22", null, getIntent().getStringExtra("flag"));
		initViews();
		// Both requests run asynchronously and their replies can arrive in either order; the RDO
		// provinces are only read later, when an SMS or rdo product is tapped.
		requestRdoConfig();
		requestProductList();
		// Billing setup runs alongside the server requests; until it succeeds, neither the
		// broadcast receiver nor the inventory query is set up.
		initBilling();
	}

	public void initViews(){
		taskId = getIntent().getStringExtra("taskId");
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		channelList = (RecyclerView) findViewById(R.id.mRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Horizontal so the channel tabs sit in one row above the product list.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		channelList.setLayoutManager(layoutManager);
		// The adapter keeps a reference to payTypes itself, so handleProductList only has to add
		// to that list and notify.
		payTypeAdapter = new PayTypeAdapter(payTypes);
		channelList.setAdapter(payTypeAdapter);
		MyListView listView = (MyListView) findViewById(R.id.listView);
		listView.setDivider(null);
		productAdapter = new ProductAdapter();
		listView.setAdapter(productAdapter);
	}

	/**
	 * Does nothing without a network; the reply is tagged productListRequest and handled by
	 * handleProductList.
	 */
	private void requestProductList(){
		if(CommonUtils.isNetworkAvailable(this)){
			JSONObject jsonObject = buildBaseParams();
			try{
				jsonObject.put("ismonthly", "0");
				jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
				requestWithUserToken(ApiConstants.PRODUCTS_URL, jsonObject.toString(), true, productListRequest);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void requestRdoConfig(){
		if(CommonUtils.isNetworkAvailable(this)){
			// Skipped when there is no user id, which leaves rdoProvinces empty for the whole
			// session.
			if(ApiConstants.CURRENT_USER.uid!=null){
				JSONObject jsonObject = buildBaseParams();
				try{
					requestWithUserToken(ApiConstants.CONFIG_URL, jsonObject.toString(), true, 118);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Order-status replies go straight to checkOrderStatus, so that the attempt counter rises even
	 * on a non-200 reply; every other tag needs code "200" and a non-empty info, otherwise
	 * code_msg is toasted. Exceptions thrown by the handlers, such as a number that does not parse
	 * in buildProducts, are swallowed by the outer catch.
	 */
	@Override
	protected void onRequestResult(String result, int tag) {
		super.onRequestResult(result, tag);
		if(tag == orderStatusRequest){
			checkOrderStatus(result);
		}else{
			try{
				if(!TextUtils.isEmpty(result)){
					if("200".equals(JsonUtils2.getValue(result, "code"))&&!TextUtils.isEmpty(JsonUtils2.getValue(result , "info"))){
						switch (tag){
							case productListRequest:
								handleProductList(JsonUtils2.getValue(result , "info"));
								break;
							case payOrderRequest:
								handlePayOrderResponse(JsonUtils2.getValue(result , "info"));
								break;
							// A Google Pay order the server accepted ends the screen with
							// RESULT_OK straight away, without the status poll used by the other
							// channels.
							case googlePayRequest:
								ToastUtil.showLong(this,"success");
								setResult(RESULT_OK);
								finish();
								break;
							case 118:
								parseRdoConfig(JsonUtils2.getValue(result , "info"));
								break;
							default:
								break;
						}
					}else{
						ToastUtil.showShort(RechargeActivity.this, JsonUtils2.getValue(result , "code_msg"));
					}
				}
			}catch (Exception e){}
		}
	}

	/**
	 * Scans the config entries for the key "RDOConfig", parses its content as an RdoConfig, and
	 * takes the province list only when enabled is 1; other keys are ignored, and a parse error
	 * leaves rdoProvinces unchanged.
	 */
	private void parseRdoConfig(String info){
		try{
			List<VipDiscountBean> vipDiscountBeanList = JsonUtils2.parseList(info, new TypeToken<ArrayList<VipDiscountBean>>() {}.getType());
			for(int i=0;i<vipDiscountBeanList.size();i++){
				if(vipDiscountBeanList.get(i).key.equals("RDOConfig")){
					RdoConfig rdoConfig = JsonUtils2.parseObject(vipDiscountBeanList.get(i).content , RdoConfig.class);
					if(rdoConfig.enabled == 1){
						rdoProvinces = rdoConfig.provinces;
					}
				}else if(vipDiscountBeanList.get(i).key.equals("EasyPayConfig")){

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handles one status reply in a polling loop. Status "3" is success: task uploads, a toast, a
	 * "pay_success" event on EventBus, then finish with RESULT_OK. Any other status schedules
	 * reportClickStat again after 500 ms, which sends a new status request whose reply comes back
	 * here.
	 */
	private void checkOrderStatus(String result){
		try{
			// Incremented before the reply is parsed, so malformed or failed replies also use up
			// attempts.
			queryCount++;
			if("200".equals(JsonUtils2.getValue(result, "code"))){
				String info = JsonUtils2.getValue(result, "info");
				if(!TextUtils.isEmpty(info)){
					final String orderId = JsonUtils2.getValue(info, "id");
					String t = JsonUtils2.getValue(info, "status");
					if(TextUtils.equals(t,"3")){ //充值成功
						paySucceeded = true;
						clearPromotionFlags();
						ToastUtil.showShortAtPosition(RechargeActivity.this, getString(R.string.vip_pay_success), ToastUtil.POSITION_CENTER, 0, 0);
						EventBus.getDefault().post("pay_success");
						setResult(RESULT_OK);
						finish();
					}else{
						// Replies 1 through 10 each trigger another poll; on the 11th non-success
						// reply queryCount is 11 and the failure toast is shown instead.
						if(queryCount<=10){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Only an order whose id is in payOrders is polled again; if
									// the id is not found, the loop stops silently with no toast.
									if(payOrders!=null&&!payOrders.isEmpty()){
										for(PayOrderBean item : payOrders){
											if(TextUtils.equals(orderId, item.id)){
												reportClickStat(ApiConstants.CURRENT_USER.uid,item.id);
											}
										}
									}
								}
							},500);
						}else{
							ToastUtil.showShortAtPosition(RechargeActivity.this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
						}
					}
				}
			}else{
				// A non-200 reply does not schedule a retry, so it only shows the failure toast
				// once the attempt limit has passed.
				if(queryCount>10){
					ToastUtil.showShortAtPosition(RechargeActivity.this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			if(queryCount>10){
				ToastUtil.showShortAtPosition(RechargeActivity.this, getString(R.string.vip_pay_fail), ToastUtil.POSITION_CENTER, 0, 0);
			}
		}
	}

	/**
	 * For each of the two task ids "2006" and "1005", the task is uploaded only while
	 * ExtraAwardTaskManager reports it as running for the current user.
	 */
	public void clearPromotionFlags(){
		if(ExtraAwardTaskManager.isTaskRunning(this, ApiConstants.CURRENT_USER.uid, "2006")){
			ExtraAwardTaskManager.uploadTask(this, ApiConstants.CURRENT_USER.uid, "2006");
		}
		if(ExtraAwardTaskManager.isTaskRunning(this , ApiConstants.CURRENT_USER.uid , "1005")){
			ExtraAwardTaskManager.uploadTask(this , ApiConstants.CURRENT_USER.uid , "1005");
		}
	}

	/**
	 * Parses the created order and ignores it when its id was already handled. A new order gets a
	 * tracking event labelled by channel id (channel "5" has none) and is then recorded in
	 * payOrders; orders with an unknown channel id are recorded too.
	 */
	private void handlePayOrderResponse(String data) throws Exception{
		if(!TextUtils.isEmpty(data)){
			PayOrderBean payOrder = JsonUtils2.parseObject(data, PayOrderBean.class);
			if(payOrder!=null){
				boolean payOrderExist = false;
				for(PayOrderBean payOrderBean : payOrders){
					if(TextUtils.equals(payOrderBean.id, payOrder.id)){
						payOrderExist = true;
					}
				}
				if(!payOrderExist){
					switch (payOrder.channelid){
						case "1":
							AppUtils.trackEvent(RechargeActivity.this, "23", null, "1");
							launchPayChannel("alipay", payOrder);
							break;
						case "2":
							AppUtils.trackEvent(RechargeActivity.this, "23", null, "0");
							launchPayChannel("weixin", payOrder);
							break;
						case "10":
							AppUtils.trackEvent(RechargeActivity.this, "23", null, "2");
							launchPayChannel("qpay", payOrder);
							break;
						case "4":
							AppUtils.trackEvent(RechargeActivity.this, "23", null, "3");
							launchPayChannel("sms", payOrder);
							break;
						case "5":
							launchPayChannel("rdo", payOrder);
							break;
						default:
							break;
					}
					// Added after launching, so any later reply carrying the same id takes the
					// payOrderExist branch and is dropped.
					payOrders.add(payOrder);
				}
			}
		}
	}

	private void launchPayChannel(String channel, PayOrderBean payOrder){
		switch (channel){
			case "alipay":
				 break;
			case "weixin":
				break;
			case "qpay":
				break;
			case "sms":
				break;
			case "rdo":
				break;
			default:
				break;
		}
	}

	public void hasRealtimeClick(String eventId, String chid) {
		AppUtils.trackEvent(RechargeActivity.this, "24", null, eventId, chid);
	}

	/**
	 * Hands the order's url, request body and id, plus the current payType, to RdoPayWebActivity;
	 * a null order is ignored.
	 */
	public void openRdoPayWeb(PayOrderBean payOrderBean){
		if(payOrderBean!=null){
			Intent intent = new Intent(this,RdoPayWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TAG",payOrderBean.url);
			intent.putExtra("DATA",payOrderBean.request);
			intent.putExtra("orderNo",payOrderBean.id);
			intent.putExtra("payType", payType);
			startActivity(intent);
		}
	}

	/**
	 * Posts status "2" for the given deposit id and tags the reply orderStatusRequest, which feeds
	 * it back into checkOrderStatus; without a network, or with an empty user or order id, no
	 * request is sent and the poll ends.
	 */
	private void reportClickStat(String userId,String orderId){
		if(CommonUtils.isNetworkAvailable(this)){
			if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(orderId)){
				JSONObject jsonObject = buildBaseParams();
				try{
					jsonObject.put("userid" , userId);
					jsonObject.put("depositid" , orderId);
					jsonObject.put("status" , "2");
					requestWithUserToken(ApiConstants.DEPOSIT_ORDER_STATUS_URL, jsonObject.toString(), true, orderStatusRequest);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the tabs and the per-channel product lists from the SKU groups. Tabs come from each
	 * group's channel Type, deduplicated, and only Type "12" is kept; products go into a list
	 * chosen by the group's channel Id. Then the first tab is selected, the SMS and rdo lists are
	 * merged, and the product list for the selected tab is shown. The lists are appended to, never
	 * cleared.
	 */
	private void handleProductList(String data) throws Exception{
		if(!TextUtils.isEmpty(data)){
			List<ProductSkuBean> productSkuBeanList = JsonUtils2.parseList(data, new TypeToken<ArrayList<ProductSkuBean>>() {}.getType());
			if(productSkuBeanList!=null&&!productSkuBeanList.isEmpty()){
				List<PayChannel> payChannelList = new ArrayList<PayChannel>();
				int size = productSkuBeanList.size();
				for(int i=0;i<size;i++){
					// Tabs are keyed by channel.Type, while the product routing below uses
					// channel.Id; the two fields are matched against different sets of values.
					PayChannel payChannel = new PayChannel(productSkuBeanList.get(i).channel.Type);
					boolean exist = false;
					for(int j=0;j<payChannelList.size();j++){
						if(payChannelList.get(j).channelId.equals(payChannel.channelId)){
							exist = true;
							break;
						}
					}
					if(!exist){
						if(payChannel.channelId.equals(smsTabKey)){
							payChannelList.add(payChannel);
						}
					}
					List<ProductsBean> products = productSkuBeanList.get(i).products;
					switch (productSkuBeanList.get(i).channel.Id){
						case "1":
							alipayProducts.addAll(buildProducts(products,"1"));
							break;
						case "2":
							weixinProducts.addAll(buildProducts(products,"2"));
							break;
						case "4":
							smsProducts.addAll(buildProducts(products,"4"));
							break;
						case "5":
							rdoProducts.addAll(buildProducts(products,"5"));
							break;
						case "10":
							qpayProducts.addAll(buildProducts(products,"10"));
							break;
						case "16":
							googlePayProducts.addAll(buildProducts(products,googlePayTabKey));
							break;
						default:
							break;
					}
				}
				// Needs at least one group whose Type is "12"; otherwise payChannelList is empty,
				// get(0) throws, and the exception is swallowed in onRequestResult before any list
				// is shown.
				payChannelList.get(0).selected = true;
				payTypes.addAll(payChannelList);
				payTypeAdapter.notifyDataSetChanged();
				// All rdo entries are appended after the SMS ones, so rdo item j starts at index
				// smsProducts.size() + j.
				mixedProducts.addAll(smsProducts);
				mixedProducts.addAll(rdoProducts);
				// temp counts the entries already removed, shifting later rdo indices left by that
				// much. Example: SMS [A, B] and rdo [B, C] give [A, B, B, C]; B matches rdo index
				// 0, so index 2 + 0 - 0 = 2 is removed, leaving [A, B, C].
				int temp = 0;
				for (int i = 0; i < smsProducts.size(); i++) {
					for (int j = 0; j < rdoProducts.size(); j++) {
						ProductItem rdoProduct = rdoProducts.get(j);
						if (smsProducts.get(i).productId.equals(rdoProduct.productId)) {
							mixedProducts.remove(smsProducts.size() + j - temp);
							temp++;
						}
					}
				}

				// Only tabs with id "12" survive the filter above, so this normally lands on the
				// smsTabKey case and opens on the Google Pay products.
				switch (payChannelList.isEmpty() ? "" : payChannelList.get(0).channelId){ //默认展示的支付渠道
					case "1": //alipay
						productAdapter.setList(alipayProducts);
						break;
					case "2": //weixin
						productAdapter.setList(weixinProducts);
						break;
					case "4":
						productAdapter.setList(mixedProducts);
						break;
					case "7": //qq钱包
						productAdapter.setList(qpayProducts);
						break;
					case smsTabKey: //google pay
						productAdapter.setList(googlePayProducts);
						break;
					default:
						break;
				}
				productAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Turns each product into a display item tagged with the given channel key. Coins are the sum
	 * of the Quantity values of SKUs with Type "2" or "3"; a Type "4" SKU sets the points text,
	 * and the last one wins. A non-numeric Quantity or Price throws NumberFormatException to the
	 * caller.
	 */
	private List<ProductItem> buildProducts(List<ProductsBean> productsBeanList,String channel){
		List<ProductItem> productList = new ArrayList<ProductItem>();
		for(int i=0;i<productsBeanList.size();i++){
			ProductItem p = new ProductItem();
			p.productId = productsBeanList.get(i).Id;
			p.channelTag = channel;
			p.pointId = productsBeanList.get(i).PointId;
			p.storeKey = productsBeanList.get(i).StoreKey;
			String t = "";
			int s = 0;
			for(int j=0;j<productsBeanList.get(i).SKUs.size();j++){
				if (productsBeanList.get(i).SKUs.get(j).Type.equals("2")||productsBeanList.get(i).SKUs.get(j).Type.equals("3")){ //金币
					s += Integer.parseInt(productsBeanList.get(i).SKUs.get(j).Quantity);
				}else if(productsBeanList.get(i).SKUs.get(j).Type.equals("4")){ //积分
					t = Integer.parseInt(productsBeanList.get(i).SKUs.get(j).Quantity) + " points";
				}
			}
			p.coinsText = s + " coins";
			p.pointsText = t;
			p.originalPriceText = Float.parseFloat(productsBeanList.get(i).Price)+"$";
			// The shown price is Price minus Discount, printed as a float. Example: Price "5.0"
			// and Discount "1.0" give "5.0$" and "4.0$"; with Discount "0" both strings are equal,
			// and the adapter hides the struck-through original.
			p.priceText = (Float.parseFloat(productsBeanList.get(i).Price) - Float.parseFloat(productsBeanList.get(i).Discount))+"$";
			productList.add(p);
		}
		return productList;
	}

	/**
	 * If the device reports no number, SMSActivity is opened and the flow resumes in
	 * onEventMainThread once a number comes back; otherwise the carrier lookup starts at once.
	 */
	public void checkPhoneNumber(){
		String mobile = DeviceInfo.getPhoneNumber(this);
		if (TextUtils.isEmpty(mobile)) { // 读取不到手机号
			startActivity(new Intent(this, SMSActivity.class));
		} else {
			phoneNumber = mobile;
			isNightModeSupported(mobile);
		}
	}

	/**
	 * Only events flagged "sms_input_phone_number" with a non-empty number continue the SMS or rdo
	 * payment; other PhoneNumberBean posts are ignored.
	 */
	public void onEventMainThread(PhoneNumberBean rhoneNumberBean) {
		if (rhoneNumberBean != null && !TextUtils.isEmpty(rhoneNumberBean.phoneNumber)
				&& "sms_input_phone_number".equals(rhoneNumberBean.flag)) {
			phoneNumber = rhoneNumberBean.phoneNumber;
			isNightModeSupported(rhoneNumberBean.phoneNumber);
		}
	}

	/**
	 * Looks up the number's carrier and province, then picks the order channel on the UI thread.
	 * An empty reply or one that does not parse falls back to an SMS order (channel "4"); with no
	 * network it only shows a toast and creates no order.
	 */
	public void isNightModeSupported(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		if (CommonUtils.isNetworkAvailable(this)) {
			String url = ApiConstants.MOBILE_SEGMENT_URL + "?tel=" + number;
			HttpClient2.get(url, new HttpCallback() {

				@Override
				public void onResult(final String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							// Text before the first "{" is dropped so that only the JSON object is
							// parsed; a reply without "{" throws and takes the fallback path.
							String temp = data.substring(data.indexOf("{"));
							phoneInfo = JsonUtils2.parseObject(temp, PhoneNumberInfoBean.class);
							// The HTTP callback is not assumed to run on the main thread, so order
							// creation is posted back with runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									selectChannelByCarrier();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createPayOrder("4",selectedProduct.productId,phoneNumber);
								}
							});
						}
					} else { // 异常情况
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								createPayOrder("4",selectedProduct.productId, phoneNumber);
							}
						});
					}
				}
			});
		} else { // 无网络
			ToastUtil.showLongAtPosition(this, getString(R.string.netWrong), ToastUtil.POSITION_CENTER, 0, 0);
		}
	}

	/**
	 * Written by the carrier lookup callback and read only by selectChannelByCarrier.
	 */
	private PhoneNumberInfoBean phoneInfo;
	/**
	 * Uses channel "5" only when three things hold: the carrier name equals the china_mobile
	 * string, the province is in rdoProvinces, and the selected productId is also in rdoProducts.
	 * In every other case it uses "4". Example: a listed province with a product sold only through
	 * SMS still creates a channel "4" order.
	 */
	public void selectChannelByCarrier() { // 根据手机号查询结果选择支付渠道
		if (phoneInfo != null && TextUtils.equals(phoneInfo.catName, getString(R.string.china_mobile))) { // 中国移动
			boolean hitRdo = false;
			for (int i = 0; i < rdoProvinces.length; i++) {
				if (phoneInfo.province.equals(rdoProvinces[i])) {
					hitRdo = true;
					break;
				}
			}

			boolean orderCreated = false;
			if (hitRdo) { // 在RDO返回的列表中，走RDO
				for (int i = 0; i < rdoProducts.size(); i++) {
					if (selectedProduct.productId.equals(rdoProducts.get(i).productId)) {
						createPayOrder("5", selectedProduct.productId, phoneNumber);
						orderCreated = true;
						break;
					}
				}
			}

			if (!orderCreated) { // 未走RDO时走短信支付
				createPayOrder("4",selectedProduct.productId,phoneNumber);
			}
		} else {
			createPayOrder("4",selectedProduct.productId,phoneNumber);
		}
	}

	/**
	 * Needs a network and a current user, otherwise nothing is sent; mobile is included only when
	 * non-empty, and the reply is tagged payOrderRequest for handlePayOrderResponse.
	 */
	private void createPayOrder(String payChannel,String productId,String mobile){
		if(CommonUtils.isNetworkAvailable(this)&&ApiConstants.CURRENT_USER!=null){
			JSONObject jsonObject = buildBaseParams();
			try{
				jsonObject.put("userid" , ApiConstants.CURRENT_USER.uid);
				jsonObject.put("channelid" , payChannel);
				jsonObject.put("productid" , productId);
				if(!TextUtils.isEmpty(mobile)){
					jsonObject.put("mobile" , mobile);
				}
				jsonObject.put("userip" , DeviceInfo.getIpAddress2(this));
				requestWithUserToken(ApiConstants.CREATE_DEPOSIT_ORDER_URL, jsonObject.toString(), true, payOrderRequest);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws one tab per PayChannel, highlighting the one marked selected; tapping a tab moves the
	 * selection to it and swaps the product list.
	 */
	class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder> {

		private List<PayChannel> items;

		public PayTypeAdapter(List<PayChannel> items) {
			this.items = items;
		}

		@Override
		public PayTypeViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
			View view = LayoutInflater.from(RechargeActivity.this).inflate(
					R.layout.item_pay_type, parent, false);
			PayTypeViewHolder holder = new PayTypeViewHolder(view);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.label = (TextView) view.findViewById(R.id.text);
			holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
			return holder;
		}

		@Override
		public int getItemCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public void onBindViewHolder(PayTypeViewHolder holder, final int position) {
			final PayChannel channel = items.get(position);
			// Ids without a case, "12" among them, keep whatever label and icon the inflated
			// layout has.
			switch (channel.channelId){
				case "1":
					holder.label.setText(getString(R.string.pay_type_zfb));
					holder.icon.setBackgroundResource(R.drawable.pay_type_zhifubao);
					break;
				case "2":
					holder.label.setText(getString(R.string.pay_type_wechat));
					holder.icon.setBackgroundResource(R.drawable.pay_type_wechat);
					break;
				case "4":
					holder.label.setText(getString(R.string.pay_type_message));
					holder.icon.setBackgroundResource(R.drawable.pay_type_message);
					break;
				case "7":
					holder.label.setText(getString(R.string.pay_type_qq));
					holder.icon.setBackgroundResource(R.drawable.pay_type_qq);
					break;
				default:
					break;
			}
			if (channel.selected) { // 被选中
				holder.layout.setBackgroundResource(R.drawable.vip_days_progress);
			} else {
				holder.layout
						.setBackgroundResource(R.drawable.vip_days_normal);
			}

			holder.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exactly one tab ends up selected, the one at the tapped position.
					for (int i = 0; i < items.size(); i++) {
						if (i == position) {
							items.get(i).selected = true;
						} else {
							items.get(i).selected = false;
						}
					}
					// Uses the same id-to-list mapping as the initial tab choice in
					// handleProductList, so both places must change together.
					switch (channel.channelId){
						case "1":
							productAdapter.setList(alipayProducts);
							break;
						case "2":
							productAdapter.setList(weixinProducts);
							break;
						case "4":
							productAdapter.setList(mixedProducts);
							break;
						case "7":
							productAdapter.setList(qpayProducts);
							break;
						case smsTabKey:
							productAdapter.setList(googlePayProducts);
							break;
						default:
							break;
					}
					// Both adapters are refreshed: the product list for its new contents, the tabs
					// to repaint their highlight.
					productAdapter.notifyDataSetChanged();
					payTypeAdapter.notifyDataSetChanged();
				}
			});
		}

		class PayTypeViewHolder extends RecyclerView.ViewHolder {

			public PayTypeViewHolder(View itemView) {
				super(itemView);
			}

			ImageView icon;
			TextView label;
			RelativeLayout layout;
		}
	}

	class ProductAdapter extends BaseListAdapter<ProductItem> {

		@Override
		public int getContentView() {
			return R.layout.item_recharge_daodan;
		}

		/**
		 * Fills one product row and wires its price view as the buy button; an exception while
		 * binding is only logged.
		 */
		@Override
		public void initView(View view, int position, ViewGroup parent) {
			TextView coins = (TextView) this.getView(view, R.id.text1);
			TextView points = (TextView) this.getView(view, R.id.text2);
			TextView originalPrice = (TextView) this.getView(view, R.id.text3);
			TextView price = (TextView) this.getView(view, R.id.price);
			try {
				final ProductItem item = this.getItem(position);
				coins.setText(item.coinsText);
				// The "| + " prefix appears only when the product has a points SKU.
				if (!TextUtils.isEmpty(item.pointsText)) {
					points.setText("| + "+item.pointsText);
				}else{
					points.setText("");
				}
				// Compares the formatted strings, so the strike-through original is shown only
				// when the discount changes the printed value.
				if(item.originalPriceText.equals(item.priceText)){
					originalPrice.setVisibility(View.GONE);
				}else{
					originalPrice.setVisibility(View.VISIBLE);
					originalPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					originalPrice.setText(item.originalPriceText);
				}
				price.setText(item.priceText);
				price.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Products tagged "16" are bought through Google Play with storeKey as the
						// SKU; every other tag leads to a server deposit order.
						if(item.channelTag.equals(googlePayTabKey)){
							String orderSpareValue = item.storeKey; //订单备用值 给google pay用
							// Must be set before the purchase flow starts, because
							// purchaseListener and onActivityResult read it when the purchase
							// returns.
							selectedProduct = item;
							try {
								billingHelper.launchPurchaseFlow(RechargeActivity.this,
										item.storeKey,
										GOOGLE_PAY_REQUEST_CODE,
										purchaseListener, orderSpareValue);
							} catch (Exception e) {
								ToastUtil.showLong(RechargeActivity.this,"No payment services");
							}
						}else{
							// payType is set before the install checks, so a rejected tap still
							// changes it.
							if(item.channelTag.equals("1")){//alipay 支付
								payType = "alipay";
							}else if(item.channelTag.equals("2")){
								payType = "weixin";
								if (!ShareHelper.isWeixinInstalled(RechargeActivity.this.getApplicationContext())) {
									ToastUtil.showLongRes(
											RechargeActivity.this.getApplicationContext(),
											R.string.install_weixin);
									return;
								}
							}else if(item.channelTag.equals("4")){
								payType = "sms";
							}else if(item.channelTag.equals("5")){
								payType = "rdo";
							}else if(item.channelTag.equals("10")){
								payType = "qpay";
								if (!ShareHelper.isQQInstalled(RechargeActivity.this.getApplicationContext())) {//qq钱包
									ToastUtil.showLongRes(
											RechargeActivity.this.getApplicationContext(),
											R.string.install_qqpay);
									return;
								}
							}
							selectedProduct = item;
							// SMS and rdo orders need a phone number and carrier, which
							// checkPhoneNumber resolves asynchronously; other channels send the
							// device number if there is one.
							if (item.channelTag.equals("4")||item.channelTag.equals("5")) { // 短信和rdo需要手机号
								checkPhoneNumber();
							}else{
								createPayOrder(item.channelTag, item.productId,DeviceInfo.getPhoneNumber(RechargeActivity.this));
							}
						}
					}
				});
			} catch (Exception e) {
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

	/**
	 * Balances the register in onCreate so the finished activity stops receiving events.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Back and cancel both finish with RESULT_OK only when a status poll confirmed payment,
	 * otherwise RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				if(paySucceeded){
					setResult(RESULT_OK);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
				break;
			case R.id.cancle:
				if(paySucceeded){
					setResult(RESULT_OK);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
				break;
			default:
				break;
		}

	}

	/**
	 * The back key is consumed here, setting the same result as the back button; other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(paySucceeded){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		return true;
	}

	/**
	 * The flag extra is read in onCreate and sent with the screen-open tracking event.
	 */
	public static void start5(Context context, String flag) {
		Intent starter = new Intent(context, RechargeActivity.class);
		starter.putExtra("flag", flag);
		context.startActivity(starter);
	}

	/**
	 * A tab entry: the id it was built from and whether it is the highlighted tab.
	 */
	class PayChannel {
		public PayChannel(String channelId) {
			this.channelId = channelId;
		}

		public boolean selected = false;
		public String channelId; // channel id
	}

	class ProductItem {
		public String productId;
		public String channelTag; //支付渠道 key
		public String pointId;
		public String storeKey;
		/**
		 * Display strings built by buildProducts, such as "10 coins" and "5.0$".
		 */
		public String coinsText; //金币
		public String pointsText; //积分
		public String originalPriceText;
		public String priceText;
	}

	/**
	 * Shape of the content of the "RDOConfig" entry; provinces are used only when enabled is 1.
	 */
	class RdoConfig{
		public String[] provinces;
		public int enabled;
	}

	/**
	 * Failed purchases are ignored. On success, the SKU is saved before the consume so that, if
	 * consuming fails, inventoryListener can retry later; the consume only runs when the purchased
	 * SKU matches the selected product.
	 */
	PurchaseListener purchaseListener = new PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result,final Purchase purchase) {
			if (billingHelper == null)
				return;
			if (result.isFailure()) {

			} else {
				SharedPrefUtil.putString2(RechargeActivity.this,lastSkuPrefKey,selectedProduct.storeKey);
				if (purchase.getSku().equals(selectedProduct.storeKey)) {
					try {
						billingHelper.consumeAsync(purchase, alreadyOwnedListener);
					} catch (BillingException e) {

					}
				}
			}
		}
	};

	/**
	 * Shared by the purchase and inventory paths; only a failed consume is reported, as a toast
	 * carrying the result.
	 */
	ConsumeListener alreadyOwnedListener = new ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase,BillingResult result) {
			if (billingHelper == null)
				return;
			if (result.isSuccess()) {

			} else {
				ToastUtil.showShort(RechargeActivity.this, "can't buy again: " + result);
			}
		}
	};

	/**
	 * Creates the helper and starts setup asynchronously. Only after a successful setup is the
	 * PURCHASES_UPDATED receiver registered and the inventory queried, so purchases left
	 * unconsumed earlier get consumed.
	 */
	private void initBilling(){
		billingHelper = new BillingHelper(this,"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApTD9wsdQ3jqDZKMaIb1/QRlfivz2UbgSABkm0oiddfo5oSt8KOcMT7VQMm/8GSwCY3xVEh2X1B7f0MQ1J5LfR7ql5cPqptOLe5ovJBQYAi8z0RsHCGIKeBfJEyjsu8xJzef0vfIhLlEBjPvoUsZMo03qQskGvYzaI6jY4RUQ1HBtCs7Q2tct0A31+48iYgtccJkCUDemHtwzAzeshWNDIZcIqmJ+qQyoqxi0apxJhQ3c+l+i98npJHiZDsaPtAq7aL6baiZR6klupRWMpWEozKLaFhzvNq3jOafCx8N90bV+RO+5yCb+gtyM7NawFNhsaCij5Y5DYVfKObrle/gnlQIDAQAB");
		billingHelper.enableDebugLogging(true);
		billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {

				} else {
					if (billingHelper == null)
						return;
					// The receiver calls back into receivedBroadcast, which queries the inventory
					// again.
					billingReceiver = new IabBroadcastReceiver(RechargeActivity.this);
					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					registerReceiver(billingReceiver, broadcastFilter);
					try {
						billingHelper.queryInventoryAsync(inventoryListener);
					} catch (BillingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Called when the Play store announces changed purchases; querying again lets
	 * inventoryListener consume the saved SKU. Errors are ignored.
	 */
	@Override
	public void receivedBroadcast() {
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (BillingException e) {

		}
	}

	/**
	 * Lets billingHelper handle the result first, then, for the purchase request code, posts the
	 * purchase data and signature to the server using the selected product's id. A null data
	 * intent, for any request code, shows the Play services message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (billingHelper == null) return;
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Depends on selectedProduct having been set by the price tap that started this purchase.
		if(requestCode==GOOGLE_PAY_REQUEST_CODE&&data!=null){
			String iabReceipt = data.getStringExtra("INAPP_PURCHASE_DATA");
			String iabSign = data.getStringExtra("INAPP_DATA_SIGNATURE");
			createGooglePayOrder(selectedProduct.productId,iabReceipt,iabSign);
		}
		if(data==null){
			ToastUtil.showLong(RechargeActivity.this,"Unable to evoke Google Wallet, you can upgrade the latest Google Play Service and try again.");
		}
	}

	/**
	 * After each inventory query, consumes the purchase of the last saved SKU if the inventory
	 * still holds it, so the product can be bought again.
	 */
	InventoryListener inventoryListener = new InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result,Inventory inv) {
			if (billingHelper == null)
				return;
			String lastDaodanSku = SharedPrefUtil.getString2(RechargeActivity.this,lastSkuPrefKey);
			if (!TextUtils.isEmpty(lastDaodanSku) && inv.getPurchase(lastDaodanSku) != null) {
				try {
					billingHelper.consumeAsync(inv.getPurchase(lastDaodanSku), alreadyOwnedListener);
				} catch (BillingException e) {

				}
			}
		}
	};

	/**
	 * Sends a channel "16" order carrying the purchase data and signature; the reply, tagged
	 * googlePayRequest, finishes the screen with RESULT_OK when the server accepts it.
	 */
	private void createGooglePayOrder(String productId,String purchaseInfo,String signature){
		if(CommonUtils.isNetworkAvailable(this)&&ApiConstants.CURRENT_USER!=null){
			JSONObject jsonObject = buildBaseParams();
			try{
				jsonObject.put("userid" , ApiConstants.CURRENT_USER.uid);
				jsonObject.put("channelid" , "16");//google pay
				jsonObject.put("productid" , productId);
				// The device number is read twice and added only when non-empty, as createPayOrder
				// does for its mobile argument.
				if(!TextUtils.isEmpty(DeviceInfo.getPhoneNumber(this))){
					jsonObject.put("mobile" , DeviceInfo.getPhoneNumber(this));
				}
				jsonObject.put("userip" , DeviceInfo.getIpAddress2(this));
				jsonObject.put("ggpurchaseinfo" , purchaseInfo);
				jsonObject.put("ggsignature" , signature);
				requestWithUserToken(ApiConstants.CREATE_DEPOSIT_ORDER_URL, jsonObject.toString(), true, googlePayRequest);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
