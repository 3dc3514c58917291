/*
 * Models an X-Ray remove action, whose fields and equality come from XRayBaseAction, and builds it
 * from JSON either as a parsed tree or as a streaming token parser. Both parse paths fill a
 * Builder with parentTargetId, type, targetId and version. Each field that fails to parse is
 * reported and skipped so the rest of the object is still read. After all fields are read, the
 * four fields are checked for null before build() is called. Each public parse call is wrapped in
 * a begin/end trace pair.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Object corresponding to X-Ray remove response
 */
public class XRayRemoveAction extends XRayBaseAction {

    /**
     * Private so instances come only from Builder.build(), which passes its accumulated field
     * values to the base class.
     */
    private XRayRemoveAction(final Builder builder) {
        super(builder);
    }

    // -------------------- Overridden Methods --------------------

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test also covers null. Once past it, equality rests entirely on the base
        // class fields.
        if (!(obj instanceof XRayRemoveAction)) {
            return false;
        }
        XRayRemoveAction rhs = (XRayRemoveAction) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wraps the base hash in Guava's hashCode so it stays consistent with equals, which also
        // defers to the base class.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    // -------------------- End Overridden Methods --------------------

    /**
     *  Java Builder
     */
    public static class Builder extends XRayBaseAction.Builder {
        /**
         * @return A built {@link XRayRemoveAction} object
         */
        public XRayRemoveAction build() {
            // Performs no validation itself; the Parser runs its required-field checks before
            // calling this.
            return new XRayRemoveAction(this);
        }
    }
    
    /**
     * Reads fields by name and ignores unknown ones, so extra keys in the response do not cause
     * failures.
     */
    public static class Parser extends JacksonJsonParserBase<XRayRemoveAction> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper codec) {
            super(codec);
        }

        @Nonnull
        @Override
        public XRayRemoveAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationToken = proxy.beginTrace("XRayRemoveAction:ParseTree");
            // The finally block ends the trace even when parsing throws, so a started trace is
            // never left open.
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(invocationToken);
            }
        }

        @Nonnull
        @Override
        public XRayRemoveAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationToken = proxy.beginTrace("XRayRemoveAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(invocationToken);
            }
        }

        @Nonnull
        private XRayRemoveAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects arrays, scalars and other non-object nodes before any field lookup is tried.
            JsonParsingUtils.throwIfNotObject(node, "XRayRemoveAction");
            XRayRemoveAction.Builder result = new XRayRemoveAction.Builder();

            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "parentTargetId":
                            // An explicit JSON null leaves the field null. The required-field
                            // checks below then reject it just as if the key were missing.
                            result.parentTargetId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "type":
                            result.type = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "targetId":
                            result.targetId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "version":
                            // Version is stored as a primitive, so null cannot be kept. It is
                            // turned into a contract failure, which the catch below logs, and the
                            // loop goes on.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            result.version = SimpleParsers.parsePrimitiveInt(value);
                            break;
                        // No skipping is needed in the tree path, because each value is reached
                        // through node.get rather than by consuming tokens.
                        default:
                    }
                } catch (final JsonContractException e) {
                    // Only contract failures are caught here. An IOException from a field still
                    // aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayRemoveAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop, so a field that failed above, came through as null,
            // or was absent is caught here rather than inside the switch.
            JsonParsingUtils.checkNotNull(result.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(result.type, this, "type");
            JsonParsingUtils.checkNotNull(result.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(result.version, this, "version");

            return result.build();
        }

        @Nonnull
        private XRayRemoveAction parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            XRayRemoveAction.Builder result = new XRayRemoveAction.Builder();

            // The streaming parser must already be positioned on the opening brace. The caller is
            // responsible for advancing to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken currentToken;
            // The loop ends at the object's closing token. Any token that is not a field name is
            // passed over, so the loop only acts on keys.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String currentName = parser.getCurrentName();
                // Moves from the key to its value, so each case below sees the value token in
                // currentToken.
                parser.nextToken();
                currentToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "parentTargetId":
                            result.parentTargetId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "type":
                            result.type = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "targetId":
                            result.targetId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            result.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        default:
                            // For an unknown key whose value is an object or array, this consumes
                            // the whole nested structure. Without it, the loop would read the
                            // inner keys as if they belonged to this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips whatever remains of a failed compound value so the next nextToken()
                    // lands after it. For scalars this call does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing XRayRemoveAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(result.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(result.type, this, "type");
            JsonParsingUtils.checkNotNull(result.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(result.version, this, "version");

            return result.build();
        }
    }
}
