package com.melletro.muter.abi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.AppItem;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The upgrade (of one type; the add screen's is 3) that the server says must be installed before some
 * apps are added: it asks the server, compares versions, and starts the install, reporting when the
 * package arrives.
 */
public class UpgradeManager {
    public interface Listener {
        void onComplete();

        void onLoading();
    }

    private static final SparseArray<UpgradeManager> INSTANCES = new SparseArray<>();
    private Context context;
    private final int type;
    private volatile UpgradeInfo upgradeInfo;
    private volatile List<String> pendingPackages;
    private volatile Listener listener;

    private UpgradeManager(int type) {
        this.type = type;
    }

    public static synchronized UpgradeManager getInstance(Context context, int type) {
        UpgradeManager manager = INSTANCES.get(type);
        if (manager == null) INSTANCES.put(type, manager = new UpgradeManager(type));
        manager.context = context.getApplicationContext();
        return manager;
    }

    /** The add screen's manager (type 3). */
    public static UpgradeManager getInstance(Context context) {
        return getInstance(context, 3);
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo info) {
        upgradeInfo = info;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The packages that the next {@link #refreshVersionState} asks about (null: none). */
    public void setPendingPackages(List<String> packages) {
        pendingPackages = packages;
    }

    /** True when the version is newer than the installed one of the upgrade's package, or that package is missing. */
    public boolean checkVersion(String version) {
        UpgradeInfo info = upgradeInfo;
        if (info == null || version == null) return false;
        try {
            String installed = context.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
            return compare(version, installed) > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Asks the server (blocking: off the main thread) for this type's upgrade and returns {@link #checkVersion} of it. */
    public boolean refreshVersionState(Context context, boolean force) {
        try {
            JsonObject request = new JsonObject();
            request.addProperty("type", type);
            request.add("pkgs", new Gson().toJsonTree(pendingPackages == null ? new ArrayList<String>() : pendingPackages));
            Request post = new Request.Builder().url(CommonData.UPGRADE_INFO_URL)
                    .post(RequestBody.create(MediaType.parse("text/plain"), AES.encrypt(request.toString()))).build();
            try (Response response = new OkHttpClient().newCall(post).execute()) {
                String answer = PU.decrypt(response.body().string(), CommonData.AESKey, "utf-8");
                upgradeInfo = new Gson().fromJson(answer, UpgradeAnswer.class).data;
            }
        } catch (Exception e) {
            LogUtil.error("UpgradeManager", "refreshVersionState: " + e);
        }
        return upgradeInfo != null && checkVersion(upgradeInfo.getVersion());
    }

    public boolean matches(UpgradeInfo info, AppItem game) {
        return info.getPkgs() != null && info.getPkgs().contains(game.packageName);
    }

    /** Whether the app may install packages, which an upgrade needs. */
    public boolean isEnabled(Context context) {
        return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
    }

    public boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the upgrade's download; the listener hears onComplete when the package is installed. */
    public void startUpgrade(Context context, boolean showLoading) {
        UpgradeInfo info = upgradeInfo;
        Listener waiting = listener;
        if (info == null) return;
        IntentFilter installed = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installed.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installed.addDataScheme("package");
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!info.getPackageName().equals(intent.getData().getSchemeSpecificPart())) return;
                c.unregisterReceiver(this);
                if (waiting != null) waiting.onComplete();
            }
        }, installed);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (showLoading && waiting != null) waiting.onLoading();
    }

    /** Compares dotted versions number by number ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static class UpgradeAnswer {
        UpgradeInfo data;
    }
}
