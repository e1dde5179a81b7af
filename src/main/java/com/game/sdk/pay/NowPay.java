/*
 * Runs one NowPay payment after QrCodeUtil has sent the order. The plugin's result callback
 * reports to ChargeActivity with the bundle's money.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.QrCodeUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;

/** Pays with the NowPay SDK: sends the order and hands the order string it answers to the plugin; respCode "00" is paid. */
public class NowPay {

    public NowPay(final Context context, final Bundle bundle) {
        QrCodeUtil.initPayData(bundle, context, new QrCodeUtil.PayCallBack(context, bundle) {
            @Override
            public void pay(GamePayResult response) {
                // The result receiver is set before pay() is called, so the outcome of this
                // payment reaches it.
                IpaynowPlugin.getInstance().init(context).setCallResultReceiver(new IpaynowPlugin.ReceivePayResult() {
                    @Override
                    public void onIpaynowTransResult(IpaynowPlugin.ResponseParams params) {
                        if ("00".equals(params.respCode)) {
                            ChargeActivity.paySuccess(context, bundle.getInt("money"));
                        } else {
                            // Any code other than "00" is reported as code 1, with the plugin's
                            // message.
                            ChargeActivity.payError(context, 1, params.respMsg, bundle.getInt("money"));
                        }
                    }
                }).pay(response.getData());
            }
        });
    }
}
