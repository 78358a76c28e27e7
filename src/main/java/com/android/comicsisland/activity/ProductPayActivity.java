/*
 * Shows a payment dialog for the product passed in the launching intent, lets the user pick one of
 * the payment methods switched on by feature keys, and sends the matching order request with the
 * user's token. Replies come back through onRequestResult, which hands them by request code to the
 * handler for order creation, the daodan exchange or the payment status. SMS payment first needs a
 * phone number, taken from the device or from a PhoneNumberBean EventBus event, and may look up
 * the number's segment before ordering. Created orders are kept in payOrders to skip repeats and
 * are saved on a background thread to a per-user file of the last 30 days. On success the screen
 * posts "pay_success" and closes itself and any open OrderVipActivity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.ProductInfoBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.RdoInputCodeDialog;
import com.android.comicsisland.view.VipPayDialog;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayActivity extends BaseActivity implements View.OnClickListener {
	private ProductInfoBean productInfo;
	private PhoneNumberInfoBean phoneNumberInfo;
	public final int typeWeixin = 1;
	public final int typeAlipay = 2;
	public final int typeSms = 4;
	public final int typeDaodan = 7;
	public final int requestDaodan = 5;
    public final int requestSms = 6;
	public final int typeRdo = 8;
	/**
	 * Request codes passed to requestWithUserToken; onRequestResult uses them to pick the handler
	 * for each reply, and requestDaodan is routed the same way.
	 */
	private final int requestCreateOrder = 101;
	private final int requestUserOrder = 105;
	private final int requestPayStatus = 106;
	private final int requestOrderList = 107;

	private VipPayDialog payDialog;
	/**
	 * Orders created while this screen is open, used to drop a reply whose internalno was already
	 * seen and to find the order id when the payment status is checked again.
	 */
	private List<PayOrderBean> payOrders = new ArrayList<>();
	/**
	 * Set from the dialog on each buy click and forwarded to RdoPayWebActivity as the "payType"
	 * extra.
	 */
	private String payType = "";

	/**
	 * Last number used for SMS payment; copied onto channel "4" orders and sent as "mobile" in
	 * "rdo" order requests.
	 */
	private String phoneNumber;
	/**
	 * Counts payment-status replies; postRdoCode resets it to 0 before polling starts, and
	 * handlePaySuccessResult stops retrying once it passes 10.
	 */
	private int checkCount = 0;
	private String fromSource = "";
	/**
	 * Taken from the "overdaodan" intent extra and passed to the dialog together with the price
	 * and source.
	 */
	private String daodanOrderNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_pay);

		// greenrobot EventBus throws if the same subscriber is registered twice, so registration
		// is guarded; onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		Intent intent = getIntent();
		productInfo = (ProductInfoBean) intent.getSerializableExtra("ProductInfoBean");
		fromSource = intent.getStringExtra("from");
		daodanOrderNo = intent.getStringExtra("overdaodan");

		// Without a logged-in uid the user is sent to login and this screen closes before any
		// dialog is built.
		if(TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
			startActivity(new Intent(ProductPayActivity.this,LoginActivity.class));
			finish();
		}else{
			// A missing product closes the screen; otherwise the "from" extra is copied into the
			// product so showPayMethods and the dialog can read the launch source.
			if (productInfo == null) {
				finish();
			} else {
				productInfo.from = fromSource;
				showBuyDialog(productInfo);
			}
			if (TextUtils.equals(ApiConstants.CURRENT_USER.uid, "1")) {
			}
			logoutIfInvalidUser("ProductPayActivity userid is 1");
		}
	}

	/**
	 * Builds the method keys in a fixed order: weixin, alipay, sms, daodan. Example: with all four
	 * features on, a product whose pointid is "0" and whose from is "recharge" gets only weixin
	 * and alipay.
	 */
	private void showPayMethods(VipPayDialog payDialog) {
		if (payDialog != null) {
			List<String> payTypes = new ArrayList<>();
			// 支持微信支付
			if (isFeatureEnabled("bsywxzf")) {
				payTypes.add("weixin");
			}
			// 支持支付宝支付
			if (isFeatureEnabled("bsyzfb")) {
				payTypes.add("alipay");
			}
			// 支持短信支付
			if (isFeatureEnabled("bsydxzf") && !TextUtils.equals("0", productInfo.pointid)) {
				payTypes.add("sms");
			}
			// 支持导弹支付
			if (isFeatureEnabled("gbddzf") && !TextUtils.equals("recharge", productInfo.from)) {
				payTypes.add("daodan");
			}
			payDialog.showPay(payTypes);
		}
	}

	/**
	 * 显示支付对话框选择支付方式
	 */
	private void showBuyDialog(final ProductInfoBean info) {
		// The dialog is shown before its window attributes are changed, and its width becomes the
		// screen width minus 60dp; if 60dp is 180px on a 1080px screen, the dialog is 900px wide.
		payDialog = new VipPayDialog(this);
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.show();
		WindowManager.LayoutParams windowParams = payDialog.getWindow().getAttributes();
		windowParams.width = screenWidth - DensityUtils.dip2px(this, 60.0F);
		payDialog.getWindow().setAttributes(windowParams);
		// Prices are compared as text, and when they differ the source price is also shown. Each
		// price is parsed and printed with two decimals, so "12" appears as "12.00".
		if (!TextUtils.equals(info.currentprice, info.sourceprice)) {
			payDialog.setSourcePrice(String.format(getString(R.string.buy_vip_price),
					String.format("%.2f", NumberUtils.parseFloat(info.sourceprice))));
		}
		payDialog.setDaodanPrice(productInfo.currentprice, daodanOrderNo, productInfo.from);
		payDialog.setOrderInfo(String.format(getString(R.string.buy_vip_days), info.name));
		payDialog.setOrderPrice(String.format(getString(R.string.buy_vip_price),
				String.format("%.2f", NumberUtils.parseFloat(info.currentprice))));
		showPayMethods(payDialog);

		payDialog.setBuyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The method is read from the dialog at click time; "bank" and any unknown key do
				// nothing.
				payType = payDialog.getPayType();
				LogUtils2.e("zhjunliu","paytype==========" + payType);
				switch (payType) {
					case "weixin":
						createPayOrder("weixin",info);
						break;
					case "alipay":
						createPayOrder("alipay",info);
						break;
					case "sms":
						LogUtils2.e("zhjunliu","isrdo==========" + info.isrdo);
						startSmsPay(true,info);
						break;
					case "daodan":
					    createDaodanOrder(productInfo);
					    break;
					case "bank":
					default:
						break;
				}
			}
		});
	}

	/**
	 * 创建支付订单
	 *
	 * @param productInfo 要购买的漫画或天数等
	 */
	private void createPayOrder(String payType, ProductInfoBean productInfo) {
	    // Returns quietly when offline or without a product, so no request is sent and no message
	    // is shown.
	    if (!CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
	        return;
        }
	    if (productInfo == null) {
	        return;
        }

		// userid, sourcetype and sourceid are sent as integers, so these fields must hold digits
		// only.
		JSONObject object = new JSONObject();
		try {
			object.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
			object.put("deposit", NumberUtils.parseFloat(productInfo.currentprice));
			object.put("clientip", DeviceInfo.getIpAddress2(ProductPayActivity.this));
			object.put("sourcetype", Integer.parseInt(productInfo.sourcetype));
			object.put("sourceid", Integer.parseInt(productInfo.sourceid));
			String reqUrl = "";
			// Each method posts to its own URL with the bookid in the query. SMS also needs the
			// "bsyyyfzf" feature; without it a toast is shown and nothing is sent. SMS adds
			// channelid 4, which handleCreateOrderResult maps back to "sms".
			switch (payType) {
				case "weixin":
					reqUrl = ApiConstants.WEIXIN_REQUEST_URL + "?bookid=" + productInfo.bookid;
					break;
				case "alipay":
					reqUrl = ApiConstants.ALIPAY_REQUEST_URL + "?bookid=" + productInfo.bookid;
					break;
				case "sms":
					if (!isFeatureEnabled("bsyyyfzf")) {
						ToastUtil.showLong(ProductPayActivity.this, getString(R.string.sms_unpay));
						return;
					}
					reqUrl = ApiConstants.CREATE_USER_DEPOSIT_ORDER_URL + "?bookid=" + productInfo.bookid;
					object.put("channelid", 4);
					object.put("mobile", DeviceInfo.getPhoneNumber(ProductPayActivity.this));
					break;
				case "rdo":
					reqUrl = ApiConstants.CREATE_NRDO_REQUEST_URL + "?bookid=" + productInfo.bookid;
					object.put("mobile", phoneNumber);
					break;
				default:
					break;
			}
			LogUtils2.e("zhjunliu","payOrder=======获取要充值订单=====1========object===" + object);
			// The reply returns through onRequestResult under requestCreateOrder.
			requestWithUserToken(reqUrl, object.toString(), true, requestCreateOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the userid, plus the productid only when the product has one; the reply is routed
	 * under requestDaodan to handleDaodanPayResult.
	 */
	private void createDaodanOrder(ProductInfoBean productInfo) {
	    if (!CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
	        return;
        }
	    if (productInfo == null) {
	        return;
        }

		JSONObject object = new JSONObject();
		try {
			object.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
			String productId = productInfo.productid;
			if (!TextUtils.isEmpty(productId)) {
				object.put("productid",Integer.parseInt(productId));
			}
			LogUtils2.e("zhjunliu","object==========daodan============"+object);
			requestWithUserToken(ApiConstants.EXCHANGE_MONTH_ORDER_URL, object.toString(), true, requestDaodan);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code "200" with info status "1" is success, and "200" with another status shows the daodan
	 * failure toast. "203" shows the server's code_msg, and any other code shows the generic
	 * failure toast. A "200" reply with empty info shows nothing.
	 */
	private void handleDaodanPayResult(String result) {
		try {
			String code = JsonUtils2.getValue(result,"code");
			LogUtils2.e("zhjunliu","result=======岛蛋支付================"+result);
			if ("200".equals(code)) {
				String daodanOrder = JsonUtils2.getValue(result,"info");
				if (!TextUtils.isEmpty(daodanOrder)) {
					String status = JsonUtils2.getValue(daodanOrder,"status");
					if (TextUtils.equals("1",status)) {
						ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_success),ToastUtil.POSITION_CENTER,0,0);
						// The broadcast must go out before this screen closes, together with every
						// OrderVipActivity held in ActivityStack.
						EventBus.getDefault().post("pay_success");
						ActivityStack.getInstance().finishActivitiesOfClass(OrderVipActivity.class);
						finish();
					} else {
						ToastUtil.showLong(ProductPayActivity.this, getString(R.string.buy_fail_by_daodan));
					}
				}
			} else if ("203".equals(code)) {
				ToastUtil.showShortAtPosition(ProductPayActivity.this,JsonUtils2.getValue(result,"code_msg"),ToastUtil.POSITION_CENTER,0,0);
			} else {
				ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_fail),ToastUtil.POSITION_CENTER,0,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EventBus delivers this on the main thread. Only events flagged "sms_input_phone_number" with
	 * a non-empty number continue the SMS payment, and the number is stored so later orders can
	 * carry it.
	 */
	public void onEventMainThread(PhoneNumberBean event) {
		if (event != null && !TextUtils.isEmpty(event.phoneNumber) && "sms_input_phone_number".equals(event.flag)) {
			phoneNumber = event.phoneNumber;
			payBySms(productInfo,phoneNumber);
		}
	}

	/**
     * 短信支付：需要时先查询手机号归属地，查询失败则直接创建短信订单
     */
	public void payBySms(final ProductInfoBean info, String phoneNumberes) {
	    if (info == null || TextUtils.isEmpty(phoneNumberes)) {
	        return;
        }

		// isrdo "0" orders at once, and so does a product whose "xrdopz" entry is not in the show
		// list. Otherwise the number's segment is looked up first, and each outcome is moved to
		// the UI thread with runOnUiThread.
		boolean isRdo = TextUtils.equals(info.isrdo, "0");
		if (isRdo) {
			createPayOrder("sms",info);
		} else {
			if (ComicConfigUtils.isNotInShowGameList(ProductPayActivity.this, "xrdopz")) {
				createPayOrder("sms",info);
			} else if (CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
				String reqUrl = ApiConstants.MOBILE_SEGMENT_URL + "?tel=" + phoneNumberes;
				HttpClient2.get(reqUrl, new HttpClient2.HttpCallback() {
					@Override
					public void onResponse(String result) {
						LogUtils2.e("zhjunliu","result=======PhoneArea=========="+result);
						if (!TextUtils.isEmpty(result)) {
							try {
								// Cuts off anything before the first "{". A reply with no brace
								// makes substring(-1) throw, and the catch falls back to creating
								// the SMS order, which is also what an empty reply does.
								String subResult = result.substring(result.indexOf("{"));
								phoneNumberInfo = JsonUtils2.fromJson(subResult, PhoneNumberInfoBean.class);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onPhoneInfoLoaded(info);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										createPayOrder("sms",info);
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createPayOrder("sms",info);
								}
							});
						}
					}
				});
			} else {
				ToastUtil.showLongAtPosition(ProductPayActivity.this, getString(R.string.netWrong), ToastUtil.POSITION_CENTER, 0, 0);
			}
		}
	}

	/**
	 * When the device reports no number, SMSActivity is opened and no payment starts here; it
	 * resumes only when a matching PhoneNumberBean event arrives.
	 */
	public void startSmsPay(boolean isbuy,ProductInfoBean info) {
		String phoneNumber = DeviceInfo.getPhoneNumber(ProductPayActivity.this);
		if (TextUtils.isEmpty(phoneNumber)) {
			Intent SMSIntent = new Intent(ProductPayActivity.this, SMSActivity.class);
			startActivity(SMSIntent);
		} else {
			this.phoneNumber = phoneNumber;
			payBySms(info,phoneNumber);
		}
	}

	@Override
	protected void onRequestResult(String result,int requestCode) {
		super.onRequestResult(result,requestCode);
		// Empty replies are ignored for every request code, so no toast or retry follows them.
		if (!TextUtils.isEmpty(result)) {
			switch (requestCode) {
				case requestDaodan:
				    handleDaodanPayResult(result);
				    break;
				case requestCreateOrder:
					handleCreateOrderResult(result);
					break;
				case requestPayStatus:
					handlePaySuccessResult(result);
					break;
				default:
					break;
			}
		}
	}

	private String getRequestName(String payType) {
		String requestName = null;
		switch (payType) {
			case "weixin":
				requestName = "CreateWeiXinRequest";
				break;
			case "alipay":
				requestName = "CreateAlipayRequest";
				break;
			case "sms":
				requestName = "CreateUserDepositOrder";
				break;
			case "daodan":
				requestName = "ExchangeMonthOrder";
				break;
			default:
				break;
		}
		return requestName;
	}

    /**
     * A non-"200" code shows the failure toast. A new internalno is mapped by channelid ("1"
     * alipay, "2" weixin, "4" sms with the stored phone number, "5" rdo), added to payOrders and
     * saved to the monthly file. A repeated internalno is ignored.
     */
    private void handleCreateOrderResult(String result) {
        try {
            String code = JsonUtils2.getValue(result,"code");
            if ("200".equals(code)) {
                String payOrder = JsonUtils2.getValue(result,"info");
                if (!TextUtils.isEmpty(payOrder)) {
                    PayOrderBean orderBean = JsonUtils2.fromJson(payOrder,PayOrderBean.class);
                    if (orderBean != null) {
						boolean isExistOrder = false;
						for (PayOrderBean order : payOrders) {
							if (TextUtils.equals(order.internalno, orderBean.internalno)) {
								isExistOrder = true;
							}
						}
						if (!isExistOrder) {
							String payType = "";
							String channelFlag = orderBean.channelid;
							switch (channelFlag) {
								case "1":
									payType = "alipay";
									break;
								case "2":
									payType = "weixin";
									break;
								case "4":
									payType = "sms";
									orderBean.phoneNumber = phoneNumber;
									break;
								case "5":
									payType = "rdo";
									break;
								default:
									break;
							}
							payOrders.add(orderBean);
							onPayOrderCreated(payType,orderBean);
							saveLateMonthOrder(orderBean);
						}
                    }
                }
            } else {
                ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_fail),ToastUtil.POSITION_CENTER,0,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// 保存最近一个月内的订单到本地文件
	public void saveLateMonthOrder(final PayOrderBean orderBean) {
		// Runs off the UI thread because it reads and rewrites a file under the external files
		// dir, in a folder per userid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String root = getExternalFilesDir("").getPath() + "/comicisland/" + orderBean.userid;
					String json = DownloadFileUtils.readTextFile(root, "lateMonthOrder.json");
					List<PayOrderBean> lateMonthOrders = JsonUtils2.fromJson(json, new TypeToken<List<PayOrderBean>>() {
					}.getType());
					// A missing or unreadable file gives null, which starts an empty list.
					if (lateMonthOrders == null) {
						lateMonthOrders = new ArrayList<>();
					}
					Iterator<PayOrderBean> iterator = lateMonthOrders.iterator();
					while (iterator.hasNext()) {
						PayOrderBean lastOrder = iterator.next();
						long orderTime = DateUtils.parseTime(lastOrder.createdtime);
						// 30 days is 30*24*60*60*1000 = 2,592,000,000 ms, more than an int holds
						// (2,147,483,647), so the leading 30L keeps the product in long
						// arithmetic.
						if (System.currentTimeMillis() - orderTime > 30L * 24 * 60 * 60 * 1000) {
							iterator.remove();
						}
					}
					// The new order goes first, so the file lists the newest order at the top, and
					// the whole list is written back each time.
					lateMonthOrders.add(0, orderBean);
					String content = JsonUtils2.toJson(lateMonthOrders);
					DownloadFileUtils.writeTextFile(content, root, "lateMonthOrder.json");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void onPayOrderCreated(String payType, PayOrderBean orderBean) {
		switch (payType) {
			case "alipay":
			case "weixin":
			case "sms":
			case "rdo":
			default:
				return;
		}
	}

	// 打开支付网页
	public void openRdoPayWeb(PayOrderBean order) {
		if (order != null) {
			// Hands the order's url, request, id and the current payType to RdoPayWebActivity;
			// FLAG_ACTIVITY_NEW_TASK starts it as a new task.
			Intent intent = new Intent(ProductPayActivity.this, RdoPayWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TAG", order.url);
			intent.putExtra("DATA", order.request);
			intent.putExtra("orderNo", order.id);
			intent.putExtra("payType",payType);
			startActivity(intent);
		}
	}

	// 请求验证码，需要时显示输入框
	public void requestRdoCode(final PayOrderBean order, final boolean isShowInputDialog) {
	    if (!CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
	        return;
        }
	    if (order == null) {
	        return;
        }
		// The code request posts the order's url with its request string as the query. A JSON
		// reply with "ok" true and a non-empty msg opens the input dialog only when
		// isShowInputDialog is set. "ok" false shows a toast, and a reply without "ok" throws and
		// is only logged.
		final String reqUrl = order.url + "?" + order.request;
		HttpClient2.post(reqUrl, new HttpClient2.HttpCallback() {
			@Override
			public void onResponse(String result) {
				LogUtils2.e("zhjunliu","get rdo code result================="+result);
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						boolean isResultOk = object.getBoolean("ok");
						if (isResultOk) {
							final String msg = JsonUtils2.getValue(result,"msg");
							if (!TextUtils.isEmpty(msg) && isShowInputDialog) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showRdoInputDialog(msg,order);
										LogUtils2.e("zhjunliu","show input dialog=================");
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showLong(ProductPayActivity.this, getString(R.string.pay_fail));
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private RdoInputCodeDialog rdoInputCodeDialog;
	Handler handler = new Handler();
	// 验证码倒计时，结束后恢复按钮文字
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (rdoInputCodeDialog != null) {
				if (number == 0) {
					isNumberFinished = true;
				}
				if (!isNumberFinished) {
					number--;
					handler.postDelayed(this, 1000L);
				} else {
					rdoInputCodeDialog.setCodeButtonText(getString(R.string.get_again));
				}
			}
		}
	};

	public void showRdoInputDialog(String msg, PayOrderBean order){
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration from onCreate. Setting isNumberFinished makes the next countdown
		// tick stop rescheduling itself.
		EventBus.getDefault().unregister(this);
		isNumberFinished = true;
		super.onDestroy();
	}

	private boolean isNumberFinished = false;
	private int number = 59;

	public void postRdoCode(String code, final String params, final PayOrderBean order) {
	    if (!CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
	        return;
        }

	    // The code and params are joined into the query; the whole reply is then handled on the UI
	    // thread.
	    final String reqUrl = ApiConstants.VALIDATION_CODE_URL + "?code=" + code + "&parms=" +params;
		HttpClient2.post(reqUrl, new HttpClient2.HttpCallback() {
			@Override
			public void onResponse(String result) {
				ProductPayActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils2.e("zhjunliu","post rdo code result================="+result);
						try {
							if (TextUtils.isEmpty(result)) {
								ToastUtil.showLong(ProductPayActivity.this, getString(R.string.pay_fail));
								return;
							}
							JSONObject object = new JSONObject(result);
							boolean isSuccess = object.getBoolean("ok");
							// On "ok" true the input dialog is closed. A non-empty msg then resets
							// checkCount and starts polling the order's payment status.
							if (isSuccess) {
								if (rdoInputCodeDialog != null) {
									rdoInputCodeDialog.dismiss();
								}
								final String msg = JsonUtils2.getValue(result,"msg");
								if (!TextUtils.isEmpty(msg)) {
									checkCount = 0;
									getUserOrder(ApiConstants.CURRENT_USER.uid,order.id);
								}
							} else {
								ToastUtil.showLong(ProductPayActivity.this, getString(R.string.pay_fail));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 获取用户订单，判断是否支付成功
	 *
	 * @param userId 用户id
	 * @param orderId 定单id
	 */
	private void getUserOrder(String userId, String orderId) {
		if (!CommonUtils.isNetworkConnected(ProductPayActivity.this)) {
			return;
		}

		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
			return;
		}

		JSONObject object = new JSONObject();
		try {
			// Both ids are sent as integers; the reply comes back under requestPayStatus to
			// handlePaySuccessResult.
			object.put("userid", Integer.parseInt(userId));
			object.put("orderid",Integer.parseInt(orderId));
			LogUtils2.e("zhjunliu","getUserOrder=======查询服务器用户订单是否支付完成=============object===" + object);
			requestWithUserToken(ApiConstants.USER_DEPOSIT_ORDER_URL, object.toString(), true, requestPayStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断服务端订单是否支付完成，未完成时延时重新查询
	 */
	private void handlePaySuccessResult(String result) {
		LogUtils2.e("zhjunliu","result=======getUserPaySuccess================"+result);
		try {
			// checkCount goes up before the reply is read. Starting from 0, replies 1 through 10
			// with status "0" each schedule another query 500 ms later. Reply 11 is over the limit
			// and shows the failure toast, so at most 11 queries are made.
			checkCount++;
			String code = JsonUtils2.getValue(result,"code");
			if ("200".equals(code)) {
				String orders = JsonUtils2.getValue(result, "info");
				if (!TextUtils.isEmpty(orders)) {
					final String internalNo = JsonUtils2.getValue(orders, "internalno");
					String status = JsonUtils2.getValue(orders, "status");
					if (TextUtils.equals(status, "1")) {
						ToastUtil.showShortAtPosition(ProductPayActivity.this, getString(R.string.vip_pay_success), ToastUtil.POSITION_CENTER, 0, 0);
						LogUtils2.e("zhjunliu","=======短信订单支付成功=====2========result==="+result);
						EventBus.getDefault().post("pay_success");
						ActivityStack.getInstance().finishActivitiesOfClass(OrderVipActivity.class);
						finish();
					} else if (TextUtils.equals(status, "0") && checkCount <= 10){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The retry looks up the order by the internalno from the reply,
								// because the status query needs the order id kept in payOrders.
								if (payOrders != null && !payOrders.isEmpty()) {
									for (PayOrderBean order : payOrders) {
										if (TextUtils.equals(internalNo, order.internalno)) {
											getUserOrder(ApiConstants.CURRENT_USER.uid, order.id);
										}
									}
								}
							}
						},500);
					} else if (checkCount > 10){
						ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_fail),ToastUtil.POSITION_CENTER,0,0);
					}
				}
			} else if (checkCount > 10){
				ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_fail),ToastUtil.POSITION_CENTER,0,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (checkCount > 10){
				ToastUtil.showShortAtPosition(ProductPayActivity.this,getString(R.string.vip_pay_fail),ToastUtil.POSITION_CENTER,0,0);
			}
		}
	}

	public void onPhoneInfoLoaded(ProductInfoBean info) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			default:
				break;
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
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen straight away, and key repeats fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
