/*
 * Models an X-Ray widget that extends the discovery Widget with a required item, a required
 * embedding parent id and an integer position within that parent, and reads it from JSON. The
 * nested Parser fills a public-field Builder from either a parsed JsonNode tree or a streaming
 * JsonParser, then calls build, whose private constructor rejects a null item or embeddedParentId.
 * Both parse entry points wrap the work in a trace that a finally block always ends. A field that
 * fails its JSON contract is logged and skipped so the rest of the object can still be read. The
 * required-field checks run only once the whole object has been consumed.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.Item;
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

/**
 * An XRay-specific subclass of Widget.
 * It contains all the parent classes' properties and additionally:
 * 1) item
 * 2) embeddedParentId and embeddedIndex, which specify this Widget's parent-child relationship
 */
public class XRayFloatableWidget extends Widget {

    public final Item item;

    public final String embeddedParentId;

    public final int embeddedIndex;

    /**
     * The Widget constructor sets the inherited fields first. Then item and embeddedParentId go
     * through Guava's checkNotNull, so build throws NullPointerException if either is null.
     * embeddedIndex is a primitive int with no null check, so a Builder that never set it yields
     * 0.
     */
    private XRayFloatableWidget(final Builder builder) {
        super(builder);
        this.item = Preconditions.checkNotNull(builder.item, "Unexpected null field: item");
        this.embeddedParentId = Preconditions.checkNotNull(builder.embeddedParentId, "Unexpected null field: embeddedParentId");
        this.embeddedIndex = builder.embeddedIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof XRayFloatableWidget)) {
            return false;
        }
        final XRayFloatableWidget other = (XRayFloatableWidget) o;
        // super.equals must agree on the inherited Widget state before the three fields declared
        // here are compared. embeddedIndex is boxed for Objects.equal, which for an int gives the
        // same result as ==.
        return super.equals(o) && Objects.equal(this.item, other.item) && Objects.equal(this.embeddedParentId, other.embeddedParentId) && Objects.equal(this.embeddedIndex, other.embeddedIndex);
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash together with the same three fields that equals compares, so
        // objects that are equal here hash alike whenever Widget's own equals and hashCode agree.
        return Objects.hashCode(super.hashCode(), this.item, this.embeddedParentId, this.embeddedIndex);
    }

    @Override
    public String toString() {
        // Only the three fields declared in this class appear in the output; the inherited Widget
        // state is not printed.
        return MoreObjects.toStringHelper(this).add("item", this.item).add("embeddedParentId", this.embeddedParentId).add("embeddedIndex", this.embeddedIndex).toString();
    }

    /**
     * Builder class of {@link XRayFloatableWidget}.
     */
    public static class Builder extends Widget.Builder {

        /**
         * Builder fields are public and are assigned directly by Parser. item and embeddedParentId
         * must be non-null by the time build is called.
         */
        public Item item;

        public String embeddedParentId;

        /**
         * Stays 0 unless assigned, including when the JSON value is missing or fails to parse.
         */
        public int embeddedIndex;

        public XRayFloatableWidget build() {
            return new XRayFloatableWidget(this);
        }
    }

    /**
     * Parser class for {@link XRayFloatableWidget}.
     */
    public static class Parser extends JacksonJsonParserBase<XRayFloatableWidget> {

        private final Analytics.Parser mAnalyticsParser;
        private final Item.Parser mItemParser;
        /**
         * One shared StringParser instance handles every string field: debugAttributes,
         * embeddedParentId, id and type.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final Blueprint.Parser mBlueprintParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mItemParser = new Item.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public XRayFloatableWidget parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The trace is opened before parsing and closed in finally, so it ends even when
            // parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("XRayFloatableWidget:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public XRayFloatableWidget parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same trace pattern as the tree overload, recorded under its own label.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("XRayFloatableWidget:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private XRayFloatableWidget parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "XRayFloatableWidget");
            final Builder builder = new Builder();
            // Fields are handled in whatever order the document lists them. A name that matches no
            // case falls through the switch and is ignored, since a tree node needs no skipping.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode node = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "analytics":
                            // For object and string fields, an explicit JSON null sets the builder
                            // field to null instead of failing. A null item or embeddedParentId is
                            // therefore caught only by the checks after the loop.
                            builder.analytics = node.isNull() ? null : this.mAnalyticsParser.parse(node);
                            break;
                        case "blueprint":
                            builder.blueprint = node.isNull() ? null : this.mBlueprintParser.parse(node);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = node.isNull() ? null : this.mStringParser.parse(node);
                            break;
                        case "embeddedIndex":
                            // A primitive int cannot hold null, so a JSON null becomes a
                            // JsonContractException. The catch below logs it and the field keeps
                            // its prior value; for example, an embeddedIndex of null leaves it at
                            // 0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field embeddedIndex can't be null");
                            }
                            builder.embeddedIndex = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "embeddedParentId":
                            builder.embeddedParentId = node.isNull() ? null : this.mStringParser.parse(node);
                            break;
                        case "id":
                            builder.id = node.isNull() ? null : this.mStringParser.parse(node);
                            break;
                        case "item":
                            builder.item = node.isNull() ? null : this.mItemParser.parse(node);
                            break;
                        case "type":
                            builder.type = node.isNull() ? null : this.mStringParser.parse(node);
                            break;
                        case "version":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayFloatableWidget"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every field has been read, because JSON gives
            // no field order. analytics, blueprint, debugAttributes and id are not checked here
            // and may stay null.
            JsonParsingUtils.checkNotNull(builder.item, this, "item");
            JsonParsingUtils.checkNotNull(builder.embeddedParentId, this, "embeddedParentId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            // embeddedIndex is a primitive int that is boxed for this call, so a missing value
            // reaches build as 0 rather than as null.
            JsonParsingUtils.checkNotNull(builder.embeddedIndex, this, "embeddedIndex");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            // build applies the constructor's own null checks to item and embeddedParentId once
            // more.
            return builder.build();
        }

        @Nonnull
        private XRayFloatableWidget parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token, because this
            // overload does not advance to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // Reads one token per pass and leaves the loop once the token is no longer inside
                // the object. Tokens other than FIELD_NAME are passed over, so each handled pass
                // starts from a field name.
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value, so fieldToken is the value's first token, which
                // the null tests and sub-parsers below expect.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "analytics":
                            // Each sub-parser reads its value from the same stream this loop
                            // walks, so the loop depends on it consuming exactly that value.
                            builder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(parser);
                            break;
                        case "blueprint":
                            builder.blueprint = fieldToken == JsonToken.VALUE_NULL ? null : this.mBlueprintParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "embeddedIndex":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field embeddedIndex can't be null");
                            }
                            builder.embeddedIndex = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "embeddedParentId":
                            builder.embeddedParentId = fieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "id":
                            builder.id = fieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "item":
                            builder.item = fieldToken == JsonToken.VALUE_NULL ? null : this.mItemParser.parse(parser);
                            break;
                        case "type":
                            builder.type = fieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "version":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        default:
                            // Unknown fields are stepped over. skipChildren skips a whole nested
                            // object or array and does nothing for a scalar, which keeps the
                            // stream aligned on field boundaries.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // When the parser still sits on the failed value's opening brace or bracket,
                    // skipChildren skips the rest of that value so the following fields are read
                    // correctly. For a null primitive it does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayFloatableWidget"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same required-field checks as the tree overload, after the closing token
            // has been reached.
            JsonParsingUtils.checkNotNull(builder.item, this, "item");
            JsonParsingUtils.checkNotNull(builder.embeddedParentId, this, "embeddedParentId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.embeddedIndex, this, "embeddedIndex");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
