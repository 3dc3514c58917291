package com.amazon.avod.playback.event.playback;

import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.qos.model.internal.AudioAdaptationSetSwitchContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback Start event is sent when playback starts.
 */
public class PlaybackStartEvent extends PlaybackEvent {
    private final String mDrmAssetId;
    private final DeviceCapability mDeviceCapability;
    /**
     * Meaning depends on the renderer scheme; see getRendererStatusFlags().
     */
    private final int mRendererStatusFlag;
    private final String mRendererScheme;
    private final String mDrmScheme;
    /**
     * Required but may be empty; the getter documents an empty string when there is no diagnostic
     * data.
     */
    private final String mRendererDiagnosticInfo;
    private final String mHeuristicsSettingsId;
    private final String mHeuristicProfile;
    private final AudioAdaptationSetSwitchContext mAudioAdaptationSetSwitchContext;
    @Nonnull private final StreamSelections mStreamSelections;
    private final boolean mIsHdr;
    private final String mAudioTrackId;
    /**
     * Both language codes are optional and kept independently; nothing here compares them or falls
     * back from one to the other.
     */
    private final String mManifestLanguageCode;
    private final String mMetadataLanguageCode;
    /**
     * These flags are copied from the arguments only; this class does not derive them from the
     * stream selections.
     */
    private final boolean mIsLiveStream;
    private final boolean mIsRapidRecapRequested;
    private final ContentStoreType mContentStoreType;
    private final AudioFormat mAudioFormat;
    private final String mAudioCodec;


    /**
     * Construct a PlaybackStartEvent.
     *
     * @param creationTime           The time when the event was created.
     * @param deviceCapability       The DeviceCapability data for the session.
     * @param drmAssetId             The DRM asset id of the Android video session.
     * @param rendererStatusFlag     The status flags passed from the playback renderer.
     * @param rendererScheme         The scheme of the playback renderer.
     * @param drmScheme              The scheme of the DRM.
     * @param rendererDiagnosticInfo Scheme specific diagnostic data passed from the Renderer
     * @param heuristicsSettingsId   The ID of the settings used to drive the heuristics
     * @param heuristicsProfile      The device capability used to determine the heuristics profile
     * @param audioAdaptationSetSwitchContext  AudioAdaptationSetSwitchContext used for the renderer
     * @param streamSelections       Chosen stream selections (adaptation change)
     * @param isHdr       hdr configuration of the video
     * @param playbackSessionToken   The token for the session
     * @param audioTrackId           Id of the selected audio track on stream start
     * @param manifestLanguageCode   Requested manifest language (e.g. salang)
     * @param metadataLanguageCode   Original language (from title metadata)
     * @param isLiveStream           Whether the stream is live
     * @param isRapidRecapRequested  Whether Rapid Recap is requested on the stream
     * @param contentStoreType Analytic indicator of content location.
     * @param audioFormat AudioFormat
     * @param audioCodec Audio codec used for playback
     */
    public PlaybackStartEvent(@Nonnull final TimeSpan creationTime,
            @Nullable final DeviceCapability deviceCapability,
            @Nullable final String drmAssetId,
            final int rendererStatusFlag,
            @Nonnull final String rendererScheme,
            @Nonnull final String drmScheme,
            @Nonnull final String rendererDiagnosticInfo,
            @Nonnull final String heuristicsSettingsId,
            @Nonnull final String heuristicsProfile,
            @Nonnull final AudioAdaptationSetSwitchContext audioAdaptationSetSwitchContext,
            @Nonnull final StreamSelections streamSelections,
            final boolean isHdr,
            @Nullable final String playbackSessionToken,
            @Nullable final String audioTrackId,
            @Nullable final String manifestLanguageCode,
            @Nullable final String metadataLanguageCode,
            final boolean isLiveStream,
            final boolean isRapidRecapRequested,
            @Nonnull final ContentStoreType contentStoreType,
            @Nonnull final AudioFormat audioFormat,
            @Nonnull final String audioCodec) {
        // The playback session token is passed where other events pass a consumption ID, and it
        // may be null.
        super(creationTime, playbackSessionToken);
        // Many adjacent String parameters share a type, so swapped arguments still compile; keep
        // call sites in the declared order. DRM asset ID, device capability and status flags are
        // optional and stored as given.
        mDrmAssetId = drmAssetId;
        mDeviceCapability = deviceCapability;
        mRendererStatusFlag = rendererStatusFlag;
        // Every required reference argument from here on throws NullPointerException naming the
        // argument, so the event is never half built and its @Nonnull getters never return null.
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mRendererDiagnosticInfo = Preconditions.checkNotNull(rendererDiagnosticInfo, "rendererDiagnosticInfo");
        mHeuristicsSettingsId = Preconditions.checkNotNull(heuristicsSettingsId, "heuristicsSettingsId");
        mHeuristicProfile = Preconditions.checkNotNull(heuristicsProfile, "heuristicProfile");
        mAudioAdaptationSetSwitchContext = Preconditions.checkNotNull(audioAdaptationSetSwitchContext,
                "audioAdaptationSetSwitchContext");
        mStreamSelections = Preconditions.checkNotNull(streamSelections, "streamSelections");
        // Booleans and the nullable language and track fields are stored as given; no language
        // code is validated.
        mIsHdr = isHdr;
        mAudioTrackId = audioTrackId;
        mManifestLanguageCode = manifestLanguageCode;
        mMetadataLanguageCode = metadataLanguageCode;
        mIsLiveStream = isLiveStream;
        mIsRapidRecapRequested = isRapidRecapRequested;
        mContentStoreType = Preconditions.checkNotNull(contentStoreType, "contentStoreType");
        mAudioFormat = Preconditions.checkNotNull(audioFormat, "AudioFormat");
        mAudioCodec = Preconditions.checkNotNull(audioCodec, "AudioCodec");
    }

