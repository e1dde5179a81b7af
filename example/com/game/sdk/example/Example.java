/*
 * Drives the SDK inside Robolectric. It points the SDK at the application Context, starts the
 * server at the TTW_SERVER meta-data address and sets the user from that server's account. It then
 * builds the pay screen for money 6 and the gift panel, and prints each view tree. After each
 * screen it settles the main looper, so that posted answers are applied before printing. mContext
 * has to be set first, because the meta-data lookup and the pay screen's game id both read through
 * it.
 */
package com.game.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.GameFastCopyGift;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The start: the game's part, run under Robolectric as the Android host. It starts the stand-in
 * server, signs the user in, opens the pay screen for 6 yuan and the gift panel over a plain
 * Activity, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Set before anything else, because Util.getMetaData here and ChargeActivity's game id
        // lookup both read through this Context.
        TTWSDKManager.mContext = RuntimeEnvironment.getApplication();
        // String.valueOf turns a missing meta-data value into the text "null" instead of throwing.
        StandInServer server = StandInServer.start(String.valueOf(Util.getMetaData(TTWSDKManager.mContext, "TTW_SERVER")));
        // The voucher page later sends this user's uid, appuid and loginToken with its requests.
        UserManager.getInstance(TTWSDKManager.mContext).setUserInfo(new Gson().fromJson(server.account.get("user"), UserInfo.class));
        // ChargeActivity copies this static listener onto its pay view only when the channel
        // answer arrives, so it must be set before the screen is built.
        ChargeActivity.paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                System.out.println("game: paid " + callbackInfo.money + " " + callbackInfo.msg);
            }

            @Override
            public void paymentError(PaymentErrorMsg errorMsg) {
                System.out.println("game: not paid, code " + errorMsg.code + " " + errorMsg.msg);
            }
        };

        Intent intent = new Intent(TTWSDKManager.mContext, ChargeActivity.class);
        // ChargeActivity reads "money" with getIntExtra, so it must stay an int; an extra of
        // another type would be read as 0.
        intent.putExtra("money", 6);
        intent.putExtra("productname", "60钻石");
        // setup() runs onCreate, onStart and onResume, but the pay view is only set as content
        // once the channel answer arrives, which settle() then waits for.
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        settle();
        System.out.println("== pay screen ==");
        print(charge.getWindow().getDecorView(), "");

        // The gift panel is shown over this plain Activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new GameFastCopyGift(game, "[{\"name\":\"新手礼包\",\"sequence\":\"NEW-1001\"},"
                + "{\"name\":\"每日礼包\",\"sequence\":\"DAY-2002\"},{\"name\":\"VIP礼包\",\"sequence\":\"VIP-3003\"}]",
                new GameFastCopyGift.CloseListener() {
                    @Override
                    public void close() {
                        System.out.println("game: gift panel closed");
                    }
                });
        settle();
        System.out.println("== gift panel ==");
        WindowManager wm = (WindowManager) game.getSystemService(Activity.WINDOW_SERVICE);
        // Robolectric's shadow lists every view added through the WindowManager, which is where
        // the panel and its guide end up.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The first panel ever shows a three-step guide over it: the player taps through it.
        View mask = views.get(views.size() - 2);
        // The mask is the next-to-last window, so this relies on the order in which the panel adds
        // its windows; each of the three clicks moves the guide one step.
        for (int step = 0; step < 3; step++) {
            mask.performClick();
        }
        // Only the panel window is printed; the guide mask and any other windows are skipped.
        for (View view : views) {
            if (view instanceof GameFastCopyGift) {
                print(view, "");
            }
        }
    }

    /** Lets the stand-in server's answers reach the screens. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms give background answers about two seconds to arrive, and idling
        // the main looper after each sleep runs whatever they posted to it.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints each visible TextView's text depth-first, one space deeper per level; a view that is
     * not VISIBLE skips its whole subtree, and empty texts print nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
