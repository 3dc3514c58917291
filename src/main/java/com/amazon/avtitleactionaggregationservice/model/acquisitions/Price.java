/*
 * Models a price as an optional currency code and an optional decimal amount, and builds it from
 * JSON. Parser has two entry points, one for an already built JsonNode tree and one for a
 * streaming JsonParser. Each wraps a private parseInternal in a trace, fills a Builder field by
 * field and calls build. A JSON null or a missing key leaves the Builder field null, which the
 * private constructor turns into an absent Optional. A field that breaks its contract is reported
 * and skipped, so the rest of the object still yields a Price.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances come only from Builder, since the constructor is private; neither field is ever null
 * itself, only absent.
 */
public class Price {
    /** Returns the currency code for this price, e.g., "USD". */
    @Nonnull
    public final Optional<String> currencyCode;

    /** Returns the numeric value of this price, e.g., 2.99. */
    @Nonnull
    public final Optional<BigDecimal> value;

    /**
     * Reads the builder fields once, so later writes to the same Builder do not change this
     * instance.
     */
    private Price(@Nonnull final Price.Builder builder) {
        this.currencyCode = Optional.fromNullable(builder.currencyCode);
        this.value = Optional.fromNullable(builder.value);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Price)) {
            return false;
        }
        final Price that = (Price) other;
        // Optional equality compares the wrapped values, so value goes through BigDecimal.equals,
        // which also compares scale: 2.99 and 2.990 make two Prices unequal even with the same
        // currency code.
        return Objects.equal(this.currencyCode, that.currencyCode) && Objects.equal(this.value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal Prices always give equal hash
        // codes.
        return Objects.hashCode(
                this.currencyCode,
                this.value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("currencyCode", this.currencyCode)
                .add("value", this.value)
                .toString();
    }

    /**
     * Holds no per-call state: both simple parsers are shared singleton instances taken in the
     * constructor, so one Parser can be reused for many objects.
     */
    public static class Parser extends JacksonJsonParserBase<Price> {
        private final SimpleParsers.BigDecimalParser mValueParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mValueParser = SimpleParsers.BigDecimalParser.INSTANCE;
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Price parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes whether parseInternal returns
            // or throws.
            final Object trace = proxy.beginTrace("Price:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public Price parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Uses a different trace name from the tree entry point, so the streaming and tree
            // paths show up separately in the trace output.
            final Object trace = proxy.beginTrace("Price:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object fails the whole parse here, unlike a bad field,
            // which is only reported below.
            JsonParsingUtils.throwIfNotObject(root, "Price");
            final Builder builder = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String key = itr.next();
                final JsonNode child = root.get(key);
                try {
                    // Matches on the key's hash first and then confirms with equals, so a
                    // different key that shares a case's hash reaches the outer break and is
                    // ignored like any unknown key.
                    switch (key.hashCode()) {
                        case 1004773790:
                            if (key.equals("currencyCode")) {
                                String currencyCode;
                                // An explicit JSON null is not passed to the string parser; it
                                // ends as an absent currencyCode, the same as a missing key.
                                if (child.isNull()) {
                                    currencyCode = null;
                                } else {
                                    currencyCode = this.mStringParser.parse(child);
                                }
                                builder.currencyCode = currencyCode;
                                break;
                            }
                            break;
                        case 111972721:
                            if (key.equals("value")) {
                                BigDecimal value;
                                if (child.isNull()) {
                                    value = null;
                                } else {
                                    value = this.mValueParser.parse(child);
                                }
                                builder.value = value;
                                break;
                            }
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught: the failing field stays null in the
                    // Builder and the loop goes on with the next key, while an IOException still
                    // aborts the parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; any other token
            // fails before a field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Walks tokens until JsonValidator.isInsideObject rejects one; tokens other than
            // FIELD_NAME are passed over.
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Moves from the field name to its value, so each sub-parser below starts on the
                // value token it must consume.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (key.hashCode()) {
                        case 1004773790:
                            if (key.equals("currencyCode")) {
                                String currencyCode;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    currencyCode = null;
                                } else {
                                    currencyCode = this.mStringParser.parse(parser);
                                }
                                builder.currencyCode = currencyCode;
                                // continue skips the skipChildren call below, which is only for
                                // fields not handled here. If a key appears twice, the later value
                                // overwrites the earlier one in the Builder.
                                continue;
                            }
                            break;
                        case 111972721:
                            if (key.equals("value")) {
                                BigDecimal value;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    value = null;
                                } else {
                                    value = this.mValueParser.parse(parser);
                                }
                                builder.value = value;
                                continue;
                            }
                            // A hash match with a different name ends up at skipChildren, which
                            // passes over the whole value of an unknown field, nested objects and
                            // arrays included, so the next loop step lands on the following field.
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    // As in the tree path, the failing field is reported through the proxy and
                    // left unset, and the loop reads the next token.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields and no checks; build may be called more than once, each
     * call making a new Price from the fields as they are then.
     */
    public static class Builder {
        @Nullable
        public String currencyCode;
        @Nullable
        public BigDecimal value;

        @Nonnull
        public Price build() {
            return new Price(this);
        }
    }
}
