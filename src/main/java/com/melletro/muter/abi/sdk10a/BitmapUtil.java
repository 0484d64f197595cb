package com.melletro.muter.abi.sdk10a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** The user's avatar file ("usericon" + user id in the icon folder): read scaled down, and cropped. */
public class BitmapUtil {
    /** The folder of the kept icons, without a separator at its end. */
    public static String getIconDir(Context context) {
        return new File(context.getFilesDir(), "icon").getPath();
    }

    /** The same folder with a separator at its end. */
    public static String getCacheDir(Context context) {
        return getIconDir(context) + File.separator;
    }

    /** The image of the file, read at the smallest power-of-two scale still at least width x height; null without one. */
    public static Bitmap decodeSampledFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadCached(String path, int width, int height) {
        return decodeSampledFile(path, width, height);
    }

    /** The part of the image from (x, y), at most width x height. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return Bitmap.createBitmap(bitmap, x, y, Math.min(width, bitmap.getWidth() - x), Math.min(height, bitmap.getHeight() - y));
    }

    public static Bitmap crop(Bitmap bitmap, int width, int height, int x, int y) {
        return cropBitmap(bitmap, width, height, x, y);
    }
}
