/*
 * Extends the EPG channel with playlist data: category, catch-up settings, groups, icon, number,
 * URI.
 */
package app.playlist;

import app.catchup.CatchupSettings;

public interface Channel extends app.epg.Channel {
    Channel[] EMPTY = new Channel[0];

    String getCategory();
    CatchupSettings getSource();

    String[] getGroups();
    String getIcon();
    int getNumber();
    String getUri();
}
