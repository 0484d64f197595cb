package com.melletro.muter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.example.bytedancebi.BiReport;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app list's messages and edits: the broadcast that tells the main screen of an added, removed,
 * launched or refreshed app, the add-game broadcast, and the ads of the list.
 */
public class AppListManager {
    /** Suffix (after the package name) of the broadcast that updates the main grid; extra "type". */
    public static final String actionUpdate = ".action.app_list.update";
    public static final int typeAddGame = 1;
    public static final int typeRemove = 2;
    public static final int typeLaunch = 3;
    public static final int typeRefresh = 4;
    /** Suffix of the add-app screen's broadcast that asks for an app to be added; extra "type". */
    public static final String ADD_GAME_ACTION_SUFFIX = ".action.add_game";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SDK = 1;

    private static final AppListManager INSTANCE = new AppListManager();
    private final Map<Integer, String> payConfigs = new java.util.concurrent.ConcurrentHashMap<>();
    private Context context;

    public static AppListManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Asks the main screen to load its ads again. */
    public void refreshData() {
        if (context != null) context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh_all_ad"));
    }

    /** The server's pay config of a kind (1: the VIP goods) as it answered it, still encrypted; "" before. */
    public String getPayConfig(int type) {
        String config = payConfigs.get(type);
        return config == null ? "" : config;
    }

    public void setPayConfig(int type, String config) {
        payConfigs.put(type, config);
    }

    public String getReportExtra() {
        try {
            return new JSONObject().put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public void reportAddGame(String name, String pkg, Map<String, String> params, String extra) {
        BiReport report = BiReport.create().putKey("da_pkg", pkg).putKey("da_name", name);
        for (Map.Entry<String, String> e : params.entrySet()) report.putKey("da_" + e.getKey(), e.getValue());
        report.putKey("da_extra", extra).apply("da_add_game");
    }

    /**
     * Changes the stored name ("gname") and icon ("ppath") of an app in a space; with refresh the main
     * grid is told.
     */
    public void editAppInfo(String gameId, String pkg, Map<String, String> edits, int uid, boolean refresh) {
        ArrayList<AppInfo> list = AppListStore.load(context);
        AppInfo info = AppListStore.find(list, uid, pkg);
        if (info == null) return;
        if (edits.containsKey("gname")) info.setAppName(edits.get("gname"));
        if (edits.containsKey("ppath")) info.setIconPath(edits.get("ppath"));
        if (gameId != null && !gameId.isEmpty()) info.setGameId(gameId);
        AppListStore.save(context, list);
        if (refresh) context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }
}
