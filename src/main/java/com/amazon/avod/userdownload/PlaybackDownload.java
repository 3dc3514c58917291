/*
 * Immutable value object for one download: it holds the ASIN key, the owner's session context,
 * storage paths, DRM data, state and error, quality, audio choices, progress, size, queue
 * position, player SDK strings and cuepoint info. The nested Builder gathers these values, either
 * fresh from a key or copied from an existing download, and build() hands them to the constructor.
 * The constructor validates them, reconciles state against the persisted error code and caps the
 * percentage. Equality and hashing use only the ASIN key. Read-side helpers derive downloaded
 * runtime and size, QoS notes and a Base64 opaque key.
 */
package com.amazon.avod.userdownload;

import android.util.Base64;

import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.playerchrome.models.inplaybackrating.InPlaybackRating;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Value object for managing download state for a given Playback Experience
 */
public class PlaybackDownload implements PVDownloadPlayerShim {

    // Maps each media quality to the download quality name reported in QoS notes.
    private static final ImmutableMap<MediaQuality, String> QOS_MEDIA_QUALITY_CONVERSION = Preconditions2.checkFullKeyMapping(
            MediaQuality.class,
            ImmutableMap.of(
                    MediaQuality.LOWEST, DownloadQuality.DATA_SAVER.name(),
                    MediaQuality.LOW, DownloadQuality.GOOD.name(),
                    MediaQuality.MEDIUM, DownloadQuality.BETTER.name(),
                    MediaQuality.HIGH, DownloadQuality.BEST.name(),
                    MediaQuality.HIGHEST, "Unknown"
            )
    );

    /**
     * Bytes in one megabyte as DataUnit converts it, truncated to long; toQosNote divides the file
     * size by it for the Size entry.
     */
    private static final long BYTES_PER_MEGABYTE = (long) DataUnit.MEGABYTES.toBytes(1.0F);
    private final DateFormat mQosDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    /**
     * Identity of the download; equals and hashCode compare only this key, so every other field
     * can change without changing equality.
     */
    private final DownloadKey mDownloadKey;
    /**
     * Owner of the download; getUserId returns it, and getPlaybackSessionContext parses it as
     * JSON, while every note masks it.
     */
    private final String mSessionContext;
    private final File mStoragePath;
    private final Optional<File> mRelativeStoragePath;
    private final UserDownloadLocation mUserDownloadLocation;
    private final Optional<String> mDrmAssetId;
    private final Optional<DrmRecord> mDrmRecord;

    private final UserDownloadState mState;
    /**
     * Kept whatever the state, but getErrorCode only exposes it while the state is ERROR.
     */
    private final Optional<MediaErrorCode> mPersistedErrorCode;
    private final MediaQuality mDownloadQuality;
    private final ImmutableList<String> mAudioTrackIds;
    private final AudioFormat mAudioFormat;
    private final Optional<String> mUrl;
    private final Optional<String> mSessionId;
    private final Optional<Long> mActualRuntime;
    private final ProgressMilestone mProgressMilestone;
    /**
     * Always within 0..100 after construction; the downloaded runtime and size are scaled by it.
     */
    private final float mPercentage;
    private final long mFileSizeBytes;
    /**
     * Not validated, so any int, including negative, is stored as given.
     */
    private final int mQueuePosition;
    private final ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList;
    private final DownloadStoreType mDownloadStoreType;
    private final Optional<String> mPlayerSDKPlaybackToken;
    private final Optional<String> mPlayerSDKAudioStreamMatchers;
    private final Optional<String> mPlayerSDKTimedTextStreamMatchers;
    @Nullable
    private final CuepointPlaylistInfo mCuepointPlaylistInfo;

