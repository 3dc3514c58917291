/*
 * Builds one image stream index per period of a DASH manifest, read through a native JNI handle,
 * and answers thumbnail queries by handing each one to the index for the requested period id. Use
 * the static factory to create it, because it runs initialize after the constructor; until then
 * the map, the period view and the JSON are null. initialize walks the periods in order, picks the
 * first IMAGE adaptation set of each, builds and initializes an ImageStreamIndex for it, and
 * records the period's start time in nanoseconds in an ImagePeriodView. That view later turns a
 * playback timestamp back into the period id used as the map key. Most chunk, bitrate, header and
 * timing methods of the stream interface throw UnsupportedOperationException; the working paths
 * are period lookup, per-period image URLs, quality levels, JSON and release.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.image.ImageStreamIndexInterface;
import com.amazon.avod.content.smoothstream.manifest.CacheSupplementalProperties;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.validation.ImagePeriodView;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to handle MultiPeriod image playlists.
 * {@link ImageStreamIndex} objects are loaded for each period so that
 * we can handle the possibly different parameters of each
 */
class ImageMultiPeriodStreamIndex implements ImageStreamIndexInterface {

    /** The manifest JNI object used to read the manifest */
    @Nonnull
    private final DashManifestJni mManifestJni;

    /**
     * The manifest handle is needed by the manifest JNI
     * to retrieve information about the manifest
     */
    private final long mManifestHandle;

    /** The index of the multiperiod stream index */
    private final int mIndex;

    /** The manifest timescale can be used to compute timestamps in nanos for periods */
    private final long mManifestTimescale;

    /** The DRM scheme used for the file (downloading keys, decryption) */
    @Nonnull
    private final DrmScheme mDrmScheme;

    /** A period view to look up the correct period Id */
    private ImagePeriodView mImagePeriodView;

    /** The number of periods in the manifest */
    private int mNumPeriods;

    /** A map of ImageStreamIndexes. one StreamIndex for each period */
    private Map<String, ImageStreamIndex> mImageStreamIndexMap;

    /** A JSON representation of the stream (for logging) */
    private JSONObject mJsonRepresentation;

    /**
     * Only stores the arguments, with null checks on manifestJni and drmScheme. It fills none of
     * the period state, so an instance built here but never passed through initialize throws
     * NullPointerException from release, toJson, getImageUrl and the other map-backed methods.
     */
    ImageMultiPeriodStreamIndex(@Nonnull final DashManifestJni manifestJni,
                                final long manifestHandle,
                                final int index,
                                final long manifestTimescale,
                                @Nonnull final DrmScheme drmScheme) {
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mManifestHandle = manifestHandle;
        mIndex = index;
        mManifestTimescale = manifestTimescale;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
    }

    /**
     * Reads the period count from the JNI, then fills the per-period map, the period view and the
     * JSON snapshot in one pass. Any ContentException from the JNI reads or from a per-period
     * index propagates out unchanged, and the object is then left partly filled.
     */
    private void initialize() throws ContentException {
        //get the number of periods from the jni
        mNumPeriods = mManifestJni.getPeriodCount(mManifestHandle);
        //We will not try to load any manifest with less than one period
        if (mNumPeriods < 1) {
            // A count of zero or less is rejected before anything is allocated, so the loop below
            // always sees at least one period.
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST,
                    String.format(Locale.US, "period count is %d : can't be zero or negative", mNumPeriods));
        }

        mImageStreamIndexMap = Maps.newHashMap();
        mImagePeriodView = new ImagePeriodView();

