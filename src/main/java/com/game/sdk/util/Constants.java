package com.game.sdk.util;

public class Constants {
    /** Preference file of the pay screen. */
    public static final String CONFIG = "bzsdk_config";
    /** Name and position of the last chosen pay channel. */
    public static final String PAY_MODEL = "pay_model";
    public static final String PAY_POSITION = "pay_position";

    /** Bundle keys of the amounts that the pay screen hands to the order request. */
    public static final String IS_OPEN_DISCOUNT = "is_open_discount";
    public static final String IS_OPEN_BEANS = "is_open_beans";
    public static final String DISCOUNT_ID = "discount_id";
    /**
     * The constant names read AMOUT but their values read amount. The values are the keys in the
     * bundle and the order, so the strings must not change.
     */
    public static final String DISCOUNT_AMOUT = "discount_amount";
    public static final String DISCOUNT_AMOUT_FEN = "discount_amount_fen";
    public static final String DISCOUNT_AMOUT_TTB = "discount_amount_ttb";
    public static final String DISCOUNT_AMOUT_QIDOU = "discount_amount_qidou";

    /** Qibi top-up page, relative to the server address. */
    public static final String URL_Chong_Zhi = "page/recharge";
}
