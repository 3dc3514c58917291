/*
 * Carries a failure from content streaming or caching, tagged with a ContentError whose external
 * MediaErrorCode is what outside callers see. Every constructor ends in the eight-argument one,
 * filling missing parts with defaults: no message, cause or URL, a status code of -1, no failover
 * source or download statistics, and isPreCache false. Apart from those final fields, a flag
 * recording whether all CDNs were exhausted can be set after construction. toString appends the
 * URL to the base class text.
 */
package com.amazon.avod.content;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.EntitlementErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import java.net.URL;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An exception during content streaming or caching.
 */
public class ContentException extends MediaException {
    private static final long serialVersionUID = -2257576882496994497L;

    /**
     * No constructor here stores this value; they store -1 when no status is given, so -2 appears
     * only when a caller passes it.
     */
    public static final int TIMEOUT_STATUS_CODE = -2;

    /**
     * Maps each internal error to a coarser external code, and many constants share one. For
     * example, MALFORMED_MANIFEST, LIVE_STALE_MANIFEST and PRS_TIMEOUT all report
     * ServiceErrorCode.SERVICE_ERROR, so only toReportableString keeps them apart.
     */
    public enum ContentError implements MediaInternalErrorCode {
        LICENSE_MISSING(DrmErrorCode.OFFLINE_LICENSE_MISSING),
        CDN_ERROR(StandardErrorCode.CDN_ERROR),
        LIVE_EVENT_ENDED(StandardErrorCode.LIVE_EVENT_ENDED),
        NETWORK_ERROR(StandardErrorCode.NETWORK_ERROR),
        SERVICE_ERROR(ServiceErrorCode.SERVICE_ERROR),
        MALFORMED_MANIFEST(ServiceErrorCode.SERVICE_ERROR),
        MANIFEST_TIMELINE_GAP(ServiceErrorCode.SERVICE_ERROR),
        LIVE_STALE_MANIFEST(ServiceErrorCode.SERVICE_ERROR),
        LIVE_SLOW_MANIFEST(ServiceErrorCode.SERVICE_ERROR),
        DISK_ERROR(StandardErrorCode.DISK_IO_ERROR),
        OVERLAPPING_FRAGMENT(StandardErrorCode.OVERLAPPING_FRAGMENT),
        LOW_MEMORY_ERROR(StandardErrorCode.LOW_MEMORY_ERROR),
        MEMORY_ACCESS_ERROR(StandardErrorCode.MEMORY_ACCESS_ERROR),
        DISK_FULL(StandardErrorCode.DISK_FULL),
        FILE_MISSING(StandardErrorCode.FILE_MISSING),
        INVALID_CONTENT_LENGTH(ServiceErrorCode.URL_ERROR),
        DOWNLOAD_NOT_OWNED(ServiceErrorCode.DOWNLOAD_NOT_OWNED),
        STREAMING_NOT_OWNED(ServiceErrorCode.SERVICE_ERROR),
        NO_AVAILABLE_ONLINE_STREAMS(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS),
        DEVICE_LIMIT_REACHED(ServiceErrorCode.DEVICE_LIMIT_REACHED),
        NO_AVAILABLE_DOWNLOAD_RIGHTS(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS),
        INVALID_GEO_IP(ServiceErrorCode.INVALID_GEO_IP),
        TEMPORARILY_UNAVAILABLE(ServiceErrorCode.TEMPORARILY_UNAVAILABLE),
        SERVICE_CALL_LOAD_SHED(ServiceErrorCode.SERVICE_ERROR),
        DATA_CONNECTION_UNAVAILABLE_ERROR(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE),
        /**
         * Constants declared without an argument (this one, SESSION_BEGIN_FAILED and
         * EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED) get StandardErrorCode.CONTENT_ERROR
         * through the no-argument constructor.
         */
        UNKNOWN_ERROR,
        SESSION_BEGIN_FAILED,
        CANNOT_GET_SAMPLE_ENCRYPTION_INFO(StandardErrorCode.SAMPLE_ERROR),
        SAMPLE_TOO_LARGE(StandardErrorCode.SAMPLE_ERROR),
        CANNOT_WRITE_ADAPTED_SAMPLE(StandardErrorCode.SAMPLE_ERROR),
        INVALID_BASE64_DATA(StandardErrorCode.DECRYPTION_FAILURE),
        UNKNOWN_AUDIO_TRACK(StandardErrorCode.MANIFEST_ERROR),
        ERROR_LOADING_NATIVE_LIBRARIES(StandardErrorCode.NATIVE_PLAYBACK_ERROR),
        FAILED_TO_PARSE_MANIFEST(StandardErrorCode.MANIFEST_ERROR),
        RETRY_STOP(ServiceErrorCode.SERVICE_ERROR),
        VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE(StandardErrorCode.SAMPLE_ERROR),
        HTTP_PROXY_ERROR(ServiceErrorCode.HTTP_PROXY_ERROR),
        GAME_BLACKOUT(ServiceErrorCode.GAME_BLACKOUT),
        CANNOT_GET_PROTECTION_HEADER(ServiceErrorCode.SERVICE_ERROR),
        HEURISTICS_CANCELLATION(StandardErrorCode.CONTENT_ERROR),
        LOWER_TIER_CONCURRENCY_LIMIT(ServiceErrorCode.LOWER_TIER_CONCURRENCY_LIMIT),
        LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED(ServiceErrorCode.LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED),
        MISSING_PLAYBACK_ENVELOPE(ServiceErrorCode.SERVICE_ERROR),
        EXPIRED_PLAYBACK_ENVELOPE(ServiceErrorCode.SERVICE_ERROR),
        INVALID_PLAYBACK_ENVELOPE(ServiceErrorCode.SERVICE_ERROR),
        HANDOFF_PROMISE_MISMATCH(ServiceErrorCode.SERVICE_ERROR),
        ENTITLEMENT_CONFLICT(EntitlementErrorCode.ENTITLEMENT_CHANGED),
        CORRUPT_DATA_STREAM(StandardErrorCode.CDN_ERROR),
        PRS_INVALID_REQUEST(ServiceErrorCode.SERVICE_ERROR),
        PRS_TIMEOUT(ServiceErrorCode.SERVICE_ERROR),
        PRS_FAULT(ServiceErrorCode.SERVICE_ERROR),
        PRS_DENIED(ServiceErrorCode.SERVICE_ERROR),
        PLAYBACK_ENVELOPE_REFRESH_ERROR(ServiceErrorCode.SERVICE_ERROR),
        PRIVACY_CONSENT_EXPIRED(ServiceErrorCode.PRIVACY_CONSENT_EXPIRED),
        EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED,
        SESSION_TOKEN_EXPIRED(ServiceErrorCode.SERVICE_ERROR);

