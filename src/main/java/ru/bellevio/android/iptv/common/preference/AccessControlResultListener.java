/*
 * Forwards each fragment result to the access-control preference fragment's reset handler, passing
 * the request key and the result bundle through unchanged.
 */
package ru.bellevio.android.iptv.common.preference;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class AccessControlResultListener implements FragmentResultListener {

    public final AccessControlPreferenceFragment fragment;

    public AccessControlResultListener(AccessControlPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        fragment.onResetResult(requestKey, result);
    }
}
