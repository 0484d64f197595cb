package com.android.app.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.app.dialog.ChooseListDialog;
import com.melletro.muter.R;
import com.melletro.muter.common.SpM;

import java.util.ArrayList;

/** The app-install-type choices: how an added app opens, and where (this device or the cloud phone). */
public class AppInstallTypeDialog {
    /** One row of a {@link ChooseListDialog}. */
    public static class ChooseItem {
        private final String title;
        private final Drawable icon;
        private final int id;
        private final boolean selected;

        public ChooseItem(String title, Drawable icon, int id, boolean selected) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public interface OnResultListener {
        /** 0 normal engine, 1 independent engine, 2 add another copy, -1 closed without a choice. */
        void onResult(int installType);
    }

    public interface LaunchCallback {
        /** 0 = open on this device, 1 = on the cloud phone. */
        void onResult(int code);
    }

    /** The install-type chooser of an app's first open. */
    public static void showDialog(Context context, int uid, String pkg, OnResultListener listener) {
        ArrayList<ChooseItem> items = new ArrayList<>();
        items.add(new ChooseItem(context.getString(R.string.install_type_normal), null, 0, true));
        items.add(new ChooseItem(context.getString(R.string.install_type_independent), null, 1, false));
        items.add(new ChooseItem(context.getString(R.string.install_type_add), null, 2, false));
        new ChooseListDialog(context, items).setOnItemListener(new ChooseListDialog.OnItemListener() {
            @Override
            public void onItemClicked(ChooseItem item) {
                listener.onResult(item.getId());
            }

            @Override
            public void onCloseClicked() {
                listener.onResult(-1);
            }

            @Override
            public void onKeyBack() {
            }
        }).show();
    }

    /**
     * Where an app of cloud mode goes: the first space (uid 0) stays on this device, any other by the
     * home setting's first-launch type (0 this device, 1 the cloud phone).
     */
    public static void launchApp(Context context, int uid, String pkg, LaunchCallback callback) {
        callback.onResult(uid == 0 ? 0 : SpM.getInt(context, "app_info", "first_launch_app_type", 0));
    }
}
