package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback stop event is sent when playback stops.
 */
public class PlaybackStopEvent extends PlaybackEvent {
    private final String mRendererScheme;
    private final String mDrmScheme;
    /**
     * Filled in only where a DRM asset ID applies, per the constructor docs; otherwise null.
     */
    private final String mDrmAssetId;
    private final String mTitleId;
    /**
     * Free-form text passed through without parsing; the event assigns it no structure.
     */
    private final String mStreamMetaData;
    /**
     * Null when the renderer provided no statistics or a shorter constructor was used.
     */
    private final UpscalerStatistics mUpscalerStatistics;

    /**
     * Construct a PlaybackStopEvent.
     *
     * @param creationTime  The time when the event was created.
     * @param rendererScheme Scheme id of the renderer
     * @param drmScheme     The scheme of the DRM.
     */
    public PlaybackStopEvent(@Nonnull final TimeSpan creationTime,
                             @Nonnull final String rendererScheme,
                             @Nonnull final String drmScheme) {
        // Convenience form for a stop with no DRM asset, title, stream metadata or upscaler
        // statistics; all four getters then return null.
        this(creationTime, rendererScheme, drmScheme, null, null, null, null);
    }

    /**
     * Construct a PlaybackStopEvent.
     *
     * @param creationTime  The time when the event was created.
     * @param drmAssetId    The DRM asset id of the Android video session.
     * @param rendererScheme Scheme id of the renderer
     * @param drmScheme     The scheme of the DRM.
     */
    public PlaybackStopEvent(final TimeSpan creationTime,
                             @Nonnull final String rendererScheme,
                             @Nonnull final String drmScheme,
                             @Nullable final String drmAssetId) {
        // Adds only the DRM asset ID; title, stream metadata and upscaler statistics stay null.
        this(creationTime, rendererScheme, drmScheme, drmAssetId, null, null, null);
    }

    /**
     * Construct a PlaybackStopEvent.
     *
     * @param creationTime  The time when the event was created.
     * @param drmAssetId    The DRM asset id of the Android video session.
     * @param rendererScheme Scheme id of the renderer
     * @param drmScheme     The scheme of the DRM.
     * @param titleId       The title id of the content whose playback was stopped.
     * @param streamMetaData   A miscellaneous string passed by stream manager
     * @param upscalerStatistics Upscaler statistics for the playing content.
     */
    public PlaybackStopEvent(final TimeSpan creationTime,
            @Nonnull final String rendererScheme,
            @Nonnull final String drmScheme,
            @Nullable final String drmAssetId,
            @Nullable final String titleId,
            @Nullable final String streamMetaData,
            @Nullable final UpscalerStatistics upscalerStatistics) {
        super(creationTime);
        // Both schemes are required by every constructor, since the shorter ones delegate here; a
        // null throws NullPointerException naming the argument.
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        // Optional fields are stored as given and may be null in any combination.
        mDrmAssetId = drmAssetId;
        mTitleId = titleId;
        mStreamMetaData = streamMetaData;
        mUpscalerStatistics = upscalerStatistics;
    }

    /**
     * @return The DRM asset id in the case of an Android video session.
     */
    public @Nullable String getDrmAssetId() {
        return mDrmAssetId;
    }

    /**
     * @return The title id of the content whose playback was stopped.
     */
    public @Nullable String getTitleId() {
        return mTitleId;
    }

    /**
     * @return scheme id of the renderer
     */
    public @Nonnull String getRendererScheme() {
        return mRendererScheme;
    }

    /**
     * @return the scheme of the DRM.
     */
    public @Nonnull String getDrmScheme() {
        return mDrmScheme;
    }

    /**
     * @return a miscellaneous string passed by stream manager
     */
    public @Nullable String getStreamMetaData() {
        return mStreamMetaData;
    }

    /**
     * @return the collected upscaler statistics provided by the Renderer for this session.
     */
    public @Nullable UpscalerStatistics getUpscalerStatistics() {
        return mUpscalerStatistics;
    }
}
