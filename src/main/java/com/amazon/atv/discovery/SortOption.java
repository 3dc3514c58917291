/*
 * Holds one sort option as an immutable value: its own string-to-string parameters map plus the
 * fields kept by SortOptionBase, which are text, version, order, an optional prefetch policy,
 * optional analytics and a currentlyApplied flag. build passes the Builder's public fields through
 * the base constructor, which requires text and order and wraps the two optional fields in
 * Optional; this constructor then requires parameters. Parser reads either a JsonNode tree or a
 * streaming JsonParser. It sends each known field to its own sub-parser, reports a failed field
 * and continues, then checks text, order and parameters before building.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents a type of sorting that can be applied
 */
public class SortOption extends SortOptionBase {
    /** Parameters of this sort option. */
    @Nonnull
    public final ImmutableMap<String, String> parameters;

    /**
     * super(builder) first copies and null-checks the base fields, so a SortOption needs non-null
     * text, order and parameters. prefetchPolicy and analytics may be null in the builder and
     * become Optional.absent().
     */
    private SortOption(Builder builder) {
        super(builder);
        parameters = Preconditions.checkNotNull(builder.parameters, "Unexpected null field: parameters");
    }

    /**
     * super.equals compares text, version, order, prefetchPolicy, analytics and currentlyApplied;
     * parameters is compared only after all of those match. Map equality ignores entry order.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SortOption)) {
            return false;
        }

        final SortOption that = (SortOption)other;
        if (!super.equals(other)) {
            return false;
        }

        return Objects.equal(parameters, that.parameters);
    }

    /**
     * Combines the base hash, which covers the six base fields, with parameters, matching what
     * equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), parameters);
    }

    /**
     * Lists only parameters; the base fields are not shown in this string.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("parameters", parameters)
                .toString();
    }

    /**
     * Builds a new instance of {@link SortOption}
     */
    public static class Builder extends SortOptionBase.Builder {
        /** Parameters of this sort option. */
        @Nonnull
        public ImmutableMap<String, String> parameters;

        /** @return a new instance of {@link SortOption} */
        public SortOption build() {
            // Creates a new SortOption from the builder's current values each time it is called.
            return new SortOption(this);
        }
    }

    /**
     * Parses {@link SortOption} from JSON input
     */
    public static class Parser extends JacksonJsonParserBase<SortOption> {
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Maps the JSON value of order onto a SortOrder constant.
         */
        private final EnumParser<SortOrder> mSortOrderParser;
        private final MapParser<String, String> mStringMapParser;
        private final PrefetchPolicy.Parser mPrefetchPolicyParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates a parser able to parse JSON representation of {@link SortOption}
         * @param objectMapper {@link ObjectMapper} instance used for JSON parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mSortOrderParser = EnumParser.newParser(SortOrder.class);
            // Both the keys and the values of parameters are read as strings.
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mPrefetchPolicyParser = new PrefetchPolicy.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public SortOption parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parsing throws.
            final ServiceTypesProxy servicetypes = ServiceTypesProxy.getInstance();
            final Object token = servicetypes.beginTrace("SortOption:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                servicetypes.endTrace(token);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public SortOption parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypes = ServiceTypesProxy.getInstance();
            final Object token = servicetypes.beginTrace("SortOption:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                servicetypes.endTrace(token);
            }
        }

        @Nonnull
        private SortOption parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Fails at once when the root is not a JSON object.
            JsonParsingUtils.throwIfNotObject(rootNode, "SortOption");
            final SortOption.Builder sortOptionBuilder = new SortOption.Builder();
            final Iterator<String> fieldNameIterator = rootNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        // Primitive fields cannot hold null, so an explicit null is thrown as a
                        // contract error and caught below. The field then keeps its Java default,
                        // which is 0 for version.
                        case "version":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            sortOptionBuilder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        case "text":
                            sortOptionBuilder.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "order":
                            sortOptionBuilder.order = fieldNode.isNull() ? null : mSortOrderParser.parse(fieldNode);
                            break;
                        case "parameters":
                            // parameters is required. An explicit null leaves it null, so the
                            // check after the loop treats it as missing.
                            sortOptionBuilder.parameters = fieldNode.isNull() ? null : mStringMapParser.parse(fieldNode);
                            break;
                        case "prefetchPolicy":
                            // prefetchPolicy and analytics are optional. A null or absent value
                            // stays null, and the base constructor turns it into
                            // Optional.absent().
                            sortOptionBuilder.prefetchPolicy = fieldNode.isNull() ? null : mPrefetchPolicyParser.parse(fieldNode);
                            break;
                        case "analytics":
                            sortOptionBuilder.analytics = fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode);
                            break;
                        // Follows the same null rule as version. When the value is rejected or
                        // absent, currentlyApplied stays false.
                        case "currentlyApplied":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field currentlyApplied can't be null");
                            }
                            sortOptionBuilder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        // No default needed because we should ignore extra fields.
                    }
                } catch (final JsonContractException e) {
                    // Reports the failing field and continues with the next one. Any value already
                    // assigned is left unchanged, and an IOException passes through uncaught.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing SortOption so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing.");
                }
            }
            // Required fields are checked after the whole object is read. For example, an object
            // with text and order but no parameters reaches this point with parameters still null.
            JsonParsingUtils.checkNotNull(sortOptionBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(sortOptionBuilder.order, this, "order");
            JsonParsingUtils.checkNotNull(sortOptionBuilder.parameters, this, "parameters");
            return sortOptionBuilder.build();
        }

        @Nonnull
        private SortOption parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final SortOption.Builder sortOptionBuilder = new SortOption.Builder();
            // The parser must already be on the object's START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Advances one token at a time until JsonValidator.isInsideObject reports the end of
            // this object; tokens that are not field names are passed over below.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    // The FIELD_NAME will be followed by field value (i.e. VALUE_* tokens). To be sure where value starts
                    // and ends we must traverse each token manually. When we are somewhere in the middle of a value
                    // we can ignore those tokens.
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps to the value's first token, so the null test and the sub-parser both see
                // the value, not the name.
                jsonParser.nextToken();
                final JsonToken fieldToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            sortOptionBuilder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case "text":
                            sortOptionBuilder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "order":
                            // An explicit null skips the enum parser; otherwise mSortOrderParser
                            // reads the value from the current token.
                            sortOptionBuilder.order = fieldToken == JsonToken.VALUE_NULL ? null : mSortOrderParser.parse(jsonParser);
                            break;
                        case "parameters":
                            sortOptionBuilder.parameters = fieldToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                            break;
                        case "prefetchPolicy":
                            sortOptionBuilder.prefetchPolicy = fieldToken == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(jsonParser);
                            break;
                        case "analytics":
                            sortOptionBuilder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                            break;
                        case "currentlyApplied":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field currentlyApplied can't be null");
                            }
                            sortOptionBuilder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        // Unknown fields are skipped whole: skipChildren jumps past a nested
                        // object or array to its matching end and does nothing for a scalar.
                        default:
                            // Ignore all extra fields.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren here moves on only when the parser still stands on the failed
                    // value's START_OBJECT or START_ARRAY.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing SortOption so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing.");
                }
            }
            // Checks the same required fields as the tree path: text, order and parameters. The
            // primitive fields and the two optional ones are not checked.
            JsonParsingUtils.checkNotNull(sortOptionBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(sortOptionBuilder.order, this, "order");
            JsonParsingUtils.checkNotNull(sortOptionBuilder.parameters, this, "parameters");
            // build runs the base and local constructor checks again, and those checks require the
            // same three fields as the checks above.
            return sortOptionBuilder.build();
        }
    }
}
