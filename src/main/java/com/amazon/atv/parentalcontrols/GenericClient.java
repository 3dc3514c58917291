/*
 * Describes a client by a required ClientType plus an optional device id and device type id, fixed
 * once built. Builder exposes public fields that the constructor copies, wrapping the two ids in
 * Optional and rejecting a null type. The constructor is protected, so the class can be extended.
 * Parser fills the builder from a Jackson tree or a streaming JsonParser. It reports per-field
 * contract errors to ServiceTypesProxy and continues, then requires type before calling build().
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generic description of a client: its type and optional device identifiers.
 */
public class GenericClient {

    /*
     * An optional deviceId for the client.
     */
    @Nonnull
    public final Optional<String> deviceId;

    /*
     * An optional Device Type Id
     */
    @Nonnull
    public final Optional<String> deviceTypeId;

    /*
     * The type of client
     */
    @Nonnull
    public final ClientType type;

    /**
     * A null deviceId or deviceTypeId becomes Optional.absent(). A null type throws
     * NullPointerException, so every instance carries a ClientType.
     */
    protected GenericClient(Builder builder) {
        deviceId = Optional.fromNullable(builder.deviceId);
        deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    /**
     * Equality and the matching hashCode cover all three fields. The instanceof test admits
     * subclass instances, which are compared on these three fields only.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return  true;
        }
        if (!(object instanceof GenericClient)) {
            return false;
        }
        GenericClient other = (GenericClient)object;
        return  Objects.equal(deviceId, other.deviceId) &&
                Objects.equal(deviceTypeId, other.deviceTypeId) &&
                Objects.equal(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId, deviceTypeId, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceId", deviceId)
                .add("deviceTypeId", deviceTypeId)
                .add("type", type)
                .toString();
    }

    /**
     * Builder for constructing instances of {@link GenericClient}.
     */
    public static class Builder {

        public Builder() {}

        @Nullable
        public String deviceId;

        @Nullable
        public String deviceTypeId;

        @Nonnull
        public ClientType type;

        /**
         * Builds from the fields as they are now; leaving type unset makes the constructor throw.
         */
        public GenericClient build() {
            return new GenericClient(this);
        }

    }

    /**
     * Parser for {@link GenericClient}.
     */
    public static class Parser extends JacksonJsonParserBase<GenericClient> {
        /**
         * EnumParser maps the type value to a ClientType constant. The two id parsers are the
         * shared StringParser instance.
         */
        private final EnumParser<ClientType> mclientTypeParser;
        private final SimpleParsers.StringParser mdeviceIdParser;
        private final SimpleParsers.StringParser mdeviceTypeIdParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mclientTypeParser = EnumParser.newParser(ClientType.class);
            mdeviceIdParser = SimpleParsers.StringParser.INSTANCE;
            mdeviceTypeIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GenericClient parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Tree parses are traced under a different name from streaming parses. The trace is
            // closed in finally even if parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("GenericClient:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public GenericClient parse(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("GenericClient:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private GenericClient parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only a JSON object is accepted, and the builder starts with every field null.
            JsonParsingUtils.throwIfNotObject(node, "GenericClient");
            final Builder builder = new Builder();

            Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                JsonNode jsonNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        // A JSON null leaves the field null. If a parser throws
                        // JsonContractException, the catch reports it and the field keeps its
                        // earlier value, normally null, so it ends up absent rather than failing
                        // the whole object.
                        case "deviceId": builder.deviceId = jsonNode.isNull() ? null : mdeviceIdParser.parse(jsonNode); break;
                        case "deviceTypeId": builder.deviceTypeId = jsonNode.isNull() ? null : mdeviceTypeIdParser.parse(jsonNode); break;
                        case "type": builder.type = jsonNode.isNull() ? null : mclientTypeParser.parse(jsonNode); break;

                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GenericClient so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // type is the only required field. Example: {"deviceId":"d1"} leaves type null, and
            // the missing type is flagged here, before build().
            JsonParsingUtils.checkNotNull(builder.type, this, "type");


            return builder.build();
        }

        @Nonnull
        private GenericClient parseInternal(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final Builder builder = new Builder();


            // jp must already sit on START_OBJECT; a parser positioned elsewhere fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                // Only field names start a field; other tokens are passed over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // After this call, jp points at the field's value.
                jp.nextToken();

                try {
                    switch (fieldName) {
                        // Field order in the input does not matter. A repeated name overwrites the
                        // earlier value, because each case just assigns the builder field.
                        case "deviceId": builder.deviceId = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mdeviceIdParser.parse(jp); break;
                        case "deviceTypeId": builder.deviceTypeId = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mdeviceTypeIdParser.parse(jp); break;
                        case "type": builder.type = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mclientTypeParser.parse(jp); break;
                        // Unknown fields are skipped with skipChildren, which passes over a whole
                        // nested object or array. The loop then resumes at the next field name or
                        // at the object's end.
                        default: jp.skipChildren();
                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GenericClient so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same requirement as the tree path: type must have been set by a successful parse of
            // a non-null value.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");


            return builder.build();
        }

    }
}
