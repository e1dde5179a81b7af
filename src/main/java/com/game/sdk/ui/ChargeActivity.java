package com.game.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayDialogView_7723;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screen. The game sets paymentListener and starts it with the extras "money" (yuan) and
 * "productname"; it loads the pay channels, then shows PayDialogView_7723, and shows it again each
 * time the screen comes back.
 */
public class ChargeActivity extends Activity {
    /**
     * Copied into the pay view when the channels arrive. Changing it later only affects paySuccess
     * and payError.
     */
    public static OnPaymentListener paymentListener;
    /** Voucher counts of the last voucher answer: usable for this amount, and claimable. */
    public static int usable_num;
    public static int receive_num;

    private PayDialogView_7723 payView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A voucher chosen for an earlier order does not carry over to this one.
        TTWAppService.voucherMoney = 0;
        TTWAppService.voucherLimitMoney = 0;
        TTWAppService.voucherCode = "";
        TTWAppService.voucherIsSplit = "";

        // A fresh Bundle shared by the pay view and the pay paths. Money defaults to 0 when the
        // extra is missing.
        final Bundle bundle = new Bundle();
        bundle.putInt("money", getIntent().getIntExtra("money", 0));
        bundle.putString("productname", getIntent().getStringExtra("productname"));

        Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
        // The pay view is built only once the channels arrive. On failure the screen stays blank
        // after the toast.
        OkhttpRequestUtil.get(this, ServiceInterface.getPayConfig, params, new TCallback<GamePayResult>(this, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                // Cleared first, so channels loaded by an earlier screen do not remain.
                TTWAppService.channels.clear();
                TTWAppService.channels.addAll(response.getList());
                payView = new PayDialogView_7723(ChargeActivity.this);
                PayDialogView_7723.paymentListener = paymentListener;
                payView.setBundle(bundle);
                setContentView(payView);
                payView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                Util.toastText(ChargeActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the channels have loaded.
        if (payView != null) {
            payView.setVisibility(View.VISIBLE);
        }
    }

    /** Reports a paid order to the game and closes the pay screen. */
    public static void paySuccess(Context context, float money) {
        // The context must be the pay Activity; it is finished even when no listener is set.
        PaymentCallbackInfo info = new PaymentCallbackInfo();
        info.money = money;
        info.msg = "充值成功";
        if (paymentListener != null) {
            paymentListener.paymentSuccess(info);
        }
        ((Activity) context).finish();
    }

    /** Reports an unpaid order to the game and toasts why; the pay screen stays open. */
    public static void payError(Context context, int code, String msg, float money) {
        // The toast shows even when no listener is set, and the screen is not finished.
        Util.toastText(context, msg);
        PaymentErrorMsg errorMsg = new PaymentErrorMsg();
        errorMsg.code = code;
        errorMsg.msg = msg;
        errorMsg.money = money;
        if (paymentListener != null) {
            paymentListener.paymentError(errorMsg);
        }
    }
}
