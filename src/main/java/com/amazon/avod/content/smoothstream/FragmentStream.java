package com.amazon.avod.content.smoothstream;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.exceptions.CorruptDataStreamException;
import com.amazon.avod.content.exceptions.StreamSeekOverException;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.urlvending.ClosePlayerEvent;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.memory.SlowGrowingDirectBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Downloads and parses the fragments of a single stream, one fragment at a time.
 */
class FragmentStream {
    /**
     * Integer.MIN_VALUE can never be a real zero-based chunk index, so it is safe to use as the
     * "no chunk" marker for both the current and the corrupt fragment index.
     */
    private static final int INVALID_CHUNK_INDEX = Integer.MIN_VALUE;

    private static final long FRAGMENT_READ_WARNING_THRESHOLD_IN_MILLISECONDS = 1500;
    private static final long FRAGMENT_PARSE_WARNING_THRESHOLD_IN_MILLISECONDS = 500;
    /**
     * 256 kilobytes is the starting size for the shared copy buffer, the pooled-free init fragment
     * buffers, and the default DoublingGrowableBuffer. Larger fragments make those buffers grow
     * rather than fail.
     */
    private static final int INITIAL_FRAGMENT_BUFFER_SIZE_BYTES = (int) DataUnit.KILOBYTES.toBytes(256.0f);

    @Nonnull
    private final ContentSessionContext mContext;
    @Nonnull
    private final StreamIndex mStream;
    @Nonnull
    private final Mp4FragmentParser mMp4FragmentParser;
    @Nonnull
    private final ContentManagementEventBus mEventBus;
    @Nonnull
    private final ContentAccessor mAccessor;
    @Nonnull
    private final NetworkConnectionManager mNetworkConnectionManager;
    @Nonnull
    private final FpsReporterInterface mFpsReporter;
    @Nonnull
    private final GrowableBuffer mFragmentBuffer;
    @Nonnull
    private final SurgingResourcePool<DirectBuffer> mFragmentParsingBufferPool;
    @Nonnull
    private final DrmScheme mDrmScheme;
    private final boolean mUseDashFragmentParserForSmooth;

    private final boolean mShouldConsumeExactAudioFragment;
    private final boolean mFragmentRepairEnabledOnWAN;
    private final TimeSpan mFragmentFutureTimeout;
    private final Object mMutex = new Object();
    /**
     * Parsed init fragments are cached by the init URI derived from the media response, so later
     * fragments of the same quality reuse them without a download. They are released only in
     * stop(), with a null pool, because their buffers were never taken from the parsing pool.
     */
    private final Map<SmoothStreamingURI, Fragment> mInitFragmentMap = Maps.newHashMap();

    /**
     * The executor running the fragment tasks. Null when the stream is not running.
     */
    private ExecutorService mExecutor;

    /**
     * The current in-flight future containing the fragment. This future is owned by the
     * {@code FragmentStream}.
     */
    private Future<FragmentWrapper> mCurrentFragmentFuture;

    /**
     * Zero indexed {@link com.amazon.avod.content.smoothstream.manifest.StreamIndex} chunk number of the most
     * recently submitted fragment task.
     * This field is protected by {@link #mMutex}.
     */
    private int mCurrentFragmentIndex = INVALID_CHUNK_INDEX;

    /**
     * Value is set to chunk index of corrupt fragment if corrupt fragment is detected. This value is unset to
     * {@link #INVALID_CHUNK_INDEX} when the fragment is read and processed successfully.
     */
    private int mCorruptFragmentChunkIndex = INVALID_CHUNK_INDEX;

    /**
     * This value is true if restart event has already been sent once for this stream.
     */
    private boolean mIsRestartRequested = false;

