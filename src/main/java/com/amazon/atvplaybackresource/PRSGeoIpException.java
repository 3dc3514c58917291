/*
 * Defines an error value with errorCode, downstreamReason, type and message fields, plus a parser
 * that reads it from a JSON tree or a JSON token stream. Each public parse overload opens a
 * ServiceTypesProxy trace around the private parseInternal for its input kind. parseInternal
 * assigns recognised keys onto a new Builder, and build then creates the instance through the
 * private constructor, which passes the Builder to PRSRightsAndPoliciesException. Unrecognised
 * keys are skipped, and contract errors in a single field are logged while parsing continues.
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
 * Has no fields of its own; its values live in the superclass and are set from the Builder.
 */
public class PRSGeoIpException extends PRSRightsAndPoliciesException
{
    /**
     * Private, so instances come only from Builder.build.
     */
    private PRSGeoIpException(final Builder builder) {
         super(builder);
    }

    /**
     * Needs the other object to be an instance of this class, then defers to the superclass
     * equality.
     */
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PRSGeoIpException)) { return false; }
        final PRSGeoIpException other = (PRSGeoIpException) obj;
        return super.equals(obj);
    }

    public int hashCode() {
        // Guava folds the single superclass hash into 31 + h; a superclass hash of 5 gives 36.
        return Objects.hashCode(super.hashCode());
    }

    public String toString() {
        // Prints only the class name, since no fields are added to the helper.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * build passes this Builder to the constructor, so every field has to be assigned before build
     * is called.
     */
    public static class Builder extends PRSRightsAndPoliciesException.Builder
    {
        public PRSGeoIpException build() {
            return new PRSGeoIpException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PRSGeoIpException>
    {
        /**
         * Both fields share the one StringParser singleton, so message is handled exactly like the
         * other fields.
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
        public PRSGeoIpException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace on both normal return and exception.
            final Object timerTrace = proxy.beginTrace("PRSGeoIpException:ParseTree");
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
        public PRSGeoIpException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The streaming overload uses the Parse label so its timing is kept apart from tree
            // parsing.
            final Object timerTrace = proxy.beginTrace("PRSGeoIpException:Parse");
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
        private PRSGeoIpException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails at once if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "PRSGeoIpException");
            final PRSGeoIpException.Builder builder = new PRSGeoIpException.Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                // Gets the value for the current name; the loop visits each distinct name once.
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "errorCode":
                            // An explicit null is stored as null without calling the parser.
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
                    // Only the failing field is dropped and logged; IOException is not caught here
                    // and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSGeoIpException so we may drop this from the response (if field was required). Will try to continue parsing.");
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
        private PRSGeoIpException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSGeoIpException.Builder builder = new PRSGeoIpException.Builder();
            // Precondition: the current token must be START_OBJECT, or the validator fails before
            // any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends when JsonValidator.isInsideObject rejects the token just read.
                if (!JsonValidator.isInsideObject(token)) { break; }
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that the null test and the string parsers read it
                    // rather than the name.
                    parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "errorCode":
                                builder.errorCode = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                // Returns to the loop head without calling skipChildren, since the
                                // value is consumed; a repeated key overwrites the earlier value.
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
                                // Unknown keys reach skipChildren, which skips a nested object or
                                // array entirely and does nothing for a scalar, keeping the next
                                // token aligned on a field name.
                                break;
                        }
                        // Unknown field: skip its value
                        parser.skipChildren();
                    } catch (JsonContractException ex) {
                        // The same per-field log-and-continue handling as the tree path.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSGeoIpException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Builds from whatever fields were set; any that were missing or failed stay null.
            return builder.build();
        }
    }
}
