package com.melletro.muter.abi.sdk10a;

/** What one pay takes: its prices, the orders (batch JSON), the order flag and the channel it goes by. */
public class PayInfoBean {
    private String payPrice;
    private final String reducePrice;
    private final String originalPrice;
    private String discountPrice;
    private String batchInfo;
    private String biInfo;
    private String flag;
    private String orderName;
    private String orderType;
    private int channelId;

    public PayInfoBean(String payPrice, String reducePrice, String originalPrice) {
        this.payPrice = payPrice;
        this.reducePrice = reducePrice;
        this.originalPrice = originalPrice;
    }

    /** What is paid: the total set by setDiscountPrice (a batch, auto-renew), else the pay price. */
    public String getPayPrice() {
        return discountPrice != null ? discountPrice : payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    /** The price before coupons and discounts; a total set by setDiscountPrice is its own original. */
    public String getOriginalPrice() {
        return discountPrice != null ? discountPrice : originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    /** The total of a batch of orders, or the auto-renew amount, which replaces the prices. */
    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getBatchInfo() {
        return batchInfo;
    }

    public void setBatchInfo(String batchInfo) {
        this.batchInfo = batchInfo;
    }

    public void setBiInfo(String biInfo) {
        this.biInfo = biInfo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "PayInfoBean{payPrice=" + payPrice + ", reducePrice=" + reducePrice + ", originalPrice=" + originalPrice
                + ", discountPrice=" + discountPrice + ", batchInfo=" + batchInfo + ", flag=" + flag + "}";
    }
}
