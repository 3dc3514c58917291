package com.amazon.avod.userdownload;

import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.playerchrome.models.inplaybackrating.InPlaybackRating;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Download data needed by the player for offline playback.
 */
public interface PVDownloadPlayerShim {
    /**
     * @return The media quality of this download.
     */
    @Nonnull
    MediaQuality getDownloadQuality();

    /**
     * @return The downloaded runtime in milliseconds.
     */
    @Nonnegative
    long getDownloadedRuntimeInMs();

    /**
     * Returned as an Optional that is never null. It is absent when no value is available, and it
     * is separate from the non-negative downloaded runtime.
     */
    @Nonnull
    Optional<Long> getActualRuntimeInMs();

    /**
     * @return A List of {@link AudioTrackMetadata}s of the downloaded video.
     */
    @Nonnull
    ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList();

    /**
     * @return The audio track IDs of this download.
     */
    @Nonnull
    ImmutableList<String> getAudioTrackIds();

    /**
     * @return The Audio Format of this download
     */
    @Nonnull
    AudioFormat getAudioFormat();

    /**
     * @return The cuepoint playlist info of this download, if any
     */
    @Nonnull
    Optional<CuepointPlaylistInfo> getCuepointPlaylistInfo();

    /**
     * Never null.
     */
    @Nonnull
    DownloadStoreType getDownloadStoreType();

    /**
     * @return The session ID associated with this download, if any
     */
    @Nonnull
    Optional<String> getSessionId();

    /**
     * @return The in-playback rating overlay metadata, or null if there is none.
     */
    @Nullable
    InPlaybackRating getOverlayMetadata();

    /**
     * @return The path where this download is located on the file system.
     */
    @Nonnull
    File getStoragePath();

    /**
     * @return The URL associated with this download, if any.
     */
    @Nonnull
    Optional<String> getUrl();

    /**
     * Deprecated. Absent when the download carries no DRM scheme.
     */
    @Deprecated
    @Nonnull
    Optional<DrmScheme> getDrmScheme();

    /**
     * Absent when there is no DRM asset id; never null.
     */
    @Nonnull
    Optional<String> getDrmAssetId();

    /**
     * @return the userId associated with the download.
     */
    @Nonnull
    String getUserId();

    /**
     * @return The renderer scheme type of this download, if any.
     */
    @Deprecated
    @Nonnull
    Optional<RendererSchemeType> getRendererSchemeType();

    /**
     * @return The state that the download is in.
     */
    @Nonnull
    UserDownloadState getState();

    /**
     * Callers use this flag itself, not getState, to tell whether the download can be watched.
     */
    boolean isReadyToWatch();

    /**
     * Absent when no error is recorded; never null.
     */
    @Nonnull
    Optional<MediaErrorCode> getErrorCode();

    /**
     * Deprecated. Absent when there is no offline key id.
     */
    @Deprecated
    @Nonnull
    Optional<String> getOfflineKeyId();

    /**
     * Absent when the download has no DRM record, which is the type DrmPersistence stores.
     */
    @Nonnull
    Optional<DrmRecord> getDrmRecord();

}
