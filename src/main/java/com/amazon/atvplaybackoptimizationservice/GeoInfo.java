/*
 * Holds eight optional geographic string attributes and builds them from JSON, either from a
 * Jackson tree node or from a streaming parser positioned on an object's opening brace. Both parse
 * paths fill the public fields of a Builder one recognised key at a time and then call build,
 * which wraps each field in an Optional, so a missing key and an explicit JSON null both end up
 * absent. Unknown keys are ignored. A value that raises JsonContractException is reported through
 * ServiceTypesProxy and left unset while parsing carries on. Equality, hashing and toString all
 * cover the same eight fields.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GeoInfo {
    /**
     * None of these references is ever null after construction; a value that was not supplied is
     * represented as Optional.absent.
     */
    @Nonnull
    public final Optional<String> asn;
    @Nonnull
    public final Optional<String> state;
    @Nonnull
    public final Optional<String> msa;
    @Nonnull
    public final Optional<String> region;
    @Nonnull
    public final Optional<String> zip;
    @Nonnull
    public final Optional<String> city;
    @Nonnull
    public final Optional<String> dma;
    @Nonnull
    public final Optional<String> country;
    
    /**
     * Reads the builder's values once, so later assignments to the builder's public fields do not
     * change this instance.
     */
    private GeoInfo(@Nonnull final Builder builder) {
        asn = Optional.fromNullable(builder.asn);
        state = Optional.fromNullable(builder.state);
        msa = Optional.fromNullable(builder.msa);
        region = Optional.fromNullable(builder.region);
        zip = Optional.fromNullable(builder.zip);
        city = Optional.fromNullable(builder.city);
        dma = Optional.fromNullable(builder.dma);
        country = Optional.fromNullable(builder.country);
    }
    
    /**
     * All eight Optionals must match, so an absent field equals only another absent field, and
     * absent is not equal to a present empty string.
     */
    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GeoInfo)) {
            return false;
        }
        final GeoInfo other = (GeoInfo)object;
        return Objects.equal(asn, other.asn) &&
            Objects.equal(state, other.state) &&
            Objects.equal(msa, other.msa) &&
            Objects.equal(region, other.region) &&
            Objects.equal(zip, other.zip) &&
            Objects.equal(city, other.city) &&
            Objects.equal(dma, other.dma) &&
            Objects.equal(country, other.country);
    }
    
    /**
     * Hashes exactly the fields equals compares, so equal instances always get the same hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(asn, state, msa, region, zip, city, dma, country);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
            add("asn", asn).
            add("state", state).
            add("msa", msa).
            add("region", region).
            add("zip", zip).
            add("city", city).
            add("dma", dma).
            add("country", country).
            toString();
    }
    
    /**
     * Keeps no per-document state of its own; every call starts from a fresh Builder, so one
     * Parser can be reused across documents.
     */
    public static class Parser extends JacksonJsonParserBase<GeoInfo> {
        private final SimpleParsers.StringParser mstringTargetParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        /**
         * The finally block closes the trace even when parseInternal throws IOException or
         * JsonContractException.
         */
        @Nonnull
        @Override
        public GeoInfo parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GeoInfo:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(trace);
            }
        }
    
        /**
         * Traced under a different label from the tree overload; the stream must already sit on
         * the object's START_OBJECT, because parseInternal checks the current token instead of
         * advancing first.
         */
        @Nonnull @Override
        public GeoInfo parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GeoInfo:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private GeoInfo parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // This check runs outside the per-field try, so a non-object input fails the whole
            // parse instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(json, "GeoInfo");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = json.fieldNames();
            // A Jackson object node holds one value per key, so each name is visited once; for
            // {"zip":"1","foo":2}, zip is set and foo falls to the default branch.
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "asn":
                            // An explicit JSON null is stored as null and becomes Optional.absent,
                            // the same result as omitting the key.
                            builder.asn = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "state":
                            builder.state = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "msa":
                            builder.msa = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "region":
                            builder.region = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "zip":
                            builder.zip = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "city":
                            builder.city = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "dma":
                            builder.dma = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "country":
                            builder.country = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        // The tree is already fully materialised, so an unrecognised key needs no
                        // skipping here, unlike the streaming path.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                        + "GeoInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private GeoInfo parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The loop below advances one token at a time until isInsideObject reports that the
            // object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken fieldNameToken = parser.getCurrentToken();
                // Only FIELD_NAME tokens start a field. After the name is read, nextToken moves
                // onto the value, so the null check and the string parser both see the value
                // token.
                if (fieldNameToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "asn":
                                // A VALUE_NULL token is stored as null and never reaches the
                                // string parser.
                                builder.asn = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "state":
                                builder.state = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "msa":
                                builder.msa = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "region":
                                builder.region = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "zip":
                                builder.zip = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "city":
                                builder.city = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "dma":
                                builder.dma = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "country":
                                builder.country = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            default:
                                // For an object or array value, skipChildren jumps to its closing
                                // token; for a scalar it does nothing. Either way, the next
                                // nextToken lands on the following field name or on the closing
                                // brace.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on a failed object or array's opening token,
                        // this skips the rest of that value, keeping the loop aligned on field
                        // names.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                            + "GeoInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder that the parsers or callers fill directly; any field left null becomes absent
     * on build, and build can be called repeatedly to produce separate instances.
     */
    public static class Builder {
        @Nullable
        public String asn;
        @Nullable
        public String state;
        @Nullable
        public String msa;
        @Nullable
        public String region;
        @Nullable
        public String zip;
        @Nullable
        public String city;
        @Nullable
        public String dma;
        @Nullable
        public String country;

        @Nonnull
        public GeoInfo build() {
            return new GeoInfo(this);
        }
    }
}
