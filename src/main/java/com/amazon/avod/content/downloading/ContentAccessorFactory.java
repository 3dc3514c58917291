/*
 * Builds the object that fetches media for a session, picking a download, streaming or cache
 * accessor from the session type. Construction checks the collaborators and builds one
 * DownloadTaskFactory, which every accessor made by this instance shares along with the event bus,
 * file system and download service. The injected constructor supplies singleton configs and a new
 * BitrateSelectorFactory, then delegates to the package-private constructor that accepts those
 * pieces directly. newContentAccessor can then be called any number of times; streaming sessions
 * also get an availability controller chosen per call from the session's heuristics.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.MidStreamOptimizationConfig;
import com.amazon.avod.content.downloading.caching.CacheContentAccessor;
import com.amazon.avod.content.downloading.progressive.DownloadContentAccessor;
import com.amazon.avod.content.downloading.streaming.StreamingContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.quality.BitrateSelectorFactory;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Provides production instances of available {@link ContentAccessor} implementations.
 */
public class ContentAccessorFactory {
    /**
     * Built once in the constructor and handed to every accessor this factory creates, so all
     * sessions from one factory share its configuration and collaborators.
     */
    private final DownloadTaskFactory mDownloadTaskFactory;
    /**
     * The same bus goes to every accessor and to the DownloadTaskFactory, and a heuristics-based
     * availability controller reports to it as well.
     */
    private final ContentManagementEventBus mEventDispatcher;
    private final FileSystem mFileSystem;
    private final DownloadService mDownloadService;
    /**
     * Read only to decide whether streaming sessions get a heuristics-based availability
     * controller.
     */
    private final ContentSessionConfiguration mSessionConfiguration; 

    /**
     * Full constructor for all services needed to build any {@link ContentAccessor}.
     */
    @Inject
    public ContentAccessorFactory(@Nonnull final ContentManagementEventBus eventBus,
                                  @Nonnull final DefaultQualityConfiguration defaultConfiguration,
                                  @Nonnull final DownloadService downloadService,
                                  @Nonnull final ExecutorService executor,
                                  @Nonnull final FileSystem fileSystem,
                                  @Nonnull final Mp4FragmentParser parser,
                                  @Nonnull final SmoothStreamingContentStore contentStore,
                                  @Nonnull final NetworkHistoryManager networkHistoryManager,
                                  @Nonnull final DeviceCapability deviceCapability,
                                  @Nonnull final ContentSessionConfiguration sessionConfiguration,
                                  @Nonnull final SmoothStreamingHeuristicConfig heuristicConfig,
                                  @Nonnull final SurgingResourcePool<GrowableBuffer> bufferPool,
                                  @Nullable final HeuristicsPlaybackConfig heuristicsPlaybackConfig) {
        // Argument expressions run before delegation, so the BitrateSelectorFactory is built from
        // the raw arguments before any null check in the other constructor runs.
        // heuristicsPlaybackConfig may be null and reaches only that selector factory, and the
        // playback, media quality and live configs are the process-wide singletons.
        this(eventBus, defaultConfiguration, downloadService, executor, fileSystem, parser, contentStore,
                networkHistoryManager, deviceCapability, sessionConfiguration, heuristicConfig, bufferPool,
                SmoothStreamingPlaybackConfig.INSTANCE, MediaQualityConfig.INSTANCE, LiveStreamingPlaybackConfig.getInstance(),
                new BitrateSelectorFactory(defaultConfiguration, sessionConfiguration, heuristicConfig,
                        SmoothStreamingPlaybackConfig.INSTANCE, networkHistoryManager, MediaQualityConfig.INSTANCE,
                        contentStore, deviceCapability, heuristicsPlaybackConfig));
    }

