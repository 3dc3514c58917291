/*
 * Holds an HTTP response made of a single optional byte-buffer body and reads it from JSON, either
 * as a tree node or from a streaming Jackson parser. Both Parser paths set the body on a mutable
 * Builder when they meet the "body" key and then call build. build wraps the body in Optional, so
 * a missing or JSON-null body becomes absent. Other keys are ignored. A body whose parse throws a
 * contract exception is reported through ServiceTypesProxy instead of aborting, and the builder
 * keeps whatever it held before.
 */
package com.amazon.atvsubtitlepresets;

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
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class RawHttpResponse {
    /**
     * Absent when the JSON lacked "body", had null there, or the value failed to parse.
     */
    public final Optional<ByteBuffer> body;
    private RawHttpResponse(final Builder builder) {
        this.body = Optional.fromNullable(builder.body);
    }

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) return true;
        if (!(rhs instanceof RawHttpResponse)) return false;

        final RawHttpResponse that = (RawHttpResponse)rhs;
        // ByteBuffer.equals compares only the remaining bytes, so two responses are equal when
        // their buffers have the same bytes between position and limit.
        return Objects.equal(this.body, that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.body);
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("body", this.body)
            .toString();
    }
    public static class Parser extends JacksonJsonParserBase<RawHttpResponse> {
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * One shared blob parser serves both parse paths for the "body" value.
         */
        private final SimpleParsers.BlobParser mbodyParser = SimpleParsers.BlobParser.INSTANCE;

        @Override
        public @Nonnull
        RawHttpResponse parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("RawHttpResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Closing the trace in finally pairs it with beginTrace on both the normal and the
                // throwing path.
                proxy.endTrace(token);
            }
        }

        @Override
        public @Nonnull
        RawHttpResponse parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // This trace label differs from the tree path's, so the two entry points can be told
            // apart in traces.
            final Object token = proxy.beginTrace("RawHttpResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        private @Nonnull
        RawHttpResponse parseInternal(final @Nonnull JsonNode topNode) throws IOException, JsonContractException {
            // Fails fast when the node is an array or a scalar; this check is outside the
            // per-field try, so it is not swallowed.
            JsonParsingUtils.throwIfNotObject(topNode, "RawHttpResponse");
            final Builder builder = new Builder();
            final Iterator<String> itr = topNode.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode child = topNode.get(fieldName);
                try {
                    // Only "body" has a case; every other key passes through with nothing done.
                    switch(fieldName) {
                        case "body": {
                            builder.body = child.isNull() ? null : mbodyParser.parse(child);
                            break;
                        }
                    }
                } catch (final JsonContractException ex) {
                    // The exception is reported, not rethrown, so build still runs and returns a
                    // response whose body stays absent.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing RawHttpResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }

        private @Nonnull
        RawHttpResponse parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser's current token is START_OBJECT; the loop's first nextToken
            // moves inside the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = null;
            for (token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value token, so VALUE_NULL can be checked before any
                // value parsing.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "body": {
                            builder.body = token == JsonToken.VALUE_NULL ? null : mbodyParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skips an unknown key's nested object or array whole. Example: for
                            // {"meta":{"a":1},"body":null} the meta object is skipped, the loop
                            // then reads body, and the body ends up absent.
                            parser.skipChildren();
                        }
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing RawHttpResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }
    }
    /**
     * body starts null, so calling build without setting it yields an absent body.
     */
    public static class Builder {
        public RawHttpResponse build() {
            return new RawHttpResponse(this);
        }
        public ByteBuffer body;
    }
}
