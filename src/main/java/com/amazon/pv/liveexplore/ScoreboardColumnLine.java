/*
 * Models one scoreboard column: a header string, a list of detail strings and an optional
 * highlight flag. It parses this from either a JsonNode tree or a streaming JsonParser. Both paths
 * fill a mutable Builder, log and continue past any field whose parser throws
 * JsonContractException, check that columnHeader and detailData were set, then call build(). The
 * private constructor wraps shouldHighlight in a Guava Optional and rejects a null header or list.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ScoreboardColumnLine {

    /**
     * Holder that the parsers fill. Every field may be null until build().
     */
    public static class Builder {
        @Nullable
        public Boolean shouldHighlight;
        @Nullable
        public String columnHeader;
        @Nullable
        public ImmutableList<String> detailData;

        /**
         * @return the data class represented by this object.
         */
        public ScoreboardColumnLine build() {
            return new ScoreboardColumnLine(this);
        }
    }

    /**
     * Absent when the JSON omitted shouldHighlight or set it to null. No default of false is
     * applied.
     */
    public final Optional<Boolean> shouldHighlight;
    public final String columnHeader;
    /**
     * Required to be non-null. The constructor checks only for null, not for the list's size.
     */
    public final ImmutableList<String> detailData;

    /**
     * A null columnHeader or detailData makes Preconditions.checkNotNull throw
     * NullPointerException, and the header is checked first.
     */
    private ScoreboardColumnLine(final Builder builder) {
        shouldHighlight = Optional.fromNullable(builder.shouldHighlight);
        columnHeader = Preconditions.checkNotNull(builder.columnHeader, "Unexpected null field: columnHeader");
        detailData = Preconditions.checkNotNull(builder.detailData, "Unexpected null field: detailData");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScoreboardColumnLine)) {
            return false;
        }
        final ScoreboardColumnLine that = (ScoreboardColumnLine) obj;
        // Compares all three fields. An absent Optional is equal to another absent one.
        return Objects.equal(this.shouldHighlight, that.shouldHighlight)
                && Objects.equal(this.columnHeader, that.columnHeader)
                && Objects.equal(this.detailData, that.detailData);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, which keeps hash codes consistent with it.
        return Objects.hashCode(shouldHighlight, columnHeader, detailData);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("shouldHighlight", shouldHighlight)
                .add("columnHeader", columnHeader)
                .add("detailData", detailData)
                .toString();
    }

    /**
     * The list parser is created once in the constructor from the StringParser singleton and
     * reused on every call.
     */
    public static class Parser extends JacksonJsonParserBase<ScoreboardColumnLine> {
        private final ListParser<String> mStringListParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ScoreboardColumnLine parse(@Nonnull final JsonNode treeRoot)
                throws IOException, JsonContractException {
            // Trace span around the tree parse, closed in finally even when parseInternal throws.
            final ServiceTypesProxy serviceTypeLogger = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypeLogger.beginTrace("ScoreboardColumnLine:ParseTree");
            try {
	        return parseInternal(treeRoot);
            } finally {
                serviceTypeLogger.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public ScoreboardColumnLine parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypeLogger = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypeLogger.beginTrace("ScoreboardColumnLine:Parse");
            try {
	        return parseInternal(parser);
            } finally {
                serviceTypeLogger.endTrace(trace);
            }
        }

        @Nonnull
        private ScoreboardColumnLine parseInternal(@Nonnull final JsonNode treeRoot)
                throws IOException, JsonContractException {
            // A non-object root is rejected before the Builder is touched.
            JsonParsingUtils.throwIfNotObject(treeRoot, "ScoreboardColumnLine");
            final ScoreboardColumnLine.Builder resultBuilder = new ScoreboardColumnLine.Builder();

            final Iterator<String> fieldNameItr = treeRoot.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                final JsonNode jsonValue = treeRoot.get(fieldName);
                try {
                    // Keys other than the three handled ones match no case and are ignored. A JSON
                    // null stores null without calling a sub-parser.
                    switch (fieldName) {
                        case "shouldHighlight":
                            resultBuilder.shouldHighlight = (jsonValue.isNull()) ? null : mBooleanParser.parse(jsonValue);
                            break;
                        case "columnHeader":
                            resultBuilder.columnHeader = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "detailData":
                            resultBuilder.detailData = (jsonValue.isNull()) ? null : mStringListParser.parse(jsonValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logs the failing field and keeps going. A bad shouldHighlight leaves the
                    // flag absent, while a bad columnHeader or detailData stays null and is caught
                    // by the checks below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                            + "ScoreboardColumnLine so we may drop this from the response (if field was required). Will try "
                            + "to continue parsing.");
                }
            }
            // Runs after the whole object is read. For example, {"columnHeader":"Q1"} passes the
            // header check and reaches the detailData check with null.
            JsonParsingUtils.checkNotNull(resultBuilder.columnHeader, this, "columnHeader");
            JsonParsingUtils.checkNotNull(resultBuilder.detailData, this, "detailData");

            return resultBuilder.build();
        }

        @Nonnull
        private ScoreboardColumnLine parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ScoreboardColumnLine.Builder resultBuilder = new ScoreboardColumnLine.Builder();
            // The caller must leave the parser on START_OBJECT, which is compared against before
            // the loop starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the key onto its value, so each sub-parser starts on the value's
                    // first token and VALUE_NULL can be tested before calling it.
                    parser.nextToken();
                    final JsonToken jsonToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "shouldHighlight":
                                resultBuilder.shouldHighlight = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mBooleanParser.parse(parser);
                                break;
                            case "columnHeader":
                                resultBuilder.columnHeader = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "detailData":
                                resultBuilder.detailData = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mStringListParser.parse(parser);
                                break;
                            default:
                                // Unknown field, ignore object and its children.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // skipChildren passes over the rest of a failed object or array if the
                        // parser is still on its opening token. On a scalar it does nothing.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                                + "ScoreboardColumnLine so we may drop this from the response (if field was required). Will try "
                                + "to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, reached once the loop leaves the
            // object.
            JsonParsingUtils.checkNotNull(resultBuilder.columnHeader, this, "columnHeader");
            JsonParsingUtils.checkNotNull(resultBuilder.detailData, this, "detailData");
            
            return resultBuilder.build();
        }

   }
}
