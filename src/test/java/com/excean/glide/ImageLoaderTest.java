/*
 * Checks that ImageLoader can load a PackageInfo both as a drawable and as a file. A fake package
 * is installed with icon resource 1 resolved to a red ColorDrawable. The drawable request must
 * return that color, and the file request must write an image whose first pixel decodes as red.
 * Native graphics mode lets the file's bytes be decoded into real pixels.
 */
package com.excean.glide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * Runs the blocking submit().get() on a separate thread rather than the test thread; each call
     * uses a new single-thread executor.
     */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void packageInfoLoadsAsItsIconAndAsAFileOfIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.red";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.icon = 1;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addDrawableResolution(info.packageName, 1, new ColorDrawable(Color.RED));

        Drawable icon = onWorker(() -> ImageLoader.with(context).asDrawable().load(info).submit().get());
        assertEquals(Color.RED, ((ColorDrawable) icon).getColor());
        File file = onWorker(() -> ImageLoader.with(context).asFile().load(info).submit().get());
        byte[] png = Files.readAllBytes(file.toPath());
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
    }
}
