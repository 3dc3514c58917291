/*
 * Parses the GetSyeAssetsV3Customer JSON object, three optional strings for geoToken, ipAddress
 * and identityContext, into an immutable value. Parser accepts either a Jackson tree node or a
 * streaming JsonParser; each entry point opens a trace session and delegates to a parseInternal
 * that fills a Builder. The constructor wraps every builder field with Optional.fromNullable, so a
 * missing key, a JSON null and a value that failed to parse all end up absent. Failures of one
 * field are logged and do not stop the others from being read.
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
 * Java object representation of the Json GetSyeAssetsV3Customer object
 */
public class GetSyeAssetsV3Customer {
    /**
     * Absent unless geoToken arrived as a non-null value that parsed.
     */
    @Nonnull
    public final Optional<String> geoToken;

    @Nonnull
    public final Optional<String> ipAddress;

    @Nonnull
    public final Optional<String> identityContext;

    /**
     * Copies the three builder references once; later reassignments on the builder leave this
     * instance unchanged.
     */
    private GetSyeAssetsV3Customer(Builder builder) {
        this.geoToken = Optional.fromNullable(builder.geoToken);
        this.ipAddress = Optional.fromNullable(builder.ipAddress);
        this.identityContext = Optional.fromNullable(builder.identityContext);
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof GetSyeAssetsV3Customer)) {
            return false;
        }
        GetSyeAssetsV3Customer that = (GetSyeAssetsV3Customer)another;
        // Equal only when each of the three Optionals matches, absent with absent or present with
        // an equal string.
        return Objects.equal(geoToken, that.geoToken) &&
                Objects.equal(ipAddress, that.ipAddress) &&
                Objects.equal(identityContext, that.identityContext);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(geoToken, ipAddress, identityContext);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("geoToken", geoToken)
                .add("ipAddress", ipAddress)
                .add("identityContext", identityContext)
                .toString();
    }

    /**
     * Builder class used to safely create a {@link GetSyeAssetsV3Customer}
     */
    public static class Builder {
        /**
         * All three builder fields start null, which build() turns into absent Optionals.
         */
        public String geoToken;
        public String ipAddress;
        public String identityContext;

        public GetSyeAssetsV3Customer build() {
            return new GetSyeAssetsV3Customer(this);
        }
    }

    /**
     * Parser class used to deserialize the json {@link String} into a {@link GetSyeAssetsV3Customer}
     */
    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsV3Customer>{
        /**
         * Refers to the same shared StringParser instance as mStringParser, so ipAddress is parsed
         * exactly like the other two strings.
         */
        @Nonnull private final SimpleParsers.StringParser mIpAddressParser = SimpleParsers.StringParser.INSTANCE;
        @Nonnull private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
       
        public Parser(@Nonnull final ObjectMapper objectMapper){
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetSyeAssetsV3Customer parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException{
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            // The trace session is closed in finally, so it ends even when parsing throws.
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsV3Customer:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
         }

        @Override
        @Nonnull
        public GetSyeAssetsV3Customer parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            // Same trace wrapping for the streaming path, under a separate name.
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsV3Customer:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
        }

        @Nonnull
        private GetSyeAssetsV3Customer parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checks that the node is an object before the builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSyeAssetsV3Customer");
            final Builder mBuilder = new Builder();

            // Handles each field on its own; unknown names fall to the default case and are
            // dropped.
            for (Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonValue = jsonNode.get(fieldName);

                try{
                    switch (fieldName) {
                        case "geoToken":
                            // A JSON null assigns null, giving the same absent result as a missing
                            // key.
                            mBuilder.geoToken = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                            break;
                        case "ipAddress":
                            mBuilder.ipAddress = jsonValue.isNull() ? null : mIpAddressParser.parse(jsonValue);
                            break;
                        case "identityContext":
                            mBuilder.identityContext = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catches only JsonContractException for this one field, so for example a
                    // non-string geoToken can leave it absent while ipAddress and identityContext
                    // are still read.
                    final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsV3Customer so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }

            // Returns a value even when every field is absent.
            return mBuilder.build();
        }

        @Nonnull
        private GetSyeAssetsV3Customer parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException{
            final Builder mBuilder = new Builder();

            // Requires the parser to be positioned on START_OBJECT; reading begins with the next
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            loop: while(true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                // One of two loop exits; the other is the END_OBJECT case below.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }

                switch (jsonToken) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();
                        // Advances from the field name to its value so the null test and the
                        // string parsers see the value token.
                        jsonParser.nextToken();
                        final JsonToken jsonValueToken = jsonParser.getCurrentToken();
                        try{
                            switch (fieldName) {
                                case "geoToken":
                                    // A repeated geoToken in the stream overwrites the earlier
                                    // value.
                                    mBuilder.geoToken = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                                    break;
                                case "ipAddress":
                                    mBuilder.ipAddress = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mIpAddressParser.parse(jsonParser);
                                    break;
                                case "identityContext":
                                    mBuilder.identityContext = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                                    break;
                                default: {
                                    // Skips the value of an unknown field, with any nested
                                    // content, so the next token read is a field name or the
                                    // closing brace.
                                    jsonParser.skipChildren();
                                    break;
                                }
                            }
                        } catch (JsonContractException e) {
                            // Recovers the same way as the tree path: the failed field keeps its
                            // earlier value and the loop moves on.
                            final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsV3Customer so we may drop this from the response (if field was required). Will try to continue parsing.";
                            ServiceTypesProxy.getInstance().exception(e, errorMessage);
                        }
                        break;
                    case END_OBJECT:
                        break loop;
                    // Tokens other than a field name or END_OBJECT have no effect here.
                    default:
                        break;
                }
            }

            // The builder reflects the last successful assignment for each field.
            return mBuilder.build();
        }
    }
}
