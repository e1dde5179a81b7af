package com.game.sdk.bean;

/** What the WeChat and Alipay QR codes of an order hold; either may be empty. */
public class QrCodePayBean {
    private String wxpay;
    private String alipay;

    public String getWxpay() {
        return wxpay;
    }

    public String getAlipay() {
        return alipay;
    }
}
