/*
 * Reads media samples of one stream type out of the fragments delivered by a FragmentStream and
 * hands them, one call at a time, to a SampleHolder along with their timestamps, codec data and
 * encryption info. readSampleToHolder drives the work: when no fragment is held it calls
 * advanceFragment, which reads the next fragment, refreshes codec data, picks the first sample,
 * corrects the fragment start time and the shared A/V sync offset, then seeds the decode time. The
 * current fragment, sample index and timing fields are shared state guarded by mMutex.
 * startAtNanos and seekToNanos set a target offset and clear the previous-fragment record.
 * releaseFragment, stop and seekToNanos drop the held fragment so that the next read moves to a
 * new fragment.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.exceptions.CorruptDataStreamException;
import com.amazon.avod.content.exceptions.StreamSeekOverException;
import com.amazon.avod.content.qahook.PlaybackVideoQualityLogger;
import com.amazon.avod.content.smoothstream.FragmentStream.FragmentWrapper;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.FragmentHeapCheckerInfo;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class used to read samples of specific stream type from a {@link FragmentStream}. Samples are returned by reference into a
 * {@link SampleHolder}.
 */
class SampleStream {
    /**
     * Sentinel for mNextFragmentSampleOffsetInNanoseconds meaning no start offset is pending, so
     * the next fragment is read from sample 0.
     */
    private static final int UNSET = -1;
    /**
     * Cap used by handleFragmentRounding: a fragment presentation time above 600 seconds
     * (600,000,000,000 ns) makes it fall back to the URI presentation time instead of chaining
     * from the previous fragment.
     */
    private static final int MAX_AD_DURATION_IN_SECONDS = 600;

    /**
     * Initial capacity of the initialization vector buffer.
     */
    private static final int INITIALIZATION_VECTOR_DEFAULT_LENGTH = 8;

    private final FragmentStream mFragmentStream;
    private final ContentAccessor mContentAccessor;
    private final StreamIndex mStreamIndex;
    private final FragmentUtils mFragmentUtils;
    private final CodecData mStreamCodecData;
    /**
     * Reused scratch buffer into which each encrypted sample's initialization vector is copied
     * before it is given to the holder.
     */
    private final GrowableBuffer mIvBuffer;
    /**
     * Upper bound checked against every sample size in readSampleToHolder; larger samples raise
     * SAMPLE_TOO_LARGE.
     */
    private final int mMaximumSampleSizeInBytes;
    private final SurgingResourcePool<DirectBuffer> mFragmentParsingBufferPool;
    /**
     * Shared per-stream state holding the A/V sync offset, which is added to both the decode and
     * presentation timestamps of every sample.
     */
    private final SampleStreamState mSampleStreamState;
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final ContentManagementEventBus mEventBus;
    private final boolean mSkipAudioQualityChangeUpdates;
    private final boolean mIsOffsetForFragmentGapOrOverlapEnabled;
    private final TimeSpan mFragmentGapOrOverlapThreshold;
    private final TimeSpan mFragmentGapOrOverlapReportingThreshold;
    private final boolean mIsAdAudioRoundingFixEnabled;
    private final boolean mForceSnipOverlappedFragments;
    private final boolean mAddFragmentUrlToSampleHolder;
    private final boolean mUseFragmentHeapChecker;
    /**
     * Lower-case FourCC codes of audio streams whose samples can be started mid-fragment; see
     * areSamplesInFragmentIndependentlyDecodable.
     */
    private final Set<String> mIndependentlyDecodableAudioStreams;
    private final ContentSessionState mContentSessionState;
    private final boolean mIsMultiPeriodStream;

    /**
     * Guards every mutable field below; each public method takes this lock, and the private
     * helpers that change the fragment check that it is held.
     */
    private final Object mMutex = new Object();
    /**
     * Null means the next readSampleToHolder must first call advanceFragment.
     */
    private Fragment mFragment = null;
    private SmoothStreamingURI mFragmentUri = null;
    private SampleCodecData mCodecData = null;
    /**
     * Start time of the previously loaded fragment, or -1 after start or seek; -1 makes rounding
     * use the URI time and makes the gap and overlap check do nothing.
     */
    private long mLastFragmentPresentationTimeInNanoseconds = -1;
    /**
     * Duration of the previously loaded fragment, or -1 when there is none; added to the start
     * time above to get the previous fragment's end.
     */
    private long mLastFragmentDurationInNanoseconds = -1L;

    /**
     * The index of the next sample to be prepared and returned when a request to read data is received.
     */
    private int mSampleIndex = Integer.MIN_VALUE;

    /**
     * The presentation time offset of the current fragment.  Note that this is not the same as the PTS of the first sample
     * in the fragment.
     */
    private long mFragmentPresentationTimeInNanoseconds = 0;

    /**
     * The DTS of the next sample returned by {@link #readSampleToHolder}.
     */
    private long mSampleDecodeTimeInNanoseconds = 0;

    /**
     * A {@link FragmentHeapCheckerInfo} instance for the current fragment.
     */
    private FragmentHeapCheckerInfo mFragmentHeapCheckerInfo;

