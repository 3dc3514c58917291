/*
 * Schedules a creative preload ahead of an ad by a fixed lead time. The task's start time is the
 * ad start minus that lead. When run, it passes the ad id, the parsed extension, and the ad's
 * start and duration to the creative manager proxy.
 */
package com.amazon.avod.media.ads.internal.timelinetask;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;

import javax.annotation.Nonnull;

/**
 * IVATimelineTask to preload an IVA creative
 */
public class PreloadIVATimelineTask implements AdTimelineTask{

    private final Ads mAds;
    private final IvaVastExtension mIvaVastExtension;
    private final IvaCreativeManagerProxy mIvaCreativeManagerProxy;
    /**
     * Lead time supplied by the converter's timing, in milliseconds before the ad start.
     */
    private final long mPreloadBeforeStartInMilliseconds;

    public PreloadIVATimelineTask(@Nonnull final Ads ad,
                                  @Nonnull IvaVastExtension ivaVastExtension,
                                  final long preloadBeforeStartInMilliseconds,
                                  @Nonnull IvaCreativeManagerProxy ivaCreativeManagerProxy) {
        mAds = checkNotNull(ad, "ads can't be null");
        mIvaVastExtension = checkNotNull(ivaVastExtension, "ivaVastExtension can't be null");
        mIvaCreativeManagerProxy = checkNotNull(ivaCreativeManagerProxy, "ivaCreativeManagerProxy can't be null");
        mPreloadBeforeStartInMilliseconds = preloadBeforeStartInMilliseconds;
    }

    @Override
    public long getStartTimeInMilliseconds() {
        // For example, an ad starting at 60000 with a lead of 2500 is scheduled at 57500. The
        // result drops below zero when the lead exceeds the ad start.
        return (mAds.getStartTimeInMilliseconds() - mPreloadBeforeStartInMilliseconds);
    }
    @Override
    public void run() {
        // The ad's own start and duration are passed along, not this task's earlier start time.
        mIvaCreativeManagerProxy.preloadCreative(mAds.getAdId(),
                                                 mIvaVastExtension,
                                                 mAds.getStartTimeInMilliseconds(),
                                                 mAds.getDurationInMilliseconds());
    }
}
