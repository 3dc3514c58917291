package com.amazon.avod.playback.sye.statistics;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.events.BitstreamEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.Metrics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link MetricsListener} implementation that posts Sye playback statistics as bitstream events to a playback {@link EventDispatcher}
 * in order to be dispatched to Aloysius.
 */
public class AloysiusMetricsListener implements MetricsListener {

    /**
     * Built once and reused for every report this listener posts.
     */
    private final EventDispatcher mEventBus;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final BitstreamEvent.Factory mBitstreamFactory = new BitstreamEvent.Factory();

    /**
     * Constructs a new {@link AloysiusMetricsListener}.
     *
     * @param eventBus An {@link EventDispatcher} for dispatching the received metrics to listeners.
     * @param syeDomainVendingMachine Provides the current Sye domain.
     */
    public AloysiusMetricsListener(@Nonnull final EventDispatcher eventBus, @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        mEventBus = Preconditions.checkNotNull(eventBus,"eventBus");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
    }

    @Override
    public void onMetricsAvailable(final Metrics syeMetrics, final int videoBitrate, final int elapsedSinceLastReportingMs,
                                   @Nullable final VideoResolution currentVideoResolution,  @Nullable final Integer maxVideoBitrate,
                                   @Nullable final VideoResolution maxVideoResolution, @Nullable final Avqm avqm,
                                   @Nullable final String pointOfPresence) {
        // Any failure while building or posting the event is only logged, so a bad sample is
        // dropped. It also cannot escape into the notifier's fixed-rate task, where an uncaught
        // exception would stop all later runs.
        try {
          // The domain is read on every report, so a domain change shows up in the next event.
          mEventBus.postEvent(mBitstreamFactory.fromMetrics(syeMetrics, mSyeDomainVendingMachine.currentSyeDomain(), videoBitrate,
                  elapsedSinceLastReportingMs, currentVideoResolution, maxVideoBitrate, maxVideoResolution, avqm, pointOfPresence));
        } catch (Exception e) {
            PlayerDLog.warnf("Skip reporting and swallow error %s", e.getMessage());
        }
    }
}
