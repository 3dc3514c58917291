/*
 * Models the result of a title-restrictions lookup as three optional parts, the restricted titles,
 * response metadata and the rejected identifiers, and builds it from JSON. Parser offers a
 * JsonNode tree path and a streaming JsonParser path, each wrapped in a trace. Each path sends the
 * titles, metadata and invalidTitles fields to nested parsers and stores the results on a Builder.
 * Unlike the request, no field is required: the constructor wraps every Builder field with
 * Optional.fromNullable, so an empty object {} produces a response with all three parts absent.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * Response for {@link com.amazon.atv.parentalcontrols.GetIntlTitleRestrictionsRequest}
 */
public class GetIntlTitleRestrictionsResponse {
    /**
     * Absent means the field was missing, JSON null or failed to parse.
     */
    public final Optional<ImmutableList<com.amazon.atv.parentalcontrols.InternationalRestrictedTitle>> titles;
    public final Optional<com.amazon.atv.parentalcontrols.GetIntlTitleRestrictionsResponseMetadata> metadata;
    public final Optional<ImmutableList<com.amazon.atv.parentalcontrols.InvalidTitleIdentifier>> invalidTitles;

    /**
     * No null checks here: any Builder field may be null and then becomes an absent Optional.
     */
    private GetIntlTitleRestrictionsResponse(final Builder builder) {
        this.titles = Optional.fromNullable(builder.titles);
        this.metadata = Optional.fromNullable(builder.metadata);
        this.invalidTitles = Optional.fromNullable(builder.invalidTitles);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetIntlTitleRestrictionsResponse)) {
            return false;
        }

        final GetIntlTitleRestrictionsResponse other = (GetIntlTitleRestrictionsResponse) obj;
        // Guava Optionals compare by content, so two responses holding equal lists and metadata
        // are equal; hashCode uses the same three fields.
        return Objects.equal(titles, other.titles) &&
                Objects.equal(metadata, other.metadata) &&
                Objects.equal(invalidTitles, other.invalidTitles);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titles, metadata, invalidTitles);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("titles", titles)
                .add("metadata", metadata)
                .add("invalidTitles", invalidTitles)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetIntlTitleRestrictionsResponse> {
        private final com.amazon.avod.util.json.ListParser<com.amazon.atv.parentalcontrols.InternationalRestrictedTitle> minternationalRestrictedTitlesListParser;
        private final com.amazon.atv.parentalcontrols.GetIntlTitleRestrictionsResponseMetadata.Parser mGetIntlTitleRestrictionsResponseMetadataParser;
        private final com.amazon.avod.util.json.ListParser<com.amazon.atv.parentalcontrols.InvalidTitleIdentifier> minvalidTitlesListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each nested parser gets the same ObjectMapper; the list parsers wrap a per-element
            // parser, so each array entry is parsed as one InternationalRestrictedTitle or one
            // InvalidTitleIdentifier.
            mGetIntlTitleRestrictionsResponseMetadataParser = new com.amazon.atv.parentalcontrols.GetIntlTitleRestrictionsResponseMetadata.Parser(objectMapper);
            minternationalRestrictedTitlesListParser = com.amazon.avod.util.json.ListParser.newParser(new com.amazon.atv.parentalcontrols.InternationalRestrictedTitle.Parser(objectMapper));
            minvalidTitlesListParser = com.amazon.avod.util.json.ListParser.newParser(new com.amazon.atv.parentalcontrols.InvalidTitleIdentifier.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The tree path is traced as ParseTree and the streaming path as Parse; both end the
            // trace in finally, so it closes even on an exception.
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsResponse:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsResponse:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetIntlTitleRestrictionsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A root that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetIntlTitleRestrictionsResponse");

            final GetIntlTitleRestrictionsResponse.Builder builder = new GetIntlTitleRestrictionsResponse.Builder();

            // Fields are handled in whatever order they appear; for example {"titles": null,
            // "other": 1} leaves titles null because of the null check and ignores other, so build
            // yields three absent parts.
            for (final Iterator<String> fieldIterator = jsonNode.fieldNames(); fieldIterator.hasNext(); /* Do Nothing */) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "titles":
                            builder.titles =
                                fieldNode.isNull() ? null :
                                minternationalRestrictedTitlesListParser.parse(fieldNode);
                            break;
                        case "metadata":
                            builder.metadata =
                                fieldNode.isNull() ? null :
                                mGetIntlTitleRestrictionsResponseMetadataParser.parse(fieldNode);
                            break;
                        case "invalidTitles":
                            builder.invalidTitles =
                                fieldNode.isNull() ? null :
                                minvalidTitlesListParser.parse(fieldNode);
                            break;
                        default:
                    }
                } catch (final JsonContractException e) {
                    // A failed part is logged and stays null, so a malformed metadata object, for
                    // instance, still lets titles and invalidTitles come back.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field checks come before build, so any subset of the three parts may be
            // present.
            return builder.build();
        }

        @Nonnull
        private GetIntlTitleRestrictionsResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetIntlTitleRestrictionsResponse.Builder builder = new GetIntlTitleRestrictionsResponse.Builder();

            // The parser must already be on START_OBJECT; this check takes the place of the tree
            // path's throwIfNotObject.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            // Tokens other than FIELD_NAME are passed over; each name is followed by nextToken, so
            // the value's first token is current when a nested parser is called.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                // Advance to the value of that property
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "titles":
                            // A JSON null is detected on the token itself, so no nested parser is
                            // called for it.
                            builder.titles =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                minternationalRestrictedTitlesListParser.parse(jp);
                            continue;
                        case "metadata":
                            builder.metadata =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                mGetIntlTitleRestrictionsResponseMetadataParser.parse(jp);
                            continue;
                        case "invalidTitles":
                            builder.invalidTitles =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                minvalidTitlesListParser.parse(jp);
                            continue;
                        default:
                            // Unknown fields with object or array values are skipped to their
                            // matching end token so their contents are not read as fields of this
                            // response.
                            jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves only when the current token is START_OBJECT or
                    // START_ARRAY; the failure is then logged and the loop goes on to the next
                    // token.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Mutable holder that the parser fills field by field; any field left null becomes absent
         * after build.
         */
        public ImmutableList<com.amazon.atv.parentalcontrols.InternationalRestrictedTitle> titles;
        public GetIntlTitleRestrictionsResponseMetadata metadata;
        public ImmutableList<com.amazon.atv.parentalcontrols.InvalidTitleIdentifier> invalidTitles;

        public GetIntlTitleRestrictionsResponse build() {
            return new GetIntlTitleRestrictionsResponse(this);
        }
    }
}
