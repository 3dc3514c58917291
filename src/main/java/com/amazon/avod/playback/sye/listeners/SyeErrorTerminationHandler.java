/*
 * Turns unrecoverable SYE errors into a posted playback event followed by an error code on the
 * playback listener proxy. Startup errors become UDP_BLOCKED and midstream errors become
 * FALLBACK_MIDSTREAM. Either becomes EXIT_MIDSTREAM when fallback is unsupported for multiview
 * playback or, for midstream errors only, when it is disabled by config. Playback errors and
 * surface creation errors bypass that choice and report their own codes.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.sye.events.SyeErrorEvent;
import com.amazon.avod.playback.sye.events.SyeExitMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeFallbackMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeUDPBlockEvent;
import com.amazon.avod.playback.sye.monitors.FallbackMonitor;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.PlayerError;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeErrorTerminationHandler {
    private final PlaybackListenerProxy mPlaybackListenerProxy;
    private final PlaybackEventTransport mPlaybackEventBus;
    private final SyeConfig mSyeConfig;
    /**
     * Supplies the error history attached to FALLBACK_MIDSTREAM events; the history is cleared
     * after each such report.
     */
    private final FallbackMonitor mFallbackMonitor;
    private final VideoSpecification mVideoSpecification;

    public SyeErrorTerminationHandler(@Nonnull final PlaybackListenerProxy playbackListenerProxy,
                                      @Nonnull final PlaybackEventTransport eventTransport,
                                      @Nonnull final SyeConfig syeConfig,
                                      @Nonnull final FallbackMonitor fallbackMonitor,
                                      @Nonnull final VideoSpecification videoSpecification) {
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mPlaybackEventBus = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mSyeConfig = Preconditions.checkNotNull(syeConfig, "syeConfig");
        mFallbackMonitor = Preconditions.checkNotNull(fallbackMonitor, "fallbackMonitor");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
    }

    /**
     * Any multiview type other than NONE rules out fallback and forces the terminate path.
     */
    private boolean isFallbackUnsupported() {
        return mVideoSpecification.getMultiviewType() != MultiviewType.NONE;
    }

    /**
     * The consumption id may be null and is passed to the event unchanged.
     */
    public void handleStartupError(@Nullable final String consumptionId) {
        if (isFallbackUnsupported()) {
            handleErrorByTerminating(consumptionId);
            return;
        }

        PlayerDLog.warnf("SyeErrorTerminationHandler#handleStartupError, notifying UDP_BLOCKED");
        mPlaybackEventBus.postEvent(new SyeUDPBlockEvent(false, consumptionId));
        mPlaybackListenerProxy.onError(SyeMediaErrorCodeExtra.UDP_BLOCKED);
    }

    public void handleMidstreamError(@Nullable final String consumptionId, @Nullable final PlayerError playerError) {
        /*
         * Send FALLBACK_MIDSTREAM error or EXIT_MIDSTREAM error based on configuration
         */
        if (mSyeConfig.getDisableMidStreamFallback() || isFallbackUnsupported()) {
            handleErrorByTerminating(consumptionId);
        } else {
            PlayerDLog.warnf("SyeErrorTerminationHandler#handleMidstreamError, notifying FALLBACK_MIDSTREAM");
            // The history is copied into a new list before clearErrorHistory runs, so the posted
            // event keeps its own entries.
            mPlaybackEventBus.postEvent(new SyeFallbackMidStreamEvent(playerError,
                    false,
                    consumptionId,
                    new ArrayList<>(mFallbackMonitor.getErrorHistory())));
            mFallbackMonitor.clearErrorHistory();
            mPlaybackListenerProxy.onError(SyeMediaErrorCodeExtra.FALLBACK_MIDSTREAM);
        }
    }

    /**
     * Shared terminate path for startup and midstream errors; the event's first argument comes
     * from the report-fatal-for-fallback config.
     */
    private void handleErrorByTerminating(@Nullable final String consumptionId) {
        PlayerDLog.warnf("SyeErrorTerminationHandler#handleMidstreamError, notifying EXIT_MIDSTREAM");
        mPlaybackEventBus.postEvent(new SyeExitMidStreamEvent(mSyeConfig.getReportFatalForFallback(), consumptionId));
        mPlaybackListenerProxy.onError(SyeMediaErrorCodeExtra.EXIT_MIDSTREAM);
    }

    /**
     * The code given to the listener wraps the PlayerError, so the player error's constant name
     * becomes the reported string.
     */
    public void handleSyePlaybackError(@Nullable final String consumptionId,
                                       @Nonnull final PlayerError playerError,
                                       @Nonnull final String message) {
        PlayerDLog.warnf("SyeErrorTerminationHandler#handleSyePlaybackError, notifying SyeMediaErrorCode");
        mPlaybackEventBus.postEvent(new SyeErrorEvent(playerError, message, false, consumptionId));
        mPlaybackListenerProxy.onError(new SyeMediaErrorCode(playerError));
    }

    public void handleSurfaceCreationError(@Nonnull final MediaException mediaException) {
        PlayerDLog.warnf("SyeErrorTerminationHandler#handleSurfaceCreationError, notifying SyeMediaErrorCode");
        // Fatal by default; only an autoplay request with the non-fatal config enabled downgrades
        // it.
        boolean isFatal = true;
        if (mSyeConfig.getReportNonFatalForAutoplaySurfaceCreationError() && mVideoSpecification.isAutoPlayRequest()) {
            PlayerDLog.warnf("SyeErrorTerminationHandler#handleSurfaceCreationError, reporting a non-fatal error for autoplay surface creation error.");
            isFatal = false;
        }
        mPlaybackEventBus.postEvent(new SyeErrorEvent(PlayerError.kException, "Surface creation failure", isFatal, null));
        // The listener receives the exception's own external error code, not a SYE code, while the
        // event records kException with a null consumption id.
        mPlaybackListenerProxy.onError(mediaException.getErrorCode().getExternalCode());
    }

}
