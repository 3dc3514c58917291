/*
 * Fetches trickplay preview frames for a title as a chain of download-plugin actions that all
 * write into one shared TrickplayResponseHolder. getFirstAction starts CheckPreconditions, which
 * cancels trailers and server-disabled cases, then hands live streams to
 * GetDynamicTrickplayManifest and on-demand titles to ExtractManifestFromFile. That action reuses
 * a manifest already saved in the storage path's trickplay folder, or else chains
 * DownloadBifFileFromUrl, which takes an existing or freshly downloaded BIF file and chains
 * ExtractImagesFromBifFile. BifFileExtractor parses the BIF header and segment table, writes each
 * frame as a JPEG and builds the manifest that the holder turns into the index returned by
 * getResult. Most actions are init'ed with the plugin context and given the shared holder before
 * they are set as the next action.
 */
package com.amazon.video.sdk.avod.playbackclient.trickplay.download;

import android.content.Context;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.content.image.LiveTrickplayIndex;
import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.CancellationReason;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Status;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.PluginResponseHolder;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionGetFileFromURL;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult.ResultStatus;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.MinervaEventData.MetricGroup;
import com.amazon.avod.perf.MinervaEventData.MetricSchema;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.displaymode.ScreenSizeUtils;
import com.amazon.avod.playbackclient.trickplay.TrickplayConfig;
import com.amazon.avod.playbackclient.trickplay.VodTrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.download.BifContractException;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayLoadingResponse;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayManifestSerializer;
import com.amazon.avod.playbackclient.trickplay.download.VodTrickplayManifest;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.utils.ForwardingPlaybackResourcesCachePluginUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.io.ByteSink;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * {@link com.amazon.avod.media.download.plugin.ContentFetcherPlugin} implementation to handle
 * getting trickplay images.
 */
public class TrickplayPlugin implements ContentFetcherPlugin {
    /**
     * The current size of an estimated BIF file.
     */
    private static final int ESTIMATED_BIF_SIZE = (int) DataUnit.MEGABYTES.toBytes(3.0F);

    /**
     * The timeout length of receiving a response from trickplay download endpoint.
     */
    private static final TimeSpan TRICKPLAY_DOWNLOAD_TIMEOUT = TimeSpan.fromMinutes(5);

    /**
     * The folder title of the folder to put all the trickplay stuff in
     */
    protected static final String TRICKPLAY_PLUGIN_FOLDER = "trickplay";

    /**
     * The trickplay plugin is used in a static context between multiple instances of the
     * plugin.
     */
    private static final Object PLUGIN_CACHE_LOCK = new Object();

    /**
     * Shared by every action this plugin creates; it collects status, source, availability, the
     * trickplay index, the BIF size and log data, and getResult and isComplete read it back.
     */
    private final TrickplayResponseHolder mResultHolder;
    /**
     * Creates a fresh CheckPreconditions on each getFirstAction call, which lets the
     * package-private constructors swap in a test provider.
     */
    private final Provider<CheckPreconditions> mCheckPreconditionsActionProvider;
    /**
     * Set by init; getFirstAction and clear both read it, so init has to run before either of
     * them.
     */
    private ContentFetcherPluginContext mPluginContext;

    /**
     * Constructor for new instances of the plugin.
     * @param context the application context.
     * @param downloadService download service instance.
     */
    public TrickplayPlugin(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
        // Default wiring uses the process-wide TrickplayConfig and NetworkConnectionManager
        // singletons together with a new manifest serializer.
        this(TrickplayConfig.getInstance(), NetworkConnectionManager.getInstance(), new TrickplayManifestSerializer(),
             downloadService, context);
    }

    TrickplayPlugin(final TrickplayConfig trickplayConfig,
                    final NetworkConnectionManager dataConnectionManager,
                    final TrickplayManifestSerializer trickplayManifestSerializer,
                    final DownloadService downloadService,
                    final Context appContext) {
        // The anonymous provider captures the collaborators and builds a new CheckPreconditions on
        // every get; that action builds the rest of the chain from the same collaborators.
        this(new TrickplayResponseHolder(),
               new Provider<CheckPreconditions>() {
                    @Override
                    public CheckPreconditions get() {
                        return new CheckPreconditions(trickplayConfig, trickplayManifestSerializer,
                                                             dataConnectionManager, downloadService, appContext);
                    }
                });
    }

    /**
     * Lowest-level constructor, taking the holder and the first-action provider directly; both are
     * stored without null checks.
     */
    TrickplayPlugin(final TrickplayResponseHolder resultsHolder,
                    final Provider<CheckPreconditions> setupAction) {
        mResultHolder = resultsHolder;
        mCheckPreconditionsActionProvider = setupAction;
    }

    @Override
    public void init(final ContentFetcherPluginContext context) {
        // Resetting the holder here gives a reused plugin no index and a new log builder; without
        // it isComplete would stay true from an earlier run.
        mPluginContext = context;
        mResultHolder.reset();
    }

    public TrickplayLoadingResponse getResult() {
        // Builds a new response from the holder's state at the moment of the call, so calling it
        // before the chain ends reports only what has been reached so far.
        return mResultHolder.getFinishedResult();
    }

    @Override
    public ContentFetcherPluginAction getFirstAction() {
        // Each call makes a new CheckPreconditions, wires it to the current context and the shared
        // holder, and returns it; the caller runs it and follows the next actions it sets.
        final CheckPreconditions action = mCheckPreconditionsActionProvider.get();
        action.init(mPluginContext);
        action.setResultHolder(mResultHolder);
        return action;
    }

    @Override
    public boolean isComplete() {
        // Completion means only that an index was stored; cancelled or failed runs leave the index
        // null, so this reports false for them.
        return mResultHolder.hasData();
    }

    @Override
    public Object getLock() {
        // One static lock for every instance, so callers that synchronize on it serialize work
        // across plugins that share the same trickplay folder.
        return PLUGIN_CACHE_LOCK;
    }

    @Override
    public void clear() {
        // Files are deleted only when the holder records NETWORK as the source; a DISK source, or
        // none, keeps them. The whole trickplay folder goes, with the BIF, every extracted JPEG
        // and the persisted manifest.
        final Source loadSource = mResultHolder.getLoadSource();
        if (loadSource == Source.NETWORK) {
            final File trickplayFolder = new File(mPluginContext.getStoragePath(), TRICKPLAY_PLUGIN_FOLDER);
            final boolean deletionResult = DiskUtils.deleteFile(trickplayFolder);
            if (deletionResult) {
                PlayerDLog.devf("Clearing trickplay files %s", trickplayFolder);
            } else {
                PlayerDLog.warnf("There was an error deleting the trickplay directory!");
            }
        } else {
            PlayerDLog.devf("Not clearing trickplay file because source was %s.", loadSource);
        }
    }

    @Override
    public Optional<ContentFetcherPluginAction> getCleanupAction() {
        // No cleanup action is chained; file removal is left to clear.
        return Optional.absent();
    }

    /**
     * Holder class for trickplay data response.
     */
    public static class TrickplayResponseHolder extends PluginResponseHolder {
        /**
         * Sentinel size reported when no BIF size has been recorded; in this code only
         * DownloadBifFileFromUrl calls setBifFileSize, so the live and disk-manifest paths report
         * this value.
         */
        public static final long NO_FILE_SIZE_SET = -1L;

