/*
 * Converts a JSON object into an immutable QR-code widget, either from a Jackson tree or from a
 * streaming Jackson parser. Both paths fill a mutable Builder one field at a time, using
 * sub-parsers that the Parser creates once in its constructor. A field whose value fails with a
 * contract error is reported and skipped, and parsing goes on with the next field. After the loop,
 * the required fields are checked by name, and build() hands the Builder to the private
 * constructor, which rejects nulls again.
 */
package com.amazon.atv.discovery;

import com.amazon.atv.xrayv2.Image;
import com.amazon.atv.xrayv2.Option;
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

public class QRCodeWidget extends Widget {

    
    /**
     * Keyed by plain strings, because the map sub-parser reads its keys with the string parser;
     * never null once constructed.
     */
    public final ImmutableMap<String, Image> qrCodeImageMap;
    
    
    public final String optionSeparator;
    
    
    public final String textTitle;
    
    
    /**
     * Kept in the order the JSON array gives, as produced by the list sub-parser.
     */
    public final ImmutableList<Option> optionList;
    
    
    /**
     * Each of the four widget-specific fields goes through Guava's checkNotNull, so a Builder
     * missing any of them makes construction throw NullPointerException with the field name in its
     * message. Fields owned by the superclass are handled by super(builder).
     */
    private QRCodeWidget(@Nonnull final Builder builder) {
        super(builder);
        qrCodeImageMap = Preconditions.checkNotNull(builder.qrCodeImageMap, "Unexpected null field: qrCodeImageMap");
        optionSeparator = Preconditions.checkNotNull(builder.optionSeparator, "Unexpected null field: optionSeparator");
        textTitle = Preconditions.checkNotNull(builder.textTitle, "Unexpected null field: textTitle");
        optionList = Preconditions.checkNotNull(builder.optionList, "Unexpected null field: optionList");
    }
    
    /**
     * Equality is decided by the superclass comparison first, and then by all four widget fields.
     * Those fields are compared with null-tolerant Objects.equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof QRCodeWidget)) {
            return false;
        }
        final QRCodeWidget that = (QRCodeWidget) other;
        return super.equals(other)
            && Objects.equal(qrCodeImageMap, that.qrCodeImageMap)
            && Objects.equal(optionSeparator, that.optionSeparator)
            && Objects.equal(textTitle, that.textTitle)
            && Objects.equal(optionList, that.optionList);
    }
    
    /**
     * Folds the superclass hash in with the same four fields that equals compares, so equal
     * widgets hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), qrCodeImageMap, optionSeparator, textTitle, optionList);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("qrCodeImageMap", qrCodeImageMap)
            .add("optionSeparator", optionSeparator)
            .add("textTitle", textTitle)
            .add("optionList", optionList)
            .toString();
    }
    
    /**
     * Mutable and fully public. The parsers assign fields directly in whatever order the JSON
     * supplies them, and a later assignment to the same field replaces an earlier one.
     */
    public static class Builder extends Widget.Builder {
        
        public ImmutableMap<String, Image> qrCodeImageMap;
        
        
        public String optionSeparator;
        
        
        public String textTitle;
        
        
        public ImmutableList<Option> optionList;
        
        
        /**
         * Reads the Builder's fields at call time, so changes made to the Builder afterwards do
         * not affect the returned widget.
         */
        public QRCodeWidget build() {
            return new QRCodeWidget(this);
        }
    }
    
    /**
     * Holds only sub-parsers built from one ObjectMapper. It keeps no state between calls beyond
     * those, and each parse call starts from a fresh Builder.
     */
    @SuppressWarnings("PMD.SingularField")
    public static class Parser extends JacksonJsonParserBase<QRCodeWidget> {

        private final MapParser<String, Image> mImageMapParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ListParser<Option> mOptionListParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Blueprint.Parser mBlueprintParser;

