package com.pelnelia.fbwrapper;

import android.content.pm.PackageManager;

public class ProUtils {

    /**
     * Pro is the separate pro app: true only when com.nam.fbwrapper.pro is installed.
     */
    public static boolean isPro() {
        try {
            // Only whether the lookup succeeds matters; flags 0 asks for nothing extra.
            MetalApp.getInstance().getPackageManager().getPackageInfo("com.nam.fbwrapper.pro", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
