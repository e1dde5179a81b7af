package com.game.sdk;

import android.content.Context;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the pay screens: the pay channels, the balances, the chosen voucher and the
 * current order.
 */
public class TTWAppService {
    /**
     * ChargeActivity replaces this list from each pay-config answer, so channels of an earlier
     * screen do not remain.
     */
    public static List<GamePayResult.PayConfig> channels = new ArrayList<>();
    public static float ttb;
    public static int beans;
    /** Qibi per yuan. */
    public static int ttbrate = 10;
    /**
     * The voucher fields are reset by ChargeActivity.onCreate and set together when a usable
     * voucher is tapped.
     */
    public static int voucherMoney;
    public static int voucherLimitMoney;
    public static String voucherCode = "";
    public static String voucherIsSplit = "";
    public static String isHasPsd = "0";
    public static String callbackUrl = "";
    public static String orderid = "";
    /** "2" while a payment waits to be started again when the pay screen is shown. */
    public static String isContinuePay = "1";

    /** The game id from the manifest's TTW_GAMEID, which aapt may store as a number. */
    public static String getGameId(Context context) {
        Object gameId = Util.getMetaData(context, "TTW_GAMEID");
        return gameId == null ? "" : String.valueOf(gameId);
    }
}
