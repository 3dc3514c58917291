/*
 * Mutable value holder for batch depth and period, compared by value.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

import java.util.Objects;

public class BatchingSettingsResponseImpl implements BatchingSettingsResponse {

    private int depth;
    private long period;

    public BatchingSettingsResponseImpl(final int depth, final long period) {
        this.depth = depth;
        this.period = period;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public long getPeriod() {
        return period;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    @Override
    public String toString() {
        return "BatchingSettingsResponseImpl{" +
                "depth=" + depth +
                ", period=" + period +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain instance with the
        // same fields.
        if (o == null || getClass() != o.getClass()) return false;
        BatchingSettingsResponseImpl that = (BatchingSettingsResponseImpl) o;
        return depth == that.depth &&
                period == that.period;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; because the setters change them, an
        // instance mutated while stored in a hash set or used as a map key can no longer be found.
        return Objects.hash(depth, period);
    }
}