    PlaybackDownload(@Nonnull final DownloadKey downloadKey, @Nonnull final String sessionContext,
            @Nonnull final File storagePath, @Nonnull final Optional<File> relativeStoragePath,
            @Nonnull final UserDownloadLocation downloadLocation,
            @Nonnull final Optional<String> drmAssetId, @Nonnull final Optional<DrmRecord> drmRecord,
            @Nonnull final UserDownloadState state, @Nonnull final MediaQuality quality,
            @Nonnull final ImmutableList<String> audioTrackIds, @Nonnull final AudioFormat audioFormat,
            @Nonnull final Optional<MediaErrorCode> persistedErrorCode,
            @Nonnull final Optional<String> url,
            @Nonnull final Optional<String> sessionId,
            @Nonnull final Optional<Long> actualRuntime,
            @Nonnull final ProgressMilestone progressMilestone,
            @Nonnegative final float percentage, @Nonnegative final long fileSizeBytes, final int queuePosition,
            @Nonnull final Optional<String> playerSDKPlaybackToken, @Nonnull final Optional<String> playerSDKAudioStreamMatchers,
            @Nonnull final Optional<String> playerSDKTimedTextStreamMatchers,
            @Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList,
            @Nonnull final DownloadStoreType downloadStoreType,
            @Nullable final CuepointPlaylistInfo cuepointPlaylistInfo) {
        mDownloadKey = Preconditions.checkNotNull(downloadKey, "downloadKey");
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mStoragePath = Preconditions.checkNotNull(storagePath, "storagePath");
        mRelativeStoragePath = Preconditions.checkNotNull(relativeStoragePath, "relativeStoragePath");
        mUserDownloadLocation = Preconditions.checkNotNull(downloadLocation, "downloadLocation");

        // A drmRecord is only allowed together with a drmAssetId
        mDrmAssetId = Preconditions.checkNotNull(drmAssetId, "drmAssetId");
        mDrmRecord = Preconditions.checkNotNull(drmRecord, "drmRecord");
        // For example, drmAssetId absent with a present drmRecord throws IllegalArgumentException,
        // while an asset id without a record is accepted.
        if (drmRecord.isPresent()) {
            Preconditions.checkArgument(mDrmAssetId.isPresent(), "drmAssetId is required when drmRecord is present");
        }

        Preconditions.checkNotNull(state, "state");
        Preconditions.checkNotNull(persistedErrorCode, "persistedErrorCode");

        // Cases: a state outside WORK_NEEDED_STATES with a code becomes ERROR and keeps the code;
        // ERROR without a code stays ERROR with DOWNLOAD_UNKNOWN_ERROR; anything else keeps both
        // state and code as given.
        UserDownloadState resolvedState = state;
        // If the state is not WORK_NEEDED and there exists an error code we log a warning and transition to ERROR state
        if ((!UserDownloadState.WORK_NEEDED_STATES.contains(state)) && persistedErrorCode.isPresent()){
            Preconditions2.failWeakly("Unexpected state %s in the presence of an errorCode - %s. Overriding state to ERROR",
                    state, persistedErrorCode.orNull());
            resolvedState = UserDownloadState.ERROR;
            mPersistedErrorCode = persistedErrorCode;
        }
        // If the state is ERROR but there is no error code we log a warning and set a default download error
        else if ((state == UserDownloadState.ERROR) && (!persistedErrorCode.isPresent())) {
            Preconditions2.failWeakly("Error code is absent but download state is ERROR. Overriding error code to default.");
            mPersistedErrorCode = Optional.of(StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR);
        } else {
            mPersistedErrorCode = persistedErrorCode;
        }
        // Assigned once after the branches because mState is final and only the first branch
        // changes the state.
        mState = resolvedState;

        mDownloadQuality = Preconditions.checkNotNull(quality, "downloadQuality");
        mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        mAudioFormat = Preconditions.checkNotNull(audioFormat, "audioFormat");
        mUrl = Preconditions.checkNotNull(url, "url");
        mSessionId = Preconditions.checkNotNull(sessionId, "sessionId");

        mActualRuntime = Preconditions.checkNotNull(actualRuntime, "actualRuntime");
        if (mActualRuntime.isPresent()) {
            Preconditions2.checkNonNegative(mActualRuntime.get(), "mActualRuntime.get()");
        }

        mProgressMilestone = Preconditions.checkNotNull(progressMilestone, "progressMilestone");
        // NaN also fails this check, because NaN >= 0 is false.
        Preconditions.checkArgument(percentage >= 0, "percentage = %s, percentage should be >= 0", percentage);
        // The percentage is capped at 100%
        mPercentage = Math.min(percentage, 100);

        // checkNonNegative returns its argument, which lets the check and the assignment share one
        // line.
        mFileSizeBytes = Preconditions2.checkNonNegative(fileSizeBytes, "fileSizeBytes");
        mQueuePosition = queuePosition;

        mAudioTrackMetadataList = Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        mDownloadStoreType = Preconditions.checkNotNull(downloadStoreType, "downloadStoreType");

        mPlayerSDKPlaybackToken = Preconditions.checkNotNull(playerSDKPlaybackToken, "playerSDKPlaybackToken");
        mPlayerSDKAudioStreamMatchers = Preconditions.checkNotNull(playerSDKAudioStreamMatchers, "playerSDKAudioStreamMatchers");
        mPlayerSDKTimedTextStreamMatchers =
                Preconditions.checkNotNull(playerSDKTimedTextStreamMatchers, "playerSDKTimedTextStreamMatchers");
        // Stored possibly null; getCuepointPlaylistInfo wraps it back into an Optional.
        mCuepointPlaylistInfo = cuepointPlaylistInfo;
    }

