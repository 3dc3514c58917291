/*
 * Holds an airing with a required string identifier and an optional list of TitleRestriction
 * entries, and reads it from JSON. Builder fields are set directly, and build passes them to the
 * private constructor, which wraps restrictions in an Optional and rejects a null identifier.
 * Parser has tree and streaming entry points, each wrapped in a trace. Both fill a Builder from
 * the restrictions and identifier keys, log and continue past a field that fails to parse, check
 * identifier, then build. Restrictions are read by a ListParser that hands each element to
 * TitleRestriction.Parser.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SuccessfulRestrictedAiring {

    /**
     * Absent when the builder's list was null, such as for a JSON null, a missing restrictions
     * key, or a list that failed to parse.
     */
    public final Optional<ImmutableList<TitleRestriction>> restrictions;

    public final String identifier;

    private SuccessfulRestrictedAiring(Builder builder) {
        restrictions = Optional.fromNullable(builder.restrictions);
        // Guava's checkNotNull throws NullPointerException with this message, so building from a
        // builder whose identifier is unset fails. Unlike restrictions, identifier is never
        // wrapped in an Optional.
        identifier = Preconditions.checkNotNull(builder.identifier, "Unexpected null field: identifier");
    }

    @Override
    public boolean equals(Object thatObj) {
        if (thatObj == this) {
            return true;
        }
        if (!(thatObj instanceof SuccessfulRestrictedAiring)) {
            return false;
        }
        final SuccessfulRestrictedAiring that = (SuccessfulRestrictedAiring)thatObj;
        // Lists compare element by element under the List contract, so the same restrictions in a
        // different order are not equal.
        return Objects.equal(this.restrictions, that.restrictions)
                && Objects.equal(this.identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hashCode(restrictions, identifier);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("restrictions", restrictions)
                .add("identifier", identifier)
                .toString();
    }

    public static class Builder {

        /**
         * The list parser's result is assigned here directly, so ListParser.parse yields an
         * ImmutableList.
         */
        public ImmutableList<TitleRestriction> restrictions;

        public String identifier;

        /**
         * Throws if identifier is still null, because the constructor checks it.
         */
        public SuccessfulRestrictedAiring build() {
            return new SuccessfulRestrictedAiring(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SuccessfulRestrictedAiring> {

        private final ListParser<TitleRestriction> mtitleRestrictionsListParser;

        private final SimpleParsers.StringParser midentifierParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each list element is handed to a TitleRestriction.Parser built on the same
            // ObjectMapper.
            mtitleRestrictionsListParser = ListParser.newParser(new TitleRestriction.Parser(objectMapper));
            midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public SuccessfulRestrictedAiring parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it closes even when parsing throws.
            final Object metricsHandle = serviceTypes.beginTrace("SuccessfulRestrictedAiring:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Override
        @Nonnull
        public SuccessfulRestrictedAiring parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses the same trace handling as the tree overload, under the Parse label.
            final Object metricsHandle = serviceTypes.beginTrace("SuccessfulRestrictedAiring:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Nonnull
        private SuccessfulRestrictedAiring parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before walking its field names.
            JsonParsingUtils.throwIfNotObject(node, "SuccessfulRestrictedAiring");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "restrictions":
                            // A JSON null leaves restrictions null, which becomes an absent
                            // Optional instead of an empty list.
                            builder.restrictions = (fieldValue.isNull()) ? null : mtitleRestrictionsListParser.parse(fieldValue);
                            break;
                        case "identifier":
                            // A null identifier is stored as null here; it is left for the later
                            // identifier check.
                            builder.identifier = (fieldValue.isNull()) ? null : midentifierParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SuccessfulRestrictedAiring so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // identifier is checked here during parsing and again by the constructor's
            // Preconditions check during build.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
            return builder.build();
        }

        @Nonnull
        private SuccessfulRestrictedAiring parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on the object's START_OBJECT token when this method is
            // entered.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // Reads one token per pass, stops when JsonValidator reports the token is outside
                // the object, and ignores any token that is not a field name.
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Advances to the value, so each field parser starts on the value's first token.
                parser.nextToken();
                JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "restrictions":
                            // For restrictions, the value token is the array's opening token,
                            // which is where the list parser starts.
                            builder.restrictions = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mtitleRestrictionsListParser.parse(parser);
                            break;
                        case "identifier":
                            builder.identifier = (fieldValueToken == JsonToken.VALUE_NULL) ? null : midentifierParser.parse(parser);
                            break;
                        default:
                            // Unknown keys are passed over with skipChildren, which skips a nested
                            // object or array whole and leaves a scalar as it is.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SuccessfulRestrictedAiring so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Uses the same identifier check as the tree path, then builds.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
            return builder.build();
        }
    }

}
