package com.melletro.muter.constants;

/** Package lists the app knows by name. */
public class PackageLists {
    /** The apps most often added as copies: the add screen's hot group shows those of them the device has, in this order. */
    public static final String[] DEFAULT_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.eg.android.AlipayGphone",
            "com.ss.android.ugc.aweme", "com.sina.weibo"};
}
