/*
 * Gives the toolbar title the colour and tints the navigation and overflow icons with a source-in
 * filter in the same colour.
 */
package com.pelnelia.fbwrapper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Tints the toolbar's title and its navigation and overflow icons.
 */
public class ToolbarColorizer {

    public static void colorize(Toolbar toolbar, int color, Activity activity) {
        toolbar.setTitleTextColor(color);
        for (Drawable icon : new Drawable[]{toolbar.getNavigationIcon(), toolbar.getOverflowIcon()}) {
            if (icon != null) {
                // Absent icons are skipped, and mutate keeps the tint off other uses of the
                // drawable.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
