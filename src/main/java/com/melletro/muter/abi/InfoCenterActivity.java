package com.melletro.muter.abi;

/** Message centre: a title and a back arrow. */
public class InfoCenterActivity extends TitleBarActivity {
}
