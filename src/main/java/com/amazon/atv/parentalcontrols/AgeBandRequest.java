/*
 * Abstract base for age band requests that holds one optional profile identifier, copied from a
 * subclass's Builder. That field is the only input to equality, hashing and toString.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Request object for age band data
 **/
public abstract class AgeBandRequest {
    public final Optional<String> profileACI;

    protected AgeBandRequest(final Builder builder) {
        // An unset or null builder field becomes Optional.absent, so profileACI itself is never
        // null.
        this.profileACI = Optional.fromNullable(builder.profileACI);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Only the base type is checked, so two different subclasses with the same profileACI
        // compare equal.
        if (!(obj instanceof AgeBandRequest)) {
            return false;
        }
        final AgeBandRequest other = (AgeBandRequest)obj;

        return Objects.equal(this.profileACI, other.profileACI);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(profileACI);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("profileACI", this.profileACI)
            .toString();
    }

    public abstract static class Builder {
        public String profileACI;
    }
}
