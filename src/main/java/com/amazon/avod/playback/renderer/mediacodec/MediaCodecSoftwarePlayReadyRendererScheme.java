/*
 * Decides whether this device can play through MediaCodec decoders with software PlayReady DRM,
 * then builds the DRM session, capability detector and renderers for that path. The outer class
 * holds no playback state of its own except its last availability result; every other call is
 * forwarded to one shared inner scheme object. The expected order is isAvailable, then initialize,
 * then the getters and createRenderer. Calling them out of order gives nulls or an
 * IllegalStateException. Because the inner object is static, the session and detector set up by
 * initialize are shared by every outer instance.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.content.Context;

import com.amazon.avod.drm.SoftwarePlayReadyNativeLibrary;
import com.amazon.avod.media.drm.SoftwarePlayReadyDrmSession;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.AvailabilityCode;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeOverrides;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A {@link RendererScheme} that resolves to {@link MediaCodecRenderer} and {@link com.amazon.avod.drm.SoftwarePlayReadyNativeLibrary}.
 * All calls are delegated to a single shared scheme instance.
 */
public class MediaCodecSoftwarePlayReadyRendererScheme implements RendererScheme {

    /**
     * A {@link RendererScheme} that resolves to {@link MediaCodecRenderer}
     * and {@link com.amazon.avod.drm.SoftwarePlayReadyNativeLibrary}
     */
    private static class MediaCodecRendererSchemeApi17 implements RendererScheme {

        /**
         * Eager single instance created when the inner class loads. Every outer scheme forwards to
         * it, so a second initialize call from any outer object replaces the session and detector
         * for all of them.
         */
        private static final MediaCodecRendererSchemeApi17 INSTANCE = new MediaCodecRendererSchemeApi17();

        /**
         * Immutable one-entry set built in the constructor; getNativeLibraries hands back this
         * same set on every call.
         */
        private final Set<LoadableNativeLibrary> mNativeLibraries;
        private final RendererSchemeResolverConfig mRendererSchemeResolverConfig;
        /**
         * Null until isAvailable runs. Each call replaces it, including on failure, so
         * getAvailabilityStatus always reports the latest check.
         */
        private AvailabilityStatus mAvailabilityStatus;
        /**
         * This field and the next two stay null until initialize runs, so getDrmFramework,
         * getCapabilityDetector and createRenderer must come after it.
         */
        private MediaSystemSharedContext mContext;
        private SoftwarePlayReadyDrmSession mDrmFramework;
        private MediaCodecDeviceCapabilityDetector mCapabilityDetector;
        private static final RendererSchemeType mRendererSchemeType = RendererSchemeType.MEDIACODEC_SOFTWAREPLAYREADY;

        private MediaCodecRendererSchemeApi17() {
            mNativeLibraries = ImmutableSet.<LoadableNativeLibrary>of(
                    new SoftwarePlayReadyNativeLibrary()
            );
            mRendererSchemeResolverConfig = RendererSchemeResolverConfig.getInstance();
        }

        /**
         * Checks run in order and the first failing required decoder decides the result. For
         * example, if audio and AVC pass, the HEVC flag is off and the AV1 flag is on but the av01
         * decoder fails, the result is AVAILABLE with the plain SD software PlayReady profile.
         */
        @Override
        @Nonnull
        public AvailabilityStatus isAvailable(@Nonnull final Context context) {
            // verify that audio decoder can be instantiated
            if(!MediaCodecSanityEvaluator.evaluateDecoderSanity("audio/mp4a-latm", false, false, context)) {
                // The assignment inside the return records the failure, so getAvailabilityStatus
                // sees it as well.
                return mAvailabilityStatus = new AvailabilityStatus(AvailabilityCode.AUDIO_CODEC_UNSUPPORTED);
            }

            // verify video decoder can be instantiated
            if(!MediaCodecSanityEvaluator.evaluateDecoderSanity("video/avc", false, false, context)) {
                return mAvailabilityStatus = new AvailabilityStatus(AvailabilityCode.VIDEO_AVC_CODEC_UNSUPPORTED);
            }

            // verify video HEVC decoder can be instantiated if HEVC evaluation is enabled
            if(mRendererSchemeResolverConfig.isHevcEvaluationForMediaCodecSoftwarePlayreadyEnabled() &&
                    !MediaCodecSanityEvaluator.evaluateDecoderSanity("video/hevc", false, false, context)) {
                return mAvailabilityStatus = new AvailabilityStatus(AvailabilityCode.VIDEO_HEVC_CODEC_UNSUPPORTED);
            }

            // use the AV1 profile if AV1 evaluation is enabled and the AV1 decoder can be instantiated
            if(mRendererSchemeResolverConfig.isAv1EvaluationForMediaCodecSoftwarePlayreadyEnabled() &&
                    MediaCodecSanityEvaluator.evaluateDecoderSanity("video/av01", false, false, context)) {
                mAvailabilityStatus = new AvailabilityStatus(AvailabilityCode.AVAILABLE,
                        ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1,
                        mRendererSchemeResolverConfig.isAutoSchemeResolutionEnabled());
            } else {
                mAvailabilityStatus = new AvailabilityStatus(AvailabilityCode.AVAILABLE,
                        ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY,
                        mRendererSchemeResolverConfig.isAutoSchemeResolutionEnabled());
            }

            return mAvailabilityStatus;
        }

