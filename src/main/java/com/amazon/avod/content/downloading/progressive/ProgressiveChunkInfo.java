package com.amazon.avod.content.downloading.progressive;

import java.io.Serializable;
import java.util.Locale;

/**
 * Metadata relative to a chunk of data that need to be persisted
 * for progressive downloads.
 */
@Deprecated
public final class ProgressiveChunkInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps lists persisted earlier readable by
     * SerializableStreamStatus.deserialize.
     */
    private static final long serialVersionUID = -5717589997631485802L;
    private final int mChunkIndex;
    private boolean mDownloaded;
    private String mDownloadTime;

    /**
     * Constructor.
     */
    public ProgressiveChunkInfo(final int chunkIndex) {
        // The time string is only a label for toString. isDownloaded relies on mDownloaded alone.
        this.mDownloadTime = "NotDownload";
        this.mDownloaded = false;

        this.mChunkIndex = chunkIndex;
    }

    /**
     * Mark chunk status as downloaded.
     */
    public void setDownloaded() {
        this.mDownloaded = true;
        this.mDownloadTime = "Downloaded";
    }

    /**
     * Mark chunk as downloaded at an unknown time.
     */
    public void setDownloadedUnknown() {
        // This differs from setDownloaded only in the label shown by toString.
        this.mDownloaded = true;
        this.mDownloadTime = "Unknown";
    }

    /**
     * Is the chunk fully downloaded.
     * @return
     *      <code>true</code> if chunk is downloaded. Or <code>false</code> if
     *      not.
     */
    public boolean isDownloaded() {
        return this.mDownloaded;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Chunk %d downloaded: %s at %s",
                this.mChunkIndex,
                this.mDownloaded ? "true" : "false",
                this.mDownloadTime);
    }
}
