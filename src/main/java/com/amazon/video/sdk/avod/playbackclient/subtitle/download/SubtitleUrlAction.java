/*
 * Resolves the subtitle list for a video as one step of a content-fetcher plugin chain. call()
 * first reads a JSON copy from disk and, only if that is empty, asks the playback resources cache,
 * merging regular subtitles with forced narratives. Either success path passes the list to
 * SubtitleLanguageAction and makes it the next action; a network result is also written to disk on
 * a one-shot background executor. When the cache has nothing, the next action stays null, the
 * response holder moves to a download error and a failed result is returned. The nested
 * SubtitleSerializer owns the file layout: one JSON array per content type under the plugin's
 * storage path.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLog;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginResponseHolder;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.utils.ForwardingPlaybackResourcesCachePluginUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plugin Action to retrieve the subtitles, from disk if they were saved before, otherwise
 * from the {@link ForwardingPlaybackResourcesCache}.
 *
 * On success the next action is set to {@link SubtitleLanguageAction}.
 */
class SubtitleUrlAction extends ContentFetcherPluginActionBase {
    /**
     * Metric group and schema for the counter incremented on each playback resources request.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES, MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID);
    private final SubtitleLanguageAction mLanguageAction;
    private final SubtitleSerializer mSubtitleSerializer;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
    /**
     * A supplier rather than one executor, because each save gets its own executor, which is shut
     * down right after its single task is queued.
     */
    private final Supplier<ExecutorService> mSaveSubtitlesToDiskExecutorSupplier;
    /**
     * Read once at construction; getSubtitles uses it to decide whether the cache key asks only
     * for feature resources.
     */
    private final boolean mShouldOnlyRequestFeatureResources;

    SubtitleUrlAction(@Nonnull final DownloadService downloadService,
                      @Nonnull SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        // Production wiring: the language action shares the response holder, and the cache and
        // config come from their singletons.
        this(new SubtitleLanguageAction(downloadService, subtitlePluginResponseHolder),
                new SubtitleSerializer(),
                subtitlePluginResponseHolder,
                ForwardingPlaybackResourcesCacheImpl.getInstance(),
                () -> ExecutorBuilder.newBuilderFor(SubtitleUrlAction.class, "SerializeToDisk")
                        .withFixedThreadPoolSize(1)
                        .build(),
                PlaybackResourceConfig.getInstance().shouldOnlyRequestFeatureResources()
        );
    }

