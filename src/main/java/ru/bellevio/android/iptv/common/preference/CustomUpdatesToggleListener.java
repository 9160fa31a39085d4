/*
 * Saves a switch's checked state as the custom-updates setting in the app preferences, so every
 * toggle is stored at once with no confirm step.
 */
package ru.bellevio.android.iptv.common.preference;

import android.widget.CompoundButton;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class CustomUpdatesToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final AppPreferences settings;

    public CustomUpdatesToggleListener(AppPreferences settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        settings.setEnableCustomUpdates(isChecked);
    }
}
