/*
 * Schedules the start of an interactive creative at exactly the ad's start time. When run, it
 * hands only the ad id to the creative manager proxy, which then plays the creative for that ad.
 */
package com.amazon.avod.media.ads.internal.timelinetask;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;

import javax.annotation.Nonnull;

/**
 * IVATimelineTask to start an ad creative
 */
public class StartIVATimelineTask implements
                                  AdTimelineTask {

    private final IvaCreativeManagerProxy mIIvaCreativeManagerProxy;
    private final Ads mAds;

    public StartIVATimelineTask(@Nonnull Ads ad, @Nonnull IvaCreativeManagerProxy ivaCreativeManagerProxy) {
        mIIvaCreativeManagerProxy = checkNotNull(ivaCreativeManagerProxy, "ivaCreativeManagerProxy can't be null");
        mAds = checkNotNull(ad, "ads can't be null");
    }

    @Override
    public long getStartTimeInMilliseconds() {
        return mAds.getStartTimeInMilliseconds();
    }

    @Override
    public void run() {
        // No extension or timing is passed, so the proxy identifies the creative solely by ad id.
        mIIvaCreativeManagerProxy.startCreative(mAds.getAdId());
    }
}
