package com.amazon.avod.userdownload;

import android.util.Pair;

import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * A PlaybackDownloadRequest contains all of the (content-related) information needed to enqueue a
 * download for playback.
 */
public class PlaybackDownloadRequest {
    private final String mTitleId;
    private final PlaybackDownloadLocationConfig mPlaybackDownloadLocationConfig;
    private final MediaQuality mMediaQuality;
    private final AudioFormat mAudioFormat;
    private ImmutableList<String> mAudioTrackIds;
    private final UserDownloadLocation mDownloadLocation;
    private final Optional<String> mDownloadRootDir;
    private final ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList;
    private final GeneralDownloadConfig mGeneralDownloadConfig;

    @Nonnull
    private final Map<String, String> mSessionContext;

    @Nonnull
    private final Optional<String> mPlayerSDKPlaybackToken;

    @Nonnull
    private final Optional<String> mPlayerSDKAudioStreamMatchers;

    @Nonnull
    private final Optional<String> mPlayerSDKTimedTextStreamMatchers;

    /**
     * Required fields are null-checked here rather than in the setters, so a missing
     * setMediaQuality or setAudioFormat call fails only at build(). Title ID, audio track IDs,
     * metadata list, session context and the PlayerSDK values are copied without a check.
     */
    private PlaybackDownloadRequest(@Nonnull final Builder builder) {
        mTitleId = builder.mTitleId;
        mPlaybackDownloadLocationConfig =
                checkNotNull(builder.mPlaybackDownloadLocationConfig, "builder.mPlaybackDownloadLocationConfig");
        mMediaQuality = checkNotNull(builder.mMediaQuality, "builder.mMediaQuality");
        mAudioFormat = checkNotNull(builder.mAudioFormat, "builder.mAudioFormat");
        mAudioTrackIds = builder.mAudioTrackIds;
        mDownloadLocation = checkNotNull(builder.mDownloadLocation, "builder.mDownloadLocation");
        mDownloadRootDir = checkNotNull(builder.mDownloadRootDir, "builder.mDownloadRootDir");
        mAudioTrackMetadataList = builder.mAudioTrackMetadataList;
        mGeneralDownloadConfig = checkNotNull(builder.mGeneralDownloadConfig, "builder.mGeneralDownloadConfig");
        mSessionContext = builder.mSessionContext;
        mPlayerSDKPlaybackToken = builder.mPlayerSDKPlaybackToken;
        mPlayerSDKAudioStreamMatchers = builder.mPlayerSDKAudioStreamMatchers;
        mPlayerSDKTimedTextStreamMatchers = builder.mPlayerSDKTimedTextStreamMatchers;

        // This covers every current UserDownloadLocation constant, so any non-null location passes
        // today. A constant added to that enum is rejected here until it is listed.
        checkState(mDownloadLocation == UserDownloadLocation.INTERNAL_STORAGE
               || mDownloadLocation == UserDownloadLocation.EMULATED_STORAGE
               || mDownloadLocation == UserDownloadLocation.SD_CARD,
                "Unsupported download location: %s", mDownloadLocation);
    }

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * The map is serialized to JSON on every call. convertToPlaybackDownload serializes it again
     * on its own.
     */
    @Nonnull
    public String getSessionContext() {
        return DownloadSessionContextUtil.mapToJSON(mSessionContext);
    }

