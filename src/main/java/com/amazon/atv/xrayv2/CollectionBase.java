/*
 * Abstract base that every collection widget extends. It passes its builder straight to Widget and
 * keeps Widget's equality, while limiting equals to CollectionBase instances and shortening
 * toString to the class name.
 */
package com.amazon.atv.xrayv2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Adds no fields of its own, so equality and hashing come entirely from Widget.
 */
public abstract class CollectionBase extends Widget {
    protected CollectionBase(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this)
            return true;
        if (!(other instanceof CollectionBase)) {
            return false;
        }

        CollectionBase otherObject = (CollectionBase)other;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Wraps Widget's hash in a one-element hash, so equal objects still get equal hashes.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
            // Prints only the class name; Widget's fields are not included.
            return MoreObjects.toStringHelper(this).toString();
    }

    public abstract static class Builder extends Widget.Builder {

    }
}
