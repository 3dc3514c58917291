package com.amazon.avod.qos.model;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains information that is constant for an entire streaming session.
 */
public class QosClientContext {
    /**
     * Fixed for the whole session. Instances are built only through forPlayback and
     * forContentDownload, and every reference argument is checked for null.
     */
    @Nonnull private final String mUserWatchSessionId;

    @Nonnull private final VideoSpecification mVideoSpec;

    private final boolean mIsTitleOwned;

    private final boolean mIsPlayback;

    @Nonnull private final Map<String, String> mSessionContext;

    /**
     * Private so that isTitleOwned and isPlayback are always derived by the factories. A null id,
     * spec or map throws NullPointerException here.
     */
    private QosClientContext(@Nonnull final String userWatchSessionId, @Nonnull final VideoSpecification videoSpec, final boolean titleOwned,
            final boolean isPlayback, @Nonnull final Map<String, String> sessionContext) {
        mUserWatchSessionId = Preconditions.checkNotNull(userWatchSessionId);
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mIsTitleOwned = titleOwned;
        mIsPlayback = isPlayback;
        mSessionContext = Preconditions.checkNotNull(sessionContext);
    }

    /**
     * @return A string Id that represents the playback session for the viewer.
     */
    @Nonnull
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    /**
     * @return The VideoSpec for the video being streamed.
     */
    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    /**
     * @return Information about this particular streaming/downloading session, excluding video metadata. See {@link #mSessionContext}.
     */
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    /**
     * @return A unique name for the session. Currently only supports AIV content and will return null for any other content.
     */
    @Nullable
    public String getUniqueVideoName() {
        // Any other mime type yields null, so callers must handle a missing name.
        if (!mVideoSpec.getMimeType().equals("video/aiv-asin")) {
            return null;
        }

        // The title id, with "-T" appended for trailers. For example, title id ABC gives "ABC" for
        // the feature and "ABC-T" for its trailer.
        return String.format(Locale.US, "%s%s", mVideoSpec.getTitleId(), mVideoSpec.isTrailer() ? "-T" : "");
    }

    public boolean isTitleOwned() {
        return mIsTitleOwned;
    }

    public boolean isPlayback() {
        return mIsPlayback;
    }

    public static QosClientContext forPlayback(@Nonnull final String userWatchSessionId, @Nonnull final VideoSpecification videoSpec,
            @Nonnull final Map<String, String> sessionContext) {
        // Ownership is inferred as "not a trailer"; the caller supplies the watch session id.
        return new QosClientContext(userWatchSessionId, videoSpec, !videoSpec.isTrailer(), true, sessionContext);
    }

    public static QosClientContext forContentDownload(@Nonnull final VideoSpecification videoSpec, @Nonnull final Map<String, String> sessionContext) {
        // For a download, generate a random ID for each session
        String randomId = UUID.randomUUID().toString();
        return new QosClientContext(randomId, videoSpec, !videoSpec.isTrailer(), false, sessionContext);
    }
}
