package com.melletro.muter.abi;

/** Feedback: a title and a back arrow. */
public class FeedbackActivity extends TitleBarActivity {
}
