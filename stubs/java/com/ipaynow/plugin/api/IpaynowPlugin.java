/*
 * Stand-in for the NowPay (ipaynow) pay plugin, which no reachable registry serves. No payment
 * happens here: it answers the receiver "not paid" (respCode 02) for every order string; only a
 * test may set respCode to "00" (paid).
 */
package com.ipaynow.plugin.api;

import android.content.Context;

public class IpaynowPlugin {
    public static String respCode = "02";
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        ResponseParams params = new ResponseParams();
        params.respCode = respCode;
        params.respMsg = "00".equals(respCode) ? "" : "支付未完成";
        // The result reaches the receiver at once, before pay returns, unlike the real plugin.
        receiver.onIpaynowTransResult(params);
    }

    public interface ReceivePayResult {
        void onIpaynowTransResult(ResponseParams responseParams);
    }

    public static class ResponseParams {
        public String respCode;
        public String respMsg;
    }
}
