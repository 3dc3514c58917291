/*
 * Represents a widget that carries a nested Widgets collection on top of the base Widget fields,
 * and parses it from JSON. WidgetGroup.Parser accepts either a Jackson tree node or a streaming
 * JsonParser, and each public parse wraps its private parseInternal twin in a trace begun and
 * ended through ServiceTypesProxy. Both twins walk the object's fields into a WidgetGroup.Builder
 * and hand nested values to sub-parsers created once in the Parser constructor. A field that fails
 * is reported and skipped, then the required-field checks run and build is called, whose
 * constructor chain rejects a null type or widgets.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class WidgetGroup extends Widget {

    /**
     * Runs the Widget constructor first, so a missing type fails there before widgets is checked.
     */
    protected WidgetGroup(WidgetGroup.Builder builder) {
        super(builder);
        // Throws NullPointerException with this message when the builder holds no widgets, so
        // widgets is never null on a built group.
        this.widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
    }

    public final Widgets widgets;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WidgetGroup)) {
            return false;
        }
        WidgetGroup that = (WidgetGroup) obj;
        // The instanceof test above limits equality to WidgetGroup instances; super.equals then
        // compares the seven base fields, and widgets is compared last.
        return super.equals(obj) && Objects.equal(this.widgets, that.widgets);
    }

    @Override
    public int hashCode() {
        // Folds the base hash into this one, so groups that equals treats as equal also hash
        // alike.
        return Objects.hashCode(super.hashCode(),this.widgets);
    }

    @Override
    public String toString() {
        // Only widgets is written out; the base Widget fields do not appear in this string.
        return MoreObjects.toStringHelper(this).add("widgets", this.widgets).toString();
    }

    /**
     * Its own fields are all final and set in the constructor, and each parse starts a fresh
     * builder, so no field value carries over from one call to the next.
     */
    public static class Parser extends JacksonJsonParserBase<WidgetGroup> {

        private final Widgets.Parser mWidgetsParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Reads a JSON object whose keys are parsed as strings and whose values go to an
         * AccessibilityDetail.Parser.
         */
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final Blueprint.Parser mBlueprintParser;
        /**
         * Used for the three string fields debugAttributes, id and type.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mWidgetsParser = new Widgets.Parser(objectMapper);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser(objectMapper));
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point; its trace label ends in ParseTree, which keeps it apart from the
         * streaming entry point below.
         */
        @Override
        @Nonnull
        public WidgetGroup parse(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object serviceTraceId = serviceTypesProxy.beginTrace("WidgetGroup:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                // endTrace sits in finally, so the trace is closed whether parseInternal returns
                // or throws.
                serviceTypesProxy.endTrace(serviceTraceId);
            }
        }

        @Override
        @Nonnull
        public WidgetGroup parse(@Nonnull final JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object serviceTraceId = serviceTypesProxy.beginTrace("WidgetGroup:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(serviceTraceId);
            }
        }

        @Nonnull
        private WidgetGroup parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "WidgetGroup");
            final WidgetGroup.Builder _builder = new WidgetGroup.Builder();
            // Keys not named in the switch fall to the default branch and are ignored; nothing
            // needs skipping because the whole tree is already in memory.
            for (final Iterator<String> _fieldNamesIterator = jsonNode.fieldNames(); _fieldNamesIterator.hasNext();) {
                final String _fieldName = _fieldNamesIterator.next();
                final JsonNode _fieldNameJsonNode = jsonNode.get(_fieldName);
                try {
                    switch(_fieldName) {
                        case "accessibilityDetailMap":
                            // A JSON null sets the builder field to null without calling the
                            // sub-parser; after build, this optional field becomes an absent
                            // Optional.
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.accessibilityDetailMap = this.mAccessibilityDetailMapParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.accessibilityDetailMap = null;
                            }
                            break;
                        case "analytics":
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.analytics = this.mAnalyticsParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.analytics = null;
                            }
                            break;
                        case "blueprint":
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.blueprint = this.mBlueprintParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.blueprint = null;
                            }
                            break;
                        case "debugAttributes":
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.debugAttributes = this.mStringParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.debugAttributes = null;
                            }
                            break;
                        case "id":
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.id = this.mStringParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.id = null;
                            }
                            break;
                        case "type":
                            // A null type leaves the builder's type null, so the build fails in
                            // the Widget constructor's non-null check.
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.type = this.mStringParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.type = null;
                            }
                            break;
                        case "version":
                            // version is an int and cannot hold null, so a JSON null becomes a
                            // contract error; the catch below reports it, and version keeps its
                            // prior value, which is 0 for a fresh builder.
                            if (_fieldNameJsonNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            _builder.version = SimpleParsers.parsePrimitiveInt(_fieldNameJsonNode);
                            break;
                        case "widgets":
                            // A null widgets leaves this required field unset, so the group cannot
                            // be built: the constructor's check on widgets throws.
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.widgets = this.mWidgetsParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.widgets = null;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A field whose parsing throws JsonContractException is reported with its name
                    // and dropped, and the loop goes on, so one bad optional field does not lose
                    // the whole group; for example, an analytics value that fails leaves analytics
                    // null, and the built group has an absent analytics.
                    ServiceTypesProxy.getInstance().exception(e, _fieldName + " failed to parse when parsing WidgetGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required fields are checked only after every key has been seen, because the JSON
            // may list them in any order.
            JsonParsingUtils.checkNotNull(_builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(_builder.version, this, "version");
            JsonParsingUtils.checkNotNull(_builder.type, this, "type");
            // build passes the builder through the constructor chain: Widget checks type, then
            // this class checks widgets.
            return _builder.build();
        }

        /**
         * Streaming twin of the tree parse: the caller must position the parser on the object's
         * START_OBJECT token, and tokens are read forward until isInsideObject reports that the
         * object has ended.
         */
        @Nonnull
        private WidgetGroup parseInternal(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final WidgetGroup.Builder _builder = new WidgetGroup.Builder();
            // Fails unless the current token is START_OBJECT, so the caller must already have
            // advanced onto the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken _token = jsonParser.nextToken(); JsonValidator.isInsideObject(_token); _token = jsonParser.nextToken()) {
                // Only FIELD_NAME tokens start work. The header's nextToken advances from wherever
                // the value handling leaves the parser, so each branch must end on the value's
                // last token.
                if (_token == JsonToken.FIELD_NAME) {
                    final String _fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value, whose token type decides the null
                    // branches below.
                    jsonParser.nextToken();
                    final JsonToken _fieldNameJsonToken = jsonParser.getCurrentToken();
                    try {
                        switch(_fieldName) {
                            case "accessibilityDetailMap":
                                // VALUE_NULL is a single token, so setting the field to null needs
                                // no further reads.
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.accessibilityDetailMap = this.mAccessibilityDetailMapParser.parse(jsonParser);
                                } else {
                                    _builder.accessibilityDetailMap = null;
                                }
                                break;
                            case "analytics":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.analytics = this.mAnalyticsParser.parse(jsonParser);
                                } else {
                                    _builder.analytics = null;
                                }
                                break;
                            case "blueprint":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.blueprint = this.mBlueprintParser.parse(jsonParser);
                                } else {
                                    _builder.blueprint = null;
                                }
                                break;
                            case "debugAttributes":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.debugAttributes = this.mStringParser.parse(jsonParser);
                                } else {
                                    _builder.debugAttributes = null;
                                }
                                break;
                            case "id":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.id = this.mStringParser.parse(jsonParser);
                                } else {
                                    _builder.id = null;
                                }
                                break;
                            case "type":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.type = this.mStringParser.parse(jsonParser);
                                } else {
                                    _builder.type = null;
                                }
                                break;
                            case "version":
                                // As in the tree path, a null version is turned into a contract
                                // error and reported, and version keeps its prior value.
                                if (_fieldNameJsonToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                _builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            case "widgets":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.widgets = this.mWidgetsParser.parse(jsonParser);
                                } else {
                                    _builder.widgets = null;
                                }
                                break;
                            default:
                                // Unknown keys must still be consumed: skipChildren jumps from a
                                // nested object or array to its closing token, and for a scalar it
                                // does nothing, because the value is one token already read.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failure left the parser on an opening brace or bracket,
                        // skipChildren moves to the matching close so the next loop step reads the
                        // following field; on any other token it does not move.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, _fieldName + " failed to parse when parsing WidgetGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same post-loop required-field checks as the tree path.
            JsonParsingUtils.checkNotNull(_builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(_builder.version, this, "version");
            JsonParsingUtils.checkNotNull(_builder.type, this, "type");
            return _builder.build();
        }
    }

    /**
     * Adds the required widgets field to the base builder; because build goes through the
     * constructor chain, a builder lacking type or widgets throws NullPointerException.
     */
    public static class Builder extends Widget.Builder {

        public WidgetGroup build() {
            return new WidgetGroup(this);
        }

        public Widgets widgets;
    }

}
