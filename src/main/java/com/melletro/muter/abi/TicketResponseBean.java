package com.melletro.muter.abi;

import java.util.List;

/** The server's ticket list: the tickets, its clock (seconds) and the page that explains them. */
public class TicketResponseBean {
    private long serverCurrentTime;
    private String url;
    private List<TicketBean> tickets;

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public long getServerTime() {
        return serverCurrentTime;
    }

    public String getUrl() {
        return url;
    }

    public List<TicketBean> getTickets() {
        return tickets;
    }

    @Override
    public String toString() {
        return "TicketResponseBean{serverCurrentTime=" + serverCurrentTime + ", tickets=" + tickets + "}";
    }
}
