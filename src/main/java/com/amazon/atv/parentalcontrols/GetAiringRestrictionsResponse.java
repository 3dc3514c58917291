/*
 * Models the answer to an airing-restrictions request: optional lists of successful and failed
 * restricted airings, plus optional metadata, parsed from JSON. Every field is optional, so
 * Builder nulls become Optional.absent(), and an empty object {} yields a response with all three
 * fields absent. The nested Parser reads either a JsonNode tree or a streaming JsonParser. It
 * passes each list to a ListParser around the element type's own parser and passes metadata to
 * GetAiringRestrictionsResponseMetadata.Parser. A field that fails to parse is logged and left
 * absent instead of failing the whole response.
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
import javax.annotation.Nullable;

public class GetAiringRestrictionsResponse {
    /**
     * Absent when the field was missing, JSON null, or failed to parse.
     */
    public final Optional<ImmutableList<SuccessfulRestrictedAiring>> successfulRestrictedAiringList;

    public final Optional<GetAiringRestrictionsResponseMetadata> metadata;

    public final Optional<ImmutableList<FailedRestrictedAiring>> failedRestrictedAiringList;

    /**
     * Each builder field is wrapped with Optional.fromNullable, so no field of the built response
     * is null.
     */
    private GetAiringRestrictionsResponse(@Nonnull final Builder builder) {
        this.successfulRestrictedAiringList = Optional.fromNullable(builder.successfulRestrictedAiringList);
        this.metadata = Optional.fromNullable(builder.metadata);
        this.failedRestrictedAiringList = Optional.fromNullable(builder.failedRestrictedAiringList);
    }

    /**
    *
    * Builder for {@link GetAiringRestrictionsResponse}.
    */
    public static class Builder {
        /**
         * All three builder fields start null and may stay null, because build() rejects none of
         * them.
         */
        @Nullable
        public ImmutableList<SuccessfulRestrictedAiring> successfulRestrictedAiringList;

        @Nullable
        public GetAiringRestrictionsResponseMetadata metadata;

        @Nullable
        public ImmutableList<FailedRestrictedAiring> failedRestrictedAiringList;

        /**
         * Creates a new response from the builder's current values; the builder can be reused
         * afterward.
         */
        public GetAiringRestrictionsResponse build() {
            return new GetAiringRestrictionsResponse(this);
        }
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAiringRestrictionsResponse)) {
            return false;
        }
        final GetAiringRestrictionsResponse that = (GetAiringRestrictionsResponse) obj;
        // Compares the three Optional fields by value, and hashCode uses the same three, so two
        // responses built from equal values are equal and hash alike.
        return Objects.equal(this.successfulRestrictedAiringList, that.successfulRestrictedAiringList)
                && Objects.equal(this.metadata, that.metadata)
                && Objects.equal(this.failedRestrictedAiringList, that.failedRestrictedAiringList);
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(successfulRestrictedAiringList, metadata, failedRestrictedAiringList);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Prints all three fields, including absent ones, so a missing list shows as absent rather
        // than being left out.
        return MoreObjects.toStringHelper(this)
                .add("successfulRestrictedAiringList", successfulRestrictedAiringList)
                .add("metadata", metadata)
                .add("failedRestrictedAiringList", failedRestrictedAiringList)
                .toString();
    }

    /**
     * Sub-parsers are built once from the mapper and reused; each list parser wraps an element
     * parser, so every element of successfulRestrictedAiringList and failedRestrictedAiringList is
     * parsed by its own type's rules.
     */
    public static class Parser extends JacksonJsonParserBase<GetAiringRestrictionsResponse> {
        private final ListParser<SuccessfulRestrictedAiring> mSuccessfulRestrictedAiringListParser;
        private final ListParser<FailedRestrictedAiring> mFailedRestrictedAiringListParser;
        private final GetAiringRestrictionsResponseMetadata.Parser mGetAiringRestrictionsResponseMetadataParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mSuccessfulRestrictedAiringListParser = ListParser.newParser(new SuccessfulRestrictedAiring.Parser(mapper));
            mFailedRestrictedAiringListParser = ListParser.newParser(new FailedRestrictedAiring.Parser(mapper));
            mGetAiringRestrictionsResponseMetadataParser = new GetAiringRestrictionsResponseMetadata.Parser(mapper);
        }

         /**
          * Tree entry point: the trace opens before parseInternal and closes in finally, even when
          * parsing throws.
          */
         @Override
        @Nonnull
        public GetAiringRestrictionsResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTreeTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(parseTreeTrace);
            }
        }

        /**
         * Streaming entry point, traced under its own name; the parser is expected to sit on
         * START_OBJECT.
         */
        @Override
        @Nonnull
        public GetAiringRestrictionsResponse parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsResponse:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private GetAiringRestrictionsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            // Non-object input is rejected up front, while any object gets past, even one with no
            // known fields.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAiringRestrictionsResponse");
            final GetAiringRestrictionsResponse.Builder builder = new GetAiringRestrictionsResponse.Builder();
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();

            // Fields other than the three handled are ignored. Example:
            // {"metadata":null,"extra":1} sets no builder field and yields a response with all
            // three fields absent.
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                // A contract failure in one field is logged and swallowed, keeping that field
                // null, so a malformed failedRestrictedAiringList still lets
                // successfulRestrictedAiringList through.
                try {
                    switch(fieldName) {
                        case "successfulRestrictedAiringList":
                            builder.successfulRestrictedAiringList = childNode.isNull() ? null : this.mSuccessfulRestrictedAiringListParser.parse(childNode);
                            break;
                        case "metadata":
                            builder.metadata = childNode.isNull() ? null : this.mGetAiringRestrictionsResponseMetadataParser.parse(childNode);
                            break;
                        case "failedRestrictedAiringList":
                            builder.failedRestrictedAiringList = childNode.isNull() ? null : this.mFailedRestrictedAiringListParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch(final JsonContractException e) {
                    //If a field is required, an error will be thrown after parsing while validating the built object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field checks come before build(), because every field of the response is
            // optional.
            return builder.build();
        }

        @Nonnull
        private GetAiringRestrictionsResponse parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {

            final GetAiringRestrictionsResponse.Builder builder = new GetAiringRestrictionsResponse.Builder();
            // Checks that the caller left the parser on START_OBJECT; this method does not advance
            // to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass until isInsideObject rejects the token; only FIELD_NAME
            // tokens are acted on.
            while(JsonValidator.isInsideObject(parser.nextToken()))
            {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value, so both the VALUE_NULL test and the sub-parser start
                    // from the value's first token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "successfulRestrictedAiringList":
                                // A name repeated in the stream overwrites the earlier value,
                                // since each case assigns the builder field directly.
                                builder.successfulRestrictedAiringList = token == JsonToken.VALUE_NULL ? null : this.mSuccessfulRestrictedAiringListParser.parse(parser);
                                break;
                            case "metadata":
                                builder.metadata = token == JsonToken.VALUE_NULL ? null : this.mGetAiringRestrictionsResponseMetadataParser.parse(parser);
                                break;
                            case "failedRestrictedAiringList":
                                builder.failedRestrictedAiringList = token == JsonToken.VALUE_NULL ? null : this.mFailedRestrictedAiringListParser.parse(parser);
                                break;
                            default:
                                // Unknown values are consumed so the next pass lands on the next
                                // field name; skipChildren passes over a whole nested object or
                                // array.
                                parser.skipChildren();
                                break;
                        }
                    } catch(final JsonContractException e) {
                        // Skips the rest of a failed value whose opening token is still current,
                        // so the loop does not resume inside it.
                        parser.skipChildren();
                        //If a field is required, an error will be thrown after parsing while validating the built object.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The response is built without checks, as on the tree path.
            return builder.build();
        }
    }
}
