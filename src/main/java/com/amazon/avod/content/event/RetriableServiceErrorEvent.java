package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.urlvending.ContentUrl;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A content event error specific to an intermittent CDN or Service failure.
 */
public class RetriableServiceErrorEvent extends ContentEventErrorBase {

    // Optional additional information about the failure: a generic and a specific message.
    private final @Nullable String mGenericMessage;
    /**
     * Both stay null when the event is built with the shorter constructor.
     */
    private final @Nullable String mSpecificMessage;

    /**
     * Constructs an instance
     *
     * @param playableContent   the content this error is related to
     * @param contentSessionType the ContentSession type
     * @param error             the exception that caused this error
     * @param contentUrl        the content url for the event
     * @param sSURI             the fragment metadata associated with the event
     * @param unformattedHeaders the headers from the download request.
     */
    public RetriableServiceErrorEvent(final @Nonnull PlayableContent playableContent,
                                      final @Nonnull ContentSessionType contentSessionType,
                                      final @Nonnull ContentException error,
                                      final @Nullable ContentUrl contentUrl,
                                      final @Nullable SmoothStreamingURI sSURI,
                                      final @Nullable Map<String, List<String>> unformattedHeaders) {
        // Both messages default to null, and no arguments are checked here.
        this(playableContent, contentSessionType, error, contentUrl, sSURI, unformattedHeaders, null, null);
    }

    /**
     * Constructs an instance
     *
     * @param playableContent   the content this error is related to
     * @param contentSessionType     the content session type for the event
     * @param error             the exception that caused this error
     * @param contentUrl        the content url for the event
     * @param sSURI             the fragment metadata associated with the event
     * @param unformattedHeaders the headers from the download request.
     * @param genericMessage     the generic message of the error
     * @param specificMessage     the specific message of the error
     */
    public RetriableServiceErrorEvent(final @Nonnull PlayableContent playableContent,
                                      final @Nonnull ContentSessionType contentSessionType,
                                      final @Nonnull ContentException error,
                                      final @Nullable ContentUrl contentUrl,
                                      final @Nullable SmoothStreamingURI sSURI,
                                      final @Nullable Map<String, List<String>> unformattedHeaders,
                                      final @Nullable String genericMessage,
                                      final @Nullable String specificMessage) {
        // This class does not check the @Nonnull arguments with Preconditions before the
        // superclass call, unlike the other retriable events.
        super(playableContent, contentSessionType, error, contentUrl, sSURI, unformattedHeaders);
        mGenericMessage = genericMessage;
        mSpecificMessage = specificMessage;
    }

    /**
     * Returns the generic message given at construction, which may be null.
     */
    @Override
    @Nullable
    public String getGenericMessage() { return mGenericMessage; }

    @Nullable
    public String getSpecificMessage() { return mSpecificMessage; }

    /**
     * Always retriable, whatever the cause.
     */
    @Override
    public boolean isRetriable() {
        return true;
    }
}
