package com.melletro.muter.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the app's server protocol: AES/CBC/PKCS5Padding under {@link CommonData#AESKey}, the key's
 * bytes also the IV, the result in Base64. {@code PU.decrypt} is the other direction.
 */
public class AES {
    public static String encrypt(String data) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, CommonData.AESKey)
                    .doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Cipher cipher(int mode, String key) throws Exception {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes, 0, 16));
        return cipher;
    }
}
