/*
 * Holds an immutable id and type pair and reads it from JSON in two ways: from a parsed tree
 * (JsonNode) or from a streaming JsonParser. Both public parse methods wrap a private
 * parseInternal in a begin/end trace. Both internal paths fill a mutable Builder field by field,
 * log and skip a field whose value fails its contract, then check id and type before calling
 * build. The constructor repeats the null checks, so a Builder with a missing field cannot produce
 * an instance, whichever path is taken.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The X-Ray id a game request is made for: the id string and the kind of id it is (see
 * {@link XRayIdType}). Both fields are required.
 */
public class XRayId {
    @Nonnull
    public final String id;

    @Nonnull
    public final XRayIdType type;

    /**
     * Reached only through Builder.build; throws NullPointerException naming the field if the
     * builder's id or type is still null, so every instance has both set.
     */
    private XRayId(final Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    /**
     * Mutable and unchecked until build; each build call creates a new XRayId from the current
     * field values, so one builder can produce several instances.
     */
    public static class Builder {
        public String id;

        public XRayIdType type;

        public XRayId build() {
            return new XRayId(this);
        }
    }

    /**
     * Value equality on id and type; hashCode hashes the same two fields, so equal instances hash
     * alike.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof XRayId)) {
            return false;
        }

        XRayId that = (XRayId)object;

        return Objects.equal(id, that.id) &&
                Objects.equal(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type)
                .toString();
    }

    /**
     * Holds only the two value parsers, which are set at construction and never replaced, and
     * reuses them for every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<XRayId> {
        private final SimpleParsers.StringParser mStringValueParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Created once per Parser instance and reused for every type field it reads.
         */
        private final EnumParser<XRayIdType> mXRayIdTypeParser = EnumParser.newParser(XRayIdType.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public XRayId parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("XRayId:ParseTree");
            // The finally ends the trace begun above even when parsing throws, so begin and end
            // calls stay paired.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        @Override
        public XRayId parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("XRayId:Parse");
            // Same pairing as the tree path, under its own trace name.
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        private XRayId parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checked first, so the field loop below only ever runs on an object node.
            JsonParsingUtils.throwIfNotObject(jsonNode, "XRayId");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode tmpNode = jsonNode.get(fieldName);

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "id":
                            // An explicit JSON null sets the field to null without calling the
                            // string parser, so it reaches the required-field check below just as
                            // an absent key does.
                            builder.id = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);
                            break;

                        case "type":
                            builder.type = (tmpNode.isNull()) ? null : mXRayIdTypeParser.parse(tmpNode);
                            break;

                        // Unknown keys are ignored; on a tree there is nothing to skip.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught here; an IOException from a value
                    // parser still ends the whole parse. The failed field keeps its previous
                    // value, which is null on this path.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayId so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            // A field that was missing, explicitly null or failed to parse is still null at this
            // point; these checks run before build, so such input meets them rather than the
            // constructor's NullPointerException.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private XRayId parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this method
            // does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // The value parsers below expect the parser to sit on the value token, so this
                // advance must come before the switch; currentToken then tells whether the value
                // is JSON null.
                currentToken = jsonParser.nextToken(); // Advances to the value, skipping the field

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "id":
                            // A repeated key overwrites the earlier value: for
                            // {"id":"a","id":null} the builder ends with id null, and the check
                            // below rejects the object.
                            builder.id = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);
                            break;

                        case "type":
                            builder.type = (currentToken == JsonToken.VALUE_NULL) ? null : mXRayIdTypeParser.parse(jsonParser);
                            break;

                        default:
                            // For an unknown key whose value is an object or array, this skips to
                            // the matching end token, so nested field names are not read as fields
                            // of this object; for a scalar it leaves the parser where it is.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // As in the tree path, the contract failure is logged and the loop goes on
                    // with the next field.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayId so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
