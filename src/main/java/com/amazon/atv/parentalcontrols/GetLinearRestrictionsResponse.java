/*
 * Holds a linear-restrictions response made of an optional list of restricted programs, an
 * optional default restriction and optional metadata, and turns JSON into it. The nested Parser
 * creates one child parser per field type in its constructor and reuses them on every call,
 * handing each recognised field's value to the matching child. Both the tree path and the
 * streaming path fill a Builder and then call build. No field is required, so an empty object {}
 * yields a response with all three fields absent.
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

public class GetLinearRestrictionsResponse {

    public final Optional<ImmutableList<RestrictedProgram>> programs;

    public final Optional<DefaultRestriction> defaultRestriction;

    public final Optional<GetLinearRestrictionsResponseMetadata> metadata;

    /**
     * Fields left null here become absent Optionals in the built response.
     */
    public static class Builder{

        public ImmutableList<RestrictedProgram> programs;

        public DefaultRestriction defaultRestriction;

        public GetLinearRestrictionsResponseMetadata metadata;

        public GetLinearRestrictionsResponse build() {
            return new GetLinearRestrictionsResponse(this);
        }
    }

    /**
     * Optional.fromNullable maps null to absent, so a missing field, a JSON null and a field whose
     * parse failed all end up absent rather than null.
     */
    private GetLinearRestrictionsResponse(Builder builder) {

        this.programs =  Optional.fromNullable(builder.programs);

        this.defaultRestriction =  Optional.fromNullable(builder.defaultRestriction);

        this.metadata =  Optional.fromNullable(builder.metadata);
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetLinearRestrictionsResponse)) {
            return false;
        }

        GetLinearRestrictionsResponse that = (GetLinearRestrictionsResponse)obj;

        // The Optionals are compared directly: two absent values are equal, and present values are
        // compared through their contents' equals.
        return Objects.equal(this.programs, that.programs)
                && Objects.equal(this.defaultRestriction, that.defaultRestriction)
                && Objects.equal(this.metadata, that.metadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.programs, this.defaultRestriction, this.metadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("programs", this.programs)
                .add("defaultRestriction", this.defaultRestriction)
                .add("metadata", this.metadata)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetLinearRestrictionsResponse> {

        /**
         * Wraps the RestrictedProgram parser so that a JSON array is parsed element by element
         * into an ImmutableList.
         */
        private final ListParser<RestrictedProgram> mrestrictedProgramListParser;

        private final GetLinearRestrictionsResponseMetadata.Parser mGetLinearRestrictionsResponseMetadataParser;

        private final DefaultRestriction.Parser mDefaultRestrictionParser;

        /**
         * Each child parser is given the same ObjectMapper and is built once per Parser, not once
         * per parse call.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mrestrictedProgramListParser = ListParser.newParser(new RestrictedProgram.Parser(objectMapper));

            this.mGetLinearRestrictionsResponseMetadataParser = new GetLinearRestrictionsResponseMetadata.Parser(objectMapper);

            this.mDefaultRestrictionParser = new DefaultRestriction.Parser(objectMapper);
        }

        /**
         * The trace is closed in finally, so a failing parse still ends its trace.
         */
        @Override
        @Nonnull
        public GetLinearRestrictionsResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsResponse:ParseTree");
            try {
                return this.parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsResponse:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Tree path: rejects a non-object, then sends each known field to its child parser;
         * unknown names match no case and are ignored.
         */
        @Nonnull
        private GetLinearRestrictionsResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "GetLinearRestrictionsResponse");

            final GetLinearRestrictionsResponse.Builder builder = new GetLinearRestrictionsResponse.Builder();

            Iterator<String> siterator = tree.fieldNames();
            while (siterator.hasNext()) {
                String fieldName = siterator.next();
                JsonNode fieldValue = tree.get(fieldName);

                // A failure in one field is reported without stopping the others; for example, a
                // malformed defaultRestriction next to a valid programs array gives a response
                // with programs present and defaultRestriction absent.
                try {
                    switch (fieldName) {
                        case "programs":
                            builder.programs = (fieldValue.isNull()) ? null : mrestrictedProgramListParser.parse(fieldValue);
                            break;

                        case "defaultRestriction":
                            builder.defaultRestriction = (fieldValue.isNull()) ? null : mDefaultRestrictionParser.parse(fieldValue);
                            break;

                        case "metadata":
                            builder.metadata = (fieldValue.isNull()) ? null : mGetLinearRestrictionsResponseMetadataParser.parse(fieldValue);
                            break;

                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Nothing is checked here because every field is optional.
            return builder.build();
        }

        /**
         * Streaming path: the parser must be positioned on the object's START_OBJECT token, which
         * the next line checks before any field is read.
         */
        @Nonnull
        private GetLinearRestrictionsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetLinearRestrictionsResponse.Builder builder = new GetLinearRestrictionsResponse.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    // end of object
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // The child parsers start reading at the value token, for example the START_ARRAY
                // of programs.
                parser.nextToken(); // move to value token
                JsonToken fieldValueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "programs":
                            builder.programs = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mrestrictedProgramListParser.parse(parser);
                            break;

                        case "defaultRestriction":
                            builder.defaultRestriction = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mDefaultRestrictionParser.parse(parser);
                            break;

                        case "metadata":
                            builder.metadata = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mGetLinearRestrictionsResponseMetadataParser.parse(parser);
                            break;

                        // skipChildren consumes a nested object or array of an unknown field so
                        // that its contents are not read as this object's fields.
                        default:
                            parser.skipChildren();
                            break;
                    }
                    } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