        /**
         * Create a new Parser instance.
         * @param _objectMapper The objectmapper that the parser should use.
         */
        public Parser(@Nonnull final ObjectMapper _objectMapper) {
            super(_objectMapper);
            // Sub-parsers are created once here and reused for every field and every parse call,
            // instead of being rebuilt per value.
            mOptionListParser = ListParser.newParser(new Option.Parser(_objectMapper));
            mImageMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Image.Parser(_objectMapper));
            mAnalyticsParser = new Analytics.Parser(_objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(_objectMapper);
        }

        @Nonnull
        @Override
        public QRCodeWidget parse(@Nonnull final JsonNode _jsonNode)
                throws  IOException, JsonContractException  {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle returned by beginTrace is what endTrace closes. The finally block ends
            // the trace even when parsing throws.
            final Object o = proxy.beginTrace("QRCodeWidget:ParseTree");
            try {
                return parseInternal(_jsonNode);
            } finally {
                proxy.endTrace(o);
            }
        }
        
        
        @Nonnull
        @Override
        public QRCodeWidget parse(@Nonnull final JsonParser _jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object o = proxy.beginTrace("QRCodeWidget:Parse");
            try {
                return parseInternal(_jsonParser);
            } finally {
                proxy.endTrace(o);
            }
        }
        