        private final MediaErrorCode mExternalError;

        private ContentError() {
            // Defaulting to content error
            this(StandardErrorCode.CONTENT_ERROR);
        }

        private ContentError(final MediaErrorCode externalError) {
            mExternalError = externalError;
        }

        @Override
        public MediaErrorCode getExternalCode() {
            return mExternalError;
        }

        /**
         * Built from the constant name, so LIVE_SLOW_MANIFEST reports as
         * ContentError:LIVE_SLOW_MANIFEST and renaming a constant changes the reported text;
         * Locale.US keeps the formatting independent of the device locale.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return String.format(Locale.US, "ContentError:%s", name());
        }
    }

    /**
     * The only mutable field; it starts false and changes only through setExhaustedAllCDNs, so
     * code that catches the exception can mark it after it was thrown.
     */
    private boolean mExhaustedAllCDNs = false;

    private final String mFailoverSource;

    /**
     * Holds -1 whenever the chosen constructor takes no status code.
     */
    private final int mStatusCode;

    private final DownloadStatistics mDownloadStatistics;

    private final boolean mIsPreCache;

    /**
     * Every other constructor ends here; url goes to the base class, and the rest is kept in this
     * class's fields.
     */
    public ContentException(final ContentError errorCode, final String message, final Throwable cause,
                            @Nullable final URL url, @Nullable final String failoverSource, final int statusCode,
                            @Nullable final DownloadStatistics downloadStatistics, final boolean isPreCache) {
        super(errorCode, message, cause, url);
        mFailoverSource = failoverSource;
        mStatusCode = statusCode;
        mDownloadStatistics = downloadStatistics;
        mIsPreCache = isPreCache;
    }

