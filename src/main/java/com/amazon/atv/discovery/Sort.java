/*
 * Holds one sort as an immutable value: a type string and an ordered list of SortOption entries,
 * plus the fields inherited from SortBase, which the parser fills as version and text. Callers set
 * the public fields of Builder and call build, whose private constructor rejects a null type or
 * sortOptionList. Parser reads the same shape from either a JsonNode tree or a streaming
 * JsonParser. Both paths send each known field name to a sub-parser, report a failed field and
 * keep going, then check the required fields and build. The nested SortOption.Parser shares the
 * caller's ObjectMapper.
 */
package com.amazon.atv.discovery;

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

/**
 * Represents a sort and its available sort options
 */
public class Sort extends SortBase {
    /** Type of Sort object */
    @Nonnull
    public final String type;

    /** Available sorting options */
    @Nonnull
    public final ImmutableList<SortOption> sortOptionList;

    /**
     * super(builder) runs first so the inherited fields are set from the same builder. Guava's
     * checkNotNull then throws NullPointerException with the given message if either field was
     * left null, so a Sort never holds a null type or list.
     */
    private Sort(Builder builder) {
        super(builder);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        sortOptionList = Preconditions.checkNotNull(builder.sortOptionList, "Unexpected null field: sortOptionList");
    }

    /**
     * The instanceof test also returns false for null. super.equals compares the inherited fields
     * before this class compares its own two, so two sorts match only when all of them match.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Sort)) {
            return false;
        }

        final Sort that = (Sort)other;
        if (!super.equals(other)) {
            return false;
        }

        return Objects.equal(type, that.type) && Objects.equal(sortOptionList, that.sortOptionList);
    }

    /**
     * Mixes the inherited hash with type and sortOptionList, so objects that are equal under
     * equals get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), type, sortOptionList);
    }

    /**
     * Only the two fields of this class are listed; inherited fields do not appear in this output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("sortOptionList", sortOptionList)
                .toString();
    }

    /**
     * Builds a new instance of {@link Sort}
     */
    public static class Builder extends SortBase.Builder {
        /** Type of Sort object */
        @Nonnull
        public String type;

        /** Available sorting options */
        @Nonnull
        public ImmutableList<SortOption> sortOptionList;

        /** @return a new instance of {@link Sort} */
        public Sort build() {
            // Each call builds a new Sort from the builder's current field values, so one builder
            // can be changed and built again.
            return new Sort(this);
        }
    }

    /**
     * Parses {@link Sort} from JSON input
     */
    public static class Parser extends JacksonJsonParserBase<Sort> {
        /**
         * Wraps SortOption.Parser so that each element of the JSON array becomes one SortOption in
         * an ImmutableList.
         */
        private final ListParser<SortOption> mSortOptionListParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates a parser able to parse JSON representation of {@link Sort}
         * @param objectMapper {@link ObjectMapper} instance used for JSON parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mSortOptionListParser = ListParser.newParser(new SortOption.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public Sort parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Both parse entry points wrap the work in a trace. The finally block ends the trace
            // even when parsing throws, so a begin is never left without its end.
            final ServiceTypesProxy servicetypes = ServiceTypesProxy.getInstance();
            final Object token = servicetypes.beginTrace("Sort:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                servicetypes.endTrace(token);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public Sort parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypes = ServiceTypesProxy.getInstance();
            final Object token = servicetypes.beginTrace("Sort:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                servicetypes.endTrace(token);
            }
        }

        @Nonnull
        private Sort parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any builder work is done.
            JsonParsingUtils.throwIfNotObject(rootNode, "Sort");
            final Sort.Builder sortBuilder = new Sort.Builder();
            final Iterator<String> fieldNameIterator = rootNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        // version is a primitive int, so an explicit null cannot be stored. The
                        // exception thrown here is caught below, and version keeps the builder
                        // default of 0. For example, {"version":null} is reported and parsing
                        // continues with the next field.
                        case "version":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            sortBuilder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        case "type":
                            // An explicit null stores null, which the required-field check after
                            // the loop then sees as missing.
                            sortBuilder.type = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "text":
                            sortBuilder.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "sortOptionList":
                            sortBuilder.sortOptionList = fieldNode.isNull() ? null : mSortOptionListParser.parse(fieldNode);
                            break;
                        // No default needed because we should ignore extra fields.
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught. The failed field is reported, its
                    // builder value stays as it was, and the loop moves on to the next field. An
                    // IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing Sort so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing.");
                }
            }
            // type, sortOptionList and text are checked as required once all fields are read.
            // version has no check, so a missing version builds with 0.
            JsonParsingUtils.checkNotNull(sortBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(sortBuilder.sortOptionList, this, "sortOptionList");
            JsonParsingUtils.checkNotNull(sortBuilder.text, this, "text");
            return sortBuilder.build();
        }

        @Nonnull
        private Sort parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Sort.Builder sortBuilder = new Sort.Builder();
            // The caller must leave the parser on the object's START_OBJECT. This method reads
            // onward with nextToken and does not advance before this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    // The FIELD_NAME will be followed by field value (i.e. VALUE_* tokens). To be sure where value starts
                    // and ends we must traverse each token manually. When we are somewhere in the middle of a value
                    // we can ignore those tokens.
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves from the FIELD_NAME to the first token of its value, which is a scalar
                // VALUE_* token, a START_OBJECT or a START_ARRAY; each sub-parser starts reading
                // from this token.
                jsonParser.nextToken();
                final JsonToken fieldToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            sortBuilder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case "type":
                            sortBuilder.type = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "text":
                            sortBuilder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "sortOptionList":
                            sortBuilder.sortOptionList = fieldToken == JsonToken.VALUE_NULL ? null : mSortOptionListParser.parse(jsonParser);
                            break;
                        // For an unknown field whose value is an object or array, Jackson's
                        // skipChildren moves to the matching end token, so its nested field names
                        // are not taken as fields of this Sort; for a scalar value it does
                        // nothing.
                        default:
                            // Ignore all extra fields.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // After a failed field, skipChildren moves past the value only when the parser
                    // is still on its START_OBJECT or START_ARRAY; on any other token it does
                    // nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing Sort so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing.");
                }
            }
            // Uses the same required-field checks as the tree path, so both paths apply the same
            // rules to the fields they read.
            JsonParsingUtils.checkNotNull(sortBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(sortBuilder.sortOptionList, this, "sortOptionList");
            JsonParsingUtils.checkNotNull(sortBuilder.text, this, "text");
            return sortBuilder.build();
        }
    }
}
