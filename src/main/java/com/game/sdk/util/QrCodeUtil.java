package com.game.sdk.util;

import android.content.Context;
import android.os.Bundle;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

/** The order request that every pay channel sends, and the pay state of an order. */
public class QrCodeUtil {

    public interface CallBack {
        void success(GamePayResult response);

        void onFaild(int code, String errorMsg);
    }

    /**
     * Sends the pay bundle (money, productname, key, callbackurl and the amounts), the chosen voucher,
     * the user and the game id as one order. The answer holds the order id and what the channel
     * needs: data, or code_data for the QR channel.
     */
    public static void initPayData(Bundle bundle, Context context, final CallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Every bundle entry goes into the order unchanged. The values put below replace
            // bundle entries of the same name.
            params.put(key, bundle.get(key));
        }
        // A user must be set first: getUserInfo returns null until setUserInfo is called, and
        // reading its fields would then throw.
        UserInfo userInfo = UserManager.getInstance(context).getUserInfo();
        params.put("voucher_code", TTWAppService.voucherCode);
        // The game id is read through TTWSDKManager.mContext rather than context, so that must be
        // set before an order is made.
        params.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
        params.put("username", userInfo.username);
        params.put("sdk_uid", userInfo.appuid);
        params.put("token", userInfo.loginToken);
        OkhttpRequestUtil.post(context, ServiceInterface.createOrder, params, new TCallback<GamePayResult>(context, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                // The order id is stored before the callback runs, so code that reads
                // TTWAppService.orderid during or after the callback sees this order.
                TTWAppService.orderid = response.getOrderid();
                callBack.success(response);
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                callBack.onFaild(code, errorMsg);
            }
        });
    }

    /** Asks for the pay state of an order: state "1" is paid. */
    public static void getPayResult(String orderid, Context context, final CallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // The id is sent as a query parameter because this request is a GET.
        params.put("orderid", orderid);
        OkhttpRequestUtil.get(context, ServiceInterface.getPayState, params, new TCallback<GamePayResult>(context, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                callBack.success(response);
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                callBack.onFaild(code, errorMsg);
            }
        });
    }

    /**
     * How the pay classes take their order's answer: an order that the voucher or the beans pay
     * whole has nothing left to pay and counts as paid, a failed order is reported to the game, and
     * any other answer goes to pay.
     */
    public abstract static class PayCallBack implements CallBack {
        private final Context context;
        private final Bundle bundle;

        public PayCallBack(Context context, Bundle bundle) {
            this.context = context;
            this.bundle = bundle;
        }

        public abstract void pay(GamePayResult response);

        @Override
        public void success(GamePayResult response) {
            // This tests data, not the code. A null data goes to pay.
            if ("voucherpay".equals(response.getData()) || "beanspay".equals(response.getData())) {
                // getInt gives 0 when the bundle has no "money" or holds it as another type.
                ChargeActivity.paySuccess(context, bundle.getInt("money"));
            } else {
                pay(response);
            }
        }

        @Override
        public void onFaild(int code, String errorMsg) {
            // Request failures arrive here too, with code -1 for a network failure or an
            // unreadable answer.
            ChargeActivity.payError(context, code, errorMsg, bundle.getInt("money"));
        }
    }
}
