package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

import javax.annotation.Nonnull;

/**
 * This class is responsible for serializing and de-serializing a trickplay manifest.
 */
public final class TrickplayManifestSerializer {
    private static final String TRICKPLAY_MANIFEST_FILE_NAME = "manifest.ser";
    private final StorageHelper mStorageHelper;

    public TrickplayManifestSerializer() {
        this(StorageHelper.getInstance());
    }

    /**
     * Constructor for testing injection.
     */
    TrickplayManifestSerializer(@Nonnull final StorageHelper fileSharer) {
        mStorageHelper = Preconditions.checkNotNull(fileSharer, "fileSharer");
    }

    /**
     * Serializes a TrickplayManifest object and persists it to the disk cache.
     */
    public boolean persistManifest(final VodTrickplayManifest manifest, final File trickplayDirectoryPath) {
        // Closer closes the registered streams in reverse order, the object stream before the file
        // stream. It does this in the finally block on every path, including the early return.
        final Closer closer = Closer.create();
        try {
            final File trickplayManifestFile = new File(trickplayDirectoryPath, TRICKPLAY_MANIFEST_FILE_NAME);

            // In the case the directory doesn't exist, or if the manifest file doesn't exist for some reason, create it here.
            if (!trickplayManifestFile.exists()) {
                Files.createParentDirs(trickplayManifestFile);
                // A false here, for example when the file appeared after the exists check, makes
                // the method return false without writing.
                if (!trickplayManifestFile.createNewFile()) {
                    // The file could not be created, so give up quietly.
                    return false;
                }
            }

            // FileOutputStream truncates an existing manifest, so each call replaces the whole
            // file.
            final OutputStream fileStream = closer.register(new FileOutputStream(trickplayManifestFile));
            final ObjectOutputStream objectStream = closer.register(new ObjectOutputStream(fileStream));
            objectStream.writeObject(manifest);
        } catch (final IOException e) {
            PlayerDLog.exceptionf(e, "Encountered IO error trying to persist trickplay manifest.");
            return false;
        } finally {
            try {
                // A failed close returns false even when writeObject succeeded, because buffered
                // object data may not have reached the file.
                closer.close();
            } catch (final IOException e) {
                PlayerDLog.exceptionf(e, "Encountered IO error trying to persist trickplay manifest.");
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the persisted result from the disk cache for the trickplay manifest and de-serializes it
     * into a VodTrickplayManifest object.
     */
    public VodTrickplayManifest fetchResultFromDisk(final File baseTrickplayDirectoryPath) {
        // Every outcome other than a successful read returns EMPTY_MANIFEST, never null. These
        // outcomes are a missing file, a corrupt stream, an unknown class or any other IO error.
        // Callers therefore cannot tell "never persisted" from "unreadable".
        final File manifestPath = new File(baseTrickplayDirectoryPath, TRICKPLAY_MANIFEST_FILE_NAME);
        // If this hasn't been persisted yet, just pass back an empty manifest.
        if (!manifestPath.exists()) {
            return VodTrickplayManifest.EMPTY_MANIFEST;
        }

        final Closer closer = Closer.create();
        try {
            final FileInputStream fileStream = closer.register(new FileInputStream(manifestPath));
            final ObjectInputStream objectStream = closer.register(new ObjectInputStream(fileStream));
            return (VodTrickplayManifest) objectStream.readObject();
        } catch (final FileNotFoundException e) {
            PlayerDLog.exceptionf(e, "Unexpected IO error. Trickplay manifest file no longer exists.");
        } catch (final StreamCorruptedException e) {
            PlayerDLog.exceptionf(e, "File containing trickplay manifest is not a serialized object.");
        } catch (final IOException e) {
            PlayerDLog.exceptionf(e, "Encountered IO error trying to read existing trickplay manifest.");
        } catch (final ClassNotFoundException e) {
            PlayerDLog.exceptionf(e, "Encountered deserialization error trying to read existing trickplay manifest.");
        } finally {
            try {
                closer.close();
            } catch (final IOException e) {
                PlayerDLog.exceptionf(e, "Failed to close resources.");
            }
        }
        return VodTrickplayManifest.EMPTY_MANIFEST;
    }
}
