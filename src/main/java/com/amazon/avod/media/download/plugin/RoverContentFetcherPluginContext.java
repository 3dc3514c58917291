package com.amazon.avod.media.download.plugin;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.xray.XRayFragmentBase;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contextual details about the session in which a Plugin is running,
 * passed to a Plugin during initialization via
 * {@link RoverContentFetcherPlugin#init(RoverContentFetcherPluginContext)}.
 * This class will be immutable except for setting the playback storage path.
 */
public class RoverContentFetcherPluginContext {
    @Nullable
    private XRayFragmentBase mXrayFragment;
    @Nonnull
    private final String mTitleId;
    @Nonnull
    private final ContentType mContentType;
    private final File mStoragePath;
    /**
     * This is the only field changed after construction. Null means fall back to mStoragePath.
     */
    @Nullable
    private File mPlaybackStoragePath;
    private final PluginSessionType mSessionType;
    private final boolean mIsLocalPlayback;
    private final Map<String, String> mSessionContext;
    private final AdvisoryRatingModel mAdvisoryRatingModel;
    private final boolean mIsNextUpSession;

    /**
     * A null title id, content type, storage path, session type or session context throws
     * NullPointerException naming the argument. The X-Ray fragment and advisory rating model may
     * be null.
     */
    public RoverContentFetcherPluginContext(@Nullable final XRayFragmentBase xrayFragment,
                                            @Nonnull final String titleId,
                                            @Nonnull final ContentType contentType,
                                            @Nonnull final File storagePath,
                                            @Nonnull final PluginSessionType sessionType,
                                            final boolean isLocalPlayback,
                                            @Nonnull final Map<String, String> sessionContext,
                                            @Nullable final AdvisoryRatingModel advisoryRatingModel,
                                            final boolean isNextUpSession) {
        mXrayFragment = xrayFragment;
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mStoragePath = Preconditions.checkNotNull(storagePath, "storagePath");
        mPlaybackStoragePath = null;
        mSessionType = Preconditions.checkNotNull(sessionType, "sessionType");
        mIsLocalPlayback = isLocalPlayback;
        // The map is stored by reference, so later changes by the caller are visible through
        // getSessionContext.
        mSessionContext = Preconditions.checkNotNull(sessionContext, "mSessionContext");
        mAdvisoryRatingModel = advisoryRatingModel;
        mIsNextUpSession = isNextUpSession;
    }

    /**
     * The type of the session in which the Plugin is running.
     */
    public enum PluginSessionType {
        /**
         * The Plugin is running in a playback session.
         */
        PLAYBACK,
        /**
         * The Plugin is running in a download only session.
         */
        DOWNLOAD
    }

    /**
     * PLAYBACK maps to Streaming and DOWNLOAD to Download. The map is checked by Preconditions2
     * against the PluginSessionType enum class when the class loads.
     */
    private static final ImmutableMap<PluginSessionType, ConsumptionType> SESSION_TO_CONSUMTION_TYPE =
            Preconditions2.checkFullKeyMapping(PluginSessionType.class,
                    ImmutableMap.<PluginSessionType, ConsumptionType>builder()
                            .put(PluginSessionType.PLAYBACK, ConsumptionType.Streaming)
                            .put(PluginSessionType.DOWNLOAD, ConsumptionType.Download)
                            .build());

    /**
     * The ASIN of the content with which this Plugin session is associated.
     */
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * Flag which indicates whether the content is a trailer or not.
     */
    public boolean isTrailer() {
        return ContentType.isTrailer(mContentType);
    }

    /**
     * @return The X-Ray fragment associated with this Plugin.
     */
    @Nullable
    public XRayFragmentBase getXrayFragment() {
        return mXrayFragment;
    }

    /**
     * @return A map of session specific information.
     */
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    /**
     * @return The File representing the location where this Plugin should store any data.
     */
    @Nonnull
    public File getStoragePath() {
        return mStoragePath;
    }

    @Nonnull
    public PluginSessionType getSessionType() {
        return mSessionType;
    }

    @Nonnull
    public ConsumptionType getConsumptionType() {
        // A session type missing from the map throws NullPointerException with this message
        // instead of returning null.
        return Preconditions.checkNotNull(
                SESSION_TO_CONSUMTION_TYPE.get(mSessionType),
                String.format("No valid ConsumptionType mapping found for %s",
                        mSessionType.toString()));
    }

    @Nonnull
    public XRayPlaybackMode getXrayPlaybackMode() {
        // Local playback uses the PLAYBACK mode. Any other session gets COMPANION.
        if (mIsLocalPlayback) {
            return XRayPlaybackMode.PLAYBACK;
        } else {
            return XRayPlaybackMode.COMPANION;
        }
    }

    @Nullable
    public AdvisoryRatingModel getAdvisoryRatingModel() {
        return mAdvisoryRatingModel;
    }

    /**
     * Passing null restores the fallback to the general storage path.
     */
    public void setPlaybackStoragePath(final File playbackStoragePath) {
        mPlaybackStoragePath = playbackStoragePath;
    }

    /**
     * @return The File representing the location where this Plugin should store data to be accessed by playback.
     */
    @Nonnull
    public File getPlaybackStoragePath() {
        // This never returns null, because the fallback mStoragePath is null-checked in the
        // constructor.
        if (mPlaybackStoragePath != null) {
            return mPlaybackStoragePath;
        }
        return mStoragePath;
    }

    public boolean isNextUpSession() {
        return mIsNextUpSession;
    }
}
