/*
 * Runs one Alipay payment after QrCodeUtil has sent the order and passed its answer to pay. The
 * outcome goes to ChargeActivity with the bundle's money.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.QrCodeUtil;

import java.util.Map;

/**
 * Pays with the Alipay SDK: sends the order and hands the order string it answers to PayTask off the
 * main thread; resultStatus "9000" is paid.
 */
public class AliPay {

    public AliPay(final Context context, final Bundle bundle) {
        QrCodeUtil.initPayData(bundle, context, new QrCodeUtil.PayCallBack(context, bundle) {
            @Override
            public void pay(final GamePayResult response) {
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread; the
                // context is cast to Activity, which PayTask needs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> result = new PayTask((Activity) context).payV2(response.getData(), true);
                        // The result goes back to the main thread, because paySuccess finishes the
                        // Activity and payError shows a toast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if ("9000".equals(result.get("resultStatus"))) {
                                    ChargeActivity.paySuccess(context, bundle.getInt("money"));
                                } else {
                                    // Any status other than "9000" is reported as code 1, with
                                    // Alipay's memo as the message.
                                    ChargeActivity.payError(context, 1, result.get("memo"), bundle.getInt("money"));
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
