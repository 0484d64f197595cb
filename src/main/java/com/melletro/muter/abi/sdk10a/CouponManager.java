/*
 * Keeps one app-wide coupon choice in a static field, formats prices for display, and builds
 * AlertDialogs whose buttons report back through a Listener. The Builder collects text and flags
 * through chained setters, and show reads them only when it is called, so a setter called
 * afterwards does not change a dialog already on screen.
 */
package com.melletro.muter.abi.sdk10a;

import android.app.AlertDialog;
import android.content.Context;

import com.galtenor.kxqp.util.DialogUtil;

import java.text.DecimalFormat;

/** The coupon chosen outside the purchase screen, price text, and the screen's trial dialogs. */
public class CouponManager {
    /** A coupon chosen for the next pay; none by default. */
    public static class Coupon {
        public long ticketId = -1L;
    }

    /**
     * Static, so every screen shares one choice until clearSelected sets it back to null, and null
     * means no coupon is chosen.
     */
    public static Coupon selectedCoupon;

    public static void clearSelected() {
        selectedCoupon = null;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so 9.5f gives "9.5" and 10.0f gives
     * "10".
     */
    public static String formatPrice(float price) {
        return new DecimalFormat("#.##").format(price);
    }

    public interface Listener {
        void onConfirm(String confirmText);

        void onCancel();

        void onDismiss(String confirmText);
    }

    public static class Builder {
        /**
         * A back-key cancel is allowed unless it is turned off, while a touch-outside cancel
         * starts off and must be asked for.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private Listener listener;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void show(Context context) {
            // Uses the flag stored by setCanceledOnTouchOutside; the two-argument form lets a
            // caller override it for one showing without changing the builder.
            show(context, canceledOnTouchOutside);
        }

        /** Shows the dialog; a touch outside closes it when canceledOnTouchOutside. */
        public void show(Context context, boolean canceledOnTouchOutside) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, (d, w) -> {
                        if (listener != null) listener.onConfirm(positiveText);
                    });
            // Without negative text the dialog has only the positive button, so no button can call
            // onCancel.
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (d, w) -> {
                    if (listener != null) listener.onCancel();
                });
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // AlertDialog buttons dismiss the dialog after their click, so onDismiss follows
            // onConfirm or onCancel as well as a back press or an outside touch, and it gets the
            // positive text in every case.
            dialog.setOnDismissListener(d -> {
                if (listener != null) listener.onDismiss(positiveText);
            });
            DialogUtil.show(dialog);
        }
    }
}
