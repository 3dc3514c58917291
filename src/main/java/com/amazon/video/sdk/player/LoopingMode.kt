/*
 * Describes looping over a whole title or over a time range. The private constructor forces use of
 * full(), which leaves both bounds null, or partial(), whose bounds init checks so that startMs is
 * less than endMs.
 */
package com.amazon.video.sdk.player

public data class LoopingMode private constructor(
    val startMs: Long?,
    val endMs: Long?
) {
    init {
        require((startMs == null) == (endMs == null)) {
            "Both startMs and endMs must be null or non-null"
        }

        if (isPartial()) {
            // For example, partial(5000, 5000) throws IllegalArgumentException.
            require(startMs!! < endMs!!) {
                "startMs must be less than endMs"
            }
        }
    }

    public fun isPartial(): Boolean {
        return startMs != null && endMs != null
    }

    override fun toString(): String {
        return if (isPartial()) {
            "LoopingMode.Partial(startMs=$startMs, endMs=$endMs)"
        } else {
            "LoopingMode.Full"
        }
    }

    public companion object {
        public fun partial(startMs: Long, endMs: Long): LoopingMode {
            return LoopingMode(startMs = startMs, endMs = endMs)
        }

        public fun full(): LoopingMode {
            return LoopingMode(null, null)
        }
    }
}
