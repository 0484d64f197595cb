/*
 * Keeps the grid's list as one JSON array string in SpM. load parses that string into AppInfo
 * objects, and save writes the whole list back, with each entry's package, name, uid, install
 * type, icon, game id and new flag under short keys. find searches a list that was already loaded.
 * A change to the list lasts only once save runs, and load and save must use the same keys.
 */
package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.common.SpM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The main grid's list of added apps, in the grid's order, kept on the device (SpM "app_list"). */
public class AppListStore {
    private static final String FILE = "app_list";
    private static final String KEY = "apps";

    /**
     * When nothing is stored, "[]" gives an empty list. An entry without "pkg" throws
     * JSONException, which ends the loop, so the entries read before it are returned and the rest
     * are dropped.
     */
    public static ArrayList<AppInfo> load(Context context) {
        ArrayList<AppInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(SpM.getString(context, FILE, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AppInfo info = new AppInfo(o.getString("pkg"), o.optString("name"), o.optInt("uid"));
                // A missing type reads as -1 (not chosen), and a missing icon or gid reads as "".
                // A missing "new" reads as false, so a reloaded entry shows the badge only if true
                // was saved.
                info.setAppInstallType(o.optInt("type", -1));
                info.setIconPath(o.optString("icon"));
                info.setGameId(o.optString("gid"));
                info.setNew(o.optBoolean("new"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void save(Context context, List<AppInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AppInfo info : list) {
                // Each save replaces the whole stored string, so the stored order is the list's
                // order.
                array.put(new JSONObject().put("pkg", info.getAppPackageName()).put("name", info.getAppName())
                        .put("uid", info.getUid()).put("type", info.getAppInstallType()).put("icon", info.getIconPath())
                        .put("gid", info.getGameId()).put("new", info.isNew()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SpM.putString(context, FILE, KEY, array.toString());
    }

    /** The stored entry of a package in a space, or null. */
    public static AppInfo find(List<AppInfo> list, int uid, String pkg) {
        for (AppInfo info : list) {
            // The first match wins, so a duplicate (uid, pkg) entry further on is never returned.
            // A null pkg matches nothing.
            if (info.getUid() == uid && info.getAppPackageName().equals(pkg)) return info;
        }
        return null;
    }
}
