package com.melletro.muter.abi;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the billing SDKs (Alipay and WeChat Pay) that PayManager hands an order to; they can't be
 * had. It answers every order unpaid: Alipay "4000" (the order was not paid), WeChat 2 (failed).
 * Only a test may set other answers.
 */
public class PaySdk {
    public static String alipayStatus = "4000";
    public static int wechatCode = 2;

    /** Alipay's answer to an order: its result map (resultStatus, result, sign). */
    static Map<String, Object> alipay(String orderId) {
        Map<String, Object> result = new HashMap<>();
        result.put("resultStatus", alipayStatus);
        result.put("result", "");
        result.put("sign", "");
        return result;
    }

    /** WeChat Pay's answer to an order: 0 paid, 1 cancelled, 2 failed. */
    static int wechat(String orderId) {
        return wechatCode;
    }
}
