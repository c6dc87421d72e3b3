/*
 * Holds a menu and a colour from the chained setter. apply walks the items by index and tints each
 * icon that exists with a source-in filter in that colour.
 */
package com.pelnelia.fbwrapper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Menu;

/**
 * Tints the icons of a menu's items: MenuColorizer.forMenu(menu).setIconColor(c).apply(activity).
 */
public class MenuColorizer {

    private final Menu menu;
    private int iconColor;

    private MenuColorizer(Menu menu) {
        this.menu = menu;
    }

    public static MenuColorizer forMenu(Menu menu) {
        return new MenuColorizer(menu);
    }

    public MenuColorizer setIconColor(int color) {
        iconColor = color;
        return this;
    }

    public void apply(Activity activity) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                // mutate gives this icon its own state, so the filter stays off other uses of the
                // same drawable.
                menu.getItem(i).getIcon().mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
