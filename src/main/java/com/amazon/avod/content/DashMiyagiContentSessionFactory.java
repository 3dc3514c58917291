/*
 * Builds a content session factory by passing the injected collaborators straight to
 * ContentSessionFactoryBase, together with objects it creates itself: a
 * CVBRSupportedFragmentParser, a DashManifestParser and a DashMiyagiHeuristicsProvider, each built
 * with the same native libraries loader, plus
 * SharedPreferencesHeuristicsConfigStore.getInstance(). The subclass adds no behaviour of its own;
 * its role is to fix which parsers and heuristics source the base class works with.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.dash.DashMiyagiHeuristicsProvider;
import com.amazon.avod.dash.config.miyagi.SharedPreferencesHeuristicsConfigStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.smoothstream.dash.CVBRSupportedFragmentParser;
import com.amazon.avod.smoothstream.dash.DashManifestParser;

import javax.inject.Inject;

public class DashMiyagiContentSessionFactory extends ContentSessionFactoryBase {

    /**
     * The generated DashMiyagiContentSessionFactory_Factory calls this constructor through
     * newInstance, so a change to its parameter list must be matched there.
     */
    @Inject
    public DashMiyagiContentSessionFactory(
            final NetworkHistoryManager networkHistoryManager,
            final MediaSystemSharedContext sharedContext,
            final DownloadService downloadService,
            final FileSystem fileSystem,
            final MediaProfiler mediaProfiler,
            final SmoothStreamingContentStore contentStore,
            final PlaybackNativeLibrariesLoader nativeLibraryLoader,
            final RendererSchemeController rendererSchemeController,
            final FileBackedContentStore fileBackedContentStore) {
        // Every call builds new parser and heuristics-provider objects for this factory.
        // SmoothStreamingPlaybackConfig.INSTANCE and the store from getInstance() are reached
        // through static members instead of being injected, so a test cannot pass its own versions
        // through this constructor.
        super(networkHistoryManager, sharedContext, downloadService, fileSystem, mediaProfiler,
                contentStore, nativeLibraryLoader, rendererSchemeController,
                new CVBRSupportedFragmentParser(nativeLibraryLoader,
                        SmoothStreamingPlaybackConfig.INSTANCE),
                new DashManifestParser(nativeLibraryLoader), new DashMiyagiHeuristicsProvider(nativeLibraryLoader),
                fileBackedContentStore, SharedPreferencesHeuristicsConfigStore.getInstance());
    }
}
