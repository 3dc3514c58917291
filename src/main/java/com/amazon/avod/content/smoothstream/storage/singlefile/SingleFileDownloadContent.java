package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/*
 * This class encapsulates all the file media and downloading information needed to satisfy offline playback
 * through a SingleFileContentStore. Currently includes all file names and the current status of the
 * downloading process for a mezzanine.
 */
public class SingleFileDownloadContent {

    /**
     * The map is kept as passed, not copied, so later changes the caller makes to it show through
     * getFileNameMediaFileMap().
     */
    private final Map<String, MediaFile> mFileNameMediaFileMap;
    private final DownloadContentStatus mDownloadContentStatus;

    /**
     * Public Constructor
     * @param fileNameMediaFileMap
     *          The file media data from all files for this offline playback content.
     * @param downloadContentStatus
     *          The current download status for this offline playback content.
     */
    public SingleFileDownloadContent(@Nonnull final Map<String, MediaFile> fileNameMediaFileMap,
                                @Nonnull final DownloadContentStatus downloadContentStatus) {
        // A null argument fails here with a NullPointerException that names it, so neither getter
        // can return null.
        mFileNameMediaFileMap = Preconditions.checkNotNull(fileNameMediaFileMap, "fileNameMediaFileMap");
        mDownloadContentStatus = Preconditions.checkNotNull(downloadContentStatus, "downloadContentStatus");
    }

    @Nonnull
    public Map<String, MediaFile> getFileNameMediaFileMap() {
        return mFileNameMediaFileMap;
    }

    @Nonnull
    public DownloadContentStatus getDownloadContentStatus() {
        return mDownloadContentStatus;
    }
}
