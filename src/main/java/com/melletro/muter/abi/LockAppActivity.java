package com.melletro.muter.abi;

/** The app lock, opened by the action "show_lock_app": a title and a back arrow. */
public class LockAppActivity extends TitleBarActivity {
}
