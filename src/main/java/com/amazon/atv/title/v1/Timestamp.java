/*
 * Holds a single epoch-millisecond value that is built from JSON in either of two ways. One walks
 * an already-read JsonNode tree; the other reads tokens from a streaming JsonParser. Each public
 * parse call opens a trace, delegates to the matching parseInternal, and closes the trace in a
 * finally block. Both parseInternal variants fill a mutable Builder field by field, log a bad
 * field and keep going, and only then call build. Because of this, a missing or null epochMillis
 * leaves the long at its default of 0 instead of failing the parse.
 */
package com.amazon.atv.title.v1;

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
 * A timestamp in Epoch milliseconds
 */
public class Timestamp {

    /**
     * The epoch millis.
     */
    public final long epochMillis;

    private Timestamp(@Nonnull final Builder builder) {
        epochMillis = builder.epochMillis;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Timestamp)) {
            return false;
        }
        final Timestamp that = (Timestamp)other;

        // Objects.equal boxes both longs to Long, so two timestamps are equal exactly when their
        // millisecond values are equal.
        return Objects.equal(this.epochMillis, that.epochMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(epochMillis);
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("epochMillis", epochMillis)
                .toString();
    }

    /**
     * Mutable holder that parseInternal fills before build copies it into the immutable Timestamp.
     * If epochMillis is never set it stays 0, so build always succeeds.
     */
    public static class Builder {

        public long epochMillis;

        public Builder() {
        }

        @Nonnull
        public Timestamp build() {
            return new Timestamp(this);
        }
    }

    /**
     * Each public parse method brackets its work with beginTrace and endTrace. The finally block
     * closes the trace even when parsing throws IOException or JsonContractException.
     */
    public static class Parser extends JacksonJsonParserBase<Timestamp> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Timestamp parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceIdentifier = serviceTypesProxy.beginTrace("Timestamp:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceIdentifier);
            }
        }

        @Override
        @Nonnull
        public Timestamp parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
	            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceIdentifier = serviceTypesProxy.beginTrace("Timestamp:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceIdentifier);
            }
        }


        @Nonnull
        private Timestamp parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects anything that is not a JSON object before any field is read, so a bare
            // number such as 1500 fails here and is not treated as a timestamp.
            JsonParsingUtils.throwIfNotObject(node, "Timestamp");
            final Timestamp.Builder builder = new Timestamp.Builder();
            final Iterator<String> jsonFields = node.fieldNames();
            while (jsonFields.hasNext()) {
                final String fieldName = jsonFields.next();
                final JsonNode jsonField = node.get(fieldName);
                try {
                // JSON null is checked separately because a primitive long has no null. A null
                // therefore becomes a contract error instead of a stored value.
                final boolean isJsonFieldEmpty = jsonField.isNull();
                    switch (fieldName) {
                        case "epochMillis":
                            if (!isJsonFieldEmpty) {
                                builder.epochMillis = SimpleParsers.parsePrimitiveLong(jsonField);
                            } else {
                                // The throw is caught a few lines below, so a null epochMillis
                                // only gets logged. For example, {"epochMillis": null} yields a
                                // Timestamp whose epochMillis is 0.
                                throw new JsonContractException("primitive field epochMillis can't be null");
                            }
                            break;
                        default:
                            // Unknown field -- ignore
                            break;
                    }
                } catch (JsonContractException e) {
                    // Contract errors are reported per field and swallowed so the remaining fields
                    // still get parsed. IOException is not caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing Timestamp so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Reached even when no recognised field was present; for example, {} builds a
            // Timestamp with epochMillis 0.
            return builder.build();
        }
        
        @Nonnull
        private Timestamp parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
	            JsonContractException {
            final Timestamp.Builder builder = new Timestamp.Builder();
            // The streaming variant expects the caller to have already positioned the parser on
            // the object's opening brace. It fails here if the current token is anything else.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken nextToken = parser.nextToken();
                // The loop runs until JsonValidator.isInsideObject rejects the token it just read,
                // which ends the object. Tokens inside the object that are not field names are
                // passed over without action.
                if (JsonValidator.isInsideObject(nextToken)) {
                    if (nextToken == JsonToken.FIELD_NAME) {
                        final String currentFieldName = parser.getCurrentName();

                        // Moves from the field name onto its value, so the null check and the
                        // value parser both see the value token. For example, in {"epochMillis":
                        // 1500} the parser now sits on 1500.
                        parser.nextToken();
                        final JsonToken currentFieldToken = parser.getCurrentToken();
                        try {
                            switch (currentFieldName) {
                            case "epochMillis":
                                    final boolean isEpochMillisEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isEpochMillisEmpty) {
                                        // If epochMillis appears twice in the stream, each
                                        // occurrence overwrites the last, so the final value wins.
                                        builder.epochMillis = SimpleParsers.parsePrimitiveLong(parser);
                                    } else {
                                        throw new JsonContractException("primitive field epochMillis can't be null");
                                    }
                                    break;
                                // Unknown fields are skipped with skipChildren, so a nested object
                                // or array is consumed whole and the next nextToken lands on the
                                // following field name. On a scalar value, skipChildren does
                                // nothing.
                                default:
                                    // Unknown field -- ignore
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            // Same per-field logging as the tree path; the loop keeps consuming
                            // tokens after a contract error.
                            ServiceTypesProxy.getInstance().exception(e, currentFieldName
                                    + " failed to parse when parsing Timestamp so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                    }
                } else {
                    break;
                }
            }
            return builder.build();
        }
    }
}
