/*
 * Exposes one native stream index as a StreamIndex. Language, name, URL and type are copied from
 * native metadata when it is built. Chunks and quality levels are read through JNI on first
 * request and cached, while the display aspect ratio is read from native code on every call. The
 * handle comes from RubyManifest, which also supplies the shared time scale.
 */
package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.Chunk;
import com.amazon.avod.playback.smoothstream.QualityLevel;
import com.amazon.avod.playback.smoothstream.StreamIndex;

/**
 * Implementation of StreamIndex owns some instance variables in C structure, but not all of them.
 */
class RubyStreamIndex implements StreamIndex {
    private final long mStreamHandle;
    private final RubyManifestParserJni mJni;
    private final String mLanguage;
    private final String mName;
    private final String mUrl;
    private final String mType;
    /**
     * Copied from the owning manifest rather than read from this stream's native data.
     */
    private final long mTimeScale;
    private Chunk[] mChunks = null;
    private QualityLevel[] mQualityLevels = null;

    /**
     * Create an instance that uses the given data from the native memory.
     *
     * @param streamHandle handle to stream index in native memory.
     * @param jni JNI to access native library.
     */
    RubyStreamIndex(final long streamHandle, final RubyManifestParserJni jni,
                    final long timeScale) {
        mStreamHandle = streamHandle;
        mJni = jni;

        // String metadata order is language, name, URL, type.
        final String[] metaData = mJni.getStreamIndexMetaData(streamHandle);
        mLanguage = metaData[0];
        mName = metaData[1];
        mUrl = metaData[2];
        mType = metaData[3];

        mTimeScale = timeScale;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public Chunk[] getChunks() {
        // Built once, with one RubyChunk per native chunk index, each holding its own timestamp
        // and duration.
        if (mChunks == null) {
            final int numChunks = mJni.getNumChunks(mStreamHandle);

            mChunks = new Chunk[numChunks];

            for (int i = 0; i < numChunks; i++) {
                mChunks[i] = RubyChunk.newChunkFromHandle(mStreamHandle, i, mJni);
            }
        }

        return mChunks;
    }

    @Override
    public QualityLevel[] getQualityLevels() {
        if (mQualityLevels == null) {
            final int numQualityLevels = mJni.getNumQualityLevels(mStreamHandle);
            mQualityLevels = new QualityLevel[numQualityLevels];
            for (int i = 0; i < numQualityLevels; i++) {
                final long qualityLevelHandle = mJni
                        .getQualityLevelHandleAtIndex(mStreamHandle, i);
                // The type string chooses the subclass, ignoring case; a stream whose type is
                // neither audio nor video leaves that array slot null.
                if (mType.equalsIgnoreCase("audio")) {
                    mQualityLevels[i] =
                            RubyAudioQualityLevel.newQualityLevelFromHandle(qualityLevelHandle, mJni);
                } else if (mType.equalsIgnoreCase("video")) {
                    mQualityLevels[i] =
                            RubyVideoQualityLevel.newQualityLevelFromHandle(qualityLevelHandle, mJni);
                }
            }
        }

        return mQualityLevels;
    }

    @Override
    public long getTimeScale() {
        return mTimeScale;
    }

    /*
     * Returns -1 when the display width or height is unknown.
     */
    @Override
    public double getDisplayAspectRatio() {
        // Not cached: each call asks native code for both dimensions.
        final int width = mJni.getDisplayWidth(mStreamHandle);
        final int height = mJni.getDisplayHeight(mStreamHandle);
        // A zero width or height gives -1; for example, 1920 by 1080 gives 1920 / 1080 = 1.777...
        return (width == 0 || height == 0) ? -1 : (double)width / (double)height;
    }
}
