/*
 * Holds one on/off flag for cyclic Aloysius reporters and pushes its changes to weakly held
 * listeners. Playback start and stop calls feed triggerListeners. That method ignores repeats and
 * otherwise schedules one notification per listener on a one-thread executor. registerListener
 * instead tells the new listener the current value at once, on the caller's thread.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ListeningScheduledThreadPoolExecutor;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.threading.WeakReferenceSet;
import com.amazon.avod.util.PlayerDLog;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Tells registered listeners whether cyclic Aloysius reporters should run: they are enabled
 * between {@link #onPlaybackStarted()} and {@link #onPlaybackStopped()}.
 *
 * Listeners are held weakly. A listener learns the current status when it registers, and
 * later changes are delivered on a single-thread executor.
 */
public class AloysiusCyclicEventMasterController {

    private final Set<AloysiusCyclicEventMasterListener> mListeners;
    private boolean mMasterCyclicReportersEnabled;
    private final Object mMutex;
    private final ListeningScheduledThreadPoolExecutor mExecutorService;

    /**
     * Shared instance; the package-private constructor still lets code in this package build
     * separate controllers.
     */
    private static final AloysiusCyclicEventMasterController INSTANCE = new AloysiusCyclicEventMasterController();

    AloysiusCyclicEventMasterController() {
        mMasterCyclicReportersEnabled = false;
        mListeners = WeakReferenceSet.build();
        mMutex = new Object();
        mExecutorService = ScheduledExecutorBuilder.newBuilderFor("AloysiusCyclicEventMasterController")
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .buildListeningExecutor();
    }

    public void onPlaybackStarted() {
        synchronized (mMutex) {
            PlayerDLog.devf("AloysiusCyclicEventMasterController onPlaybackStarted");
            triggerListeners(true);
        }
    }

    public void onPlaybackStopped() {
        synchronized (mMutex) {
            PlayerDLog.devf("AloysiusCyclicEventMasterController onPlaybackStopped");
            triggerListeners(false);
        }
    }

    public void registerListener(AloysiusCyclicEventMasterListener listener) {
        synchronized (mMutex) {
            mListeners.add(listener);
            // Runs while mMutex is held, so a listener that calls back into this controller from
            // here re-enters the monitor on the same thread instead of blocking.
            listener.masterCyclicReporterStatusChanged(mMasterCyclicReportersEnabled);
        }
    }

    public void unregisterListener(AloysiusCyclicEventMasterListener listener) {
        synchronized (mMutex) {
            mListeners.remove(listener);
        }
    }

    private void triggerListeners(boolean isEnabled) {
        synchronized (mMutex) {
            // Repeated starts or stops are dropped, so listeners hear only real changes.
            if (mMasterCyclicReportersEnabled == isEnabled) {
                // No change, so no-op
                return;
            }
            mMasterCyclicReportersEnabled = isEnabled;
            for (final AloysiusCyclicEventMasterListener listener : mListeners) {
                mExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when the task runs rather than the isEnabled argument,
                        // so if the flag flips again before this runs, the listener gets the newer
                        // value.
                        listener.masterCyclicReporterStatusChanged(mMasterCyclicReportersEnabled);
                    }
                }, 0, TimeUnit.MILLISECONDS);
            }
        }
    }

    public boolean isEnabled() {
        synchronized (mMutex) {
            return mMasterCyclicReportersEnabled;
        }
    }

    public static AloysiusCyclicEventMasterController getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live weak set itself, not a copy.
     */
    Set<AloysiusCyclicEventMasterListener> getListeners() {
        //Does not modify internal state
        return mListeners;
    }

    ListeningScheduledThreadPoolExecutor getExecutorService() {
        //Does not modify internal state
        return mExecutorService;
    }

    public interface AloysiusCyclicEventMasterListener {

        void masterCyclicReporterStatusChanged(boolean isEnabled);
    }

}