    /**
     * Time near which to start reading samples in the next fragment, or {@link #UNSET}.
     */
    private long mNextFragmentSampleOffsetInNanoseconds = UNSET;

    /**
     * Takes all collaborators and settings directly; null checks cover the object arguments, while
     * the maximum sample size and the flags are stored unchecked.
     */
    SampleStream(@Nonnull final FragmentStream fragmentStream,
                 @Nonnull final ContentAccessor accessor,
                 @Nonnull final StreamIndex streamIndex,
                 @Nonnull final FragmentUtils fragmentUtils,
                 @Nonnull final CodecData streamCodecData,
                 @Nonnull final GrowableBuffer ivBuffer,
                 final int maximumSampleSizeInBytes,
                 @Nonnull final SurgingResourcePool<DirectBuffer> fragmentParsingBufferPool,
                 @Nonnull final SampleStreamState sampleStreamState,
                 @Nonnull final PlaybackEventReporter playbackEventReporter,
                 @Nonnull final ContentManagementEventBus eventBus,
                 final boolean skipAudioQualityChangeUpdates,
                 final boolean isOffsetForFragmentGapOrOverlapEnabled,
                 @Nonnull final TimeSpan fragmentGapOrOverlapThreshold,
                 @Nonnull final TimeSpan fragmentGapOrOverlapReportingThreshold,
                 final boolean isAdAudioRoundingFixEnabled,
                 final boolean forceSnipOverlappedFragments,
                 final boolean addFragmentUrlToSampleHolder,
                 final boolean useFragmentHeapChecker,
                 final Set<String> independentlyDecodableAudioStreams,
                 @Nonnull final ContentSessionState contentSessionState,
                 final boolean isMultiPeriodStream) {
        mFragmentStream = Preconditions.checkNotNull(fragmentStream, "fragmentStream");
        mContentAccessor = Preconditions.checkNotNull(accessor, "accessor");
        mStreamIndex = Preconditions.checkNotNull(streamIndex, "streamIndex");
        mFragmentUtils = Preconditions.checkNotNull(fragmentUtils, "fragmentUtils");
        mStreamCodecData = Preconditions.checkNotNull(streamCodecData, "adapter");
        mIvBuffer = Preconditions.checkNotNull(ivBuffer, "ivBuffer");
        mMaximumSampleSizeInBytes = maximumSampleSizeInBytes;
        mFragmentParsingBufferPool = Preconditions.checkNotNull(fragmentParsingBufferPool, "bufferPool");
        mSampleStreamState = Preconditions.checkNotNull(sampleStreamState, "sampleStreamState");
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mEventBus = Preconditions.checkNotNull(eventBus, "contentManagementEventBus");
        mSkipAudioQualityChangeUpdates = skipAudioQualityChangeUpdates;
        mIsOffsetForFragmentGapOrOverlapEnabled = isOffsetForFragmentGapOrOverlapEnabled;
        mFragmentGapOrOverlapThreshold = Preconditions.checkNotNull(fragmentGapOrOverlapThreshold, "fragmentGapOrOverlapThreshold");
        mFragmentGapOrOverlapReportingThreshold = Preconditions.checkNotNull(fragmentGapOrOverlapReportingThreshold, "fragmentGapOrOverlapReportingThreshold");
        mIsAdAudioRoundingFixEnabled = isAdAudioRoundingFixEnabled;
        mForceSnipOverlappedFragments = forceSnipOverlappedFragments;
        mAddFragmentUrlToSampleHolder = addFragmentUrlToSampleHolder;
        mUseFragmentHeapChecker = useFragmentHeapChecker;
        mIndependentlyDecodableAudioStreams = Preconditions.checkNotNull(independentlyDecodableAudioStreams, "independentlyDecodableAudioStreams");
        mContentSessionState = Preconditions.checkNotNull(contentSessionState, "contentSessionState");
        mIsMultiPeriodStream = isMultiPeriodStream;
    }

    /**
     * Builds the FragmentStream and FragmentUtils, creates an IV buffer with an initial capacity
     * of 8 bytes, and reads the maximum sample size and every behavior flag from configuration
     * before delegating to the full constructor.
     */
    public SampleStream(@Nonnull final ContentSessionContext contentSessionContext,
                        @Nonnull final StreamIndex streamIndex,
                        @Nonnull final Mp4FragmentParser fragmentParser,
                        @Nonnull final ContentAccessor accessor,
                        @Nonnull final CodecData codecData,
                        @Nonnull final ContentManagementEventBus eventBus,
                        @Nonnull final SurgingResourcePool<DirectBuffer> fragmentParsingBufferPool,
                        @Nonnull final DrmScheme drmScheme,
                        @Nonnull final SampleStreamState sampleStreamState,
                        final boolean isMultiPeriodStream) {
        this(new FragmentStream(contentSessionContext, streamIndex, fragmentParser, accessor,
                        eventBus, fragmentParsingBufferPool, drmScheme),
                accessor, streamIndex, new FragmentUtils(), codecData, new DoublingGrowableBuffer(INITIALIZATION_VECTOR_DEFAULT_LENGTH),
                SmoothStreamingPlaybackConfig.INSTANCE.getMaximumSampleSizeInBytes(), fragmentParsingBufferPool,
                sampleStreamState, contentSessionContext.getPlaybackEventReporter(), eventBus, contentSessionContext.getConfig().shouldSkipAudioQualityChangeUpdates(),
                contentSessionContext.getConfig().isOffsetForFragmentGapOrOverlapEnabled(),
                contentSessionContext.getConfig().getFragmentGapOrOverlapThreshold(),
                contentSessionContext.getConfig().getFragmentGapOrOverlapReportingThreshold(),
                contentSessionContext.getConfig().isAdAudioFragmentRoundingFixEnabled(),
                contentSessionContext.getConfig().forceSnipOverlappedFragments(),
                contentSessionContext.getConfig().addFragmentUrlToSampleHolder(),
                contentSessionContext.getConfig().useFragmentHeapChecker(),
                contentSessionContext.getConfig().getIndependentlyDecodableAudioStreams(),
                contentSessionContext.getState(), isMultiPeriodStream);
    }

