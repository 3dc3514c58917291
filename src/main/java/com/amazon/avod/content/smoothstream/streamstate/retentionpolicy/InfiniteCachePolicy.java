/*
 * Retention policy that keeps every fragment, whatever its timing or the playhead, until dispose
 * is called; after that, each shouldRetain call returns false.
 */
package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Retention policy for Download and Progressive content.
 */
public class InfiniteCachePolicy implements RetentionPolicy {

    /**
     * Atomic so that a dispose call on one thread is seen by shouldRetain calls on other threads.
     */
    private final AtomicBoolean mIsDisposed = new AtomicBoolean(false);

    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment, final long playheadInNanos,
                                @Nonnull final ContentSessionContext contentSessionContext) {

        return !mIsDisposed.get();
    }

    @Override
    public void dispose() {
        mIsDisposed.set(true);
    }
}
