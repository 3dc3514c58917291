/*
 * Runs every registered MediaEventProducer at a fixed rate on the given executor, but only while
 * both a start interval has been requested and the cyclic event master controller reports itself
 * enabled. start and stop record the desired interval, and controller changes arrive through a
 * listener. Both paths go through updateScheduledStatus, which cancels the current periodic task
 * and, when both conditions hold, schedules a new one. All state is guarded by one mutex.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Manage the scheduling of a set of {@link MediaEventProducer}s at a given periodic rate.
 */
public class PeriodicMediaEventScheduler {
    /**
     * Sentinel for "not requested"; calling start with -1 therefore behaves exactly like stop.
     */
    private static final long STOP_INTERVAL = -1L;
    private long mDesiredInterval = STOP_INTERVAL;
    /**
     * The last scheduled periodic task; it is cancelled but never cleared, and cancelling an
     * already cancelled future has no effect.
     */
    private ScheduledFuture<?> mScheduledTask;
    private final Object mMutex = new Object();
    private final List<MediaEventProducer> mProducers = Lists.newLinkedList();

    /**
     * Re-evaluates scheduling on each controller change, so turning the master off cancels
     * production and turning it on resumes it at the last requested interval.
     */
    private final AloysiusCyclicEventMasterController.AloysiusCyclicEventMasterListener mCyclicEventMasterListener = new AloysiusCyclicEventMasterController.AloysiusCyclicEventMasterListener() {
        @Override
        public void masterCyclicReporterStatusChanged(final boolean isCyclicEventMasterEnabled) {
            updateScheduledStatus();
        }
    };

    private final ScheduledExecutorService mScheduler;
    @Nonnull
    private final AloysiusCyclicEventMasterController mCyclicEventMasterController;

    /**
     * Registers the listener at once, so controller changes can reach this scheduler before start
     * is ever called.
     */
    PeriodicMediaEventScheduler(@Nonnull final ScheduledExecutorService scheduledExecutorService,
                               @Nonnull final AloysiusCyclicEventMasterController cyclicEventMasterController) {
        mScheduler = Preconditions.checkNotNull(scheduledExecutorService, "scheduler");

        mCyclicEventMasterController = Preconditions.checkNotNull(cyclicEventMasterController, "cyclicEventMasterController");
        mCyclicEventMasterController.registerListener(mCyclicEventMasterListener);
    }

    public PeriodicMediaEventScheduler(@Nonnull final ScheduledExecutorService scheduledExecutorService) {
        this(scheduledExecutorService, AloysiusCyclicEventMasterController.getInstance());
    }


    /**
     * Starts producing {@link MediaEvent}s from all the registered {@link MediaEventProducer}s until
     * {@link #stop} is called, at the given rate.
     *
     * @param intervalInMillis the rate in milliseconds
     */
    public void start(final long intervalInMillis) {
        synchronized (mMutex) {
            // Only the interval is recorded; production begins only if the controller is enabled.
            // A non-positive value other than -1 makes startInternal throw, either now or later
            // from the controller listener.
            mDesiredInterval = intervalInMillis;
            updateScheduledStatus();
        }
    }

    /**
     * Stops producing {@link MediaEvent}s from all the registered {@link MediaEventProducer}s.
     */
    public void stop() {
        synchronized (mMutex) {
            mDesiredInterval = STOP_INTERVAL;
            updateScheduledStatus();
        }
    }

    private void updateScheduledStatus() {
        synchronized (mMutex) {
            if (mDesiredInterval != STOP_INTERVAL && mCyclicEventMasterController.isEnabled()) {
                startInternal(mDesiredInterval);
            } else {
                stopInternal();
            }
        }
    }

    private void startInternal(final long intervalInMillis) {
        if (intervalInMillis <= 0) {
            throw new IllegalArgumentException("intervalInMillis");
        }
        synchronized (mMutex) {
            // Cancelling first ensures that a restart, or a change of interval, never leaves two
            // periodic tasks running.
            stopInternal();
            // The first run comes one full interval after scheduling, not immediately;
            // cancel(true) may interrupt a run that is in progress.
            mScheduledTask = mScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    final List<MediaEventProducer> producers;
                    synchronized (mMutex) {
                        // Copying under the lock lets producers run without holding it, so add and
                        // remove calls made during a run take effect on the next tick.
                        producers = Lists.newArrayList(mProducers);
                    }
                    for (final MediaEventProducer mediaEventProducer : producers) {
                        PlayerDLog.devf("calling produce method on %s", mediaEventProducer.getClass().getSimpleName());
                        mediaEventProducer.produce();
                    }
                }
            }, intervalInMillis, intervalInMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void stopInternal() {
        synchronized (mMutex) {
            if (mScheduledTask != null) {
                mScheduledTask.cancel(true);
            }
        }
    }

    /**
     * Add a {@link MediaEventProducer} to be used while periodically
     * scheduling and producing {@link MediaEvent}s.
     *
     * @param mediaEventProducer to register
     */
    public void addMediaEventProducer(@Nonnull final MediaEventProducer mediaEventProducer) {
        synchronized (mMutex) {
            // Duplicates are allowed, so a producer added twice runs twice per tick; remove takes
            // out one occurrence and returns false if there is none.
            mProducers.add(Preconditions.checkNotNull(mediaEventProducer, "mediaEventProducer"));
        }
    }

    /**
     * Removes a {@link MediaEventProducer} which will no longer be used during
     * producing {@link MediaEvent}s.
     *
     * @param mediaEventProducer to unregister
     */
    public boolean removeMediaEventProducer(@Nonnull final MediaEventProducer mediaEventProducer) {
        synchronized (mMutex) {
            return mProducers.remove(Preconditions.checkNotNull(mediaEventProducer, "mediaEventProducer"));
        }
    }
}
