package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.text.format.DateUtils;

import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public class AccessControlLock extends PrefsExpiry {

    /**
     * Each call returns a new object; all state lives in preferences under the keys below.
     */
    public static AccessControlLock getInstance(Context context) {
        return new AccessControlLock(context);
    }

    private AccessControlLock(Context context) {
        super(context);
    }

    @Override
    protected long getPeriod() {
        // 60000 / 2 = 30000 ms, the expiry period.
        return DateUtils.MINUTE_IN_MILLIS / 2;
    }

    /**
     * A password is set.
     */
    public boolean isLocked() {
        return hasValue();
    }

    /**
     * The password is set and must be entered now: more than the period has passed since the
     * last correct entry.
     */
    public boolean isEnabled() {
        return isExpired();
    }

    @Override
    protected String getValueKey() {
        return "access_control_pin_code";
    }

    @Override
    protected String getTimeKey() {
        return "access_control_lock_time";
    }

}
