/*
 * Reads the response of a record call from JSON into an optional notification string and an
 * optional map from title to DownloadRecordStatus. The Parser accepts either a parsed tree or a
 * streaming parser. Both entry points wrap the work in a ServiceTypesProxy trace and fill a
 * Builder whose null fields become absent Optionals. A field whose value fails with
 * JsonContractException is reported to the proxy and left unset, and parsing goes on with the next
 * field, so a bad field yields a partial result rather than an error.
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

public class RecordOutput  {

    public final Optional<String> notification;

    /**
     * Each title will have a status associated with its download attempt
     */
    public final Optional<ImmutableMap<String, DownloadRecordStatus>> results;

    private RecordOutput(final Builder builder) {
        // Builder fields that stay null, whether from a missing key, a JSON null or a failed
        // parse, become Optional.absent(), so callers must check isPresent before get.
        notification = Optional.fromNullable(builder.notification);
        results = Optional.fromNullable(builder.results);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RecordOutput)) {
            return false;
        }
        final RecordOutput o = (RecordOutput) other;
        return Objects.equal(notification, o.notification) && Objects.equal(results, o.results);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(notification, results);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("notification", notification)
            .add("results", results)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<RecordOutput> {

        private static final String FIELD_NAME_NOTIFICATION = "notification";
        private static final String FIELD_NAME_RESULTS = "results";

        private final MapParser<String, DownloadRecordStatus> mDownloadRecordStatusMapTypeParser;
        private final SimpleParsers.StringParser mstringTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The map parser reads keys as strings and values through DownloadRecordStatus.Parser,
            // which gets the same ObjectMapper as this parser.
            mDownloadRecordStatusMapTypeParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new DownloadRecordStatus.Parser(objectMapper));
            mstringTypeParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public RecordOutput parse(@Nonnull final JsonNode node) throws IOException , JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RecordOutput:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public RecordOutput parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException , JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RecordOutput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private RecordOutput parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // Anything but a JSON object, such as an array or a string, is rejected before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(node, "RecordOutput");

            String fieldName = null;
            JsonNode fieldNode = null;
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                fieldName = iter.next();
                fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case FIELD_NAME_NOTIFICATION:
                            // An explicit JSON null leaves notification null, so
                            // {"notification":null} yields an absent notification, not an empty
                            // string.
                            builder.notification = fieldNode.isNull() ? null : mstringTypeParser.parse(fieldNode);
                            break;
                        case FIELD_NAME_RESULTS:
                            builder.results = fieldNode.isNull() ? null : mDownloadRecordStatusMapTypeParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored, so extra fields in the response do not fail
                        // parsing.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught, and the field stays unset. An
                    // IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                    + " failed to parse when parsing RecordOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RecordOutput parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            String fieldName = null;
            JsonToken token = null;
            final Builder builder = new Builder();
            // --------------------------------------------------------------------
            // Check current token to validate assumption
            //      START_OBJECT {
            // --------------------------------------------------------------------
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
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
                // This advance moves from the key onto the value's first token, where the field
                // parsers expect to start. fieldNameToken therefore holds the value token despite
                // its name.
                parser.nextToken();
                final JsonToken fieldNameToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case FIELD_NAME_NOTIFICATION:
                            // The streaming null check works on the token: for "notification":
                            // null the token is VALUE_NULL and the string parser is not called.
                            builder.notification = fieldNameToken == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser);
                            break;
                        case FIELD_NAME_RESULTS:
                            // For "results": {"t1": ...} the map parser starts on the opening
                            // brace and reads each entry. A later duplicate results key overwrites
                            // this assignment.
                            builder.results = fieldNameToken == JsonToken.VALUE_NULL ? null : mDownloadRecordStatusMapTypeParser.parse(parser);
                            break;
                        default:
                            // --------------------------------------------------------------------
                            // No match -> skip
                            // --------------------------------------------------------------------
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skipping here moves past the rest of the failed value when the parser still
                    // stands on its opening brace or bracket, so the loop resumes at the next key.
                    // The field keeps whatever it held before.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                    + " failed to parse when parsing RecordOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns a result even when every field failed or the object was empty, with both
            // Optionals absent.
            return builder.build();
        }

    }

    public static class Builder {
        public String notification;
        public ImmutableMap<String, DownloadRecordStatus> results;

        public RecordOutput build() {
            return new RecordOutput(this);
        }
    }
}
