package com.amazon.avod.playback.subtitles;

import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.playback.SubtitleEngineShutdownEvent;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for handling subtitles streaming session when using SmoothStreamingMediaPlayback.  It provides support at the API level for handling subtitle fragments and queuing,
 * dispatching them to it's respective listeners so subtitles can be rendered on the video player surface.<br>
 *
 * Ex: Retrieves the subtitle fragments, queues the fragments and render them at the given position.
 */
public class SubtitlesEngine {
    // Threshold number of consecutive WAITING_FOR_IO result before restarting session stream
    static final long DROPPED_AND_WAIT_THRESHOLD = 10L;
    /**
     * Rendered reads use mSampleHolder. Reads made only to discard a sample while a callback is
     * pending use mDroppedSampleHolder.
     */
    private final SampleHolder mSampleHolder = new SampleHolder();
    private final SampleHolder mDroppedSampleHolder = new SampleHolder();

    private static final long INVALID_TIMESTAMP_VALUE = -1L;

    /**
     * Holds fragments read while queueing is enabled and no listener is registered. flush(),
     * stopDownload() and shutdown() all clear it.
     */
    private final Queue<SubtitleFragment> mByteBufferQueue = new ConcurrentLinkedQueue<>();
    /**
     * Guarded by mMutex for registration, sending and draining.
     */
    final Set<SubtitlesListener> mSubtitlesListenerSet = Sets.newHashSet();
    private final Object mMutex = new Object();
    /**
     * Minimum time since the last non-WAITING_FOR_IO result or restart before an automatic restart
     * may happen.
     */
    private static final int mMinRestartIntervalMillis = 2000;

    StreamSelections mStreams;

    /**
     * Indicates if callback complete, Default to true so when listener get registered, it will go through the queue content.
     */
    volatile boolean mCallbackComplete = true;

    /**
     * Indicates if SampleTypeSessionStream should be started after flush.
     */
    volatile boolean mShouldStartSubtitleStreamAfterFlushOrRestart = false;

    /**
     * Indicates if the subtitles session stream has started.
     */
    volatile boolean mIsRunning = false;

    /**
     * Stores the end time of the last rendered fragment. Initialized to -1L, which means no fragment has been rendered yet.
     */
    volatile long mLastRenderedFragmentEndTimestampNanos = INVALID_TIMESTAMP_VALUE;

    /**
     * Indicates if SubtitlesEngine is ready for handling operations.
     */
    volatile boolean mIsSubtitlesEngineInitialized = false;

    /**
     * Count of consecutive WAITING_FOR_IO result.
     * Once the WAITING_FOR_IO threshold is met,
     * the session stream should be restarted to ensure subsequent IO operation should read from correct position.
     */
    int mWaitIOCount = 0;

    private final Stopwatch mRestartStopWatch = Stopwatch.createStarted(Tickers.androidTicker());

    private final boolean mShouldRequestInBandSubtitlesForVOD = AuxiliaryCardsConfig.getInstance()
            .shouldRequestInBandSubtitles();

    private final boolean mShouldQueueFragmentsUntilListenerReady;

    private final boolean mShouldDropSubtitleSampleForVod;

    private final SubtitlesAggregator mSubtitlesAggregator = new SubtitlesAggregator();

    /**
     * playbackEventTransport is used to post SubtitleEngineShutdownEvent when shutdown is called
     */
    private PlaybackEventTransport mPlaybackEventTransport;

    PlaybackSessionProtocol mSessionProtocol;

    /**
     * Bundle of parameters used to render subtitles.
     */
    static class SubtitleFragment {
        @Nonnull
        private final ByteBuffer mByteBuffer;
        @Nonnull
        private final StreamIndex mSubtitleStream;
        private final long mFragmentStartTimeMillis;
        private final long mFragmentEndTimeMillis;
        private final long mAudioVideoOffsetMillis;
        private final long mPeriodStartTimeMillis;
        private final long mPresentationTimeOffsetMillis;

