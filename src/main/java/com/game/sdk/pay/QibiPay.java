package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.QrCodeUtil;

/**
 * Pays from the Qibi balance: the order request of the ttb channel (with the payment password
 * where one was asked for) asks the server to pay it; state "1" is paid.
 */
public class QibiPay {

    public QibiPay(final Context context, final Bundle bundle) {
        QrCodeUtil.initPayData(bundle, context, new QrCodeUtil.PayCallBack(context, bundle) {
            @Override
            public void pay(GamePayResult response) {
                // The server pays from the balance on the order request itself, so no further step
                // follows here. Any state other than "1" is reported with code 1.
                if ("1".equals(response.getState())) {
                    ChargeActivity.paySuccess(context, bundle.getInt("money"));
                } else {
                    ChargeActivity.payError(context, 1, "奇币支付未完成", bundle.getInt("money"));
                }
            }
        });
    }
}
