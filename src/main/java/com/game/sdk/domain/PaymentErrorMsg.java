/*
 * What paymentError hands the game: a code, the reason and the amount.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public float money;
}
