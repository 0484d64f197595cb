package com.melletro.muter.abi;

/** Customer service: a title and a back arrow. */
public class CustomerServiceActivity extends TitleBarActivity {
}
