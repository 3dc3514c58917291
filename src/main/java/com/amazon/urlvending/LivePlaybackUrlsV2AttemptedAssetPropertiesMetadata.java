/*
 * Represents one attempted set of asset properties together with an optional reason for rejecting
 * it, both as optional strings, and parses that shape from JSON. Each of the two Parser entry
 * points opens a named trace, hands off to a matching parseInternal overload, and ends the trace
 * in finally. The overloads collect values into a Builder whose build() converts nulls to absent
 * Optionals. Parse failures of a single field are logged and that field is dropped, so a partly
 * bad object still yields an instance. The tree overload ignores unknown keys, and the streaming
 * overload skips past them token by token.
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

public class LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata {

    public final Optional<String> assetProperties;
    public final Optional<String> rejectionReason;

    private LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata(final Builder builder) {
        // A null rejectionReason or assetProperties on the builder becomes Optional.absent(), so
        // readers test isPresent() and never see null.
        assetProperties = Optional.fromNullable(builder.assetProperties);
        rejectionReason = Optional.fromNullable(builder.rejectionReason);
    }

    
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if (!(obj instanceof LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata)) {
            return false;
        }
        LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata other = (LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata) obj;
        // Equality and hashCode both cover exactly these two fields, so instances that are equal
        // always hash alike, for example as map keys or set members.
        return Objects.equal(assetProperties, other.assetProperties) &&
            Objects.equal(rejectionReason, other.rejectionReason);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(assetProperties,rejectionReason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("assetProperties", assetProperties)
            .add("rejectionReason", rejectionReason)
            .toString();
    }


    /**
     * Parser to help parse JSONs into a LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata object.
     */
    public static class Parser extends JacksonJsonParserBase<LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata> {
        


        /**
         * Both field parsers refer to the same StringParser singleton; they differ only in name
         * and in which JSON key they are applied to.
         */
        private final SimpleParsers.StringParser mLivePlaybackUrlsV2DesiredAssetPropertiesParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mLivePlaybackUrlsV2AssetRejectionReasonParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The tree and streaming entry points use different trace labels, ParseTree and Parse,
            // so the two paths can be told apart in traces.
            final Object traceToken = proxy.beginTrace("LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata:ParseTree");

            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // Throws for a non-object node before the Builder is created, so nothing is built from
            // an array or a scalar.
            JsonParsingUtils.throwIfNotObject(input, "LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata");

            final Builder builder = new Builder();

            Iterator<String> fieldIter = input.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                // Values are looked up by the iterated name, so each key present in the node is
                // visited exactly once.
                final JsonNode fieldValue = input.get(fieldName);
                try {
                    switch (fieldName) {
                        case "assetProperties" :
                            // An explicit JSON null is turned into a null builder field before the
                            // string parser is called; for example
                            // {"assetProperties":null,"rejectionReason":"r"} gives an absent
                            // assetProperties and rejectionReason "r".
                            builder.assetProperties =
                                fieldValue.isNull() ?
                                    null :
                                    mLivePlaybackUrlsV2DesiredAssetPropertiesParser.parse(fieldValue);
                            break;
                        case "rejectionReason" :
                            builder.rejectionReason =
                                fieldValue.isNull() ?
                                    null :
                                    mLivePlaybackUrlsV2AssetRejectionReasonParser.parse(fieldValue);
                            break;
                        
                        
                    }
                } catch (final JsonContractException jse) {
                    // The exception is reported, not rethrown, so one bad key costs only that
                    // field; the message names the field that failed.
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on START_OBJECT, which is usually the value token the
            // caller just advanced to; any other token fails here before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Tokens that are not field names are passed over, so only name tokens start the
                // handling below.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                // The value is checked for VALUE_NULL first, so the string parser is only handed
                // tokens that are not null.
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "assetProperties" :
                            builder.assetProperties =
                                valueToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mLivePlaybackUrlsV2DesiredAssetPropertiesParser.parse(parser);
                            // Repeated "assetProperties" keys leave only the last value, since
                            // each one overwrites the builder field.
                            break;
                        case "rejectionReason" :
                            builder.rejectionReason =
                                valueToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mLivePlaybackUrlsV2AssetRejectionReasonParser.parse(parser);
                            break;
                        
                        
                        default:
                            // Unknown keys with nested objects or arrays are skipped whole, so
                            // their inner tokens never reach the loop's name check.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException jse) {
                    // Called before the failure is reported so that, when the parser is still on
                    // an opening brace or bracket, the rest of the bad value is consumed and the
                    // next nextToken lands on the following field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }


    
    
     /**
      * The public fields may be set directly, and build() may be called any number of times, each
      * call creating a new instance from the current values.
      */
     public static class Builder {
        public String assetProperties;
        public String rejectionReason;

        public LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata build() {
            return new LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata(this);
        }
    }

}
