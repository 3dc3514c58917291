/*
 * Holds a playback request for a Sye asset, with asset, ad settings, customer and device as
 * Optionals plus a plain withDebugInfo flag, and builds it from JSON as a Jackson tree or a token
 * stream. Each public parse method wraps a matching parseInternal in a ServiceTypesProxy trace.
 * parseInternal fills a mutable Builder field by field through four sub-parsers made in the Parser
 * constructor, then calls build. A JsonContractException on one field is logged and the rest still
 * parse. The streaming form needs the parser positioned on START_OBJECT before the call.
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

/**
 * The four object fields are never null, only absent; withDebugInfo is a primitive and always has
 * a value.
 */
public class GetSyeAssetsRequest {

    /**
     * Details about the asset to play.
     */
    public final Optional<SyeAsset> asset;

    /**
     * Advertisement settings of this playback.
     */
    public final Optional<SyeAdSettings> adSettings;

    /**
     * Details about the customer that wants to play the asset.
     */
    public final Optional<SyeCustomer> customer;

    /**
     * Details about the device that wants to play the asset.
     */
    public final Optional<SyeDevice> device;

    /**
     * Set this true if you want to include additional debug information for playback in the response.
     */
    public final boolean withDebugInfo;

    /**
     * The four object slots are wrapped with Optional.fromNullable, while the boolean is copied as
     * is, so a missing flag reads as false.
     */
    private GetSyeAssetsRequest(@Nonnull final Builder builder)
    {
        this.asset = Optional.fromNullable(builder.asset);
        this.adSettings = Optional.fromNullable(builder.adSettings);
        this.customer = Optional.fromNullable(builder.customer);
        this.device = Optional.fromNullable(builder.device);
        this.withDebugInfo = builder.withDebugInfo;
    }

    /**
     * Objects.equal boxes withDebugInfo, so it compares by value like the four Optionals.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSyeAssetsRequest)) {
            return false;
        }
        final GetSyeAssetsRequest that = (GetSyeAssetsRequest)obj;
        return Objects.equal(this.asset, that.asset)
            && Objects.equal(this.adSettings, that.adSettings)
            && Objects.equal(this.customer, that.customer)
            && Objects.equal(this.device, that.device)
            && Objects.equal(this.withDebugInfo, that.withDebugInfo);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals, keeping hashCode consistent with it.
        return Objects.hashCode(asset, adSettings, customer, device, withDebugInfo);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("asset", asset)
            .add("adSettings", adSettings)
            .add("customer", customer)
            .add("device", device)
            .add("withDebugInfo", withDebugInfo)
            .toString();
    }

    /**
     * Public mutable slots with no checks; unset object slots become absent and withDebugInfo
     * starts as false.
     */
    public static class Builder {

        public SyeAsset asset;

        public SyeAdSettings adSettings;

        public SyeCustomer customer;

        public SyeDevice device;

        /**
         * Stays false when the key is missing, is null, or fails to parse, since nothing else
         * assigns it.
         */
        public boolean withDebugInfo;

        @Nonnull
        public GetSyeAssetsRequest build()
        {
            return new GetSyeAssetsRequest(this);
        }
    }


    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsRequest>
    {
        /**
         * Created once and reused for every document this Parser reads.
         */
        private final SyeAdSettings.Parser mSyeAdSettingsParser;
        private final SyeCustomer.Parser mSyeCustomerParser;
        private final SyeAsset.Parser mSyeAssetParser;
        private final SyeDevice.Parser mSyeDeviceParser;

        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            mSyeAdSettingsParser = new SyeAdSettings.Parser(objectMapper);
            mSyeCustomerParser = new SyeCustomer.Parser(objectMapper);
            mSyeAssetParser = new SyeAsset.Parser(objectMapper);
            mSyeDeviceParser = new SyeDevice.Parser(objectMapper);
        }

        /**
         * The finally block ends the trace whether parseInternal returns or throws.
         */
        @Override
        @Nonnull
        public GetSyeAssetsRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy locator = ServiceTypesProxy.getInstance();
            final Object _treeParserTrace = locator.beginTrace("GetSyeAssetsRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                locator.endTrace(_treeParserTrace);
            }
        }

        /**
         * Same bracket for the streaming path, under its own trace label.
         */
        @Override
        @Nonnull
        public GetSyeAssetsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy locator = ServiceTypesProxy.getInstance();
            final Object _streamingParserTrace = locator.beginTrace("GetSyeAssetsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                locator.endTrace(_streamingParserTrace);
            }
        }

        @Nonnull
        private GetSyeAssetsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Outside the per-field try, so a non-object node fails the whole parse rather than
            // one field.
            JsonParsingUtils.throwIfNotObject(node, "GetSyeAssetsRequest");
            final Builder builder = new GetSyeAssetsRequest.Builder();
            // Keys that match no case are ignored; the tree already holds their values, so nothing
            // needs skipping.
            for (final Iterator<String> fields = node.fieldNames(); fields.hasNext(); ) {
                final String name = fields.next();
                final JsonNode value = node.get(name);
                try {
                    switch (name) {
                        case "asset":
                            builder.asset = value.isNull() ? null : mSyeAssetParser.parse(value);
                            break;
                        case "adSettings":
                            builder.adSettings = value.isNull() ? null : mSyeAdSettingsParser.parse(value);
                            break;
                        case "customer":
                            builder.customer = value.isNull() ? null : mSyeCustomerParser.parse(value);
                            break;
                        case "device":
                            builder.device = value.isNull() ? null : mSyeDeviceParser.parse(value);
                            break;
                        case "withDebugInfo":
                            // A primitive cannot hold null, so JSON null is turned into a
                            // JsonContractException that the catch below logs; for
                            // {"withDebugInfo": null, "asset": {...}} the asset still parses and
                            // the flag stays false.
                            if (value.isNull()) { throw new JsonContractException("primitive field withDebugInfo can't be null"); } 
                            builder.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetSyeAssetsRequest so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                    }
                }
            // An empty object {} builds a request with all four Optionals absent and withDebugInfo
            // false.
            return builder.build();
        }

        @Nonnull
        private GetSyeAssetsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new GetSyeAssetsRequest.Builder();
            // The caller must have placed the parser on START_OBJECT; this method never advances
            // to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass until isInsideObject rejects the current token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only field names start work; other tokens are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Steps from the name to its value so the null test and the sub-parser both see
                // the value's first token.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    // Each case assigns its slot, so a key that appears twice keeps its last
                    // value.
                    switch (name) {
                        case "asset":
                            builder.asset = value == JsonToken.VALUE_NULL ? null : mSyeAssetParser.parse(parser);
                            break;
                        case "adSettings":
                            builder.adSettings = value == JsonToken.VALUE_NULL ? null : mSyeAdSettingsParser.parse(parser);
                            break;
                        case "customer":
                            builder.customer = value == JsonToken.VALUE_NULL ? null : mSyeCustomerParser.parse(parser);
                            break;
                        case "device":
                            builder.device = value == JsonToken.VALUE_NULL ? null : mSyeDeviceParser.parse(parser);
                            break;
                        case "withDebugInfo":
                            // Same null rule as the tree path: the exception is caught below and
                            // withDebugInfo keeps its earlier value, false by default.
                            if (value == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field withDebugInfo can't be null"); } 
                            builder.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        // Jackson's skipChildren jumps past a nested object or array and does
                        // nothing on a scalar, so the unknown value is fully passed over.
                        default:
                            // unknown field: skip its value
                            parser.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetSyeAssetsRequest so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                    }
            }
            // Builds from whatever slots were filled, with absent Optionals for the others.
            return builder.build();
        }

    }

}
