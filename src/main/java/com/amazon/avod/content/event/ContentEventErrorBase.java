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
 * Represents an error that occurred during downloading or parsing smoothstreaming content.
 */
public abstract class ContentEventErrorBase extends ContentEventBase {
    /**
     * The only CdnFailureCause supported is "x-amz-error-source: edge" identified by the following header key.
     */
    private static final String X_AMZ_ERROR_SOURCE_HEADER = "x-amz-error-source";

    /**
     * Required. getErrorCode reads through this field, so it must never be null.
     */
    private final ContentException mContentException;

    // May be null
    private final ContentUrl mCurrentUrl;

    // May be null
    private final SmoothStreamingURI mSmoothStreamingUri;

    /**
     * Maps each header name to all of its values. Null when the download produced no headers.
     */
    @Nullable
    private final Map<String, List<String>> mUnformattedHeaders;

    /**
     * Not final because setGenericMessage fills it after construction begins. It stays null unless
     * the error-source header matches.
     */
    @Nullable
    private String mGenericMessage;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param contentException
     *            The occurred exception.
     * @param currentUrl
     *            The Url from which the content was being downloaded when the error occurred.
     * @param smoothStreamingUri
     *            The {@link SmoothStreamingURI} that failed.
     * @param unformattedHeaders
     *            The rawResponseHeaders from the download. May be null.
     */
    protected ContentEventErrorBase(final PlayableContent content, final ContentSessionType sessionType, final ContentException contentException,
        final @Nullable ContentUrl currentUrl, final @Nullable SmoothStreamingURI smoothStreamingUri, final @Nullable Map<String, List<String>> unformattedHeaders) {
        super(content, sessionType);
        // Content and sessionType go to the base unchecked. Only the exception is required here.
        mContentException = Preconditions.checkNotNull(contentException);
        mCurrentUrl = currentUrl;
        mSmoothStreamingUri = smoothStreamingUri;
        mUnformattedHeaders = unformattedHeaders;
        // Must run after mUnformattedHeaders is assigned, because it reads that field.
        setGenericMessage();
    }

    /**
     * @return The occurred exception in the form of a ContentException.
     */
    public @Nonnull ContentException getException() {
        return mContentException;
    }

    /**
     * @return The occurred exception in the form of ContentError.
     */
    public @Nonnull ContentException.ContentError getErrorCode() {
        return mContentException.getErrorCode();
    }

    /**
     * @return The Url from which the content was being downloaded when the error occurred.
     */
    public @Nullable ContentUrl getUrl() {
        return mCurrentUrl;
    }

    /**
     * @return The {@link SmoothStreamingURI} that failed.
     */
    public @Nullable SmoothStreamingURI getSmoothStreamingUri() {
        return mSmoothStreamingUri;
    }

    /**
     * @return The headers aggregated during the download and represented as {@code Map<String, List<String>>}.
     */
    public @Nullable Map<String, List<String>> getUnformattedHeaders() {
        return mUnformattedHeaders;
    }

    /**
     * @return The generic message.
     */
    public @Nullable String getGenericMessage() {
        return mGenericMessage;
    }

    /**
     * Sets generic message by parsing the headers.
     */
    private void setGenericMessage() {
        // The key lookup uses the map's own key matching. With a plain HashMap,
        // "X-Amz-Error-Source" would not match this lowercase key.
        if (mUnformattedHeaders != null && mUnformattedHeaders.containsKey(X_AMZ_ERROR_SOURCE_HEADER)) {
            final List<String> edgeValues = mUnformattedHeaders.get(X_AMZ_ERROR_SOURCE_HEADER);
            // A list value must equal "edge" exactly. Values such as "Edge" or "edge,origin" leave
            // the message null.
            if (edgeValues != null && edgeValues.contains("edge")) {
                mGenericMessage = "cdnTokenAuth";
            }
        }
    }

    /**
     * @return <code>true</code> if the error can be considered retriable, <code>false</code> otherwise.
     */
    public abstract boolean isRetriable();
}