    /**
     * Determine whether a given sample is last sample in a fragment.
     */
    private static boolean isLastSampleInFragment(final int sampleIndex, @Nonnull final Fragment fragment) {
        // True only for the index equal to count minus one; for example, with 5 samples only index
        // 4 qualifies.
        return sampleIndex == fragment.getSampleCount() - 1;
    }

    /**
     * Determine whether a given sample is last sample in a stream.
     */
    private static boolean isLastSampleInStream(final int sampleIndex,
                                                @Nonnull final Fragment fragment,
                                                @Nonnull final SmoothStreamingURI fragmentUri) {
        // Both conditions must hold, so a final sample is flagged only when its fragment URI is
        // marked as the last in the stream.
        return isLastSampleInFragment(sampleIndex, fragment) && fragmentUri.isLastInStream();
    }

    /**
     * Begin reading fragments starting with the fragment containing a given
     * time.  Subsequent calls to {@link #readSampleToHolder(SampleHolder)} will return
     * samples at or after the start time.
     *
     * @param offsetInNanoseconds Time to seek to in nanoseconds.
     */
    public void startAtNanos(final long offsetInNanoseconds) {
        // Unlike seekToNanos, this keeps any fragment already held and leaves the A/V sync offset
        // as it is.
        synchronized (mMutex) {
            mFragmentStream.startAtNanos(offsetInNanoseconds);
            // advanceFragment uses this target to pick a starting sample inside the next fragment
            // when its samples are independently decodable.
            mNextFragmentSampleOffsetInNanoseconds = offsetInNanoseconds;
            // Clearing the previous-fragment record stops the first fragment after the jump from
            // being compared against a fragment from before it.
            mLastFragmentPresentationTimeInNanoseconds = -1;
            mLastFragmentDurationInNanoseconds = -1L;
        }
    }

    /**
     * Stop reading fragments from the stream and release the fragment currently held by this stream.
     */
    public void stop() {
        synchronized (mMutex) {
            // The fragment source is stopped first, then the held fragment's buffers are returned
            // to the pool.
            mFragmentStream.stop();
            releaseCurrentFragment();
        }
    }

    /**
     * Seek to the fragment containing the given time.  Subsequent calls to {@link #readSampleToHolder(SampleHolder)}
     * will return samples at or after the seek time.
     *
     * @param offsetInNanoseconds Time to seek to.
     */
    public void seekToNanos(final long offsetInNanoseconds) {
        synchronized (mMutex) {
            mFragmentStream.seekToNanos(offsetInNanoseconds);
            mNextFragmentSampleOffsetInNanoseconds = offsetInNanoseconds;
            mLastFragmentPresentationTimeInNanoseconds = -1;
            mLastFragmentDurationInNanoseconds = -1L;
            // Only audio resets the shared offset, because only audio fragments adjust it in
            // handleFragmentGapOrOverlap.
            if (mStreamIndex.isAudio()) {
                mSampleStreamState.resetAvSyncOffset();
            }
            // Dropping the held fragment forces the next read to advance into the fragment that
            // contains the seek time.
            releaseCurrentFragment();
        }
    }