    /**
     * Full constructor for all services needed to build any {@link ContentAccessor}. This form allows alternate
     * configurations of internal components to be supplied.
     */
    ContentAccessorFactory(@Nonnull final ContentManagementEventBus eventBus,
                               @Nonnull final DefaultQualityConfiguration defaultConfiguration,
                               @Nonnull final DownloadService downloadService,
                               @Nonnull final ExecutorService executor,
                               @Nonnull final FileSystem fileSystem,
                               @Nonnull final Mp4FragmentParser parser,
                               @Nonnull final SmoothStreamingContentStore contentStore,
                               @Nonnull final NetworkHistoryManager networkHistoryManager,
                               @Nonnull final DeviceCapability deviceCapability,
                               @Nonnull final ContentSessionConfiguration sessionConfiguration,
                               @Nonnull final SmoothStreamingHeuristicConfig heuristicConfig,
                               @Nonnull final SurgingResourcePool<GrowableBuffer> bufferPool,
                               @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
                               @Nonnull final MediaQualityConfig mediaQualityConfig,
                               @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                               @Nonnull final BitrateSelectorFactory bitrateSelectorFactory) {
        // Only four values are kept in fields; the checks make any null argument fail here with a
        // NullPointerException that names it.
        mEventDispatcher = Preconditions.checkNotNull(eventBus, "eventBus");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mSessionConfiguration = Preconditions.checkNotNull(sessionConfiguration, "sessionConfiguration");
        Preconditions.checkNotNull(defaultConfiguration, "defaultConfiguration");
        Preconditions.checkNotNull(executor, "executor");
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(contentStore, "contentStore");
        Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        Preconditions.checkNotNull(deviceCapability, "deviceCapability");
        Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
        Preconditions.checkNotNull(bufferPool, "bufferPool");
        Preconditions.checkNotNull(playbackConfig, "smoothStreamingPlaybackConfig");
        Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        Preconditions.checkNotNull(liveStreamingPlaybackConfig, "liveStreamingPlaybackConfig");
        Preconditions.checkNotNull(bitrateSelectorFactory, "bitrateSelectorFactory");

        // Must follow the assignment of mEventDispatcher because that field is passed in. The
        // mid-stream optimization and reporting extension singletons are fetched here rather than
        // taken as parameters, so neither constructor can substitute them.
        mDownloadTaskFactory = new DownloadTaskFactory(bitrateSelectorFactory, defaultConfiguration, downloadService,
                executor, parser, contentStore, playbackConfig, liveStreamingPlaybackConfig, bufferPool, sessionConfiguration,
                mEventDispatcher, MidStreamOptimizationConfig.getInstance(), AloysiusReportingExtensions.getInstance());
    }

    /**
     * Constructs a new {@link ContentAccessor} based on the provided session context and URL
     * selector.
     */
    public ContentAccessor newContentAccessor(final ContentSessionContext context,
                                              final ContentUrlSelector contentUrlSelector) {
        // A null context throws NullPointerException here, and so does a null session type, since
        // switching on a null enum throws. Each call returns a new accessor built around the
        // shared task factory, event bus and download service.
        switch (context.getSessionType()) {
            // Download and progressive playback both use the file-system backed download accessor;
            // it receives the SmoothStreamingPlaybackConfig singleton rather than the playback
            // config passed to the package-private constructor.
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                return new DownloadContentAccessor(mEventDispatcher,
                                                   mDownloadTaskFactory,
                                                   mFileSystem,
                                                   SmoothStreamingPlaybackConfig.INSTANCE,
                                                   mDownloadService,
                                                   contentUrlSelector);
            // These three streaming-style types are the only ones that get a
            // DownloadAvailabilityController, and a new one is created for each accessor.
            case LIVE_CACHE:
            case STREAMING:
            case STREAMING_CONTINUOUS:
                return new StreamingContentAccessor(getDownloadAvailabilityController(context),
                                                    mEventDispatcher,
                                                    mDownloadTaskFactory,
                                                    mDownloadService,
                                                    contentUrlSelector);
            // Content caching uses its own accessor, built from the same shared pieces as the
            // download case.
            case CONTENT_CACHE:
                return new CacheContentAccessor(mEventDispatcher,
                                                mDownloadTaskFactory,
                                                SmoothStreamingPlaybackConfig.INSTANCE,
                                                mFileSystem,
                                                mDownloadService,
                                                contentUrlSelector);
            // Any session type not listed above is rejected with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unrecognized sessionType");
        }
    }

    /**
     * Picks the heuristics-driven controller only when all three conditions hold: the session
     * configuration enables heuristic download controls, the context has heuristics, and those
     * heuristics carry a playback config. For example, with the flag on but getHeuristics()
     * returning null, the default controller is returned, and it always allows secondary
     * downloads.
     */
    private DownloadAvailabilityController getDownloadAvailabilityController(final ContentSessionContext context) {
        if (mSessionConfiguration.isHeuristicsDownloadControlsEnabled() && context.getHeuristics() != null
                && context.getHeuristics().getHeuristicsPlaybackConfig() != null) {
            // The controller receives the heuristics, the full context and the shared event bus.
            return new StreamingContentSessionDownloadAvailabilityController(context.getHeuristics(),
                    context,
                    mEventDispatcher);
        }

        return new DefaultDownloadAvailabilityController();
    }
}
