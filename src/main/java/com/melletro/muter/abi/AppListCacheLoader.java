package com.melletro.muter.abi;

import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.melletro.muter.AppItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the app-list cache: a directory with one file per package, holding the app's label encrypted
 * (AES/CBC) under the account's key; the apps become the add screen's list.
 */
public class AppListCacheLoader {
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator;
    }

    /** Loads the cache at path with the key (data) and IV of the uid's account, then lets the screen rebuild its list. */
    public static void load(String uid, String path, String data, String iv, FragmentActivity activity, int from,
                            boolean refresh, String extra, int mode) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        List<AppItem> apps = new ArrayList<>();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(data, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            for (File file : files) {
                apps.add(new AppItem(file.getName(), new String(cipher.doFinal(Files.readAllBytes(file.toPath())), "UTF-8")));
            }
        } catch (Exception e) {
            return;
        }
        GameListLoader.setCommonGames(apps);
    }
}
