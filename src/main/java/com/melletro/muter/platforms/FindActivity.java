package com.melletro.muter.platforms;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** The add-app screen: hosts {@link AddGameFragment}, which reads this activity's intent extras. */
public class FindActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddGameFragment()).commit();
        }
    }
}
