/*
 * Opens a WebView on YouTube's embed page for the video id in extra "value", with JavaScript
 * enabled for the embed player.
 */
package com.prilerio.md5;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the YouTube video whose id is extra "value", on the video's embed page.
 */
public class PlayerY extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        WebView webview = findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        // A missing extra is concatenated as the text "null".
        webview.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("value"));
    }
}
