/*
 * Holds an immutable ad timing record with a start time and a duration that always have values,
 * plus premature end, mature end and preload time wrapped in Guava Optional. The nested Builder
 * gathers fields through chained setters in any order, and build() turns each null into an absent
 * Optional.
 */
package com.amazon.avod.media.ads.internal.iva

import com.google.common.base.Optional

data class IvaTiming(val startTime: Long, val adDuration: Long,
                                  val prematureEndTime: Optional<Long>,
                                  val matureEndTime: Optional<Long>,
                                  val timeNeededForPreload: Optional<Long>) {

    /**
     * A builder for creating a IvaTiming instance.
     */
    class Builder {
        /**
         * An unset start time or duration defaults to 0, so build() never fails on a missing
         * field.
         */
        private var startTime: Long = 0
        private var adDuration: Long = 0
        /**
         * Nullable on purpose: null here becomes Optional.absent() in the built instance.
         */
        private var prematureEndTime: Long? = null
        private var matureEndTime: Long? = null
        private var timeNeededForPreload: Long? = null

        fun prematureEndTime(prematureEndTime: Long?): Builder {
            this.prematureEndTime = prematureEndTime
            return this
        }

        fun matureEndTime(matureEndTime: Long?): Builder {
            this.matureEndTime = matureEndTime
            return this
        }

        fun timeNeededForPreload(timeNeededForPreload: Long?): Builder {
            this.timeNeededForPreload = timeNeededForPreload
            return this
        }

        fun startTime(startTime: Long): Builder {
            this.startTime = startTime
            return this
        }

        fun adDuration(adDuration: Long): Builder {
            this.adDuration = adDuration
            return this
        }

        /**
         * Each call creates a new instance from the current fields, so the builder can be reused
         * and later setter calls don't change instances already built.
         */
        fun build(): IvaTiming {
            return IvaTiming(
                    startTime,
                    adDuration,
                    Optional.fromNullable(prematureEndTime),
                    Optional.fromNullable(matureEndTime),
                    Optional.fromNullable(timeNeededForPreload))
        }
    }
}
