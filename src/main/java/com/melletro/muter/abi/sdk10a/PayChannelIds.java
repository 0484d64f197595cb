package com.melletro.muter.abi.sdk10a;

/** The server's ids of the pay channels on offer; -1 for one that is not. */
public class PayChannelIds {
    public static int alipayId = -1;
    public static int wechatId = -1;
}
