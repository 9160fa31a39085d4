package ru.bellevio.android.iptv.common.util;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

/**
 * Link helpers for html text.
 */
public class UrlHelper {

    /**
     * A link that does nothing instead of crashing when no app can open its url.
     */
    public static class DefensiveURLSpan extends URLSpan {

        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            try {
                super.onClick(widget);
            } catch (ActivityNotFoundException e) {
                Log.w(UrlHelper.class.getSimpleName(), "No activity for " + getURL(), e);
            }
        }
    }
}
