/*
 * Top-level container for linear restriction challenges: an optional default ChallengeDetails plus
 * an optional list of LinearRestrictedProgram entries, read from a JSON tree or a streaming
 * Jackson parser. The parsers read each program with LinearRestrictedProgram.Parser through a
 * ListParser, and the default challenge with ChallengeDetails.Parser, so one call walks the whole
 * nested structure. A field that raises JsonContractException is logged and left absent, and
 * nothing is required, so partial input still builds. The default challenge and the programs are
 * only stored side by side; nothing here merges them.
 */
package com.amazon.atvplaybackresource.restrictionchallenges;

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

public class LinearRestrictionChallenges {
    /**
     * Absent when the field is missing or null, or when the nested ChallengeDetails parse raised
     * JsonContractException.
     */
    @Nonnull
    public final Optional<ChallengeDetails> defaultChallengeDetails;
    /**
     * Absent when the field is missing or null, or when its list parse raised
     * JsonContractException.
     */
    @Nonnull
    public final Optional<ImmutableList<LinearRestrictedProgram>> programs;

    /**
     * Optional.fromNullable turns each null builder field into absent.
     */
    private LinearRestrictionChallenges(final Builder builder) {
        this.defaultChallengeDetails = Optional.fromNullable(builder.defaultChallengeDetails);
        this.programs = Optional.fromNullable(builder.programs);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinearRestrictionChallenges)) {
            return false;
        }

        final LinearRestrictionChallenges that = (LinearRestrictionChallenges) obj;
        // ImmutableList equality compares programs in order, element by element, through
        // LinearRestrictedProgram.equals.
        return Objects.equal(this.defaultChallengeDetails, that.defaultChallengeDetails)
                && Objects.equal(this.programs, that.programs);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(this.defaultChallengeDetails, this.programs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("defaultChallengeDetails", this.defaultChallengeDetails)
                          .add("programs", this.programs)
                          .toString();
    }

    /**
     * Mutable holder written by the parsers. Fields left null become absent Optionals in build.
     */
    public static class Builder {
        public ChallengeDetails defaultChallengeDetails;
        public ImmutableList<LinearRestrictedProgram> programs;

        public LinearRestrictionChallenges build() {
            return new LinearRestrictionChallenges(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LinearRestrictionChallenges> {
        private final ListParser<LinearRestrictedProgram> mlinearRestrictedProgramListParser;

        private final ChallengeDetails.Parser mChallengeDetailsParser;

        /**
         * Builds the nested parsers once. LinearRestrictedProgram.Parser creates its own
         * ChallengeDetails.Parser, so program challenges and the default challenge are read by
         * separate parser instances over the same ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mlinearRestrictedProgramListParser =
                ListParser.newParser(new LinearRestrictedProgram.Parser(objectMapper));
            mChallengeDetailsParser = new ChallengeDetails.Parser(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public LinearRestrictionChallenges parse(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // The trace token is returned to endTrace in finally, so the trace closes even when
            // parsing throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LinearRestrictionChallenges:ParseTree");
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
        public LinearRestrictionChallenges parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming entry point. The parser must already sit on START_OBJECT.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LinearRestrictionChallenges:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LinearRestrictionChallenges parseInternal(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "LinearRestrictionChallenges");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldIter = json.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode child = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "defaultChallengeDetails":
                            // A JSON null is treated the same as a missing field.
                            builder.defaultChallengeDetails = child.isNull() ? null : mChallengeDetailsParser.parse(child);
                            break;
                        case "programs":
                            // A JsonContractException from the list parse is caught below and
                            // leaves programs absent, while defaultChallengeDetails is still read.
                            builder.programs = child.isNull() ? null : mlinearRestrictedProgramListParser.parse(child);
                            break;
                        default:
                            // Ignore unknown fields.
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // Only JsonContractException is absorbed. IOException and runtime exceptions
                    // still end the parse.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing LinearRestrictionChallenges so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks: an empty object builds an instance with both values
            // absent.
            return builder.build();

        }
        @Nonnull
        private LinearRestrictionChallenges parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has advanced the parser onto this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken();
                     JsonValidator.isInsideObject(token);
                     token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves onto the field's value. Its first token is checked for VALUE_NULL
                        // before any sub-parser runs.
                        parser.nextToken();
                        final JsonToken childToken = parser.getCurrentToken();
                        try {
                        switch (fieldName) {
                            case "defaultChallengeDetails":
                                builder.defaultChallengeDetails =
                                        childToken == JsonToken.VALUE_NULL ? null : mChallengeDetailsParser.parse(
                                            parser);
                                break;
                            case "programs":
                                builder.programs =
                                        childToken == JsonToken.VALUE_NULL ? null : mlinearRestrictedProgramListParser.parse(
                                            parser);
                                break;
                            default:
                                // Ignore unknown fields: skip the value and its nested children.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exception) {
                        // Logs the failure with the field name and continues with the next token;
                        // that field stays as it was.
                        ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing LinearRestrictionChallenges so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                        break;
                    default:
                        // No other token types are expected
                        break;
                }
            }
            // Builds whatever was read, with no required-field checks.
            return builder.build();

        }
    }
}
