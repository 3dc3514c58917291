/*
 * Holds whether a title is playable and an optional list of NonPlayableReason entries, and builds
 * it from either a Jackson tree or a streaming parser. Both public parse methods trace a private
 * parseInternal through ServiceTypesProxy. That method fills a mutable Builder, and build() wraps
 * each field in an Optional. Null or missing keys stay absent, and unknown keys are ignored. A
 * JsonContractException on one key is reported without stopping the others. The list is delegated
 * to a ListParser built from NonPlayableReason.Parser with the same ObjectMapper.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents a Eligibility associated with an AV title. */
public class Eligibility {

    /**
     * Absent means the key was missing, was null or failed to parse. It does not mean false, so
     * callers must handle all three states.
     */
    @Nonnull public final Optional<Boolean> isPlayable;
    @Nonnull public final Optional<ImmutableList<NonPlayableReason>> nonPlayableReasons;

    /**
     * Each builder value is wrapped once with Optional.fromNullable, and the builder is not read
     * again afterwards.
     */
    private Eligibility(final Builder builder) {
        this.isPlayable = Optional.fromNullable(builder.isPlayable);
        this.nonPlayableReasons = Optional.fromNullable(builder.nonPlayableReasons);
    }

    /**
     * Both Optionals must match: an absent list differs from a present empty list, and isPlayable
     * false differs from an absent isPlayable.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Eligibility)) {
            return false;
        }
        final Eligibility rhs = (Eligibility) o;
        return Objects.equal(isPlayable, rhs.isPlayable) &&
                Objects.equal(nonPlayableReasons, rhs.nonPlayableReasons);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            isPlayable,
            nonPlayableReasons);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("isPlayable", isPlayable)
            .add("nonPlayableReasons", nonPlayableReasons)
            .toString();
    }

    /**
     * Mutable holder the parsers assign directly; a null field becomes an absent Optional once
     * built.
     */
    public static class Builder {
        @Nullable public Boolean isPlayable;
        @Nullable public ImmutableList<NonPlayableReason> nonPlayableReasons;

        public Eligibility build() {
            return new Eligibility(this);
        }
    }

    /** A parser for {@link Eligibility} model objects. */
    public static class Parser extends JacksonJsonParserBase<Eligibility> {

        /**
         * Built once per parser from the shared ObjectMapper and reused for every object this
         * parser reads.
         */
        private final ListParser<NonPlayableReason> mNonPlayableReasonsParser;

        private final SimpleParsers.BooleanParser mBooleanParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mNonPlayableReasonsParser =
                    ListParser.newParser(new NonPlayableReason.Parser(objectMapper));
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        /**
         * Tree entry point; the trace ends in finally, so it closes even on an exception.
         */
        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonNode rootNode) throws
                IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("Eligibility:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point; the current token must be START_OBJECT, or the check in
         * parseInternal fails.
         */
        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonParser jsonParser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("Eligibility:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonNode rootNode) throws
                IOException,
                JsonContractException {
            // Rejects an array or scalar root before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "Eligibility");
            final Builder builder = new Builder();

            // Keys other than isPlayable and nonPlayableReasons match no case and are ignored.
            final Iterator<String> iterator = rootNode.fieldNames();
            while (iterator.hasNext()) {
                final String name = iterator.next();
                final JsonNode value = rootNode.get(name);
                try {
                    switch (name) {
                        case "isPlayable":
                            builder.isPlayable = value.isNull() ? null : mBooleanParser.parse(value);
                            break;
                        case "nonPlayableReasons":
                            // If the list parser throws JsonContractException, the whole list
                            // stays unset instead of holding a partial list.
                            builder.nonPlayableReasons =
                                    value.isNull() ? null : mNonPlayableReasonsParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The failed key keeps its prior builder value, null when first seen. The
                    // error is reported and the other keys still parse.
                    final String message = name + " failed to parse when parsing Eligibility so we " +
                            "may drop this from the response (if field was required). Will try " +
                            "to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }
            return builder.build();
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonParser jsonParser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();

            JsonToken token = jsonParser.getCurrentToken();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jsonParser);
            // Advances one token per turn until the helper reports the object has ended, and acts
            // only on field-name tokens.
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // The typed parsers must start on the value token, not on the field name.
                jsonParser.nextToken(); //move on to value
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "isPlayable":
                            builder.isPlayable = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mBooleanParser.parse(jsonParser);
                            break;
                        case "nonPlayableReasons":
                            // Null is checked first, so "nonPlayableReasons": null gives an absent
                            // list rather than a failure.
                            builder.nonPlayableReasons = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mNonPlayableReasonsParser.parse(jsonParser);
                            break;
                        // An unknown key's nested object or array must be skipped whole, or its
                        // inner field names would be read as this object's fields.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips the rest of a failed container value so that parsing resumes at the
                    // next sibling key.
                    jsonParser.skipChildren();
                    final String message = fieldName + " failed to parse when parsing Eligibility " +
                            "so we may drop this from the response (if field was required). Will " +
                            "try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }
            return builder.build();
        }
    }
}
