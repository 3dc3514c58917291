/*
 * Fetches a manifest through a RetryingObjectAcquirer, supplying callbacks that check, load, store
 * and delete the cached copy in the content store and that parse and validate the loaded bytes.
 * getManifestFromUrl reads retry counts, backoff, timeouts, compression and caching choices from
 * the config and hands them, with the callbacks, to the delegate. It then posts a
 * ManifestFetchedEvent for a non-null result. The caller-owned mIsAcquired and mIsParsed flags let
 * each startup micro-trace stop event post once across calls. A per-call flag records whether the
 * cache copy was deleted, so the cache-hit metric can be reported in a finally block.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.ManifestFetchedEvent;
import com.amazon.avod.content.qahook.QAManifestDataLogger;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingDownloadExceptionUtils;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingRequestPrioritizationUtils;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.smoothstream.manifest.validation.ManifestValidationException;
import com.amazon.avod.content.smoothstream.manifest.validation.ManifestValidator;
import com.amazon.avod.content.smoothstream.manifest.validation.ManifestValidatorFactory;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.DownloadType;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.service.QATriggerManifestAcquisitionFailure;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.util.ExponentialBackoff;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ManifestAcquirer implements ManifestAcquirerInterface {

    private final MediaProfiler mMediaProfiler;
    private final DeviceIdentity mDeviceIdentity;
    private final RetryingObjectAcquirer<Manifest> mDelegate;
    private final SmoothStreamingContentStore mContentStore;
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;
    private final ManifestParser mParser;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;
    private final ManifestValidator mManifestValidator;
    private final ManifestCapturerInterface mManifestCapturer;
    private final boolean mIsLiveStream;
    private final boolean mShouldPersistCdnManifestRedirects;
    private ContentManagementEventBus mContentEventBus;
    private final CacheMetricsReporter mCacheMetricsReporter;

    /**
     * Passed to the delegate on every acquisition, so manifest requests always allow HTTP
     * redirects.
     */
    private static final boolean ALLOW_MANIFEST_HTTP_REDIRECTS = true;

    public ManifestAcquirer(@Nonnull final DownloadService downloadService,
                            @Nonnull final ContentManagementEventBus contentEventBus,
                            @Nonnull final MediaProfiler mediaProfiler,
                            @Nonnull final SmoothStreamingContentStore contentStore,
                            @Nonnull final ManifestParser parser,
                            @Nonnull final ManifestCapturerInterface manifestCapturer,
                            final boolean isLiveStream,
                            @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Wires the production defaults: the shared playback config singleton, a fresh validator,
        // and a new RetryingObjectAcquirer that shares this download service and event bus. The
        // package-private constructor below takes each of these directly.
        this(mediaProfiler,
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                new RetryingObjectAcquirer<>(downloadService, contentEventBus), contentStore,
                new SmoothStreamingDownloadExceptionUtils(), parser,
                SmoothStreamingPlaybackConfig.INSTANCE,
                new SmoothStreamingRequestPrioritizationUtils(SmoothStreamingPlaybackConfig.INSTANCE),
                new ManifestValidatorFactory().createManifestValidator(),
                manifestCapturer,
                isLiveStream,
                SmoothStreamingPlaybackConfig.INSTANCE.shouldPersistCdnManifestRedirects(),
                contentEventBus,
                cacheMetricsReporter
        );
    }

    ManifestAcquirer(@Nonnull final MediaProfiler mediaProfiler,
                     @Nonnull final DeviceIdentity deviceIdentity,
                     @Nonnull final RetryingObjectAcquirer<Manifest> delegate,
                     @Nonnull final SmoothStreamingContentStore contentStore,
                     @Nonnull final SmoothStreamingDownloadExceptionUtils exceptionUtils,
                     @Nonnull final ManifestParser parser,
                     @Nonnull final SmoothStreamingPlaybackConfig config,
                     @Nonnull final SmoothStreamingRequestPrioritizationUtils prioritizationUtils,
                     @Nonnull final ManifestValidator manifestValidator,
                     @Nonnull final ManifestCapturerInterface manifestCapturer,
                     final boolean isLiveStream,
                     final boolean shouldPersistCdnManifestRedirects,
                     @Nonnull final ContentManagementEventBus contentEventBus,
                     @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Every object dependency is checked for null here, so a missing one fails at construction
        // rather than during acquisition.
        mMediaProfiler = Preconditions.checkNotNull(mediaProfiler, "mediaProfiler");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mDelegate = Preconditions.checkNotNull(delegate, "delegate");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mExceptionUtils = Preconditions.checkNotNull(exceptionUtils, "exceptionUtils");
        mParser = Preconditions.checkNotNull(parser, "parser");
        mConfig = Preconditions.checkNotNull(config, "config");
        mPrioritizationUtils = Preconditions.checkNotNull(prioritizationUtils, "prioritizationUtils");
        mManifestValidator = Preconditions.checkNotNull(manifestValidator, "manifestValidator");
        mManifestCapturer = Preconditions.checkNotNull(manifestCapturer, "manifestCapturer");
        mIsLiveStream = isLiveStream;
        mShouldPersistCdnManifestRedirects = shouldPersistCdnManifestRedirects;
        mContentEventBus = Preconditions.checkNotNull(contentEventBus, "contentEventBus");
        mCacheMetricsReporter = Preconditions.checkNotNull(cacheMetricsReporter, "cacheMetricsReporter");
    }

    /**
     * Micro-trace events go to the nullable eventBus argument, while ManifestFetchedEvent goes to
     * the constructor's bus. When eventBus is null, no micro-trace is posted and the two flags are
     * never read.
     */
    @Override
    public Manifest getManifestFromUrl(@Nonnull final ContentUrlSelector contentUrlSelector,
                                       @Nonnull final String encodeId,
                                       @Nonnull final File storagePath, @Nonnull final PlayableContent content,
                                       @Nonnull final ContentSessionType sessionType,
                                       final boolean skipCache,
                                       @Nonnull final DrmScheme drmScheme,
                                       @Nonnull final LifecycleProfiler lifecycleProfiler,
                                       final @Nullable String requestTag,
                                       @Nonnull final ContentType contentType,
                                       @Nullable final ContentManagementEventBus eventBus,
                                       final AtomicBoolean mIsAcquired,
                                       final AtomicBoolean mIsParsed) throws ContentException {
        final boolean useCompressedDownloads = mConfig.isManifestDownloadCompressionEnabled();
        final boolean useCompressedStorage = mContentStore.supportsCompressedManifests(sessionType);
        // Set by deleteLocalObject during this call, so a cache copy that was dropped is not
        // reported as a cache hit.
        final AtomicBoolean manifestCacheDeleted = new AtomicBoolean(false);

        final RetryingObjectAcquirer.RetryingObjectAcquirerCallbacks<Manifest> rtwCallbacks =
                new RetryingObjectAcquirer.RetryingObjectAcquirerCallbacks<Manifest>() {
            @Override
            public boolean localObjectExists() {
                return mContentStore.isManifestAvailable(sessionType, storagePath, content, encodeId);
            }

            @Override
            public Manifest readLocalObject(@Nullable Map<String, List<String>> responseHeaders) throws ContentException {
                final ByteBuffer buffer;
                mMediaProfiler.start(ProfilerMetrics.RTW_LOAD_MANIFEST_FROM_DISK);
                // The profiler stop and the AcquireManifest stop event sit in finally, so they
                // happen even when loading throws. getAndSet lets only the first read among calls
                // sharing mIsAcquired post the stop event, and that event always reports Success.
                try {
                    buffer = mContentStore.loadManifest(sessionType, storagePath, content, encodeId);
                } finally {

                    mMediaProfiler.stop(ProfilerMetrics.RTW_LOAD_MANIFEST_FROM_DISK);
                    if ((eventBus != null) && (!mIsAcquired.getAndSet(true))) {
                        eventBus.postEvent(new AloysiusMicroTraceReporter.MicroTraceDispatchEvent(
                                AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.AcquireManifest,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepState.Stop,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null));
                    }
                }

                mMediaProfiler.start(ProfilerMetrics.RTW_PARSE_MANIFEST);
                // The capturer gets a slice, which shares the bytes but has its own position, so
                // anything it reads does not move the position the parser starts from. The capture
                // time is the current wall clock in milliseconds since epoch.
                mManifestCapturer.capture(new Date().getTime(), (ByteBuffer) buffer.slice().rewind(), contentUrlSelector.getCurrentContentUrl().getSessionId(),
                        mDeviceIdentity.getDeviceId(),
                        getObjectUrl(contentUrlSelector.getCurrentContentUrl()),
                        contentUrlSelector.getCurrentContentUrl().isTnf(),
                        responseHeaders);

                lifecycleProfiler.start(LifecycleProfilerMetrics.PARSE_MANIFEST);
                // Only get is used here. The flag is claimed by the stop event in the finally
                // below, so once any parse has finished, no further start event is posted.
                if ((eventBus != null) && (!mIsParsed.get())) {
                    eventBus.postEvent(new AloysiusMicroTraceReporter.MicroTraceDispatchEvent(
                            AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                            AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.ParseManifest,
                            AloysiusMicroTraceReporter.AloysiusMicroTraceStepState.Start,
                            AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit, null, null));
                }
                try {
                    // The parsed manifest is returned only if the validator accepts it. Its
                    // multi-period flag is recorded for capture first, even when validation then
                    // fails.
                    Manifest parsedManifest = mParser.parse(buffer, drmScheme);
                    mManifestCapturer.captureParsedData(parsedManifest.isMultiPeriod());
                    return mManifestValidator.validate(parsedManifest);
                } catch (final ManifestValidationException | IllegalArgumentException ex) {
                    mManifestCapturer.uploadFromException(ex);
                    throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, ex.getMessage(), null, URLUtils.nullWhenMalformed(getObjectUrl(contentUrlSelector.getCurrentContentUrl())));
                } finally {
                    mMediaProfiler.stop(ProfilerMetrics.RTW_PARSE_MANIFEST);
                    lifecycleProfiler.end(LifecycleProfilerMetrics.PARSE_MANIFEST);
                    if ((eventBus != null) && (!mIsParsed.getAndSet(true))) {
                        eventBus.postEvent(new AloysiusMicroTraceReporter.MicroTraceDispatchEvent(
                                AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.ParseManifest,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepState.Stop,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null));
                    }
                    // Releasing the buffer comes last in finally, after the parser and capturer
                    // calls that use it, and happens on success and failure alike.
                    mContentStore.releaseBuffer(sessionType, buffer);
                }
            }

            @Override
            public void deleteLocalObject() {
                // The flag is set before deleting, so the cache-hit metric is false even if the
                // delete itself throws.
                manifestCacheDeleted.set(true);
                mContentStore.deleteErroredContent(sessionType, storagePath, content, encodeId);
            }

            @Override
            public String getObjectUrl(final ContentUrl contentUrl) {
                // When the override is enabled, every content URL maps to the same override value,
                // which is also what is captured and reported in errors.
                return mConfig.isManifestUrlOverrideEnabled() ? mConfig.getManifestUrlOverrideValue()
                        : contentUrl.getUrl();
            }

            @Override
            public Map<String, String> getObjectHeaders() {
                return Collections.emptyMap();
            }


            @Override
            public void save(@Nonnull final InputStream contents, final int contentSize) throws ContentException {
                // The manifest is stored compressed only when compressed downloads are enabled and
                // the store supports them for this session type. ACQUIRE_MANIFEST ends only in
                // this callback, not in readLocalObject.
                mContentStore.storeManifest(sessionType, storagePath, content, encodeId, contents, contentSize, useCompressedDownloads && useCompressedStorage);
                lifecycleProfiler.end(LifecycleProfilerMetrics.ACQUIRE_MANIFEST);
            }

            @Override
            public ContentException translateException(@Nonnull final Exception exception, @Nullable DownloadStatistics downloadStatistics) {
                // The translator gets only the exception and any download statistics; its second
                // argument is always null here.
                return mExceptionUtils.translateExceptionForManifest(exception, null, downloadStatistics);
            }
        };

        // The AcquireManifest start is posted with get, leaving the flag to be claimed by the stop
        // event in readLocalObject. The start may therefore repeat on later calls until some call
        // has read a manifest.
        mMediaProfiler.start(ProfilerMetrics.RTW_ACQUIRE_MANIFEST);
        lifecycleProfiler.start(LifecycleProfilerMetrics.ACQUIRE_MANIFEST);
        if ((eventBus != null) && (!mIsAcquired.get())) {
            eventBus.postEvent(new AloysiusMicroTraceReporter.MicroTraceDispatchEvent(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.AcquireManifest,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepState.Start,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit, null, null));
        }

        // Checked once before the delegate runs, so the cache-hit metric reflects whether a local
        // copy existed at the start of this call.
        final boolean localObjectExists = rtwCallbacks.localObjectExists();

        try {
            // Runs inside the try, so the finally still reports the cache metric and stops the
            // profiler if this hook throws.
            QATriggerManifestAcquisitionFailure.getInstance().blockManifestAcquisitionIfEnabled();

            // The try count, and the timeout below, differ for live streams, chosen by the
            // constructor's isLiveStream flag rather than by contentType.
            final int numTries = mConfig.getNumberOfManifestDownloadTries(mIsLiveStream);

            // The exponential backoff is null when the config disallows it; the fixed streaming
            // retry delay is passed to the delegate either way.
            final ExponentialBackoff exponentialBackoff = mConfig.isManifestRetryWithExponentialBackoffAllowed()
                    ? new ExponentialBackoff(
                            mConfig.getManifestDownloadRetryMinBackoffMillis().getTotalMilliseconds(),
                            mConfig.getManifestDownloadRetryMaxBackoffMillis().getTotalMilliseconds(),
                            mConfig.getManifestDownloadRetryBackoffGrowthFactor())
                    : null;

            final DownloadRequestPriority downloadRequestPriority = mPrioritizationUtils.computeManifestPriority(sessionType);
            // Both are the negations of the compression choices. With compressed downloads enabled
            // but unsupported by the store, requestUncompressed is false, storageEncodingSupported
            // is true, and save stores the manifest uncompressed.
            final boolean requestUncompressed = !useCompressedDownloads;
            final boolean storageEncodingSupported = !useCompressedStorage;
            final boolean requestEncodedDashManifest = mConfig.requestEncodedDashManifest();
            final TimeSpan manifestDownloadTimeout =
                    mIsLiveStream ? mConfig.getLiveManifestDownloadTimeout() : mConfig.getManifestDownloadTimeout();

            final DownloadType manifestDownloadType = DownloadType.MANIFEST;

            // Response caching depends on contentType: for live content it is off whatever the
            // config says.
            final boolean manifestResponseCacheEnabled =
                    !ContentType.isLive(contentType) && mConfig.isManifestResponseCacheEnabled();
            // Redirect destinations are kept only for live streams, and only when the config asks
            // for persisted CDN redirects.
            final boolean shouldKeepRedirectDestinationCache = mIsLiveStream
                    && mShouldPersistCdnManifestRedirects;

            final Manifest manifest = mDelegate.acquireObject(contentUrlSelector, content,
                    sessionType, numTries, mConfig.getStreamingRetryDelayBackoff(),
                    exponentialBackoff, rtwCallbacks, downloadRequestPriority,
                    requestUncompressed, storageEncodingSupported, requestEncodedDashManifest,
                    manifestDownloadTimeout, skipCache, requestTag, manifestDownloadType,
                    contentType, manifestResponseCacheEnabled, ALLOW_MANIFEST_HTTP_REDIRECTS,
                    shouldKeepRedirectDestinationCache);

            // The delegate's result may be null. A null manifest is returned as is, with no event
            // posted and no QA logging.
            if (manifest != null) {
                mContentEventBus.postEvent(new ManifestFetchedEvent(manifest));
                if (Framework.isDebugConfigurationEnabled()) {
                    QAManifestDataLogger.INSTANCE.onManifestAcquire(manifest.isMultiPeriod());
                }
            }

            return manifest;

        } finally {
            // Runs on success and failure alike. For example, a local copy present at the start,
            // skipCache false and no delete give a hit. If deleteLocalObject ran during the call,
            // the same case is reported as a miss.
            mCacheMetricsReporter.setIsManifestCacheHit(localObjectExists &&
                    !skipCache && !manifestCacheDeleted.get());
            mMediaProfiler.stop(ProfilerMetrics.RTW_ACQUIRE_MANIFEST);
        }
    }

    @Override
    public void shutdown() {
        // Shutdown reaches only the capturer, and cancel below reaches only the delegate; neither
        // touches the content store.
        mManifestCapturer.shutdown();
    }

    @Override
    public void cancel() {
        mDelegate.cancel();
    }

    /**
     * Names of the media profiler timings started and stopped in getManifestFromUrl and
     * readLocalObject.
     */
    private static class ProfilerMetrics {
        private static final String RTW_ACQUIRE_MANIFEST = "rtwAcquireManifest";
        private static final String RTW_LOAD_MANIFEST_FROM_DISK = "rtwLoadManifestFromDisk";
        private static final String RTW_PARSE_MANIFEST = "rtwParseManifest";
    }
}
