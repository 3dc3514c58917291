/*
 * Holds an HTTP request as three optional parts: a string-to-string parameter map, a URI string
 * and a byte-buffer body. The request can be read from JSON either as a tree node or from a
 * streaming Jackson parser. Both Parser paths fill a mutable Builder field by field and then call
 * build, which wraps each builder field in Optional, so a missing or JSON-null field becomes
 * absent. A field whose value throws a contract exception is reported through ServiceTypesProxy
 * and left unset, and parsing goes on with the next key.
 */
package com.amazon.atvsubtitlepresets;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class RawHttpRequest {
    /**
     * Absent when the JSON had no "parameters" key, had null there, or its value failed to parse.
     */
    public final Optional<ImmutableMap<String, String>> parameters;
    public final Optional<String> uri;
    /**
     * ByteBuffer equality and hashing use the buffer's remaining bytes, so equals and hashCode of
     * a request depend on the body buffer's current position and limit.
     */
    public final Optional<ByteBuffer> body;
    /**
     * Only Builder.build calls this constructor; each Optional.fromNullable turns a null builder
     * field into an absent value.
     */
    private RawHttpRequest(final Builder builder) {
        this.parameters = Optional.fromNullable(builder.parameters);
        this.uri = Optional.fromNullable(builder.uri);
        this.body = Optional.fromNullable(builder.body);
    }

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) return true;
        if (!(rhs instanceof RawHttpRequest)) return false;

        final RawHttpRequest that = (RawHttpRequest)rhs;
        // Compares the Optional wrappers, so two requests whose fields are all absent are equal.
        return Objects.equal(this.parameters, that.parameters)
            && Objects.equal(this.uri, that.uri)
            && Objects.equal(this.body, that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.parameters,this.uri,this.body);
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("parameters", this.parameters)
            .add("uri", this.uri)
            .add("body", this.body)
            .toString();
    }
    /**
     * Reads the three known keys. The tree path ignores any other key, while the streaming path
     * must actively skip other values with skipChildren.
     */
    public static class Parser extends JacksonJsonParserBase<RawHttpRequest> {
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses the "parameters" value as a map with string keys and string values.
         */
        private final MapParser<String, String> mparametersParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);

        private final SimpleParsers.BlobParser mbodyParser = SimpleParsers.BlobParser.INSTANCE;

        private final SimpleParsers.StringParser muriParser = SimpleParsers.StringParser.INSTANCE;

        @Override
        public @Nonnull
        RawHttpRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("RawHttpRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // endTrace runs in finally, so the trace begun above is closed even when
                // parseInternal throws.
                proxy.endTrace(token);
            }
        }

        @Override
        public @Nonnull
        RawHttpRequest parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("RawHttpRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        private @Nonnull
        RawHttpRequest parseInternal(final @Nonnull JsonNode topNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read; this check sits outside the
            // per-field try, so its failure ends the parse.
            JsonParsingUtils.throwIfNotObject(topNode, "RawHttpRequest");
            final Builder builder = new Builder();
            final Iterator<String> itr = topNode.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode child = topNode.get(fieldName);
                try {
                    // There is no default branch, so other keys are ignored. Example:
                    // {"uri":"/a","body":null,"x":1} gives uri "/a" and an absent body, and x is
                    // dropped.
                    switch(fieldName) {
                        case "parameters": {
                            builder.parameters = child.isNull() ? null : mparametersParser.parse(child);
                            break;
                        }
                        case "body": {
                            builder.body = child.isNull() ? null : mbodyParser.parse(child);
                            break;
                        }
                        case "uri": {
                            builder.uri = child.isNull() ? null : muriParser.parse(child);
                            break;
                        }
                    }
                } catch (final JsonContractException ex) {
                    // The failed field is never assigned, so it stays null and comes out absent;
                    // the exception is reported rather than rethrown so the remaining fields still
                    // parse.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing RawHttpRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }

        private @Nonnull
        RawHttpRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have positioned the parser on the object's START_OBJECT
            // token; reading starts with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = null;
            // Each useful iteration starts on a FIELD_NAME; other tokens are passed over, and the
            // loop ends once isInsideObject rejects the current token.
            for (token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advances from the key to its value, so the null check and the value parsers see
                // the value token rather than the key.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "parameters": {
                            // A repeated key simply reassigns the builder field, so the last
                            // occurrence wins.
                            builder.parameters = token == JsonToken.VALUE_NULL ? null : mparametersParser.parse(parser);
                            break;
                        }
                        case "body": {
                            builder.body = token == JsonToken.VALUE_NULL ? null : mbodyParser.parse(parser);
                            break;
                        }
                        case "uri": {
                            builder.uri = token == JsonToken.VALUE_NULL ? null : muriParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skips the whole nested object or array of an unknown key so the next
                            // nextToken lands after it; for a scalar value skipChildren does
                            // nothing.
                            parser.skipChildren();
                        }
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing RawHttpRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }
    }
    /**
     * The public mutable fields start null. build can be called more than once, and each call
     * makes a new request from the fields' current values.
     */
    public static class Builder {
        public RawHttpRequest build() {
            return new RawHttpRequest(this);
        }
        public ImmutableMap<String, String> parameters;
        public String uri;
        public ByteBuffer body;
    }
}
