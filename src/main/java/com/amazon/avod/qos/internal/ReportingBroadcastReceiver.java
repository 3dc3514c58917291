package com.amazon.avod.qos.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * A {@link BroadcastReceiver} that has an associated reporter.
 */
public abstract class ReportingBroadcastReceiver<T> extends BroadcastReceiver
{
    protected final Context mContext;
    protected T mReporter;
    /**
     * Tracked because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    protected boolean mIsRegistered = false;
    private final String mIntentFilter;

    public ReportingBroadcastReceiver(final Context context, final String filter) {
        mContext = context;
        mIntentFilter = filter;
    }

    /**
     * This will register the broadcast receiver with the Context with an IntentFilter.
     *
     * @param reporter
     *            Reporter that receives callbacks from the receiver. If the reporter is null, no events are sent.
     */
    public void register(final T reporter)
    {
        // Set before registering, so a broadcast delivered right after registration already sees
        // the reporter.
        mReporter = reporter;
        // Not exported: only broadcasts from this app or the system are delivered.
        ContextCompat.registerReceiver(mContext, this, new IntentFilter(mIntentFilter), ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsRegistered = true;
    }

    public void unregister()
    {
        if (mIsRegistered) {
            mContext.unregisterReceiver(this);
            mIsRegistered = false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Null intents are dropped here, so subclasses always get a non-null intent.
        if (intent == null)
        {
            return;
        }

        onReceive(intent);
    }

    protected abstract void onReceive(final Intent intent);
}