        @SuppressWarnings("deprecation")
        @Nonnull
        private QRCodeWidget parseInternal(@Nonnull final JsonNode _jsonNode)
                throws IOException, JsonContractException {
            // Rejects anything but a JSON object up front, so the field iteration below always
            // walks object members.
            JsonParsingUtils.throwIfNotObject(_jsonNode, "QRCodeWidget");
            final Builder builder = new Builder();
            // In tree form the whole object is already in memory, so unknown fields need no
            // skipping and are simply ignored by the switch default.
            final Iterator<String> labels = _jsonNode.fieldNames();
            while (labels.hasNext()) {
                final String label = labels.next();
                JsonNode value = _jsonNode.get(label);
                // The try wraps a single field, so one malformed value costs only that field. The
                // loop then moves on to the next label.
                try {
                    switch (label) {
                        case "qrCodeImageMap":
                            builder.qrCodeImageMap = value.isNull() ? null : mImageMapParser.parse(value);
                            break;
                        case "optionSeparator":
                            builder.optionSeparator = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        // A null version is rejected here because it feeds a primitive int parse.
                        // The throw is caught just below and logged like any other field failure,
                        // so it does not stop the loop.
                        case "version":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(value);
                            break;
                        case "id":
                            builder.id = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "textTitle":
                            builder.textTitle = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "optionList":
                            builder.optionList = value.isNull() ? null : mOptionListParser.parse(value);
                            break;
                        case "type":
                            builder.type = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "analytics":
                            builder.analytics = value.isNull() ? null : mAnalyticsParser.parse(value);
                            break;
                        case "blueprint":
                             builder.blueprint = value.isNull() ? null : mBlueprintParser.parse(value);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        default: // Ignore all others
                            break;
                    }
                } catch (JsonContractException e) {
                    // After logging, the field keeps whatever the Builder already held, which is
                    // null unless an earlier occurrence set it.
                    ServiceTypesProxy.getInstance().exception(e, label + " failed to parse when parsing QRCodeWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only these six fields are checked; id, analytics, blueprint and debugAttributes may
            // stay null. For example, input lacking textTitle passes the loop with no error but is
            // caught here, before build runs.
            JsonParsingUtils.checkNotNull(builder.qrCodeImageMap, this, "qrCodeImageMap");
            JsonParsingUtils.checkNotNull(builder.optionSeparator, this, "optionSeparator");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.textTitle, this, "textTitle");
            JsonParsingUtils.checkNotNull(builder.optionList, this, "optionList");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        /**
         * Streaming counterpart of the tree version. It walks tokens once without building a tree
         * and assigns the same fields in the same way.
         */
        @SuppressWarnings("deprecation")
        @Nonnull
        private QRCodeWidget parseInternal(@Nonnull final JsonParser _jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser positioned on the object's START_OBJECT token; this
            // check enforces that before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, _jsonParser.getCurrentToken(), _jsonParser);
            // Parse the stream until we find the end of the present object
            JsonToken token = _jsonParser.nextToken();
            // Each pass handles one token at this object's level. Tokens other than field names
            // fall to the outer default and are passed over.
            while (JsonValidator.isInsideObject(token)) {
                switch (token) {
                    case FIELD_NAME:
                        // Get the field name
                        String fieldName = _jsonParser.getCurrentName();
                        // Advance to the field value
                        _jsonParser.nextToken();
                        // After the advance above, the current token is the field's value. Its
                        // kind decides between null and calling a sub-parser.
                        JsonToken type = _jsonParser.getCurrentToken();
                        try {
                            switch(fieldName) {
                                case "qrCodeImageMap":
                                    // Every sub-parser call must end with the parser on the last
                                    // token of its value, because the loop's nextToken at the
                                    // bottom then steps to the next field name or to END_OBJECT.
                                    builder.qrCodeImageMap = (type != JsonToken.VALUE_NULL) ? mImageMapParser.parse(_jsonParser) : null;
                                    break;
                                case "optionSeparator":
                                    builder.optionSeparator = (type != JsonToken.VALUE_NULL) ? mStringParser.parse(_jsonParser) : null;
                                    break;
                                case "version":
                                    // Same null rule for version as in the tree path. The
                                    // exception is caught below, so the stream keeps being read.
                                    if (type == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field version can't be null");
                                    }
                                    builder.version = SimpleParsers.parsePrimitiveInt(_jsonParser);
                                    break;
                                case "id":
                                    builder.id = (type != JsonToken.VALUE_NULL) ? mStringParser.parse(_jsonParser) : null;
                                    break;
                                case "textTitle":
                                    builder.textTitle = (type != JsonToken.VALUE_NULL) ? mStringParser.parse(_jsonParser) : null;
                                    break;
                                case "optionList":
                                    builder.optionList = (type != JsonToken.VALUE_NULL) ? mOptionListParser.parse(_jsonParser) : null;
                                    break;
                                case "type":
                                    builder.type = (type != JsonToken.VALUE_NULL) ? mStringParser.parse(_jsonParser) : null;
                                    break;
                                case "analytics":
                                    builder.analytics = (type != JsonToken.VALUE_NULL) ? mAnalyticsParser.parse(_jsonParser) : null;
                                    break;
                                case "blueprint":
                                    builder.blueprint = (type != JsonToken.VALUE_NULL) ? mBlueprintParser.parse(_jsonParser) : null;
                                    break;
                                case "debugAttributes":
                                    builder.debugAttributes = (type != JsonToken.VALUE_NULL) ? mStringParser.parse(_jsonParser) : null;
                                    break;
                                default: // Ignore all others
                                    // For an unknown field holding an object or array, this jumps
                                    // to its closing token, so nested field names are not mistaken
                                    // for this object's fields. For a scalar value it moves
                                    // nothing.
                                    _jsonParser.skipChildren();
                                    break;
                                }
                        } catch (JsonContractException e) {
                            // Unlike the tree path, a key repeated in the stream is processed each
                            // time. If, say, textTitle is first "A" and later null, the final
                            // value is null and the check below reports it.
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing QRCodeWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                       }
                        break;
                    default: // Ignore the rest.
                        break;
                }
                // Advances past the value just handled, then re-tests whether the stream is still
                // inside this object.
                token = _jsonParser.nextToken();
            }
            // Runs once the object's end is reached. These are the same required-field checks as
            // the tree path, so both inputs accept and reject the same field sets.
            JsonParsingUtils.checkNotNull(builder.qrCodeImageMap, this, "qrCodeImageMap");
            JsonParsingUtils.checkNotNull(builder.optionSeparator, this, "optionSeparator");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.textTitle, this, "textTitle");
            JsonParsingUtils.checkNotNull(builder.optionList, this, "optionList");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }


    }
}