        private SubtitleFragment(@Nonnull final ByteBuffer byteBuffer, @Nonnull final StreamIndex subtitleStream,
                                 final long fragmentStartTimeMillis,
                                 final long audioVideoOffsetMillis,
                                 final long fragmentEndTimeMillis,
                                 final long periodStartTimeMillis,
                                 final long presentationTimeOffsetMillis) {
            mByteBuffer = Preconditions.checkNotNull(byteBuffer);
            mSubtitleStream = Preconditions.checkNotNull(subtitleStream);
            mFragmentStartTimeMillis = fragmentStartTimeMillis;
            mFragmentEndTimeMillis = fragmentEndTimeMillis;
            mAudioVideoOffsetMillis = audioVideoOffsetMillis;
            mPeriodStartTimeMillis = periodStartTimeMillis;
            mPresentationTimeOffsetMillis = presentationTimeOffsetMillis;
        }

        @Nonnull
        public ByteBuffer getByteBuffer() {
            return mByteBuffer;
        }

        @Nonnull
        public StreamIndex getSubtitleStream() {
            return mSubtitleStream;
        }

        public long getFragmentStartTimeMillis() {
            return mFragmentStartTimeMillis;
        }

        public long getFragmentEndTimeMillis() {
            return mFragmentEndTimeMillis;
        }

        public long getAudioVideoOffsetMillis() {
            return mAudioVideoOffsetMillis;
        }

        public long getPeriodStartTimeMillis() {
            return mPeriodStartTimeMillis;
        }

        public long getPresentationTimeOffsetMillis() {
            return mPresentationTimeOffsetMillis;
        }
    }

    /**
     * Indicates MPD subtitle leading time in nanoseconds.
     */
    long mSubtitleLeadTimeNanos;

    /**
     * Indicates if SubtitlesEngine should execute logic flow upon receiving callback.
     */
    private boolean mIsCallbackCompletionTracked;

    /**
     * VideoPlaybackTimeline is used to read the current play time.
     */
    private VideoPlaybackTimeline mVideoPlaybackTimeline;

    /**
     * Clears the pending state and queued fragments.
     *
     * @param shouldRestartStream whether the subtitle stream should be started again on the next sample submission.
     */
    public void flush(final boolean shouldRestartStream) {
        // With -1 as the end time, the gate in trySubmitSample passes for any non-negative
        // position, so the next call reads at once.
        mLastRenderedFragmentEndTimestampNanos = INVALID_TIMESTAMP_VALUE;
        mCallbackComplete = true;
        mWaitIOCount = 0;
        mByteBufferQueue.clear();
        if (shouldRestartStream) {
            mShouldStartSubtitleStreamAfterFlushOrRestart = true;
        }
    }

    /**
     * Initializes all the internal components.
     *
     * @param playbackEventTransport used to post SubtitleEngineShutdownEvent on shutdown.
     * @param videoPlaybackTimeline  A timeline for video to manage and keep track of time.
     * @param sessionProtocol        Session protocol to retrieve samples from.
     * @param streamSelections       Keeps the selected streams.
     */
    public void initialize(@Nonnull final PlaybackEventTransport playbackEventTransport,
                           @Nonnull final VideoPlaybackTimeline videoPlaybackTimeline,
                           @Nonnull final PlaybackSessionProtocol sessionProtocol,
                           @Nonnull final StreamSelections streamSelections) {
        initialize(playbackEventTransport, videoPlaybackTimeline, sessionProtocol, streamSelections, SmoothStreamingPlaybackConfig.INSTANCE.getSubtitleLeadTime().getTotalNanoSeconds());
    }

    void initialize(@Nonnull final PlaybackEventTransport playbackEventTransport,
                    @Nonnull final VideoPlaybackTimeline videoPlaybackTimeline,
                    @Nonnull final PlaybackSessionProtocol sessionProtocol,
                    @Nonnull final StreamSelections streamSelections,
                    final long subtitleLeadTime) {
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mVideoPlaybackTimeline = Preconditions.checkNotNull(videoPlaybackTimeline, "videoPlaybackTimeline");
        mSessionProtocol = Preconditions.checkNotNull(sessionProtocol, "protocol");
        mStreams = Preconditions.checkNotNull(streamSelections, "streams");
        mLastRenderedFragmentEndTimestampNanos = INVALID_TIMESTAMP_VALUE;
        // A negative or zero lead time is clamped to 0. The gate then opens exactly at the last
        // fragment's end.
        mSubtitleLeadTimeNanos = (subtitleLeadTime <= 0) ? 0L : subtitleLeadTime;
        // Reset comes first because reset() nulls the aggregator's timeline, which initialize()
        // then sets again.
        mSubtitlesAggregator.reset();
        mSubtitlesAggregator.initialize(videoPlaybackTimeline);
        // Track callback completion when dropping subtitle samples for VOD is enabled or the session is live streaming.
        mIsCallbackCompletionTracked = mShouldDropSubtitleSampleForVod || mSessionProtocol.isLiveStreaming();
        mCallbackComplete = true;
        mIsSubtitlesEngineInitialized = true;
    }