    /**
     * @return A PlaybackDownload object generated from the information provided to the
     *         PlaybackDownloadRequest.
     * @throws com.amazon.avod.userdownload.PlaybackDownloadRequest.IllegalPlaybackDownloadRequestException
     *             Thrown if the PlaybackDownloadRequest contains conflicting
     *             or not yet implemented configuration.
     */
    public PlaybackDownload convertToPlaybackDownload()
            throws IllegalPlaybackDownloadRequestException {

        // Every download built from a request starts in QUEUEING with no session ID. The request's
        // own fields only fill in content and location.
        final PlaybackDownload.Builder builder = PlaybackDownload.newBuilder(mTitleId, mPlaybackDownloadLocationConfig)
                .setSessionContext(DownloadSessionContextUtil.mapToJSON(mSessionContext))
                .setAudioFormat(mAudioFormat)
                .setAudioTrackIds(mAudioTrackIds)
                .setDownloadQuality(mMediaQuality)
                .setSessionId(Optional.<String>absent())
                .setState(UserDownloadState.QUEUEING)
                .setPlayerSDKPlaybackToken(mPlayerSDKPlaybackToken)
                .setPlayerSDKAudioStreamMatchers(mPlayerSDKAudioStreamMatchers)
                .setPlayerSDKTimedTextStreamMatchers(mPlayerSDKTimedTextStreamMatchers);

        // The relative path is computed once and used by both branches below.
        final File relativePath = mPlaybackDownloadLocationConfig.getRelativePathFromTitleId(mTitleId);

        // An explicit root dir (set via setExplicitDownloadRootDir) is used as given. The location
        // is kept, and no relative path is stored. For example, root "/mnt/x" with relative "a/b"
        // gives "/mnt/x/a/b".
        if (mDownloadRootDir.isPresent()) {
            final File absolutePath = new File(mDownloadRootDir.get(), relativePath.getPath());
            builder.setStoragePath(mDownloadLocation, absolutePath, Optional.<File>absent());
        } else {
            // Without an explicit root, the location config picks the absolute path. The location
            // stored is the one it returns, which may differ from mDownloadLocation. The relative
            // path is kept so the download can be resolved again.
            final Pair<UserDownloadLocation, File> downloadLocationAndPath =
                    mPlaybackDownloadLocationConfig.getBestAvailableAbsolutePath(mDownloadLocation, relativePath);
            builder.setStoragePath(downloadLocationAndPath.first, downloadLocationAndPath.second,
                    Optional.of(relativePath));
        }

        builder.setAudioTrackMetadataList(mAudioTrackMetadataList);

        // The store type follows the general config at conversion time, not at build time.
        if (mGeneralDownloadConfig.isSingleFileDownloadEnabled()) {
            builder.setDownloadStoreType(DownloadStoreType.SINGLE_FILE);
        } else {
            builder.setDownloadStoreType(DownloadStoreType.FRAGMENTED);
        }

        return builder.build();
    }

    /**
     * @return The expected builder which will generate a PlaybackDownloadRequest object with the
     *         correct values configured from their defaults.
     */
    public static Builder newBuilder(@Nonnull final PlaybackDownloadLocationConfig playbackDownloadLocationConfig,
                                     @Nonnull final GeneralDownloadConfig generalDownloadConfig) {
        return new Builder(playbackDownloadLocationConfig, generalDownloadConfig);
    }

    /**
     * See {@link PlaybackDownloadRequest#newBuilder(PlaybackDownloadLocationConfig, GeneralDownloadConfig)} for use.
     */
    public static class Builder {
        private PlaybackDownloadLocationConfig mPlaybackDownloadLocationConfig;
        private GeneralDownloadConfig mGeneralDownloadConfig;
        private AudioFormat mAudioFormat;
        private Map<String, String> mSessionContext;
        private MediaQuality mMediaQuality;
        private String mTitleId;
        /**
         * Defaults: no audio track IDs, INTERNAL_STORAGE, no root dir override, no audio metadata,
         * and all PlayerSDK values absent.
         */
        private ImmutableList<String> mAudioTrackIds = ImmutableList.of();
        @Nullable
        private UserDownloadLocation mDownloadLocation = UserDownloadLocation.INTERNAL_STORAGE;
        @Nonnull
        private Optional<String> mDownloadRootDir = Optional.absent();
        @Nonnull
        private ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList = ImmutableList.of();
        @Nonnull
        private Optional<String> mPlayerSDKPlaybackToken = Optional.absent();
        @Nonnull
        private Optional<String> mPlayerSDKAudioStreamMatchers = Optional.absent();
        @Nonnull
        private Optional<String> mPlayerSDKTimedTextStreamMatchers = Optional.absent();

        private Builder(@Nonnull final PlaybackDownloadLocationConfig playbackDownloadLocationConfig,
                        @Nonnull final GeneralDownloadConfig generalDownloadConfig) {
            mPlaybackDownloadLocationConfig = checkNotNull(playbackDownloadLocationConfig, "playbackDownloadLocationConfig");
            mGeneralDownloadConfig = checkNotNull(generalDownloadConfig, "generalDownloadConfig");
        }

        @Nonnull
        public PlaybackDownloadRequest build() {
            return new PlaybackDownloadRequest(this);
        }

        /**
         * Sets the ASIN for the download request.
         */
        public Builder setTitleId(final String titleId) {
            this.mTitleId = titleId;
            return this;
        }

        /**
         * @return The titleId, if set, or null if not yet set.
         */
        @Nullable
        public String getTitleId() {
            return mTitleId;
        }

