/*
 * Drives the download-and-install flow for an app whose package file is absent.
 * showDownloadStartDialog stores the target in shared fields and shows a start dialog. Its button
 * either reuses an existing APK path or starts a download, at once or after a NetworkDialog
 * depending on the network. The download runs in the background: DownloadModel fetches the URLs,
 * FileDownloader writes the file with at most one fallback URL, and onDownloadComplete checks the
 * MD5, moves the file, notifies the listener and dismisses progress. Completion reads the fields
 * set by the latest showDownloadStartDialog call, so a new call during a download changes which
 * package and listener get the result.
 */
package com.android.app.nosourcedir;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.nosourcedir.bean.DownloadBean;
import com.android.app.nosourcedir.dialog.MobileDialog;
import com.android.app.nosourcedir.dialog.NetworkDialog;
import com.android.app.nosourcedir.dialog.ProgressDialog2;
import com.android.app.nosourcedir.dialog.StartDialog;
import com.android.downloadmodule.FileDownloader;
import com.melletro.muter.AppInstallHelper;
import com.melletro.muter.abi.FileUtil;
import com.melletro.muter.abi.ThirdAppInfo;
import com.melletro.muter.abi.ToastUtil;
import com.melletro.muter.abi.sdk.Md5Util;
import com.melletro.muter.info.PhoneInfoUser;
import com.melletro.muter.kxqp.util.IHU;
import com.melletro.muter.util.LogUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.TaskRunner;

