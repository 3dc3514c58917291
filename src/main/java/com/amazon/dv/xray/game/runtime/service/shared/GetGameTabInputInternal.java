/*
 * Wraps one required GetGameTabInputPayload as an immutable value, built through its Builder and
 * read from JSON by its nested Parser. The Parser has two entry points, one over a built JsonNode
 * tree and one over a streaming JsonParser. Each wraps its private parseInternal twin in a trace
 * and hands the payload field to a GetGameTabInputPayload.Parser sharing the same ObjectMapper.
 * Both paths ignore unknown fields and log a field that breaks its contract, then keep going. They
 * check that payload was set before building.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetGameTabInputInternal {
    /**
     * Never null once constructed, because the constructor rejects a missing payload.
     */
    public final GetGameTabInputPayload payload;

    private GetGameTabInputInternal(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder's payload is still null, so a Builder whose payload was never set cannot produce
        // an instance.
        this.payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: payload");
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal)) {
            return false;
        }
        final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal other = (com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal) object;
        // Equality and hashCode both depend only on payload, which keeps them consistent for
        // hash-based collections.
        return Objects.equal(this.payload, other.payload);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(payload);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("payload", payload);
        return helper.toString();
    }

    /**
     * Mutable, unchecked holder: payload may be assigned at any time, and null is only rejected
     * when build runs the constructor.
     */
    public static class Builder {
        public GetGameTabInputPayload payload;

        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal build() {
            return new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal> {
        /**
         * Created once per Parser and reused on every call, so one Parser instance can read many
         * documents.
         */
        private final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Parser mGetGameTabInputPayloadParser;
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mGetGameTabInputPayloadParser = new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parsing throws.
            final Object traceToken = proxy.beginTrace("GetGameTabInputInternal:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("GetGameTabInputInternal:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetGameTabInputInternal");
            final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal.Builder builder = new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal.Builder();
            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "payload":
                            // An explicit JSON null leaves payload null, which the required check
                            // after the loop then reports just as if the field were absent.
                            builder.payload = fieldValue.isNull() ? null : mGetGameTabInputPayloadParser.parse(fieldValue);
                            break;
                        // Unknown field names are ignored; in the tree form nothing has to be
                        // consumed to move past them.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                    	    fieldName + " failed to parse when parsing GetGameTabInputInternal so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            return builder.build();
        }

        @Nonnull
        private com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal.Builder builder = new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputInternal.Builder();
            // The caller must have positioned the parser on the object's START_OBJECT token; the
            // loop then reads tokens until isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name begins an entry; any other token reached here is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advances from the field name onto its value, so the null test and the sub-parser
                // both start at the value's first token.
                parser.nextToken();
                token = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "payload":
                            // If the same name appears twice in the stream, a later value that
                            // parses replaces the earlier one in the builder.
                            builder.payload = token == JsonToken.VALUE_NULL ? null : mGetGameTabInputPayloadParser.parse(parser);
                            break;
                        default:
                            // skipChildren jumps past a nested object or array value and does
                            // nothing for a scalar, so the next nextToken lands on the following
                            // field instead of inside the unknown value.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                    	    fieldName + " failed to parse when parsing GetGameTabInputInternal so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // As in the tree path, a payload that was missing, null or failed to parse is caught
            // here before build.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            return builder.build();
        }
    }
}
