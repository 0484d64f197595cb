package com.melletro.muter.abi.sdk;

import java.util.ArrayList;

/**
 * STAND-IN for the sign-in SDK's account records (an account's keys by index, such as the key of its
 * app-list cache). Sign-in is a plain stand-in here, so no account keeps records on this device.
 */
public class AccountRecord {
    public static ArrayList<AccountRecord> listForUid(String uid) {
        return new ArrayList<>();
    }

    public KeyInfo getKeyInfo(int index) {
        return null;
    }
}
