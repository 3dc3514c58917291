/*
 * Immutable value type holding a single boolean, showCountdownTimer, with a Builder and a JSON
 * Parser shaped like the other types in this package. The Parser reads from a JsonNode tree or a
 * streaming JsonParser. It fills the builder field by field, logs and skips any field that throws
 * JsonContractException, and builds without required-field checks. A missing, null or unparseable
 * showCountdownTimer therefore yields false, the builder's primitive default.
 */
package com.amazon.atv.cuepoint;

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
 * Additional metadata of a cuepoint playlist.
 */
public class CuepointPlaylistMetadata {

    /**
     * Whether a countdown timer should be shown.
     */
    public final boolean showCountdownTimer;
    /**
     * Copies the primitive value. There are no checks, since a boolean cannot be null.
     */
    private CuepointPlaylistMetadata(@Nonnull final Builder builder)
    {
        showCountdownTimer = builder.showCountdownTimer;
    }


    /**
     * Objects.equal autoboxes both booleans and compares the Boolean values. This gives the same
     * result as comparing with ==.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CuepointPlaylistMetadata)) return false;
        final CuepointPlaylistMetadata other = (CuepointPlaylistMetadata) obj;
        // Compare the field using a null-safe comparison operation
        return Objects.equal(showCountdownTimer, other.showCountdownTimer);
    }

    /**
     * Objects.hashCode hashes a one-element array: 31 + Boolean.hashCode. That gives 31 + 1231 =
     * 1262 for true and 31 + 1237 = 1268 for false.
     */
    @Override
    public int hashCode() {
        // Use all the fields to calculate the hash code
        return Objects.hashCode(showCountdownTimer);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("showCountdownTimer", showCountdownTimer)
            .toString();
    }


    /**
     * The field starts at false, so a builder built without setting it gives showCountdownTimer ==
     * false.
     */
    public static class Builder
    {
        public boolean showCountdownTimer;

        @Nonnull
        public CuepointPlaylistMetadata build() {
            return new CuepointPlaylistMetadata(this);
        }

    }


    /**
     * Parser implementation for {@link CuepointPlaylistMetadata}
     */
    public static class Parser extends JacksonJsonParserBase<CuepointPlaylistMetadata> {

        /**
         * Only the base class needs the ObjectMapper. The single field is parsed by the static
         * SimpleParsers helpers, so no child parsers are kept.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Tree entry point, wrapped in a trace that is ended in finally even if parsing throws.
         */
        @Override
        @Nonnull
        public CuepointPlaylistMetadata parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("CuepointPlaylistMetadata:ParseTree");
            try {
                return parseInternal(json);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Streaming entry point. The parser must point at START_OBJECT. The trace is closed in
         * finally.
         */
        @Override
        @Nonnull
        public CuepointPlaylistMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("CuepointPlaylistMetadata:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Tree path: rejects a non-object node, then visits each field name and ignores names it
         * does not know.
         */
        @Nonnull
        private CuepointPlaylistMetadata parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json, "CuepointPlaylistMetadata");

            final CuepointPlaylistMetadata.Builder builder = new CuepointPlaylistMetadata.Builder();
            final Iterator<String> fieldNames = json.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonFieldNode = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "showCountdownTimer": {
                            // A JSON null cannot go into a primitive, so it is turned into a
                            // JsonContractException. The catch below logs it, and the builder
                            // keeps its default. For example, {"showCountdownTimer": null} yields
                            // false.
                            if (jsonFieldNode.isNull()) {
                                throw new JsonContractException("primitive field showCountdownTimer can't be null");
                            }
                            // Only a successful parse changes the builder. If
                            // parsePrimitiveBoolean throws JsonContractException, the default
                            // false stays.
                            builder.showCountdownTimer = SimpleParsers.parsePrimitiveBoolean(jsonFieldNode);
                            break;
                        }

                        default: {
                            // Ignore unknown properties
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "CuepointPlaylistMetadata so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // There is no required-field check, so this returns an object even for an empty JSON
            // object {}, with showCountdownTimer false.
            return builder.build();
        }

        /**
         * Streaming path with the same null and default rules. It reads forward until
         * JsonValidator.isInsideObject rejects the next token.
         */
        @Nonnull
        private CuepointPlaylistMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CuepointPlaylistMetadata.Builder builder = new CuepointPlaylistMetadata.Builder();
            // The parser must currently point at the "{" that starts the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken currentToken = parser.getCurrentToken();
                if (currentToken != JsonToken.FIELD_NAME) {
                    // Only field names are handled here
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advance the stream, so the parser will point to the value token of that field (or a "{" token if it's an object)
                parser.nextToken();
                // The value token of the field
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "showCountdownTimer": {
                            // The null check uses the current value token, since the streaming API
                            // gives no node to ask isNull on.
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field showCountdownTimer can't be null");
                            }
                            // The parser is positioned on the value token here, because it was
                            // advanced just after the field name was read.
                            builder.showCountdownTimer = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        }

                        // Skipping keeps an unknown object or array value from being read as
                        // fields of this object. For a scalar value skipChildren does nothing.
                        default: {
                            // Ignore unknown properties, skipping over their nested content
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "CuepointPlaylistMetadata so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Returns whatever the builder holds. A later duplicate showCountdownTimer in the
            // stream overwrites an earlier one.
            return builder.build();
        }
    }

}
