/*
 * Assigns an error-reporting severity to a media exception by checking, in order, a configured set
 * of HTTP codes, a fixed override table keyed on the exception's error code, the same table for a
 * direct MediaException cause, and finally the fatal flag. The HTTP code set comes from a
 * singleton config that parses semicolon-delimited strings on first use and caches the result.
 */
package com.amazon.avod.qos;

import amazon.android.config.ConfigurationValue;

import android.util.Log;

import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.EntitlementErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Configuration for error reporting
 */
public class ErrorReportingConfiguration {
    /**
     * Lookups use the external code of an exception's error code, so a code with no entry falls
     * through to the cause check and then to the fatal or non-fatal default.
     */
    private static final ImmutableMap<MediaErrorCode, Integer> SEVERITY_OVERRIDES = 
            ImmutableMap.<MediaErrorCode, Integer>builder()
            .put(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE, 4)
            .put(StandardErrorCode.DISK_FULL, 3)
            .put(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS, 3)
            .put(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS, 3)
            .put(ServiceErrorCode.INVALID_GEO_IP, 3)
            .put(DrmErrorCode.LICENSE_EXPIRED, 3)
            .put(DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK, 3)
            .put(DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK, 3)
            .put(DrmErrorCode.PLAYREADY_HDCPFAIL, 3)
            .put(EntitlementErrorCode.ENTITLEMENT_CHANGED, 4)
            .build();
    
    /**
     * Get the error severity for a given media exception
     * @param mediaException the exception to get the severity for
     * @param isFatal whether or not the exception was fatal to playback
     * @param httpCode the http error code associated with this exception, if any.
     * @return the severity associated with the exception
     */
    public int getSeverityFor(final MediaException mediaException, final boolean isFatal,
            final int httpCode) {
        
        // This check runs before the override table, so a listed HTTP code yields 3 even when an
        // override would give 4; with the default "260", an ENTITLEMENT_CHANGED exception carrying
        // HTTP 260 returns 3.
        if (ErrorReportingConfig.getInstance().getNonFatalHttpCodes().contains(httpCode)) {
            return 3;
        }
        
        // Check if the exception has a severity override.
        Integer overriddenSeverity = SEVERITY_OVERRIDES.get(mediaException.getErrorCode().getExternalCode());
        if (overriddenSeverity != null) {
            return overriddenSeverity;
        }
        
        // Otherwise check whether the cause has a severity override
        Throwable cause = mediaException.getCause();
        // Only the immediate cause is consulted; deeper causes in the chain are not walked.
        if (cause != null && cause instanceof MediaException) {
            MediaException mCause = (MediaException) cause;
            overriddenSeverity = SEVERITY_OVERRIDES.get(mCause.getErrorCode().getExternalCode());
            if (overriddenSeverity != null) {
                return overriddenSeverity;
            }
        }
        
        // With no override found, fatal exceptions rate 3 and all others rate 2.
        if (isFatal) {
            return 3;
        }
        
        return 2;
    }
    
    static class ErrorReportingConfig extends MediaConfigBase {
        
        private static class SingletonHolder {
            /**
             * Created when SingletonHolder is first initialized, which happens on the first
             * getInstance call.
             */
            private static ErrorReportingConfig INSTANCE = new ErrorReportingConfig();
        }
        
        private final ConfigurationValue<Set<String>> mNonFatalHttpCodes;
        private final ConfigurationValue<Boolean> mShouldDedupeFatalErrorEvents;
        /**
         * Filled once by getNonFatalHttpCodes and never rebuilt, so later changes to the
         * configured string set are not picked up.
         */
        private Set<Integer> mCachedNonFatalHttpCodes;
        
        public ErrorReportingConfig() {
            mNonFatalHttpCodes = newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_nonFatalHttpCodes",
                    new String[]{"260"});
            mShouldDedupeFatalErrorEvents = newBooleanConfigValue(
                    "playback_dedupeFatalQosErrorEvents", 
                    true);
        }
        
        static ErrorReportingConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }
        
        @Nonnull
        public Set<Integer> getNonFatalHttpCodes() {
            if (mCachedNonFatalHttpCodes == null) {
                Set<String> codes = mNonFatalHttpCodes.getValue();
                Set<Integer> intCodes = Sets.newHashSet();
                // The try wraps the whole loop, so the first unparsable entry ends parsing: codes
                // added before it are kept and entries not yet visited are dropped, and the
                // partial set is still cached.
                try {
                    for (String code : codes) {
                        intCodes.add(Integer.parseInt(code));
                    }   
                } catch (NumberFormatException e) {
                    Log.wtf("ErrorReportingConfig", e);
                }
                mCachedNonFatalHttpCodes = intCodes;
            }
            return mCachedNonFatalHttpCodes;         
        }
        
        /**
         * Unlike the HTTP codes, this value is read from configuration on every call.
         */
        public boolean shouldDedupeFatalErrorEvents() {
            return mShouldDedupeFatalErrorEvents.getValue();
        }
    }
}
