/*
 * A child state handler that registers as a sync message receiver but discards every message,
 * giving a parent state a receiver with no effect.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;

public class NoOpSyncReceiver extends ChildStateHandler implements SyncMessageEmitter.SyncMessageReceiver {

    public NoOpSyncReceiver(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
    }
}
