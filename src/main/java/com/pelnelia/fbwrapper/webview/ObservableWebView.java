package com.pelnelia.fbwrapper.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom {@link android.webkit.WebView} that allow other classes to listen to its {@link #onScrollChanged(int, int, int, int)} event.
 */
public class ObservableWebView extends NestWebView {

    /**
     * Holds at most one listener. Setting a new one replaces the old, and null turns notification
     * off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(final Context context) {
        super(context);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new left and top offsets are passed on; the old ones are dropped. With no
        // callback set, the scroll is handled by the superclass alone.
        if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Custom listener wrapper for the {@link #onScrollChanged(int, int, int, int)} event.
     */
    public static interface OnScrollChangedCallback {
        public void onScroll(final int l, final int t);
    }
}
