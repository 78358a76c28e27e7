/*
 * Static helpers that turn call arguments into request bodies (a JSONObject, or a HashMap of query
 * or form fields) and hand them to one of three senders. The senders are the host BaseActivity's
 * requestWithUserToken, the host BaseFragment's exePostQureyForEncrypt (the reply goes back to
 * that host under the caller's requestCode), or an ApiClient static call that reports to a
 * ResponseCallback. Many methods first ask CommonUtils.isNetworkConnected and either return
 * quietly or show a toast when offline. Several read the shared ApiUrls.CURRENT_USER. Exceptions
 * thrown while building or sending are caught and printed, so a failed call usually produces no
 * callback at all.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.fragment.BaseFragment;
import com.android.comicsisland.preferences.PrefsUtils;
import com.comics.hotoon.oversea.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【网络请求入口】请求调用入口类
 *
 */
public class RequestApi {
	
	/**
	 * Request codes that callers may pass as requestCode, numbered consecutively from 10000 to
	 * 10021; no method in this class reads them itself.
	 */
	public final static int REQUEST_USER_INFO = 10000;
	public final static int REQUEST_USER_FANS = 10001;
	public final static int REQUEST_USER_DETAIL = 10002;
	public final static int REQUEST_BOOK_STATUS = 10003;
	public final static int REQUEST_BOOK_ORDER = 10004;
	public final static int REQUEST_CHAPTER_BUY = 10005;
	public final static int REQUEST_BATCH_BUY = 10006;
	public final static int REQUEST_APP_CONFIG = 10007;
	public final static int REQUEST_SHARE = 10008;
	public final static int REQUEST_COLLECT = 10009;
	public final static int REQUEST_COMMENT = 10010;
	public final static int REQUEST_BLOG = 10011;
	public final static int REQUEST_PRAISE = 10012;
	public final static int REQUEST_TOPIC = 10013;
	public final static int REQUEST_ROLE = 10014;
	public final static int REQUEST_SMS = 10015;
	public final static int REQUEST_LOGIN = 10016;
	public final static int REQUEST_AVATAR = 10017;
	public final static int REQUEST_PAY = 10018;
	public final static int REQUEST_DATI = 10019;
	public final static int REQUEST_HONGBAO = 10020;
	public final static int REQUEST_LINK = 10021;
	
	/**
	 * Forwards user.uid to requestUserInfoById; a null user or activity makes this a no-op, and
	 * failureCallback is not called in that case.
	 */
	public static void requestUserInfo(BaseActivity activity, User user,
            FailureCallback failureCallback,boolean showLoading, int requestCode) {
		if(user!=null&&activity!=null){
			RequestApi.requestUserInfoById(activity, user.uid, failureCallback, showLoading, requestCode);
		}
	}

