/*
 * Receives results that the WeChat open SDK delivers to this activity, passes them on through the
 * application's cache manager, and then closes. onCreate and onNewIntent both hand the incoming
 * intent to the IWXAPI, which is built with the app id from resources and calls back onResp. A
 * login result is posted as the raw response. A share result is reduced to a code of 0, 1 or 2 and
 * posted inside a ShareCallBack.
 */
package com.pelrimex.hizhua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.LogUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.ShareCallBack;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXEntryActivity";
    private HzApplication app = null;
    private IWXAPI api;
    /**
     * Compared with resp.getType(): 1 takes the login branch and 2 takes the share branch; any
     * other type is ignored, and the activity just finishes.
     */
    private final int Type_Share = 2;
    private final int Type_Login = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ResourceUtil.getString(R.string.s_wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.error(TAG, JSON.toJSON(resp));
        if (resp.getType() == Type_Login) {
            // The whole response object is posted unchanged under the key named by
            // n_wx_login_back.
            getApp().getCacheManager().post(ResourceUtil.getString(R.string.n_wx_login_back), resp);
        } else if (resp.getType() == Type_Share) {
            // errCode 0 becomes result 0 and -2 becomes result 1, and each is also tracked as an
            // event; any other code becomes result 2 and tracks no event.
            if (resp.errCode == 0) {
                StatsHelper.trackEvent("share_to_wx_success");
                sendResult(0);
            } else if (resp.errCode == -2) {
                sendResult(1);
                StatsHelper.trackEvent("share_to_wx_cancel");
            } else {
                sendResult(2);
            }
        }
        // The activity finishes after every response, whether or not it was handled.
        finish();
    }

    public void showToast(String str) {
        if (!isFinishing()) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    private HzApplication getApp() {
        if (app == null) {
            app = (HzApplication) getApplication();
        }
        return app;
    }

    private void sendResult(int result) {
        ShareCallBack shareCallBack = new ShareCallBack();
        shareCallBack.code = result;
        // type is fixed at 4 for every result sent from this activity.
        shareCallBack.type = 4;
        getApp().getCacheManager().post(ResourceUtil.getString(R.string.n_share_back), shareCallBack);
    }
}
