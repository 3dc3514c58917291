package com.amazon.bolthttp;

import android.net.NetworkInfo;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link IOException} subclass that indicates a request never got dispatched to the network
 * because the device remained offline or stuck in some transitional state
 * (e.g. {@link NetworkInfo.DetailedState#CONNECTING}) for too long.
 */
public class ConnectivityTimeoutException extends IOException
{
    private static final long serialVersionUID = 6486544782039534761L;
    
    private final NetworkInfo.DetailedState mLastSeenState;
    
    /** 
     * Constructs a new {@link ConnectivityTimeoutException}.
     * @param lastSeenState the last seen {@link NetworkInfo.DetailedState} for the {@link NetworkInfo},
     * which can be null if there was no network reported.
     */
    public ConnectivityTimeoutException(final @Nullable NetworkInfo.DetailedState lastSeenState)
    {
        // No message is passed to IOException, so getMessage() returns null. The state is reported
        // only through toReportableString().
        mLastSeenState = lastSeenState;
    }
    
    /**
     * @return a string representation that expresses the last {@link NetworkInfo.DetailedState} 
     * from the {@link NetworkInfo}, never null.
     */
    @Nonnull
    public String toReportableString()
    {
        if (mLastSeenState == null)
        {
        	// With no network reported, only the runtime class's simple name is returned, so a
        	// subclass reports its own name.
        	return this.getClass().getSimpleName();
        }
        
        // For example, the result is "ConnectivityTimeoutException-CONNECTING".
        return this.getClass().getSimpleName() + "-" + mLastSeenState.toString();
    }
}