    /**
     * Initialize mShouldQueueFragmentsUntilListenerReady and mShouldDropSubtitleSampleForVod from the playback config.
     */
    public SubtitlesEngine() {
        // Config is read once per engine. Later config changes do not affect this instance.
        mShouldQueueFragmentsUntilListenerReady = SmoothStreamingPlaybackConfig.INSTANCE.shouldQueueFragmentsUntilListenerReady();
        mShouldDropSubtitleSampleForVod = SmoothStreamingPlaybackConfig.INSTANCE.shouldDropSubtitleSampleForVod();
    }

    /**
     * Method to attempt to retrieve and release the subtitle sample based on playback position.
     */
    public void trySubmitSample(final long playbackPositionInNanoSeconds) throws MediaException {
        // This is a silent no-op before initialize(), after shutdown(), or while no download is
        // running.
        if (!mIsSubtitlesEngineInitialized || !mIsRunning) {
            return;
        }

        Preconditions.checkState(mSessionProtocol != null, "cannot call trySubmitSample before initialization");

        // After a flush or shutdown request, this call only restarts the stream at the current
        // play time and reads nothing. Reads resume on the next call.
        if (mShouldStartSubtitleStreamAfterFlushOrRestart) {
            mSessionProtocol.startStream(StreamType.SUBTITLES, mVideoPlaybackTimeline.getCurrentPlayTimeInNanos(), null, null);
            mShouldStartSubtitleStreamAfterFlushOrRestart = false;
            return;
        }

        // Subtitle sample is being requested at only particular position around leadTime
        if (playbackPositionInNanoSeconds >= mLastRenderedFragmentEndTimestampNanos - mSubtitleLeadTimeNanos) {
            // With the last end at 10 s and a 2 s lead, reads begin at position 8 s. While a
            // tracked callback is still open, each eligible read is consumed and counted as
            // dropped instead.
            if (mCallbackComplete) {
                final SampleReadResult result = readSampleToSampleHolder(mSampleHolder, true);
                processResultAndRestartIfNeeded(result);
            } else {
                // The previous callback is still pending, so the sample is read and dropped
                readSampleToSampleHolder(mDroppedSampleHolder, false);
                // This is the only place the dropped count rises.
                mSubtitlesAggregator.incrementDroppedSubtitleSampleCount();
            }
        }
    }

    /**
     * Counts consecutive WAITING_FOR_IO results, and any other result clears the count and
     * restarts the stopwatch. A restart needs at least 10 waits in a row and more than 2000 ms
     * since that reset. If the interval has not passed, the count keeps growing and each later
     * wait rechecks it.
     */
    void processResultAndRestartIfNeeded(final SampleReadResult result) {
        if (result != SampleReadResult.WAITING_FOR_IO) {
            mWaitIOCount = 0;
            mRestartStopWatch.reset().start();
            return;
        }
        mWaitIOCount++;
        if (mWaitIOCount >= DROPPED_AND_WAIT_THRESHOLD) {
            if (mRestartStopWatch.elapsed(TimeUnit.MILLISECONDS) > mMinRestartIntervalMillis) {
                restartSubtitlesSessionStream();
            }
        }
    }


