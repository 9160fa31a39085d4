/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.a): the cast
 * button set-up, as CastButtonFactory.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;

public final class a {
    private a() {
    }

    public static void a(Context context, Menu menu, int menuItemId) {
        CastButtonFactory.setUpMediaRouteButton(context, menu, menuItemId);
    }
}
