package com.melletro.muter.abi.sdk10a;

/** What the app's options popup and add-to-home dialog tell: an action (1 add to home, 2 remove) and its end. */
public abstract class PopupActionListener {
    public void onAction(int action) {
    }

    /** The shortcut was made. */
    public void onAddToHomeOver(int action) {
    }

    public void onCustomOver(int action) {
    }
}