    /**
     * Reads the next subtitle sample into the given holder and, when it is for current playback,
     * sends the subtitle fragment to the listeners.
     *
     * @param isCurrentPlayback whether the sample should be rendered, false when it is read to be dropped
     * @return SampleReadResult the status of the sample read operation
     */
    SampleReadResult readSampleToSampleHolder(@Nonnull final SampleHolder sampleHolder, final boolean isCurrentPlayback) throws MediaException {
        Preconditions.checkNotNull(sampleHolder, "sampleHolder");

        // Drain buffered samples when queueing is enabled, the queue is not empty and the sample is for current playback
        if (mShouldQueueFragmentsUntilListenerReady && !mByteBufferQueue.isEmpty() && isCurrentPlayback) {
            // Queued fragments are sent before the new sample, so listeners see them in read
            // order.
            drainBufferedSamples();
        }

        final SampleReadResult readResult = mSessionProtocol.getNextSample(SampleType.SUBTITLE_SAMPLE, sampleHolder);
        if (readResult == SampleReadResult.SAMPLE_READY) {
            final long rawPresentationTime = sampleHolder.getPresentationTime();
            // The end time advances for dropped reads too, so discarded samples also move the
            // lead-time gate forward.
            mLastRenderedFragmentEndTimestampNanos = sampleHolder.getDuration() + rawPresentationTime;

            if (isCurrentPlayback) {
                final StreamIndex subtitleStream = mStreams.getDefaultOrCurrentSubtitleStream();
                Preconditions.checkNotNull(subtitleStream, "must have a subtitle stream to render subtitles");
                final long periodStartTimeMillis = subtitleStream.getPeriodStartTimeMillis(rawPresentationTime);
                final long presentationTimeOffsetMillis = subtitleStream.getPresentationTimeOffsetMillis(rawPresentationTime);
                final ByteBuffer byteBuffer = mSampleHolder.getData();
                if (null == byteBuffer) {
                    return readResult;
                }
                // Listeners get a fresh copy, so later reuse of the holder after releaseSample()
                // cannot change what they received.
                final ByteBuffer subtitleBuffer = cloneByteBuffer(byteBuffer);
                final long audioVideoOffsetMillis = TimeUnit.NANOSECONDS.toMillis(sampleHolder.getAvSyncOffsetInNanoseconds());
                sendSubtitleFragment(
                        subtitleBuffer,
                        TimeUnit.NANOSECONDS.toMillis(rawPresentationTime),
                        TimeUnit.NANOSECONDS.toMillis(rawPresentationTime + sampleHolder.getDuration()),
                        audioVideoOffsetMillis,
                        subtitleStream,
                        periodStartTimeMillis,
                        presentationTimeOffsetMillis);
            }

            // The fragment is released only with its last sample, while every ready sample is
            // released.
            if (sampleHolder.getIsLastinFragment()) {
                mSessionProtocol.releaseFragment(SampleType.SUBTITLE_SAMPLE, sampleHolder);
            }
            sampleHolder.releaseSample();
        }
        return readResult;
    }

    /**
     * Starts receiving subtitle fragments and queuing them for rendering.
     *
     * @param requestedTimedTextLanguage  the requested timed text language code.
     * @param requestedTimedTextTrackType the requested timed text track type.
     */
    public void startDownload(@Nullable final String requestedTimedTextLanguage, @Nullable final String requestedTimedTextTrackType) {
        mSubtitlesAggregator.recordStartTimeInNanos();
        Preconditions.checkState(mSessionProtocol != null, "cannot call startDownload before initialization");
        mSessionProtocol.startStream(StreamType.SUBTITLES, mVideoPlaybackTimeline.getCurrentPlayTimeInNanos(),
                requestedTimedTextLanguage, requestedTimedTextTrackType);
        // A fresh stream reopens the gate, clears the last end time, and cancels any pending
        // restart, since the stream was just started.
        mIsRunning = true;
        // Whenever we starts a subtitle stream this flag indicates that it's safe
        // to proceed with the subtitle sample retrieval flow
        mCallbackComplete = true;
        mLastRenderedFragmentEndTimestampNanos = INVALID_TIMESTAMP_VALUE;
        mShouldStartSubtitleStreamAfterFlushOrRestart = false;
    }

    /**
     * Stop receiving subtitle fragments.
     */
    public void stopDownload() {
        // This is a no-op when not running, so stop time and count are recorded only for a started
        // stream.
        if (!mIsRunning) {
            return;
        }

        mSubtitlesAggregator.recordEndTimeInNanos();
        Preconditions.checkState(mSessionProtocol != null, "cannot call stopDownload before initialization");
        mSessionProtocol.stopStream(StreamType.SUBTITLES);
        mIsRunning = false;
        // Whenever we stop a subtitle stream this flag indicates that it's safe
        // to proceed with the subtitle sample retrieval flow
        mCallbackComplete = true;
        mByteBufferQueue.clear();
    }

