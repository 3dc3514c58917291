/*
 * Holds the fields shared by pagination actions on top of Action: an API name, optional
 * string-to-string parameters and an optional list of substitution parameters, with value
 * equality, hashing and a readable toString. Subclass builders fill the public Builder fields, and
 * the protected constructor wraps the optional ones in Guava Optional and requires api. Parser
 * picks a concrete subclass parser through a type map function from ParserConstants. Generator
 * writes the shared fields and then hands the same object to its concrete subclass's generator.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.annotation.Nonnull;

public abstract class PaginationActionBase extends Action {
    /**
     * (Optional) Key/value parameters for this action.
     */
    public final Optional<ImmutableMap<String, String>> parameters;

    /**
     * The API this action calls.
     */
    public final String api;

    /**
     * (Optional) A list of substitution parameters configured for this action.
     */
    public final Optional<ImmutableList<SubstitutionParameter>> substitutionParameters;

    protected PaginationActionBase(Builder builder) {
        super(builder);
        // A null builder value becomes Optional.absent(), so readers test isPresent() rather than
        // null. The required api instead makes Preconditions throw a NullPointerException when it
        // is unset.
        this.parameters = Optional.fromNullable(builder.parameters);
        this.api = Preconditions.checkNotNull(builder.api, "Unexpected null field: api");
        this.substitutionParameters = Optional.fromNullable(builder.substitutionParameters);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        // Accepts any PaginationActionBase, so fields specific to a subclass are not compared
        // here.
        if (!(obj instanceof PaginationActionBase)) {
            return false;
        }

        PaginationActionBase other = (PaginationActionBase) obj;

        // Optional fields compare by presence and then content, so two actions with absent
        // parameters are equal on that field.
        return super.equals(obj) &&
                Objects.equal(this.parameters, other.parameters) &&
                Objects.equal(this.api, other.api) &&
                Objects.equal(this.substitutionParameters, other.substitutionParameters);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.parameters, this.api, this.substitutionParameters);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("parameters", parameters)
                .add("api", api)
                .add("substitutionParameters", substitutionParameters)
                .toString();
    }

    /**
     * Fields are public and mutable so parsers can assign them directly; nothing is checked until
     * a subclass build() runs the constructor.
     */
    public static abstract class Builder extends Action.Builder {
        public ImmutableMap<String, String> parameters;
        public String api;
        public ImmutableList<SubstitutionParameter> substitutionParameters;
    }

    public static class Parser extends PolymorphicJsonParser<PaginationActionBase> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            // The map function passed here, not this class, decides which subclass parser handles
            // a given JSON object.
            super(mapper, ParserConstants.PAGINATIONACTIONBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    public static class Generator extends Action.Generator {
        private final ListGenerator<SubstitutionParameter> mSubstitutionParameterListGenerator =
            ListGenerator.newGenerator(new SubstitutionParameter.Generator());
        private final MapGenerator<String, String> mStringMapGenerator =
            MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
        private final SimpleGenerators.StringGenerator mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        /**
         * Suppliers.memoize creates each subclass generator on first use and returns that same
         * instance afterwards, once per Generator instance.
         */
        private final Supplier<PaginationActionV2.Generator> mPaginationActionV2Generator =
                Suppliers.memoize(new Supplier<PaginationActionV2.Generator>() {
                    @Override
                    public PaginationActionV2.Generator get() {
                        return new PaginationActionV2.Generator();
                    }
                });
        private final Supplier<PaginationAction.Generator> mPaginationActionGenerator =
                Suppliers.memoize(new Supplier<PaginationAction.Generator>() {
                    @Override
                    public PaginationAction.Generator get() {
                        return new PaginationAction.Generator();
                    }
                });

        /**
         * The caller must already have opened a JSON object on the generator, since only field
         * names and values are written here. Fields go out in a fixed order: parameters if
         * present, api always, substitutionParameters if present, then the subclass's own fields.
         * For example, an action with only api "x" writes just "api":"x".
         */
        public void writeFields(PaginationActionBase object, JsonGenerator generator) throws IOException {
            if (object.parameters.isPresent()) {
                generator.writeFieldName("parameters");
                mStringMapGenerator.generate(object.parameters.get(), generator);
            }
            generator.writeFieldName("api");
            mStringGenerator.generate(object.api, generator);
            if (object.substitutionParameters.isPresent()) {
                generator.writeFieldName("substitutionParameters");
                mSubstitutionParameterListGenerator.generate(object.substitutionParameters.get(), generator);
            }
            // The two instanceof checks send the object to its concrete subclass's generator; an
            // object of any other subclass gets only the shared fields.
            if (object instanceof PaginationActionV2) {
                mPaginationActionV2Generator.get().writeFields((PaginationActionV2) object, generator);
            }
            if (object instanceof PaginationAction) {
                mPaginationActionGenerator.get().writeFields((PaginationAction) object, generator);
            }
        }
    }
}