        /**
         * Null until setTrickplayManifest runs; its presence alone is the completion test used by
         * hasData and isComplete.
         */
        private TrickplayIndex mCachedTrickplayIndex;
        private long mBifFileSize = NO_FILE_SIZE_SET;
        /**
         * Replaced on reset so each run's log data starts empty; actions read it through
         * getTrickplayLogBuilder and chain their timings and errors onto it.
         */
        private TrickplayPluginLog.Builder mLogBuilder = TrickplayPluginLog.newBuilder();
        @Override
        public void reset() {
            // The base reset runs first so the status state kept by PluginResponseHolder is
            // cleared too.
            super.reset();
            mCachedTrickplayIndex = null;
            mLogBuilder = TrickplayPluginLog.newBuilder();
        }

        /**
         * Set the size of the bif file in bytes
         * @param bifFileSize the size of the bif file on disk in bytes
         */
        public void setBifFileSize(final long bifFileSize) {
            mBifFileSize = bifFileSize;
        }

        /**
         * Sets all of the trickplay images. Can only set non-null values once, because
         * it totally replaces ones previously set.
         * @param trickplayManifest the trickplay manifest to use frame images from
         */
        public void setTrickplayManifest(@Nonnull final TrickplayManifest trickplayManifest) {
            // A null argument throws NullPointerException and an invalid manifest throws
            // IllegalArgumentException, so callers check isValid first, as every action in this
            // code does.
            Preconditions.checkNotNull(trickplayManifest, "Only invoke if we have a manifest.");
            Preconditions.checkArgument(trickplayManifest.isValid(), "Only set trickplay manifest if it is a valid manifest.");

            // Live manifests get a LiveTrickplayIndex and all others a VodTrickplayIndex; a later
            // call replaces the earlier index outright.
            if (trickplayManifest.isLive()) {
                mCachedTrickplayIndex = new LiveTrickplayIndex(trickplayManifest);
            } else {
                mCachedTrickplayIndex = new VodTrickplayIndex(trickplayManifest);
            }
        }

        public boolean hasData() {
            return mCachedTrickplayIndex != null;
        }

        /**
         * Gets an object representing the trickplay result
         * @return an object representing the trickplay result
         */
        public TrickplayLoadingResponse getFinishedResult() {
            // deriveFinishedResult comes from PluginResponseHolder; the index passed on may be
            // null and the size may still be NO_FILE_SIZE_SET.
            final PluginLoadStatus finalResult = deriveFinishedResult();
            return new TrickplayLoadingResponseImpl(finalResult, mCachedTrickplayIndex, mBifFileSize);
        }

        /**
         * @return the TrickplayPluginLog.Builder being used.
         */
        @Nonnull
        public TrickplayPluginLog.Builder getTrickplayLogBuilder() {
            return mLogBuilder;
        }
    }

    /**
     * Action to check whether trickplay applies and is enabled or not, and to choose
     * the action that retrieves the trickplay manifest.
     */
    static class CheckPreconditions extends ContentFetcherPluginActionBase {
        private final TrickplayConfig mTrickplayConfig;
        /**
         * Supplies a fresh ExtractManifestFromFile for the on-demand branch only; live titles
         * never call it.
         */
        private final Provider<ExtractManifestFromFile> mExtractExistingManifestActionProvider;
        /**
         * Must be set through setResultHolder before call, since call dereferences it on its first
         * line.
         */
        private TrickplayResponseHolder mResultHolder;

        /**
         * Constructor.
         *
         * @param trickplayConfig trickplay config instance.
         * @param trickplayManifestSerializer trickplay manifest serializer instance.
         * @param dataConnectionManager the connection manager to check connectivity with.
         * @param downloadService the download service to use the file provider from.
         * @param appContext the application context
         */
        public CheckPreconditions(final TrickplayConfig trickplayConfig,
                                  final TrickplayManifestSerializer trickplayManifestSerializer,
                                  final NetworkConnectionManager dataConnectionManager,
                                  final DownloadService downloadService,
                                  final Context appContext) {
            this(trickplayConfig, new Provider<ExtractManifestFromFile>() {
                @Override
                public ExtractManifestFromFile get() {
                    return new ExtractManifestFromFile(trickplayManifestSerializer, dataConnectionManager,
                                                               trickplayConfig, downloadService, appContext);
                }
            });
        }

        CheckPreconditions(final TrickplayConfig trickplayConfig,
                           final Provider<ExtractManifestFromFile> extractionActionProvider) {
            mTrickplayConfig = trickplayConfig;
            mExtractExistingManifestActionProvider = extractionActionProvider;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            // Status moves to LOADING before any check, so every outcome below starts from the
            // same status.
            mResultHolder.transitionToStatus(Status.LOADING);
            final String contentAsin = this.getPluginContext().getTitleId();
            PlayerDLog.logf("DWNLD_SDK TrickplayPlugin download start asin %s", contentAsin);
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();
            final ContentFetcherPluginContext pluginContext = this.getPluginContext();
            trickplayLogBuilder.withAsin(contentAsin)
                               .isTrailer(pluginContext.isTrailer());

            // Trailers are cancelled as NOT_APPLICABLE and still return Success, since a skipped
            // fetch is not a failure; no next action is set, so the chain ends here.
            if (pluginContext.isTrailer()) {
                mResultHolder.transitionToCancelled(CancellationReason.NOT_APPLICABLE);
                return new ContentPluginActionResult(ResultStatus.Success,
                        "Trailer content, trickplay does not apply.");
            }

            // Server-side disable is handled the same way: cancelled with DISABLED_FROM_SERVER, a
            // Success result and no next action. The enabled or disabled state goes into the log
            // builder either way.
            if (!mTrickplayConfig.isTrickplayEnabled()) {
                PlayerDLog.logf("Trickplay is Disabled in TrickplayPlugin");
                mResultHolder.transitionToCancelled(CancellationReason.DISABLED_FROM_SERVER);
                trickplayLogBuilder.withTrickplayServerDisabled();
                return new ContentPluginActionResult(ResultStatus.Success, "Trickplay is disabled");
            } else {
                trickplayLogBuilder.withTrickplayServerEnabled();
            }

            final ContentFetcherPluginActionBase getTrickplayManifestAction;
            // Live streams use the manifest the plugin context already carries, so they skip disk
            // and network; on-demand titles take the disk-then-download path.
            if (getPluginContext().getVideoSpecification().isLiveStream()) {
                getTrickplayManifestAction = new GetDynamicTrickplayManifest();

                // First we init and setup our new action
                getTrickplayManifestAction.init(getPluginContext());
                ((GetDynamicTrickplayManifest) getTrickplayManifestAction).setResultHolder(mResultHolder);
            } else {
                // The casts below are needed because the variable has the base type, while
                // setResultHolder is declared on each concrete action.
                getTrickplayManifestAction = mExtractExistingManifestActionProvider.get();

                // First we init and setup our new action
                getTrickplayManifestAction.init(getPluginContext());
                ((ExtractManifestFromFile) getTrickplayManifestAction).setResultHolder(mResultHolder);
            }

            // Now we tell our plugin to go to it
            setNextAction(getTrickplayManifestAction);

            // Success here only means the chain continues; the result of the retrieval is recorded
            // later in the holder by the chained actions.
            return new ContentPluginActionResult(ResultStatus.Success,
                                                 "Trickplay applies to this content. Proceeding with data retrieval.");
        }
    }

    /**
     * Keeps a single byte array that is handed out again for later requests and only replaced
     * when a larger array is requested. Small requests are rounded up to one of a fixed set of
     * sizes; larger requests get a quarter extra headroom below {@link #OVER_ALLOCATION_LIMIT_BYTES}.
     *
     * An array returned by an earlier request may be returned again by a later one, so its
     * contents are only valid until the next request.
     */
    private static class ByteArrayRecycler {
        /**
         * The maximum over allocation limit in bytes from the desired minimum. After this point, the required
         * size will not have anything extra added for the recycling.
         */
        private static final int OVER_ALLOCATION_LIMIT_BYTES = 2048 * 1024;

