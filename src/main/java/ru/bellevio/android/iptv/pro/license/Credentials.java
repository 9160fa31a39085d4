package ru.bellevio.android.iptv.pro.license;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * User name and password of a licence account, sent to the licence server as HTTP Basic auth.
 */
public class Credentials {

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String encodeCredentials() {
        return Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
    }
}
