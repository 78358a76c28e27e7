// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): the fields of a payment request.
package com.tencent.mm.sdk.modelpay;

/**
 * Holds fields only; the WeChat SDK's PayReq extends BaseReq and adds extData.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
