/*
 * Adapts a PlaybackDownload into a Downloadable. The video specification, the optional audio/video
 * URL set and the job type are fixed at construction, and the job type must be QUEUED or
 * DELETE_IMMEDIATELY. Other getters either return these cached values or read through to the
 * download or its optional DRM record. Equality covers the download, the state and the storage
 * path, and isEquivalent reuses it.
 */
package com.amazon.avod.userdownload.internal;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single job that is enqueued into the player download service.
 */
public class PlaybackDownloadJob implements Downloadable {

    private final PlaybackDownload mDownload;
    private final DownloadableState mDownloadableState;
    private final Map<String, String> mSessionContext;
    private final AudioVideoUrls mAudioVideoUrls;
    private final VideoSpecification mVideoSpecification;

    PlaybackDownloadJob(final @Nonnull PlaybackDownload download,
                        final @Nonnull DownloadableState downloadableState,
                        final @Nonnull Map<String, String> sessionContext) {
        mDownload = Preconditions.checkNotNull(download, "download");
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mDownloadableState = Preconditions.checkNotNull(downloadableState, "downloadableState");
        // Any other state throws IllegalArgumentException naming that state, so no job of an
        // unsupported type can be built.
        Preconditions.checkArgument((downloadableState == DownloadableState.DELETE_IMMEDIATELY
                        || downloadableState == DownloadableState.QUEUED),
                "Unsupported job type %s", downloadableState);

        // Built once; an absent session id or URL becomes a null reporting tag or null url in the
        // specification.
        mVideoSpecification = VideoSpecification.newBuilder()
                .setAudioFormat(mDownload.getAudioFormat())
                .setAudioTrackIds(mDownload.getAudioTrackIds())
                .setMediaQuality(mDownload.getDownloadQuality())
                .setReportingTag(mDownload.getSessionId().orNull())
                .setTitleId(mDownload.getAsin())
                .setUrl(mDownload.getUrl().orNull())
                .build();

        // URLs are built only when both the URL and the session id are present; if the URL exists
        // but the session id is absent, this stays null and getAudioVideoUrls returns null.
        mAudioVideoUrls = mDownload.getUrl().isPresent() && mDownload.getSessionId().isPresent()
                ? new AudioVideoUrlsBuilder()
                        .setContentUrls(ImmutableList.of(new ContentUrl(mDownload.getUrl().get(),
                                mDownload.getSessionId().get())))
                        .setAudioTrackMetadataList(mDownload.getAudioTrackMetadataList())
                        .setCompositePlaybackSettings(new CompositePlaybackSettings())
                        .build()
                : null;
    }

    /**
     * @return The underlying download this job represents.
     */
    public @Nonnull PlaybackDownload getDownload() {
        return mDownload;
    }

    @Override
    public @Nonnull VideoSpecification getSpecification() {
        return mVideoSpecification;
    }

    @Override
    public @Nonnull Map<String, String> getSessionContext() {
        // Returns the same map passed to the constructor.
        return mSessionContext;
    }

    @Override
    public @Nonnull File getStoragePath() {
        // Read through from the download on each call rather than cached.
        return mDownload.getStoragePath();
    }

    @Override
    public @Nonnull ContentSessionType getSessionType() {
        return ContentSessionType.DOWNLOAD;
    }

    @Override
    public @Nullable AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    @Override
    public @Nonnull DownloadableState getDownloadableState() {
        return mDownloadableState;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackDownloadJob)) {
            return false;
        }

        PlaybackDownloadJob other = (PlaybackDownloadJob)obj;
        // The session context, specification and URLs are left out, so two jobs for the same
        // download, state and path compare equal even if their session contexts differ.
        return Objects.equal(mDownload, other.mDownload)
                && Objects.equal(mDownloadableState, other.mDownloadableState)
                && Objects.equal(getStoragePath(), other.getStoragePath());
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal jobs hash alike.
        return Objects.hashCode(mDownload, mDownloadableState, getStoragePath());
    }

    @Override
    public boolean isEquivalent(final Downloadable other) {
        // Because this delegates to equals, any Downloadable that is not a PlaybackDownloadJob is
        // never equivalent.
        return equals(other);
    }

    @Override
    public @Nullable String getOfflineKeyId() {
        // Returns null when the download has no DRM record; the other DRM-derived getters follow
        // the same rule.
        final DrmRecord drmRecord = mDownload.getDrmRecord().orNull();
        return drmRecord == null ? null : drmRecord.getOfflineKeyId();
    }

    @Override
    public @Nullable DrmScheme getDrmScheme() {
        final DrmRecord drmRecord = mDownload.getDrmRecord().orNull();
        return drmRecord == null ? null : drmRecord.getDrmScheme();
    }

    @Override
    public @Nonnull DownloadStoreType getDownloadStoreType() {
        return mDownload.getDownloadStoreType();
    }

    @Override
    public @Nullable RendererSchemeType getRendererSchemeType() {
        final DrmRecord drmRecord = mDownload.getDrmRecord().orNull();
        return drmRecord == null ? null : drmRecord.getRendererSchemeType();
    }

    @Override
    public String toString() {
        // Only the download is printed, under the label "Job".
        return MoreObjects.toStringHelper("Job").addValue(mDownload).toString();
    }

    @Override
    public @Nullable String getQosNote() {
        // Player download jobs do not provide a QoS note.
        return null;
    }

    @Override
    public boolean isLicensable() {
        // Player download jobs are always licensable.
        return true;
    }
}