    /**
     * Adds a SubtitlesListener.
     * @param subtitlesListener The SubtitlesListener to be added.
     */
    public void registerListener(final SubtitlesListener subtitlesListener) {
        synchronized (mMutex) {
            mSubtitlesListenerSet.add(subtitlesListener);
            // A new listener reopens the gate and resets the end time, so the next eligible call
            // reads at once and drains any queued fragments.
            mCallbackComplete = true;
            mLastRenderedFragmentEndTimestampNanos = INVALID_TIMESTAMP_VALUE;
            PlayerDLog.logf("SubtitlesEngine: listener has been registered");
        }
    }

    /**
     * Removes a registered SubtitlesListener.
     * @param subtitlesListener The SubtitlesListener to be removed.
     */
    public void deregisterListener(final SubtitlesListener subtitlesListener) {
        synchronized (mMutex) {
            mSubtitlesListenerSet.remove(subtitlesListener);
        }
    }

    /**
     * @return <code>true</code> if streaming subtitles are supported by the player, otherwise <code>false</code>.
     */
    public boolean isStreamingSubtitlesSupported() {
        Preconditions.checkState(mSessionProtocol != null, "cannot call isDashLiveSubtitlesSupported before initialization");
        // The protocol throws IllegalStateException once shut down, and that is reported as
        // unsupported.
        try {
            return mSessionProtocol.isStreamingSubtitlesSupported();
        } catch (IllegalStateException e) {
            PlayerDLog.warnf("Returning false for streaming subtitles support as called after shutdown");
            return false;
        }
    }

    /**
     * @return the available subtitle language list parsed from the manifest.
     */
    @Nonnull
    public Set<String> getAvailableSubtitleLanguageCodes() {
        Preconditions.checkState(mSessionProtocol != null, "cannot call getAvailableSubtitleLanguageCodes before initialization");
        final StreamIndex subtitleIndex = mStreams.getDefaultOrCurrentSubtitleStream();
        final List<StreamIndex> availableSubtitleStreamTracks = mStreams.getSubtitleStreamList();

        final Set<String> availableSubtitleLanguages = Sets.newHashSet();
        // With in-band requests on and a non-empty track list, the result is every non-empty code,
        // lowercased. Otherwise it is only the default or current stream's code as given. The set
        // is empty when neither applies.
        if (mShouldRequestInBandSubtitlesForVOD && availableSubtitleStreamTracks != null && !availableSubtitleStreamTracks.isEmpty()) {
            for (final StreamIndex streamSelection : availableSubtitleStreamTracks) {
                final String languageCode = streamSelection.getLanguage();
                if (!Strings.isNullOrEmpty(languageCode)) {
                    availableSubtitleLanguages.add(languageCode.toLowerCase(Locale.US));
                }
            }
        } else if (subtitleIndex != null) {
            availableSubtitleLanguages.add(subtitleIndex.getLanguage());
        }
        return availableSubtitleLanguages;
    }

    /**
     * @return the available subtitle stream indexes, if any.
     */
    @Nullable
    public List<StreamIndex> getAvailableSubtitleStreamIndexList() {
        Preconditions.checkState(mSessionProtocol != null, "cannot call getAvailableSubtitleLanguageCodes before initialization");
        return mStreams.getSubtitleStreamList();
    }

    /**
     * Each call reopens the gate and counts one successful submission, whether or not the gate was
     * closed.
     */
    public void onCallbackComplete() {
        mCallbackComplete = true;
        mSubtitlesAggregator.incrementSuccessfulSubmittedSubtitleCount();
    }

    /**
     * call this method upon SubtitlesEngine shutdown
     */
    public void shutdown() {
        // The initialized flag will be checked at various places before execution.
        mIsSubtitlesEngineInitialized = false;
        // This forces a stream restart on the first trySubmitSample after a later initialize().
        // mIsRunning is left unchanged.
        mShouldStartSubtitleStreamAfterFlushOrRestart = true;
        mCallbackComplete = true;
        mByteBufferQueue.clear();
        if (null != mPlaybackEventTransport) {
            // The event carries the aggregator object itself, not a snapshot of its counters.
            mPlaybackEventTransport.postEvent(new SubtitleEngineShutdownEvent(TimeSpan.ZERO, mSubtitlesAggregator));
        }
    }

