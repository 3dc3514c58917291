/*
 * Abstract fragment type that adds no fields of its own, so equality, hashing and printing rest on
 * the state inherited from Fragment. Its nested Parser passes JSON to PolymorphicJsonParser along
 * with a function from ParserConstants that chooses which concrete subclass gets built.
 */
package com.amazon.atv.title.v1;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * POJO for ReviewsFragment
 */
public abstract class ReviewsFragment extends Fragment {
    protected ReviewsFragment(@Nonnull Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReviewsFragment)) {
            return false;
        }
        final ReviewsFragment that = (ReviewsFragment)other;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Wraps the inherited hash in one more Objects.hashCode step. The result therefore differs
        // from Fragment's hash but still agrees with equals, which also compares only inherited
        // state.
        return Objects.hashCode(super.hashCode());
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Has no parsing logic of its own; parsing behaviour depends entirely on PolymorphicJsonParser
     * and the mapping function it is given.
     */
    public static class Parser extends PolymorphicJsonParser<ReviewsFragment>
    {
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper, ParserConstants.REVIEWSFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    public static abstract class Builder extends Fragment.Builder {
    }
}
