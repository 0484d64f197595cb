/*
 * Builds its rows in the constructor from the given items, in list order, and reports through an
 * optional listener which row was tapped, the close button, or a cancel such as the back key. Each
 * row or close tap dismisses the dialog before the listener hears it.
 */
package com.android.app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.android.app.manager.AppInstallTypeDialog
import com.melletro.muter.R

/** A dialog of choices, one row each (the selected one marked), and a close button. */
class ChooseListDialog(context: Context, private val items: ArrayList<AppInstallTypeDialog.ChooseItem>) : Dialog(context) {
    private var listener: OnItemListener? = null

    interface OnItemListener {
        fun onItemClicked(item: AppInstallTypeDialog.ChooseItem)
        fun onCloseClicked()
        fun onKeyBack()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_choose_list)
        val rows = findViewById<LinearLayout>(R.id.ll_choose_items)
        for (item in items) {
            val row = TextView(context)
            row.text = item.getTitle()
            row.setPadding(32, 32, 32, 32)
            // A selected item only gets the tinted background; tapping it is reported like any
            // other row.
            row.setBackgroundColor(if (item.isSelected()) Color.parseColor("#FFE0B2") else Color.WHITE)
            row.setOnClickListener {
                dismiss()
                listener?.onItemClicked(item)
            }
            rows.addView(row)
        }
        findViewById<View>(R.id.tv_choose_close).setOnClickListener {
            dismiss()
            listener?.onCloseClicked()
        }
        // Only a cancel reaches onKeyBack; dismiss() from a row or the close button does not run
        // this listener.
        setOnCancelListener { listener?.onKeyBack() }
    }

    fun setOnItemListener(listener: OnItemListener): ChooseListDialog {
        this.listener = listener
        return this
    }
}
