/*
 * Turns a JSON object into an immutable TimeIndexedWidgetGroup that holds widgets, a timing model
 * and a list of TimedItemChanges, on top of what CollectionBase keeps. The nested Parser has two
 * entry points: one over a Jackson JsonNode tree and one over a streaming JsonParser. Each opens a
 * trace through ServiceTypesProxy and fills a Builder field by field, using sub-parsers created
 * once in the Parser constructor. A field whose value breaks its contract is reported and skipped,
 * then the required fields are checked before build is called. The private constructor rejects a
 * null widgets, timingModel or partitionedChangeList with a NullPointerException, so a Builder
 * must have all three set before build.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Value object whose equals and hashCode combine its three fields with the CollectionBase result,
 * while toString prints only the three fields declared here, not the inherited ones.
 */
public class TimeIndexedWidgetGroup extends CollectionBase {
    public final Widgets widgets;

    public final TimingModel timingModel;

    /**
     * A partitioned list of widget changes.
     */
    public final ImmutableList<TimedItemChanges> partitionedChangeList;

    /**
     * Passes the builder to CollectionBase first, then copies the three fields; Guava's
     * checkNotNull throws NullPointerException with the given message for any that is null, so an
     * incomplete Builder never yields an instance.
     */
    private TimeIndexedWidgetGroup(TimeIndexedWidgetGroup.Builder builder) {
        super(builder);
        widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
        timingModel = Preconditions.checkNotNull(builder.timingModel, "Unexpected null field: timingModel");
        partitionedChangeList = Preconditions.checkNotNull(builder.partitionedChangeList, "Unexpected null field: partitionedChangeList");
    }

    /**
     * Two groups are equal only if CollectionBase.equals agrees and widgets, timing model and
     * change list are each equal under Objects.equal; an instance of a subclass also passes the
     * instanceof test.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeIndexedWidgetGroup)) {
            return false;
        }
        TimeIndexedWidgetGroup other = (TimeIndexedWidgetGroup) obj;
        return super.equals(obj)
                && Objects.equal(widgets, other.widgets)
                && Objects.equal(timingModel, other.timingModel)
                && Objects.equal(partitionedChangeList, other.partitionedChangeList)
                ;
    }

    /**
     * Folds the inherited hash together with the three fields, so objects that are equal under
     * equals hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode()
                , widgets
                , timingModel
                , partitionedChangeList
                );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("widgets", widgets)
                .add("timingModel", timingModel)
                .add("partitionedChangeList", partitionedChangeList)
                .toString();
    }

    /**
     * The sub-parsers are built once per Parser and reused on every call, all sharing the
     * ObjectMapper given to the constructor.
     */
    public static class Parser extends JacksonJsonParserBase<TimeIndexedWidgetGroup> {
        private final TimingModel.Parser mTimingModelParser;

        private final Widgets.Parser mWidgetsParser;

        private final ListParser<TimedItemChanges> mPartitionedChangeListParser;

        private final Analytics.Parser mAnalyticsParser;

        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;

        private final Blueprint.Parser mBlueprintParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimingModelParser = new TimingModel.Parser(objectMapper);
            mWidgetsParser = new Widgets.Parser(objectMapper);
            // Wraps a TimedItemChanges parser in a ListParser, so partitionedChangeList is read as
            // a JSON array whose elements each parse as TimedItemChanges.
            mPartitionedChangeListParser = ListParser.newParser(new TimedItemChanges.Parser(objectMapper));
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            // Reads a JSON object into a map from string keys to AccessibilityDetail values.
            mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser(objectMapper));
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public TimeIndexedWidgetGroup parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("TimeIndexedWidgetGroup:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public TimeIndexedWidgetGroup parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("TimeIndexedWidgetGroup:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private TimeIndexedWidgetGroup parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "TimeIndexedWidgetGroup");

            final TimeIndexedWidgetGroup.Builder builder = new TimeIndexedWidgetGroup.Builder();

