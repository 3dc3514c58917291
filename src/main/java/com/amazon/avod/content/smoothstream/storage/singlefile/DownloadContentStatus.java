package com.amazon.avod.content.smoothstream.storage.singlefile;

import java.io.IOException;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface that defines how the state of downloaded media files must
 * be stored in order to be fully reconstructable and to be
 * usable in a multi-threading environment
 */

public interface DownloadContentStatus {
    /**
    * Retrieve the current download status for a media file
    *
    * @param fileName of the media file
    * @return The current state of the media file or null if the file is unknown
    */
    @Nullable
    MediaFileStatus getMediaFileStatus(@Nonnull final String fileName);

    /**
     * Add a media file and return its MediaFileStatus object, replacing
     * an existing MediaFileStatus for the same file
     *
     * @param fileName for the media file
     * @param bitrate of the media file
     * @param fileSizeBytes of the media file
     */
    @Nonnull
    MediaFileStatus addMediaFileStatus(final String fileName, final int bitrate, final long fileSizeBytes);

    /**
     * Get a view of the files that are currently in a store
     *
     * @return a Set of file names that are currently defined in the store
     */
    @Nonnull
    Set<String> getFileNames();

    /**
     * Persists every file status so a later load can rebuild the store. Throws IOException when
     * the backing storage cannot be written.
     */
    void save() throws IOException;
}
