/*
 * Sets up the shared screen parts through initBase once the layout is in place. It then loads the
 * url extra in a WebView whose default client keeps followed links inside the view.
 */
package com.zennomex.roadassistance2;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "url" extra's page in a WebView, after clearing its cache when "clear" is set.
 */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initBase();
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("clear", false))
            webView.clearCache(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