    /**
     * Store the next sample's data and meta-data in a SampleHolder.
     *
     * @param sampleHolder The holder into which the sample should be written. Not null.
     * @return {@code SampleReadResult}.
     *         If {@link SampleReadResult#SAMPLE_READY} is returned, {@link SampleHolder} has been filled
     *         If {@link SampleReadResult#NO_MORE_DATA} is returned, all samples have been read.
     *         If {@link SampleReadResult#WAITING_FOR_IO} is returned, the caller should try again later
     * @throws ContentException If sample is too large or its data is corrupt.
     */
    @Nonnull
    public SampleReadResult readSampleToHolder(@Nonnull final SampleHolder sampleHolder) throws ContentException {
        synchronized (mMutex) {
            Preconditions.checkNotNull(sampleHolder, "sampleHolder");

            // Loading a fragment happens lazily on a read; while a fragment is held, reads keep
            // taking samples from it.
            if (mFragment == null) {
                SampleReadResult advanceFragmentResult;
                try {
                    advanceFragmentResult = advanceFragment();
                } catch (IndexOutOfBoundsException e) {
                    PlayerDLog.warnf("SampleStream: falling of the  edge of manifest causing VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE.Self "
                            + "correcting to nearest point within the latest manifest");
                    throw new StreamSeekOverException("Fell out of manifest's edge", ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE,
                            new ContentException(ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE, e),
                            (mFragmentUri != null && mFragmentUri.isAudio()) ? StreamType.AUDIO : StreamType.VIDEO, -1,
                            mContentSessionState.resolveToMediaTimeWindowBoundary(mContentSessionState.getPlayPositionInNanos(),
                                    false));
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException while advancing is logged and reported as the
                    // end of data rather than thrown.
                    PlayerDLog.warnf("SampleStream readSampleToHolder encountered exception %s", e.getMessage());
                    return SampleReadResult.NO_MORE_DATA;
                }
                // A non-null result means no fragment was loaded, so mFragment is still null and
                // the caller gets NO_MORE_DATA or WAITING_FOR_IO.
                if (advanceFragmentResult != null) {
                    return advanceFragmentResult;
                }
            }

            final long sampleSizeInBytes = mFragment.getSampleSize(mSampleIndex);
            final URL absoluteFragmentUrl;
            // The absolute URL is built only when configured, and a malformed URL gives null; it
            // is used both in the holder and in error messages.
            if (mAddFragmentUrlToSampleHolder) {
                absoluteFragmentUrl = URLUtils.nullWhenMalformed(mFragmentUri.getAbsoluteUrl(getManifestUrl()));
            } else {
                absoluteFragmentUrl = null;
            }

            // Ensure current sample size does not exceed the defined limit.
            if (sampleSizeInBytes > mMaximumSampleSizeInBytes) {
                throw new ContentException(ContentError.SAMPLE_TOO_LARGE, String.format(Locale.US,
                        "Sample %d from fragment %s is too large at %d bytes.", mSampleIndex, absoluteFragmentUrl, sampleSizeInBytes),
                        null, absoluteFragmentUrl);
            }

            // Any ContentException from fetching or validating the sample is wrapped with the
            // fragment URI and manifest URL so the failing fragment can be identified.
            final ByteBuffer buffer;
            try {
                buffer = mFragment.getSampleData(mSampleIndex);
                // Note: This may throw for corrupt sample data.
                mStreamCodecData.validateSample(buffer, sampleSizeInBytes, absoluteFragmentUrl);
            } catch (ContentException e) {
                throw new CorruptDataStreamException(e, mFragmentUri, getManifestUrl());
            }

            // Fills or clears the holder's encryption info for this sample before the data is set;
            // it may throw if the IV cannot be read.
            setSampleEncryptionInfo(mFragment, sampleHolder, mSampleIndex, sampleSizeInBytes, mIvBuffer);

            // Sample timestamps are read in the number of "tics" per second.  Convert this to nanoseconds.
            final long qualityLevelTimeScale = mFragmentUri.getQualityLevel().getTimeScale();
            // PTS is the fragment start plus the sample's own presentation time converted from
            // ticks, plus the A/V sync offset; for example, with a timescale of 10,000,000, a
            // 2,000,000-tick sample time adds 0.2 s.
            final long samplePresentationTimeInNanoseconds = mFragmentPresentationTimeInNanoseconds
                    + TimeSpan.nanosecondsFromTimeScale(mFragment.getPresentationTime(mSampleIndex), qualityLevelTimeScale)
                    + mSampleStreamState.getAvSyncOffsetInNanoseconds();
            final long sampleDurationInNanoseconds = TimeSpan.nanosecondsFromTimeScale(mFragment.getSampleDuration(mSampleIndex),
                    qualityLevelTimeScale);
            // The size cast to int does not lose data because sizeInBytes has already been bounded
            // by the int maximum sample size; the decode time is the running value seeded in
            // advanceFragment.
            sampleHolder.setSample(buffer,
                    (int) sampleSizeInBytes,
                    mSampleDecodeTimeInNanoseconds,
                    samplePresentationTimeInNanoseconds,
                    sampleDurationInNanoseconds,
                    mSampleStreamState.getAvSyncOffsetInNanoseconds(),
                    isLastSampleInStream(mSampleIndex, mFragment, mFragmentUri),
                    isLastSampleInFragment(mSampleIndex, mFragment),
                    mCodecData,
                    null != mFragmentUri.getQualityLevel() ? mFragmentUri.getQualityLevel().getBitrate() : 0,
                    mStreamCodecData.getSampleType(),
                    (mFragment.getDirectBuffer() != null),
                    absoluteFragmentUrl,
                    mFragmentHeapCheckerInfo,
                    mFragmentUri.getChunkIndex());

            // Advance to the next sample unless this is the last one in the fragment.
            // Side-effect: Advance time stamp by the number of nanoseconds in the duration of the
            // previous sample
            if (!isLastSampleInFragment(mSampleIndex, mFragment)) {
                // At the last sample neither the index nor the decode time moves, so further reads
                // return the same last sample until releaseFragment, stop or seekToNanos clears
                // the fragment.
                mSampleDecodeTimeInNanoseconds += sampleDurationInNanoseconds;
                mSampleIndex++;
            }
            return SampleReadResult.SAMPLE_READY;
        }
    }

