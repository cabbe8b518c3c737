/*
 * Lazily creates one shared WeChat API handle, registering the app id from resources on first use,
 * and sends pay requests through it.
 */
package com.pelrimex.pay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.app.ResourceUtil;
import com.pelrimex.app.HzApplication;
import com.pelrimex.hizhua.R;

public class WxPayHelper {

    private static IWXAPI api;

    public static IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(HzApplication.context, null);
            api.registerApp(ResourceUtil.getString4(R.string.s_wx_app_id));
        }
        return api;
    }

    /**
     * Goes through getApi, so the handle is created on the first payment if needed.
     */
    public static void sendPayRequest(PayReq req) {
        getApi().sendReq(req);
    }
}
