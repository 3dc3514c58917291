package com.amazon.avod.media.framework.libraries;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Maps;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Initializes and loads the playback native libraries, optionally from the paths prepared by
 * {@link PlaybackNativeLibrariesCopier}, and notifies registered listeners once a library has
 * been loaded.
 */
@Singleton
public class PlaybackNativeLibrariesLoader {
    /**
     * Copied-library file paths are built as base + "/lib" + name + ".so". For example, base
     * "/data/x" and name "foo" give "/data/x/libfoo.so".
     */
    private static final String NATIVE_LIBRARY_NAME_PREFIX = "/lib";
    private static final String NATIVE_LIBRARY_EXTENSION = ".so";
    /**
     * Bounds waitForInitialization to 20 seconds.
     */
    private static final long NATIVE_LIBRARIES_LOADING_TIMEOUT_MILLIS = 20000L;

    /**
     * Sentinel value that signals that the library has not been loaded.
     */
    @Nullable
    public static final String NATIVE_LIBRARY_PATH_NOT_LOADED = null;

    /**
     * Sentinel value that indicates that the Native Library was loaded successfully via
     * System.loadLibrary() without an explicit path.
     */
    public static final String NATIVE_LIBRARY_PATH_LOADED_INDIRECT = "";

    /**
     * Starts at one and is counted down only after every library of every loadable library has
     * loaded. Any failed load leaves it at one.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * Guards mListenerMap and every LibraryListenerEntry in it. Listeners are invoked while this
     * lock is held.
     */
    private final Object mMapSyncObject = new Object();
    private final ExecutorService mExecutor;
    /**
     * Keyed by the runtime class of each LoadableNativeLibrary, as passed from getClass(), so
     * callers must register with that same class.
     */
    private final Map<Type, LibraryListenerEntry> mListenerMap = Maps.newHashMap();

    private final PlaybackNativeLibrariesCopier mPlaybackNativeLibrariesCopier;

    /**
     * Constructs an instance of {@link PlaybackNativeLibrariesLoader}.
     */
    @Inject
    public PlaybackNativeLibrariesLoader(@Nonnull final MediaSystemSharedContext context) {
        mExecutor = context.getExecutorService();
        mPlaybackNativeLibrariesCopier = new PlaybackNativeLibrariesCopier(
                context.getAppContext());
    }

    /**
     * Initializes each native library and loads them.
     *
     * @param nativeLibraries              The native libraries which need to be loaded.
     * @param deviceIdentity               The Device Identity.
     * @param hasExternalStoragePermission Whether the app has permission to the external
     *                                     storage. If the app does NOT have permission, no
     *                                     copied library paths are used.
     */
    public void loadLibrariesAsync(@Nonnull final Set<LoadableNativeLibrary> nativeLibraries,
                                   @Nonnull final DeviceIdentity deviceIdentity,
                                   final boolean hasExternalStoragePermission) {
        // Runs on the executor in this order: every library is initialized before any library is
        // loaded.
        mExecutor.execute(() -> {
            initializeNativeLibraries(nativeLibraries);
            loadNativeLibraries(nativeLibraries, deviceIdentity, hasExternalStoragePermission);
        });
    }

