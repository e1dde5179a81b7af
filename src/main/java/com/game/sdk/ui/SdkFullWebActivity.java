/*
 * Shows the page of the "url" extra in a JavaScript-enabled WebView under the "title" extra; the
 * layout and its ids are found by name at run time, so the host's resources must hold them.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** Shows the web page of the extra "url", under the title of the extra "title" where given. */
public class SdkFullWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_bzsdk_web", "layout", getPackageName()));
        TextView tvTitle = (TextView) findViewById(getResources().getIdentifier("tv_web_title", "id", getPackageName()));
        tvTitle.setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(getResources().getIdentifier("web_view", "id", getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that the page follows inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