    private void sendSubtitleFragment(final ByteBuffer byteBuffer, final long fragmentStartTimeMillis,
                                      final long fragmentEndTimeMillis,
                                      final long audioVideoOffsetMillis,
                                      final StreamIndex subtitleStream,
                                      final long periodStartTimeMillis,
                                      final long presentationTimeOffsetMillis) {
        synchronized (mMutex) {
            // The gate closes only when tracking is on. Otherwise mCallbackComplete stays true and
            // every eligible read is rendered.
            if (mIsCallbackCompletionTracked) {
                mCallbackComplete = false;
            }

            // The client should queue the fragment until we have a SubtitlesListener ready
            if (mShouldQueueFragmentsUntilListenerReady && mSubtitlesListenerSet.isEmpty()) {
                mByteBufferQueue.add(new SubtitleFragment(byteBuffer, subtitleStream, fragmentStartTimeMillis, audioVideoOffsetMillis, fragmentEndTimeMillis, periodStartTimeMillis, presentationTimeOffsetMillis));
                PlayerDLog.warnf("SubtitlesEngine: add subtitle fragment to buffer queue (length: %s)", mByteBufferQueue.size());
                return;
            }
            for (final SubtitlesListener listener : mSubtitlesListenerSet) {
                listener.onRenderSubtitles(byteBuffer, fragmentStartTimeMillis, fragmentEndTimeMillis, audioVideoOffsetMillis, subtitleStream, periodStartTimeMillis, presentationTimeOffsetMillis);
            }
        }
    }

    private void drainBufferedSamples() {
        synchronized (mMutex) {
            // With no listener registered, queued fragments stay in the queue.
            if (mSubtitlesListenerSet.isEmpty()) {
                return;
            }
            // The size is taken once, so fragments added during the drain wait for the next one. A
            // null poll ends the drain early.
            int length = mByteBufferQueue.size();
            for (int i = 0; i < length; i++) {
                final SubtitleFragment subtitleFragment = mByteBufferQueue.poll();
                if (subtitleFragment == null) {
                    return;
                }
                // Each polled fragment goes to every registered listener.
                for (final SubtitlesListener l : mSubtitlesListenerSet) {
                    l.onRenderSubtitles(
                            subtitleFragment.getByteBuffer(), subtitleFragment.getFragmentStartTimeMillis(),
                            subtitleFragment.getFragmentEndTimeMillis(),
                            subtitleFragment.getAudioVideoOffsetMillis(),
                            subtitleFragment.getSubtitleStream(),
                            subtitleFragment.getPeriodStartTimeMillis(),
                            subtitleFragment.getPresentationTimeOffsetMillis());
                }
                PlayerDLog.devf("SubtitlesEngine: draining the fragment with fragmentStartTimeMs: %s periodStartTimeMs: %s",
                        subtitleFragment.getFragmentStartTimeMillis(), subtitleFragment.getPeriodStartTimeMillis());
            }
        }
    }

    @Nonnull
    private ByteBuffer cloneByteBuffer(@Nonnull final ByteBuffer original) {
        // put() copies the original's bytes from its position to its limit and moves that position
        // to the limit. flip() then sets the copy's limit to the bytes written. For example, capacity
        // 100 with 60 remaining gives a copy of 60 data bytes, limit 60. The Buffer casts bind to
        // the Buffer methods rather than the ByteBuffer overrides.
        final ByteBuffer duplicate = ByteBuffer.allocate(original.capacity());
        ((Buffer) duplicate).rewind();
        duplicate.put(original);
        ((Buffer) duplicate).flip();
        return duplicate;
    }

    private void restartSubtitlesSessionStream() {
        Preconditions.checkState(mSessionProtocol != null, "cannot call restartSubtitlesSessionStream before initialization");
        // The stream is stopped before it is started. Counter and stopwatch are then reset, so
        // another restart needs 10 more waits and over 2000 ms.
        mSessionProtocol.stopStream(StreamType.SUBTITLES);
        mSessionProtocol.startStream(StreamType.SUBTITLES, mVideoPlaybackTimeline.getCurrentPlayTimeInNanos(), null, null);
        mWaitIOCount = 0;
        mRestartStopWatch.reset().start();
    }

}
