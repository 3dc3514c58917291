/*
 * Parses a Smooth Streaming manifest held in a byte buffer using the native parser library and
 * wraps the result in a RubyManifest. Before the first parse it waits for the native libraries to
 * load and checks that the native library version matches the version the JNI class expects. Each
 * successful parse returns a new manifest that owns its native handle.
 */
package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.ManifestParser;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 * Implementation of ManifestParser that employs the native manifest parser library.
 */
public class RubyManifestParser implements ManifestParser {
    private final RubyManifestParserJni mJni;
    private final PlaybackNativeLibrariesLoader mLibrariesLoader;
    /**
     * Set only after a successful version check, so a failed check is run again on the next parse.
     */
    private boolean mInitialized;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    /**
     * Creates an instance of a parser that uses the native manifest parser library.
     * @param loader Libraries loader.
     */
    public RubyManifestParser(final PlaybackNativeLibrariesLoader loader) {
        // Uses a new JNI instance and the singleton Smooth Streaming playback config.
        this(new RubyManifestParserJni(), loader, SmoothStreamingPlaybackConfig.INSTANCE);
    }

    /**
     * Creates an instance of a parser that uses the native manifest parser library.
     * @param jni JNI to access native library.
     */
    RubyManifestParser(final RubyManifestParserJni jni,
                       final PlaybackNativeLibrariesLoader loader,
                       @Nonnull final SmoothStreamingPlaybackConfig playbackConfig) {
        mJni = jni;
        mLibrariesLoader = loader;
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    @Override
    public Manifest parse(final InputStream inputStream, final int bufferSize) throws MediaException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Manifest parse(final byte[] buffer, final int bufferIndex, final int length) throws MediaException {
        // Initialization is deferred to the first byte-array parse, so building the parser does
        // not block on native library loading.
        if (!mInitialized) {
            initialize();
        }

        // The config flag is passed through to choose whether the native side keeps parsed data in
        // native memory.
        final long manifestHandle = mJni.parseBufferModed(buffer, bufferIndex, length,
                mPlaybackConfig.shouldUseNativeMemoryForManifest());
        // A zero handle means the native parse produced no manifest; it is turned into a
        // ContentException instead of being wrapped.
        if (manifestHandle == 0) {
            throw new ContentException(ContentException.ContentError.FAILED_TO_PARSE_MANIFEST,
                "Native code return null but not throw any exception!!!");
        }
        return new RubyManifest(manifestHandle, mJni);
    }

    /**
     * Initializes the manifest parser.
     */
    private void initialize() {
        // Blocks until the native libraries are loaded, since getLibraryVersion below is a native
        // call.
        mLibrariesLoader.waitForInitialization();

        final String expectedVersion = RubyManifestParserJni.EXPECTED_LIBRARY_VERSION;
        final String nativeVersion = mJni.getLibraryVersion();
        // A mismatch throws IllegalStateException naming both versions; for example, an expected
        // version of 1.3 fails against any other native string.
        Preconditions.checkState(Objects.equal(expectedVersion, nativeVersion),
                "Smooth streaming manifest parser mismatched: java expects version of %s while native version is %s",
                expectedVersion, nativeVersion);

        mInitialized = true;
    }
}
