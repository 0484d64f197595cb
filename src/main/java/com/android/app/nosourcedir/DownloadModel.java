/*
 * Holds the data behind DownloadHelper: it fetches download sources from the server and keeps
 * small state in SharedPreferences. The apk_download_info file maps a package name to its stored
 * APK path. The app_info file holds per-package third-party info under third_info_<package> and
 * the mobile-network always-download flag. Third-party info saved after a successful download is
 * later popped and reported to the server with an install action.
 */
package com.android.app.nosourcedir;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cpu.CpuUtil;
import com.android.app.nosourcedir.bean.DownloadBean;
import com.melletro.muter.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadModel {

    private static final String TAG = "DownloadModel";

    private Context context;

    public DownloadModel(Context context) {
        this.context = context;
    }

    /**
     * 保存应用的安装包路径
     */
    public void saveApkPath(String packageName, String path) {
        // Written with apply, so the value is visible at once but reaches disk asynchronously.
        SharedPreferences preferences = context.getSharedPreferences("apk_download_info", Context.MODE_PRIVATE);
        preferences.edit().putString(packageName, path).apply();
    }

    /**
     * 保存第三方信息
     */
    public void saveThirdInfo(String packageName, String thirdInfo) {
        // Empty package or info is ignored, so nothing is stored for a bean without third-party
        // info.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        String key = String.format("third_info_%s", packageName);
        SharedPreferences preferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        preferences.edit().putString(key, thirdInfo).apply();
    }

    /**
     * 取出并移除第三方信息
     */
    public String popThirdInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String key = String.format("third_info_%s", packageName);
        SharedPreferences preferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        String thirdInfo = preferences.getString(key, null);
        // The key is removed only when a value was found; a second pop for the same package
        // returns null.
        if (!TextUtils.isEmpty(thirdInfo)) {
            preferences.edit().remove(key).apply();
        }
        return thirdInfo;
    }

    public void setAlwaysDownload() {
        SharedPreferences preferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("mobile_network_always_download", true).apply();
    }

    /**
     * Defaults to false, so the NetworkDialog keeps appearing on mobile data until the always
     * option is chosen.
     */
    public boolean isAlwaysDownload() {
        SharedPreferences preferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        return preferences.getBoolean("mobile_network_always_download", false);
    }

    public List<DownloadBean> requestDownloadInfo(String packageName) {
        // The request carries the package, the CPU ABI and a fixed versionCode of 0; put failures
        // are ignored.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("packageName", packageName);
            requestObject.put("cpu", CpuUtil.getCpuAbi());
            requestObject.put("versionCode", 0);
        } catch (Exception e) {
        }
        // The response body comes back as a string; DownloadHelper calls this method from a
        // background task.
        String response = OkNetUtil.post(CommonData.userIconServerHostUrlSsl + "apiservice/app/download", requestObject.toString());
        LogUtil.debug(TAG, "requestDownloadInfo response : " + response);
        // An empty response, a parse failure or a missing list all give null, which DownloadHelper
        // handles the same as an empty list.
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        List<DownloadBean> results = null;
        try {
            JSONObject responseObject = new JSONObject(response).getJSONObject("data");
            if (responseObject == null) {
                return null;
            }
            JSONArray listArray = responseObject.getJSONArray("list");
            results = new Gson().fromJson(listArray.toString(), new TypeToken<List<DownloadBean>>() {
            }.getType());
        } catch (Exception e) {
            Log.d(TAG, "failed in requestDownloadInfo : " + e.getMessage());
        }
        if (results == null) {
            return null;
        }

        // Walking backwards lets remove(i) drop invalid beans without shifting entries not yet
        // checked; if every bean is invalid the result is an empty list.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (!results.get(i).isValid()) {
                results.remove(i);
            }
        }

        return results;
    }

    /**
     * Empty info or action sends nothing, and the server's response is only logged.
     */
    public void reportDownloadToThird(String thirdInfo, String action) {
        if (TextUtils.isEmpty(thirdInfo) || TextUtils.isEmpty(action)) {
            return;
        }
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("thirdInfo", thirdInfo);
            requestObject.put("action", action);
        } catch (Exception e) {
        }
        String response = OkNetUtil.post(CommonData.userIconServerHostUrlSsl + "apiservice/app/third/info/report", requestObject.toString());
        Log.d(TAG, "reportDownload2Third response : " + response);
    }
}
