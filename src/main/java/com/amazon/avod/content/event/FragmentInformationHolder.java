package com.amazon.avod.content.event;

import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A holder to pass fragment data around.
 *
 * <p>Allows null where data may be unavailable.
 */
public class FragmentInformationHolder {
    /**
     * Sentinel stored in bitrate, numChunks, width and height when extractFragmentData cannot find
     * the source data. Callers must read -1 as "unknown", not as a real size.
     */
    private static final int UNAVAILABLE = -1;

    private final ContentUrl mContentUrl; // Nullable
    private final long mDownloadChunkSize;
    private final String mAbsoluteUrl; // Nullable
    private final boolean mIsInitFragment;
    private final int mChunkIndex;
    private final boolean mIsVideo;
    private final boolean mIsAudio;
    private final long mDurationInNanos;
    private final boolean mLastInStream;
    private final long mPresentationTimeInNanos;
    private final int mNumChunks;
    private final int mBitrate;

    private final FragmentType mFragmentType;
    private final StreamType mStreamType;
    private final double mQualityScore;
    @Nullable
    private final Map<String, List<String>> mUnformattedHeaders; // null if unavailable

    private final int mWidth;
    private final int mHeight;
    private final double mDisplayAspectRatio;

    /**
     * Constructs an instance of the class.
     *
     * @param contentUrl                vending data for the fragment
     * @param downloadChunkSize         the size in bytes of the fragment
     * @param absoluteUrl               the full URL of the fragment
     * @param isInitFragment            whether the fragment is a header fragment
     * @param chunkIndex                index number of the fragment
     * @param isVideo                   whether the fragment is in a video stream
     * @param isAudio                   whether the fragment is in an audio stream
     * @param durationInNanos           duration of the fragment
     * @param lastInStream              whether the fragment is the last in the stream
     * @param presentationTimeInNanos   the time the fragment should start playing
     * @param numChunks                 number of chunks in the manifest stream level
     * @param bitrate                   the bitrate level
     * @param fragmentType              type of download fragment
     * @param streamType                type of stream
     * @param quality_score             quality score of fragment
     */
    FragmentInformationHolder(@Nullable final ContentUrl contentUrl, final long downloadChunkSize, @Nullable final String absoluteUrl,
            final boolean isInitFragment, final int chunkIndex, final boolean isVideo, final boolean isAudio, final long durationInNanos,
            final boolean lastInStream, final long presentationTimeInNanos,
            final int numChunks, final int bitrate, @Nonnull final FragmentType fragmentType, @Nonnull final StreamType streamType,
            @Nullable final Map<String, List<String>> unformattedHeaders,  final int width, final int height,
            final double aDisplayAspectRatio, final double quality_score) {
        // Package-private, so code outside this package gets instances through
        // extractFragmentData. Only fragmentType and streamType are checked; every other value is
        // stored as given, including -1 sentinels and null URL or headers.
        mContentUrl = contentUrl;
        mDownloadChunkSize = downloadChunkSize;
        mAbsoluteUrl = absoluteUrl;
        mIsInitFragment = isInitFragment;
        mChunkIndex = chunkIndex;
        mIsVideo = isVideo;
        mIsAudio = isAudio;
        mDurationInNanos = durationInNanos;
        mLastInStream = lastInStream;
        mPresentationTimeInNanos = presentationTimeInNanos;
        mNumChunks = numChunks;
        mBitrate = bitrate;
        // Either type being null throws NullPointerException with the parameter name, which is
        // what lets the @Nonnull getters below hold.
        mFragmentType = Preconditions.checkNotNull(fragmentType, "fragmentType");
        mStreamType = Preconditions.checkNotNull(streamType, "streamType");
        mUnformattedHeaders = unformattedHeaders;
        mWidth = width;
        mHeight = height;
        mDisplayAspectRatio = aDisplayAspectRatio;
        mQualityScore = quality_score;
    }

