package com.amazon.avod.qahooks;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.avod.fileio.MediaStoreFileUtil;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nonnull;

/**
 * A parser for QA Hook overriding file that outputs an immutable map of settings (i.e., name/value
 * pairs). The file format is the Java properties file format, see {@link Properties}.
 *
 * <p>This parser will handle the parsing in both ways:
 *  - reading the raw file directly
 *  - falling back to MediaStore when the raw file cannot be opened on newer Android versions
 */
public class CoreQAOverrideSettingsParser {
    /**
     * Holds the result of the parse done in the constructor.
     */
    @Deprecated
    protected ImmutableMap<String, String> mSettings;

    /**
     * @deprecated Use {@link CoreQAOverrideSettingsParser#parse(File, Context)} directly.
     * @param overrideFile The QA Hooks override raw file object.
     * @param context Android Context, used for the MediaStore fallback.
     */
    @Deprecated
    public CoreQAOverrideSettingsParser(@Nonnull final File overrideFile,
                                        @Nonnull final Context context) {
        mSettings = parse(overrideFile, context);
    }

    @Nonnull
    public static ImmutableMap<String, String> parse(@Nonnull final File overrideFile,
                                                     @Nonnull final Context context) {

        // A missing file yields an empty map, so having no override file means having no settings.
        if (!overrideFile.exists()) {
            log("QAHooks: %s override file doesn't exist", overrideFile);
            return ImmutableMap.of();
        }

        // Try-with-resources closes the stream on every return path, including the early empty-map
        // return.
        try (final InputStream fis = getInputStream(overrideFile, context)) {
            if (fis == null) { // The MediaStore fallback may not find the file
                log("QAHooks: unable to open %s override file", overrideFile);
                return ImmutableMap.of();
            }

            final Properties props = new Properties();
            // When a key repeats in the file, the later value replaces the earlier one during
            // load.
            props.load(fis);

            final ImmutableMap.Builder<String, String> settingsBuilder =
                    ImmutableMap.<String, String>builder();
            // stringPropertyNames returns each key once, so the builder never sees a duplicate
            // key, which would make build throw.
            for (final String key : props.stringPropertyNames()) {
                settingsBuilder.put(key, props.getProperty(key));
            }

            final ImmutableMap<String, String> ret = settingsBuilder.build();
            log("QAHooks: loaded %d key/value pairs from %s", ret.size(), overrideFile);
            return ret;
        } catch (final IOException e) {
            log("QAHooks: IOException while reading from %s: %s", overrideFile, e.getMessage());
        }

        return ImmutableMap.of();
    }

    private static void log(final String logString, final Object... logStringParams) {
        // logString is a String.format pattern; "%d" needs an integer argument such as ret.size().
        Log.i("AmazonVideo.QAHooks", String.format(logString, logStringParams));
    }

    private static InputStream getInputStream(@Nonnull final File overrideFile,
                                              @Nonnull final Context context)
                                              throws FileNotFoundException {
        // Below Android Q only the raw file is tried, and a FileNotFoundException reaches parse as
        // an IOException.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return new FileInputStream(overrideFile);
        } else {
            // Try the raw file first, then fall back to MediaStore
            try {
                return new FileInputStream(overrideFile);
            } catch (final FileNotFoundException e) {
                final MediaStoreFileUtil mediaStoreFileUtil = new MediaStoreFileUtil();
                return mediaStoreFileUtil.openInputStream(overrideFile.getName(), context);
            }
        }
    }
}
