/*
 * Stateless root of the international request types. The constructor ignores its builder, and any
 * two InternationalRequest instances are equal and share one hash, so subclass equality and
 * hashing depend only on the fields each subclass adds.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * Root of the international (territory-based) parental controls requests; it adds no fields.
 */
public abstract class InternationalRequest {

    protected InternationalRequest(Builder builder) {
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof InternationalRequest)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Guava hashes an empty array as 1, the value a subclass receives from super.hashCode().
        return Objects.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Abstract and without build(), so each subclass builder supplies build() and its own fields.
     */
    public abstract static class Builder {

        public Builder() {}

    }
}
