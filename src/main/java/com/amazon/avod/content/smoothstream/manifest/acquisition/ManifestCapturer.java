/*
 * Keeps the newest main and ad manifests received during playback and hands batches of them to a
 * ManifestUploader. capture turns each raw manifest into a PostManifestPayload on a single-worker
 * scheduled executor. The upload paths move the pending payloads into a bounded evicting queue,
 * and they send the queue when an exception triggered the upload or when config asks for every
 * live or ad manifest. Each public entry point takes a private mutex, but the payload fields,
 * flags and queue are changed inside executor tasks, so their relative order comes from the
 * executor's run order. shutdown disables capture and stops the executor.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import android.os.Environment;

import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Lists;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ManifestCapturer implements ManifestCapturerInterface {
    private static final String MANIFEST_LOG_FILE = "LatestManifestXml.txt";

    private final ManifestUploader mManifestUploader;
    private final ScheduledExecutorService mManifestCapturerExecutorService;
    /**
     * Throttles captureParsedData: once the tracker reports its threshold reached within its time
     * window, parsed-data events are not recorded and trigger no continuous upload.
     */
    private final SlidingWindowEventTracker mSlidingWindowEventTracker;
    private final ManifestCapturerConfig mManifestCapturerConfig;
    /**
     * Fixed at construction from the video specification; combined with the DAI and multi-period
     * flags to classify content as live linear.
     */
    private final boolean mIsLiveStream;
    /**
     * Holds payloads waiting to be sent. Guava's EvictingQueue drops the oldest entry when full,
     * so an upload carries at most numberOfManifestsToCapture payloads.
     */
    final EvictingQueue<PostManifestPayload> mManifests;
    // This object should only be used to provide synchronization to methods involved in capturing manifests.
    // There should be no other uses for it.
    private final Object mManifestCapturerMutex;
    /**
     * Cleared by shutdown; capture and uploadInternal return early when it is false.
     */
    private boolean mIsEnabled;
    /**
     * Set when an ad manifest is captured and cleared only after a batch is actually sent; it
     * feeds the exception-upload config check and shouldUploadAllAdManifest.
     */
    private boolean mHasAdManifest;
    /**
     * Pending payloads, one per kind; a newer capture of the same kind overwrites the older one
     * before it reaches the queue.
     */
    private PostManifestPayload mLatestMainManifest;
    private PostManifestPayload mAdManifest;
    /**
     * Each capture task sets the DAI flag and resets the multi-period flag to false until
     * captureParsedData reports otherwise.
     */
    private boolean mIsLatestManifestIsDAI = false;
    private boolean mIsLatestManifestIsMultiPeriod = false;
    private final HttpClientConfig mHttpClientConfig;

    /**
     * Takes the queue size, enabled flag, time window and upload rules from the config singleton
     * and builds a one-thread executor for capture and upload work.
     */
    public ManifestCapturer(@Nonnull final ManifestUploader manifestUploader, @Nonnull final VideoSpecification videoSpecification) {
        this(manifestUploader,
        ManifestCapturerConfig.INSTANCE.getMaxHistoricalManifestsToUpload(),
        ManifestCapturerConfig.INSTANCE.isManifestCaptureEnabled(),
        ScheduledExecutorBuilder.newBuilderFor("ManifestCapturer").withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.DEBUG).build(),
        new SlidingWindowEventTracker(ManifestCapturerConfig.INSTANCE.getManifestCaptureTimeWindow(), 1),
        HttpClientConfig.getInstance(),
        ManifestCapturerConfig.INSTANCE,
        videoSpecification);
    }

    ManifestCapturer(
        @Nonnull final ManifestUploader manifestUploader,
        final int numberOfManifestsToCapture,
        final boolean isEnabled,
        @Nonnull final ScheduledExecutorService manifestCapturerExecutorService,
        @Nonnull final SlidingWindowEventTracker slidingWindowEventTracker,
        @Nonnull final HttpClientConfig httpClientConfig,
        @Nonnull final ManifestCapturerConfig manifestCapturerConfig,
        @Nonnull final VideoSpecification videoSpecification) {
        mManifestUploader = Preconditions.checkNotNull(manifestUploader, "manifestUploader");
        mManifestCapturerExecutorService = Preconditions.checkNotNull(manifestCapturerExecutorService, "scheduledExecutorService");
        mSlidingWindowEventTracker = Preconditions.checkNotNull(slidingWindowEventTracker, "slidingWindowEventTracker");
        // Guava rejects a negative size here; with a size of 0 the queue keeps nothing, so uploads
        // would send empty lists.
        mManifests = EvictingQueue.create(numberOfManifestsToCapture);
        mIsEnabled = isEnabled;
        mHttpClientConfig = Preconditions.checkNotNull(httpClientConfig, "httpClientConfig");
        mManifestCapturerMutex = new Object();
        mManifestCapturerConfig = Preconditions.checkNotNull(manifestCapturerConfig, "manifestCapturerConfig");
        mIsLiveStream = Preconditions.checkNotNull(videoSpecification, "videoSpecification").isLiveStream();
    }

    @Override
    public void capture(final long msSinceEpoch,
                        @Nonnull final ByteBuffer manifest,
                        @Nullable final String consumptionId,
                        final String deviceId,
                        @Nonnull final String url,
                        final boolean isDAI,
                        @Nullable final Map<String, List<String>> headers) {
        synchronized (mManifestCapturerMutex) {
            if (!mIsEnabled) {
                return;
            }
            Preconditions.checkNotNull(url, "url");
            Preconditions.checkNotNull(manifest, "manifest");
            // Payload creation runs on the worker thread with zero delay, so the caller only
            // queues work and the buffer is read after capture returns.
            mManifestCapturerExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    final PostManifestPayload postManifestPayload = PostManifestPayload.generateFromByteBuffer(msSinceEpoch,
                                                                                                               manifest,
                                                                                                               consumptionId,
                                                                                                               deviceId,
                                                                                                               url,
                                                                                                               headers);
                    mIsLatestManifestIsDAI = isDAI;
                    mIsLatestManifestIsMultiPeriod = false;
                    // The literal url "AdManifest" marks an ad manifest; any other url is stored
                    // as the main manifest.
                    if (url.equals("AdManifest")) {
                        mAdManifest = postManifestPayload;
                        mHasAdManifest = true;
                    } else {
                        mLatestMainManifest = postManifestPayload;
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void captureParsedData(final boolean isMultiPeriodContent) {
        synchronized (mManifestCapturerMutex) {
            // Set before the upload check so the continuous-upload config sees the current
            // multi-period state.
            mIsLatestManifestIsMultiPeriod = isMultiPeriodContent;

            // While the tracker is under its threshold, the event is recorded and a continuous
            // upload is tried; after that, parsed data only updates the multi-period flag until
            // older events fall out of the window.
            if (!mSlidingWindowEventTracker.isEventCountGreaterThanOrEqualToThreshold()) {
                mSlidingWindowEventTracker.recordEvent(TimeSpan.now());
                uploadFromContinuousTimeout();
            }
        }
    }

    @Override
    public void uploadAdManifest() {
        synchronized (mManifestCapturerMutex) {
            // No exception is passed, so pending payloads are sent only if an upload-all rule
            // holds; otherwise they just move into the queue.
            uploadInternal(null);
        }
    }

    @Override
    public void uploadFromException(@Nonnull final Exception exceptionTriggeringUpload) {
        synchronized (mManifestCapturerMutex) {
            Preconditions2.checkNotNullWeakly(exceptionTriggeringUpload, "exceptionTriggeringUpload");

            // Config decides, from the content kind and whether an ad manifest was seen, if an
            // exception may trigger an upload at all.
            if (mManifestCapturerConfig.isExceptionUploadEnabled(
                    latestManifestIsLiveLinear(), latestManifestIsMultiPeriod(), latestManifestIsDAI(), mHasAdManifest)) {
                uploadInternal(exceptionTriggeringUpload);
            }
        }
    }

    @Override
    public void uploadFromContinuousTimeout() {
        synchronized (mManifestCapturerMutex) {
            if (mManifestCapturerConfig.isContinuousUploadEnabled(
                    latestManifestIsLiveLinear(), latestManifestIsMultiPeriod(), latestManifestIsDAI())) {
                uploadInternal(null);
            }
        }
    }

    private void uploadInternal(@Nullable final Exception exceptionTriggeringUpload) {
        synchronized (mManifestCapturerMutex) {
            if (!mIsEnabled) {
                return;
            }

            mManifestCapturerExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Pending payloads move into the queue and are nulled so the same payload is
                    // not queued twice; the triggering exception is attached to each.
                    if (mLatestMainManifest != null) {
                        if (exceptionTriggeringUpload != null) {
                            mLatestMainManifest.setException(exceptionTriggeringUpload);
                        }
                        mManifests.add(mLatestMainManifest);
                        mLatestMainManifest = null;
                    }
                    if (mAdManifest != null) {
                        if (exceptionTriggeringUpload != null) {
                            mAdManifest.setException(exceptionTriggeringUpload);
                        }
                        mManifests.add(mAdManifest);
                        mAdManifest = null;
                    }
                    // Report when an exception triggered the upload but no manifest was captured
                    if (exceptionTriggeringUpload != null && mManifests.size() == 0) {
                        PlayerDLog.exceptionf(exceptionTriggeringUpload, "Tried to upload manifest for this exception but there is no manifest captured");
                    }

                    // When no condition holds, payloads stay queued and are sent with a later
                    // triggering upload, limited by the queue's eviction. The list is copied
                    // before clearing so the uploader receives its own list.
                    if (exceptionTriggeringUpload != null || shouldUploadAllLiveManifest() || shouldUploadAllAdManifest()) {
                        mManifestUploader.upload(Lists.newArrayList(mManifests));
                        mManifests.clear();
                        mHasAdManifest = false;
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void shutdown() {
        synchronized (mManifestCapturerMutex) {
            // Disabling first makes later capture and upload calls return early;
            // ExecutorService.shutdown still lets already scheduled tasks run.
            mIsEnabled = false;
            mManifestCapturerExecutorService.shutdown();
        }
    }

    /**
     * Writes the manifest text as UTF-8 to a fixed file under the external storage root, replacing
     * earlier contents; write and close failures are logged, not thrown, and Closer closes the
     * stream on every path.
     */
    private void logManifest(@Nullable final String manifest) {
        if (!mIsEnabled || manifest == null) {
            return;
        }

        final Closer closer = Closer.create();

        try {
            final File output = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), MANIFEST_LOG_FILE);
            final FileOutputStream fileOutputStream = closer.register(new FileOutputStream(output));
            fileOutputStream.write(manifest.getBytes("UTF-8"));
        } catch (final IOException e) {
            PlayerDLog.errorf("Fail to log manifest to local storage. Error: %s", e.getMessage());
        } finally {
            try {
                closer.close();
            } catch (final IOException e) {
                PlayerDLog.logf("Could not close instance of %s: %s", FileOutputStream.class.getSimpleName(), e);
            }
        }
    }

    private boolean latestManifestIsDAI() {
        return mIsLatestManifestIsDAI;
    }

    private boolean latestManifestIsMultiPeriod() {
        return mIsLatestManifestIsMultiPeriod;
    }

    private boolean latestManifestIsLiveLinear() {
        // Live linear means a live stream whose latest manifest is neither DAI nor multi-period.
        return mIsLiveStream && !latestManifestIsDAI() && !latestManifestIsMultiPeriod();
    }

    private boolean shouldUploadAllAdManifest() {
        // Needs both a captured ad manifest since the last sent batch and the config switch.
        return mHasAdManifest && mManifestCapturerConfig.shouldUploadAllAdManifest();
    }

    private boolean shouldUploadAllLiveManifest() {
        // Applies only to live streams; when it holds, every upload call sends the queue even
        // without an exception.
        return mIsLiveStream && mManifestCapturerConfig.uploadAllManifests();
    }

}
