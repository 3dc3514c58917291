/*
 * Models a JSON object with two required fields, a list of strings named detailData and a string
 * named separator, and parses it from either a streaming JsonParser or a JsonNode tree. Both paths
 * read every field into a Builder through a parseHelper overload, record and skip fields that
 * throw JsonContractException, and pass over unknown keys. Only after the whole object has been
 * read do they check the two required fields with JsonParsingUtils.checkNotNull and then build.
 * The constructor checks both fields again with Guava Preconditions, so no instance can hold a
 * null field. Each public parse call runs inside a trace opened and closed through
 * ServiceTypesProxy.
 */
package com.amazon.pv.liveexplore;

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
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type with two non-null final fields; equals, hashCode and toString all cover both fields.
 */
public class StringWithSeparator  {
    /** The data associated with separator */
    @Nonnull
    public final ImmutableList<String> detailData;

    /**
     * Required, so it is held as a plain String and not as an Optional; the constructor refuses
     * null.
     */
    @Nonnull
    public final String separator;

    private StringWithSeparator(@Nonnull Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with the given message when a
        // field is null, so {"separator": ","} with no detailData cannot become an instance.
        this.detailData = Preconditions.checkNotNull(builder.detailData, "Unexpected null field: detailData");
        this.separator = Preconditions.checkNotNull(builder.separator, "Unexpected null field: separator");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StringWithSeparator)) {
            return false;
        }
        StringWithSeparator other = (StringWithSeparator) o;
        // List equality goes element by element in order, so ["a","b"] and ["b","a"] give unequal
        // objects even with the same separator.
        return Objects.equal(this.detailData, other.detailData) &&
               Objects.equal(this.separator, other.separator);
    }

    @Override
    public int hashCode() {
        // Combines both fields into one hash, consistent with equals, which compares the same two
        // fields.
        return Objects.hashCode(this.detailData, this.separator);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("detailData", this.detailData)
            .add("separator", this.separator).toString();
    }

    /**
     * Both fields start null and must both be set before build(); if either is still null, build()
     * throws NullPointerException from the constructor.
     */
    @NotThreadSafe
    public static class Builder {
        /** The data associated with separator */
        @Nullable
        public ImmutableList<String> detailData;

        @Nullable
        public String separator;

        public StringWithSeparator build() {
            return new StringWithSeparator(this);
        }
    }

    /** Parser/converter for JSON to StringWithSeparator. */
    public static class Parser extends JacksonJsonParserBase<StringWithSeparator> {

        /**
         * Built once in the constructor from the shared StringParser instance and reused for every
         * detailData value this Parser reads.
         */
        @Nonnull
        private final ListParser<String> mStringWithSeparatorDetailDataListParser;

        @Nonnull
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mStringWithSeparatorDetailDataListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonNode node) throws JsonContractException, IOException {

            switch (fieldName) {
                case "detailData":
                // A JSON null sets detailData to null, not to an empty list, so the required-field
                // check after the loop still rejects the object.
                builder.detailData = node.isNull() ? null : mStringWithSeparatorDetailDataListParser.parse(node);
                break;
                case "separator":
                // As with detailData, a null or unparsable separator leaves the field null or
                // unchanged, and only the later required check decides whether that is fatal.
                builder.separator = node.isNull() ? null : mStringParser.parse(node);
                break;

            default:
                // Unknown fields are not an error.
                break;
            }
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonParser parser) throws JsonContractException, IOException {

            // Here the parser sits on the value token, already moved there by the caller, so
            // VALUE_NULL means the JSON value itself is null.
            final JsonToken currentToken = parser.getCurrentToken();
            switch (fieldName) {
                case "detailData":
                // From a VALUE_NULL token the field becomes null; any other token goes to the list
                // parser, and a repeated key overwrites the earlier list.
                builder.detailData = currentToken == JsonToken.VALUE_NULL ? null : mStringWithSeparatorDetailDataListParser.parse(parser);
                break;
                case "separator":
                builder.separator = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;

            default:
                // Unknown fields are not an error; skip over their value.
                parser.skipChildren();
                break;
            }
        }

        @Nonnull
        @Override
        public StringWithSeparator parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace label tells streaming parses apart from the tree parses traced as
            // ParseTree further down.
            Object result = serviceTypesProxy.beginTrace("StringWithSeparator:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private StringWithSeparator parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Expect to be positioned at the start of an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Parse through each field
            while (true) {
                // The loop stops as soon as isInsideObject rejects the token; tokens it accepts
                // that are not field names are ignored.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that parseHelper and skipChildren work on the value
                    // token and not on the name.
                    parser.nextToken();
                    try {
                        parseHelper(builder, fieldName, parser);
                    } catch (JsonContractException ex) {
                        // A field that fails with JsonContractException is logged and left as it
                        // was, which for a required field usually means null and a failed check
                        // below.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing StringWithSeparator so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Checked after the loop and not per field, because the keys can come in any order and
            // either may still be missing until the object ends; this runs before build(), whose
            // constructor would otherwise throw NullPointerException.
            JsonParsingUtils.checkNotNull(builder.detailData, this, "detailData");
            JsonParsingUtils.checkNotNull(builder.separator, this, "separator");

            return builder.build();
        }

        @Nonnull
        @Override
        public StringWithSeparator parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object result = serviceTypesProxy.beginTrace("StringWithSeparator:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private StringWithSeparator parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "StringWithSeparator");
            final Builder builder = new Builder();
            // Each key the node holds is dispatched once; unknown keys fall through the switch
            // without effect.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);
                try {
                    parseHelper(builder, fieldName, child);
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing StringWithSeparator so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required-field checks as the streaming path, so both entry points accept
            // and reject the same objects.
            JsonParsingUtils.checkNotNull(builder.detailData, this, "detailData");
            JsonParsingUtils.checkNotNull(builder.separator, this, "separator");
            return builder.build();
        }
    }

}
