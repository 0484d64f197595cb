package com.melletro.muter.abi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.app.util.AbiUtil;
import com.android.downloadmodule.FileDownloader;
import com.android.pkg.PackageQuery;
import com.melletro.muter.AppInstallHelper;
import com.melletro.muter.AppListManager;
import com.melletro.muter.AppState;
import com.melletro.muter.GameUtil;
import com.melletro.muter.R;
import com.melletro.muter.ServerConfigLoader;
import com.melletro.muter.abi.util.FileMd5;
import com.melletro.muter.common.SpM;
import com.melletro.muter.info.PhoneInfoUser;
import com.melletro.muter.kxqp.util.IHU;
import com.melletro.muter.statistic.StatisticUtil;
import com.melletro.muter.storage.AppDirHelper;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.ui.MJBManager;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.wra.PMW;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.model.MainPkgInfoBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.TaskRunner;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbiManager {

    private static final String TAG = "AbiManager";
    /**
     * Remembers the app whose APK was last handed to the system installer from a locally validated
     * or downloaded file, so checkIsLocalDownloadAppInfo can recognise the next install of that
     * package; it is cleared as soon as one call matches it.
     */
    private static AppInfo sAppInfo;
    /**
     * Lazily parsed copy of the ABI config JSON stored under abi_config/abi_config. It stays null
     * while the stored value is empty or unparsable, so getsAbiConfigBean retries the read and
     * parse on every call until one succeeds or a setter fills it.
     */
    private static AbiConfigBean sAbiConfigBean;
    /**
     * Lazily parsed assistant download info from abi_config/assistant_config, with the same
     * retry-while-null behaviour as sAbiConfigBean; onClickRight in the install dialog uses null
     * here as the signal to fetch it from the server.
     */
    private static AssistantInfoBean sAssistantInfoBean;
    /**
     * Keeps at most one install-assistant dialog referenced: a new one dismisses the previous, and
     * the dismiss listener or the scheduled timer task sets this back to null.
     */
    private static Dialog sInstallAssistantDialog;
    /**
     * Single start-assistant dialog, managed the same way as sInstallAssistantDialog and returned
     * to the caller of showDialogForStartAssistantPkg.
     */
    private static Dialog sStartAssistantDialog;
    /**
     * Carries the start dialog's checkbox state from onCheckedChanged to the right-button click,
     * where it is written to start_assistant_pkg_permission_not_remind; it is reset to false
     * whenever that dialog is built or the install dialog is offered.
     */
    public static boolean mStartAssistantPkgPermissionNotRemind;
    /**
     * One-shot callback run on the UI thread at the end of a showDialogForReInstallApp pass and
     * then cleared, so it must be registered again before each pass that should trigger a refresh.
     */
    private static RefreshCallback sCallBackForReFreshAppInfo;
    /**
     * Process-wide guard so the assistant bitness is reported to BiManager only once per process,
     * on the first call that finds the assistant package.
     */
    private static boolean assistantPkgStatistic;

    /**
     * The rest of the class treats this process's bitness as the main package's bitness, so the
     * assistant is taken to be the opposite one.
     */
    public static boolean checkIsAbi64() {
        LogUtil.info(TAG, "checkIsAbi64: start ");
        boolean is64BitProcess = is64BitProcess();
        LogUtil.info(TAG, "checkIsAbi64: end = " + is64BitProcess);
        return is64BitProcess;
    }

    public static void setCurrentPkgAbi(Context context) {
        // Writes a fixed 64 as original_abi whatever the device is; getLastAbi reads it back, so
        // after this call checkAbiStatusIsOk passes on devices isIs64Phone treats as 64-bit.
        LogUtil.info(TAG, "setCurrentPkgAbi: " + 64);
        SpM.put(context, "abi_config", "original_abi", 64);
    }

    public static AssistantInfoBean getAssistantInfoBean() {
        if (sAssistantInfoBean == null) {
            String assistantConfig = SpM.get(GlobalConfig.getContext(), "abi_config",
                    "assistant_config", null);
            // An absent or empty stored value leaves the cache null instead of building an empty
            // bean, and a parse failure is only printed, so callers must handle a null return.
            if (!TextUtils.isEmpty(assistantConfig)) {
                try {
                    sAssistantInfoBean = new Gson().fromJson(assistantConfig, AssistantInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAssistantInfoBean;
    }

    public static void setAssistantInfoBean(AssistantInfoBean assistantInfoBean) {
        sAssistantInfoBean = assistantInfoBean;
    }

    public static AbiConfigBean getsAbiConfigBean() {
        if (sAbiConfigBean == null) {
            String configStr = SpM.get(GlobalConfig.getContext(),
                    "abi_config", "abi_config", null);
            // Same lazy pattern as getAssistantInfoBean: a null result means no usable config is
            // stored yet, and launchAppWithMasterAssitant reacts to that by loading the config
            // from the server.
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    sAbiConfigBean = new Gson().fromJson(configStr, AbiConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAbiConfigBean;
    }

    public static void setsAbiConfigBean(AbiConfigBean sAbiConfigBean) {
        // Replaces only the in-memory cache; nothing is written to preferences here, so a later
        // null check in getsAbiConfigBean sees this value, not the stored JSON.
        AbiManager.sAbiConfigBean = sAbiConfigBean;
        LogUtil.debug(TAG, "setsAbiConfigBean: " + AbiManager.sAbiConfigBean);
    }

    public static void addApp(final Context context, AppInfo appInfo) {

        int uid = appInfo.getUid();
        String appPackage = appInfo.getAppPackageName();
        // Everything below is gated on the dialog helper's status check (called with a null second
        // argument); when it reports false, nothing is installed and appInfo is left unchanged.
        boolean ssistantStatus = AssistantDialogHelper.checkAssistantStatus(context, null);
        LogUtil.info(TAG, "addApp: " + "ssistantStatus = " + ssistantStatus + ", " + uid
                + ", " + appPackage + ", " + appInfo.isArm64());
        if (ssistantStatus) {
            String apkPath = GameUtil.getApkPath(context, appPackage);
            // Installs the APK that GameUtil reports for the locally installed package into the
            // same uid: silently, replacing any existing copy and granting permissions.
            boolean installSuccess = new AppInstallHelper.Builder()
                    .setApkPath(apkPath)
                    .setUid(uid)
                    .setReplaceExisting(true)
                    .setGrantPermissions(true)
                    .setSilent(true)
                    .build(context);

            // On success the in-memory AppInfo is marked as in the assistant with download status
            // 1, the environment's view of the app is refreshed, and the persisted app list is
            // rewritten to match, in that order.
            if (installSuccess) {
                appInfo.setInAssistant(true);
                appInfo.setDownloadStatus(1);
                GameUtil.getInstance().refreshApp(context, appPackage, uid, false);
                updateConfigWithInstallToAssistant(uid, appPackage, apkPath);
                // An app flagged arm64 has AppListManager's arm64 config updated for its package
                // and uid with true, and its in-memory flag is cleared afterwards, so later checks
                // treat it as an assistant app.
                if(appInfo.isArm64()) {
                    AppListManager.getInstance().updateArm64Config(appInfo.getAppPackageName(), appInfo.getUid(), true);
                    appInfo.setArm64(false);
                    Log.d(TAG, "addApp: clear arm64 config");
                }
            }
        }
    }

    public static void updateConfigWithInstallToAssistant(int uid, String appPackage, String apkPath) {
        AppListManager appListManager = AppListManager.getInstance();
        // Initialises the list from the global context before querying it, so this method does not
        // depend on the caller having loaded the list.
        appListManager.init(GlobalConfig.getContext());
        boolean exists = appListManager.exists(appPackage, -1, 0, uid);
        // A missing entry for the package and uid is created locally first, so the editDetail call
        // below has an entry to update.
        if (!exists) {
            LogUtil.info(TAG, "updateConfigWithInstallToAssistant: addLocal");
            appListManager.addLocal(appPackage, uid);
        }

        // The same four keys are written by showDialogForReInstallApp and installApkInData with
        // other values (inAssistant false, importFromSdCard true or false), so keep the three
        // writers in step when adding fields.
        Map<String, String> map = new HashMap<>();
        map.put("savepath", apkPath);
        map.put("dstatus", String.valueOf(1));
        map.put("importFromSdCard", String.valueOf(false));
        map.put("inAssistant", String.valueOf(true));
        LogUtil.info(TAG, "updateConfigWithInstallToAssistant: "
                + "savePath = " + apkPath
                + ", importFromSdCard = " + false
                + ", inAssistant = " + true);

        // The list is chosen by the source key derived from the uid, so each uid's entry is edited
        // separately.
        appListManager.editDetail("", appPackage, map, appListManager.getSourceKey(uid), true);
    }


    public static int getAssistantPkgVersion(Context context) {
        String pkgName = getAssistantPkgName(context);

        // Version code of the opposite-bitness assistant package, looked up by the name
        // getAssistantPkgName builds from this process's bitness.
        int apkVersion = GameUtil.getVersionCode(context, pkgName);
        Log.d(TAG, "getAssistantPkgVersion: apkVersion = " + apkVersion);
        return apkVersion;
    }

    public static boolean checkUpdateAssistantPkg(Context context) {
        // Returns true only when the assistant counts as installed and its version code is below
        // 876: for example version 870 gives true and 876 gives false. An absent assistant gives
        // false, so callers test installation on their own.
        boolean installed = checkAssistantPkgInstalled(context);
        if (installed) {
            int apkVersion = getAssistantPkgVersion(context);
            if (apkVersion < 876) {
                Log.d(TAG, "checkUpdateAssistantPkg: needUpdate");
                return true;
            }
        }
        return false;
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        // Delegates with withVersionCheck set to true.
        return checkAssistantPkgInstalled(context, true);
    }

    public static boolean checkAssistantPkgInstalled(Context context, boolean withVersionCheck) {
        LogUtil.info(TAG, "checkAssistantPkgInstalled: withVersionCheck = " + withVersionCheck);
        String pkgName = getAssistantPkgName(context);
        // A plain lookup comes first. The alternative lookup (extra true argument) is only tried
        // when preferences show the assistant was seen before, or was being installed moments ago.
        PackageInfo packageInfo = PackageQuery.getPackageInfo(context, pkgName);

        if (packageInfo == null) {
            String spPkgName = SpM.get(context, "abi_config", "assistant_pkg_name", "");
            int assistantVer;
            // The cached version only counts when it was stored for this same package name; if the
            // process bitness changes, the assistant name changes and the cached value is ignored.
            if (TextUtils.equals(pkgName, spPkgName)) {
                assistantVer = SpM.get(context, "abi_config", "assistant_apk_ver", 0);
            } else {
                assistantVer = 0;
            }
            LogUtil.info(TAG, "checkAssistantPkgInstalled: " + "assistantVer = " + assistantVer + ", spAssistantPkg = " + spPkgName);
            if (assistantVer > 0) {
                packageInfo = PackageQuery.getPackageInfo(context, pkgName, true);
            } else {
                long startInstallTime = SpM.get(context, "abi_config",
                        "assistant_start_install_time", 0L);
                // Taking abs keeps a clock moved backwards from giving a negative difference; a
                // stored 0 gives a difference equal to the current epoch millis, far above the
                // limit.
                long diffTime = Math.abs(System.currentTimeMillis() - startInstallTime);
                LogUtil.info(TAG, "checkAssistantPkgInstalled: " + "diffTime = " + diffTime);
                // Within five minutes (300000 ms) of the install start that downloadAssistantPkg
                // records, the alternative lookup is tried once. The timestamp is then reset to 0,
                // so later calls take the ordinary path.
                if (diffTime < 5 * 60 * 1000) {
                    LogUtil.info(TAG, "checkAssistantPkgInstalled: 5min内发起安装过，直接获取一次packageInfo判断");
                    packageInfo = PackageQuery.getPackageInfo(context, pkgName, true);
                    SpM.put(context, "abi_config", "assistant_start_install_time", 0L);
                }
            }
        }

        LogUtil.info(TAG, "checkAssistantPkgInstalled: " + pkgName + ", " + packageInfo);
        // A successful lookup persists the version and package name, which feed the fallback above
        // and the .b32 fallback in isIs64Phone.
        if (packageInfo != null && !TextUtils.isEmpty(pkgName)) {
            if(!assistantPkgStatistic) {
                // The assistant counts as 64-bit when its name ends in .b64 and as 32-bit
                // otherwise; the value is reported once per process through assistantPkgStatistic.
                int abi = pkgName.endsWith(".b64") ? 64 : 32;
                BiManager.reportAbiBit(abi);
                assistantPkgStatistic = true;
            }
            SpM.put(context, "abi_config", "assistant_apk_ver", packageInfo.versionCode);
            SpM.put(context, "abi_config", "assistant_pkg_name", pkgName);
        }
        return packageInfo != null;
    }

    public static boolean check64BitPkgInstalled(Context context) {
        // Checks the host's .b64 package whatever this process's bitness is, unlike
        // getAssistantPkgName, which picks the suffix from the bitness.
        String pkg64Bit = context.getPackageName() + ".b64";
        boolean installed = false;

        try {
            PackageInfo packageInfo = PackageQuery.getPackageInfo(context, pkg64Bit);
            if (packageInfo == null) {
                // Falls back to the alternative lookup when the plain one finds nothing.
                packageInfo = PackageQuery.getPackageInfo(context, pkg64Bit, true);
            }
            String sourceDir = GameUtil.getSourceDir(packageInfo);
            // Counts as installed only if a source APK path is known and the file exists on disk;
            // any exception during the lookups leaves the result false.
            if (!TextUtils.isEmpty(sourceDir) && (new File(sourceDir).exists())) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "check64BitPkgInstalled: " + installed);
        return installed;
    }

    public static String getAssistantPkgName(Context context) {
        // The suffix is the assistant's bitness, the opposite of this process: for a host package
        // x.y, a 64-bit process gives x.y.b32 and a 32-bit process gives x.y.b64.
        boolean abi64 = checkIsAbi64();
        String pkgName;
        if (abi64) {
            pkgName = context.getPackageName() + ".b32";
        } else {
            pkgName = context.getPackageName() + ".b64";
        }
        return pkgName;
    }

    public static void checkNeedReInstall(Context context, AppInfo beforeInstallAppInfo, Runnable afterInstallRunnable) {
        // The uid, package and inAssistant flag are captured before the dialog shows; addApp may
        // later set inAssistant to true on the same object, but the decision uses the captured
        // value.
        final int uid = beforeInstallAppInfo.getUid();
        final String pkg = beforeInstallAppInfo.getAppPackageName();
        final boolean inAssistant = beforeInstallAppInfo.isInAssistant();
        LogUtil.info(TAG, "checkNeedReInstall: " + uid + ", " + pkg + ", " + afterInstallRunnable + ", " + inAssistant);

        // Nothing is installed until the assistant dialog is dismissed; the empty string is passed
        // as the helper's second argument.
        AssistantDialogHelper.showAssistantDialog(context, "", new AssistantDialogHelper.DismissCallback() {
            @Override
            public void onDismiss() {
                LogUtil.info(TAG, "checkNeedReInstall onDismiss: ");
                // The package-manager queries and the possible install run on the serial executor,
                // ordered with other serial tasks and off the UI thread.
                TaskRunner.runSerial(() -> reinstallIfNeeded(uid, pkg, inAssistant, context, beforeInstallAppInfo, afterInstallRunnable));
            }

            // Installs into the assistant when the environment has no application info for this
            // uid, or when the app was not in the assistant before. Otherwise it reinstalls only
            // if the environment lists this very package among the unavailable ones for the uid.
            private static void reinstallIfNeeded(int uid, String pkg, boolean inAssistant, Context context, AppInfo beforeInstallAppInfo, Runnable afterInstallRunnable) {
                LogUtil.info(TAG, "checkNeedReInstall computationAfterSerial: ");
                ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
                LogUtil.info(TAG, "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + uid + ", " + pkg + ", " + inAssistant);
                if (applicationInfo == null || !inAssistant) {
                    addApp(context, beforeInstallAppInfo);
                } else {
                    List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(uid, pkg);
                    Log.d(TAG, "unavailblePackages = " + (unavailblePackages != null ? unavailblePackages.size() : null));
                    if (unavailblePackages != null && unavailblePackages.size() > 0) {
                        for (String s : unavailblePackages) {
                            Log.d(TAG, " unavailblePkg = " + s);
                        }
                        if (unavailblePackages.contains(pkg)) {
                            addApp(context, beforeInstallAppInfo);
                        }
                    }
                }

                // The follow-up runnable is posted to the UI thread whether or not an install
                // happened or succeeded.
                if (afterInstallRunnable != null) {
                    TaskRunner.runOnUi(afterInstallRunnable);
                }
            }
        });


    }

    public static boolean checkAbiStatusIsOk(Context context) {
        boolean abiStatusIsOk = true;
        // getLastAbi is called with a default of 32, so nothing stored below the version threshold
        // fails on 64-bit devices: for example firstApkVersion 805 with threshold 808 and no
        // stored value gives 32, so the result is false.
        int abi = getLastAbi(context, true);
        boolean is64Phone = isIs64Phone(context);
        LogUtil.info(TAG, "checkAbiStatusIsOk: " + "lastAbi = " + abi + ", " + true + ", is64Phone = " + is64Phone);
        // Devices that isIs64Phone does not treat as 64-bit are always OK; 64-bit ones need a
        // recorded original ABI of 64.
        if (is64Phone) {
            abiStatusIsOk = abi == 64;
        }
        LogUtil.info(TAG, "checkAbiStatusIsOk: " + abiStatusIsOk);
        return abiStatusIsOk;
    }

    private static int getLastAbi(Context context, boolean abiDefault) {
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        // The threshold starts at 808 and the first true MJBManager flag in this chain replaces
        // it; the install-wording and update-wording cases keep 808.
        int version = 808;
        if (MJBManager.usesBaseVersion800()) {
            version = 800;
        } else if (MJBManager.showsAssistantUpdateTitle()) {
            version = 806;
        } else if (MJBManager.usesInstallWording()) {
            // keeps 808
        } else if (MJBManager.usesBaseVersion812()) {
            version = 812;
        } else if (MJBManager.usesUpdateWording()) {
            // keeps 808
        } else if (MJBManager.ignoresFirstApkVersion()) {
            version = 800;
            // Forcing firstApkVersion to 0 puts it below the 800 threshold, so the stored value
            // falls back to 32, or to -1 when abiDefault is false.
            firstApkVersion = 0;
        } else if (MJBManager.showsLaunchNotice()){
            version = 900;
        } else {
            version = 800;
        }
        LogUtil.info(TAG, "checkAbiStatusIsOk: " + "firstApkVersion = " + firstApkVersion
                + ", " + version + ", default = " + abiDefault);

        // Only the default changes, and a stored original_abi always wins: for example with
        // firstApkVersion 805 and threshold 808, the default is 32 (or -1 when abiDefault is
        // false), while 810 or above defaults to 64.
        if (firstApkVersion < version) {
            return SpM.get(context, "abi_config", "original_abi", abiDefault ? 32 : -1);
        } else {
            return SpM.get(context, "abi_config", "original_abi", 64);
        }

    }

    public static void showDialogToInstallOriginalApk(Context context) {
        Log.d(TAG, "showDialogToInstallOriginalApk: ");

        // The message gets this process's bitness as current and the opposite one as the other;
        // for example a 64-bit process gives '64' and '32'.
        String currentAbi = getMainPkgABI();
        String otherAbi = String.valueOf(checkIsAbi64() ? 32 : 64);
        String desc;
        desc = String.format(
                context.getString(R.string.abi_change_need_install_other),
                currentAbi,
                otherAbi,
                context.getString(R.string.app_name)
        );

        // The dialog is non-cancelable; its left button opens AssistantGuideActivity, and its
        // right handler calls downloadMainPkg with -1, meaning the opposite bitness.
        Dialog confirmDialog = new ConfirmDialog.Builder()
                .setMessage(desc)
                .setLeftVisible(true)
                .setRightVisible(false)
                .setLeftText(context.getString(R.string.ad_about))
                .setRightText(context.getString(R.string.download))
                .setButtonListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Intent intent = new Intent(context, AssistantGuideActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        LogUtil.info(TAG, "onClickRight: ");
                        downloadMainPkg(context, -1);
                    }
                })
                .build(context);
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.setCancelable(false);
            confirmDialog.show();

            // Clears show_ffh_icon_guide_once only while is_first_show_guide_add_ffh is still
            // true; both flags live in the user_phone_info preferences.
            boolean flag = SpM.get(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            boolean isFirstShowGuideDialog = SpM.get(context, "user_phone_info", "is_first_show_guide_add_ffh", true);
            if (flag && isFirstShowGuideDialog) {
                SpM.put(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            }
        }
    }

    public static String getMainPkgABI() {
        int abi;
        // Returned as text ('64' or '32') for formatting into messages.
        abi = checkIsAbi64() ? 64 : 32;
        return String.valueOf(abi);
    }

    private static void downloadMainPkg(Context context, int pkgAbiType) {
        LogUtil.info(TAG, "downloadMainPkg: " + context + ", " + AppState.getState()
                + ", " + Thread.currentThread().getName());
        boolean networkConnected = PhoneInfoUser.isNetworkConnected(context);
        // When offline a toast is shown and nothing is started on a background thread.
        if (!networkConnected) {
            ToastHelper.showToast(context, R.string.arm_app_not_connect_network);
            return;
        }
        // A one-element array lets the lambda record the resolved bitness: -1 becomes the opposite
        // of this process (32 when the process is 64-bit), and any other value is kept.
        int[] pkgAbiHolder = {pkgAbiType};
        TaskRunner.runAsync(() -> {
            boolean apkAbiMismatch = false;
            if (pkgAbiHolder[0] == -1) {
                int abi = checkIsAbi64() ? 32 : 64;
                pkgAbiHolder[0] = abi;
            } else {
                pkgAbiHolder[0] = pkgAbiType;
            }
            MainPkgInfoBean mainPkgInfoBean = ServerConfigLoader.loadMainPkgInfo(context, pkgAbiHolder[0]);
            LogUtil.info(TAG, "downloadMainPkg: " + "mainPkgInfoBean = " + mainPkgInfoBean);
            if (mainPkgInfoBean != null && mainPkgInfoBean.getData() != null) {
                MainPkgInfoBean.DataBean data = mainPkgInfoBean.getData();

                // The reused or downloaded file is named base.apk inside the app directory
                // AppDirHelper gives for the server's package name.
                String apkPath = AppDirHelper.getAppDir(context, data.getPkgName()) + "base.apk";
                File destFile = new File(apkPath);
                LogUtil.info(TAG, "downloadMainPkg file exitst = " + destFile.exists());
                if (destFile.exists()) {
                    int apkVersionWithPath = GameUtil.getApkVersion(context, destFile.getAbsolutePath());
                    boolean arm64 = ApkAbiChecker.isArm64(context, data.getPkgName(), apkPath);
                    // the local apk does not have the requested abi
                    if (pkgAbiHolder[0] == 64 ? !arm64 : arm64) {
                        apkAbiMismatch = true;
                    }

                    LogUtil.info(TAG, "downloadMainPkg: " + "apkVersionWithPath = " + apkVersionWithPath
                            + ", " + data.getVerCode() + ", " + apkAbiMismatch);

                    // The local file is installed as is only when it is at least the server
                    // version and its bitness fits; Integer.parseInt throws on a non-numeric
                    // verCode, ending the async task.
                    if (apkVersionWithPath >= Integer.parseInt(data.getVerCode()) && !apkAbiMismatch) {
                        ApkInstaller.install(context, destFile);
                        return;
                    }
                    // A stale or mismatched copy is removed before downloading to the same name.
                    FileDeleter.delete(destFile);
                }
                // The download goes to a .tmp sibling and is renamed over destFile in onSuccess,
                // so a partial file never sits under the final name.
                FileDownloader.download(context.getApplicationContext(), data.getDownload(),
                        new File(destFile.getAbsolutePath() + ".tmp"), new FileDownloader.DownloadCallback() {
                            // Created in onStart; the null checks in the other callbacks cover a
                            // callback that arrives before onStart has run.
                            private ProgressDialogHelper progressDialog;

                            @Override
                            public void onStart() {
                                progressDialog = new ProgressDialogHelper.Builder()
                                        .setMessage(context.getString(R.string.downloading_please_wait))
                                        .setMax(100)
                                        .setProgress(0)
                                        .setCancelable(false)
                                        .build(context);
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(String path) {
                                LogUtil.info(TAG, "onSuccess: " + path);
                                File newFile = new File(path);
                                if (newFile.exists()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastHelper.showToast(context, "下载成功");
                                    // The installer starts only if the rename succeeds; otherwise
                                    // the .tmp file stays and only the log records the failure.
                                    boolean result = newFile.renameTo(destFile);
                                    LogUtil.info(TAG, "onSuccess: " + "renameTo = " + result);
                                    if (result) {
                                        ApkInstaller.install(context, destFile);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int percent) {
                                LogUtil.info(TAG, "onProgress: " + percent);
                                if (progressDialog != null) {
                                    progressDialog.setProgress(percent);
                                }
                            }

                            @Override
                            public void onFailed(String str) {
                                LogUtil.info(TAG, "onFailed: " + str);
                                ToastHelper.showToast(context, "下载失败");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
        });
    }

    public static boolean is64BitProcess() {
        // checkIsAbi64 wraps this call with logging and is what most of the class uses.
        return AbiUtil.isProcess64Bit();
    }

    public static String getStringFromSystemProperties(String key) {
        // Reflection on android.os.SystemProperties.get(String, String) with an empty default. Any
        // reflection failure is logged and also yields an empty string, so callers cannot tell a
        // missing property from a failed read.
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method method = aClass.getDeclaredMethod("get", String.class, String.class);
            method.setAccessible(true);
            Object value = method.invoke(null, key, "");
            if (value != null) {
                return (String) value;
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringFromSystemProperties: " + e.getMessage());
        }
        return "";
    }

    public static boolean checkAbiStatusCanUse(Context context) {
        // Same as checkAbiStatusCanUse with showDialog and checkLocal both true.
        return checkAbiStatusCanUse(context, true);
    }

    public static boolean checkNeedShowLoadingDialog(Context context) {
        // Without an upgrade APK no loading dialog is needed, whatever ABI is recorded.
        if (!DualaidApkInfoUser.checkHasUpgradeApk(context)) {
            return false;
        }
        int abi = getLastAbi(context, false);
        Log.d(TAG, "checkNeedShowLoadingDialog: " + "lastAbi = " + abi);
        // Shows loading when no ABI is recorded (-1 is possible because abiDefault is false) or
        // when the recorded ABI is wrong for a 64-bit device. The dialog is left attached, and
        // this method never dismisses it.
        boolean showLoading = (abi == -1 || !checkAbiStatusIsOk(context));
        if (showLoading) {
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.attach(context);
            loadingDialog.setMessage(R.string.dialog_loading);
            return true;
        }
        return false;
    }

    public static boolean checkAbiStatusCanUse(Context context, boolean showDialog) {
        return checkAbiStatusCanUse(context, showDialog, true);
    }

    public static boolean checkAbiStatusCanUse(Context context, boolean showDialog, boolean checkLocal) {

        // A 64-bit process without an upgrade APK is accepted at once, without reading the
        // recorded ABI or loading any config.
        if (is64BitProcess()) {
            boolean hasUpgradeApk = DualaidApkInfoUser.checkHasUpgradeApk(context);
            if (!hasUpgradeApk) {
                return true;
            }
        }

        int abi = getLastAbi(context, false);
        boolean abiStatusIsOk = checkAbiStatusIsOk(context);
        LogUtil.info(TAG, "checkAbiStatusCanUse: " + "vm status = " + GameUtil.isVmLoaded() + ", lastAbi = " + abi
                + ", needShowDialog = " + showDialog
                + ", checkAbiStatusIsOk = " + abiStatusIsOk);

        // The local shortcut needs a recorded ABI that passes checkAbiStatusIsOk; callers that
        // pass checkLocal false (handleArmNotMatch, handlePkgWithInAssistant) always reach
        // realCheck or the server path.
        if (checkLocal && abi != -1 && abiStatusIsOk) {
            Log.d(TAG, "checkAbiStatusCanUse: is OK");
            return true;
        }

        final LoadingDialog[] loadingDialog = {null};
        // -1 means nothing is recorded below the version threshold. The server must then be
        // consulted, and the method returns false at once while that runs in the background.
        if (abi == -1) {
            // The shared loading dialog is posted to the UI thread because this method is also
            // called from serial tasks.
            TaskRunner.runOnUi(() -> {
                loadingDialog[0] = LoadingDialog.getInstance();
                loadingDialog[0].attach(context);
                loadingDialog[0].setMessage(R.string.dialog_loading);
            });

            LogUtil.info(TAG, "checkAbiStatusCanUse: " + "abiConfigBean = " + AbiManager.getsAbiConfigBean());

            TaskRunner.runAsync(() -> {
                Log.d(TAG, "checkAbiStatusCanUse: 1111111111111111");
                boolean abiConfigFromServer = ServerConfigLoader.loadAbiFromServer(context, true);
                Log.d(TAG, "checkAbiStatusCanUse: " + "fromServer = " + abiConfigFromServer);
                // When the server load succeeds, realCheck runs on the serial executor and the
                // dialog is dismissed afterwards; on failure the dialog is dismissed at once and,
                // if showDialog is set, the install-original dialog is shown.
                TaskRunner.runOnUi(() -> {
                    if (abiConfigFromServer) {
                        TaskRunner.runSerial(() -> {
                            realCheck(context, showDialog);
                            TaskRunner.runOnUi(() -> LoadingDialog.getInstance().dismiss());
                        });
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        if (showDialog) {
                            showDialogToInstallOriginalApk(context);
                        }
                    }
                });
            });

            // Callers get false on this path whatever the server check finds later; that result
            // only drives dialogs.
            return false;
        }

        // Here realCheck runs on the calling thread, including its scan of every hosted app.
        Boolean realStatus = realCheck(context, showDialog);
        Log.d(TAG, "checkAbiStatusCanUse: abiStatusIsOk = " + realStatus);
        // Dismisses the shared LoadingDialog instance even if this call did not attach it, for
        // example one attached by checkNeedShowLoadingDialog.
        TaskRunner.runOnUi(() -> LoadingDialog.getInstance().dismiss());
        if(realStatus != null) {
            return realStatus;
        }

        return false;
    }

    private static Boolean realCheck(Context context, boolean showDialog) {
        // An unloaded environment gives false before any app is inspected.
        if (!GameUtil.isVmLoaded()) {
            return false;
        }

        boolean isAbi64 = false;
        // Only devices that isIs64Phone treats as 64-bit are examined; all others give true at the
        // end.
        if (isIs64Phone(context)) {
            isAbi64 = true;
        }

        if (isAbi64) {
            List<AppInfo> allAppInfos = getAllAppInfos(context);
            boolean useDefaultPkg32 = false;
            // useDefaultPkg32 is set only when the recorded ABI (default 32) is 32 and a .b64
            // package is installed; it forces the second branch below whatever the apps are.
            if (getLastAbi(context, true) == 32) {
                boolean installPkg64 = check64BitPkgInstalled(context);
                useDefaultPkg32 = installPkg64;
            }

            List<AppInfo> abi32AppInfos = new ArrayList<>();
            List<AppInfo> abi64AppInfos = new ArrayList<>();

            Log.d(TAG, "realCheck: start for");
            for (AppInfo appInfo : allAppInfos) {
                boolean isArm64 = false;
                LogUtil.info(TAG, "realCheck: isArm64 = " + appInfo.isArm64() + ", inAssistant = " + appInfo.isInAssistant()
                        + ", " + appInfo.getAppPackageName() + ", appInfo = " + appInfo);
                ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                LogUtil.info(TAG, "realCheck: "
                        + "downloadStatus = " + appInfo.getDownloadStatus()
                        + ", " + appInfo.getAppPackageName() + ", " + appInfo.getUid()
                        + ", " + applicationInfo);

                // APK path preference: the environment's source dir if that file exists, else the
                // stored path, else the path of the locally installed package. Apps with none of
                // these are skipped and counted in neither list.
                String apkPath = appInfo.getPath();
                String apkPathRealy = GameUtil.getSourceDir(applicationInfo);
                if (!TextUtils.isEmpty(apkPathRealy) && (new File(apkPathRealy).exists())) {
                    apkPath = apkPathRealy;
                }
                if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                    Log.d(TAG, "realCheck: get local install apkPath");
                    apkPath = GameUtil.getApkPath(context, appInfo.getAppPackageName());
                    if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                        Log.e(TAG, "realCheck: apkPath " + apkPath + " is error");
                        continue;
                    }
                }
                int apkVersion = GameUtil.getApkVersion(context, apkPath);
                int installedVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                LogUtil.info(TAG, "realCheck: apkVersion = " + installedVersion + ", apkVersionWithPath = " + apkVersion);

                // When the locally installed version is at least the hosted APK's version, the
                // installed package itself (null path) is checked for 64-bit support.
                if (installedVersion >= apkVersion) {
                    isArm64 = ApkAbiChecker.checkSupport64(context, appInfo.getAppPackageName(), null);
                }

                // Otherwise the server's pkg64 list decides without reading the file when it lists
                // a version at or above the APK's: server 120 against APK 118 counts as 64-bit,
                // while server 100 against APK 118 inspects the APK. Entries whose version is not
                // all digits are skipped, leaving 0.
                if (!isArm64) {
                    AbiConfigBean abiConfigBean = getsAbiConfigBean();
                    if (abiConfigBean != null) {
                        int apkVerFromServer = 0;
                        List<AbiConfigBean.DataBean.PkgBean> pkgBeans = abiConfigBean.getData().getPkg64List();
                        if (pkgBeans != null && pkgBeans.size() > 0) {
                            for (AbiConfigBean.DataBean.PkgBean pkgBean : pkgBeans) {
                                if (TextUtils.equals(pkgBean.getPkg(), appInfo.getAppPackageName())
                                        && TextUtils.isDigitsOnly(pkgBean.getVer())) {
                                    apkVerFromServer = Integer.parseInt(pkgBean.getVer());
                                    break;
                                }
                            }
                        }

                        LogUtil.info(TAG, "realCheck: apkVersionInServer = " + apkVerFromServer
                                + ", " + apkVersion);

                        if (apkVerFromServer >= apkVersion) {
                            isArm64 = true;
                        } else {
                            isArm64 = ApkAbiChecker.checkSupport64(context, appInfo.getAppPackageName(), apkPath);
                        }
                    } else {
                        isArm64 = ApkAbiChecker.checkSupport64(context, appInfo.getAppPackageName(), apkPath);
                    }
                }


                Log.d(TAG, "realCheck: " + appInfo.getAppPackageName() + ", "
                        + appInfo.getUid() + ", checkSupport64 = " + isArm64);
                if (isArm64) {
                    abi64AppInfos.add(appInfo);
                } else {
                    abi32AppInfos.add(appInfo);
                }

            }

            Log.d(TAG, "realCheck: end for pkg64 = " + abi64AppInfos.size()
                    + ", pkg32 = " + abi32AppInfos.size() + ", usePkg64 = " + useDefaultPkg32 + ", abi64 = " + true);

            // With no 32-bit-only apps and no forced 32 default: if no app was classified at all,
            // 64 is recorded first, which makes the following checkAbiStatusIsOk pass.
            if (!useDefaultPkg32 && abi32AppInfos.size() == 0 && abi64AppInfos.size() >= 0) {
                if (abi64AppInfos.size() == 0) {
                    setCurrentPkgAbi(context);
                }
                boolean abiIsOk = checkAbiStatusIsOk(context);
                LogUtil.info(TAG, "1 realCheck: can use abi pkg " + abiIsOk + ", needShowDialog = " + showDialog);

                // Apps exist and all support 64-bit, but the recorded ABI is not 64: with
                // showDialog the reinstall pass is started and false is returned.
                if (abi64AppInfos.size() > 0) {
                    Log.d(TAG, "realCheck: abi = " + true);
                    if (!abiIsOk) {
                        if (showDialog) {
                            showDialogForReInstallApp(context);
                            return abiIsOk;
                        }
                    }
                }
                return abiIsOk;
            } else {
                // Any 32-bit-only app or the forced default leaves the recorded ABI untouched; a
                // failing check with showDialog posts the install-original dialog to the UI
                // thread.
                boolean abiIsOk = checkAbiStatusIsOk(context);

                LogUtil.info(TAG, "2 realCheck: can use abi pkg " + abiIsOk);
                if (!abiIsOk && showDialog) {
                    TaskRunner.runOnUi(()->showDialogToInstallOriginalApk(context));
                }
                return abiIsOk;
            }

        } else {
            return true;
        }
    }

    public static List<AppInfo> getAllAppInfos(Context context) {
        List<AppInfo> allAppInfos = new ArrayList<>();

        // Lists are taken from InitialData under the keys -1 and 1; one specific package is
        // dropped from the first list only.
        List<AppInfo> allAppInfos1 = InitialData.getInstance(context).getAppInfos(-1);
        List<AppInfo> allAppInfos0 = InitialData.getInstance(context).getAppInfos(1);

        for (AppInfo appInfo : allAppInfos1) {
            if (!TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                allAppInfos.add(appInfo);
            }
        }
        allAppInfos.addAll(allAppInfos0);

        int userCount = AppInstallHelper.getUserCount(context);
        // Adds the -1 list for each extra user index from 1 to userCount; the same app can appear
        // several times across lists, since nothing is de-duplicated.
        for (int i = 1; i <= userCount; i++) {
            allAppInfos.addAll(InitialData.getInstance(context).getAppInfos(-1, i));
        }

        return allAppInfos;
    }

    private static void showDialogForReInstallApp(Context context) {

        TaskRunner.runSerial(() -> {
            // If the context's activity is no longer usable, the pass stops before anything
            // changes, and the refresh callback is neither run nor cleared.
            if (!ActivityChecker.isUsable(context)) {
                Log.d(TAG, "showDialogForReInstallApp: activity not can use");
                return;
            }

            List<AppInfo> allAppInfos = getAllAppInfos(context);
            if (allAppInfos == null || allAppInfos.size() <= 0) {
                return;
            }

            // One-element array so the UI-thread lambda can store the LoadingDialog that the final
            // UI task dismisses.
            final LoadingDialog[] loadingDialog = {null};
            TaskRunner.runOnUi(() -> {
                loadingDialog[0] = LoadingDialog.getInstance();
                loadingDialog[0].attach(context);
                loadingDialog[0].setMessage(R.string.dialog_loading);
            });

            for (AppInfo appInfo : allAppInfos) {
                boolean armMatch = ApkAbiChecker.isArmMatch(context, appInfo.getAppPackageName());
                LogUtil.info(TAG, "showDialogForReInstallApp app gameType = " + appInfo.getType() + ", "
                        + appInfo.isImportFromSdCard() + ", armMatch = " + armMatch + ", " + appInfo);
                // A missing game type becomes -1 and is parsed back to an int for the app-list
                // lookup below; a non-numeric value would throw inside the serial task.
                String gameType = "-1";
                if (!TextUtils.isEmpty(appInfo.getGameType())) {
                    gameType = appInfo.getGameType();
                }
                // Only apps whose ABI matches this process, that are not flagged arm64 and whose
                // getSafe is false are reinstalled from the local package APK.
                if (armMatch && !appInfo.isArm64() && !appInfo.getSafe()) {
                    String apkPath = GameUtil.getApkPath(context, appInfo.getAppPackageName());
                    boolean continueFor = false;
                    // When the stored path is a copy inside the host's own directory and is newer
                    // than the local APK, the reinstall goes ahead only if that copy matches the
                    // ABI. For example, local 100 against a copy 105 that does not match skips the
                    // app.
                    if (appInfo.getPath() != null && appInfo.getPath().contains(context.getPackageName()) && (new File(appInfo.getPath())).exists()) {
                        int apkVersionInData = GameUtil.getApkVersion(context, appInfo.getPath());
                        int apkVersion = GameUtil.getApkVersion(context, apkPath);
                        Log.d(TAG, "showDialogForReInstallApp: " + "apkVersion = " + apkVersion
                                + ", apkVersionInData = " + apkVersionInData);

                        if (apkVersion < apkVersionInData) {
                            continueFor = ApkAbiChecker.checkArmMatch(context, appInfo.getAppPackageName(), appInfo.getPath());
                            Log.d(TAG, "showDialogForReInstallApp: checkArmMatch = " + continueFor);
                        } else {
                            continueFor = true;
                        }
                    } else {
                        continueFor = true;
                    }

                    if (!continueFor) {
                        Log.d(TAG, "showDialogForReInstallApp: continue = " + appInfo.getAppPackageName());
                        continue;
                    }

                    // Reinstalled for the same uid keeping its data and granting permissions;
                    // unlike addApp, the install is neither silent nor replacing.
                    boolean installSuccess = new AppInstallHelper.Builder()
                            .setApkPath(apkPath)
                            .setUid(appInfo.getUid())
                            .setKeepData(true)
                            .setGrantPermissions(true)
                            .build(context);

                    if (installSuccess) {

                        GameUtil.getInstance().refreshApp(context, appInfo.getAppPackageName(), appInfo.getUid(), false);

                        AppListManager appListManager = AppListManager.getInstance();
                        boolean exists = appListManager.exists(appInfo.getAppPackageName(), Integer.parseInt(gameType), 0, appInfo.getUid());
                        LogUtil.info(TAG, "showDialogForReInstallApp: existsInAppList = " + exists + ", " + appInfo);

                        // The in-memory AppInfo is pointed at the local APK outside the assistant
                        // even when the app list has no entry to edit.
                        appInfo.setInAssistant(false);
                        appInfo.setImportFromSdCard(false);
                        appInfo.setPath(apkPath);

                        if (exists) {
                            Map<String, String> map = new HashMap<>();
                            map.put("savepath", apkPath);
                            map.put("dstatus", String.valueOf(1));
                            map.put("importFromSdCard", String.valueOf(false));
                            map.put("inAssistant", String.valueOf(false));
                            String key = appListManager.getSourceKey(appInfo.getUid());
                            boolean edited = appListManager.editDetail("", appInfo.getAppPackageName(), map, key, true);

                            LogUtil.info(TAG, "showDialogForReInstallApp: editAppListFileDetail = " + edited);
                        }
                    }
                }
            }

            // The callback runs once and is cleared before the dialog is dismissed, both on the UI
            // thread after every app has been processed.
            TaskRunner.runOnUi(() -> {
                if (sCallBackForReFreshAppInfo != null) {
                    sCallBackForReFreshAppInfo.reFreshAppInfo();
                    sCallBackForReFreshAppInfo = null;
                }
                if (loadingDialog[0] != null) {
                    loadingDialog[0].dismiss();
                }
            });
        });
    }

    public static void checkNeedDeleteFTalk(String appPackage, int uid, Context context) {

        // Only one specific package is handled; for any other name this method does nothing.
        if (TextUtils.equals(appPackage, "com.ifreetalk.ftalk")) {
            String path = AppInstallHelper.getInstallPath(context, appPackage, uid);
            // The files/ folder under the install directory for this package and uid is scanned.
            path = path + File.separator + "files/";
            File dir = new File(path);
            Log.d(TAG, "派派 : " + dir.exists() + ", " + dir.getAbsolutePath());
            if (dir.exists()) {
                deleteAllDecRawsoLib(dir);
            }
        }

    }

    private static void deleteAllDecRawsoLib(File dir) {
        // Only entries directly inside dir whose names start with DecRawsoLib are removed; nested
        // entries are not visited.
        if (dir.isDirectory() && dir != null) {
            if (!dir.exists()) {
                return;
            }

            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("DecRawsoLib");
                }
            });

            if (files == null || files.length <= 0) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                FileDeleter.delete(files[i]);
                LogUtil.info(TAG, "deleteAllDecRawsoLib: " + files[i].getAbsolutePath());
            }

        }
    }

    private static void deleteAllSoFile(File dir) {
        // Walks the tree depth-first and deletes only files ending in .so, leaving directories and
        // all other files in place.
        if (dir == null || !dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteAllSoFile(file);
            }
        } else {
            if (dir.getName().endsWith(".so")) {
                FileDeleter.delete(dir);
                LogUtil.info(TAG, "deleteAllSoFile: " + dir.getAbsolutePath());
            }
        }
    }

    public static boolean isIs64Phone(Context context) {
        // AbiUtil's answer is used unless it says 32-bit; in that case an installed .b32 assistant
        // still makes the device count as 64-bit.
        boolean is64Phone = AbiUtil.isDevice64Bit(context);
        if (!is64Phone) {
            String pkgName = context.getPackageName() + ".b32";
            PackageInfo packageInfo = PackageQuery.getPackageInfo(context, pkgName);
            LogUtil.info(TAG, "isIs64Phone: packageInfo = " + packageInfo);
            boolean isInstall32 = false;
            // With the .b32 package found, its APK file must also exist on disk; without it, a
            // positive cached version stored for exactly the .b32 name is enough. For example,
            // assistant_apk_ver 880 with assistant_pkg_name x.y.b32 counts, while the same version
            // stored under x.y.b64 does not.
            if (packageInfo != null) {
                String apkPath = GameUtil.getApkPath(context, pkgName);
                if (!TextUtils.isEmpty(apkPath) && (new File(apkPath).exists())) {
                    isInstall32 = true;
                }
            } else {
                int assistantVer = SpM.get(context, "abi_config", "assistant_apk_ver", 0);
                String spPkgName = SpM.get(context, "abi_config", "assistant_pkg_name", "");
                LogUtil.info(TAG, "isIs64Phone: assistantVer = " + assistantVer + ", " + spPkgName);
                isInstall32 = assistantVer > 0 && TextUtils.equals(pkgName, spPkgName);
            }
            LogUtil.info(TAG, "isIs64Phone: hasInstall32 = " + isInstall32);
            if (isInstall32) {
                is64Phone = true;
            }
        }
        LogUtil.info(TAG, "isIs64Phone: " + is64Phone);
        return is64Phone;
    }

    public static void downloadAssistantPkg(Context context, AssistantInfoBean assistantInfoBean) {
        Log.d(TAG, "downloadAssistantPkg: ");
        if (assistantInfoBean != null && assistantInfoBean.getData() != null) {
            AssistantInfoBean.DataBean data = assistantInfoBean.getData();

            // The cached APK lives at <app dir of the assistant name>/<assistant name>.apk.
            String apkPath = AppDirHelper.getAppDir(context, getAssistantPkgName(context)) + getAssistantPkgName(context) + ".apk";
            File destFile = new File(apkPath);
            if (destFile.exists()) {
                // Integer.parseInt on the server's ver_code; an older cached APK is deleted and
                // downloaded again. For example, cached 870 against server 876 downloads.
                if (GameUtil.getApkVersion(context, apkPath) < Integer.parseInt(data.getVer_code())) {
                    FileDeleter.delete(destFile);
                } else {
                    boolean apkIsOk = true;
                    try {
                        // A cached APK that is new enough is installed only if its MD5 matches the
                        // server's, compared case-insensitively; a mismatch or any exception while
                        // hashing deletes it and falls through to a fresh download.
                        if (!FileMd5.computeMd5(destFile).equalsIgnoreCase(assistantInfoBean.getData().getMd5())) {
                            FileDeleter.delete(destFile);
                            apkIsOk = false;
                            Log.e(TAG, "downloadAssistantPkg: md5 different");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileDeleter.delete(destFile);
                        apkIsOk = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileDeleter.delete(destFile);
                        apkIsOk = false;
                    }

                    if (apkIsOk) {
                        ApkInstaller.install(context, destFile);
                        return;
                    }
                }
            }

            // The download-start report is sent only when a download actually begins, not when a
            // cached APK is installed.
            StatisticUtil.reportDownloadStart(context);

            FileDownloader.download(context.getApplicationContext(),
                    data.getDown_url(),
                    new File(apkPath + ".tmp"), new FileDownloader.DownloadCallback() {
                        private ProgressDialogHelper progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = new ProgressDialogHelper.Builder()
                                    .setMessage(context.getString(R.string.downloading_please_wait))
                                    .setMax(100)
                                    .setProgress(0)
                                    .setCancelable(false)
                                    .build(context);
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(String path) {
                            LogUtil.info(TAG, "onSuccess: " + path);
                            File newFile = new File(path);
                            if (newFile.exists()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                StatisticUtil.reportDownloadSuccess(context);
                                ToastHelper.showToast(context, "下载成功");
                                boolean result = newFile.renameTo(destFile);
                                LogUtil.info(TAG, "onSuccess: " + "renameTo = " + result);

                                if (result) {
                                    // Stamps the install start time just before the installer
                                    // starts, enabling the five-minute lookup fallback in
                                    // checkAssistantPkgInstalled; the extra true is passed through
                                    // to SpM.
                                    SpM.put(context, "abi_config", "assistant_start_install_time",
                                            System.currentTimeMillis(), true);
                                    ApkInstaller.install(context, destFile);
                                }
                            }
                        }

                        @Override
                        public void onProgress(int percent) {
                            LogUtil.info(TAG, "onProgress: " + percent);
                            if (progressDialog != null) {
                                progressDialog.setProgress(percent);
                            }
                        }

                        @Override
                        public void onFailed(String str) {
                            LogUtil.info(TAG, "onFailed: " + str);
                            ToastHelper.showToast(context, "下载失败");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else {
            // Missing info or data only shows a server-error toast; nothing is downloaded.
            ToastHelper.showToast(context, R.string.server_exception);
        }
    }

    public static void showDialogForInstallAssistantPkg(final Context context, boolean showLittleTips, AppInfo appInfo) {
        Log.d(TAG, "showDialogForInstallAssistantPkg: " + showLittleTips);
        // showLittleTips picks update wording over download wording; either text gets the
        // assistant's bitness.
        int stringId = showLittleTips ? R.string.content_for_update_assistant : R.string.content_for_download_assistant;

        String desc = context.getString(stringId);
        // The placeholder receives the opposite of this process's bitness: '32' in a 64-bit
        // process.
        desc = String.format(desc, checkIsAbi64() ? "32" : "64");
        String leftString = context.getString(R.string.data_move_ignore);
        boolean rightVisible;

        String rightString;
        int rightStringId = R.string.download;
        String title = "";
        // Flag precedence: install wording wins, then the launch notice applies when neither
        // update wording nor the 812 base is active, otherwise update wording is used. Only the
        // launch-notice case shows the right button and sets a title.
        if (MJBManager.usesInstallWording()) {
            rightStringId = R.string.install;
            rightVisible = false;
        } else if (!MJBManager.usesUpdateWording() && !MJBManager.usesBaseVersion812()) {
            if (MJBManager.showsLaunchNotice()) {
                rightStringId = R.string.download_update;
                title = context.getResources().getString(R.string.dualaid_launch_notice);
                rightVisible = true;
            } else {
                rightVisible = false;
            }
        } else {
            rightStringId = R.string.update_yes;
            rightVisible = false;
        }


        rightString = context.getString(rightStringId);
        // The assistant-update flag replaces the right text with a formatted update label naming
        // the assistant's bitness.
        if (MJBManager.showsAssistantUpdateTitle()) {
            rightString = String.format(context.getString(R.string.update_assistant_apk), checkIsAbi64() ? "32" : "64");
        }

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder()
                .setTitle(title)
                .setMessage(desc)
                .setLeftVisible(true)
                .setRightVisible(rightVisible)
                .setLeftText(leftString)
                .setRightText(rightString)
                .setButtonListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Offline clicks keep the dialog open and only show a toast.
                        boolean networkConnected = PhoneInfoUser.isNetworkConnected(context);
                        if (!networkConnected) {
                            ToastHelper.showToast(context, R.string.arm_app_not_connect_network);
                            return;
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }


                        // One-element array so the async lambda can store the bean fetched from
                        // the server.
                        AssistantInfoBean[] assistantInfoBeans = {getAssistantInfoBean()};
                        LogUtil.info(TAG, "onClickRight: " + "assistantInfoBean = " + assistantInfoBeans[0]);

                        // With nothing cached, the info is loaded from the server on a background
                        // thread and the download is started on the UI thread; a failed load or a
                        // still-null bean ends silently.
                        if (assistantInfoBeans[0] == null) {
                            TaskRunner.runAsync(() -> {
                                boolean assistantInfoFromServer = ServerConfigLoader.loadAssistantInfo(GlobalConfig.getContext());
                                if (assistantInfoFromServer) {
                                    assistantInfoBeans[0] = getAssistantInfoBean();
                                    if (assistantInfoBeans[0] != null) {
                                        TaskRunner.runOnUi(()-> downloadAssistantPkg(context, assistantInfoBeans[0]));
                                    }
                                }
                            });

                        } else {
                            downloadAssistantPkg(context, assistantInfoBeans[0]);
                        }
                    }
                });

        // The previous dialog is closed first so only one stays referenced; exceptions from
        // dismissing one whose window is gone are only printed.
        try {
            if (sInstallAssistantDialog != null && sInstallAssistantDialog.isShowing()) {
                sInstallAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MJBManager.showsAssistantUpdateTitle()) {
            // The title condition is written inverted but still yields the assistant's bitness,
            // matching the right text.
            builder.setTitle(String.format(context.getString(R.string.update_assistant_apk), !checkIsAbi64() ? "64" : "32"));
            builder.setRightTextColor(R.color.color_333333);
        }
        sInstallAssistantDialog = builder.build(context);
        if (sInstallAssistantDialog != null && !sInstallAssistantDialog.isShowing()) {
            // The listener clears the field only if it still points at this dialog, so dismissing
            // an older dialog cannot clear a newer one.
            sInstallAssistantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(sInstallAssistantDialog == dialog) {
                        sInstallAssistantDialog = null;
                    }
                }
            });
            sInstallAssistantDialog.setCanceledOnTouchOutside(false);
            sInstallAssistantDialog.show();


            // Reported only when the dialog is actually shown; appInfo supplies the package and
            // uid.
            StatisticUtil.reportInstallAssistantShow(context, appInfo.getAppPackageName(), appInfo.getUid());

            // When AbiTimer runs the task, the dialog is dismissed if still showing and the field
            // cleared; exceptions there are only printed.
            AbiTimer.schedule(new AbiTimerTask(context) {
                @Override
                public void run() {
                    try {
                        if (sInstallAssistantDialog != null && sInstallAssistantDialog.isShowing()) {
                            sInstallAssistantDialog.dismiss();
                        }
                        sInstallAssistantDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static Dialog showDialogForStartAssistantPkg(Context context, AppInfo appInfo, ConfirmDialog.ButtonListener buttonListener, ConfirmDialog.CheckListener checkListener) {
        // Resetting before showing means a right-button click with the checkbox untouched persists
        // false.
        mStartAssistantPkgPermissionNotRemind = false;
        Log.d(TAG, "showDialogForStartAssistantPkg: " + context);
        String main = "";
        main = String.format(
                context.getString(R.string.content_for_start_assistant),
                checkIsAbi64() ? "32" : "64");

        String leftText = context.getString(R.string.forbid);
        // The launch-notice flag is the only thing that adds a title; otherwise the title is
        // empty.
        String title = MJBManager.showsLaunchNotice() ? context.getResources().getString(R.string.dualaid_launch_notice) : "";
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder()
                .setTitle(title)
                .setMessage(main)
                .setLeftVisible(true)
                .setLeftText(leftText)
                .setRightText(context.getString(R.string.grant))
                .setCheckboxVisible(true)
                .setCheckboxText(context.getString(R.string.not_remind_and_agree))
                .setCheckListener(checkListener)
                .setButtonListener(buttonListener);

        try {
            if (sStartAssistantDialog != null && sStartAssistantDialog.isShowing()) {
                sStartAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sStartAssistantDialog = builder.build(context);
        if (sStartAssistantDialog != null && !sStartAssistantDialog.isShowing()) {
            sStartAssistantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(sStartAssistantDialog == dialog) {
                        sStartAssistantDialog = null;
                    }
                }
            });
            sStartAssistantDialog.setCanceledOnTouchOutside(false);
            sStartAssistantDialog.show();

            StatisticUtil.reportStartAssistantShow(context, appInfo.getAppPackageName(), appInfo.getUid());

            AbiTimer.schedule(new AbiTimerTask(context) {
                @Override
                public void run() {
                    try {
                        if (sStartAssistantDialog != null && sStartAssistantDialog.isShowing()) {
                            sStartAssistantDialog.dismiss();
                        }
                        sStartAssistantDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Null when the builder produced no dialog; the caller's listeners handle the buttons.
        return sStartAssistantDialog;
    }


    public static void showDialogFordownloadMultiApk(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable) {
        // Works on base.apk inside the app directory of the server entry's package, the same file
        // realClickRight checks and installs.
        String apkDownLoadPath = AppDirHelper.getAppDir(context, pkgBean.getPkg()) + "base.apk";
        File destFile = new File(apkDownLoadPath);
        Log.d(TAG, "showDialogFordownloadMultiApk: "
                + "apkDownLoadPath = " + apkDownLoadPath + (destFile.exists() ? " eixsts." : " not exists."));
        LogUtil.info(TAG, "showDialogFordownloadMultiApk: " + pkgBean);
        // An existing file is verified on the serial executor behind the shared loading dialog;
        // without a file the download starts right away on the calling thread.
        if (destFile.exists()) {
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.attach(context);
            loadingDialog.setMessage(R.string.dialog_loading);


            TaskRunner.runSerial(() -> {
                int apkVersionWithPath = GameUtil.getApkVersion(context, destFile.getAbsolutePath());
                Log.d(TAG, "showDialogFordownloadMultiApk: "
                        + apkVersionWithPath + ", " + pkgBean.getVer());
                boolean apkIsOk = true;
                // Integer.parseInt on the server version; an older copy is deleted and downloaded
                // again without an MD5 check, e.g. local 140 against server 150.
                if (apkVersionWithPath < Integer.parseInt(pkgBean.getVer())) {
                    FileDeleter.delete(destFile);
                    Log.d(TAG, "showDialogFordownloadMultiApk: deleteAll " + destFile.getAbsolutePath());
                    TaskRunner.runOnUi(() -> loadingDialog.dismiss());
                    // realDownLoadApk is called from the serial thread on this path, so its
                    // offline toast and the start of the download come from that thread.
                    realDownLoadApk(context, pkgBean, runnable, destFile);
                } else {
                    try {
                        // A copy at or above the server version is kept only if its MD5 matches
                        // case-insensitively; a mismatch or any exception while hashing deletes it
                        // and leads to a fresh download.
                        if (!FileMd5.computeMd5(destFile).equalsIgnoreCase(pkgBean.getMd5())) {
                            FileDeleter.delete(destFile);
                            apkIsOk = false;
                            Log.e(TAG, "showDialogFordownloadMultiApk: md5 different");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileDeleter.delete(destFile);
                        apkIsOk = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileDeleter.delete(destFile);
                        apkIsOk = false;
                    }

                    Log.d(TAG, "showDialogFordownloadMultiApk: apkIsOk = " + apkIsOk);

                    TaskRunner.runOnUi(() -> loadingDialog.dismiss());

                    // A verified copy runs runnable on the UI thread, while after a fresh download
                    // runnable runs inside the download callback.
                    if (apkIsOk) {
                        if (runnable != null) {
                            TaskRunner.runOnUi(() -> runnable.run());
                        }
                    } else {
                        realDownLoadApk(context, pkgBean, runnable, destFile);
                    }
                }
            });
        } else {
            realDownLoadApk(context, pkgBean, runnable, destFile);
        }
    }

    private static void realDownLoadApk(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable, File destFile) {
        boolean networkConnected = PhoneInfoUser.isNetworkConnected(context);

        Log.d(TAG, "realDownLoadApk: " + networkConnected);
        // When offline, only a toast is shown and runnable is never run.
        if (!networkConnected) {
            ToastHelper.showToast(context, R.string.arm_app_not_connect_network);
            return;
        }

        FileDownloader.download(context.getApplicationContext(),
                pkgBean.getDown_url(), new File(destFile.getAbsolutePath() + ".tmp"), new FileDownloader.DownloadCallback() {
                    private ProgressDialogHelper progressDialog;

                    @Override
                    public void onStart() {
                        LogUtil.info(TAG, "onStart: ");
                        progressDialog = new ProgressDialogHelper.Builder()
                                .setMessage(context.getString(R.string.downloading_please_wait))
                                .setMax(100)
                                .setProgress(0)
                                .setCancelable(false)
                                .build(context);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String path) {
                        LogUtil.info(TAG, "onSuccess: " + path);
                        File newFile = new File(path);
                        if (newFile.exists()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastHelper.showToast(context, R.string.download_success);
                            // runnable runs only if the rename succeeds here; a failed rename
                            // leaves the .tmp file and runs nothing.
                            boolean result = newFile.renameTo(new File(destFile.getAbsolutePath()));
                            LogUtil.info(TAG, "onSuccess: " + "renameTo = " + result);

                            if (result) {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgress(int percent) {
                        LogUtil.info(TAG, "onProgress: " + percent);
                        if (progressDialog != null) {
                            progressDialog.setProgress(percent);
                        }
                    }

                    @Override
                    public void onFailed(String str) {
                        LogUtil.info(TAG, "onFailed: " + str);
                        ToastHelper.showToast(context, R.string.ds_error_dload_failed);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A failed download still runs runnable, so callers must check destFile
                        // themselves, as realClickRight and clickRightForInstallInData do.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
    }

    public static boolean isArmMatch(Context context, AppInfo info) {
        boolean armMatch = false;
        String apkPath;
        String pkgName;
        ApplicationInfo applicationInfo;
        boolean checkInstalledApk = false;
        try {
            apkPath = GameUtil.getApkPath(context, info.getAppPackageName());
            pkgName = info.getAppPackageName();
            // Fetched once here and reused by handle32BitMaster in the second phase.
            applicationInfo = PMW.getInstance().getApplicationInfo(info.getUid(), info.getAppPackageName(), 0);
            // For apps installed from a copy inside host data, the newer of the local package APK
            // and the hosted copy is checked, and the environment's source dir replaces the stored
            // path when that file exists.
            if (isDataApkInstall(context, info)) {
                String installedPath = info.getPath();

                String sourceDir = GameUtil.getSourceDir(applicationInfo);
                Log.d(TAG, "isArmMatch sourceDir : " + sourceDir + ", path = " + installedPath);
                if (!TextUtils.isEmpty(sourceDir) && (new File(sourceDir).exists())) {
                    installedPath = sourceDir;
                }
                Log.d(TAG, "isArmMatch: path = " + installedPath);

                int apkVersion = GameUtil.getApkVersion(context, apkPath);
                int apkVersionWithPath = GameUtil.getApkVersion(context, installedPath);
                Log.d(TAG, "isArmMatch: " + apkVersion + ", " + apkVersionWithPath);
                // For example, local 100 against hosted 105 checks the hosted copy, and local 105
                // against hosted 100 checks the local APK. On a tie the hosted copy is checked
                // first, and a mismatch schedules a second check of the local APK.
                if (apkVersion < apkVersionWithPath) {
                    armMatch = ApkAbiChecker.checkArmMatch(context, pkgName, installedPath);
                } else if (apkVersion == apkVersionWithPath) {
                    Log.d(TAG, "isArmMatch: ==");
                    armMatch = ApkAbiChecker.checkArmMatch(context, pkgName, installedPath);
                    checkInstalledApk = !armMatch;
                } else {
                    armMatch = ApkAbiChecker.checkArmMatch(context, pkgName, apkPath);
                }
            } else {
                Log.d(TAG, "isArmMatch: normal " + apkPath);
                // For one specific package with no local APK on disk, false is returned at once,
                // skipping handle32BitMaster.
                if (TextUtils.equals(info.getAppPackageName(), "com.tencent.mm") && (TextUtils.isEmpty(apkPath) || !(new File(apkPath).exists()))) {
                    Log.d(TAG, "isArmMatch: local not install wx");
                    return false;
                }
                armMatch = ApkAbiChecker.checkArmMatch(context, pkgName, apkPath);
            }
        } catch (Throwable throwable) {
            // a failure before the abi check counts as a match
            armMatch = true;
            throwable.printStackTrace();
            Log.d(TAG, "isArmMatch: " + armMatch);
            return armMatch;
        }

        // Second-phase failures are printed and keep whatever armMatch held before them.
        try {
            if (checkInstalledApk) {
                armMatch = ApkAbiChecker.checkArmMatch(context, pkgName, apkPath);
            }
            // handle32BitMaster can only turn a mismatch into a match, never the reverse.
            armMatch = handle32BitMaster(context, info, apkPath, armMatch, pkgName, applicationInfo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Log.d(TAG, "isArmMatch: " + armMatch);
        return armMatch;
    }

    private static boolean handle32BitMaster(Context context, AppInfo info, String apkPath, boolean armMatch, String pkgName, ApplicationInfo applicationInfo) {
        // Only a mismatch in a 32-bit process is reconsidered; in a 64-bit process the result
        // passes through unchanged.
        if (!armMatch && !checkIsAbi64()) {
            boolean checkIsArm32_64 = ApkAbiChecker.isArm32Or64(context, pkgName, apkPath);
            boolean checkHasNoSo = ApkAbiChecker.hasNoSo(context, pkgName, apkPath);
            Log.d(TAG, "handle32BitMaster: checkIsArm32_64 = " + checkIsArm32_64
                    + ", checkHasNoSo = " + checkHasNoSo);

            // Only APKs carrying both 32 and 64-bit libraries, or no native libraries at all,
            // qualify for the override.
            if (checkIsArm32_64 || checkHasNoSo) {
                int downloadStatus = info.getDownloadStatus();

                String installPath = AppInstallHelper.getInstallPath(context, pkgName, info.getUid());

                File file = new File(installPath);
                boolean exists = file.exists();
                LogUtil.info(TAG, "handle32BitMaster: downloadStatus = " + downloadStatus
                        + ", applicationInfo = " + applicationInfo + ", isInAssistant = " + info.isInAssistant()
                        + ", isArm64 = " + info.isArm64()
                        + ", path = " + info.getPath()
                        + ", installedApkPath = " + apkPath
                        + ", dir = " + installPath
                        + ", exists = " + exists);
                // The override needs the app to be outside the assistant, not flagged arm64, and
                // to show some sign of a main-package install: download status 1, known to the
                // environment, a stored path that differs from the local APK path, or an existing
                // install directory.
                if (!info.isInAssistant() && !info.isArm64() && (downloadStatus == 1 || applicationInfo != null
                        || !TextUtils.equals(apkPath, info.getPath()) || exists)) {
                    Log.d(TAG, "handle32BitMaster: 32位主包，abi32+64 / no so应用老版本直接从本地导入到主包中安装了，升级到32位主辅包，" +
                            "应该保持，不要提醒用户安装到辅包中");
                    armMatch = true;
                }
            }
        }
        return armMatch;
    }

    public static boolean checkAndHanleInAssistant(Context context, AppInfo appInfo, boolean showToast, Runnable runnable) {
        boolean inAssitant = false;

        String apkPath = GameUtil.getApkPath(context, appInfo.getAppPackageName());
        inAssitant = appInfo.isInAssistant();

        Log.d(TAG, "checkAndHanleInAssistant: " + inAssitant + ", " + showToast + ", " + apkPath);

        // checkAssistantPkgInstalled runs whatever the app's flag is, so its preference writes and
        // one-time report can happen here too.
        boolean installed = checkAssistantPkgInstalled(context);

        // Returns true only when the assistant is installed, the app is flagged inAssistant and
        // showToast is set; without showToast it returns false even for assistant apps.
        if (installed && inAssitant) {
            // The application info is fetched only for the log line.
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
            Log.d(TAG, "checkAndHanleInAssistant applicationInfo = " + GameUtil.getSourceDir(applicationInfo));
            if (showToast) {
                TaskRunner.runOnUi(() -> ToastHelper.showToast(context,
                        context.getResources().getString(R.string.toast_for_use_data_migration)));
                return true;
            }
        }
        return false;
    }

    public static void showDialogForUpdateApp(Context context, AbiConfigBean.DataBean.PkgBean pkgBean,
                                              AppInfo appInfo, Runnable runnable) {
        // Delegates with forLastAbi false, so the message gets 32 then 64.
        showDialogForUpdateApp(context, pkgBean, appInfo, runnable, false);
    }

    public static void showDialogForUpdateApp(Context context, AbiConfigBean.DataBean.PkgBean pkgBean,
                                              AppInfo appInfo, Runnable runnable, boolean forLastAbi) {
        Log.d(TAG, "showDialogForUpdateApp: " + pkgBean + ", " + appInfo + ", forLastAbi = " + forLastAbi);
        Integer abi64 = 64;
        Integer abi32 = 32;
        String content;
        // Argument order for the message: forLastAbi with bit '0' passes 64 then 32, and every
        // other case passes 32 then 64.
        if (forLastAbi) {
            if (TextUtils.equals(pkgBean.getBit(), "0")) {
                content = String.format(context.getString(R.string.multi_app_need_update),
                        GameUtil.getAppLabel(context, pkgBean.getPkg()), abi64, abi32);
            } else {
                content = String.format(context.getString(R.string.multi_app_need_update),
                        GameUtil.getAppLabel(context, pkgBean.getPkg()), abi32, abi64);
            }
        } else {
            content = String.format(context.getString(R.string.multi_app_need_update),
                    GameUtil.getAppLabel(context, pkgBean.getPkg()), abi32, abi64);
        }
        Log.d(TAG, "showDialogForUpdateApp: content = " + content);

        // The right button runs realClickRight; the left handler is empty, so that click leaves
        // closing to the dialog's own handling.
        Dialog confirmDialog = new ConfirmDialog.Builder()
                .setMessage(content)
                .setRightVisible(true)
                .setRightText(context.getString(R.string.reinstall))
                .setLeftVisible(true)
                .setButtonListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        realClickRight(context, appInfo, pkgBean, runnable);
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }
                })
                .build(context);
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            // Reported only when the dialog is actually shown.
            StatisticUtil.reportUpdateAppShow(context, appInfo.getAppPackageName(), appInfo.getUid());
        }
    }

    private static void realClickRight(Context context, AppInfo appInfo,
                                       AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable) {
        String apkPath = AppDirHelper.getAppDir(context, pkgBean.getPkg()) + "base.apk";
        File destFile = new File(apkPath);
        Log.d(TAG, "realClickRight: " + apkPath + ", " + destFile.exists());
        if (destFile.exists()) {
            // The existing file is validated on the serial executor, and the install or download
            // step is posted back to the UI thread.
            TaskRunner.runSerial(() -> {
                String bit = pkgBean.getBit();
                boolean apkCanUse = true;
                // bit '0' rejects an arm64-only APK and bit '1' rejects a 32-bit-only one;
                // rejected files are deleted. The version test below still runs afterwards on the
                // deleted path.
                if (TextUtils.equals(bit, "0")) {
                    boolean onlyArm64 = ApkAbiChecker.isOnlyArm64(context, pkgBean.getPkg(), apkPath);
                    Log.d(TAG, "realClickRight: isOnlyArm64 = " + onlyArm64);
                    if (onlyArm64) {
                        FileDeleter.delete(destFile);
                        apkCanUse = false;
                    }
                } else if (TextUtils.equals(bit, "1")) {
                    boolean onlyArm32 = ApkAbiChecker.isOnly32(context, pkgBean.getPkg(), apkPath);
                    Log.d(TAG, "realClickRight: isOnlyArm32 = " + onlyArm32);
                    if (onlyArm32) {
                        FileDeleter.delete(destFile);
                        apkCanUse = false;
                    }
                }
                int apkVersionWithPath = GameUtil.getApkVersion(context, apkPath);
                Log.d(TAG, "realClickRight: apkVersionWithPath = " + apkVersionWithPath + ", " + pkgBean.getVer());
                // Integer.parseInt on the server version; an older file is deleted, e.g. local 140
                // against server 150.
                if (apkVersionWithPath < Integer.parseInt(pkgBean.getVer())) {
                    FileDeleter.delete(destFile);
                    apkCanUse = false;
                }
                Log.d(TAG, "realClickRight: apkCanUse = " + apkCanUse);
                // Effectively final copy so the UI lambda can read the result.
                boolean canUse = apkCanUse;
                TaskRunner.runOnUi(() -> {
                    if (canUse) {
                        // Marks appInfo just before the installer starts, so
                        // checkIsLocalDownloadAppInfo will report and flag the next install of
                        // this package.
                        setLocalDownloadAppInfo(appInfo);
                        ApkInstaller.install(context, destFile);
                    } else {
                        StatisticUtil.reportUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                        // The callback installs only if base.apk exists afterwards, because a
                        // failed download still runs it.
                        showDialogFordownloadMultiApk(context, pkgBean, () -> {
                            if (destFile != null && destFile.exists()) {
                                StatisticUtil.reportUpdateAppInstall(context, appInfo.getAppPackageName(), appInfo.getUid());
                                setLocalDownloadAppInfo(appInfo);
                                ApkInstaller.install(context, destFile);
                            } else {
                                Log.e(TAG, "realClickRight: file not exists");
                            }
                        });
                    }
                });
            });
        } else {
            // With no local file, the download path starts directly on the calling thread,
            // reporting the download before the file is fetched.
            StatisticUtil.reportUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
            showDialogFordownloadMultiApk(context, pkgBean, () -> {
                if (destFile != null && destFile.exists()) {
                    StatisticUtil.reportUpdateAppInstall(context, appInfo.getAppPackageName(), appInfo.getUid());
                    setLocalDownloadAppInfo(appInfo);
                    ApkInstaller.install(context, destFile);
                } else {
                    Log.e(TAG, "realClickRight: file not exists");
                }
            });
        }
    }

    private static void setLocalDownloadAppInfo(AppInfo appInfo) {
        sAppInfo = appInfo;
    }

    public static boolean checkIsLocalDownloadAppInfo(Context context, String pkgName) {
        try {
            // Matches on package name only, not uid. On a match it reports a local install, writes
            // download_local_<pkg>_<uid> = true to app_info and clears sAppInfo, so a second call
            // returns false; for example package a.b with uid 3 writes download_local_a.b_3.
            if (sAppInfo != null && TextUtils.equals(sAppInfo.getAppPackageName(), pkgName)) {
                int uid = sAppInfo.getUid();
                StatisticUtil.reportLocalInstall(context, sAppInfo.getAppPackageName(), uid);
                SpM.put(context, "app_info", "download_local_" + pkgName + "_" + uid, true);
                sAppInfo = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean handleAbi64InMainPkg(Context context, AppInfo appInfo, AbiConfigBean abiConfigBean
            , Runnable runnable, boolean inApp64BitMaster) {
        Log.d(TAG, "handleAbi64InMainPkg: " + abiConfigBean
                + ", \n" + inApp64BitMaster
                + ", \n" + appInfo);

        // An unusable activity returns true, so callers stop without showing anything.
        if (!ActivityChecker.isUsable(context)) {
            return true;
        }

        // With no config, false lets the caller fall through to handlePkgWithInAssistant.
        if (abiConfigBean == null || abiConfigBean.getData() == null) {
            return false;
        }

        List<String> data = null;
        // A 64-bit master reads the 64-bit support and pkg lists, and a 32-bit master reads the
        // 32-bit ones; the app must appear in the support list to go further.
        if (inApp64BitMaster) {
            data = abiConfigBean.getData().getSupport64pkg();
        } else {
            data = abiConfigBean.getData().getSupport32pkg();
        }

        if (data != null && data.contains(appInfo.getAppPackageName())) {
            List<AbiConfigBean.DataBean.PkgBean> pkgBeans = null;

            if (inApp64BitMaster) {
                pkgBeans = abiConfigBean.getData().getPkg64List();
            } else {
                pkgBeans = abiConfigBean.getData().getPkg32List();
            }

            if (pkgBeans != null) {
                AbiConfigBean.DataBean.PkgBean pkgBean = null;
                // The first entry with the same package name is used.
                for (AbiConfigBean.DataBean.PkgBean tmpBean : pkgBeans) {
                    if (TextUtils.equals(tmpBean.getPkg(), appInfo.getAppPackageName())) {
                        pkgBean = tmpBean;
                        break;
                    }
                }

                LogUtil.info(TAG, "handleAbi64InMainPkg: pkgBean = " + pkgBean);

                if (pkgBean != null) {
                    int apkVersionForInnerPackage = 0;
                    int apkVersion = 0;
                    boolean isArm64 = false;
                    // For apps installed from a copy in host data, the stored path (in memory too)
                    // is refreshed from the environment's source dir when that file exists and
                    // differs.
                    boolean isInstalledInData = isDataApkInstall(context, appInfo);
                    if (isInstalledInData) {
                        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                        String apkPath = appInfo.getPath();
                        String apkPathRealy = GameUtil.getSourceDir(applicationInfo);
                        if (!TextUtils.isEmpty(apkPathRealy) && (new File(apkPathRealy).exists())
                                && !TextUtils.equals(apkPath, apkPathRealy)) {
                            appInfo.setPath(apkPathRealy);
                            apkPath = apkPathRealy;
                        }

                        // A matching copy leaves apkVersion at 0, which disables the update offer
                        // below; a non-matching copy or a normal install uses the locally
                        // installed version.
                        isArm64 = ApkAbiChecker.checkArmMatch(context, appInfo.getAppPackageName(), apkPath);
                        if (isArm64) {
                            apkVersionForInnerPackage = GameUtil.getApkVersion(context, appInfo.getPath());
                        } else {
                            apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                        }
                    } else {
                        apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                    }

                    // Integer.parseInt on the server version; a non-numeric value throws here.
                    int apkVerFromServer = Integer.parseInt(pkgBean.getVer());

                    boolean needUpdate = false;
                    // An update is offered when the local version is known and not newer than the
                    // server's: local 300 with server 310 shows the dialog, while local 0 (not
                    // installed) does not. A 32-bit master also skips it when the app already has
                    // an assistant install.
                    if (apkVersion > 0 && apkVersion <= apkVerFromServer) {
                        if (inApp64BitMaster || !checkHasInstallInAssistant(context, appInfo)) {
                            needUpdate = true;
                        }
                    }

                    LogUtil.info(TAG, "handleAbi64InMainPkg: "
                            + "innerApkVersion = " + apkVersionForInnerPackage
                            + ", serverApkVersion = " + apkVerFromServer
                            + ", localApkVersion = " + apkVersion
                            + ", importFromSdcard = " + appInfo.isImportFromSdCard()
                            + ", needUpdate = " + needUpdate
                            + ", with64Master = " + inApp64BitMaster);
                    if (needUpdate) {
                        showDialogForUpdateApp(context, pkgBean, appInfo, runnable);
                        return true;
                    }

                    boolean importFromSdcard = appInfo.isImportFromSdCard();
                    LogUtil.info(TAG, "handleAbi64InMainPkg: " + "importFromSdcard = " + importFromSdcard);
                    // A matching copy imported from SD card is run at once on the UI thread;
                    // everything else gets the install-in-data dialog.
                    if (importFromSdcard && isArm64) {
                        TaskRunner.runOnUi(runnable);
                    } else {
                        String appName = GameUtil.getAppLabel(context, pkgBean.getPkg());
                        String sizeStr = pkgBean.getSize();
                        // Size comes from the server in bytes and is shown in whole MiB by integer
                        // division: 52428800 gives 50. Integer.parseInt throws on a non-numeric
                        // size.
                        int sizeInt = Integer.parseInt(sizeStr);
                        int size = sizeInt / 1024 / 1024;
                        // The flag chooses the format arguments: (name, size as text, host app
                        // name) or (name, int size).
                        String content = MJBManager.showsAppNameInSdContent() ? String.format(context.getString(R.string.arm_app_install_with_sd_content),
                                appName, String.valueOf(size), context.getString(R.string.app_name)) :
                                String.format(context.getString(R.string.arm_app_install_with_sd_content), appName, size);

                        // Effectively final reference for the anonymous listener.
                        AbiConfigBean.DataBean.PkgBean selectedBean = pkgBean;
                        Dialog confirmDialog = new ConfirmDialog.Builder()
                                .setMessage(content)
                                .setTitle(context.getString(R.string.arm_app_title))
                                .setLeftVisible(true)
                                .setRightVisible(true)
                                .setRightText(context.getString(R.string.install_app))
                                .setButtonListener(new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {

                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        clickRightForInstallInData(context, appInfo, selectedBean, runnable, inApp64BitMaster);
                                    }
                                })
                                .build(context);
                        if (confirmDialog != null && !confirmDialog.isShowing()) {
                            confirmDialog.setCanceledOnTouchOutside(false);
                            confirmDialog.show();

                            StatisticUtil.reportInstallInDataShow(context, appInfo.getAppPackageName(), appInfo.getUid());

                        }

                        // Returns true whether or not the dialog was built, since the caller must
                        // not take another path.
                        return true;
                    }
                }

                return true;
            }

        }
        return false;
    }

    private static void clickRightForInstallInData(Context context, AppInfo appInfo,
                                                   AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable,
                                                   boolean inApp64BitMaster) {
        // A one-element array so later lambdas can swap in a fresh LoadingDialog after the
        // download finishes.
        final LoadingDialog[] loadingDialog = {LoadingDialog.getInstance()};
        loadingDialog[0].attach(context);
        loadingDialog[0].setMessage(R.string.dialog_loading);

        LogUtil.info(TAG, "clickRightForInstallInData: " + "appInfo = " + appInfo
                + ", \n pkgBean = " + pkgBean
                + ", \n with64Master = " + inApp64BitMaster);
        TaskRunner.runSerial(() -> {

            String apkPath = AppDirHelper.getAppDir(context, appInfo.getAppPackageName(), appInfo.getUid()) + "base.apk";

            // A 32-bit master looks for ApkAbiChecker's data APK path, and a 64-bit master for
            // base.apk in the app's per-uid directory; installApkInData always receives this path.
            String dataApkPath = !inApp64BitMaster ? ApkAbiChecker.getDataApkPath(context, appInfo.getAppPackageName()) : apkPath;
            Log.d(TAG, "clickRightForInstallInData: dataApkPath = " + dataApkPath);
            boolean dataApkIsExist = false;
            File file = new File(dataApkPath);
            if (file.exists()) {
                dataApkIsExist = true;
            }
            Log.d(TAG, "clickRightForInstallInData run: 01 = " + dataApkIsExist);

            // An existing file is installed at once on the UI thread with the loading dialog
            // closed.
            if (dataApkIsExist) {
                TaskRunner.runOnUi(() -> {
                    loadingDialog[0].dismiss();
                    installApkInData(context, pkgBean, dataApkPath, appInfo, runnable);
                });
                return;
            }

            boolean copiedApkIsExist = false;
            boolean hasFile = AppDirHelper.hasFile(context, appInfo.getAppPackageName(), "base.apk");
            if (hasFile) {
                copiedApkIsExist = file.exists();
            }
            Log.d(TAG, "clickRightForInstallInData run: 02 = " + copiedApkIsExist);

            if (copiedApkIsExist) {
                TaskRunner.runOnUi(() -> {
                    loadingDialog[0].dismiss();
                    installApkInData(context, pkgBean, dataApkPath, appInfo, runnable);
                });
                return;
            }

            TaskRunner.runOnUi(() -> {
                StatisticUtil.reportInstallInDataDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                // Otherwise the server copy is fetched into the package-level base.apk, and this
                // callback continues even if the download failed.
                showDialogFordownloadMultiApk(context, pkgBean, () -> {

                    String destPath = AppDirHelper.getAppDir(context, pkgBean.getPkg())
                            + "base.apk";
                    File destFile = new File(destPath);
                    Log.d(TAG, "clickRightForInstallInData targetFilePath: 01 = "
                            + (destFile.exists() ? destFile.getAbsolutePath() : destPath + "not exit"));

                    if (destFile.exists()) {
                        StatisticUtil.reportCopyApk(context, appInfo.getAppPackageName(), appInfo.getUid());
                        loadingDialog[0] = LoadingDialog.getInstance();
                        loadingDialog[0].attach(context);
                        loadingDialog[0].setMessage(R.string.dialog_loading);

                        TaskRunner.runSerial(() -> {
                            boolean exist;
                            // A 64-bit master only needs base.apk in the package directory, and a
                            // 32-bit master uses an existing data file or moves the download onto
                            // it.
                            if (inApp64BitMaster) {
                                exist = AppDirHelper.hasFile(context, appInfo.getAppPackageName(), "base.apk");
                                Log.d(TAG, "clickRightForInstallInData checkNeedCopyApk: " + exist);
                            } else if (file != null && file.exists()) {
                                exist = true;
                            } else {
                                exist = AppDirHelper.moveFile(destFile, file);
                                Log.d(TAG, "clickRightForInstallInData renameTo: " + exist);
                            }

                            Log.d(TAG, "clickRightForInstallInData: exist = " + exist);
                            if (exist) {
                                TaskRunner.runOnUi(() -> {
                                    loadingDialog[0].dismiss();
                                    // The install still requires the data path's file to exist;
                                    // otherwise only an error is logged.
                                    if (file.exists()) {
                                        installApkInData(context, pkgBean, dataApkPath, appInfo, runnable);
                                    } else {
                                        Log.e(TAG, "progressDialogUtil run: file not exist = " + destPath);
                                    }
                                });
                            } else {
                                TaskRunner.runOnUi(() -> loadingDialog[0].dismiss());
                                Log.e(TAG, "run: file not exist000");
                            }
                        });
                    } else {
                        // When the download produced no file, the loading dialog is dismissed and
                        // nothing is installed.
                        Log.e(TAG, "run: file not exist = " + destPath);
                        loadingDialog[0].dismiss();
                    }
                });
            });
        });
    }

    private static void installApkInData(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, String dataApkPath,
                                         AppInfo appInfo, Runnable runnable) {
        Log.d(TAG, "installApkInData: appInfo = " + appInfo
                + ", \n dataApkPath = " + dataApkPath);


        // IHU.prepare is called with 0 and the package before the install is queued.
        IHU.prepare(context, 0, pkgBean.getPkg());

        TaskRunner.runSerial(() -> {
            // Force-installs for the uid, replacing the existing copy and granting permissions;
            // speed-profile skipping is on unless the path contains packages/speed-profile-Dir.
            boolean installResult = new AppInstallHelper.Builder()
                    .setApkPath(dataApkPath)
                    .setForceInstall(true)
                    .setUid(appInfo.getUid())
                    .setReplaceExisting(true)
                    .setGrantPermissions(true)
                    .setSkipSpeedProfile(!dataApkPath.contains("packages/speed-profile-Dir"))
                    .build(context);
            Log.d(TAG, "installApkInData: installResult = " + installResult);
            // On failure runnable is never run and appInfo stays unchanged.
            if (installResult) {
                AppListManager appListManager = AppListManager.getInstance();
                boolean exists = appListManager.exists(appInfo.getAppPackageName(), -1, 0, appInfo.getUid());
                LogUtil.info(TAG, "installInData: existsInAppList = " + exists);
                // The in-memory AppInfo leaves the assistant even if the app list has no entry;
                // the SD-card flag and path change only together with a list edit.
                appInfo.setInAssistant(false);
                if (exists) {
                    Map<String, String> map = new HashMap<>();
                    map.put("savepath", dataApkPath);
                    map.put("dstatus", String.valueOf(1));
                    map.put("importFromSdCard", String.valueOf(true));
                    map.put("inAssistant", String.valueOf(false));
                    appInfo.setImportFromSdCard(true);
                    appInfo.setPath(dataApkPath);

                    String key = appListManager.getSourceKey(appInfo.getUid());
                    boolean edited = appListManager.editDetail("", appInfo.getAppPackageName(), map, key, true);

                    LogUtil.info(TAG, "installInData: editAppListFileDetail = " + edited);
                }
                // runnable is posted to the UI thread after every successful install, whether or
                // not the list was edited.
                TaskRunner.runOnUi(runnable);
            }
        });
    }

    public static void handleArmNotMatch(Context context, AppInfo appInfo, AbiConfigBean abiConfigBean,
                                         Runnable runnable) {
        boolean isAbi64 = checkIsAbi64();
        Log.d(TAG, "handleArmNotMatch: isAbi64 = " + isAbi64);

        // newRunnable is the fallback handed to handlePkgWithInAssistant: start the app in the
        // assistant when it is installed and current, otherwise offer to install the assistant.
        Runnable newRunnable = () -> {
            boolean installed = checkAssistantPkgInstalled(context);
            LogUtil.info(TAG, "newRunnable handleArmNotMatch: installed = " + installed);

            if (installed && !checkUpdateAssistantPkg(context)) {
                boolean permissionNotRemind = SpM.get(context, "abi_config",
                        "start_assistant_pkg_permission_not_remind", false);
                LogUtil.info(TAG, "handleArmNotMatch: notRemind = " + permissionNotRemind);
                // With not-remind saved, the start dialog is skipped; the charge-permission check
                // may take over and call checkNeedReInstall itself once the permission is granted.
                if (permissionNotRemind) {
                    if (checkNeedShowDialogForCharge(context, appInfo, runnable)) {
                        return;
                    }
                    checkNeedReInstall(context, appInfo, runnable);
                } else {
                    showDialogForStartAssistantPkg(context, appInfo, new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Persists the checkbox state at the moment of the click, so an
                            // unticked box stores false.
                            Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + mStartAssistantPkgPermissionNotRemind);
                            SpM.put(context, "abi_config",
                                    "start_assistant_pkg_permission_not_remind", mStartAssistantPkgPermissionNotRemind);
                            StatisticUtil.reportStartAssistantConfirm(context, appInfo.getAppPackageName(), appInfo.getUid());
                            if (checkNeedShowDialogForCharge(context, appInfo, runnable)) {
                                return;
                            }
                            checkNeedReInstall(context, appInfo, runnable);
                        }
                    }, new ConfirmDialog.CheckListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            Log.d(TAG, "onCheckedChanged: arg1 = " + isChecked);
                            mStartAssistantPkgPermissionNotRemind = isChecked;
                        }
                    });
                }
            } else {

                // In a 32-bit process the install offer appears only if checkAbiStatusCanUse
                // passes with checkLocal false, which may itself show dialogs; the not-remind
                // preference is reset whenever the offer is shown.
                if (!isAbi64) {
                    TaskRunner.runSerial(() -> {
                        if (checkAbiStatusCanUse(context, true, false)) {
                            TaskRunner.runOnUi(() -> {
                                mStartAssistantPkgPermissionNotRemind = false;
                                SpM.put(context, "abi_config",
                                        "start_assistant_pkg_permission_not_remind", false);
                                showDialogForInstallAssistantPkg(context, false, appInfo);
                            });
                        }
                    });
                } else {
                    // In a 64-bit process one flag blocks the 32-bit assistant with a toast and
                    // nothing else happens.
                    if (MJBManager.blocks32BitAssistant()) {
                        ToastHelper.showToast(context, R.string.not_support_32);
                        return;
                    }
                    mStartAssistantPkgPermissionNotRemind = false;
                    SpM.put(context, "abi_config",
                            "start_assistant_pkg_permission_not_remind", false);
                    showDialogForInstallAssistantPkg(context, false, appInfo);
                }
            }
        };

        // 64-bit process: apps not yet in the assistant first try handleAbi64InMainPkg; if it
        // declines, or the app already has an assistant install, handlePkgWithInAssistant decides
        // and may fall back to newRunnable.
        if (isAbi64) {
            boolean hasInAssistant = checkHasInstallInAssistant(context, appInfo);
            Log.d(TAG, "handleArmNotMatch: hasInAssistant = " + hasInAssistant);
            if (!hasInAssistant) {
                if (handleAbi64InMainPkg(context, appInfo, abiConfigBean, runnable, true)) {
                    return;
                } else {
                    handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
                }
            } else {
                handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
            }

        } else {
            // 32-bit process: apps installed from a host-data copy just run runnable, on the
            // calling thread.
            boolean dataApkInstall = isDataApkInstall(context, appInfo);
            Log.d(TAG, "handleArmNotMatch: dataApkInstall = " + dataApkInstall);
            if (dataApkInstall && runnable != null) {
                runnable.run();
                return;
            }

            int downloadStatus = appInfo.getDownloadStatus();
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
            boolean hasInstalled = applicationInfo != null || downloadStatus == 1;
            Log.d(TAG, "handleArmNotMatch: "
                    + "applicationInfo = " + applicationInfo
                    + ",  hasInstalled = " + hasInstalled);
            // Apps in the assistant, flagged arm64 or not installed go straight to
            // handlePkgWithInAssistant. Installed main-package apps first need a passing ABI
            // check, and a failing one ends here apart from whatever dialogs that check showed.
            if (appInfo.isInAssistant() || appInfo.isArm64() || !hasInstalled) {
                handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
            } else {
                boolean canUse = checkAbiStatusCanUse(context, true, false);
                Log.d(TAG, "handleArmNotMatch: abiStatusCanUse = " + canUse);
                if (!canUse) {
                    Log.d(TAG, "handleArmNotMatch: update to 64bit");
                } else {
                    if (handleAbi64InMainPkg(context, appInfo, abiConfigBean, runnable, false)) {
                        Log.d(TAG, "handleArmNotMatch: handleAbi64InMainPkg");
                        return;
                    }
                    handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
                }
            }
        }
    }


    private static boolean checkNeedShowDialogForCharge(Context context, AppInfo appInfo, Runnable runnable) {
        String brandName = PhoneInfoUser.getBrand();
        // Other device brands skip the permission guide entirely.
        if (!brandName.equalsIgnoreCase("vivo")) {
            return false;
        }

        // A recorded power_charge grant in sp_permisson also skips the guide.
        boolean granted = PermissionPrefs.getBoolean(context, "sp_permisson", "power_charge");
        Log.d(TAG, "checkNeedShowDialogForCharge: " + granted);
        if (granted) {
            return false;
        }

        if (context instanceof FragmentActivity) {
            // The grant callback is registered before needGuide is asked, and runs
            // checkNeedReInstall once the permission is granted.
            PermissionGuideHelper.request(new PermissionGuideHelper.Callback() {
                @Override
                public void onGranted() {
                    checkNeedReInstall(context, appInfo, runnable);
                }
            });
            // Returns true only when a guide is needed for this activity; non-activity contexts
            // return false so callers continue directly.
            if (PermissionGuideChecker.needGuide(((FragmentActivity) context))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isDataApkInstall(Context context, AppInfo appInfo) {
        ApplicationInfo applicationInfo = null;
        // A RuntimeException from the lookup is treated as not installed in the environment.
        try {
            applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        boolean sourceDirt = false;
        LogUtil.info(TAG, "isDataApkInstall: applicationInfo = " + applicationInfo);
        if (applicationInfo != null) {
            String sourceDir = GameUtil.getSourceDir(applicationInfo);
            LogUtil.info(TAG, "isDataApkInstall sourceDir : " + sourceDir);
            if (!TextUtils.isEmpty(sourceDir)) {
                // The source dir must contain the host package name and exist; the
                // non-short-circuit & also evaluates File.exists when the name test fails, with
                // the same result as &&.
                sourceDirt = sourceDir.contains(context.getPackageName()) & (new File(sourceDir).exists());
                Log.d(TAG, "isDataApkInstall: sourceDirt " + sourceDirt);
            } else {
                sourceDirt = false;
            }
        }


        // The stored path counts only when it lies under the host package's directory, exists, and
        // the app was imported from SD card or supportZhuoyitong is true.
        boolean apkInstall = (appInfo.isImportFromSdCard() || DualaidApkInfoUser.supportZhuoyitong(context))
                && !TextUtils.isEmpty(appInfo.getPath()) && appInfo.getPath().contains(context.getPackageName())
                && (new File(appInfo.getPath()).exists());


        Log.d(TAG, "isDataApkInstall: appInfoIsImport = " + apkInstall + ", realImport = " + sourceDirt);

        return apkInstall || sourceDirt;
    }

    private static boolean checkHasInstallInAssistant(Context context, AppInfo appInfo) {

        // The full app list is gathered even when the result is settled by the first two cases.
        List<AppInfo> userInfos = getAllAppInfos(context);
        boolean result = true;

        if (appInfo == null) {
            result = false;
        } else if (appInfo.isInAssistant()) {
            // already in the assistant package
        } else if (userInfos == null || userInfos.size() <= 0) {
            result = false;
        } else {
            result = false;
            // Any app info with the same package name and the inAssistant flag counts, whatever
            // its uid.
            for (AppInfo info : userInfos) {
                if (!TextUtils.equals(info.getAppPackageName(), appInfo.getAppPackageName())) {
                    continue;
                } else if (info.isInAssistant()) {
                    Log.d(TAG, "checkHasInstallInAssistant: info = " + info.getAppPackageName() + ", " + info.getUid());
                    result = true;
                    break;
                }
            }
        }

        Log.d(TAG, "checkHasInstallInAssistant: " + result + ", " + (appInfo != null ? appInfo.getAppPackageName() : null));
        return result;
    }

    public static void launchAppWithMasterAssitant(Context context, AppInfo appInfo, Runnable runnable) {
        Log.d(TAG, "launchAppWithMasterAssitant: "
                + appInfo.getAppPackageName() + ", " + appInfo.getUid() + ", " + appInfo.getPath());

        TaskRunner.runSerial(() -> {
            boolean vmLoaded = GameUtil.isVmLoaded();
            LogUtil.info(TAG, "launchAppWithMasterAssitant: ptLoaded = " + vmLoaded);
            // Without a loaded environment the launch is abandoned after a report, and initVm is
            // scheduled with a delay; runnable is not run.
            if (!vmLoaded) {
                BiReport.builder()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "vm未初始化好")
                        .apply("da_launch_app");

                TaskRunner.runDelayed(() -> GameUtil.getInstance().initVm(context));
                return;
            }

            // isArmMatch runs before the network check, so its APK inspection happens even when
            // the launch then stops for lack of network.
            boolean armMatch = isArmMatch(context, appInfo);
            boolean networkConnected = PhoneInfoUser.isNetworkConnected(context);
            if (!networkConnected) {
                ToastHelper.showToast(context, R.string.arm_app_not_connect_network);
                return;
            }

            // For one specific package the native library folder is checked first; errors there
            // are only printed, so the launch continues.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                try {
                    checkInnerWxPathSo(appInfo, context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            AbiConfigBean[] abiConfigBeans = {getsAbiConfigBean()};
            LogUtil.debug(TAG, "launchAppWithMasterAssitant: "
                    + " armMatch = " + armMatch
                    + ", " + abiConfigBeans[0]
                    + ", isInAssistant = " + appInfo.isInAssistant());
            if (!armMatch) {
                if (appInfo.isInAssistant()) {
                    TaskRunner.runOnUi(() -> handleArmNotMatch(context, appInfo, abiConfigBeans[0], runnable));
                } else {
                    // condition stays false only when the config is present and the app appears in
                    // both support64pkg and support32pkg; any gap reloads the config from the
                    // server before handleArmNotMatch runs.
                    boolean condition = abiConfigBeans[0] == null || abiConfigBeans[0].getData() == null;
                    if (!condition) {
                        condition = abiConfigBeans[0].getData().getSupport64pkg() == null
                                || !abiConfigBeans[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName());

                        Log.d(TAG, "launchAppWithMasterAssitant: condition02 = " + condition);

                        if (!condition) {
                            condition = abiConfigBeans[0].getData().getSupport32pkg() == null
                                    || !abiConfigBeans[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName());

                            Log.d(TAG, "launchAppWithMasterAssitant: condition03 = " + condition);
                        }
                    }

                    Log.d(TAG, "launchAppWithMasterAssitant: condition01 = " + condition);
                    if (condition) {
                        // The reload runs synchronously on the serial thread, and a failure shows
                        // a server-error toast from that thread.
                        boolean abiConfigFromServer = ServerConfigLoader.loadAbiConfig(GlobalConfig.getContext());

                        Log.d(TAG, "launchAppWithMasterAssitant abiConfigFromServer: " + abiConfigFromServer);
                        if (abiConfigFromServer) {
                            abiConfigBeans[0] = getsAbiConfigBean();
                            if (abiConfigBeans[0] != null) {
                                TaskRunner.runOnUi(() -> handleArmNotMatch(context, appInfo, abiConfigBeans[0], runnable));
                            } else {
                                ToastHelper.showToast(context, R.string.server_exception);
                            }
                        } else {
                            ToastHelper.showToast(context, R.string.server_exception);
                        }
                    } else {
                        TaskRunner.runOnUi(() -> handleArmNotMatch(context, appInfo, abiConfigBeans[0], runnable));
                    }
                }
            } else {


                boolean isAbi64 = checkIsAbi64();
                if (checkAssistantPkgInstalled(context) && appInfo.isInAssistant()) {
                    // For an assistant app whose ABI matches, condition true marks the cached
                    // config as stale: missing, lacking the app in the list for the assistant's
                    // bitness, or with a server version older than the installed one. For example,
                    // server '200' with installed 205 reloads.
                    boolean condition = abiConfigBeans[0] == null || abiConfigBeans[0].getData() == null;
                    Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 = " + isAbi64
                            + ", condition = " + condition);
                    if (!condition) {
                        condition = isAbi64 && (abiConfigBeans[0].getData().getSupport32pkg() == null
                                || !abiConfigBeans[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName()));

                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 001");

                        if (!condition && isAbi64) {
                            List<AbiConfigBean.DataBean.PkgBean> pkgBeans = abiConfigBeans[0].getData().getPkg32List();
                            for (AbiConfigBean.DataBean.PkgBean tmpBean : pkgBeans) {
                                if (TextUtils.equals(tmpBean.getPkg(), appInfo.getAppPackageName())) {
                                    String apkVerFromServer = tmpBean.getVer();
                                    int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                                    Log.d(TAG, "launchAppWithMasterAssitant: "
                                            + "ver = " + apkVerFromServer + ", apkVersion = " + apkVersion);
                                    if (Integer.parseInt(apkVerFromServer) < apkVersion) {
                                        condition = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    Log.d(TAG, "launchAppWithMasterAssitant: condition1 = " + condition);
                    // Only one of the two list checks applies, selected by isAbi64, so condition
                    // reflects the list for the assistant's bitness.
                    if (!condition) {
                        condition = !isAbi64 && (abiConfigBeans[0].getData().getSupport64pkg() == null
                                || !abiConfigBeans[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName()));

                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 002");
                        if (!condition && !isAbi64) {
                            List<AbiConfigBean.DataBean.PkgBean> pkgBeans = abiConfigBeans[0].getData().getPkg64List();
                            for (AbiConfigBean.DataBean.PkgBean tmpBean : pkgBeans) {
                                if (TextUtils.equals(tmpBean.getPkg(), appInfo.getAppPackageName())) {
                                    String apkVerFromServer = tmpBean.getVer();
                                    int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                                    Log.d(TAG, "launchAppWithMasterAssitant: "
                                            + "ver = " + apkVerFromServer + ", apkVersion = " + apkVersion);
                                    if (Integer.parseInt(apkVerFromServer) < apkVersion) {
                                        condition = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (condition) {
                        Log.d(TAG, "launchAppWithMasterAssitant: 001");
                        boolean abiConfigFromServer = ServerConfigLoader.loadAbiConfig(GlobalConfig.getContext());

                        Log.d(TAG, "launchAppWithMasterAssitant: " + "abiConfigFromServer = " + abiConfigFromServer);
                        if (abiConfigFromServer) {
                            abiConfigBeans[0] = getsAbiConfigBean();
                            if (abiConfigBeans[0] != null) {
                                // handlePkgWithInAssistant runs on the serial thread here, unlike
                                // the handleArmNotMatch calls, which are posted to the UI thread.
                                handlePkgWithInAssistant(abiConfigBeans[0], isAbi64, appInfo, context, runnable);
                            } else {
                                ToastHelper.showToast(context, R.string.server_exception);
                            }
                        } else {
                            ToastHelper.showToast(context, R.string.server_exception);
                        }
                    } else {
                        handlePkgWithInAssistant(abiConfigBeans[0], isAbi64, appInfo, context, runnable);
                    }
                } else {
                    // In a 64-bit process, packages with one specific suffix need the assistant
                    // when any of three companion packages is installed as 32-bit only. The
                    // install dialog is shown if the assistant is missing or older than 876.
                    if (isAbi64 && appInfo.getAppPackageName().endsWith(".nearme.gamecenter")) {
                        boolean usercenterInstall = GameUtil.isInstalled(context, "com.heytap.usercenter");
                        boolean only32apk1 = false;
                        if (usercenterInstall) {
                            only32apk1 = ApkAbiChecker.isOnly32(context, "com.heytap.usercenter", null);
                        }
                        boolean appInstall_hms = GameUtil.isInstalled(context, "com.heytap.htms");
                        boolean only32apk2 = false;
                        if (appInstall_hms) {
                            only32apk2 = ApkAbiChecker.isOnly32(context, "com.heytap.htms", null);
                        }
                        boolean appInstall_vip = GameUtil.isInstalled(context, "com.heytap.vip");
                        boolean only32apk3 = false;
                        if (appInstall_vip) {
                            only32apk3 = ApkAbiChecker.isOnly32(context, "com.heytap.vip", null);
                        }
                        LogUtil.info(TAG, "launchAppWithMasterAssitant: " +
                                "appInstalled = " + usercenterInstall + ": only32 = " + only32apk1 +
                                ", appInstalled_hms = " + appInstall_hms + ": only32 = " + only32apk2 +
                                ", appInstalled_vip = " + appInstall_vip + ": only32 = " + only32apk3);
                        if ((usercenterInstall && only32apk1) ||
                                (appInstall_hms && only32apk2) ||
                                (appInstall_vip && only32apk3)) {
                            boolean installed = checkAssistantPkgInstalled(context);
                            Log.d(TAG, "launchAppWithMasterAssitant: " + "assistantPkgInstalled = " + installed
                                    + ", apkVersion = " + GameUtil.getVersionCode(context, AbiManager.getAssistantPkgName(context)));
                            if (!installed || checkUpdateAssistantPkg(context)) {
                                TaskRunner.runOnUi(() -> showDialogForInstallAssistantPkg(context, false, appInfo));
                                LogUtil.info(TAG, "launchAppWithMasterAssitant: to install assistant pkg");
                                return;
                            }
                        }
                    }

                    // runnable runs on the serial thread here, not posted to the UI thread.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });

    }

    private static void checkInnerWxPathSo(AppInfo appInfo, Context context) {

        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        String sourceDir = GameUtil.getSourceDir(applicationInfo);
        // Only apps whose environment install lies under the host's directory are compared with
        // the locally installed package.
        if (!TextUtils.isEmpty(sourceDir) && (new File(sourceDir).exists()) &&
                sourceDir.contains(context.getPackageName())) {
            PackageInfo packageInfo = PackageQuery.getPackageInfo(context, appInfo.getAppPackageName());


            String appLibPath = GameUtil.getNativeLibDir(applicationInfo);

            String localLibPath = GameUtil.getNativeLibDir(packageInfo);

            Log.d(TAG, "checkInnerWxPathSo app nativeLibraryDir : " + appLibPath + " pi nativeLibraryDir : " + localLibPath);
            // The local native library folder must exist and hold one specific library file before
            // the hosted folder is checked for it.
            if (!TextUtils.isEmpty(localLibPath) && (new File(localLibPath).exists())) {
                File localLibDir = new File(localLibPath);

                File[] fltLibTraceCanorayPi = localLibDir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File file, String name) {
                        return name.equals("libtrace-canary.so");
                    }
                });

                if (fltLibTraceCanorayPi != null && fltLibTraceCanorayPi.length > 0) {
                    File appLibDir = new File(appLibPath);
                    File[] fltLibTraceCanoray = appLibDir.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File file, String name) {
                            return name.equals("libtrace-canary.so");
                        }
                    });

                    // When the hosted folder lacks that file, a report is sent and the hosted
                    // install directory (the parent of the source APK) is passed to
                    // org.apache.commons.c.a.d.
                    if (fltLibTraceCanoray == null || fltLibTraceCanoray.length <= 0) {
                        BiReport.builder().applyWxloseSo();
                        File file = new File(sourceDir);
                        File installDir = file.getParentFile();
                        Log.e(TAG, "checkInnerWxPathSo: lose libtrace-canary.so, delete " + installDir.getAbsolutePath());
                        org.apache.commons.c.a.d(installDir);
                    }
                }
            }
        }
    }

    private static boolean handlePkgWithInAssistant(AbiConfigBean abiConfigBean, boolean isAbi64,
                                                    AppInfo appInfo, Context context, Runnable runnable) {


        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        int downloadStatus = appInfo.getDownloadStatus();
        // Passes false for the version check flag and relies on the same preference fallbacks as
        // the other overload.
        boolean assistantPkgInstalled = checkAssistantPkgInstalled(context, false);
        // Counts as installed when the environment knows the app or its download status is 1.
        boolean hasInstalled = applicationInfo != null || downloadStatus == 1;
        LogUtil.info(TAG, "handlePkgWithInAssistant: "
                + "* abiConfigBean = " + abiConfigBean
                + ",\n * isAbi64 = " + isAbi64
                + ",\n * appInfo = " + appInfo
                + ", \n * isInAssistant = " + appInfo.isInAssistant()
                + ", \n * applicationInfo = " + applicationInfo
                + ", \n * downStatus = " + downloadStatus
                + ", \n * hasInstalled = " + hasInstalled
                + ", \n * assistantPkgInstalled = " + assistantPkgInstalled);

        boolean result = false;
        if (abiConfigBean != null) {
            AbiConfigBean.DataBean data = abiConfigBean.getData();
            if (data != null) {
                AbiConfigBean.DataBean.PkgBean tmpBean = null;
                List<String> support32;
                List<AbiConfigBean.DataBean.PkgBean> pkg32List;
                // Despite the names, these hold whichever lists match where the app runs. A 64-bit
                // process uses the 32-bit lists for assistant apps and the 64-bit lists for
                // installed main apps. A 32-bit process uses the 64-bit lists for assistant apps
                // and the 32-bit lists for installed main apps. Uninstalled apps get no lists.
                if (isAbi64) {
                    if (appInfo.isInAssistant() && assistantPkgInstalled) {
                        LogUtil.info(TAG, "handlePkgWithInAssistant: 001");
                        support32 = data.getSupport32pkg();
                        pkg32List = data.getPkg32List();
                    } else if (hasInstalled) {
                        LogUtil.info(TAG, "handlePkgWithInAssistant: 002");
                        support32 = data.getSupport64pkg();
                        pkg32List = data.getPkg64List();
                    } else {
                        LogUtil.info(TAG, "handlePkgWithInAssistant: 003");
                        pkg32List = null;
                        support32 = null;
                    }
                } else if (appInfo.isInAssistant() && assistantPkgInstalled) {
                    LogUtil.info(TAG, "handlePkgWithInAssistant: 004");
                    support32 = data.getSupport64pkg();
                    pkg32List = data.getPkg64List();
                } else if (hasInstalled) {
                    // For a 32-bit process with an installed main app, a failing ABI check with no
                    // assistant install returns false at once, skipping the toast-or-run fallback
                    // below.
                    boolean canUse = checkAbiStatusCanUse(context, true, false);
                    boolean hasInstallInAssistant = checkHasInstallInAssistant(context, appInfo);
                    Log.d(TAG, "handlePkgWithInAssistant: 005 abiStatusCanUse = " + canUse
                            + ", hasInstallInAssistant = " + hasInstallInAssistant);
                    if (!canUse && !hasInstallInAssistant) {
                        return false;
                    }
                    LogUtil.info(TAG, "handlePkgWithInAssistant: 005");
                    support32 = data.getSupport32pkg();
                    pkg32List = data.getPkg32List();
                } else {
                    LogUtil.info(TAG, "handlePkgWithInAssistant: 006");
                    pkg32List = null;
                    support32 = null;
                }

                // The first pkg entry with the same package name is used, but only when the chosen
                // support list names the app.
                if (support32 != null && !support32.isEmpty() && support32.contains(appInfo.getAppPackageName())) {
                    for (AbiConfigBean.DataBean.PkgBean candidate : pkg32List) {
                        if (TextUtils.equals(candidate.getPkg(), appInfo.getAppPackageName())) {
                            tmpBean = candidate;
                            break;
                        }
                    }
                }

                Log.d(TAG, "handlePkgWithInAssistant: tmpBean = " + tmpBean);

                if (tmpBean != null) {

                    String bit = tmpBean.getBit();
                    // bit '0' checks the installed package with isArm64 and any other value with
                    // isArm32; only a positive check leads to the version comparison.
                    if (TextUtils.equals(bit, "0")) {
                        result = ApkAbiChecker.isArm64(context, appInfo.getAppPackageName(), null);
                        LogUtil.info(TAG, "handlePkgWithInAssistant: isArm64 = " + result);
                    } else {
                        result = ApkAbiChecker.isArm32(context, appInfo.getAppPackageName(), null);
                        LogUtil.info(TAG, "handlePkgWithInAssistant: isArm32 = " + result);
                    }
                    Log.d(TAG, "handlePkgWithInAssistant: reuslt = " + result);
                    if (result) {
                        int apkVerFromServer = Integer.parseInt(tmpBean.getVer());
                        int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                        Log.d(TAG, "handlePkgWithInAssistant: "
                                + "apkVerFromServer = " + apkVerFromServer + ", apkVersion = " + apkVersion);
                        // A server version at or above the installed one shows the update dialog
                        // on the UI thread (forLastAbi true, no runnable) and returns true. For
                        // example, server 150 against installed 140 shows the dialog, while 130
                        // leaves false for the fallback.
                        if (apkVerFromServer >= apkVersion) {
                            AbiConfigBean.DataBean.PkgBean pkgBean = tmpBean;
                            TaskRunner.runOnUi(() ->
                                    showDialogForUpdateApp(context, pkgBean, appInfo, null, true)
                            );
                            result = true;
                        } else {
                            result = false;
                        }
                    }

                }
            }
        }
        Log.d(TAG, "handlePkgWithInAssistant: "
                + "result = " + result
                + ", isAbi64 = " + isAbi64
                + ", inAssistant = " + appInfo.isInAssistant());

        // In the fallback, the toast suffixes 100 to 105 identify the branch taken; only 102 and
        // 105 run runnable, and 104 shows its toast only when the ABI check passes.
        if (!result) {
            boolean armMatch = ApkAbiChecker.isArmMatch(context, appInfo.getAppPackageName());
            Log.d(TAG, "handlePkgWithInAssistant: armMatch = " + armMatch);
            if (isAbi64) {
                if (appInfo.isInAssistant() && assistantPkgInstalled && armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 100");
                    ToastHelper.showToast(context, context.getResources().getString(R.string.toast_for_use_data_migration));
                } else if (!appInfo.isInAssistant() && hasInstalled && !armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 101");
                    ToastHelper.showToast(context, context.getResources().getString(R.string.toast_contact_customer) + "101");
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 102");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else {
                if (appInfo.isInAssistant() && assistantPkgInstalled && armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 103");
                    ToastHelper.showToast(context, context.getResources().getString(R.string.toast_contact_customer) + "103");
                } else if (!appInfo.isInAssistant() && !appInfo.isArm64() && hasInstalled && !armMatch) {
                    boolean canUse = checkAbiStatusCanUse(context, true, false);
                    Log.d(TAG, "handlePkgWithInAssistant: 104 abiStatusCanUse = " + canUse);

                    if (canUse) {
                        ToastHelper.showToast(context, context.getResources().getString(R.string.toast_contact_customer) + "104");
                    }
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 105");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
        return result;
    }

    public static void setCallBackForReFreshAppInfo(RefreshCallback callBack) {
        // Replaces any earlier callback; showDialogForReInstallApp clears it after one use.
        sCallBackForReFreshAppInfo = callBack;
    }

    /**
     * Implemented by callers that need their app info refreshed after a reinstall pass; it is
     * invoked on the UI thread.
     */
    public interface RefreshCallback {
        void reFreshAppInfo();
    }

}
