package app.epg;

/**
 * A channel as the EPG looks it up: by tvg-id, tvg-name or name, with its own time shift in hours.
 */
public interface Channel {
    String getName();

    String getTvgId();

    String getTvgName();

    int getTvgShift();
}
