/*
 * Builds and shows a two-button dialog from a Builder's settings, and records in a static field
 * whether the trial was used for the dialog last shown. Both buttons close the dialog before they
 * pass their own text to the Callback.
 */
package com.melletro.muter.abi.sdk10a;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melletro.muter.R;

/** The VIP-rights dialog before a copy in a paid space opens: a free-trial (left) and a pay (right) button. */
public class VipRightDialog {
    /** The free trial of the dialog last shown: isUse 1 = used (or not offered), 0 = still on offer. */
    public static TrialInfo trialInfo;

    public static class TrialInfo {
        public int isUse;

        TrialInfo(int isUse) {
            this.isUse = isUse;
        }
    }

    public interface Callback {
        void onDismiss();

        void onLeftClick(String leftStr);

        void onRightClick(String rightStr);
    }

    public static class Builder {
        private String title;
        private String leftText;
        private String rightText;
        private boolean freeTrialUsed;
        private Callback callback;

        public Builder setTitle(String title) {
            this.title = title;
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

        public Builder setFreeTrialUsed(boolean freeTrialUsed) {
            this.freeTrialUsed = freeTrialUsed;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }
    }

    /** Shows the dialog; the left button only while the trial is on offer. */
    public static Dialog show(Context context, Builder builder) {
        // Replaces the shared trialInfo before anything is drawn, so it reflects this dialog even
        // if showing it fails later; freeTrialUsed true gives isUse 1.
        trialInfo = new TrialInfo(builder.freeTrialUsed ? 1 : 0);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vip_right);
        ((TextView) dialog.findViewById(R.id.tv_vip_title)).setText(builder.title);
        TextView left = dialog.findViewById(R.id.tv_vip_left);
        TextView right = dialog.findViewById(R.id.tv_vip_right);
        left.setText(builder.leftText);
        // Hidden when the trial is used or there is no left text, so freeTrialUsed false with
        // leftText "" still hides it; the right button is always shown.
        left.setVisibility(builder.freeTrialUsed || TextUtils.isEmpty(builder.leftText) ? View.GONE : View.VISIBLE);
        right.setText(builder.rightText);
        left.setOnClickListener(v -> {
            // Dismissing first closes the dialog before the callback runs, and onDismiss is
            // reached as well.
            dialog.dismiss();
            builder.callback.onLeftClick(builder.leftText);
        });
        right.setOnClickListener(v -> {
            dialog.dismiss();
            builder.callback.onRightClick(builder.rightText);
        });
        // Fires after either button as well as on a back press or an outside touch, so code here
        // cannot tell whether a button was tapped.
        dialog.setOnDismissListener(d -> builder.callback.onDismiss());
        dialog.show();
        return dialog;
    }
}
