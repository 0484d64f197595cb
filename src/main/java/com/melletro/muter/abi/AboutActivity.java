package com.melletro.muter.abi;

/** About the app, opened by the action "show_about": a title and a back arrow. */
public class AboutActivity extends TitleBarActivity {
}
