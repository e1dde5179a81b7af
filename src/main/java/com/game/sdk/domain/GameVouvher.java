package com.game.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/** The user's vouchers for an amount, and the vouchers that can still be claimed. */
public class GameVouvher {
    private int usable_num;
    private int receive_num;
    /**
     * Both lists start empty, so an answer without one shows the voucher page's empty text.
     */
    private List<Vouvher> list = new ArrayList<>();
    private List<Vouvher> receive_list = new ArrayList<>();

    public int getUsable_num() {
        return usable_num;
    }

    public int getReceive_num() {
        return receive_num;
    }

    public List<Vouvher> getList() {
        return list;
    }

    public List<Vouvher> getReceive_list() {
        return receive_list;
    }

    public static class Vouvher {
        private String code;
        private int money;
        /** The least amount the voucher applies to; 0 means no threshold. */
        private int limit_pay;
        /**
         * Only a voucher with 1 here can be chosen on the voucher page; the others are greyed out.
         */
        private int is_usable;
        /**
         * The page marks "1" as splittable; any other value, null included, is not.
         */
        private String is_split;

        public String getCode() {
            return code;
        }

        public int getMoney() {
            return money;
        }

        public int getLimit_pay() {
            return limit_pay;
        }

        public int getIs_usable() {
            return is_usable;
        }

        public String getIs_split() {
            return is_split;
        }
    }
}