    /**
     * Copies one sample's encryption data into the holder, reusing the holder's existing
     * SampleEncryptionInfo object when there is one; a sample without encryption info leaves the
     * holder with null.
     */
    private void setSampleEncryptionInfo(final Fragment fragment,
                                         final SampleHolder sampleHolder,
                                         final int sampleIndex,
                                         final long sampleSizeInBytes,
                                         final GrowableBuffer ivBuffer)
            throws ContentException {

        final SampleEncryptionInfo sampleEncryptionInfo = fragment.getEncryptionInfo(sampleIndex);
        if (null == sampleEncryptionInfo) {
            sampleHolder.setEncryptionInfo(null);
            return;
        }

        if (null == sampleHolder.getEncryptionInfo()) {
            sampleHolder.setEncryptionInfo(new SampleEncryptionInfo());
        }

        final SampleEncryptionInfo holderSampleEncryptionInfo = sampleHolder.getEncryptionInfo();
        final ByteBuffer ivByteBuffer = sampleEncryptionInfo.getInitializationVectorByteBuffer();

        int ivLimit = -1;
        int ivRemaining = -1;

        try {
            // The shared IV buffer grows to at least the source limit, so IVs of any length fit.
            ivBuffer.ensureCapacity(ivByteBuffer.limit());
            // Limit and remaining are captured before the copy so an underflow can report both in
            // its message.
            ivLimit = ivByteBuffer.limit();
            ivRemaining = ivByteBuffer.remaining();

            // The relative bulk get copies limit bytes starting at the current position and moves
            // that position forward; if the position is past 0, for example limit 16 with 8
            // remaining, it throws BufferUnderflowException.
            ivByteBuffer.get(ivBuffer.getBuffer(), 0, ivByteBuffer.limit());

            holderSampleEncryptionInfo.initialize(
                    sampleEncryptionInfo.getEncryptedRegions(),
                    ivBuffer.getBuffer(),
                    ivByteBuffer.limit());
        } catch (BufferUnderflowException e) {
            throw new ContentException(ContentError.CANNOT_GET_SAMPLE_ENCRYPTION_INFO, String.format(Locale.US,
                    "ivByteBuffer.limit: %s, ivByteBuffer.remaining: %s", ivLimit, ivRemaining), e);
        }

        // A sample with encryption info but no IV is handed on as unencrypted.
        if (!holderSampleEncryptionInfo.hasInitializationVector()) {
            sampleHolder.setEncryptionInfo(null);
            return;
        }

        // When an initialization vector is present but no encrypted region is,
        // treat the whole sample as a single encrypted region.
        final byte[] holderSampleEncryptionInitializationVector = holderSampleEncryptionInfo.getInitializationVector();
        final EncryptedBufferRegion[] holderSampleEncryptionEncryptedRegions = holderSampleEncryptionInfo.getEncryptedRegions();
        if (null != holderSampleEncryptionInitializationVector &&
                holderSampleEncryptionInitializationVector.length > 0 &&
                (null == holderSampleEncryptionEncryptedRegions || holderSampleEncryptionEncryptedRegions.length == 0)) {
            // The single region is built from offset 0 and the full sample size; for example, a
            // 1200-byte sample gets one region built from 0 and 1200.
            holderSampleEncryptionInfo.setEncryptedRegions(
                    new EncryptedBufferRegion[]{new EncryptedBufferRegion(0, (int) sampleSizeInBytes)});
        }
    }

