package com.game.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.ui.SdkFullWebActivity;
import com.game.sdk.util.QrCodeUtil;

/** Pays through the server's pay page: sends the order and opens the page address it answers. */
public class H5Pay {

    public H5Pay(final Context context, final Bundle bundle) {
        QrCodeUtil.initPayData(bundle, context, new QrCodeUtil.PayCallBack(context, bundle) {
            @Override
            public void pay(GamePayResult response) {
                // The page address arrives in data and is passed on as the "url" extra. No pay
                // result is reported from here.
                Intent intent = new Intent(context, SdkFullWebActivity.class);
                intent.putExtra("url", response.getData());
                context.startActivity(intent);
            }
        });
    }
}
