/*
 * Opens a full-screen WebView with JavaScript on at the URL from the TRACK_URL extra. The plain
 * WebViewClient keeps links the page follows inside this view instead of handing them to a
 * browser.
 */
package com.android.democustomer;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the tracking page named by the extra TRACK_URL. */
public class TrackWebActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("TRACK_URL"));
    }
}
