/*
 * Holds an immutable set of link properties read from JSON: twelve values, of which widgetId,
 * pageType, serviceToken and pageId must be non-null, and the rest are optional strings plus a
 * boolean isFullscreen. The nested Parser reads either a Jackson tree or a token stream into the
 * public Builder fields one field at a time. A field that fails to parse is logged and skipped.
 * The parser then checks the four required fields and calls build, whose private constructor wraps
 * the optional values and rejects a null required value.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build, since the constructor is private, and every field is
 * final. equals, hashCode and toString cover all twelve fields, so two links with the same values
 * compare equal whichever parse path produced them.
 */
public class XrayLink {
    public final Optional<String> pageSize;

    public final Optional<String> pageTitle;

    /**
     * Required: the constructor throws NullPointerException with "Unexpected null field: widgetId"
     * if the builder left it null. pageType, serviceToken and pageId follow the same rule.
     */
    public final String widgetId;

    public final Optional<String> dynamicFeatures;

    public final Optional<String> itemId;

    public final Optional<String> sectionType;

    public final String pageType;

    public final String serviceToken;

    public final Optional<String> startIndex;

    public final Optional<String> instanceId;

    /**
     * A primitive with no absent state: a link built or parsed without this field gets false.
     */
    public final boolean isFullscreen;

    public final String pageId;