    /**
     * Convenience overloads take the location config from the PlaybackDownloads singleton, so that
     * instance must be available when they are called.
     */
    public static Builder newBuilder(@Nonnull final PlaybackDownload from) {
        return newBuilder(from, PlaybackDownloads.getInstance().getLocationConfig());
    }

    public static Builder newBuilder(@Nonnull final String asin) {
        return newBuilder(asin, PlaybackDownloads.getInstance().getLocationConfig());
    }

    public static Builder newBuilder(@Nonnull final DownloadKey downloadKey,
                                     @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig) {
        return new Builder(downloadKey, downloadLocationConfig);
    }

    public static Builder newBuilder(@Nonnull final PlaybackDownload from,
                                     @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig) {
        return new Builder(from, downloadLocationConfig);
    }

    public static Builder newBuilder(@Nonnull final String asin,
                                     @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig) {
        // Wraps the ASIN in a new DownloadKey, so a Builder made from the same ASIN yields a
        // download equal to the original.
        return new Builder(new DownloadKey(asin), downloadLocationConfig);
    }

    @Nonnull
    public String getAsin() {
        return mDownloadKey.getAsin();
    }

    @Nonnull
    @Override
    public String getUserId() {
        // The user id is the session context string itself, not a value parsed out of it.
        return getSessionContext();
    }

    @Nonnull
    public Map<String, String> getPlaybackSessionContext() {
        // Parsed again on each call, so callers that need the map repeatedly should keep the
        // result.
        return DownloadSessionContextUtil.JSONToMap(getSessionContext());
    }

    @Nullable
    public String getPlayerSDKPlaybackToken() {
        // The player SDK Optionals are exposed as nullable strings; the copying Builder turns them
        // back into Optionals with fromNullable.
        return mPlayerSDKPlaybackToken.orNull();
    }

    @Nullable
    public String getPlayerSDKAudioStreamMatchers() {
        return mPlayerSDKAudioStreamMatchers.orNull();
    }

    @Nullable
    public String getPlayerSDKTimedTextStreamMatchers() {
        return mPlayerSDKTimedTextStreamMatchers.orNull();
    }

    @Override
    @Nonnull
    public Optional<String> getDrmAssetId() {
        return mDrmAssetId;
    }

    @Override
    @Nonnull
    public Optional<DrmRecord> getDrmRecord() {
        return mDrmRecord;
    }

    @Override
    @Deprecated
    @Nonnull
    public Optional<String> getOfflineKeyId() {
        // The deprecated DRM accessors derive their values from the DrmRecord and are absent when
        // no record is stored.
        if (mDrmRecord.isPresent()) {
            // fromNullable turns a record without an offline key id into absent instead of
            // throwing.
            return Optional.fromNullable(mDrmRecord.get().getOfflineKeyId());
        } else {
            return Optional.absent();
        }
    }

    @Override
    @Deprecated
    @Nonnull
    public Optional<DrmScheme> getDrmScheme() {
        if (mDrmRecord.isPresent()) {
            // Optional.of throws NullPointerException if a present record returns a null scheme;
            // the renderer scheme accessor below behaves the same.
            return Optional.of(mDrmRecord.get().getDrmScheme());
        } else {
            return Optional.absent();
        }
    }

    @Override
    @Deprecated
    @Nonnull
    public Optional<RendererSchemeType> getRendererSchemeType() {
        if (mDrmRecord.isPresent()) {
            return Optional.of(mDrmRecord.get().getRendererSchemeType());
        } else {
            return Optional.absent();
        }
    }

