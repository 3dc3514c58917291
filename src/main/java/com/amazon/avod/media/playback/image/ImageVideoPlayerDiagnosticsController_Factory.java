/*
 * Dagger factory for the diagnostics controller. Each get builds a new controller with the
 * no-argument constructor, while create hands out one shared factory.
 */
package com.amazon.avod.media.playback.image;

import dagger.internal.Factory;

public final class ImageVideoPlayerDiagnosticsController_Factory implements Factory<ImageVideoPlayerDiagnosticsController> {

    @Override
    public ImageVideoPlayerDiagnosticsController get() {
        // A new controller is built on every call; none is cached.
        return newInstance();
    }

    public static ImageVideoPlayerDiagnosticsController_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ImageVideoPlayerDiagnosticsController newInstance() {
        return new ImageVideoPlayerDiagnosticsController();
    }

    /**
     * The holder class is initialized on the first create call, and JVM class initialization
     * creates exactly one INSTANCE.
     */
    private static final class InstanceHolder {
        private static final ImageVideoPlayerDiagnosticsController_Factory INSTANCE = new ImageVideoPlayerDiagnosticsController_Factory();
    }

}
