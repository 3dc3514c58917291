package com.amazon.avod.util;

import amazon.android.config.ConfigurationValue;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Self-repairing time-to-live configuration value that can be set in the future.
 */
public class TtlConfig {

    public enum LastUpdateInTheFutureHandling {
        /**
         * Change the value to indicate 'never updated'. i.e. the oldest possible date.
         */
        CLEAR_VALUE,
        /**
         * Set the value to the current time.
         */
        REPAIR_FOR_NEXT_TIME
    }

    private final ConfigurationValue<Long> mTtlMillis;
    private final ConfigurationValue<Long> mLastUpdatedMillis;
    private final LastUpdateInTheFutureHandling mLastUpdateInTheFutureHandling;

    public TtlConfig(@Nonnull final ConfigurationValue<Long> ttlMillis, @Nonnull final ConfigurationValue<Long> lastUpdatedMillis) {
        // Default handling clears the value, which makes the config read as expired after a clock
        // jump back.
        this(ttlMillis, lastUpdatedMillis, LastUpdateInTheFutureHandling.CLEAR_VALUE);
    }

    /**
     * Constructor that allows you to set the remedial action if the lastUpdatedMillis value happens
     * to be in the future. This can happen even with a well-behaved clock if
     * the user's clock is adjusted (explicitly or via wifi/network).
     *
     * @param ttlMillis ttlMillis in {@link ConfigurationValue}
     * @param lastUpdatedMillis lastUpdatedMillis in {@link ConfigurationValue}
     * @param handling the remedial action for a last update in the future
     */
    public TtlConfig(@Nonnull final ConfigurationValue<Long> ttlMillis, @Nonnull final ConfigurationValue<Long> lastUpdatedMillis,
                     @Nonnull final LastUpdateInTheFutureHandling handling) {
        mTtlMillis = Preconditions.checkNotNull(ttlMillis, "ttlMillis");
        mLastUpdatedMillis = Preconditions.checkNotNull(lastUpdatedMillis, "lastUpdatedMillis");
        mLastUpdateInTheFutureHandling = Preconditions.checkNotNull(handling, "handling");
    }

    public long getTtlMillis() {
        return mTtlMillis.getValue();
    }

    public long getLastUpdatedMillis() {
        repairIfNeeded();
        return mLastUpdatedMillis.getValue();
    }

    public long getNextExpiryMillis() {
        repairIfNeeded();
        // Example: lastUpdated 1,000,000 and ttl 60,000 give expiry 1,060,000. After CLEAR_VALUE
        // lastUpdated is 0, so expiry is 60,000ms after the epoch and isExpired is true.
        return getLastUpdatedMillis() + getTtlMillis();
    }

    public boolean isExpired() {
        repairIfNeeded();
        // Expired exactly at the expiry instant too, since the comparison is <=.
        return getNextExpiryMillis() <= System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s %s milliseconds from Epoch", isExpired() ? "Expired" : "Will expire", getNextExpiryMillis());
    }

    private void repairIfNeeded() {
        // Only a timestamp in the future is repaired. REPAIR_FOR_NEXT_TIME stores now, so the
        // config stays valid for a full ttl from this moment instead of expiring.
        if (mLastUpdatedMillis.getValue() > System.currentTimeMillis()) {
            DLog.warnf("TtlConfig: stored value is %dms in the future; repairing using %s", 
            		mLastUpdatedMillis.getValue() - System.currentTimeMillis(), mLastUpdateInTheFutureHandling);

            if (mLastUpdateInTheFutureHandling == LastUpdateInTheFutureHandling.CLEAR_VALUE) {
                // 0 is the oldest possible timestamp, i.e. never updated.
                mLastUpdatedMillis.updateValue(0L);
            } else if (mLastUpdateInTheFutureHandling == LastUpdateInTheFutureHandling.REPAIR_FOR_NEXT_TIME) {
                setLastUpdatedToNow();
            }
        }
    }

    public void setLastUpdatedToNow() {
        mLastUpdatedMillis.updateValue(System.currentTimeMillis());
    }

    public void resetLastUpdatedToDefault() {
        // The default is stored as is; if it lies in the future it is repaired on the next read.
        mLastUpdatedMillis.updateValue(mLastUpdatedMillis.getDefaultValue());
    }
}
