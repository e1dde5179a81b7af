/*
 * Holds one answer from the SDK server's pay requests. Its fields have getters only and are filled
 * from the answer's keys, so any field the answer lacks keeps its default. ChargeActivity copies
 * the list of channels into TTWAppService.channels. AliPay and NowPay hand data to their SDKs as
 * the order string, and H5Pay and H5PayWeixin open data as an address. QibiPay reads state.
 */
package com.game.sdk.domain;

import com.game.sdk.bean.QrCodePayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay answers of the SDK's server: pay channels, balances, the discount for an amount, an
 * order and its pay state. Each answer fills the fields it has.
 */
public class GamePayResult {
    /**
     * Starts as an empty list, so it stays empty rather than null when the answer does not replace
     * it.
     */
    private List<PayConfig> list = new ArrayList<>();
    private float ttb;
    private int beans;
    private String isset;
    private String sqkurl;
    private int is_voucher;
    private int isbeans;
    private int discount_id;
    private float radio;
    private float amount;
    private String amount_fen;
    private float amount_ttb;
    private float discount_amount;
    private String discount_tips;
    private String orderid;
    /**
     * The order string for the Alipay and NowPay SDKs, or the page or link that the H5 pays open.
     */
    private String data;
    private QrCodePayBean code_data;
    /**
     * QibiPay counts only "1" as paid.
     */
    private String state;

    public List<PayConfig> getList() {
        return list;
    }

    public float getTtb() {
        return ttb;
    }

    public int getBeans() {
        return beans;
    }

    public String getIsset() {
        return isset;
    }

    public String getSqkurl() {
        return sqkurl;
    }

    public int getIs_voucher() {
        return is_voucher;
    }

    public int getIsbeans() {
        return isbeans;
    }

    public int getDiscount_id() {
        return discount_id;
    }

    public float getRadio() {
        return radio;
    }

    public float getAmount() {
        return amount;
    }

    public String getAmount_fen() {
        return amount_fen;
    }

    public float getAmount_ttb() {
        return amount_ttb;
    }

    public float getDiscount_amount() {
        return discount_amount;
    }

    public String getDiscount_tips() {
        return discount_tips;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getData() {
        return data;
    }

    public QrCodePayBean getCode_data() {
        return code_data;
    }

    public String getState() {
        return state;
    }

    /** One pay channel. */
    public static class PayConfig {
        private String name;
        private String key;
        private String parent_key;
        /** "1" sends the channel through the H5 pay page. */
        private String clent_flag;
        private String callbackurl;
        /**
         * Starts true; PayAdapter_7723 sets a channel's row to GONE when this is false.
         */
        private boolean show = true;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getParent_key() {
            return parent_key;
        }

        public String getClent_flag() {
            return clent_flag;
        }

        public String getCallbackurl() {
            return callbackurl;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}
