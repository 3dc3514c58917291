/*
 * Abstract base holding a required marketplaceId: subclasses pass their Builder subclass to the
 * protected constructor, which throws NullPointerException when marketplaceId was never set.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Holder for a field marketplaceId, used as a base class.
 */
public abstract class MarketplaceRequest {
    public final String marketplaceId;

    protected MarketplaceRequest(final Builder builder) {
        marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MarketplaceRequest)) {
            return false;
        }
        // The instanceof test accepts any MarketplaceRequest subclass, so equality here rests on
        // marketplaceId alone unless a subclass overrides it.
        final MarketplaceRequest other = (MarketplaceRequest) obj;
        return Objects.equal(marketplaceId, other.marketplaceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(marketplaceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("marketplaceId", marketplaceId)
                .toString();
    }

    /**
     * Declares only marketplaceId and no build method, so concrete builders have to come from
     * subclasses.
     */
    abstract public static class Builder {
        public String marketplaceId;
    }
}
