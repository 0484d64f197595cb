/*
 * Shows a two-button confirm dialog and routes its buttons to a Callback: the left (cancel) button
 * to onCancel, the right (confirm) button to onConfirm.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;

import com.melletro.muter.abi.ConfirmDialog;

/** A prompt: a message with a cancel and a confirm button. */
public class PromptUtil {
    public interface Callback {
        void onConfirm();

        /** Cancelled. */
        void onCancel();
    }

    public static Dialog show(Context context, String message, String cancel, String confirm, Callback callback) {
        Dialog dialog = ConfirmDialog.create(context, message, false, cancel, confirm, new ConfirmDialog.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // Each button dismisses the dialog before calling back, so the callback always
                // runs with the dialog already closed.
                dialog.dismiss();
                callback.onCancel();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        // The dialog is returned already shown, so the caller can keep it and dismiss it later.
        dialog.show();
        return dialog;
    }
}
