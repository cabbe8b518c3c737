// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), not the real library: written from the app's calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * There is no Weibo app here: a share is answered at once with a failure, sent back to the
 * sharing activity as a new intent (single top) that doResultIntent reads.
 */
public class WbShareHandler {

    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(EXTRA_RESULT, RESULT_FAIL);
        activity.startActivity(result);
    }

    /** Intents without a share result are ignored. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
