package com.amazon.avod.mobileads;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AdvertisingIdCollector {

    /**
     * Stored for opted-out users and returned when retrieval fails; it is a text value, not a null
     * reference.
     */
    String DEFAULT_AD_ID = "null";

    /**
     * Retrieves the advertising ID to use for opt-out, ad targeting and reporting.
     * If the user has previously opted out and the ID is unchanged, it will return the same ID but
     * isOptOut is true. Will only refresh the cached value if either it hasn't been refreshed at all
     * or the cached refresh period has elapsed since the last refresh (implementation specific detail).
     * @param timeOutMillis maximum wait time for the retrieval operations to complete
     * @param refreshCachedValueIfExpired if true, we will refresh the cache after the expiry duration
     * @return AdvertisingInfo holding the advertising id if successfully retrieved, DEFAULT_AD_ID otherwise
     */
    @Nonnull
    AdvertisingInfo get(long timeOutMillis, boolean refreshCachedValueIfExpired);

    /**
     * Asynchronously ensures that a sync operation is scheduled, if not already running. This is
     * typically invoked when there is sufficient time, e.g. at the cold start, to optimize later retrieval.
     * It does not have to be, and should not be used before every get call. Failure in this call just hints
     * that the activity upon request may not complete as fast, it does not stall get invocations.
     * @param activityTimeOutMillis maximum runtime of the sync collection activity
     * @param requestingPartySignature nice string identifying the caller, useful for metrics
     */
    @Nonnull
    void requestSync(long activityTimeOutMillis, String requestingPartySignature);

    /**
     * Immutable result of a get call: the id, the opt-out flag and an optional failure reason.
     */
    class AdvertisingInfo {
        private final String mAdId;
        private final boolean mIsOptOut;
        private final String mFailureReason;

        public AdvertisingInfo(@Nonnull final String adId,
                               final Boolean isOptOut,
                               @Nullable final String failureReason) {
            // A null adId fails here with NullPointerException.
            mAdId = Preconditions.checkNotNull(adId, "adId");
            // Unboxing means a null isOptOut throws NullPointerException here.
            mIsOptOut = isOptOut;
            mFailureReason = failureReason;
        }

        @Nullable
        public String getAdId() {
            return mAdId;
        }

        public boolean isOptOut() {
            return mIsOptOut;
        }

        @Nullable
        public String getFailureReason() {
            return mFailureReason;
        }
    }
}
