/*
 * Drives the pay screen's button through each channel against StandInServer. Each test checks what
 * reaches the server's last order, which dialog or page opens, and which outcome lands in
 * TestHost.paid or errors. A test edits server.account before openCharge so the screen loads the
 * changed channels, discount, balance or real-name state. It then clicks a channel by position and
 * the pay button, and waits on the main looper for the answer.
 */
package com.game.sdk.pay;

import static com.game.sdk.TestHost.errors;
import static com.game.sdk.TestHost.openCharge;
import static com.game.sdk.TestHost.paid;
import static com.game.sdk.TestHost.view;
import static com.game.sdk.TestHost.waitFor;
import static com.game.sdk.pay.PayScreenTest.channel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.TTWAppService;
import com.game.sdk.TestHost;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.SdkFullWebActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayButtonTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
    }

    /**
     * The server's config of the channel at that position, which tests edit to change its flags
     * and keys.
     */
    private JsonObject config(int position) {
        return server.account.getAsJsonArray("channels").get(position).getAsJsonObject();
    }

    /**
     * Selects the channel first, since the pay button acts on the chosen channel.
     */
    private static void pay(Activity activity, int position) {
        channel(activity, position).performClick();
        view(activity, "payBtn").performClick();
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text already satisfies
     * the wait.
     */
    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutDiscountAnswerOrChannelNothingStarts() throws Exception {
        Activity activity = openCharge(6);
        // A PayDialogView_7723 built by hand with an empty bundle has no loaded data, so its
        // button only toasts the loading text.
        PayDialogView_7723 payView = new PayDialogView_7723(activity);
        payView.setBundle(new Bundle());
        view(payView, "payBtn").performClick();
        assertEquals("数据加载中，请稍等......", ShadowToast.getTextOfLatestToast());
        // An empty channels list leaves nothing to select on the next screen.
        server.account.add("channels", new JsonArray());
        view(openCharge(6), "payBtn").performClick();
        assertEquals("请选择要支付的方式！", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOrder);
    }

    @Test
    public void realNameCheckOpensTheDialogInsteadOfPaying() throws Exception {
        server.account.getAsJsonObject("realname").addProperty("is_auth", "1");
        Activity activity = openCharge(6);
        pay(activity, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，充值前请先完成实名认证", ((TextView) view(dialog.findViewById(android.R.id.content), "tv_auth_text")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog.findViewById(android.R.id.content), "btn_skip").getVisibility());
        view(dialog.findViewById(android.R.id.content), "btn_go_auth").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkFullWebActivity.class.getName(), intent.getComponent().getClassName());
        // The page has no query yet, so RealNameDialog joins the token with "?".
        assertTrue(intent.getStringExtra("url").endsWith("page/realname?token=token-9001"));
        assertNull(server.lastOrder);
        assertTrue(view(activity, "payBtn").isEnabled());
    }

    @Test
    public void realNameSkipShowsOnlyWhenAllowed() throws Exception {
        server.account.getAsJsonObject("realname").addProperty("is_auth", "1");
        // Any is_skip other than "1" makes RealNameDialog hide the skip button.
        server.account.getAsJsonObject("realname").addProperty("is_skip", "0");
        pay(openCharge(6), 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        assertEquals(View.GONE, view(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "btn_skip").getVisibility());
    }

    @Test
    public void h5ChannelOpensThePayPage() throws Exception {
        // With clent_flag "1", channel 1 opens a page in SdkFullWebActivity instead of the weixin
        // link seen in the next test.
        config(1).addProperty("clent_flag", "1");
        Activity activity = openCharge(6);
        pay(activity, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkFullWebActivity.class.getName(), intent.getComponent().getClassName());
        // QrCodeUtil.initPayData stored the order id from the order answer in
        // TTWAppService.orderid, so the page URL must carry the same id.
        assertTrue(intent.getStringExtra("url").contains("page/h5pay?orderid=" + TTWAppService.orderid));
    }

    @Test
    public void aliPayReportsTheProvidersAnswer() throws Exception {
        Activity activity = openCharge(6);
        pay(activity, 0);
        // With the status set in setUp the outcome is code 1 and a toast, and the screen stays
        // open for another try.
        waitFor(() -> !errors.isEmpty());
        assertEquals(1, errors.get(0).code);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The bundle's amounts reach the order: 6 less the 2 yuan voucher.
        assertEquals("alipay", server.lastOrder.get("key"));
        assertEquals("V2", server.lastOrder.get("voucher_code"));
        // Amounts are sent as the text of a float, so 4 yuan arrives as "4.0".
        assertEquals("4.0", server.lastOrder.get("discount_amount_qidou"));
        assertEquals("60钻石", server.lastOrder.get("productname"));
        // A success status on the same screen reaches paid with its message and finishes the
        // screen.
        PayTask.resultStatus = "9000";
        pay(activity, 0);
        waitFor(() -> !paid.isEmpty());
        assertEquals("充值成功", paid.get(0).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatNeedsTheAppThenOpensTheWeChatLink() throws Exception {
        Activity activity = openCharge(6);
        pay(activity, 1);
        waitForToast("您未安装微信客户端");
        // The app check runs before the order request, so without the app no order exists.
        assertNull(server.lastOrder);
        installWeChat();
        pay(activity, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("weixin://wap/pay?orderid="));
    }

    @Test
    public void nowPayChecksWeChatForWeixinKeysAndReportsNotPaid() throws Exception {
        // A nowpay parent with a weixin key needs the same app check before its provider runs.
        config(1).addProperty("parent_key", "nowpay");
        config(1).addProperty("key", "nowpay_weixin");
        Activity activity = openCharge(6);
        pay(activity, 1);
        waitForToast("您未安装微信客户端");
        installWeChat();
        pay(activity, 1);
        waitFor(() -> !errors.isEmpty());
        assertEquals("支付未完成", errors.get(0).msg);
    }

    @Test
    public void qibiPayNeedsEnoughQibiAndThePassword() throws Exception {
        // A balance of 30 falls short of this order's cost, so the screen only toasts and creates
        // no order.
        server.account.addProperty("ttb", 30);
        Activity activity = openCharge(6);
        // 4 yuan left to pay is 40 Qibi.
        pay(activity, 2);
        waitForToast("貌似奇币不够！快去充值吧，骚年!");
        assertNull(server.lastOrder);
        // A new screen is opened so that it loads the raised balance and the password set on the
        // account.
        server.account.addProperty("ttb", 100);
        server.account.addProperty("pay_password", "1234");
        Activity second = openCharge(6);
        pay(second, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QibiPayDialog);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        view(dialog, "btn_confirm").performClick();
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        ((EditText) view(dialog, "et_pay_psd")).setText("1111");
        view(dialog, "btn_confirm").performClick();
        waitFor(() -> !errors.isEmpty());
        assertEquals("支付密码错误", errors.get(0).msg);
        // payNewOrders(true) is switched on before the third attempt, which then reaches paid with
        // the right password.
        server.payNewOrders(true);
        pay(second, 2);
        // This waits on the new dialog shown by the third click; the lookups below take the latest
        // dialog again.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((EditText) view(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "et_pay_psd")).setText("1234");
        view(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "btn_confirm").performClick();
        waitFor(() -> !paid.isEmpty());
        assertTrue(second.isFinishing());
    }

    @Test
    public void qibiCostFollowsTheDiscount() throws Exception {
        server.account.addProperty("ttb", 30);
        server.account.getAsJsonObject("discount").addProperty("discount_id", 2);
        server.account.getAsJsonObject("discount").addProperty("radio", 0.5);
        Activity activity = openCharge(6);
        // 6 less the voucher at half price is 2 yuan, 20 Qibi, within the balance.
        pay(activity, 2);
        waitFor(() -> !errors.isEmpty());
        // A balance of 30 covers the 20 needed, so the order is made; its answer here ends in the
        // Qibi error message rather than in paid.
        assertEquals("奇币支付未完成", errors.get(0).msg);
        // The Qibi amount sent is ten times the yuan, so 2 yuan goes out as "20.0".
        assertEquals("20.0", server.lastOrder.get("discount_amount_ttb"));
    }

    @Test
    public void orderWithNothingLeftToPayCountsAsPaid() throws Exception {
        Activity activity = openCharge(2);
        config(0).addProperty("clent_flag", "1");
        // The 2 yuan voucher leaves nothing to pay on 2 yuan, so the expected route is
        // PayCallBack's voucherpay or beanspay branch, which reports paid without calling pay.
        pay(activity, 0);
        waitFor(() -> !paid.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingPaymentStartsOnceWhenTheScreenIsShownAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra("money", 6);
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
        waitFor(() -> view(controller.get(), "payBtn") != null);
        TestHost.settle();
        // isContinuePay "2" marks a payment to resume; the next onResume starts the order and puts
        // the flag back to "1".
        TTWAppService.isContinuePay = "2";
        controller.pause().resume();
        waitFor(() -> !errors.isEmpty());
        assertEquals("1", TTWAppService.isContinuePay);
        assertEquals("alipay", server.lastOrder.get("key"));
        assertEquals(1, errors.get(0).code);
        // A second pause and resume must not pay again: with the flag back at "1", the error count
        // stays at one.
        controller.pause().resume();
        TestHost.settle();
        assertEquals(1, errors.size());
    }
}
