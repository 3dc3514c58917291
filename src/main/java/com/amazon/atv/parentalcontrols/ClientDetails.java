/*
 * Holds a pair of required device identifiers, deviceId and deviceTypeId, and parses them from
 * JSON. Both parse paths of Parser fill a Builder from the object's fields, report fields whose
 * values break the contract, and continue. They then check both identifiers before calling
 * build(). The private constructor checks them again with Preconditions, so a ClientDetails never
 * holds a null identifier, whether it came from the parser or from a Builder filled by hand.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ClientDetails {

    /**
     * Never null; unlike Client's fields, these are not wrapped in Optional because both are
     * mandatory.
     */
    public final String deviceId;

    public final String deviceTypeId;

    private ClientDetails(final Builder builder) {
        // Throws NullPointerException with the given message when the builder left the value null;
        // this is the guard for code that builds without the parser.
        this.deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
        this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ClientDetails)) {
            return false;
        }
        ClientDetails that = (ClientDetails)other;
        // Both fields are non-null after construction, so Objects.equal here amounts to String
        // equality of each identifier.
        return Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.deviceTypeId, that.deviceTypeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.deviceId, this.deviceTypeId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceId", this.deviceId)
                .add("deviceTypeId", this.deviceTypeId)
                .toString();
    }

    public static class Builder {

        /**
         * Must be non-null before build(), or construction fails with NullPointerException.
         */
        public String deviceId;

        public String deviceTypeId;

        public ClientDetails build() {
            return new ClientDetails(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ClientDetails> {

        private final SimpleParsers.StringParser mdeviceIdParser;

        private final SimpleParsers.StringParser mdeviceTypeIdParser;

        public Parser(@Nonnull final ObjectMapper jacksonJsonParser) {
            super(jacksonJsonParser);
            // Both fields share the StringParser singleton; this type needs no enum or nested
            // parser.
            this.mdeviceIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mdeviceTypeIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ClientDetails parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace is closed in finally, so the trace ends even if
            // parseInternal throws.
            Object
                    token = proxy.beginTrace("ClientDetails:ParseTree");
            try {
                return this.parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public ClientDetails parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            Object
                    token = proxy.beginTrace("ClientDetails:Parse");
            try {
                return this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private ClientDetails parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ClientDetails");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldJsonNode = jsonNode.get(fieldName);
                try {
                    // Only deviceId and deviceTypeId are recognised; any other key in the tree is
                    // passed over without effect.
                    switch(fieldName) {
                        case "deviceId": {
                            String deviceId = null;
                            // A JSON null leaves the builder field null, which the required-field
                            // checks after the loop then see.
                            if (!fieldJsonNode.isNull()) {
                                deviceId = this.mdeviceIdParser.parse(fieldJsonNode);
                            }
                            builder.deviceId = deviceId;
                            break;
                        }
                        case "deviceTypeId": {
                            String deviceTypeId = null;
                            if (!fieldJsonNode.isNull()) {
                                deviceTypeId = this.mdeviceTypeIdParser.parse(fieldJsonNode);
                            }
                            builder.deviceTypeId = deviceTypeId;
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // The failure is reported and the field keeps its earlier value, null unless
                    // already set, so the loop can still read the other identifier.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing ClientDetails so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // Both checks run in this order after every field has been seen. Example:
            // {"deviceId":"d1"} passes the first and reaches the deviceTypeId check with null.
            // With both keys present, build() also passes the constructor's Preconditions checks.
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            return builder.build();
        }

        @Nonnull
        private ClientDetails parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already sit on START_OBJECT; the loop below then reads tokens while
            // isInsideObject accepts them.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken jsonToken = null;
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                // process current token only when it is the start of an element
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value, so the null test and the string parser
                // see the value token.
                jsonParser.nextToken();
                jsonToken = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "deviceId": {
                            String deviceId = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                deviceId = this.mdeviceIdParser.parse(jsonParser);
                            }
                            builder.deviceId = deviceId;
                            break;
                        }
                        case "deviceTypeId": {
                            String deviceTypeId = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                deviceTypeId = this.mdeviceTypeIdParser.parse(jsonParser);
                            }
                            builder.deviceTypeId = deviceTypeId;
                            break;
                        }
                        default: {
                            // Skips a nested object or array under an unknown key to its matching
                            // end, which keeps the loop aligned with this object's own field
                            // names.
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing ClientDetails so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // Mirrors the tree path's checks on the two identifiers, after the whole object has
            // been consumed.
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            return builder.build();
        }
    }
}
