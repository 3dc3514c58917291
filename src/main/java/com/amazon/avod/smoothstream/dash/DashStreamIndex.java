/*
 * Wraps one adaptation set of a DASH manifest, held behind native handles in DashManifestJni, as a
 * StreamIndex for the player. The constructor reads type-independent values from the handles and
 * configuration. initializeIndex then loads the stream type, quality levels, chunk count, key id,
 * roles, supplemental properties and a cached JSON snapshot. createDashIndex runs both steps, and
 * anyone calling the constructor directly must call initializeIndex before relying on the other
 * methods. Chunk timing and sizing take one of two paths: segment list (a durations handle) or
 * segment template (absolute indices converted to relative ones through DashManifestUtil). URLs
 * combine fragment, representation base URL, adaptation-set override and manifest URL under
 * configuration flags, and release clears a volatile flag that the native-backed queries check
 * first.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.CacheSupplementalProperties;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.smoothstream.DashManifestUtil;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Ints;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class DashStreamIndex implements StreamIndex {

    /**
     * Handle value treated as absent; initializeIndex compares the segment durations handle
     * against it and rejects a segment-list stream that has none.
     */
    public static final long INVALID_HANDLE_VALUE = 0;
    /**
     * Position of the representation whose FourCC, start number, base URL, codec data and id stand
     * for the whole adaptation set. Several lookups also pass it as the periodIndex argument of
     * getQualityLevel, which ignores that argument.
     */
    private static final int FIRST_REPRESENTATION_INDEX = 0;
    /**
     * Scheme id URI used as the key into mStreamSupplementalPropertiesMap by getSubtitleSubType.
     */
    private static final String SUBTITLE_SUB_TYPE = "urn:amazon:primevideo:timedTextSubtype";

    /**
     * Every handle-based query goes through this accessor; the long handle fields are only ever
     * passed back to it.
     */
    protected final DashManifestJni mManifestJni;
    private final DrmScheme mDrmScheme;
    protected final long mPeriodHandle;
    protected final long mAdaptationSetHandle;
    /**
     * True for live manifests. getNumChunks then reports Integer.MAX_VALUE, isLastPlayableChunk
     * returns false and getStreamDurationInNanos returns the maximum TimeSpan.
     */
    protected final boolean mIsDynamic;
    /**
     * Ticks per second of manifest timestamps; each conversion to nanoseconds passes this value to
     * TimeSpan.nanosecondsFromTimeScale.
     */
    protected final long mManifestTimescale;

    /**
     * Number of segments, read from the segment list or the segment template depending on
     * mIsSegmentListBased; it is a count, not an index.
     */
    protected int mChunkCount;
    /**
     * Start number of the first representation. With a start of 5 and 10 chunks,
     * getFirstSegmentIndex gives 5 and getLastSegmentIndex gives 14.
     */
    protected int mStartSegmentIndex;
    private final int mIndex;
    private final long mManifestHandle;
    private final boolean mIsContentEncrypted;
    protected final long mPeriodStartTimeNanos;
    /**
     * Selects java.net.URI resolution in the two-step path of the four-argument getUrl instead of
     * the string-based helpers.
     */
    private final boolean mShouldUseURIBasedBaseURLResolution;
    /**
     * When set, the four-argument getUrl hands the whole resolution to the five-argument overload
     * and skips the other flags.
     */
    private final boolean mShouldUseHierarchicalBaseURLResolver;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    /**
     * Applied only together with URI-based resolution: the init segment source URL is then
     * resolved against the already resolved base URL.
     */
    private final boolean mShouldUseSourceUrl;
    private final int mPeriodIndex;
    private final boolean mShouldUseClientFallBackAssetIdForAdCaching;
    /**
     * Substring searched for in the lower-cased audio track id by hasSingleTrackAudioAuxCard.
     */
    private final String mSingleTrackAudioAuxCardAudioTrackIdLanCode;

    private boolean mRequiresInitFragments;
    private String mLanguage;
    private String mAudioTrackId;
    /**
     * Quality levels in representation order. Index lookups and the DashManifestUtil bitrate
     * searches work on this array, not on the sorted one.
     */
    protected DashQualityLevel[] mQualityLevels;
    /**
     * Same objects as mQualityLevels, sorted by ascending bitrate. The getters return this array
     * itself, so every caller shares it.
     */
    private DashQualityLevel[] mSortedQualityLevels;
    private String mFourCC;
    protected boolean mIsSegmentListBased;
    /**
     * Bytes decoded from the hex default key id, or null when the manifest gives none.
     */
    private byte[] mDefaultKeyId;
    /**
     * A value of -1 makes getEncodeTimeMillis return -1 instead of converting.
     */
    private long mPeriodEncodeTimeEpochMillis;
    /**
     * Stays -1 for segment-template streams; segment-list streams read it from the durations
     * handle.
     */
    private long mPresentationTimeOffsetMillis;
    // Cleared by release(); guards against accessing the released native manifest.
    private volatile boolean mManifestAvailable = true;
    private Role[] mRoles;
    private String mLabel;
    /**
     * Supplemental property values keyed by scheme id URI. It starts empty so getSubtitleSubType
     * can run before any properties exist, and getStreamSupplementalProperties fills it in place.
     */
    private Map<String, String> mStreamSupplementalPropertiesMap = new HashMap<String, String>();

    private final double mDisplayAspectRatio;
    private float mMaxFrameRate;
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Segment durations handle. A segment-list stream must have a non-zero handle, since its
     * timestamps and durations are read through it.
     */
    private long mDurationsHandle;
    private StreamType mType;
    /**
     * Snapshot built as the last step of initializeIndex; toJson and toString return it without
     * rebuilding.
     */
    private JSONObject mJsonRepresentation;
    /**
     * Adaptation-set base URL, used when a representation has no base URL of its own.
     */
    private String mBaseUrlOverride;
    /**
     * Caching properties of the period, shared by every call to getSupplementalProperties whatever
     * stream argument is given.
     */
    private CacheSupplementalProperties mSupplementalProperties;

    DashStreamIndex(@Nonnull final DashManifestJni manifestJni,
                    final long manifestHandle,
                    final long periodHandle,
                    final long adaptationSetHandle,
                    final int index,
                    final boolean isDynamic,
                    final long manifestTimescale,
                    @Nonnull final DrmScheme drmScheme,
                    @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
                    @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter,
                    final boolean shouldUseSourceUrl,
                    final int periodIndex,
                    final boolean shouldUseClientFallBackAssetIdForAdCaching,
                    final String singleTrackAudioAuxCardAudioTrackIdLanCode) {
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mManifestHandle = manifestHandle;
        mPeriodHandle = periodHandle;
        mAdaptationSetHandle = adaptationSetHandle;
        mIndex = index;
        mIsDynamic = isDynamic;
        mManifestTimescale = manifestTimescale;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        // The aspect ratio and FourCC are read at once. The FourCC comes only from the first
        // representation, and the ATMOS value is rewritten just below.
        mDisplayAspectRatio = mManifestJni.getStreamDisplayAspectRatio(mAdaptationSetHandle);
        mFourCC = mManifestJni.getQualityLevelFourCC(mManifestJni.getStreamQualityLevel(mAdaptationSetHandle, FIRST_REPRESENTATION_INDEX));
        // Decides which path every chunk timing, size and header method takes for the life of the
        // object.
        mIsSegmentListBased = mManifestJni.isSegmentListBased(mAdaptationSetHandle);

        if (AudioStreamType.ATMOS.getFourCC().equals(mFourCC)) {
            // Atmos streams are reported with the DDP FourCC.
            mFourCC = AudioStreamType.DDP.getFourCC();
        }

        // Encryption is looked up per period by its index and feeds areInitFragmentsRequired.
        mIsContentEncrypted = mManifestJni.isPeriodEncrypted(manifestHandle, periodIndex);
        // Converts timescale ticks to nanoseconds; a start of 180000 ticks at a timescale of 90000
        // gives 2,000,000,000 ns.
        mPeriodStartTimeNanos = TimeSpan.nanosecondsFromTimeScale(manifestJni.getPeriodStartTime(periodHandle), mManifestTimescale);
        // The config null check sits inline because the config is only needed for these two flags.
        mShouldUseURIBasedBaseURLResolution = Preconditions.checkNotNull(smoothStreamingPlaybackConfig,
                "SmoothStreamingPlaybackConfig").shouldUseURIBasedBaseURLResolution();
        mShouldUseHierarchicalBaseURLResolver = smoothStreamingPlaybackConfig.shouldUseHierarchicalBaseURLResolver();
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "PlaybackPmetMetricReporter");
        mShouldUseSourceUrl = shouldUseSourceUrl;
        mPeriodIndex = periodIndex;
        mShouldUseClientFallBackAssetIdForAdCaching = shouldUseClientFallBackAssetIdForAdCaching;
        mSingleTrackAudioAuxCardAudioTrackIdLanCode = singleTrackAudioAuxCardAudioTrackIdLanCode;
    }

    /**
     * Builds a fully initialized index, taking config, metrics reporter and auxiliary-card
     * settings from their singletons. A ContentException from initializeIndex propagates, so this
     * method never returns a half-filled index.
     */
    public static DashStreamIndex createDashIndex(@Nonnull final DashManifestJni manifestJni,
                                                  final long manifestHandle,
                                                  final long periodHandle,
                                                  final long adaptationSetHandle,
                                                  final int index,
                                                  final boolean isDynamic,
                                                  final long manifestTimescale,
                                                  @Nonnull final DrmScheme drmScheme,
                                                  final int periodIndex) throws ContentException {
        final DashStreamIndex dashStreamIndex = new DashStreamIndex(manifestJni,
                manifestHandle,
                periodHandle,
                adaptationSetHandle,
                index,
                isDynamic,
                manifestTimescale,
                drmScheme,
                SmoothStreamingPlaybackConfig.INSTANCE,
                PlaybackPmetMetricReporter.getInstance(),
                AuxiliaryCardsConfig.getInstance().shouldUseInitSegmentSourceUrl(),
                periodIndex,
                AuxiliaryCardsConfig.getInstance().shouldUseClientFallBackAssetIdForAdCaching(),
                AuxiliaryCardsConfig.getInstance().singleTrackAudioAuxCardAudioTrackIdLanCode());
        // Must follow construction: type, quality levels, chunk data and the JSON snapshot are all
        // still unset before this call.
        dashStreamIndex.initializeIndex();
        return dashStreamIndex;
    }

    /**
     * Fills everything that depends on the stream type, the quality levels or the chunks. mType
     * must be set before newTypedQualityLevel and areInitFragmentsRequired run, and getJson runs
     * last because it reads most fields.
     */
    public void initializeIndex() throws ContentException {
        mBaseUrlOverride = mManifestJni.getBaseUrl(mManifestHandle, mPeriodHandle, mAdaptationSetHandle);
        mPeriodEncodeTimeEpochMillis = mManifestJni.getPeriodEncodeTimeEpochMillis(mPeriodHandle);

        mType = mManifestJni.getStreamIndexType(mAdaptationSetHandle);

        // A count of zero leaves both arrays empty. isHdr and getAudioFormat then throw
        // IllegalStateException, and for a video stream getJson reaches isHdr while building the
        // snapshot.
        final int numQualities = mManifestJni.getStreamQualityLevelCount(mAdaptationSetHandle);

        mQualityLevels = new DashQualityLevel[numQualities];
        mSortedQualityLevels = new DashQualityLevel[numQualities];
        // This first-representation handle is reused below for the fallback caching base URL and
        // for the segment start number.
        long representationHandle = mManifestJni.getStreamQualityLevel(mAdaptationSetHandle, FIRST_REPRESENTATION_INDEX);
        // The fallback base URL is fetched only when the ad-caching flag is on, otherwise null is
        // passed. The last argument records whether the period starts at timescale zero.
        mSupplementalProperties = new CacheSupplementalProperties(
                mManifestJni.getPeriodPrimeVideoCachingDuration(mPeriodHandle),
                mManifestJni.getPeriodPrimeVideoCachingBreadth(mPeriodHandle),
                mManifestJni.getPeriodPrimeVideoContentType(mPeriodHandle),
                mManifestJni.getPeriodPrimeVideoContentId(mPeriodHandle),
                mManifestJni.getPeriodPrimeVideoAssetId(mPeriodHandle),
                mShouldUseClientFallBackAssetIdForAdCaching ? mManifestJni.getBaseUrlFromRepresentation(representationHandle) : null,
                mManifestJni.getPeriodStartTime(mPeriodHandle) == 0);
        // Each level is typed by mType and stored in both arrays. The maxima start at zero, so
        // widths of 640, 1280 and 1920 leave mMaxWidth at 1920.
        for (int i = 0; i < numQualities; i++) {
            mQualityLevels[i] = newTypedQualityLevel(i);
            mSortedQualityLevels[i] = mQualityLevels[i];

            mMaxFrameRate = Math.max(mMaxFrameRate, mQualityLevels[i].getFrameRate());
            mMaxWidth = Math.max(mMaxWidth, mQualityLevels[i].getMaxWidth());
            mMaxHeight = Math.max(mMaxHeight, mQualityLevels[i].getMaxHeight());
        }

        // Sort by ascending bitrate.
        Arrays.sort(mSortedQualityLevels, new Comparator<DashQualityLevel>() {
            @Override
            public int compare(final DashQualityLevel lhs, final DashQualityLevel rhs) {
                return Ints.compare(lhs.getBitrate(), rhs.getBitrate());
            }
        });

        // Segment-list streams count entries in the list, template streams count timeline entries
        // in the template.
        mChunkCount = mIsSegmentListBased ? mManifestJni.getStreamChunkCountFromSegmentList(mAdaptationSetHandle) :
                mManifestJni.getStreamChunkCountFromSegmentTemplate(mAdaptationSetHandle);
        PlayerDLog.devf("take mChunkCount from segment list when there is one. chunkcount = %d, adaptationset = %d", mChunkCount, mAdaptationSetHandle);
        mStartSegmentIndex = mManifestJni.getQualityLevelChunkStartNumber(representationHandle);
        mDurationsHandle = mManifestJni.getSegmentDurationsHandle(mAdaptationSetHandle);
        final String hexKeyId = mManifestJni.getDefaultKeyId(mAdaptationSetHandle);
        // Dashes of the UUID form are removed and the digits upper-cased, because Guava base16
        // decoding accepts only upper-case hex. An odd length or a non-hex character makes decode
        // throw IllegalArgumentException.
        mDefaultKeyId = hexKeyId != null ? BaseEncoding.base16().decode(hexKeyId.replace("-", "").toUpperCase(Locale.US)) : null;

        // Only segment-list streams need the durations handle; template streams may carry handle
        // 0.
        if (mIsSegmentListBased) {
            if (mDurationsHandle == INVALID_HANDLE_VALUE) {
                throw new ContentException("Bad Dash Manifest - Invalid segment durations handle.");
            }
        }

        mLanguage = mManifestJni.getStreamLanguage(mAdaptationSetHandle);
        mAudioTrackId = mManifestJni.getStreamAudioTrackId(mAdaptationSetHandle);
        // Roles are copied into a Java array once, so getSubtitleType does no native call.
        final int numRoles = mManifestJni.getRoleCount(mAdaptationSetHandle);
        mRoles = new Role[numRoles];
        for (int i = 0; i < numRoles; i++) {
            mRoles[i] = mManifestJni.getRole(mAdaptationSetHandle, i);
        }

        // Fills the existing map field in place and assigns the same instance back.
        mStreamSupplementalPropertiesMap = getStreamSupplementalProperties(mManifestJni, mAdaptationSetHandle);

        mLabel = mManifestJni.getLabel(mAdaptationSetHandle);
        mPresentationTimeOffsetMillis = mIsSegmentListBased ?
                mManifestJni.getPresentationTimeOffsetFromSegmentDurations(mDurationsHandle) : -1L;
        // Needs mType, mIsContentEncrypted and mDrmScheme, which are all set by this point.
        mRequiresInitFragments = areInitFragmentsRequired();
        // The order of the mJsonRepresentation initialization should be the last in the block
        // initializeIndex(), since it has references to fields initialized earlier.
        mJsonRepresentation = getJson();
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * periodIndex is ignored here and in the other period-taking getters, since the object covers
     * a single period.
     */
    @Override
    public String getAudioTrackId(final int periodIndex) {
        return mAudioTrackId;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public boolean isAudio() {
        return mType == StreamType.AUDIO;
    }

    @Override
    public boolean isVideo() {
        return mType == StreamType.VIDEO;
    }

    /**
     * Returns the shared sorted array; changing its elements affects every caller and the internal
     * state.
     */
    @Override
    public DashQualityLevel[] getSortedQualityLevels(final int periodIndex) {
        return mSortedQualityLevels;
    }

    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        return mSortedQualityLevels;
    }

    /**
     * qualityIndex counts in representation order, not bitrate order; an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public DashQualityLevel getQualityLevel(final int periodIndex, final int qualityIndex) {
        return mQualityLevels[qualityIndex];
    }

    /**
     * Maps a level that may come from another stream onto this stream's level with the closest
     * bitrate.
     */
    @Override
    public QualityLevel getQualityLevel(final int periodIndex, final QualityLevel quality) {
        return getClosestQualityLevel(periodIndex, quality.getBitrate());
    }

    /**
     * The DashManifestUtil searches return positions in mQualityLevels. The siblings below pass
     * either periodIndex or FIRST_REPRESENTATION_INDEX on to getQualityLevel, which ignores that
     * argument either way.
     */
    @Override
    public DashQualityLevel getQualityLevelLessThanEqual(final int periodIndex, final int bitrate) {
        final int qualityIndex = DashManifestUtil.getQualityLevelIndexLessThanEqual(mQualityLevels, bitrate);
        return getQualityLevel(FIRST_REPRESENTATION_INDEX, qualityIndex);
    }

    @Override
    public DashQualityLevel getQualityLevelGreaterThanEqual(final int periodIndex, final int bitrate) {
        final int qualityIndex = DashManifestUtil.getQualityLevelIndexGreaterThanEqual(mQualityLevels, bitrate);
        return getQualityLevel(periodIndex, qualityIndex);
    }

    @Override
    public DashQualityLevel getClosestQualityLevel(final int periodIndex, final int bitrate) {
        final int qualityIndex = DashManifestUtil.findClosestQualityIndex(mQualityLevels, bitrate);
        return getQualityLevel(FIRST_REPRESENTATION_INDEX, qualityIndex);
    }

    /**
     * Starts from the level with the closest bitrate and steps down in representation order until
     * width and height both fit or position 0 is reached; position 0 is returned even if it
     * exceeds the cap. With levels of 640x360, 1280x720 and 1920x1080, cap 1280x720 and a closest
     * position of 2, one step gives 1280x720, which is returned.
     */
    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(final int periodIndex,
                                                                     final int bitrate,
                                                                     @Nonnull final VideoResolution maxResolution) {
        Preconditions.checkNotNull(maxResolution, "maxResolution");
        // The casts below need video levels, which newTypedQualityLevel builds for VIDEO streams.
        Preconditions.checkState(mType.equals(StreamType.VIDEO), "getClosestQualityLevelWithResolutionCap "
                + "called on non-video stream");

        final int maxQualityWidth = maxResolution.getWidth();
        final int maxQualityHeight = maxResolution.getHeight();
        int qualityIndex = DashManifestUtil.findClosestQualityIndex(mQualityLevels, bitrate);
        VideoQualityLevel qualityLevel = (VideoQualityLevel) getQualityLevel(FIRST_REPRESENTATION_INDEX, qualityIndex);
        int width = qualityLevel.getMaxWidth();
        int height = qualityLevel.getMaxHeight();
        while ((width > maxQualityWidth || height > maxQualityHeight) && qualityIndex > 0) {
            qualityIndex--;
            qualityLevel = (VideoQualityLevel) getQualityLevel(FIRST_REPRESENTATION_INDEX, qualityIndex);
            width = qualityLevel.getMaxWidth();
            height = qualityLevel.getMaxHeight();
        }
        return qualityLevel;
    }

    /**
     * Segment-list streams read the timestamp by absolute index from the durations handle.
     * Template streams first convert the absolute index to a position in the template timeline.
     * Either result is in ticks, so 180000 at a timescale of 90000 returns 2,000,000,000 ns.
     */
    @Override
    public long getChunkTimeInNanos(final int chunkIndex) {
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getChunkTimeInNanos when the manifest isn't available.");

        if (mIsSegmentListBased) {
            final long chunkTimestamp = mManifestJni.getStreamChunkTimestamp(mDurationsHandle, chunkIndex);
            return TimeSpan.nanosecondsFromTimeScale(chunkTimestamp, mManifestTimescale);
        }

        final int index = DashManifestUtil.convertAbsoluteToRelativeIndex(mManifestJni, mAdaptationSetHandle, chunkIndex, true);
        final long chunkTimeStamp = mManifestJni.getStreamChunkTimeStampFromSegmentTemplate(mAdaptationSetHandle, index);
        return TimeSpan.nanosecondsFromTimeScale(chunkTimeStamp, mManifestTimescale);
    }

    @Override
    public long getChunkTimeOffsetInNanos(final int chunkIndex) {
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getChunkTimeOffsetInNanos when the manifest isn't available.");

        // Segment-list timestamps carry no separate offset, so zero is returned without a native
        // call.
        if (mIsSegmentListBased) {
            return 0;
        }

        final int index = DashManifestUtil.convertAbsoluteToRelativeIndex(mManifestJni, mAdaptationSetHandle, chunkIndex, true);
        final long chunkTimeOffset = mManifestJni.getStreamChunkTimeOffsetFromSegmentTemplate(mAdaptationSetHandle, index);
        return TimeSpan.nanosecondsFromTimeScale(chunkTimeOffset, mManifestTimescale);
    }

    @Override
    public int getChunkIndexFromNanos(final long timeNanos) {
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getChunkIndexFromNanos when the manifest isn't available.");

        // The last argument is true for template streams, telling the helper to search the
        // template timeline instead of the durations handle.
        return DashManifestUtil.getAbsoluteChunkIndexFromNanos(mManifestTimescale, mManifestJni, mAdaptationSetHandle, mDurationsHandle,
                mChunkCount, timeNanos, !mIsSegmentListBased);
    }

    @Override
    public long getChunksDurationInNanos(final int startChunkIndex, final int endChunkIndex) {
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getChunkDurationInNanos when the manifest isn't available.");
        // getChunkDurationInNanos passes the same index as both ends to get the duration of a
        // single chunk.
        return DashManifestUtil.getChunksDurationInNanosFromAbsoluteIndices(mManifestTimescale, mManifestJni, mAdaptationSetHandle,
                mDurationsHandle, mChunkCount, startChunkIndex, endChunkIndex, !mIsSegmentListBased);
    }

    @Override
    public long getChunkDurationInNanos(final int chunkIndex) {
        return getChunksDurationInNanos(chunkIndex, chunkIndex);
    }

    /**
     * Live streams never report a last chunk. For template streams the absolute index is converted
     * first, so with 10 chunks a relative index of 9 is last. Segment-list streams pass the
     * absolute index to DashManifestUtil.isLastChunk.
     */
    @Override
    public boolean isLastPlayableChunk(final int chunkIndex) {
        if (mIsDynamic) {
            return false;
        }

        if (!mIsSegmentListBased) {
            final int relativeChunkIndex = DashManifestUtil.convertAbsoluteToRelativeIndex(mManifestJni, mAdaptationSetHandle, chunkIndex, !mIsSegmentListBased);
            return relativeChunkIndex + 1 == mChunkCount;
        }

        return DashManifestUtil.isLastChunk(mChunkCount, chunkIndex);
    }

    /**
     * Download and playback end at the same chunk.
     */
    @Override
    public boolean isLastDownloadableChunk(final int chunkIndex) {
        return isLastPlayableChunk(chunkIndex);
    }

    @Override
    public int getNumChunks() {
        if (mIsDynamic) {
            return Integer.MAX_VALUE;
        } else {
            return mChunkCount;
        }
    }

    /**
     * Returns raw timescale ticks read through the durations handle, with no nanosecond conversion
     * and no template lookup.
     */
    @Override
    public long getChunkTimestamp(final int chunkIndex) {
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getChunkTimestamp when the manifest isn't available.");
        return mManifestJni.getStreamChunkTimestamp(mDurationsHandle, chunkIndex);
    }

    @Override
    public boolean requiresInitFragments() {
        return mRequiresInitFragments;
    }

    /**
     * Decided once during initializeIndex. Subtitle and image streams never need an init fragment.
     * Encrypted content without a protection header always needs one. Otherwise a FourCC whose
     * codec data is optional needs none, and any other codec needs one only when the first
     * representation has no codec data.
     */
    private boolean areInitFragmentsRequired() {
        final boolean requiredInitFragments;
        if (mType == StreamType.SUBTITLES || mType == StreamType.IMAGE) {
            // Subtitle and TrickPlay Image streams do not require fragment initialization.
            requiredInitFragments = false;
        } else {
            // Encrypted content without a protection header in the manifest needs the init fragment.
            if (mIsContentEncrypted &&
                Strings.isNullOrEmpty(mManifestJni.getProtectionHeader(mManifestHandle, mDrmScheme))) {
                requiredInitFragments = true;
            } else {
                // Only the first representation is examined; the others are assumed to share its
                // codec.
                final long representation = mManifestJni.getStreamQualityLevel(mAdaptationSetHandle, FIRST_REPRESENTATION_INDEX);
                if (DashManifestUtil.isCodecPrivateDataOptional(mManifestJni.getQualityLevelFourCC(representation))) {
                    // If codec private data is optional for the codec, we don't need the init fragment.
                    // The protection check above runs first, even if codec data is optional.
                    requiredInitFragments = false;
                } else {
                    // If we have no codec private data for the stream, we need the init fragment.
                    final String codecPrivateData = mManifestJni.getQualityLevelCodecData(representation);
                    requiredInitFragments = Strings.isNullOrEmpty(codecPrivateData);
                }
            }
        }

        return requiredInitFragments;
    }

    /**
     * The int argument is unused. The cast means a QualityLevel that is not a DashQualityLevel
     * throws ClassCastException, and the init segment source URL is passed on for optional
     * resolution.
     */
    @Override
    public String getInitUrl(final String manifestUrl, final QualityLevel quality, final int qualityLevel) {
        Preconditions.checkNotNull(quality, "quality");
        final DashQualityLevel typedQuality = (DashQualityLevel) quality;
        return getUrl(manifestUrl, typedQuality.getBaseUrl(), typedQuality.getFragmentInitialization(), typedQuality.getInitializationSegmentSourceUrl());
    }

    /**
     * Media fragments pass no source URL, so the source-URL step in the four-argument getUrl only
     * affects init URLs.
     */
    @Override
    public String getUrl(@Nullable final String manifestUrl, final QualityLevel quality, final int chunkIndex) {
        Preconditions.checkNotNull(quality, "quality");
        final DashQualityLevel typedQuality = (DashQualityLevel) quality;
        return getUrl(manifestUrl, typedQuality.getBaseUrl(), typedQuality.getFragmentMedia(chunkIndex),
                null);
    }

    String getUrl(final String manifestUrl, final String representationBaseUrl, final String fragmentFile, @Nullable final String sourceUrl) {

        // if the fragment is the full path, return it
        if (!Strings.isNullOrEmpty(fragmentFile)) {
            // URI.create throws IllegalArgumentException on a malformed fragment; that exception
            // is not caught here.
            final  URI tempUri = URI.create(fragmentFile);
            // if the URI is absolute, that means the fragment file is the whole URL, we can return it directly.
            if (tempUri.isAbsolute()) {
                return fragmentFile;
            }
        }

        // if enabled, resolve hierarchically and return early.
        if (mShouldUseHierarchicalBaseURLResolver) {
            // The native getBaseUrl overload that takes the manifest URL supplies the base, and
            // the early return bypasses the override and the other flags.
            return getUrl(manifestUrl, mManifestJni.getBaseUrl(manifestUrl, mManifestHandle,
                            mPeriodHandle, mAdaptationSetHandle),
                    representationBaseUrl, fragmentFile, sourceUrl);
        }
        String baseUrl;
        if (Strings.isNullOrEmpty(representationBaseUrl)) {
            baseUrl = mBaseUrlOverride;
        } else {
            baseUrl = representationBaseUrl;
        }

        // With no base URL for the stream or the representation, the manifest URL is used as base URL.
        if (Strings.isNullOrEmpty(baseUrl)) {
            baseUrl = manifestUrl;
        } else if (URI.create(baseUrl).isAbsolute()) {
            // an absolute base URL is used as is
        } else
        // if enabled, resolve the base URL against the manifest URL using the URI class
        if (mShouldUseURIBasedBaseURLResolution) {
            baseUrl = resolveFragmentUrl(manifestUrl, baseUrl);
            if (mShouldUseSourceUrl) {
                baseUrl = resolveFragmentUrl(baseUrl, sourceUrl);
            }
        } else if (baseUrl.startsWith("..")) {
            baseUrl = resolveRelativePath(manifestUrl, baseUrl);
        } else {
            baseUrl = constructFragmentUrl(manifestUrl, baseUrl);
        }

        // if enabled call new method to resolve fragment URL using URI class
        if (mShouldUseURIBasedBaseURLResolution) {
            // An absolute base skips straight to this step, so the source URL is applied only to
            // relative bases.
            return resolveFragmentUrl(baseUrl, fragmentFile);
        } else
        return constructFragmentUrl(baseUrl, fragmentFile);
    }

    @Nullable
    String getUrl(final String manifestUrl, final String baseUrl, final String representationBaseUrl, final String fragmentFile, final String sourceUrl) {
        try {
            URI tempUri = new URI(baseUrl);
            if (!Strings.isNullOrEmpty(representationBaseUrl)) {
                tempUri = tempUri.resolve(representationBaseUrl);
            }
            if (!Strings.isNullOrEmpty(fragmentFile)) {
                tempUri = tempUri.resolve(fragmentFile);
            }
            return tempUri.toString();
        } catch (final URISyntaxException | IllegalArgumentException ex) {
            PlayerDLog.errorf("Encountered exception while resolving fragmentUrl, "
                            + "Manifest: %s, representationBaseUrl: %s, fragmentFile: %s",
                    manifestUrl, representationBaseUrl, fragmentFile);

            mPmetMetricReporter.reportFragmentURLResolutionErrorMetrics(
                    FragmentURLResolutionPmetMetrics.toReportableString(
                            FragmentURLResolutionPmetMetrics.FRAGMENT_URL_RESOLUTION_ERROR));

            // fallback to default base url
            return baseUrl;
        }
    }

    private String resolveRelativePath(final String manifestUrl, final String fragmentPath) {
        final String manifestFolder = manifestUrl.substring(0, manifestUrl.lastIndexOf("/"));
        final StringBuilder fragmentUrl = new StringBuilder(manifestFolder);
        final String[] subStrings = fragmentPath.split("/");
        for (final String splitOnDot: subStrings) {
            if ("..".equals(splitOnDot)) {
                //traverse one level up in the folder structure
                final int indexToTraverse = fragmentUrl.lastIndexOf("/");
                if (indexToTraverse >= 0) {
                    fragmentUrl.delete(indexToTraverse, fragmentUrl.length());
                }
            } else {
                fragmentUrl.append("/").append(splitOnDot);
            }
        }
        fragmentUrl.append("/");
        return fragmentUrl.toString();
    }

    private String constructFragmentUrl(final String baseUrl, final String originalFragmentFile) {
        Preconditions.checkNotNull(baseUrl, "baseUrl");

        final String fragmentFile = originalFragmentFile;

        if (Strings.isNullOrEmpty(fragmentFile)) {
            // If we have no fragment, there's nothing to do
            return baseUrl;
        }

        final int lastSlash = baseUrl.lastIndexOf('/');
        final String sanitizedBaseUrl = lastSlash >= 0 ? baseUrl.substring(0, lastSlash) : baseUrl;
        return sanitizedBaseUrl + '/' + fragmentFile;
    }

    /**
     * Resolve base and fragment URL using java's URI class
     */
    String resolveFragmentUrl(@Nonnull final String manifestUrl, final String fragmentUrl) {
        final String baseUrl = manifestUrl;
        Preconditions.checkNotNull(baseUrl, "baseUrl");

        if (Strings.isNullOrEmpty(fragmentUrl)) {
            // if there is no fragment url return base url
            return baseUrl;
        }

        try {
            final URI baseUri = new URI(baseUrl);
            return baseUri.resolve(fragmentUrl).toString();
        } catch (final URISyntaxException | IllegalArgumentException ex) {
            PlayerDLog.errorf("Encountered exception while resolving fragmentUrl: %s from baseUrl: %s, "
                            + "exception: %s", fragmentUrl, baseUrl, ex.getMessage());

            mPmetMetricReporter.reportFragmentURLResolutionErrorMetrics(
                            FragmentURLResolutionPmetMetrics.toReportableString(
                                    FragmentURLResolutionPmetMetrics.FRAGMENT_URL_RESOLUTION_ERROR));

            // fallback to default base url
            return baseUrl;
        }
    }

    /**
     * Only segment-list streams address fragments by byte range inside a file; template streams
     * send no extra headers.
     */
    @Override
    public Map<String, String> getInitHeaders(final QualityLevel qualityLevel) {
        if (!mIsSegmentListBased) {
            return Collections.emptyMap();
        }

        final DashQualityLevel typedQuality = (DashQualityLevel) qualityLevel;
        return getFragmentHeaders(typedQuality.getInitRange());
    }

    @Override
    public Map<String, String> getHeaders(final QualityLevel qualityLevel, final int chunkIndex) {
        if (!mIsSegmentListBased) {
            return Collections.emptyMap();
        }

        Preconditions.checkArgument(mManifestAvailable, "Calling getHeaders when the manifest isn't available.");
        // The native range for this chunk and bitrate is placed after bytes=, so a range of 0-999
        // becomes the header value bytes=0-999.
        final String fragmentRange = mManifestJni.getStreamChunkRange(mAdaptationSetHandle, chunkIndex, qualityLevel.getBitrate());
        return getFragmentHeaders(fragmentRange);
    }

    @Override
    public long getExpectedInitChunkSizeInBytes(final QualityLevel quality) {
        Preconditions.checkArgument(mManifestAvailable, "Calling getExpectedInitChunkSizeInBytes when the manifest isn't available.");
        return ((DashQualityLevel) quality).getInitSize();
    }

    /**
     * Size and quality-score lookups take the converted relative index, and the native side
     * selects the representation by bitrate.
     */
    @Override
    public long getExpectedChunkSizeInBytes(final QualityLevel quality, final int chunkIndex) {
        final int index = getRelativeChunkIndex(chunkIndex);
        return mManifestJni.getStreamChunkSize(mAdaptationSetHandle, index, quality.getBitrate());
    }

    @Override
    public double getChunkQualityScore(@Nonnull final QualityLevel quality, final int chunkIndex) {
        final int index = getRelativeChunkIndex(chunkIndex);
        return mManifestJni.getChunkQualityScore(mAdaptationSetHandle, index, quality.getBitrate());
    }

    /**
     * Rejects an index past the chunk count only for non-live segment-list streams. It throws
     * IllegalArgumentException after release, and it passes mIsDynamic as the conversion flag,
     * unlike the timing methods, which pass true.
     */
    private int getRelativeChunkIndex(final int chunkIndex) {
        Preconditions.checkArgument(mManifestAvailable, "Manifest isn't available.");
        Preconditions.checkArgument(mIsDynamic || !mIsSegmentListBased || chunkIndex < mChunkCount,
                "chunkIndex must be less than mChunkCount except for livestreaming");

        return DashManifestUtil.convertAbsoluteToRelativeIndex(mManifestJni, mAdaptationSetHandle, chunkIndex, mIsDynamic);
    }

    /**
     * Returns an immutable single-entry map, so callers cannot add headers to it.
     */
    private Map<String, String> getFragmentHeaders(final String range) {
        return ImmutableMap.<String, String>of("Range", "bytes=" + range);
    }

    @Override
    public StreamType getType() {
        return mType;
    }

    @Nonnull
    @Override
    public CacheSupplementalProperties getSupplementalProperties(final int stream) {
        return mSupplementalProperties;
    }

    @Override
    public JSONObject toJson() {
        return mJsonRepresentation;
    }

    /**
     * Returns a JSON representation of the DashStreamIndex
     *
     * @return the JSONObject representing the DashStreamIndex
     */
    private JSONObject getJson() {
        // Common fields are always written. The caching fields depend on mSupplementalProperties,
        // audio adds language, track id and format, and video adds aspect ratio, frame rate, HDR
        // and the lowest and highest bitrate levels from the ends of the sorted array.
        // getStreamDurationInNanos and isHdr run during the build, so their native reads and state
        // checks apply here.
        final Map<String, Object> dataMap = Maps.newHashMap();

        dataMap.put("Type", mType.name());
        dataMap.put("Index", mIndex);
        dataMap.put("StreamDurationInNanos", getStreamDurationInNanos());
        dataMap.put("FourCC", mFourCC);
        dataMap.put("IsContentEncrypted", mIsContentEncrypted);
        dataMap.put("DefaultKeyId", mDefaultKeyId);
        dataMap.put("NumFragments", mChunkCount);
        dataMap.put("PeriodStartTimeNanos", mPeriodStartTimeNanos);
        dataMap.put("StartSegmentIndex", mStartSegmentIndex);
        dataMap.put("IsSegmentListBased", mIsSegmentListBased);
        dataMap.put("periodIndex", mPeriodIndex);
        if (mSupplementalProperties != null) {
            dataMap.put("assetID", mSupplementalProperties.getAssetId());
            dataMap.put("contentId", mSupplementalProperties.getContentId());
            dataMap.put("cacheBreadth", mSupplementalProperties.getCacheBreadth().name());
            dataMap.put("cacheDuration", mSupplementalProperties.getCacheDuration().name());
        }

        if (isAudio()) {
            dataMap.put("Language", mLanguage);
            dataMap.put("AudioTrackId", mAudioTrackId);
            dataMap.put("AudioFormat", getAudioFormat().name());
        }
        if (isVideo()) {
            dataMap.put("DisplayAspectRatio", mDisplayAspectRatio);
            dataMap.put("MaxFrameRate", mMaxFrameRate);
            dataMap.put("IsHdr", isHdr());

            final int numQualityLevels = mQualityLevels.length;
            if (numQualityLevels > 0) {
                dataMap.put("NumQualityLevels", numQualityLevels);
                dataMap.put("MinQualityLevel", mSortedQualityLevels[0].toString());
                dataMap.put("MaxQualityLevel", mSortedQualityLevels[numQualityLevels - 1].toString());
            }
        }
        return new JSONObject(dataMap);
    }

    @Override
    public String toString() {
        // Before initializeIndex finishes, the snapshot is null and a fixed placeholder is
        // returned.
        return mJsonRepresentation != null ? mJsonRepresentation.toString() : "Not yet initialized";
    }

    /**
     * Template streams return the last chunk's start plus its duration minus the first chunk's
     * start. Timestamps 10, ..., 190 with a last duration of 2 at timescale 1 give 182 s.
     * Segment-list streams return the last timestamp plus its duration without subtracting the
     * first start.
     */
    @Override
    public long getStreamDurationInNanos() {
        if (mIsDynamic) {
            // Live content, so return the maximum available value.
            return TimeSpan.MAX_VALUE.getTotalNanoSeconds();
        }

        if (!mIsSegmentListBased) {
            return TimeSpan.nanosecondsFromTimeScale(
                    mManifestJni.getStreamChunkTimeStampFromSegmentTemplate(mAdaptationSetHandle, mChunkCount - 1) +
                    mManifestJni.getStreamChunkDurationFromSegmentTemplate(mAdaptationSetHandle, mChunkCount - 1) -
                    mManifestJni.getStreamChunkTimeStampFromSegmentTemplate(mAdaptationSetHandle, 0), mManifestTimescale);
        }

        // Only the segment-list path checks availability, because only it reads through the
        // durations handle.
        Preconditions.checkArgument(mManifestAvailable,
                "Calling getStreamDurationInNanos when the manifest isn't available.");

        final long timestamp = mManifestJni.getStreamChunkTimestamp(mDurationsHandle, mChunkCount - 1);
        final long duration = mManifestJni.getStreamChunkDurationFromSegmentDurations(mDurationsHandle,
                mChunkCount - 1);
        return TimeSpan.nanosecondsFromTimeScale(timestamp + duration, mManifestTimescale);
    }

    /**
     * Audio streams get audio levels; every other type, and a still-unset type, gets video levels.
     * getAudioFormat's cast to AudioQualityLevel depends on this mapping, and the boolean argument
     * is true for template streams.
     */
    protected DashQualityLevel newTypedQualityLevel(final int index) {
        final long representationHandle = mManifestJni.getStreamQualityLevel(mAdaptationSetHandle, index);
        if (mType == null) {
            return new DashVideoQualityLevel(mManifestJni, representationHandle, !mIsSegmentListBased);
        }

        switch (mType) {
            case VIDEO:
                return new DashVideoQualityLevel(mManifestJni, representationHandle, !mIsSegmentListBased);
            case AUDIO:
                return new DashAudioQualityLevel(mManifestJni, representationHandle, !mIsSegmentListBased);
            default:
                return new DashVideoQualityLevel(mManifestJni, representationHandle, !mIsSegmentListBased);
        }
    }

    @Override
    public long getStreamHandle() {
        return mAdaptationSetHandle;
    }

    /**
     * A negative relative index means the absolute chunk lies before the current window; the live
     * flag controls how the conversion treats the index.
     */
    @Override
    public boolean isOutOfWindow(final int chunkIndex) {
        final int index = DashManifestUtil.convertAbsoluteToRelativeIndex(mManifestJni, mAdaptationSetHandle, chunkIndex, mIsDynamic);
        return index < 0;
    }

    @Override
    public double getDisplayAspectRatio(final int periodIndex) {
        return mDisplayAspectRatio;
    }

    /**
     * Only the first representation is consulted, so a mix of HDR and SDR levels reports whatever
     * the first one says.
     */
    @Override
    public boolean isHdr() {
        Preconditions.checkState(mQualityLevels.length > 0, "Hdr cannot be determined as number of quality levels is not bigger than 0");
        return mQualityLevels[0].isHdr();
    }

    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        // Only audio streams consult a quality level; all others return STEREO at once.
        if (!isAudio()) {
            // Non-audio streams report stereo.
            return AudioFormat.STEREO;
        }

        Preconditions.checkState(mQualityLevels.length > 0, "Surround cannot be determined as number of quality levels is not bigger than 0");
        return ((AudioQualityLevel) mQualityLevels[0]).getAudioFormat();
    }

    /**
     * Only clears the availability flag. Guarded methods then fail their checkArgument with
     * IllegalArgumentException instead of reaching the native manifest.
     */
    @Override
    public void release() {
        mManifestAvailable = false;
    }

    /**
     * Works on absolute segment numbers. With a start of 1 and 10 chunks, the last is segment 10,
     * and the result is its start time plus its duration.
     */
    @Override
    public long getStreamEndTimestampNanos() {
        final int lastSegmentIndex = getLastSegmentIndex();
        return getChunkTimeInNanos(lastSegmentIndex) + getChunkDurationInNanos(lastSegmentIndex);
    }

    @Override
    public long getStreamStartTimestampNanos() {
        return getChunkTimeInNanos(getFirstSegmentIndex());
    }

    /**
     * Moves media time into the period's encode clock: media 65,000 ms, period start 60,000 ms and
     * encode epoch 1,000,000 ms give 1,005,000 ms. The -1 sentinel on the period disables the
     * conversion.
     */
    @Override
    public long getEncodeTimeMillis(final long mediaTimeMillis) {
        if (mPeriodEncodeTimeEpochMillis == -1) {
            return -1;
        }
        return mediaTimeMillis - TimeUnit.NANOSECONDS.toMillis(mPeriodStartTimeNanos) + mPeriodEncodeTimeEpochMillis;
    }

    /**
     * Inverse of getEncodeTimeMillis, so 1,005,000 with the same period gives back 65,000. An
     * input of -1 passes through as -1.
     */
    @Override
    public long getMediaTimeFromEncodeTimeMillis(final long encodedTimeMillis) {
        if (encodedTimeMillis == -1) {
            return -1;
        }
        return encodedTimeMillis - mPeriodEncodeTimeEpochMillis + TimeUnit.NANOSECONDS.toMillis(mPeriodStartTimeNanos);
    }
    /**
     * The media time argument is ignored because one period has one start.
     */
    @Override
    public long getPeriodStartTimeMillis(final long mediaTimeMillis) {
        return TimeUnit.NANOSECONDS.toMillis(mPeriodStartTimeNanos);
    }

    @Override
    public long getPresentationTimeOffsetMillis(final long mediaTimeMillis) {
        return mPresentationTimeOffsetMillis;
    }

    /**
     * FourCC is a four-character code used to identify the stream's codec. Atmos streams are
     * reported as DDP.
     */
    @Nonnull
    @Override
    public String getFourCC() {
        return mFourCC;
    }

    @Nullable
    @Override
    public byte[] getDefaultKeyId() {
        return mDefaultKeyId;
    }

    public int getFirstSegmentIndex() {
        return mStartSegmentIndex;
    }

    /**
     * Last absolute segment number; with a chunk count of zero it is one less than the start.
     */
    public int getLastSegmentIndex() {
        return mStartSegmentIndex + mChunkCount - 1;
    }

    @Override
    public float getMaxFrameRate() {
        return mMaxFrameRate;
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    public int getPeriodIndex(final int streamIndex) {
        return mPeriodIndex;
    }

    /**
     * The first role's value is taken as the subtitle type; other stream types, and subtitles
     * without roles, return null.
     */
    @Nullable
    @Override
    public String getSubtitleType(final int periodIndex) {
        if (mType == StreamType.SUBTITLES) {
            if (mRoles.length > 0) {
                return mRoles[0].getValue();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getLabel(final int periodIndex) {
        // Labels are exposed only for subtitle streams; others return null even when the manifest
        // has a label.
        if (mType == StreamType.SUBTITLES) {
            return mLabel;
        }
        return null;
    }

    @Nullable
    @Override
    public String getRepresentationId() {
        // Reads the id of the first representation; a handle of 0 is treated as absent and gives
        // null.
        final long representationHandle = mManifestJni.getStreamQualityLevel(
                mAdaptationSetHandle, FIRST_REPRESENTATION_INDEX);
        if (representationHandle != 0) {
            return mManifestJni.getRepresentationIdValue(representationHandle);
        }
        return null;
    }

    @Nullable
    @Override
    public String getSubtitleSubType(final int periodIndex) {
        if (mType == StreamType.SUBTITLES) {
            // A missing key also gives null, since Map.get returns null for absent keys.
            if (mStreamSupplementalPropertiesMap.size() > 0) {
                return mStreamSupplementalPropertiesMap.get(SUBTITLE_SUB_TYPE);
            }
        }
        return null;
    }

    // Checks whether this is an audio stream whose track id contains the configured
    // single track auxiliary card language code
    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        if (mType == StreamType.AUDIO) {
            // A null track id returns false. Lower-casing with Locale.US keeps the check
            // independent of the device locale, but the configured code is compared as given, and
            // a null code makes contains throw NullPointerException.
            if (mAudioTrackId != null
                    && mAudioTrackId.toLowerCase(Locale.US).contains(mSingleTrackAudioAuxCardAudioTrackIdLanCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries that are null or have no scheme id URI are skipped, and a repeated scheme keeps the
     * last value read. The method writes into the field and returns that same map.
     */
    private Map<String, String> getStreamSupplementalProperties(@Nonnull final DashManifestJni manifestJni, final long adaptationHandle) {
        Preconditions.checkNotNull(manifestJni, "manifestJni");
        final int numberOfSupplementalProperties = manifestJni.getAdaptationSetLevelSupplementalPropertyCount(adaptationHandle);
        for (int i = 0; i < numberOfSupplementalProperties; i++) {
            final SupplementalProperty supplementalProperty = manifestJni.getAdaptationSetSupplementalPropertyWithIndex(adaptationHandle, i);
            if (supplementalProperty != null && supplementalProperty.getSchemeIdUri() != null) {
                mStreamSupplementalPropertiesMap.put(supplementalProperty.getSchemeIdUri(), supplementalProperty.getValue());
            }
        }
        return mStreamSupplementalPropertiesMap;
    }
}
