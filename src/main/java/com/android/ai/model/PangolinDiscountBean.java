package com.android.ai.model;

import com.google.gson.JsonObject;

/**
 * The server's discount offer ("intelligent discount") for the user's group: its texts, the discount
 * (type 1 yuan off, 2 a rate such as 8 = 80%; per order group in dynamicDiscount), how often its guide
 * dialog may show, and when it ends (endTime, ms).
 */
public class PangolinDiscountBean {
    private String group;
    private int layoutStyle;
    private String title;
    private String content;
    private int discountType;
    private float discountValue;
    private JsonObject dynamicDiscount;
    private String ticketId;
    private String floatText;
    private int totalTimes;
    private int dayTimes;
    private String confirmName;
    private String dialogTitle;
    private String buttonText;
    private int noPullTag;
    private int vipEntrance;
    private int showType;
    private String discountTip;
    private long endTime;

    public String getGroup() {
        return group;
    }

    /** 1: the orders in one row. */
    public int getLayoutStyle() {
        return layoutStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getDiscountType() {
        return discountType;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public JsonObject getDynamicDiscount() {
        return dynamicDiscount;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getFloatText() {
        return floatText;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public int getDayTimes() {
        return dayTimes;
    }

    public String getConfirmName() {
        return confirmName;
    }

    public CharSequence getDialogTitle() {
        return dialogTitle;
    }

    public CharSequence getButtonText() {
        return buttonText;
    }

    /** 1: the VIP badge goes beside the user's name. */
    public int getNoPullTag() {
        return noPullTag;
    }

    public int getVipEntrance() {
        return vipEntrance;
    }

    /** 1: the offer opens straight as the pay-order dialog. */
    public int getShowType() {
        return showType;
    }

    public String getDiscountTip() {
        return discountTip;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "PangolinDiscountBean{group=" + group + ", discountType=" + discountType + ", discountValue="
                + discountValue + ", endTime=" + endTime + "}";
    }
}
