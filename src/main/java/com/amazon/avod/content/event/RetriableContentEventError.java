package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A content event error involving a retry attempt.
 */
public class RetriableContentEventError extends ContentEventErrorBase {
    /**
     * Stored as given without any range check, so a negative count is kept.
     */
    private final int mRetryCount;
    /**
     * 0 when the instance is built through a constructor that takes no download time.
     */
    private final long mElapsedNanos;

    /**
     * Constructs an instance
     *
     * @param content           the content this error is related to
     * @param sessionType       the ContentSession type
     * @param error             the exception that caused this error
     * @param retryCount        the number of download retry attempts
     */
    public RetriableContentEventError(@Nonnull final PlayableContent content,
                                      @Nonnull final ContentSessionType sessionType,
                                      @Nonnull final ContentException error,
                                      final int retryCount) {
        // Sets contentUrl, sSURI and headers to null. Through the next constructor, the elapsed
        // time also becomes 0.
        this(
                Preconditions.checkNotNull(content, "content"),
                Preconditions.checkNotNull(sessionType, "sessionType"),
                Preconditions.checkNotNull(error, "error"),
                null,
                null,
                retryCount,
                null);
    }

    /**
     * Constructs an instance
     *
     * @param content           the content this error is related to
     * @param sessionType       the ContentSession type
     * @param error             the exception that caused this error
     * @param contentUrl        the content url for the event
     * @param sSURI             the fragment metadata associated with the event
     * @param retryCount        the number of download retry attempts
     * @param unformattedHeaders the headers from the download request
     */
    public RetriableContentEventError(@Nonnull final PlayableContent content,
                                      @Nonnull final ContentSessionType sessionType,
                                      @Nonnull final ContentException error,
                                      @Nullable final ContentUrl contentUrl,
                                      @Nullable final SmoothStreamingURI sSURI,
                                      final int retryCount,
                                      @Nullable final Map<String, List<String>> unformattedHeaders) {
        // The required arguments are checked here, before delegation, so a null content, session
        // type or error fails with its name.
        this(
                Preconditions.checkNotNull(content, "content"),
                Preconditions.checkNotNull(sessionType, "sessionType"),
                Preconditions.checkNotNull(error, "error"),
                contentUrl,
                sSURI,
                retryCount,
                unformattedHeaders,
                0L);
    }

    /**
     * Constructs an instance
     *
     * @param content           the content this error is related to
     * @param sessionType       the ContentSession type
     * @param error             the exception that caused this error
     * @param contentUrl        the content url for the event
     * @param sSURI             the fragment metadata associated with the event
     * @param retryCount        the number of download retry attempts
     * @param unformattedHeaders        the headers from the download request
     * @param elapsedNanos      download time for this error
     */
    public RetriableContentEventError(@Nonnull final PlayableContent content,
                                      @Nonnull final ContentSessionType sessionType,
                                      @Nonnull final ContentException error,
                                      @Nullable final ContentUrl contentUrl,
                                      @Nullable final SmoothStreamingURI sSURI,
                                      final int retryCount,
                                      @Nullable final Map<String, List<String>> unformattedHeaders,
                                      final long elapsedNanos) {
        // Arguments are forwarded as given, without the Preconditions checks that the shorter
        // constructors perform.
        super(content, sessionType, error, contentUrl, sSURI, unformattedHeaders);
        mRetryCount = retryCount;
        mElapsedNanos = elapsedNanos;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public long getElapsedNanos() {
        return mElapsedNanos;
    }

    /**
     * Always true for this type, whatever the error or retry count.
     */
    @Override
    public boolean isRetriable() {
        return true;
    }
}
