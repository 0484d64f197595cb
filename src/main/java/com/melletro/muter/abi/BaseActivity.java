package com.melletro.muter.abi;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens: an AppCompat activity with a page name for the analytics events. */
public class BaseActivity extends AppCompatActivity {
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
