/*
 * Relative paths that the request helpers hand to Util.getServerUrl, which appends each straight
 * to the TTW_SERVER meta-data value with no separator added; QrCodeUtil sends orders to
 * createOrder and polls getPayState.
 */
package com.game.sdk.util.okhttputils;

/** Paths of the SDK's server, relative to the TTW_SERVER address. */
public class ServiceInterface {
    public static final String getPayConfig = "api/pay/channels";
    public static final String getPayGd = "api/pay/discount";
    public static final String getGameTTB = "api/user/balance";
    public static final String postQibiPsd = "api/user/paypassword";
    public static final String isGameRealName = "api/user/realname";
    public static final String getGameVoucher = "api/voucher/list";
    public static final String receiveVoucher = "api/voucher/receive";
    public static final String createOrder = "api/pay/order";
    public static final String getPayState = "api/pay/state";
}
