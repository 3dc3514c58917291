/*
 * Immutable value that holds a timing model, a list of timed item changes and a set of widgets, on
 * top of the shared fields of CollectionBase, with a builder and a Jackson parser that reads it
 * from JSON. Both parse entry points wrap their work in a ServiceTypesProxy trace, then fill a
 * Builder field by field from either a JsonNode tree or a streaming JsonParser. A field that
 * throws JsonContractException is reported and skipped, so the rest of the object is still read.
 * Required fields are checked only after every key has been seen, and then build() runs the
 * constructor's null checks.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.CollectionBase;
import com.amazon.atv.discovery.Widgets;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TimeIndexedWidgetGroup extends CollectionBase {

    /**
     * Read from the JSON key partitionedChangeList; the constructor rejects null, so a built
     * instance always has a list, though nothing here stops it from being empty.
     */
    @Nonnull
    public final ImmutableList<TimedItemChanges> partitionedChangeList;
    @Nonnull
    public final TimingModel timingModel;
    @Nonnull
    public final Widgets widgets;

    /**
     * The base class takes its fields first, then the three own fields are copied; each
     * Preconditions.checkNotNull throws NullPointerException with its message if the builder left
     * that field null, so a missing value fails at construction rather than later at use.
     */
    private TimeIndexedWidgetGroup(@Nonnull Builder builder) {
        super(builder);
        this.partitionedChangeList = Preconditions.checkNotNull(builder.partitionedChangeList, "Unexpected null field: partitionedChangeList");
        this.timingModel = Preconditions.checkNotNull(builder.timingModel, "Unexpected null field: timingModel");
        this.widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeIndexedWidgetGroup)) {
            return false;
        }
        TimeIndexedWidgetGroup other = (TimeIndexedWidgetGroup)obj;
        // super.equals is given obj, so the CollectionBase fields take part in equality too; two
        // groups are equal only when those and all three fields here match.
        return super.equals(obj)
                && Objects.equal(partitionedChangeList, other.partitionedChangeList)
                && Objects.equal(timingModel, other.timingModel)
                && Objects.equal(widgets, other.widgets);
    }

    @Override
    public int hashCode() {
        // Folds the base hash in with the three fields, which matches equals, since equals also
        // compares base state.
        return Objects.hashCode(super.hashCode(), partitionedChangeList, timingModel, widgets);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("partitionedChangeList", partitionedChangeList)
                .add("timingModel", timingModel)
                .add("widgets", widgets)
                .toString();
    }

    /**
     * Mutable holder that the parser fills directly; its public fields may stay null until
     * build(), where the constructor's checks apply.
     */
    public static class Builder extends CollectionBase.Builder {
        @Nonnull
        public TimingModel timingModel;
        public ImmutableList<TimedItemChanges> partitionedChangeList;
        @Nonnull
        public Widgets widgets;

            /**
             * Each call makes a new instance from the builder's current values, so the builder can
             * be changed and built again.
             */
            @Nonnull
        public TimeIndexedWidgetGroup build() {
            return new TimeIndexedWidgetGroup(this);
        }
    }


    /**
     * Turns JSON into TimeIndexedWidgetGroup by handing each nested value to a child parser that
     * is built once in the constructor and reused on every call.
     */
    public static class Parser extends JacksonJsonParserBase<TimeIndexedWidgetGroup> {

        private final TimingModel.Parser mTimingModelParser;
        private final Widgets.Parser mWidgetsParser;
        private final ListParser<TimedItemChanges> mPartitionedChangeListParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Blueprint.Parser mBlueprintParser;

        /**
         * All child parsers share the given ObjectMapper; the change-list parser wraps a
         * TimedItemChanges parser so that a JSON array becomes an ImmutableList of those items.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimingModelParser = new TimingModel.Parser(objectMapper);
            mWidgetsParser = new Widgets.Parser(objectMapper);
            mPartitionedChangeListParser = ListParser.newParser(new TimedItemChanges.Parser(objectMapper));
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public TimeIndexedWidgetGroup parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace goes back to endTrace in the finally block, so the trace
            // is closed whether parsing returns or throws.
            final Object proxyToken = proxy.beginTrace("TimeIndexedWidgetGroup:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(proxyToken);
            }
        }

        @Nonnull
        @Override
        public TimeIndexedWidgetGroup parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree variant but under its own trace name, so the two
            // input paths can be told apart.
            final Object proxyToken = proxy.beginTrace("TimeIndexedWidgetGroup:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(proxyToken);
            }
        }

        @Nonnull
        private TimeIndexedWidgetGroup parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // Rejects a non-object node up front; after that each key is looked up by name, so the
            // order of keys in the tree has no effect.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TimeIndexedWidgetGroup");
            final Builder builder = new Builder();

            // Keys not named in the switch fall to the default branch and are ignored; nothing
            // needs skipping, because the tree is already fully read.
            for (Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext();) {
                String fieldName = fieldNames.next();
                JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "timingModel":
                            // A JSON null is stored as null without calling the child parser; for
                            // required fields like this one, that null is then caught by the
                            // checks after the loop.
                            builder.timingModel =  !fieldValue.isNull()
                                ? mTimingModelParser.parse(fieldValue)
                                : null;
                            break;
                        case "partitionedChangeList":
                            builder.partitionedChangeList =  !fieldValue.isNull()
                                ? mPartitionedChangeListParser.parse(fieldValue)
                                : null;
                            break;
                        case "widgets":
                            builder.widgets =  !fieldValue.isNull()
                                ? mWidgetsParser.parse(fieldValue)
                                : null;
                            break;
                        case "debugAttributes":
                            builder.debugAttributes =  !fieldValue.isNull()
                                ? mStringParser.parse(fieldValue)
                                : null;
                            break;
                        case "id":
                            builder.id =  !fieldValue.isNull()
                                ? mStringParser.parse(fieldValue)
                                : null;
                            break;
                        case "type":
                            builder.type =  !fieldValue.isNull()
                                ? mStringParser.parse(fieldValue)
                                : null;
                            break;
                        case "blueprint":
                            builder.blueprint =  !fieldValue.isNull()
                                ? mBlueprintParser.parse(fieldValue)
                                : null;
                            break;
                        case "analytics":
                            builder.analytics =  !fieldValue.isNull()
                                ? mAnalyticsParser.parse(fieldValue)
                                : null;
                            break;
                        // version is a primitive, so a JSON null cannot be stored; the exception
                        // thrown here is caught just below and logged, and builder.version keeps
                        // whatever value it already had.
                        case "version":
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimeIndexedWidgetGroup so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after every key has been read, so keys may arrive in any order, and
            // a field that failed and was only logged above is still caught here; debugAttributes,
            // id, blueprint and analytics are not checked here.
            JsonParsingUtils.checkNotNull(builder.partitionedChangeList, this, "partitionedChangeList");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.timingModel, this, "timingModel");
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private TimeIndexedWidgetGroup parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // The cursor must already sit on the object's opening token; this method checks that
            // but does not advance to it.
            final Builder builder = new TimeIndexedWidgetGroup.Builder();

            // start "{"
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // The loop walks tokens until isInsideObject rejects one, and it relies on each value
            // parse leaving the cursor on that value's last token, so that the next nextToken()
            // lands on the following key.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    String currentFieldName = parser.getCurrentName();
                    // move cursor to field value
                    parser.nextToken();
                    // valueToken is the value's first token, so VALUE_NULL is detected before any
                    // child parser runs; child parsers receive the parser positioned on that
                    // token.
                    final JsonToken valueToken = parser.getCurrentToken();
                    try {
                        // Each case simply assigns its builder field, so if a key appears twice
                        // the later value replaces the earlier one.
                        switch (currentFieldName) {
                            case "timingModel":
                                builder.timingModel =  valueToken != JsonToken.VALUE_NULL
                                    ? mTimingModelParser.parse(parser)
                                    : null;
                                break;
                            case "partitionedChangeList":
                                builder.partitionedChangeList =  valueToken != JsonToken.VALUE_NULL
                                    ? mPartitionedChangeListParser.parse(parser)
                                    : null;
                                break;
                            case "widgets":
                                builder.widgets =  valueToken != JsonToken.VALUE_NULL
                                    ? mWidgetsParser.parse(parser)
                                    : null;
                                break;
                            case "debugAttributes":
                                builder.debugAttributes =  valueToken != JsonToken.VALUE_NULL
                                    ? mStringParser.parse(parser)
                                    : null;
                                break;
                            case "id":
                                builder.id =  valueToken != JsonToken.VALUE_NULL
                                    ? mStringParser.parse(parser)
                                    : null;
                                break;
                            case "type":
                                builder.type =  valueToken != JsonToken.VALUE_NULL
                                    ? mStringParser.parse(parser)
                                    : null;
                                break;
                            case "blueprint":
                                builder.blueprint =  valueToken != JsonToken.VALUE_NULL
                                    ? mBlueprintParser.parse(parser)
                                    : null;
                                break;
                            case "analytics":
                                builder.analytics =  valueToken != JsonToken.VALUE_NULL
                                    ? mAnalyticsParser.parse(parser)
                                    : null;
                                break;
                            // Example: {"version": null} throws here and is logged by the catch
                            // below, and the loop moves on to the next key with builder.version
                            // unchanged.
                            case "version":
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            default:
                                // go to the next key
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                currentFieldName + " failed to parse when parsing TimeIndexedWidgetGroup so we may drop this from the response "
                                        + "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, in the same order, run only once the
            // whole object has been consumed.
            JsonParsingUtils.checkNotNull(builder.partitionedChangeList, this, "partitionedChangeList");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.timingModel, this, "timingModel");
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
