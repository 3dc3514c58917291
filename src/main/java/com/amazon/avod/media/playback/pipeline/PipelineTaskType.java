package com.amazon.avod.media.playback.pipeline;

/**
 * Enumeration of the tasks which are enqueued to a MediaCodec.
 */
public enum PipelineTaskType {

    /**
     * A task that drains the decoder
     */
    DRAIN,

    /**
     * A task that feeds the decoder
     */
    FEED

}
