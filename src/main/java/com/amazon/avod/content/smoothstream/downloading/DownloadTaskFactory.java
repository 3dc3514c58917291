/*
 * Builds the download tasks for one content session and groups them into a single composite task.
 * If the session context carries a heuristics object, each stream gets a DASH fragment downloader:
 * video, each selected audio stream, and an optional subtitle. These downloaders share one
 * download synchronizer and are registered, keyed by stream index, in a
 * CompositeHeuristicsCallbacks that is returned as the composite. If there is no heuristics
 * object, audio and video each get a smooth-streaming downloader inside a plain
 * CompositeDownloadTask. newDownloadTask saves its inputs and the heuristics-path objects in
 * fields, so addNewSubtitleDownloadTask needs an earlier newDownloadTask call that took the
 * heuristics path.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualityPair;
import com.amazon.avod.content.dash.quality.downloading.ConcurrentFragmentDownloaderDash;
import com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer.BidirectionalAudioVideoSynchronizer;
import com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer.DashAudioVideoDownloadSynchronizer;
import com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer.DownloadSynchronizer;
import com.amazon.avod.content.dash.quality.heuristic.CompositeHeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.dash.quality.heuristic.ContinuousOptimizationConfigInterface;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.MidStreamOptimizationConfig;
import com.amazon.avod.content.dash.quality.heuristic.MidstreamSwitchingController;
import com.amazon.avod.content.dash.quality.heuristic.PlaybackSettingsMap;
import com.amazon.avod.content.dash.quality.heuristic.StreamBehavior;
import com.amazon.avod.content.downloading.ContentViewPersistence;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.BitrateSelectorFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponentSet;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.ContentSizeEstimator;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateFactory;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateImpl;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownloadTaskFactory {
    private final SmoothStreamingPlaybackConfig mConfig;
    private final LiveStreamingPlaybackConfig mLiveConfig;
    private final DownloadTrackerFactory mDownloadTrackerFactory;
    private final BitrateSelectorFactory mBitrateSelectorFactory;
    private final StreamStateFactory mStreamStateFactory;
    /**
     * Fallback sync threshold in whole seconds, used by getDownloadSynchronizer when the
     * heuristics object has no playback config.
     */
    private final int mDashAudioVideoDownloadSynchronizationThresholdSeconds;
    /**
     * Fallback for the bidirectional-sync choice, read under the same condition as the threshold
     * above.
     */
    private final boolean mIsBidirectionalAudioVideoSynchronizationEnabled;
    private final ContentManagementEventBus mEventBus;
    private final boolean mIsContinuousOptimizationEnabled;
    /**
     * When true, an audio stream index that repeats is kept out of the callbacks map and is
     * reported instead.
     */
    private final boolean mShouldCheckDuplicateAudioStreamIndex;
    private final AloysiusReportingExtensions mREX;

    /**
     * The fields from here down are written by newDownloadTask, and each call replaces them.
     * addNewSubtitleDownloadTask reads them later. The heuristics path sets mHeuristics,
     * mDownloadSynchronizer and mCompositeCallbacks; the other path leaves them untouched.
     */
    private Heuristics mHeuristics;
    private DownloadSynchronizer mDownloadSynchronizer;
    private ContentSessionContext mContext;
    private ContentUrlSelector mContentUrlSelector;
    private DownloadEventsListener mListener;
    private ContentViewPersistence mContentViewPersistence;
    private CompositeHeuristicsCallbacks mCompositeCallbacks;

    public DownloadTaskFactory(
            final BitrateSelectorFactory bitrateSelectorFactory,
            final DefaultQualityConfiguration qualityConfiguration,
            final DownloadService downloadService,
            final ExecutorService timedTaskExecutor,
            final Mp4FragmentParser fragmentParser,
            final SmoothStreamingContentStore contentStore,
            final SmoothStreamingPlaybackConfig config,
            final LiveStreamingPlaybackConfig liveConfig,
            final SurgingResourcePool<GrowableBuffer> bufferPool,
            final ContentSessionConfiguration contentSessionConfiguration,
            final ContentManagementEventBus eventBus,
            @Nonnull final MidStreamOptimizationConfig midstreamOptimizationConfig,
            @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions) {

        // This factory creates and owns the stream-state factory and the tracker factory. Every
        // stream task made later gets its stream state and size estimator from the first and hands
        // the second to its downloader.
        mStreamStateFactory = new StreamStateFactory(
                qualityConfiguration,
                timedTaskExecutor,
                contentStore,
                config,
                contentSessionConfiguration,
                downloadService);

        mDownloadTrackerFactory = new DownloadTrackerFactory(
                downloadService,
                fragmentParser,
                config,
                contentStore,
                bufferPool);

        mBitrateSelectorFactory = bitrateSelectorFactory;
        mConfig = config;
        mLiveConfig = liveConfig;
        mEventBus = eventBus;
        // The threshold is read from config once here, so later config changes do not affect this
        // factory.
        mDashAudioVideoDownloadSynchronizationThresholdSeconds =
                config.getDashAudioVideoDownloadSynchronizationThreshold().getTotalSeconds();
        mIsBidirectionalAudioVideoSynchronizationEnabled = config.isBidirectionalAudioVideoSynchronizationEnabled();
        mIsContinuousOptimizationEnabled = midstreamOptimizationConfig.isContinuousOptimizationEnabled();
        mShouldCheckDuplicateAudioStreamIndex = config.shouldCheckDuplicateAudioStreamIndex();
        // Of all the constructor arguments, only this one is checked for null explicitly.
        mREX = Preconditions.checkNotNull(aloysiusReportingExtensions, "rex");
    }


    public CompositeDownloadTask newDownloadTask(
            @Nonnull final ContentSessionContext context,
            @Nonnull final ContentUrlSelector contentUrlSelector,
            @Nonnull final DownloadEventsListener listener,
            @Nonnull final ContentViewPersistence contentViewPersistence) throws ContentException {
        // The inputs are stored before branching, so addNewSubtitleDownloadTask can build matching
        // tasks later without being given them again.
        mContext = Preconditions.checkNotNull(context, "context");
        mContentUrlSelector = Preconditions.checkNotNull(contentUrlSelector, "contentUrlSelector");
        mListener = Preconditions.checkNotNull(listener, "listener");
        mContentViewPersistence = Preconditions.checkNotNull(contentViewPersistence, "contentViewPersistence");
        final StreamIndex videoStreamIndex = context.getStreamSelections().getVideoStream();

        if (context.getHeuristics() != null) {
            mHeuristics = context.getHeuristics();
            // The callbacks object wraps the heuristics and is passed to initialize. The
            // per-stream downloaders it routes to are attached only at the end of this branch.
            mCompositeCallbacks = new CompositeHeuristicsCallbacks(mHeuristics);
            mHeuristics.initialize(mCompositeCallbacks, context);
            PlayerDLog.logf("HeuristicAlgorithm %s Version %f", mHeuristics.getAlgorithm(), mHeuristics.getVersionInfo());
            // One synchronizer is made per session and given to every downloader below (video,
            // audio, subtitle), so all of them coordinate through the same instance.
            mDownloadSynchronizer = getDownloadSynchronizer(mHeuristics);
            final StreamingBitrateSelectionComponentSet videoBitrateSelectionComponentSet =
                    mBitrateSelectorFactory.newBitrateSelectionComponentSet(context, videoStreamIndex, true);
            // This may be null if continuous optimization is off or the playback settings are
            // incomplete. It goes to the video and audio downloaders only.
            final MidstreamSwitchingController midstreamSwitchingController =
                    getMidstreamSwitchingController(context, videoBitrateSelectionComponentSet, mHeuristics, mEventBus);
            // Only the video downloader uses the heuristics' stream behavior; audio and subtitle
            // downloaders use StreamBehavior.DEFAULT.
            final ConcurrentFragmentDownloaderDash videoDownloader = new ConcurrentFragmentDownloaderDash(
                    mDownloadTrackerFactory,
                    contentUrlSelector,
                    mConfig,
                    videoBitrateSelectionComponentSet,
                    mEventBus,
                    mHeuristics.getStreamBehavior(),
                    mDownloadSynchronizer,
                    midstreamSwitchingController);

            // Video is added first, so the list order is video, then audio in selection order,
            // then the optional subtitle.
            final ImmutableList.Builder<DownloadTaskAdapter> downloadTaskAdapterBuilder = new ImmutableList.Builder<DownloadTaskAdapter>()
                    .add(newDashStreamSpecificDownloadTask(context, videoStreamIndex, listener, videoDownloader, mHeuristics, contentViewPersistence));
            // Guava's build() throws IllegalArgumentException if one key is put twice. Any two
            // streams here that share an index therefore make the build step below fail.
            final ImmutableMap.Builder<Integer, HeuristicsCallbacks> downloadTaskAdapterMapBuilder = ImmutableMap.builder();
            downloadTaskAdapterMapBuilder.put(videoStreamIndex.getIndex(), videoDownloader);

            final Set<Integer> audioStreamIndices = new HashSet<>();
            // Every audio selection gets its own downloader and task in the list, even one whose
            // index repeats; only the map entry is conditional.
            for (final AudioStreamAndQualityPair audioStreamAndQualityPair: context.getStreamSelections().getAudioStreamAndQualityPairs()) {
                final StreamIndex audioStreamIndex =  audioStreamAndQualityPair.getAudioStream();
                final ConcurrentFragmentDownloaderDash audioDownloader = new ConcurrentFragmentDownloaderDash(
                        mDownloadTrackerFactory,
                        contentUrlSelector,
                        mConfig,
                        mBitrateSelectorFactory.newBitrateSelectionComponentSet(context, audioStreamIndex, true),
                        mEventBus,
                        StreamBehavior.DEFAULT,
                        mDownloadSynchronizer,
                        midstreamSwitchingController);
                final DownloadTaskAdapter audioDownload = newDashStreamSpecificDownloadTask(
                        context, audioStreamIndex, listener, audioDownloader, mHeuristics, contentViewPersistence);

                downloadTaskAdapterBuilder.add(audioDownload);

                // Example with the check on and two selections of index 1: both tasks go into the
                // list, the map keeps only the first downloader for index 1, and one duplicate
                // report is sent.
                if (mShouldCheckDuplicateAudioStreamIndex) {
                    if (audioStreamIndices.contains(audioStreamIndex.getIndex())) {
                        PlayerDLog.logf("DownloadTaskFactory: Duplicate audioStream index found, skip adding to heuristics callbacks map builder.");
                        final String description = String.format(Locale.US, "audioStream index: %s, audioStream language: %s",
                                audioStreamIndex.getIndex(), audioStreamIndex.getLanguage());
                        mREX.report(AloysiusReportingExtensions.REXType.DUPLICATE_AUDIOSTREAM_INDEX, description);
                    } else {
                        downloadTaskAdapterMapBuilder.put(audioStreamIndex.getIndex(), audioDownloader);
                        audioStreamIndices.add(audioStreamIndex.getIndex());
                    }
                } else {
                    downloadTaskAdapterMapBuilder.put(audioStreamIndex.getIndex(), audioDownloader);
                }
            }

            // The subtitle is optional; if it is null, no subtitle task or map entry is created.
            final StreamIndex subtitleStreamIndex =  context.getStreamSelections().getDefaultOrCurrentSubtitleStream();
            if (subtitleStreamIndex != null) {
                // The subtitle downloader uses the constructor without a midstream switching
                // controller.
                final ConcurrentFragmentDownloaderDash subtitleDownloader = new ConcurrentFragmentDownloaderDash(
                        mDownloadTrackerFactory,
                        contentUrlSelector,
                        mConfig,
                        mBitrateSelectorFactory.newBitrateSelectionComponentSet(context, subtitleStreamIndex, true),
                        mEventBus,
                        StreamBehavior.DEFAULT,
                        mDownloadSynchronizer);
                final DownloadTaskAdapter subtitleDownload = newDashStreamSpecificDownloadTask(
                        context, subtitleStreamIndex, listener, subtitleDownloader, mHeuristics, contentViewPersistence);

                downloadTaskAdapterBuilder.add(subtitleDownload);
                downloadTaskAdapterMapBuilder.put(subtitleStreamIndex.getIndex(), subtitleDownloader);
            }

            final ImmutableList<DownloadTaskAdapter> downloadTaskAdapters = downloadTaskAdapterBuilder.build();
            final ImmutableMap<Integer, HeuristicsCallbacks> adapterMap = downloadTaskAdapterMapBuilder.build();
            // The composite receives the ordered tasks and the index-to-downloader map, then is
            // returned as the CompositeDownloadTask.
            mCompositeCallbacks.setDownloadTaskAdapters(downloadTaskAdapters, adapterMap);
            return mCompositeCallbacks;
        } else {
            // The smooth-streaming path uses one audio stream and builds no heuristics callbacks
            // or synchronizer.
            final StreamIndex audioStreamIndex = context.getStreamSelections().getAudioStream();
            final ConcurrentFragmentDownloader videoDownloader =
                    new SmoothStreamingConcurrentFragmentDownloader(mDownloadTrackerFactory, contentUrlSelector, mConfig);
            final ConcurrentFragmentDownloader audioDownloader =
                    new SmoothStreamingConcurrentFragmentDownloader(mDownloadTrackerFactory, contentUrlSelector, mConfig);
            // This path lists audio before video, which is the reverse of the heuristics path.
            final List<DownloadTaskAdapter> downloadTaskAdapters = Arrays.asList(
                    newStreamSpecificDownloadTask(context, audioStreamIndex, listener, audioDownloader, contentViewPersistence),
                    newStreamSpecificDownloadTask(context, videoStreamIndex, listener, videoDownloader, contentViewPersistence));
            final CompositeDownloadTask compositeState = new CompositeDownloadTask();
            compositeState.setDownloadTasks(downloadTaskAdapters);
            return compositeState;
        }
    }

    /**
     * Attaches one more subtitle task to an existing composite, using the context, URL selector,
     * listener, persistence, heuristics, synchronizer and callbacks saved by the last
     * newDownloadTask call. If that call did not take the heuristics path, mCompositeCallbacks and
     * mHeuristics are not set here and using them fails.
     */
    public void addNewSubtitleDownloadTask(
            @Nonnull final CompositeDownloadTask compositeDownloadTask,
            @Nonnull final StreamIndex subtitleStreamIndex) throws ContentException {
        final ConcurrentFragmentDownloaderDash subtitleDownloader = new ConcurrentFragmentDownloaderDash(
                mDownloadTrackerFactory,
                mContentUrlSelector,
                mConfig,
                mBitrateSelectorFactory.newBitrateSelectionComponentSet(mContext, subtitleStreamIndex, true),
                mEventBus,
                StreamBehavior.DEFAULT,
                mDownloadSynchronizer);
        compositeDownloadTask.addDownloadTask(newDashStreamSpecificDownloadTask(
                mContext, subtitleStreamIndex, mListener, subtitleDownloader, mHeuristics, mContentViewPersistence));
        // Registering the downloader under its stream index lets heuristics callbacks reach the
        // new subtitle stream, the same way as streams mapped in newDownloadTask.
        mCompositeCallbacks.addDownloadTaskAdapter(subtitleStreamIndex, subtitleDownloader);
    }

    /**
     * Chooses the synchronizer type and threshold from the heuristics playback config if it
     * exists, or from the constructor's config values if not. Example: no heuristics config,
     * bidirectional disabled, threshold 10 gives DashAudioVideoDownloadSynchronizer(10); a config
     * with bidirectional enabled and threshold 4 gives BidirectionalAudioVideoSynchronizer(4).
     */
    @Nonnull
    private DownloadSynchronizer getDownloadSynchronizer(@Nonnull final Heuristics heuristics) {
        Preconditions.checkNotNull(heuristics, "heuristics");
        final HeuristicsPlaybackConfig heuristicsPlaybackConfig = heuristics.getHeuristicsPlaybackConfig();
        final int audioVideoDownloadSynchronizationThresholdSeconds = (heuristicsPlaybackConfig != null)
                ? heuristicsPlaybackConfig.getAudioVideoDownloadSynchronizationThresholdSeconds()
                : mDashAudioVideoDownloadSynchronizationThresholdSeconds;
        final boolean isBidirectionalAudioVideoDownloadSynchronizationEnabled = (heuristicsPlaybackConfig != null)
                ? heuristicsPlaybackConfig.isBidirectionalAudioVideoSynchronizationEnabled()
                : mIsBidirectionalAudioVideoSynchronizationEnabled;
        if (isBidirectionalAudioVideoDownloadSynchronizationEnabled) {
            return new BidirectionalAudioVideoSynchronizer(audioVideoDownloadSynchronizationThresholdSeconds);
        }
        return new DashAudioVideoDownloadSynchronizer(audioVideoDownloadSynchronizationThresholdSeconds);
    }

    /**
     * Builds a smooth-streaming stream task. The size estimator is created from the stream state,
     * so the state must come first. The downloader is initialized with a bitrate selector from the
     * factory and null for heuristics.
     */
    private DownloadTaskAdapter newStreamSpecificDownloadTask(
            final ContentSessionContext context,
            final StreamIndex streamIndex,
            final DownloadEventsListener listener,
            final ConcurrentFragmentDownloader fragmentDownloader,
            final ContentViewPersistence contentViewPersistence) throws ContentException {

        final StreamStateImpl streamState = mStreamStateFactory.newStreamState(context,
                streamIndex, contentViewPersistence);
        final ContentSizeEstimator sizeEstimator = mStreamStateFactory.newSizeEstimator(context,
                streamIndex, streamState);

        fragmentDownloader.initialize(context, streamIndex, streamState,
                mBitrateSelectorFactory.newBitrateSelector(context, streamIndex), listener, null);

        return new DownloadTaskAdapter(
                context,
                streamIndex,
                sizeEstimator,
                streamState,
                fragmentDownloader);
    }

    /**
     * Builds a DASH stream task. Unlike the smooth-streaming version, this passes null for the
     * bitrate selector and gives the downloader the heuristics instead.
     */
    private DownloadTaskAdapter newDashStreamSpecificDownloadTask(
            final ContentSessionContext context,
            final StreamIndex streamIndex,
            final DownloadEventsListener listener,
            final ConcurrentFragmentDownloader fragmentDownloader,
            final Heuristics heuristics,
            final ContentViewPersistence contentViewPersistence) throws ContentException {

        // The stream's handle is registered with the heuristics under its index before the
        // downloader is initialized with those same heuristics.
        heuristics.setStreamHandle(streamIndex.getIndex(), streamIndex.getStreamHandle());
        final StreamStateImpl streamState = mStreamStateFactory.newStreamState(context, streamIndex, contentViewPersistence);
        final ContentSizeEstimator sizeEstimator = mStreamStateFactory.newSizeEstimator(context, streamIndex, streamState);
        fragmentDownloader.initialize(context, streamIndex, streamState, null, listener, heuristics);
        return new DownloadTaskAdapter(
                context,
                streamIndex,
                sizeEstimator,
                streamState,
                fragmentDownloader);

    }

    /**
     * A context counts as DASH when its content URL passes ContentUrl.isDashUrl.
     */
    private static boolean isDashContent(final ContentSessionContext context) {
        return ContentUrl.isDashUrl(context.getContentUrl());
    }

    /**
     * Returns null, with no controller, when continuous optimization was disabled at construction.
     * It also returns null when the session's composite settings lack an optimization config or a
     * non-empty classifier-level map. In that case it logs the heuristics' classifier type, or
     * null if there is no heuristics playback config.
     */
    @Nullable
    private MidstreamSwitchingController getMidstreamSwitchingController(
            final ContentSessionContext context,
            final StreamingBitrateSelectionComponentSet bitrateSelectionComponentSet,
            final Heuristics heuristics,
            final ContentManagementEventBus eventBus) {
        if (!mIsContinuousOptimizationEnabled) {
            return null;
        }

        final CompositePlaybackSettings compositePlaybackSettings = context.getAudioVideoUrls().getCompositePlaybackSettings();
        final ContinuousOptimizationConfigInterface continuousOptimizationConfig = compositePlaybackSettings.getContinuousOptimizationConfig();
        final PlaybackSettingsMap classifierLevelToPlaybackSettingsMap = compositePlaybackSettings.getPlaybackSettingsMap();

        if (continuousOptimizationConfig == null || classifierLevelToPlaybackSettingsMap == null ||
                classifierLevelToPlaybackSettingsMap.isEmpty()) {
            final HeuristicsPlaybackConfig heuristicsPlaybackConfig = heuristics.getHeuristicsPlaybackConfig();
            // The message is formatted beforehand with Locale.US and then passed to warnf as a
            // finished string.
            PlayerDLog.warnf(String.format(Locale.US, "Classifier not supported %s",
                    heuristicsPlaybackConfig != null ? heuristicsPlaybackConfig.getClassifierType() : null));
            return null;
        }
        return new MidstreamSwitchingController(context, bitrateSelectionComponentSet,
                context.getClamperFactory(), heuristics, compositePlaybackSettings.getPlaybackSettings(),
                continuousOptimizationConfig, classifierLevelToPlaybackSettingsMap, eventBus);
    }
}
