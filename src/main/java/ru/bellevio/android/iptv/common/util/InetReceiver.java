/*
 * Broadcast receiver that tracks whether an active network is connected and tells listeners only
 * when that state flips. Listeners and the last receiver constructed are static, so addListener
 * works only after some InetReceiver has been created.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class InetReceiver extends BroadcastReceiver {

    private static final List<Consumer<Boolean>> listeners = new ArrayList<>();
    private static InetReceiver instance;
    /**
     * Starts false, so a check that finds no connection notifies no one.
     */
    private boolean connected;
    private ConnectivityManager connectivityManager = null;

    public InetReceiver() {
        instance = this;
    }

    public static void addListener(Context context, Consumer<Boolean> listener) {
        listeners.add(listener);
        // A new listener hears a value only if this check changes the state; otherwise it waits
        // for the next flip.
        instance.updateState(context);
    }
    private void updateState(Context context) {
        synchronized (this) {
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean connected;

            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            connected = ni != null && ni.isConnected();
            if (connected != this.connected) {
                this.connected = connected;
                // Listeners are called from a copy, so one can add or remove listeners during its
                // callback.
                final List<Consumer<Boolean>> list = new ArrayList<>(listeners);
                for (Consumer<Boolean> item : list) {
                    item.accept(connected);
                }
            }
        }
    }

    public static void removeListener(Consumer<Boolean> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateState(context);
    }
}
