/*
 * Lazily creates and caches one logger per name, each built with the shared event queue and the
 * enabled flag as it stands at that moment, so every logger's records land in one queue that
 * callers can drain, list or clear.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueingLoggerFactory implements ILoggerFactory {

    /**
     * Copied into each logger when it is built, so enable() changes only what loggers created
     * afterwards receive.
     */
    boolean enabled = false;
    final Map<String, DelegatingLogger> loggers = new HashMap<String, DelegatingLogger>();
    final LinkedBlockingQueue<CallRecord> eventQueue = new LinkedBlockingQueue<CallRecord>();

    @Override
    public synchronized SubstituteLogger getLogger(String name) {
        DelegatingLogger delegatingLogger = loggers.get(name);
        if (delegatingLogger == null) {
            delegatingLogger = new DelegatingLogger(name, eventQueue, enabled);
            loggers.put(name, delegatingLogger);
        }
        return delegatingLogger;
    }

    /**
     * Later calls to getLogger() create new loggers. Loggers handed out earlier still hold the same queue
     * object.
     */
    public void reset() {
        loggers.clear();
        eventQueue.clear();
    }

    public LinkedBlockingQueue<CallRecord> getEventQueue() {
        return eventQueue;
    }

    public List<String> getLoggerNames() {
        // Returns a copy, so later getLogger() calls do not change a list already handed out.
        return new ArrayList<String>(loggers.keySet());
    }

    public List<DelegatingLogger> getLoggers() {
        return new ArrayList<DelegatingLogger>(loggers.values());
    }

    public void enable() {
        this.enabled = true;
    }
}
