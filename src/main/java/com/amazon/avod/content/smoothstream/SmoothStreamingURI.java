package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the URL for a particular piece of stream data in a smooth streaming manifest.
 */
public class SmoothStreamingURI {

    /**
     * Use this as an index to represent the URI points to an init fragment.
     */
    public static final int INIT_FRAGMENT_CHUNK_INDEX = -1;

    /**
     * These fields are fixed at construction, which is what keeps the lazily filled caches below
     * valid for the object's life.
     */
    private final StreamIndex mStream;
    private final long mDownloadChunkSize;
    @Nullable private final QualityLevel mQuality;
    private final int mChunkIndex;
    private final boolean mIsPsshFragment;
    private final FragmentType mFragmentType;

    private SmoothStreamingURI mCachedNextURI;
    private SmoothStreamingURI mCachedInitFragmentURI;
    private String mCachedAbsoluteUrl;
    private Map<String, String> mCachedDownloadHeaders;
    private String mCachedToString;

    /**
     * Each cached number has its own flag because 0 is a legitimate time or duration and cannot
     * mean "not yet computed".
     */
    private long mCachedPresentationTimeNanos;
    private boolean mIsPresentationTimeNanosCached;

    private long mCachedPresentationTimeOffsetNanos;
    private boolean mIsPresentationTimeOffsetNanosCached;

    private long mCachedDurationNanos;
    private boolean mIsDurationNanosCached;

    // Added for optimization, as values returned by hashCode(), equals() does not change.
    private int mCachedHashCode;
    private boolean mIsHashCodeCached;

    private final double mQualityScore;
    private final int mRelatedChunkIndex;

