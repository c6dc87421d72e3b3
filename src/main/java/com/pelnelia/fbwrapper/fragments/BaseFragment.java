/*
 * Base for the main screen's tab pages. A subclass fixes a path, and each resume rebuilds the page
 * address from the hosting FbFragmentActivity's base URL plus that path. Loading is left to
 * callers, and the helpers act on the web view made in onCreateView. Each page that finishes hands
 * the signed-in user id from its cookies to the activity's avatar loader.
 */
package com.pelnelia.fbwrapper.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnelia.fbwrapper.FbFragmentActivity;
import com.pelnelia.fbwrapper.webview.ObservableWebView;

/**
 * One of the main screen's pages: a web view showing the activity's site root plus the page's
 * path.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Starts false. NewsFeedFragment sets it on its first resume so that it loads only once.
     */
    public boolean loaded = false;
    public String pageUrl;
    private final String path;
    private ObservableWebView webView;

    protected BaseFragment(String path) {
        this.path = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new ObservableWebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The signed-in user's id is the site's c_user cookie.
                String cookies = CookieManager.getInstance().getCookie(url);
                // The cookie may be missing, and the fragment may be detached by the time a page
                // finishes, so both are checked.
                if (cookies != null && getActivity() != null) {
                    for (String cookie : cookies.split(";")) {
                        // Each part is trimmed because every part after the first starts with a
                        // space. substring(7) skips "c_user=", so " c_user=4711" gives 4711.
                        if (cookie.trim().startsWith("c_user=")) {
                            ((FbFragmentActivity) getActivity()).loadAvatar(cookie.trim().substring(7));
                        }
                    }
                }
            }
        });
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume so that a changed site root reaches this page, e.g. the root
        // plus "/messages". The cast needs an FbFragmentActivity host.
        pageUrl = ((FbFragmentActivity) getActivity()).getBaseUrl() + path;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }

    public void share() {
        // Shares the URL the web view shows now, which may differ from pageUrl after the user
        // navigates.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(send, null));
    }

    /**
     * Reloads the page; pageUrl follows the activity's site root each time the page resumes.
     */
    public void refresh() {
        loadUrl(pageUrl);
    }
}
