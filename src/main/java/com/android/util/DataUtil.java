package com.android.util;

import com.melletro.muter.util.enc.AES;

public class DataUtil {
    /**
     * 通过 AES 处理传入的数据
     */
    static public String handleData(String data) {
        // No null or empty check here; input passes straight to AES.encrypt.
        return AES.encrypt(data);
    }
}
