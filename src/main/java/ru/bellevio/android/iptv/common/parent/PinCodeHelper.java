/*
 * Wires settings preferences to PIN checks and defines the listener contract that PIN dialogs
 * report to. The setup methods give a preference either a locker or null, which clears any
 * listener. A locker consumes the first click and opens a PIN dialog with itself as the listener;
 * on success it marks the next click to pass, finds the preference by key in the activity's first
 * fragment and clicks it again. Lockers cannot be rebuilt from a Parcel, and EmptyListener
 * unparcels to the shared instance.
 */
package ru.bellevio.android.iptv.common.parent;

import OnlineTV.iptv.R;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ru.bellevio.android.iptv.common.parent.ParentalControlSettings.PinCodeSettings;
import ru.bellevio.android.iptv.common.preference.AbstractSettingsFragment;
import ru.bellevio.android.iptv.common.preference.AccessControlLock;
import ru.bellevio.android.iptv.common.preference.ParentalPinDialog;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;

public final class PinCodeHelper {

    /**
     * Shared listener for dialogs whose outcome needs no follow-up.
     */
    public static final EmptyListener empty = new EmptyListener();

    public static void lockPreference(Context context, Preference preference,
                                      boolean useAccessControl) {

        if (preference == null) return;

        // Both conditions are needed; otherwise the listener is cleared, so calling again after
        // the lock state changes updates it.
        preference.setOnPreferenceClickListener(useAccessControl &&
                AccessControlLock.getInstance(context).isEnabled()
                ? new AccessControlPreferenceLocker(context) : null);
    }

    public static void setupPinPreference(Preference preference) {
        Context context = preference.getContext();
        // The title resource depends on whether a PIN is stored at the time of this call.
        preference.setTitle(context.getString(new PinCodeSettings(context).hasValue()
                ? R.string.preference_change_pin_code : R.string.set_pin_code_title));
        preference.setOnPreferenceClickListener(ParentalControlClickListener.INSTANCE);
    }

    public static void setupParentalPreference(Context context, Preference parentalPreference) {
        // The locker is attached only while a PIN is stored; otherwise any listener is cleared.
        parentalPreference.setOnPreferenceClickListener(new PinCodeSettings(context)
                .hasValue() ? new ParentalControlPreferenceLocker(context) : null);
    }

    /**
     * Parcelable so a dialog can keep its listener in a Parcel; the handler's type depends on the
     * implementation: ChannelPlayer, ToggleManagerProvider or SettingsActivity in the ones here.
     */
    public interface PinCodeDialogListener extends Parcelable {

        void onSuccess(Object handler, Context context);

        void onFailed(Object handler);
    }


    private static class AccessControlPreferenceLocker extends PreferenceLocker {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public AccessControlPreferenceLocker createFromParcel(Parcel source) {
                // Lockers write nothing and cannot be recreated from a Parcel; reading one throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public AccessControlPreferenceLocker[] newArray(int size) {
                return new AccessControlPreferenceLocker[size];
            }
        };

        public AccessControlPreferenceLocker(Context context) {
            super(context);
        }

        @Override
        protected void showPinDialog(PinCodeDialogListener listener, Context context, boolean init) {
            // Uses ParentalPinDialog rather than the parental control dialog.
            ParentalPinDialog.show(listener, context, init).showPinDialog();
        }

        /**
         * A correct password opens the locked screens for the period of AccessControlLock.
         */
        @Override
        public void onSuccess(Object handler, Context context) {
            // scheduleExpiry comes before super, so the screen reopens with the lock already
            // updated.
            AccessControlLock.getInstance(context).scheduleExpiry();
            super.onSuccess(handler, context);
        }
    }

    private static class ParentalControlPreferenceLocker extends PreferenceLocker {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public ParentalControlPreferenceLocker createFromParcel(Parcel source) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ParentalControlPreferenceLocker[] newArray(int size) {
                return new ParentalControlPreferenceLocker[size];
            }
        };

        public ParentalControlPreferenceLocker(Context context) {
            super(context);
        }

        @Override
        protected void showPinDialog(PinCodeDialogListener listener, Context context, boolean init) {
            // Uses the parental control PIN dialog, never in init mode, since lockers pass false.
            ParentalControlAccessControl.createAccessDialog(listener, context, init).showPinDialog();
        }
    }

    private abstract static class PreferenceLocker implements Preference.OnPreferenceClickListener, PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public PreferenceLocker createFromParcel(Parcel source) {
                throw new UnsupportedOperationException();
            }

            @Override
            public PreferenceLocker[] newArray(int size) {
                return new PreferenceLocker[size];
            }
        };
        private final Context context;
        /**
         * Set on success so the replayed click skips the dialog, and cleared by that click.
         */
        private boolean ignoreNextClick;
        private Preference preference;

        public PreferenceLocker(Context context) {
            this.context = context;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // One pass only: the flag is cleared, so the click after this one asks for the PIN
            // again.
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return false;
            }

            // Kept for its key; onSuccess depends on a click having come first.
            this.preference = preference;
            showPinDialog(this, context, false);
            return true;
        }

        protected abstract void showPinDialog(PinCodeDialogListener listener, Context context,
                                              boolean init);

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public void onSuccess(Object handler, Context context) {
            // Must be set before performClick, which calls onPreferenceClick synchronously.
            ignoreNextClick = true;

            // handler must be a SettingsActivity whose first fragment is an
            // AbstractSettingsFragment, or the casts throw.
            SettingsActivity activity = (SettingsActivity) handler;
            PreferenceFragmentCompat settings = (AbstractSettingsFragment) activity
                    .getSupportFragmentManager().getFragments().get(0);

            // The preference is looked up by key in that fragment, not taken from the stored
            // instance. The click passes this locker and opens the screen's fragment or intent.
            Preference target = settings.findPreference(preference.getKey());
            if (target != null) {
                target.performClick();
            }
        }

        @Override
        public void onFailed(Object handler) {
        }
    }

    static class EmptyListener implements PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public EmptyListener createFromParcel(Parcel source) {
                // Unparcelling returns the shared instance rather than a new one, since nothing is
                // written.
                return empty;
            }

            @Override
            public EmptyListener[] newArray(int size) {
                return new EmptyListener[size];
            }
        };

        private EmptyListener() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public void onSuccess(Object handler, Context context) {
        }

        @Override
        public void onFailed(Object handler) {
        }
    }
}
