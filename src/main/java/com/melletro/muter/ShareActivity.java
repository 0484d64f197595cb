package com.melletro.muter;

import com.melletro.muter.abi.TitleBarActivity;

/** Share to a friend: a title and a back arrow. */
public class ShareActivity extends TitleBarActivity {
}
