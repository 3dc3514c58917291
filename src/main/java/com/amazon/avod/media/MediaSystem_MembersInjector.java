/*
 * Writes each injected dependency of MediaSystem straight into its field. There is one static
 * method per field. The methods do not check for null and do not depend on each other, so they can
 * run in any order. Each stores exactly what it is given, and none of them calls into the
 * instance.
 */
package com.amazon.avod.media;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.aloysius.AloysiusInitializer;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;

import java.util.Set;

import javax.inject.Provider;

/**
 * Member injection of {@link MediaSystem}: sets its injected fields, as the Dagger component
 * does when it injects the media system.
 */
public final class MediaSystem_MembersInjector {
    private MediaSystem_MembersInjector() {
    }

    /**
     * The field holds a Provider, so a BaseDrmSystem is obtained only when the media system calls
     * get() on it, not at injection time.
     */
    public static void injectMBaseDrmSystem(final MediaSystem instance, final Provider<BaseDrmSystem> value) {
        // Assigning directly requires the field to be reachable from this package.
        instance.mBaseDrmSystem = value;
    }

    public static void injectMEventReporterFactory(final MediaSystem instance, final EventReporterFactory value) {
        instance.mEventReporterFactory = value;
    }

    public static void injectMLibrariesLoader(final MediaSystem instance, final PlaybackNativeLibrariesLoader value) {
        instance.mLibrariesLoader = value;
    }

    public static void injectMFileSystem(final MediaSystem instance, final FileSystem value) {
        instance.mFileSystem = value;
    }

    public static void injectMProfiler(final MediaSystem instance, final MediaProfiler value) {
        instance.mProfiler = value;
    }

    /**
     * The set is stored by reference, so the media system sees the same Set instance it was given.
     */
    public static void injectMLibraries(final MediaSystem instance, final Set<LoadableNativeLibrary> value) {
        instance.mLibraries = value;
    }

    public static void injectMRendererSchemeController(final MediaSystem instance, final RendererSchemeController value) {
        instance.mRendererSchemeController = value;
    }

    public static void injectMPlaybackMediaEventReportersFactory(final MediaSystem instance, final PlaybackMediaEventReporters.Factory value) {
        instance.mPlaybackMediaEventReportersFactory = value;
    }

    public static void injectMAloysiusInitializer(final MediaSystem instance, final AloysiusInitializer value) {
        instance.mAloysiusInitializer = value;
    }

    public static void injectMSonarClientSDK(final MediaSystem instance, final SonarClientSDK value) {
        instance.mSonarClientSDK = value;
    }

    public static void injectMSonarConfig(final MediaSystem instance, final SonarConfigInterface value) {
        instance.mSonarConfig = value;
    }

    /**
     * The components are held behind a Provider, so the set is produced only when get() is called.
     */
    public static void injectMComponentProvider(final MediaSystem instance, final Provider<Set<MediaComponent>> value) {
        instance.mComponentProvider = value;
    }
}
