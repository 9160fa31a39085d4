package app.base;

/**
 * The names a programme guide knows a channel by, and its guide time shift in hours.
 */
public interface BaseChannel {
    String getName();
    String getTvgId();
    String getTvgName();
    int getTvgShift();
}
