/*
 * Lets a test pause code running on another thread at a marked point. Production code calls
 * arrive, which does nothing for a plain Checkpoint, while a BlockingCheckpoint blocks the
 * arriving thread until the test lets it through. The test waits with awaitArrival, inspects
 * state, then calls allowThrough.
 */
package com.amazon.avod.threading;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

/**
 * For unit testing. Allows us to intercept what would otherwise be multi-threaded code.
 */
public class Checkpoint {
    @Nonnull
    public static Checkpoint noopCheckpoint() {
        return noopCheckpoint("");
    }

    @Nonnull
    public static Checkpoint noopCheckpoint(@Nonnull final String name) {
        return new Checkpoint(name);
    }

    @Nonnull
    public static BlockingCheckpoint blockingCheckpoint() {
        return blockingCheckpoint("");
    }

    @Nonnull
    public static BlockingCheckpoint blockingCheckpoint(@Nonnull final String name) {
        return new BlockingCheckpoint(name);
    }

    private final String mName;

    private Checkpoint(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name, "name");
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .addValue(mName)
                .toString();
    }

    /**
     * NoOp; will play through.
     */
    public void arrive() {
        // Noop.
    }

    /**
     * Uses two one-shot latches: the first signals arrival and the second releases the waiter.
     * Since each counts down from 1, every later arrive passes straight through once allowThrough
     * has run. Calling allowThrough before any arrival lets the first arrival pass without
     * stopping.
     */
    public static class BlockingCheckpoint extends Checkpoint {
        private final CountDownLatch mArrivalMonitor = new CountDownLatch(1);
        private final CountDownLatch mCheckpoint = new CountDownLatch(1);

        public BlockingCheckpoint(@Nonnull final String name) {
            super(name);
        }

        @Override
        public void arrive() {
            mArrivalMonitor.countDown();
            // Waits while ignoring interrupts, so interrupting the blocked thread cannot free it;
            // only allowThrough does.
            Uninterruptibles.awaitUninterruptibly(mCheckpoint);
        }

        public void awaitArrivalAndAllowThrough() {
            awaitArrival();
            allowThrough();
        }

        public void awaitArrival() {
            Uninterruptibles.awaitUninterruptibly(mArrivalMonitor);
        }

        public void allowThrough() {
            mCheckpoint.countDown();
        }
    }
}
