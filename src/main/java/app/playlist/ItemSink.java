/*
 * Receives whole playlist items through onItem and single records through add.
 */
package app.playlist;

public interface ItemSink {
    void onItem(PlaylistInfo item);
    void add(Object item);
}
