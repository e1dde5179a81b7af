/*
 * Stand-in for the Alipay SDK's PayTask, which no reachable registry serves. No payment happens
 * here: it answers "not paid" (resultStatus 6001) for every order string; only a test may set
 * resultStatus to "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * This returns at once and shows no payment screen, unlike the real payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "9000".equals(resultStatus) ? "" : "支付未完成");
        result.put("result", "");
        return result;
    }
}
