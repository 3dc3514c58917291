/*
 * Ties each reported QoS metric to its QOSEventName. Each constant shares its name with that event
 * constant, and only a subset of the event names has a metric.
 */
package com.amazon.avod.qos.internal.metrics;

import com.amazon.avod.qos.metadata.QOSEventName;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The QoS metrics the player reports, each sent as the QoS event of the same name.
 */
public enum QoSMetric {
    CacheStatus(QOSEventName.CacheStatus),
    DownloadException(QOSEventName.DownloadException),
    DrmAcquired(QOSEventName.DrmAcquired),
    DrmAcquisitionError(QOSEventName.DrmAcquisitionError),
    DrmRequest(QOSEventName.DrmRequest),
    Information(QOSEventName.Information),
    PlaybackError(QOSEventName.PlaybackError),
    PlaybackStart(QOSEventName.PlaybackStart),
    PlaybackStop(QOSEventName.PlaybackStop),
    PlaybackUpdate(QOSEventName.PlaybackUpdate),
    RendererStatus(QOSEventName.RendererStatus);

    private final QOSEventName mEventName;

    QoSMetric(@Nonnull final QOSEventName eventName) {
        // A null here would fail initialization of the whole enum.
        mEventName = Preconditions.checkNotNull(eventName, "eventName");
    }

    /**
     * @return the QoS event this metric is sent as
     */
    @Nonnull
    public QOSEventName getEventName() {
        // Fixed per constant: PlaybackStart, for example, maps to QOSEventName.PlaybackStart.
        return mEventName;
    }
}
