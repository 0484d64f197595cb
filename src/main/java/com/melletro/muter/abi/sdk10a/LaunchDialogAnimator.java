/*
 * Keeps a single launch dialog through one shared instance: start closes any dialog still open
 * before it builds a new one from the tapped cell's views, so at most one is shown at a time.
 */
package com.melletro.muter.abi.sdk10a;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.muter.R;

/** The dialog shown while an app opens, with the icon and name of the tapped cell. */
public class LaunchDialogAnimator {
    private static final LaunchDialogAnimator INSTANCE = new LaunchDialogAnimator();
    private Dialog dialog;

    public static LaunchDialogAnimator getInstance() {
        return INSTANCE;
    }

    public void start(View cell) {
        dismissDialog();
        dialog = new Dialog(cell.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_launch);
        // Either view may be missing from the cell; the dialog then shows no icon or an empty name
        // instead of failing.
        ImageView icon = cell.findViewById(R.id.iv_app_icon);
        TextView name = cell.findViewById(R.id.tv_app_name);
        ((ImageView) dialog.findViewById(R.id.iv_launch_icon)).setImageDrawable(icon == null ? null : icon.getDrawable());
        ((TextView) dialog.findViewById(R.id.tv_launch_name)).setText(name == null ? "" : name.getText());
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog is already hidden, so isShowing answers false until the
        // next start.
        dialog = null;
    }
}