            // Walks the object's field names; a name with no case below falls out of the switch
            // untouched, so unknown fields are ignored.
            final Iterator<String> nodeFieldNames = node.fieldNames();
            while (nodeFieldNames.hasNext()) {
                final String fieldName = nodeFieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                // A JsonContractException from one field is caught below so the remaining fields
                // still get parsed; an IOException still propagates to the caller.
                try
                {
                    switch(fieldName)
                    {
                        case "type":
                            // An explicit JSON null stores null instead of calling the sub-parser;
                            // the same rule holds for every non-primitive field.
                            builder.type = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "id":
                            builder.id = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "version":
                            // version is the only field here that rejects JSON null; the exception
                            // is caught below and logged, and version keeps whatever the Builder
                            // already held.
                            if(fieldValue.isNull())
                            {
                                throw new JsonContractException("primitive field " +  "version" + " can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;

                        case "blueprint":
                            builder.blueprint = fieldValue.isNull() ? null : mBlueprintParser.parse(fieldValue);
                            break;

                        case "accessibilityDetailMap":
                            builder.accessibilityDetailMap = fieldValue.isNull() ? null : mAccessibilityDetailMapParser.parse(fieldValue);
                            break;

                        case "analytics":
                            builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                            break;

                        case "widgets":
                            builder.widgets = fieldValue.isNull() ? null : mWidgetsParser.parse(fieldValue);
                            break;

                        case "timingModel":
                            builder.timingModel = fieldValue.isNull() ? null : mTimingModelParser.parse(fieldValue);
                            break;

                        case "partitionedChangeList":
                            builder.partitionedChangeList = fieldValue.isNull() ? null : mPartitionedChangeListParser.parse(fieldValue);
                            break;

                    }
                }
                catch (JsonContractException wrappable)
                {
                    // Reports the failure with the field name and moves on to the next field; the
                    // builder field stays unset, so a required field that failed meets the checks
                    // after the loop.
                    ServiceTypesProxy
                            .getInstance()
                            .exception(wrappable, fieldName + " failed to parse when parsing TimeIndexedWidgetGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The required-field checks run after every field has been read, so field order in the
            // JSON does not matter; id, debugAttributes, blueprint, accessibilityDetailMap and
            // analytics may stay null.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.timingModel, this, "timingModel");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.partitionedChangeList, this, "partitionedChangeList");

            return builder.build();
        }

        @Nonnull
        private TimeIndexedWidgetGroup parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final TimeIndexedWidgetGroup.Builder builder = new TimeIndexedWidgetGroup.Builder();

            // Precondition: the caller has already advanced the parser to this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Each pass reads one token, and anything other than a field name is passed over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value, and currentToken is refreshed so the
                // null tests below see the value's token rather than the name.
                jsonParser.nextToken();
                currentToken = jsonParser.getCurrentToken();
                try
                {
                    switch(fieldName)
                    {
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "id":
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "version":
                            // As in the tree path, a JSON null version throws, is logged by the
                            // catch below, and leaves version unchanged.
                            if(currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field " +  "version" + " can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;

                        case "blueprint":
                            builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jsonParser);
                            break;

                        case "accessibilityDetailMap":
                            builder.accessibilityDetailMap = currentToken == JsonToken.VALUE_NULL ? null : mAccessibilityDetailMapParser.parse(jsonParser);
                            break;

                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                            break;

                        case "widgets":
                            builder.widgets = currentToken == JsonToken.VALUE_NULL ? null : mWidgetsParser.parse(jsonParser);
                            break;

                        case "timingModel":
                            builder.timingModel = currentToken == JsonToken.VALUE_NULL ? null : mTimingModelParser.parse(jsonParser);
                            break;

                        case "partitionedChangeList":
                            builder.partitionedChangeList = currentToken == JsonToken.VALUE_NULL ? null : mPartitionedChangeListParser.parse(jsonParser);
                            break;

                        default:
                            // An unknown field must be skipped whole: skipChildren moves past a
                            // nested object or array so its inner field names are not mistaken for
                            // fields of this object, and for a scalar value it leaves the parser
                            // where it is.
                            jsonParser.skipChildren();
                            break;
                    }
                }
                catch (JsonContractException wrappable)
                {
                    ServiceTypesProxy
                            .getInstance()
                            .exception(wrappable, fieldName + " failed to parse when parsing TimeIndexedWidgetGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These are the same required-field checks as in the tree path, applied once the
            // object has been read.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.timingModel, this, "timingModel");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.partitionedChangeList, this, "partitionedChangeList");

            return builder.build();
        }
    }

    /**
     * Mutable holder filled by Parser; its fields start null and are enforced only when build runs
     * the constructor.
     */
    public static class Builder extends CollectionBase.Builder {
        public Widgets widgets;

        public TimingModel timingModel;

        /**
         * Set from the JSON array under "partitionedChangeList".
         */
        public ImmutableList<TimedItemChanges> partitionedChangeList;

        public Builder() {
        }

        /**
         * Each call creates a new instance from the builder's current field values.
         */
        public TimeIndexedWidgetGroup build() {
            return new TimeIndexedWidgetGroup(this);
        }
    }
}
