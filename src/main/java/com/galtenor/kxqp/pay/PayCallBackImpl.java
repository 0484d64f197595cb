package com.galtenor.kxqp.pay;

/** A pay's answer for {@code PayManager.pay}: Alipay's status text, or WeChat's code. Override what is needed. */
public class PayCallBackImpl {
    public void onPayFinish(int type, String result, Object object, String payId) {
    }

    public void onPayFinish(int type, int result, String payId) {
    }
}
