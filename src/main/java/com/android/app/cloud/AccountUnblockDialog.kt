/*
 * A dialog fragment whose login button passes the tap to a callback the host sets through
 * setCallback, and whose close button dismisses it.
 */
package com.android.app.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.melletro.muter.R

/** The unblock entry's dialog: a blocked WeChat account is unblocked after signing in again. */
class AccountUnblockDialog : DialogFragment() {
    private var callback: Callback? = null

    interface Callback {
        fun onLoginClicked()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_account_unblock, container, false)
        // The login tap does not dismiss the dialog, and it does nothing until setCallback has
        // given a callback.
        view.findViewById<View>(R.id.tv_unblock_login).setOnClickListener { callback?.onLoginClicked() }
        view.findViewById<View>(R.id.tv_unblock_close).setOnClickListener { dismiss() }
        return view
    }
}
