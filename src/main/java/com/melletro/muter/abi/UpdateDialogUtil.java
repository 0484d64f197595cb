package com.melletro.muter.abi;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;

import com.melletro.muter.R;

/** The dialog that offers a newer version, and the download of it. */
public class UpdateDialogUtil {
    /** The download of the new version that {@link DownloadReceiver} waits for. */
    static long downloadId = -1;

    /** Shows the version name, what is new and the size (bytes) of the served version; left: later, right: update. */
    public static Dialog createUpdateDialog(Context context, Bundle data, ConfirmDialog.Callback callback) {
        String message = context.getString(R.string.update_message, data.getString("verName", ""),
                data.getString("content", ""), Formatter.formatShortFileSize(context, (long) data.getFloat("size", 0)));
        return new ConfirmDialog.Builder().setMessage(message)
                .setLeftText(context.getString(R.string.update_later))
                .setRightText(context.getString(R.string.update_now))
                .setListener(callback).create(context);
    }

    public static void startDownload(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(context.getString(R.string.app_name))
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
