/*
 * Holds an immutable location made of four optional strings (longitude, latitude, ipAddress and
 * geoToken) and reads it from JSON as either a Jackson tree or a streaming JsonParser. Each public
 * parse call opens a ServiceTypesProxy trace, delegates to the matching parseInternal, and closes
 * the trace in finally. parseInternal fills a Builder one recognized field at a time and then
 * builds. All four values go through one shared string parser, so the coordinates are kept as
 * strings, not numbers. A field that breaks its contract is reported and left absent while the
 * remaining fields are still read.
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

public class SyeCustomerLocation {
    /**
     * Each field is absent when its key is missing, explicitly null or failed to parse; after
     * parsing, none of the three cases can be told apart.
     */
    @Nonnull
    public final Optional<String> longitude;
    @Nonnull
    public final Optional<String> latitude;
    @Nonnull
    public final Optional<String> ipAddress;
    @Nonnull
    public final Optional<String> geoToken;

    private SyeCustomerLocation(Builder builder) {
        this.longitude =
                Optional.fromNullable(builder.longitude);
        this.latitude =
                Optional.fromNullable(builder.latitude);
        this.ipAddress =
                Optional.fromNullable(builder.ipAddress);
        this.geoToken =
                Optional.fromNullable(builder.geoToken);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SyeCustomerLocation)) {
            return false;
        }

        final SyeCustomerLocation rhs = (SyeCustomerLocation) other;
        // All four fields must match, so two locations with the same coordinates are unequal if
        // one has a geoToken and the other does not.
        return Objects.equal(this.longitude, rhs.longitude)  &&
    Objects.equal(this.latitude, rhs.latitude)  &&
    Objects.equal(this.ipAddress, rhs.ipAddress)  &&
    Objects.equal(this.geoToken, rhs.geoToken);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike.
        return Objects.hashCode(longitude, latitude, ipAddress, geoToken);
    }

    @Override
    public String toString() {
        // Absent fields print as Optional.absent() rather than being left out.
        return MoreObjects.toStringHelper(this)
            .add("longitude", longitude)
            	.add("latitude", latitude)
            	.add("ipAddress", ipAddress)
            	.add("geoToken", geoToken)
            	.toString();
    }

    /**
     * The parser sets these public fields directly; build copies them into a new immutable object,
     * so a builder can be reused.
     */
    public static class Builder {
        public String longitude;
        public String latitude;
        public String ipAddress;
        public String geoToken;
        

        public Builder() { }

        public SyeCustomerLocation build() {
            return new SyeCustomerLocation(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SyeCustomerLocation> {
        /**
         * The shared StringParser.INSTANCE handles all four fields.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public SyeCustomerLocation parse(@Nonnull final JsonNode rootObject)
            throws IOException, JsonContractException {
            ServiceTypesProxy strategy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps begin and end paired even when parsing throws.
            final Object traceId = strategy.beginTrace("SyeCustomerLocation:ParseTree");
            try {
                return parseInternal(rootObject);
            } finally {
                strategy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public SyeCustomerLocation parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy strategy = ServiceTypesProxy.getInstance();
            final Object traceId = strategy.beginTrace("SyeCustomerLocation:Parse");
            try {
                return parseInternal(jp);
            } finally {
                strategy.endTrace(traceId);
            }
        }

        @Nonnull
        private SyeCustomerLocation parseInternal(@Nonnull final JsonNode rootObject)
            throws IOException, JsonContractException {
            // Fails on a non-object node before the builder is made.
            JsonParsingUtils.throwIfNotObject(rootObject, "SyeCustomerLocation");
            final SyeCustomerLocation.Builder builder = new SyeCustomerLocation.Builder();
            
            // Walks the tree's own field names, so keys this class does not know fall through the
            // switch with nothing to consume.
            final Iterator<String> fieldsIterator = rootObject.fieldNames();
            while (fieldsIterator.hasNext()) {
                final String fieldName = fieldsIterator.next();
                final JsonNode value = rootObject.get(fieldName);
                
                try {
                    // Example: {"latitude": "47.6", "geoToken": null, "extra": 1} sets latitude
                    // through the string parser, leaves geoToken null and ignores extra, so
                    // latitude is present and the other three fields are absent.
                    switch (fieldName) {
                         case "longitude":
                            builder.longitude = 
                                    value.isNull() ? null :
                                    mStringParser.parse(value);
                            break;
                    case "latitude":
                            builder.latitude = 
                                    value.isNull() ? null :
                                    mStringParser.parse(value);
                            break;
                    case "ipAddress":
                            builder.ipAddress = 
                                    value.isNull() ? null :
                                    mStringParser.parse(value);
                            break;
                    case "geoToken":
                            builder.geoToken = 
                                    value.isNull() ? null :
                                    mStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Report the bad field and keep parsing the remaining ones.
                    final String errorMessage = fieldName + " failed to parse when parsing SyeCustomerLocation"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    // The field keeps its prior builder value (null unless it was set earlier) and
                    // the loop moves on to the next name; IOException is not caught here.
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }
            return builder.build();
        }

        @Nonnull
        private SyeCustomerLocation parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final SyeCustomerLocation.Builder builder = new SyeCustomerLocation.Builder();
            
            // The caller must have placed the parser on START_OBJECT; tokens are then consumed
            // until JsonValidator.isInsideObject returns false for the next one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while(JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is captured before advancing, because after nextToken the current token
                // is the value.
                final String fieldName = jp.getCurrentName();
                jp.nextToken(); // move onto the value

                final JsonToken token = jp.getCurrentToken();
                try {
                    switch (fieldName) {
            case "longitude":
                        builder.longitude = 
                                token == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jp);
                        break;
                case "latitude":
                        builder.latitude = 
                                token == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jp);
                        break;
                case "ipAddress":
                        builder.ipAddress = 
                                token == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jp);
                        break;
                case "geoToken":
                        builder.geoToken = 
                                token == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jp);
                        break;
                    default:
                        // skipChildren passes over a nested object or array in one step and does
                        // nothing on a scalar, so the next nextToken lands on the following field
                        // name.
                        jp.skipChildren();
                        break;
                    }
                } catch (final JsonContractException e) {
                    // If a value failed while the cursor still sits on its opening token, this
                    // skips it whole, so the loop does not read its inner keys as fields of this
                    // object.
                    jp.skipChildren();
                    final String errorMessage = fieldName + " failed to parse when parsing SyeCustomerLocation"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }
            // A result is returned even if every field failed; fields that could not be read are
            // simply absent.
            return builder.build();
        }
    }
}
