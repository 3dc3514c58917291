/*
 * Injectable singleton factory that builds content sessions wired for DASH heuristics. Its
 * constructor forwards the injected dependencies to ContentSessionFactoryBase and creates the
 * fragment parser, manifest parser and heuristics provider itself, taking the heuristics config
 * store from its shared instance rather than by injection.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.adroit.SmoothStreamManifestParser;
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
import com.amazon.avod.playback.smoothstream.rubymanifestparser.RubyManifestParser;
import com.amazon.avod.smoothstream.dash.CVBRSupportedFragmentParser;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to produce ContentSession objects configured for using the {@link DashMiyagiHeuristicsProvider} Heuristic Provider class
 */
@Singleton
public class SmoothStreamingDashHeuristicsContentSesionFactory extends ContentSessionFactoryBase {

    /**
     * The injected libsLoader is used four times: passed through directly, and also handed to the
     * CVBR fragment parser, the Ruby manifest parser and the DASH heuristics provider built below.
     */
    @Inject
    public SmoothStreamingDashHeuristicsContentSesionFactory(final NetworkHistoryManager networkHistoryManager,
                                                             final MediaSystemSharedContext sharedContext,
                                                             final DownloadService downloadService,
                                                             final FileSystem fileSystem,
                                                             final MediaProfiler mediaProfiler,
                                                             final SmoothStreamingContentStore contentStore,
                                                             final PlaybackNativeLibrariesLoader libsLoader,
                                                             final RendererSchemeController controller,
                                                             final FileBackedContentStore fileBackedContentStore) {

        // Argument order must match ContentSessionFactoryBase's constructor. The last five values
        // are supplied here, not injected: the CVBR parser reads
        // SmoothStreamingPlaybackConfig.INSTANCE, the manifest parser wraps a RubyManifestParser,
        // and the config store is SharedPreferencesHeuristicsConfigStore.getInstance(). Each
        // construction of this factory builds new parser and provider objects.
        super(networkHistoryManager,
              sharedContext,
              downloadService,
              fileSystem,
              mediaProfiler,
              contentStore,
              libsLoader,
              controller,
              new CVBRSupportedFragmentParser(libsLoader, SmoothStreamingPlaybackConfig.INSTANCE),
              new SmoothStreamManifestParser(new RubyManifestParser(libsLoader)),
              new DashMiyagiHeuristicsProvider(libsLoader),
              fileBackedContentStore,
              SharedPreferencesHeuristicsConfigStore.getInstance());
    }
}