        /**
         * Recommended byte array sizes.
         */
        private static final ImmutableSortedSet<Integer> BYTE_SIZES = ImmutableSortedSet.of(
                64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072
        );

        /**
         * The single array handed out; it is null until the first request and is only ever
         * replaced by a larger one, never shrunk.
         */
        private byte[] mByteArray = null;

        /**
         * Requests a byte array of minimum at least size desired. This may return a larger array then
         * desired to maximize the option for re-use of byte arrays.
         * @param desiredSize the desired array size to be dealing with.
         * @return a byte array that is at least desiredSize long.
         */
        public byte[] requestByteArray(final int desiredSize) {
            // An existing array that is long enough is returned even if much larger. Otherwise a
            // new size is chosen: BYTE_SIZES.higher is strictly greater, so a request of 100 gets
            // 128 and a request of exactly 64 also gets 128.
            if (mByteArray == null || mByteArray.length < desiredSize) {
                // find the next larger byte array to allocate
                final Integer nextSize = BYTE_SIZES.higher(desiredSize);
                // Requests of 131072 or more land here. Below the limit a quarter is added, e.g.
                // 131072 gets 131072 + 131072 / 4 = 163840 bytes; at or above 2097152 the size is
                // exact, so 3000000 stays 3000000.
                if (nextSize == null) {
                    // this byte size is larger than all recommended sizes
                    final int reserveSize = desiredSize;

                    // Determine what our new Byte array size should be. If our size is at or above the limit,
                    // Don't allocate any extra space.
                    mByteArray = new byte[(reserveSize >= OVER_ALLOCATION_LIMIT_BYTES)
                            ? desiredSize
                            : (desiredSize + desiredSize / 4)];
                } else {
                    // We decided this value is good, lets put him in.
                    mByteArray = new byte[nextSize];
                }
            }
            // Callers must be done with the contents of any earlier array before requesting again,
            // because the same array may come back.
            return mByteArray;
        }
    }

    private static class TrickplayLoadingResponseImpl implements TrickplayLoadingResponse {
        private final PluginLoadStatus mLoadingStatus;
        private final Optional<TrickplayIndex> mTrickplayIndex;
        private final long mBifFileSize;

        public TrickplayLoadingResponseImpl(@Nonnull final PluginLoadStatus loadStatus,
                                            @Nullable final TrickplayIndex trickplayIndex,
                                            final long bifFileSize) {
            // The status must not be null, while the index may be; it is wrapped in Optional so
            // consumers see absent instead of null.
            mLoadingStatus = Preconditions.checkNotNull(loadStatus, "Load status cannot be null");
            mTrickplayIndex = Optional.fromNullable(trickplayIndex);
            mBifFileSize = bifFileSize;
        }
        @Override
        public PluginLoadStatus getLoadingStatus() {
            return mLoadingStatus;
        }
        @Override
        public Optional<TrickplayIndex> getTrickplayIndex() {
            return mTrickplayIndex;
        }
        @Override
        public long getBifFileSize() {
            return mBifFileSize;
        }
    }

    /**
     * Extract images from the BIF file obtained from the HTTP connection
     */
    static class ExtractImagesFromBifFile extends ContentFetcherPluginActionBase {
        /**
         * Joins the title id and the exception text for the reported TrickPlayBifContractException
         * error.
         */
        private static final String BIF_ERROR_FORMAT = "Asin: %s, %s";

        private final TrickplayManifestSerializer mTrickplayManifestSerializer;
        private final BifFileExtractor mBifFileExtractor;

        /**
         * The holder, folder and BIF file are set together by setData before call; a null folder
         * or file, or a missing file, fails with a RUNTIME error.
         */
        private TrickplayResponseHolder mResultHolder;
        private File mFolderLocation;
        private File mBifFile;

        public ExtractImagesFromBifFile(final TrickplayManifestSerializer trickplayManifestSerialier) {
            this(trickplayManifestSerialier, new BifFileExtractor());
        }

        ExtractImagesFromBifFile(final TrickplayManifestSerializer trickplayManifestSerializer,
                                 final BifFileExtractor bifFileExtractor) {
            mTrickplayManifestSerializer = trickplayManifestSerializer;
            mBifFileExtractor = bifFileExtractor;
        }

        public void setData(final TrickplayResponseHolder resultHolder,
                            final File folderLocation,
                            final File bifFile) {
            mResultHolder = resultHolder;
            mFolderLocation = folderLocation;
            mBifFile = bifFile;
        }

