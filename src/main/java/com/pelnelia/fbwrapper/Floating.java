package com.pelnelia.fbwrapper;

/**
 * The page at the intent's data, in a floating window (its theme is a dialog).
 */
public class Floating extends SubPageActivity {

    @Override
    protected String pageUrl() {
        // The intent's data as a string, not the "url" extra the parent reads.
        return getIntent().getDataString();
    }
}
