/*
 * Holds a diagnostic token as an optional byte buffer plus an optional source string, and reads it
 * from JSON either as a tree (JsonNode) or as a token stream (JsonParser). Each parse entry point
 * opens a trace, delegates to a matching parseInternal that fills a mutable Builder field by
 * field, and closes the trace in a finally block. Unknown fields are ignored, and a JSON null
 * leaves its field null. A field whose value fails to parse is reported and left unset rather than
 * aborting the object. Neither field is required, so build() succeeds on any input that reaches
 * it.
 */
package com.amazon.atv.discovery;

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

/**
 * An empty JSON object yields an instance with both fields absent, since nothing here checks that
 * either one is present.
 */
public class DiagnosticToken {
    /**
     * ByteBuffer equality and hash look at the buffer's remaining bytes, so moving its position or
     * changing its content after construction changes what equals and hashCode return.
     */
    public final Optional<ByteBuffer> token;
    public final Optional<String> source;

    private DiagnosticToken(final Builder builder) {
        // A null builder field becomes Optional.absent(), so a missing field, a JSON null and a
        // field that failed to parse all end up looking the same here.
        token = Optional.fromNullable(builder.token);
        source = Optional.fromNullable(builder.source);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DiagnosticToken)) {
            return false;
        }
        final DiagnosticToken other = (DiagnosticToken) o;
        return Objects.equal(this.token, other.token) &&
                Objects.equal(this.source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token, source);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", token)
                .add("source", source)
                .toString();
    }

    /**
     * The parsers set these public fields directly. Each build() call makes a new DiagnosticToken
     * from the field values at that moment.
     */
    public static class Builder {
        public ByteBuffer token;
        public String source;

        public DiagnosticToken build() {
            return new DiagnosticToken(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DiagnosticToken> {
        private final SimpleParsers.BlobParser mBlobParser = SimpleParsers.BlobParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public DiagnosticToken parse(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy stInstance = ServiceTypesProxy.getInstance();
            final Object traceId = stInstance.beginTrace("DiagnosticToken:ParseTree");
            // The finally block makes endTrace run even when parseInternal throws, so the trace
            // opened above is closed on every exit.
            try {
                return parseInternal(rootNode);
            } finally {
                stInstance.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public DiagnosticToken parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy stInstance = ServiceTypesProxy.getInstance();
            final Object traceId = stInstance.beginTrace("DiagnosticToken:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stInstance.endTrace(traceId);
            }
        }

        @Nonnull
        private DiagnosticToken parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // A root that is an array or a scalar fails here, before a Builder is made.
            JsonParsingUtils.throwIfNotObject(rootNode, "DiagnosticToken");
            final Builder builder = new Builder();

            // Fields are visited in document order, and names other than token and source fall
            // through to default and are dropped without error.
            for (final Iterator<String> iterator = rootNode.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "token":
                            // An explicit JSON null is tested first, so it sets the field to null
                            // instead of being passed to the blob parser.
                            builder.token = fieldValue.isNull() ?
                                    null : mBlobParser.parse(fieldValue);
                            break;
                        case "source":
                            builder.source = fieldValue.isNull() ?
                                    null : mStringParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName
                            + " failed to parse when parsing DiagnosticToken so we may drop this"
                            + " from the response (if field was required). Will try to continue"
                            + " parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DiagnosticToken parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the stream to the object's START_OBJECT before calling
            // parse.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    jp.getCurrentToken(),
                    jp);

            JsonToken token;
            // The loop runs until the token leaves the object, and any token other than a field
            // name at this level is passed over by the continue.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // This moves from the name to its value, so the VALUE_NULL test and the
                // sub-parsers see the value token and not the name.
                jp.nextToken();
                final JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "token":
                            builder.token = (fieldValue == JsonToken.VALUE_NULL) ?
                                    null : mBlobParser.parse(jp);
                            break;
                        case "source":
                            builder.source = (fieldValue == JsonToken.VALUE_NULL) ?
                                    null : mStringParser.parse(jp);
                            break;
                        default:
                            // An unknown field whose value opens an object or array is skipped up
                            // to its matching end, so nested names are not read as this object's
                            // fields. For a scalar value, skipChildren does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // If the failing value still sits on an object or array start, this moves past
                    // it so the loop resumes at this object's level.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName
                            + " failed to parse when parsing DiagnosticToken so we may drop this"
                            + " from the response (if field was required). Will try to continue"
                            + " parsing.");
                }
            }

            // Example: {"source":"x","extra":[1,2]} gives an absent token and source "x", and the
            // array is passed over by skipChildren.
            return builder.build();
        }
    }
}
