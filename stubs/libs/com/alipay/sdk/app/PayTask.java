// Stand-in for the Alipay SDK's PayTask (no registry serves it): no payment can be made, so every
// payment answers unpaid, as if the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Payment not made: no payment service is available.");
        result.put("result", "");
        return result;
    }
}
