/*
 * Opens the voucher page GameVoucherActivity either the way the charge screen starts it or from a
 * bare intent, then checks its rows, choosing a voucher and claiming one. The page fills its list
 * after a server reply, so open waits for rows or the empty text before it returns. A chosen
 * voucher is left in TTWAppService.voucherCode, and the charge screen applies it when it resumes.
 */
package com.game.sdk.ui;

import static com.game.sdk.TestHost.openCharge;
import static com.game.sdk.TestHost.view;
import static com.game.sdk.TestHost.waitFor;
import static com.game.sdk.pay.PayScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Instrumentation;

import com.game.sdk.TTWAppService;
import com.game.sdk.TestHost;
import com.game.sdk.server.StandInServer;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameVoucherActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
    }

    /**
     * Taps the voucher label and builds the page from the intent that the charge screen started.
     */
    private static ViewGroup open(Activity charge) throws Exception {
        view(charge, "gameVoucherTxt").performClick();
        return open(shadowOf(charge).getNextStartedActivity());
    }

    /** Opens the page and waits for its list or its empty text. */
    private static ViewGroup open(Intent intent) throws Exception {
        Activity page = Robolectric.buildActivity(GameVoucherActivity.class, intent).setup().get();
        ViewGroup list = view(page, "lin_voucher_list");
        waitFor(() -> list.getChildCount() > 0 || view(page, "tv_voucher_empty").getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Each row is read as a single TextView.
     */
    private static String row(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    @Test
    public void chosenVoucherIsShownAndTakenOffOnThePayScreen() throws Exception {
        Activity charge = openCharge(30);
        ViewGroup list = open(charge);
        // On 30 yuan the rows list V5 and then V2; a tap on row 2 leaves the page open, while
        // choosing V2 closes it.
        assertEquals("满30减5", row(list, 0));
        assertEquals("无门槛减2(可拆分)", row(list, 1));
        list.getChildAt(2).performClick();
        assertFalse(((Activity) list.getContext()).isFinishing());
        list.getChildAt(1).performClick();
        assertTrue(((Activity) list.getContext()).isFinishing());
        assertEquals("V2", TTWAppService.voucherCode);
        // Resuming the charge screen recomputes with V2: 30 − 2 = 28.0, and the best-price line is
        // hidden.
        new Instrumentation().callActivityOnResume(charge);
        waitFor(() -> text(charge, "sumMoneyTxt").equals("28.0"));
        assertEquals("无门槛减2(可拆分)", text(charge, "gameVoucherTxt"));
        assertEquals("28.0", text(charge, "sumMoneyTxt"));
        assertEquals(View.GONE, view(charge, "line_best_pay").getVisibility());
    }

    @Test
    public void claimingAVoucherShowsItWithTheUsersVouchers() throws Exception {
        // With no user vouchers the single row is the claimable one; claiming it empties the
        // server's claimable list, and the list reloads with the user's new voucher.
        server.account.add("vouchers", new JsonArray());
        ViewGroup list = open(openCharge(6));
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        waitFor(() -> server.account.getAsJsonArray("receivable").isEmpty());
        TestHost.settle();
        assertEquals("无门槛减3", row(list, 0));
        // Now a row of the user's vouchers: tapping it chooses the voucher.
        list.getChildAt(0).performClick();
        assertEquals("R3", TTWAppService.voucherCode);
    }

    @Test
    public void emptyListAndFailedClaimTellTheUser() throws Exception {
        server.account.add("vouchers", new JsonArray());
        ViewGroup list = open(openCharge(6));
        // Emptying the claimable list before the tap makes the claim fail with a toast; a bare
        // intent carrying only money then loads zero rows.
        server.account.add("receivable", new JsonArray());
        list.getChildAt(0).performClick();
        waitFor(() -> "代金券已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, open(new Intent().putExtra("money", 6)).getChildCount());
    }
}
