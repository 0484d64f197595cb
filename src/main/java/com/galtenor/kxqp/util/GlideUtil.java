package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/** Loads images of the server with Glide. */
public class GlideUtil {
    /** The image at url becomes the view's background; the placeholder (0 for none) shows meanwhile. */
    public static void loadAsBackground(Context context, String url, int placeholderRes, View target) {
        Glide.with(context).load(url).placeholder(placeholderRes).into(new CustomViewTarget<View, Drawable>(target) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }
        });
    }
}
