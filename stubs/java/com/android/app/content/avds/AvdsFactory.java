package com.android.app.content.avds;

import android.view.View;

/** STAND-IN for an ad network's ad of one slot (ads are not rebuilt: see InitFactory, which has no fill). */
public interface AvdsFactory {
    /** The loaded banner's view, or null. */
    View getBannerView();
}
