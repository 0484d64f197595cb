/*
 * Registers two Glide parts: a loader, placed ahead of Glide's own, that turns a PackageInfo into
 * its app's icon drawable, and a decoder that writes any drawable as a PNG under the cache's
 * package_icons folder; with() just hands out Glide's request manager.
 */
package com.excean.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.app.glide.apkicon.PackageIconFetcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.file.FileResource;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's image loader: Glide, with the app's own parts registered (the manifest names this class as
 * Glide's module). A {@link PackageInfo} loads as its app's icon ({@link PackageIconFetcher}); asked for
 * as a file, the icon is written as a PNG into the cache and that file is given.
 */
public class ImageLoader implements GlideModule {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(PackageInfo.class, Drawable.class, new ModelLoaderFactory<PackageInfo, Drawable>() {
            @Override
            public ModelLoader<PackageInfo, Drawable> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<PackageInfo, Drawable>() {
                    @Override
                    public LoadData<Drawable> buildLoadData(PackageInfo info, int width, int height, Options options) {
                        // The cache key joins package name and last update time, so after an app
                        // is updated its key changes and its icon is fetched again rather than
                        // served from the cache.
                        return new LoadData<>(new ObjectKey(info.packageName + "@" + info.lastUpdateTime), new PackageIconFetcher(info));
                    }

                    /** The fetcher needs the package's applicationInfo. */
                    @Override
                    public boolean handles(PackageInfo info) {
                        return info.applicationInfo != null;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        // The folder is fixed when the components are registered, but it is only created on the
        // first decode; mkdirs does nothing when it already exists.
        File dir = new File(context.getCacheDir(), "package_icons");
        registry.append(Drawable.class, File.class, new ResourceDecoder<Drawable, File>() {
            @Override
            public boolean handles(Drawable icon, Options options) {
                // Accepting every drawable makes this decoder a candidate for any Drawable-to-File
                // request, not only package icons.
                return true;
            }

            /** The icon as a PNG file. */
            @Override
            public Resource<File> decode(Drawable icon, int width, int height, Options options) throws IOException {
                // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes
                // below one, so each side is at least one pixel; a 192 by 192 icon gives a 192 by
                // 192 bitmap, a plain color drawable gives 1 by 1.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                icon.draw(new Canvas(bitmap));
                dir.mkdirs();
                // createTempFile picks a new unique name on each decode, so repeated loads write
                // new files; try-with-resources closes the stream before the file is handed on.
                File file = File.createTempFile("icon", ".png", dir);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return new FileResource(file);
            }
        });
    }
}
