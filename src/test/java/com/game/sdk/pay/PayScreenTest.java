/*
 * Drives the charge screen that TestHost.openCharge opens for an amount in yuan, against the
 * StandInServer account that setUp returns, and checks what the screen shows and which activities
 * it starts. Each test edits the server account JSON first (discount, vouchers, beans, claimable
 * vouchers, channels) and only then opens a screen, because a screen reads the account when it
 * opens; an edit made later shows up only in a screen opened afterwards. The totals follow one
 * order: the voucher comes off first, then the discount ratio or the beans, and the qibi figure is
 * ten times the yuan that are left. The static text and channel helpers are also used by the QR
 * and voucher page tests.
 */
package com.game.sdk.pay;

import static com.game.sdk.TestHost.id;
import static com.game.sdk.TestHost.openCharge;
import static com.game.sdk.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TestHost;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.GameVoucherActivity;
import com.game.sdk.ui.SdkFullWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
    /**
     * Set again before every test; tests change its account JSON to shape what the next opened
     * screen reads.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
    }

    /**
     * Looks the view up by resource name and reads its current text; it fails with
     * ClassCastException if the named view is not a TextView.
     */
    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /**
     * Counts rows in layout order, so a row set to GONE keeps its index, which is how row 3 can be
     * checked while it is hidden.
     */
    public static View channel(Activity activity, int position) {
        return ((ViewGroup) view(activity, "recyclerView")).getChildAt(position);
    }

    /**
     * Sets a discount with id 3, the given ratio and the is_voucher flag; with isVoucher 1 the
     * ratio applies to what is left after the voucher, as the 7 yuan test shows, and the empty
     * sqkurl keeps the savings card row hidden.
     */
    private void discount(double radio, int isVoucher) {
        server.account.add("discount", JsonParser.parseString("{\"discount_id\":3,\"radio\":" + radio
                + ",\"discount_tips\":\"首充优惠\",\"is_voucher\":" + isVoucher + ",\"isbeans\":1,\"sqkurl\":\"\"}"));
    }

    /**
     * Replaces the user's voucher list; "[]" removes the default vouchers so that none of them
     * mixes into the sums.
     */
    private void vouchers(String json) {
        server.account.add("vouchers", JsonParser.parseString(json));
    }

    @Test
    public void opensWithTheOrderChannelsAndTotals() throws Exception {
        Activity activity = openCharge(6);
        assertEquals("7723充值中心", text(activity, "tv_pay_title"));
        assertEquals("player01", text(activity, "userNameTxt"));
        assertEquals("60钻石", text(activity, "commodityTxt"));
        assertEquals("¥6.0元", text(activity, "moneyTxt"));
        assertEquals("余额：100.0奇币", text(activity, "remainderTxt"));
        assertEquals("奇豆（0个）", text(activity, "tv_beans_name"));
        // Four channels come from the default account; row 0 is checked on open and row 1 is not,
        // and the pay button takes the green shape.
        assertEquals(4, ((ViewGroup) view(activity, "recyclerView")).getChildCount());
        assertEquals("微信", ((TextView) view(channel(activity, 1), "payItemName")).getText().toString());
        assertEquals(View.VISIBLE, view(channel(activity, 0), "payItemCB").getVisibility());
        assertEquals(View.GONE, view(channel(activity, 1), "payItemCB").getVisibility());
        assertEquals(id(activity, "shape_circle_border_rightbottom_23ba6f", "drawable"),
                shadowOf(view(activity, "payBtn").getBackground()).getCreatedFromResId());
    }

    @Test
    public void discountTakesTheRatioOffAndSwitchesOff() throws Exception {
        discount(0.8, 0);
        vouchers("[]");
        Activity activity = openCharge(6);
        // 6 × 0.8 = 4.8 to pay and 6 − 4.8 = 1.2 off; in qibi 4.8 × 10 = 48.0.
        assertEquals("4.8", text(activity, "sumMoneyTxt"));
        assertEquals("-￥1.2元", text(activity, "tv_disconut_money"));
        assertEquals("首充优惠", text(activity, "tv_disconut"));
        assertEquals("48.0", text(activity, "sumMoneyQibi"));
        assertEquals(View.VISIBLE, view(activity, "line_best_pay").getVisibility());
        // Switching the discount off restores the full 6.0 and hides the best-price line.
        view(activity, "switch_discount").performClick();
        assertEquals("6.0", text(activity, "sumMoneyTxt"));
        assertEquals(View.GONE, view(activity, "line_best_pay").getVisibility());
    }

    @Test
    public void discountWithVouchersTakesTheVoucherOffFirst() throws Exception {
        discount(0.5, 1);
        Activity activity = openCharge(7);
        // 7 less the 2 yuan voucher is 5, at half price 2.5.
        assertEquals("2.5", text(activity, "sumMoneyTxt"));
        // The amount off is measured from the 5 left after the voucher, so 5 − 2.5 = 2.5, not 7 −
        // 2.5.
        assertEquals("-￥2.5元", text(activity, "tv_disconut_money"));
    }

    @Test
    public void noDiscountLeavesTheFullAmount() throws Exception {
        // With no vouchers and no discount set by this test, nothing comes off and the discount
        // row is hidden.
        vouchers("[]");
        Activity activity = openCharge(6);
        assertEquals("6.0", text(activity, "sumMoneyTxt"));
        assertEquals(View.GONE, view(activity, "lin_discount").getVisibility());
    }

    @Test
    public void largestUsableVoucherIsChosenAndTheLabelOpensTheVoucherPage() throws Exception {
        Activity activity = openCharge(30);
        // V20 needs 100, so of V5 (30 and up) and V2 (no threshold) the larger is taken.
        assertEquals("满30减5", text(activity, "gameVoucherTxt"));
        // 30 − 5 = 25.0.
        assertEquals("25.0", text(activity, "sumMoneyTxt"));
        view(activity, "gameVoucherTxt").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameVoucherActivity.class.getName(), intent.getComponent().getClassName());
        // The voucher page gets the order amount under "money" and, because a usable voucher
        // exists, no "getvoucher" flag.
        assertEquals(30, intent.getIntExtra("money", 0));
        assertFalse(intent.hasExtra("getvoucher"));
    }

    @Test
    public void withoutUsableVouchersTheLabelCountsTheClaimableOnes() throws Exception {
        // V5 needs 30, so a 6 yuan order has no usable voucher and the label counts the claimable
        // ones from the default account instead, here one.
        vouchers("[{\"code\":\"V5\",\"money\":5,\"limit_pay\":30,\"is_split\":\"0\"}]");
        Activity activity = openCharge(6);
        assertEquals("1张可领取", text(activity, "gameVoucherTxt"));
        view(activity, "gameVoucherTxt").performClick();
        // In that state the voucher page is opened with getvoucher set to true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("getvoucher", false));
        // With neither usable nor claimable vouchers the label falls back to its none-available
        // text.
        server.account.add("receivable", new JsonArray());
        assertEquals("暂无可用", text(openCharge(6), "gameVoucherTxt"));
    }

    @Test
    public void beansTakeTheirValueOffAndSwitchOff() throws Exception {
        server.account.addProperty("beans", 300);
        Activity activity = openCharge(6);
        // 6 less the 2 yuan voucher is 4; 300 beans are 3 yuan.
        assertEquals("1.0", text(activity, "sumMoneyTxt"));
        assertEquals("-￥3.0元", text(activity, "tvBeansMoneyTxt"));
        assertEquals("奇豆（本次消耗300个）", text(activity, "tv_beans_name"));
        // Switching beans off keeps the voucher, so 4.0, and the label goes back to showing the
        // bean balance instead of the beans used.
        view(activity, "switch_qidou").performClick();
        assertEquals("4.0", text(activity, "sumMoneyTxt"));
        assertEquals("奇豆（300个）", text(activity, "tv_beans_name"));
    }

    @Test
    public void beansWorthMoreThanTheAmountPayItWholeAndHideTheQrChannel() throws Exception {
        // 1000 beans are worth more than the 4 yuan left after the voucher, so 400 beans are used,
        // printed as a float, 0.0 is left to pay and row 3 is hidden.
        server.account.addProperty("beans", 1000);
        Activity activity = openCharge(6);
        assertEquals("0.0", text(activity, "sumMoneyTxt"));
        assertEquals("奇豆（本次消耗400.0个）", text(activity, "tv_beans_name"));
        assertEquals(View.GONE, channel(activity, 3).getVisibility());
    }

    @Test
    public void qrChannelHidesOnlyWhenBeansLeaveNothingToPay() throws Exception {
        server.account.addProperty("beans", 300);
        // 8 less the 2 yuan voucher is 6; 300 beans leave 3 to pay, then exactly nothing.
        assertEquals(View.VISIBLE, channel(openCharge(8), 3).getVisibility());
        assertEquals(View.GONE, channel(openCharge(5), 3).getVisibility());
    }

    @Test
    public void chosenChannelIsSelectedAndSavedForTheNextScreen() throws Exception {
        Activity activity = openCharge(6);
        // Selecting row 2 moves the check mark and shows the qibi total: 4 yuan left after the 2
        // yuan voucher, times 10, is 40.0.
        channel(activity, 2).performClick();
        assertEquals(View.VISIBLE, view(activity, "view_qibi").getVisibility());
        assertEquals("40.0", text(activity, "sumMoneyQibi"));
        assertEquals(View.GONE, view(channel(activity, 0), "payItemCB").getVisibility());
        assertEquals(View.VISIBLE, view(channel(activity, 2), "payItemCB").getVisibility());
        // Pressing pay stores the chosen index under PAY_POSITION in the CONFIG preferences, and
        // the screen opened next reads it back and preselects row 2.
        view(activity, "payBtn").performClick();
        assertEquals(2, activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getInt(Constants.PAY_POSITION, 0));
        Activity next = openCharge(6);
        assertEquals(View.VISIBLE, view(channel(next, 2), "payItemCB").getVisibility());
        assertEquals(View.VISIBLE, view(next, "view_qibi").getVisibility());
    }

    @Test
    public void backReportsTheCancelAndCloses() throws Exception {
        Activity activity = openCharge(6);
        // Back reports a cancel through the host's error callback with code 2 and the order
        // amount, logs one AppLog event, then finishes the activity.
        view(activity, "payBackBtn").performClick();
        assertEquals(2, TestHost.errors.get(0).code);
        assertEquals("支付取消", TestHost.errors.get(0).msg);
        assertEquals(6f, TestHost.errors.get(0).money, 0);
        assertEquals("onEventChargeCancel", AppLog.events.get(0).getString("event"));
        assertEquals(1001, AppLog.events.get(0).getJSONObject("params").getInt("gameId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void balanceOpensTheTopUpPageOnlyForASignedInUser() throws Exception {
        Activity activity = openCharge(6);
        // With a login token the balance label opens the top-up web page at the server URL for
        // URL_Chong_Zhi.
        view(activity, "remainderTxt").performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SdkFullWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("奇币充值", intent.getStringExtra("title"));
        assertEquals(Util.getServerUrl(activity, Constants.URL_Chong_Zhi), intent.getStringExtra("url"));
        // An empty token counts as signed out: the tap gives a toast and starts no activity.
        UserManager.getInstance(activity).getUserInfo().loginToken = "";
        view(activity, "remainderTxt").performClick();
        assertEquals("账号已掉线,请重新登录!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savingsCardRowOpensItsPage() throws Exception {
        // The default account has a discount whose savings card row is hidden; once sqkurl is a
        // relative path the row is shown, and its tap opens that path resolved by
        // Util.getServerUrl.
        assertEquals(View.GONE, view(openCharge(6), "line_shengqianka").getVisibility());
        server.account.getAsJsonObject("discount").addProperty("sqkurl", "page/card");
        Activity activity = openCharge(6);
        view(activity, "line_shengqianka").performClick();
        assertEquals(Util.getServerUrl(activity, "page/card"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void offlineTapsOnlyToast() throws Exception {
        Activity activity = openCharge(6);
        // With no active network the back tap stops at a network toast: the screen does not finish
        // and no cancel is reported.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(activity, "payBackBtn").performClick();
        assertEquals("网络连接错误，请检查当前网络状态！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(TestHost.errors.isEmpty());
    }

    @Test
    public void swChannelHasItsTitleBeansNameAndHidesQibiWithoutATtbChannel() throws Exception {
        // The sw channel changes the title, the bean name and the button colour; dropping entry 2
        // from the server's channel list hides the qibi balance row.
        TestHost.setChannel("sw");
        server.account.getAsJsonArray("channels").remove(2);
        Activity activity = openCharge(6);
        assertEquals("闪玩充值中心", text(activity, "tv_pay_title"));
        assertEquals("闪豆（0个）", text(activity, "tv_beans_name"));
        assertEquals(View.GONE, view(activity, "lin_qibi_remainder").getVisibility());
        assertEquals(id(activity, "shape_circle_border_rightbottom_feda43", "drawable"),
                shadowOf(view(activity, "payBtn").getBackground()).getCreatedFromResId());
    }

    @Test
    public void moneyArithmeticIsExactToTheCent() {
        // Floats are compared with zero tolerance, so each result must be exactly the float
        // literal.
        assertEquals(5.1f, Util.getDiscountMoney(6, 0.85f), 0);
        assertEquals(0.9f, Util.getDiscountMoney_Subtract(6, 5.1f), 0);
        // halfDownDiscountAmount rounds to cents with halves going down (6.125 to 6.12), yet a
        // positive amount under one cent comes out as 0.01; isMoneyTrue accepts at most two
        // decimals.
        PayDialogView_7723 view = new PayDialogView_7723(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(6.12f, view.halfDownDiscountAmount(6.125f), 0);
        assertEquals(0.01f, view.halfDownDiscountAmount(0.004f), 0);
        assertFalse(view.isMoneyTrue(6.125f));
        assertTrue(view.isMoneyTrue(6.12f));
    }
}
