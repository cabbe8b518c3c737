/*
 * Registers the app with the WeChat Open SDK each time this receiver gets any broadcast, using the
 * app id read from the s_wx_app_id string resource.
 */
package com.pelrimex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.app.ResourceUtil;
import com.pelrimex.hizhua.R;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(ResourceUtil.getString4(R.string.s_wx_app_id));
    }
}
