package com.amazon.avod.playback

/**
 * Describes the looping mode for the renderer.
 */
class RendererLoopingMode private constructor(val startMs: Long?, val endMs: Long?) {

    init {
        // Either both bounds are set (partial) or neither is (full). A half-set pair throws
        // IllegalArgumentException at construction.
        require(startMs == null == (endMs == null)) {
            "Both startMs and endMs must be null or non-null"
        }
        if (startMs != null && endMs != null) {
            // The order is strict, so partial(5000, 5000) or partial(6000, 5000) throws. A partial
            // loop therefore always spans at least one millisecond.
            require(startMs < endMs) { "startMs must be less than endMs" }
        }
    }

    /**
     * If true, the renderer is in 'Partial' Stream Looping Mode. If false, it is in 'Full' Stream Looping Mode.
     */
    fun isPartial() = startMs != null && endMs != null

    override fun toString(): String {
        return if (isPartial()) {
            "RendererLoopingMode.Partial(startMs=$startMs, endMs=$endMs)"
        } else {
            "RendererLoopingMode.Full"
        }
    }

    companion object {
        /**
         * Defines a 'Full' Stream Looping Mode that indicates that a looped stream is played from beginning to end.
         */
        @JvmStatic
        fun full() = RendererLoopingMode(null, null)

        /**
         * Defines a 'Partial' Stream Looping Mode that indicates that a looped stream is looped from one timecode to another.
         *
         * @param startMs Stream offset where playback should start from when stream loops
         * @param endMs Stream offset of stream end point
         */
        @JvmStatic
        fun partial(startMs: Long, endMs: Long) = RendererLoopingMode(startMs, endMs)
    }
}
