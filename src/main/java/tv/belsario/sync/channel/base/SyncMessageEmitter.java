/*
 * Fans sync messages out to receivers kept in a copy-on-write list, so emit walks a snapshot taken
 * when its loop starts. Subclasses call emit, and receivers register through addReceiver.
 */
package tv.belsario.sync.channel.base;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands each emitted sync message to every registered receiver, in the order they registered.
 * Receivers may be added or removed while a message is being emitted.
 */
public abstract class SyncMessageEmitter {

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    private final CopyOnWriteArrayList<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * A receiver registered twice is kept once.
     */
    public void addReceiver(SyncMessageReceiver receiver) {
        // Null is ignored, so emit never meets a null entry.
        if (receiver != null) {
            receivers.addIfAbsent(receiver);
        }
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    protected void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : receivers) {
            // An exception thrown by a receiver leaves emit, and the receivers after it miss this
            // message.
            receiver.onReceive(message);
        }
    }
}
