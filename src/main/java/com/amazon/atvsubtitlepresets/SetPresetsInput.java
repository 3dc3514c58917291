/*
 * Carries the input for setting subtitle presets: an optional customer id, an optional marketplace
 * id, and an optional map from string keys to SubtitlePreset values. The input is read from JSON
 * as a tree node or from a streaming Jackson parser. Each Parser path walks the object's keys,
 * hands each known value to its parser, stores the result on a mutable Builder and finishes with
 * build, which turns null builder fields into absent Optionals. The presets map's values are
 * parsed by a SubtitlePreset.Parser built from the same ObjectMapper. A contract failure on one
 * field is reported through ServiceTypesProxy, and parsing continues with the next key.
 */
package com.amazon.atvsubtitlepresets;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class SetPresetsInput {
    public final Optional<String> customerId;
    public final Optional<String> marketplaceId;
    /**
     * Absent when "presets" is missing, is JSON null, or its value failed to parse.
     */
    public final Optional<ImmutableMap<String, SubtitlePreset>> presets;
    /**
     * Only Builder.build reaches this constructor, so every instance is made through a Builder.
     */
    private SetPresetsInput(final Builder builder) {
        this.customerId = Optional.fromNullable(builder.customerId);
        this.marketplaceId = Optional.fromNullable(builder.marketplaceId);
        this.presets = Optional.fromNullable(builder.presets);
    }

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) return true;
        if (!(rhs instanceof SetPresetsInput)) return false;

        final SetPresetsInput that = (SetPresetsInput)rhs;
        // All three Optionals must match; the presets comparison relies on SubtitlePreset's own
        // equals for the map values.
        return Objects.equal(this.customerId, that.customerId)
            && Objects.equal(this.marketplaceId, that.marketplaceId)
            && Objects.equal(this.presets, that.presets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.customerId,this.marketplaceId,this.presets);
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("customerId", this.customerId)
            .add("marketplaceId", this.marketplaceId)
            .add("presets", this.presets)
            .toString();
    }
    public static class Parser extends JacksonJsonParserBase<SetPresetsInput> {
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Built in the constructor rather than as a field initializer because
            // SubtitlePreset.Parser needs the ObjectMapper passed in here.
            this.mSubtitlePresetMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new SubtitlePreset.Parser(objectMapper));
        }

        /**
         * Parses "presets" as a map with string keys and SubtitlePreset values.
         */
        private final MapParser<String, SubtitlePreset> mSubtitlePresetMapParser;

        /**
         * Both id parsers share the same StringParser instance.
         */
        private final SimpleParsers.StringParser mcustomerIdParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mmarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;

        @Override
        public @Nonnull
        SetPresetsInput parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SetPresetsInput:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // endTrace in finally pairs with beginTrace even when parseInternal throws an
                // IOException or a contract exception.
                proxy.endTrace(token);
            }
        }

        @Override
        public @Nonnull
        SetPresetsInput parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SetPresetsInput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        private @Nonnull
        SetPresetsInput parseInternal(final @Nonnull JsonNode topNode) throws IOException, JsonContractException {
            // A non-object node fails here before the Builder exists; this check is not covered by
            // the per-field catch.
            JsonParsingUtils.throwIfNotObject(topNode, "SetPresetsInput");
            final Builder builder = new Builder();
            final Iterator<String> itr = topNode.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode child = topNode.get(fieldName);
                try {
                    // Keys without a case are ignored. Example:
                    // {"customerId":"c1","marketplaceId":null,"presets":{}} sets customerId to
                    // "c1", leaves marketplaceId absent and hands the presets object to the map
                    // parser.
                    switch(fieldName) {
                        case "customerId": {
                            builder.customerId = child.isNull() ? null : mcustomerIdParser.parse(child);
                            break;
                        }
                        case "marketplaceId": {
                            builder.marketplaceId = child.isNull() ? null : mmarketplaceIdParser.parse(child);
                            break;
                        }
                        case "presets": {
                            builder.presets = child.isNull() ? null : mSubtitlePresetMapParser.parse(child);
                            break;
                        }
                    }
                } catch (final JsonContractException ex) {
                    // Reporting instead of rethrowing means a field that throws a contract
                    // exception is left unset while the other fields still parse and build still
                    // returns an input.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing SetPresetsInput so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }

        private @Nonnull
        SetPresetsInput parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT; otherwise checkEqual stops the parse
            // before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = null;
            // Tokens other than FIELD_NAME are passed over; the loop stops once isInsideObject
            // rejects the current token.
            for (token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the VALUE_NULL check and the value parsers read the
                // value rather than the key.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "customerId": {
                            builder.customerId = token == JsonToken.VALUE_NULL ? null : mcustomerIdParser.parse(parser);
                            break;
                        }
                        case "marketplaceId": {
                            builder.marketplaceId = token == JsonToken.VALUE_NULL ? null : mmarketplaceIdParser.parse(parser);
                            break;
                        }
                        case "presets": {
                            // A second "presets" key replaces the first map instead of merging
                            // with it, since the builder field is reassigned.
                            builder.presets = token == JsonToken.VALUE_NULL ? null : mSubtitlePresetMapParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skips the whole nested object or array of an unknown key so the loop
                            // resumes at the next key; for a scalar value it does nothing.
                            parser.skipChildren();
                        }
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing SetPresetsInput so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }
    }
    /**
     * The public fields start null, and any left unset become absent in the built input; each
     * build call makes a new instance from the current values.
     */
    public static class Builder {
        public SetPresetsInput build() {
            return new SetPresetsInput(this);
        }
        public String customerId;
        public String marketplaceId;
        public ImmutableMap<String, SubtitlePreset> presets;
    }
}
