/*
 * Saves each manifest payload as a UTF-8 JSON file under the configured external storage path, in
 * a folder per device id and consumption id, named by the payload's milliseconds since epoch. The
 * static clearData is a separate cleanup step that removes the whole storage directory, and the
 * shared flag lets it act at most once per class load. Write failures are logged rather than
 * thrown, so one bad payload does not stop the rest.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class ExternalStorageManifestWriter implements ManifestUploader {

    // Ensures on first invocation, we clear out any left over data from previous runs
    private static AtomicBoolean hasClearedData = new AtomicBoolean(false);

    /**
     * Deletes the storage directory and everything inside it.
     */
    public static void clearData() {
        // The && short-circuits, so the flag is claimed only while cleanup is enabled. It is
        // claimed before the directory checks, so a missing or unwritable directory still uses up
        // the one attempt.
        if (ManifestCapturerConfig.INSTANCE.getShouldCleanupExternalStorageDownloadPath() &&
                !hasClearedData.getAndSet(true)) {

            Preconditions2.checkNotMainThreadWeakly();

            final File storageDirectory = new File(ManifestCapturerConfig.INSTANCE.getExternalStorageDownloadPath());
            if (storageDirectory.exists() && storageDirectory.isDirectory() && storageDirectory.canWrite()) {
                PlayerDLog.warnf("Deleting PostManifest files at %s", storageDirectory.getAbsolutePath());
                final String[] deleteCommand = {"rm", "-rf", storageDirectory.getAbsolutePath()};
                try {
                    // exec with an argument array keeps a path containing spaces as a single
                    // argument. The returned process is not waited on, so the deletion may still
                    // be running when this method returns.
                    Runtime.getRuntime().exec(deleteCommand);
                } catch (final IOException | SecurityException ex){
                    PlayerDLog.exceptionf(ex, "IOException attempting to flush ExternalStorageManifestWriter");
                }
            }
        }
    }

    @Override
    public void upload(@Nonnull final List<PostManifestPayload> manifests) {
        Preconditions.checkNotNull(manifests, "payloads");
        for (final PostManifestPayload payload : manifests) {
            saveToDisk(payload);
        }
    }

    private void saveToDisk(final PostManifestPayload payload) {

        try {
            // For example, a base path of /sdcard/m, device D1 and consumption C9 give the folder
            // /sdcard/m/D1/C9.
            final File storageDirectory = new File(String.format(Locale.US, "%s/%s/%s",
                    ManifestCapturerConfig.INSTANCE.getExternalStorageDownloadPath(), payload.getDeviceId(), payload.getConsumptionId()));

            if (!storageDirectory.exists()) {
                // If mkdirs fails, only this payload is skipped; upload goes on with the next one.
                if (!storageDirectory.mkdirs()) {
                    PlayerDLog.errorf("Failed to create directory at: %s", storageDirectory.getAbsolutePath());
                    return;
                }
            }

            // Two payloads with the same timestamp in the same folder get the same file name, and
            // FileOutputStream truncates, so the later one replaces the earlier.
            final File toSave = new File(storageDirectory.getAbsolutePath(), String.valueOf(payload.getMsSinceEpoch()));

            final OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(toSave.getAbsoluteFile()),
                    Charsets.UTF_8
            );

            osw.write(payload.toJSON());

            osw.close();

        } catch (final UnsupportedEncodingException | FileNotFoundException ex) {
            PlayerDLog.errorf("Cannot save manifest: %s", ex.getMessage());
        } catch (final IOException ex) {
            PlayerDLog.errorf("Cannot save file: %s", ex.getMessage());
        }
    }
}
