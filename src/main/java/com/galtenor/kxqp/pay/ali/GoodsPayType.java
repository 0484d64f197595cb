package com.galtenor.kxqp.pay.ali;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The pay channels the server offers for the goods. */
public class GoodsPayType {
    @SerializedName("pay_types")
    private List<PayType> payTypes;

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    /** One channel: type 1 Alipay, 2 WeChat; its server id and channel; checked first when defaultChecked is 1. */
    public static class PayType {
        private int type;
        private int id;
        private int channel;
        @SerializedName("default_checked")
        private int defaultChecked;
        private String tip;

        public int getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public int getChannel() {
            return channel;
        }

        public int getDefaultChecked() {
            return defaultChecked;
        }

        public String getTip() {
            return tip;
        }
    }

    @Override
    public String toString() {
        return "GoodsPayType{payTypes=" + (payTypes == null ? 0 : payTypes.size()) + "}";
    }
}
