/*
 * Opens the charge screen and taps channel row 3 to bring up the QR pay panel, then checks the
 * drawn code, the switch between the two wallets, the polling for payment, the three-minute expiry
 * and the handling of failed orders. Time moves through the paused main looper in passTime,
 * followed by TestHost.settle, so that timers and the server replies they start both finish before
 * the assertions. The order id in TTWAppService.orderid is what the server is told to mark paid
 * and what the decoded QR text ends with.
 */
package com.game.sdk.pay;

import static com.game.sdk.TestHost.openCharge;
import static com.game.sdk.TestHost.paid;
import static com.game.sdk.TestHost.view;
import static com.game.sdk.TestHost.waitFor;
import static com.game.sdk.pay.PayScreenTest.channel;
import static com.game.sdk.pay.PayScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.TestHost;
import com.game.sdk.server.StandInServer;
import com.game.sdk.util.DensityUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QrPayTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
    }

    /**
     * Waits until either a QR bitmap is shown or a payment has been reported, whichever comes
     * first.
     */
    private Activity openQr(int money) throws Exception {
        Activity activity = openCharge(money);
        channel(activity, 3).performClick();
        waitFor(() -> paid.size() + (qrCode(activity) == null ? 0 : 1) > 0);
        return activity;
    }

    /**
     * The code is the image view's background; any other drawable counts as no code yet.
     */
    private static Bitmap qrCode(Activity activity) {
        return view(activity, "img_pay_qr_code").getBackground() instanceof BitmapDrawable
                ? ((BitmapDrawable) view(activity, "img_pay_qr_code").getBackground()).getBitmap() : null;
    }

    /**
     * Copies the ARGB pixels into ZXing's luminance source and decodes a QR code; ZXing throws
     * NotFoundException if none is found, and a missing bitmap gives a NullPointerException.
     */
    private static String decode(Activity activity) throws Exception {
        Bitmap bitmap = qrCode(activity);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * idleFor runs the main-looper tasks that fall due within the given seconds, which is how the
     * countdown and the poll timers fire.
     */
    private static void passTime(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        TestHost.settle();
    }

    @Test
    public void opensWithTheWeChatCodeAndSwitchesToAlipay() throws Exception {
        // The panel takes the place of the order info, offers the wallet choice and draws the code
        // 150dp wide.
        Activity activity = openQr(6);
        assertEquals(View.GONE, view(activity, "view_info").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "view_qr_pay_choose").getVisibility());
        assertEquals(DensityUtil.dip2px(activity, 150), qrCode(activity).getWidth());
        assertEquals("weixin://wxpay/bizpayurl?orderid=" + TTWAppService.orderid, decode(activity));
        // Choosing Alipay redraws the code with the Alipay link for the same order and outlines
        // that option.
        view(activity, "view_qr_ali").performClick();
        assertEquals("alipays://qrpay?orderid=" + TTWAppService.orderid, decode(activity));
        assertEquals(TestHost.id(activity, "pay_item_stroke_green_line_bg", "drawable"),
                shadowOf(view(activity, "view_qr_ali").getBackground()).getCreatedFromResId());
    }

    @Test
    public void withoutWeChatContentTheAlipayCodeShowsAlone() throws Exception {
        // With wxpay false there is no choice row and the Alipay code is shown directly.
        server.account.getAsJsonObject("qrcode").addProperty("wxpay", false);
        Activity activity = openQr(6);
        assertEquals(View.GONE, view(activity, "view_qr_pay_choose").getVisibility());
        assertTrue(decode(activity).startsWith("alipays://"));
    }

    @Test
    public void pollingReportsTheOrderOnceTheServerHasItPaid() throws Exception {
        Activity activity = openQr(6);
        // Six seconds of polls find the order unpaid; once the server marks it paid, three more
        // seconds let a poll report success once and close the screen.
        passTime(6);
        assertTrue(paid.isEmpty());
        server.markPaid(TTWAppService.orderid);
        passTime(3);
        assertEquals(1, paid.size());
        assertEquals("充值成功", paid.get(0).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeExpiresAfterThreeMinutesAndRefreshesOnlyThen() throws Exception {
        Activity activity = openQr(6);
        // The first order id is kept to tell a redraw of the same order from a new order.
        String first = TTWAppService.orderid;
        passTime(1);
        assertEquals("刷新二维码180s", text(activity, "tv_refresh_qrcode"));
        assertEquals(View.VISIBLE, view(activity, "view_mask").getVisibility());
        // Refreshing while the countdown runs keeps the same order.
        view(activity, "view_qr_refresh").performClick();
        TestHost.settle();
        assertEquals(first, TTWAppService.orderid);
        // After the full 180 seconds the time-out cover appears and the label loses its countdown;
        // tapping the cover places a new order whose id the redrawn code ends with.
        passTime(180);
        assertEquals(View.VISIBLE, view(activity, "view_code_time_out").getVisibility());
        assertEquals("刷新二维码", text(activity, "tv_refresh_qrcode"));
        view(activity, "view_code_time_out").performClick();
        waitFor(() -> !first.equals(TTWAppService.orderid) && view(activity, "view_code_time_out").getVisibility() == View.GONE);
        assertTrue(decode(activity).endsWith(TTWAppService.orderid));
    }

    @Test
    public void backClosesThePanelAndSelectsTheLastChannel() throws Exception {
        Activity activity = openQr(6);
        // Back hides the panel, shows the order info again and checks row 0.
        view(activity, "qrBackBtn").performClick();
        assertEquals(View.VISIBLE, view(activity, "view_info").getVisibility());
        assertEquals(View.GONE, view(activity, "view_qrcode").getVisibility());
        assertEquals(View.VISIBLE, view(channel(activity, 0), "payItemCB").getVisibility());
        // The last check on closing finds the order unpaid; polling has stopped after it.
        TestHost.settle();
        server.markPaid(TTWAppService.orderid);
        passTime(6);
        assertTrue(paid.isEmpty());
    }

    @Test
    public void failedOrderClosesThePanelButForARepeatedClick() throws Exception {
        // An order error for a repeated click leaves the panel open, while any other error is
        // shown in a toast and hides the panel.
        server.account.addProperty("order_error", "订单重复点击");
        Activity activity = openCharge(6);
        channel(activity, 3).performClick();
        TestHost.settle();
        assertEquals(View.VISIBLE, view(activity, "view_qrcode").getVisibility());
        server.account.addProperty("order_error", "下单失败");
        Activity second = openCharge(6);
        channel(second, 3).performClick();
        waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(second, "view_qrcode").getVisibility());
    }

    @Test
    public void orderWithNothingLeftToPayReportsSuccess() throws Exception {
        // 400 beans are 4 yuan, exactly the 6 yuan order less the 2 yuan voucher.
        server.account.addProperty("beans", 400);
        Activity activity = openCharge(6);
        // The QR channel is hidden once beans pay it whole; a tap on it still pays the order.
        channel(activity, 3).performClick();
        waitFor(() -> !paid.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
