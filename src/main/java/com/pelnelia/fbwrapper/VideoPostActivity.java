/*
 * Loads a fixed site page in the base web screen and answers its file fields with the system
 * content picker, limited to video. The web view's callback is parked in a field from the chooser
 * request until onActivityResult turns the picker's result into URIs with parseResult and hands
 * them back.
 */
package com.pelnelia.fbwrapper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The site's posting page, whose file field picks a video.
 */
public class VideoPostActivity extends SubPageActivity {

    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected String pageUrl() {
        return "https://m.facebook.com/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                filePathCallback = callback;
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1);
                // Returning true tells the web view that this screen will answer the callback
                // itself.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with request code 1 does not answer the same callback
            // twice.
            filePathCallback = null;
        }
    }
}
