/*
 * Reads a release response from JSON into an immutable holder whose single field maps strings to
 * DownloadReleaseStatus values. The Parser has two entry points: a tree-based one over JsonNode
 * and a streaming one over JsonParser. Each wraps a private parseInternal in a begin/end trace
 * pair, and the trace closes even when parsing throws. Both paths fill a Builder field by field
 * and ignore unknown keys. A missing "results" key, or one set to JSON null, becomes an absent
 * Optional. A contract failure on a field is reported and parsing continues, leaving that field
 * unset.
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

public class ReleaseOutput {

    /**
     * Absent when the response had no "results" key, had it as null, or failed to parse it.
     */
    public final Optional<ImmutableMap<String, DownloadReleaseStatus>> results;

    private ReleaseOutput(final Builder builder) {
        results = Optional.fromNullable(builder.results);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReleaseOutput)) {
            return false;
        }
        final ReleaseOutput castOther = (ReleaseOutput) other;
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
        public ImmutableMap<String, DownloadReleaseStatus> results;

        public ReleaseOutput build() {
            return new ReleaseOutput(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ReleaseOutput> {

        /**
         * Built once per Parser, with string keys and a DownloadReleaseStatus parser that shares
         * this Parser's ObjectMapper, and reused for every parse call.
         */
        private final MapParser<String, DownloadReleaseStatus> mDownloadReleaseStatusMapTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDownloadReleaseStatusMapTypeParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new DownloadReleaseStatus.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public ReleaseOutput parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends this trace whether parseInternal returns or throws.
            final Object trace = serviceTypesProxy.beginTrace("ReleaseOutput:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public ReleaseOutput parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("ReleaseOutput:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private ReleaseOutput parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input fails here, before any builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ReleaseOutput");
            final ReleaseOutput.Builder builder = new ReleaseOutput.Builder();
            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                final JsonNode child = jsonNode.get(key);
                try {
                    // Keys other than "results" match no case and are ignored. The tree needs no
                    // skipping because each child node is fetched by name.
                    switch (key) {
                    case "results":
                        builder.results = child.isNull() ? null :
                                mDownloadReleaseStatusMapTypeParser.parse(child);
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ReleaseOutput so we may " +
                        "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ReleaseOutput parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ReleaseOutput.Builder builder = new ReleaseOutput.Builder();
            // The caller must already have positioned the parser on the object's START_OBJECT
            // token, and the loop advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken jsonToken = jsonParser.nextToken();
                // The normal exit: the loop ends when JsonValidator reports that the token is no
                // longer inside this object.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = jsonParser.getCurrentName();
                // Steps from the field name onto its value, so the switch sees the value token.
                jsonToken = jsonParser.nextToken();
                try {
                    switch (key) {
                    case "results":
                        // A literal null sets the field to null without calling the map parser.
                        builder.results = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                                : mDownloadReleaseStatusMapTypeParser.parse(jsonParser);
                        break;
                    default:
                        // Skips the whole value of an unknown field, including any nested objects
                        // or arrays, so the next nextToken() lands on the following field name
                        // rather than inside that value. For a scalar value this call does
                        // nothing.
                        jsonParser.skipChildren();
                    }
                }  catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ReleaseOutput so we may " +
                        "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // If "results" appears twice, the later value wins, because each occurrence overwrites
            // builder.results.
            return builder.build();
        }
    }

}
