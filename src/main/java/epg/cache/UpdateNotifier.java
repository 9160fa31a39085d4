/*
 * Keeps a process-wide list of refresh listeners with no duplicates. EpgCache calls
 * notifyListeners, which runs each listener in order on the calling thread while the class lock is
 * held.
 */
package epg.cache;

import java.util.ArrayList;

public class UpdateNotifier {

    private static final ArrayList listeners = new ArrayList<UpdateListener>();

    static synchronized void notifyListeners() {
        for (UpdateListener l : (ArrayList<UpdateListener>) listeners) {
            l.onUpdate();
        }
    }

    public static synchronized void addListener(UpdateListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public static synchronized void removeListener(UpdateListener l) {
        listeners.remove(l);
    }

    public interface UpdateListener {
        void onUpdate();
    }

}
