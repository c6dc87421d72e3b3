/*
 * Tab page for the /findfriends path under the current site root.
 */
package com.pelnelia.fbwrapper.fragments;

public class FriendsFragment extends BaseFragment {

    public FriendsFragment() {
        super("/findfriends");
    }
}
