package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.exceptions.InvalidCDNResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkSocketConnectionException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.framework.retry.RetryStopException;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.URLUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Utility class for translating the exceptions caught during SS Content downloads.</p>
 */
public class SmoothStreamingDownloadExceptionUtils {
    private static final String MESSAGE_PREFIX_MANIFEST = "Manifest: ";
    private static final String MESSAGE_PREFIX_FRAGMENT = "Fragment: ";

    /**
     * Dictionary of recognized exceptions that would be translated to {@link ContentException}s.
     */
    private static final Map<Class<? extends Exception>, ContentError> RECOGNIZED_EXCEPTIONS =
            Maps.newHashMap();
    
    static {
        RECOGNIZED_EXCEPTIONS.put(NoDataConnectionException.class, ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR);
        RECOGNIZED_EXCEPTIONS.put(NetworkIOException.class, ContentError.NETWORK_ERROR);
        RECOGNIZED_EXCEPTIONS.put(NetworkResponseException.class, ContentError.CDN_ERROR);
        RECOGNIZED_EXCEPTIONS.put(InvalidCDNResponseException.class, ContentError.INVALID_CONTENT_LENGTH);
        RECOGNIZED_EXCEPTIONS.put(TimeoutException.class, ContentError.NETWORK_ERROR);
        RECOGNIZED_EXCEPTIONS.put(NetworkSocketConnectionException.class, ContentError.NETWORK_ERROR);
    }

    /**
     * True if, when we hit a socket connection failure, we should return a {@link ContentError#CDN_ERROR}.
     */
    private final boolean mShouldSwitchCdnOnSocketConnectionFailure;


    public SmoothStreamingDownloadExceptionUtils() {
        // The config flag is read once, here, and fixed for this instance's lifetime.
        this(SmoothStreamingPlaybackConfig.INSTANCE.shouldSwitchCdnOnSocketConnectionFailure());
    }

    /**
     * Package-private constructor that sets {@link #mShouldSwitchCdnOnSocketConnectionFailure} directly.
     */
    @VisibleForTesting
    SmoothStreamingDownloadExceptionUtils(final boolean shouldSwitchCdnOnSocketConnectionFailure) {
        this.mShouldSwitchCdnOnSocketConnectionFailure = shouldSwitchCdnOnSocketConnectionFailure;
    }

    /**
     * Translates the exception into a {@link ContentException} with the specified error message.
     * The error message will be prefixed with "Manifest: " and then the passed in error message or the
     * {@link Throwable#getMessage()}, if the former parameter is null.
     */
    public ContentException translateExceptionForManifest(@Nonnull final Exception thrownException,
            @Nullable final String errorMessage, @Nullable final DownloadStatistics downloadStatistics) {
        return translateException(thrownException, getPrefixedMessage(thrownException, errorMessage, MESSAGE_PREFIX_MANIFEST), downloadStatistics);
    }

    /**
     * Translates the exception into a {@link ContentException} with the specified error message.
     * The error message will be prefixed with "Fragment: " and then the passed in error message or the
     * {@link Throwable#getMessage()}, if the former parameter is null.
     */
    public ContentException translateExceptionForFragment(@Nonnull final Exception thrownException,
            @Nullable final String errorMessage, @Nullable final DownloadStatistics downloadStatistics) {
        return translateException(thrownException, getPrefixedMessage(thrownException, errorMessage, MESSAGE_PREFIX_FRAGMENT), downloadStatistics);
    }

    /**
     * Translates the exception into a {@link ContentException}.
     */
    private ContentException translateException(@Nonnull final Exception thrownException, @Nonnull final String prefixedMessage,
            @Nullable final DownloadStatistics downloadStatistics) {
        Preconditions.checkNotNull(thrownException, "thrownException parameter cannot be null.");
        Preconditions.checkNotNull(prefixedMessage, "prefixedMessage parameter cannot be null.");

        // An exception that is already a ContentException is returned as is, without the prefixed
        // message.
        ContentException recognizedEx = CastUtils.castTo(thrownException, ContentException.class);
        // Null when there are no statistics or the URL is malformed.
        URL failedUrl = URLUtils.nullWhenMalformed(downloadStatistics != null ? downloadStatistics.getURL() : null);

        if (recognizedEx != null) {
            // Do not do further processing, this has already been translated
            return recognizedEx;
        } else if (CastUtils.castTo(thrownException, RetryStopException.class) != null) {
            // RETRY_STOP carries no cause.
            return new ContentException(ContentError.RETRY_STOP, prefixedMessage, null, failedUrl);
        } else if (thrownException instanceof NetworkResponseException) {
            NetworkResponseException responseException = (NetworkResponseException) thrownException;
            int responseCode = responseException.getResponseCode();

            // Keeps the response code, its source and the statistics, but no failed URL.
            return new ContentException(
                translateNetworkResponseExceptionResponseCodeToContentError(responseCode),
                prefixedMessage,
                thrownException.getCause(),
                null /* failedUrl */,
                responseException.getResponseSource(),
                responseCode,
                downloadStatistics
            );
        } else if (!(thrownException instanceof TimeoutException)
                   && !(mShouldSwitchCdnOnSocketConnectionFailure && thrownException instanceof NetworkSocketConnectionException))
        {
            // Reached for everything except timeouts and, when the flag is set, socket connection
            // failures; those two become CDN_ERROR in the final branch.
            for (Entry<Class<? extends Exception>, ContentError> entry : RECOGNIZED_EXCEPTIONS.entrySet()) {
                if (entry.getKey().isAssignableFrom(thrownException.getClass())) {
                    // Recognized types pass on the exception's cause, not the exception itself.
                    return new ContentException(entry.getValue(), prefixedMessage, thrownException.getCause(), failedUrl);
                }
            }

            // Unrecognized exceptions keep the thrown exception itself as the cause.
            return new ContentException(ContentError.UNKNOWN_ERROR, prefixedMessage, thrownException, failedUrl);
        } else {
            // Timeouts and, when configured, socket connection failures are reported as CDN errors.
            return new ContentException(ContentError.CDN_ERROR, prefixedMessage, thrownException.getCause(),
                    null /* failedUrl */, null /* responseSource */, -2,
                    downloadStatistics);
        }
    }

    /**
     * Prepends the passed in prefix to the error message, which is provided with a priority order
     * of errorMessage, thrownException.getMessage(), empty string.
     */
    private String getPrefixedMessage(@Nonnull final Exception thrownException, @Nullable final String errorMessage,
            @Nonnull final String messagePrefix) {
        Preconditions.checkNotNull(thrownException, "thrownException parameter cannot be null.");
        Preconditions.checkNotNull(messagePrefix, "messagePrefix parameter cannot be null.");

        final StringBuilder prefixedMessage = new StringBuilder();
        prefixedMessage.append(messagePrefix);

        if (errorMessage == null) {
            // With no message from either source only the prefix remains. A null errorMessage and
            // an exception message "timed out" give "Fragment: timed out".
            prefixedMessage.append(MoreObjects.firstNonNull(thrownException.getMessage(), ""));
        } else {
            prefixedMessage.append(errorMessage);
        }

        return prefixedMessage.toString();
    }

    /**
     * Maps a network response code to a content error.
     */
    private ContentException.ContentError translateNetworkResponseExceptionResponseCodeToContentError(int responseCode) {
        // Only code 260 maps to LIVE_EVENT_ENDED; every other response code becomes CDN_ERROR.
        if (responseCode == 260) {
            return ContentError.LIVE_EVENT_ENDED;
        } else {
            return ContentError.CDN_ERROR;
        }
    }
}
