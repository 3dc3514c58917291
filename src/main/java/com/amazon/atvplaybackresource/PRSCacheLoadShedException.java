/*
 * Represents a cache load-shed error as a PRSException subtype and builds it from a JSON object.
 * The Parser reads four keys, type, errorCode, downstreamReason and message, into the inherited
 * builder fields of PRSException.Builder. It then calls build(), which passes the builder to
 * PRSException's constructor, so the values are held by the superclass. Parsing works from either
 * a Jackson tree or a streaming JsonParser. Unknown keys are skipped, and a field that fails to
 * parse is reported through ServiceTypesProxy while parsing continues. Equality and hashing defer
 * to PRSException, and each parse call is traced.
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

public class PRSCacheLoadShedException extends PRSException {
    /**
     * Private, so the only way to create an instance is PRSCacheLoadShedException.Builder.build().
     * All parsed values go to the superclass through the builder.
     */
    private PRSCacheLoadShedException(@Nonnull Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // The instanceof check means that only this subtype, or a subclass of it, can compare
        // equal from this side. The field comparison itself is left to PRSException.equals.
        if (!(obj instanceof PRSCacheLoadShedException)) {
            return false;
        }
        PRSCacheLoadShedException other = (PRSCacheLoadShedException)obj;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Wraps the superclass hash in a one-element Objects.hashCode. For example, a super hash
        // of 10 gives 31 * 1 + 10 = 41, so equal superclass hashes still give equal results here.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output names the class with an empty field
        // list and none of the error values.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PRSCacheLoadShedException> {
        /**
         * Both fields point at the same shared StringParser instance. The second one is used only
         * for the message key, and the first for the other three keys.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PRSCacheLoadShedException parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a failing parse still closes it.
            Object traceToken = proxy.beginTrace("PRSCacheLoadShedException:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public PRSCacheLoadShedException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("PRSCacheLoadShedException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private PRSCacheLoadShedException parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // A non-object root fails here before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "PRSCacheLoadShedException");

            final PRSCacheLoadShedException.Builder result = new PRSCacheLoadShedException.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // The value node for this key is never a Java null; a JSON null appears as a node
                // whose isNull() returns true.
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        // type, errorCode and downstreamReason are each stored as plain strings.
                        // For example, {"type":"X","errorCode":null} sets type to "X" and leaves
                        // errorCode null in the builder.
                        case "type":
                            result.type = !childNode.isNull()
                                                ? mstringTargetParser.parse(childNode)
                                                : null;
                            break;
                        case "errorCode":
                            result.errorCode = !childNode.isNull()
                                                ? mstringTargetParser.parse(childNode)
                                                : null;
                            break;
                        case "downstreamReason":
                            result.downstreamReason = !childNode.isNull()
                                                ? mstringTargetParser.parse(childNode)
                                                : null;
                            break;
                        case "message":
                            // message uses the separate message parser field, but it is the same
                            // StringParser instance, so the conversion is identical.
                            result.message = !childNode.isNull()
                                                ? merrorMessageParser.parse(childNode)
                                                : null;
                            break;
                        // Keys not listed above are ignored, and their builder fields stay null.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // One field failing does not stop the others: the exception is handed to
                    // ServiceTypesProxy and the loop continues. The field keeps its previous
                    // builder value.
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing PRSCacheLoadShedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }

        @Nonnull
        private PRSCacheLoadShedException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSCacheLoadShedException.Builder result = new PRSCacheLoadShedException.Builder();

            // Requires the caller to leave the parser on START_OBJECT before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a field-name token begins a field; every other token is passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the value, so the null check and the string parser both read the
                // value rather than the key.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "type":
                            // JSON null skips the string parser and stores null. A key repeated in
                            // the stream overwrites its earlier value.
                            result.type = currentToken != JsonToken.VALUE_NULL
                                                ? mstringTargetParser.parse(parser)
                                                : null;
                            break;
                        case "errorCode":
                            result.errorCode = currentToken != JsonToken.VALUE_NULL
                                                ? mstringTargetParser.parse(parser)
                                                : null;
                            break;
                        case "downstreamReason":
                            result.downstreamReason = currentToken != JsonToken.VALUE_NULL
                                                ? mstringTargetParser.parse(parser)
                                                : null;
                            break;
                        case "message":
                            result.message = currentToken != JsonToken.VALUE_NULL
                                                ? merrorMessageParser.parse(parser)
                                                : null;
                            break;
                        default:
                            // For an object or array value, skipChildren consumes everything up to
                            // the matching end token, which keeps nested keys from being read as
                            // top-level fields.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing PRSCacheLoadShedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            // Builds even if no key matched, giving an exception whose four builder values are all
            // null.
            return result.build();
        }
    }

    /**
     * Declares no fields of its own; the four values the parser sets live in PRSException.Builder.
     * Overriding build() narrows the return type to this subtype.
     */
    public static class Builder extends PRSException.Builder {
        @Override
        public PRSCacheLoadShedException build() {
            return new PRSCacheLoadShedException(this);
        }
    }
}
