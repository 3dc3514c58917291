/*
 * Holds the base action-target fields plus a required Widget, and builds that object from JSON.
 * Its Parser mirrors the other action parsers: a tree path and a streaming path, each wrapped in a
 * trace, each filling a Builder field by field. Per-field contract errors are logged through
 * ServiceTypesProxy and leave that field unset, and afterward type, version and widget are each
 * checked before build(). The constructor separately rejects a missing widget.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Widget;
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

public class XRayWidgetActionTarget extends XRayActionTargetBase {

    /**
     * Never null on a built instance, because the constructor checks the Builder value.
     */
    public final Widget widget;

    // Private constructor generated from Builder class.
    private XRayWidgetActionTarget(@Nonnull Builder builder) {
        super(builder);
        // Throws NullPointerException with this message when the Builder has no widget, so build()
        // cannot produce a target without one.
        this.widget = Preconditions.checkNotNull(builder.widget, "Unexpected null field: widget");
    }

    @Override
    public boolean equals(Object thatObject) {
        if (thatObject == this) {
            return true;
        }
        if (!(thatObject instanceof XRayWidgetActionTarget)) {
            return false;
        }
        XRayWidgetActionTarget thatXRayWidgetActionTarget = (XRayWidgetActionTarget) thatObject;

        // Instances are equal only when the base fields compared by super.equals and the widgets
        // both match.
        return super.equals(thatObject)
                && Objects.equal(this.widget, thatXRayWidgetActionTarget.widget);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the widget's hash so it agrees with equals.
        return Objects.hashCode(super.hashCode(), widget);
    }

    @Override
    public @Nonnull
    String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("widget", widget)
                .toString();
    }

    /**
     * Only widget is declared here; type and version are inherited from
     * XRayActionTargetBase.Builder and set by the parser.
     */
    public static class Builder extends XRayActionTargetBase.Builder {

        public Widget widget;

        // Optional constructor
        public Builder() {
        }

        // Builder method for object construction
        public @Nonnull
        XRayWidgetActionTarget build() {
            // The one path to an instance, so the widget check in the constructor always runs.
            return new XRayWidgetActionTarget(this);
        }
    }

    /**
     * JSON parser class for {@link XRayWidgetActionTarget} objects.
     */
    public static class Parser extends JacksonJsonParserBase<XRayWidgetActionTarget> {
        /**
         * The nested Widget parser is built once with the same ObjectMapper and reused for every
         * call.
         */
        private final Widget.Parser mWidgetParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Simple CTOR.
         *
         * @param objectMapper Mapper to use for parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mWidgetParser = new Widget.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public XRayWidgetActionTarget parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Opened here and closed in finally, so the trace ends even if the parse throws.
            final Object traceHandle = proxy.beginTrace("XRayWidgetActionTarget:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public XRayWidgetActionTarget parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            XRayWidgetActionTarget result;

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("XRayWidgetActionTarget:Parse");
            try {
                result = parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
            return result;
        }

        @Nonnull
        private XRayWidgetActionTarget parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input is rejected before any field is examined.
            JsonParsingUtils.throwIfNotObject(jsonNode, "XRayWidgetActionTarget");

            final Builder builder = new Builder();
            final Iterator<String> fieldNames = jsonNode.fieldNames();

            // Iterates only the keys present; fields not in the input stay at their Builder
            // defaults until the checks after the loop.
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonField = jsonNode.get(fieldName);

                try {
                    // Keys other than type, widget and version fall to default and are ignored.
                    switch (fieldName) {
                        case "type":
                            builder.type =
                                            jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;

                        case "widget":
                            // A JSON null widget stores null without calling the Widget parser,
                            // which then fails the required check.
                            builder.widget =
                                            jsonField.isNull() ? null : mWidgetParser.parse(jsonField);
                            break;

                        // A null version is raised as a contract error because an int cannot hold
                        // it; the catch logs it and version remains unset.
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
                    proxy.exception(je, fieldName + " failed to parse when parsing XRayWidgetActionTarget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Checks run only after the loop, so key order does not affect the result.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widget, this, "widget");
            return builder.build();
        }

        @Nonnull
        private XRayWidgetActionTarget parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Continues while JsonValidator.isInsideObject accepts the next token; tokens other
            // than field names are stepped over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // The value token is now current, so each field parser reads from the value.
                    jsonParser.nextToken();  // Advance to the field value
                    final JsonToken token = jsonParser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "type":
                                builder.type =
                                        token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "widget":
                                // For a repeated key the later value overwrites the earlier one; a
                                // later null leaves widget null and fails the required check.
                                builder.widget =
                                        token == JsonToken.VALUE_NULL ? null : mWidgetParser.parse(jsonParser);
                                break;

                            case "version":
                                // Rejected before parsePrimitiveInt, since there is no int to
                                // store for null.
                                if (token == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version =
                                        SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;

                            default:
                                // Skips a whole unknown object or array value; a scalar needs
                                // nothing because the next loop step moves past it.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failed value opened an object or array, skipping to its end keeps
                        // the loop aligned on the next field name.
                        jsonParser.skipChildren();
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(e, fieldName + " failed to parse when parsing XRayWidgetActionTarget so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required checks as the tree path, so both inputs are held to one contract.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widget, this, "widget");
            return builder.build();
        }
    }
}