    /**
     * Creates a {@code FragmentStream}.
     * @param context - A contextual handle to access the content session state.
     * @param index - A {@link StreamIndex} object representing the stream to access.
     * @param mp4FragmentParser - A parser implementation for parsing raw {@link Fragment}s.
     * @param eventBus - A reference to the common event bus for the content run.
     * @param accessor - Content Accessor for the content being streamed.
     * @param networkConnectionManager - Network connection manager used to check the data connection.
     * @param fpsReporter - FPS reporter for instrumentation.
     * @param fragmentBuffer - GrowableBuffer to use for fragment
     * @param shouldConsumeExactAudioFragment - Whether audio fragments are requested at the start audio quality level.
     * @param fragmentRepairEnabledOnWAN - Whether fragment repair is enabled on WAN.
     * @param fragmentParsingBufferPool - Pool of buffer resources for fragment parsing.
     * @param drmScheme - DRM scheme, needed for the key rotation check.
     * @param useDashFragmentParserForSmooth - Whether the DASH fragment parser is also used for smooth streams.
     * @param fragmentFutureTimeout - Timeout for fetching and parsing an individual fragment.
     */
    FragmentStream(@Nonnull final ContentSessionContext context,
                          @Nonnull final StreamIndex index,
                          @Nonnull final Mp4FragmentParser mp4FragmentParser,
                          @Nonnull final ContentManagementEventBus eventBus,
                          @Nonnull final ContentAccessor accessor,
                          @Nonnull final NetworkConnectionManager networkConnectionManager,
                          @Nonnull final FpsReporterInterface fpsReporter,
                          @Nonnull final GrowableBuffer fragmentBuffer,
                          final boolean shouldConsumeExactAudioFragment,
                          final boolean fragmentRepairEnabledOnWAN,
                          @Nonnull final SurgingResourcePool<DirectBuffer> fragmentParsingBufferPool,
                          @Nonnull final DrmScheme drmScheme,
                          final boolean useDashFragmentParserForSmooth,
                          @Nonnull final TimeSpan fragmentFutureTimeout) {
        mContext = Preconditions.checkNotNull(context, "context");
        mStream = Preconditions.checkNotNull(index, "streamIndex");
        mMp4FragmentParser = Preconditions.checkNotNull(mp4FragmentParser, "mp4FragmentParser");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mAccessor = Preconditions.checkNotNull(accessor, "accessor");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mFpsReporter = Preconditions.checkNotNull(fpsReporter, "fpsReporter");
        mFragmentBuffer = Preconditions.checkNotNull(fragmentBuffer, "fragmentBuffer");
        mShouldConsumeExactAudioFragment = shouldConsumeExactAudioFragment;
        mFragmentRepairEnabledOnWAN = fragmentRepairEnabledOnWAN;
        mFragmentParsingBufferPool = Preconditions.checkNotNull(fragmentParsingBufferPool, "bufferPool");
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mUseDashFragmentParserForSmooth = useDashFragmentParserForSmooth;
        mFragmentFutureTimeout = Preconditions.checkNotNull(fragmentFutureTimeout, "fragmentFutureTimeout");
    }

    /**
     * Creates a {@code FragmentStream} with the default implementation.
     * @param context - A contextual handle to access the content session state.
     * @param index - A {@link StreamIndex} object representing the stream to access.
     * @param mp4FragmentParser - A parser implementation for parsing raw {@link Fragment}s.
     * @param accessor - Content Accessor for the content being streamed.
     * @param eventBus - A reference to the common event bus for the content run.
     * @param fragmentParsingBufferPool - Pool of buffer resources for fragment parsing.
     * @param drmScheme - DRM scheme, needed for the key rotation check.
     */
    public FragmentStream(@Nonnull final ContentSessionContext context,
                          @Nonnull final StreamIndex index,
                          @Nonnull final Mp4FragmentParser mp4FragmentParser,
                          @Nonnull final ContentAccessor accessor,
                          @Nonnull final ContentManagementEventBus eventBus,
                          @Nonnull final SurgingResourcePool<DirectBuffer> fragmentParsingBufferPool,
                          @Nonnull final DrmScheme drmScheme) {
        // Quality, repair and parser choices come from SmoothStreamingPlaybackConfig at
        // construction time. Later config changes do not affect an existing stream.
        this(context, index, mp4FragmentParser, eventBus, accessor, NetworkConnectionManager.getInstance(),
                new FpsReporter(eventBus), new DoublingGrowableBuffer(INITIAL_FRAGMENT_BUFFER_SIZE_BYTES),
                SmoothStreamingPlaybackConfig.INSTANCE.shouldConsumeExactAudioFragment(context.getSpecification().isLiveStream()),
                SmoothStreamingPlaybackConfig.INSTANCE.fragmentRepairEnabledOnWAN(),
                fragmentParsingBufferPool, drmScheme,
                SmoothStreamingPlaybackConfig.INSTANCE.getUseDashFragmentParserForSmoothStream(),
                SmoothStreamingPlaybackConfig.INSTANCE.getFragmentFutureTimeout());
    }

    /**
     * Start fragments retrieval and parsing at the provided start position.
     * @param startPositionNanoseconds - The start positon in nanoseconds.
     */
    public void startAtNanos(final long startPositionNanoseconds) {
        // With one worker thread, fragment tasks run strictly one after another. The shared
        // fragment buffer and each task's stopwatch are never used by two tasks at once with this
        // executor.
        startAtNanos(startPositionNanoseconds,
                ExecutorBuilder.newBuilderFor(this, mStream.getType().toString())
                               .withFixedThreadPoolSize(1)
                               .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                               .build());
    }

