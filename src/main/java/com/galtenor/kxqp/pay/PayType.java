package com.galtenor.kxqp.pay;

/** The pay kinds of billing's answers: 1 Alipay, 2 WeChat (also the server's channel ids). */
public class PayType {
    public static final int ALIPAY = 1;
    public static final int WECHAT = 2;

    public static boolean isWxPay(int type) {
        return type == WECHAT;
    }
}
