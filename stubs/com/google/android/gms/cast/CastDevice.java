/*
 * Stand-in for the Google Cast SDK (not served by a public registry): a cast receiver device.
 * B() is the device's friendly name. No device is found on any network; a test hands one to
 * SessionManager.startSession to cast to it.
 */
package com.google.android.gms.cast;

public class CastDevice {
    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** The friendly name of the device. */
    public String B() {
        return friendlyName;
    }
}