    /**
     * Start fragments retrieval and parsing at the provided start position with the given executor service.
     */
    void startAtNanos(final long startPositionNanoseconds, final ExecutorService executor) {
        synchronized (mMutex) {
            // Subtitles are the only type enabled here because the accessor and context may be
            // shared with other streams. stop() disables the same type.
            if (mStream.getType() == StreamType.SUBTITLES) {
                mAccessor.enableStream(mStream.getType(), mStream);
            }
            mExecutor = executor;

            // The start position is rounded to the chunk that contains it, and that chunk is
            // fetched first.
            final SmoothStreamingURI startUri = new SmoothStreamingURI(mStream, mStream.getChunkIndexFromNanos(startPositionNanoseconds));
            PlayerDLog.logf("FragmentStream start, uri: %s", startUri);
            // The consumption head is moved before the task is submitted, so session state already
            // points at the start chunk before any fragment arrives.
            mContext.getState().updateConsumptionHead(mStream.getIndex(), startUri.getChunkIndex());
            submitFuture(startUri);
        }
    }

    /**
     * Stop fragments retrieval and parsing.
     */
    public void stop() {
        synchronized (mMutex) {
            if (!isRunning()) {
                return;
            }

            // Prevent the stream from further attempts to retrieve fragments.
            // Note, that since the content context might be shared between different streams
            // make all the content accessor handling conditional on the stream type.
            if (mStream.getType() == StreamType.SUBTITLES) {
                mAccessor.disableStream(mStream.getType(), mStream);
            }

            // Cancel the current future.
            this.cancelFuture();

            // Shutdown the executor service.
            mExecutor.shutdown();
            // A null executor is the single "not running" marker checked by isRunning(), hasNext()
            // and submitFuture().
            mExecutor = null;

            for (final Fragment fragment : mInitFragmentMap.values()) {
                // A null pool is passed because init fragment buffers are SlowGrowingDirectBuffers
                // created per fragment, not pooled resources.
                fragment.release(null);
            }

            mInitFragmentMap.clear();
        }
    }

    /**
     * Seeks to the provided time.
     * @param timeNanoseconds The position to seek to in nanoseconds.
     */
    public void seekToNanos(final long timeNanoseconds) {
        synchronized (mMutex) {
            if (!isRunning()) {
                return;
            }

            // Cancel the current future.
            this.cancelFuture();

            // Submit a new fragment reading task for the new time position.
            final SmoothStreamingURI startUri = new SmoothStreamingURI(mStream, mStream.getChunkIndexFromNanos(timeNanoseconds));
            PlayerDLog.logf("FragmentStream seek, uri: %s", startUri);
            // The head is updated before the accessor seek and the new submission, in the same
            // order as startAtNanos.
            mContext.getState().updateConsumptionHead(mStream.getIndex(), startUri.getChunkIndex());

            mAccessor.seek(timeNanoseconds);
            submitFuture(startUri);
        }
    }

    /**
     * Checks if there's another fragment in the stream.
     * Note that this method is allowed to give false positive result, meaning that
     * stream may return hasNext() == true, but then {@link #readNext()} call may
     * still return null. The inverse is not true, i.e.
     * the stream cannot return hasNext() false if the following readNext() call has result.
     * @return Returns true if the stream is running and may still have a fragment to read.
     */
    public boolean hasNext() {
        synchronized (mMutex) {
            if (!isRunning()) {
                return false;
            }

            // A live stream can always be read from.
            if (mContext.getSpecification().isLiveStream()) {
                return true;
            }

            // For the VOD case there is a next fragment as long as a fragment future is pending.
            return mCurrentFragmentFuture != null;
        }
    }

    /**
     * Returns next {@link FragmentWrapper} from fragment stream, or null if it is not available yet.
     */
    @Nullable
    public FragmentWrapper readNext() throws ContentException {
        synchronized (mMutex) {
            // Callers must check hasNext() first. Calling this after stop(), or on VOD after the
            // last fragment was taken, throws IllegalStateException.
            Preconditions.checkState(isRunning());
            Preconditions.checkState(hasNext());

            // A corrupt-stream or seek-over exception leaves this method here. No next fragment is
            // submitted, and the failed future stays in place, so reads keep rethrowing until a
            // seek or stop replaces it.
            final FragmentWrapper fragment = readFutureIfDone();

            // This must be evaluated before submitFuture below, because submitting moves
            // mCurrentFragmentIndex to the next chunk.
            final boolean isLastPlayableChunk = mStream.isLastPlayableChunk(mCurrentFragmentIndex);

            if (fragment != null) {
                // Save the chunk index of the stream we just read, and post an event for telemetry.
                mContext.getState().updateConsumptionHead(mStream.getIndex(), fragment.mUri.getChunkIndex());
                mEventBus.postEvent(new ContentEventFragmentConsumed(
                        mContext.getContent(),
                        mContext.getSessionType(),
                        fragment.mUri));
            }

            // Submit the future for the next fragment in the stream, unless it's the last chunk of the stream.
            if (mCurrentFragmentFuture == null && !isLastPlayableChunk) {
                // mCurrentFragmentIndex holds the last submitted chunk, so +1 asks for the
                // following one. For example, after chunk 41 was read, chunk 42 is requested.
                final SmoothStreamingURI nextUri = new SmoothStreamingURI(mStream, mCurrentFragmentIndex + 1);
                submitFuture(nextUri);
            }

            // For live content an empty read may mean playback reached the end of a manifest that
            // stopped being dynamic, so the close check runs only then.
            if (fragment == null && mContext.getSpecification().isLiveStream()) {
                postCloseIfNecessary(mStream, mContext.getState().getPlayPositionInNanos(), mContext.getManifest().isDynamic());
            }

            return fragment;
        }
    }

