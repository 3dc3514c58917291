package com.amazon.avod.content.downloading.progressive;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.serialization.SerializationException;
import com.amazon.avod.util.serialization.SerializationUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Metadata relative to full set of chunk that need be persisted
 * for progressive download.
 */
public class SerializableStreamStatus implements Serializable {
    /**
     * The fixed serialVersionUID keeps persisted status readable while fields stay compatible.
     */
    private static final long serialVersionUID = -8235364848320757401L;
    private final int mTotalChunks;
    /**
     * Holds -1 when no chunk was downloaded, as produced by deserialize.
     */
    private final int mLastDownloaded;

    /**
     * @param totalChunks
     *      The total number of chunks for a stream.
     * @param lastDownloadedChunk
     *      The last chunk.
     */
    public SerializableStreamStatus(final int totalChunks, final int lastDownloadedChunk) {
        this.mTotalChunks = totalChunks;
        this.mLastDownloaded = lastDownloadedChunk;
    }

    /**
     * @return
     *      index of last downloaded chunk when download was interrupted.
     */
    public int getLastDownloaded() {
        return this.mLastDownloaded;
    }

    /**
     * @return
     *      the full chunk amount for a given stream.
     */
    public int getTotalChunks() {
        return this.mTotalChunks;
    }

    @Nonnull
    @Override
    public String toString() {
        return "SerializableStreamStatus [mTotalChunks=" + mTotalChunks + ", mLastDownloaded="  + mLastDownloaded + "]";
    }

    public byte[] serialize() throws ContentException {
        try {
            return SerializationUtils.serialize(this);
        } catch (final SerializationException exception) {
            PlayerDLog.exceptionf(exception);

            // Serialization failures are reported as DISK_ERROR.
            throw new ContentException(ContentException.ContentError.DISK_ERROR,
                    "Serialization exception.",
                    exception);
        }
    }

    /**
     * Deserialize an instance of this class.
     *
     * It handles both a serialized instance of this class and a serialized list of
     * {@link ProgressiveChunkInfo}.
     *
     * @param metaDataStream the input stream with the serialized object
     * @return a restored instance of this class with the stored details.
     */
    @SuppressWarnings("unchecked")
    public static SerializableStreamStatus deserialize(final InputStream metaDataStream) throws ContentException {
        final Object deserializedObject;
        try {
            deserializedObject = SerializationUtils.deserialize(metaDataStream);
        } catch (final SerializationException exception) {
            PlayerDLog.exceptionf(exception);

            // Read failures are reported as DISK_ERROR, the same as write failures.
            throw new ContentException(ContentException.ContentError.DISK_ERROR,
                    "Serialization exception.",
                    exception);
        }

        // The current format is returned unchanged. Anything else is treated as a chunk list.
        if (deserializedObject instanceof SerializableStreamStatus) {
            return (SerializableStreamStatus) deserializedObject;
        }

        // Otherwise a list of chunk infos; the last downloaded chunk ends the downloaded prefix.
        final List<ProgressiveChunkInfo> chunks = (ArrayList<ProgressiveChunkInfo>) deserializedObject;
        // -1 means no leading chunk was downloaded. An empty list gives (0, -1).
        int lastDownloaded = -1;
        // The scan stops at the first chunk not downloaded, so later downloaded chunks are
        // ignored. Example: [yes, yes, no, yes] gives lastDownloaded 1 with 4 total chunks.
        for (int i = 0; i < chunks.size() && (chunks.get(i)).isDownloaded(); ++i) {
            lastDownloaded = i;
        }

        return new SerializableStreamStatus(chunks.size(), lastDownloaded);
    }
}
