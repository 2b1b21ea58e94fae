/*
 * Loads the URL from the intent into a WebView with JavaScript enabled. Every followed link stays
 * inside the same view, and a progress bar is shown while a page loads.
 */
package com.beldario.appid1402.web_module;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyActivity;

/**
 * Shows the page of the "url" extra inside the app.
 */
public class WebActivity extends MyActivity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.equals("")) setTitle(title);

        // The bar is declared final so that the anonymous client below can reach it.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing loads and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

}
