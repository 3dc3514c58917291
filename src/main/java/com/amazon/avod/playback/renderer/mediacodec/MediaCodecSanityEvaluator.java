/*
 * Probes whether a device decoder for one MIME type is usable, running stages of increasing cost,
 * and reports every outcome to PlaybackPmetMetricReporter. It looks the codec up through
 * MediaCodecEnumerator. Only when auto scheme resolution and the matching config flags are on, it
 * then checks HE-AAC v2 profile support for AAC, the video size and frame-rate capabilities,
 * instantiation of the codec by name, and an encode/decode round trip. The round trip runs on a
 * one-thread executor bounded by a timeout. A passing round trip is stored per MIME type in
 * MediaSystemSharedPrefs, so later calls skip it. A failure at any stage logs, reports a specific
 * MediaCodecAvailabilityCode and returns false.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Range;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.MediaSystemSharedPrefs;
import com.amazon.avod.media.playback.MediaCodecEnumerator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.support.MediaCodecAvailabilityCode;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

/**
 * Evaluates MediaCodec availability (and encodes/decodes if supported)
 */
public class MediaCodecSanityEvaluator {

    /**
     * Used both as the frame rate passed to areSizeAndRateSupported and as the floor that the
     * lowest achievable frame rate must reach.
     */
    private static final Double MIN_FPS = 23.97;

    /**
     * Evaluates MediaCodec availability (and encodes/decodes if supported) for specified mimeType.
     * @param mimeType MimeType to evaluate, e.g. MediaFormat.MIMETYPE_AUDIO_AAC or MediaFormat.MIMETYPE_VIDEO_AVC
     * @param requiresSecureDecoder whether the secure variant of the codec is required
     * @param requiresHdSupport whether the device is expected to support HD
     * @return true if MediaCodec is available
     */
    public static boolean evaluateDecoderSanity(@Nonnull final String mimeType, final boolean requiresSecureDecoder, final boolean requiresHdSupport, @Nonnull final Context context) {
        Preconditions.checkNotNull(mimeType, "mimeType");
        Preconditions.checkNotNull(context, "context");
        final PlaybackPmetMetricReporter pmetMetricReporter = PlaybackPmetMetricReporter.getInstance();
        final Stopwatch stopwatch = Stopwatch.createStarted();

        // A null result means no codec for the type. Otherwise, the first element is the type
        // string used for capability lookups and the second is the codec's info.
        final Pair<String, MediaCodecInfo> codecPair = MediaCodecEnumerator.getInstance()
                .getSupportedCodec(ImmutableList.of(mimeType));
        if (codecPair == null) {
            PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL %s decoder not supported by MediaCodec, " +
                    "evaluation took: %s ms", mimeType, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.CODEC_UNSUPPORTED);
            return false;
        }

        // Read once and used to gate every optional stage. When it is false, only the enumerator
        // lookup runs, and the method reports AVAILABLE and returns true.
        final boolean evaluationEnabled = RendererSchemeResolverConfig.getInstance().isAutoSchemeResolutionEnabled();
        final MediaCodecInfo mediaCodecInfo = codecPair.getSecond();

