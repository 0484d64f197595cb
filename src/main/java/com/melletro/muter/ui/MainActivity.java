package com.melletro.muter.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melletro.muter.R;

/** The main screen: hosts {@link MainFragment}. */
public class MainActivity extends FragmentActivity {
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, mainFragment).commitNow();
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }
}
