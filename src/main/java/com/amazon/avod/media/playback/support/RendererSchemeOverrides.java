/*
 * Three independent boolean overrides for the renderer and DRM choice, read through getters, with
 * a value class that returns exactly the booleans it was built with. Whoever reads them decides
 * precedence, since nothing here orders or combines them.
 */
package com.amazon.avod.media.playback.support;

import com.google.common.base.MoreObjects;

/**
 * Renderer choices forced by the SDK's configuration instead of the device evaluation.
 */
public interface RendererSchemeOverrides {
    /**
     * @return true to force the MediaCodec renderer with software PlayReady
     */
    boolean getForceMediaCodecSwPlayReady();

    /**
     * @return true to force the MediaCodec renderer with MediaDrm
     */
    boolean getForceMediaCodecMediaDrm();

    /**
     * @return true to force Widevine as the DRM scheme
     */
    boolean getForceWidevine();

    /**
     * Fixed overrides, as given by the SDK's configuration.
     */
    final class RendererSchemeOverridesData implements RendererSchemeOverrides {
        /**
         * Final fields, so an instance never changes after construction.
         */
        private final boolean mForceMediaCodecSwPlayReady;
        private final boolean mForceMediaCodecMediaDrm;
        private final boolean mForceWidevine;

        /**
         * Argument order matches the getter order; no combination is rejected, so all three may be
         * true at once.
         */
        public RendererSchemeOverridesData(final boolean forceMediaCodecSwPlayReady,
                final boolean forceMediaCodecMediaDrm, final boolean forceWidevine) {
            mForceMediaCodecSwPlayReady = forceMediaCodecSwPlayReady;
            mForceMediaCodecMediaDrm = forceMediaCodecMediaDrm;
            mForceWidevine = forceWidevine;
        }

        @Override
        public boolean getForceMediaCodecSwPlayReady() {
            return mForceMediaCodecSwPlayReady;
        }

        @Override
        public boolean getForceMediaCodecMediaDrm() {
            return mForceMediaCodecMediaDrm;
        }

        @Override
        public boolean getForceWidevine() {
            return mForceWidevine;
        }

        @Override
        public String toString() {
            // Lists all three flags by name, for logs.
            return MoreObjects.toStringHelper(this)
                    .add("forceMediaCodecSwPlayReady", mForceMediaCodecSwPlayReady)
                    .add("forceMediaCodecMediaDrm", mForceMediaCodecMediaDrm)
                    .add("forceWidevine", mForceWidevine)
                    .toString();
        }
    }
}
