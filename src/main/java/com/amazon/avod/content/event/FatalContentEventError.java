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
 * An event storing a fatal error that occurred during downloading or parsing smoothstreaming content.
 */
public class FatalContentEventError extends ContentEventErrorBase {

    /**
     * May be null. It is set only when the caller has a DRM consumption id.
     */
    private final String mConsumptionId;
    /**
     * isRetriable uses this instead of the actual session type.
     */
    private final ContentSessionType mEffectiveSessionType;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param smoothStreamingException
     *            The occurred exception.
     * @param consumptionId
     *            The drm consumption id when DRM fails to acquire a license.
     * @param effectiveSessionType
     *            The effective type of session during which the event occurred.
     *            This may differ from the actual session type.
     */
    public FatalContentEventError(final PlayableContent content, final ContentSessionType sessionType,
        final ContentException smoothStreamingException, final @Nullable String consumptionId,
        final @Nonnull ContentSessionType effectiveSessionType) {
        // Chains with no url, URI or headers. getUrl, getSmoothStreamingUri and
        // getUnformattedHeaders then return null, and no generic message is set.
        this(content, sessionType, smoothStreamingException, null, null, null, consumptionId, effectiveSessionType);
    }

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param smoothStreamingException
     *            The occurred exception.
     * @param failedUrl
     *            The Url from which the content was being downloaded when the error occurred.
     * @param smoothStreamingUri
     *            The {@link SmoothStreamingURI} that failed.
     * @param unformattedHeaders
     *            The rawResponseHeaders from the download. May be null.
     * @param consumptionId
     *            The drm consumption id when DRM fails to acquire a license.
     * @param effectiveSessionType
     *            The effective type of session during which the event occurred.
     *            This may differ from the actual session type.
     */
    public FatalContentEventError(final PlayableContent content, final ContentSessionType sessionType,
                                  final ContentException smoothStreamingException, final ContentUrl failedUrl,
                                  final SmoothStreamingURI smoothStreamingUri, final @Nullable Map<String, List<String>> unformattedHeaders,
                                  final @Nullable String consumptionId, final @Nonnull ContentSessionType effectiveSessionType) {
        // The base constructor builds the generic message from the headers before the fields below
        // are assigned.
        super(content, sessionType, smoothStreamingException, failedUrl, smoothStreamingUri, unformattedHeaders);
        mConsumptionId = consumptionId;
        // Checked after super, so a null effective session type fails only once the base
        // constructor has already run.
        mEffectiveSessionType = Preconditions.checkNotNull(effectiveSessionType, "effectiveSessionType");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRetriable() {
        // Only errors in cache sessions are retriable
        return ContentSessionType.isCacheSession(mEffectiveSessionType);
    }

    /**
     * @return The drm consumption id when DRM fails to acquire a license.
     */
    public @Nullable
    String getConsumptionId() {
        return mConsumptionId;
    }
}
