package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters: the top entry, A to Z and "#". Touching it reports the letter under the
 * finger (and its position in the column) as it changes; lifting the finger clears it. The letters
 * of the rows on screen are drawn highlighted.
 */
public class IndexView extends View {
    /** The top entry: it stands for the groups above the letters. */
    public static final char TOP = '\u2605';
    private static final String LETTERS = TOP + "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FFB300");

    public interface OnLetterChangeListener {
        void onLetterChanged(char s, int position);

        void onLetterCleared();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.DKGRAY;
    private int highlightFrom = -1, highlightTo = -1;
    private int touched = -1;
    private OnLetterChangeListener mListener;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Highlights the letters from first to last; a character outside the column leaves the highlight as it is. */
    public void highlightRange(char first, char last) {
        int from = LETTERS.indexOf(first), to = LETTERS.indexOf(last);
        if (from < 0 || to < 0) return;
        highlightFrom = from;
        highlightTo = to;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i >= highlightFrom && i <= highlightTo || i == touched ? HIGHLIGHT_COLOR : textColor);
            canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, cell * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (mListener != null) mListener.onLetterCleared();
        } else {
            int at = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() * LETTERS.length() / Math.max(1, getHeight()))));
            if (at != touched) {
                touched = at;
                if (mListener != null) mListener.onLetterChanged(LETTERS.charAt(at), at);
            }
        }
        invalidate();
        return true;
    }
}
