/*
 * Keeps a set of progress listeners and passes each update to every one of them. The copy-on-write
 * set ignores duplicates and allows adding or removing listeners during a notification pass.
 */
package tv.belsario.repackaged;

import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerRegistry {

    private CopyOnWriteArraySet<ProgressListener> listeners = new
            CopyOnWriteArraySet<>();

    public void notifyListeners(float positionSecs, boolean state) {
        for  (ProgressListener l: listeners) {
            l.onProgress(positionSecs, state);
        }
    }

    public void addListener(ProgressListener l) {
        listeners.add(l);
    }

    public void removeListener(ProgressListener l) {
        listeners.remove(l);
    }
}
