/*
 * Holds base action fields plus a required target, and builds that object from JSON. The Parser
 * takes either a JsonNode tree or a streaming JsonParser; each public parse opens a trace and
 * hands off to a matching parseInternal that fills a Builder one field at a time. A field that
 * breaks its contract is reported through ServiceTypesProxy and left unset while parsing goes on.
 * The five required fields are then checked together before build(), whose constructor also
 * rejects a null target.
 */
package com.amazon.avod.xray;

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

public class XRayUpdateAction extends XRayBaseAction {

    /**
     * Set only through the Builder and, because of the constructor check, never null on a built
     * instance.
     */
    public final XRayActionTargetBase target;

    // Private constructor generated from Builder class.
    private XRayUpdateAction(@Nonnull Builder builder) {
        super(builder);
        // Guava's checkNotNull throws NullPointerException with this message, so calling build()
        // on a Builder whose target was never assigned fails here rather than producing a
        // half-filled object.
        this.target = Preconditions.checkNotNull(builder.target, "Unexpected null field: target");
    }

    @Override
    public boolean equals(Object thatObject) {
        if (thatObject == this) {
            return true;
        }
        // The instanceof test lets any subtype instance reach the field comparison; base-class
        // fields are compared by super.equals below.
        if (!(thatObject instanceof XRayUpdateAction)) {
            return false;
        }
        XRayUpdateAction thatXRayUpdateAction = (XRayUpdateAction) thatObject;

        return super.equals(thatObject)
                && Objects.equal(this.target, thatXRayUpdateAction.target);
    }

    @Override
    public int hashCode() {
        // Folds the base hash into the target's hash, so two objects that pass equals (base fields
        // and target equal) also hash alike.
        return Objects.hashCode(super.hashCode(), target);
    }

    @Override
    public @Nonnull
    String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("target", target)
                .toString();
    }

    /**
     * Mutable holder with public fields; parentTargetId, type, targetId and version come from
     * XRayBaseAction.Builder, and this class adds only target.
     */
    public static class Builder extends XRayBaseAction.Builder {

        public XRayActionTargetBase target;

        // Optional constructor
        public Builder() {
        }

        // Builder method for object construction
        public @Nonnull
        XRayUpdateAction build() {
            // Every build goes through the private constructor, so the null-target check cannot be
            // bypassed.
            return new XRayUpdateAction(this);
        }
    }

    /**
     * JSON parser class for {@link XRayUpdateAction} objects.
     */
    public static class Parser extends JacksonJsonParserBase<XRayUpdateAction> {
        /**
         * Both field parsers are created once per Parser and reused for every field and every
         * call.
         */
        private final XRayActionTargetBase.Parser mXRayActionTargetBaseParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Simple CTOR.
         *
         * @param objectMapper Mapper to use for parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested target parser gets the same ObjectMapper, so target values are read with
            // the same configuration as this object.
            this.mXRayActionTargetBaseParser = new XRayActionTargetBase.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public XRayUpdateAction parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in finally, so it is ended even when
            // parseInternal throws.
            final Object traceHandle = proxy.beginTrace("XRayUpdateAction:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public XRayUpdateAction parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            XRayUpdateAction result;

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("XRayUpdateAction:Parse");
            try {
                result = parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
            return result;
        }

        @Nonnull
        private XRayUpdateAction parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects anything that is not a JSON object before a Builder is created, so arrays or
            // scalars never reach the field loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "XRayUpdateAction");

            final Builder builder = new Builder();
            // Only keys present in the node are visited; a missing key leaves its Builder field at
            // its default and is caught by the required checks after the loop.
            final Iterator<String> fieldNames = jsonNode.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonField = jsonNode.get(fieldName);

                try {
                    // Names not listed here fall to default and are ignored, so extra server
                    // fields do not break parsing.
                    switch (fieldName) {
                        case "parentTargetId":
                            // An explicit JSON null stores null instead of calling the string
                            // parser; for a required field that null then fails the check after
                            // the loop.
                            builder.parentTargetId =
                                            jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;

                        case "type":
                            builder.type =
                                            jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;

                        case "target":
                            builder.target =
                                            jsonField.isNull() ? null : mXRayActionTargetBaseParser.parse(jsonField);
                            break;

                        case "targetId":
                            builder.targetId =
                                            jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;

                        // version is read as a primitive int and cannot hold null, so a null value
                        // is turned into a contract error, which the catch below logs, leaving
                        // version unset.
                        case "version":
                            if (jsonField.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version =
                                            SimpleParsers.parsePrimitiveInt(jsonField);
                            break;

                        default:
                            break;
                    }
                } catch (final JsonContractException je) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(je, fieldName + " failed to parse when parsing XRayUpdateAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every key has been seen, so key order in the
            // input does not matter.
            JsonParsingUtils.checkNotNull(builder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            JsonParsingUtils.checkNotNull(builder.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private XRayUpdateAction parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's opening token; this method reads
            // fields from there and does not advance to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Each pass reads the next token and continues while JsonValidator.isInsideObject
            // accepts it; tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // After this step the parser sits on the value, so the field parsers below
                    // read the value itself.
                    jsonParser.nextToken();  // Advance to the field value
                    final JsonToken token = jsonParser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "parentTargetId":
                                // With repeated keys the last value wins: {"type":"a","type":null}
                                // leaves type null and fails the required check.
                                builder.parentTargetId =
                                        token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "type":
                                builder.type =
                                        token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "target":
                                builder.target =
                                        token == JsonToken.VALUE_NULL ? null : mXRayActionTargetBaseParser.parse(jsonParser);
                                break;

                            case "targetId":
                                builder.targetId =
                                        token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "version":
                                // The null check must come before parsePrimitiveInt because an int
                                // has no null form; the thrown error is caught below like any
                                // other field failure.
                                if (token == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version =
                                        SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;

                            default:
                                // Jackson's skipChildren moves past a whole object or array value
                                // and does nothing on a scalar, so the next loop step lands on the
                                // following field name.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // When the failed value began an object or array, this skips to its
                        // matching end so parsing resumes at the next field instead of inside the
                        // bad value.
                        jsonParser.skipChildren();
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(e, fieldName + " failed to parse when parsing XRayUpdateAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path, so both entry points accept and reject
            // the same inputs.
            JsonParsingUtils.checkNotNull(builder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            JsonParsingUtils.checkNotNull(builder.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
