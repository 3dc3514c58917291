package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric.IvaCounterMetric;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * {@link IvaEventReporter} reports IVA events to Aloysius with {@link AloysiusReportingExtensions} if
 * {@link IvaServerConfig#getReportIVAEventsToREX()} is true.
 */
public class IvaEventReporter {

    /**
     * Every report goes through this single REX instance.
     */
    private final AloysiusReportingExtensions mREX;
    /**
     * Read once in the constructor. A config change after construction has no effect on an
     * existing reporter, including the process-wide singleton.
     */
    private final boolean mReportIVAEventsToREX;

    /**
     * Use {@link IvaEventReporter#getInstance()} to get a {@link IvaEventReporter} instance
     */
    private IvaEventReporter() {
        // Used only by SingletonHolder, so the singleton is always wired to the global REX and
        // config instances.
        this(AloysiusReportingExtensions.getInstance(), IvaServerConfig.getInstance());
    }

    /**
     * Public constructor for supplying other REX or config instances. Both must be non-null.
     */
    public IvaEventReporter(@Nonnull final AloysiusReportingExtensions rex,
                            @Nonnull final IvaServerConfig ivaServerConfig) {
        // Checked before use because the flag is read from it on the next line.
        Preconditions.checkNotNull(ivaServerConfig, "ivaServerConfig");
        mREX = Preconditions.checkNotNull(rex, "REX");
        mReportIVAEventsToREX = ivaServerConfig.getReportIVAEventsToREX();
    }

    /**
     * @return instance of {@link IvaEventReporter}
     */
    @Nonnull
    public static IvaEventReporter getInstance() {
        // Lazy, thread-safe creation: the JVM initialises SingletonHolder once, on first access,
        // without explicit locking.
        return IvaEventReporter.SingletonHolder.INSTANCE;
    }

    // VAST specific metrics

    /**
     * Report IVA VAST event to REX
     * @param ivaCounterMetric {@link IvaAloysiusMetric.IvaCounterMetric}
     */
    public void reportVastEvent (@Nonnull final IvaCounterMetric ivaCounterMetric) {
        // The null check runs even when reporting is disabled, so a null metric fails fast
        // whatever the flag says.
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_VAST metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_VAST, ivaCounterMetric.toString());
        }
    }

    // IVA Web View Client metrics

    /**
     * Report IVA WebView metric to REX
     * @param ivaCounterMetric reportable metric name
     */
    public void reportIVAWebViewClientMetric(@Nonnull final String ivaCounterMetric) {
        // Unlike the other counters this takes a plain string. IvaWebViewClient passes both
        // counter names and LoadStatus names through it.
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_WEBVIEW_CLIENT_LOAD metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_WEBVIEW_CLIENT, ivaCounterMetric);
        }
    }

    // IVA container metrics

    /**
     * Report IVA Container metric to REX
     * @param ivaCounterMetric {@link IvaCounterMetric}
     */
    public void reportContainerMetric(@Nonnull final IvaCounterMetric ivaCounterMetric) {
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_CONTAINER_LOADING metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_CONTAINER, ivaCounterMetric.toString());
        }
    }

    // IVA creative metrics

    /**
     * Report IVA Creative event to REX
     * @param ivaCounterMetric {@link IvaCounterMetric}
     */
    public void reportCreativeEvent(@Nonnull final IvaCounterMetric ivaCounterMetric) {
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_CREATIVE metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_CREATIVE, ivaCounterMetric.toString());
        }
    }

    // IVA player metrics

    /**
     * Report IVA Player fatal error to REX
     * @param errorMessage error message
     */
    public void reportPlayerFatalError(@Nonnull final String errorMessage) {
        Preconditions.checkNotNull(errorMessage, "IVA_PLAYER_FATAL_ERROR message");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_PLAYER_FATAL_ERROR, errorMessage);
        }
    }

    /**
     * Report IVA WebView client load latency to REX
     * @param duration latency duration in ms
     */
    public void reportIVAWebViewClientLoadTime(long duration) {
        // The duration is not validated; a negative or zero value is reported as given.
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_WEBVIEW_CLIENT_LOAD_TIME, duration);
        }
    }

    /**
     * Report IVA container load latency to REX
     * @param duration latency duration in ms
     */
    public void reportIVAContainerLoadTime(long duration) {
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_CONTAINER_LOAD_TIME, duration);
        }
    }

    /**
     * Report IVA creative impression latency to REX
     * @param duration latency duration in ms
     */
    public void reportIVACreativeDelayTime(long duration) {
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_CREATIVE_IMPRESSION_LATENCY, duration);
        }
    }

    // IVA device blocked
    /**
     * Report IVA device blocked to REX
     * @param deviceTypeId device type id
     */
    public void reportIVADeviceBlocked(@Nonnull final String deviceTypeId) {
        Preconditions.checkNotNull(deviceTypeId, "IVA_DEVICE_BLOCKED device type id");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_DEVICE_BLOCKED, deviceTypeId);
        }
    }

    // Iva Error Tracker metric
    public void reportIVAErrorTrackerMetric(@Nonnull final IvaCounterMetric ivaCounterMetric) {
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_ERROR_TRACKER metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_ERROR_TRACKER, ivaCounterMetric.toString());
        }
    }

    // Iva Event Tracker metric
    public void reportIVAEventTrackerMetric(@Nonnull final IvaCounterMetric ivaCounterMetric) {
        Preconditions.checkNotNull(ivaCounterMetric, "IVA_EVENT_TRACKER metric");
        if (mReportIVAEventsToREX) {
            mREX.report(AloysiusReportingExtensions.REXType.IVA_EVENT_TRACKER, ivaCounterMetric.toString());
        }
    }

    /**
     * SingletonHolder is loaded on the first execution of {@link IvaEventReporter#getInstance()} or
     * the first access to {@link IvaEventReporter.SingletonHolder#INSTANCE}, not before.
     */
    private static class SingletonHolder {
        /**
         * Built through the private constructor, so the reporting flag is fixed when the holder is
         * first loaded.
         */
        private static final IvaEventReporter INSTANCE = new IvaEventReporter();
    }
}
