/*
 * Builds the state each pay test starts from and drives the Robolectric main looper, where
 * OkhttpRequestUtil posts every answer. setUp starts StandInServer at the manifest's TTW_SERVER
 * address, signs in the account's user, resets the static SDK fields and records pay outcomes in
 * paid and errors. waitFor and settle run the looper so that answers arrive, and openCharge
 * returns a pay screen whose discount answer has landed.
 */
package com.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.pay.PayDialogView_7723;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What every test starts from: the stand-in server, the signed-in user, fresh SDK state. */
public class TestHost {
    /**
     * The listener set in setUp fills these in arrival order, and each setUp clears them.
     */
    public static final List<PaymentCallbackInfo> paid = new ArrayList<>();
    public static final List<PaymentErrorMsg> errors = new ArrayList<>();

    public static StandInServer setUp() throws Exception {
        // Lets the requests that an earlier test left under way finish first.
        settle();
        Context app = RuntimeEnvironment.getApplication();
        TTWSDKManager.mContext = app;
        // The server is started at the same address that Util.getServerUrl reads, so the SDK's
        // requests reach it.
        StandInServer server = StandInServer.start(String.valueOf(Util.getMetaData(app, "TTW_SERVER")));
        UserManager.getInstance(app).setUserInfo(new Gson().fromJson(server.account.get("user"), UserInfo.class));
        // Static fields outlive a test, so each is put back; isContinuePay "1" is the state in
        // which resuming the screen starts no payment.
        TTWAppService.channels = new ArrayList<>();
        TTWAppService.ttb = 0;
        TTWAppService.beans = 0;
        TTWAppService.isHasPsd = "0";
        TTWAppService.isContinuePay = "1";
        TTWAppService.orderid = "";
        ChargeActivity.usable_num = 0;
        ChargeActivity.receive_num = 0;
        PayDialogView_7723.paymentListener = null;
        AppLog.events.clear();
        // Providers start with answers that the tests see reported as errors; a test that needs
        // success sets it itself, as with PayTask "9000".
        PayTask.resultStatus = "6001";
        IpaynowPlugin.respCode = "02";
        paid.clear();
        errors.clear();
        ChargeActivity.paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                paid.add(callbackInfo);
            }

            @Override
            public void paymentError(PaymentErrorMsg errorMsg) {
                errors.add(errorMsg);
            }
        };
        return server;
    }

    /**
     * Writes TTW_CHANNEL into the package's meta-data, which Util's channel checks read anew on
     * each call.
     */
    public static void setChannel(String channel) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("TTW_CHANNEL", channel);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check runs the answers that were posted from OkHttp's thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets answers that are not awaited by a condition arrive. */
    public static void settle() throws InterruptedException {
        // Fifty 10 ms sleeps, about half a second, each followed by an idle of the looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the pay screen as the game does and waits until it shows the discount answer. */
    public static Activity openCharge(int money) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("productname", "60钻石");
        final Activity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        // The screen is ready once the button has a background not made from the
        // shape_circle_border_rightbottom_999999 drawable.
        waitFor(() -> view(activity, "payBtn") != null && view(activity, "payBtn").getBackground() != null
                && shadowOf(view(activity, "payBtn").getBackground()).getCreatedFromResId() != id(activity, "shape_circle_border_rightbottom_999999", "drawable"));
        // Settles so that the other answers the screen asked for at start also arrive before the
        // test acts.
        settle();
        return activity;
    }

    public static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(id(activity, name, "id"));
    }

    public static <T extends View> T view(View parent, String name) {
        return parent.findViewById(id(parent.getContext(), name, "id"));
    }
}
