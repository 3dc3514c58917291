package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.Chunk;

/**
 * Implementation of {@link Chunk} backed by the native manifest parser.
 */
class RubyChunk implements Chunk {
    private final long mTimeStamp;
    private final long mDuration;

    /**
     * Use static method newChunkFromHandle instead.
     */
    RubyChunk(final long timeStamp, final long duration) {
        mTimeStamp = timeStamp;
        mDuration = duration;
    }

    /**
     * Creates a Chunk based on given chunk index.
     * @param streamIndexHandle handle to stream index that chunk belongs to
     * @param chunkIndex index of the chunk
     * @param jni JNI to access native library
     * @return newly created chunk
     */
    static RubyChunk newChunkFromHandle(final long streamIndexHandle, final int chunkIndex,
                                        final RubyManifestParserJni jni) {
        // Native returns [timeStamp, duration] for this chunk. Both are copied into fields, so the
        // chunk reads no native memory afterwards.
        final long[] metaData = jni.getChunkMetaData(streamIndexHandle, chunkIndex);
        return new RubyChunk(metaData[0], metaData[1]);
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }
}