    /**
     * Advance the internal state of the sample stream to the next fragment.  If no further fragments are available,
     * {@link SampleReadResult#NO_MORE_DATA} is returned; if the next fragment is not yet available,
     * {@link SampleReadResult#WAITING_FOR_IO} is returned; otherwise null is returned indicating
     * that fragment advancement was successful.
     *
     * @return {@link SampleReadResult} if no fragment was advanced to, null otherwise.
     * @throws ContentException
     */
    @Nullable
    private SampleReadResult advanceFragment() throws ContentException {
        // Callers must hold the lock and must have released the previous fragment; both are
        // enforced here rather than assumed.
        Preconditions.checkState(Thread.holdsLock(mMutex));
        Preconditions.checkState(mFragment == null);

        // NO_MORE_DATA is returned when the fragment source reports that nothing remains in the
        // stream.
        if (!mFragmentStream.hasNext()) {
            return SampleReadResult.NO_MORE_DATA;
        }

        // A null wrapper means the next fragment is still downloading; no state changes, so a
        // later read retries.
        final FragmentWrapper fragmentWrapper = mFragmentStream.readNext();
        if (fragmentWrapper == null) {
            return SampleReadResult.WAITING_FOR_IO;
        }

        // Must run before mFragmentUri is replaced, because it reads the previous fragment's
        // quality level to decide whether to skip the update.
        updateCodecData(fragmentWrapper);

        mFragment = fragmentWrapper.getFragment();
        mFragmentUri = fragmentWrapper.getURI();
        // A new heap checker info is made per fragment and attached to each sample the holder
        // receives from it.
        if (mUseFragmentHeapChecker) {
            mFragmentHeapCheckerInfo = new FragmentHeapCheckerInfoImpl(mFragmentStream.getSessionContext(), mFragmentUri);
        } else {
            mFragmentHeapCheckerInfo = null;
        }

        // A pending seek offset is applied only to independently decodable audio and is cleared
        // only when used; in every other case reading starts at sample 0 and the offset stays
        // pending.
        if (mNextFragmentSampleOffsetInNanoseconds != UNSET && areSamplesInFragmentIndependentlyDecodable(mFragmentUri)) {
            mSampleIndex = mFragmentUtils.getSampleNear(mFragmentUri, mFragment, mNextFragmentSampleOffsetInNanoseconds);
            mNextFragmentSampleOffsetInNanoseconds = UNSET;
        } else {
            mSampleIndex = 0;
        }

        /*
         * If the fragment has fragment rounding enabled, it might need to be updated before csDts in sample is calculated else it leads to
         * incorrect time stamps for audio which then results in A/V sync error. Hence calling it before setting csDts.
         */
        handleFragmentRounding();
        // Gap handling may move mSampleIndex and the A/V sync offset, so the decode time below is
        // computed only after it.
        handleFragmentGapOrOverlap();

        /*
         *  Calculating the sum of each sample's duration before the sample we want to start outputting from,
         *  in order to initialize mSampleDecodeTimeInNanoseconds to the correct value regardless of whether
         *  we're at the beginning of a fragment (mSampleIndex = 0) or in the middle of the fragment (mSampleIndex > 0).
         *  The sum is kept in time scale units and converted to nanoseconds once.
         */
        long sampleDurationBeforeStartingSample = 0L;
        // Sums tick durations of the skipped samples; for example, starting at index 2 with
        // 1024-tick samples gives 2048 ticks, about 42.7 ms at a 48,000 timescale.
        for (int i = 0; i < mSampleIndex; i++) {
            sampleDurationBeforeStartingSample += mFragment.getSampleDuration(i);
        }
        long qualityLevelTimeScale = mFragmentUri.getQualityLevel().getTimeScale();

        // Initialize the decode timestamp for the stream.
        mSampleDecodeTimeInNanoseconds = mFragmentPresentationTimeInNanoseconds
                + TimeSpan.nanosecondsFromTimeScale(sampleDurationBeforeStartingSample, qualityLevelTimeScale)
                + mSampleStreamState.getAvSyncOffsetInNanoseconds();

        // Recorded so the next fragment's rounding and gap checks can compute where this fragment
        // ends.
        mLastFragmentPresentationTimeInNanoseconds = mFragmentPresentationTimeInNanoseconds;
        mLastFragmentDurationInNanoseconds = mFragmentUtils.getFragmentDurationInNanoseconds(mFragmentUri, mFragment);

        return null;
    }

    /**
     * Refreshes mCodecData from the incoming fragment and logs when it changes; the previous
     * quality level is read from mFragmentUri, which still holds the last fragment's URI.
     */
    private void updateCodecData(@Nonnull final FragmentWrapper fragmentWrapper) {
        final QualityLevel oldQualityLevel = (mFragmentUri != null) ? mFragmentUri.getQualityLevel() : null;
        final SmoothStreamingURI newFragmentUri = fragmentWrapper.getURI();

        // The update is skipped only when a previous fragment exists, the new one is neither an
        // init fragment nor video, and skipping is configured; the first fragment always updates.
        boolean shouldSkipInformationalUpdate = (oldQualityLevel != null) &&
                (!newFragmentUri.isInitFragment() && !newFragmentUri.isVideo()) &&
                mSkipAudioQualityChangeUpdates;

        if (!shouldSkipInformationalUpdate) {
            final SampleCodecData fragmentCodecData = getFragmentCodecData(fragmentWrapper);

            // Handle codec data changes
            if (!Objects.equal(mCodecData, fragmentCodecData)) {
                PlayerDLog.logf("Fragment codec data changed, isVideo: %b, isInit: %b, oldQuality: %s, newQuality: %s, " +
                                "oldCodecData: %s, newCodecData: %s", newFragmentUri.isVideo(), newFragmentUri.isInitFragment(),
                        oldQualityLevel, newFragmentUri.getQualityLevel(), mCodecData, fragmentCodecData);
                mCodecData = fragmentCodecData;
                // Quality logging runs only in debug configurations and only when the new URI has
                // a quality level.
                if (Framework.isDebugConfigurationEnabled() && newFragmentUri.getQualityLevel() != null) {
                    PlaybackVideoQualityLogger.INSTANCE.onPlayback(newFragmentUri.getQualityLevel());
                }
            }
        }
    }

