/*
 * Holds two required strings, payload and name, read from JSON by Parser through either a JsonNode
 * tree or a streaming JsonParser. Both paths fill a Builder and skip unknown field names. They log
 * and swallow a JsonContractException raised for one field, then pass each required field to
 * JsonParsingUtils.checkNotNull before calling build. The constructor checks again with
 * Preconditions, so an instance built either by a parser or by hand never holds a null field. Each
 * public parse call is wrapped in a ServiceTypesProxy trace that is ended in a finally block.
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

public class PutPolicyRequest {
    /**
     * Non-null after construction. The null checks here do not reject an empty string.
     */
    public final String payload;
    public final String name;

    private PutPolicyRequest(final Builder builder) {
        // Throws NullPointerException with this message when the builder field is null. Payload is
        // checked before name, so if both are missing the error names payload.
        this.payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: payload");
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PutPolicyRequest)) {
            return false;
        }
        final PutPolicyRequest other = (PutPolicyRequest) obj;
        // Both fields are compared by value. Since neither can be null, Objects.equal acts here
        // like String.equals.
        return Objects.equal(payload, other.payload)
            && Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal requests hash alike.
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
         * Not validated until build. Setting only name and then calling build throws
         * NullPointerException for payload.
         */
        public String payload;
        public String name;

        public PutPolicyRequest build() {
            return new PutPolicyRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PutPolicyRequest> {

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * A single StringParser instance reads both fields in both paths.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull PutPolicyRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opened here is closed in the finally block, whether parseInternal returns
            // or throws.
            final Object traceHandle = proxy.beginTrace("PutPolicyRequest:ParseTree");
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
        public @Nonnull PutPolicyRequest parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("PutPolicyRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        private @Nonnull PutPolicyRequest parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Fails before a builder is created if the tree node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "PutPolicyRequest");
            final Builder builder = new Builder();
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "payload":
                            // An explicit null leaves payload null, and the required check after
                            // the loop then catches it. It is not treated as an empty string.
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
                        fieldName + " failed to parse when parsing PutPolicyRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // Runs only after the whole object has been read, so a field's position in the object
            // does not matter. For example, {"name":"a"} arrives here with payload null, which is
            // passed to checkNotNull. If that call returned, the constructor would still throw
            // NullPointerException.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            return builder.build();
        }

        private @Nonnull PutPolicyRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    token = parser.nextToken(); // move to value, or START_OBJECT or START_ARRAY
                    try {
                        switch(fieldName) {
                            case "payload":
                                // A repeated "payload" key overwrites the earlier value, so the
                                // last occurrence wins.
                                builder.payload = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                                break;
                            case "name":
                                builder.name = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                                break;
                            default:
                                parser.skipChildren(); // skip potential nested structure for unknown field
                        }
                    } catch (final JsonContractException ex) {
                        // After a failed value, this moves past a nested object or array if the
                        // parser still sits on its start token, keeping the loop aligned on field
                        // names. The failed field stays unset and is caught by the required checks
                        // below.
                        parser.skipChildren();
                        // swallow (possibly only required field) and continue
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PutPolicyRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            // Same required checks as the tree path and in the same order, so both paths test
            // payload before name.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            return builder.build();
        }
    }

}
