/*
 * Stand-in for the Google Cast SDK: sets up the cast button of a menu. The stand-in finds no
 * device, so the button shows only while a session (started on the stand-in) is connected.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item == null)
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuItemId + ".");
        c_2 session = b_2.e(context).c().c();
        item.setVisible(session != null && session.d());
        return item;
    }
}
