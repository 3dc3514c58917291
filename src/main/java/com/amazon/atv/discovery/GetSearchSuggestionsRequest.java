/*
 * Immutable request that adds one required search phrase to the fields inherited from BaseRequest
 * and is filled through a public-field Builder.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class GetSearchSuggestionsRequest extends BaseRequest {
    @Nonnull
    public final String phrase;

    /**
     * The superclass reads its fields from the builder first; a null phrase then throws
     * NullPointerException naming the field, so phrase must be set before build.
     */
    private GetSearchSuggestionsRequest(@Nonnull final Builder builder) {
        super(builder);
        this.phrase = Preconditions.checkNotNull(
            builder.phrase,
            "Unexpected null field: phrase"
        );
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSearchSuggestionsRequest)) {
            return false;
        }
        final GetSearchSuggestionsRequest that = (GetSearchSuggestionsRequest) obj;
        // Equal only when the inherited fields and phrase both match; hashCode combines
        // super.hashCode() with phrase the same way.
        return super.equals(obj)
            && Objects.equal(this.phrase, that.phrase);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            this.phrase
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("phrase", this.phrase)
            .toString();
    }

    public static class Builder extends BaseRequest.Builder {
        public String phrase;

        @Nonnull
        public GetSearchSuggestionsRequest build() {
            return new GetSearchSuggestionsRequest(this);
        }
    }
}
