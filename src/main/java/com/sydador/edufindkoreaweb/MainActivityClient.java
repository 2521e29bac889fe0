package com.sydador.edufindkoreaweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivityClient extends WebViewClient {
    // Links load in the same WebView, so the site stays inside the app.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
