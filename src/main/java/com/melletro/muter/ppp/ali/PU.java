package com.melletro.muter.ppp.ali;

import android.util.Base64;

import com.melletro.muter.util.enc.AES;

import javax.crypto.Cipher;

/** Pay utilities: the VIP state, orders and the protocol's answers. */
public class PU {
    /** Decrypts an answer of the app's server protocol (see {@link AES}). */
    public static String decrypt(String data, String key, String charset) {
        try {
            return new String(AES.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), charset);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