        /**
         * Sets the list of {@link com.amazon.avod.content.urlvending.AudioTrackMetadata}s for the download.
         */
        public Builder setAudioTrackMetadataList(final ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {
            this.mAudioTrackMetadataList = audioTrackMetadataList;
            return this;
        }

        /**
         * Sets the media quality of the download request.
         */
        public Builder setMediaQuality(@Nonnull final MediaQuality mediaQuality) {
            this.mMediaQuality = Preconditions.checkNotNull(mediaQuality, "mediaQuality");
            return this;
        }

        /**
         * Sets the audio format of the download request.
         */
        public Builder setAudioFormat(@Nonnull final AudioFormat audioFormat) {
            this.mAudioFormat = Preconditions.checkNotNull(audioFormat, "audioFormat");
            return this;
        }

        /**
         * Sets the list of audio tracks to be downloaded from this movie.
         *
         * @param audioTrackIds This list may be empty. An empty list is the default if this setter
         *                      is not explicitly called.
         */
        public Builder setAudioTrackIds(@Nonnull final ImmutableList<String> audioTrackIds) {
            mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
            return this;
        }

        /**
         * Sets the storage location for downloaded content to be stored into.
         * Calling this after {@link #setExplicitDownloadRootDir(UserDownloadLocation, String)}
         * results in an {@link IllegalStateException}.
         * @param downloadLocation Defines where the download is to be stored. Cannot be null.
         */
        public Builder setStorageLocation(@Nonnull final UserDownloadLocation downloadLocation) {
            // Once an explicit root dir is set, the location is fixed with it. The reverse order
            // is allowed: setExplicitDownloadRootDir overwrites an earlier location.
            checkState(!mDownloadRootDir.isPresent(),
                    "Not allowed to specify explicit download location (%s) if download root directory override is in use", downloadLocation);
            mDownloadLocation = Preconditions.checkNotNull(downloadLocation, "downloadLocation");
            return this;
        }

        /**
         * Sets an explicit download location (user download location type + root directory)
         * which will override the default that is normally used.
         * If {@link #setStorageLocation(UserDownloadLocation)} was called before this method,
         * the values passed in this method <strong>will be used</strong>.
         *
         * @param downloadLocation The abstract location/type of the download.
         * @param downloadRootDir The actual root directory to be used for the download.
         */
        public Builder setExplicitDownloadRootDir(@Nonnull final UserDownloadLocation downloadLocation,
                                                  @Nonnull final String downloadRootDir) {
            mDownloadLocation = Preconditions.checkNotNull(downloadLocation, "downloadLocation");
            mDownloadRootDir = Optional.of(Preconditions.checkNotNull(downloadRootDir, "downloadRootDir"));
            return this;
        }

        /**
         * Sets the session context of this download request.
         */
        public Builder setSessionContext(@Nonnull final Map<String, String> sessionContext) {
            mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
            return this;
        }

        /**
         * Sets the PlayerSDK playback token. Relevant for downloads initiated using the PlayerSDK.
         */
        public Builder setPlayerSDKPlaybackToken(@Nonnull final Optional<String> playerSDKPlaybackToken) {
            mPlayerSDKPlaybackToken = Preconditions.checkNotNull(playerSDKPlaybackToken, "playerSDKPlaybackToken");
            return this;
        }

        /**
         * Sets the PlayerSDK audio stream matchers. Relevant for downloads initiated using the PlayerSDK.
         */
        public Builder setPlayerSDKAudioStreamMatchers(@Nonnull final Optional<String> playerSDKAudioStreamMatchers) {
            mPlayerSDKAudioStreamMatchers = Preconditions.checkNotNull(playerSDKAudioStreamMatchers, "playerSDKAudioStreamMatchers");
            return this;
        }

        /**
         * Sets the PlayerSDK timed text stream matchers. Relevant for downloads initiated using the PlayerSDK.
         */
        public Builder setPlayerSDKTimedTextStreamMatchers(@Nonnull final Optional<String> playerSDKTimedTextStreamMatchers) {
            mPlayerSDKTimedTextStreamMatchers = Preconditions.checkNotNull(playerSDKTimedTextStreamMatchers, "playerSDKTimedTextStreamMatchers");
            return this;
        }
    }

    /**
     * Thrown if a PlaybackDownloadRequest contains incompatible or not yet supported configuration.
     */
    public static class IllegalPlaybackDownloadRequestException extends Exception {
        public IllegalPlaybackDownloadRequestException(final String message) {
            super(message);
        }
    }

    /**
     * Thrown if a matching Playback Download Request is already present while enqueuing.
     */
    public static class DuplicatePlaybackDownloadRequestException extends Exception {
        public DuplicatePlaybackDownloadRequestException(final String message) {
            super(message);
        }
    }
}