        if (mimeType.equals(MediaFormat.MIMETYPE_AUDIO_AAC) && evaluationEnabled && MediaDefaultConfiguration.getInstance().isHEAACV2EvaluationEnabled()) {
            try {
                boolean heAacV2Supported = false;
                for( final MediaCodecInfo.CodecProfileLevel level : mediaCodecInfo.getCapabilitiesForType(codecPair.getFirst()).profileLevels) {
                    // Profile constants are compared numerically, so any advertised profile value
                    // at or above AACObjectHE_PS counts as HE-AAC v2 support.
                    if (level.profile >= MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS) {
                        PlayerDLog.logf("MediaCodecSanityEvaluator HE-AAC v2 profile is supported: AACObjectHE_PS or higher found");
                        heAacV2Supported = true;
                        break;
                    }
                }
                if (!heAacV2Supported) {
                    PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL %s HE-AAC v2 profile not supported by MediaCodec, " +
                            "evaluation took: %s ms", mimeType, stopwatch.elapsed(TimeUnit.MILLISECONDS));
                    pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.HE_AAC_V2_UNSUPPORTED);
                    return false;
                }
            } catch(final Exception e) {
                PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL %s HE-AAC v2 profile not supported by MediaCodec, " +
                        "encountered exception: %s", mimeType, e);
                pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.HE_AAC_V2_EVALUATION_ERROR, e);
                return false;
            }
        }
        if (evaluationEnabled && RendererSchemeResolverConfig.getInstance().isMediaCodecVideoCapabilitiesEvaluationEnabled()) {
            try {
                final MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(codecPair.getFirst()).getVideoCapabilities();
                // Null video capabilities, as for audio types, skip this stage and let evaluation
                // continue.
                if (videoCapabilities != null) {
                    // The HD requirement selects the 1080p band's minimum width and height;
                    // otherwise the SD band's minimums are checked.
                    final int minWidth = requiresHdSupport ? VideoResolution.ResolutionBand.HD_1080P.getMinWidth() : VideoResolution.ResolutionBand.SD.getMinWidth();
                    final int minHeight = requiresHdSupport ? VideoResolution.ResolutionBand.HD_1080P.getMinHeight() : VideoResolution.ResolutionBand.SD.getMinHeight();
                    final Double minFps = MIN_FPS;
                    if (!videoCapabilities.areSizeAndRateSupported(minWidth, minHeight, minFps)) {
                        PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL size and rate not supported: mimeType=%s, minWidth=%s, " +
                                        "minHeight=%s, minFps=%s, evaluation took %s ms",
                                mimeType, minWidth, minHeight, minFps, stopwatch.elapsed(TimeUnit.MILLISECONDS));
                        pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.SIZE_AND_RATE_UNSUPPORTED);
                        return false;
                    }
                    final Range<Double> achievableFrameRates = videoCapabilities.getAchievableFrameRatesFor(minWidth, minHeight);
                    // Fails when even the lowest achievable rate at this size falls below 23.97.
                    // For example, an achievable range of 20 to 60 fails. A null range passes.
                    if (achievableFrameRates != null && achievableFrameRates.getLower() < minFps) {
                        PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL insufficient achievable frame rate %s: mimeType=%s, " +
                                        "minWidth=%s, minHeight=%s, minFps=%s, evaluation took %s ms",
                                achievableFrameRates, mimeType, minWidth, minHeight, minFps, stopwatch.elapsed(TimeUnit.MILLISECONDS));
                        pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.INSUFFICIENT_FRAMERATE);
                        return false;
                    }
                }
            } catch (final Exception e) {
                PlayerDLog.warnf("MediaCodecSanityEvaluator video capabilities evaluation FAIL, encountered %s", e);
                pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.VIDEO_CAPABILITY_EVALUATION_ERROR, e);
                return false;
            }
        }

        // Built before the try block because the PASS and FAIL log lines below both print it; the
        // secure variant is named by appending ".secure".
        String codec = mediaCodecInfo.getName();
        if (requiresSecureDecoder) {
            codec = codec + ".secure";
        }

        ScheduledExecutorService executor = null;
        try {
            // If auto scheme resolution is enabled, create a codec to ensure it exists and nothing blows up.
            if (evaluationEnabled && RendererSchemeResolverConfig.getInstance().isMediaCodecBasicSanityEvaluationEnabled()) {
                // Creates and immediately releases the codec only to prove it can be instantiated;
                // a failure falls through to SANITY_EVALUATION_ERROR below.
                MediaCodec.createByCodecName(codec).release();
                PlayerDLog.logf("Instantiated codec %s for mimeType=%s, requiresSecureDecoder=%s, " +
                        "evaluation took %s ms", codec, mimeType, requiresSecureDecoder, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            }

            // Then try to encode & decode a simple frame, unless a previous run already passed
            final MediaSystemSharedPrefs prefs = MediaSystemSharedPrefs.getInstance();
            // One key per MIME type, for example "EncodeDecodeEvaluation:video/avc" for AVC.
            final String cspKey = String.format("%s:%s", "EncodeDecodeEvaluation", mimeType);

            if (EncodeDecodeSanityEvaluator.isMimeTypeSupported(mimeType)
                    && evaluationEnabled
                    && RendererSchemeResolverConfig.getInstance().isEncodeDecodeSanityEvaluationEnabled()
                    && !"PASS".equals(prefs.readFromPrefs(cspKey))) {
                // Run on a separate thread so the evaluation can be bounded by a timeout
                executor = ScheduledExecutorBuilder
                        .newBuilderFor(MediaCodecSanityEvaluator.class)
                        .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                        .withFixedThreadPoolSize(1)
                        .build();

                // Blocks until the task finishes or the timeout expires. A timeout or a task
                // exception lands in the catch below, so the method returns false and writes no
                // PASS.
                executor.submit(new EncodeDecodeSanityTask(mimeType, requiresHdSupport))
                        .get(MediaDefaultConfiguration.getInstance().getSanityEvaluationTimeoutMillis(),
                                TimeUnit.MILLISECONDS);
                // Reached only after get returns normally, so only a completed round trip is
                // remembered.
                prefs.writeToPrefs(cspKey, "PASS");
            }

            PlayerDLog.logf("MediaCodecSanityEvaluator PASS codec=%s, mimeType=%s, " +
                    "evaluation took %s ms", codec, mimeType, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.AVAILABLE);
            return true;
        } catch (final Exception e) {
            PlayerDLog.warnf("MediaCodecSanityEvaluator FAIL codec=%s, mimeType=%s, error=%s, " +
                    "evaluation took %s ms", codec, mimeType, e, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            pmetMetricReporter.reportMediaCodecAvailability(mimeType, MediaCodecAvailabilityCode.SANITY_EVALUATION_ERROR, e);
        } finally {
            if (executor != null) {
                // shutdown stops new work but does not interrupt a task still running after a
                // timeout; it only lets the executor end once that task finishes.
                executor.shutdown();
            }
        }
        // Reached only through the catch block; every success path has already returned true.
        return false;
    }

    /**
     * Wraps the round trip as a Callable so it can run on the executor; an exception it throws
     * reaches the caller of get as an ExecutionException.
     */
    private static class EncodeDecodeSanityTask implements Callable<Void> {
        private final String mMimeType;
        private final boolean mRequiresHdSupport;


        private EncodeDecodeSanityTask(@Nonnull final String mimeType, final boolean requiresHdSupport) {
            mMimeType = mimeType;
            mRequiresHdSupport = requiresHdSupport;
        }

        @Nullable
        @Override
        public Void call() throws PlaybackException {
            // Any PlaybackException thrown here fails the whole evaluation through the caller's
            // timeout-bounded get.
            new EncodeDecodeSanityEvaluator().testEncodeDecodeVideoFromBufferToBuffer(mMimeType, mRequiresHdSupport);
            return null;
        }
    }
}