    /**
     * Gets the contextual session information for this FragmentStream.
     * @return - contextual session information.
     */
    @Nonnull
    public ContentSessionContext getSessionContext() {
        return mContext;
    }

    /**
     * Posts a {@link ClosePlayerEvent} when the manifest is not dynamic and the play position is at the last
     * playable chunk.
     * @param isDynamic - Whether the manifest is dynamic.
     */
    private void postCloseIfNecessary(final StreamIndex stream, final long playPositionInNanos, final Boolean isDynamic) {
        // A null isDynamic is treated like a dynamic manifest: no close is posted.
        if (isDynamic != null && !isDynamic) {
            final int chunkIndex = stream.getChunkIndexFromNanos(playPositionInNanos);
            if (stream.isLastPlayableChunk(chunkIndex)) {
                PlayerDLog.logf("result = null and LastPlayableChunk : %d, chunkCount = %d. Posting close", mCurrentFragmentIndex, stream.getNumChunks());
                mEventBus.postEvent(new ClosePlayerEvent());
            }
        }
    }

    private boolean isRunning() {
        // Every caller must hold mMutex. The executor field is only read and written under it.
        Preconditions.checkState(Thread.holdsLock(mMutex));

        return mExecutor != null;
    }

    /**
     * Submits fragment future to the internal executor.
     * @param currentUri the {@link SmoothStreamingURI} of the fragment to read. Must be called while holding
     * {@link #mMutex}.
     */
    private void submitFuture(@Nonnull final SmoothStreamingURI currentUri) {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        Preconditions.checkNotNull(currentUri);
        // This guards submissions from a task thread that races with stop(): after shutdown,
        // nothing new is queued.
        if (mExecutor == null || mExecutor.isShutdown()) {
            return;
        }

        SmoothStreamingURI nextUri = currentUri;
        // Only the requested URI is switched to the start audio quality. The chunk index stays the
        // same.
        if (currentUri.isAudio() && mShouldConsumeExactAudioFragment) {
            // Request audio at the start audio quality level.
            nextUri = nextUri.getSmoothStreamingUriForQuality(mContext.getStreamSelections().getStartAudioQualityLevel());
        }

        mCurrentFragmentFuture = mExecutor.submit(new FragmentTask(nextUri));
        // The index of the URI as passed in is recorded, not the quality-adjusted one. Both share
        // the same chunk index.
        mCurrentFragmentIndex = currentUri.getChunkIndex();
    }

    /**
     * Cancels currently in-flight fragment future. Must be called while holding {@link #mMutex}.
     */
    private void cancelFuture() {
        Preconditions.checkState(Thread.holdsLock(mMutex));

        if (mCurrentFragmentFuture != null) {
            // cancel(true) interrupts a running task. If the task had already finished, cancel has
            // no effect and the result is read and released below.
            mCurrentFragmentFuture.cancel(true);

            // Release the fragment of the future if it was already completed.
            FragmentWrapper result = null;
            // A future cancelled by the line above yields a CancellationException inside
            // readFutureIfDone, which returns null.
            try {
                // Check if the fragment data is available, but ignore any errors thrown.
                result = this.readFutureIfDone();
            } catch (StreamSeekOverException | CorruptDataStreamException e) {
                // Ignore this exception.
            }

            // Reset the corrupt fragment index if it is not invalid.
            if (mCorruptFragmentChunkIndex != INVALID_CHUNK_INDEX) {
                // A pending corrupt-fragment repair is abandoned here, so the stored index is
                // cleared through the same path a successful repair takes.
                restrictDownloaderForCorruptFragment(false, INVALID_CHUNK_INDEX);
            }

            if (result != null) {
                // Return the paired fragment to the pool (if needed).
                result.getFragment().release(mFragmentParsingBufferPool);
            }
        }
    }

