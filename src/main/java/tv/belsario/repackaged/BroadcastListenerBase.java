/*
 * Ties local broadcast receivers to a lifecycle: listeners are added when a start succeeds, and
 * every registered one is removed when a stop, fail or finish succeeds. Each hook calls the
 * superclass first, acts only if it returned true, and then returns that same value.
 * registerLocalReceiver records a receiver in the map and registers it with the
 * LocalBroadcastManager instance for the shared context. removeListeners walks that map to undo
 * each registration.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public abstract class BroadcastListenerBase extends LifecycleState {

    /**
     * Holds every receiver registered through registerLocalReceiver, so that stop, fail and finish can
     * unregister all of them.
     */
    protected HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    @Override
    protected boolean doStart() {
        boolean started = super.doStart();
        if (started) {
            addListeners();
        }
        return started;
    }

    @Override
    protected boolean doStop() {
        boolean stopped = super.doStop();
        if (stopped) {
            removeListeners();
        }
        return stopped;
    }

    /**
     * This version only logs. Subclasses register their receivers here through registerLocalReceiver.
     */
    protected void addListeners() {
        Logger.d(logTag, "Adding listeners");

    }

    protected void removeListeners() {
        Logger.d(logTag, "Removing listeners");

        // Unregisters from the same manager instance that registerLocalReceiver used.
        for (BroadcastReceiver receiver : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(receiver);
        }

        // Clearing after the loop means a second call, for example stop followed by finish, finds
        // nothing left to unregister.
        receivers.clear();
    }

    protected void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver again replaces its stored filter, so the map keeps one
        // entry for it.
        receivers.put(receiver, filter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(receiver, filter);
    }

    @Override
    protected boolean doFail() {
        boolean isFailWanted = super.doFail();
        if (isFailWanted) {
            removeListeners();
        }
        return isFailWanted;
    }

    @Override
    protected boolean doFinish() {
        boolean isFinishWanted = super.doFinish();
        if (isFinishWanted) {
            removeListeners();
        }
        return isFinishWanted;
    }


}
