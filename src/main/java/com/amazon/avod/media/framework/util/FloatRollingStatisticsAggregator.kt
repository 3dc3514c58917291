package com.amazon.avod.media.framework.util

/**
 * Holds a "rolling" set of float samples and allows you to request aggregate statistics such as average.
 */
class FloatRollingStatisticsAggregator
(val size: Int) {
    private val samples: FloatArray
    var average: Float
        private set
    private var rollingCounter: Int
    var sampleCount: Int
        private set
    private var total: Float

    init {
        // size must be positive. A size of 0 makes addSample fail on the first index.
        this.samples = FloatArray(this.size)
        this.average = 0.0F
        this.rollingCounter = 0
        this.sampleCount = 0
        this.total = 0.0F
    }

    /**
     * @return standard deviation of holding samples
     */
    fun getStandardDeviation(): Float {
        synchronized ((this.samples)) {
            val count = this.sampleCount
            if (count > 0) {
                val average = total.toDouble() / count
                var sqrBase = 0.toDouble()
                // Reading indices 0 until count is right because slots fill from index 0, and once
                // full, count equals size.
                for (i in 0..count - 1) {
                    sqrBase += Math.pow((this.samples[i].toDouble() - average), 2.toDouble())
                }
                // Divides by the sample count, giving the population standard deviation.
                return Math.sqrt(sqrBase / this.sampleCount.toDouble()).toFloat()
            } else {
                return 0.0F
            }
        }
    }

    /**
     * Add a new sample to the set and roll off the oldest value.
     * @param sample The new sample
     */
    fun addSample (sample: Float) {
        synchronized ((this.samples)) {
            // Holds the slot being overwritten. Until the buffer fills, that slot is still 0.0F,
            // so subtracting it leaves total unchanged.
            val trailingParamsValue = this.samples[rollingCounter]
            this.samples[rollingCounter] = sample
            rollingCounter++
            if (rollingCounter >= this.size) {
                rollingCounter = 0
            }

            if (this.sampleCount < this.size) {
                sampleCount++
            }

            average = this.calculateAverage(trailingParamsValue, sample)
        }
    }

    private fun calculateAverage (trailingParamValue: Float, newParamValue: Float): Float {
        // total is kept incrementally, not re-summed. Example with size 3 and samples 1,2,3,4:
        // total goes 6 + 4 - 1 = 9, so average is 3.
        this.total += newParamValue - trailingParamValue
        return total / sampleCount
    }

}
