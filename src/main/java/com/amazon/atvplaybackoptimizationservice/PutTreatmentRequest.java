/*
 * Carries two required strings, payload and name, decoded from JSON by Parser either from a
 * JsonNode tree or token by token from a JsonParser. The field handling is the same on both paths.
 * Known names go into a Builder and unknown names are ignored. A JsonContractException for one
 * field is logged through ServiceTypesProxy, and parsing continues with that field left unset.
 * After the loop, each required field is handed to JsonParsingUtils.checkNotNull, and the
 * constructor enforces non-null again with Preconditions. Each public parse call opens a trace and
 * ends it in a finally block.
 */
package com.amazon.atvplaybackoptimizationservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PutTreatmentRequest {
    /**
     * Never null once constructed. The empty string is not excluded by these checks.
     */
    public final String payload;
    public final String name;

    private PutTreatmentRequest(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with the given text. Payload is
        // tested first, so a builder missing both fields reports payload.
        this.payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: payload");
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PutTreatmentRequest)) {
            return false;
        }
        final PutTreatmentRequest other = (PutTreatmentRequest) obj;
        // Value comparison of both strings. The instanceof test means a null or any other type
        // returns false.
        return Objects.equal(payload, other.payload)
            && Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return Objects.hashCode(payload, name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("payload", payload)
            .add("name", name)
            .toString();
    }

    public static class Builder {
        /**
         * Plain public fields with no validation until build. A half-filled builder fails only
         * when build is called.
         */
        public String payload;
        public String name;

        /**
         * Each call reads the builder's current fields, so changing a field and calling build
         * again gives a separate instance.
         */
        public PutTreatmentRequest build() {
            return new PutTreatmentRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PutTreatmentRequest> {

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The one StringParser instance serves both payload and name.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull PutTreatmentRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is passed unchanged to endTrace in the finally block, so
            // the trace is closed on both success and failure.
            final Object traceHandle = proxy.beginTrace("PutTreatmentRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull PutTreatmentRequest parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("PutTreatmentRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        private @Nonnull PutTreatmentRequest parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Guards against non-object input before any field lookup.
            JsonParsingUtils.throwIfNotObject(node, "PutTreatmentRequest");
            final Builder builder = new Builder();
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                // Values are looked up by name from the in-memory tree, so no parser position has
                // to be kept in step here.
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "payload":
                            // JSON null bypasses the StringParser and leaves payload null for the
                            // required check after the loop.
                            builder.payload = child.isNull() ? null : stringParser.parse(child);
                            break;
                        case "name":
                            builder.name = child.isNull() ? null : stringParser.parse(child);
                            break;
                        default:
                            // ignore unknown fields
                    }
                } catch (final JsonContractException ex) {
                    // swallow (possibly only required field) and continue
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing PutTreatmentRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // Order inside the JSON does not matter because these checks run after the loop. For
            // instance, {"payload":"p","name":null} reaches here with name null and is passed to
            // checkNotNull for "name". If that returned, the constructor would throw
            // NullPointerException for it.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            return builder.build();
        }

        private @Nonnull PutTreatmentRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must have positioned the parser on START_OBJECT. This verifies the
            // current token and does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops while JsonValidator.isInsideObject accepts the token. Tokens other than
            // FIELD_NAME fall through the if without action.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    token = parser.nextToken(); // move to value, or START_OBJECT or START_ARRAY
                    try {
                        switch(fieldName) {
                            case "payload":
                                // Tested against the token instead of the StringParser, so JSON
                                // null stays null. A second "payload" key replaces the first.
                                builder.payload = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                                break;
                            case "name":
                                // Same handling as payload, and a repeated "name" key also keeps
                                // the last value.
                                builder.name = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                                break;
                            default:
                                parser.skipChildren(); // skip potential nested structure for unknown field
                        }
                    } catch (final JsonContractException ex) {
                        // Moves past a nested object or array when the parser still sits on its
                        // start token, so the next nextToken lands on a field name rather than
                        // inside the failed value. It is a no-op on scalar tokens.
                        parser.skipChildren();
                        // swallow (possibly only required field) and continue
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PutTreatmentRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            // These mirror the tree path's checks exactly, so both inputs are held to the same
            // required fields.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            return builder.build();
        }
    }

}
