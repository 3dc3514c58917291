/*
 * Reads the response of a refresh call into an optional map from title to DownloadRefreshStatus.
 * The Parser takes either a JSON tree or a streaming parser, wraps each call in a
 * ServiceTypesProxy trace, and fills a Builder whose null results becomes an absent Optional. A
 * JsonContractException while reading results is reported to the proxy and swallowed, so the
 * caller gets an instance with results absent instead of an error. Other keys are ignored.
 */
package com.amazon.av.clientdownloadservice;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class RefreshOutput  {

    /**
     * Download refresh status for each title 
     */
    public final Optional<ImmutableMap<String, DownloadRefreshStatus>> results;

    private RefreshOutput(final Builder builder) {
        // results is absent when the key was missing, held JSON null, or failed to parse.
        results = Optional.fromNullable(builder.results);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RefreshOutput)) {
            return false;
        }
        final RefreshOutput o = (RefreshOutput) other;
        // Equality and hashCode depend only on results, comparing Optionals, so two absent results
        // are equal.
        return Objects.equal(results, o.results);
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

    public static class Parser extends JacksonJsonParserBase<RefreshOutput> {

        private static final String FIELD_NAME_RESULTS = "results";

        private final MapParser<String, DownloadRefreshStatus> mDownloadRefreshStatusMapTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Map keys are read as plain strings and values through DownloadRefreshStatus.Parser,
            // built with the same ObjectMapper.
            mDownloadRefreshStatusMapTypeParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new DownloadRefreshStatus.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public RefreshOutput parse(@Nonnull final JsonNode node) throws IOException , JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RefreshOutput:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // The trace is closed in finally, so it ends whether parseInternal returns or
                // throws.
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public RefreshOutput parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException , JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RefreshOutput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private RefreshOutput parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // A node that is not a JSON object fails here before the builder is created.
            JsonParsingUtils.throwIfNotObject(node, "RefreshOutput");

            String fieldName = null;
            JsonNode fieldNode = null;
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                fieldName = iter.next();
                fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case FIELD_NAME_RESULTS:
                            // JSON null is kept as null and not handed to the map parser; for
                            // {"results":null} the output has results absent.
                            builder.results = fieldNode.isNull() ? null : mDownloadRefreshStatusMapTypeParser.parse(fieldNode);
                            break;
                        // Keys other than results are ignored in the tree path.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failing field stays unset and iteration continues. An IOException is not
                    // caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                    + " failed to parse when parsing RefreshOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RefreshOutput parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            String fieldName = null;
            JsonToken token = null;
            final Builder builder = new Builder();
            // --------------------------------------------------------------------
            // Check current token to validate assumption
            //      START_OBJECT {
            // --------------------------------------------------------------------
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each iteration reads one token. Tokens that are not keys are passed over by the
            // check below, until JsonValidator reports that the object has ended.
            while(JsonValidator.isInsideObject(token=parser.nextToken())) {
                // --------------------------------------------------------------------
                // skip to next token if token is not a FIELD_NAME
                // --------------------------------------------------------------------
                if(token != JsonToken.FIELD_NAME) {
                    continue;
                }
                // --------------------------------------------------------------------
                // Parse fields inside object, ensuring we advance parser
                // --------------------------------------------------------------------
                fieldName = parser.getCurrentName();
                // Advances from the key to its value so the map parser starts on the value.
                // fieldNameToken then holds the value's first token, not the key.
                parser.nextToken();
                final JsonToken fieldNameToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case FIELD_NAME_RESULTS:
                            // For "results": {"t1": {...}} the token is START_OBJECT, and the map
                            // parser reads entry t1 with DownloadRefreshStatus.Parser.
                            builder.results = fieldNameToken == JsonToken.VALUE_NULL ? null : mDownloadRefreshStatusMapTypeParser.parse(parser);
                            break;
                        default:
                            // --------------------------------------------------------------------
                            // No match -> skip
                            // --------------------------------------------------------------------
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the map parser failed while still on the value's opening token, this
                    // skips the rest of it so the loop picks up at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                    + " failed to parse when parsing RefreshOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The result is built even if results never parsed, leaving it absent.
            return builder.build();
        }

    }

    /**
     * Parsers set results directly; leaving it null makes the built results absent.
     */
    public static class Builder {
        /**
         * Download refresh status for each title 
         */
        public ImmutableMap<String, DownloadRefreshStatus> results;

        public RefreshOutput build() {
            return new RefreshOutput(this);
        }
    }
}
