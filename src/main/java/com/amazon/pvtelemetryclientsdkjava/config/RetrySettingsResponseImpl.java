/*
 * Mutable value holder for retry jitter, max and modifier, compared by value.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

public class RetrySettingsResponseImpl implements RetrySettingsResponse {

    private long jitter;
    private long max;
    private double modifier;

    /**
     * Arguments are taken as jitter, max, modifier, so new RetrySettingsResponseImpl(100, 180000L,
     * 1.5) gives jitter 100, max 180000 and modifier 1.5.
     */
    public RetrySettingsResponseImpl(final long jitter, final long max, final double modifier) {
        this.jitter = jitter;
        this.max = max;
        this.modifier = modifier;
    }

    /**
     * All three fields start at zero.
     */
    public RetrySettingsResponseImpl() {
        this.jitter = 0;
        this.max = 0;
        this.modifier = 0;
    }

    @Override
    public long getJitter() {
        return jitter;
    }

    @Override
    public long getMax() {
        return max;
    }

    @Override
    public double getModifier() {
        return modifier;
    }

    public void setJitter(long jitter) {
        this.jitter = jitter;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setModifier(double modifier) {
        this.modifier = modifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RetrySettingsResponseImpl that = (RetrySettingsResponseImpl) o;
        // Each field, the long ones widened to double, is compared with Double.compare, and the
        // same three values feed hashCode, so equal instances hash alike.
        return Double.compare(that.jitter, jitter) == 0 &&
                Double.compare(that.max, max) == 0 &&
                Double.compare(that.modifier, modifier) == 0;
    }

    @Override
    public int hashCode() {
        // Accumulates from 17, multiplying by 31 before adding each of jitter, max and modifier in
        // turn.
        int result = 17;
        result = 31 * result + Double.hashCode(jitter);
        result = 31 * result + Double.hashCode(max);
        result = 31 * result + Double.hashCode(modifier);
        return result;
    }

    @Override
    public String toString() {
        return "RetrySettingsResponseImpl{" +
                "jitter=" + jitter +
                ", max=" + max +
                ", modifier=" + modifier +
                '}';
    }
}