    @Override
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
        return mAudioTrackMetadataList;
    }

    @Override
    @Nonnull
    public Optional<CuepointPlaylistInfo> getCuepointPlaylistInfo() {
        return Optional.fromNullable(mCuepointPlaylistInfo);
    }

    @Override
    @Nonnull
    public DownloadStoreType getDownloadStoreType() {
        return mDownloadStoreType;
    }

    @Override
    @Nonnull
    public File getStoragePath() {
        return mStoragePath;
    }

    @Nonnull
    public Optional<File> getRelativeStoragePath() {
        return mRelativeStoragePath;
    }

    @Nonnull
    public UserDownloadLocation getUserDownloadLocation() {
        return mUserDownloadLocation;
    }

    @Override
    @Nonnull
    public UserDownloadState getState() {
        return mState;
    }

    @Override
    @Nonnull
    public MediaQuality getDownloadQuality() {
        return mDownloadQuality;
    }

    @Override
    @Nonnull
    public ImmutableList<String> getAudioTrackIds() {
        return mAudioTrackIds;
    }

    @Override
    @Nonnull
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    @Nonnull
    public Optional<MediaErrorCode> getErrorCode() {
        // A code persisted under any other state is hidden here; getPersistedErrorCode returns it
        // regardless of state.
        if (mState == UserDownloadState.ERROR) {
            return mPersistedErrorCode;
        }
        return Optional.absent();
    }

    /**
     * Available at any time, even when not in an {@link UserDownloadState#ERROR} state
     */
    @Deprecated
    @Nonnull
    public Optional<MediaErrorCode> getPersistedErrorCode() {
        return mPersistedErrorCode;
    }

    @Override
    @Nonnull
    public Optional<String> getUrl() {
        return mUrl;
    }

    @Override
    @Nonnull
    public Optional<String> getSessionId() {
        return mSessionId;
    }

    @Override
    @Nonnull
    @Nonnegative
    public Optional<Long> getActualRuntimeInMs() {
        return mActualRuntime;
    }

    @Nonnull
    public ProgressMilestone getProgressMilestone() {
        return mProgressMilestone;
    }

    @Override
    public boolean isReadyToWatch() {
        // Compares numeric values, so any milestone numbered at or above READY_TO_WATCH counts as
        // watchable.
        return mProgressMilestone.getNumericValue() >= ProgressMilestone.READY_TO_WATCH.getNumericValue();
    }

    public boolean isCompleted() {
        return mProgressMilestone.getNumericValue() >= ProgressMilestone.COMPLETED.getNumericValue();
    }

    @Nonnegative
    public float getPercentage() {
        return mPercentage;
    }

    public long getFileSizeBytes() {
        return mFileSizeBytes;
    }

    @Override
    @Nonnegative
    public long getDownloadedRuntimeInMs() {
        final Optional<Long> actualRuntimeInMs = getActualRuntimeInMs();
        if (actualRuntimeInMs.isPresent()) {
            // The arithmetic runs in float before truncation; for example, 25% of a 7,200,000 ms
            // runtime gives 25 * 7200000 / 100 = 1,800,000 ms.
            return (long) (getPercentage() * actualRuntimeInMs.get() / 100);
        }
        // Without a known runtime no progress can be scaled, so zero is reported whatever the
        // percentage.
        return 0;
    }

    @Nonnegative
    public long getDownloadedFileSize() {
        // For example, 50% of 2,000,000 bytes gives 0.5 * 2000000 = 1,000,000 bytes; the result is
        // truncated toward zero.
        return (long) ((getPercentage() / 100) * mFileSizeBytes);
    }

    public int getQueuePosition() {
        return mQueuePosition;
    }

    private DownloadKey getDownloadKey() {
        return mDownloadKey;
    }

    public String getOpaqueDownloadKey() {
        // The ASIN is wrapped in a versioned, Base64-encoded parameter string built by
        // DownloadKey.asOpaqueKey.
        return mDownloadKey.asOpaqueKey();
    }

    @Nonnull
    public String getSessionContext() {
        return mSessionContext;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackDownload)) {
            return false;
        }
        final PlaybackDownload that = (PlaybackDownload) obj;
        // Two downloads of the same ASIN are equal even with different state, paths or progress,
        // which matters when they are used in sets or as map keys.
        return mDownloadKey.equals(that.mDownloadKey);
    }

    @Override
    public int hashCode() {
        return mDownloadKey.hashCode();
    }

    @Override
    public String toString() {
        // omitNullValues drops the SessionId and Error entries when those Optionals are absent;
        // the owner is masked through PlayerDLog.maskString.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("Asin", mDownloadKey.getAsin())
                .add("Owner", PlayerDLog.maskString(getSessionContext()))
                .add("SessionId", mSessionId.orNull())
                .add("Error", mPersistedErrorCode.orNull())
                .add("State", mState)
                .toString();
    }

    /**
     * A detailed note of this download for QoS.
     */
    @Nonnull
    public String toQosNote() {
        mQosDateFormat.setTimeZone(TimeZone.getDefault());

        // Like toString and toShortQosNote, this note writes the owner's session context
        // masked.
        final MoreObjects.ToStringHelper stringHelper = MoreObjects.toStringHelper("")
                .add("Owner", PlayerDLog.maskString(getSessionContext()))
                .add("Loc", mUserDownloadLocation.getShortName())
                .add("Store", getDownloadStoreType().getShortName())
                .add("Qual", QOS_MEDIA_QUALITY_CONVERSION.get(mDownloadQuality));

        // Written whenever a code is persisted, even if the state is not ERROR, unlike
        // getErrorCode.
        if (mPersistedErrorCode.isPresent()) {
            stringHelper.add("Error", mPersistedErrorCode.get());
        }

        stringHelper.add("Audio", mAudioTrackIds)
                .add("Audio_Fmt", mAudioFormat);

        if (mFileSizeBytes > 0) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, and the
            // size is shown with two decimals; a zero size is left out.
            stringHelper.add("Size", String.format(Locale.US, "%.2fMB", mFileSizeBytes / (double) BYTES_PER_MEGABYTE));
        }

        if (getDrmRecord().isPresent()) {
            // The record's own QoS note is appended as an unnamed value.
            stringHelper.addValue(getDrmRecord().get().toQosNote());
            // The queue position is written only for downloads with a DRM record whose state is
            // neither DOWNLOADED nor DOWNLOADING.
            if (!((mState == UserDownloadState.DOWNLOADED) || (mState == UserDownloadState.DOWNLOADING))) {
                stringHelper.add("Queue_Pos", mQueuePosition);
            }
        }

        if (mUrl.isPresent()) {
            final int manifestUrlDomainLength = 50;
            // Long URLs are cut down to the characters from index 7 up to 50
            final int urlLength = mUrl.get().length();
            final String url = mUrl.get();
            // For example, a 60-character URL becomes its characters from index 7 to 49 (43
            // characters), a 50-character URL is cut the same way, and a 49-character URL is
            // written whole.
            stringHelper.add("Url", urlLength >= manifestUrlDomainLength ? url.substring(7, manifestUrlDomainLength) : url);
        }

        return stringHelper.toString();
    }

    /** A short QoS note with only the ASIN and the masked owner */
    @Nonnull
    public String toShortQosNote() {
        // Gives only the ASIN and the masked owner, in the same brace format as toQosNote.
        return MoreObjects.toStringHelper("")
                .omitNullValues()
                .add("Asin", mDownloadKey.getAsin())
                .add("Owner", PlayerDLog.maskString(getSessionContext()))
                .toString();
    }

    /** Describes the owner relative to the current owner for QoS notes */
    @Nonnull
    private static final String ownerForQosNote(@Nonnull final String currentOwner,
                                                @Nonnull final Optional<String> owner) {
        if (!owner.isPresent()) {
            return "unknown";
        }
        if (Objects.equal(owner.get(), currentOwner)) {
            return "current";
        } else {
            return "other";
        }
    }

    /**
     * Always null for downloads.
     */
    @Override
    @Nullable
    public InPlaybackRating getOverlayMetadata() {
        return null;
    }

    /**
     * Value Object wrapping the asin key of this playback download.
     */
    static final class DownloadKey {
        /**
         * Version value written into every opaque key next to the ASIN.
         */
        static final String OPAQUE_KEY_VERSION = "2";
        static final String OPAQUE_VERSION_FIELD = "version";
        static final String OPAQUE_ASIN_FIELD = "asin";

        /**
         * Joins map entries as key=value pairs separated by &; the reader below splits strings in
         * the same format back into a map.
         */
        static final Joiner.MapJoiner OPAQUE_KEY_BUILDER = Joiner.on("&").withKeyValueSeparator("=");
        static final Splitter.MapSplitter OPAQUE_KEY_READER = Splitter.on("&").withKeyValueSeparator("=");

        private final String mAsin;

        /**
         * A null ASIN throws NullPointerException, so every key has an ASIN.
         */
        DownloadKey(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "asin");
        }

        @Nonnull
        public String getAsin() {
            return mAsin;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DownloadKey)) {
                return false;
            }
            final DownloadKey that = (DownloadKey) obj;
            // Objects.equal also tolerates nulls, although the constructor never admits one.
            return Objects.equal(mAsin, that.mAsin);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mAsin);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Asin", mAsin)
                    .toString();
        }

        public String asOpaqueKey() {
            // ImmutableMap.of keeps insertion order, so the version pair always comes before the
            // asin pair.
            final ImmutableMap<String, String> parameters = ImmutableMap.of(
                    OPAQUE_VERSION_FIELD, OPAQUE_KEY_VERSION,
                    OPAQUE_ASIN_FIELD, getAsin());
            // For example, ASIN "B0TEST" joins to "version=2&asin=B0TEST", whose UTF-8 bytes are
            // Base64 encoded; Base64.DEFAULT does not set NO_WRAP, so the result can contain line
            // breaks.
            return Base64.encodeToString(OPAQUE_KEY_BUILDER.join(parameters).getBytes(Charsets.UTF_8), Base64.DEFAULT);
        }
    }

    /**
     * Optional fields default to absent, the milestone to NOT_READY_TO_WATCH, and the numbers to
     * zero; every other reference is null until set, and build throws NullPointerException for any
     * required one left unset.
     */
    public static class Builder {
        /**
         * Used only by the setStoragePath overload that recomputes the absolute path.
         */
        private final PlaybackDownloadLocationConfig mDownloadLocationConfig;
        private DownloadKey mDownloadKey;
        private String mSessionContext;
        private File mStoragePath;
        private Optional<File> mRelativeStoragePath;
        private UserDownloadLocation mDownloadLocation;
        private Optional<String> mDrmAssetId = Optional.absent();
        private Optional<DrmRecord> mDrmRecord = Optional.absent();
        private Optional<MediaErrorCode> mPersistedErrorCode = Optional.absent();
        private UserDownloadState mState;
        private MediaQuality mDownloadQuality;
        private ImmutableList<String> mAudioTrackIds;
        private AudioFormat mAudioFormat;
        private Optional<String> mUrl = Optional.absent();
        private Optional<String> mSessionId = Optional.absent();
        private Optional<Long> mActualRuntime = Optional.absent();
        private int mQueuePosition;
        private ProgressMilestone mProgressMilestone = ProgressMilestone.NOT_READY_TO_WATCH;
        private float mPercentage;
        private long mFileSizeBytes;

        private ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList;

        private DownloadStoreType mDownloadStoreType;

        private Optional<String> mPlayerSDKPlaybackToken = Optional.absent();
        private Optional<String> mPlayerSDKAudioStreamMatchers = Optional.absent();
        private Optional<String> mPlayerSDKTimedTextStreamMatchers = Optional.absent();

        @Nullable
        private CuepointPlaylistInfo mCuepointPlaylistInfo;

        /**
         * Starts empty apart from the key, so the session context, paths, location, state,
         * quality, audio data and store type must all be set before build.
         */
        private Builder(@Nonnull final DownloadKey key,
                        @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig) {
            mDownloadKey = Preconditions.checkNotNull(key, "key");
            mDownloadLocationConfig = Preconditions.checkNotNull(downloadLocationConfig, "downloadLocationConfig");
        }

        /**
         * Copies the resolved state, the capped percentage and the persisted error code, not
         * getErrorCode, so an error survives a later state change.
         */
        private Builder(@Nonnull final PlaybackDownload from,
                        @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig) {
            Preconditions.checkNotNull(from, "download");
            mDownloadLocationConfig = Preconditions.checkNotNull(downloadLocationConfig, "downloadLocationConfig");

            // A new key built from the ASIN is equal to the source's key.
            mDownloadKey = new DownloadKey(from.getAsin());
            mSessionContext = from.getSessionContext();
            mState = from.getState();
            mAudioTrackIds = from.getAudioTrackIds();
            mAudioFormat = from.getAudioFormat();
            mDownloadQuality = from.getDownloadQuality();
            mPersistedErrorCode = from.getPersistedErrorCode();
            mUrl = from.getUrl();
            mSessionId = from.getSessionId();
            mActualRuntime = from.getActualRuntimeInMs();
            mQueuePosition = from.getQueuePosition();
            mProgressMilestone = from.getProgressMilestone();
            mPercentage = from.getPercentage();
            mFileSizeBytes = from.getFileSizeBytes();

            mDrmAssetId = from.getDrmAssetId();
            mDrmRecord = from.getDrmRecord();

            mStoragePath = from.getStoragePath();
            mRelativeStoragePath = from.getRelativeStoragePath();
            mDownloadLocation = from.getUserDownloadLocation();

            mAudioTrackMetadataList = from.getAudioTrackMetadataList();
            mDownloadStoreType = from.getDownloadStoreType();

            // The source exposes these as nullable strings, so fromNullable maps null back to
            // absent.
            mPlayerSDKPlaybackToken = Optional.fromNullable(from.getPlayerSDKPlaybackToken());
            mPlayerSDKAudioStreamMatchers = Optional.fromNullable(from.getPlayerSDKAudioStreamMatchers());
            mPlayerSDKTimedTextStreamMatchers = Optional.fromNullable(from.getPlayerSDKTimedTextStreamMatchers());
            mCuepointPlaylistInfo = from.getCuepointPlaylistInfo().orNull();
        }

        /**
         * All validation and the state and error reconciliation happen here, inside the
         * constructor; each call yields a new instance, and the Builder stays usable afterwards.
         */
        public PlaybackDownload build() {
            return new PlaybackDownload(mDownloadKey, mSessionContext, mStoragePath, mRelativeStoragePath, mDownloadLocation,
                    mDrmAssetId, mDrmRecord, mState, mDownloadQuality, mAudioTrackIds, mAudioFormat, mPersistedErrorCode, mUrl, mSessionId,
                    mActualRuntime, mProgressMilestone, mPercentage, mFileSizeBytes, mQueuePosition,
                    mPlayerSDKPlaybackToken, mPlayerSDKAudioStreamMatchers, mPlayerSDKTimedTextStreamMatchers,
                    mAudioTrackMetadataList, mDownloadStoreType, mCuepointPlaylistInfo);
        }

        /**
         * Sets the location and relative path of this download. The absolute path is recomputed from the location and
         * the relative path when the location config can do so; otherwise the given absolute path is used.
         */
        public Builder setStoragePath(@Nonnull final UserDownloadLocation downloadLocation,
                                      @Nonnull final File absolutePath,
                                      @Nonnull final Optional<File> relativePath) {
            mDownloadLocation = Preconditions.checkNotNull(downloadLocation, "downloadLocation");
            Preconditions.checkNotNull(absolutePath, "absolutePath");
            Preconditions.checkNotNull(relativePath, "relativePath");
            // A null relative path is passed to the config when relativePath is absent.
            final Optional<File> recomputedAbsolutePath = mDownloadLocationConfig.getAbsoluteStoragePathIfAvailable(mDownloadLocation, relativePath.orNull());
            // For example, when the config returns a path for this location and relative path,
            // that path is kept and absolutePath is ignored; when it returns absent, absolutePath
            // is used.
            mStoragePath = recomputedAbsolutePath.or(absolutePath);
            mRelativeStoragePath = relativePath;
            return this;
        }

        /**
         * Sets the absolute storage path, the relative storage path and the location as given.
         */
        public Builder setStoragePath(@Nonnull final File storagePath,
                                      @Nonnull final Optional<File> relativeStoragePath,
                                      @Nonnull final UserDownloadLocation downloadLocation) {
            // Unlike the other overload, nothing is recomputed through the location config.
            mStoragePath = Preconditions.checkNotNull(storagePath, "storagePath");
            mRelativeStoragePath = Preconditions.checkNotNull(relativeStoragePath, "relativePath");
            mDownloadLocation = Preconditions.checkNotNull(downloadLocation, "downloadLocation");
            return this;
        }

        public Builder setDrmAssetId(@Nonnull final Optional<String> drmAssetId) {
            mDrmAssetId = Preconditions.checkNotNull(drmAssetId, "drmAssetId");
            return this;
        }

        public Builder setDrmRecord(@Nonnull final Optional<DrmRecord> drmRecord) {
            mDrmRecord = Preconditions.checkNotNull(drmRecord, "drmRecord");
            return this;
        }

        public Builder setAudioTrackMetadataList(@Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {
            mAudioTrackMetadataList = Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");
            return this;
        }

        public Builder setCuepointPlaylistInfo(@Nullable final CuepointPlaylistInfo cuepointPlaylistInfo) {
            mCuepointPlaylistInfo = cuepointPlaylistInfo;
            return this;
        }

        public Builder setDownloadStoreType(@Nonnull final DownloadStoreType downloadStoreType) {
            mDownloadStoreType = Preconditions.checkNotNull(downloadStoreType, "downloadStoreType");
            return this;
        }

        public Builder setDownloadQuality(@Nonnull final MediaQuality downloadQuality) {
            mDownloadQuality = Preconditions.checkNotNull(downloadQuality, "downloadQuality");
            return this;
        }

        public Builder setAudioTrackIds(@Nonnull final ImmutableList<String> audioTrackIds) {
            mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
            return this;
        }

        public Builder setAudioFormat(@Nonnull final AudioFormat audioFormat) {
            mAudioFormat = Preconditions.checkNotNull(audioFormat, "audioFormat");
            return this;
        }

        /**
         * Setting a state outside WORK_NEEDED_STATES while an error code is still set makes the
         * build fall back to ERROR, so clear the code with
         * setPersistedErrorCode(Optional.absent()) to leave ERROR.
         */
        public Builder setState(@Nonnull final UserDownloadState state) {
            mState = Preconditions.checkNotNull(state, "state");
            return this;
        }

        public Builder setPersistedErrorCode(@Nonnull final MediaErrorCode errorCode) {
            Preconditions.checkNotNull(errorCode, "errorCode");
            // Wraps the code and delegates to the Optional overload, so both paths store it in the
            // same field.
            return setPersistedErrorCode(Optional.of(errorCode));
        }

        public Builder setPersistedErrorCode(@Nonnull final Optional<MediaErrorCode> errorCode) {
            mPersistedErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
            return this;
        }

        public Builder setProgressFromPersistence(@Nonnull final ProgressMilestone status,
                                                  final float percentage) {
            mProgressMilestone = Preconditions.checkNotNull(status, "progressMilestone");
            // Not validated here; a negative value fails in build, and a value above 100 is capped
            // there.
            mPercentage = percentage;
            return this;
        }

        /** Sets the milestone and the percentage of the download. */
        public Builder updateProgress(@Nonnull final ProgressMilestone milestone, final float percentage) {
            mProgressMilestone = Preconditions.checkNotNull(milestone, "progressMilestone");
            mPercentage = percentage;
            return this;
        }

        /**
         * For example, setPercentage(-1) is accepted here, but build then throws
         * IllegalArgumentException.
         */
        public Builder setPercentage(final float percentage) {
            mPercentage = percentage;
            return this;
        }

        /**
         * Any int is kept; build applies no range check to it.
         */
        public Builder setQueuePosition(final int position) {
            mQueuePosition = position;
            return this;
        }

        public Builder setUrl(@Nonnull final Optional<String> url) {
            mUrl = Preconditions.checkNotNull(url, "url");
            return this;
        }

        public Builder setSessionId(@Nullable final String sessionId) {
            // A null id becomes absent instead of throwing.
            return setSessionId(Optional.fromNullable(sessionId));
        }

        public Builder setSessionId(@Nonnull final Optional<String> sessionId) {
            mSessionId = Preconditions.checkNotNull(sessionId, "sessionId");
            return this;
        }

        public Builder setActualRuntimeinMS(final Optional<Long> runtime) {
            // Not null-checked here; a null Optional makes build throw NullPointerException, and a
            // negative runtime is rejected by the check in the constructor.
            mActualRuntime = runtime;
            return this;
        }

        public Builder setFileSizeBytes(final long fileSizeBytes) {
            // The constructor's checkNonNegative is the only range check on this value.
            mFileSizeBytes = fileSizeBytes;
            return this;
        }

        public Builder setSessionContext(@Nonnull final String sessionContext) {
            mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
            return this;
        }

        public Builder setPlayerSDKPlaybackToken(@Nonnull final Optional<String> playerSDKPlaybackToken) {
            // Stored without a null check; the constructor's checkNotNull rejects a null Optional
            // at build time, as it does for the two stream-matcher setters below.
            mPlayerSDKPlaybackToken = playerSDKPlaybackToken;
            return this;
        }

        public Builder setPlayerSDKAudioStreamMatchers(@Nonnull final Optional<String> playerSDKAudioStreamMatchers) {
            mPlayerSDKAudioStreamMatchers = playerSDKAudioStreamMatchers;
            return this;
        }

        public Builder setPlayerSDKTimedTextStreamMatchers(@Nonnull final Optional<String> playerSDKTimedTextStreamMatchers) {
            mPlayerSDKTimedTextStreamMatchers = playerSDKTimedTextStreamMatchers;
            return this;
        }
    }
}