        // Periods are visited in manifest order, so period view entries are added in order of
        // increasing period index.
        for (int periodIndex = 0; periodIndex < mNumPeriods; periodIndex++) {
            final int adaptationSetCount = mManifestJni.getAvailableStreamCount(mManifestHandle, periodIndex);
            final long sourceHandle = mManifestJni.getPeriodHandle(mManifestHandle, periodIndex);
            final long targetHandle;
            // The last period has no following period, so -1L is passed as the target handle to
            // mark that case. Every earlier period gets the handle of the period right after it.
            if (periodIndex == mNumPeriods - 1) {
                targetHandle = -1L;
            } else {
                //Not the last period so get the next period handle
                targetHandle = mManifestJni.getPeriodHandle(mManifestHandle, periodIndex + 1);
            }
            final String periodId = mManifestJni.getPeriodIdString(sourceHandle);
            // A period with a null id is logged and skipped. It gets no map entry and no period
            // view entry, so getImageUrl for it fails and getPeriodIdWithTimestampNanos never
            // returns it, even though getNumPeriods still counts it.
            if (periodId != null) {
                // The index is declared outside the loop so that its value after the loop shows
                // whether a break ended the search. It is below adaptationSetCount after a break
                // and equal to it after a full scan.
                int adaptationIndex = 0;
                for (; adaptationIndex < adaptationSetCount; adaptationIndex++) {
                    final long adaptationHandle = mManifestJni.getAvailableStream(mManifestHandle, periodIndex, adaptationIndex);

                    // Only the first adaptation set of type IMAGE in a period is used. Both exits
                    // from this branch break, so any later image sets in the same period are
                    // ignored.
                    if (mManifestJni.getStreamIndexType(adaptationHandle) == StreamType.IMAGE) {
                        PlayerDLog.devf("found the image streamNumber : %d for periodid : %s", adaptationIndex, periodId);
                        // get the adaptation set for that period
                        final long streamHandle =
                                mManifestJni.getAvailableStream(mManifestHandle, periodIndex, adaptationIndex);
                        // A zero handle stops the search for this period without adding an entry.
                        // Because the loop ended by break, the index stays below the count and the
                        // "cant find" log further down is not written for this case.
                        if (streamHandle == 0) {
                            PlayerDLog.devf("cant find image adaptation set periodIndex : %d, mIndex : %d, periodid: %s", periodIndex, mIndex, periodId);
                            break;
                        }
                        // Create the stream index for that period
                        final ImageStreamIndex imageStreamIndex = ImageStreamIndex.createImageStreamIndex(mManifestJni,
                                mManifestHandle, sourceHandle, targetHandle, streamHandle, adaptationIndex, true, mManifestTimescale, mDrmScheme, mNumPeriods, periodIndex);
                        // The index is initialized before it goes into the map, so the map only
                        // holds initialized indexes. If initializeIndex throws, the whole
                        // initialize call fails before this period is registered.
                        imageStreamIndex.initializeIndex();
                        // The key is the period id string, so if two periods share an id the later
                        // one replaces the earlier index in the map. Both start times still go
                        // into the period view.
                        mImageStreamIndexMap.put(periodId, imageStreamIndex);
                        //Register the period start time in the period view
                        long periodStartInNanos = TimeSpan.nanosecondsFromTimeScale(
                                mManifestJni.getPeriodStartTime(sourceHandle), mManifestTimescale);
                        // The period's start time is converted from manifest timescale ticks to
                        // nanoseconds and registered here, and only for periods that got an image
                        // index. Timestamp lookups can therefore only resolve to ids that are keys
                        // of the map.
                        mImagePeriodView.putPeriod(periodStartInNanos, periodId);
                        break;
                    }
                }
                // the loop only runs to the end when no image adaptation set was found
                if (adaptationIndex >= adaptationSetCount) {
                    PlayerDLog.devf("cant find the image streamNumber : %d for periodid : %s", adaptationIndex, periodId);
                }
            } else {
                PlayerDLog.logf("periodId for periodHandle: %d is null", sourceHandle);
            }
        }
        // The JSON is built once, after all periods are loaded, from the map's values. HashMap
        // iteration order is not period order, so the array entries may not follow the manifest's
        // period sequence.
        JSONArray imageStreamsJson = new JSONArray();
        for (StreamIndex imageStreamIndex : mImageStreamIndexMap.values()) {
            imageStreamsJson.put(imageStreamIndex.toJson());
        }
        // The array is wrapped under the single key "StreamIndices"; toJson and toString both read
        // this one object.
        mJsonRepresentation = new JSONObject(Collections.singletonMap("StreamIndices", imageStreamsJson));
    }

    /**
     * Creates a new Image MultiPeriodDash index
     * @throws ContentException if the number of periods is zero or negative
     * @return created ImageMultiPeriodStream object
     */
    @Nonnull
    static ImageMultiPeriodStreamIndex createMultiPeriodDashIndex(
            @Nonnull final DashManifestJni manifestJni,
            final long manifestHandle,
            final int index,
            final long manifestTimescale,
            @Nonnull final DrmScheme drmScheme) throws ContentException {
        // Constructing and then initializing in one place is what guarantees that callers receive
        // a fully loaded index or an exception, never a half-built object.
        final ImageMultiPeriodStreamIndex imageMultiPeriodStreamIndex = new ImageMultiPeriodStreamIndex(manifestJni, manifestHandle, index, manifestTimescale, drmScheme);
        imageMultiPeriodStreamIndex.initialize();
        return imageMultiPeriodStreamIndex;
    }

    @Override
    public int getNumPeriods() {
        // This is the raw manifest count. It can be larger than the number of map entries when
        // periods have no id or no image adaptation set.
        return mNumPeriods;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        return false;
    }

    @Override
    @Nonnull
    public StreamType getType() {
        // The type is fixed, whatever the manifest says about the adaptation sets.
        return StreamType.IMAGE;
    }

    @Override
    @Nullable
    public String getRepresentationId() {
        // a multiperiod index has no single representation
        return null;
    }

    /**
     * The same constant is returned for every period index, including indexes past the period
     * count.
     */
    @Nonnull
    @Override
    public CacheSupplementalProperties getSupplementalProperties(final int periodIndex) {
        // no cache sidecar file for images.
        return CacheSupplementalProperties.UNAVAILABLE;
    }

    @Override
    public boolean isAudio() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void release() {
        // Releases each per-period index that was loaded. Periods that never got an index have
        // nothing to release, and a call before initialize throws because the map is still null.
        for (StreamIndex imageStreamIndex : mImageStreamIndexMap.values()) {
            imageStreamIndex.release();
        }
    }

    @Override
    public JSONObject toJson() {
        // Returns the same JSONObject instance every time. It was captured during initialize and
        // is never rebuilt.
        return mJsonRepresentation;
    }

    @Override
    @Nonnull
    public String toString() {
        // Depends on the snapshot from initialize, so calling it on an uninitialized instance
        // throws NullPointerException.
        return mJsonRepresentation.toString();
    }

    @Override
    @Nonnull
    public String getImageUrl(@Nullable final String streamId,
                              @Nonnull final QualityLevel quality,
                              final int indexWithinSprite,
                              @Nonnull final String periodId) {
        // Each per-period index builds its own URL, which lets periods differ in their template
        // and quality parameters.
        Preconditions.checkNotNull(quality, "quality");
        Preconditions.checkNotNull(periodId, "periodId");
        // the ImageStreamIndex for the periodId constructs the URL

        @Nullable final ImageStreamIndex singlePeriodImageStreamIndex = mImageStreamIndexMap.get(periodId);
        // An unknown period id, a period with no image set, or a period whose id was null all end
        // here with a NullPointerException whose message includes the requested id.
        Preconditions.checkNotNull(singlePeriodImageStreamIndex, "no matching period with id %s", periodId);

        // The periodId is passed through unchanged so the per-period index can use it when
        // building the URL.
        return singlePeriodImageStreamIndex.getImageUrl(streamId, quality, indexWithinSprite, periodId);
    }

    @Nonnull
    @Override
    public String getFourCC() {
        // assuming all inner imageStreamIndexes have the same fourCC, i.e "jpeg"
        return "jpeg";
    }

    /**
     * Unlike getImageUrl, an unknown or image-less period does not throw here. It yields an empty
     * array, so callers must handle zero levels.
     */
    @Nonnull
    @Override
    public ImageQualityLevel[] getSortedImageQualityLevels(@Nonnull final String periodId) {
        //return the image quality levels for the period id specified
        Preconditions.checkNotNull(periodId, "periodId");
        @Nullable final ImageStreamIndex imageStreamIndex = mImageStreamIndexMap.get(periodId);
        return imageStreamIndex != null ? imageStreamIndex.getSortedImageQualityLevels(periodId) : new ImageQualityLevel[0];
    }

    @Nullable
    @Override
    public String getPeriodIdWithTimestampNanos(long timestamp) {
        // Returns null when the view has no matching period. Only periods that got an image index
        // were registered, so a timestamp inside a skipped period resolves to another registered
        // period or to null.
        return mImagePeriodView.lookupPeriodIdWithTimestamp(timestamp);
    }

    @Override
    public int getMaxWidth() {
        // Width and height belong to each per-period quality level, so no single maximum is given
        // for the whole multiperiod stream.
        throw new UnsupportedOperationException(String.format("getMaxWidth is not supported for image streams"));
    }

    @Override
    public int getMaxHeight() {
        throw new UnsupportedOperationException(String.format("getMaxHeight is not supported for image streams"));
    }

    @Override
    public double getDisplayAspectRatio(final int periodIndex) {
        throw new UnsupportedOperationException(String.format("getDisplayAspectRatio is not supported for image streams"));
    }

    @Override
    public int getPeriodIndex(final int chunkIndex) {
        // Image indexes are reached by period id, not by chunk index, so this mapping is not
        // offered.
        throw new UnsupportedOperationException(String.format("getPeriodIndex is not supported for image streams"));
    }

    @Nonnull
    @Override
    public Set<String> getAllPeriodIds() {
        // Returns the map's own key set rather than a copy. It contains only the ids of periods
        // that got an image index.
        return mImageStreamIndexMap.keySet();
    }

    /**
     * Returns a list of quality levels for this stream in increasing order of quality.  See StreamIndex for details.
     */
    @Override
    public QualityLevel[] getSortedQualityLevels(final int periodIndex) {
        //Just return the sorted quality levels for the first one
        return mImageStreamIndexMap.values().iterator().next().getSortedQualityLevels(periodIndex);
    }

    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        // Passes period index 0 to whichever per-period index the map yields first. When no period
        // loaded an image set, the iterator's next call throws NoSuchElementException.
        return getSortedQualityLevels(0);
    }

    @Override
    public boolean isHdr() {
        throw new UnsupportedOperationException(String.format("isHdr is not supported for image streams"));
    }

    @Override
    public String getUrl(@Nullable final String periodId, final QualityLevel quality, final int chunkIndex) {
        // Throws even when a periodId is supplied; image URLs come from getImageUrl, which also
        // needs the position within the sprite.
        throw new UnsupportedOperationException(String.format("getUrl without periodId is not supported for multiperiod image streams"));
    }

    @Override
    public QualityLevel getQualityLevel(final int periodIndex, final int qualityIndex) {
        throw new UnsupportedOperationException(String.format("getQualityLevel is not supported for image streams"));
    }

    @Override
    public QualityLevel getQualityLevel(final int periodIndex, final QualityLevel quality) {
        throw new UnsupportedOperationException(String.format("getQualityLevel is not supported for image streams"));
    }

    @Override
    public QualityLevel getQualityLevelLessThanEqual(final int periodIndex, final int lessThanEqualCommitedBitrateKbps) {
        throw new UnsupportedOperationException(String.format("getQualityLevelLessThanEqual is not supported for image streams"));
    }

    @Override
    public QualityLevel getQualityLevelGreaterThanEqual(final int periodIndex, final int greaterThanEqualCommitedBitrateKbps) {
        throw new UnsupportedOperationException(String.format("getQualityLevelGreaterThanEqual is not supported for image streams"));
    }

    @Override
    public QualityLevel getClosestQualityLevel(final int periodIndex, final int committedBitrate) {
        throw new UnsupportedOperationException(String.format("getClosestQualityLevel is not supported for image streams"));
    }

    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(final int periodIndex, final int displayBitrate, @Nonnull final VideoResolution maxResolution) {
        throw new UnsupportedOperationException(String.format("getClosestQualityLevelWithResolutionCap is not supported for image streams"));
    }

    @Override
    public long getChunkTimeInNanos(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("getChunkTimeInNanos is not supported for image streams"));
    }

    @Override
    public long getChunkTimeOffsetInNanos(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("getChunkTimeOffsetInNanos is not supported for image streams"));
    }

    @Override
    public int getChunkIndexFromNanos(final long timestampNanos) {
        throw new UnsupportedOperationException(String.format("getChunkIndexFromNanos is not supported for image streams"));
    }

    @Override
    public long getChunksDurationInNanos(final int startChunkIndex, final int endChunkIndex) {
        throw new UnsupportedOperationException(String.format("getChunksDurationInNanos is not supported for image streams"));
    }

    @Override
    public long getChunkDurationInNanos(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("getChunkDurationInNanos is not supported for image streams"));
    }

    @Override
    public boolean isLastPlayableChunk(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("isLastPlayableChunk is not supported for image streams"));
    }

    @Override
    public boolean isLastDownloadableChunk(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("isLastDownloadableChunk is not supported for image streams"));
    }

    @Override
    public int getNumChunks() {
        throw new UnsupportedOperationException(String.format("getNumChunks is not supported for image streams"));
    }

    @Override
    public long getChunkTimestamp(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("getChunkTimestamp is not supported for image streams"));
    }

    @Override
    public String getInitUrl(final String imageId, final QualityLevel quality, final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("getInitUrl is not supported for image streams"));
    }

    @Override
    public boolean requiresInitFragments() {
        // Returns false so that callers never ask for init segments, which matches getInitUrl and
        // getInitHeaders throwing.
        return false;
    }

    @Nonnull
    @Override
    public Map<String, String> getInitHeaders(@Nonnull final QualityLevel quality) {
        // Header lookups are not supported at the multiperiod level; any headers would have to
        // come from the per-period index.
        throw new UnsupportedOperationException(String.format("getInitHeaders is not supported for image streams"));
    }

    @Nonnull
    @Override
    public Map<String, String> getHeaders(@Nonnull final QualityLevel qualityLevel, final int indexWithinImageFile) {
        throw new UnsupportedOperationException(String.format("getHeaders is not supported for image streams"));
    }

    @Override
    public long getExpectedInitChunkSizeInBytes(@Nonnull final QualityLevel quality) {
        throw new UnsupportedOperationException(String.format("getExpectedInitChunkSizeInBytes is not supported for image streams"));
    }

    @Override
    public long getExpectedChunkSizeInBytes(final QualityLevel quality, final int lastChunkIndex) {
        throw new UnsupportedOperationException(String.format("getExpectedChunkSizeInBytes is not supported for image streams"));
    }

    @Override
    public double getChunkQualityScore(@Nonnull final QualityLevel qualityLevel, final int chunkNum) {
        throw new UnsupportedOperationException(String.format("getChunkQualityScore is not supported for image streams"));
    }

    @Override
    public long getStreamDurationInNanos() {
        throw new UnsupportedOperationException(String.format("getStreamDurationInNanos is not supported for image streams"));
    }

    @Nonnull
    @Override
    public String getLanguage() {
        throw new UnsupportedOperationException(String.format("getLanguage is not supported for image streams"));
    }

    @Nullable
    @Override
    public String getSubtitleSubType(final int groupIndex) {
        // Returns null instead of throwing, so generic callers that query the subtitle subtype of
        // every stream can treat this image stream like one without subtitles.
        return null;
    }

    @Nonnull
    @Override
    public String getAudioTrackId(final int audioTrackIndex) {
        throw new UnsupportedOperationException(String.format("getAudioTrackId is not supported for image streams"));
    }

    @Override
    public boolean isOutOfWindow(final int chunkIndex) {
        throw new UnsupportedOperationException(String.format("isOutOfWindow is not supported for image streams"));
    }

    @Override
    @Nonnull
    public AudioFormat getAudioFormat() {
        // Returns a fixed STEREO value instead of throwing, so code that reads the audio format of
        // every stream keeps working for image streams.
        return AudioFormat.STEREO;
    }

    @Override
    public long getStreamHandle() {
        throw new UnsupportedOperationException(String.format("getStreamHandle is not supported for image streams"));
    }

    @Override
    @Nullable
    public byte[] getDefaultKeyId() {
        throw new UnsupportedOperationException(String.format("getDefaultKeyId is not supported for image streams"));
    }

    @Override
    public float getMaxFrameRate() {
        throw new UnsupportedOperationException(String.format("getMaxFrameRate is not supported for image streams"));
    }

    @Override
    public long getEncodeTimeMillis(final long mediaTimestampMillis) {
        throw new UnsupportedOperationException(String.format("getEncodeTimeMillis is not supported for image streams"));
    }

    @Override
    public long getMediaTimeFromEncodeTimeMillis(final long encodeTimeMillis) {
        throw new UnsupportedOperationException(String.format("getMediaTimeFromEncodeTimeMillis is not supported for image streams"));
    }

    @Override
    public long getStreamEndTimestampNanos() {
        throw new UnsupportedOperationException(String.format("getStreamEndTimestampNanos is not supported for image streams"));
    }

    @Override
    public long getStreamStartTimestampNanos() {
        // Stream start and end times are not tracked here; period start times are kept only inside
        // the period view.
        throw new UnsupportedOperationException(String.format("getStreamStartTimestampNanos is not supported for image streams"));
    }
}