    /**
     * Main constructor. The others default relatedChunkIndex to chunkIndex, isPsshFragment to
     * false and fragmentType to DEFAULT.
     */
    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
                              @Nullable final QualityLevel quality,
                              final int chunkIndex,
                              final int relatedChunkIndex,
                              final boolean isPsshFragment,
                              @Nonnull final FragmentType fragmentType) {
        mStream = stream;
        mChunkIndex = chunkIndex;
        mRelatedChunkIndex = relatedChunkIndex;
        mIsPsshFragment = isPsshFragment;
        mFragmentType = fragmentType;

        // For a media chunk the stream maps the requested quality to the one used for that chunk;
        // init fragments keep the quality as passed.
        if (chunkIndex != INIT_FRAGMENT_CHUNK_INDEX && quality != null) {
            mQuality = stream.getQualityLevel(chunkIndex, quality);
        } else {
            mQuality = quality;
        }

        // Without a quality level neither the size nor the score can be looked up, so both are -1.
        if (mQuality == null) {
            mDownloadChunkSize = -1;
            /* without a quality level there is nothing to look up, set default value instead */
            mQualityScore = -1;
        } else {
            // Init fragments use the stream's init-size estimate and always score -1; media chunks
            // look both up by chunk index.
            mDownloadChunkSize = isInitFragment() ? stream.getExpectedInitChunkSizeInBytes(mQuality) :
                stream.getExpectedChunkSizeInBytes(mQuality, chunkIndex);
            mQualityScore = isInitFragment() ? -1 : stream.getChunkQualityScore(quality, chunkIndex);
        }
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
            @Nullable final QualityLevel quality,
            final int chunkIndex,
            final int relatedChunkIndex,
            final boolean isPsshFragment) {
        this(stream, quality, chunkIndex, relatedChunkIndex, isPsshFragment, FragmentType.DEFAULT);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
            @Nullable final QualityLevel quality,
            final int chunkIndex,
            final boolean isPsshFragment,
            @Nonnull final FragmentType fragmentType) {
        this(stream, quality, chunkIndex, chunkIndex, isPsshFragment, fragmentType);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
            @Nullable final QualityLevel quality,
            final int chunkIndex,
            final boolean isPsshFragment) {
        this(stream, quality, chunkIndex, chunkIndex, isPsshFragment);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
                              @Nullable final QualityLevel quality,
                              final int chunkIndex) {
        this(stream, quality, chunkIndex, false);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream,
                              @Nullable final QualityLevel quality,
                              final int chunkIndex,
                              final int relatedChunkIndex) {
        this(stream, quality, chunkIndex, relatedChunkIndex, false, FragmentType.DEFAULT);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream, final int chunkIndex, final boolean isPsshFragment) {
        this(stream, null, chunkIndex, isPsshFragment);
    }

    public SmoothStreamingURI(@Nonnull final StreamIndex stream, final int chunkIndex) {
        this(stream, chunkIndex, false);
    }

    /**
     * Returns the presentation time in nanos of this chunk within the stream.
     */
    @Nonnull
    public long getPresentationTimeInNanos() {
        // Init fragments carry no timing, so time, offset and duration are 0 without asking the
        // stream.
        if (isInitFragment()) {
            return 0;
        }

        if (!mIsPresentationTimeNanosCached) {
            mIsPresentationTimeNanosCached = true;
            mCachedPresentationTimeNanos = mStream.getChunkTimeInNanos(getChunkIndex());
        }

        return mCachedPresentationTimeNanos;
    }

    /**
     * Returns the presentation time offset in nanos of this chunk with the stream.
     */
    @Nonnull
    public long getPresentationTimeOffsetInNanos() {
        if (isInitFragment()) {
            return 0;
        }

        if (!mIsPresentationTimeOffsetNanosCached) {
            mIsPresentationTimeOffsetNanosCached = true;
            mCachedPresentationTimeOffsetNanos = mStream.getChunkTimeOffsetInNanos(getChunkIndex());
        }

        return mCachedPresentationTimeOffsetNanos;
    }

    /**
     * Get the {@link SmoothStreamingURI} that follows this URI, if there is any.
     */
    @Nullable
    public SmoothStreamingURI getNextURI() {
        // The next URI keeps this quality level and has no PSSH flag. Init fragments are never
        // last in stream, so for an init fragment (index -1) the next URI is chunk 0.
        if (mCachedNextURI == null) {
            if (!isLastInStream()) {
                mCachedNextURI = new SmoothStreamingURI(getStream(), getQualityLevel(), this.getChunkIndex() + 1);
            } else {
                mCachedNextURI = null;
            }
        }

        return mCachedNextURI;
    }

    /**
     * Get the {@link SmoothStreamingURI} that refers to this URI's init fragment
     *
     * @return {@link SmoothStreamingURI} that points to init fragment
     */
    @Nonnull
    public SmoothStreamingURI getInitFragmentUri() {
        if (mCachedInitFragmentURI == null) {
            // The related chunk index is set to this chunk, so the init URL and period ID are
            // resolved from the chunk this init fragment serves.
            mCachedInitFragmentURI = new SmoothStreamingURI(getStream(), getQualityLevel(), INIT_FRAGMENT_CHUNK_INDEX,
                    this.getChunkIndex());
        }
        return mCachedInitFragmentURI;
    }

    /**
     * return true if current fragment is the last fragment in stream. False if it is init fragment
     * or fragment is not the last fragment in stream.
     */
    public boolean isLastInStream() {
        return !isInitFragment() && getStream().isLastPlayableChunk(getChunkIndex());
    }

    @Nonnull
    public SmoothStreamingURI getSmoothStreamingUriForQuality(@Nonnull final QualityLevel qualityLevel) {
        return new SmoothStreamingURI(getStream(), qualityLevel, getChunkIndex());
    }

    /**
     * Returns the duration of this piece of stream data.
     */
    @Nonnull
    public long getDurationInNanos() {
        if (isInitFragment()) {
            return 0;
        }

        if (!mIsDurationNanosCached) {
            mIsDurationNanosCached = true;
            mCachedDurationNanos = mStream.getChunkDurationInNanos(getChunkIndex());
        }

        return mCachedDurationNanos;
    }

    /**
     * Returns true, if this URI refers to an audio stream, false otherwise.
     */
    public boolean isAudio() {
        return mStream.isAudio();
    }

    /**
     * Returns true, if this URI refers to a video stream, false otherwise.
     */
    public boolean isVideo() {
        return mStream.isVideo();
    }

    /**
     * Returns the stream metadata for this URI.
     */
    @Nonnull
    public StreamIndex getStream() {
        return mStream;
    }

    /**
     * Provides the StreamType of the associated {@link #getStream()} StreamIndex.
     * @return the {@link StreamType} of this request.
     */
    @Nonnull
    public StreamType getStreamType() {
        return mStream.getType();
    }

    /**
     * Returns a quality level for the data piece represented by this URI.
     */
    @Nullable
    public QualityLevel getQualityLevel() {
        return mQuality;
    }

    /**
     * Returns the chunk index for this URI.
     */
    public int getChunkIndex() {
        return mChunkIndex;
    }

    /**
     * Checks whether this URI points to an initialization segment.
     * @return returns <code>true</code> if this URI points to an initialization segment, <code>false</code>
     * otherwise.
     */
    public boolean isInitFragment() {
        return mChunkIndex == INIT_FRAGMENT_CHUNK_INDEX;
    }

    /**
     * Returns the full URL for the data piece referred to by this class.
     * @param baseManifestURL base URL from which the fragment URL is built.
     */
    @Nullable
    public String getAbsoluteUrl(@Nullable String baseManifestURL) {
        // Only a successful lookup is cached. With no quality, or when the stream throws
        // IndexOutOfBoundsException, null is returned and the next call tries again.
        if (mCachedAbsoluteUrl == null) {
            if (mQuality == null) {
                return null;
            } else {
                try {
                    if (isInitFragment()) {
                        mCachedAbsoluteUrl = mStream
                        .getInitUrl(baseManifestURL, mQuality, mRelatedChunkIndex);
                    } else {
                        mCachedAbsoluteUrl = mStream
                        .getUrl(baseManifestURL, mQuality, mChunkIndex);
                    }
                } catch (final IndexOutOfBoundsException e) {
                    PlayerDLog.exceptionf(e, "Got IOO while retrieving absolute url. falling back to cached url");
                }
            }
        }

        return mCachedAbsoluteUrl;
    }

    /**
     * Returns a map of headers to decorate the data request for this URI.
     */
    @Nonnull
    public Map<String, String> getDownloadHeaders() {
        // Headers are cached after the first call; with no quality the result is an empty map
        // rather than null.
        if (mCachedDownloadHeaders == null) {
            if (mQuality == null) {
                mCachedDownloadHeaders = Maps.newHashMap();
            } else {
                mCachedDownloadHeaders =
                    isInitFragment() ? mStream.getInitHeaders(mQuality)
                            : mStream.getHeaders(mQuality, getChunkIndex());
            }
        }
        return mCachedDownloadHeaders;
    }

    public long getDownloadChunkSize() {
        return mDownloadChunkSize;
    }

    @Nullable
    public FragmentType getFragmentType() {
        return mFragmentType;
    }

    /**
     * For debugging.
     */
    @Override
    public String toString() {
        // Built once; an init fragment prints INIT in place of its -1 chunk index.
        if (mCachedToString == null) {
            mCachedToString = String.format(Locale.US, "%s streamIndex: %s (%s - %s)",
                    mStream.getType(),
                    mStream.getIndex(),
                    isInitFragment() ? "INIT" : getChunkIndex(),
                    mQuality);
        }
        return mCachedToString;
    }

    /** Equality needs to pay attention to the chunkIndex, stream and bitrate. Note: Ignores {@link FragmentType} during comparison */
    @Override
    public boolean equals(final Object tmp) {
        // FragmentType, the PSSH flag and the quality score are not compared, so URIs differing
        // only in those are equal.
        if (this == tmp) {
            return true;
        }
        if (tmp == null) {
            return false;
        }
        if (getClass() != tmp.getClass()) {
            return false;
        }
        final SmoothStreamingURI other = (SmoothStreamingURI) tmp;

        /*
         * We must not use equality operator; the streamIndex numbers must match.
         * They are a unique identifier for the different bitrates of streams
         * available and this SmoothStreamingURI's StreamIndex instance differs in
         * reference but otherwise matches the other in content.
         */
        return other.getChunkIndex() == getChunkIndex()
                && other.mStream.getIndex() == mStream.getIndex()
                && (other.getBitrate() == getBitrate() && mQuality != null ? mQuality
                        .equals(other.mQuality) : mQuality == other.mQuality) && Objects
                        .equals(getPeriodId(other.mStream, other.mRelatedChunkIndex), getPeriodId(mStream, mRelatedChunkIndex))
                ;
    }

    @Override
    public int hashCode() {
        // Computed once and cached, since the values it depends on do not change.
        if (!mIsHashCodeCached) {
            mIsHashCodeCached = true;
            final int prime = 31;
            int result = 1;
            // Uses the same inputs equals compares; a missing period ID or quality simply adds no
            // term.
            result = prime * result + getChunkIndex();
            result = prime * result + mStream.getIndex();
            result = prime * result + getBitrate();

            final String periodId = getPeriodId(mStream, mRelatedChunkIndex);
            if (periodId != null) {
                result = prime * result + periodId.hashCode();
            }

            mCachedHashCode = (mQuality != null) ? (result * prime + mQuality.hashCode()) : result;
        }
        return mCachedHashCode;
    }

    // Period Id of the given chunk; two URIs with the same chunk index may belong to different periods
    // in a multiperiod manifest, so the Period Id is considered when determining equality.
    @Nullable
    private String getPeriodId(@Nonnull final StreamIndex stream, final int chunkIndex) {
        try {
            // The period is found from the chunk's start time. An index the stream rejects yields
            // null, and two null period IDs compare as equal.
            return stream.getPeriodIdWithTimestampNanos(stream.getChunkTimeInNanos(chunkIndex));
        } catch (IndexOutOfBoundsException e) {
            // if an exception is thrown, return null.
            return null;
        }
    }

    private int getBitrate() {
        // A missing quality counts as bitrate 0 for both equals and hashCode.
        return mQuality == null ? 0 : mQuality.getBitrate();
    }

    public boolean isPsshFragment() {
        return mIsPsshFragment;
    }

    /**
     * Determines if {@link SmoothStreamingURI} refers to a chunk of content that is no longer available.
     * @return true if the SmoothStreamingURI is determined to REFER to expired content.
     */
    public boolean isExpired() {
        // Asks the stream whether this chunk index has left the available window.
        return mStream.isOutOfWindow(mChunkIndex);
    }

    public double getQualityScore() {
        return mQualityScore;
    }
}
