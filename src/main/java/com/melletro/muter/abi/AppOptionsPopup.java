/*
 * Shows a popup under a grid cell, titled with the app's name. Tapping either option closes the
 * popup and passes 1 (home screen) or 2 (remove) to the listener set by setListener.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.PopupActionListener;

/** The options of a long-pressed grid cell: add to home screen (1) and remove (2). */
public class AppOptionsPopup {
    private PopupActionListener listener;
    private PopupWindow window;

    public void show(Context context, View anchor, int position, AppInfo appInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_app_options, null);
        ((TextView) view.findViewById(R.id.tv_option_title)).setText(appInfo.getAppName());
        // The width is twice the anchor cell's width. -2 is WRAP_CONTENT for the height, and the
        // last argument makes the popup focusable.
        window = new PopupWindow(view, anchor.getWidth() * 2, -2, true);
        view.findViewById(R.id.tv_option_home).setOnClickListener(v -> choose(1));
        view.findViewById(R.id.tv_option_remove).setOnClickListener(v -> choose(2));
        window.showAsDropDown(anchor);
    }

    /**
     * Needs show to have run first, because window is set there. With no listener, a tap only
     * closes the popup.
     */
    private void choose(int action) {
        window.dismiss();
        if (listener != null) listener.onAction(action);
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }
}
