package com.android.app.util.resource

import android.graphics.drawable.Drawable
import android.view.View

/** Sets views' drawn resources; the name says which part of a screen the drawable is for. */
object ResourceBinder {
    @JvmStatic
    fun setBgDrawable(view: View, drawable: Drawable, name: String) {
        view.background = drawable
    }
}
