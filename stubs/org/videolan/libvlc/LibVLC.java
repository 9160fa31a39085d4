/*
 * Stand-in for libVLC: the library instance. It keeps the options it was made with and the HTTP
 * user agent and referrer that players send when they open a network media.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class LibVLC extends VLCObject implements ILibVLC {
    final Context context;
    private final List<String> options;
    private volatile String httpUserAgent;
    private volatile String httpReferer;
    volatile Dialog.Callbacks dialogCallbacks;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    /** Sets the application name and the HTTP user agent. */
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    public void setHttpReferer(String referer) {
        httpReferer = referer;
    }

    String getHttpUserAgent() {
        return httpUserAgent;
    }

    String getHttpReferer() {
        return httpReferer;
    }
}
