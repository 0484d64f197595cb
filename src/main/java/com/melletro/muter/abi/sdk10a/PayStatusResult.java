/*
 * Holds one of two result shapes. The map constructor leaves both numbers at 0, and the level
 * constructor leaves the map null, so every string getter then returns null.
 */
package com.melletro.muter.abi.sdk10a;

import java.util.Map;

/** A pay's outcome: Alipay's result map, or the server's VIP level and whether it recorded a payment. */
public class PayStatusResult {
    private final Map<String, Object> map;
    private final int vipLevel;
    private final int payResult;

    public PayStatusResult(Map<String, Object> map) {
        this.map = map;
        this.vipLevel = 0;
        this.payResult = 0;
    }

    public PayStatusResult(int vipLevel, int payResult) {
        this.map = null;
        this.vipLevel = vipLevel;
        this.payResult = payResult;
    }

    /**
     * Turns any stored value into text with toString; a missing key or a null map gives null.
     */
    private String get(String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    public String getResultStatus() {
        return get("resultStatus");
    }

    public String getSignKey() {
        return get("sign");
    }

    public String getSignedContent() {
        return get("result");
    }

    public String getTimestamp() {
        return get("timestamp");
    }

    public String getAliTrade() {
        return get("ali_trade");
    }

    public String getOurTrade() {
        return get("our_trade");
    }

    public String getExtra() {
        return get("extra");
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getPayResult() {
        return payResult;
    }
}
