/*
 * Reads a JSON object into an immutable CuepointPlaylistMetadata whose only value is an optional
 * showCountdownTimer flag. It uses the same Builder and Parser pattern as CuepointPlaylist: a
 * public nullable builder field, a private constructor that wraps the field in an Optional, and
 * tree and streaming entry points that each trace the call and delegate to a parseInternal.
 * Unknown keys are ignored or skipped, and JSON null and a failed boolean parse both leave the
 * flag absent. Only a non-object input, a mispositioned parser or an I/O error fails the whole
 * call.
 */
package com.amazon.urlvending;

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
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CuepointPlaylistMetadata {

    /**
     * Absent is distinct from false: a missing key, JSON null or a failed parse each give absent,
     * never false.
     */
    public final Optional<Boolean> showCountdownTimer;

    private CuepointPlaylistMetadata(@Nonnull final CuepointPlaylistMetadata.Builder builder) {
        // A null Boolean in the builder becomes Optional.absent().
        showCountdownTimer = Optional.fromNullable(builder.showCountdownTimer);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof CuepointPlaylistMetadata)) {
            return false;
        }

        final CuepointPlaylistMetadata that = (CuepointPlaylistMetadata)other;
        // Optional equality, so absent equals absent, but present(false) does not equal absent.
        return Objects.equal(this.showCountdownTimer, that.showCountdownTimer);
    }

    @Override
    public int hashCode() {
        // Hash of the single field, consistent with equals.
        return Objects.hashCode(showCountdownTimer);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("showCountdownTimer", showCountdownTimer)
                          .toString();
    }

    /**
     * Builds instances of the type (enclosing class) of this builder.
     */
    public static class Builder {
        /**
         * Boxed so that null can mean "not set"; a primitive boolean would default to false and
         * hide a missing key.
         */
        public Boolean showCountdownTimer;

        /**
         * Each call makes a new instance from the builder's current value.
         */
        public CuepointPlaylistMetadata build() {

            return new CuepointPlaylistMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CuepointPlaylistMetadata> {
        /**
         * Holds the shared BooleanParser singleton rather than a parser created per instance.
         */
        private final SimpleParsers.BooleanParser mBooleanParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        @Override
        @Nonnull
        public CuepointPlaylistMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("CuepointPlaylistMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public CuepointPlaylistMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("CuepointPlaylistMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private CuepointPlaylistMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Outside the per-field try, so a non-object node fails the whole call.
            JsonParsingUtils.throwIfNotObject(node, "CuepointPlaylistMetadata");
            final CuepointPlaylistMetadata.Builder builder = new CuepointPlaylistMetadata.Builder();

            Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                String fieldName = fieldNamesIterator.next();
                // Looks up the value for the key just taken from fieldNames, so it is never a
                // missing-node case.
                JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "showCountdownTimer":
                            // For example, {"showCountdownTimer": true} gives Optional.of(true),
                            // while {"showCountdownTimer": null} gives absent without calling the
                            // boolean parser.
                            builder.showCountdownTimer = fieldValue.isNull() ? null
                                                                             : mBooleanParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report and continue; the flag keeps its earlier value, which is null unless
                    // an earlier occurrence of the key set it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointPlaylistMetadata"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CuepointPlaylistMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CuepointPlaylistMetadata.Builder builder = new CuepointPlaylistMetadata.Builder();
            // Precondition: the current token must be START_OBJECT before the loop starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass until isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                switch (parser.getCurrentToken()) {
                    case FIELD_NAME:
                        String fieldName = parser.getCurrentName();
                        // Steps from the key onto its value so the null check and the boolean
                        // parser both see the value token.
                        parser.nextToken();
                        JsonToken fieldValue = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "showCountdownTimer":
                                    // A repeated key is processed each time, and the last
                                    // successful value wins.
                                    builder.showCountdownTimer = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                    : mBooleanParser.parse(parser);
                                    break;
                                default:
                                    // Skips a nested object or array under an unknown key, so its
                                    // inner tokens are never mistaken for this object's fields.
                                    parser.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointPlaylistMetadata"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                        }
                        // Leaves the outer token switch; tokens other than FIELD_NAME are passed
                        // over.
                        break;
                }
            }
            return builder.build();
        }
    }
}
