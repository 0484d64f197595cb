/*
 * Packs a list of files and directories into one tar archive and offers size helpers.
 * compressPathsToTar drops missing paths and walks directories recursively through collectFiles
 * with the optional IncludeFilter. It sums the bytes of the regular files for progress, then
 * writes each collected entry into archive.tar in the target directory. Entry names are paths
 * relative to the nearest common ancestor of the sources. calculateDirectorySize and
 * formatFileSize let callers size the input before compressing.
 */
package com.android.app.compression;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class CompressionUtil {
    private static final String TAG = "CompressionUtil";

    /**
     * Returns a one-element list holding the archive's absolute path; an existing archive.tar in
     * targetPath is truncated and rewritten, and a null filter includes every path.
     */
    public static List<String> compressPathsToTar(List<String> filePathList, String targetPath, ProgressListener listener, IncludeFilter filter) throws IOException {
        Log.d(TAG, "compressPathsToTar: " + filePathList + " => " + targetPath);

        final List<File> sourceFiles = new ArrayList<>();
        for (String path : filePathList) {
            File f = new File(path);
            if (f.exists()) {
                sourceFiles.add(f);
            } else {
                Log.e(TAG, "路径不存在: " + path);
            }
        }

        final File outputDir = new File(targetPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        Set<String> processedSet = new HashSet<>();
        List<String> resultPaths = new ArrayList<>();

        // 收集所有文件
        List<File> allFiles = new ArrayList<>();
        // A source directory is added as its own entry before its contents, so empty directories
        // survive in the archive; a directory rejected by the filter is still descended into, so
        // its accepted children are kept.
        for (File file : sourceFiles) {
            if (file.isDirectory()) {
                if (filter == null || filter.include(file)) {
                    allFiles.add(file);
                }
                allFiles.addAll(listAllFiles(file, filter));
            } else {
                if (filter == null || filter.include(file)) {
                    allFiles.add(file);
                }
            }
        }

        // 计算总字节数用于进度
        long totalBytes = totalSize(allFiles);
        long processedBytes = 0;
        // Starting at -1 lets the first publish happen once percent is 0 or more and 500 ms have
        // passed since the writer opened.
        int lastPercent = -1;

        // 单个 tar 文件输出
        File tarFile = new File(outputDir, "archive.tar");
        FileOutputStream fileOut = new FileOutputStream(tarFile);
        TarArchiveOutputStream tarOut = new TarArchiveOutputStream(fileOut);
        // Names over 100 characters get GNU long-name entries instead of causing an exception.
        tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
        resultPaths.add(tarFile.getAbsolutePath());
        long lastPublish = System.currentTimeMillis();
        // 写 base 目录（使用传入路径列表的公共父目录），entry 名称使用相对于该 base 的相对路径
        File base = commonAncestor(sourceFiles);
        // processedSet skips a path already written, which happens when sources overlap, such as a
        // directory and a file inside it both being passed.
        for (File file : allFiles) {
            if (processedSet.contains(file.getAbsolutePath())) {
                Log.d(TAG, "compressPathsToTar: 已处理过 = " + file.getAbsolutePath());
                continue;
            }
            if (!file.exists()) {
                Log.e(TAG, "⚠️ 文件不存在，请确认路径是否正确！" + file.getAbsolutePath());
                continue;
            }

            // A relativized directory path already ends in "/" ("base/sub/").
            String relativePath = base.toURI().relativize(file.getParentFile().toURI()).getPath();
            String entryName = relativePath.isEmpty()
                    ? file.getName()
                    : relativePath + file.getName();
            TarArchiveEntry entry = new TarArchiveEntry(file, entryName);
            entry.setMode(fileMode(file));
            entry.setModTime(file.lastModified());
            tarOut.putArchiveEntry(entry);
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        tarOut.write(buffer, 0, bytesRead);
                        processedBytes += bytesRead;
                        // The totalBytes > 0 test avoids dividing by zero when only directories or
                        // empty files were collected, in which case no progress is sent.
                        if (listener != null && totalBytes > 0) {
                            // Percent is processed bytes over total file bytes, e.g. 250,000 of
                            // 1,000,000 gives 25.
                            int percent = (int) ((double) processedBytes / totalBytes * 100.0);
                            long now = System.currentTimeMillis();
                            // Progress is sent only when it rose by at least one point and 500 ms
                            // have passed since the last send, so the final percentages, including
                            // 100, may never be published.
                            if (percent >= lastPercent + 1 && (now - lastPublish) >= 500) {
                                listener.onProgressUpdate(percent);
                                lastPercent = percent;
                                lastPublish = now;
                            }
                        }
                    }
                }
            }
            tarOut.closeArchiveEntry();
            processedSet.add(file.getAbsolutePath());

        }
        // finish writes the end-of-archive records before both streams are closed.
        tarOut.finish();
        tarOut.close();
        fileOut.close();
        // saveCompletedFiles only logs each source directory together with the size of the whole
        // processed set, not a per-directory count.
        for (File file : sourceFiles) {
            if (file != null && file.isDirectory()) {
                saveCompletedFiles(file.getAbsolutePath(), processedSet);
            }
        }

        return resultPaths;
    }

    private static List<File> listAllFiles(File dir, IncludeFilter filter) {
        Log.d(TAG, "listAllFiles: " + dir.getAbsolutePath());
        List<File> result = new ArrayList<>();
        collectFiles(dir, result, filter);
        return result;
    }

    /**
     * Depth-first: each accepted child directory is added before its own contents; a null listing
     * (unreadable or not a directory) or an empty directory ends that branch.
     */
    private static void collectFiles(File dir, List<File> out, IncludeFilter filter) {
        File[] children = dir.listFiles();
        if (children == null) return;
        if (children.length == 0) return;

        for (File child : children) {
            if (child.isDirectory()) {
                if (filter == null || filter.include(child)) {
                    out.add(child);
                }
                collectFiles(child, out, filter);
            } else {
                if (filter == null || filter.include(child)) {
                    out.add(child);
                }
            }
        }
    }

    private static long totalSize(List<File> files) {
        long sum = 0L;
        // Only file bytes are written, each path once, so only those count.
        Set<String> counted = new HashSet<>();
        for (File f : files) {
            if (f != null && f.isFile() && counted.add(f.getAbsolutePath())) sum += f.length();
        }
        return sum;
    }

    /**
     * Builds owner-only permission bits from what the current process may do, e.g. readable and
     * writable gives 0600; group and other bits stay 0.
     */
    private static int fileMode(File f) {
        int mode = 0;
        if (f.canRead()) mode |= 0400;
        if (f.canWrite()) mode |= 0200;
        if (f.canExecute()) mode |= 0100;
        return mode;
    }

    private static void saveCompletedFiles(String directoryName, Set<String> completedFiles) {
        Log.d(TAG, "saveCompletedFiles: " + directoryName + " => " + completedFiles.size() + " files");

    }

    /**
     * Recursively sums lengths as a float: a missing path gives 0, a file gives its length, and a
     * directory whose listing fails contributes 0.
     */
    public static float calculateDirectorySize(File path) {
        if (!path.exists()) {
            return 0;
        }
        if (!path.isDirectory()) {
            return path.length();
        }

        float total = 0;
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                total += calculateDirectorySize(file);
            }
        }
        return total;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches TB, e.g. 1536 gives 1.50
     * KB and 5,242,880 gives 5.00 MB; String.format uses the default locale's decimal separator.
     */
    public static String formatFileSize(float fileSize) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = fileSize;
        int unitIndex = 0;

        while (size >= 1024 && unitIndex < units.length - 1) {
            size /= 1024;
            unitIndex++;
        }

        return String.format("%.2f %s", size, units[unitIndex]);
    }

    // 计算多个路径的公共父目录（最近公共祖先）
    private static File commonAncestor(List<File> files) {
        // Empty input falls back to the current directory; a single path uses its parent, or
        // itself when it has no parent.
        if (files == null || files.isEmpty()) return new File(".");
        if (files.size() == 1) return files.get(0).getParentFile() != null ? files.get(0).getParentFile() : files.get(0);
        // Walks up from the first path until an existing path contains all the others, e.g. /a/b/c
        // and /a/b/d/e give /a/b; if none is found, the current directory is returned.
        File ancestor = files.get(0);
        while (ancestor != null && ancestor.exists()) {
            boolean ok = true;
            for (File f : files) {
                if (!isAncestor(ancestor, f)) {
                    ok = false;
                    break;
                }
            }
            if (ok) return ancestor;
            ancestor = ancestor.getParentFile();
        }
        return new File(".");
    }

    private static boolean isAncestor(File ancestor, File file) {
        // 返回 ancestor 是 file 的祖先或相等
        File current = file;
        // File.equals compares path strings, so /a/./b does not match /a/b; paths must be written
        // in the same form to be seen as related.
        while (current != null) {
            if (current.equals(ancestor)) return true;
            current = current.getParentFile();
        }
        return false;
    }

    public interface ProgressListener {
        void onProgressUpdate(int percent);
    }

    public interface IncludeFilter {
        boolean include(File file);
    }
}
