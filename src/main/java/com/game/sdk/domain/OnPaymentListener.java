package com.game.sdk.domain;

/** The game's listener for the result of a payment. */
public interface OnPaymentListener {
    /**
     * Called before the pay screen finishes.
     */
    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    /**
     * The pay screen stays open after this call.
     */
    void paymentError(PaymentErrorMsg errorMsg);
}
