/*
 * Shows the base web screen at a fixed address and ignores any url extra.
 */
package com.pelnelia.fbwrapper;

/**
 * The Twitter mobile site.
 */
public class TwitterWrapper extends SubPageActivity {

    @Override
    protected String pageUrl() {
        return "https://mobile.twitter.com";
    }
}
