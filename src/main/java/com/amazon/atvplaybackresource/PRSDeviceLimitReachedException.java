/*
 * Defines an error value that carries errorCode, downstreamReason, type and message, and reads it
 * from a JSON object, either as a Jackson tree node or as a token stream. Each public parse method
 * wraps its matching parseInternal in a ServiceTypesProxy trace. parseInternal fills a Builder
 * field by field, and Builder.build hands that Builder to the private constructor, which passes it
 * to the superclass constructor. Unknown keys are ignored. A field that breaks its JSON contract
 * is logged and left unset, and parsing goes on with the next key.
 */
package com.amazon.atvplaybackresource;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Adds no fields of its own; all four values are stored by the superclass from the Builder.
 */
public class PRSDeviceLimitReachedException extends PRSRightsAndPoliciesException
{
    /**
     * Private, so an instance can only come from Builder.build, which the parsers call once all
     * fields are set.
     */
    private PRSDeviceLimitReachedException(final Builder builder) {
         super(builder);
    }

    /**
     * Equality first needs the other object to be this exact class or a subclass of it; after that
     * the result is whatever the superclass comparison returns.
     */
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PRSDeviceLimitReachedException)) { return false; }
        final PRSDeviceLimitReachedException other = (PRSDeviceLimitReachedException) obj;
        return super.equals(obj);
    }

    public int hashCode() {
        // Wraps the superclass hash in a one-element Guava hash, which gives 31 + h; a superclass
        // hash of 7 becomes 38. Objects equal under equals still get equal hashes.
        return Objects.hashCode(super.hashCode());
    }

    public String toString() {
        // Adds no fields to the helper, so the string holds only the class name and none of the
        // four values.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Inherits the four public mutable fields; build must be called after they are assigned,
     * because the constructor reads them at that moment.
     */
    public static class Builder extends PRSRightsAndPoliciesException.Builder
    {
        public PRSDeviceLimitReachedException build() {
            return new PRSDeviceLimitReachedException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PRSDeviceLimitReachedException>
    {
        /**
         * Both fields hold the same StringParser singleton, so message is currently parsed exactly
         * like the other three fields.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         *  {@inheritDoc}
         *  @throws IOException
         *  @throws JsonContractException
         */
        @Nonnull
        public PRSDeviceLimitReachedException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it is closed even when parseInternal throws; the
            // ParseTree label separates tree parsing from streaming.
            final Object timerTrace = proxy.beginTrace("PRSDeviceLimitReachedException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(timerTrace);
            }
        }

        /**
         *  {@inheritDoc}
         *  @throws IOException
         *  @throws JsonParseException
         *  @throws JsonContractException
         */
        @Nonnull
        public PRSDeviceLimitReachedException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree overload, under the Parse label for the streaming
            // path.
            final Object timerTrace = proxy.beginTrace("PRSDeviceLimitReachedException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(timerTrace);
            }
        }

        /**
         *  @throws IOException
         *  @throws JsonContractException
         */
        @Nonnull
        private PRSDeviceLimitReachedException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object fails here, before any Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "PRSDeviceLimitReachedException");
            final PRSDeviceLimitReachedException.Builder builder = new PRSDeviceLimitReachedException.Builder();
            // A tree object holds one value per name, so a key that repeats in the source text
            // reaches this loop once.
            final Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "errorCode":
                            // An explicit JSON null stores null directly rather than going to the
                            // string parser; an absent key leaves the field untouched.
                            builder.errorCode = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "downstreamReason":
                            builder.downstreamReason = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "type":
                            builder.type = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "message":
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught, and only per field: it is logged with
                    // the field name, the field keeps its earlier value, and the loop goes on.
                    // IOException still leaves the method.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSDeviceLimitReachedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         *  @throws IOException
         *  @throws JsonParseException
         *  @throws JsonContractException
         */
        @Nonnull
        private PRSDeviceLimitReachedException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSDeviceLimitReachedException.Builder builder = new PRSDeviceLimitReachedException.Builder();
            // The parser must already sit on START_OBJECT; any other current token fails the check
            // before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // Ends the loop once JsonValidator.isInsideObject rejects the token, so the method
                // returns with the parser at that token.
                if (!JsonValidator.isInsideObject(token)) { break; }
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name to its value, so the string parsers and the null
                    // check see the value token.
                    parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "errorCode":
                                builder.errorCode = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                // continue jumps back to the loop head without reaching
                                // skipChildren, since the known value has already been consumed; a
                                // key that repeats in the stream overwrites the earlier value.
                                continue;
                            case "downstreamReason":
                                builder.downstreamReason = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                continue;
                            case "type":
                                builder.type = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                continue;
                            case "message":
                                builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                                continue;
                            default:
                                // Unknown keys fall out of the switch to skipChildren, which steps
                                // over a nested object or array so the next nextToken lands on the
                                // following field name; for a scalar value it does nothing.
                                break;
                        }
                        // Unknown field: skip its value
                        parser.skipChildren();
                    } catch (JsonContractException ex) {
                        // Same per-field logging as the tree path, so one bad field does not abort
                        // the object.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSDeviceLimitReachedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }
}
