package com.pelnelia.fbwrapper.fragments;

public class NewsFeedFragment extends BaseFragment {

    public NewsFeedFragment() {
        super("/");
    }

    /**
     * The feed is the page shown first, so it loads when the screen first shows rather than on
     * a tab selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads; later ones keep the page where it was.
        if (!loaded) {
            setLoaded(true);
            loadUrl(pageUrl);
        }
    }
}
