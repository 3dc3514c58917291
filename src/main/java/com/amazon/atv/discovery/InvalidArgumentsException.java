/*
 * Holds the optional error code, message and typed debug attributes of an invalid-arguments error,
 * and reads them from JSON. Parser fills a Builder field by field, from either a Jackson tree or a
 * token stream, then calls build, which wraps each builder field in an Optional so that missing or
 * JSON-null values become absent. Both parse entry points run inside a ServiceTypesProxy trace. A
 * field that fails its contract is logged there instead of aborting the whole object.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One of the request arguments was invalid. More details in debug attributes.
 */

public class InvalidArgumentsException {
    public final Optional<String> errorCode;
    /**
     * Keys are DebugType enum values, and each maps to a list of DebugAttribute objects, as
     * decoded by the map parser set up in the Parser constructor.
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;
    public final Optional<String> message;

    /**
     * An unset builder field is not an error here because every field of this type is optional, so
     * an empty Builder yields an instance with three absent values.
     */
    private InvalidArgumentsException(@Nonnull final Builder builder) {
        errorCode = Optional.fromNullable(builder.errorCode);
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
        message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidArgumentsException)) {
            return false;
        }
        final InvalidArgumentsException that = (InvalidArgumentsException) obj;
        // Compares the Optional wrappers, so two instances with all fields absent are equal.
        return Objects.equal(errorCode, that.errorCode)
            && Objects.equal(debugAttributes, that.debugAttributes)
            && Objects.equal(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(errorCode, debugAttributes, message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("errorCode", errorCode)
                .add("debugAttributes", debugAttributes)
                .add("message", message)
                .toString();
    }

    /**
     * Mutable holder filled by the parser; a field left null or set to null becomes
     * Optional.absent in the built object.
     */
    public static class Builder {
        @CheckForNull
        public String errorCode;
        @CheckForNull
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;
        @CheckForNull
        public String message;

        public InvalidArgumentsException build() {
            return new InvalidArgumentsException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InvalidArgumentsException> {
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Map keys are parsed as DebugType constants and values as lists of DebugAttribute,
            // each attribute parser using the same ObjectMapper.
            mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes whether parsing returns or
            // throws.
            Object trace = proxy.beginTrace("InvalidArgumentsException:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("InvalidArgumentsException:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private  InvalidArgumentsException parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "InvalidArgumentsException");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode valueNode = rootNode.get(fieldName);
                try {
                    // Fields with other names match no case and are ignored; a JSON null stores
                    // null, so that field ends up absent.
                    switch (fieldName) {
                        case "errorCode":
                            builder.errorCode = valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = valueNode.isNull() ? null : mDebugAttributesParser.parse(valueNode);
                            break;
                        case "message":
                            builder.message = valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                    }
                }
                catch (final JsonContractException e) {
                    // A field that breaks its contract is logged and left as it was, so one bad
                    // value (for example a number where debugAttributes expects an object) drops
                    // only that field while the remaining fields are still read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing InvalidArgumentsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private  InvalidArgumentsException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must be positioned on the object's START_OBJECT token when this is
            // called; the loop then reads tokens until the matching end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances from the field name to its value, so each sub-parser starts on the
                    // value's first token.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "errorCode":
                                builder.errorCode = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "debugAttributes":
                                builder.debugAttributes = fieldToken == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(parser);
                                break;
                            case "message":
                                builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // Unknown fields are skipped whole, including nested objects or
                                // arrays, so the next token the loop reads is the following field
                                // name or the object's end.
                                parser.skipChildren();
                                break;
                        }
                    }
                    catch (final JsonContractException e) {
                        // When the parser still sits on the failed value's start token, this
                        // passes over the rest of that value before the loop continues.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing InvalidArgumentsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
