/*
 * Parses a JSON object into a genre entry with an optional string code and an optional integer
 * level. It uses the same layout as its sibling fragments: a mutable Builder collects nullable
 * values, build() wraps them in Optionals, and a nested Parser fills the Builder from either a
 * JsonNode tree or a streaming JsonParser. Each public parse opens a trace span around its
 * matching parseInternal. A value that breaks its contract is logged and left unset while parsing
 * continues with the next key.
 */
package com.amazon.atv.title.v1.fragment.catalog.v1;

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

public class GenreCode {

    public final Optional<String> code;
    public final Optional<Integer> level;

    /**
     * A missing key and a JSON null both become absent here, so {"level":null} equals {}.
     */
    private GenreCode(final Builder builder) {
        code = Optional.fromNullable(builder.code);
        level = Optional.fromNullable(builder.level);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GenreCode)) {
            return false;
        }
        final GenreCode that = (GenreCode)object;
        // Both Optionals are compared by their contents, so {"code":"x","level":2} parsed twice
        // gives two equal objects.
        return Objects.equal(this.code, that.code)
                && Objects.equal(this.level, that.level)
                ;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects share a hash code.
        return Objects.hashCode(new Object[]{
                code,
                level
        });
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", code)
                .add("level", level)
                .toString();
    }

    /**
     * A field left null becomes absent on build(); each build() call creates a new instance from
     * the current field values.
     */
    public static class Builder {
        public String code;
        public Integer level;

        public Builder() {
            // Do nothing
        }

        public GenreCode build() {
            return new GenreCode(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GenreCode> {

        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Used for level; a JSON null never reaches it, because the callers check for null first.
         */
        private final SimpleParsers.IntegerParser mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public GenreCode parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so the span ends even when parsing throws.
            final Object handle = proxy.beginTrace("GenreCode:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public GenreCode parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("GenreCode:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private GenreCode parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node fails the whole parse here, outside the per-field catch.
            JsonParsingUtils.throwIfNotObject(node, "GenreCode");

            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "code":
                            builder.code = child.isNull() ? null : mStringParser.parse(child);
                            break;
                        case "level":
                            // Example: "level":2 stores 2, "level":null stores null and ends
                            // absent, and an omitted level key leaves null as well.
                            builder.level = child.isNull() ? null : mNullableIntegerParser.parse(child);
                            break;
                        default:
                            // ignore unknown fields
                    }
                } catch (final JsonContractException ex) {
                    // Only contract failures are caught; the key keeps its earlier value and the
                    // remaining keys are still read.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(ex, fieldName + " failed to parse when parsing GenreCode"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private GenreCode parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the parser onto START_OBJECT before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value. For {"level":2} the tokens run START_OBJECT,
                    // FIELD_NAME "level", VALUE_NUMBER_INT, then END_OBJECT, and the parse starts
                    // on the number.
                    parser.nextToken();
                    token = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "code":
                                // A null value leaves the parser on VALUE_NULL, which the loop's
                                // next nextToken consumes.
                                builder.code = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "level":
                                builder.level = token == JsonToken.VALUE_NULL ? null : mNullableIntegerParser.parse(parser);
                                break;
                            default:
                                // skip unknown fields
                                parser.skipChildren();
                        }

                    } catch (final JsonContractException ex) {
                        // If the parser still sits on the failed value's opening token, this moves
                        // it to the matching end before the loop continues.
                        parser.skipChildren();
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(ex, fieldName + " failed to parse when parsing GenreCode"
                                + " so we may drop this from the response (if field was required)."
                                + " Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }

    }
}
