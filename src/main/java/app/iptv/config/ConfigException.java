/*
 * Checked IOException that carries a short error code, read through getReason, to abort config
 * parsing.
 */
package app.iptv.config;

import java.io.IOException;

public class ConfigException extends IOException {

    private String reason;

    public ConfigException(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