    /**
     * Creates an instance of the fragment event holder from a {@link SmoothStreamingURI}.
     *
     * @param sSURI      the underlying {@code SmoothStreamingURI}
     */
    @Nonnull
    public static FragmentInformationHolder extractFragmentData(@Nonnull final SmoothStreamingURI sSURI,
                                                                @Nullable final ContentUrl contentUrl,
                                                                @Nullable final DownloadStatistics downloadStatistics) {
        // Checked before any other use, so a null URI fails here with a named message.
        Preconditions.checkNotNull(sSURI, "sSURI");

        // Without a content URL there is no base URL to pass, so the absolute URL stays null.
        final String absoluteUrl = contentUrl != null ? sSURI.getAbsoluteUrl(contentUrl.getUrl()) : null;

        // A missing quality level or stream falls back to UNAVAILABLE instead of failing. For
        // example, a URI with no quality level reports bitrate -1.
        final int bitrate = sSURI.getQualityLevel() != null ? sSURI.getQualityLevel().getBitrate() : UNAVAILABLE;
        final int numChunks = sSURI.getStream() != null ? sSURI.getStream().getNumChunks() : UNAVAILABLE;

        final int width;
        final int height;

        // Only video fragments with a quality level get dimensions; audio and all other cases get
        // -1 for both. The cast assumes a video URI's quality level is a VideoQualityLevel and
        // throws ClassCastException otherwise.
        if (sSURI.getQualityLevel() != null && sSURI.isVideo()) {
            final VideoQualityLevel qualityLevel = (VideoQualityLevel) sSURI.getQualityLevel();
            width = qualityLevel.getMaxWidth();
            height = qualityLevel.getMaxHeight();
        } else {
            width = UNAVAILABLE;
            height = UNAVAILABLE;
        }

        // Headers are null when no download statistics were supplied. The aspect ratio is looked
        // up by this fragment's chunk index rather than once per stream.
        return new FragmentInformationHolder(
                contentUrl,
                sSURI.getDownloadChunkSize(),
                absoluteUrl,
                sSURI.isInitFragment(),
                sSURI.getChunkIndex(),
                sSURI.isVideo(),
                sSURI.isAudio(),
                sSURI.getDurationInNanos(),
                sSURI.isLastInStream(),
                sSURI.getPresentationTimeInNanos(),
                numChunks,
                bitrate,
                sSURI.getFragmentType(),
                sSURI.getStream().getType(),
                downloadStatistics != null ? downloadStatistics.getUnformattedHeaders() : null,
                width,
                height,
                sSURI.getStream().getDisplayAspectRatio(sSURI.getChunkIndex()),
                sSURI.getQualityScore());
    }

    /**
     * Null when the holder was built without a content URL.
     */
    @Nullable
    public ContentUrl getContentUrl() {
        return mContentUrl;
    }

    public long getDownloadChunkSize() {
        return mDownloadChunkSize;
    }

    /**
     * Null when no download statistics were available.
     */
    @Nullable
    public Map<String, List<String>> getUnformattedDownloadHeaders() {
        return mUnformattedHeaders;
    }

    /**
     * Null whenever the content URL is null.
     */
    @Nullable
    public String getAbsoluteUrl() {
        return mAbsoluteUrl;
    }

    public boolean isInitFragment() {
        return mIsInitFragment;
    }

    public int getChunkIndex() {
        return mChunkIndex;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public boolean isAudio() {
        return mIsAudio;
    }

    /**
     * Nanoseconds, like the presentation time.
     */
    public long getDurationInNanos() {
        return mDurationInNanos;
    }

    public boolean isLastInStream() {
        return mLastInStream;
    }

    public long getPresentationTimeInNanos() {
        return mPresentationTimeInNanos;
    }

    /**
     * -1 when the source URI had no stream.
     */
    public int getNumChunks() {
        return mNumChunks;
    }

    /**
     * -1 when the source URI had no quality level.
     */
    public int  getBitrate() {
        return mBitrate;
    }

    @Nonnull
    public FragmentType getFragmentType() {
        return mFragmentType;
    }

    @Nonnull
    public StreamType getStreamType() {
        return mStreamType;
    }

    /**
     * -1 unless the fragment is video and has a quality level; the same holds for the height.
     */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getDisplayAspectRatio() {
        return mDisplayAspectRatio;
    }

    public double getQualityScore() {
        return mQualityScore;
    }
}
