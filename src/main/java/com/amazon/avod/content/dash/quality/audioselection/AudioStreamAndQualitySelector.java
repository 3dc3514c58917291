package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The selectors shown examine only the quality levels at FIRST_CHUNK_INDEX. Levels in other chunks
 * take no part in selection.
 */
public interface AudioStreamAndQualitySelector {

    /**
     * The first chunk index in a stream.
     */
    int FIRST_CHUNK_INDEX = 0;

    /**
     * Given a list of audio Streams, selects the specific Audio Streams and Qualities.
     *
     * @param audioStreams The audio streams to choose between.
     * @return The audio stream and quality pairs that should be set as the current audio
     *         quality of the whole audio stream.
     */
    @Nonnull
    List<AudioStreamAndQualityPair> select(@Nonnull List<StreamIndex> audioStreams);

}
