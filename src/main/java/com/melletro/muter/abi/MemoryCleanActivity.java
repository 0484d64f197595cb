package com.melletro.muter.abi;

/** Memory clean: a title and a back arrow. */
public class MemoryCleanActivity extends TitleBarActivity {
}
