/*
 * Shows a web page in the WebView of activity_browser: the "data1" url, or the home_url string
 * when that extra is missing or empty. A pull-to-refresh layout reloads the page, and the back key
 * walks back through the page history before leaving the screen.
 */
package com.drararia.browser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.browser.view.BackView;
import com.drararia.browser.view.ScrollSwipeRefreshLayout;

public class BrowerseActivity extends Activity {
    protected WebView browserView;
    protected BackView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        backView = findViewById(R.id.back_view);
        browserView = findViewById(R.id.webview);
        final ScrollSwipeRefreshLayout refreshLayout = findViewById(R.id.refresh);
        // BrowserTest shows that the layout takes a pull only while this web view is scrolled near
        // its top.
        refreshLayout.setViewGroup(browserView);
        // BuildConfig.refresh decides at build time whether pulling to refresh works at all.
        refreshLayout.setEnabled(BuildConfig.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                browserView.reload();
            }
        });
        // Links open inside this web view, so BackView can swipe through their history.
        browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This stops the spinner after every finished load, whether a pull started it or
                // not.
                refreshLayout.setRefreshing(false);
            }
        });
        String url = getIntent().getStringExtra("data1");
        browserView.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.home_url) : url);
    }

    @Override
    public void onBackPressed() {
        if (browserView.canGoBack()) {
            // putCapture is called before goBack, so it runs while the page being left is still
            // shown.
            backView.putCapture();
            browserView.goBack();
        } else {
            // With no history left, the default back behaviour finishes the screen.
            super.onBackPressed();
        }
    }
}
