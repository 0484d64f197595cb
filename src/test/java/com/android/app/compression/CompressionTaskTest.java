/*
 * Runs CompressionTask.startCompression on real files in a temporary folder and checks its
 * callbacks and output. A Recorder captures the callbacks and blocks the test thread until
 * onComplete or onError arrives, since the results come on another thread. Free space on the data
 * directory is faked through ShadowStatFs before each run. With room, the sources are packed into
 * one archive.tar under the target folder, filtered by the given predicate. With none, onError
 * comes without onStart and no archive is written.
 */
package com.android.app.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melletro.muter.statistic.StatisticUtil;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CompressionTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callback; done once onComplete or onError came. */
    static class Recorder implements CompressionTask.CompressionCallback {
        final CountDownLatch done = new CountDownLatch(1);
        boolean started;
        List<String> files;
        Exception error;

        public void onStart() { started = true; }
        public void onProgress(int percent) { }
        public void onError(Exception e) { error = e; done.countDown(); }
        public void onComplete(List<String> f) { files = f; done.countDown(); }

        Recorder await() throws InterruptedException {
            // Fails rather than hangs if neither final callback fires within 60 seconds;
            // onProgress is ignored because only the final outcome is asserted.
            assertTrue(done.await(60, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Creates the parent folders first, so nested paths such as sub/b.txt can be written in one
     * call.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void freeSpace(int blocks) {
        // Registers the same count for total, free and available blocks, so 0 means a full disk
        // and 1000 leaves room for these small files.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    @Test
    public void archivesTheTreeFilteredAndSkipsAMissingSource() throws Exception {
        freeSpace(1000);
        File base = tmp.newFolder("base");
        write(new File(base, "a.txt"), "alpha");
        write(new File(base, "sub/b.txt"), "beta");
        write(new File(base, "sub/skip.log"), "left out");
        File target = new File(tmp.getRoot(), "out");
        // The second source does not exist; the run must still complete and simply leave it out of
        // the archive.
        List<String> sources = Arrays.asList(base.getPath(), new File(tmp.getRoot(), "missing").getPath());

        Recorder r = new Recorder();
        // The filter keeps every file whose name does not end in .log, so sub/skip.log is left
        // out.
        CompressionTask.startCompression(sources, target.getPath(), r,
                f -> !f.getName().endsWith(".log"), "com.example.app", 1);
        r.await();

        assertNull(r.error);
        assertTrue(r.started);
        File tar = new File(target, "archive.tar");
        assertEquals(Arrays.asList(tar.getAbsolutePath()), r.files);
        Map<String, String> entries = new LinkedHashMap<>();
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar))) {
            for (TarArchiveEntry e; (e = in.getNextTarEntry()) != null; ) {
                entries.put(e.getName(), e.isDirectory() ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Entry names start at the source folder's own name and include directory entries with a
        // trailing slash; sorting makes the check independent of the tar order.
        assertArrayEquals(new String[]{"base/", "base/a.txt", "base/sub/", "base/sub/b.txt"},
                entries.keySet().stream().sorted().toArray());
        assertEquals("alpha", entries.get("base/a.txt"));
        assertEquals("beta", entries.get("base/sub/b.txt"));
    }

    @Test
    public void shortFreeSpaceEndsInOnErrorWithoutAnArchive() throws Exception {
        freeSpace(0);
        File base = tmp.newFolder("data");
        write(new File(base, "big.bin"), "some bytes that do not fit");
        File target = new File(tmp.getRoot(), "out");
        // Set beforehand so the test can see it cleared after the failed run.
        StatisticUtil.isUploading = true;

        Recorder r = new Recorder();
        CompressionTask.startCompression(Arrays.asList(base.getPath()), target.getPath(), r, null, "com.example.app", 0);
        r.await();

        assertEquals("手机空间不足", r.error.getMessage());
        assertFalse(r.started);
        assertFalse(new File(target, "archive.tar").exists());
        // cleared on the pool right after onError
        for (int i = 0; i < 6000 && StatisticUtil.isUploading; i++) Thread.sleep(10);
        assertFalse(StatisticUtil.isUploading);
    }
}
