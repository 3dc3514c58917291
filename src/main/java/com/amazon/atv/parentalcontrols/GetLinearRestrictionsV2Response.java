/*
 * Holds the result of a linear restrictions lookup: an optional list of restricted programs and an
 * optional default challenge. A field that is absent, null or failed to parse is held as
 * Optional.absent(). Parser reads JSON from a tree or a streaming JsonParser into a Builder and
 * reports and skips fields that break the contract. It builds without any required-field checks.
 * Programs are read by a ListParser wrapping LinearRestrictedProgram.Parser, and the challenge by
 * DefaultLinearRestriction.Parser; each Parser instance creates these once from the same mapper.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * Immutable and built only through Builder. It has no parent class, so equals and hashCode cover
 * just the two fields.
 */
public class GetLinearRestrictionsV2Response {
    public final Optional<ImmutableList<LinearRestrictedProgram>> programs;
    public final Optional<DefaultLinearRestriction> defaultChallenge;

    /**
     * Non-public constructor to force construction through Builder objects.
     */
    private GetLinearRestrictionsV2Response(@Nonnull final Builder builder) {

        // An absent key and a JSON null both become Optional.absent(); Optional.fromNullable never
        // leaves a field null.
        this.programs = Optional.fromNullable(builder.programs);
        this.defaultChallenge = Optional.fromNullable(builder.defaultChallenge);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetLinearRestrictionsV2Response)) {
            return false;
        }
        GetLinearRestrictionsV2Response O = (GetLinearRestrictionsV2Response) other;
        // Optional.equals compares contents, and ImmutableList equality is element by element in
        // order. So two responses are equal when their program lists match in order and their
        // challenges are equal.
        return Objects.equal(this.programs, O.programs) &&
                Objects.equal(this.defaultChallenge, O.defaultChallenge);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.programs,
                this.defaultChallenge);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("programs", this.programs)
                .add("defaultChallenge", this.defaultChallenge)
                .toString();
    }

    /**
     * Follows the same field rules as the request parser but has no required fields, so an empty
     * object parses to a response with both fields absent.
     */
    public static class Parser extends JacksonJsonParserBase<GetLinearRestrictionsV2Response> {

        private final ListParser<LinearRestrictedProgram> mlinearRestrictedProgramListParser;
        private final DefaultLinearRestriction.Parser mDefaultLinearRestrictionParser;
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // The element parser is wrapped in ListParser once and reused on every parse call.
            this.mlinearRestrictedProgramListParser = ListParser.newParser(new LinearRestrictedProgram.Parser(mapper));
            this.mDefaultLinearRestrictionParser = new DefaultLinearRestriction.Parser(mapper);
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsV2Response parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parseInternal throws.
            final Object token = proxy.beginTrace("GetLinearRestrictionsV2Response:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsV2Response parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetLinearRestrictionsV2Response:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetLinearRestrictionsV2Response parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Input that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, GetLinearRestrictionsV2Response.class.getSimpleName());
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode field = node.get(fieldName);
                try {
                    // Unknown keys are ignored, since the switch has no default case.
                    switch (fieldName) {
                        case "programs":
                            builder.programs = field.isNull() ? null : this.mlinearRestrictedProgramListParser.parse(field);
                            break;
                        case "defaultChallenge":
                            builder.defaultChallenge = field.isNull() ? null : this.mDefaultLinearRestrictionParser.parse(field);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A failing field is reported and stays null, which becomes Optional.absent()
                    // in build. So a programs array that throws a contract error drops the whole
                    // list rather than failing the response.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + GetLinearRestrictionsV2Response.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No non-null collection checks
            return builder.build();
        }

        @Nonnull
        private GetLinearRestrictionsV2Response parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken nextToken = JsonToken.NOT_AVAILABLE;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    nextToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "programs":
                                builder.programs = nextToken == JsonToken.VALUE_NULL ? null : this.mlinearRestrictedProgramListParser.parse(parser);
                                break;
                            case "defaultChallenge":
                                builder.defaultChallenge = nextToken == JsonToken.VALUE_NULL ? null : this.mDefaultLinearRestrictionParser.parse(parser);
                                break;
                            default:
                                // The nested value of an unknown key is skipped so the loop keeps
                                // reading this object's own fields.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + GetLinearRestrictionsV2Response.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // No non-null collection checks
            return builder.build();
        }
    }


    /**
     * Public fields may be filled by Parser or by callers. Any field left null produces an absent
     * Optional, and each build() makes a new response.
     */
    public static class Builder {
        public ImmutableList<LinearRestrictedProgram> programs;
        public DefaultLinearRestriction defaultChallenge;

        public GetLinearRestrictionsV2Response build() {
            return new GetLinearRestrictionsV2Response(this);
        }
    }

}
