package com.melletro.muter.abi;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melletro.muter.R;

/** The user centre on a screen of its own: its layout holds the UserCenterFragment. */
public class UserCenterActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
    }
}
