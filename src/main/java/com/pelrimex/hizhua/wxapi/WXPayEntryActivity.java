/*
 * Takes the WeChat SDK's pay result from the starting intent, or from a new intent if the activity
 * is already running. It logs the error code, posts the response object on the application's cache
 * manager under the n_wx_pay_back string and finishes. Requests from WeChat are ignored.
 */
package com.pelrimex.hizhua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.LogUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.hizhua.R;

/**
 * Receives WeChat pay answers and hands them on as n_wx_pay_back. It shows no UI.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with the app id from resources; handleIntent reads the intent and calls
        // onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, ResourceUtil.getString(R.string.s_wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Logged at error level for every result, success included.
        LogUtils.error(TAG, "pay errCode " + resp.errCode);
        ((HzApplication) getApplication()).getCacheManager().post(ResourceUtil.getString(R.string.n_wx_pay_back), resp);
        // Finishing right after the post keeps this screen off the back stack.
        finish();
    }
}
