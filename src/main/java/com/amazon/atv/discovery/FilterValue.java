/*
 * Represents one filter value, which cannot change once built from a Builder whose public fields
 * Parser fills from either a JsonNode tree or a streaming JsonParser. Both parse paths dispatch on
 * the key name to per-field parsers. If one field breaks its contract, the failure is reported
 * through ServiceTypesProxy and parsing moves on. After the loop, text and value must be set
 * before build is called. Each public parse brackets its private path with a begin and end trace.
 * The end runs in finally, so the trace closes even when parsing throws.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * One selectable value of a version "1" filter: the label shown, the value sent when it is chosen, whether it is applied now and whether it can be chosen, and its analytics.
 */
public class FilterValue {
    /**
     * Required. The constructor throws NullPointerException if text or value is null, but the
     * parsers check both first so that JsonParsingUtils reports the failure instead.
     */
    public final String text;
    public final String value;
    /**
     * Optional fields. A null in the builder becomes absent, so a JSON null and a missing key give
     * the same result.
     */
    public final Optional<Boolean> currentlyApplied;
    public final Optional<Boolean> enabled;
    public final Optional<Analytics> analytics;

    private FilterValue(@Nonnull final Builder builder) {
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.value = Preconditions.checkNotNull(builder.value, "Unexpected null field: value");
        this.currentlyApplied = Optional.fromNullable(builder.currentlyApplied);
        this.enabled = Optional.fromNullable(builder.enabled);
        this.analytics = Optional.fromNullable(builder.analytics);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FilterValue)) {
            return false;
        }
        final FilterValue other = (FilterValue) obj;
        // Compares all five fields. Absent equals absent, and a present value must match both in
        // presence and in content.
        return Objects.equal(this.text, other.text) && Objects.equal(this.value, other.value) && Objects.equal(this.currentlyApplied, other.currentlyApplied) && Objects.equal(this.enabled, other.enabled) && Objects.equal(this.analytics, other.analytics);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so the two stay consistent.
        return Objects.hashCode(this.text, this.value, this.currentlyApplied, this.enabled, this.analytics);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", this.text)
                .add("value", this.value)
                .add("currentlyApplied", this.currentlyApplied)
                .add("enabled", this.enabled)
                .add("analytics", this.analytics)
                .toString();
    }

    /**
     * Its fields are public and mutable. build can be called more than once, and each call makes a
     * new instance from the fields' current values.
     */
    public static class Builder {
        public String text;
        public String value;
        public Boolean currentlyApplied;
        public Boolean enabled;
        public Analytics analytics;

        @Nonnull
        public FilterValue build() {
            // Fails with NullPointerException if text or value is still null.
            return new FilterValue(this);
        }
    }

    /**
     * Reads a FilterValue from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<FilterValue> {
        /**
         * text and value share the single StringParser instance, and both booleans share
         * BooleanParser.INSTANCE.
         */
        private final SimpleParsers.StringParser mTextParser;
        private final SimpleParsers.StringParser mValueParser;
        private final SimpleParsers.BooleanParser mCurrentlyAppliedParser;
        private final SimpleParsers.BooleanParser mEnabledParser;
        private final Analytics.Parser mAnalyticsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTextParser = SimpleParsers.StringParser.INSTANCE;
            mValueParser = SimpleParsers.StringParser.INSTANCE;
            mCurrentlyAppliedParser = SimpleParsers.BooleanParser.INSTANCE;
            mEnabledParser = SimpleParsers.BooleanParser.INSTANCE;
            // Analytics gets its own parser, built on the same ObjectMapper as this one.
            mAnalyticsParser = new Analytics.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public FilterValue parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace. The finally block pairs
            // them even when parseInternal throws.
            final Object token = proxy.beginTrace("FilterValue:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public FilterValue parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("FilterValue:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private FilterValue parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "FilterValue");
            final FilterValue.Builder builder = new FilterValue.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "text":
                            // An explicit JSON null stores null directly without calling the field
                            // parser. For text or value, this then fails the required check after
                            // the loop.
                            builder.text = childNode.isNull() ? null : mTextParser.parse(childNode);
                            break;
                        case "value":
                            builder.value = childNode.isNull() ? null : mValueParser.parse(childNode);
                            break;
                        case "currentlyApplied":
                            builder.currentlyApplied = childNode.isNull() ? null : mCurrentlyAppliedParser.parse(childNode);
                            break;
                        case "enabled":
                            builder.enabled = childNode.isNull() ? null : mEnabledParser.parse(childNode);
                            break;
                        case "analytics":
                            builder.analytics = childNode.isNull() ? null : mAnalyticsParser.parse(childNode);
                            break;
                        // Unknown keys are ignored. The tree has already been read in full, so
                        // nothing needs skipping.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught, so IOException still ends the parse.
                    // The failed field keeps its earlier value, usually null.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FilterValue so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop, so key order does not matter. If text failed to parse above, it
            // is still null here and the whole value fails.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");
            return builder.build();
        }

        @Nonnull
        private FilterValue parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final FilterValue.Builder builder = new FilterValue.Builder();
            // The parser must already be positioned on START_OBJECT. This method checks that
            // position but does not move onto it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field-name tokens begin a field. Any other token is passed over and the
                // loop advances.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so the null check and the field parser
                // both see the value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "text":
                            // When a key repeats in the stream, the last occurrence wins. For
                            // example, {"text":"a","text":null} leaves text null and the parse
                            // fails.
                            builder.text = currentToken == JsonToken.VALUE_NULL ? null : mTextParser.parse(parser);
                            break;
                        case "value":
                            builder.value = currentToken == JsonToken.VALUE_NULL ? null : mValueParser.parse(parser);
                            break;
                        case "currentlyApplied":
                            builder.currentlyApplied = currentToken == JsonToken.VALUE_NULL ? null : mCurrentlyAppliedParser.parse(parser);
                            break;
                        case "enabled":
                            builder.enabled = currentToken == JsonToken.VALUE_NULL ? null : mEnabledParser.parse(parser);
                            break;
                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                            break;
                        default:
                            // Moves past an unknown object or array value so the loop resumes at
                            // the next field name. On a scalar value, Jackson's skipChildren
                            // leaves the parser where it is.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of the failed value before reporting it, so the loop
                    // continues with the next key instead of reading inside the broken value.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FilterValue so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field check as the tree path. It runs only after the whole object has
            // been consumed.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");
            return builder.build();
        }
    }
}
