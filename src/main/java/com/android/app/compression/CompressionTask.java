/*
 * Runs a compression job off the caller's thread. startCompression lazily creates a shared fixed
 * thread pool and submits doCompression. That method sums the sizes of the source paths, reports
 * the total, and compares it with the available storage before writing anything. If there is room,
 * it calls onStart and has CompressionUtil write the sources into a tar under targetPath,
 * forwarding throttled percentages to onProgress, then passes the resulting paths to onComplete.
 * Every CompressionCallback method runs on a pool thread, and an exception thrown during the job
 * reaches onError.
 */
package com.android.app.compression;

import com.melletro.muter.statistic.StatisticUtil;
import com.melletro.muter.util.LogUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompressionTask {

    private static final String TAG = "CompressionTask";

    public static void startCompression(
            List<String> sourcePaths,
            String targetPath,
            CompressionCallback callback,
            CompressionUtil.IncludeFilter filter, String pkg, int uid) {

        // The pool is created on first use and then shared by all later jobs; its size is min(4, 2
        // × processors), so one processor gives 2 threads and two or more give 4.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(
                    Math.min(4, Runtime.getRuntime().availableProcessors() * 2)
            );
        }

        executor.submit(() -> doCompression(sourcePaths, pkg, uid, callback, targetPath, filter));
    }

    private static void doCompression(List<String> sourcePaths, String pkg, int uid,
                                      CompressionCallback callback,
                                      String targetPath, CompressionUtil.IncludeFilter filter) {
        try {

            long allTotalSize = 0;
            // Sizes come from CompressionUtil.calculateDirectorySize, so a missing path adds 0 and
            // a plain file adds its own length.
            for (String sourcePath : sourcePaths) {
                File sizeFile = new File(sourcePath);
                float size = CompressionUtil.calculateDirectorySize(sizeFile);
                LogUtil.debug(TAG, "startCompressionAsync: "
                        + "formatFileSize = " + CompressionUtil.formatFileSize(size)
                        + " calculateDirectorySize =  " + size
                        + ", sourcePath = " + sourcePath);
                allTotalSize += size;

            }
            float availableStorageSize = DualaidApkInfoUser.getAvailableStorageSize();
            String formattedSize = CompressionUtil.formatFileSize(allTotalSize);
            LogUtil.debug(TAG, "startCompressionAsync: allTotalSize = " + allTotalSize + ", availableStorageSize = " + availableStorageSize);
            BiReport.builder()
                    .putKey("da_pkg", pkg)
                    .putKey("da_uid", uid)
                    .putKey("da_upload_status", "压缩目录大小" + formattedSize)
                    .apply("da_app_upload");
            // The check runs before onStart, so with too little space the callback gets onError
            // without ever seeing onStart, and the isUploading flag is cleared before returning.
            if (availableStorageSize < allTotalSize) {
                //手机内存不足（提示用户手机空间不够）
                LogUtil.error(TAG, "手机空间不足");
                BiReport.builder()
                        .putKey("da_pkg", pkg)
                        .putKey("da_uid", uid)
                        .putKey("da_upload_status", "手机空间不足" + formattedSize)
                        .apply("da_app_upload");
                callback.onError(new RuntimeException("手机空间不足"));
                StatisticUtil.isUploading = false;
                return;
            }

            callback.onStart();
            List<String> resultPaths = CompressionUtil.compressPathsToTar(
                    sourcePaths,
                    targetPath,
                    progress -> notifyProgress(callback, progress),
                    filter
            );
            callback.onComplete(resultPaths);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private static void notifyProgress(CompressionCallback callback, int progress) {
        callback.onProgress(progress);
    }

    private static ExecutorService executor;

    public interface CompressionCallback {
        void onStart();

        void onProgress(int percent);

        void onError(Exception e);

        void onComplete(List<String> files);
    }
}
