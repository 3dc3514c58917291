/*
 * Drains the queue on one daemon thread, whose reference is shared under the class lock. start()
 * spawns a thread only when none is alive, and the loop clears the reference when it ends. Update
 * events skip services that the DeviceManager reports as unchanged; other event types are only
 * logged.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * The single background thread that drains {@link EventQueue}: discovered services are handed to
 * the DeviceManager in the order they were posted; UNINIT ends the thread (the next post starts a
 * new one).
 */
final class EventQueueWorker implements Runnable {

    private static final String TAG = "EventQueueWorker";

    private static Thread thread;

    private EventQueueWorker() {}

    static synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    static synchronized void start() {
        if (isRunning()) {
            return;
        }
        thread = new Thread(new EventQueueWorker(), "belsario-event-queue");
        // Daemon, so a worker blocked on takeEvent never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            EventQueue.Event2 event = EventQueue.takeEvent();
            if (event == null) {
                // Interrupted: stop, a later post starts a new worker.
                break;
            }
            switch (event.type) {
                case UPDATE_SERVICE:
                    if (event.service != null && !DeviceManager.getInstance().isUnchanged(event.service)) {
                        DeviceManager.getInstance().updateDevice(event.service);
                    }
                    break;
                case UNINIT:
                    Logger.d(TAG, "Uninit: stopping");
                    synchronized (EventQueueWorker.class) {
                        // Cleared under the same lock that start() uses, so a following start()
                        // sees no live worker and creates a new one.
                        thread = null;
                    }
                    return;
                default:
                    Logger.d(TAG, "Event " + event.type + " at " + event.timestamp);
                    break;
            }
        }
        // Reached only after an interrupt; clearing the reference lets the next start() spawn a
        // replacement.
        synchronized (EventQueueWorker.class) {
            thread = null;
        }
    }
}
