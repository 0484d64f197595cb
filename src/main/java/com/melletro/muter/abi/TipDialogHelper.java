package com.melletro.muter.abi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.melletro.muter.ServerConfigLoader;
import com.melletro.muter.common.SpM;

/** The tip that an app's start-up config holds (see {@link ServerConfigLoader}), and the dialog that shows it. */
public class TipDialogHelper {
    /** The package's tip, or null when its kept config has none. */
    public static StartAppConfigBean.DataBean.TipBean getTipBean(Context context, String pkg) {
        String json = SpM.getString(context, ServerConfigLoader.FILE, pkg, "");
        try {
            StartAppConfigBean config = new Gson().fromJson(json, StartAppConfigBean.class);
            return config == null || config.data == null ? null : config.data.tip;
        } catch (RuntimeException badConfig) {
            return null;
        }
    }

    /** A dialog of the tip whose button runs onConfirm; with onCancel given, it has a cancel button too. */
    public static Builder createDialog(StartAppConfigBean.DataBean.TipBean tip, Context context, Runnable onConfirm,
                                       Runnable onCancel, String buttonText, String pkg) {
        return new Builder(tip, onConfirm, onCancel, buttonText);
    }

    public static class Builder {
        private final StartAppConfigBean.DataBean.TipBean tip;
        private final Runnable onConfirm, onCancel;
        private final String buttonText;

        Builder(StartAppConfigBean.DataBean.TipBean tip, Runnable onConfirm, Runnable onCancel, String buttonText) {
            this.tip = tip;
            this.onConfirm = onConfirm;
            this.onCancel = onCancel;
            this.buttonText = buttonText;
        }

        public Dialog build(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(tip.title).setMessage(tip.content)
                    .setPositiveButton(buttonText, (dialog, which) -> onConfirm.run());
            if (onCancel != null) builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancel.run());
            return builder.create();
        }
    }
}
