package com.pelnelia.fbwrapper.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so the toolbar can scroll with the page.
 */
public class NestWebView extends WebView {

    /**
     * Every constructor enables nested scrolling: code uses this one, layout inflation the
     * two-argument one.
     */
    public NestWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public NestWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }
}
