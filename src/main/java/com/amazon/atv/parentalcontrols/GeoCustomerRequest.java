/*
 * Abstract base for requests that carry a required geo token. A subclass's builder extends the
 * abstract Builder to set geoToken, and the protected constructor rejects a null token.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base request carrying a geo token.
 */
public abstract class GeoCustomerRequest  {

    /**
     * The geo token of the request.
     */
    @Nonnull
    public final String geoToken;

    protected GeoCustomerRequest(Builder builder) {
        geoToken = Preconditions.checkNotNull(builder.geoToken, "Unexpected null field: geoToken");
    }

    /**
     * Equality and hashCode depend only on geoToken.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return  true;
        }
        if (!(object instanceof GeoCustomerRequest)) {
            return false;
        }
        GeoCustomerRequest other = (GeoCustomerRequest)object;
        return  Objects.equal(geoToken, other.geoToken);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(geoToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("geoToken", geoToken)
                .toString();
    }

    /**
     * Abstract, so it is only instantiated through a subclass builder, which must set geoToken
     * before building.
     */
    public abstract static class Builder {

        public Builder() {}

        @Nonnull
        public String geoToken;

    }

}
