/*
 * Reports ad metadata notification loss, out-of-order arrival and expected totals by passing the
 * ad-metadata REX types to the parent's sequence counting.
 */
package com.amazon.avod.playback.sye.notifications;

import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventReporter;
import com.amazon.avod.media.events.AloysiusReportingExtensions;

import javax.annotation.Nonnull;

/**
 * Counts and reports loss of SyeAdMetadata to Rex.
 */
public class SyeAdMetadataCounter extends SyeAdNotificationCounter {

    public SyeAdMetadataCounter(@Nonnull SyeLiveEventReporter syeLiveEventReporter) {
        super(syeLiveEventReporter);
    }

    /**
     * Example: with 3 expected next, sequence 6 reports 3 lost and 4 expected, then expects 7;
     * sequence 2 only counts out of order.
     */
    public void reportLostAdMetadataIfNecessary(final long receivedAdNotificationSeq) {
        reportLostAdNotification(receivedAdNotificationSeq,
                AloysiusReportingExtensions.REXType.SYE_AD_METADATA_LOSS,
                AloysiusReportingExtensions.REXType.SYE_AD_METADATA_OUT_OF_ORDER,
                AloysiusReportingExtensions.REXType.SYE_TOTAL_EXPECTED_RECEIVED_AD_METADATA);
    }
}
