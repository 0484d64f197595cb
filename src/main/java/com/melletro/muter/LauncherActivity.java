package com.melletro.muter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melletro.muter.ui.MainActivity;

/** The app's entry (the manifest's launcher): opens the main screen. */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
