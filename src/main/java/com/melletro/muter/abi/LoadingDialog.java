/*
 * Keeps one dialog for the screen last passed to init or setContext, held weakly so a closed
 * screen can be collected. A new context dismisses and drops the old dialog. show builds the
 * dialog on first use with the current context and reuses it after that, while dismiss only hides
 * it.
 */
package com.melletro.muter.abi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/** The app's one loading dialog: bound to a screen by init/setContext, shown with an optional message. */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private WeakReference<Context> context = new WeakReference<>(null);
    private Dialog dialog;
    private TextView message;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Compared by identity: passing the same screen again keeps the existing dialog.
        if (context != this.context.get()) {
            dismiss();
            dialog = null;
            this.context = new WeakReference<>(context);
        }
    }

    public void setContext(Context context) {
        init(context);
    }

    /** Shows the dialog with the text of msgId, or with no text for 0. */
    public void show(int msgId) {
        Context ctx = context.get();
        // Once the screen has been collected, show does nothing until init gets a new context.
        if (ctx == null) return;
        if (dialog == null) {
            dialog = new Dialog(ctx);
            LinearLayout layout = new LinearLayout(ctx);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(ctx));
            message = new TextView(ctx);
            layout.addView(message);
            dialog.setContentView(layout);
            // The dialog is not cancelable, so back does not close it and every show needs a
            // matching dismiss.
            dialog.setCancelable(false);
        }
        // message is made together with dialog, so it is never null here.
        message.setText(msgId == 0 ? "" : ctx.getString(msgId));
        if (!dialog.isShowing()) dialog.show();
    }

    public void showMessage(int msgId) {
        show(msgId);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
