/*
 * Saves a set of subtitle presets as a JSON file and fetches each preset's icon into the same
 * folder. It also reads the file back into presets. The folder is the storage helper's general
 * file directory plus the relative path from SubtitleConfig. Save and read compute it the same
 * way, so they use the same file. Reading falls back to SubtitlePresets.DEFAULT_PRESETS when the
 * file is missing or cannot be read or parsed as JSON.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePreset;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePresets;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for handling serializing subtitle presets to disk.
 */
class PresetSerializer {

    /**
     * Name of the presets file inside the preset folder; preset icons are written next to it.
     */
    static final String PRESETS_FILE_NAME = "subtitlepresets.json";

    private final SubtitleConfig mSubtitleConfig;
    private final StorageHelper mStorageHelper;
    private final ObjectMapper mObjectMapper;
    private final PresetIconDownloader mIconDownloader;

    /**
     * Uses the shared singletons, a new icon downloader and the shared Jackson mapper. The other
     * constructor takes each of these explicitly.
     */
    PresetSerializer() {
        this(SubtitleConfig.getInstance(), StorageHelper.getInstance(), new PresetIconDownloader(), JacksonCache.OBJECT_MAPPER);
    }

    PresetSerializer(@Nonnull final SubtitleConfig subtitleConfig,
                     @Nonnull final StorageHelper storageHelper,
                     @Nonnull final PresetIconDownloader iconDownloader,
                     @Nonnull final ObjectMapper objectMapper) {
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
        mIconDownloader = Preconditions.checkNotNull(iconDownloader, "iconDownloader");
        mObjectMapper = Preconditions.checkNotNull(objectMapper, "objectMapper");
    }

    /**
     * Persists the given subtitle presets to disk under a known filename
     * and downloads the icon of each preset next to it.
     *
     * @return boolean whether or not the presets were able to be saved to disk.
     */
    public boolean savePresetsToDisk(@Nonnull final SubtitlePresets subtitlePresets) {
        Preconditions.checkNotNull(subtitlePresets, "Cannot save null presets to disk");
        try {
            // createParentDirs creates the preset folder if it is missing, because writing the
            // file fails when its directory does not exist.
            final File rootStorageFolder = getPresetDirectoryPath();
            final File subtitlePresetsFile = new File(rootStorageFolder, PRESETS_FILE_NAME);
            Files.createParentDirs(subtitlePresetsFile);
            PlayerDLog.devf("Saving subtitle preset file to disk at %s", subtitlePresetsFile);

            // The custom serializers are registered on the mapper before writing. This makes the
            // outer object and each nested preset use the formats that fromJson can parse back.
            final SimpleModule module = new SimpleModule();
            module.addSerializer(SubtitlePresets.class, new SubtitlePresets.SubtitlePresetsSerializer(SubtitlePresets.class));
            module.addSerializer(SubtitlePreset.class, new SubtitlePresets.SubtitlePresetSerializer(SubtitlePreset.class));

            mObjectMapper.registerModule(module);
            mObjectMapper.writeValue(subtitlePresetsFile, subtitlePresets);

            // Icons are fetched one at a time after the presets file is written. An IOException
            // from any download ends the loop, and the method returns false even though the
            // presets file is already on disk.
            for (final SubtitlePreset preset : subtitlePresets.getPresets()) {
                mIconDownloader.downloadIcon(rootStorageFolder, preset, mStorageHelper);
            }
            return true;
        } catch (final IOException e) {
            PlayerDLog.exceptionf(e, "IO error trying to persist subtitle presets");
        }
        return false;
    }

    /**
     * Reads the saved presets file from disk and returns the {@link SubtitlePresets} object from
     * file. If the presets can't be read, returns the default presets.
     *
     * @return The saved {@link SubtitlePresets} from disk. If this can't be read, returns
     * {@link SubtitlePresets#DEFAULT_PRESETS}.
     */
    @Nonnull
    public SubtitlePresets readPresetsFromDisk() {
        final File rootStorageFolder = getPresetDirectoryPath();
        final File subtitlePresetsFile = new File(rootStorageFolder, PRESETS_FILE_NAME);

        if (!subtitlePresetsFile.exists()) {
            PlayerDLog.logf("No subtitle presets exist on disk, returning defaults");
            // return the DEFAULT presets if we don't find any in our storage location
            return SubtitlePresets.DEFAULT_PRESETS;
        }

        try {
            // Reads the file with the platform default charset and parses it with org.json, so
            // saved data goes through the same fromJson path as any other JSON. Only IOException
            // and JSONException fall back to the defaults. Runtime exceptions from fromJson, such
            // as a wrong preset count or an unparseable color, reach the caller.
            final String presetsFileContents = Files.toString(subtitlePresetsFile, Charset.defaultCharset());
            final JSONObject jsonPresets = new JSONObject(presetsFileContents);
            return SubtitlePresets.fromJson(jsonPresets);
        } catch (final IOException e) {
            PlayerDLog.exceptionf(e, "IO error trying to read subtitle presets");
        } catch (final JSONException e) {
            PlayerDLog.exceptionf(e, "Error trying to build JSON object out of subtitle preset string");
        }
        PlayerDLog.logf("Could not read subtitle presets from disk, returning defaults");
        return SubtitlePresets.DEFAULT_PRESETS;
    }

    /**
     * Both savePresetsToDisk and readPresetsFromDisk call this, so they always agree on the
     * folder.
     */
    private File getPresetDirectoryPath() {
        final File rootStorageFolder = mStorageHelper.getGeneralFileDir();
        return new File(rootStorageFolder, mSubtitleConfig.getRelativePath());
    }

    /**
     * Downloads the icons for subtitle presets.
     */
    static class PresetIconDownloader {
          /**
           * Skips a preset whose icon URL is null. Otherwise it reads the whole response into
           * memory and writes it to the preset folder under the preset's normalized icon filename,
           * replacing any existing file. An IOException from opening the URL or writing the file
           * propagates to the caller.
           */
          public void downloadIcon(@Nonnull final File rootStorageFolder, @Nonnull final SubtitlePreset preset, @Nonnull final StorageHelper storageHelper) throws IOException {

              final URL url = preset.getIconUrl();

              if (url != null) {
                final String iconName = preset.getNormalizedIconFilename();
                final File iconFile = new File(rootStorageFolder, iconName);
                PlayerDLog.devf("Saving subtitle preset icon %s to disk at %s", iconName, iconFile);

                try(InputStream inputStream = url.openStream()) {
                    final byte[] byteArray = ByteStreams.toByteArray(inputStream);
                    Files.write(byteArray, iconFile);
                } catch (ArrayIndexOutOfBoundsException e) {
                    PlayerDLog.logf("Unable to download icon for subtitle preset: %s", iconName);
                }
            }
          }
    }
}
