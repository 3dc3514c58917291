/*
 * Holds five optional values read from JSON: three strings, a success flag, and a map from string
 * keys to SubtitlePreset objects. build wraps each public Builder field in an Optional. The nested
 * Parser fills the Builder from either a JsonNode tree or a streaming JsonParser. Map values are
 * handed to a SubtitlePreset.Parser created with the same ObjectMapper, so nested presets are read
 * by that type's own parser on both paths. A field that fails its contract is reported and left
 * absent while the other fields are still read. Each public parse call runs inside a
 * ServiceTypesProxy trace that closes in finally.
 */
package com.amazon.atvsubtitlepresets;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers.BooleanParser;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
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
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPresetsOutput {
    public final Optional<String> message;
    public final Optional<String> marketplaceId;
    /**
     * Absent when "presets" was missing, null, or failed to parse. An absent Optional never equals
     * one holding an empty map, so callers must treat the two states separately.
     */
    public final Optional<ImmutableMap<String,SubtitlePreset>> presets;
    public final Optional<String> customerId;
    /**
     * A boxed Boolean, so there are three states: Optional.of(true), Optional.of(false), and
     * absent when "succeeded" was missing, null or could not be parsed.
     */
    public final Optional<Boolean> succeeded;

    private GetPresetsOutput(@Nonnull final Builder builder) {
        message = Optional.fromNullable(builder.message);
        marketplaceId = Optional.fromNullable(builder.marketplaceId);
        presets = Optional.fromNullable(builder.presets);
        customerId = Optional.fromNullable(builder.customerId);
        succeeded = Optional.fromNullable(builder.succeeded);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPresetsOutput)) {
            return false;
        }
        GetPresetsOutput other = (GetPresetsOutput) obj;
        // All five fields take part. presets is compared as a map, entry by entry, so the result
        // depends on SubtitlePreset's own equals.
        return (Objects.equal(message, other.message)
        && Objects.equal(marketplaceId, other.marketplaceId)
        && Objects.equal(presets, other.presets)
        && Objects.equal(customerId, other.customerId)
        && Objects.equal(succeeded, other.succeeded));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message, marketplaceId, presets, customerId, succeeded);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("message", message)
        .add("marketplaceId", marketplaceId)
        .add("presets", presets)
        .add("customerId", customerId)
        .add("succeeded", succeeded)
        .toString();
    }

    public static class Builder {
        public String message;
        public String marketplaceId;
        /**
         * Typed as ImmutableMap, so a caller cannot assign a plain mutable map here.
         */
        public ImmutableMap<String,SubtitlePreset> presets;
        public String customerId;
        public Boolean succeeded;
      
        public GetPresetsOutput build() {
            return new GetPresetsOutput(this);
        }
      }

    public static class Parser extends JacksonJsonParserBase<GetPresetsOutput> {
        private final MapParser<String,SubtitlePreset> mSubtitlePresetMapParser;
        private final BooleanParser msucceededParser = BooleanParser.INSTANCE;
        private final StringParser mmessageParser = StringParser.INSTANCE;
        private final StringParser mmarketplaceIdParser = StringParser.INSTANCE;
        private final StringParser mcustomerIdParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Created in the constructor because the value parser needs the ObjectMapper. Keys go
            // through StringParser and each value goes through a SubtitlePreset.Parser.
            mSubtitlePresetMapParser = MapParser.newParser(StringParser.INSTANCE,
            new SubtitlePreset.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public GetPresetsOutput parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // The trace is labelled "ParseTree" for the JsonNode path and is ended in finally even
            // on failure.
            final Object transactionContext = stProxy.beginTrace("GetPresetsOutput:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Override
        @Nonnull
        public GetPresetsOutput parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object transactionContext = stProxy.beginTrace("GetPresetsOutput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Nonnull
        private GetPresetsOutput parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // A root that is not an object is rejected here, before any field is read, and the
            // error reaches the caller.
            JsonParsingUtils.throwIfNotObject(root, "GetPresetsOutput");

            final Builder builder = new Builder();

            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    // Input order does not matter, because each key sets only its own builder
                    // field. {"succeeded":true,"message":"ok"} and the same keys in reverse order
                    // build equal objects.
                    switch (fieldName) {
                        case "message": {
                            builder.message = fieldNode.isNull() ? null : mmessageParser.parse(fieldNode);
                            break;
                        }
                        case "marketplaceId": {
                            builder.marketplaceId = fieldNode.isNull() ? null : mmarketplaceIdParser.parse(fieldNode);
                            break;
                        }
                        case "presets": {
                            // If the map parser throws JsonContractException, the catch below
                            // leaves presets null. The result then has no presets at all rather
                            // than a partial map.
                            builder.presets = fieldNode.isNull() ? null : mSubtitlePresetMapParser.parse(fieldNode);
                            break;
                        }
                        case "customerId": {
                            builder.customerId = fieldNode.isNull() ? null : mcustomerIdParser.parse(fieldNode);
                            break;
                        }
                        case "succeeded": {
                            // An explicit null gives absent, not false. For example,
                            // {"succeeded":null} yields succeeded equal to Optional.absent().
                            builder.succeeded = fieldNode.isNull() ? null : msucceededParser.parse(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException cause) {
                    // Reports the failed key and keeps looping. Fields already set or still to
                    // come are unaffected.
                    ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing GetPresetsOutput so we may drop this from the response (if field was required). Will try to continue parsing.");            }
            }
            return builder.build();
        }
        
        @Nonnull
        private GetPresetsOutput parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on the object's START_OBJECT token, so callers advance it
            // onto the object before calling parse.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves onto the value, so fieldToken is the value's token and each value
                    // parser starts at the value.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "message": {
                                builder.message = fieldToken == VALUE_NULL ? null : mmessageParser.parse(parser);
                                break;
                            }
                            case "marketplaceId": {
                                builder.marketplaceId = fieldToken == VALUE_NULL ? null : mmarketplaceIdParser.parse(parser);
                                break;
                            }
                            case "presets": {
                                // The map parser reads from the same streaming parser. Where it
                                // stops decides where the outer loop's next nextToken resumes.
                                builder.presets = fieldToken == VALUE_NULL ? null : mSubtitlePresetMapParser.parse(parser);
                                break;
                            }
                            case "customerId": {
                                builder.customerId = fieldToken == VALUE_NULL ? null : mcustomerIdParser.parse(parser);
                                break;
                            }
                            case "succeeded": {
                                // A repeated "succeeded" key reassigns the field, so the last
                                // occurrence wins. The same holds for every case in this switch.
                                builder.succeeded = fieldToken == VALUE_NULL ? null : msucceededParser.parse(parser);
                                break;
                            }
                            default: {
                                // Consumes an unknown key's whole value, including any nested
                                // object or array, so the loop stays aligned on the enclosing
                                // object's keys.
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException cause) {
                        // Same per-field recovery as the tree path. The failing key is named in
                        // the report.
                        ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing GetPresetsOutput so we may drop this from the response (if field was required). Will try to continue parsing.");            }
                }
            }
            
            return builder.build();
        }
    }
}
