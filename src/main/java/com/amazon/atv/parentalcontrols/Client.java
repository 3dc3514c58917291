/*
 * Models a client record that adds an optional client id to the fields inherited from
 * GenericClient, and reads it from JSON. Client.Builder collects raw values, including the
 * deviceId, deviceTypeId and type fields it inherits, and build() hands it to the private
 * constructor, which wraps clientId in an Optional. Parser has a tree entry point over a JsonNode
 * and a streaming one over a JsonParser. Each opens a trace, delegates to the matching
 * parseInternal and closes the trace in a finally block. Both parseInternal methods fill one
 * Builder field by field, report per-field contract failures and keep going, then require type
 * before building.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class Client extends GenericClient {

    /**
     * Absent when the builder's clientId was null: the JSON held null, omitted the key, or its
     * value failed to parse.
     */
    public final Optional<String> clientId;

    private Client(final Builder builder) {
        super(builder);
        this.clientId = Optional.fromNullable(builder.clientId);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Client)) {
            return false;
        }
        Client that = (Client)other;
        // Delegates the inherited fields to GenericClient's equals, then compares clientId, where
        // two absent Optionals count as equal.
        return super.equals(other)
                && Objects.equal(this.clientId, that.clientId);
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with clientId, so objects that are equal under equals above
        // also hash alike.
        return Objects.hashCode(super.hashCode(), this.clientId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientId", this.clientId)
                .toString();
    }

    public static class Builder extends GenericClient.Builder {

        /**
         * Null is allowed and becomes an absent Optional in Client; the inherited device and type
         * fields are filled by the same parser.
         */
        public String clientId;

        @Override
        public Client build() {
            return new Client(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Client> {

        /**
         * Turns the "type" value into a ClientType; it is created once per Parser from the enum
         * class.
         */
        private final EnumParser<ClientType> mclientTypeParser;

        private final SimpleParsers.StringParser mclientIdParser;

        private final SimpleParsers.StringParser mdeviceIdParser;

        private final SimpleParsers.StringParser mdeviceTypeIdParser;

        public Parser(@Nonnull final ObjectMapper jacksonJsonParser) {
            super(jacksonJsonParser);
            this.mclientTypeParser = EnumParser.newParser(ClientType.class);
            // All three string fields reuse the one StringParser.INSTANCE, so the parser keeps no
            // per-field string state.
            this.mclientIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mdeviceIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mdeviceTypeIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Client parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The token from beginTrace must be passed back to endTrace; the finally block ends
            // the trace even when parseInternal throws.
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            Object
                    token = proxy.beginTrace("Client:ParseTree");
            try {
                return this.parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Client parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same pattern as the tree entry point, under a separate trace name so streaming and
            // tree parses can be told apart.
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            Object
                    token = proxy.beginTrace("Client:Parse");
            try {
                return this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private Client parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects non-object input before a Builder is made, so the field loop below always
            // walks an object node.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Client");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                // Never null here, because the name came from this node's own field list.
                JsonNode fieldJsonNode = jsonNode.get(fieldName);
                try {
                    // Names outside the four cases fall through with no effect; the tree is
                    // already built, so unknown values need no skipping.
                    switch(fieldName) {
                        case "deviceId": {
                            String deviceId = null;
                            // A JSON null stores null instead of calling the parser, so a null
                            // value ends up exactly as if the key were absent.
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
                        case "type": {
                            ClientType type = null;
                            if (!fieldJsonNode.isNull()) {
                                type = this.mclientTypeParser.parse(fieldJsonNode);
                            }
                            builder.type = type;
                            break;
                        }
                        case "clientId": {
                            String clientId = null;
                            if (!fieldJsonNode.isNull()) {
                                clientId = this.mclientIdParser.parse(fieldJsonNode);
                            }
                            builder.clientId = clientId;
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // When a field's parser throws JsonContractException, the error is logged
                    // through the proxy and that builder field is left unassigned, and the loop
                    // moves on to the next field; any other exception propagates.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing Client so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // Runs after the loop, so a type that was missing, null or unparsable reaches this one
            // check. Example: {"clientId":"c1"} arrives here with type null.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private Client parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; this is checked
            // before any token is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken jsonToken = null;
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                // process current token only when it is the start of an element
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Advances from the name to its value, so each field parser below starts on the
                // value token.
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
                        case "type": {
                            ClientType type = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                type = this.mclientTypeParser.parse(jsonParser);
                            }
                            // A repeated key is parsed again and overwrites the builder, so the
                            // last "type" in the stream wins.
                            builder.type = type;
                            break;
                        }
                        case "clientId": {
                            String clientId = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                clientId = this.mclientIdParser.parse(jsonParser);
                            }
                            builder.clientId = clientId;
                            break;
                        }
                        default: {
                            // For an unknown object or array value this moves to its matching end
                            // token, so nested field names are not taken as this object's fields.
                            // For a scalar, Jackson leaves the position unchanged.
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing Client so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
