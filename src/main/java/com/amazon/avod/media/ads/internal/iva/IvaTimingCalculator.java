/*
 * Turns an ad's break start time, duration and interactive creative framework into an IvaTiming
 * window, or returns null when the ad cannot run interactively. The minimum interaction time, the
 * JSON premature-end offset and the web preload time are fixed at construction, either from the
 * config singletons or from arguments. The SFX premature-end offset is instead read from the
 * live-event config on every call. calculate derives a mature end, a possibly earlier premature
 * end and a preload lead time, rejects the ad when either check fails, and otherwise builds the
 * timing.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.playback.config.IvaLiveEventConfig;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * The IvaTiming calculator is used to calculate all the timing such as preload
 * time, start and end time based on the given parameter:
 * ad AdBreakStartTime, interactiveCreativeFramework, AdDuration
 */
public class IvaTimingCalculator {
    
    /**
     * Boxed Long, unboxed when read in calculate, so a null passed to the three-argument
     * constructor throws NullPointerException at that point.
     */
    private final Long mMinimumAdTimeToInteractInMilliseconds;
    /**
     * Unboxed only when the framework is JSON, so a null here fails only for JSON creatives.
     */
    private final Long mJSONCreativePrematureEndAdTimeInMilliseconds;
    /**
     * Held in milliseconds even though the constructor receives seconds.
     */
    private final long mWebBasedCreativeRequiredPreloadTime;
    
    public IvaTimingCalculator() {
        this(IvaLiveEventConfig.getInstance(), IvaServerConfig.getInstance());
    }
    
    public IvaTimingCalculator(final IvaLiveEventConfig liveEventConfig, final IvaServerConfig ivaServerConfig) {
        this(liveEventConfig.getMinimumAdTimeToInteractInMilliseconds(), liveEventConfig.getPrematureEndAdTimeInMilliseconds(), ivaServerConfig.getIvaCreativePreloadTimeoutInSeconds());
    }
    
    public IvaTimingCalculator(final Long minimumAdTimeToInteractInMilliseconds, final Long JSONCreativePrematureEndAdTimeInMilliseconds, final Integer webBasedCreativeRequiredPreloadTimeInSecond) {
        mMinimumAdTimeToInteractInMilliseconds = minimumAdTimeToInteractInMilliseconds;
        mJSONCreativePrematureEndAdTimeInMilliseconds = JSONCreativePrematureEndAdTimeInMilliseconds;
        // A null Integer throws on unboxing here. For example, 5 seconds is stored as 5000 ms.
        mWebBasedCreativeRequiredPreloadTime = TimeUnit.SECONDS.toMillis(webBasedCreativeRequiredPreloadTimeInSecond);
    }
    
    //Convert metadata into ivaTiming
    public IvaTiming calculate(@Nonnull final String adId, final IvaInteractiveCreativeFramework interactiveCreativeFramework, final long adBreakStartTime, final long creativeAdDuration) {
        Preconditions.checkNotNull(adId, "adId can't be null");
        // A null framework throws NullPointerException in the switch of
        // getPrematureEndAdTimeInMilliseconds, before any other check runs.
        final long prematureEndTimeInMilliseconds = getPrematureEndAdTimeInMilliseconds(interactiveCreativeFramework);
        final long matureEndTime = adBreakStartTime + creativeAdDuration;
        // Example: a JSON ad with a 5000 ms offset, break start 60000 and duration 30000 gives a
        // mature end of 90000, a shortened duration of 25000 and a premature end of 85000.
        final long prematureEndAdDuration = creativeAdDuration - prematureEndTimeInMilliseconds;
        final long prematureEndTime = adBreakStartTime + prematureEndAdDuration;
        
        final long minimumTimeToStartIVA = getMinimumAdTimeToInteractInMilliseconds();
        final Optional<Long> preloadTimeInMilliseconds = getPreloadTimeInMilliSecond(interactiveCreativeFramework, adId);
        
        // Compares the absolute break start time against the preload duration, and equality also
        // rejects. A start of 60000 with a 10 ms preload passes, while a start of 0 always fails.
        // This class always returns a present value, but a subclass override may return absent to
        // skip this check.
        if (preloadTimeInMilliseconds.isPresent() && adBreakStartTime <= preloadTimeInMilliseconds.get()) {
            PlayerDLog.warnf("IvaTimingCalculator: Don't have enough time to preload the ad, which start at (%d) ms, but preload need (%d) ms before start.",
                             adBreakStartTime, preloadTimeInMilliseconds.get());
            return null;
        }
        
        // With a minimum of 8000 ms, the 25000 ms example passes. An offset larger than the
        // duration makes the available time negative, which always fails.
        if (minimumTimeToStartIVA > prematureEndAdDuration) {
            PlayerDLog.warnf("IvaTimingCalculator: not enough time to start ad %s"
                    + ", expected minimum time %d ms"
                    + ", actual available time %d ms", adId,
                    minimumTimeToStartIVA, prematureEndAdDuration);
            return null;
        }
        
        final IvaTiming.Builder ivaTimingBuilder = new IvaTiming.Builder();
        ivaTimingBuilder.startTime(adBreakStartTime);
        ivaTimingBuilder.matureEndTime(matureEndTime);
        // The premature end is set only when the offset is nonzero, which happens for JSON or SFX
        // with a nonzero offset. Other frameworks leave it unset.
        if (matureEndTime != prematureEndTime) {
            ivaTimingBuilder.prematureEndTime(prematureEndTime);
        }
        ivaTimingBuilder.adDuration(creativeAdDuration);
        // An absent preload time from an override is stored as null.
        ivaTimingBuilder.timeNeededForPreload(preloadTimeInMilliseconds.orNull());
        
        return ivaTimingBuilder.build();
    }
    
    /**
     * Protected so subclasses can override it. JSON and SFX get a fixed 10 ms, and every other
     * framework gets the configured web preload time in milliseconds.
     */
    protected Optional<Long> getPreloadTimeInMilliSecond(final IvaInteractiveCreativeFramework interactiveCreativeFramework, final String adId) {
        //only a short preloading time needed for native experience
        //Web based experience needs the configured time to preload
        return Optional.of((interactiveCreativeFramework == IvaInteractiveCreativeFramework.JSON
                        || interactiveCreativeFramework == IvaInteractiveCreativeFramework.SFX)
               ? 10L
               : mWebBasedCreativeRequiredPreloadTime);
    }
    
    private long getPrematureEndAdTimeInMilliseconds(final IvaInteractiveCreativeFramework interactiveCreativeFramework) {
        switch (interactiveCreativeFramework) {
            case JSON:
                return mJSONCreativePrematureEndAdTimeInMilliseconds;
            case SFX:
                // Read from the singleton, not from a config passed to the constructor, so an
                // injected IvaLiveEventConfig does not change the SFX offset.
                return IvaLiveEventConfig.getInstance().getSfxPrematureAdEndTime();
            default:
                // other frameworks don't subtract a premature end time
                return 0;
        }
    }
    
    private long getMinimumAdTimeToInteractInMilliseconds() {
        return mMinimumAdTimeToInteractInMilliseconds;
    }
}
