/*
 * Shows one remote page in a WebView with JavaScript enabled; the layout is set first so that
 * feedbackWebView exists before its settings change and the page loads.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.webkit.WebView;

import com.jaldevex.install.R;

import app.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    public WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        webView = findViewById(R.id.feedbackWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://m.gamesite.example/appabout.html");
    }
}
