/*
 * Draws a solid triangle that fills the drawable's bounds, with its tip at the middle of one side
 * edge; the paint carries the colour, alpha and filter.
 */
package com.melletro.muter.abi.sdk10a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/** A filled triangle pointing to the given side (Gravity.END or START), as a label's arrow. */
public class TriangleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;

    public TriangleDrawable(int color, int gravity) {
        paint.setColor(color);
        this.gravity = gravity;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        // Gravity.RIGHT counts as END too; any other value, START included, makes the triangle
        // point to the start side.
        boolean end = gravity == Gravity.END || gravity == Gravity.RIGHT;
        // For END with bounds (0,0)-(10,20) the path runs (0,0), (10,10), (0,20): the base is on
        // the left edge and the tip is at the right middle, and START mirrors it.
        path.moveTo(end ? b.left : b.right, b.top);
        path.lineTo(end ? b.right : b.left, b.exactCenterY());
        path.lineTo(end ? b.left : b.right, b.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the corners outside the triangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
