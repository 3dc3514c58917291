/*
 * Holds one PlayReady license response as two optional parts: response metadata and the encoded
 * license string. Both parts are set on a mutable Builder and turned into Optionals when the
 * object is built. The nested Parser reads the same JSON object either from a streaming JsonParser
 * or from a JsonNode tree. Both routes fill the Builder one field at a time and map a JSON null to
 * an absent value. A field that fails with JsonContractException is logged and skipped, so one bad
 * field does not fail the whole license.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.atvplaybackresource.playready.PlayReadyResponseMetadata;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Contains information about a PlayReady license response
 */
public class PlayReadyLicenseV2 {
    private final Optional<PlayReadyResponseMetadata> mMetadata;
    private final Optional<String> mEncodedLicenseResponse;

    /**
     * Builder values are read once, here; a null field becomes Optional.absent(), and later
     * changes to the builder do not reach this instance.
     */
    private PlayReadyLicenseV2(final Builder builder) {
        mMetadata = Optional.fromNullable(builder.metadata);
        mEncodedLicenseResponse = Optional.fromNullable(builder.encodedLicenseResponse);
    }

    @Nonnull
    public Optional<PlayReadyResponseMetadata> getMetadata() {
        return mMetadata;
    }

    @Nonnull
    public Optional<String> getEncodedLicenseResponse() {
        return mEncodedLicenseResponse;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("metadata", mMetadata)
                .add("encodedLicenseResponse", mEncodedLicenseResponse)
                .toString();
    }

    /**
     * The fields are public and unchecked. build() may be called with neither field set, which
     * gives two absent Optionals. Each call makes a new instance from the fields as they are at
     * that moment.
     */
    public static class Builder {
        public PlayReadyResponseMetadata metadata;
        public String encodedLicenseResponse;

        public PlayReadyLicenseV2 build() {
            return new PlayReadyLicenseV2(this);
        }
    }

    /**
     * Parser for {@link PlayReadyLicenseV2}
     */
    public static class Parser extends PlaybackResourcesParserBase<PlayReadyLicenseV2> {
        private final PlayReadyResponseMetadata.Parser mPlayReadyResponseMetadataParser;
        private final SimpleParsers.StringParser mEncodedLicenseResponseParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper, PlayReadyLicenseV2.class);
            mPlayReadyResponseMetadataParser = new PlayReadyResponseMetadata.Parser(objectMapper);
            mEncodedLicenseResponseParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        protected PlayReadyLicenseV2 parseInternal(final @Nonnull JsonParser jsonParser) throws IOException {
            final PlayReadyLicenseV2.Builder builder = new PlayReadyLicenseV2.Builder();

            // Checks the current token against START_OBJECT, so the caller must already have
            // advanced the parser onto the opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                // Only FIELD_NAME tokens start a field, so any other token inside the object is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Moves onto the field's value, so both the null check and the sub-parsers start
                // on the value token rather than on the name.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "metadata":
                            // A JSON null leaves the field null, and the built object then reports
                            // it as absent. If the same key appears twice, the later value
                            // replaces the earlier one.
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null :
                                    mPlayReadyResponseMetadataParser.parse(jsonParser);
                            break;
                        case "license":
                            builder.encodedLicenseResponse = currentToken == JsonToken.VALUE_NULL ? null :
                                    mEncodedLicenseResponseParser.parse(jsonParser);
                            break;
                        default:
                            // For an unknown field whose value is an object or an array, this
                            // skips the whole nested value so the loop resumes at the next field.
                            // For a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of the value when the parser is still on a container start.
                    // The builder keeps whatever that field held before, which is null unless an
                    // earlier duplicate key set it.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, String.format(
                            "%s failed to parse when parsing PlayReadyLicenseV2 so we may drop this from the response"
                                    + " (if field was required). Will try to continue parsing.", fieldName));
                }
            }

            return builder.build();
        }

        @Override
        @Nonnull
        protected PlayReadyLicenseV2 parseInternal(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The node must be an object. After that, fields are read by name from the tree, so
            // unknown keys need no skipping and are simply ignored by the switch.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PlayReadyLicenseV2");

            final PlayReadyLicenseV2.Builder builder = new PlayReadyLicenseV2.Builder();
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "metadata":
                            builder.metadata = fieldNode.isNull() ? null : mPlayReadyResponseMetadataParser.parse(fieldNode);
                            break;
                        case "license":
                            builder.encodedLicenseResponse = fieldNode.isNull() ? null : mEncodedLicenseResponseParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Same recovery as the streaming route: the failure is logged, the field keeps
                    // its earlier builder value, and the loop goes on to the next key.
                    ServiceTypesProxy.getInstance().exception(e, String.format(
                            "%s failed to parse when parsing PlayReadyLicenseV2 so we may drop this from the response"
                                    + " (if field was required). Will try to continue parsing.", fieldName));
                }
            }

            return builder.build();
        }
    }
}
