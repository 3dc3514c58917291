/*
 * Holds up to four ad-related player settings (a GDPR config, an advertising ID, an ad-tracking
 * opt-out flag and a site section ID) as an immutable value with a mutable Builder. Its nested
 * Parser reads the value either from a JsonNode tree or from a streaming JsonParser, and each
 * public parse runs a private parseInternal inside a ServiceTypesProxy trace. Both paths copy
 * recognised keys into a new Builder and ignore the rest. A field that throws
 * JsonContractException is reported and skipped, so the rest of the object still parses. build()
 * wraps each value with Optional.fromNullable.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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

/**
 * Ad-related params for the player.
 */
public class PlayerAdParams {
    /**
     * GDPR settings for ad targeting.
     */
    @Nonnull
    public final Optional<GdprConfig> gdprConfig;
    /**
     * Absent when the JSON omits advertisingId, sets it to null, or gives a value the string
     * parser rejects.
     */
    @Nonnull
    public final Optional<String> advertisingId;
    /**
     * Whether the customer opted out of ad tracking.
     */
    @Nonnull
    public final Optional<Boolean> optOutAdTracking;
    /**
     * The site section that the user is watching ads through.
     */
    @Nonnull
    public final Optional<String> siteSectionId;
    
    /**
     * Nulls become Optional.absent(), so callers test isPresent() instead of checking for null.
     */
    private PlayerAdParams(@Nonnull final Builder builder) {
        this.gdprConfig = Optional.fromNullable(builder.gdprConfig);
        this.advertisingId = Optional.fromNullable(builder.advertisingId);
        this.optOutAdTracking = Optional.fromNullable(builder.optOutAdTracking);
        this.siteSectionId = Optional.fromNullable(builder.siteSectionId);
    }
    
    /**
     * Compares all four Optionals by value, so an instance built from an empty JSON object equals
     * any other instance whose fields are all absent.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PlayerAdParams)) {
            return false;
        }
        final PlayerAdParams obj = (PlayerAdParams)other;
        return Objects.equal(this.gdprConfig, obj.gdprConfig)
            && Objects.equal(this.advertisingId, obj.advertisingId)
            && Objects.equal(this.optOutAdTracking, obj.optOutAdTracking)
            && Objects.equal(this.siteSectionId, obj.siteSectionId);
    }
    
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, in the same order.
        return Objects.hashCode(this.gdprConfig, this.advertisingId, this.optOutAdTracking, this.siteSectionId);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("gdprConfig", this.gdprConfig).add("advertisingId", this.advertisingId).add("optOutAdTracking", this.optOutAdTracking).add("siteSectionId", this.siteSectionId).toString();
    }
    
    /**
     * Its fields carry no nullability annotations, but any of them may be left null; the
     * constructor wraps each one with fromNullable.
     */
    public static class Builder {
        /**
         * GDPR settings for ad targeting.
         */
        public GdprConfig gdprConfig;
        /**
         * Filled from the "advertisingId" key by both parse paths.
         */
        public String advertisingId;
        /**
         * Whether the customer opted out of ad tracking.
         */
        public Boolean optOutAdTracking;
        /**
         * The site section that the user is watching ads through.
         */
        public String siteSectionId;
        
        /**
         * Builds and returns an immutable PlayerAdParams instance
         * reflecting the state of this builder.
         */
        @Nonnull
        public PlayerAdParams build() {
            return new PlayerAdParams(this);
        }
    }
    
    /**
     * One StringParser instance serves both advertisingId and siteSectionId.
     */
    public static class Parser extends JacksonJsonParserBase<PlayerAdParams> {
        private final SimpleParsers.StringParser mStringParser;
        private final GdprConfig.Parser mGdprConfigParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mGdprConfigParser = new GdprConfig.Parser(objectMapper);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }
        
        /**
         * Traced as "PlayerAdParams:ParseTree", which keeps it apart from the streaming path's
         * "PlayerAdParams:Parse".
         */
        @Override
        @Nonnull
        public PlayerAdParams parse(@Nonnull final JsonNode node) throws IOException, JsonContractException { 
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("PlayerAdParams:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }
        
        @Override
        @Nonnull
        public PlayerAdParams parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("PlayerAdParams:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }
        
        @Nonnull
        private PlayerAdParams parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any Builder is created.
            JsonParsingUtils.throwIfNotObject(node, "PlayerAdParams");
            final Builder objectBuilder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // A JSON null value is a node, not Java null, so the isNull() checks below can be
                // called on it directly.
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "gdprConfig":; if (!value.isNull()) { objectBuilder.gdprConfig = mGdprConfigParser.parse(value); } break;
                        case "advertisingId":; if (!value.isNull()) { objectBuilder.advertisingId = mStringParser.parse(value); } break;
                        // optOutAdTracking has three states: {"optOutAdTracking":false} gives
                        // Optional.of(false), which is not the same as the absent value from an
                        // omitted or null key.
                        case "optOutAdTracking":; if (!value.isNull()) { objectBuilder.optOutAdTracking = mBooleanParser.parse(value); } break;
                        case "siteSectionId":; if (!value.isNull()) { objectBuilder.siteSectionId = mStringParser.parse(value); } break;
                        // Unknown keys are ignored, so newer JSON with extra fields still parses.
                        default: break;
                    }
                } catch (final JsonContractException jce) {
                    // The field failed to parse, but we may have better luck with other fields so drop it and carry on to parse other fields (if possible)
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlayerAdParams so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A field that failed in the catch above was never assigned and builds as absent.
            return objectBuilder.build();
        }
        
        @Nonnull
        private PlayerAdParams parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder objectBuilder = new Builder();
            // Requires the parser to be on START_OBJECT already; anything else fails before a
            // field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass reads the next token, and the loop ends when isInsideObject returns false
            // for it.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the field name to its value so that the null test and the value
                    // parser both see the value token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            // A null value sets the builder field to null, which also replaces any
                            // value an earlier copy of the same key set.
                            case "gdprConfig":; objectBuilder.gdprConfig = token != JsonToken.VALUE_NULL ? mGdprConfigParser.parse(parser) : null; break;
                            case "advertisingId":; objectBuilder.advertisingId = token != JsonToken.VALUE_NULL ? mStringParser.parse(parser) : null; break;
                            case "optOutAdTracking":; objectBuilder.optOutAdTracking = token != JsonToken.VALUE_NULL ? mBooleanParser.parse(parser) : null; break;
                            case "siteSectionId":; objectBuilder.siteSectionId = token != JsonToken.VALUE_NULL ? mStringParser.parse(parser) : null; break;
                            // Skips a nested object or array under an unknown key so its contents
                            // are not read as fields of PlayerAdParams.
                            default: parser.skipChildren();
                        }
                    } catch (final JsonContractException jce) {
                        // Steps over the rest of a failed container value so the loop can go on to
                        // the next field name; for a scalar it has no effect.
                        parser.skipChildren();
                        // The field failed to parse, but we may have better luck with other fields so drop it and carry on to parse other fields (if possible)
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlayerAdParams so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Returns whatever fields were read, even when some of them failed and were dropped.
            return objectBuilder.build();
        }
        
    }
}