    public ContentException(final ContentError errorCode) {
        // The cast picks the (ContentError, String) overload; a bare null would match both it and
        // the (ContentError, Throwable) overload, and the call would not compile.
        this(errorCode, (String)null);
    }

    /**
     * A message alone is filed under UNKNOWN_ERROR, which reports StandardErrorCode.CONTENT_ERROR
     * externally.
     */
    public ContentException(final String message) {
        this(ContentError.UNKNOWN_ERROR, message);
    }

    public ContentException(final ContentError errorCode, final String message) {
        // null resolves to the Throwable overload because the boolean overload cannot take null.
        this(errorCode, message, null);
    }
    public ContentException(final ContentError errorCode, final String message, final boolean isPreCache) {
        this(errorCode, message, null, null, null, -1, null, isPreCache);
    }

    public ContentException(final ContentError errorCode, final boolean isPreCache) {
        this(errorCode, null, null, null, null, -1, null, isPreCache);
    }

    public ContentException(final ContentError errorCode, final Throwable cause) {
        this(errorCode, null, cause);
    }

    public ContentException(final ContentError errorCode, final Throwable cause, @Nullable final URL url) {
        this(errorCode, null, cause, url);
    }

    public ContentException(final ContentError errorCode, final String message, final Throwable cause) {
        this(errorCode, message, cause, null);
    }

    public ContentException(final ContentError errorCode, final String message, final Throwable cause,
              @Nullable final URL url) {
        this(errorCode, message, cause, url, null, -1, null);
    }

    public ContentException(final ContentError errorCode, final String message, final Throwable cause,
                            @Nullable final URL url, final boolean isPreCache) {
        this(errorCode, message, cause, url, null, -1, null, isPreCache);
    }

    public ContentException(final ContentError errorCode, final String message, final Throwable cause,
                            @Nullable final URL url, @Nullable final String failoverSource, final int statusCode,
                            @Nullable final DownloadStatistics downloadStatistics) {
        // Fixes isPreCache to false, as every constructor without a boolean parameter does through
        // this one.
        this(errorCode, message, cause, url, failoverSource, statusCode, downloadStatistics, false);
    }

    public boolean hasExhaustedAllCDNs() {
        return mExhaustedAllCDNs;
    }

    public void setExhaustedAllCDNs(final boolean exhaustedAllCDNs) {
        mExhaustedAllCDNs = exhaustedAllCDNs;
    }

    /**
     * The cast holds because every constructor passes a ContentError to super, provided the base
     * class returns the code it was given.
     */
    @Override
    public ContentError getErrorCode() {
        return (ContentError)super.getErrorCode();
    }

    @Nullable
    public String getFailoverSource() {
        return mFailoverSource;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isPreCache() {
        return mIsPreCache;
    }

    @Nullable
    public DownloadStatistics getDownloadStatistics() {
        return mDownloadStatistics;
    }

    /**
     * Final, so subclasses keep the URL suffix; when getUrl returns null, %s prints null, giving
     * text that ends in | URL: null.
     */
    @Override
    public final String toString() {
        return String.format(Locale.US, "%s | URL: %s", super.toString(), getUrl());
    }
}
