/*
 * Handles two download broadcasts. A tap on a download's notice opens the system's downloads list.
 * Any other broadcast is treated as a finished download: it is acted on only when its id equals
 * UpdateDialogUtil.downloadId, and then the file is opened with the package installer.
 */
package com.melletro.muter.abi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** The new version's download: when it is done the installer opens; a tap on its notice shows the downloads. */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            // NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Gives -1 when the extra is missing, which matches only if downloadId is also -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != UpdateDialogUtil.downloadId) {
            return;
        }
        Uri apk = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
        // The URI is null when the download did not complete successfully, and then nothing opens.
        if (apk != null) {
            // The read grant lets the installer open the content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
