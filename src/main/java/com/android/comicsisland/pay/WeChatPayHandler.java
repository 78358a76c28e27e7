/*
 * Turns an order's XML request string into a WeChat PayReq and hands it to the WeChat SDK. The
 * constructor reads the app id from resources, creates the IWXAPI and registers the app.
 * sendPayOrder then casts its argument to PayOrderBean, parses its request field through
 * parsePayReq and sends the result. The listener passed to the constructor is kept in a static
 * field, so the most recently built handler sets the one logger seen by every instance.
 */
package com.android.comicsisland.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.utils.LogUtils2;
import com.comics.hotoon.oversea.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class WeChatPayHandler  implements PayHandler{
	public static final String DEFAULT_PAY_STATUS = "0";



	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxApi;
	private String wxAppId = "";

	public static PayLogListener payLogger = null;
	public WeChatPayHandler(Context ctx, PayLogListener loger) {
		wxAppId = ctx.getString(R.string.weixingAppID);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(ctx, null);

		// 将该app注册到微信
		wxApi.registerApp(wxAppId);

		payLogger = loger;
	}

	@Override
	public void sendPayOrder(Object aliPayOrderBean) {
		// A non-PayOrderBean argument makes this cast throw ClassCastException; a null passes the
		// cast and is then ignored.
		PayOrderBean orderBean = (PayOrderBean)aliPayOrderBean;
		if (orderBean != null) {
			String reqStr = orderBean.request;

			if (!TextUtils.isEmpty(reqStr)) {
				PayReq req = parsePayReq(reqStr);
				if (req!= null) {
					// The app id is registered again before every send, not only in the
					// constructor.
					wxApi.registerApp(wxAppId);
					wxApi.sendReq(req);
				}
			}
		}
	}



	/**
	 * Returns a PayReq filled from the XML, or null if parsing throws.
	 */
	private PayReq parsePayReq(String reqStr){
		PayReq req = null;
		try {
			req = new PayReq();
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(reqStr));

			// Walks pull-parser events until END_DOCUMENT, reacting only to START_TAG events.
			int event = xmlParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				switch(event){
					case XmlPullParser.START_TAG:

						// Each known tag name fills one PayReq field from its text, and unknown
						// tags such as a wrapping root are skipped. A tag that is missing leaves
						// its field null, so "<xml><appid>A</appid></xml>" sets only appId.
						switch(xmlParser.getName()){
							case "appid":
								req.appId = xmlParser.nextText();

								break;
							case "partnerid":
								req.partnerId = xmlParser.nextText();
								break;

							case "prepayid":
								req.prepayId = xmlParser.nextText();
								break;

							case "package":
								req.packageValue = xmlParser.nextText();
								break;

							case "noncestr":
								req.nonceStr = xmlParser.nextText();
								LogUtils2.debug("devlog", "nonceStr=======xml=========" + req.nonceStr);
								break;

							case "timestamp":
								req.timeStamp = xmlParser.nextText();

								break;

							case "sign":
								req.sign = xmlParser.nextText();
								break;

						}
						break;
				}
				// After nextText the parser sits on that element's END_TAG, so this moves past it.
				event = xmlParser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			// Malformed XML, or a known tag that holds child elements, lands here, and the null
			// makes sendPayOrder send nothing.
			req = null;
		}
		return req;
	}

}
