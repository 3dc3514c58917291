/*
 * Binds the DRM system interface to the PlayReady implementation as one shared instance, and adds
 * the license cleaner to the set of media components.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.DrmSystemImpl;
import com.amazon.avod.media.framework.MediaComponent;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import javax.inject.Singleton;

/**
 * Provides implementations of drm and content protection related API singletons.
 */
@dagger.Module
public class DrmModule_Dagger {

    @Provides @Singleton
    BaseDrmSystem provideBaseDrmSystem(final DrmSystemImpl drmSystem) {
        return drmSystem;
    }

    @Provides
    @IntoSet
    MediaComponent provideLicenseCleaner(final DrmLicenseCleaner drmLicenseCleaner) {
        return drmLicenseCleaner;
    }

}