    /**
     * Reads the builder's values once, so later changes to the builder do not affect this object,
     * and the builder can be changed and built again. A null optional value becomes
     * Optional.absent(). The required checks run in declaration order, so when both widgetId and
     * pageId are null the exception names widgetId.
     */
    private XrayLink(Builder builder) {
        pageSize = Optional.fromNullable(builder.pageSize);
        pageTitle = Optional.fromNullable(builder.pageTitle);
        widgetId = Preconditions.checkNotNull(builder.widgetId,
                "Unexpected null field: widgetId");
        dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);
        itemId = Optional.fromNullable(builder.itemId);
        sectionType = Optional.fromNullable(builder.sectionType);
        pageType = Preconditions.checkNotNull(builder.pageType,
                "Unexpected null field: pageType");
        serviceToken = Preconditions.checkNotNull(builder.serviceToken,
                "Unexpected null field: serviceToken");
        startIndex = Optional.fromNullable(builder.startIndex);
        instanceId = Optional.fromNullable(builder.instanceId);
        isFullscreen = builder.isFullscreen;
        pageId = Preconditions.checkNotNull(builder.pageId,
                "Unexpected null field: pageId");
    }

    /**
     * Compares field by field with Guava Objects.equal, boxing isFullscreen for that call.
     * Optional fields compare by presence and contents, so absent equals absent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XrayLink)) {
            return false;
        }
        XrayLink that = (XrayLink) obj;
        return Objects.equal(this.pageSize, that.pageSize) &&
            Objects.equal(this.pageTitle, that.pageTitle) &&
            Objects.equal(this.widgetId, that.widgetId) &&
            Objects.equal(this.dynamicFeatures, that.dynamicFeatures) &&
            Objects.equal(this.itemId, that.itemId) &&
            Objects.equal(this.sectionType, that.sectionType) &&
            Objects.equal(this.pageType, that.pageType) &&
            Objects.equal(this.serviceToken, that.serviceToken) &&
            Objects.equal(this.startIndex, that.startIndex) &&
            Objects.equal(this.instanceId, that.instanceId) &&
            Objects.equal(this.isFullscreen, that.isFullscreen) &&
            Objects.equal(this.pageId, that.pageId);
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal links hash alike. A field added
     * to one of these methods must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                        this.pageSize,
                        this.pageTitle,
                        this.widgetId,
                        this.dynamicFeatures,
                        this.itemId,
                        this.sectionType,
                        this.pageType,
                        this.serviceToken,
                        this.startIndex,
                        this.instanceId,
                        this.isFullscreen,
                        this.pageId
                );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pageSize", pageSize)
                .add("pageTitle", pageTitle)
                .add("widgetId", widgetId)
                .add("dynamicFeatures", dynamicFeatures)
                .add("itemId", itemId)
                .add("sectionType", sectionType)
                .add("pageType", pageType)
                .add("serviceToken", serviceToken)
                .add("startIndex", startIndex)
                .add("instanceId", instanceId)
                .add("isFullscreen", isFullscreen)
                .add("pageId", pageId)
                .toString();
    }

    /**
     * Mutable holder that the parsers fill directly through its public fields. An unset field
     * stays null (false for isFullscreen), and build decides which of those nulls are allowed.
     */
    public static class Builder {
        public String pageSize;

        public String pageTitle;

        public String widgetId;

        public String dynamicFeatures;

        public String itemId;

        public String sectionType;

        public String pageType;

        public String serviceToken;

        public String startIndex;

        public String instanceId;

        public boolean isFullscreen;

        public String pageId;

        public XrayLink build() {
            return new XrayLink(this);
        }
    }

    /**
     * Offers two entry points, one for an already-built JsonNode tree and one for a streaming
     * JsonParser. They map fields the same way but differ in how they consume unknown or broken
     * values.
     */
    public static class Parser extends JacksonJsonParserBase<XrayLink> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Wraps the tree parse in a trace span named XrayLink:ParseTree. The finally block ends
         * the span even when parsing throws, so each beginTrace is matched by one endTrace.
         */
        @Nonnull
        @Override
        public XrayLink parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object tracerToken = tracer.beginTrace("XrayLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                tracer.endTrace(tracerToken);
            }
        }

        /**
         * Traces the streaming parse under XrayLink:Parse, in the same way as the tree overload.
         */
        @Override
        @Nonnull
        public XrayLink parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object tracerToken = tracer.beginTrace("XrayLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                tracer.endTrace(tracerToken);
            }
        }    

        /**
         * Requires an object node, checked by throwIfNotObject before any field is read. Names
         * missing from the switch are ignored with no skip step, because a tree needs no tokens
         * consumed.
         */
        @Nonnull
        private XrayLink parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "XrayLink");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode value;
            Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()){
                fieldName = fieldNameIterator.next();
                value = node.get(fieldName);
                // A JsonContractException from one field is logged through the tracer and the loop
                // moves on. That field keeps what the builder held before: null for strings, false
                // for isFullscreen.
                try {
                    switch (fieldName) {
                        case "pageSize":
                            // An explicit JSON null stores null, which the constructor turns into
                            // Optional.absent(), the same result as leaving the field out.
                            builder.pageSize = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "pageTitle":
                            builder.pageTitle = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "widgetId":
                            builder.widgetId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "dynamicFeatures":
                            builder.dynamicFeatures = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "itemId":
                            builder.itemId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "sectionType":
                            builder.sectionType = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "pageType":
                            builder.pageType = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "serviceToken":
                            builder.serviceToken = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "startIndex":
                            builder.startIndex = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "instanceId":
                            builder.instanceId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        // isFullscreen is the only field where null is an error. The exception is
                        // caught below, so for {"isFullscreen": null, ...} parsing continues and
                        // the link gets isFullscreen false.
                        case "isFullscreen":
                            if (value.isNull()) {
                                 throw new JsonContractException("primitive field isFullscreen can't be null");
                            }
                            builder.isFullscreen = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        case "pageId":
                            builder.pageId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(e, fieldName + " failed to parse when parsing XrayLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Per-field errors were swallowed above, so a required value that was null or failed
            // to parse is still null here. It is checked through JsonParsingUtils before build.
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");
            JsonParsingUtils.checkNotNull(builder.pageType, this, "pageType");
            JsonParsingUtils.checkNotNull(builder.serviceToken, this, "serviceToken");
            JsonParsingUtils.checkNotNull(builder.pageId, this, "pageId");
            return builder.build();

        }

        /**
         * The parser must already sit on this object's START_OBJECT token, which checkEqual
         * enforces. The loop then reads tokens while JsonValidator.isInsideObject accepts them and
         * acts only on FIELD_NAME tokens.
         */
        @Nonnull
        private XrayLink parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            String fieldName;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so each field parser starts on the value
                // token and currentToken is that value's first token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "pageSize":
                            // If a name appears twice, the later value overwrites the earlier one,
                            // and a later null clears it.
                            builder.pageSize = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "pageTitle":
                            builder.pageTitle = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "widgetId":
                            builder.widgetId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "dynamicFeatures":
                            builder.dynamicFeatures = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "itemId":
                            builder.itemId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "sectionType":
                            builder.sectionType = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "pageType":
                            builder.pageType = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "serviceToken":
                            builder.serviceToken = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "startIndex":
                            builder.startIndex = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "instanceId":
                            builder.instanceId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "isFullscreen":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isFullscreen can't be null");
                            }
                            builder.isFullscreen = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "pageId":
                            builder.pageId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        // Unknown fields must still be consumed. skipChildren passes over a nested
                        // object or array, and on a scalar it does nothing because the scalar is
                        // already the current token.
                        default:
                            parser.skipChildren();
                     }
                } catch (final JsonContractException e) {
                    // If the failed value is still on its opening token, this skips the rest of it
                    // so that the next nextToken reaches the following field.
                    parser.skipChildren();
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(e, fieldName + " failed to parse when parsing XrayLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same required-field checks as the tree path, so both entry points reject
            // the same missing fields.
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");
            JsonParsingUtils.checkNotNull(builder.pageType, this, "pageType");
            JsonParsingUtils.checkNotNull(builder.serviceToken, this, "serviceToken");
            JsonParsingUtils.checkNotNull(builder.pageId, this, "pageId");
            return builder.build();
        }

    }
}