    @Nullable
    private SampleCodecData getFragmentCodecData(@Nonnull final FragmentWrapper fragmentWrapper) {
        final SmoothStreamingURI fragmentUri = fragmentWrapper.getURI();

        final SampleCodecData codecData = mStreamCodecData.getSampleCodecData(fragmentUri.getQualityLevel());
        if (codecData != null) {
            return codecData;
        } else {
            final Fragment initFragment = fragmentWrapper.getInitFragment();
            if (initFragment != null) {
                // Fall back to codec data built from the init fragment.
                final SampleCodecData fragmentCodecData = mStreamCodecData.getSampleCodecData(fragmentUri, initFragment);
                PlayerDLog.devf("Constructed CodecPrivateData %s from init fragment %s for uri %s", fragmentCodecData, fragmentWrapper.getInitURI(), fragmentUri);
                return fragmentCodecData;
            }
        }

        PlayerDLog.warnf("Unable to determine CodecPrivateData for %s!", fragmentUri);

        return null;
    }

    /**
     * Updates the fragment presentation time based on gap between previous frame presentation time and the current fragment presentation time.
     */
    private void handleFragmentRounding() {
        // A stream counts as stitched when the current content URL is TNF or the stream is
        // multi-period; the same test is repeated in handleFragmentGapOrOverlap.
        if (mIsAdAudioRoundingFixEnabled && mFragmentUri.isAudio() && (mContentAccessor.getContentUrlSelector().getCurrentContentUrl().isTnf() || mIsMultiPeriodStream)) {
            final long fragmentPresentationTime = mFragment.getFragmentPresentationTime();
            final long qualityLevelTimeScale = mFragmentUri.getQualityLevel().getTimeScale();
            // With no previous fragment (after start or seek) or a fragment time of 0, there is
            // nothing to chain from, so the URI time is used.
            if (mLastFragmentPresentationTimeInNanoseconds == -1 || fragmentPresentationTime == 0) {
                mFragmentPresentationTimeInNanoseconds = mFragmentUri.getPresentationTimeInNanos();
            } else {
                final long fragmentPresentationGapInNanos = TimeSpan
                        .nanosecondsFromTimeScale(fragmentPresentationTime, qualityLevelTimeScale);
                // A fragment time above the 600-second cap falls back to the URI time rather than
                // chaining.
                if (fragmentPresentationGapInNanos > TimeUnit.SECONDS.toNanos(MAX_AD_DURATION_IN_SECONDS)) {
                    mFragmentPresentationTimeInNanoseconds = mFragmentUri.getPresentationTimeInNanos();
                } else {
                    // Chaining: a previous fragment starting at 10.000 s lasting 2.005 s puts this
                    // one at 12.005 s, whatever its URI time says.
                    mFragmentPresentationTimeInNanoseconds = mLastFragmentPresentationTimeInNanoseconds
                            + mLastFragmentDurationInNanoseconds;
                }
            }
        } else {
            mFragmentPresentationTimeInNanoseconds = mFragmentUri.getPresentationTimeInNanos();
        }
    }

