package com.melletro.muter.abi;

/** Privacy settings: a title and a back arrow. */
public class PrivacySettingActivity extends TitleBarActivity {
}