        /**
         * The DRM session is built from the app context, file system and library loader. The
         * detector then receives that session, and only afterwards is the session initialized. The
         * profiler and override settings are not used here.
         */
        @Override
        public void initialize(@Nonnull final MediaSystemSharedContext context,
                               @Nonnull final MediaProfiler profiler,
                               @Nonnull final FileSystem fileSystem,
                               @Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader,
                               @Nonnull final RendererSchemeOverrides overrideSettings) {
            // The stored context is later passed to every renderer built by createRenderer.
            mContext = Preconditions.checkNotNull(context, "context");
            mDrmFramework = new SoftwarePlayReadyDrmSession(context.getAppContext(), fileSystem, nativeLibrariesLoader);
            mCapabilityDetector = new MediaCodecDeviceCapabilityDetector(
                    context,
                    mDrmFramework);

            // Runs last, after the detector already holds the session, so both share one
            // initialized session object.
            mDrmFramework.initialize();
        }

        @Override
        @Nonnull
        public Set<LoadableNativeLibrary> getNativeLibraries() {
            return mNativeLibraries;
        }

        @Override
        @Nonnull
        public DrmFramework getDrmFramework() {
            return mDrmFramework;
        }

        @Override
        @Nonnull
        public DeviceCapabilityDetector getCapabilityDetector() {
            return mCapabilityDetector;
        }

        /**
         * Builds a new renderer on every call, and each one shares this scheme's single DRM
         * session and capability detector.
         */
        @Override
        @Nonnull
        public VideoRenderer createRenderer() {
            return new MediaCodecRenderer(
                    mContext,
                    mDrmFramework,
                    mCapabilityDetector);
        }

        @Override
        public void notifyReset() {
            // No-op.
        }

        @Nonnull
        @Override
        public RendererSchemeType getSchemeType() {
            return mRendererSchemeType;
        }

        @Nonnull
        @Override
        public AvailabilityStatus getAvailabilityStatus() {
            // Throws IllegalStateException if isAvailable has never run on the inner object.
            Preconditions.checkState(mAvailabilityStatus != null,
                    "Must call isAvailable() before calling getAvailabilityStatus()");
            return mAvailabilityStatus;
        }
    }

    /**
     * Kept apart from the inner object's status. Only this outer object's isAvailable sets it, so
     * it is unaffected when another outer instance re-runs the check.
     */
    private AvailabilityStatus mAvailabilityStatus;

    @Nonnull
    @Override
    public AvailabilityStatus isAvailable(@Nonnull final Context context) {
        // The inner result is stored here as well as inside the shared inner object, which other
        // outer instances may overwrite later.
        mAvailabilityStatus = MediaCodecRendererSchemeApi17.INSTANCE.isAvailable(context);

        return mAvailabilityStatus;
    }

    @Override
    public void initialize(@Nonnull final MediaSystemSharedContext context,
                           @Nonnull final MediaProfiler profiler,
                           @Nonnull final FileSystem fileSystem,
                           @Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader,
                           @Nonnull final RendererSchemeOverrides overrideSettings) {
        MediaCodecRendererSchemeApi17.INSTANCE.initialize(
                context,
                profiler,
                fileSystem,
                nativeLibrariesLoader,
                overrideSettings);
    }

    @Override
    @Nonnull
    public Set<LoadableNativeLibrary> getNativeLibraries() {
        return MediaCodecRendererSchemeApi17.INSTANCE.getNativeLibraries();
    }

    @Override
    @Nonnull
    public DrmFramework getDrmFramework() {
        return MediaCodecRendererSchemeApi17.INSTANCE.getDrmFramework();
    }

    @Override
    @Nonnull
    public DeviceCapabilityDetector getCapabilityDetector() {
        return MediaCodecRendererSchemeApi17.INSTANCE.getCapabilityDetector();
    }

    @Nonnull
    @Override
    public VideoRenderer createRenderer() {
        return MediaCodecRendererSchemeApi17.INSTANCE.createRenderer();
    }

    @Override
    @Nonnull
    public RendererSchemeType getSchemeType() {
        return MediaCodecRendererSchemeApi17.INSTANCE.getSchemeType();
    }

    @Override
    public void notifyReset() {
        // Forwards to the inner notifyReset, which does nothing, so a reset keeps the existing
        // session and detector.
        MediaCodecRendererSchemeApi17.INSTANCE.notifyReset();
    }

    @Nonnull
    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        // Checks this object's own field, so it throws until this outer instance has called
        // isAvailable, even if another instance already did.
        Preconditions.checkState(mAvailabilityStatus != null,
                "Must call isAvailable() before calling getAvailabilityStatus()");
        return mAvailabilityStatus;
    }
}
