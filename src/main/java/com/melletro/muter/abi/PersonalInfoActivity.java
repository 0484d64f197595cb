package com.melletro.muter.abi;

/** The logged-in user's personal information: a title and a back arrow. */
public class PersonalInfoActivity extends TitleBarActivity {
}
