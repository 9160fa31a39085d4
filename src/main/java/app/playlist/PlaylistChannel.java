package app.playlist;

import app.catchup.CatchupSettings;

/**
 * A channel as it is saved: parsed from a playlist, imported as a favorite or taken from the
 * player. getCategory holds the channel's http user agent.
 */
public interface PlaylistChannel extends app.epg.Channel {
    String getName();
    String getTvgId();
    String getTvgName();
    int getTvgShift();
    String getCategory();
    CatchupSettings getSource();
    String[] getGroups();
    String getIcon();
    int getNumber();
    String getUri();
}
