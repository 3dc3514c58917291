package com.amazon.avod.smoothstream.dash;

import android.util.LongSparseArray;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.CacheBreadth;
import com.amazon.avod.content.smoothstream.manifest.CacheDuration;
import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.ExternalFourCCMapper;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.media.framework.config.DashConfig;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.smoothstream.DashManifestUtil;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Java wrapper around the C++ MPD parser.
 *
 * This class should load the {@link PlaybackNativeLibrariesLoader} which will load the native
 * libraries.
 *
 * Before creating an instance of this class you should make sure the playback native libraries are
 * loaded.
 */
public class DashManifestJni {

    /**
     * The first stream index
     */
    public static final int FIRST_STREAM_INDEX = 0;

    /**
     * The first period index
     */
    public static final int FIRST_PERIOD_INDEX = 0;

    /**
     * The first representation index
     */
    public static final int FIRST_REPRESENTATION_INDEX = 0;

    /**
     * The signature that we search for in the base URL path to determine if a fragment is an ad fragment.
     */
    public static final String PRIME_VIDEO_AD_BASEURL_SIGNATURE = "interstitial";

    /**
     * Manifest behavior flags
     */
    public static class BehaviorFlags {
        /**
         * Default no flag behavior, no manifest validation
         */
        public static final int MANIFEST_FLAGS_NONE = 0;

        /**
         * Validate the parsed manifest object graph.
         */
        public static final int MANIFEST_FLAGS_VALIDATE_OBJECT_GRAPH = 1;
    }

    /**
     * Zero marks both an unparsed manifest and an absent native object. Several timescale and
     * offset getters also return it to mean none.
     */
    public static final long INVALID_HANDLE_VALUE = 0;

    /**
     * initialize compares this value for exact string equality with the version the native library
     * reports.
     */
    private static final String EXPECTED_LIBRARY_VERSION = "2.28";

    /**
     * Value of the dynamic MPD type reported by the native parser
     */
    private static final int MPD_TYPE_DYNAMIC = 1;
    /**
     * This value is 1000, used to turn segment-duration offsets into milliseconds.
     */
    private static final long MILLIS_IN_A_SECOND = TimeUnit.SECONDS.toMillis(1);
    private static final long HUNDREDS_OF_NANOS_IN_A_SECOND = 10 * 1000 * 1000; // in C++ code: 10e6
    private static final String RFC_3339_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String UTC_TIME_SCHEME_ID_URI = "urn:scte:dash:utc-time";

    // PV specific namespace identifiers
    private static final String PRIME_VIDEO_CONTENT_TYPE = "urn:amazon:primevideo:contentType";
    private static final String PRIME_VIDEO_CACHING_BREADTH = "urn:amazon:primevideo:cachingBreadth";
    private static final String PRIME_VIDEO_CACHING_DURATION = "urn:amazon:primevideo:cachingDuration";
    private static final String PRIME_VIDEO_CONTENT_ID = "urn:amazon:primevideo:contentId";
    private static final String PRIME_VIDEO_ASSET_ID = "urn:amazon:primevideo:assetId";

    private static final String AV01_HDR_COLOR_PRIMARIES = "09";
    private static final String AV01_HDR_TRANSFER_CHARACTERISTICS = "16";
    private static final int AV01_CODEC_PARAMETERS_COUNT = 10;

    /**
     * This is returned for the last period and for out-of-range indexes.
     */
    private static final long INVALID_DURATION = -1;

    /**
     * This flag is read and written only under mSyncObject, from parse and initialize.
     */
    private boolean mInitialized = false;
    /**
     * Every native accessor, the frame rate cache and the shared date formatter are used under
     * this one monitor. Java monitors are reentrant, so public methods that call other public
     * methods here, such as getPeriodDurationInNanos calling getPeriodHandle, do not deadlock.
     */
    private final Object mSyncObject = new Object();

    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    private final LongSparseArray<Float> mCachedQualityLevelFrameRate;
    private final SimpleDateFormat mRFC_3339_DATE_FORMAT;
    private final DashConfig mDashConfig;
    private final List<String> mValidAtmosSupplementalProperties;

    private final PlaybackPmetMetricReporter mPmetMetricReporter;

    /**
     * Create wrapper
     *
     * @param librariesLoader playback native libraries loader
     * @param dashConfig {@link DashConfig} instance
     * @param pmetMetricReporter {@link PlaybackPmetMetricReporter} instance
     */
    DashManifestJni(@Nonnull final PlaybackNativeLibrariesLoader librariesLoader,
                    @Nonnull final DashConfig dashConfig,
                    @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {

        mLibraryLoader = Preconditions.checkNotNull(librariesLoader);

        mCachedQualityLevelFrameRate = new LongSparseArray<>();
        // SimpleDateFormat keeps mutable parse state and is not thread-safe. It is only used
        // inside mSyncObject in getPeriodEncodeTimeEpochMillis.
        mRFC_3339_DATE_FORMAT = new SimpleDateFormat(RFC_3339_DATE_FORMAT_PATTERN);
        // The pattern quotes 'Z' as a literal, so the zone comes from this setting and not from
        // the text. Values with a numeric offset, or with no three-digit millisecond part, fail to
        // parse.
        mRFC_3339_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDashConfig = Preconditions.checkNotNull(dashConfig, "dashConfig");
        // The Atmos list is fetched once here, and every codec lookup then reads the same list.
        mValidAtmosSupplementalProperties = mDashConfig.getValidAtmosSupplementalProperties();
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "PlaybackPmetMetricReporter");
    }

    /**
     * Create wrapper
     *
     * @param librariesLoader playback native libraries loader
     */
    public DashManifestJni(@Nonnull final PlaybackNativeLibrariesLoader librariesLoader) {
        this(librariesLoader,
                DashConfig.getInstance(),
                PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Parses the provided manifest.
     *
     * @param manifestData The manifest buffer
     * @param drmScheme The DRM scheme of the content
     * @return the parsed manifest
     * @throws ContentException if the native libraries could not be loaded or parsing failed
     */
    public Manifest parse(@Nonnull final ByteBuffer manifestData, final @Nonnull DrmScheme drmScheme)
            throws ContentException {

        // The one-time initialization and the native parse share the same lock, so two parses
        // cannot run initialize at the same time.
        synchronized (mSyncObject) {
            if (!mInitialized) {
                initialize();
            }

            final int parserBehaviorFlags = mDashConfig.getIsDashManifestValidateParsedObjectGraphEnabled() ?
                    BehaviorFlags.MANIFEST_FLAGS_VALIDATE_OBJECT_GRAPH : BehaviorFlags.MANIFEST_FLAGS_NONE;
            final ByteBuffer source = Mp4FragmentJni.getDirectByteBuffer(manifestData);
            // The buffer's capacity is passed as the size, not its remaining bytes. The native
            // parser sees the whole buffer regardless of position and limit.
            final long manifest = parse(source, source.capacity(), parserBehaviorFlags);
            // The raw handle is wrapped together with this instance. Every later accessor on the
            // manifest sends that handle back through this class.
            return new DashManifest(this, manifest, drmScheme, SmoothStreamingPlaybackConfig.INSTANCE);
        }

    }

    /**
     * Returns the number of periods available in a manifest.
     * @param manifest The native manifest handle obtained by the parse method
     * @return The number of periods in the MPD description
     */
    public int getPeriodCount(final long manifest) {
        synchronized (mSyncObject) {
            return getMpdPeriodCount(manifest);
        }
    }

    /**
     * Deletes the native manifest object.
     *
     * @param manifest the native manifest object
     */
    public void releaseManifest(final long manifest) {
        synchronized (mSyncObject) {
            // Releasing the zero handle is a no-op. Any other handle is passed to release, after
            // which it must not be used again.
            if (manifest != INVALID_HANDLE_VALUE) {
                release(manifest);
            }
        }
    }

    /**
     * Returns whether the provided manifest represents a live stream.
     *
     * @param manifest The native manifest object
     * @return true if the MPD type is dynamic, false otherwise.
     */
    public boolean isDynamic(final long manifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(manifest);
            final int type = getMpdType(manifest);
            return type == MPD_TYPE_DYNAMIC;
        }
    }

    /**
     * @param manifest The native manifest object
     * @return Whether the provided manifest is a Pattern Template manifest based on the id of
     * period.
     */
    public boolean isPattermTemplateManifest(final long manifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(manifest);
            return getMpdIsPattermTemplateManifest(manifest);
        }
    }

    /**
     * Returns the period handle for a particular period index
     * @param mpdHandle The native manifest object
     * @param periodIndex The period index within this manifest
     * @return the Period handle for that specific period
     */
    public long getPeriodHandle(final long mpdHandle, final int periodIndex) {
        synchronized (mSyncObject) {
            // check the manifest handle
            checkManifestHandle(mpdHandle);

            // return actual period handle from manifest object
            final long period = getMpdPeriod(mpdHandle, periodIndex);
            return period;
        }
    }

    /**
     * Returns the AdaptationSet handle for a particular aggregate index
     * @param periodHandle The native Period object
     * @param aggregateIndex The stream aggregate index within this Period
     * @return the AdaptationSet handle for that specific aggregate index
     */
    public long getAdaptationSetHandle(final long periodHandle, final int aggregateIndex) {
        synchronized (mSyncObject) {
            // return actual adaptation set handle from period object
            final long adaptationSet = getPeriodAdaptationSet(periodHandle, aggregateIndex);
            return adaptationSet;
        }
    }

    /**
     * @param periodHandle The native period object.
     * @return The period start time, in manifest time scale units
     */
    public long getPeriodStartTime(final long periodHandle) {
        synchronized (mSyncObject) {
            return getPeriodStart(periodHandle);
        }
    }

