package com.amazon.avod.media.ads.internal.timelinetask;

import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Ad Timeline Task to explicitly end IVA creative using the IvaCreativeManagerProxy.
 * This task will be scheduled under the following two cases:
 * 1. If the creative ends naturally.
 * 2. If the creative is cancelled prematurely.
 */
public class EndIVATimelineTask implements AdTimelineTask {

    private final IvaCreativeManagerProxy mIIvaCreativeManagerProxy;
    private String mAdId;
    private long mAdEndTime;
    private boolean mIsPrematureEnd;

    /*
     * adId: The Unique ID for the particular ad
     * adEndTime: The end time of the ad
     * isPrematureEnd: Flag to denote if the ad needs to be ended prematurely
     */
    public EndIVATimelineTask(@Nonnull final String adId,
                              @Nonnull final long adEndTime,
                              final boolean isPrematureEnd,
                              @Nonnull final IvaCreativeManagerProxy ivaCreativeManagerProxy) {
        mIIvaCreativeManagerProxy = Preconditions.checkNotNull(
                ivaCreativeManagerProxy,
                "ivaCreativeManagerProxy can't be null");
        this.mAdId = adId;
        this.mAdEndTime = adEndTime;
        this.mIsPrematureEnd = isPrematureEnd;
    }

    @Override
    public long getStartTimeInMilliseconds() {
        // The task is scheduled at the ad's end time, in milliseconds, for both natural and
        // premature ends.
        return mAdEndTime;
    }

    @Override
    public void run() {
        // The premature flag tells the proxy whether the creative ended naturally or was
        // cancelled.
        mIIvaCreativeManagerProxy.endCreative(
                mAdId,
                mIsPrematureEnd);
    }
}
