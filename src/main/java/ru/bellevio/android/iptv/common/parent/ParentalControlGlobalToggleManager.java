/*
 * Keeps a subclass's global parental control toggle in step with the PIN settings and asks for the
 * PIN before a change. It listens to the default shared preferences from construction until
 * release; when the PIN or lock-time key changes, it compares the toggle with the expiry state and
 * applies any difference. User requests go through requestAccess with a GlobalToggleListener,
 * which on success updates the settings and on failure resyncs through the handler's toggle
 * manager.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings.PinCodeSettings;
import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public abstract class ParentalControlGlobalToggleManager extends AccessGuard implements SharedPreferences.OnSharedPreferenceChangeListener {

    public ParentalControlGlobalToggleManager(ChannelPlayer host, Context context, Fragment fragment) {
        super(host, context, null);
        // release must be called to unregister this listener.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * null means the state is unknown; toggle and syncWithLock then do nothing.
     */
    protected abstract Boolean isGlobalToggleOn();
    protected abstract void setGlobalToggle(boolean toggle);

    public void release() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    protected final void requestToggle(boolean toggle) {
        // With a PIN set, only turning off while expired prompts, and only turning on while
        // unexpired succeeds directly; other cases do nothing.
        requestAccess(new PinCodeSettings(context), toggle,
                new GlobalToggleListener(toggle), false);
    }

    public final void toggle() {
        Boolean isOn = isGlobalToggleOn();
        if (isOn != null) {
            applyToggle(!isOn);
        }
    }

    protected abstract void applyToggle(boolean toggle);

    protected void syncWithLock() {

        boolean expired = new PinCodeSettings(context).isExpired();

        Boolean isOn = isGlobalToggleOn();

        // Check if change is necessary
        if (isOn != null && isOn.booleanValue() != expired) {

            // Example: toggle on while not expired gives applyToggle(false); applyToggle runs
            // between setGlobalToggle(false) and setGlobalToggle(true), and that order must stay.
            setGlobalToggle(false);

            applyToggle(expired);

            setGlobalToggle(true);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These are the value and time keys ParentalControlSettings returns.
        if ("parental_control_pin_code".equals(key) || "parental_control_lock_time_view".equals(key)) {
            syncWithLock();
        }
    }

    private static class GlobalToggleListener implements PinCodeHelper.PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public GlobalToggleListener createFromParcel(Parcel source) {
                return new GlobalToggleListener(source);
            }

            @Override
            public GlobalToggleListener[] newArray(int size) {
                return new GlobalToggleListener[size];
            }
        };
        /**
         * Parcelled as int 1 or 0.
         */
        private final boolean enable;

        public GlobalToggleListener(Parcel source) {
            enable = source.readInt() != 0;
        }

        public GlobalToggleListener(boolean enable) {
            this.enable = enable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(enable ? 1 : 0);
        }

        @Override
        public void onSuccess(Object handler, Context context) {
            // The handler is cast to ToggleManagerProvider, so it must be one.
            ToggleManagerProvider owner = (ToggleManagerProvider) handler;

            apply(context);
        }

        public void apply(Context context) {
            PrefsExpiry settings = ParentalControlSettings.pinCodeSettings(context);
            // Turning on calls touch; turning off calls scheduleExpiry, the call
            // ParentalControlSettings.unlock makes.
            if (enable) {
                settings.touch();
            } else {
                settings.scheduleExpiry();
            }

            // LockTimeSettings inherits the same getTimeKey and getValueKey as PinCodeSettings.
            if (enable && ! ParentalControlSettings.lockTimeSettings(context).isExpired()) {
                ParentalControlSettings.lockTimeSettings(context).touch();
            }
        }

        @Override
        public void onFailed(Object handler) {
            // After failure, syncWithLock sets the toggle back to match the expiry state; handler
            // must be a ToggleManagerProvider.
            ToggleManagerProvider owner = (ToggleManagerProvider) handler;
            owner.getToggleManager().syncWithLock();
        }
    }
}
