package com.amazon.avod.fileio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Preconditions;

import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;

/**
 * Consumes broadcasts regarding external storage status changes. Calls registered listener for
 * each change.
 */
public class ExternalStorageStatusChangeReceiver extends BroadcastReceiver {
    
    /**
     * Iteration runs over a snapshot, so listeners can be added or removed while a broadcast is
     * being dispatched. Adding the same listener twice keeps one copy.
     */
    CopyOnWriteArraySet<ExternalStorageStatusChangeListenerV2> mListenersV2 = new CopyOnWriteArraySet<ExternalStorageStatusChangeListenerV2>();
    
    /**
     * Registers this receiver for media mounted, unmounted and eject broadcasts.
     * 
     * @param context Used to register the receiver.
     */
    public void register(final Context context) {
        // Only the mounted, unmounted and eject actions reach onReceive.
        context.registerReceiver(this, getIntentFilterForActions(Intent.ACTION_MEDIA_MOUNTED,
                Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_EJECT));
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored, and each listener is called on the thread that delivered
        // the broadcast.
        final String action = intent.getAction();

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                listener.onExternalStorageMounted();
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                listener.onExternalStorageUnmounted();
            }
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                listener.onExternalStorageMediaEject();
            }
        }
    }
    
    /**
     * Adds a  listener of type {@link ExternalStorageStatusChangeListenerV2} to this receiver. 
     * If listener is already added, no action will occur.
     * 
     * @param listener
     *            The listener to add.
     */
    public void addExternalStorageStatusChangeListenerV2(@Nonnull final ExternalStorageStatusChangeListenerV2 listener) {
        Preconditions.checkNotNull(listener, "listener");
        // Adding a listener that is already registered has no effect.
        mListenersV2.add(listener);
    }

    /**
     * Removes a listener of type {@link ExternalStorageStatusChangeListenerV2} from this receiver. 
     * If listener isn't found, no action will occur.
     * 
     * @param listener
     *            The listener to remove.
     */
    public void removeExternalStorageStatusChangeListenerV2(@Nonnull final ExternalStorageStatusChangeListenerV2 listener) {
        Preconditions.checkNotNull(listener, "listener");
        mListenersV2.remove(listener);
    }
    
    private IntentFilter getIntentFilterForActions(final String... actions) {
        final IntentFilter intentFilter = new IntentFilter();
        for (final String action : actions) {
            intentFilter.addAction(action);
            // Media broadcasts carry a file: data URI. A filter with actions but no data scheme
            // would not match them.
            intentFilter.addDataScheme("file"); //$NON-NLS-1$
        }
        return intentFilter;
    }
}