    /**
     * Returns the current fragment if its download future is done.
     * @return The fragment if the future is done and succeeded, null otherwise.
     * @throws CorruptDataStreamException if the fragment may not be returned because of the corrupt stream exception.
     * @throws StreamSeekOverException if the fragment fell out of the manifest's edge.
     */
    private FragmentWrapper readFutureIfDone() throws CorruptDataStreamException, StreamSeekOverException {
        Preconditions.checkState(Thread.holdsLock(mMutex));

        FragmentWrapper result = null;

        // A future that is still running is left untouched, and null is returned, so callers never
        // block.
        if (mCurrentFragmentFuture != null && mCurrentFragmentFuture.isDone()) {
            // When set, this keeps the failed future in place so the caller sees the same
            // exception again on the next read.
            boolean lostAndConfused = false;
            try {
                // The future is done, so this does not block; the timeout is only for completeness.
                result = mCurrentFragmentFuture.get(mFragmentFutureTimeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
            } catch (final InterruptedException | CancellationException | TimeoutException e) {
                // result = null by default
            } catch (final ExecutionException e) {
                final Throwable cause = e.getCause();
                if (cause instanceof CorruptDataStreamException) {
                    lostAndConfused = true;
                    throw (CorruptDataStreamException) cause;
                } else if (cause instanceof StreamSeekOverException) {
                    // Thrown when the fragment fell out of the manifest's edge.
                    lostAndConfused = true;
                    throw (StreamSeekOverException) cause;
                } else {
                    // Any other task failure is not recoverable here and surfaces as an unchecked
                    // exception.
                    throw new IllegalStateException("Callable is not CorruptDataStreamException!", cause);
                }
            } finally {
                // Reset the future so the next one can be started, unless a corrupt data stream or
                // seek over exception is being passed on.
                if (!lostAndConfused) {
                    // Clearing the future is what lets readNext() submit the next chunk and makes
                    // hasNext() false for VOD after the last one.
                    mCurrentFragmentFuture = null;
                }
            }
        }

        // result = the media chunk if it's been retrieved, null otherwise
        return result;
    }

    /**
     * Restricts or removes the restriction of playback to buffered content because of a corrupt fragment,
     * and keeps count of the concurrent fragment repairs.
     * @param isRestricted True to restrict playback to buffered content, false to lift the restriction.
     * @param corruptFragmentChunkIndex The index of the corrupt fragment, or {@link #INVALID_CHUNK_INDEX}.
     */
    private void restrictDownloaderForCorruptFragment(final boolean isRestricted, final int corruptFragmentChunkIndex) {
        // The index is stored before the counter check, so even an early return below still
        // records the new corrupt index.
        mCorruptFragmentChunkIndex = corruptFragmentChunkIndex;
        final AtomicInteger repairCount = mContext.getState().getConcurrentFragmentRepairCount();
        // A false argument decrements the shared repair count, and a true argument increments it.
        // The count is shared across streams of the session.
        if (!isRestricted) {
            repairCount.decrementAndGet();
            // While another stream's repair keeps the count positive, the playback restriction and
            // accessor are left unchanged.
            if (repairCount.get() > 0)  {
                PlayerDLog.logf("Another fragment repair is in progress, decrementing count and returning");
                return;
            }
        } else {
            repairCount.incrementAndGet();
        }
        // INVALID_CHUNK_INDEX is logged as a repaired state, and any other index is logged as the
        // corrupt chunk.
        final String corruptionStatus = (mCorruptFragmentChunkIndex == INVALID_CHUNK_INDEX) ? "Fragment repaired" : "Corrupt fragment chunk index: " + mCorruptFragmentChunkIndex;
        PlayerDLog.logf("Restricting fragment downloader: %s, %s", isRestricted, corruptionStatus);
        mContext.getState().setRestrictPlaybackToBufferedContent(isRestricted);
        // The accessor is told after the state flag changes, so it reads the new restriction.
        mAccessor.onContentContextChanged();
    }

    /**
     * Returns the current content URL from the {@link ContentUrlSelector}, or null if there is no selector.
     */
    @Nullable
    private String getManifestUrl() {
        final ContentUrlSelector contentUrlSelector = mContext.getContentUrlSelector();
        // This assumes a non-null selector always has a current content URL.
        return (contentUrlSelector == null) ? null : contentUrlSelector.getCurrentContentUrl().getUrl();
    }

    /**
     * Class that represent a single fetch task for {@link FragmentStream}.
     */
    private class FragmentTask implements Callable<FragmentWrapper> {
        /**
         * One stopwatch per task times both the read and the parse. parseFragment resets it, so
         * its elapsed time covers only the parse.
         */
        private final Stopwatch mTimer = Stopwatch.createUnstarted(Tickers.androidTicker());
        private final SmoothStreamingURI mUri;
        private final boolean mIsAudio;
        /**
         * Set when this task resubmitted a retry, so its own result is never read.
         */
        private boolean mRetrySubmitted = false;

        /**
         * Constructor that takes in the URI of the fragment to fetch.
         */
        public FragmentTask(@Nonnull final SmoothStreamingURI uri) {
            this.mUri = uri;
            // The audio flag comes from the URI's stream, not its quality, and is passed to every
            // parse of this task.
            this.mIsAudio = uri.getStream().isAudio();
        }

        @Override
        public FragmentWrapper call() throws ContentException {
            // Read Fragment
            final FragmentStreamRequestResult responseStream = readFragment(mUri);
            // A null here means the failure was already handled and a retry was submitted, or the
            // accessor had no data. Either way this task yields no fragment.
            if (responseStream == null) {
                return null;
            }

            // Parse Fragment
            final Fragment fragment = parseFragment(responseStream);
            if (fragment == null) {
                return null;
            }

            SmoothStreamingURI responseURI = responseStream.getResponseURI();
            SmoothStreamingURI initUri = null;
            Fragment initFragment = null;

            // The init fragment is fetched after the media fragment, because its URI is derived
            // from the media response URI, which may differ from the request.
            if (mStream.requiresInitFragments()) {
                final SmoothStreamingURI initFragUri = responseURI.getInitFragmentUri();
                final Fragment cachedInitFragment;
                synchronized (mMutex) {
                    cachedInitFragment = mInitFragmentMap.get(initFragUri);
                }
                if (cachedInitFragment == null) {
                    final FragmentStreamRequestResult initResponseStream = readFragment(initFragUri);
                    if (initResponseStream != null) {
                        // Take the init URI from the result of downloading the init fragment
                        initUri = initResponseStream.getResponseURI();
                        initFragment = parseFragment(initResponseStream);
                        // Only a successfully parsed init fragment is cached. A failed one is
                        // fetched again with the next media fragment.
                        if (initFragment != null) {
                            synchronized (mMutex) {
                                if (isRunning()) {
                                    mInitFragmentMap.put(initFragUri, initFragment);
                                } else {
                                    initFragment.release(null);
                                    initFragment = null;
                                }
                            }
                        }
                    }
                } else {
                    initFragment = cachedInitFragment;
                    initUri = initFragUri;
                }
                if (mRetrySubmitted) {
                    fragment.release(mFragmentParsingBufferPool);
                    return null;
                }
            }
            // Report Fragment
            mFpsReporter.processFragment(mContext, responseURI, fragment);

            // The fragment has been processed successfully. Unset the corrupt fragment chunk index.
            if (mCorruptFragmentChunkIndex != INVALID_CHUNK_INDEX &&
                    responseURI.getChunkIndex() == mCorruptFragmentChunkIndex) {
                restrictDownloaderForCorruptFragment(false, INVALID_CHUNK_INDEX);
            }

            return new FragmentWrapper(responseURI, fragment, initUri, initFragment);
        }

        /**
         * Read a fragment from the given URI through the content accessor.
         * @param uri - smooth streaming URI
         * @return {@link FragmentStreamRequestResult} containing the fragment data, or null if it could not be read
         * @throws ContentException if the fragment may not be read because of the corrupt stream exception.
         */
        @Nullable
        private FragmentStreamRequestResult readFragment(final SmoothStreamingURI uri) throws ContentException {
            FragmentStreamRequestResult result = null;
            mTimer.start();
            try {

                // Runs on the executor thread. The accessor may block until data arrives.
                result = mAccessor.getFragmentStream(uri);

            } catch (final ContentException e) {
                handleReadOrParseFailure(uri, e);
                return null;
            } catch (final IndexOutOfBoundsException e) {
                /**
                 * The FragmentStream has been falling out of the edge of the manifest, so redirect
                 * playback to the edge of the manifest.
                 */
                PlayerDLog.warnf("FragmentStream: falling out of the manifest's edge causing" +
                        " VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE.Self correcting to nearest point within the " +
                        "latest manifest");
                // A null URI, or any non-audio URI, is reported as VIDEO.
                final StreamType stream = uri != null && uri.isAudio() ? StreamType.AUDIO : StreamType.VIDEO;
                // Play position is clamped to the current media time window, so the caller can
                // resume from the nearest point still inside the manifest.
                throw new StreamSeekOverException("Fell out of manifest's edge", ContentException.ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE,
                        new ContentException(ContentException.ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE, e),
                        stream, -1L, mContext.getState().resolveToMediaTimeWindowBoundary(
                        mContext.getState().getPlayPositionInNanos(),
                        false));
            } finally {
                mTimer.stop();
            }

            // A null result from the accessor is passed through as null, with no failure handling
            // and no retry.
            if (result == null) {
                return null;
            }

            final SmoothStreamingURI responseUri = result.getResponseURI();

            final long fragmentReadTimeInMilliseconds = mTimer.elapsed(TimeUnit.MILLISECONDS);
            // Only reads of 1500 ms or more are logged, to keep normal fragments quiet.
            if (fragmentReadTimeInMilliseconds >= FRAGMENT_READ_WARNING_THRESHOLD_IN_MILLISECONDS) {
                PlayerDLog.logf("Took %s ms to read fragment %s", fragmentReadTimeInMilliseconds, responseUri);
            }
            return result;
        }

        /**
         * Parses the fragment data into a {@link Fragment}.
         * @param responseStream - {@link FragmentStreamRequestResult} to parse
         * @return {@link Fragment}, or null if it could not be parsed or must not be rendered
         */
        @Nullable
        private Fragment parseFragment(final FragmentStreamRequestResult responseStream) throws CorruptDataStreamException {
            final SmoothStreamingURI uri = responseStream.getResponseURI();
            final boolean isInitFragment = uri.isInitFragment();
            Fragment fragment = null;
            DirectBuffer dataBuffer = null;

            try {
                // reset() discards the read time, so the parse warning below measures parsing
                // alone.
                mTimer.reset().start();
                final ByteBuffer byteBuffer = responseStream.getByteBuffer();
                // The direct-buffer parser path is only taken for direct buffers. Heap buffers go
                // through the byte-array path below even for DASH.
                if ((ContentUrl.isDashUrl(mContext.getContentUrl()) || mUseDashFragmentParserForSmooth)
                        && byteBuffer.isDirect()) {
                    // The accessor may have advanced the position while filling the buffer, and
                    // parsing must start at byte 0.
                    byteBuffer.rewind();
                    fragment = mMp4FragmentParser.parse(byteBuffer, mIsAudio);
                } else {
                    if (isInitFragment) {
                        // Init fragments get their own slow growing direct buffer.
                        dataBuffer = new SlowGrowingDirectBuffer(INITIAL_FRAGMENT_BUFFER_SIZE_BYTES);
                    } else {
                        // Get the buffer from the pool of resources for regular fragments.
                        dataBuffer = mFragmentParsingBufferPool.requestResource();
                    }
                    fragment = mMp4FragmentParser.parse(
                            getDataBuffer(responseStream),
                            0,
                            responseStream.getFragmentLength(),
                            mIsAudio,
                            dataBuffer);
                }

                // Key rotation is checked only on live, encrypted audio or video media fragments.
                // Init fragments carry no sample encryption to compare.
                if (mContext.getSpecification().isLiveStream()
                        && mContext.getManifest().isEncrypted()
                        && !isInitFragment // encryption cannot be checked on init fragment
                        && (uri.isAudio() || uri.isVideo())
                        && mContext.getState().getKeyRotationState().checkKeyRotated(
                                fragment.getPssh(mDrmScheme == DrmScheme.PLAYREADY), uri.isVideo())) {
                    // Only the first rotation on a video fragment requests a restart. Audio
                    // rotations and later video rotations just drop the fragment.
                    if (uri.isVideo() && !mIsRestartRequested) {
                        mIsRestartRequested = true;
                        // post a restart event at the end of this fragment.
                        final long fragmentEndPtsInNanos
                                = TimeSpan.nanosecondsFromTimeScale(fragment.getFragmentPresentationTime(), uri.getQualityLevel().getTimeScale())
                                           + uri.getDurationInNanos();
                        // The restart time is the fragment end. For example, a presentation time
                        // of 20,000,000 at timescale 10,000,000 is 2 s, and adding a 2 s duration
                        // posts a restart at 4000 ms.
                        mEventBus.postEvent(LiveStreamingRestartEvent.newKeyRotationEvent(
                                TimeUnit.MILLISECONDS.convert(fragmentEndPtsInNanos, TimeUnit.NANOSECONDS)));
                    }
                    // don't return the fragment, it must not be submitted to render.
                    releaseResourceIfNecessary(isInitFragment, dataBuffer);
                    // The buffer is released before returning null, because a dropped fragment is
                    // never wrapped and so never released by a consumer.
                    PlayerDLog.logf("fragment with a new keyid detected uri: %s. Prevent submission to render.", uri);
                    return null;
                }
            } catch (final MediaException e) {
                releaseResourceIfNecessary(isInitFragment, dataBuffer);
                // Parse failures follow the same retry-or-throw rules as read failures.
                handleReadOrParseFailure(uri, e);
                return null;
            } catch (final IOException e) {
                // Handle an IOException as a corrupt data stream
                releaseResourceIfNecessary(isInitFragment, dataBuffer);
                // IOExceptions bypass the retry logic and are always passed on as a corrupt
                // stream, so the caller seeks over the chunk.
                throw new CorruptDataStreamException(e.getMessage(),
                        new ContentException(ContentException.ContentError.CORRUPT_DATA_STREAM),
                        uri,
                        getManifestUrl());
            } finally {
                mTimer.stop();
            }

            final long parseTimeInMS = mTimer.elapsed(TimeUnit.MILLISECONDS);
            if (parseTimeInMS >= FRAGMENT_PARSE_WARNING_THRESHOLD_IN_MILLISECONDS) {
                PlayerDLog.logf("Took %s ms to parse fragment %s", parseTimeInMS, uri);
            }
            return fragment;
        }

        private void releaseResourceIfNecessary(final boolean isInitFragment, final DirectBuffer dataBuffer) {
            // Init fragment buffers are never pooled, so there is nothing to return for them.
            if (!isInitFragment) {
                if (dataBuffer != null) {
                    // We will release the buffer to the pool
                    mFragmentParsingBufferPool.releaseResource(dataBuffer);
                }
            }
        }

        private void handleReadOrParseFailure(final SmoothStreamingURI uri, final MediaException mediaException)
                throws CorruptDataStreamException {
            // Treat the failure as an exception for this chunk only, and retry the fragment if it can be repaired.
            final String recoveryAction = String.format(Locale.US,
                    "Unable to read or parse fragment %s (this is a recoverable error)", uri);
            // The same exception object is thrown when repair is impossible and posted as a
            // retriable error when it is possible.
            final CorruptDataStreamException exception = new CorruptDataStreamException(
                    recoveryAction, mediaException, uri, getManifestUrl());
            PlayerDLog.warnf(exception.toString());

            // Check that there is a connection.
            if (!mNetworkConnectionManager.hasDataConnection()) {
                PlayerDLog.logf("No data connection, cannot repair corrupt or missing Fragment, " +
                        "throwing exception to seek over it!");
                // Without any data connection a retry cannot succeed, so the exception propagates
                // and the chunk is skipped.
                throw exception;
            }

            // This limit applies only to downloaded content on a WAN connection. Repairs over
            // other connections always retry.
            if (mNetworkConnectionManager.hasWANConnection() && mContext.isDownload()) {
                if (!mContext.getState().isWANStreamingEnabled() || !mFragmentRepairEnabledOnWAN) {
                    PlayerDLog.logf("WAN streaming is disabled, cannot repair corrupt or missing Fragment, " +
                            "throwing exception to seek over it!");
                    throw exception;
                } else {
                    // Playback is limited to buffered content while this chunk is re-fetched,
                    // until a later successful read of the same chunk index clears it.
                    restrictDownloaderForCorruptFragment(true, uri.getChunkIndex());
                }
            }

            mEventBus.postEvent(new RetriableContentEventError(mContext.getContent(),
                    mContext.getSessionType(), exception, null, uri, 1, null));
            // The accessor is told before the retry is submitted, so the retry does not reuse the
            // corrupt data.
            mAccessor.notifyFragmentStreamCorrupt(uri);
            synchronized (mMutex) {
                // The task resubmits its own media URI, even when the failing URI was the init
                // fragment. The new future replaces this task's, so this task's null result is
                // never read.
                mCurrentFragmentFuture = null;
                mRetrySubmitted = true;
                submitFuture(mUri);
            }
        }

        /**
         * Get the {@code FragmentStreamRequestResult}'s underlying buffer as a byte array. This is
         * obtained from array() if possible. Otherwise the buffer is copied entirely into
         * the fragment buffer and the fragment is released. DO NOT MODIFY WHATEVER IS RETURNED using this method.
         * @param responseStream - {@link FragmentStreamRequestResult} to get data buffer from
         * @return a byte[] of the data from {@code FragmentStreamRequestResult}
         */
        private byte[] getDataBuffer(final FragmentStreamRequestResult responseStream) {
            final ByteBuffer data = responseStream.getByteBuffer();

            try {
                // use array() if we can to avoid a copy, else fall through and create a copy
                // of buffer into buffer
                if (data.hasArray() && !data.isDirect()) {
                    // The whole backing array is returned, and parse reads it from offset 0 for
                    // getFragmentLength() bytes.
                    return data.array();
                }
            } catch (UnsupportedOperationException e) {
                // fall through and create a copy
            }

            // Rewind the buffer so it is copied from the start.
            data.rewind();

            // The limit sets the copy size, so the valid bytes are copied from position 0 after
            // the rewind.
            final int size = data.limit();
            mFragmentBuffer.ensureCapacity(size);
            // The returned array belongs to the stream-wide mFragmentBuffer and is overwritten by
            // the next copy.
            final byte[] buffer = mFragmentBuffer.getBuffer();

            try {
                data.get(buffer, 0, size);
            } finally {
                // The accessor's fragment is released even if the copy fails. The copy path needs
                // nothing from it afterwards.
                mAccessor.releaseFragment(responseStream);
            }

            return buffer;
        }
    }

    /**
     * This class represent all the data of Fragment from {@link FragmentStream}.
     */
    public static class FragmentWrapper {

        private final SmoothStreamingURI mUri;
        private final Fragment mFragment;
        private final SmoothStreamingURI mInitUri;
        private final Fragment mInitFragment;

        /**
         * initUri and initFragment are null when the stream needs no init fragments, or when the
         * init fragment could not be read or parsed.
         */
        private FragmentWrapper(final SmoothStreamingURI uri,
                                final Fragment fragment,
                                final SmoothStreamingURI initUri,
                                final Fragment initFragment) {
            this.mUri = uri;
            this.mFragment = fragment;
            this.mInitUri = initUri;
            this.mInitFragment = initFragment;
        }

        public SmoothStreamingURI getURI() {
            return mUri;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public SmoothStreamingURI getInitURI() {
            return mInitUri;
        }

        public Fragment getInitFragment() {
            return mInitFragment;
        }
    }
}
