package ru.bellevio.android.iptv.common.parent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.bellevio.android.iptv.common.preference.AccessControlLock;

/**
 * J28/J29: a set PIN locks at once; a correct entry opens locked channels for an hour and the
 * locked settings screens for 30 seconds, then they lock again.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPeriodTest {

    @Test
    public void pinLocksUntilUnlockedAndUnlockLastsForItsPeriod() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ParentalControlSettings parental = ParentalControlSettings.getInstance(context);
        assertFalse(parental.isLocked());
        assertFalse(parental.isEnabled());
        parental.setValue(context, "1234");
        assertTrue(parental.isLocked());
        assertTrue(parental.isEnabled());

        long before = System.currentTimeMillis();
        parental.unlock();
        assertFalse(ParentalControlSettings.getInstance(context).isEnabled());
        long openUntil = prefs.getLong("parental_control_lock_time_view", 0);
        assertTrue(openUntil >= before + 3_600_000L && openUntil <= System.currentTimeMillis() + 3_600_000L);

        AccessControlLock access = AccessControlLock.getInstance(context);
        access.setValue(context, "secret");
        assertTrue(access.isLocked());
        assertTrue(access.isEnabled());
        before = System.currentTimeMillis();
        access.scheduleExpiry();
        assertFalse(access.isEnabled());
        long accessUntil = prefs.getLong("access_control_lock_time", 0);
        assertTrue(accessUntil >= before + 30_000L && accessUntil <= System.currentTimeMillis() + 30_000L);

        // Once the period has passed, both ask again.
        prefs.edit().putLong("parental_control_lock_time_view", before - 1)
                .putLong("access_control_lock_time", before - 1).commit();
        assertTrue(parental.isEnabled());
        assertTrue(access.isEnabled());
    }
}
