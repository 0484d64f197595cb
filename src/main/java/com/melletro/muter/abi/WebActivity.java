package com.melletro.muter.abi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a page of the app's server (agreements, help, customer service): extra "click_url". */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("click_url");
        if (url != null) webView.loadUrl(url);
    }
}
