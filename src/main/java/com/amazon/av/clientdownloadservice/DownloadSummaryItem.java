/*
 * Holds one download summary entry, made of five optional fields, and builds it from JSON. Parser
 * reads either a JsonNode tree or a streaming JsonParser that sits on an object's start. Both
 * paths copy each recognised field into a mutable Builder, and build() turns every null into an
 * absent Optional. The entitlement value goes to ClientEntitlement.Parser and the other four
 * values go to the shared string parser. A field that breaks its JSON contract is reported through
 * ServiceTypesProxy and left as it was in the builder, and parsing moves on to the next field.
 */
package com.amazon.av.clientdownloadservice;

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
 * Immutable value whose fields are final. A field is absent whenever the builder held null, so
 * callers test isPresent() instead of comparing with null.
 */
public class DownloadSummaryItem {
    public final Optional<String> titleId;
    public final Optional<String> deviceTypeId;
    public final Optional<ClientEntitlement> entitlement;
    public final Optional<String> deviceId;
    public final Optional<String> deviceName;

    /**
     * Private, so the only way to get an instance is Builder.build(). Optional.fromNullable maps
     * null to absent and wraps any other value.
     */
    private DownloadSummaryItem(@Nonnull final DownloadSummaryItem.Builder builder) {
        titleId = Optional.fromNullable(builder.titleId);
        deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        entitlement = Optional.fromNullable(builder.entitlement);
        deviceId = Optional.fromNullable(builder.deviceId);
        deviceName = Optional.fromNullable(builder.deviceName);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DownloadSummaryItem)) {
            return false;
        }

        final DownloadSummaryItem other = (DownloadSummaryItem) obj;

        // Compares all five Optionals. Two absent Optionals are equal, so items whose unset fields
        // match still count as equal.
        return Objects.equal(titleId, other.titleId) && Objects.equal(deviceTypeId, other.deviceTypeId) && Objects.equal(entitlement, other.entitlement) && Objects.equal(deviceId, other.deviceId) && Objects.equal(deviceName, other.deviceName);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps equal items on equal hash
        // codes.
        return Objects.hashCode(titleId, deviceTypeId, entitlement, deviceId, deviceName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("titleId", titleId).add("deviceTypeId", deviceTypeId).add("entitlement", entitlement).add("deviceId", deviceId).add("deviceName", deviceName).toString();
    }

    /**
     * Public mutable fields with no validation, and any of them may stay null. Each build() call
     * makes a new item from the values held at that moment, so one builder can be changed and
     * built again.
     */
    public static class Builder {
        public String titleId;
        public String deviceTypeId;
        public ClientEntitlement entitlement;
        public String deviceId;
        public String deviceName;

        public DownloadSummaryItem build() {
            return new DownloadSummaryItem(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DownloadSummaryItem> {
        /**
         * Built once per Parser from the same ObjectMapper, and then reused for every entitlement
         * value this parser reads.
         */
        private final ClientEntitlement.Parser mClientEntitlementParser;
        private final SimpleParsers.StringParser mstringTypeParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mClientEntitlementParser = new ClientEntitlement.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public DownloadSummaryItem parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("DownloadSummaryItem:ParseTree");
            // The finally block closes the trace even when parseInternal throws, so each
            // beginTrace is paired with an endTrace.
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public DownloadSummaryItem parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("DownloadSummaryItem:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private DownloadSummaryItem parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are iterated.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "DownloadSummaryItem");

            DownloadSummaryItem.Builder builder = new DownloadSummaryItem.Builder();
            final Iterator<String> fieldNames = node.fieldNames();

            while ( fieldNames.hasNext() ) {
                final String fieldName = fieldNames.next();
                final JsonNode field = node.get(fieldName);

                try {
                    // There is no default branch. Unknown names are simply ignored, and no
                    // skipping is needed because the tree already holds their values.
                    switch( fieldName) {
                        case "titleId":
                            // An explicit JSON null gives the same result as a missing key. For
                            // example, {"titleId":null} and {} both produce an item with titleId
                            // absent.
                            if (field.isNull()) {
                                builder.titleId = null;
                                break;
                            }

                            builder.titleId = mstringTypeParser.parse(field);
                            break;
                        case "deviceTypeId":
                            if (field.isNull()) {
                                builder.deviceTypeId = null;
                                break;
                            }

                            builder.deviceTypeId = mstringTypeParser.parse(field);
                            break;
                        case "entitlement":
                            if (field.isNull()) {
                                builder.entitlement = null;
                                break;
                            }

                            // The nested entitlement object is handed to its own parser. A
                            // JsonContractException thrown from there is caught below, and only
                            // this one field is lost.
                            builder.entitlement = mClientEntitlementParser.parse(field);
                            break;
                        case "deviceId":
                            if (field.isNull()) {
                                builder.deviceId = null;
                                break;
                            }

                            builder.deviceId = mstringTypeParser.parse(field);
                            break;
                        case "deviceName":
                            if (field.isNull()) {
                                builder.deviceName = null;
                                break;
                            }

                            builder.deviceName = mstringTypeParser.parse(field);
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadSummaryItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }

            return builder.build();
        }

        @Nonnull
        private DownloadSummaryItem parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            DownloadSummaryItem.Builder builder = new DownloadSummaryItem.Builder();

            // Precondition: the caller must already have moved the parser onto this object's
            // START_OBJECT token. The loop below reads onward from that token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;

            while ( 
                JsonValidator.isInsideObject(token = jsonParser.nextToken()) ) {
                if( token == JsonToken.FIELD_NAME ) {
                    final String fieldName = jsonParser.getCurrentName();

                    // Moves onto the value token, so fieldToken and the sub-parsers see the value
                    // rather than the field name.
                    jsonParser.nextToken();
                    final JsonToken fieldToken = jsonParser.getCurrentToken();

                    try {
                        // If a key appears twice in the stream, it is parsed again and the later
                        // value overwrites the earlier one, and a later null clears it.
                        switch( fieldName ) {
                            case "titleId":
                                // The null check uses the token type and runs before any
                                // sub-parser is called, so a JSON null never reaches the string or
                                // entitlement parser.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.titleId = null;
                                    break;
                                }

                                builder.titleId = mstringTypeParser.parse(jsonParser);
                                break;
                            case "deviceTypeId":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.deviceTypeId = null;
                                    break;
                                }

                                builder.deviceTypeId = mstringTypeParser.parse(jsonParser);
                                break;
                            case "entitlement":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.entitlement = null;
                                    break;
                                }

                                builder.entitlement = mClientEntitlementParser.parse(jsonParser);
                                break;
                            case "deviceId":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.deviceId = null;
                                    break;
                                }

                                builder.deviceId = mstringTypeParser.parse(jsonParser);
                                break;
                            case "deviceName":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.deviceName = null;
                                    break;
                                }

                                builder.deviceName = mstringTypeParser.parse(jsonParser);
                                break;
                            // skipChildren jumps over a nested object or array, so its inner field
                            // names are not taken as this object's own. On a scalar value it does
                            // nothing.
                            default:
                                // Unknown field: skip its value
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (com.amazon.avod.util.json.JsonContractException e) {
                        // The failure is reported and the loop goes on to the next token. The
                        // field keeps its previous builder value, usually null, which becomes
                        // absent at build().
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadSummaryItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Fields that never appeared in the stream are still null here, so they come out as
            // absent Optionals.
            return builder.build();
        }
    }
}
