package com.melletro.muter.abi;

import com.google.gson.annotations.SerializedName;

/**
 * One order of the goods list that the server sends. Type "102" VIP, "103" no-ad, "107" auto-renew,
 * "100"/"101" not for sale here; a multiple one is bought in a quantity. Identity equality: the screen keys maps by it.
 */
public class OrderItemBean {
    private String id;
    private String name;
    private String type;
    private String price;
    @SerializedName("old_price")
    private String oldPrice;
    @SerializedName("group_id")
    private String groupId;
    private boolean multiple;
    private String description;
    private transient String priceText;
    private transient int count;
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public String getDescription() {
        return description;
    }

    /** The price as the order list shows it: its own text (auto-renew: per month), else the price. */
    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "OrderItemBean{id=" + id + ", name=" + name + ", type=" + type + ", price=" + price
                + ", count=" + count + ", selected=" + selected + "}";
    }
}
