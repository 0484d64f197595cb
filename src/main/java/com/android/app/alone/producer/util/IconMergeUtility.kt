package com.android.app.alone.producer.util

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.melletro.muter.R
import java.io.File

/** Icons of the app's copies: an app's icon with the copy's badge, which shows its space number. */
object IconMergeUtility {
    private const val SIZE = 144

    /**
     * Draws icon (an image File or a drawable id; the app's own icon when it can't be read) and, in
     * its lower right corner, the badge badgeRes with the space number (uid + 1) in color.
     */
    fun mergeIcon(app: Application, icon: Any, badgeRes: Int, uid: Int, color: Int): Bitmap {
        val merged = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(merged)
        val base: Drawable = when (icon) {
            is File -> BitmapFactory.decodeFile(icon.path)?.let { BitmapDrawable(app.resources, it) }
            is Int -> app.getDrawable(icon)
            else -> null
        } ?: app.getDrawable(R.drawable.icon)!!
        base.setBounds(0, 0, SIZE, SIZE)
        base.draw(canvas)
        val badge = SIZE * 2 / 5
        app.getDrawable(badgeRes)?.apply {
            setBounds(SIZE - badge, SIZE - badge, SIZE, SIZE)
            draw(canvas)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.textSize = badge * 0.6f
            it.textAlign = Paint.Align.CENTER
        }
        canvas.drawText("${uid + 1}", SIZE - badge / 2f, SIZE - badge / 2f - (paint.ascent() + paint.descent()) / 2, paint)
        return merged
    }
}