    /**
     * @return The DRM asset id in the case of an Android video session.
     */
    public @Nullable String getDrmAssetId() {
        return mDrmAssetId;
    }

    /**
     * @return The DeviceCapability data for the session.
     */
    public @Nullable DeviceCapability getDeviceCapability() {
        // Null when the caller had no capability data for the session.
        return mDeviceCapability;
    }

    /**
     * @return the status flags passed from the playback renderer. Depending on the scheme these will behave
     * differently. Getting a positive value from the playback renderer is a good and relatively cheap way to
     * detect playback errors in custom renderer classes.
     */
    public int getRendererStatusFlags() {
        // No decoding is done here; interpretation is left to the caller and the renderer scheme.
        return mRendererStatusFlag;
    }

    /**
     * @return the scheme of the playback renderer
     */
    public @Nonnull String getRendererScheme() {
        return mRendererScheme;
    }

    /**
     * @return the scheme of the drm renderer
     */
    public @Nonnull String getDrmScheme() {
        return mDrmScheme;
    }

    /**
     * Obtain optional scheme specific diagnostic data to be passed to the client.
     * @return optional diagnostic data, or empty string. (Never null.)
     */
    public @Nonnull String getRendererDiagnosticInfo() {
        // Non-null is enforced at construction, so callers can skip a null check and test for an
        // empty string instead.
        return mRendererDiagnosticInfo;
    }

    /**
     * @return the ID of the heuristics settings
     */
    public @Nonnull String getHeuristicsSettingsId() {
        return mHeuristicsSettingsId;
    }

    /**
     * @return the device capabilities used to determine the heuristics profile
     */
    public @Nonnull String getHeuristicsProfile() {
        return mHeuristicProfile;
    }

    /**
     * @return AudioAdaptationSetSwitchContext used for the renderer. Never null.
     */
    public @Nonnull
    AudioAdaptationSetSwitchContext getAudioAdaptationSetSwitchContext() {
        return mAudioAdaptationSetSwitchContext;
    }


    /**
     * @return the {@link StreamSelections}
     */
    public @Nonnull StreamSelections getStreamSelections() {
        return mStreamSelections;
    }

    /**
     * @return the hdr configuration of the video
     */
    public boolean isHdr() {
        return mIsHdr;
    }

    /**
     * @return Requested manifest language (e.g. salang)
     */
    public @Nullable String getManifestLanguageCode() {
        return mManifestLanguageCode;
    }

    /**
     * @return Original language (from title metadata)
     */
    public @Nullable String getMetadataLanguageCode() {
        return mMetadataLanguageCode;
    }

    /**
     * @return id of the selected audio track on stream start.
     */
    public @Nullable String getAudioTrackId() {
        // Null when no audio track id was supplied at start.
        return mAudioTrackId;
    }

    /**
     * @return true if the stream is live
     */
    public boolean isLiveStream() {
        return mIsLiveStream;
    }

    /**
     * @return true if Rapid Recap is requested on the stream
     */
    public boolean isRapidRecapRequested() {
        return mIsRapidRecapRequested;
    }

    /**
     * @return {@link ContentStoreType}
     */
    public @Nonnull ContentStoreType getContentStoreType() {
        return mContentStoreType;
    }

    /**
     * @return {@link AudioFormat}
     */
    public @Nonnull AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * @return Audio codec used for playback
     */
    public @Nonnull String getAudioCodec() {
        return mAudioCodec;
    }
}
