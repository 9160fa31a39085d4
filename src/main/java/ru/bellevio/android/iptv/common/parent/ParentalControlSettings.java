package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.text.format.DateUtils;

import ru.bellevio.android.iptv.common.util.PrefsExpiry;

/**
 * Both subclasses use the same two preference keys and differ only in type. The private
 * constructor limits subclasses to the nested ones.
 */
public abstract class ParentalControlSettings extends PrefsExpiry  {

    private ParentalControlSettings(Context context) {
        super(context);
    }

    public static ParentalControlSettings getInstance(Context context) {
        return pinCodeSettings(context);
    }

    /**
     * After a correct PIN, locked channels and categories stay open for one hour.
     */
    @Override
    protected long getPeriod() {
        return DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * A PIN is set.
     */
    public boolean isLocked() {
        return hasValue();
    }

    /**
     * The PIN is set and must be entered now: it is not within the open period of the last
     * correct entry.
     */
    public boolean isEnabled() {
        return isExpired();
    }

    /**
     * Opens locked content for the period.
     */
    public void unlock() {
        scheduleExpiry();
    }

    @Override
    protected String getTimeKey() {
        return "parental_control_lock_time_view";
    }

    @Override
    protected String getValueKey() {
        return "parental_control_pin_code";
    }

    @Override
    public void setValue(Context context, String value) {
        // Both timestamps are touched before the new value is stored.
        pinCodeSettings(context).touch();
        lockTimeSettings(context).touch();
        super.setValue(context, value);
    }

    public static PrefsExpiry lockTimeSettings(Context context) {
        return new LockTimeSettings(context);
    }

    public static ParentalControlSettings pinCodeSettings(Context context) {
        return new PinCodeSettings(context);
    }

    public static class PinCodeSettings extends ParentalControlSettings {

        PinCodeSettings(Context context) {
            super(context);
        }
    }

    public static class LockTimeSettings extends ParentalControlSettings {

        LockTimeSettings(Context context) {
            super(context);
        }
    }
}
