package com.android.app.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.melletro.muter.R

/** The main screen's guide bubble, shown once the grid takes over from the add guide; a tap closes it. */
class PopupView(context: Context) : TextView(context) {
    init {
        setText(R.string.grid_guide)
        setBackgroundColor(0xFFFFF3E0.toInt())
        setTextColor(0xFF424242.toInt())
        gravity = Gravity.CENTER
        setPadding(24, 24, 24, 24)
    }
}
