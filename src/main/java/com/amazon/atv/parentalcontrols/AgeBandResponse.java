/*
 * Abstract base for age band responses whose single state, taken from a subclass's Builder, is the
 * active age band. Equality, hashing and toString depend on that one field.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * The response to a request for age band data
 */
public abstract class AgeBandResponse {
    /**
     * Active age band, if any
     */
    public final Optional<String> activeAgeBand;

    protected AgeBandResponse(final Builder builder) {
        // fromNullable turns an unset builder value into Optional.absent, so activeAgeBand is
        // never null.
        this.activeAgeBand = Optional.fromNullable(builder.activeAgeBand);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any subclass instance with an equal activeAgeBand counts as equal, because only the base
        // type is checked.
        if (!(obj instanceof AgeBandResponse)) {
            return false;
        }

        final AgeBandResponse other = (AgeBandResponse)obj;

        return Objects.equal(this.activeAgeBand, other.activeAgeBand);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(activeAgeBand);
    }

    public abstract static class Builder {
        public String activeAgeBand;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("activeAgeBand", this.activeAgeBand)
                .toString();
    }
}
