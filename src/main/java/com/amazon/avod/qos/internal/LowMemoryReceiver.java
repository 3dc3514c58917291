package com.amazon.avod.qos.internal;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.util.PlayerDLog;

/**
 * Monitors the system for low on memory callback and reports low memory instances via {@link LowMemoryReporter}
 */
public class LowMemoryReceiver extends ReportingBroadcastReceiver<LowMemoryReporter>
{
    /**
     * App-defined action, and the receiver is registered as not exported, so this event has to be
     * broadcast from within the app.
     */
    private static final String LOW_MEMORY_INTENT = "com.amazon.avod.action.onLowMemory";

    public LowMemoryReceiver(final Context context)
    {
        super(context, LOW_MEMORY_INTENT);
    }

    @Override
    public void onReceive(final Intent intent) {
        // The reporter is null when register was not called or was given null; the event is then
        // dropped.
        if (mReporter != null) {
            mReporter.reportLowMemory();
        } else {
            PlayerDLog.warnf("Reporter is null, not sending low memory event.");
        }
    }
}
