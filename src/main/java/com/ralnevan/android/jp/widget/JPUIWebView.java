package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of every platform dialog and of the dashboard. Pages run JavaScript (the SDK drives
 * them with javascript: URLs) and keep DOM storage.
 */
public class JPUIWebView extends WebView {

    public JPUIWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
