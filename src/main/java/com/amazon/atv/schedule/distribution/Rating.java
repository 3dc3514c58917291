/*
 * Represents a rating as two optional strings, the rating system and its value, and parses it from
 * JSON. Parser offers a tree entry point and a streaming entry point, each wrapped in a trace.
 * Both fill a Builder key by key and then call build(), which wraps each null in
 * Optional.absent(). Keys other than "system" and "value" are ignored. A field that fails to parse
 * is logged and left absent instead of failing the whole rating.
 */
package com.amazon.atv.schedule.distribution;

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
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class representing a rating: its rating system and its value.
 *
 */
@SuppressWarnings({"unused", "PMD.BeanMembersShouldSerialize", "checkstyle:methodcount"})
public class Rating {
    // The rating system the rating belongs to.
    @Nonnull
    public final Optional<String> system;

    // The rating value of the corresponding program.
    @Nonnull
    public final Optional<String> value;

    // Copies the builder's strings into Optionals. A null system or value becomes absent, so
    // neither field is ever null.
    private Rating(@Nonnull final Builder builder) {
        this.system = Optional.fromNullable(builder.system);
        this.value = Optional.fromNullable(builder.value);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Rating)) {
            return false;
        } else {
            final Rating that = (Rating) other;
            // Both Optionals must be equal. A rating with an absent system is not equal to one
            // whose system is present, even when the values match.
            return Objects.equal(this.system, that.system) &&
                    Objects.equal(this.value, that.value);
            }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal ratings always hash alike.
        return Objects.hashCode(system, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("system", system)
                .add("value", value)
                .toString();
    }

    /**
     * Builder for {@link Rating}.
     */
    public static class Builder {
        /**
         * Both fields stay null until set. The parser assigns them directly, and build() may be
         * called with either or both still unset.
         */
        public String system;
        public String value;

        /**
         * Build the {@link Rating}.
         *
         * @return The built {@link Rating}.
         */
        public Rating build() {
            return new Rating(this);
        }

    }

    /**
     * Parser for {@link Rating}.
     */
    public static class Parser extends JacksonJsonParserBase<Rating> {
        /**
         * One string parser serves both fields, since both are read as plain JSON strings.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Rating parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so an exception from parsing cannot leave it open.
            final Object stpTraceId = stp.beginTrace("Rating:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Override
        @Nonnull
        public Rating parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object stpTraceId = stp.beginTrace("Rating:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Nonnull
        private Rating parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "Rating");
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                final String key = iter.next();
                final JsonNode value = node.get(key);
                try {
                    // There is no default branch, because in a tree an unknown key needs no
                    // skipping and is simply ignored.
                    switch (key) {
                        case "system":
                            builder.system = (value.isNull()) ? null : mStringParser.parse(value);
                            break;
                        case "value":
                            // Example: {"system":"X","value":null} gives a present system of "X"
                            // and an absent value.
                            builder.value = (value.isNull()) ? null : mStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logs the failing key and keeps going. The field keeps its earlier value,
                    // normally null.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing Rating"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Rating parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT. The loop then reads tokens for as long
            // as isInsideObject accepts them.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Moves from the key to its value before the value's token type is checked.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    switch (key) {
                        case "system":
                            // The null check comes before the string parser is called, so a JSON
                            // null maps to absent instead of a contract error.
                            builder.system = (value == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "value":
                            builder.value = (value == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Unlike the tree path, the stream must consume an unknown value,
                            // including any nested object or array, before it reads the next key.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Consumes the rest of a failed nested value when the parser is still on its
                    // start token. On a scalar it does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing Rating"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }
}