    @VisibleForTesting
    SubtitleUrlAction(@Nonnull SubtitleLanguageAction languageAction,
                      @Nonnull SubtitleSerializer subtitleSerializer,
                      @Nonnull SubtitlePluginResponseHolder subtitleResponseHolder,
                      @Nonnull ForwardingPlaybackResourcesCache playbackResourcesCache,
                      @Nonnull Supplier<ExecutorService> saveSubtitlesToDiskExecutorSupplier,
                      boolean shouldOnlyRequestFeatureResources) {
        mLanguageAction = Preconditions.checkNotNull(languageAction, "languageAction");
        mSubtitleSerializer = Preconditions.checkNotNull(subtitleSerializer, "subtitleSerializer");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleResponseHolder, "subtitleResponseHolder");
        mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mSaveSubtitlesToDiskExecutorSupplier = Preconditions.checkNotNull(saveSubtitlesToDiskExecutorSupplier, "saveSubtitlesToDiskExecutorSupplier");
        mShouldOnlyRequestFeatureResources = shouldOnlyRequestFeatureResources;
    }

    /**
     * Both listener setters forward to the language action, which does the per-language work after
     * this action succeeds.
     */
    public void setLanguageDownloadListener(@Nullable LanguageDownloadListener languageDownloadListener) {
        mLanguageAction.setLanguageDownloadListener(languageDownloadListener);
    }

    public void setLanguageSupportedListener(@Nullable LanguageSupportedListener languageSupportedListener) {
        mLanguageAction.setLanguageSupportedListener(languageSupportedListener);
    }

    @Override
    public ContentPluginActionResult call() throws AVODRemoteException {
        final SubtitlePluginLog.Builder logBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
        final Stopwatch stopwatch = Stopwatch.createStarted(Tickers.androidTicker());
        final ContentFetcherPluginContext pluginContext = getPluginContext();
        // The plugin context must be set before call(), because both the disk path and the cache
        // key derive from it.
        Preconditions.checkState(pluginContext != null, "Must initialize the plugin context");
        final ContentPluginActionResult pluginActionResult;
        final PluginLoadStatus.Source pluginLoadSource;

        // Clearing first ensures that the failure path ends the chain, while both success paths
        // set the next action again through updateSubtitles.
        setNextAction(null);
        // Besides reading the file, this records DISK as the plugin source in the holder; the
        // network branch overwrites it with NETWORK.
        final ImmutableList<Subtitle> offlineSubtitles = getOfflineSubtitles(pluginContext);

        // Check offline subtitles before streaming
        if (!offlineSubtitles.isEmpty()) {
            // Any non-empty disk copy wins, so the cache is not queried at all when subtitles were
            // saved earlier.
            pluginLoadSource = PluginLoadStatus.Source.DISK;
            updateSubtitles(offlineSubtitles);
            pluginActionResult = createSuccessfulResult("Device is offline, using offline subtitles");
        } else {
            final Optional<ImmutableList<Subtitle>> subtitles = getSubtitles(pluginContext);
            final ImmutableList<Subtitle> networkSubtitles = subtitles.orNull();
            if (networkSubtitles != null) {
                pluginLoadSource = PluginLoadStatus.Source.NETWORK;
                mSubtitlePluginResponseHolder.setPluginSource(pluginLoadSource);
                updateSubtitles(networkSubtitles);
                // Saved only after the list has been handed to the language action; the write runs
                // asynchronously, so this call does not wait for disk I/O.
                saveSubtitlesToDisk(pluginContext, networkSubtitles);
                pluginActionResult = createSuccessfulResult("Subtitles successfully downloaded");
            } else {
                PlayerDLog.errorf("No urls in PRS response or PRS unreachable");
                // Reached only when the cache returns no resources; an empty but present list
                // counts as success.
                pluginLoadSource = PluginLoadStatus.Source.UNKNOWN;
                logBuilder.withUrlActionError("NoUrls", "No urls in PRS response or PRS unreachable");
                mSubtitlePluginResponseHolder.transitionToError(PluginErrorType.DOWNLOAD);
                pluginActionResult = createFailedResult("Subtitles could not download because: " +
                        "No urls in PRS response or PRS unreachable");
            }
        }
        // The elapsed time covers the disk read plus any cache lookup, and is logged with the
        // source on every path.
        logBuilder.withUrlActionStatus(pluginLoadSource, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        return pluginActionResult;
    }

    /**
     * Request Subtitles from the {@link ForwardingPlaybackResourcesCache}.
     *
     * @param pluginContext the content fetcher plugin context
     * @return Optional of the List of {@link Subtitle}
     */
    @Nonnull
    private Optional<ImmutableList<Subtitle>> getSubtitles(@Nonnull ContentFetcherPluginContext pluginContext) {
        // True only when the config flag is set and the consumption type is Download; streaming
        // playback always uses the normal key.
        final boolean forRequestingPlaybackResources = mShouldOnlyRequestFeatureResources && pluginContext.getConsumptionType() == ConsumptionType.Download;
        final ForwardingPlaybackResourcesCacheKey playbackResourcesCacheKey = ForwardingPlaybackResourcesCachePluginUtil.INSTANCE
                .buildPlaybackResourcesCacheKeyFromPluginContext(pluginContext, forRequestingPlaybackResources);
        // A null result means the cache could not provide resources, which call() treats as "no
        // urls or PRS unreachable".
        final PlaybackResourcesInterface playbackResourcesInterface = mPlaybackResourcesCache.getResources(playbackResourcesCacheKey);
        Profiler.incrementCounter("PRSRequest:SubtitleUrlAction", EVENT_DATA);
        if (playbackResourcesInterface == null) {
            return Optional.absent();
        }
        // Regular subtitles come first, then forced narratives. If both are empty the result is a
        // present empty list, which call() still treats as success.
        return Optional.of(ImmutableList.<Subtitle>builder().addAll(playbackResourcesInterface.getSubtitles())
            .addAll(playbackResourcesInterface.getForcedNarratives()).build());
    }

    /**
     * Has a side effect: it sets the plugin source to DISK before reading, even when the file
     * turns out to be missing.
     */
    private ImmutableList<Subtitle> getOfflineSubtitles(@Nonnull ContentFetcherPluginContext pluginContext) {
        mSubtitlePluginResponseHolder.setPluginSource(PluginLoadStatus.Source.DISK);
        return mSubtitleSerializer.readSubtitlesFromDisk(pluginContext);
    }

    private void saveSubtitlesToDisk(@Nonnull ContentFetcherPluginContext contentFetcherPluginContext,
                                     @Nonnull ImmutableList<Subtitle> subtitles) {
        // Each call creates a new executor. shutdown in finally still lets the one queued task
        // run, then the executor's thread can end.
        final ExecutorService saveSubtitlesToDiskExecutor = mSaveSubtitlesToDiskExecutorSupplier.get();
        try {
            saveSubtitlesToDiskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean successfullySaved = mSubtitleSerializer.saveSubtitlesToDisk(contentFetcherPluginContext, subtitles);
                    if (!successfullySaved) {
                        PlayerDLog.warnf("Unable to save subtitle language and urls to disk");
                    } else {
                        PlayerDLog.devf("Finished saving subtitle language and urls");
                    }
                }});
        } finally {
            saveSubtitlesToDiskExecutor.shutdown();
        }
    }

    /**
     * The order matters: the language action gets the context, then the list, and only then
     * becomes the next action in the chain.
     */
    private void updateSubtitles(@Nonnull ImmutableList<Subtitle> subtitles) {
        mLanguageAction.init(getPluginContext());
        mLanguageAction.initSubtitles(subtitles);
        setNextAction(mLanguageAction);
    }

    /**
     * This class is responsible to store {@link com.amazon.avod.core.Subtitle}s on disk, and retrieve
     * them back.
     */
    static class SubtitleSerializer {
        @VisibleForTesting
        static final String SUBTITLES_FILE_NAME = "subtitles.json";

        private final StorageHelper mStorageHelper;
        private final ObjectMapper mObjectMapper;

        SubtitleSerializer() {
            this(StorageHelper.getInstance(),
                    JacksonCache.OBJECT_MAPPER);
        }

        @VisibleForTesting
        SubtitleSerializer(@Nonnull final StorageHelper storageHelper,
                           @Nonnull final ObjectMapper objectMapper) {
            mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
            mObjectMapper = Preconditions.checkNotNull(objectMapper, "objectMapper");
        }

        /**
         * Find the subtitle file for the video described in the given context.
         *
         * @param pluginContext plugin context corresponding to the video.
         * @return File pointing to subtitle file on disk
         */
        @Nonnull
        private static File getSubtitleFile(@Nonnull ContentFetcherPluginContext pluginContext) {
            final ContentType contentType = pluginContext.getVideoSpecification().getContentType();
            File subtitlesFolder = new File(pluginContext.getStoragePath(), "subtitles");
            // For example, a content type named FEATURE gives
            // <storagePath>/subtitles/subtitles.json_FEATURE, so each content type has its own
            // file.
            String subtitleFileName = SUBTITLES_FILE_NAME + '_' + contentType.name();
            return new File(subtitlesFolder, subtitleFileName);
        }

        public boolean saveSubtitlesToDisk(@Nonnull final ContentFetcherPluginContext pluginContext,
                                           @Nonnull final ImmutableList<Subtitle> subtitles) {
            Preconditions.checkNotNull(pluginContext, "context");
            Preconditions.checkNotNull(subtitles, "subtitles");

            try {
                final File subtitleFile = getSubtitleFile(pluginContext);
                // Creates the subtitles folder when it is missing, since writeValue does not
                // create directories.
                Files.createParentDirs(subtitleFile);
                PlayerDLog.logf("Saving subtitle language/url file to disk");
                // Writes the whole list as a JSON array, replacing any earlier file for this
                // content type.
                mObjectMapper.writeValue(subtitleFile, subtitles);
            } catch (IOException ex) {
                PlayerDLog.exceptionf(ex, "IO error trying to persist subtitle presets");
                return false;
            }
            return true;
        }

        @Nonnull
        public ImmutableList<Subtitle> readSubtitlesFromDisk(@Nonnull ContentFetcherPluginContext pluginContext) {
            Preconditions.checkNotNull(pluginContext, "context");

            final File subtitleFile = getSubtitleFile(pluginContext);
            // A missing file yields an empty list, which sends call() to the playback resources
            // cache.
            if (!subtitleFile.exists()) {
                PlayerDLog.logf("No subtitle urls or languages exist on disk, returning empty subtitles");
                return ImmutableList.of();
            }
            try {
                // Read back as an array, matching how the list was written. Unreadable or
                // malformed JSON also yields an empty list, so a damaged file falls back to the
                // network the same way a missing one does.
                Subtitle[] subtitlesArray = mObjectMapper.readValue(subtitleFile, Subtitle[].class);
                return ImmutableList.copyOf(subtitlesArray);
            } catch (IOException ex) {
                PlayerDLog.exceptionf(ex, "IO error trying to read subtitle languages from disk");
                return ImmutableList.of();
            }
        }
    }
}
