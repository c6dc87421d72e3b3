/*
 * Tab page for the /messages path under the current site root.
 */
package com.pelnelia.fbwrapper.fragments;

public class MessagesFragment extends BaseFragment {

    public MessagesFragment() {
        super("/messages");
    }
}