    /**
     * Compares the previous fragment's end with this fragment's start; it reports mismatches on
     * non-stitched streams and, on stitched audio, absorbs them into the A/V sync offset.
     */
    private void handleFragmentGapOrOverlap() {
        // Skipped for the first fragment after start or seek, since there is no previous end to
        // compare with.
        if (mLastFragmentPresentationTimeInNanoseconds != -1) {
            boolean isStitchedStreamManifest = mContentAccessor.getContentUrlSelector().getCurrentContentUrl().isTnf() || mIsMultiPeriodStream;

            final long fragmentPresentationTimeOffsetInNanoseconds = mFragmentUri.getPresentationTimeOffsetInNanos();
            final long lastFragmentActualEndTimeInNanoseconds = mLastFragmentPresentationTimeInNanoseconds + mLastFragmentDurationInNanoseconds;
            // Positive means overlap and negative means gap; for example, a previous fragment
            // ending at 12.0 s and this one starting at 11.9 s gives +100 ms.
            long gapOrOverlapInNanoseconds = lastFragmentActualEndTimeInNanoseconds - mFragmentPresentationTimeInNanoseconds;

            // Reporting covers only non-stitched streams beyond the reporting threshold and sends
            // a log, a QOS metric and a diagnostic event; it changes no timing.
            if (!isStitchedStreamManifest && Math.abs(gapOrOverlapInNanoseconds) > mFragmentGapOrOverlapReportingThreshold.getTotalNanoSeconds()) {
                final String message = String.format(Locale.US, "Detected potential AV sync problem "
                                + "absoluteFragmentUrl: %s gapOrOverlapInMs: %s chunkIndex: %s fragmentPresentationTimeInMs: %s "
                                + "lastFragmentPresentationTimeInMs: %s lastFragmentDurationInMs: %s ",
                        mFragmentUri.getAbsoluteUrl(getManifestUrl()), TimeUnit.NANOSECONDS.toMillis(gapOrOverlapInNanoseconds),
                        mFragmentUri.getChunkIndex(), TimeUnit.NANOSECONDS.toMillis(mFragmentPresentationTimeInNanoseconds),
                        TimeUnit.NANOSECONDS.toMillis(mLastFragmentPresentationTimeInNanoseconds),
                        TimeUnit.NANOSECONDS.toMillis(mLastFragmentDurationInNanoseconds));

                PlayerDLog.warnf(message);
                mPlaybackEventReporter.reportMetric(QOSEventName.Information.toString(),
                        "AvSyncProblemFragmentGapOrOverlap", null, message, null);
                mEventBus.postEvent(new AloysiusDiagnosticEvent("AvSyncProblemFragmentGapOrOverlap",
                        message, AloysiusDiagnosticsState.Discrete));
            }
            // Correction applies only when enabled, on stitched audio, and when the mismatch
            // exceeds the correction threshold.
            if (mIsOffsetForFragmentGapOrOverlapEnabled && isStitchedStreamManifest && mFragmentUri.isAudio()
                    && Math.abs(gapOrOverlapInNanoseconds) > mFragmentGapOrOverlapThreshold.getTotalNanoSeconds()) {

                // For an overlap on decodable audio with a positive presentation time offset or
                // forced snipping, reading jumps to the sample near the previous end, and only the
                // leftover mismatch is kept; if that sample starts 106.7 ms in, the residual is
                // 12.0 minus 12.0067, about −6.7 ms.
                if ((fragmentPresentationTimeOffsetInNanoseconds > 0 || mForceSnipOverlappedFragments)
                        && gapOrOverlapInNanoseconds > 0 && areSamplesInFragmentIndependentlyDecodable(mFragmentUri)) {
                    // We need to recalculate new sample index if we are shifting this fragment.
                    mSampleIndex = mFragmentUtils.getSampleNear(mFragmentUri, mFragment, lastFragmentActualEndTimeInNanoseconds);
                    gapOrOverlapInNanoseconds = lastFragmentActualEndTimeInNanoseconds - (mFragmentPresentationTimeInNanoseconds + TimeSpan
                            .nanosecondsFromTimeScale(mFragment.getPresentationTime(mSampleIndex), mFragmentUri.getQualityLevel().getTimeScale()));

                }
                // The offset is cumulative shared state; it shifts every later sample's DTS and
                // PTS until an audio seek resets it.
                mSampleStreamState.adjustAvSyncOffsetByNanoseconds(gapOrOverlapInNanoseconds);

                // The reported skipped sample count is the new starting index, meaning the number
                // of leading samples left out.
                final String message = String.format(Locale.US, "SampleStream handling gap or overlap in audio fragment: fragmentPresentationTimeInMs: %s "
                        + "fragmentPresentationTimeOffsetInMs: %s gapOrOverlapInMs: %s avSyncOffsetInMs: %s skippedAudioSampleCount: %s chunkIndex: %s",
                        TimeUnit.NANOSECONDS.toMillis(mFragmentPresentationTimeInNanoseconds),
                        TimeUnit.NANOSECONDS.toMillis(fragmentPresentationTimeOffsetInNanoseconds),
                        TimeUnit.NANOSECONDS.toMillis(gapOrOverlapInNanoseconds),
                        TimeUnit.NANOSECONDS.toMillis(mSampleStreamState.getAvSyncOffsetInNanoseconds()),
                        mSampleIndex, mFragmentUri.getChunkIndex());

                PlayerDLog.warnf(message);
                mPlaybackEventReporter.reportMetric(QOSEventName.Information.toString(),
                        "FragmentGapOrOverlap", null, message, null);
                mEventBus.postEvent(new AloysiusDiagnosticEvent("FragmentGapOrOverlap",
                        message, AloysiusDiagnosticsState.Discrete));
            }
        }
    }

    /**
     * The FourCC is lower-cased before lookup, so the configured set must hold lower-case codes;
     * for example, MP4A matches only an entry of mp4a.
     */
    private boolean areSamplesInFragmentIndependentlyDecodable(@Nonnull final SmoothStreamingURI streamUri) {
        return streamUri.isAudio() && streamUri.getQualityLevel() != null
                && mIndependentlyDecodableAudioStreams.contains(streamUri.getQualityLevel().getFourCC().toLowerCase(Locale.US));
    }

    @Nullable
    private String getManifestUrl() {
        // The manifest URL comes from the content URL currently selected, so it follows any URL
        // switch made by the selector.
        return mContentAccessor.getContentUrlSelector().getCurrentContentUrl().getUrl();
    }

    /**
     * Returns the fragment's buffers to the parsing pool and clears mFragment so the next read
     * advances; calling it with no fragment held is harmless.
     */
    private void releaseCurrentFragment() {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        if (mFragment != null) {
            mFragment.release(mFragmentParsingBufferPool);
        }
        mFragment = null;
    }

    /**
     * Request that the {@link Fragment} currently in view be returned so that its DirectBuffers (if it has any) can be returned
     * to the IO pool.
     **/
    public void releaseFragment() {
        // Callers use this after receiving the sample flagged as last in its fragment; without it,
        // reads keep returning that same last sample.
        synchronized (mMutex) {
            releaseCurrentFragment();
        }
    }

    @Nonnull
    public StreamIndex getStreamIndex() {
        return mStreamIndex;
    }
}
