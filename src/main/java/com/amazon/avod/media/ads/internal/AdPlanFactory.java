/*
 * Contract for building the ad plan for one playback; the result pairs the plan with the cuepoint
 * playlist that was used.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AdPlanFactory {
    /**
     * The shown implementation requires spec, the session map and the reporter, and passes the
     * third argument on as the plan's clock string. It reports ad failures as MediaException after
     * posting a retriable error event.
     */
    public AdPlanResult newAdPlan(@Nonnull final VideoSpecification spec,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nonnull final String floorPrice,
                                  @Nonnull final PlaybackEventReporter eventReporter,
                                  @Nullable final String adType,
                                  @Nullable final PlaybackResourcesInterface resources,
                                  @Nullable final CuepointPlaylist cuepointPlaylist,
                                  @Nullable final RendererSchemeType rendererSchemeType,
                                  @Nullable final LifecycleProfiler lifecycleProfiler,
                                  @Nonnull AloysiusMicroTraceReporter aloysiusMicroTraceReporter) throws MediaException;
}
