package com.melletro.muter.abi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melletro.muter.R;

/** A screen that shows its title (its label in the manifest) beside a back arrow, and nothing more. */
public class TitleBarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_bar);
        ((TextView) findViewById(R.id.title_bar_title)).setText(getTitle());
        findViewById(R.id.title_bar_back).setOnClickListener(v -> finish());
    }
}
