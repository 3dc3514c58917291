/*
 * Describes one restricted linear program, with optional identifiers, challenge details and start
 * time, and reads it from JSON as a tree or from a streaming Jackson parser. Each Parser path
 * fills a Builder, logs and skips any field whose value raises JsonContractException, and builds
 * an object whose fields are all wrapped in Optional. No field is required, so an empty JSON
 * object yields an instance with all three values absent. Challenge details are handed to a
 * ChallengeDetails.Parser created with the same ObjectMapper.
 */
package com.amazon.atvplaybackresource.restrictionchallenges;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LinearRestrictedProgram {
    /**
     * Absent when the field is missing, null or failed to parse. When present, it is the
     * ImmutableList built by the list parser.
     */
    @Nonnull
    public final Optional<ImmutableList<String>> identifiers;
    @Nonnull
    public final Optional<ChallengeDetails> challengeDetails;
    /**
     * ISO date-time format.
     */
    @Nonnull
    public final Optional<String> startTime;

    /**
     * Optional.fromNullable turns each null builder field into absent. The explicit type argument
     * on the first call keeps the result typed as Optional<ImmutableList<String>>.
     */
    private LinearRestrictedProgram(final Builder builder) {
        this.identifiers = Optional.<ImmutableList<String>>fromNullable(builder.identifiers);
        this.challengeDetails = Optional.fromNullable(builder.challengeDetails);
        this.startTime = Optional.fromNullable(builder.startTime);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinearRestrictedProgram)) {
            return false;
        }

        final LinearRestrictedProgram that = (LinearRestrictedProgram) obj;
        // Optional equality compares the wrapped list, nested ChallengeDetails and string by
        // value, not by reference.
        return Objects.equal(this.identifiers, that.identifiers)
                && Objects.equal(this.challengeDetails, that.challengeDetails)
                && Objects.equal(this.startTime, that.startTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(this.identifiers, this.challengeDetails, this.startTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("identifiers", this.identifiers)
                          .add("challengeDetails", this.challengeDetails)
                          .add("startTime", this.startTime)
                          .toString();
    }

    /**
     * Public mutable fields written by the parsers. Any field not set stays null and becomes an
     * absent Optional in build.
     */
    public static class Builder {
        public ImmutableList<String> identifiers;
        public ChallengeDetails challengeDetails;
        public String startTime;

        public LinearRestrictedProgram build() {
            return new LinearRestrictedProgram(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LinearRestrictedProgram> {
        /**
         * Reads a JSON array into an ImmutableList<String>, using the shared StringParser for each
         * element.
         */
        private final ListParser<String> midentifierListParser =
            ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        /**
         * startTime is read with the same StringParser.INSTANCE, so it is kept as text. No date
         * conversion or format check happens in this class.
         */
        private final SimpleParsers.StringParser mdatetimeISO8601Parser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Created once per Parser and reused for every program this parser reads.
         */
        private final ChallengeDetails.Parser mChallengeDetailsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mChallengeDetailsParser = new ChallengeDetails.Parser(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public LinearRestrictedProgram parse(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // The token from beginTrace is passed back to endTrace in finally, so the trace closes
            // on both return and exception.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LinearRestrictedProgram:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public LinearRestrictedProgram parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming entry point. The parser must already sit on this object's START_OBJECT
            // token.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LinearRestrictedProgram:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LinearRestrictedProgram parseInternal(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "LinearRestrictedProgram");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldIter = json.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode child = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "identifiers":
                            // An explicit null leaves the field unset, the same as omitting it.
                            builder.identifiers = child.isNull() ? null : midentifierListParser.parse(child);
                            break;
                        case "challengeDetails":
                            // If the nested challenge raises JsonContractException, the catch
                            // below logs it and challengeDetails stays absent while the other
                            // fields are still read. Any other exception is not caught here and
                            // ends the whole parse.
                            builder.challengeDetails = child.isNull() ? null : mChallengeDetailsParser.parse(child);
                            break;
                        case "startTime":
                            builder.startTime = child.isNull() ? null : mdatetimeISO8601Parser.parse(child);
                            break;
                        default:
                            // Ignore unknown fields.
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // Only JsonContractException is absorbed: it is reported with the field name
                    // and the loop continues.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing LinearRestrictedProgram so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks: whatever was read, even nothing at all, is built.
            return builder.build();

        }
        @Nonnull
        private LinearRestrictedProgram parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser is on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken();
                     JsonValidator.isInsideObject(token);
                     token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves from the field name onto its value. Its first token decides the
                        // null checks below.
                        parser.nextToken();
                        final JsonToken childToken = parser.getCurrentToken();
                        try {
                        switch (fieldName) {
                            case "identifiers":
                                builder.identifiers =
                                        childToken == JsonToken.VALUE_NULL ? null : midentifierListParser.parse(parser);
                                break;
                            case "challengeDetails":
                                builder.challengeDetails =
                                        childToken == JsonToken.VALUE_NULL ? null : mChallengeDetailsParser.parse(
                                            parser);
                                break;
                            case "startTime":
                                builder.startTime =
                                        childToken == JsonToken.VALUE_NULL ? null : mdatetimeISO8601Parser.parse(
                                            parser);
                                break;
                            default:
                                // Ignore unknown fields: skip the value and its nested children.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exception) {
                        // Logs the failure and keeps scanning; the affected field stays as it was.
                        ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing LinearRestrictedProgram so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                        break;
                    default:
                        // No other token types are expected
                        break;
                }
            }
            // As in the tree path, the result is built without any required-field checks.
            return builder.build();

        }
    }
}
