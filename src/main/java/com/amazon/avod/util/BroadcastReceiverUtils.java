package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;

public class BroadcastReceiverUtils {

    /**
     * Unregisters a broadcast receiver, and catches an exception if it is already
     * unregistered, which could be caused by unregistering twice by mistake.
     *
     * @param context the application context to be used unregistering the {@code receiver}
     * @param receiver the broadcast receiver to unregister
     */
    public static void unregisterReceiver(final Context context, final BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (final IllegalArgumentException ex) {
            DLog.exceptionf(ex, "Broadcast recevier failed to de-register: %s", receiver.getClass().getSimpleName());
        }
    }

}
