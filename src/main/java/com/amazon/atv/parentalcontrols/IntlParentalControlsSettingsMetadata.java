/*
 * Holds the ratings allowed under a parental-controls setting, plus an optional list of ratings
 * marked unavailable, as an immutable value built through a mutable Builder. Only allowedRatings
 * is required; equals, hashCode and toString cover both lists.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.atv.catalog.ratings.Rating;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * Simple Java model for IntlParentalControlsSettingsMetadata.
 */
public class IntlParentalControlsSettingsMetadata {
    

    public final ImmutableList<Rating> allowedRatings;

    public final Optional<ImmutableList<UnavailableRating>> unavailableRatings;
    
    private IntlParentalControlsSettingsMetadata(Builder builder) {
        // Throws a NullPointerException with this message if the Builder's list was never set, so
        // every instance holds a list, which may be empty.
        allowedRatings = Preconditions.checkNotNull(builder.allowedRatings, "Unexpected null field: allowedRatings");
        // A null list becomes Optional.absent(), which is not equal to an Optional holding an
        // empty list.
        unavailableRatings = Optional.fromNullable(builder.unavailableRatings);
    }
    

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntlParentalControlsSettingsMetadata)) {
            return false;
        }
        IntlParentalControlsSettingsMetadata other = (IntlParentalControlsSettingsMetadata) obj;
        return Objects.equal(allowedRatings, other.allowedRatings)
                && Objects.equal(unavailableRatings, other.unavailableRatings);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(allowedRatings, unavailableRatings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("allowedRatings", allowedRatings)
                .add("unavailableRatings", unavailableRatings)
                .toString();
    }
    
    public static class Builder {
		public ImmutableList<Rating> allowedRatings;
		public ImmutableList<UnavailableRating> unavailableRatings;

		public IntlParentalControlsSettingsMetadata build() {
			return new IntlParentalControlsSettingsMetadata(this);
		}
	}
}
