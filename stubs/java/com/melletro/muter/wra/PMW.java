package com.melletro.muter.wra;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * STAND-IN for the multi-app engine's package manager (the engine is not rebuilt): the packages added
 * to each space (user id), kept on the device in the SharedPreferences file "pmw" under "packages_" + user
 * id. Like the engine, it lives in the app's process and finds the application itself.
 */
public class PMW {
    private static final PMW INSTANCE = new PMW();

    public static PMW getInstance() {
        return INSTANCE;
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("pmw", Context.MODE_PRIVATE);
    }

    /** The packages of a space, one map each with the key "pkg", in name order. */
    public SparseArray<HashMap<String, Object>> getPackages(int userId) {
        SparseArray<HashMap<String, Object>> packages = new SparseArray<>();
        for (String pkg : new TreeSet<>(prefs().getStringSet("packages_" + userId, new HashSet<>()))) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("pkg", pkg);
            packages.put(packages.size(), info);
        }
        return packages;
    }

    public void removePackage(int userId, String pkg) {
        Set<String> packages = new HashSet<>(prefs().getStringSet("packages_" + userId, new HashSet<>()));
        packages.remove(pkg);
        prefs().edit().putStringSet("packages_" + userId, packages).apply();
    }

    /** Sends the broadcast to each of the packages (the engine delivers it inside its spaces). */
    public void broadcastToPackages(Intent intent, List<String> pkgs) {
        for (String pkg : pkgs) {
            app().sendBroadcast(new Intent(intent).setPackage(pkg));
        }
    }
}
