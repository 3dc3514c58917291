package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * An action that takes in paging parameters to fetch more content.
 */
public abstract class PaginationActionBase extends Action {
    /**
     * This field indicates a map of strings to Strings to pass as parameters to the provided api
     * endpoint. This can be null.
     */
    public final Optional<ImmutableMap<String, String>> parameters;

    /**
     * This field indicates a list of substitution parameters. This can be null.
     */
    public final Optional<ImmutableList<SubstitutionParameter>> substitutionParameters;

    /**
     * This field indicates the endpoint that this pagination action is hitting.
     */
    public final String api;

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PaginationActionBase)) {
            return false;
        }

        final PaginationActionBase other = (PaginationActionBase)obj;
        // Optional and the immutable collections compare by content, so two actions holding equal
        // maps and lists are equal.
        return super.equals(obj)
                && Objects.equal(parameters, other.parameters)
                && Objects.equal(substitutionParameters, other.substitutionParameters)
                && Objects.equal(api, other.api);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode(),

                parameters,

                substitutionParameters,

                api);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("parameters", parameters)

            .add("substitutionParameters", substitutionParameters)

            .add("api", api)

            .toString();
    }

    // PaginationActionBase is abstract and can't be constructed directly.
    // Only subclasses of PaginationActionBase can build PaginationActionBase.
    protected PaginationActionBase(final Builder builder) {
        super(builder);
        // A null builder field becomes Optional.absent(), so these two fields themselves are never
        // null.
        this.parameters = Optional.fromNullable(builder.parameters);
        this.substitutionParameters = Optional.fromNullable(builder.substitutionParameters);
        // Throws NullPointerException with this message when the builder's api is null, so every
        // built action has an api.
        this.api = Preconditions.checkNotNull(builder.api,
            "Unexpected null field: api");
    }

    /**
     * The base builder that subclasses of PaginationActionBase extend.
     */
    public abstract static class Builder extends Action.Builder {
        // The fields that can be built by the subclasses.
        public ImmutableMap<String, String> parameters;
        public ImmutableList<SubstitutionParameter> substitutionParameters;
        public String api;
    }

    /**
     * A parser that parses Json into any subclass of PaginationActionBase.
     */
    public static class Parser extends PolymorphicJsonParser<PaginationActionBase> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // Which subclass comes out is decided by the map function from ParserConstants, not by
            // this class.
            super(objectMapper, ParserConstants.PAGINATIONACTIONBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