    /**
     * Blocks the caller until main initialization of the native libraries has occurred. This method
     * does not guarantee any listeners have completed their initialization.
     *
     * @return true if initialization succeeded, false otherwise
     */
    public boolean waitForInitialization() {
        try {
            // Returns true only if the latch reached zero within the timeout. It does not wait for
            // listener notifications, which are separate executor tasks.
            if (mLatch.await(NATIVE_LIBRARIES_LOADING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                return true;
            }
            PlayerDLog.errorf("PlaybackNativeLibrariesLoader: Loading native libraries has "
                    + "timed out. Potential dead-lock in one of the libraries that's being "
                    + "loaded in a static function.");
        } catch (InterruptedException e) {
            PlayerDLog.errorf("PlaybackNativeLibrariesLoader: Loading native libraries was "
                    + "interrupted");
        }
        return false;
    }

    private void initializeNativeLibraries(@Nonnull final Set<LoadableNativeLibrary>
                                                   nativeLibraries) {
        for (final LoadableNativeLibrary nativeLibrary : nativeLibraries) {
            nativeLibrary.initialize();
        }
    }

    private void loadNativeLibraries(
            @Nonnull final Set<LoadableNativeLibrary> nativeLibraries,
            @Nonnull final DeviceIdentity deviceIdentity,
            final boolean hasExternalStoragePermission) {
        // The copier is initialized only with permission. loadNativeLibrary reads its paths only
        // under the same flag, so the two stay consistent.
        if (hasExternalStoragePermission) {
            mPlaybackNativeLibrariesCopier.initialize(deviceIdentity);
        }

        // Iterate over each loadable native library.
        for (final LoadableNativeLibrary loadableNativeLibrary  : nativeLibraries) {
            final List<String> libraryNames = loadableNativeLibrary.getLibraryNames();
            // A loadable library with no names is skipped and does not stop the others from
            // loading.
            if (libraryNames == null || libraryNames.size() == 0) {
                PlayerDLog.errorf("PlaybackNativeLibrariesLoader: Native library list is null or empty");
                continue;
            }

            // Loop over the list of native libraries that the loadable native library depends on.
            for (final String libraryName : libraryNames) {
                PlayerDLog.logf("PlaybackNativeLibrariesLoader: Loading library %s", libraryName);
                final String libraryPath = loadNativeLibrary(libraryName,
                        hasExternalStoragePermission);
                // Reference comparison against the null sentinel. The indirect sentinel "" is a
                // non-null value, so it counts as loaded.
                if (libraryPath == NATIVE_LIBRARY_PATH_NOT_LOADED) {
                    PlayerDLog.warnf("PlaybackNativeLibrariesLoader: Failed to load Library: %s", libraryName);
                    // Returning here skips the latch countdown, so waitForInitialization returns
                    // false once its timeout expires.
                    return;
                }
                // Submitted as a separate task, so listeners run asynchronously and may run after
                // the latch is released. One task is submitted per library name.
                mExecutor.submit(() -> {
                    notifyListenerOnLoad(loadableNativeLibrary.getClass(), libraryPath);
                });
            }
        }
        mLatch.countDown();
    }

    /**
     * Add a LibraryLoadedListener for the given library. If the library has already been loaded,
     * the listeners will be invoked immediately.
     *
     * At all times maintain the invariant: If LoadableNativeLibrary subclass A is part of the key
     * set of the listener map, then:
     *
     * mListenerMap.containsKey(A) --> listener callback must be called when mIsLoaded == true.
     */
    public void addLibraryLoadedListener(final Type libraryType,
                                         final LibraryLoadedListener libraryLoadedListener) {
        synchronized (mMapSyncObject) {
            // The entry may already exist, either from an earlier listener or from
            // notifyListenerOnLoad having marked the type loaded before any listener was added.
            if (mListenerMap.containsKey(libraryType)) {
                final LibraryListenerEntry libraryListenerEntry = mListenerMap.get(libraryType);
                libraryListenerEntry.addListener(libraryLoadedListener);
                if (libraryListenerEntry.mIsLoaded) {
                    libraryListenerEntry.notifyListeners();
                }
            } else {
                // The first listener for a type creates an entry that is not loaded.
                // notifyListenerOnLoad later marks it loaded and notifies.
                mListenerMap.put(libraryType, new LibraryListenerEntry(false,
                        NATIVE_LIBRARY_PATH_NOT_LOADED, libraryLoadedListener));
            }
        }
    }

    /**
     * Loads a given native library immediately.
     */
    @Nullable
    private String loadNativeLibrary(@Nonnull final String libraryName,
                                     final boolean canAccessDownloadedLibraries) {
        // Attempt to load the custom path of the library
        if (canAccessDownloadedLibraries) {
            final List<String> libraryBasePaths
                    = mPlaybackNativeLibrariesCopier.getInitializedLibraryPaths();

            // Copied base paths are tried in order, and the first one that loads wins. The base
            // path is returned, not the full file path.
            for (final String libraryBasePath : libraryBasePaths) {
                if (libraryBasePath == null) {
                    continue;
                }

                final String libraryPath = libraryBasePath + NATIVE_LIBRARY_NAME_PREFIX + libraryName
                        + NATIVE_LIBRARY_EXTENSION;
                if (loadNativeLibraryDirect(libraryPath)) {
                    return libraryBasePath;
                }
            }
        }

        // Fallback to loading the library without specifying an explicit path.
        if (loadNativeLibraryIndirect(libraryName)) {
            return NATIVE_LIBRARY_PATH_LOADED_INDIRECT;
        }

        return NATIVE_LIBRARY_PATH_NOT_LOADED;
    }

    /**
     * Directly loads a native library using the System.load() call.
     */
    @Deprecated
    private boolean loadNativeLibraryDirect(@Nonnull final String fullPath) {
        try {
            // Errors are caught so that the next base path, and then the indirect load, can still
            // be tried.
            System.load(fullPath);
            PlayerDLog.logf("PlaybackNativeLibrariesLoader: Success! Directly loaded native library " +
                    "%s", fullPath);
            return true;
        } catch (UnsatisfiedLinkError e) {
            PlayerDLog.warnf("PlaybackNativeLibrariesLoader: Unsatisfied link error. Directly loading " +
                    "native library %s.", fullPath);
        } catch (SecurityException e) {
            PlayerDLog.warnf("PlaybackNativeLibrariesLoader: Security exception. Directly loading " +
                    "native library %s.", fullPath);
        }

        return false;
    }

    private boolean loadNativeLibraryIndirect(@Nonnull final String libraryName) {
        try {
            // The bare name is mapped to the platform file name. For example, "foo" becomes
            // "libfoo.so" on Android.
            System.loadLibrary(libraryName);
            PlayerDLog.logf("PlaybackNativeLibrariesLoader: Success! Indirectly loaded native library " +
                    "%s", libraryName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            PlayerDLog.exceptionf(e, "PlaybackNativeLibrariesLoader: Unsatisfied link error. Loading native library" +
                    " %s failed with %s", libraryName, e.toString());
        } catch (SecurityException e) {
            PlayerDLog.exceptionf(e, "PlaybackNativeLibrariesLoader: Security exception. Loading native library %s" +
                    " failed with %s", libraryName, e.toString());
        }

        return false;
    }

    /**
     * The type is the runtime class of the loadable library. It must match the key used in
     * addLibraryLoadedListener.
     */
    private void notifyListenerOnLoad(@Nonnull final Type type, @Nullable String libraryPath) {
        synchronized (mMapSyncObject) {
            if (mListenerMap.containsKey(type)) {
                final LibraryListenerEntry libraryListenerEntry = mListenerMap.get(type);
                libraryListenerEntry.mIsLoaded = true;
                libraryListenerEntry.mLibraryPath = libraryPath;
                libraryListenerEntry.notifyListeners();
            } else {
                // By adding this entry to mListenerMap, we ensure that that any future calls
                // to addLibraryLoadedListener will have their callbacks invoked.
                mListenerMap.put(type, new LibraryListenerEntry(true, libraryPath, null));
            }
        }
    }

    /**
     * Fields are read and written only under mMapSyncObject. mListeners stays null until the first
     * non-null listener is added.
     */
    private static class LibraryListenerEntry {

        public List<LibraryLoadedListener> mListeners;
        public boolean mIsLoaded;
        public String mLibraryPath;

        public LibraryListenerEntry(boolean isLoaded, @Nullable String libraryPath,
                                    LibraryLoadedListener listener) {
            mIsLoaded = isLoaded;
            mLibraryPath = libraryPath;
            addListener(listener);
        }

        public LibraryListenerEntry(boolean isLoaded) {
            mIsLoaded = isLoaded;
        }

        public void addListener(LibraryLoadedListener listener) {
            // Null listeners are dropped, so a null listener still creates an entry but registers
            // nothing.
            if (listener != null) {
                if (mListeners == null) {
                    mListeners = new ArrayList<LibraryLoadedListener>();
                }
                mListeners.add(listener);
            }
        }

        public void notifyListeners() {
            if (mListeners != null) {
                for (LibraryLoadedListener listener : mListeners) {
                    if (listener != null) {
                        listener.onLibraryLoaded(mLibraryPath);
                    }
                }
            }
        }
    }

    /**
     * Invokes callback when a requested native library is loaded.
     */
    public interface LibraryLoadedListener {
        /**
         * @param libraryPath Base path the library was loaded from, or an empty string if it was
         *                    loaded without an explicit path.
         */
        void onLibraryLoaded(@Nullable String libraryPath);
    }
}
