// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), not the real library.
// The real payV2 goes to Alipay's servers over the network; here no payment can be made, so it
// answers unpaid at once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Always unpaid: resultStatus "4000" (order payment failed), empty result.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available here");
        return result;
    }
}
