/*
 * Parses from JSON a text string paired with a list of Filter entries, and holds the two as an
 * immutable value in which both are required. The Parser reads either a JsonNode tree or a
 * streaming JsonParser, each inside a ServiceTypesProxy trace, and fills a Builder before building
 * through the private constructor. The list is read by a ListParser wrapped around Filter.Parser.
 * A field that fails to parse is logged and skipped, and both fields then go through
 * JsonParsingUtils.checkNotNull before build.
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
 * Immutable once built: both fields are final and are set only from the Builder.
 */
public class Filters {

    /**
     * The filter text.
     */
    public final String text;

    /**
     * The list of filters.
     */
    public final ImmutableList<Filter> filterList;

    /**
     * Both fields are checked with Preconditions, so a Builder missing either one throws
     * NullPointerException here instead of producing a partial object.
     */
    private Filters(@Nonnull final Builder builder) {
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.filterList = Preconditions.checkNotNull(builder.filterList, "Unexpected null field: filterList");
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
          return true;
        }
        if (!(obj instanceof Filters)) {
          return false;
        }
        final Filters rhs = (Filters) obj;
        // Compares both fields with Objects.equal, the same two fields that hashCode combines.
        return Objects.equal(this.text, rhs.text) &&
            Objects.equal(this.filterList, rhs.filterList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.text, this.filterList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("text", this.text)
            .add("filterList", this.filterList)
            .toString();
    }

    /**
     * A plain holder with no validation; every check waits for build().
     */
    public static class Builder {

        public String text;
        public ImmutableList<Filter> filterList;

        public Filters build() {
            return new Filters(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Filters> {
        private final ListParser<Filter> mFilterListParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The one ListParser wraps a Filter.Parser built from the same ObjectMapper, so each
            // array element is read as a Filter.
            mFilterListParser = ListParser.newParser(new Filter.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Filters parse(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block, so the trace is closed whether parseInternal
            // returns or throws.
            Object token = serviceTypesProxy.beginTrace("Filters:ParseTree");
            try {
                return parseInternal(_node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Filters parseInternal(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the Builder is touched.
            JsonParsingUtils.throwIfNotObject(_node, "Filters");
            final Filters.Builder _resultBuilder = new Filters.Builder();

            Iterator<String> nodeIterator = _node.fieldNames();
            while (nodeIterator.hasNext()) {
                String fieldName = nodeIterator.next();
                final JsonNode fieldNode = _node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "text":
                            // An explicit JSON null stores null here, which the text check after
                            // the loop then catches.
                            _resultBuilder.text = fieldNode.isNull()
                                ? null
                                : mStringParser.parse(fieldNode);
                            continue;
                        case "filterList":
                            // For example, "filterList": null leaves filterList null and trips the
                            // second check below.
                            _resultBuilder.filterList = fieldNode.isNull()
                                ? null
                                : mFilterListParser.parse(fieldNode);
                            continue;
                    }

                    // All fields are required.
                } catch (JsonContractException jce) {
                    // Logs which key failed and carries on with the remaining keys.
                    ServiceTypesProxy.getInstance().exception(jce,
                            fieldName + " failed to parse when parsing Filters so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These run after the loop, so key order does not matter. An input of {} reaches here
            // with both fields null.
            JsonParsingUtils.checkNotNull(_resultBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(_resultBuilder.filterList, this, "filterList");
            return _resultBuilder.build();
        }

        @Nonnull
        @Override
        public Filters parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object token = serviceTypesProxy.beginTrace("Filters:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Filters parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Filters.Builder _resultBuilder = new Filters.Builder();

            // The parser must already sit on START_OBJECT when this method is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps from the key onto its value before dispatch, so the sub-parsers see
                    // the value itself.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        // A matched case's continue resumes the while loop and skips skipChildren.
                        // Any other key has its whole value skipped, nested objects and arrays
                        // included.
                        switch (fieldName) {
                            case "text":
                                _resultBuilder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                continue;
                            case "filterList":
                                _resultBuilder.filterList = fieldToken == JsonToken.VALUE_NULL ? null : mFilterListParser.parse(parser);
                                continue;
                        }

                        // All fields are required.
                        parser.skipChildren();
                    } catch (JsonContractException jce) {
                        // Reported exactly as in the tree path; the loop then carries on with the
                        // next token.
                        ServiceTypesProxy.getInstance().exception(jce,
                                fieldName + " failed to parse when parsing Filters so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The same two required checks as the tree path, applied once the loop has ended.
            JsonParsingUtils.checkNotNull(_resultBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(_resultBuilder.filterList, this, "filterList");

            return _resultBuilder.build();
        }
    }
}
