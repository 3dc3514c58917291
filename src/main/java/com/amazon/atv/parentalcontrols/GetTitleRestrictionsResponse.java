/*
 * Holds a title-restrictions answer: a required list of restricted titles and a required metadata
 * object. The nested Parser reads it from either a JsonNode tree or a streaming JsonParser. Each
 * public parse method opens a trace, calls the matching parseInternal, and closes the trace in a
 * finally block. Both paths fill a Builder field by field, log and skip contract failures, then
 * require titles and metadata before build(). The constructor checks both again, so any built
 * instance carries both values.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetTitleRestrictionsResponse {
        /**
         * Never null on a built instance, though it may be empty; each element is read by
         * RestrictedTitle's parser through the list parser.
         */
        public final ImmutableList<RestrictedTitle> titles;

        public final GetTitleRestrictionsResponseMetadata metadata;

    /**
     * Guava's checkNotNull throws NullPointerException for either missing field, so a Builder
     * filled by hand must set both before build().
     */
    private GetTitleRestrictionsResponse(@Nonnull Builder builder) {
            titles = Preconditions.checkNotNull(builder.titles, "Unexpected null field: titles");
            metadata = Preconditions.checkNotNull(builder.metadata, "Unexpected null field: metadata");

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetTitleRestrictionsResponse)) {
            return false;
        }

        final GetTitleRestrictionsResponse other = (GetTitleRestrictionsResponse) obj;

        // Equality and the hash below use the same two fields, so equal responses hash alike.
        return Objects.equal(titles, other.titles)
                && Objects.equal(metadata, other.metadata)
        ;
    }

    @Override
    public int hashCode() {
            return Objects.hashCode(titles, metadata);
    }

    @Nonnull
    @Override
    public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("titles", titles)
                    .add("metadata", metadata)
                    .toString();
    }

    /**
     * Public mutable fields that the parser writes directly; nothing is validated until the
     * constructor runs.
     */
    public static class Builder {
            public ImmutableList<RestrictedTitle> titles;
            public GetTitleRestrictionsResponseMetadata metadata;

        @Nonnull
        public GetTitleRestrictionsResponse build() {
                return new GetTitleRestrictionsResponse(this);
        }
    }

    /**
     * The metadata parser and the list parser are created once per Parser from the same mapper and
     * reused for every parse.
     */
    public static class Parser extends JacksonJsonParserBase<GetTitleRestrictionsResponse> {

        private final GetTitleRestrictionsResponseMetadata.Parser mGetTitleRestrictionsResponseMetadataParser;
        private final ListParser<RestrictedTitle> mrestrictedTitlesListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
                mGetTitleRestrictionsResponseMetadataParser = new GetTitleRestrictionsResponseMetadata.Parser(mapper);
                mrestrictedTitlesListParser = ListParser.newParser(new RestrictedTitle.Parser(mapper));
        }

        @Nonnull
        @Override
        public GetTitleRestrictionsResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            // The token from beginTrace must be passed back to endTrace; the finally block
            // guarantees this even when parsing throws.
            Object token = atvTrace.beginTrace("GetTitleRestrictionsResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetTitleRestrictionsResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            Object token = atvTrace.beginTrace("GetTitleRestrictionsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        private GetTitleRestrictionsResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {

            // Rejects any non-object node, including JSON null, before the loop runs.
            JsonParsingUtils.throwIfNotObject(tree, "GetTitleRestrictionsResponse");

            final Builder builder = new Builder();

            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode child = tree.get(fieldName);
                try {

                    switch (fieldName) {

                        case ("titles"): {
                            // JSON null stores null here, which the required check after the loop
                            // then rejects.
                            builder.titles = child.isNull() ? null : mrestrictedTitlesListParser.parse(child);
                            break;
                        }

                        case ("metadata"): {
                            builder.metadata = child.isNull() ? null : mGetTitleRestrictionsResponseMetadataParser.parse(child);
                            break;
                        }

                        // In tree mode an unknown child is never read, so nothing has to be
                        // skipped.
                        default: {
                            // unknown fields are ignored
                        }
                    }

                } catch (JsonContractException exception) {
                    // Catches only contract exceptions, logs them against the field name and moves
                    // on; the failed field stays null.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                            exception,
                            fieldName + " failed to parse when parsing GetTitleRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");


                }
            }

            // validate required fields
            JsonParsingUtils.checkNotNull(builder.titles, this, "titles");
            JsonParsingUtils.checkNotNull(builder.metadata, this, "metadata");
            return builder.build();
        }

        @Nonnull
        private GetTitleRestrictionsResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must have advanced the stream onto the object's opening token before
            // calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {

                JsonToken token = parser.nextToken();

                // Leaves the loop once the validator says the token is no longer inside the
                // object; the required checks then run.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    String keyName = parser.getCurrentName();

                    // Advances to the value so the list and metadata parsers start on their own
                    // first token.
                    parser.nextToken();

                    JsonToken value = parser.getCurrentToken();

                    try {
                        switch (keyName) {

                            case ("titles"): {
                                builder.titles = value == JsonToken.VALUE_NULL ? null : mrestrictedTitlesListParser.parse(parser);
                                break;
                            }

                            case ("metadata"): {
                                builder.metadata = value == JsonToken.VALUE_NULL ? null : mGetTitleRestrictionsResponseMetadataParser.parse(parser);
                                break;
                            }

                            default: {
                                // unknown fields are skipped
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException exception) {
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                                exception,
                                keyName + " failed to parse when parsing GetTitleRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            // validate required fields
            JsonParsingUtils.checkNotNull(builder.titles, this, "titles");
            JsonParsingUtils.checkNotNull(builder.metadata, this, "metadata");
            return builder.build();
        }
    }
}
