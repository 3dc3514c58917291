/*
 * Parses a summarize response into an immutable holder whose only field is an optional list of
 * DownloadSummaryItem values. Parser accepts either a parsed JsonNode tree or a streaming
 * JsonParser. Each public parse method opens a trace, delegates to the matching private
 * parseInternal, and closes the trace in a finally block. Each parseInternal fills a Builder and
 * calls build(), which turns a null list into an absent Optional. A failure to parse "results" is
 * logged through ServiceTypesProxy rather than thrown, so the response comes back with results
 * absent instead of failing outright.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SummarizeOutput {

    /**
     * Present only when the JSON held a non-null "results" value that the list parser accepted.
     */
    public final Optional<ImmutableList<DownloadSummaryItem>> results;

    private SummarizeOutput(final Builder builder) {
        results = Optional.fromNullable(builder.results);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SummarizeOutput)) {
            return false;
        }
        final SummarizeOutput castOther = (SummarizeOutput) other;
        return Objects.equal(results, castOther.results);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(results);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("results", results)
                .toString();
    }

    public static class Builder {
        public ImmutableList<DownloadSummaryItem> results;

        public SummarizeOutput build() {
            return new SummarizeOutput(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SummarizeOutput> {

        /**
         * Wraps one DownloadSummaryItem parser created with this Parser's ObjectMapper, so every
         * list element is parsed the same way.
         */
        private final ListParser<DownloadSummaryItem> mDownloadSummaryListTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDownloadSummaryListTypeParser =
                    ListParser.newParser(new DownloadSummaryItem.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public SummarizeOutput parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace name differs between the tree and streaming entry points ("ParseTree"
            // versus "Parse"), so the two paths can be told apart.
            final Object trace = serviceTypesProxy.beginTrace("SummarizeOutput:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public SummarizeOutput parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("SummarizeOutput:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private SummarizeOutput parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object root is rejected up front by throwing.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SummarizeOutput");
            final SummarizeOutput.Builder builder = new SummarizeOutput.Builder();
            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                final JsonNode child = jsonNode.get(key);
                try {
                    switch (key) {
                    case "results":
                        // An explicit JSON null yields a null list, and later an absent Optional,
                        // without calling the list parser.
                        builder.results = child.isNull() ? null :
                                mDownloadSummaryListTypeParser.parse(child);
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SummarizeOutput so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SummarizeOutput parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final SummarizeOutput.Builder builder = new SummarizeOutput.Builder();
            // Requires the current token to be START_OBJECT, so callers must pass a parser already
            // sitting at the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                // Tokens at this level other than field names are passed over; value tokens are
                // consumed by the switch below.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = jsonParser.getCurrentName();
                // Moves onto the value of the field just named.
                jsonToken = jsonParser.nextToken();
                try {
                    switch (key) {
                    case "results":
                        builder.results = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                                : mDownloadSummaryListTypeParser.parse(jsonParser);
                        break;
                    default:
                        // An unknown field is skipped whole, nested structure included, so it
                        // cannot leave the loop inside that value.
                        jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SummarizeOutput so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // An object with no "results" key, such as {}, builds an output whose results is
            // absent.
            return builder.build();
        }
    }

}
