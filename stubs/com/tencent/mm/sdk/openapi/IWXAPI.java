// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's connection to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * Takes only a PayReq; the WeChat SDK's sendReq takes any BaseReq.
     */
    boolean sendReq(PayReq req);
}
