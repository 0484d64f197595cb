package com.melletro.muter.media;

import com.galtenor.kxqp.util.CommonData;

/** Addresses of the images the app's server serves. */
public class ImageUrls {
    /** The discount banner's background. */
    public static String getBackgroundUrl() {
        return CommonData.HOST + "img/discount_bg.png";
    }
}
