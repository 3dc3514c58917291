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
 * Filter object holding a single filter value, based on FilterBase.
 */
public class SingleFilterV2 extends FilterBase {
    /** Single value for this filter */
    public final FilterValueBase filterValue;

    // Private constructor; instances are built through the nested Builder class
    private SingleFilterV2(@Nonnull final SingleFilterV2.Builder builder) {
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
        if (!(obj instanceof SingleFilterV2)) {
            return false;
        }
        final SingleFilterV2 other = (SingleFilterV2) obj;
        // Equality needs both the inherited FilterBase fields and filterValue to match. Keep
        // hashCode below built from the same parts.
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
    public static class Parser extends JacksonJsonParserBase<SingleFilterV2> {
        // Field parsers
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<FilterType> mFilterTypeParser;
        private final FilterValueBase.Parser mFilterValueBaseParser;

        /**
         * Public constructor for Parser
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Initialize parsers for fields as needed
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mFilterTypeParser = EnumParser.newParser(FilterType.class);
            this.mFilterValueBaseParser = new FilterValueBase.Parser(objectMapper);
        }

        // Public entry points for parse methods
        @Override
        @Nonnull
        public SingleFilterV2 parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws.
            final Object traceObj = proxy.beginTrace("SingleFilterV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        @Override
        @Nonnull
        public SingleFilterV2 parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree entry point, but under a separate label so tree and stream
            // parses can be told apart.
            final Object traceObj = proxy.beginTrace("SingleFilterV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        // Parse internal implementation for POJO parser
        @Nonnull
        private SingleFilterV2 parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "SingleFilterV2");
            final SingleFilterV2.Builder dataBuilder = new SingleFilterV2.Builder();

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
                        // Handled keys are text, type, version, filterValue and filterKey.
                        // debugAttribute and every other key are ignored.
                        case "text":
                            dataBuilder.text =
                                (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;

                        case "type":
                            dataBuilder.type =
                                (fieldNode.isNull() ? null : mFilterTypeParser.parse(fieldNode));
                            break;

                        case "version":
                            // version is read as a primitive int, so JSON null cannot be stored.
                            // The exception thrown here is caught and logged below like any other
                            // bad field, and the builder's version is left as it was.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            dataBuilder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;

                        case "filterValue":
                            dataBuilder.filterValue =
                                (fieldNode.isNull() ? null : mFilterValueBaseParser.parse(fieldNode));
                            break;

                        case "filterKey":
                            dataBuilder.filterKey =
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
                            + " failed to parse when parsing SingleFilterV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // fall through
                }
            }

            // Assert all required fields were specified
            JsonParsingUtils.checkNotNull(dataBuilder.text, this, "text");
            // Required fields are text, type, version, filterValue and filterKey. They are checked
            // only after every field has been tried, so a bad field is logged before the object is
            // rejected as a whole.
            JsonParsingUtils.checkNotNull(dataBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(dataBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(dataBuilder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(dataBuilder.filterKey, this, "filterKey");

            // build() repeats the filterValue null check inside the constructor.
            return dataBuilder.build();
        }

        // Parse internal implementation for Stream parser version
        @Nonnull
        private SingleFilterV2 parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on this object's START_OBJECT; the check below
            // fails otherwise.
            final SingleFilterV2.Builder dataBuilder = new SingleFilterV2.Builder();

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
                // VALUE_NULL, VALUE_NUMBER_INT or START_OBJECT.
                final JsonToken fieldToken = parser.getCurrentToken();

                // Field-level parse try/catch, swallow exceptions if one field fails to parse
                try {
                    // Switch over fieldName and assign into dataBuilder
                    switch (fieldName) {
                        case "text":
                            dataBuilder.text =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        case "type":
                            dataBuilder.type =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(parser));
                            break;

                        case "version":
                            // A null version is turned into a contract exception instead of a
                            // stored null. It is then logged by the catch below.
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            dataBuilder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;

                        case "filterValue":
                            dataBuilder.filterValue =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mFilterValueBaseParser.parse(parser));
                            break;

                        case "filterKey":
                            dataBuilder.filterKey =
                                (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                            break;

                        // Unknown Fields, skip their values
                        default:
                            // Moves past a whole nested object or array of an unknown field,
                            // including debugAttribute, so its inner names are not read as fields
                            // of this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException parseException) {
                    // swallow single-field parse exceptions (if field is not optional, null will be caught below)
                    ServiceTypesProxy.getInstance().exception(parseException, fieldName
                            + " failed to parse when parsing SingleFilterV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            } while (true);

            // Assert all required fields were specified
            JsonParsingUtils.checkNotNull(dataBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(dataBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(dataBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(dataBuilder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(dataBuilder.filterKey, this, "filterKey");

            return dataBuilder.build();
        }

    }

    /** Builder for SingleFilterV2 */
    public static class Builder extends FilterBase.Builder {
        /** Single value for this filter */
        public FilterValueBase filterValue;


        /** Build method for final data type, validates inputs and constructs final data type with this builder's values */
        @Nonnull
        public SingleFilterV2 build() {
            // All validation of the assembled value happens in the constructor.
            return new SingleFilterV2(this);
        }
    }

}
