/*
 * Reads a JSON object into an immutable IMDb fragment that carries a required version, an optional
 * validUntil string and an optional nested Rating. Parser offers a tree entry point and a
 * streaming entry point. Each wraps its work in a trace span and fills a Builder. The rating value
 * is delegated to Rating.Parser, which this parser creates from the same ObjectMapper. A bad field
 * is logged and skipped, so parsing continues. After the loop, the code checks that version was
 * set, and build then hands the builder to the private constructor.
 */
package com.amazon.atv.title.v1.fragment.imdb.v1;

import com.amazon.atv.title.v1.ImdbFragment;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImdbFragmentV1 extends ImdbFragment {
    /**
     * Absent when rating was missing, explicitly null, or rejected by Rating.Parser. A rating
     * whose own fields failed still arrives as a Rating carrying zero defaults, not as absent.
     */
    public final Optional<Rating> rating;

    private ImdbFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        rating = Optional.fromNullable(builder.rating);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ImdbFragmentV1)) {
            return false;
        }
        ImdbFragmentV1 that = (ImdbFragmentV1) other;
        // Parent equality, which is given the original object, covers version and validUntil. The
        // ratings are then compared through Rating.equals.
        return super.equals(other) && Objects.equal(rating, that.rating);
    }

    @Override
    public int hashCode() {
        // Includes the parent hash, so that it stays consistent with equals, which also defers to
        // the parent.
        return Objects.hashCode(super.hashCode(), rating);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("rating", rating).toString();
    }

    public static class Parser extends JacksonJsonParserBase<ImdbFragmentV1> {
        private final Rating.Parser mRatingParser;
        private final StringParser mFragmentVersionParser = StringParser.INSTANCE;
        private final StringParser mValidUntilTimestampParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested parser is built once per Parser and reused across every fragment that
            // this instance parses.
            mRatingParser = new Rating.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public ImdbFragmentV1 parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the span in finally keeps the trace balanced when parseInternal throws.
            final Object traceToken = proxy.beginTrace("ImdbFragmentV1:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public ImdbFragmentV1 parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("ImdbFragmentV1:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ImdbFragmentV1 parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object node fails here before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImdbFragmentV1");

            final ImdbFragmentV1.Builder builder = new ImdbFragmentV1.Builder();
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "version":
                            builder.version = node.isNull() ? null : mFragmentVersionParser.parse(node);
                            break;
                        case "validUntil":
                            builder.validUntil = node.isNull() ? null : mValidUntilTimestampParser.parse(node);
                            break;
                        case "rating":
                            // A null rating is kept out of Rating.Parser, whose object check would
                            // otherwise reject it.
                            builder.rating = node.isNull() ? null : mRatingParser.parse(node);
                            break;
                        default:
                            // ignore unknown fields.
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing ImdbFragmentV1 so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checked after all keys, so version may come in any position. A version that failed
            // to parse above reaches this check as missing.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private ImdbFragmentV1 parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ImdbFragmentV1.Builder builder = new ImdbFragmentV1.Builder();
            // Expects the caller to have positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Steps onto the value token. For rating this is START_OBJECT, which is the
                // position Rating.Parser's own START_OBJECT check expects.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            builder.version = (currentToken == JsonToken.VALUE_NULL) ? null : mFragmentVersionParser.parse(jsonParser);
                            break;
                        case "validUntil":
                            builder.validUntil = (currentToken == JsonToken.VALUE_NULL) ? null : mValidUntilTimestampParser.parse(jsonParser);
                            break;
                        case "rating":
                            // Rating.Parser consumes tokens through the rating's closing brace, so
                            // the loop's next step continues with this object's next field.
                            builder.rating = (currentToken == JsonToken.VALUE_NULL) ? null : mRatingParser.parse(jsonParser);
                            break;
                        default:
                            // Skips an unknown field's nested structure so that its inner field
                            // names aren't read as this object's fields.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing ImdbFragmentV1 so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    public static class Builder extends ImdbFragment.Builder {
        /**
         * Left null unless a rating parsed, which yields an absent Optional on the built fragment.
         */
        public Rating rating;

        public ImdbFragmentV1 build() {
            return new ImdbFragmentV1(this);
        }
    }
}