        @Override
        public ContentPluginActionResult call() {
            // The stopwatch spans parsing and persisting; every exit path stops it once and logs
            // the elapsed milliseconds as create-manifest time.
            final Stopwatch parseTimer = Stopwatch.createStarted(Tickers.androidTicker());
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();
            if (mFolderLocation == null || (mBifFile == null) || !mBifFile.exists()) {
                mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                trickplayLogBuilder.withCreateManifestTime(parseTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withCreateManifestError(PluginLogConstants.DownloadError.NULL_FILE);
                return new ContentPluginActionResult(ResultStatus.Failure,
                        "Can't process bif file. No valid bif file or folder location was provided.");
            }

            final VodTrickplayManifest parsedManifest;
            try {
                // parseResult writes frame images into mFolderLocation as it goes, so a failure
                // can leave some images behind, which deleteInvalidBif then removes.
                parsedManifest = mBifFileExtractor.parseResult(mBifFile, mFolderLocation, trickplayLogBuilder);
            } catch (BifContractException bifContractException) {
                PlayerDLog.exceptionf(bifContractException, "DWNLD_SDK Buffer from the BIF file did not have appropriate bits, BIF file likely corrupted.");
                mResultHolder.transitionToError(PluginErrorType.PARSE);
                final long manifestParseTime = parseTimer.stop().elapsed(TimeUnit.MILLISECONDS);
                final String stringReason = String.format(BIF_ERROR_FORMAT,
                        getPluginContext().getTitleId(),
                        bifContractException.toString());
                getPluginContext().getEventReporter().reportError("TrickPlayBifContractException", stringReason, null);
                trickplayLogBuilder.withCreateManifestTime(manifestParseTime)
                                   .withCreateManifestException(bifContractException);
                // Deleting the whole trickplay folder removes the broken BIF as well, so the next
                // run finds nothing on disk and downloads again instead of re-parsing the same
                // file.
                deleteInvalidBif();
                return new ContentPluginActionResult(ResultStatus.Failure,
                                                     "Unable to parse bif file");
            } catch (IOException ioException) {
                PlayerDLog.exceptionf(ioException);
                mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                trickplayLogBuilder.withCreateManifestTime(parseTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withCreateManifestException(ioException);
                deleteInvalidBif();
                return new ContentPluginActionResult(ResultStatus.Failure,
                                                "Unable to parse bif file");
            }

            // A manifest that is not valid is handled like a parse failure and its files are
            // removed, because setTrickplayManifest would reject it.
            if (!parsedManifest.isValid()) {
                PlayerDLog.warnf("DWNLD_SDK Runtime error: The BIF file we parsed did not yield any usable data.");
                mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                trickplayLogBuilder.withCreateManifestTime(parseTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withCreateManifestError(PluginLogConstants.DownloadError.INVALID_FILE);
                deleteInvalidBif();
                return new ContentPluginActionResult(ResultStatus.Failure,
                        "We received manifest data that did not meet our requirements: at least one valid image.");
            }

            // The holder is marked available and loaded and given the index before persisting, so
            // a persistence failure still leaves isComplete true for this run, while the Failure
            // result records that persisting did not succeed.
            mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
            mResultHolder.transitionToStatus(Status.LOADED);
            mResultHolder.setTrickplayManifest(parsedManifest);

            // The manifest is persisted into the same folder as the images, which is where
            // ExtractManifestFromFile looks with fetchResultFromDisk on a later run.
            if (mTrickplayManifestSerializer.persistManifest(parsedManifest, mFolderLocation)) {
                trickplayLogBuilder.withCreateManifestTime(parseTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withManifestPersisted();
                return new ContentPluginActionResult(ResultStatus.Success,
                        "Parsed and persisted trickplay manifest");
            } else {
                trickplayLogBuilder.withCreateManifestTime(parseTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withManifestNotPersisted();
                PlayerDLog.warnf("DWNLD_SDK Unable to persist manifest for %s", getPluginContext().getTitleId());
                return new ContentPluginActionResult(ResultStatus.Failure,
                        "Parsed but could not persist trickplay manifest");
            }
        }

        /**
         * Removes the trickplay folder holding the BIF file if the extraction fails.
         */
        private void deleteInvalidBif() {
            // Built from the plugin context's storage path rather than mFolderLocation;
            // DownloadBifFileFromUrl passes this same trickplay folder as mFolderLocation.
            final File trickPlayFileDirectory = new File(getPluginContext().getStoragePath(), TRICKPLAY_PLUGIN_FOLDER);
            DiskUtils.deleteFile(trickPlayFileDirectory);
        }
    }

    /**
     * Turns the configured or device-based resolution choice into the key used to look up
     * trickplay urls.
     */
    static class TrickplayResolutionGenerator {
        private final TrickplayConfig mConfig;
        private final Context mContext;

        public TrickplayResolutionGenerator(@Nonnull final TrickplayConfig config,
                                            @Nonnull final Context context) {
            mConfig = Preconditions.checkNotNull(config, "config");
            mContext = Preconditions.checkNotNull(context, "context");
        }

        /**
         * Chooses the trickplay resolution parameter with which to fetch trickplay.
         * This might be the one forced by config, or a device specific choice.
         */
        public String getResolution() {
            // Config decides between the device-based choice and a fixed configured value. A
            // trailing p or P is stripped, so "720p" or "720P" becomes "720"; a value without one
            // passes through, and null or empty is returned unchanged.
            String trickplayToGet = mConfig.shouldUseDeviceTrickplayResolution()
                                        ? getDeviceResolution()
                                        : mConfig.getDesiredTrickplayResolution();
            if (endsWithP(trickplayToGet)) {
                trickplayToGet = trickplayToGet.substring(0, trickplayToGet.length() - 1);
            }
            return trickplayToGet;
        }

        /**
         * Checks whether a string ends with the letter p or not
         * @param s String to check
         * @return true if ends with p, false otherwise
         */
        private boolean endsWithP(@Nullable final String s) {
            if (Strings.isNullOrEmpty(s)) {
                return false;
            }
            // Locale.US keeps the lower-casing independent of the device locale.
            return s.toLowerCase(Locale.US).endsWith("p");
        }

        /**
         * Method for getting the trickplay image resolution that should
         * be used on this device: 480p on compact devices, 720p otherwise.
         * @return the string to use for the trickplay resolution param
         */
        private String getDeviceResolution() {
            // Compact devices get P480 and all others P720; getParamValue supplies the string that
            // getResolution may then strip.
            final TrickplayConfig.FrameImageResolution resolution = ScreenSizeUtils.isCompactDevice(mContext)
                                                                        ? TrickplayConfig.FrameImageResolution.P480
                                                                        : TrickplayConfig.FrameImageResolution.P720;
            return resolution.getParamValue();
        }
    }

    /**
     * Class which retrieves the trickplay urls from the playback resources cache.
     */
    public static class TrickplayUrlFetcher {
        /**
         * Metric descriptor for the PRSRequest:Trickplay counter that is bumped on each lookup.
         */
        private static final MinervaEventData EVENT_DATA = new MinervaEventData(MetricGroup.PLAYBACK_TRICKPLAY,
                                                                                MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID );
        private final TrickplayResolutionGenerator mResolutionGenerator;
        private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
        /**
         * Read once at construction from PlaybackResourceConfig; fetchTrickplayUrls only applies
         * it to Download consumption.
         */
        private final boolean mShouldOnlyRequestFeatureResources;

        /**
         * Public constructor.
         * @param config the instance of TrickplayConfig to check configurations from.
         * @param context the application context for this app.
         */
        public TrickplayUrlFetcher(@Nonnull final TrickplayConfig config, @Nonnull final Context context) {
            this(new TrickplayResolutionGenerator(config, context),
                 ForwardingPlaybackResourcesCacheImpl.getInstance(),
                 PlaybackResourceConfig.getInstance().shouldOnlyRequestFeatureResources());
        }

        TrickplayUrlFetcher(@Nonnull final TrickplayResolutionGenerator resolutionGenerator,
                            @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache,
                            final boolean shouldOnlyRequestFeatureResources) {
            mResolutionGenerator = Preconditions.checkNotNull(resolutionGenerator, "resolutionGenerator");
            mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
            mShouldOnlyRequestFeatureResources = shouldOnlyRequestFeatureResources;
        }

        /**
         * Looks up the frame image urls for the chosen resolution in the playback resources cache.
         *
         * @param pluginContext the ContentFetcherPluginContext being used for this fetch.
         */
        @Nonnull
        protected Optional<ImmutableList<String>> fetchTrickplayUrls(@Nonnull final ContentFetcherPluginContext pluginContext) {
            // The feature-only flag passed into the key is true only when config asks for it and
            // this context's consumption type is Download; every other consumption type builds the
            // key with false.
            final ForwardingPlaybackResourcesCacheKey key =
                    ForwardingPlaybackResourcesCachePluginUtil.INSTANCE.buildPlaybackResourcesCacheKeyFromPluginContext(
                            pluginContext,
                            mShouldOnlyRequestFeatureResources && pluginContext.getConsumptionType() == ConsumptionType.Download);
            // A cache miss yields null; the counter is still incremented, and absent is returned
            // so DownloadBifFileFromUrl records a DOWNLOAD error.
            final PlaybackResourcesInterface playbackResources = mPlaybackResourcesCache.getResources(key);

            Profiler.incrementCounter("PRSRequest:Trickplay", EVENT_DATA);
            if (playbackResources == null) {
                PlayerDLog.warnf("DWNLD_SDK Failed to get playback resources from cache in TrickplayPlugin");
                return Optional.absent();
            }
            // The url list for the chosen resolution is returned as is and may be empty;
            // DownloadBifFileFromUrl treats an empty list as trickplay being unavailable, not as
            // an error.
            final String trickplayResolution = mResolutionGenerator.getResolution();
            final ImmutableList<String> trickplayUrls =
                    playbackResources.getTrickplayUrls().get(
                            trickplayResolution).asList();
            return Optional.of(trickplayUrls);
        }
    }

    /**
     * Download the bif file from whatever is the first result coming from the server.
     */
    static class DownloadBifFileFromUrl extends ContentPluginActionGetFileFromURL {
        /**
         * Appended to the title id to name the BIF file, so title id abc gives abc.bif inside the
         * trickplay folder.
         */
        private static final String TRICKPLAY_FILE_EXTENSION = ".bif";

        private final TrickplayUrlFetcher mGetTrickplayUrlFetcher;
        private final Provider<ExtractImagesFromBifFile> mExtractImagesFromBifProvider;
        /**
         * Consulted only when no BIF is already on disk, so a stored file is used even without a
         * connection.
         */
        private final NetworkConnectionManager mDataConnection;

        private TrickplayResponseHolder mResultHolder;

        /**
         * Constructor.
         *
         * @param dataConnection the network connection manager to use.
         * @param trickplayConfig trickplay config instance.
         * @param trickplayManifestSerializer trickplay manifest serializer instance.
         * @param downloadService the DownloadService which is providing the file client.
         * @param appContext the application context.
         */
        public DownloadBifFileFromUrl(@Nonnull final NetworkConnectionManager dataConnection,
                        @Nonnull final TrickplayConfig trickplayConfig,
                        @Nonnull final TrickplayManifestSerializer trickplayManifestSerializer,
                        @Nonnull final DownloadService downloadService,
                        @Nonnull final Context appContext) {
            this(dataConnection, new TrickplayUrlFetcher(trickplayConfig, appContext),
                    new Provider<ExtractImagesFromBifFile>() {
                        @Override
                        public ExtractImagesFromBifFile get() {
                            return new ExtractImagesFromBifFile(trickplayManifestSerializer);
                        }
                    },
                    downloadService);
        }

        DownloadBifFileFromUrl(final NetworkConnectionManager dataConnection,
                               final TrickplayUrlFetcher getTrickplayUrlFetcher,
                               final Provider<ExtractImagesFromBifFile> setupProvider,
                               final DownloadService service) {
            super(service);
            mDataConnection = dataConnection;
            mGetTrickplayUrlFetcher = getTrickplayUrlFetcher;
            mExtractImagesFromBifProvider = setupProvider;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            final Stopwatch downloadTimer = Stopwatch.createStarted(Tickers.androidTicker());
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();
            final String pluginTitleId = getPluginContext().getTitleId();
            // The destination path doubles as the disk cache: whether this file exists decides
            // between reusing it and downloading.
            final File downloadDestFile = getTrickplayBifFile(pluginTitleId);
            // A BIF found on disk goes straight to extraction with source DISK and its size
            // recorded; no connection check, url lookup or download happens.
            if (downloadDestFile.exists()) {
                mResultHolder.setPluginSource(PluginLoadStatus.Source.DISK);
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.setBifFileSize(downloadDestFile.length());
                setNextActionToExtractImages(pluginTitleId, downloadDestFile);
                trickplayLogBuilder.withBifFileSource(PluginLoadStatus.Source.DISK)
                                   .withBifFromUrl(downloadDestFile.getAbsolutePath())
                                   .withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifFileSize(downloadDestFile.length());
                PlayerDLog.logf("DWNLD_SDK Trickplay Got existing bif file successfully");
                return new ContentPluginActionResult(ResultStatus.Success, "Got bif file successfully");
            } else {
                // Source NETWORK is recorded before the connection check, so clear deletes the
                // trickplay folder even when the download is later cancelled or fails.
                mResultHolder.setPluginSource(Source.NETWORK);
                trickplayLogBuilder.withBifFileSource(Source.NETWORK);
            }

            // No data connection, so this is cancelled.
            if (!mDataConnection.hasDataConnection()) {
                // Having no connection ends the chain as cancelled with NO_DATA_CONNECTION and a
                // Success result, so it is not counted as a failure.
                mResultHolder.transitionToCancelled(CancellationReason.NO_DATA_CONNECTION);
                trickplayLogBuilder.withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifDownloadError(PluginLogConstants.DownloadError.NO_DATA_CONNECTION);
                PlayerDLog.logf("DWNLD_SDK Trickplay No data connection available");
                return new ContentPluginActionResult(ResultStatus.Success, "No data connection available");
            }

            // Absent means the playback resources cache had nothing for this title, which is
            // recorded as a DOWNLOAD error with a Failure result.
            final ImmutableList<String> urlStrings = mGetTrickplayUrlFetcher.fetchTrickplayUrls(getPluginContext()).orNull();

            if (urlStrings == null) {
                PlayerDLog.errorf("DWNLD_SDK There was an error getting trickplay urls from PRS for %s", pluginTitleId);
                mResultHolder.transitionToError(PluginErrorType.DOWNLOAD);
                trickplayLogBuilder.withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifDownloadException("Error getting URLs from PRS");
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                        "Was unable to get frame images url.");
            }

            final boolean noTrickplayImageAvailable = urlStrings.isEmpty();

            // An empty list means the title has no trickplay: availability becomes UNAVAILABLE and
            // the run is cancelled with CONTENT_UNAVAILABLE, still returning Success.
            if (noTrickplayImageAvailable) {
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
                mResultHolder.transitionToCancelled(CancellationReason.CONTENT_UNAVAILABLE);
                trickplayLogBuilder.withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifDownloadError(PluginLogConstants.DownloadError.NULL_URL);
                PlayerDLog.logf("DWNLD_SDK Trickplay unavailable for this title");
                return new ContentPluginActionResult(ResultStatus.Success, "No trickplay url available");
            } else {
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
            }

            // Since we download only 1: we just grab the first one
            final String urlString = urlStrings.get(0);

            // downloadFromURL is inherited from ContentPluginActionGetFileFromURL and writes to
            // the same path the disk check looks at; it gets the five-minute timeout and the
            // three-megabyte size estimate, and a null return counts as failure.
            final File downloadedFile = downloadFromURL(downloadDestFile, urlString, TRICKPLAY_DOWNLOAD_TIMEOUT, ESTIMATED_BIF_SIZE);

            final ContentPluginActionResult result;
            if (downloadedFile != null) {
                // The size is recorded before extraction is chained so the final response can
                // report it.
                mResultHolder.setBifFileSize(downloadDestFile.length());
                setNextActionToExtractImages(pluginTitleId, downloadedFile);
                result = new ContentPluginActionResult(ResultStatus.Success, "Downloaded bif file successfully");
                trickplayLogBuilder.withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifFileSize(downloadedFile.length());
                PlayerDLog.logf("DWNLD_SDK Trickplay downloaded successfully");
            } else {
                // A failed download records a DOWNLOAD error and sets no next action, so the chain
                // ends here.
                PlayerDLog.errorf("DWNLD_SDK Failed to download trickplay file for %s", pluginTitleId);
                mResultHolder.transitionToError(PluginErrorType.DOWNLOAD);
                result = new ContentPluginActionResult(ResultStatus.Failure, "Failed to download bif file");
                trickplayLogBuilder.withBifFileLoadTime(downloadTimer.stop().elapsed(TimeUnit.MILLISECONDS))
                                   .withBifDownloadError(PluginLogConstants.DownloadError.NULL_FILE);
            }
            return result;
        }

        /**
         * Set the plugin action for extracting the images from the BIF in the action holder.
         * @param asin the asin to set the next action's asin for
         * @param downloadedFile the bif file that was downloaded
         */
        private void setNextActionToExtractImages(final String asin, final File downloadedFile) {
            // Each extraction action comes fresh from the provider and receives the shared holder,
            // the trickplay folder for its images, and the BIF file to read.
            final ExtractImagesFromBifFile imagesFromFileActionSetup = mExtractImagesFromBifProvider.get();
            final File folderLocation = new File(getPluginContext().getStoragePath(), TRICKPLAY_PLUGIN_FOLDER);
            imagesFromFileActionSetup.setData(mResultHolder, folderLocation, downloadedFile);
            setNextAction(imagesFromFileActionSetup);
        }

        /**
         * Builds storage path, then trickplay folder, then the title id passed as asin plus .bif.
         */
        private File getTrickplayBifFile(final String asin) {
            final String bifFileName = asin + TRICKPLAY_FILE_EXTENSION;
            final File folderLocation = new File(getPluginContext().getStoragePath(), TRICKPLAY_PLUGIN_FOLDER);
            return new File(folderLocation, bifFileName);
        }
    }

    /**
     * First on-demand step: reuse a manifest already persisted in the trickplay folder, otherwise
     * chain the BIF download.
     */
    static class ExtractManifestFromFile extends ContentFetcherPluginActionBase {
        private final Provider<DownloadBifFileFromUrl> mDownloadBifFileProvider;
        private final TrickplayManifestSerializer mTrickplayManifestSerializer;
        private TrickplayResponseHolder mResultHolder;

        public ExtractManifestFromFile(final TrickplayManifestSerializer trickplayManifestSerializer,
                                       final NetworkConnectionManager dataConnection,
                                       final TrickplayConfig trickplayConfig,
                                       final DownloadService downloadService,
                                       final Context appContext) {
            this(new Provider<DownloadBifFileFromUrl>() {
                     @Override
                     public DownloadBifFileFromUrl get() {
                         return new DownloadBifFileFromUrl(dataConnection, trickplayConfig, trickplayManifestSerializer, downloadService, appContext);
                     }
                 },
                 trickplayManifestSerializer);
        }

        ExtractManifestFromFile(final Provider<DownloadBifFileFromUrl> downloadProvider,
                                final TrickplayManifestSerializer trickplayManifestSerializer) {
            mDownloadBifFileProvider = downloadProvider;
            mTrickplayManifestSerializer = trickplayManifestSerializer;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            final Stopwatch validationTimer = Stopwatch.createStarted(Tickers.androidTicker());
            final File folderLocation = new File(getPluginContext().getStoragePath(), TRICKPLAY_PLUGIN_FOLDER);

            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();
            // The returned manifest is dereferenced without a null check, so fetchResultFromDisk
            // must return a manifest object even when nothing is stored, with isValid telling
            // whether it can be used.
            final TrickplayManifest trickplayManifest = mTrickplayManifestSerializer.fetchResultFromDisk(folderLocation);
            // A valid stored manifest completes the chain with source DISK; no BIF is read or
            // downloaded on this path.
            if (trickplayManifest.isValid()) {
                mResultHolder.setTrickplayManifest(trickplayManifest);
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.setPluginSource(PluginLoadStatus.Source.DISK);
                mResultHolder.transitionToStatus(Status.LOADED);
                trickplayLogBuilder.withManifestSource(PluginLoadStatus.Source.DISK)
                                   .withManifestDiskUrl(folderLocation)
                                   .withManifestValidationTime(validationTimer.stop().elapsed(TimeUnit.MILLISECONDS));
                PlayerDLog.logf("DWNLD_SDK Trickplay already available on disk");
                return new ContentPluginActionResult(ResultStatus.Success, "Fetched data from disk in isComplete");
            } else {
                // The log records NETWORK as the manifest source at once, although the next action
                // may still find the BIF on disk.
                trickplayLogBuilder.withManifestSource(PluginLoadStatus.Source.NETWORK)
                                   .withManifestValidationTime(validationTimer.stop().elapsed(TimeUnit.MILLISECONDS));
                // The download action is created fresh, init'ed with this context and given the
                // same holder before it becomes the next action.
                final DownloadBifFileFromUrl getResultFromHttpConnectionAction = mDownloadBifFileProvider.get();

                // First we init and setup our new action
                getResultFromHttpConnectionAction.init(getPluginContext());
                getResultFromHttpConnectionAction.setResultHolder(mResultHolder);

                // Now we tell our plugin to go to it
                setNextAction(getResultFromHttpConnectionAction);
                PlayerDLog.logf("DWNLD_SDK Trickplay not on disk, must fetch");
                return new ContentPluginActionResult(ResultStatus.Success, "No data on disk, continue with next action");
            }
        }
    }

    /**
     * Gets the manifest for live title trickplay.
     */
    private static class GetDynamicTrickplayManifest extends ContentFetcherPluginActionBase {
        private TrickplayResponseHolder mResultHolder;

        public void setResultHolder(@Nonnull final TrickplayResponseHolder resultHolder) {
            mResultHolder = Preconditions.checkNotNull(resultHolder);
        }

        @Override
        public ContentPluginActionResult call() {
            // The live manifest comes from the plugin context rather than any file, and nothing is
            // written to disk on this path.
            final TrickplayManifest liveTrickplayManifest = this.getPluginContext().getLiveTrickplayManifest();
            // A null or invalid manifest cancels with CONTENT_UNAVAILABLE and a Success result; a
            // valid one sets the index, availability, source NETWORK and LOADED.
            if (liveTrickplayManifest != null && liveTrickplayManifest.isValid()) {
                mResultHolder.getTrickplayLogBuilder().withManifestSource(PluginLoadStatus.Source.NETWORK);
                mResultHolder.setTrickplayManifest(liveTrickplayManifest);
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
                mResultHolder.transitionToStatus(Status.LOADED);
                PlayerDLog.logf("DWNLD_SDK live trickplay manifest available");
                return new ContentPluginActionResult(ResultStatus.Success, "Using live trickplay manifest");
            } else {
                mResultHolder.transitionToCancelled(CancellationReason.CONTENT_UNAVAILABLE);
                PlayerDLog.logf("DWNLD_SDK live trickplay manifest not available");
                return new ContentPluginActionResult(ResultStatus.Success, "Live trickplay manifest not available");
            }
        }
    }

    /**
     * Helper class used to extract a {@link VodTrickplayManifest}
     * from a bif file.
     */
    static class BifFileExtractor {
        /**
         * Extension added to each frame's timecode to form its file name.
         */
        private static final String TRICKPLAY_IMAGE_FILE_EXTENSION = ".jpg";

        private final StorageHelper mStorageHelper;
        private final TrickplayConfig mTrickplayConfig;
        private final BifHeaderStreamReader mBifHeaderStreamReader;
        private final BifSegmentStreamReader mBifSegmentStreamReader;
        private final BifImageStreamReader mBifImageStreamReader;

        /**
         * Constructor.
         * @param storageHelper storage helper instance.
         * @param trickplayConfig trickplay config instance.
         */
        BifFileExtractor(@Nonnull final StorageHelper storageHelper,
                         @Nonnull final TrickplayConfig trickplayConfig) {
            // The three stream readers are created here rather than injected; the segment reader
            // fetches its own TrickplayConfig singleton.
            mBifHeaderStreamReader = new BifHeaderStreamReader();
            mBifSegmentStreamReader = new BifSegmentStreamReader();
            mBifImageStreamReader = new BifImageStreamReader();
            mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
            mTrickplayConfig = Preconditions.checkNotNull(trickplayConfig, "TrickplayConfig");
        }

        BifFileExtractor() {
            this(StorageHelper.getInstance(), TrickplayConfig.getInstance());
        }

        public VodTrickplayManifest parseResult(final File bifFile,
                                                final File trickplayFileLocation,
                                                final TrickplayPluginLog.Builder trickplayLogBuilder) throws IOException, BifContractException {
            // The Closer owns the file stream and is itself closed by try-with-resources; routing
            // exceptions through closer.rethrow keeps the original exception primary if closing
            // also fails.
            try (final Closer closer = Closer.create()) {
                try {
                    // Open Input Streams via Closer so we clean up the streams if an exception is thrown.
                    final InputStream fileStream = closer.register(new BufferedInputStream(new FileInputStream(bifFile)));

                    // Reserve as much as the largest allocation of a previous parse
                    final ByteArrayRecycler byteArrayRecycler = new ByteArrayRecycler();
                    // Pre-sizes the recycler to the largest image size remembered from earlier
                    // parses, so the array is not regrown in steps during this parse; the returned
                    // array is not needed here.
                    byteArrayRecycler.requestByteArray(mTrickplayConfig.getPreviousMaxAllocation());

                    // The stream is consumed in order: the 64-byte header, then the segment table,
                    // then the images back to back; each reader takes exactly its part from the
                    // current stream position.
                    final HeaderData headerData = mBifHeaderStreamReader.read(fileStream, byteArrayRecycler);
                    final VodTrickplayManifest.Builder manifestBuilder = new VodTrickplayManifest.Builder();
                    // The segment list holds imageCount + 1 entries, the last being the end entry,
                    // which is why the loop can read index i + 1 for the final image.
                    final SegmentsData headerSegmentsData = mBifSegmentStreamReader.readSegments(fileStream, headerData, byteArrayRecycler);
                    final ImmutableList<SegmentData> headerSegments = headerSegmentsData.getSegments();
                    final int imageCount = headerData.getImageCount();

                    final StringBuilder pathStringBuilder = new StringBuilder();
                    final Stopwatch imageTimer = Stopwatch.createStarted(Tickers.androidTicker());

                    // Since we have a reasonably good understanding of how much we will utilize - we request at least enough.
                    final int minimumMemoryRequirement = headerSegmentsData.getMaxImageSize();
                    // The measured maximum is stored in config for the next parse and requested
                    // now, so every readImage call below fits in the existing array.
                    mTrickplayConfig.updateMaxAllocation(minimumMemoryRequirement);
                    byteArrayRecycler.requestByteArray(minimumMemoryRequirement);

                    for (int i = 0; i < imageCount; i++) {
                        final SegmentData imageSegment = headerSegments.get(i);
                        final SegmentData nextImageSegment = headerSegments.get(i + 1);

                        // Image i's length is the gap between its start offset and the next
                        // entry's, e.g. offsets 4000 and 9120 give 5120 bytes. Images are read
                        // sequentially from the current stream position, so the offsets only
                        // supply lengths.
                        final int imageSize = nextImageSegment.getImageStartOffset() - imageSegment.getImageStartOffset();

                        final InputStream imageDataStream = mBifImageStreamReader.readImage(fileStream, imageSize, byteArrayRecycler);
                        // The image stream wraps the recycler's array, so it must be fully written
                        // to disk here before the next readImage overwrites that array.
                        addImageToManifest(manifestBuilder, imageSegment.getTimecodeMillis(), trickplayFileLocation, imageDataStream, pathStringBuilder);
                        trickplayLogBuilder.withNewParsedImage();
                    }
                    trickplayLogBuilder.withParseImagesTime(imageTimer.stop()
                                                                      .elapsed(TimeUnit.MILLISECONDS));
                    return manifestBuilder.build();
                } catch (final BufferUnderflowException bufferUnderflowException) {
                    // Underflow from ByteBuffer reads becomes a BifContractException with reason
                    // BUFFER_UNDERFLOW and value 0, which ExtractImagesFromBifFile handles as a
                    // PARSE error.
                    throw closer.rethrow(new BifContractException(BifContractException.Reason.BUFFER_UNDERFLOW, 0L));
                } catch (final Throwable t) {
                    // Every other throwable, including the readers' IOExceptions and contract
                    // exceptions, goes through closer.rethrow.
                    throw closer.rethrow(t);
                }
            }
        }

        private void addImageToManifest(final VodTrickplayManifest.Builder manifestBuilder,
                                        final long timecodeMillis,
                                        final File trickplayFileLocation,
                                        final InputStream imageInputStream,
                                        final StringBuilder pathStringBuilder) throws IOException {

            // Reset the path string builder to new input
            pathStringBuilder.setLength(0);

            // The file name is the timecode in milliseconds plus .jpg, so timecode 30000 gives
            // 30000.jpg; two frames with the same timecode write to the same file.
            final String jpgFileName = pathStringBuilder.append(timecodeMillis)
                                                           .append(TRICKPLAY_IMAGE_FILE_EXTENSION)
                                                           .toString();
            final File imageFile = new File(trickplayFileLocation, jpgFileName);

            // Creates the trickplay folder if it is missing, since extraction may be the first
            // thing to write into it.
            Files.createParentDirs(imageFile);

            // createNewFile returns false for a file that already exists; that only changes the
            // log, and the write below replaces any old content.
            if (imageFile.createNewFile()) {
                PlayerDLog.logf("DWNLD_SDK Created ImageFile");
            }

            final ByteSink imageSink = Files.asByteSink(imageFile);
            imageSink.writeFrom(imageInputStream);

            // The manifest keeps the image path keyed by its timecode.
            manifestBuilder.putFileAtTimecode(timecodeMillis, imageFile.getPath());
        }

        /**
         * Reads the structured header information of the BIF file.
         */
        private static class BifHeaderStreamReader {
            /**
             * Byte counts of the fixed header parts: 8 magic bytes, 4 version bytes, 8 bytes
             * holding the image count and timecode multiplier, and 44 reserved bytes, 64 in all.
             * HEADER_MAGIC_NUMBER is the magic's byte length, equal to HEADER_SIZE.
             */
            private static final int HEADER_SIZE = 8;
            private static final int HEADER_MAGIC_NUMBER = HEADER_SIZE;
            private static final int HEADER_VERSION = 4;
            private static final int FUTURE_EXPANSION = 44;
            // The BIF magic bytes read as a little-endian long
            private static final long BIF_MAGIC_NUMBER = 727905341903815305L;

            /**
             * Reads a header from an input stream.
             *
             * @param stream stream containing the header
             * @param byteArrayRecycler Recycler for byte arrays for reuse
             * @return the parsed header
             * @throws BifContractException   if the BIF contract is violated parsing the
             *                               header
             * @throws IOException           if unable to read from the stream
             * @throws BufferUnderflowException if the stream was fully read while parsing the header.
             */
            public HeaderData read(InputStream stream, ByteArrayRecycler byteArrayRecycler) throws BifContractException, IOException, BufferUnderflowException {
                // The magic bytes and the header bytes share the recycler's array; the magic value
                // is decoded into a long before the header read overwrites it.
                final byte[] magicBytes = byteArrayRecycler.requestByteArray(HEADER_MAGIC_NUMBER);
                // A read returning fewer bytes than asked is treated as a premature end and raised
                // as IOException, as are short skips below.
                final int numBytesRead = stream.read(magicBytes, 0, HEADER_MAGIC_NUMBER);
                if (numBytesRead < HEADER_MAGIC_NUMBER) {
                    throw new IOException("BifFile data stream ended prematurely reading the header sanity number");
                }
                final ByteBuffer magicNumberBuffer = ByteBuffer.wrap(magicBytes);
                // Header fields are read little-endian; a value that differs from BIF_MAGIC_NUMBER
                // becomes a BifContractException carrying the value read.
                magicNumberBuffer.order(ByteOrder.LITTLE_ENDIAN);
                final long magicNumber = magicNumberBuffer.getLong();
                if (magicNumber != BIF_MAGIC_NUMBER) {
                    throw new BifContractException(BifContractException.Reason.MAGIC_NUMBER, magicNumber);
                }

                // Skip the Version Bytes
                if (stream.skip(HEADER_VERSION) < HEADER_VERSION) {
                    throw new IOException("BifFile data stream ended prematurely skipping header version");
                }

                final byte[] headerBytes = byteArrayRecycler.requestByteArray(HEADER_SIZE);
                final int numHeaderBytesRead = stream.read(headerBytes, 0, HEADER_SIZE);
                if (numHeaderBytesRead < HEADER_SIZE) {
                    throw new IOException("BifFile data stream ended prematurely reading the header");
                }

                // Skip the Future Expansion
                if (stream.skip(FUTURE_EXPANSION) < FUTURE_EXPANSION) {
                    throw new IOException("BifFile data stream ended prematurely skipping the expansion bytes");
                }

                // The two ints are read in file order: image count first, then the timecode
                // multiplier.
                final ByteBuffer currentImage = ByteBuffer.wrap(headerBytes);
                currentImage.order(ByteOrder.LITTLE_ENDIAN);
                final int imageCount = currentImage.getInt();
                final int timecodeMultiplier = currentImage.getInt();

                return new HeaderData(imageCount, timecodeMultiplier);
            }
        }

        /**
         * Reads segment information from a BIF file.
         */
        private static class BifSegmentStreamReader {
            /**
             * Starting value of the maximum, so an image count of zero leaves the maximum at 0
             * because only the first entry is read.
             */
            private static final int DEFAULT_IMAGE_SIZE = 0;
            /**
             * Each table entry is 8 bytes: a 4-byte time value followed by a 4-byte byte offset.
             */
            private static final int SEGMENT_SIZE = 8;

            private final TrickplayConfig mTrickplayConfig;

            private BifSegmentStreamReader() {
                this(TrickplayConfig.getInstance());
            }

            BifSegmentStreamReader(@Nonnull final TrickplayConfig trickplayConfig) {
                mTrickplayConfig = Preconditions.checkNotNull(trickplayConfig, "TrickplayConfig");
            }

            /**
             * Reads segments from a BifFile data stream after the header has been read.
             *
             * @param stream stream containing the segments
             * @param headerData header data that was read.
             * @param byteArrayRecycler Recycler for byte arrays for reuse
             * @return the parsed segments
             * @throws IOException           if unable to read from stream
             * @throws BifContractException   if the BIF contract is violated while parsing the segments
             * @throws BufferUnderflowException if the stream was fully read while parsing segments
             */
            public SegmentsData readSegments(final InputStream stream, HeaderData headerData, ByteArrayRecycler byteArrayRecycler) throws IOException, BifContractException, BufferUnderflowException {
                // One entry per image plus the end entry, e.g. 100 images need 8 × 101 = 808
                // bytes. This is checked against the configured parse-memory limit before any
                // array is requested, so an oversized count fails as MEMORY_ALLOCATION without
                // allocating.
                final int segmentArrayLength = SEGMENT_SIZE * (headerData.getImageCount() + 1);
                if (segmentArrayLength > mTrickplayConfig.getMaxTrickplayParseMemoryBytes()) {
                    PlayerDLog.logf("DWNLD_SDK Trickplay segment request too large: %d bytes", segmentArrayLength);
                    throw new BifContractException(BifContractException.Reason.MEMORY_ALLOCATION, segmentArrayLength);
                }
                final byte[] bytearray = byteArrayRecycler.requestByteArray(segmentArrayLength);
                final int numBytesRead = stream.read(bytearray, 0, segmentArrayLength);
                if (numBytesRead < segmentArrayLength) {
                    throw new IOException("BifFile data stream ended prematurely reading the segment bytes");
                }

                final ByteBuffer currentImage = ByteBuffer.wrap(bytearray);
                currentImage.order(ByteOrder.LITTLE_ENDIAN);
                final ImmutableList.Builder<SegmentData> builder = ImmutableList.builder();

                int imgEndPos = 0;
                int maximumImageSize = DEFAULT_IMAGE_SIZE;
                // Off-by-one layout: imageCount images and one footer which dictates the last images size.
                for (int i = 0; i < headerData.getImageCount() + 1; i++) {
                    final int intDataOffset = currentImage.getInt();
                    // Timecode in milliseconds is the multiplier times the stored value,
                    // multiplied as long so large products do not overflow int; multiplier 1000
                    // and value 5 give 5000 ms.
                    final long timeCodeMillis = ((long) headerData.getTimecodeMultiplier() * intDataOffset);
                    final int streamOffSet = currentImage.getInt();
                    builder.add(new SegmentData(timeCodeMillis, streamOffSet));
                    // The first entry only sets the start point; each later gap from the previous
                    // offset is a candidate, so offsets 100, 600 and 1400 give sizes 500 and 800
                    // and a maximum of 800.
                    if (i != 0) {
                        final int calculatedMaxSize = streamOffSet - imgEndPos;
                        maximumImageSize = Math.max(maximumImageSize, calculatedMaxSize);
                    }
                    imgEndPos = streamOffSet;
                }
                // The largest image is held to the same memory limit, because parseResult requests
                // an array of exactly this size.
                if (maximumImageSize > mTrickplayConfig.getMaxTrickplayParseMemoryBytes()) {
                    PlayerDLog.logf("DWNLD_SDK Image size request too large: %d bytes", maximumImageSize);
                    throw new BifContractException(BifContractException.Reason.MEMORY_ALLOCATION, maximumImageSize);
                }
                return new SegmentsData(builder.build(), maximumImageSize);
            }
        }

        /**
         * Reads an image from a BifFile data stream.
         */
        private static class BifImageStreamReader {
            public InputStream readImage(final InputStream stream,
                                         final int imageSize,
                                         final ByteArrayRecycler byteArrayRecycler) throws IOException {
                // Returns a stream over exactly imageSize bytes of the possibly larger recycled
                // array; a short read raises IOException.
                final byte[] bytearray = byteArrayRecycler.requestByteArray(imageSize);
                final int numBytesRead = stream.read(bytearray, 0, imageSize);
                if (numBytesRead < imageSize) {
                    throw new IOException("BifFile data stream ended prematurely reading the images");
                }
                return new ByteArrayInputStream(bytearray, 0, imageSize);
            }
        }

        /**
         * Immutable pair of header values: how many images the file holds and the factor that
         * turns table time values into milliseconds.
         */
        private static class HeaderData {
            private final int mImageCount;
            private final int mTimecodeMultiplier;

            public HeaderData(final int imageCount,
                              final int timecodeMultiplier) {
                mImageCount = imageCount;
                mTimecodeMultiplier = timecodeMultiplier;
            }

            public int getImageCount() {
                return mImageCount;
            }

            public int getTimecodeMultiplier() {
                return mTimecodeMultiplier;
            }
        }

        /**
         * Parsed segment table plus the largest gap between consecutive offsets, used to size the
         * image buffer.
         */
        private static class SegmentsData {
            private final ImmutableList<SegmentData> mSegments;
            private final int mMaxImageSize;

            public SegmentsData(final ImmutableList<SegmentData> segments,
                                final int maxImageSize) {
                mSegments = segments;
                mMaxImageSize = maxImageSize;
            }

            public ImmutableList<SegmentData> getSegments() {
                return mSegments;
            }

            public int getMaxImageSize() {
                return mMaxImageSize;
            }
        }

        /**
         * One table entry: the frame's timecode in milliseconds and its start offset in the file.
         */
        private static class SegmentData {
            private final long mTimecodeMillis;
            private final int mImageStartOffset;

            public SegmentData(final long timecodeMillis,
                               final int imageStartOffset) {
                mTimecodeMillis = timecodeMillis;
                mImageStartOffset = imageStartOffset;
            }

            public long getTimecodeMillis() {
                return mTimecodeMillis;
            }

            public int getImageStartOffset() {
                return mImageStartOffset;
            }
        }
    }

    /**
     * Provider for {@link com.amazon.video.sdk.avod.playbackclient.trickplay.download.TrickplayPlugin}
     * instances.
     */
    public static class PluginProvider implements Provider<TrickplayPlugin> {
        private final Context mContext;
        private final DownloadService mDownloadService;

        /**
         * Public constructor.
         *
         * @param context the application context.
         * @param downloadService the download service instance.
         */
        public PluginProvider(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
        }

        @Override
        public TrickplayPlugin get() {
            // Each get returns a new plugin with its own holder and default collaborators, while
            // every plugin still shares the static lock.
            return new TrickplayPlugin(mContext, mDownloadService);
        }
    }
}
