/*
 * Builds confirm dialogs from the dialog_confirm layout. The static create passes its texts and
 * listener to a Builder, whose create lays out the view through createView and wires both buttons.
 * Listener and Callback add nothing to ClickListener, so any of the three can be passed. The
 * dialog is returned without being shown, so the caller must call show. Once a listener is set,
 * the button taps only call it, so the listener must close the dialog itself.
 */
package com.melletro.muter.abi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melletro.muter.R;

/** A message with a left (cancel) and a right (confirm) button. */
public class ConfirmDialog {
    public interface ClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    public interface Listener extends ClickListener {
    }

    public interface Callback extends ClickListener {
    }

    /** A dialog whose content is the given layout, not shown yet. */
    public static Dialog createView(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because Android refuses window features that are
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /** The confirm dialog, not shown yet; a null left text leaves only the right button. */
    public static Dialog create(Context context, String message, boolean isMember, String leftText, String rightText,
                                ClickListener listener) {
        // isMember is not used, so the dialog looks the same for either value.
        return new Builder().setMessage(message).setLeftText(leftText).setRightText(rightText).setListener(listener)
                .create(context);
    }

    public static class Builder {
        private String message;
        private String leftText;
        private String rightText;
        private ClickListener listener;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setListener(ClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create(Context context) {
            // findViewById works at once because createView has already set the content view.
            Dialog dialog = createView(context, R.layout.dialog_confirm);
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
            TextView left = dialog.findViewById(R.id.tv_dialog_left);
            TextView right = dialog.findViewById(R.id.tv_dialog_right);
            // A null left text hides the left button as GONE, so it takes no space. The right
            // button always shows, even with a null text.
            left.setVisibility(leftText == null ? View.GONE : View.VISIBLE);
            left.setText(leftText);
            right.setText(rightText);
            // Without a listener, a tap just closes the dialog; with one, closing is left to the
            // listener.
            left.setOnClickListener(v -> {
                if (listener != null) listener.onClickLeft(dialog);
                else dialog.dismiss();
            });
            right.setOnClickListener(v -> {
                if (listener != null) listener.onClickRight(dialog);
                else dialog.dismiss();
            });
            return dialog;
        }
    }
}
