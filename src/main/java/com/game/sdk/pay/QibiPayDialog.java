/*
 * Shows the password dialog over the pay screen. On confirm, the password is stored in the shared
 * bundle under "password" and QibiPay is started with that bundle.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.game.sdk.util.Util;

/** Asks for the Qibi payment password, then pays the order with it. */
public class QibiPayDialog extends Dialog {

    public QibiPayDialog(final Context context, int themeResId, final Bundle bundle) {
        super(context, themeResId);
        setContentView(context.getResources().getIdentifier("dialog_bzsdk_qibi_pay", "layout", context.getPackageName()));
        final EditText etPayPsd = (EditText) findViewById(context.getResources().getIdentifier("et_pay_psd", "id", context.getPackageName()));
        findViewById(context.getResources().getIdentifier("btn_confirm", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPayPsd.getText().toString();
                // An empty password only shows a toast; the dialog stays open and no request is
                // sent.
                if (TextUtils.isEmpty(password)) {
                    Util.toastText(context, "请输入支付密码");
                    return;
                }
                // This writes into the caller's bundle, so the password stays in it for any later
                // use of that bundle.
                bundle.putString("password", password);
                // The dialog closes before QibiPay sends the order, so a failed payment does not
                // bring the dialog back.
                dismiss();
                new QibiPay(context, bundle);
            }
        });
    }
}
