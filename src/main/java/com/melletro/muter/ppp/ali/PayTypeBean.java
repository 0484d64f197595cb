package com.melletro.muter.ppp.ali;

/** A pay channel as the purchase screen offers it: its name, the server's id and channel. Identity equality. */
public class PayTypeBean {
    private final String name;
    private final int id;
    private final int channel;

    public PayTypeBean(String name, int id, int channel) {
        this.name = name;
        this.id = id;
        this.channel = channel;
    }

    public PayTypeBean(String name, int id) {
        this(name, id, id);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** 6: a pay that goes out under its order flag (startPayWithFlag). */
    public int getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "PayTypeBean{" + name + ", id=" + id + ", channel=" + channel + "}";
    }
}
