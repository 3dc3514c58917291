/*
 * Immutable pair of optional Dates, expiry and now, built through a mutable Builder. Its
 * constructor is protected, which lets subclasses call it with a Builder.
 */
package com.amazon.atv.schedule;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.Date;

public class ScheduleResponse  {

    public final Optional<Date> expiry;

    public final Optional<Date> now;


    protected ScheduleResponse(final Builder builder) {
        // Each null Builder Date becomes Optional.absent() on its own, so either value can be
        // present without the other.
        this.expiry = Optional.fromNullable(builder.expiry);
        this.now = Optional.fromNullable(builder.now);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ScheduleResponse)) {
            return false;
        }
        final ScheduleResponse other = (ScheduleResponse) o;
        // Accepts any ScheduleResponse, subclasses included, and compares only expiry and now.
        // hashCode uses the same two fields.
        return Objects.equal(expiry, other.expiry) && Objects.equal(now, other.now);
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        return Objects.hashCode(expiry, now);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("expiry", expiry)
            .add("now", now)
            .toString();
    }

    public static class Builder {

        public Date expiry;

        public Date now;

        public Builder() {

        }


        public ScheduleResponse build() {
            return new ScheduleResponse(this);
        }

    }
}
