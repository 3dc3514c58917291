/*
 * Models a restriction whose reason and type are both optional strings, and parses it from JSON.
 * Parser accepts either a JsonNode tree or a streaming JsonParser; each path traces its work,
 * copies "reason" and "type" into a Builder, and builds with no required-field check, so even {}
 * yields a Restriction with both values absent. The private constructor wraps each builder string
 * with Optional.fromNullable.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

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
 * Restriction with an optional reason code and type.
 */
public class Restriction {
    /**
     * Absent for a missing key, an explicit null, or a value whose parse failed and was swallowed
     * by the parser.
     */
    @Nonnull
    public final Optional<String> reason;

    @Nonnull
    public final Optional<String> type;

    private Restriction(@Nonnull final Restriction.Builder builder) {
        reason = Optional.fromNullable(builder.reason);
        type = Optional.fromNullable(builder.type);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Restriction)) {
            return false;
        }

        final Restriction casted = (Restriction) other;
        // Optional compares its contents, so two restrictions with the same reason and both types
        // absent are equal.
        return Objects.equal(reason, casted.reason)
            && Objects.equal(type, casted.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("reason", reason)
            .add("type", type)
            .toString();
    }
    

    public static class Parser extends JacksonJsonParserBase<Restriction> {
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Restriction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // endTrace in the finally block runs whether parseInternal returns or throws, closing
            // the trace opened under this name.
            Object beginTask = instance.beginTrace("Restriction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                instance.endTrace(beginTask);
            }
        }

        @Override
        @Nonnull
        public Restriction parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object beginTask = instance.beginTrace("Restriction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                instance.endTrace(beginTask);

            }
        }

        @Nonnull
        private Restriction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "Restriction");

            final Builder builder = new Builder();

            // Keys other than "reason" and "type" match the empty default case and are skipped
            // without effect.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "reason":
                        // isNull guards the string parser, so {"reason":null} ends as an absent
                        // reason without reaching mbasicStringParser.
                        builder.reason = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                        break;
                    case "type":
                        builder.type = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                        break;
                    default:
                    }
                } catch (final JsonContractException ex) {
                    // One bad field is reported and the loop continues; since no field is
                    // required, the result is still built, with the failed field absent or keeping
                    // its earlier value.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing Restriction so we "
                                                              + "may drop this from the response (if field was "
                                                              + "required). Will try to continue parsing.");
                }
            }

            // Unlike Provenance and StreamingOption, no field is checked before building.
            return builder.build();
        }

        @Nonnull
        private Restriction parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on the object's START_OBJECT; the loop below reads from
            // the token after it.
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                parser.getCurrentToken(),
                parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field-name tokens start a field; any other token inside the object is
                // passed over by the next nextToken call.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                
                // Steps onto the value so nextToken holds its first token, e.g. VALUE_STRING for
                // {"reason":"x"}.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "reason":
                        builder.reason = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mbasicStringParser.parse(parser);
                        break;
                    case "type":
                        builder.type = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mbasicStringParser.parse(parser);
                        break;
                    default:
                        // Skips a whole nested object or array under an unknown key so its
                        // contents are not read as fields of this restriction.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // When the failed value is an object or array and the parser still sits on its
                    // opening token, this jumps to its closing token so parsing resumes at the
                    // next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing Restriction so we "
                                                              + "may drop this from the response (if field was "
                                                              + "required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
    
    /**
     * Fields are public for direct assignment by parseInternal, and both may stay null.
     */
    public static class Builder {
        @Nullable
        public String reason;

        @Nullable
        public String type;

        public Restriction build() {
            return new Restriction(this);
        }
    }
}
