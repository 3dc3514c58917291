/*
 * Maps a JSON object describing a request the service shed into a PRSResourceShedException,
 * reached through a tree-based or a streaming parse. Each parse entry point wraps its work in a
 * named trace and fills a Builder with the four inherited fields errorCode, message, type and
 * downstreamReason. It then calls build, which is the sole shown caller of the private
 * constructor. The type sits directly under PRSException and carries no extra state, so equals and
 * hashCode rest on the parent.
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
 * A PRS exception indicating that the request was shed by the service.
 */
public class PRSResourceShedException
    extends PRSException
{

    /**
     * Private, so instances come from Builder.build, which passes its collected values to
     * PRSException.
     */
    private PRSResourceShedException(final PRSResourceShedException.Builder builder) {
        super(builder);
    }

    /**
     * A Parser for {@link com.amazon.atvplaybackresource.PRSResourceShedException}
     */
    public static class Parser extends JacksonJsonParserBase<PRSResourceShedException> {
        /**
         * Both references point to the one shared string parser instance. Only message goes
         * through merrorMessageParser; the other three fields use mstringTargetParser.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;


        /**
         * Create a new Parser for {@link com.amazon.atvplaybackresource.PRSResourceShedException} /
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PRSResourceShedException parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceItem =
                serviceTypesProxy.beginTrace("PRSResourceShedException:ParseTree");
            // Because endTrace runs in finally, a failed parse still closes its trace item.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceItem);
            }
        }

        @Nonnull
        @Override
        public PRSResourceShedException parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceItem =
                serviceTypesProxy.beginTrace("PRSResourceShedException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceItem);
            }
        }

        @Nonnull
        private PRSResourceShedException parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Rejects anything other than a JSON object up front; arrays and scalars never reach
            // the field loop.
            JsonParsingUtils.throwIfNotObject(node, "PRSResourceShedException");

            final PRSResourceShedException.Builder builder = new PRSResourceShedException.Builder();

            // Iterates the object's own field names. Unrecognised names hit default and are
            // dropped silently.
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode currentNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "errorCode":
                            // Only an explicit JSON null yields null here; a string value is
                            // handed to the shared string parser.
                            builder.errorCode = currentNode.isNull() ? null : mstringTargetParser.parse(currentNode);
                            break;
                        case "message":
                            builder.message = currentNode.isNull() ? null : merrorMessageParser.parse(currentNode);
                            break;
                        case "type":
                            builder.type = currentNode.isNull() ? null : mstringTargetParser.parse(currentNode);
                            break;
                        case "downstreamReason":
                            builder.downstreamReason = currentNode.isNull() ? null : mstringTargetParser.parse(currentNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Errors in one field are logged through the proxy instead of thrown. That
                    // builder field stays unset from this entry, and the remaining fields still
                    // parse.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing PRSResourceShedException so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PRSResourceShedException parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final PRSResourceShedException.Builder builder = new PRSResourceShedException.Builder();

            // The reader must already be on START_OBJECT before any field is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();

                // Ends the loop when the validator says the token no longer belongs to this
                // object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Tokens other than FIELD_NAME are passed over without reading.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the field's value, which the VALUE_NULL test and the value parsers
                // then read.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "errorCode":
                            builder.errorCode = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                            // continue jumps to the next while iteration, bypassing the
                            // unknown-field skip below.
                            continue;
                        case "message":
                            builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                            continue;
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                            continue;
                        case "downstreamReason":
                            builder.downstreamReason = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                            continue;
                        // Breaking out of the switch leads to skipChildren, which for an object or
                        // array value moves to its matching end token. Given
                        // {"debug":[1,2],"message":"m"}, the reader skips to the array's
                        // END_ARRAY, and message is read next. A scalar value is already fully
                        // consumed.
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing PRSResourceShedException so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }


    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any subclass instance passes this test; beyond it the parent's equals decides alone.
        if (!(object instanceof PRSResourceShedException)) {
            return false;
        }
        final PRSResourceShedException that = (PRSResourceShedException)object;

        return super.equals(object);

    }

    @Override
    public int hashCode()
    {
        // Wrapping one value in Objects.hashCode gives 31 plus it, so a parent hash of 10 becomes
        // 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString()
    {
        // Prints only PRSResourceShedException{}, because the helper is given no fields.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * A Builder for {@link com.amazon.atvplaybackresource.PRSResourceShedException}
     */
    public static class Builder extends PRSException.Builder {
        /**
         * Create a new Builder for {@link com.amazon.atvplaybackresource.PRSResourceShedException}
         */
        public Builder() {
                }

        @Override
        public PRSResourceShedException build()
        {
            // Returns a fresh exception from this builder's current values on every call.
            return new PRSResourceShedException(this);
        }

    }

}
