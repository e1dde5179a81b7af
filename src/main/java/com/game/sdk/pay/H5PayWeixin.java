package com.game.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.QrCodeUtil;

/** Pays with the WeChat app: sends the order and opens the WeChat link it answers. */
public class H5PayWeixin {

    public H5PayWeixin(final Context context, final Bundle bundle) {
        QrCodeUtil.initPayData(bundle, context, new QrCodeUtil.PayCallBack(context, bundle) {
            @Override
            public void pay(GamePayResult response) {
                // Opened with ACTION_VIEW; startActivity throws when no app handles the link. No
                // pay result is reported from here.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getData())));
            }
        });
    }
}
