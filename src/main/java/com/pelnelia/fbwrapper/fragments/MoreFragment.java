/*
 * Tab page for the /bookmarks path under the current site root.
 */
package com.pelnelia.fbwrapper.fragments;

public class MoreFragment extends BaseFragment {

    public MoreFragment() {
        super("/bookmarks");
    }
}
