/*
 * What paymentSuccess hands the game: the amount in yuan and a message.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
    public float money;
    public String msg;
}