    /**
     * Get the media presentation description period duration in the native
     * manifest objects
     * @param mediaManifest The native object.
     * @param currentPeriodIndex The period index within this manifest
     * @return Value of the period duration, in nanoseconds
     */
    public long getPeriodDurationInNanos(final long mediaManifest, final int currentPeriodIndex) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);

            final int nextPeriodIndex = currentPeriodIndex + 1;
            final int periodCount = getMpdPeriodCount(mediaManifest);
            // The last period has no following period to subtract from, so it always gets
            // INVALID_DURATION (-1). So does any index at or past periodCount.
            if (periodCount == 0 || currentPeriodIndex >= periodCount || nextPeriodIndex >= periodCount) {
                return INVALID_DURATION;
            }

            final long mauifestTimeScale = getManifestTimeScale();
            final long currentPeriodNativeHandle = getPeriodHandle(mediaManifest, currentPeriodIndex);
            final long nextPeriodNativeHandle = getPeriodHandle(mediaManifest, nextPeriodIndex);

            // Both start times are read on the fixed 10,000,000 time scale from
            // getManifestTimeScale. For example, starts of 0 and 600,000,000 give a 60 s period,
            // returned as 60,000,000,000 ns.
            final long currentPeriodStartTimeNanos = TimeSpan.nanosecondsFromTimeScale(getPeriodStartTime(currentPeriodNativeHandle), mauifestTimeScale);
            final long nextPeriodStartTimeNanos = TimeSpan.nanosecondsFromTimeScale(getPeriodStartTime(nextPeriodNativeHandle), mauifestTimeScale);

            // The result is the gap between consecutive period starts. If the manifest lists
            // starts out of order, the result is negative.
            return nextPeriodStartTimeNanos - currentPeriodStartTimeNanos;
        }
    }

    /**
     * Gets the string value of the id of period
     * @param periodHandle The native period object
     * @return The id string of period
     */
    public @Nullable String getPeriodIdString(final long periodHandle) {
        synchronized (mSyncObject) {
            return getPeriodId(periodHandle);
        }
    }

    /**
     * Returns whether the provided manifest is encrypted.
     *
     * @param manifest The native manifest object
     * @return true if the first adaptation set of any period is protected, false otherwise
     */
    public boolean isManifestEncrypted(final long manifest) {
        synchronized (mSyncObject) {
            // check the manifest handle
            checkManifestHandle(manifest);
            final int periodCount = getPeriodCount(manifest);
            /** Check if the manifest object is encrypted */
            for (int periodIndex = 0; periodIndex<periodCount; periodIndex++) {
                // Only adaptation set 0 of each period is checked. Protection on any other
                // adaptation set does not count.
                final long availableStreamHandle = getAvailableStream(manifest, periodIndex, 0);
                final int protectionCount = getAdaptationSetProtectionCount(availableStreamHandle);
                if (protectionCount > 0)
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns whether the provided period is encrypted.
     *
     * @param manifest    the manifest
     * @param periodIndex the period index
     * @return true if the first adaptation set of the period is protected, false otherwise
     */
    public boolean isPeriodEncrypted(final long manifest, final int periodIndex) {
        synchronized (mSyncObject) {
            // The manifest handle is checked inside getAvailableStream. Only adaptation set 0 is
            // examined.
            final long availableStreamHandle = getAvailableStream(manifest, periodIndex, 0);
            final int protectionCount = getAdaptationSetProtectionCount(availableStreamHandle);
            /** Check if the period object is encrypted */
            return protectionCount > 0;
        }
    }

    /**
     * Gets a specific adaptation set's default key id.
     *
     * @param availableStream
     * @return the default key id, if it exists
     */
    public @Nullable String getDefaultKeyId(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            final int protectionCount = getAdaptationSetProtectionCount(availableStream);
            for (int index = 0; index < protectionCount; index++) {
                final long protectionHandle = getAdaptationSetProtection(availableStream, index);
                final String defaultKid = getProtectionDefaultKid(protectionHandle);
                // The first protection with a non-empty default KID wins. An adaptation set with
                // no protections gives null.
                if (!Strings.isNullOrEmpty(defaultKid)) {
                    return defaultKid;
                }
            }

            return null;
        }
    }

    /**
     * Returns the number of available streams in a period.
     *
     * @return the number of available streams, 0 if the period index was too large.
     */
    public int getAvailableStreamCount(final long manifest, final int periodIndex) {
        synchronized (mSyncObject) {
            // check that the manifest handle was parsed
            checkManifestHandle(manifest);
            int count = 0;
            final int periodCount = getMpdPeriodCount(manifest);
            // A manifest with no periods reports 0 for any index. A negative index is not rejected
            // here.
            if (periodCount != 0) {
                if (periodIndex >= periodCount) {
                    // Return 0 if the requested period is invalid.
                    return 0;
                }
                final long manifestPeriod = getMpdPeriod(manifest, periodIndex);
                count = getPeriodAdaptationSetCount(manifestPeriod);
            }
            return count;
        }
    }

    /**
     * Get the duration of the period.
     *
     * @param mediaManifest The native manifest object
     * @param periodIndex The period index within this manifest
     * @return The duration of the period, -1 if the manifest has no period or the index is out of range.
     */
    public long getCurrentPeriodDuration(final long mediaManifest, final int periodIndex) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);
            int periodCount = getMpdPeriodCount(mediaManifest);
            long availableStreamDuration = -1;
            // -1 marks both an empty manifest and an out-of-range index.
            if (periodCount != 0 && periodIndex < periodCount) {
                final long manifestPeriod = getMpdPeriod(mediaManifest, periodIndex);
                availableStreamDuration = getPeriodDuration(manifestPeriod);
            }

            return availableStreamDuration;
        }
    }

    /**
     * Get the duration of the presentation, defined by the media source, in nanoseconds.
     * @param mediaManifest The native manifest object
     * @return the duration of the presentation in nanoseconds, if the manifest succesfully parse
     * the mediaPresentationDuration attribute, 0 otherwise
     */
    public long getManifestDuration(final long mediaManifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);
            return getMpdMediaPresentationDuration(mediaManifest);
        }
    }

    /**
     * Retrieve the time shift buffer depth from the native objects.
     * @param mediaManifest The native object
     * @return the media presentation time shift buffer depth, 0 if the value was not specified.
     */
    public long getTimeShiftBufferDepth(final long mediaManifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);
            return getMpdTimeShiftBufferDepth(mediaManifest);
        }
    }

    /**
     * Retrieve the availability start time object.
     * @param mediaManifest, The native object
     * @return A Date object represented as a string, following the RFC 3339 standard.
     */
    public @Nullable String getAvailabilityStartTimeUTC(final long mediaManifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);
            return getMpdAvailabilityStartTime(mediaManifest);
        }
    }

    /**
     * Retrieve the value of how much media needs to be buffered before playback can begin.
     * @param mediaManifest, The native object
     * @return The value of how much media needs to be buffered before playback can begin. Value would be total nanoseconds.
     */
    public long getFrontMargin(final long mediaManifest) {
        synchronized (mSyncObject) {
            checkManifestHandle(mediaManifest);
            return getMpdSuggestedPresentationDelay(mediaManifest);
        }
    }

    /**
     * Provides the value of minimumUpdatePeriod of the Mpd
     * @param mediaManifest, The native object
     * @return minimumUpdatePeriod of the Mpd in nanoseconds.
     */
    public long getMinimumUpdatePeriod(final long mediaManifest) {
        synchronized (mSyncObject) {
            // check the manifest handle
            checkManifestHandle(mediaManifest);
            return getMpdMinimumUpdatePeriod(mediaManifest);
        }
    }

    /**
     * Create an available stream
     *
     * @return period that represents the available stream, 0 if no period could be found
     */
    public long getAvailableStream(final long mpdHandle,
                                   final int periodIndex,
                                   final int aggregateIndex) {
        synchronized (mSyncObject) {
            checkManifestHandle(mpdHandle);

            final int periodCount = getMpdPeriodCount(mpdHandle);
            // A manifest with no periods gives 0, which equals INVALID_HANDLE_VALUE. periodIndex
            // is not range-checked before the native lookup.
            if (periodCount == 0) {
                return 0;
            }

            final long mediaSegment = getMpdPeriod(mpdHandle, periodIndex);
            final long availableStream = getPeriodAdaptationSet(mediaSegment, aggregateIndex);
            return availableStream;
        }
    }

    /**
     * Get the protection header
     * @param manifest The native manifest object
     * @param drmScheme PlayReady or AVFS
     * @return The protection header URI embedded in the manifest, null representation.
     */
    public String getProtectionHeader(final long manifest,
                                      final @Nonnull DrmScheme drmScheme) {
        synchronized (mSyncObject) {
            checkManifestHandle(manifest);

            // Only DrmScheme.PLAYREADY requests the PlayReady header, and every other scheme is
            // queried with isPlayReady false. The header is always requested in non-XML form.
            return getPssh(manifest, DrmScheme.PLAYREADY == drmScheme, false);
        }
    }

    /**
     * Returns the stream type of this adaptation set.
     *
     * @param availableStream The native availableStream object
     * @return the stream type, unsupported if the type is one not expected.
     */
    public StreamType getStreamIndexType(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            return getAdaptationSetType(availableStream);
        }
    }

    /**
     * Returns the number of quality levels of this adaptation set.
     *
     * @param availableStream
     * @return the number of quality levels of this adaptation set
     */
    public int getStreamQualityLevelCount(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            return getAdaptationSetRepresentationCount(availableStream);
        }
    }

    /**
     * Returns the nth quality level in this adaptation set.
     *
     * @param availableStream
     * @param index
     * @return
     */
    public long getStreamQualityLevel(final long availableStream,
                                      final int index) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            return getAdaptationSetRepresentation(availableStream, index);
        }
    }

    /**
     * Gets the language of the track
     *
     * @param avaialbleStream the native representation object.
     * @return Language of the track
     */
    public String getStreamLanguage(final long avaialbleStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(avaialbleStream);
            return getAdaptationSetLanguage(avaialbleStream);
        }
    }

    /**
     * Gets the audio track id of the current audio representation object.
     *
     * @param qualityLevel, The native representation object
     * @return Audio track id of the current audio representation object.
     */
    public String getStreamAudioTrackId(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkStreamHandle(qualityLevel);
            return getAdaptationSetAudioTrackId(qualityLevel);
        }
    }

    /**
     * Get the segment list timescale from a stream
     *
     * @param availableStream The native availablestream object.
     * @return the segment list timescale, 0 if there is no segment list
     */
    public long getStreamTimeScaleFromSegmentList(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);



            // Segment list is inside quality level,
            // assume there's at least one and the segment lists are on the same level
            final long qualityLevel = getAdaptationSetRepresentation(availableStream, FIRST_STREAM_INDEX);
            // INVALID_HANDLE_VALUE (0) is returned as a timescale here, so 0 means no segment
            // list. Only representation 0 is read.
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return INVALID_HANDLE_VALUE;
            }
            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if(segmentList == 0) {
                return INVALID_HANDLE_VALUE;
            }
            return getSegmentListTimescale(segmentList);
        }
    }

    /**
     * Get the representation id value
     *
     * @param qualityLevel, The native representation object
     * @return representation id
     */
    public String getRepresentationIdValue(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkStreamHandle(qualityLevel);
            return getRepresentationId(qualityLevel);
        }
    }

    /**
     * Get the presentation time offset from segment durations
     *
     * @param availableStream
     * @return The presentation time offset in milliseconds
     */
    public long getPresentationTimeOffsetFromSegmentDurations(final long availableStream) {
        // The result is in milliseconds: the offset is divided by the timescale and then
        // multiplied by 1000.
        checkStreamHandle(availableStream);
        int timescale = getSegmentDurationsTimescale(availableStream);
        long presentationTimeOffset = getSegmentDurationsPresentationTimeOffset(availableStream);
        // The result is in milliseconds, unlike the 100 ns chunk timing methods. For example, an
        // offset of 90,000 with timescale 90,000 gives 1000.
        return (long)(presentationTimeOffset / (double)timescale * MILLIS_IN_A_SECOND);
    }

    /**
     * Returns whether the stream is based on a segment list.
     *
     * @param availableStream
     * @return true if the quality level is based on a segment list, false otherwise.
     */
    public boolean isSegmentListBased(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            // Segment list is inside quality level,
            // assume there's at least representation and the segment lists are on the same level
            final long qualityLevel = getAdaptationSetRepresentation(availableStream, FIRST_STREAM_INDEX);
            // Unlike the chunk count methods, which return 0, an adaptation set without
            // representation 0 fails here with IllegalStateException.
            Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid representation handle");
            return INVALID_HANDLE_VALUE != getRepresentationSegmentList(qualityLevel);
        }
    }

    /**
     * Returns whether the stream is based on a segment template.
     *
     * @param availableStream
     * @return true if the quality level is based on a segment template, false otherwise.
     */
    public boolean isSegmentTemplateBased(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            // Segment template is inside quality level,
            // assume there's at least representation and the segment lists are on the same level
            final long qualityLevel = getAdaptationSetRepresentation(availableStream, FIRST_STREAM_INDEX);
            Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid representation handle");
            return INVALID_HANDLE_VALUE != getRepresentationSegmentTemplate(qualityLevel);
        }
    }

    /**
     * Get the number of chunks from a media segment inside a quality level
     *
     * @param availableStream The native availablestream object.
     * @return number of chunks
     */
    public int getStreamChunkCountFromSegmentList(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            final long qualityLevel = getAdaptationSetRepresentation(availableStream, FIRST_STREAM_INDEX);
            // A missing representation or segment list is reported as 0 chunks.
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return 0;
            }
            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if(segmentList == 0) {
                return 0;
            }
            return getSegmentListMediaRangeCount(segmentList);
        }
    }

    /**
     * Get the number of chunks from a segment template inside a representation
     *
     * @param availableStream The native availablestream object.
     * @return number of chunks
     */
    public int getStreamChunkCountFromSegmentTemplate(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            // Segment list is inside representation,
            // assume there's at least one and the segment lists are on the same level
            final long qualityLevel = getAdaptationSetRepresentation(availableStream, FIRST_STREAM_INDEX);
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return 0;
            }
            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if (segmentTemplate == 0) {
                return 0;
            }
            return getSegmentTimelineChunkCount(segmentTemplate);
        }
    }

    public long getPresentationTimeOffsetFromSegmentTemplate(final long qualityLevel) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if (segmentTemplate == 0) {
                return 0;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            // The result is in 100 ns units. For example, a presentationTimeOffset of 48,000 with
            // timescale 48,000 gives 10,000,000. The three-argument overload further down returns
            // the raw offset in timescale units instead.
            return (long) ((double)getSegmentTemplatePresentationTimeOffset(segmentTemplate) / timescale *HUNDREDS_OF_NANOS_IN_A_SECOND);
    }

    /**
     * Get the duration of a chunk in 100ns from a segment inside a representation
     *
     * @param segmentHandle The handle to segment durations
     * @param chunkIndex the chunk index 0 based.
     * @return duration time in 100ns, 0 if no res
     */
    public long getStreamChunkDurationFromSegmentDurations(final long segmentHandle,
                                                           final int chunkIndex) {
        synchronized (mSyncObject) {
            Preconditions.checkState(segmentHandle != INVALID_HANDLE_VALUE, "Invalid segment durations handle");
            // durations are on the same level, assume they have the same handle
            final int segment_timescale = getSegmentDurationsTimescale(segmentHandle);
            Preconditions.checkArgument(segment_timescale > 0, "timescale");
            // The checkArgument above keeps the divisor positive. For example, a duration of 2002
            // with timescale 1000 gives 20,020,000 (2.002 s), truncated toward zero by the long
            // cast.
            return (long)((double) getSegmentDuration(segmentHandle, chunkIndex) / segment_timescale * HUNDREDS_OF_NANOS_IN_A_SECOND);
        }
    }

    /**
     * Get the timestamp of a chunk in 100ns from the segment timeline inside a representation
     *
     * @param streamHandle The native availablestream object.
     * @param chunkIndex the index of chunk
     * @return chunk timestamp in 100ns, 0 if there is no segment template
     */
    public long getStreamChunkTimeStampFromSegmentTemplate(final long streamHandle,
                                                           final int chunkIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);

            // same as getStreamChunkDurationFromSegmentTemplate, same segment template on different levels
            final long qualityLevel = getAdaptationSetRepresentation(streamHandle, FIRST_STREAM_INDEX);
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return INVALID_HANDLE_VALUE;
            }
            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return INVALID_HANDLE_VALUE;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            final double time = getSegmentTimelineTime(segmentTemplate, chunkIndex);
            // A missing representation or template returns 0, which cannot be told apart from a
            // chunk that really starts at 0.
            return (long)(time / timescale * HUNDREDS_OF_NANOS_IN_A_SECOND);
        }

    }

    /**
     * Get the time offset for a specific chunk from a segment template inside a representation
     *
     * @param streamHandle The native availablestream object.
     * @param chunkIndex the index of chunk
     * @return chunk time offset in 100ns
     */
    public long getStreamChunkTimeOffsetFromSegmentTemplate(final long streamHandle,
                                                            final int chunkIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);


            // same as getStreamChunkDurationFromSegmentTemplate, assuming same segment template on different levels
            final long qualityLevel = getAdaptationSetRepresentation(streamHandle, FIRST_STREAM_INDEX);
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return INVALID_HANDLE_VALUE;
            }
            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return INVALID_HANDLE_VALUE;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            final double timeOffset = getSegmentTimelineTimeOffset(segmentTemplate, chunkIndex);
            return (long)(timeOffset / timescale * HUNDREDS_OF_NANOS_IN_A_SECOND);
        }

    }

    /**
     * Get the segment durations handle of a stream
     *
     * @param availableStream The native availablestream object.
     * @return handle to the segment durations
     */
    public long getSegmentDurationsHandle(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);
            return getAdaptationSetSegmentDurations(availableStream);
        }
    }

    /**
     * Get the timestamp of a chunk in 100ns from the segment durations
     *
     * @param segmentHandle The handle to segment durations
     * @param chunkIndex the chunk index 0 based.
     * @return chunk timestamp in 100ns
     */
    public long getStreamChunkTimestamp(final long segmentHandle,
                                        final int chunkIndex) {
        synchronized (mSyncObject) {
            Preconditions.checkState(segmentHandle != INVALID_HANDLE_VALUE, "Invalid segment durations handle");
            final int segmentTimescale = getSegmentDurationsTimescale(segmentHandle);
            Preconditions.checkArgument(segmentTimescale > 0, "timescale");
            // This is the same conversion as the chunk duration: for example, a timestamp of 3000
            // with timescale 1000 gives 30,000,000.
            return (long)((double) getSegmentDurationTimestamp(segmentHandle, chunkIndex) / segmentTimescale * HUNDREDS_OF_NANOS_IN_A_SECOND);
        }
    }

    /**
     * Get the duration for a specific chunk from a segment template inside a representation
     *
     * @param streamHandle The qualityLevel's native representation object.
     * @param streamIndex the index of chunk
     * @return track segment duration in 100ns
     */
    public long getStreamChunkDurationFromSegmentTemplate(final long streamHandle,
                                                            final int streamIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);

            final long qualityLevel = getAdaptationSetRepresentation(streamHandle, FIRST_STREAM_INDEX);
            if (qualityLevel == INVALID_HANDLE_VALUE) {
                return INVALID_HANDLE_VALUE;
            }
            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return INVALID_HANDLE_VALUE;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            // streamIndex is passed to the timeline as the entry index, so it selects a chunk, not
            // a stream. Only representation 0 of the adaptation set is consulted.
            final long segmentTime = (long) getSegmentTimelineDuration(segmentTemplate, streamIndex);
            return (long)((double) segmentTime / timescale * HUNDREDS_OF_NANOS_IN_A_SECOND);
        }

    }

    /**
     * Get the byte range of a chunk
     *
     * @param streamHandle The current stream object.
     * @param chunkIndex the index of chunk
     * @return the chunk range
     */
    public String getStreamChunkRange(final long streamHandle,
                                      final int chunkIndex,
                                      final int chunkRangeIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);
            return getRange(streamHandle, chunkIndex, chunkRangeIndex);
        }
    }

    /**
     * Get the size of a chunk
     *
     * @param streamHandle The current stream object.
     * @return the chunk size
     */
    public long getStreamChunkSize(final long streamHandle,
                                   final int chunkIndex,
                                   final int chunkSegmentIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);
            return getFragmentSize(streamHandle, chunkIndex, chunkSegmentIndex);
        }
    }

    public double getChunkQualityScore(final long streamHandle, final int chunkIndex, final int chunkSegmentIndex) {
        synchronized (mSyncObject) {
            checkStreamHandle(streamHandle);
            return getFragmentQualityScore(streamHandle, chunkIndex, chunkSegmentIndex);
        }
    }

    /**
     * Get the display aspect ratio.
     *
     * @param availableStream The native availablestream object.
     * @return the display aspect ratio
     */
    public double getStreamDisplayAspectRatio(final long availableStream) {
        String displayAspectRatio = getAdaptationSetAspectRatio(availableStream);
        return DashManifestUtil.convertAspectRatioStringToDouble(displayAspectRatio);
    }

    /**
     * Get the representation bit rate in bps
     *
     * @param qualityLevel The current representation object.
     * @return the bit rate
     */
    public int getQualityLevelBitrate(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationBandwidth(qualityLevel);
        }
    }

    /**
     * @param rep
     * @return the four CC
     */
    public String getQualityLevelFourCC(final long rep) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(rep);

            String codecs = getRepresentationCodecs(rep);
            // Properties that come back null because of a missing handle, scheme or value are left
            // out of the list, so they never trigger the Atmos upgrade.
            int supplementalPropertyCount = getSupplementalPropertyCount(rep);
            final List<SupplementalProperty> supplementalPropertyList = Lists.newArrayList();
            for (int i = 0; i < supplementalPropertyCount; ++i) {
                SupplementalProperty supplementalProp = getSupplementalProperty(rep, i);
                if(supplementalProp != null) {
                    supplementalPropertyList.add(supplementalProp);
                }
            }
            return convertCodecToFourCC(codecs, supplementalPropertyList);
        }
    }

    /**
     * Determines if the specified quality level is an HDR level.
     *
     * @param rep quality level handle
     * @return true if the quality level is HDR, false otherwise
     */
    public boolean isHdr(final long rep) {
        final String codecs;
        synchronized (mSyncObject) {
            checkQualityLevelHandle(rep);

            codecs = getRepresentationCodecs(rep);
        }

        // The lock is only held for the native read. The string checks run outside it.
        return isHdr(codecs);
    }

    /**
     * Determines if the specified quality level is an HDR quality level.
     *
     * @param codecs The codecs that this quality level is tagged with by the MPD.
     * @return true if the quality level is HDR, false otherwise
     */
    boolean isHdr(@Nullable final String codecs) {
        if (Strings.isNullOrEmpty(codecs)) {
            return false;
        }
    
        // Locale.US keeps the lowercasing independent of the device locale, so the prefix
        // comparisons below behave the same everywhere.
        final String normalizedCodec = codecs.toLowerCase(Locale.US);

        if (Strings.isNullOrEmpty(normalizedCodec)) {
            return false;
        }
        
        final String av01Code = VideoStreamType.AV01.getFourCC().toLowerCase(Locale.US);
        // AV1 codec strings are checked by the color primaries and transfer characteristics
        // fields. For example, "av01.0.04m.10.0.111.09.16.09.0" splits into 10 tokens, with "09"
        // at index 6 and "16" at index 7. Any other codec is only matched by prefix: "hev1.2.",
        // "hvc1.2." or "dvhe".
        if (normalizedCodec.startsWith(av01Code)) {

            final String[] parsedTokens = normalizedCodec.split("[.]");
            // Short-form AV1 strings that carry only profile, level and depth do not have 10
            // tokens, so they are reported as not HDR.
            if (parsedTokens.length != AV01_CODEC_PARAMETERS_COUNT) {
                return false;
            }
            final String colorPrimaries = parsedTokens[6];
            final String transferCharacteristics = parsedTokens[7];

            return AV01_HDR_COLOR_PRIMARIES.equals(colorPrimaries)
                    && AV01_HDR_TRANSFER_CHARACTERISTICS.equals(transferCharacteristics);

        } else {
            // the correct way is to check the transfer characteristics of the SPS, eg vui_parameters.transfer_characteristics == 16.. but we're not
            // actually parsing any stream headers
            return (normalizedCodec.startsWith("hev1.2.") || normalizedCodec.startsWith("hvc1.2.") || normalizedCodec.startsWith("dvhe"));
        }
    }

    /**
     * Gets the codec specific data of a representation.
     *
     * @param qualityLevel The quality level object.
     * @return data format dependent on codec,
     */
    public String getQualityLevelCodecData(final long qualityLevel) {
        synchronized (mSyncObject) {
            Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid quality level handle");

            return getRepresentationCodecPrivateData(qualityLevel);
        }
    }

    /**
     * Gets the frame rate of a representation.
     * @param qualityLevel The quality level object;
     * @return float value of the frame rate, or null if it is not available
     */
    @Nullable Float getQualityLevelFrameRate(final long qualityLevel){
        synchronized (mSyncObject) {
            // The cache is keyed by the native handle value, and entries stay until reset() clears
            // them.
            Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid quality level handle");

            // optimization to avoid parsing the frame rate several times,
            // which is a fixed value inside the same manifest
            if (mCachedQualityLevelFrameRate.indexOfKey(qualityLevel) < 0) {
                String rawFrameRate = getRepresentationFrameRate(qualityLevel);
                // A null or empty frame rate is never cached, so the native call repeats on every
                // request and null is returned each time.
                if (!Strings.isNullOrEmpty(rawFrameRate)) {
                    String[] tokens = rawFrameRate.split("/");
                    // "30000/1001" gives about 29.97. A zero denominator, as in "30/0", falls
                    // through to the numerator alone, which gives 30.0. A non-numeric token throws
                    // NumberFormatException.
                    if (tokens.length > 1 && !tokens[1].equals("0")) {
                        mCachedQualityLevelFrameRate.append(qualityLevel,
                                Float.parseFloat(tokens[0]) / Float.parseFloat(tokens[1]));
                    } else {
                        // A value with no slash, such as "25", is used directly as the rate.
                        mCachedQualityLevelFrameRate.append(qualityLevel, Float.valueOf(tokens[0]));
                    }
                }
            }
            final Float frameRate = mCachedQualityLevelFrameRate.get(qualityLevel);
            return frameRate;
        }
    }

    public String getQualityStorageAspectRatio(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationStorageAspectRatio(qualityLevel);
        }
    }

    public int getQualityLevelNalUnitLengthField(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            // not provided by the MPD, always 0
            return 0;
        }
    }

    public int getQualityLevelMaxWidth(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationWidth(qualityLevel);
        }
    }

    public int getQualityLevelMaxHeight(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationHeight(qualityLevel);
        }
    }

    public int getQualityLevelAudioTag(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            // not provided by the MPD, always 0
            return 0;
        }
    }

    public int getQualityLevelNumChannels(final long qualityLevel) {
        final String channelConfiguration = getAudioChannelConfiguration(qualityLevel);
        // A missing configuration, or one that is not a plain decimal integer, is reported as 0
        // channels.
        if (channelConfiguration == null) {
            return 0;
        }
        try {
            return Integer.parseInt(channelConfiguration);
        } catch (final NumberFormatException ex) {
            return 0;
        }
    }

    public @Nullable String getAudioChannelConfiguration(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long audioConfig = getRepresentationAudioChannelConfiguration(qualityLevel);
            if (audioConfig == INVALID_HANDLE_VALUE) {
                return null;
            }
            return getAudioChannelConfigurationValue(audioConfig);
        }
    }

    private int getSupplementalPropertyCount(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationSupplementalPropertyCount(qualityLevel);
        }
    }

    /**
     * Takes a quality level and returns the count of Essential Properties
     *
     * @param qualityLevel
     * @return the number of Essential Properties
     */
    private int getEssentialPropertyCount(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationEssentialPropertyCount(qualityLevel);
        }
    }

    private @Nullable SupplementalProperty getSupplementalProperty(final long qualityLevel,
                                                                   final int ifx) {
        synchronized (mSyncObject) {
            // A zero handle fails with the stream-handle message, even though a representation
            // handle is expected here.
            checkStreamHandle(qualityLevel);

            final long supplemental = getRepresentationSupplementalProperty(qualityLevel, ifx);
            if (supplemental == INVALID_HANDLE_VALUE) {
                return null;
            }

            final String datasourceSupplementalPropertyId = getSupplementalPropertySchemeIdUri(supplemental);
            final String datasourceSupplementalPropertyValue = getSupplementalPropertyValue(supplemental);

            if (datasourceSupplementalPropertyId == null || datasourceSupplementalPropertyValue == null){
                return null;
            }

            final SupplementalProperty supplementalProperty = new SupplementalProperty(datasourceSupplementalPropertyId,
                                                                                        datasourceSupplementalPropertyValue);
            return supplementalProperty;
        }
    }

    /**
     * Takes a quality level object and an index and returns the corresponding essential property
     *
     * @param qualityLevel
     * @param ifx
     * @return the EssentialProperty Object or null if it cannot find the object
     */
    @Nullable
    public EssentialProperty getEssentialProperty(final long qualityLevel,
                                                  final int ifx) {
        synchronized (mSyncObject) {
            checkStreamHandle(qualityLevel);

            final long essential = getRepresentationEssentialProperty(qualityLevel, ifx);
            if (essential == INVALID_HANDLE_VALUE) {
                return null;
            }

            final String datasourceEssentialPropertyId = getEssentialPropertySchemeIdUri(essential);
            final String datasourceEssentialPropertyValue = getEssentialPropertyValue(essential);
            if (datasourceEssentialPropertyId == null || datasourceEssentialPropertyValue == null){
                return null;
            }

            final EssentialProperty essentialProperty = new EssentialProperty(datasourceEssentialPropertyId,
                                                                                        datasourceEssentialPropertyValue);
            return essentialProperty;
        }
    }

    /**
     * Returns the Role at the {@code index} in RoleProperty vector of a
     * Smooth-streaming track
     *
     * @param availableStream
     * @param index
     * @return the role object
     */
    public @Nullable Role getRole (final long availableStream,
                                  final int index) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            final long roleId = getAdaptationSetRole(availableStream, index);
            if (roleId == INVALID_HANDLE_VALUE) {
                return null;
            }

            String datasourceRoleId = getRoleSchemeIdUri(roleId);
            String datasourceRoleValue = getRoleValue(roleId);
            if (datasourceRoleId == null || datasourceRoleValue == null){
                return null;
            }
            final Role streamRole = new Role(datasourceRoleId,  datasourceRoleValue);

            return streamRole;
        }
    }

    /**
     * Get role count of a Smooth-streaming track
     *
     * @param availableStream
     * @return the count
     */
    public @Nonnull int getRoleCount (final long availableStream) {
        synchronized (mSyncObject) {
            int roleCount = getAdaptationSetRoleCount(availableStream);
            return roleCount;
        }
    }

    /**
     * Get a list of adaptation set supplemental property count
     *
     * @param availableStream
     * @return the count
     */
    public @Nonnull int getAdaptationSetLevelSupplementalPropertyCount (final long availableStream) {
        synchronized (mSyncObject) {
            final int supplementalPropCount = getAdaptationSetSupplementalPropertyCount(availableStream);
            return supplementalPropCount;
        }
    }

    public @Nullable SupplementalProperty getAdaptationSetSupplementalPropertyWithIndex (@Nonnull final long availableStream, @Nonnull final int index) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);
            final long supplementalProp = getAdaptationSetSupplementalProperty(availableStream, index);
            if (supplementalProp == INVALID_HANDLE_VALUE) {
                return null;
            }

            String datasourceSupplementalPropertyId = getSupplementalPropertySchemeIdUri(supplementalProp);
            String datasourceSupplementalPropertyValue = getSupplementalPropertyValue(supplementalProp);
            if (datasourceSupplementalPropertyId == null || datasourceSupplementalPropertyValue == null) {
                return null;
            }
            final SupplementalProperty supplementalProperty = new SupplementalProperty(datasourceSupplementalPropertyId,
                                                                                        datasourceSupplementalPropertyValue);
            return supplementalProperty;
        }

    }

    /**
     * Get label from mpd. The label could be specified in the adaptation set.
     *
     * @param availableStream
     * @return The label string. null if not found.
     */
    @Nullable String getLabel(final long availableStream) {
        synchronized (mSyncObject) {
            checkStreamHandle(availableStream);

            final String label;

            final String adaptationSetLabel = getAdaptationSetLabel(availableStream);
            // An empty label is treated the same as a missing one and gives null.
            if (!Strings.isNullOrEmpty(adaptationSetLabel)) {
                label = adaptationSetLabel;
                PlayerDLog.devf("Label from AdaptationSet %s", label);
                return label;
            }

            return null;
        }
    }

    /**
     * Returns the encode time of the media stored in the CDN as described in MPD.
     *
     * @param periodHandle handle of the period to query
     * @return Unix epoch time
     */
    public long getPeriodEncodeTimeEpochMillis(final long periodHandle) {

        synchronized (mSyncObject) {
            checkPeriodHandle(periodHandle);

            final int supplementalPropCount = getSupplementalPropertyCountFromPeriod(periodHandle);
            for (int ii = 0; ii < supplementalPropCount; ++ii) {

                final SupplementalProperty supplementalProp = getSupplementalPropertyFromPeriod(periodHandle, ii);

                // The scheme is matched case-insensitively. Properties that the period reader
                // dropped for a missing scheme or value come back as null and are skipped here.
                final boolean isEncodeUtcTime = (supplementalProp != null
                        && supplementalProp.getSchemeIdUri().equalsIgnoreCase(UTC_TIME_SCHEME_ID_URI));
                if (isEncodeUtcTime) {

                    // A value that cannot be parsed is logged and the loop moves on. A later
                    // property with the same scheme can still supply the time, and -1 is returned
                    // when none parses.
                    try {

                        final String utcEncodeDateStr = supplementalProp.getValue();
                        // DateFormat.parse(String) reads from the start of the text and may ignore
                        // trailing characters. Only the leading pattern has to match.
                        final Date encodeDate = mRFC_3339_DATE_FORMAT.parse(utcEncodeDateStr);
                        return encodeDate.getTime();

                    } catch (final ParseException ave) {
                        PlayerDLog.exceptionf(ave, "Exception while parsing period encode utc time: ");
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Gets the PrimeVideo specific content type from a period's {@link SupplementalProperty}.
     *
     * @param periodHandle the period to query
     * @return a {@link ContentType} for the period
     */
    @Nonnull
    public ContentType getPeriodPrimeVideoContentType(final long periodHandle) {

        return getPeriodPrimeVideoContentTypeInternal(this, periodHandle);
    }

    @Nonnull
    static ContentType getPeriodPrimeVideoContentTypeInternal(@Nonnull final DashManifestJni dashManifestJni, final long periodHandle) {

        // An invalid handle skips the property lookup, so the content type is built from a null
        // value. The period start is still read from the same handle.
        final String propertyValue = (periodHandle == DashManifestJni.INVALID_HANDLE_VALUE
                ? null
                : dashManifestJni.getSupplementalProperty(periodHandle, PRIME_VIDEO_CONTENT_TYPE));

        return ContentType.fromPropertyString(propertyValue, dashManifestJni.getPeriodStartTime(periodHandle));
    }

    /**
     * Get Asset Id value from Asset Identifier Element if provided in the MPD.
     *
     * @param periodHandle the period to query
     * @return asset id from Asset Identifier element in MPD.
     */
    public @Nullable String getPeriodPrimeVideoAssetId(final long periodHandle) {
        // A null asset identifier, or one whose scheme does not match case-insensitively, gives
        // null.
        return Optional.ofNullable(getAssetIdentifier(periodHandle))
                .filter(assetId -> assetId.getSchemeIdUri().equalsIgnoreCase(PRIME_VIDEO_ASSET_ID))
                .map(assetId -> assetId.getValue())
                .orElse(null);
    }

    /** Get the period specific content identifier from the MPD */
    public @Nullable String getPeriodPrimeVideoContentId(final long periodHandle) {
        return getSupplementalProperty(periodHandle, PRIME_VIDEO_CONTENT_ID);
    }

    public @Nonnull CacheBreadth getPeriodPrimeVideoCachingBreadth(final long periodHandle) {
        return CacheBreadth.fromPropertyValue(getSupplementalProperty(periodHandle, PRIME_VIDEO_CACHING_BREADTH));
    }

    public @Nonnull CacheDuration getPeriodPrimeVideoCachingDuration(final long periodHandle) {
        return CacheDuration.fromPropertyValue(getSupplementalProperty(periodHandle, PRIME_VIDEO_CACHING_DURATION));
    }

    @Nullable
    String getSupplementalProperty(@Nonnull final long periodHandle, @Nonnull final String schemeUri) {

        synchronized (mSyncObject) {
            checkPeriodHandle(periodHandle);

            final int supplementalPropCount = getSupplementalPropertyCountFromPeriod(periodHandle);
            for (int ii = 0; ii < supplementalPropCount; ++ii) {

                final SupplementalProperty supplementalProp = getSupplementalPropertyFromPeriod(periodHandle, ii);
                // The first property whose scheme matches case-insensitively wins. Later
                // duplicates are ignored.
                if (supplementalProp != null && supplementalProp.getSchemeIdUri().equalsIgnoreCase(schemeUri)) {

                    return supplementalProp.getValue();
                }
            }
        }

        return null;
    }

    private int getSupplementalPropertyCountFromPeriod(final long periodHandle) {

        synchronized (mSyncObject) {
            checkPeriodHandle(periodHandle);

            return getPeriodSupplementalPropertyCount(periodHandle);
        }
    }

    @Nullable
    private SupplementalProperty getSupplementalPropertyFromPeriod(final long periodHandle, final int index) {

        synchronized (mSyncObject) {
            checkPeriodHandle(periodHandle);

            final long supplementalProp = getPeriodSupplementalProperty(periodHandle, index);
            if (supplementalProp == INVALID_HANDLE_VALUE) {
                return null;
            }

            String datasourceSupplementalPropertyId = getSupplementalPropertySchemeIdUri(supplementalProp);
            String datasourceSupplementalPropertyValue = getSupplementalPropertyValue(supplementalProp);
            if (datasourceSupplementalPropertyId == null || datasourceSupplementalPropertyValue == null) {
                return null;
            }
            final SupplementalProperty supplementalProperty = new SupplementalProperty(datasourceSupplementalPropertyId,
                                                                                        datasourceSupplementalPropertyValue);
            return supplementalProperty;
        }
    }

    /**
     * Get the timescale from the segement list inside the representation
     *
     * @param qualityLevel
     * @return quality level time scale, 0 if there is no segment list
     */
    public long getQualityLevelTimeScale(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if(segmentList == 0) {
                // A missing segment list gives 0, which is INVALID_HANDLE_VALUE, used here as the
                // timescale.
                return INVALID_HANDLE_VALUE;
            }
            return getSegmentListTimescale(segmentList);
        }
    }

    /**
     * A missing representation-level template gives 0. Inherited templates are not consulted.
     */
    public long getQualityLevelTimeScaleFromSegmentTemplate(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return INVALID_HANDLE_VALUE;
            }
            return getSegmentTemplateTimescale(segmentTemplate);
        }
    }

    public int getQualityLevelSampleRate(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationAudioSamplingRate(qualityLevel);
        }
    }

    public int getQualityLevelBitsPerSample(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            // not provided by the MPD, always 0
            return 0;
        }
    }

    /**
     * Provides the baseUrl of the representation as provided by the source of the representation.
     *
     * @param qualityLevel handle of the quality level to query
     * @return The base Url
     */
    public String getBaseUrlFromRepresentation(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            return getRepresentationBaseUrl(qualityLevel);
        }
    }

    /**
     * Provides the source URL for the initialization segment, if it was specified in the MPD.
     *
     * @param qualityLevel  of the quality level to query
     * @return the represenatation's base Url if it has one, or null if it does not
     */
    public @Nullable String getInitializationSegmentSourceUrl(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if (segmentList == 0) {
                return null;
            }
            return getSegmentListSourceUrl(segmentList);
        }
    }

    /**
     * This overload looks only at the representation's own template. The three-argument overload
     * also falls back to the adaptation set and the period.
     */
    public String getMediaFromSegmentTemplate(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return "";
            }
            return getSegmentTemplateMedia(segmentTemplate);
        }
    }

    public String getQualityLevelInitRange(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if(segmentList == 0) {
                return "";
            }
            // This formats as "begin-end" with both ends inclusive, for example "0-1233".
            // Locale.US keeps the digits ASCII on every device locale.
            return String.format(Locale.US, "%d-%d", getSegmentListInitRangeBegin(segmentList), getSegmentListInitRangeEnd(segmentList));
        }
    }

    public String getInitializationFromSegmentTemplate(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return "";
            }
            return getSegmentTemplateInitialization(segmentTemplate);
        }
    }

    public int getStartNumberFromSegmentTemplate(final long period,
                                                 final long availableStream,
                                                 final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(availableStream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, availableStream, qualityLevel);
            // Every level inherits through getSegmentTemplate, and 0 is returned when no level
            // defines a template.
            if(segmentTemplate != 0) {
                return getSegmentTemplateStartNumber(segmentTemplate);
            }
            return 0;
        }
    }

    public int getTimescaleFromSegmentTemplate(final long period,
                                               final long availableStream,
                                               final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(availableStream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, availableStream, qualityLevel);
            if(segmentTemplate != 0) {
                return getSegmentTemplateTimescale(segmentTemplate);
            }
            return 0;
        }
    }

    public int getDurationFromSegmentTemplate(final long period,
                                              final long availableStream,
                                              final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(availableStream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, availableStream, qualityLevel);
            if(segmentTemplate != 0) {
                return getSegmentTemplateDuration(segmentTemplate);
            }
            return 0;
        }
    }

    public long getPresentationTimeOffsetFromSegmentTemplate(final long period,
                                                             final long availableStream,
                                                             final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(availableStream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, availableStream, qualityLevel);
            if(segmentTemplate != 0) {
                // This returns the raw presentationTimeOffset in segment template timescale units,
                // with no conversion. Callers must divide by the timescale themselves.
                return getSegmentTemplatePresentationTimeOffset(segmentTemplate);
            }
            return 0;
        }
    }

    public int getAvailabilityTimeOffsetFromSegmentTemplate(final long period,
                                                            final long availableStream,
                                                            final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(availableStream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, availableStream, qualityLevel);
            if(segmentTemplate != 0) {
                return getSegmentTemplateAvailabilityTimeOffset(segmentTemplate);
            }
            return 0;
        }
    }

    public String getMediaFromSegmentTemplate(final long period,
                                              final long stream,
                                              final long qualityLevel) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(stream);
            checkQualityLevelHandle(qualityLevel);
            final long segmentTemplate = getSegmentTemplate(period, stream, qualityLevel);
            if(segmentTemplate != 0) {
                return getSegmentTemplateMedia(segmentTemplate);
            }
            return "";
        }
    }

    public int getQualityLevelChunkStartNumber(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return 0;
            }
            return getSegmentTemplateStartNumber(segmentTemplate);
        }
    }

    public long getQualityLevelChunkDurationNanos(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return 0;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            if (timescale == 0) {
                return 0;
            }
            // This returns nanoseconds, not 100 ns units. For example, a duration of 96,000 with
            // timescale 48,000 gives 2,000,000,000.
            return (long)((double) getSegmentTemplateDuration(segmentTemplate) / timescale * TimeUnit.SECONDS.toNanos(1));
        }
    }

    public int getQualityLevelAvailibilityTimeOffsetSeconds(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return 0;
            }
            final int timescale = getSegmentTemplateTimescale(segmentTemplate);
            if (timescale == 0) {
                return 0;
            }
            // Integer division truncates. For example, 1500 with timescale 1000 gives 1, not 1.5.
            return getSegmentTemplateAvailabilityTimeOffset(segmentTemplate) / timescale;
        }
    }

    public @Nonnull String getQualityLevelMediaUrl(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentTemplate = getRepresentationSegmentTemplate(qualityLevel);
            if(segmentTemplate == 0) {
                return "";
            }
            return getSegmentTemplateMedia(segmentTemplate);
        }
    }

    /**
     * Get the init segment size in bytes, -1 if there is no segment list.
     */
    public int getQualityLevelInitFragmentSize(final long qualityLevel) {
        synchronized (mSyncObject) {
            checkQualityLevelHandle(qualityLevel);

            final long segmentList = getRepresentationSegmentList(qualityLevel);
            if(segmentList == 0) {
                return -1;
            }
            // Init ranges are inclusive at both ends. For example, begin 0 and end 1233 give 1234
            // bytes.
            final long size = getSegmentListInitRangeEnd(segmentList) - getSegmentListInitRangeBegin(segmentList) + 1;
            // Ints.checkedCast throws IllegalArgumentException if the size does not fit in an int.
            return Ints.checkedCast(size);
        }
    }

    /**
     * Get asset identifier applicable to each period.
     *
     * @param periodHandle
     * @return An AssetIdentifier object created from the descriptor provided in the Manifest.
     */
    public @Nullable AssetIdentifier getAssetIdentifier(final long periodHandle) {
        synchronized (mSyncObject) {
            // Both the scheme and the value must be present. If either is null, there is no
            // identifier.
            String schemeIdUri = getPeriodPeriodAssetIdentifierSchemeIdUri(periodHandle);
            String value = getPeriodPeriodAssetIdentifierValue(periodHandle);

            if (schemeIdUri == null || value == null) {
                return null;
            }

            final AssetIdentifier assetIdentifier = new AssetIdentifier(schemeIdUri, value);
            return assetIdentifier;
        }
    }

    /**
     * Get the base URL at various levels of in the object graph. Can be null
     * @param mpdHandle
     * @param period
     * @param adaptationSet
     * @return the base URL. Can be null
     */
    @Nullable String getBaseUrl(final long mpdHandle, final long period, final long adaptationSet) {
        //noinspection ConstantConditions
        String reolvedBaseUrl = null;

        synchronized (mSyncObject) {
            // Check adaptation set, period and MPD, in that order

            String datasourceBaseUrl;
            // The first non-empty value wins and is returned as it is, without being resolved
            // against the outer levels. The four-argument overload below resolves instead.
            datasourceBaseUrl = getAdaptationSetBaseUrl(adaptationSet);
            if (!Strings.isNullOrEmpty(datasourceBaseUrl)) {
                reolvedBaseUrl = datasourceBaseUrl;
                PlayerDLog.devf("BaseUrl from AdaptationSet %s", reolvedBaseUrl);
                return reolvedBaseUrl;
            }

            datasourceBaseUrl = getPeriodBaseUrl(period);
            if (!Strings.isNullOrEmpty(datasourceBaseUrl)) {
                reolvedBaseUrl = datasourceBaseUrl;
                PlayerDLog.devf("BaseUrl from Period %s", reolvedBaseUrl);
                return reolvedBaseUrl;
            }

            // The MPD value is the last resort and is returned even when it is null or empty.
            reolvedBaseUrl = getMpdBaseUrl(mpdHandle);
            PlayerDLog.devf("BaseUrl from MPD %s", reolvedBaseUrl);
            return reolvedBaseUrl;
        }
    }

    boolean isAuxPeriod(final long period) {

        final ContentType contentType = getPeriodPrimeVideoContentType(period);
        switch (contentType) {
            // AUX and both ad types count as auxiliary. MAIN is never auxiliary, whatever its URLs
            // are.
            case AUX:
            case AD_PREROLL:
            case AD_MIDROLL:
                return true;

            case MAIN:
                break;

            // For other content types, only adaptation set 0 and its representation 0 are
            // inspected. A period missing either one makes the handle checks throw
            // IllegalStateException.
            default: {
                // Get the associated adaptation set
                final long adaptationSet = getAdaptationSetHandle(period, 0);
                // Get its representation
                final long representation = getStreamQualityLevel(adaptationSet, 0);
                // Finally retrieve baseUrl
                final String baseUrl = getBaseUrlFromRepresentation(representation);
                // Check if baseUrl contains PRIME_VIDEO_AD_BASEURL_SIGNATURE we assume it's an aux period

                if (baseUrl != null && baseUrl.contains(PRIME_VIDEO_AD_BASEURL_SIGNATURE)) {
                    return true;
                }

                break;
            }
        }

        return false;
    }

    /**
     * Get the adaptation set base URL, using the scheme suggested by the DASH spec. This method will simply use the components that
     * are defined as non-empty, in the following order:
     *
     * 1) start with the manifest source URL
     * 2) resolve the mpd baseUrl against step 1 as reference
     * 3) resolve the period baseURL against step 2
     * 4) resolve the adaptation set baseURL against step 3
     *
     * @param manifestSourceUrl The URL where the manifest was downloaded.
     * @param mpdHandle An opaque handle to the manifest native object
     * @param periodHandle An opaque handle to the period native object
     * @param adaptationSetHandle An opaque handle to the adaptation set native object
     * @return the absolute base URL as the concatenation of existing components from the absolute, mpd, period and adaptation set baseURLs
     */
    @Nullable String getBaseUrl(final String manifestSourceUrl,
                                final long mpdHandle,
                                final long periodHandle,
                                final long adaptationSetHandle) {

        synchronized (mSyncObject) {
            // All three levels are read under the lock, but the resolution itself only works on
            // the strings.
            final String mpdBaseUrl = getMpdBaseUrl(mpdHandle);
            final String adaptationSetBaseUrl = getAdaptationSetBaseUrl(adaptationSetHandle);
            final String periodBaseUrl = getPeriodBaseUrl(periodHandle);
            return getBaseUrlHelper(manifestSourceUrl, mpdBaseUrl, periodBaseUrl, adaptationSetBaseUrl);
        }
    }

    @Nullable
    String getBaseUrlHelper(final String manifestSourceUrl,
                            final String mpdBaseUrl,
                            final String periodBaseUrl,
                            final String adaptationSetBaseUrl) {
        // Each non-empty level is resolved against the previous result using java.net.URI rules.
        // For example, "/a/b/m.mpd" then "c/" then "d/" gives "/a/b/c/d/", while an absolute URL
        // at any level replaces everything before it.
        try {
            // Start with the manifest URL as the absolute URL
            URI resolvedBaseUrl = new URI(manifestSourceUrl);
            if (mpdBaseUrl != null && !mpdBaseUrl.isEmpty()) {
                resolvedBaseUrl = resolvedBaseUrl.resolve(mpdBaseUrl);
            }
            if (periodBaseUrl != null && !periodBaseUrl.isEmpty()) {
                resolvedBaseUrl = resolvedBaseUrl.resolve(periodBaseUrl);
            }
            if (adaptationSetBaseUrl != null && !adaptationSetBaseUrl.isEmpty()) {
                resolvedBaseUrl = resolvedBaseUrl.resolve(adaptationSetBaseUrl);
            }

            // The exception handler covers URISyntaxException from the constructor and
            // IllegalArgumentException from URI.resolve(String).
            return resolvedBaseUrl.toString();
        } catch (final URISyntaxException|IllegalArgumentException e) {
            PlayerDLog.errorf("Encountered exception while resolving manifest url against base urls."
                            + " ManifestUrl: %s, exception message: %s",
                    manifestSourceUrl, e.getMessage());
            mPmetMetricReporter.reportFragmentURLResolutionErrorMetrics(
                    FragmentURLResolutionPmetMetrics.toReportableString(
                            FragmentURLResolutionPmetMetrics.FRAGMENT_URL_HIERARCHICAL_PARSING_ERROR));

            // On any failure, levels that were already resolved are discarded and the manifest URL
            // is returned unchanged, after logging and reporting a metric. A null
            // manifestSourceUrl is not caught here.
            return manifestSourceUrl;
        }
    }

    @Nullable
    String convertCodecToFourCC(@Nonnull final String codec, @Nonnull final List<SupplementalProperty> supplementalPropertyList)
    {
        Preconditions.checkNotNull(codec, "codec");
        Preconditions.checkNotNull(supplementalPropertyList, "supplementalPropertyList");

        // The codec string is lowercased with Locale.US before the mapper looks it up. Audio
        // mapping is tried before video, so a codec known to both is treated as audio.
        final String normalizedCodec = codec.toLowerCase(Locale.US);
        final AudioStreamType audioStreamType =
                ExternalFourCCMapper.INSTANCE.mapAudioCodecToStreamType(normalizedCodec);
        if (audioStreamType != null) {
            // DD+ track can go either ATMOS or DD+ depending if there is a valid Atmos supplemental property present in mpd.
            // Therefore we need to check the supplemental property
            // and the configured list of valid atmos supplemental properties to see if we should treat this track as ATMOS.
            // if it does not exist in the list, we treat this track as DD+ instead.
            if (audioStreamType == AudioStreamType.DDP) {
                // Each property is formatted as "schemeIdUri,value" and compared by substring
                // against every configured Atmos entry. The first hit turns DD+ into ATMOS.
                for (SupplementalProperty property : supplementalPropertyList) {
                    String supplementalPropertyTag = String.format(Locale.US, "%s,%s", property.getSchemeIdUri(),
                                                                                        property.getValue());
                    PlayerDLog.devf("DD+ track supplemental property tag: %s", supplementalPropertyTag);
                    for (String supplementalProp : mValidAtmosSupplementalProperties) {
                        if (supplementalProp.contains(supplementalPropertyTag)) {
                            return AudioStreamType.ATMOS.getFourCC();
                        }
                    }
                }
                // A DD+ track with no matching property, or with an empty property list, stays
                // DD+.
                return audioStreamType.getFourCC();
            }
            return audioStreamType.getFourCC();
        } else {
            final VideoStreamType videoStreamType =
                    ExternalFourCCMapper.INSTANCE.mapVideoCodecToStreamType(normalizedCodec);
            if (videoStreamType != null) {
                return videoStreamType.getFourCC();
            }
        }

        // An unknown codec gives null. A null codec string makes the checkNotNull above throw
        // NullPointerException.
        return null;
    }

    private void initialize() throws ContentException {
        // This blocks until the loader reports its outcome. A false result means the native
        // methods below cannot be called, so parsing stops with ERROR_LOADING_NATIVE_LIBRARIES.
        if (!mLibraryLoader.waitForInitialization()) {
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES,
                    "Failed to load the playback native libraries!");
        }

        String currentVersion = getNativeLibraryVersion();
        PlayerDLog.logf("%s library: version %s, compile time %s",
                        "AIVDash",
                        currentVersion,
                        getNativeCodeCompileTime());

        // The native library version must equal EXPECTED_LIBRARY_VERSION exactly as a string. A
        // mismatch throws IllegalStateException instead of ContentException, so the caller of
        // parse does not receive it as a content error.
        Preconditions.checkState(currentVersion.equals(EXPECTED_LIBRARY_VERSION),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, " +
                "but version %s was found on this device",
                EXPECTED_LIBRARY_VERSION, "AIVDash", currentVersion);

        // This flag is set only after both the loader wait and the version check succeed. If
        // either fails, the next parse call runs initialize again.
        mInitialized = true;
    }

    private StreamType getAdaptationSetType(final long availableStream) {
        StreamType type = StreamType.UNSUPPORTED;
        String mediaType = getAdaptationSetMimeType(availableStream);
        // MIME types are compared exactly, ignoring case. Anything else, for example "text/vtt",
        // maps to UNSUPPORTED. A null MIME type throws NullPointerException.
        if (mediaType.equalsIgnoreCase("video/mp4")) {
            type = StreamType.VIDEO;
        } else if (mediaType.equalsIgnoreCase("audio/mp4")) {
            type = StreamType.AUDIO;
        } else if (mediaType.equalsIgnoreCase("application/mp4")) {
            type = StreamType.SUBTITLES;
        } else if (mediaType.equalsIgnoreCase("image/jpeg")) {
            type = StreamType.IMAGE;
        }

        return type;
    }

    private void checkManifestHandle(final long manifest) {
        final boolean isManifestParsed = (manifest != INVALID_HANDLE_VALUE);
        // All handle checks throw IllegalStateException, not IllegalArgumentException, when given
        // the zero handle.
        Preconditions.checkState(isManifestParsed, "Need to parse the manifest first");
    }

    private void checkStreamHandle(final long stream) {
        Preconditions.checkState(stream != INVALID_HANDLE_VALUE, "Invalid stream handle");
    }

    private void checkQualityLevelHandle(final long qualityLevel) {
        Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid quality level handle");
    }

    private void checkPeriodHandle(final long period) {
        Preconditions.checkState(period != INVALID_HANDLE_VALUE, "Invalid period handle");
    }

    /**
     * Finds the segment template on the representation, the adaptation set or the period, in that order.
     *
     * @return segment template
     */
    public long getSegmentTemplate(final long period,
                                   final long stream,
                                   final long quality) {
        synchronized (mSyncObject) {
            checkPeriodHandle(period);
            checkStreamHandle(stream);
            checkQualityLevelHandle(quality);

            final long segmentTemplate;

            // The lookup order is representation, then adaptation set, then period, and the first
            // non-zero handle wins. The period result is returned as it is and may be
            // INVALID_HANDLE_VALUE when no level defines a template.
            final long qualityLevelSegmentTemplate = getRepresentationSegmentTemplate(quality);
            if (qualityLevelSegmentTemplate != INVALID_HANDLE_VALUE) {
                segmentTemplate = qualityLevelSegmentTemplate;
            } else {
                final long streamSegmentTemplate = getAdaptationSetSegmentTemplate(stream);
                if (streamSegmentTemplate != INVALID_HANDLE_VALUE) {
                    segmentTemplate = streamSegmentTemplate;
                } else {
                    final long periodSegmentTemplate = getPeriodSegmentTemplate(period);

                    segmentTemplate = periodSegmentTemplate;
                }
            }

            return segmentTemplate;
        }
    }

    /**
     * Get the string value of codec of quality level
     */
    public @Nullable String getRepresentationCodecString(final long qualityLevel) {
        synchronized (mSyncObject) {
            Preconditions.checkState(qualityLevel != INVALID_HANDLE_VALUE, "Invalid quality level handle");
            return getRepresentationCodecs(qualityLevel);
        }

    }

    /**
     * Reset state
     */
    public void reset() {
        synchronized (mSyncObject) {
            // Only the frame rate cache is cleared. Native manifests are freed only through
            // releaseManifest.
            mCachedQualityLevelFrameRate.clear();
        }
    }

    /**
     * @return Fixed value of 10 million. This is the time scale used to create nanoseconds from the
     * manifest time information.
     */
    public long getManifestTimeScale() {
        // Each unit is 100 ns, so 10,000,000 units make one second.
        return HUNDREDS_OF_NANOS_IN_A_SECOND;
    }

    private static native String getAdaptationSetAspectRatio(long adaptationSetHandle);

    private static native String getAdaptationSetAudioTrackId(final long adaptationSetHandle);

    private static native String getAdaptationSetBaseUrl(long adaptationSetHandle);

    private static native boolean getAdaptationSetBitstreamSwitching(long adaptationSetHandle);

    private static native String getAdaptationSetContentType(long adaptationSetHandle);

    private static native String getAdaptationSetLabel(final long adaptationSetHandle);

    private static native String getAdaptationSetLanguage(long adaptationSetHandle);

    private static native String getAdaptationSetMimeType(long adaptationSetHandle);

    private static native long getAdaptationSetProtection(long adaptationSetHandle, int index);

    private static native int getAdaptationSetProtectionCount(long adaptationSetHandle);

    private static native long getAdaptationSetRepresentation(long adaptationSetHandle, int index);

    private static native int getAdaptationSetRepresentationCount(long adaptationSetHandle);

    private static native long getAdaptationSetRole(final long adaptationSet, final int index);

    private static native int getAdaptationSetRoleCount(final long adaptationSet);

    private static native boolean getAdaptationSetSegmentAlignment(long adaptationSetHandle);

    private static native long getAdaptationSetSegmentDurations(long adaptationSetHandle);

    private static native long getAdaptationSetSegmentList(long adaptationSetHandle);

    private static native long getAdaptationSetSegmentTemplate(long adaptationSetHandle);

    private static native int getAdaptationSetStartWithSap(long adaptationSetHandle);

    private static native boolean getAdaptationSetSubsegmentAlignment(long adaptationSetHandle);

    private static native int getAdaptationSetSubsegmentStartsWithSap(long adaptationSetHandle);

    private static native long getAdaptationSetSupplementalProperty(final long adaptationSetHandle,
                                                                    final int index);

    private static native int getAdaptationSetSupplementalPropertyCount(final long adaptationSetHandle);

    private static native String getAudioChannelConfigurationSchemeIdUri(long audioChannelConfigurationHandle);

    private static native String getAudioChannelConfigurationValue(long audioChannelConfigurationHandle);

    private static native String getEssentialPropertySchemeIdUri(final long essentialPropertyHandle);

    private static native String getEssentialPropertyValue(final long essentialPropertyHandle);

    private static native double getFragmentQualityScore(final long streamHandle, final int chunkIndex,
                                                         final int chunkSegmentIndex);

    private static native long getFragmentSize(long streamHandle, int chunkIndex, int chunkSegmentIndex);

    private static native String getMpdAvailabilityStartTime(long manifestHandle);

    private static native String getMpdBaseUrl(long manifestHandle);

    private static native boolean getMpdIsPattermTemplateManifest(long manifestHandle);

    private static native long getMpdMediaPresentationDuration(long manifestHandle);

    private static native long getMpdMinBufferTime(long manifestHandle);

    private static native long getMpdMinimumUpdatePeriod(long manifestHandle);

    private static native long getMpdPeriod(long manifestHandle, int index);

    private static native int getMpdPeriodCount(long manifestHandle);

    private static native String getMpdProfiles(long manifestHandle);

    private static native String getMpdSchemaLocation(long manifestHandle);

    private static native long getMpdSuggestedPresentationDelay(long manifestHandle);

    private static native long getMpdTimeShiftBufferDepth(long manifestHandle);

    private static native int getMpdType(long manifestHandle);

    private static native String getNativeCodeCompileTime();

    private static native String getNativeLibraryVersion();

    private static native long getPeriodAdaptationSet(long periodHandle, int index);

    private static native int getPeriodAdaptationSetCount(long periodHandle);

    private static native int getPeriodAdaptationSetGroup(long periodHandle);

    private static native String getPeriodBaseUrl(long periodHandle);

    private static native long getPeriodDuration(long periodHandle);

    private static native String getPeriodId(final long periodHandle);

    private static native String getPeriodPeriodAssetIdentifierSchemeIdUri(final long periodHandle);

    private static native String getPeriodPeriodAssetIdentifierValue(final long periodHandle);

    private static native long getPeriodSegmentList(long periodHandle);

    private static native long getPeriodSegmentTemplate(long periodHandle);

    private static native long getPeriodStart(long periodHandle);

    private static native long getPeriodSupplementalProperty(final long periodHandle, final int index);

    private static native int getPeriodSupplementalPropertyCount(final long periodHandle);

    private static native String getProtectionDefaultKid(long protectionHandle);

    private static native String getProtectionPssh(long protectionHandle);

    private static native String getProtectionSchemeIdUri(long protectionHandle);

    private static native String getProtectionValue(long protectionHandle);

    private static native String getPssh(long manifestHandle, boolean isPlayReady, boolean isXml);

    private static native String getRange(long streamHandle, int chunkIndex, int chunkRangeIndex);

    private static native long getRepresentationAudioChannelConfiguration(long representationHandle);

    private static native int getRepresentationAudioSamplingRate(long representationHandle);

    private static native int getRepresentationBandwidth(long representationHandle);

    private static native String getRepresentationBaseUrl(long representationHandle);

    private static native String getRepresentationCodecPrivateData(final long representationHandle);

    private static native String getRepresentationCodecs(final long representationHandle);

    private static native long getRepresentationEssentialProperty(final long representationHandle,
                                                                  final int index);

    private static native int getRepresentationEssentialPropertyCount(final long representationHandle);

    private static native String getRepresentationFrameRate(final long representationHandle);

    private static native int getRepresentationHeight(long representationHandle);

    private static native String getRepresentationId(final long representationHandle);

    private static native long getRepresentationSegmentList(long representationHandle);

    private static native long getRepresentationSegmentTemplate(long representationHandle);

    private static native String getRepresentationStorageAspectRatio(final long representationHandle);

    private static native long getRepresentationSupplementalProperty(final long representationHandle,
                                                                     final int index);
    private static native int getRepresentationSupplementalPropertyCount(final long representationHandle);

    private static native int getRepresentationWidth(long representationHandle);

    private static native String getRoleSchemeIdUri(final long role);

    private static native String getRoleValue(final long role);

    private static native int getSegmentDuration(long segmentDurations, int index);

    private static native long getSegmentDurationTimestamp(long segmentDurations, int index);

    private static native int getSegmentDurationsCount(long segmentDurations);
    private static native long getSegmentDurationsPresentationTimeOffset(long segmentDurations);

    private static native int getSegmentDurationsTimescale(long segmentDurations);

    private static native int getSegmentListDuration(long segmentList);

    private static native long getSegmentListInitRangeBegin(long segmentList);

    private static native long getSegmentListInitRangeEnd(long segmentList);

    private static native long getSegmentListMediaRangeBegin(long segmentList, int index);

    private static native int getSegmentListMediaRangeCount(long segmentList);

    private static native long getSegmentListMediaRangeEnd(long segmentList, int index);

    private static native String getSegmentListSourceUrl(final long segmentList);

    private static native int getSegmentListTimescale(long segmentList);

    private static native int getSegmentTemplateAvailabilityTimeOffset(long segmentTemplate);

    private static native int getSegmentTemplateDuration(long segmentTemplate);

    private static native String getSegmentTemplateInitialization(long segmentTemplate);

    private static native String getSegmentTemplateMedia(long segmentTemplate);

    private static native long getSegmentTemplatePresentationTimeOffset(long segmentTemplate);

    private static native int getSegmentTemplateStartNumber(long segmentTemplate);

    private static native int getSegmentTemplateTimescale(long segmentTemplate);

    private static native int getSegmentTimelineChunkCount(long segmentTemplate);

    private static native int getSegmentTimelineCount(long segmentTemplate);

    private static native int getSegmentTimelineDuration(long segmentTemplate, int index);

    private static native int getSegmentTimelineRepeat(long segmentTemplate, int index);

    private static native long getSegmentTimelineTime(long segmentTemplate, int index);

    private static native long getSegmentTimelineTimeOffset(long segmentTemplate, int index);

    private static native String getSupplementalPropertySchemeIdUri(final long supplemental);

    private static native String getSupplementalPropertyValue(final long supplemental);

    private static native long parse(ByteBuffer manifestData, int sizeInBytes, int parserBehaviourFlags) throws ContentException;

    private static native void release(long manifest);
}
