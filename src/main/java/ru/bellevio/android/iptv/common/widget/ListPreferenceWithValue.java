/*
 * List preference that keeps its summary equal to the display label of the selected value. It
 * refreshes the summary both when the row is bound and whenever the value is set.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import ru.bellevio.android.iptv.common.analytics.Analytics;

/**
 * ListPreference which uses current value as summary.
 */
public class ListPreferenceWithValue extends ListPreference {

    public ListPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceWithValue(final Context context) {
        super(context);
    }

    /**
     * Maps the stored value to its entry label. A value not found among the entry values is logged
     * to analytics as error_pref_value with the value attached, and the first entry's label is
     * shown instead.
     */
    private CharSequence getValueText() {
        String value = getValue();
        int index = findIndexOfValue(value);
        if (index == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            Analytics.getInstance().logEvent("error_pref_value", bundle);
            index = 0;
        }

        return getEntries()[index];
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setSummary(getValueText());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Refreshed here as well, so a value set in code shows without waiting for the next bind.
        setSummary(getValueText());
    }
}
