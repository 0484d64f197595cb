/*
 * Shows a title-less dialog for one added app with two actions. "Add to home" reports action 1 to
 * the listener, then asks the launcher to pin a shortcut. "Remove" only reports action 2 and
 * leaves the removal to the listener. init must be called first, because show and addShortcut use
 * the stored context.
 */
package com.melletro.muter.abi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.view.Window;
import android.widget.TextView;

import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.PopupActionListener;
import com.melletro.muter.ui.MainActivity;

/** Asks what to do with an added app: put a shortcut on the home screen (1) or remove it (2). */
public class AddToHomeDialog {
    /** The shortcut's action (after the package name): it opens the copy through the main screen. */
    public static final String ACTION_SHORTCUT = ".action.shortcut.launch";
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void show(AppInfo appInfo, PopupActionListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_to_home);
        ((TextView) dialog.findViewById(R.id.tv_home_title)).setText(appInfo.getAppName());
        dialog.findViewById(R.id.tv_home_add).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onAction(1);
            // onAddToHomeOver(1) is called only when addShortcut returns true. It is skipped when
            // the launcher can't pin or the request is refused.
            if (addShortcut(appInfo)) listener.onAddToHomeOver(1);
        });
        dialog.findViewById(R.id.tv_home_remove).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onAction(2);
        });
        dialog.show();
    }

    /** Asks the launcher to pin a shortcut that opens the copy (package and space) through the main screen. */
    private boolean addShortcut(AppInfo appInfo) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // Either a null manager or a launcher without pin support makes this return false without
        // any request.
        if (manager == null || !manager.isRequestPinShortcutSupported()) return false;
        // The action is the package name plus ACTION_SHORTCUT, and the extras appPkgName and user
        // tell the main screen which copy to open.
        Intent launch = new Intent(context, MainActivity.class).setAction(context.getPackageName() + ACTION_SHORTCUT)
                .putExtra("appPkgName", appInfo.getAppPackageName()).putExtra("user", appInfo.getUid());
        Icon icon;
        try {
            // The device's own icon of the package is drawn into a bitmap. If the package is not
            // installed, the app's default icon resource is used instead.
            icon = Icon.createWithBitmap(drawableToBitmap(context.getPackageManager().getApplicationIcon(appInfo.getAppPackageName())));
        } catch (PackageManager.NameNotFoundException e) {
            icon = Icon.createWithResource(context, R.drawable.ic_app_default);
        }
        // The id joins package and space, so two copies of one package, for example in spaces 0
        // and 2, get distinct shortcuts "<pkg>_0" and "<pkg>_2".
        ShortcutInfo info = new ShortcutInfo.Builder(context, appInfo.getAppPackageName() + "_" + appInfo.getUid())
                .setShortLabel(appInfo.getAppName()).setIcon(icon).setIntent(launch).build();
        return manager.requestPinShortcut(info, null);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap is a fixed 96×96 pixels, and setBounds scales any icon to fill it, whatever
        // the icon's own size.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 96);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