    /**
     * Sends projectid 2, platformid 1, appid 6, the uid and type "2" to IS_SIGNED_URL through the
     * activity's token request. An empty uid, a null activity or no network all end without any
     * callback.
     */
    public static void requestUserInfoById(BaseActivity activity, String uid,
            FailureCallback failureCallback,boolean showLoading, int requestCode) {
		if(TextUtils.isEmpty(uid)){
			return;
		}
		if(activity!=null){
			if(CommonUtils.isNetworkConnected(activity)){
				boolean bError = true;
				if(!TextUtils.isEmpty(uid)){
					bError = false;
				}
				if(!bError){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("projectid", 2);
					jsonObject.put("platformid", 1);
					jsonObject.put("appid", 6);
					jsonObject.put("userid", uid);
					jsonObject.put("type", "2");
					activity.requestWithUserToken(ApiUrls.IS_SIGNED_URL,jsonObject.toString(),
							showLoading, requestCode);
				} catch (Exception e) {
                    e.printStackTrace();
                    if (failureCallback != null) {
                        failureCallback.onFailure();
                    }
				}
			}
		}
	}
	}

	/**
	 * Forwards user.uid to requestUserFansById; a null user or activity does nothing and reports
	 * no failure.
	 */
	public static void requestUserFans(BaseActivity activity,User user,
                                         FailureCallback failureCallback,boolean showLoading, int requestCode){
        if(user!=null&&activity!=null){
            RequestApi.requestUserFansById(activity, user.uid, failureCallback, showLoading, requestCode);
        }
    }

	/**
	 * Builds the same body as requestUserInfoById (projectid, platformid, appid, userid, type "2")
	 * but sends it to SIGN_URL.
	 */
	public static void requestUserFansById(BaseActivity activity,String uid,
			FailureCallback failureCallback,boolean showLoading, int requestCode){
			if(TextUtils.isEmpty(uid)){
			return;
		}
		if(activity!=null){
			if(CommonUtils.isNetworkConnected(activity)){
				boolean bError = true;
				if(!TextUtils.isEmpty(uid)){
					bError = false;
				}
				if(!bError){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("projectid", 2);
                        jsonObject.put("platformid", 1);
                        jsonObject.put("appid", 6);
                        jsonObject.put("userid", uid);
                        jsonObject.put("type", "2");
                        activity.requestWithUserToken(ApiUrls.SIGN_URL,jsonObject.toString(),
                                showLoading, requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (failureCallback != null) {
                            failureCallback.onFailure();
                        }
                    }
                }
			}
		}
	}
	/**
	 *请求用户详情
	 */
	public static void requestUserDetail(BaseActivity activity, String id,
	                                     FailureCallback failureCallback,boolean showLoading, int requestCode){
		// Empty id ends the call before any network check, with no failure callback.
		if(TextUtils.isEmpty(id)){
			return;
		}
		if(activity!=null){
			if(CommonUtils.isNetworkConnected(activity)){
				boolean bError = true;
				if(!TextUtils.isEmpty(id)){
					bError = false;
				}
				if(!bError){
					// extraParams belongs to the activity and outlives single calls, so it is
					// emptied before this request is issued.
					activity.extraParams.clear();
					JSONObject jsonObject = new JSONObject();
					try {
						// The id is sent as a number: "1234" becomes 1234, while a non-numeric id
						// such as "u1" makes parseInt throw, the catch below runs failureCallback
						// and nothing is sent.
						jsonObject.put("userid",Integer.parseInt(id));
						activity.requestWithUserToken(ApiUrls.USER_ACCOUNT_INFO_URL,jsonObject.toString(), showLoading, requestCode);
					} catch (Exception e) {
                        e.printStackTrace();
                        if (failureCallback != null) {
                            failureCallback.onFailure();
                        }
					}
				}

			}
		}
	}
	/**
	 * Fragment counterpart for account info: sends userid as a string together with projectid,
	 * platformid and appid to USER_ACCOUNT_INFO_ALT_URL through exePostQureyForEncrypt. An empty
	 * id sends nothing.
	 */
	public static void requestUserProfileEncrypted(BaseFragment fragment, String id,boolean showLoading, int requestCode){
		if(CommonUtils.isNetworkConnected(fragment.getActivity())){
			if(!TextUtils.isEmpty(id)){
				// The fragment's reqParam map is shared between its requests, so it is emptied
				// first.
				fragment.reqParam.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", id);
				jsonObject.put("projectid", 2);
				jsonObject.put("platformid", 1);
				jsonObject.put("appid", 6);
					fragment.exePostQureyForEncrypt(ApiUrls.USER_ACCOUNT_INFO_ALT_URL, jsonObject.toString(), showLoading, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}}
	
	/**
	 * Requires a non-empty bookId, a live activity and a connection; uid may be empty and is sent
	 * as given.
	 */
	public static void requestBookStatus(BaseActivity activity, String uid, String bookId, boolean showLoading, int requestCode) {
		if(TextUtils.isEmpty(bookId) || null == activity || !CommonUtils.isNetworkConnected(activity)){
			return;
		}
		activity.extraParams.clear();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bookid", bookId);
			// With org.json, putting a null value removes the key, so a null uid leaves userid out
			// of the body instead of sending an empty string.
			jsonObject.put("userid", uid);
			activity.requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.PART_LIST_BY_BOOK_V4_PATH, jsonObject.toString(), showLoading, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fragment version of requestBookStatus: same body and PART_LIST_BY_BOOK_V4_PATH endpoint,
	 * sent through exePostQureyForEncrypt after clearing reqParam; needs a non-empty bookId and an
	 * attached activity.
	 */
	public static void requestBookStatusEncrypted(BaseFragment fragment, String uid, String bookId, boolean showLoading, int requestCode){
		if (!TextUtils.isEmpty(bookId) && fragment != null&&fragment.getActivity()!=null) {
			if(CommonUtils.isNetworkConnected(fragment.getActivity())){
				fragment.reqParam.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("bookid", bookId);
				jsonObject.put("userid", uid);
				fragment.exePostQureyForEncrypt(ApiUrls.API_BASE_URL + ApiUrls.PART_LIST_BY_BOOK_V4_PATH, jsonObject.toString(), showLoading, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	}
	/**
	 * Callback version that posts plain JSON to the V5 part-list path instead of V4. It uses the
	 * application context so the request does not hold the caller's context.
	 */
	public static void requestBookStatusAsync(final Context context, String userId, String bookId, final  ResponseCallback responseCallback) {
		if (!TextUtils.isEmpty(bookId) && CommonUtils.isNetworkConnected(context)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("bookid", bookId);
				jsonObject.put("userid", userId);
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.PART_LIST_BY_BOOK_V5_PATH, jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**上报书的来源*/
	public static void reportBookSource(BaseActivity activity, String bookId,String sourceType, String sourceId, String machineId,String userId,
	                                  boolean showLoading, int requestCode) {
		// Guard: empty bookId, null activity or no network return at once.
		if(TextUtils.isEmpty(bookId) || null == activity || !CommonUtils.isNetworkConnected(activity)){
			return;
		}
		// Continues only when CommonUtils.isValidString(bookId) returns false; otherwise nothing
		// is sent and nothing is reported.
		if(null != bookId && !CommonUtils.isValidString(bookId)){
			activity.extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				// The book id goes under bigbookid to COMICS_DETAIL_V2_PATH, the same endpoint
				// used by requestComicDetail and reportBookSourceAsync.
				jsonObject.put("bigbookid", bookId);
				jsonObject.put("sourcetype", sourceType);
				jsonObject.put("sourceid", sourceId);
				jsonObject.put("machineid", machineId);
				jsonObject.put("userid", userId);
				activity.requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COMICS_DETAIL_V2_PATH, jsonObject.toString(),showLoading, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends only projectid 2, platformid 1 and appid 6 to CONFIG_URL_ALT; requestAppSetttings
	 * builds the identical request.
	 */
	public static void requestAppConfig(BaseActivity activity, boolean showLoading, int requestCode) {
		if (null == activity || !CommonUtils.isNetworkConnected(activity)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid", 1);
			jsonObject.put("appid", 6);
			activity.requestWithUserToken(ApiUrls.CONFIG_URL_ALT,jsonObject.toString(),showLoading,requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**计算批量购买的花费结果接口*/
	public static void requestBatchPartInfo(BaseActivity activity, String userId,String bookId,
	                                        List<PartInfoBean> list, boolean showLoading, int requestCode) {
		// A null list or an empty userId or bookId stops here, before the activity or network is
		// checked.
		if (null == list || TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
			return;
		}
		if (null == activity || !CommonUtils.isNetworkConnected(activity)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid", 1);
			jsonObject.put("userid", userId);
			jsonObject.put("bookid", bookId);
			// An empty list still sends the request, just without a chapterids key.
			if (list != null && !list.isEmpty()) {
					// Part ids are joined with a comma after each one, so parts "12" and "13"
					// yield "12,13," with a trailing comma.
					String partids = "";
				for (PartInfoBean thisPart : list) {
					partids += thisPart.getPart_id()+",";
				}jsonObject.put("chapterids",partids);
			}
			// appid is added after chapterids; key order in the body does not matter to JSON
			// parsing.
			jsonObject.put("appid", 6);
			activity.requestWithUserToken( ApiUrls.PRE_CALC_CHAPTERS_URL,jsonObject.toString(),showLoading,requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**批量购买详情*/
	public static void requestChapterPurchase(BaseActivity activity,   final String userId,  final String bookId,  final String chapterId,
											  final String chapterOid,  final int count,  boolean  showLoading,  int requestCode){
		// Needs a live activity, a connection and non-empty bookId and chapterId; userId and
		// chapterOid are sent as given.
		if (null == activity || !CommonUtils.isNetworkConnected(activity)) {
			return;
		}
		if (TextUtils.isEmpty(bookId)||TextUtils.isEmpty(chapterId)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid",1);
			jsonObject.put("userid", userId);
			jsonObject.put("bookid", bookId);
			jsonObject.put("chapterid", chapterId);
			jsonObject.put("chapteroid", chapterOid);
			// count goes under getcount, and the device's machine id from DeviceUtils is added
			// before posting to PRE_CALC_NOVEL_CHAPTERS_URL.
			jsonObject.put("getcount", count);
			jsonObject.put("appid", 6);
			jsonObject.put("machineid", DeviceUtils.getMachineId(activity.getApplicationContext()));
			activity.requestWithUserToken(ApiUrls.PRE_CALC_NOVEL_CHAPTERS_URL,jsonObject.toString(), showLoading,requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 *购买话
	 */
	public static void purchaseChapter(BaseActivity activity, String userId, String bookId, String chapterId, String chapterOid,
	                                   int count, boolean autoPurchase, boolean showLoading, int requestCode) {
		// All three ids must be non-empty before the activity or connection is even looked at.
		if (TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
			return;
		}
		if (null == activity || !CommonUtils.isNetworkConnected(activity)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid", 1);
			jsonObject.put("userid", userId);
			jsonObject.put("bookid", bookId);
			jsonObject.put("chapterid", chapterId);
			jsonObject.put("chapteroid", chapterOid);
			jsonObject.put("getcount", count);
			jsonObject.put("appid", 6);
			// Booleans become integers here: autoPurchase true sends 1, false sends 0.
			jsonObject.put("autopurchase", autoPurchase ? 1 : 0);
			// The batch flag comes from count: 1 gives 0, 3 gives 1, and 0 or a negative count
			// also gives 0.
			jsonObject.put("batchpurchase", count > 1 ? 1 : 0);
			jsonObject.put("machineid", DeviceUtils.getMachineId(activity.getApplicationContext()));
			activity.requestWithUserToken(ApiUrls.CHAPTER_PURCHASE_URL, jsonObject.toString(), showLoading, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
    *批量购买付费接口
    */
	public static void requestBatchPurchase(BaseActivity activity,String userId,  String monthtype, String comicid,  String chargeType, boolean autoPurchase,
	                                        List<PartInfoBean> list, boolean showLoading, int requestCode){
		// Returns without sending when the list is null, userId or comicid is empty, the activity
		// is null or there is no connection.
		if(list == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(comicid) || activity == null || !CommonUtils.isNetworkConnected(activity)){
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// userId is parsed to an int; "abc" throws NumberFormatException, the catch prints it
			// and no purchase request goes out.
			jsonObject.put("userid", Integer.parseInt(userId));
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid", 1);
			jsonObject.put("appid", 6);
			jsonObject.put("chargetype",chargeType);
			jsonObject.put("autopurchase",autoPurchase ? 1 : 0);
			// A single part gives 0; any other size gives 1, including an empty list, which sends
			// an empty details array.
			jsonObject.put("batchpurchase", list.size()==1?0:1);
			JSONArray jsonArray = new JSONArray();
			// Each part becomes one details entry carrying the same comicid, buytype 1 and
			// monthtype, plus its own chapter id and price.
			for(PartInfoBean info : list){
				JSONObject object = new JSONObject();
				object.put("bookid", comicid);
				// An empty part id is sent as 0; any other value must parse as an int, or the
				// whole request is abandoned in the catch.
				object.put("chapterid", TextUtils.isEmpty(info.getPart_id()) ? 0 : Integer.parseInt(info.getPart_id()));
				object.put("buytype", 1);
				// An empty currentprice is sent as 0f; otherwise NumberUtils2.parseFloat converts
				// it.
				object.put("price", TextUtils.isEmpty(info.currentprice) ? 0f : NumberUtils2.parseFloat(info.currentprice));
				object.put("ismonthly", monthtype);
				jsonArray.put(object);
			}
			jsonObject.put("details", jsonArray);
			activity.requestWithUserToken(ApiUrls.BATCH_PURCHASE_URL,jsonObject.toString(),showLoading,requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds and sends exactly what requestAppConfig does: projectid, platformid and appid to
	 * CONFIG_URL_ALT.
	 */
	public static void requestAppSetttings(BaseActivity activity, boolean showLoading, int requestCode) {
		if (null == activity || !CommonUtils.isNetworkConnected(activity)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectid", 2);
			jsonObject.put("platformid", 1);
			jsonObject.put("appid", 6);
			activity.requestWithUserToken(ApiUrls.CONFIG_URL_ALT, jsonObject.toString(), showLoading, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs a non-empty bigbookid, a live activity and a connection; the request also carries
	 * apptype 6, the channel, the app version name and the current user's uid.
	 */
	public static void requestBigBookShare(BaseActivity activity, String bigbookid,boolean showLoading, int requestCode) {
		if(TextUtils.isEmpty(bigbookid) || null == activity || !CommonUtils.isNetworkConnected(activity)){
			return;
		}
		activity.extraParams.clear();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bigbookid", bigbookid);
			jsonObject.put("apptype", 6);
			jsonObject.put("channel", ChannelUtils.getChannel(activity));
			jsonObject.put("appversion", AppUtils.getVersionName(activity));
			// CURRENT_USER is read inside the try, so if it is null the exception is caught and
			// printed and no request is made.
			jsonObject.put("userid",ApiUrls.CURRENT_USER.uid);
			activity.requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_SOURCE_V3_PATH, jsonObject.toString(), showLoading, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Fragment version of requestBigBookShare: same body and BIG_BOOK_SOURCE_V3_PATH endpoint,
     * sent through exePostQureyForEncrypt after clearing reqParam.
     */
    public static void requestBigBookShareEncrypted(BaseFragment fragment, String bigbookid,boolean showLoading, int requestCode) {
        if (!TextUtils.isEmpty(bigbookid)&&fragment!=null&&fragment.getActivity()!=null) {
        	if(CommonUtils.isNetworkConnected(fragment.getActivity())){
        		fragment.reqParam.clear();
	            JSONObject jsonObject = new JSONObject();
	            try {
	                jsonObject.put("bigbookid", bigbookid);
	                jsonObject.put("apptype", 6);
	                jsonObject.put("channel", ChannelUtils.getChannel(fragment.getActivity()));
	                jsonObject.put("appversion", AppUtils.getVersionName(fragment.getActivity()));
	                jsonObject.put("userid",ApiUrls.CURRENT_USER.uid);
	                fragment.exePostQureyForEncrypt(ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_SOURCE_V3_PATH, jsonObject.toString(), showLoading, requestCode);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		}
    }
    /**
     * Posts userid and the caller's type as encrypted JSON to IS_SIGNED_URL; an empty userId or no
     * connection sends nothing.
     */
    public static void requestUserTypeAsync(Context context, String userId, String type, final ResponseCallback responseCallback) {
        if (CommonUtils.isNetworkConnected(context) && !TextUtils.isEmpty(userId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid", userId);
                jsonObject.put("type", type);
                // Passes the caller's context as is, unlike the many methods here that switch to
                // getApplicationContext().
                ApiClient.postEncryptedJson(context, ApiUrls.IS_SIGNED_URL, jsonObject, responseCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * No field is checked; null arguments simply drop their keys from the body. Offline it shows
     * the net_not_connect toast instead of calling back.
     */
    public static void requestShareReward(Context context,  String userid,  String inviteeid, String type, String inviteeip,
                                          final ResponseCallback responseCallback) {
        if (CommonUtils.isNetworkConnected(context)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid", userid);
                jsonObject.put("inviteeid", inviteeid);
                jsonObject.put("type", type);
                jsonObject.put("inviteeip", inviteeip);
                ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + "/comic_v2/sharerewards", jsonObject, responseCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
    }
	/**
	 * Activity version of the IS_SIGNED_URL request with a caller-chosen type; needs a connection
	 * and a non-empty userId, and clears extraParams first.
	 */
	public static void requestUserTypeWithType(BaseActivity activity, boolean showLoading, String userId,String type, int requestCode) {
		if(CommonUtils.isNetworkConnected(activity)){
			if (!TextUtils.isEmpty(userId)) {
			activity.extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("projectid", 2);
				jsonObject.put("platformid", 1);
				jsonObject.put("appid", 6);
				jsonObject.put("userid",userId);
				jsonObject.put("type",type);
				activity.requestWithUserToken(ApiUrls.IS_SIGNED_URL,jsonObject.toString(), showLoading, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	}
	/**
	 * Sends apptype 6, platformid 1, appid 6, the app version name and the channel to
	 * APP_INFO_URL; offline it does nothing.
	 */
	public static void requestAppInfo(Context context, final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("apptype", 6);
				jsonObject.put("platformid", 1);
				jsonObject.put("appid", 6);
				jsonObject.put("appversion", AppUtils.getVersionName(context));
				jsonObject.put("channel", ChannelUtils.getChannel(context));
				ApiClient.postEncryptedJson(context, ApiUrls.APP_INFO_URL, jsonObject, responseCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Shortcut for requestSignWithType with type "1", so the request goes to SIGN_URL.
     */
    public static void requestUserTypeDefault(BaseActivity activity, boolean showLoading, String userId,int requestCode){
        requestSignWithType(activity, showLoading, userId, requestCode, "1");
    }
	/**
	 * Sends projectid, platformid, appid, userid and the given type to SIGN_URL through the
	 * activity; needs a connection and a non-empty userId.
	 */
	public static void requestSignWithType(BaseActivity activity, boolean showLoading, String userId,int requestCode,String type) {

		if(CommonUtils.isNetworkConnected(activity)){
			if (!TextUtils.isEmpty(userId)) {
			activity.extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("projectid", 2);
				jsonObject.put("platformid", 1);
				jsonObject.put("appid", 6);
				jsonObject.put("userid",userId);
				jsonObject.put("type",type);
				activity.requestWithUserToken(ApiUrls.SIGN_URL,jsonObject.toString(), showLoading, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	}
	/**获取专题下的书*/
	public static void requestSpecialBooks(BaseFragment fragment, String special, boolean showLoading, int requestCode) {
		// Asks for the first page of 20 books with sort "4" for the given special; page values are
		// sent as strings.
		if(CommonUtils.isNetworkConnected(fragment.getActivity())){
			fragment.reqParam.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pageno", "1");
				jsonObject.put("pagesize", "20");
				jsonObject.put("sort", "4");
				jsonObject.put("special", special);
				fragment.exePostQureyForEncrypt(ApiUrls.API_BASE_URL + ApiUrls.COMICS_FILTER_LIST_V2_PATH, jsonObject.toString(), showLoading, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**获取加密的章内容*/
	public static void requestChapterContent(Context context, String uid, String owner, String bookId, String partId, String buyType, String oid, String readType,
	                                         final ResponseCallback responseCallback) {
		// No connection check here; the request is attempted regardless and exceptions are
		// printed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bookid", bookId);
			jsonObject.put("partid", partId);
			// Purchase fields are added only when UserStateUtil.isUnlockRequired is false for
			// owner and both buyType and oid are non-empty; oid only gates this branch and is not
			// itself sent.
			if(!UserStateUtil.isUnlockRequired(context.getApplicationContext(),owner)&&!TextUtils.isEmpty(buyType)&&!TextUtils.isEmpty(oid)){
				jsonObject.put("buytype", buyType);
				jsonObject.put("systemid", 1);
				jsonObject.put("readtype", readType);
				// unicode is two device values joined end to end with no separator between them.
				jsonObject.put("unicode", DeviceInfo.getDeviceId3(context. getApplicationContext())+DeviceInfo.getMacAddress3(context.getApplicationContext()));
				jsonObject.put("userid",uid);
			}
			// Screen width is sent as a string, for example 1080 becomes "1080".
			jsonObject.put("width", "" +ScreenUtils2.getScreenWidth(context.getApplicationContext()));
			ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH, jsonObject, responseCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fragment version of the IS_SIGNED_URL request; needs an attached activity, a connection and
	 * a non-empty userId, and clears reqParam first.
	 */
	public static void requestUserTypeEncrypted(BaseFragment fragment, boolean showLoading, String userId,String type, int requestCode) {
		if(fragment!=null&&fragment.getActivity()!=null){
			if(CommonUtils.isNetworkConnected(fragment.getActivity())){
				if (!TextUtils.isEmpty(userId)) {
				fragment.reqParam.clear();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("projectid", 2);
					jsonObject.put("platformid", 1);
					jsonObject.put("appid", 6);
					jsonObject.put("userid",userId);
					jsonObject.put("type",type);
					fragment.exePostQureyForEncrypt( ApiUrls.IS_SIGNED_URL,jsonObject.toString(), showLoading, requestCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	}
    /**
     * Posts only userid to CURRENT_ACTIVITY_URL; there is no connection or null check, so a null
     * uid just leaves the key out.
     */
    public static void requestUserData(Context context, String uid, final ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.CURRENT_ACTIVITY_URL, jsonObject, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same shape as requestUserData but aimed at USER_PRESENT_HISTORY_URL.
     */
    public static void requestUserDataAlt(Context context,String uid,final ResponseCallback responseCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.USER_PRESENT_HISTORY_URL, jsonObject, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends one task update: taskidx under taskid, isfinish under status, jsonstring under
     * jsonvalue and tasktype as an int, to UPDATE_TASK_STATUS_URL.
     */
    public static void submitTaskStatus(Context context,String userId,String taskidx,final String predecessorstaskid,
                                        final String jsonstring,final int tasktype,String isfinish,final ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("taskid",taskidx);
            jsonObject.put("tasktype", tasktype);
            jsonObject.put("status", isfinish);
            jsonObject.put("jsonvalue",jsonstring);
            jsonObject.put("predecessorstaskid",predecessorstaskid);
            ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.UPDATE_TASK_STATUS_URL, jsonObject, responseCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 *请求用户详情信息
	 */
	public static void requestUserById(Context context, final String id, final ResponseCallback responseCallback) {
        // Callback version of the account-info request to USER_ACCOUNT_INFO_ALT_URL; needs a
        // connection and a non-empty id.
        if(CommonUtils.isNetworkConnected(context)){
            if (!TextUtils.isEmpty(id)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The id must parse as an int; a non-numeric id throws, is printed, and no
                    // callback ever runs.
                    jsonObject.put("userid", Integer.parseInt(id));

						ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.USER_ACCOUNT_INFO_ALT_URL, jsonObject, responseCallback);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}
    /**
	 * 加入收藏
     */
    public static void setCollectionStatus(Context context, String id, final String subscribeId,  final boolean subscribe, final ResponseCallback responseCallback) {
        // Offline it shows the detail_net_error toast through Toast directly instead of ToastUtil.
        if (CommonUtils.isNetworkConnected(context)) {
	        // Continues only when CommonUtils.isValidString(id) returns false; otherwise it
	        // neither sends nor reports anything.
	        if (!CommonUtils.isValidString(id)) {
	            try {
	                final JSONObject jsonObject = new JSONObject();
	                // A null id is replaced by "" so userid stays present in the body rather than
	                // being dropped by put.
	                jsonObject.put("userid", (id == null ? "" : id));
	                jsonObject.put("collecttagid", subscribeId);
	                jsonObject.put("collecttagtype", "2");
	                // collecttagtype is fixed at "2"; subscribe true sends iscollected "1", false
	                // sends "0".
	                jsonObject.put("iscollected", subscribe?"1":"0");
	                ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.COLLECT_ADD_PATH, jsonObject, responseCallback);
	            } catch (Exception e) {
	                e.printStackTrace();
                }
	        }
        }else{
			Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Sends userid to AGREEMENT_INFO_URL as an encrypted string body; it runs only with a
     * connection and when isValidString(id) returns false.
     */
    public static void requestBookPartDownload(Context context,String id, final ResponseCallback responseCallback){
	    try {
		    if (CommonUtils.isNetworkConnected(context) && !CommonUtils.isValidString(id)) {
                final JSONObject jsonobject = new JSONObject();
			    jsonobject.put("userid", id);
			    ApiClient.postEncryptedString(context.getApplicationContext(), ApiUrls.AGREEMENT_INFO_URL, jsonobject.toString(), responseCallback);
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }
    /**
     * Sends userid, channelId and platformid "1" to AGREEMENT_UNSIGN_URL as an encrypted string,
     * under the same isValidString gate as above.
     */
    public static void requestAgreementUnsign(Context context, String userId,  String channelId, final ResponseCallback responseCallback) {
	    try {
		    if (CommonUtils.isNetworkConnected(context) && !CommonUtils.isValidString(userId)) {
			    JSONObject jsonobject = new JSONObject();
				jsonobject.put("userid",userId);
			    jsonobject.put("channelid", channelId);
			    jsonobject.put("platformid", "1");
			    ApiClient.postEncryptedString(context.getApplicationContext(), ApiUrls.AGREEMENT_UNSIGN_URL, jsonobject.toString(), responseCallback);
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }

	/**
	 *
	 * 请求话列表
     */
    public static void requestBookPageList(Context context,String userid, String reserved, String bookId, final ResponseCallback responseCallback){
        // Callback counterpart of requestBookStatus: same bookid and userid body and V4 part-list
        // path, posted as encrypted JSON.
        if(CommonUtils.isNetworkConnected(context)){
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bookid",bookId);
                jsonObject.put("userid",userid);
                ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.PART_LIST_BY_BOOK_V4_PATH,jsonObject,responseCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends only bigbookid to COMICS_DETAIL_V2_PATH; offline it does nothing and shows no toast.
     */
    public static void requestComicDetail(Context context, String bigBookId, final ResponseCallback responseCallback){
        if(CommonUtils.isNetworkConnected(context)){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("bigbookid",bigBookId);
                ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.COMICS_DETAIL_V2_PATH, jsonObject, responseCallback);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
	/**上报书的来源*/
    public static void reportBookSourceAsync(Context context, String bookId, String sourceType, String sourceId, String machineId, String userId,
                                             final ResponseCallback responseCallback){
        // Callback version of reportBookSource. Unlike that method it does not check bookId for
        // emptiness or with isValidString before sending.
        if(CommonUtils.isNetworkConnected(context)){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("bigbookid", bookId);
                jsonObject.put("sourcetype", sourceType);
                jsonObject.put("sourceid", sourceId);
                jsonObject.put("machineid", machineId);
                jsonObject.put("userid", userId);
                ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.COMICS_DETAIL_V2_PATH, jsonObject, responseCallback);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
	/**
	 * Posts partid and userid as plain JSON; Throwable is caught, so even errors thrown by the
	 * sender are only printed.
	 */
	public static void requestPartInfo(final Context context, String userid, String partid, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("partid",partid);
				// A null userid becomes "" so the key is still sent, unlike methods that pass null
				// straight to put.
				jsonObject.put("userid", userid == null ? "" : userid);
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.PART_INFO_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}
	/** 点赞 */
	public static void deleteBookPart(final Context context, String userid,  String collecttagid, final String isdelete, final ResponseCallback responseCallback){
		// collecttagid is sent under partid, together with isdelete, to PART_PRAISE_ADD_PATH as
		// plain JSON.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("partid",collecttagid);
				jsonObject.put("userid", userid == null ? "" : userid);
				jsonObject.put("isdelete",isdelete);
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL+ ApiUrls.PART_PRAISE_ADD_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}

	/**
	 * 话的话题列表
	 */
	public static void requestBlogList(final Context context,String userid, String partid,  final ResponseCallback responseCallback){
		// Fetches the first page of 4 entries of type "14" for a part; pageno goes as an int while
		// pagesize is a string.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pageno", 1);
				jsonObject.put("pagesize","4");
				jsonObject.put("userid", userid == null ? "" : userid);
				jsonObject.put("type", "14");
				jsonObject.put("partid", partid);
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BLOG_LIST_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}

    /** 点赞 */
	public static void praiseBlog(final Context context, String userid,  String partid, final BlogListBean bean, final ResponseCallback responseCallback){
		// Sends praisetype "0", the blog id and the blog author's userid to BLOG_PRAISE_ADD_PATH
		// as encrypted JSON.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", userid == null ? "" : userid);
				jsonObject.put("praisetype", "0");
				jsonObject.put("praisetagid", bean.id);
				// Toggle rule: ispraised "0" sends isdelete "1", any other value sends "0". A null
				// bean or null ispraised throws, and the catch stops the request.
				jsonObject.put("isdelete",bean.ispraised.equals("0")?"1":"0");
				jsonObject.put("bloguserid",bean.userid);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BLOG_PRAISE_ADD_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}

    /**
	 * 写话--请求话题列表
	 * @param de 类型，为"1"时附带 topic
	 * @param topic 话题
	 * @param pageno 页码
     */
    public static void requestBlogListPaged(Context context, String de, final String topic, int pageno, final ResponseCallback responseCallback){
        // de is compared with "1", so a null de throws inside the try and nothing is sent.
        if(CommonUtils.isNetworkConnected(context)){
            JSONObject jsonObject = new JSONObject();
	        try {
		        jsonObject.put("type", de);
		        jsonObject.put("pageno",pageno);
		        jsonObject.put("pagesize","20");
		        jsonObject.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
		        // topic is added only when de is "1"; for other types it is left out even when
		        // given.
		        if(de.equals("1")){
			        jsonObject.put("topic",topic);
		        }
		        // Posted as a plain string body; the userid falls back to "" when the current user
		        // has no uid.
		        ApiClient.postPlainString(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_LIST_PATH, jsonObject.toString(), responseCallback);
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
        }else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
    }

	/**
	 * 写话--请求评荐列表
	 * @param kinds 类型
	 * @param page 页码
	 * @param size 每页数量
     */
    public static void requestBlogRecommendList(Context context, String kinds, int page, String size, final ResponseCallback responseCallback){
        // Sends the caller's kinds, page and size with the current user's uid (or "") to
        // BLOG_RECOMMEND_LIST_PATH as a plain string; offline it shows net_not_connect.
        if(CommonUtils.isNetworkConnected(context)){
            JSONObject jsonObject = new JSONObject();
	        try {
		        jsonObject.put("type", kinds);
		        jsonObject.put("pageno", page);
		        jsonObject.put("pagesize",size);
		        jsonObject.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
		        ApiClient.postPlainString(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BLOG_RECOMMEND_LIST_PATH, jsonObject.toString(), responseCallback);
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
        }else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
    }

	/**
	 * Sends the current user's uid (or ""), the target followuserid and isdelete to
	 * USER_FOLLOW_ADD_PATH as encrypted JSON.
	 */
	public static void requestShareLink(final Context context,  String followuserid,  String isdelete, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
				jsonObject.put("followuserid",followuserid);
				jsonObject.put("isdelete",isdelete);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.USER_FOLLOW_ADD_PATH, jsonObject, responseCallback);
			}catch (JSONException e){

			}
		}
	}

	/**
	 * Fixes type "1" and israndom "0", and passes page, size and the special id to
	 * NOVEL_FILTER_LIST_PATH.
	 */
	public static void requestSpecialList(final Context context, String key,  int page, int size,  final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pageno",page);
				jsonObject.put("pagesize",size);
				jsonObject.put("type","1");
				jsonObject.put("specialid",key);
				jsonObject.put("israndom","0");
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.NOVEL_FILTER_LIST_PATH, jsonObject, responseCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public static void recordExperience(final Context context, final String uid, final int exptype){
		// The gate checks that CURRENT_USER has a uid, but the value sent is the uid argument,
		// parsed to an int; a non-numeric value throws and is printed.
		if(CommonUtils.isNetworkConnected(context) && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", Integer.parseInt(uid));
				jsonObject.put("exptype", exptype);
				// No callback is passed, so the outcome of the experience record is never reported
				// to the caller.
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.EXP_ADD_PATH, jsonObject, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the user id as an int and sends it to EXP_INFO_PATH; offline it does nothing.
	 */
	public static void requestUserExpInfo(final Context context, final int uid, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", uid);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.EXP_INFO_PATH, jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 请求分享图片
	 */
	public static void requestShareImageUpload(BaseActivity activity, String key,
											   String bigbookid, final ResponseCallback responseCallback) {
		// Runs only with a connection and a logged-in uid; otherwise it shows net_not_connect,
		// even when the actual cause is the missing uid.
		if (CommonUtils.isNetworkConnected(activity) && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
			HashMap<String, String> map = new HashMap<>();
			try {
				map.put("userid", ApiUrls.CURRENT_USER.uid);
				map.put("key", key);
				map.put("bigbookid", bigbookid);
				map.put("username",ApiUrls.CURRENT_USER.screenname);
				// Issued as a GET with query parameters; the host comes from the share.host system
				// property, falling back to the default given here.
				ApiClient.getWithParams(activity.getApplicationContext(), System.getProperty("share.host", "http://upload.example") + "/FileUpload/api/Uploadapi/GetSharePic2", map, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(activity, activity.getString(R.string.net_not_connect));
		}
	}

	/**
	 * Same GET endpoint as requestShareImageUpload, but the caller supplies userid and sends
	 * sharepicurl instead of the user's screen name.
	 */
	public static void requestShareImage(BaseActivity activity, String userid, String key,
	                                     String bigbookid, String sharepicurl, final ResponseCallback responseCallback) {
		if (CommonUtils.isNetworkConnected(activity)) {
			HashMap<String, String> map = new HashMap<>();
			try {
				map.put("userid", userid);
				map.put("key", key);
				map.put("bigbookid", bigbookid);
				map.put("sharepicurl", sharepicurl);
				ApiClient.getWithParams(activity.getApplicationContext(), System.getProperty("share.host", "http://upload.example") + "/FileUpload/api/Uploadapi/GetSharePic2", map, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(activity, activity.getString(R.string.net_not_connect));
		}
	}
	/**
	 * Sends secrectstr under the key type as a GET to the ipinfo path; offline it shows
	 * net_not_connect.
	 */
	public static void requestIpInfo(final Context context, final String secrectstr, final  ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			HashMap map = new HashMap();
			try {
				map.put("type",secrectstr);
				ApiClient.getWithParams(context.getApplicationContext(), ApiUrls.API_BASE_URL + "/comic_v2/ipinfo", map, responseCallback);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}

	/**
	 * timestamp is the current time in milliseconds sent as a string, unlike requestSmsCode, which
	 * sends it as a number.
	 */
	public static void requestPhoneVerify(final Context context,final String phonenumber, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("timestamp",System.currentTimeMillis()+"");
				jsonObject.put("phonenumber",phonenumber);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + ApiUrls.GET_VCODE_ALT_PATH, jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
    /**
     * Sends phonenumber and userid as encrypted JSON to the validuserphone path; offline it shows
     * net_not_connect.
     */
    public static void validateUserPhone(final Context context, String number, String uid, final ResponseCallback responseCallback){
        if(CommonUtils.isNetworkConnected(context)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phonenumber",number);
                jsonObject.put("userid",uid);
                ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + "/comic_v2/validuserphone", jsonObject, responseCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
        }
    }
	/**
	 * Binding a phone goes to USER_INFO_EDIT_PATH with logintoken, number, vcode and msgno;
	 * loginWithPassword and updateAvatar use the same path with different fields.
	 */
	public static void bindPhoneAccount(final Context context, final String userid, final String token, final String number, final String code, final String msgno, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid",userid);
				jsonObject.put("logintoken",token);
				jsonObject.put("phonenumber",number);
				jsonObject.put("vcode",code);
				jsonObject.put("msgno",msgno);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + ApiUrls.USER_INFO_EDIT_PATH, jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	
	/** 写话--请求话题详情 */
	public static void requestTopicInfo(final Context context, final String id,  final ResponseCallback responseCallback){
		// Sent as a GET with token through ApiClient.getWithToken, with topicid as a query
		// parameter.
		if(CommonUtils.isNetworkConnected(context)){
			HashMap map = new HashMap();
			map.clear();
			try {
				map.put("topicid",id);
				// userid is added only when CURRENT_USER exists; its uid may still be null.
				if(ApiUrls.CURRENT_USER!=null){
				map.put("userid",ApiUrls.CURRENT_USER.uid);
				}
				ApiClient.getWithToken(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_INFO_PATH, map, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}

    /** 话题头条 */
	public static void requestTopicTop(final Context context,  String id, final ResponseCallback responseCallback){
		// Requests the top two blog entries of type "15" with toptype "2" for a topic, as plain
		// JSON to BLOG_LIST_PATH.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pageno", 1);
				jsonObject.put("pagesize","2");
				jsonObject.put("type", "15");
				jsonObject.put("topicid", id);
				jsonObject.put("toptype","2");
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BLOG_LIST_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}

	/** 角色信息 */
	public static void requestRoleInfo(final Context context, final ResponseCallback responseCallback){
		// Sends only the current user's uid (or "") to TOPIC_ROLE_PATH; requestRoleDesc hits the
		// same path with roledesinfo "1" added.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_ROLE_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}
	/** 角色信息 */
	public static void requestRoleDesc(final Context context, final ResponseCallback responseCallback){
		// The extra roledesinfo "1" is the only difference from requestRoleInfo.
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
				jsonObject.put("roledesinfo", "1");
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_ROLE_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}
	/**
	 * Each argument goes under its own lowercase key (qqnum, topicname, dailyonline, roletype)
	 * next to the current user's uid; offline it shows net_not_connect.
	 */
	public static void applyTopicAdmin(final Context context, final String qqNum, final String topicName, final String dailyOnline, final String roleType, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid);
				jsonObject.put("qqnum", qqNum);
				jsonObject.put("topicname", topicName);
				jsonObject.put("dailyonline", dailyOnline);
				jsonObject.put("roletype", roleType);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_ADMIN_ADD_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	/**
	 * isadd is sent as type, and the argument named type is sent as the tag value under a key that
	 * depends on isadd.
	 */
	public static void updateTopicTag(final Context context, final String topicid, final String isadd, final String type, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid);
				jsonObject.put("topicid", topicid);
				jsonObject.put("type", isadd);
				// isadd "3" or "4" puts the value under tagid, "2" under topictagid, and any other
				// isadd sends neither; for example isadd "2" with type "17" gives type "2" and
				// topictagid "17".
				if(isadd.equals("3")||isadd.equals("4")){
					jsonObject.put("tagid", type);
				}else if(isadd.equals("2")){
					jsonObject.put("topictagid", type);
				}
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_EDIT_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}
	
	/** 
	 * 话题信息更改 
	 * @param des 描述
	 * @param userid 图片地址
	 **/
	public static void updateTopicIcon(final Context context, final String topicid, final String des,final String userid,final ResponseCallback responseCallback){
		// Sends type "1", the description and the userid argument as iconurl to TOPIC_EDIT_PATH.
		if(CommonUtils.isNetworkConnected(context)){			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", ApiUrls.CURRENT_USER.uid);
				jsonObject.put("topicid", topicid);
				jsonObject.put("type", "1");
				jsonObject.put("description", des);
				jsonObject.put("iconurl", userid);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.TOPIC_EDIT_PATH, jsonObject, responseCallback);
			}catch (Throwable ttt){
				ttt.printStackTrace();
			}
		}
	}

	/**获取分享列表，本地分享配置中无 sharetips 时不请求*/
	public static void requestShareList(final Context context, final String uid, final int pageno, final int pagesize,final ResponseCallback responseCallback){
		// The local file lies under the DownloadPath preference plus /change/comicShareCP.txt, and
		// it is read before the connection check.
		String shareparam = CommonUtils.readFileToString(PrefsUtils.getString(context, "DownloadPath", "path", "") + "/change/comicShareCP.txt");
		String param1 = CommonUtils.getJsonValue(shareparam, "freeparams");
		// sharetips is read from inside the freeparams object of that file's JSON; if either level
		// is missing, params is empty and no request is made.
		String params = CommonUtils.getJsonValue(param1, "sharetips");
		if(CommonUtils.isNetworkConnected(context)){
			if(!TextUtils.isEmpty(params))	{
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid",uid);
					// Page number and size are turned into strings, so 2 and 10 are sent as "2"
					// and "10".
					jsonObject.put("pageno",pageno+"");
					jsonObject.put("pagesize",pagesize+"");
					ApiClient.postPlainJson(context, ApiUrls.API_BASE_URL + "/comic_v2/sharelist", jsonObject, responseCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// This toast shows when offline even if sharetips is empty and no request would have
			// been made anyway.
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	/**
	 * Sends userid, inviteeid, type and bigbookid to the shareinfoadd path with no callback, so
	 * its outcome is not reported.
	 */
	public static void addShareInfo(final Context context, final String userid, final String inviteeid, final String type, final String bigbookid) {
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", userid);
				jsonObject.put("inviteeid", inviteeid);
				jsonObject.put("type", type);
				jsonObject.put("bigbookid", bigbookid);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + "/comic_v2/shareinfoadd", jsonObject, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}

	/**
	 * 漫画分享的记录
	 */
	public static void recordShareStat(Context context, String de, String key, int de2) {
		// de goes under userid, key under bigbookid and de2 under sharetype; no callback is
		// passed.
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", de);
				jsonObject.put("bigbookid", key);
				jsonObject.put("sharetype", de2);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + "/comic_v2/sharestatistics", jsonObject, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	public static void requestActivityShareImage(Context context, String suffix, final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			// The query token is the URL-encoded CURRENT_USER field that requestHongbaoCount sends
			// as token; suffix is appended without encoding, so "&a=1" gives
			// ...share-img?token=<encoded>&a=1, and null adds nothing.
			ApiClient.postForm(context, suffix == null ? System.getProperty("act.host", "http://activity.example") + "/activity/share-img?token=" + encodeQueryValue(ApiUrls.CURRENT_USER.zhuishuId)
					: System.getProperty("act.host", "http://activity.example") + "/activity/share-img?token=" + encodeQueryValue(ApiUrls.CURRENT_USER.zhuishuId) + suffix, (HashMap) null, responseCallback);
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	public static void submitEventStat(Context context, String type, String eventId, String eventName, String time, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			// Fields go on as GET parameters: type, the machine id, userid when CURRENT_USER
			// exists, eventid, eventname and time. Offline it does nothing.
			HashMap map = new HashMap();
			map.clear();
			try {
				map.put("type", type);
				map.put("machineid", DeviceUtils.getMachineId(context));
				if(ApiUrls.CURRENT_USER!=null){
				map.put("userid",ApiUrls.CURRENT_USER.uid);
				}
				map.put("eventid", eventId);
				map.put("eventname",eventName);
				map.put("time",time);
				// The event statistics are sent as a GET with a token to the URL named
				// USER_DEPOSIT_ORDER_URL (already a whole pay-host address).
				ApiClient.getWithToken(context.getApplicationContext(), ApiUrls.USER_DEPOSIT_ORDER_URL, map, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void requestDatiStatus(Context context, String userid, String token, String inviter, String extraQuery, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			// token, userid and inviter are URL-encoded, but extraQuery is appended after "&"
			// unencoded; a null extraQuery becomes the text "null".
			String url = System.getProperty("act.host", "http://activity.example") + "/activity/dati/status"
			+"?token="+encodeQueryValue(token)
			+"&userid="+encodeQueryValue(userid)
			+"&inviter="+encodeQueryValue(inviter)
			+"&"+extraQuery;
			// postForm gets a null map, so every parameter travels in the URL built above.
			ApiClient.postForm(context,url,(HashMap) null,responseCallback);
		}
	}
	public static void reportReadingTime(final Context context, final String token, final String chapterId, final String bookId, final int starttime, final long seconds, final boolean iscomic, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// localTime is the current time in whole seconds, for example 1700000123456 ms
				// becomes 1700000123.
				jsonObject.put("token", token);
				jsonObject.put("bookId", bookId);
				jsonObject.put("localTime", System.currentTimeMillis()/1000);
				jsonObject.put("startTime", starttime);
				jsonObject.put("readTime", seconds);
				jsonObject.put("isComic", iscomic);
				// Sent through postJsonCheckOk to the reading path under the act.host property;
				// the chapterId argument is not put into the body.
				ApiClient.postJsonCheckOk(context,System.getProperty("act.host", "http://activity.example") + "/activity/hongbao/reading", jsonObject,1, responseCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public static void requestHongbaoCount(Context context,final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)){
			// token and userid come from CURRENT_USER and are sent as form fields to the count
			// path; there is no try here.
			HashMap<String, String> map=new HashMap<>();
			map.put("token",ApiUrls.CURRENT_USER.zhuishuId);
			map.put("userid",ApiUrls.CURRENT_USER.uid);
			ApiClient.postForm(context,System.getProperty("act.host", "http://activity.example") + "/activity/dati/hongbao/count",map,responseCallback);
		}
	}
	// 答题红包 绑定推广人
	public static void bindPromoter(final Context context,String userid,String token,String inviteid,final ResponseCallback responseCallback){
		// inviteid is sent under promoter as JSON through postJsonCheckOk; offline it shows the
		// connect_error toast instead of net_not_connect.
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("userid",userid);
				jsonObject.put("token",token);
				jsonObject.put("promoter",inviteid);
				ApiClient.postJsonCheckOk(context, System.getProperty("act.host", "http://activity.example") + "/activity/dati/bindPromoter", jsonObject,1, responseCallback);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.connect_error));
		}
	}

	/**上传通讯列表*/
	public static void uploadPhoneList(final Context context, String phonelist, final ResponseCallback responseCallback){
		// Sends the current user's uid and the phonelist string as encrypted JSON; offline it
		// shows net_not_connect.
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid",ApiUrls.CURRENT_USER.uid);
				jsonObject.put("phonelist", phonelist);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + "/comic_v2/uploadphonelist", jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}

	/**
	 * Sends userid, the client id under cid and getuiappid as plain JSON to a fixed absolute push
	 * URL; offline it does nothing.
	 */
	public static void bindGetuiCid(final Context context,String userId, String getuiclientid, String getuiappid, final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid",userId);
				jsonObject.put("cid",getuiclientid);
				jsonObject.put("getuiappid",getuiappid);
				ApiClient.postPlainJson(context.getApplicationContext(), "https://push.example/user/getuicidset", jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * springboardUrl is sent under the key ua, together with the device IP, OS version and the
	 * fixed device "Android", as form fields.
	 */
	public static void requestSpringboard( Context context, String springboardUrl,  final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			HashMap<String, String> map = new HashMap<>();
			map.put("ua",springboardUrl);
			map.put("ip", DeviceInfo.getIpAddress2(context));
			map.put("os", DeviceInfo.getOsVersion(context));
			map.put("device","Android");
			ApiClient.postForm(context, System.getProperty("act.host", "http://activity.example") + "/springboard", map, responseCallback);
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	public static void checkLongzhuChannel( Context context, String callbackParam, int timestamp, String sign, final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			// The JSON body stays empty; every value travels in the query string.
			JSONObject jsonObject = new JSONObject();
			try {
				// The device id, callbackParam and sign are URL-encoded, while type, chn and ts
				// are added as literal numbers.
				ApiClient.postJson(context,"http://pb.longzhu.com/tunnel/idfa/checkChannel?dvc_id="+ encodeQueryValue(DeviceInfo.getDeviceId3(context.getApplicationContext()))
						+"&type="+1+"&chn="+10049+"&cbk="+encodeQueryValue(callbackParam)+"&ts="+timestamp+"&sign="+encodeQueryValue(sign), jsonObject, responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
    /**
     * Posts bigbookid and userid as plain JSON to BOOK_READ_STATISTICS_PATH.
     */
    public static void requestBigBookDetail(final Context context, String bigBookId, String userId, final ResponseCallback responseCallback){
        if(CommonUtils.isNetworkConnected(context)){
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bigbookid",bigBookId);
                jsonObject.put("userid",userId);
                ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BOOK_READ_STATISTICS_PATH, jsonObject, responseCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
	/**
	 * The to argument is sent as userid alongside apptype 6, the channel, the app version name and
	 * the machine id, with no callback.
	 */
	public static void reportAppInstall(Context context, String  to) {
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid",to);
				jsonObject.put("apptype",6);
				jsonObject.put("channel",ChannelUtils.getChannel(context));
				jsonObject.put("appversion", AppUtils.getVersionName(context));
				jsonObject.put("machineid",DeviceUtils.getMachineId(context));
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.APP_INSTALL_PATH, jsonObject, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null bean sends nothing; otherwise bean.id goes under orderid to
	 * SMS_DEPOSIT_FAIL_REASON_URL.
	 */
	public static void requestPayOrder(final Context context, String userId, PayOrderBean bean, final ResponseCallback responseCallback){
		if(CommonUtils.isNetworkConnected(context)&&bean!=null){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderid",bean.id);
				jsonObject.put("userid",userId);
				ApiClient.postEncryptedJson(context.getApplicationContext(), ApiUrls.SMS_DEPOSIT_FAIL_REASON_URL, jsonObject, responseCallback);
			}catch (Throwable e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Copies each map entry into the body; keys are cast to String, and an entry whose value is
	 * null is dropped by put. There is no connection check before posting to USER_LOGIN_PATH.
	 */
	public static void requestWithParams(Context context, Map<String,Object> params, final ResponseCallback responseCallback){
		JSONObject jsonObject = new JSONObject();
		try {
			Iterator is=params.keySet().iterator();
			while(is.hasNext()) {
				String key=(String)is.next();
				jsonObject.put(key,params.get(key));
			}
			ApiClient.postEncryptedString(context, ApiUrls.API_BASE_URL + ApiUrls.USER_LOGIN_PATH,jsonObject.toString(),responseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录注册
	 * @param type 登录注册类型
	 */
	public static void registerAccount(Context context,String type,String userid,String phone,String pass,String code,String messageno,String reportId,String name,String version, final ResponseCallback responseCallback) {
		// type is compared with string literals, so it must be non-null; a null type throws a
		// NullPointerException, which the JSONException catch does not handle.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type",type);
			// The userid argument is sent under the key email.
			jsonObject.put("email",userid);
			// password goes only with type "1" or "2", and the phone fields only with type "4";
			// any other type sends neither group.
			if(type.equals("1") || type.equals("2")){
				jsonObject.put("password",pass);
			}
			if(type.equals("4")){
				jsonObject.put("vcode",code);
				jsonObject.put("msgno",messageno);
				jsonObject.put("phonenumber",phone);
			}
			jsonObject.put("cppromoteinforid",reportId);
			jsonObject.put("lastlogindevicename",name);
			jsonObject.put("lastloginsystemversion",version);
			ApiClient.postEncryptedString(context, ApiUrls.API_BASE_URL + ApiUrls.USER_LOGIN_V2_PATH, jsonObject.toString(), responseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the id under the key id as an encrypted string to USER_INFO_PATH, with no connection
	 * check.
	 */
	public static void requestUserProfile(Context context,String id, final ResponseCallback responseCallback) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id",id);
			ApiClient.postEncryptedString(context, ApiUrls.API_BASE_URL + ApiUrls.USER_INFO_PATH, jsonObject.toString(), responseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends userid as a plain string body to COLLECT_LIST_PATH, with no connection check.
	 */
	public static void requestCollectList(Context context,String id, final ResponseCallback responseCallback) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid",id);
			ApiClient.postPlainString(context, ApiUrls.API_BASE_URL + ApiUrls.COLLECT_LIST_PATH, jsonObject.toString(), responseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A GET with token carrying userid as a query parameter; there is no connection check and no
	 * try.
	 */
	public static void requestCollectListBigBook(Context context,String userId, final ResponseCallback responseCallback) {
		HashMap map=new HashMap();
		map.put("userid",userId);
		ApiClient.getWithToken(context, ApiUrls.API_BASE_URL + ApiUrls.COLLECT_LIST_BIGBOOK_PATH, map, responseCallback);
	}
	/**
	 *获取短信验证码
	 */
	public static void requestSmsCode(Context context,String phoneNumber, final ResponseCallback responseCallback) {
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phonenumber",phoneNumber);
			// timestamp is sent as a number of milliseconds here, not as a string as in
			// requestPhoneVerify.
			jsonObject.put("timestamp",System.currentTimeMillis());
			ApiClient.postEncryptedString(context, ApiUrls.API_BASE_URL + ApiUrls.GET_VCODE_PATH,jsonObject.toString(),responseCallback);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 *验证手机号
	 */
	public static void requestPhoneBind(Context context,String phone, final ResponseCallback responseCallback) {
		// Posts phonenumber as plain JSON to USER_PHONE_CHECK_PATH, with no connection check.
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phonenumber",phone);
			ApiClient.postPlainJson(context,ApiUrls.API_BASE_URL + ApiUrls.USER_PHONE_CHECK_PATH,jsonObject,responseCallback);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends userid, logintoken and password to USER_INFO_EDIT_PATH; offline it shows
	 * net_not_connect.
	 */
	public static void loginWithPassword(Context context,String loginToken,String userId,String password, final ResponseCallback responseCallback) {
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid",userId);
				jsonObject.put("logintoken",loginToken);
				jsonObject.put("password",password);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + ApiUrls.USER_INFO_EDIT_PATH,jsonObject,responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}
	/**
	 *修改头像
	 */
	public static void updateAvatar(Context context,String loginToken,String userId,String imageUrl, final ResponseCallback responseCallback) {
		// Same path as loginWithPassword, carrying profileimageurl instead of password.
		if(CommonUtils.isNetworkConnected(context)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid",userId);
				jsonObject.put("logintoken",loginToken);
				jsonObject.put("profileimageurl",imageUrl);
				ApiClient.postEncryptedJson(context, ApiUrls.API_BASE_URL + ApiUrls.USER_INFO_EDIT_PATH,jsonObject,responseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShort(context, context.getString(R.string.net_not_connect));
		}
	}

	/**
	 * Called only by requestUserInfoById, requestUserFansById and requestUserDetail, and only when
	 * an exception is thrown while building or issuing their request.
	 */
	public static interface FailureCallback{
		void onFailure();
	}

	/**
	 * String.valueOf turns null into "null" before encoding. Spaces become "+" and reserved
	 * characters are percent-encoded, so "a b&c" becomes "a+b%26c". UTF-8 must be supported by
	 * every Java platform, so the fallback return is not expected to run.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	


	/**
	 * 请求当前用户对某部漫画最近一次发表的想法（type "2"，typetagid 为漫画 id），回复的 info 带 score 和 content。
	 */
	public static void requestFollowInfo(Context context, String bookId, String userId, final ResponseCallback responseCallback) {
		// Offline it neither sends nor toasts; the request goes out as plain JSON through the
		// application context.
		if (CommonUtils.isNetworkConnected(context)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", userId);
				jsonObject.put("type", "2");
				jsonObject.put("typetagid", bookId);
				ApiClient.postPlainJson(context.getApplicationContext(), ApiUrls.API_BASE_URL + ApiUrls.BLOG_INFO_LAST_PATH, jsonObject, responseCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
