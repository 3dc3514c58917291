/*
 * Represents a summarize request that adds no fields to BaseInput, so equality, hashing and
 * serialization depend on the base class alone.
 */
package com.amazon.av.clientdownloadservice;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;

public class SummarizeInput extends BaseInput {

    private SummarizeInput(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SummarizeInput)) {
            return false;
        }
        final SummarizeInput castOther = (SummarizeInput) other;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode hashes the base value as a one-element array, giving 31 plus that
        // value. A base hash of 5 gives 36, and the result stays consistent with equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Builder extends BaseInput.Builder {

        public SummarizeInput build() {
            return new SummarizeInput(this);
        }
    }

    public static class Generator extends BaseInput.Generator {

        /**
         * This class has no fields of its own, so nothing is written here.
         */
        public void writeFields(final SummarizeInput data, final JsonGenerator gen) throws IOException {
        }

    }

}
