/*
 * Holds ad settings, an optional string-to-string map plus two optional strings, and builds them
 * from JSON. Its Parser reads a Jackson tree node or a streaming JsonParser. Each public parse
 * method opens a ServiceTypesProxy trace, hands off to the matching parseInternal, and closes the
 * trace in finally. Both paths fill a new Builder on each call, and the constructor turns null
 * builder fields into Optional.absent(), so a missing key and a JSON null look the same. A
 * JsonContractException from one field is reported and that field is left unset while parsing
 * continues.
 */
package com.amazon.urlvending;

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

public class SyeAdSettings {
    /**
     * Holds the map that MapParser returned; absent when adParams was missing or JSON null.
     */
    public final Optional<ImmutableMap<String, String>> adParams;

    public final Optional<String> advertisingId;

    public final Optional<String> optOutAdTracking;

    private SyeAdSettings(final Builder builder) {
        this.adParams = Optional.fromNullable(builder.adParams);
        this.advertisingId = Optional.fromNullable(builder.advertisingId);
        this.optOutAdTracking = Optional.fromNullable(builder.optOutAdTracking);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SyeAdSettings)) {
            return false;
        }
        final SyeAdSettings target = (SyeAdSettings)o;
        // Compares all three Optionals; ImmutableMap equality compares entries, so two instances
        // with the same adParams entries and the same strings are equal.
        return Objects.equal(adParams, target.adParams) &&
            Objects.equal(advertisingId, target.advertisingId) &&
            Objects.equal(optOutAdTracking, target.optOutAdTracking);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(adParams, advertisingId, optOutAdTracking);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("adParams", adParams)
            .add("advertisingId", advertisingId)
            .add("optOutAdTracking", optOutAdTracking)
            .toString();
    }

    /**
     * The parsers assign these public fields directly; each field left null becomes absent in
     * build.
     */
    public static class Builder {
        public ImmutableMap<String, String> adParams;

        public String advertisingId;

        public String optOutAdTracking;

        public SyeAdSettings build() {
            return new SyeAdSettings(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SyeAdSettings> {
        /**
         * Parses both the keys and the values of adParams with the shared StringParser instance.
         */
        private final MapParser<String, String> mAdParamMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
           super(mapper);
        }

        @Override
        @Nonnull
        public SyeAdSettings parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("SyeAdSettings:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public SyeAdSettings parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("SyeAdSettings:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private SyeAdSettings parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read; this throw is outside
            // the per-field catch and reaches the caller.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeAdSettings");
            final Builder builder = new Builder();
            for (Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext(); ) {
                final String fieldName = iter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "adParams":
                            // A JSON null stops here as null and never reaches MapParser; for
                            // example {"adParams":null,"advertisingId":"x"} gives adParams absent
                            // and advertisingId Optional.of("x").
                            builder.adParams = fieldNode.isNull() ? null : mAdParamMapParser.parse(fieldNode);
                            break;
                        case "advertisingId":
                            builder.advertisingId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "optOutAdTracking":
                            builder.optOutAdTracking = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only the failing field is dropped; fields already set and fields still to
                    // come are kept.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing SyeAdSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SyeAdSettings parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on this value's START_OBJECT; checkEqual below checks
            // that.
            final Builder builder = new Builder();
            // Sanity check: verify that we got "Json Object":
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value so the chosen parser starts at the
                    // value token.
                    jsonParser.nextToken();
                    jsonToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "adParams":
                                // For a non-null value the map parser receives the parser
                                // positioned on the value's first token.
                                builder.adParams = jsonToken == JsonToken.VALUE_NULL ? null : mAdParamMapParser.parse(jsonParser);
                                break;
                            case "advertisingId":
                                builder.advertisingId = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "optOutAdTracking":
                                builder.optOutAdTracking = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            default:
                                // Skips a nested object or array under an unknown key as a whole
                                // so its inner field names are not taken for fields here; a scalar
                                // needs no skipping.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing SyeAdSettings so we may drop this " +
                            "from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Keys never seen leave their builder fields null, which gives absent in the result.
            return builder.build();
        }
    }
}
