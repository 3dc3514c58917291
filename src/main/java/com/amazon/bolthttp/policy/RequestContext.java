package com.amazon.bolthttp.policy;

import android.os.SystemClock;

import com.amazon.bolthttp.Request;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Stores state and counts for a single logical request (consisting of 1 or more
 * network-level attempts).
 */
public final class RequestContext extends BaseAttemptContext {

    private final Request<?> mRequest;

    public RequestContext(@Nonnull Request<?> request) {
        mRequest = Preconditions.checkNotNull(request, "request");
    }

    @Nonnull
    @Override
    public Request<?> getRequest() {
        return mRequest;
    }

    @Override
    protected long getTimeMillis() {
        // This is the same clock as TimeUtils.getTimeMillis.
        return SystemClock.elapsedRealtime();
    }
}
