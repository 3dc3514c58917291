package com.amazon.atv.discovery;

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
 * Filter object holding a single filter value.
 */
public class SingleFilter extends Filter {
    /** Single value for this filter */
    public final FilterValue filterValue;

    // Private constructor; instances are built through the nested Builder class
    private SingleFilter(@Nonnull final SingleFilter.Builder builder) {
        super(builder);
        // Builders are public, so this guard also covers callers that bypass the parser. Guava's
        // checkNotNull throws NullPointerException with this message when filterValue was never
        // set.
        this.filterValue = Preconditions.checkNotNull(builder.filterValue, "Unexpected null field: filterValue");
    }

    // overridden equals/hashcode/tostring
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SingleFilter)) {
            return false;
        }
        final SingleFilter other = (SingleFilter) obj;
        // Equality needs both the inherited Filter fields and filterValue to match. Keep hashCode
        // below built from the same parts.
        return super.equals(obj)
            && Objects.equal(this.filterValue, other.filterValue);
    }

    @Override
    public int hashCode() {
        // Combines the parent hash with filterValue so that objects equal under equals() hash
        // alike.
        return Objects.hashCode(super.hashCode(), this.filterValue);
    }

    @Override
    public String toString() {
        // Only filterValue is printed here; inherited fields do not appear in this output.
        return MoreObjects
             .toStringHelper(this)
             .add("filterValue", this.filterValue)
             .toString();
    }

    // Parsing code for this type
    public static class Parser extends JacksonJsonParserBase<SingleFilter> {
        // Field parsers
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<FilterType> mFilterTypeParser;
        private final FilterValue.Parser mFilterValueParser;

        /**
         * Public constructor for Parser
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Initialize parsers for fields as needed
            this.mFilterTypeParser = EnumParser.newParser(FilterType.class);
            this.mFilterValueParser = new FilterValue.Parser(objectMapper);
        }

        // Public entry points for parse methods
        @Override
        @Nonnull
        public SingleFilter parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws.
            final Object traceObj = proxy.beginTrace("SingleFilter:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        @Override
        @Nonnull
        public SingleFilter parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree entry point, but under a separate label so tree and stream
            // parses can be told apart.
            final Object traceObj = proxy.beginTrace("SingleFilter:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        // Parse internal implementation for POJO parser
        @Nonnull
        private SingleFilter parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "SingleFilter");
            final SingleFilter.Builder dataBuilder = new SingleFilter.Builder();

            // Iterate through node fields
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                // Only JsonContractException from a single field is caught and logged below.
                // IOException and anything else ends the whole parse.
                String fieldName = it.next();
                // The name comes from this node's own iterator, so get() returns that field's node
                // and never null.
                JsonNode fieldNode = node.get(fieldName);

                // Field-level parse try/catch, swallow exceptions if one field fails to parse
                try {
                    // Switch over fieldName and assign into dataBuilder
                    switch (fieldName) {
                        case "text":
                            // An explicit JSON null is stored as null without calling the field
                            // parser. For required fields it is then rejected by the checks after
                            // the loop.
                            dataBuilder.text =
                                (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;

                        case "type":
                            dataBuilder.type =
                                (fieldNode.isNull() ? null : mFilterTypeParser.parse(fieldNode));
                            break;

                        case "filterValue":
                            dataBuilder.filterValue =
                                (fieldNode.isNull() ? null : mFilterValueParser.parse(fieldNode));
                            break;

                        case "filterKey":
                            dataBuilder.filterKey =
                                (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;

                        case "version":
                            dataBuilder.version =
                                (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;

                        // debugAttribute is optional: no check follows the loop for it, so it may
                        // stay null.
                        case "debugAttribute":
                            dataBuilder.debugAttribute =
                                (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;

                        // Unknown Fields, just ignore
                        default:
                            // do nothing
                            break;
                    }
                } catch (JsonContractException parseException) {
                    // Swallow single-field parse exceptions (if field is not optional, null will be caught below)
                    ServiceTypesProxy.getInstance().exception(parseException, fieldName
                            + " failed to parse when parsing SingleFilter so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // fall through
                }
            }

            // Assert all required fields were specified
            JsonParsingUtils.checkNotNull(dataBuilder.text, this, "text");
            // Required fields are text, type, filterValue, filterKey and version. They are checked
            // only after every field has been tried, so a bad field is logged and parsing
            // continues before the object is rejected as a whole.
            JsonParsingUtils.checkNotNull(dataBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(dataBuilder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(dataBuilder.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(dataBuilder.version, this, "version");

            // build() repeats the filterValue null check inside the constructor.
            return dataBuilder.build();
        }

        // Parse internal implementation for Stream parser version
        @Nonnull
        private SingleFilter parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on this object's START_OBJECT; the check below
            // fails otherwise.
            final SingleFilter.Builder dataBuilder = new SingleFilter.Builder();

            // make sure we're at start of object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            do {
                // Each pass reads the next token at this object's level. Nested values were
                // already consumed by a field parser or by skipChildren, so the loop stops on the
                // matching END_OBJECT.
                final JsonToken token = parser.nextToken();
                // keep looping if we're still nested inside parent object
                // exit once we hit matching END_OBJECT
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // ignore non-FIELD_NAME tokens (end nested object/array, etc.)
                if (token != JsonToken.FIELD_NAME) {
                    // continue re-enters the do-while(true) loop and reads the next token.
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // advance parser to value
                parser.nextToken();
                // Captured after advancing, so this is the value's first token, such as
                // VALUE_NULL, VALUE_STRING or START_OBJECT.
                final JsonToken fieldToken = parser.getCurrentToken();

                // Field-level parse try/catch, swallow exceptions if one field fails to parse
                try {
                    // Switch over fieldName and assign into dataBuilder
                    switch (fieldName) {
                        case "text":
                            // VALUE_NULL is stored as null without invoking the field parser.
                            // Required fields are then rejected after the loop.
                            dataBuilder.text =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        case "type":
                            dataBuilder.type =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(parser));
                            break;

                        case "filterValue":
                            // If a key repeats, the later value overwrites the earlier one. If the
                            // later one fails to parse, the earlier value stays.
                            dataBuilder.filterValue =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mFilterValueParser.parse(parser));
                            break;

                        case "filterKey":
                            dataBuilder.filterKey =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        case "version":
                            dataBuilder.version =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        case "debugAttribute":
                            dataBuilder.debugAttribute =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        // Unknown Fields, skip their values
                        default:
                            // Moves past a whole nested object or array of an unknown field, so
                            // its inner names are not read as fields of this object. For a scalar
                            // value it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException parseException) {
                    // swallow single-field parse exceptions (if field is not optional, null will be caught below)
                    ServiceTypesProxy.getInstance().exception(parseException, fieldName
                            + " failed to parse when parsing SingleFilter so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            } while (true);

            // Assert all required fields were specified
            JsonParsingUtils.checkNotNull(dataBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(dataBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(dataBuilder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(dataBuilder.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(dataBuilder.version, this, "version");

            return dataBuilder.build();
        }

    }

    /** Builder for SingleFilter */
    public static class Builder extends Filter.Builder {
        /** Single value for this filter */
        public FilterValue filterValue;


        /** Build method for final data type, validates inputs and constructs final data type with this builder's values */
        @Nonnull
        public SingleFilter build() {
            // All validation of the assembled value happens in the constructor.
            return new SingleFilter(this);
        }
    }

}
