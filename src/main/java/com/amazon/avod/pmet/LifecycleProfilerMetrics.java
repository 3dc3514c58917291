/*
 * Maps each startup lifecycle stage to two identifiers: a reportable string used as the metric key
 * and a REXType from the Aloysius reporting extensions used as the matching event. Both are fixed
 * per constant when the enum initializes and checked for null in the constructor.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.media.events.AloysiusReportingExtensions.REXType;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import static com.amazon.avod.media.events.AloysiusReportingExtensions.REXType.*;

public enum LifecycleProfilerMetrics implements MetricParameter {
    /**
     * The reportable strings differ from the constant names and mix casing and dotted forms, so
     * changing one alters the emitted key independently of the Java name.
     */
    DAG_PREPARE("DAG.Prepare", TTFF_DAG_PREPARE),
    CONTENT_SESSION_BEGIN("CS.begin", TTFF_CONTENT_SESSION_BEGIN),
    FETCH_PLAYBACK_RESOURCES("FetchPlaybackResources", TTFF_FETCH_PLAYBACK_RESOURCES),
    AVSM("AVSM", TTFF_AVSM),
    CRSM("CRSM", TTFF_CRSM),
    VDSM("VDSM", TTFF_VDSM),
    PARSE_MANIFEST("rtwParseManifest", TTFF_PARSE_MANIFEST),
    ACQUIRE_MANIFEST("rtwAcquireManifest", TTFF_ACQUIRE_MANIFEST),
    LICENSING("Licensing", TTFF_LICENSING),
    CONFIGURE_DECRYPTION("VideoRenderer.configureDecryption", TTFF_CONFIGURE_DECRYPTION),
    CONFIGURE_CODECS("VideoRenderer.configureCodecs", TTFF_CONFIGURE_CODECS),
    QUEUEING_SAMPLES("QueueingSamples", TTFF_QUEUEING_SAMPLES),
    SURFACE_CREATION("SurfaceCreation", TTFF_SURFACE_CREATION),
    ACTIVITY_CREATION("ActivityCreation", TTFF_ACTIVITY_CREATION),
    VMAP_PARSING_LATENCY("VmapParsing", TTFF_VMAP_PARSING),
    ADPLAN_INITIALIZE("AdPlanInitialize", TTFF_ADPLAN_INITIALIZE),
    INTERACTION_TIME_OFFSET("InteractionTimeOffset", TTFF_INTERACTION_TIME_OFFSET);

    private final String mReportableString;
    private final REXType mREXType;

    /**
     * A null argument throws NullPointerException during class initialization, which breaks the
     * whole enum rather than just one constant.
     */
    LifecycleProfilerMetrics(@Nonnull final String reportableString, @Nonnull final REXType rexType) {
        this.mReportableString = Preconditions.checkNotNull(reportableString, "reportableString");
        this.mREXType = Preconditions.checkNotNull(rexType, "rexType");
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return mReportableString;
    }

    /**
     * Returns the REXType paired with this stage, so callers can emit the event without a separate
     * lookup table.
     */
    @Nonnull
    public REXType toREXEvent() { return mREXType; }
}
