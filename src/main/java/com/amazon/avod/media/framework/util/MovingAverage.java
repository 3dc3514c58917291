/*
 * Tracks a running mean, minimum and maximum of double samples without storing the samples
 * themselves, so each addSample call updates all three in constant time.
 */
package com.amazon.avod.media.framework.util;

public class MovingAverage {
    private long numberSamples;
    private double currentAverage;
    private double currentMin;
    private double currentMax;


    public double addSample(final double throughput) {
        if(numberSamples > 0) {
            currentMax = Math.max(currentMax, throughput);
            currentMin = Math.min(currentMin, throughput);
        } else {
            // The first sample seeds both bounds; otherwise their 0.0 defaults would wrongly cap
            // the minimum or floor the maximum.
            currentMin = currentMax = throughput;
        }

        // The pre-increment makes the divisor include the new sample: with a mean of 2 over 2
        // samples, adding 5 gives (2*2+5)/3 = 3.
        currentAverage = (currentAverage * numberSamples + throughput) / ++numberSamples;
        return currentAverage;
    }

    public double getCurrentAverage() {
        return currentAverage;
    }

    public double getCurrentMin() {
        return currentMin;
    }

    public double getCurrentMax() {
        return currentMax;
    }
}
