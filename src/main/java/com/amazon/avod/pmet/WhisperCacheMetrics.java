package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Metric parameters for WhisperCache metrics.
 */
public class WhisperCacheMetrics {

    /**
     * Metric parameter for cache status related information.
     */
    public enum CacheStatus implements MetricParameter {

        /**
         * Parameter for cache size on the disk.
         */
        SIZE_ON_DISK,
        /**
         * Number of entries in the whisper cache.
         */
        RECORD_COUNT;

        /**
         * Reports the constant name itself, so renaming a constant changes the metric key that
         * gets emitted.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }
    
    /**
     * Metric parameter for whisper cache specific operation being performed.
     */
    public enum CacheOperation implements MetricParameter {
        /**
         * Used for caching content.
         */
        CONTENT_CACHE,
        /**
         * Used for initializing the cache.
         */
        PREINIT,
        /**
         * Used for deleting content.
         */
        DELETE;

        @Override
        @Nonnull
        public String toReportableString() {
           return name();
        }
    }
    
    /**
     * Reasons a cache record was evicted. Each one carries a QoS string that differs from the name
     * reported as the metric parameter.
     */
    public enum CacheEviction implements MetricParameter {
        /**
         * The expiry time of the record has passed.
         */
        TTL_EXPIRE("CacheEvictionTTLExpire"),
        /**
         * The record was evicted because the content was republished.
         */
        CONTENT_REPUBLISHED("CacheEvictionContentRepublished"),
        /**
         * The record was evicted because of a failover of the live origin.
         */
        LIVE_ORIGIN_FAILOVER("CacheEvictionLiveOriginFailover"),
        /**
         * The record was evicted because of fallback to SFR.
         */
        SFR_FALLBACK("CacheEvictionSFRFallback"),
        /**
         * The record was evicted due to license error.
         */
        LICENSE_ERROR("CacheEvictionLicenseError"),
        /**
         * The record was evicted due to playback cache being cleared.
         */
        CLEAR_CACHE("CacheEvictionClearCache"),
        /**
         * The record was evicted because the cache or the disk was full.
         */
        CACHE_FULL("CacheEvictionCacheOrDiskFull"),
        /**
         * A cache entry was found with a null download time.
         */
        NULL_DOWNLOAD_TIME("NullDownloadTime");
        
        private final String mQosString;
        
        CacheEviction(@Nonnull final String qosString) {
           // A null string fails here, when the enum class is initialized, not when the value is
           // later read.
           mQosString = Preconditions.checkNotNull(qosString, "qosString");
        }
        
        @Nonnull
        public String getQosString() {
            // Returns the QoS form, for example "CacheEvictionTTLExpire" for TTL_EXPIRE, while
            // toReportableString returns "TTL_EXPIRE".
            return mQosString;
        }
        
        @Override
        @Nonnull
        public String toReportableString() {
           return name();
        }
    }

}