import java.io.File;
import java.util.List;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    private DownloadModel downloadModel;

    /**
     * Created lazily; the dialogs and the current target package all live in this one object's
     * fields.
     */
    private static DownloadHelper instance;
    private Context context;
    private StartDialog startDialog;
    private String packageName;
    private String appName;
    private DownloadListener listener;

    private ProgressDialog2 progressDialog;

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 下载并安装应用
     */
    public void showDownloadInstallDialog(final Context context, final ThirdAppInfo thirdInfo) {
        if (context == null || thirdInfo == null) {
            Log.d(TAG, "showDownloadInstallDialog params invalidate.");
            return;
        }
        // The listener installs the APK silently for the app's uid, reports the outcome through
        // IHU, and on success sends the saved third-party info via installPackage; an empty path,
        // which is what failures deliver, ends it without installing.
        showDownloadStartDialog(context, thirdInfo.getAppPackageName(), thirdInfo.getAppName(), new DownloadListener() {
            @Override
            public void onDownloadFinish(String packageName, String apkPath) {
                if (TextUtils.isEmpty(apkPath)) {
                    Log.d(TAG, "showDownloadInstallDialog apkPath is null.");
                    return;
                }
                thirdInfo.setPath(apkPath);
                boolean installed = new AppInstallHelper.Builder()
                        .setApkPath(apkPath)
                        .setReplaceExisting(true)
                        .setUid(thirdInfo.getUid())
                        .setSilent(true)
                        .setShowToast(true)
                        .setReport(true)
                        .install(DownloadHelper.this.context);
                IHU.notifyInstallResult(context, thirdInfo.getUid(),
                        thirdInfo.getAppPackageName(), apkPath, installed, false);
                if (installed) {
                    //安装成功回调第三方应用
                    installPackage(thirdInfo.getAppPackageName());
                }
            }
        });
    }

    public void showDownloadStartDialog(Context context, final String packageName, String appName, final DownloadListener listener) {
        // Inside a multi-app instance nothing is shown, no fields change, and the listener is
        // never called.
        if (DualaidApkInfoUser.isMultiApp()) {
            //分身内暂不处理
            return;
        }

        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.listener = listener;
        LogUtil.info(TAG, "showDownloadStartDialog packageName : " + packageName);
        // The model is built once from the application context, so it does not hold the dialog's
        // context.
        if (downloadModel == null) {
            downloadModel = new DownloadModel(context.getApplicationContext());
        }

        // The start dialog is reused until dismissed; its dismiss listener clears the field, so
        // the next call builds a dialog with the new context.
        if (startDialog == null) {
            startDialog = new StartDialog(context);
            startDialog.setOnDismissListener(dialog -> startDialog = null);
        }
        // The click handler is replaced on every call and reads packageName and listener back from
        // the fields when clicked.
        startDialog.setOnButtonClickListener(view -> {
            reportDialogClick(startDialog.getDialogName(), packageName, startDialog.getViewName(), 0);
            String apkPath = AppInfoUtil.getApkPath(DownloadHelper.this.packageName);
            LogUtil.debug(TAG, "showDownloadStartDialog apkPath : " + apkPath);
            // A missing or nonexistent APK path leads to a download; otherwise the listener gets
            // the existing path right away and nothing is downloaded.
            if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                // Wi-Fi downloads at once; mobile data downloads at once only if the
                // always-download choice was saved and otherwise asks first; with neither
                // connection a toast is shown and nothing starts.
                if (PhoneInfoUser.isWifiConnected(DownloadHelper.this.context)) {
                    //wifi网络，直接下载
                    startDownload(context, packageName);
                } else if (PhoneInfoUser.isMobileConnected(DownloadHelper.this.context)) {
                    //移动网络，并且选择下次仍然下载，则直接下载
                    if (downloadModel.isAlwaysDownload()) {
                        startDownload(context, packageName);
                    } else {
                        showNetworkDialog(context, packageName);
                    }
                } else {
                    ToastUtil.show(DownloadHelper.this.context, "\u7f51\u7edc\u672a\u8fde\u63a5", 0);
                }
            } else {
                if (DownloadHelper.this.listener != null) {
                    DownloadHelper.this.listener.onDownloadFinish(DownloadHelper.this.packageName, apkPath);
                }
            }
        });
        startDialog.setAppName(appName);
        startDialog.show();
        reportDialogExposure(startDialog.getDialogName(), packageName, 0);
    }

    public void showNetworkDialog(final Context context, final String packageName) {
        final NetworkDialog networkDialog = new NetworkDialog(context);
        // The first listener saves the always-download choice, so later mobile downloads skip this
        // dialog; the second listener downloads only this once.
        networkDialog.setClickListeners(view -> {
            downloadModel.setAlwaysDownload();
            startDownload(context, packageName);

            reportDialogClick(networkDialog.getDialogName(), packageName, "positive", 0);
        }, view -> {
            //仅本次下载
            startDownload(context, packageName);

            reportDialogClick(networkDialog.getDialogName(), packageName, "negative", 0);
        });
        networkDialog.show();
        reportDialogExposure(networkDialog.getDialogName(), packageName, 0);
    }

    public void showProgressDialog(Context context) {
        // Reused while showing; dismissing it clears the field, which also makes getProgress
        // return 0.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(context);
            progressDialog.setOnDismissListener(dialog -> progressDialog = null);
        }
        progressDialog.show();
        reportDialogExposure(progressDialog.getDialogName(), packageName, 0);
    }

    /**
     * 安装完成后回传信息
     */
    public void installPackage(String packageName) {
        // Third-party info is saved only after a successful download, and popping removes it, so
        // the install report goes out at most once per saved entry.
        if (downloadModel == null) {
            return;
        }
        String thirdInfo = downloadModel.popThirdInfo(packageName);
        if (TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        downloadModel.reportDownloadToThird(thirdInfo, "install");
    }

    /**
     * 隐藏progress dialog
     */
    private void scheduleDismissProgress() {
        // Posted to the UI thread because onDownloadComplete is reached from background tasks.
        TaskRunner.runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    private void startDownloadInBackground(final Context context, final String packageName) {
        // Shown when no download info could be fetched; posted to the UI thread because the caller
        // runs in the background.
        TaskRunner.runOnUiThread(() -> showMobileDialog(context, packageName));
    }

    private void showMobileDialog(final Context context, final String packageName) {
        MobileDialog mobileDialog = new MobileDialog(context, packageName);
        mobileDialog.setOnButtonClickListener(view -> {
            reportDialogClick(mobileDialog.getDialogName(), DownloadHelper.this.packageName, mobileDialog.getViewName(), 0);
        });
        mobileDialog.show();
        reportDialogExposure(mobileDialog.getDialogName(), DownloadHelper.this.packageName, 0);
    }

    public void onDownloadComplete(String filePath, String md5) {
        // A null path or MD5, as passed on failure, makes the check false, so realFilePath stays
        // null and the listener receives null.
        boolean checkMd5 = verifyMd5(filePath, md5);
        String realFilePath = null;
        Log.d(TAG, "onDownloadComplete filePath : " + filePath + " checkMd5 : " + checkMd5);
        if (checkMd5) {
            realFilePath = com.melletro.muter.path.ApkPathUtil.getApkDir(context, packageName);
            File file = new File(realFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is appended directly to the string returned by getApkDir.
            realFilePath += "base.apk";
            // renameTo moves the verified file, and the path is stored in DownloadModel only if
            // the move succeeded.
            boolean renamed = new File(filePath).renameTo(new File(realFilePath));
            Log.d(TAG, "onDownloadComplete renameTo : " + renamed + " " + realFilePath);
            if (renamed) {
                downloadModel.saveApkPath(packageName, realFilePath);
            }
        }
        // The download's parent directory is deleted whether or not the MD5 matched, removing the
        // downloaded copy if it was not moved.
        if (!TextUtils.isEmpty(filePath)) {
            //清理部分缓存
            File parentFile = new File(filePath).getParentFile();
            FileUtil.delete(parentFile);
        }

        // Success and failure both end here, so the listener call and the progress dismissal run
        // in either case.
        if (this.listener != null) {
            listener.onDownloadFinish(packageName, realFilePath);
        }
        scheduleDismissProgress();
    }

    private void startDownload(Context context, String packageName) {
        // The progress dialog is shown on the calling thread before the network work moves to a
        // background task.
        showProgressDialog(context);
        TaskRunner.runInBackground(() -> startDownloadTask(context, packageName));
    }

    private void startDownloadTask(Context context, String packageName) {
        startDownloadImpl(context, packageName);
    }

    /**
     * 先下载第一个地址，失败且进度为0时改用第二个地址
     */
    private boolean startDownloadImpl(final Context context, String packageName) {
        // The first bean is the main source and an optional second one the fallback; both write to
        // base.apk in the package's download directory.
        List<DownloadBean> downloadBeans = downloadModel.requestDownloadInfo(packageName);
        if (downloadBeans != null && downloadBeans.size() > 0) {
            DownloadBean normalInfo = downloadBeans.get(0);
            DownloadBean flowInfo = null;
            if (downloadBeans.size() >= 2) {
                flowInfo = downloadBeans.get(1);
            }
            downloadFile(context, normalInfo, com.melletro.muter.path.ApkPathUtil.getDownloadDir(context, normalInfo.packageName) + "base.apk", flowInfo);
            return true;
        }else {
            Log.d(TAG, "failed in startDownloadImpl : " + downloadBeans);
        }
        // With no usable download info, the listener receives null, the progress dialog is
        // dismissed, and a MobileDialog is shown.
        onDownloadComplete(null, null);
        startDownloadInBackground(context, packageName);
        return false;
    }

    private void downloadFile(final Context context, final DownloadBean downloadBean, final String path, final DownloadBean flowBean) {
        final File file = new File(path);
        FileDownloader.download(context, downloadBean.url, file, new FileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                // Reports the start of the download to the server with the bean's third-party
                // info.
                if (downloadModel != null) {
                    downloadModel.reportDownloadToThird(downloadBean.thirdInfo, "download");
                }
            }

            @Override
            public void onSuccess(final String filePath) {
                Log.d(TAG, "startDownLoadFile onSuccess url : " + downloadBean.url);
                // Completion runs on a background task; the third-party info is saved first so
                // that installPackage can pop it after installation.
                TaskRunner.runInBackground(() -> {
                    if (downloadModel != null && !TextUtils.isEmpty(packageName)) {
                        downloadModel.saveThirdInfo(packageName, downloadBean.thirdInfo);
                    }
                    onDownloadComplete(filePath, downloadBean.md5);
                });
            }

            @Override
            public void onProgress(int percent) {
                if (progressDialog != null) {
                    progressDialog.setProgress(percent, 100);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // The partial file is removed before any retry, because the retry writes to the
                // same path.
                if (file.exists()) {
                    file.delete();
                }
                // The fallback is tried only while the progress dialog shows 0 or is gone, and the
                // retry passes null as its own fallback, so at most one retry happens; with no
                // network the download ends as failed.
                if (flowBean != null && getProgress() <= 0) {
                    if (com.galtenor.kxqp.util.network.NetworkUtil.isNetworkAvailable()) {
                        downloadFile(context, flowBean, path, null);
                    }else {
                        onDownloadComplete(null, null);
                    }
                } else {
                    onDownloadComplete(null, null);
                }
            }
        });
    }

    private int getProgress() {
        // Reads the dialog's progress, so a dismissed dialog counts as 0.
        return progressDialog != null ? progressDialog.getProgress() : 0;
    }

    private boolean verifyMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        } else {
            String fileMd5 = null;
            // Any exception while hashing leaves fileMd5 null, which equalsIgnoreCase treats as a
            // mismatch; hex letter case is ignored.
            try {
                fileMd5 = Md5Util.getFileMd5(new File(filePath));
            } catch (Exception e) {
            }

            return md5.equalsIgnoreCase(fileMd5);
        }
    }

    /**
     * Both report methods send the da_dialog_exposure event with a fixed activity label prefixed
     * to the dialog name; every call site passes uid 0.
     */
    private void reportDialogExposure(String dialogTitle, String pkg, int uid) {
        BiReport.builder()
                .putKey("da_activity", "主界面")
                .putKey("da_dialog", "主界面-" + dialogTitle)
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .apply("da_dialog_exposure");
    }

    /**
     * A click adds da_view, built from the prefixed dialog name, a dash and the clicked view's
     * name, e.g. view positive gives the dialog value followed by -positive.
     */
    private void reportDialogClick(String dialogTitle, String pkg, String view, int uid) {
        dialogTitle = "主界面-" + dialogTitle;
        BiReport.builder()
                .putKey("da_activity", "主界面")
                .putKey("da_dialog", dialogTitle)
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_view", dialogTitle + "-" + view)
                .apply("da_dialog_exposure");
    }
}
