/*
 * Hosts the home fragment and acts on the intents that start or reach the activity. A shortcut
 * action opens the stored app copy through MainFragment; a payPreToLogin extra opens the sign-in
 * choice.
 */
package com.melletro.muter.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melletro.muter.R;
import com.melletro.muter.abi.AddToHomeDialog;
import com.melletro.muter.abi.LoginSelectActivity;

/**
 * The main screen: hosts {@link MainFragment}. It also opens the copy of a home-screen shortcut, and the
 * sign-in when a pay made before signing in asks for it ("payPreToLogin").
 */
public class MainActivity extends FragmentActivity {
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a restart the fragment manager has already recreated the fragment in
        // main_container, so it is looked up first; adding another would stack two.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            // commitNow attaches the fragment before handleIntent runs below. Its grid may not
            // exist yet, and handleLaunchIntent then reads the stored list.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, mainFragment).commitNow();
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this newest intent, not the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The action carries the package name as prefix; when both match, the shortcut wins over
        // payPreToLogin.
        if ((getPackageName() + AddToHomeDialog.ACTION_SHORTCUT).equals(intent.getAction())) {
            MainFragment.handleLaunchIntent(mainFragment, this, intent);
        } else if (intent.getBooleanExtra("payPreToLogin", false)) {
            startActivity(new Intent(this, LoginSelectActivity.class));
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }
}
