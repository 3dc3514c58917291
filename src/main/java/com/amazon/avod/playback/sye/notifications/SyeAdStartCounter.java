/*
 * Applies the parent's sequence counting to ad start notifications, reporting loss, out-of-order
 * arrival and expected totals under the ad-start REX types.
 */
package com.amazon.avod.playback.sye.notifications;

import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventReporter;
import com.amazon.avod.media.events.AloysiusReportingExtensions;

import javax.annotation.Nonnull;

/**
 * Counts and reports lost SyeAdStarts to Rex.
 */
public class SyeAdStartCounter extends SyeAdNotificationCounter {

    public SyeAdStartCounter(@Nonnull SyeLiveEventReporter syeLiveEventReporter) {
        super(syeLiveEventReporter);
    }

    /**
     * Sequence 0 resets the expectation to 1; a sequence above the expectation reports the gap as
     * lost, e.g. 5 when expecting 2 reports 3 lost.
     */
    public void reportLostAdStartIfNecessary(final long receivedAdStartSeq) {
        reportLostAdNotification(receivedAdStartSeq,
                AloysiusReportingExtensions.REXType.SYE_AD_START_LOSS,
                AloysiusReportingExtensions.REXType.SYE_AD_START_OUT_OF_ORDER,
                AloysiusReportingExtensions.REXType.SYE_TOTAL_EXPECTED_RECEIVED_AD_START);
    }
}
