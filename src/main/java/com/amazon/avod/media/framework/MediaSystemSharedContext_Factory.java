/*
 * Supplies MediaSystemSharedContext instances through the Dagger Factory interface, with one
 * lazily created factory shared by all callers of create().
 */
package com.amazon.avod.media.framework;

import dagger.internal.Factory;

public final class MediaSystemSharedContext_Factory implements Factory<MediaSystemSharedContext> {
    @Override
    public MediaSystemSharedContext get() {
        // Each call builds a new context with its own 8-thread pool.
        return newInstance();
    }

    public static MediaSystemSharedContext_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static MediaSystemSharedContext newInstance() {
        return new MediaSystemSharedContext();
    }

    private static final class InstanceHolder {
        private static final MediaSystemSharedContext_Factory INSTANCE = new MediaSystemSharedContext_Factory();
    }
}
