/*
 * Tab page for the /notifications path under the current site root.
 */
package com.pelnelia.fbwrapper.fragments;

public class NotificationsFragment extends BaseFragment {

    public NotificationsFragment() {
        super("/notifications");
    }
}
