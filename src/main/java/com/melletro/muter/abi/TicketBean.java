/*
 * A ticket as Gson reads it from the server's JSON, where several fields carry their server names,
 * and as it travels between screens as a Parcelable. writeToParcel and CREATOR handle the same
 * fifteen fields in the same order, so a new field must go into both at the same position. isValid
 * returns the same flag as isUsable, and getExpireTime returns the same value as getEndTime.
 */
package com.melletro.muter.abi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A coupon of the user's, as the server lists it. Type 1 takes a discount (8 = 80%), 2 sets a fixed price,
 * 3 takes reducePrice off from fullPrice on, 4 is an experience ticket (VIP for some days). Times in seconds.
 */
public class TicketBean implements Parcelable {
    @SerializedName("ticketId")
    private String id;
    @SerializedName("ticketType")
    private int type;
    @SerializedName("ticketDiscount")
    private int discount;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    @SerializedName("orderIdList")
    private List<String> orderIds;
    @SerializedName("canUse")
    private boolean usable;
    private int experienceDays;
    private String orderType;
    @SerializedName("ticketStartTime")
    private long startTime;
    @SerializedName("ticketEndTime")
    private long endTime;
    @SerializedName("ticketText")
    private String text;
    private String rid;
    private int status;

    /** Whether a ticket id is one the server can take in a pay (its own numeric ids). */
    public static boolean isPayableTicket(String id) {
        // Null or empty ids fail. Otherwise every character must be a digit: "123" passes, while
        // "12a" and "-5" fail.
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getDiscount() {
        return discount;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    /**
     * Comes from the server's "canUse"; MyTicketActivity lets only these tickets be tapped and
     * returned.
     */
    public boolean isUsable() {
        return usable;
    }

    public boolean isValid() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public String getOrderType() {
        return orderType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }

    public String getRid() {
        return rid;
    }

    /** 4: an experience ticket that a VIP spends at once; other values go through the purchase screen. */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "TicketBean{id=" + id + ", type=" + type + ", usable=" + usable + ", orderIds=" + orderIds + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(discount);
        dest.writeFloat(fixedPrice);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeStringList(orderIds);
        // The boolean is written as an int, 1 or 0, and read back by comparing with 1.
        dest.writeInt(usable ? 1 : 0);
        dest.writeInt(experienceDays);
        dest.writeString(orderType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(text);
        dest.writeString(rid);
        dest.writeInt(status);
    }

    public static final Creator<TicketBean> CREATOR = new Creator<TicketBean>() {
        @Override
        public TicketBean createFromParcel(Parcel in) {
            TicketBean bean = new TicketBean();
            bean.id = in.readString();
            bean.type = in.readInt();
            bean.discount = in.readInt();
            bean.fixedPrice = in.readFloat();
            bean.fullPrice = in.readFloat();
            bean.reducePrice = in.readFloat();
            // readStringList fills an existing list, so a new one is created first. The read copy
            // therefore never has a null orderIds, even when the written one did.
            bean.orderIds = new ArrayList<>();
            in.readStringList(bean.orderIds);
            bean.usable = in.readInt() == 1;
            bean.experienceDays = in.readInt();
            bean.orderType = in.readString();
            bean.startTime = in.readLong();
            bean.endTime = in.readLong();
            bean.text = in.readString();
            bean.rid = in.readString();
            bean.status = in.readInt();
            return bean;
        }

        @Override
        public TicketBean[] newArray(int size) {
            // Lets the Parcel machinery build typed arrays of tickets.
            return new TicketBean[size];
        }
    };
}
