package com.amazon.avod.playback.sye.notifications;

import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventReporter;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Abstract Class to count and reports to Rex, missing and out of order ad notifications.
 */
public abstract class SyeAdNotificationCounter {
    private final SyeLiveEventReporter mSyeLiveEventReporter;
    /**
     * Starts at 0, so if the first notification seen has sequence 5, then 5 are reported lost and
     * 6 counted as expected.
     */
    private long mAdNotificationExpectedNextSeq;

    public SyeAdNotificationCounter(@Nonnull SyeLiveEventReporter syeLiveEventReporter) {
        mSyeLiveEventReporter = Preconditions.checkNotNull(syeLiveEventReporter, "SyeLiveEventReporter");
        mAdNotificationExpectedNextSeq = 0L;
    }

    /**
     * Reports Ad notification loss or out of order to Rex.
     *
     * @param receivedAdNotificationSeq the sequence number of the Ad notification
     * @param lossType REX type for loss
     * @param outOfOrderType REX type for out of order
     * @param totalType REX type for total expected
     */
    public void reportLostAdNotification(final long receivedAdNotificationSeq,
                                     @Nonnull final AloysiusReportingExtensions.REXType lossType,
                                     @Nonnull final AloysiusReportingExtensions.REXType outOfOrderType,
                                     @Nonnull final AloysiusReportingExtensions.REXType totalType) {

        // Zero reseeds even in mid-stream, so a sender restarting at 0 is never counted as out of
        // order.
        if (receivedAdNotificationSeq == 0) {
            // a sequence of 0 reseeds the counter; nothing is counted as lost
            mAdNotificationExpectedNextSeq = 1;
            mSyeLiveEventReporter.reportCounterToRex(totalType, 1L);
        } else if (receivedAdNotificationSeq < mAdNotificationExpectedNextSeq) {
            // the received sequence number was out of order, don't update mAdNotificationExpectedNextSeq
            mSyeLiveEventReporter.reportCounterToRex(outOfOrderType, 1L);
        } else {
            // Example: expected 3, received 6 reports 3 lost and a total of 4, then expects 7.
            // Equal values report no loss and a total of 1.
            final long missingAdNotifications = receivedAdNotificationSeq - mAdNotificationExpectedNextSeq;
            final long totalProcessedAdNotifications = missingAdNotifications + 1L;

            if (missingAdNotifications > 0) {
                mSyeLiveEventReporter.reportCounterToRex(lossType, missingAdNotifications);
            }

            mSyeLiveEventReporter.reportCounterToRex(totalType, totalProcessedAdNotifications);
            // A repeat of this number later falls below the expected value, so duplicates are
            // counted as out of order rather than ignored.
            mAdNotificationExpectedNextSeq = receivedAdNotificationSeq + 1;
        }
    }

    public long getAdNotificationExpectedNextSeq() {
        return mAdNotificationExpectedNextSeq;
    }

    /**
     * No checks: the next call compares against whatever value is set here.
     */
    public void setAdNotificationExpectedNextSeq(long adNotificationExpectedNextSeq) {
        mAdNotificationExpectedNextSeq = adNotificationExpectedNextSeq;
    }
}
